package org.dralavio.subset

import com.daltevex.common.collection.CollectionFactory
import java.util.BitSet
import kotlin.reflect.KClass
import org.dralavio.dataframe.AbstractDataFrame
import org.dralavio.dataframe.DataFrame
import org.dralavio.dataframe.DataFrameEvent
import org.dralavio.index.DefaultUniqueIndex
import org.dralavio.index.UniqueIndex

/**
 * The rows of the unfiltered frame that every dimension made on it lets through. Given to its
 * dimensions as their FilteringCallback, it hands each other dimension the rows that all the
 * others let through whenever one of them filters.
 */
class SubsetDataFrame<Row, Column, Value>(val unfilteredDataFrame: DataFrame<Row, Column, Value>)
    : AbstractDataFrame<Row, Column, Value>(), AbstractDimension.FilteringCallback<Row> {

    /**
     * Iterating a copy-on-write list uses a snapshot, so adding a dimension during a pass does not
     * disturb it.
     */
    private val dimensions = CollectionFactory.copyOnWriteArrayList<BinningDimension<Row, *>>()
    private var filteredRowIndex: UniqueIndex<Row>? = null

    /**
     * Cached until the next filtering change. It holds the rows every dimension lets through, or
     * the unfiltered index when none filters.
     */
    override val rowIndex: UniqueIndex<Row>
        get() = filteredRowIndex ?: (activeIndicesExcept(null)?.let { indices ->
            DefaultUniqueIndex(indices.map { unfilteredDataFrame.getRowKey(it) }, false)
        } ?: unfilteredDataFrame.rowIndex).also { filteredRowIndex = it }

    override val columnIndex: UniqueIndex<Column>
        get() = unfilteredDataFrame.columnIndex

    override fun getColumnClass(column: Column): KClass<*> = unfilteredDataFrame.getColumnClass(column)

    override fun getColumnName(column: Column): String = unfilteredDataFrame.getColumnName(column)

    override fun getValueAt(row: Row, column: Column): Value = unfilteredDataFrame.getValueAt(row, column)

    internal fun addDimension(dimension: BinningDimension<Row, *>) {
        dimensions.add(dimension)
    }

    /**
     * The row addresses that every dimension but the given one lets through; null when they let
     * all rows through.
     */
    fun activeIndicesExcept(dimension: Dimension<Row>?): IntArray? {
        var rows: BitSet? = null
        for (other in dimensions) {
            val indices = other.activeIndicesUsingArrays
            // A dimension whose addresses are null lets all rows through and is skipped. The rest
            // are intersected: {1,2,3} and {2,3,5} give {2,3}.
            if (other !== dimension && indices != null) {
                rows = rows?.apply { and(bitSetOf(indices)) } ?: bitSetOf(indices)
            }
        }
        // null when no dimension other than the given one filters.
        return rows?.stream()?.toArray()
    }

    /**
     * The addresses in oldIndices that are not in newIndices; null stands for every row.
     */
    fun computeFiltered(oldIndices: IntArray?, newIndices: IntArray?): IntArray =
        allIfNull(oldIndices).apply { andNot(allIfNull(newIndices)) }.stream().toArray()

    /**
     * The addresses in newIndices that are not in oldIndices; null stands for every row.
     */
    fun computeUnfiltered(oldIndices: IntArray?, newIndices: IntArray?): IntArray = computeFiltered(newIndices, oldIndices)

    /**
     * With 4 rows, null becomes {0,1,2,3}, so computeFiltered(null, {2}) gives {0,1,3}.
     */
    private fun allIfNull(indices: IntArray?) =
        if (indices == null) BitSet().apply { set(0, unfilteredDataFrame.getRowCount()) } else bitSetOf(indices)

    override fun filteringChanged(event: AbstractDimension.FilteringEvent<Row>) {
        for (dimension in dimensions) {
            if (dimension !== event.dimension) {
                // Each dimension gets only the others' filters, so its filter counts do not depend
                // on its own filter.
                dimension.reduce(activeIndicesExcept(dimension))
            }
        }
        // Forces rowIndex to be rebuilt with the new filters.
        filteredRowIndex = null
        notifyDataFrameChanged(DataFrameEvent(event.filtered + event.unfiltered, null, true))
    }
}

/**
 * Repeated addresses collapse into one bit.
 */
internal fun bitSetOf(indices: IntArray) = BitSet().apply { indices.forEach { set(it) } }
