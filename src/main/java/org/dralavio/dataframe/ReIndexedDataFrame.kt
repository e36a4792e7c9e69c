package org.dralavio.dataframe

import org.dralavio.index.DefaultUniqueIndex
import org.dralavio.index.MultiKey
import org.dralavio.index.UniqueIndex
import kotlin.reflect.KClass

interface ReIndexRecipe<R, C> {
    fun buildRowIndex(): UniqueIndex<R>
    fun buildColumnIndex(): UniqueIndex<C>
}

/**
 * The source's values under the recipe's keys: a key stands for the source's row or column at
 * the same address. Values set here are set in the source when it is mutable.
 */
open class ReIndexedDataFrame<R, C, V>(source: DataFrame<*, *, *>, private val recipe: ReIndexRecipe<R, C>)
    : AbstractMutableDataFrame<R, C, V>() {

    private val source = source as DataFrame<Any?, Any?, Any?>

    /**
     * Built on first use and then kept, so later changes to the source's keys are not picked up.
     */
    override val rowIndex: UniqueIndex<R> by lazy { recipe.buildRowIndex() }

    override val columnIndex: UniqueIndex<C> by lazy { recipe.buildColumnIndex() }

    /**
     * A key not in this index has address -1, which is then passed to the source.
     */
    private fun sourceRow(row: R) = source.getRowKey(getRowAddress(row))

    private fun sourceColumn(column: C) = source.getColumnKey(getColumnAddress(column))

    override fun getColumnClass(column: C): KClass<*> = source.getColumnClass(sourceColumn(column))

    override fun getValueAt(row: R, column: C): V = source.getValueAt(sourceRow(row), sourceColumn(column)) as V

    /**
     * Does nothing when the source is not a MutableDataFrame.
     */
    override fun setValueAt(row: R, column: C, value: V) {
        (source as? MutableDataFrame<Any?, Any?, Any?>)?.setValueAt(sourceRow(row), sourceColumn(column), value)
    }

    companion object {

        /**
         * Rows keyed by their values in the column; the columns stay as they are.
         */
        fun <R, C, V> usingColumn(source: DataFrame<*, C, *>, column: C): ReIndexedDataFrame<R, C, V> =
            usingRowKeys(source) { frame, row -> frame.getValueAt(row, column) as R }

        /**
         * Rows keyed by a MultiKey of their values in the columns, in argument order.
         */
        fun <C, V> usingColumns(source: DataFrame<*, C, *>, vararg columns: C): ReIndexedDataFrame<MultiKey, C, V> =
            usingRowKeys(source) { frame, row -> MultiKey(Array(columns.size) { frame.getValueAt(row, columns[it]) }) }

        private fun <R, C, V> usingRowKeys(source: DataFrame<*, C, *>, key: (DataFrame<Any?, C, Any?>, Any?) -> R) =
            ReIndexedDataFrame<R, C, V>(source, object : ReIndexRecipe<R, C> {
                private val frame = source as DataFrame<Any?, C, Any?>
                // Rows with equal values get equal keys, and such a key resolves to the first of
                // those rows.
                override fun buildRowIndex(): UniqueIndex<R> = DefaultUniqueIndex(frame.rows().map { key(frame, it) }, false)
                // The source's own column index, so columns keep their keys and addresses.
                override fun buildColumnIndex(): UniqueIndex<C> = frame.columnIndex
            })
    }
}
