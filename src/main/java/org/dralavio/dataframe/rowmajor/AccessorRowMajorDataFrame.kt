/*
 * Reads each cell by asking the column for its value in the row, and uses the column's type as the
 * column class.
 */
package org.dralavio.dataframe.rowmajor

import kotlin.reflect.KClass

open class AccessorRowMajorDataFrame<R, C : RowMajorDataFrame.Column<R, V>, V>(columns: Array<C>)
    : AbstractRowMajorDataFrame<R, C, V>(*columns) {

    override fun getColumnClass(column: C): KClass<*> =
            column.type

    override fun getValueAt(row: R, column: C): V =
            column.getValue(row)

    override fun setValueAt(row: R, column: C, value: V) {
    }

}
