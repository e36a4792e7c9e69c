/*
 * Exposes a DataModel as a data frame with rows keyed by integer position and columns keyed by the
 * model's column names as strings. Both indexes are built lazily on first use. Each value or type
 * lookup turns a column name into a model column position through columnIndex, then asks the
 * model.
 */
package com.daltevex.data

import kotlin.reflect.KClass
import org.dralavio.dataframe.AbstractDataFrame
import org.dralavio.dataframe.MutableDataFrame
import org.dralavio.dataframe.ReIndexedDataFrame
import org.dralavio.index.DefaultUniqueIndex
import org.dralavio.index.IntegerRangeUniqueIndex
import org.dralavio.index.MultiKey
import org.dralavio.index.UniqueIndex

/**
 * DataModel wrapper to display in dataframe.
 */
class DataModelDataFrame(private val tableModel: DataModel) : AbstractDataFrame<Int, String, Any?>(), MutableDataFrame<Int, String, Any?> {
    override val rowIndex: UniqueIndex<Int> by lazy {
        // Built once from the row count at first access, so a 3-row model gives keys 0 to 2. It is
        // not rebuilt if the model's row count changes later.
        IntegerRangeUniqueIndex(0, tableModel.rowCount - 1)
    }

    override val columnIndex: UniqueIndex<String> by lazy {
        // Names are collected in model column order, so key position c matches model column c.
        // getColumnAddress relies on this to map a name back to its model column.
        val names = arrayOfNulls<String>(tableModel.columnCount)
        for (c in 0 until tableModel.columnCount) {
            // Each name goes through toString, so whatever object the model returns is used as its
            // string form.
            names[c] = tableModel.getColumnName(c).toString()
        }

        DefaultUniqueIndex(*names)
    }

    override fun getRowClass(row: Int): KClass<*> {
        return Any::class
    }

    override fun getColumnClass(column: String): KClass<*> {
        return tableModel.getColumnClass(columnIndex.getAddress(column)).kotlin
    }

    override fun getValueAt(row: Int, column: String): Any? {
        // The row key is used directly as the model row, which holds because row keys run in order
        // from 0.
        return tableModel.getValueAt(row, columnIndex.getAddress(column))
    }

    override fun setValueAt(row: Int, column: String, value: Any?) {

    }

    override fun rows(): Iterable<Int> {
        return rowIndex.keys()
    }

    override fun columns(): Iterable<String> {
        return columnIndex.keys()
    }

    override fun getRowKey(index: Int): Int {
        return rowIndex.getKey(index)
    }

    override fun getColumnKey(index: Int): String {
        return columnIndex.getKey(index)
    }

    override fun getRowAddress(row: Int): Int {
        return rowIndex.getAddress(row)
    }

    override fun getColumnAddress(column: String): Int {
        return columnIndex.getAddress(column)
    }

    override fun getRowCount(): Int {
        return tableModel.rowCount
    }

    override fun getColumnCount(): Int {
        return tableModel.columnCount
    }

    override fun reindexRowsUsingColumn(column: String): MutableDataFrame<Any, String, Any>? {
        return ReIndexedDataFrame.usingColumn(this, column)
    }

    override fun reindexRowsUsingColumns(vararg columns: String): MutableDataFrame<MultiKey, String, Any>? {
        return ReIndexedDataFrame.usingColumns(this, *columns)
    }
}
