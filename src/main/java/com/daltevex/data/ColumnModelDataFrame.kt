package com.daltevex.data

import com.daltevex.data.column.ColumnModel
import kotlin.reflect.KClass
import org.dralavio.dataframe.AbstractDataFrame
import org.dralavio.dataframe.MutableDataFrame
import org.dralavio.index.DefaultUniqueIndex
import org.dralavio.index.IntegerRangeUniqueIndex
import org.dralavio.index.MultiKey
import org.dralavio.index.UniqueIndex

/**
 * ColumnModel wrapper to display in dataframe.
 */
class ColumnModelDataFrame(private val columnName: String?, private val tableModel: ColumnModel<*>) : AbstractDataFrame(), MutableDataFrame<Any, String, Any> {
    override val rowIndex: UniqueIndex<Int> by lazy {
        // Rows are keyed 0 to rowCount - 1, so a model with 5 rows gives keys 0..4; the range is
        // fixed on first access and does not follow later row count changes.
        IntegerRangeUniqueIndex(0, tableModel.rowCount - 1)
    }

    override val columnIndex: UniqueIndex<String> by lazy {
        // Holds exactly one column, named by columnName, so getColumnCount is always 1.
        DefaultUniqueIndex(*arrayOf(columnName))
    }

    fun getRowClass(row: Int): KClass<*> {
        return Any::class
    }

    fun getColumnClass(column: String?): KClass<*> {
        // Every row reports the model's membership class, whatever column name is passed.
        return tableModel.membership.kotlin
    }

    fun getValueAt(row: Int, column: String?): Any? {
        // The column argument is ignored; the value depends only on the row.
        return tableModel.getObject(row)
    }

    fun setValueAt(row: Int, column: String?, value: Any?) {

    }

    fun reindexRowsUsingColumn(column: String?): MutableDataFrame<Any, String, Any>? {
        TODO("Not yet implemented")
    }

    fun reindexRowsUsingColumns(vararg rows: String): MutableDataFrame<MultiKey, String, Any>? {
        TODO("Not yet implemented")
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

    override fun getColumnKey(index: Int): String? {
        return columnIndex.getKey(index)
    }

    fun getRowAddress(row: Int): Int {
        return rowIndex.getAddress(row)
    }

    fun getColumnAddress(column: String?): Int {
        return columnIndex.getAddress(column)
    }

    override fun getRowCount(): Int {
        return tableModel.rowCount
    }

    override fun getColumnCount(): Int {
        return columnIndex.size
    }

    override fun getRowClass(row: Any?): KClass<out Any> {
        // Row keys may arrive as any Number, such as Long or Double, and are narrowed to Int; a
        // non-Number key throws ClassCastException.
        return getRowClass((row as Number).toInt())
    }

    override fun getColumnClass(column: Any?): KClass<out Any> {
        return getColumnClass(column as String?)
    }

    override fun getValueAt(row: Any?, column: Any?): Any? {
        return getValueAt((row as Number).toInt(), column as String?)
    }

    override fun setValueAt(row: Any?, column: Any?, value: Any?) {
        return setValueAt((row as Number).toInt(), column as String?, value)
    }

    override fun reindexRowsUsingColumn(column: Any?): MutableDataFrame<*, *, *>? {
        return reindexRowsUsingColumn(column as String?)
    }

    override fun reindexRowsUsingColumns(rows: Array<Any>): MutableDataFrame<*, *, *>? {
        // The cast succeeds only if the array was created as Array<String>; an Array<Any> holding
        // strings throws ClassCastException.
        return reindexRowsUsingColumns(*(rows as Array<String>))
    }

    override fun getRowAddress(row: Any?): Int {
        return getRowAddress((row as Number).toInt())
    }

    override fun getColumnAddress(column: Any?): Int {
        return getColumnAddress(column as String?)
    }
}
