/*
 * Defines a named column whose cell value comes from applying a stored accessor function to a row.
 */
package org.dralavio.dataframe.rowmajor

import kotlin.reflect.KClass

open class AccessorRowMajorColumn<R, V>(
        val name: String,
        override val type: KClass<*>,
        private val accessor: (R) -> V) : RowMajorDataFrame.Column<R, V> {

    override fun getValue(row: R) = accessor(row)

    override fun toString() = name

}
