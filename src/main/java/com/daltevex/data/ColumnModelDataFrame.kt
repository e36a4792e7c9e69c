/*
 * Exposes one ColumnModel as a single-column data frame. Its rows are keyed by integer position,
 * and its only column key is the given name. Both indexes are built lazily on first use, and key
 * lookups, addresses and iteration all go through them. Values and the column type are read from
 * the model on each call. Re-indexing hands this frame to ReIndexedDataFrame.
 */
package com.daltevex.data

import com.daltevex.data.column.ColumnModel
import kotlin.reflect.KClass
import org.dralavio.dataframe.AbstractDataFrame
import org.dralavio.dataframe.MutableDataFrame
import org.dralavio.dataframe.ReIndexedDataFrame
import org.dralavio.index.DefaultUniqueIndex
import org.dralavio.index.IntegerRangeUniqueIndex
import org.dralavio.index.MultiKey
import org.dralavio.index.UniqueIndex

/**
 * ColumnModel wrapper to display in dataframe.
 */
class ColumnModelDataFrame(private val columnName: String?, private val tableModel: ColumnModel<*>) : AbstractDataFrame<Int, String, Any?>(), MutableDataFrame<Int, String, Any?> {
    /**
     * Built once from the row count at first access, so a 5-row model gives keys 0 to 4. This
     * index keeps that count even if the model changes later, while getRowCount reads the model
     * live.
     */
    override val rowIndex: UniqueIndex<Int> by lazy {
        IntegerRangeUniqueIndex(0, tableModel.rowCount - 1)
    }

    override val columnIndex: UniqueIndex<String> by lazy {
        DefaultUniqueIndex(columnName)
    }

    override fun getRowClass(row: Int): KClass<*> {
        return Any::class
    }

    override fun getColumnClass(column: String): KClass<*> {
        // The model's Java class is converted to a KClass, and every row in the single column
        // reports this same type.
        return tableModel.membership.kotlin
    }

    override fun getValueAt(row: Int, column: String): Any? {
        // The column argument is ignored because there is only one column, and the row key is
        // passed straight to the model as its position.
        return tableModel.getObject(row)
    }

    override fun setValueAt(row: Int, column: String, value: Any?) {

    }

    override fun reindexRowsUsingColumn(column: String): MutableDataFrame<Any, String, Any>? {
        return ReIndexedDataFrame.usingColumn(this, column)
    }

    override fun reindexRowsUsingColumns(vararg columns: String): MutableDataFrame<MultiKey, String, Any>? {
        return ReIndexedDataFrame.usingColumns(this, *columns)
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
        return columnIndex.size
    }
}
