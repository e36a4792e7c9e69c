/*
 * Declares a table that is reached both by keys and by positions: rowIndex and columnIndex map
 * each key to an address from 0 to size minus 1 and back.
 */
package org.dralavio.dataframe

import org.dralavio.index.UniqueIndex
import org.dralavio.series.Series
import kotlin.reflect.KClass

/**
 * Values in rows and columns, each row and column under a unique key.
 */
interface DataFrame<R, C, V> {

    val rowIndex: UniqueIndex<R>

    val columnIndex: UniqueIndex<C>

    fun rows(): Iterable<R>

    fun columns(): Iterable<C>

    fun getRowKey(index: Int): R

    fun getColumnKey(index: Int): C

    fun getRowAddress(row: R): Int

    fun getColumnAddress(column: C): Int

    fun getRowCount(): Int

    fun getColumnCount(): Int

    fun getRowClass(row: R): KClass<*>?

    fun getColumnClass(column: C): KClass<*>

    fun getColumnName(column: C): String

    fun getValueAt(row: R, column: C): V

    fun getColumn(column: C): Series<R, V>

    fun addDataFrameListener(listener: DataFrameListener<R, C>)

    fun removeDataFrameListener(listener: DataFrameListener<R, C>)

    /**
     * This empty companion lets extension functions be called on DataFrame itself.
     */
    companion object
}
