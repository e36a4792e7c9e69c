/*
 * Groups the rows of one column into bins chosen by a pluggable strategy, and keeps per-bin counts
 * in step with filtering and selection. materializeIndex walks every row once to map each bin to
 * its row positions. reduce applies the change in the other dimensions' active indices to
 * filterCounts and to every cached Group. A selection listener adjusts selectedCounts as rows are
 * selected or cleared. Most lookups need both a strategy and a materialized index.
 */
package org.dralavio.subset

import com.daltevex.common.annotation.Synchronized
import com.daltevex.common.collection.asRandomAccessIterable
import com.daltevex.common.selection.MutableSelection
import com.daltevex.common.selection.SelectionEvent
import com.daltevex.common.selection.SelectionListener

open class DefaultBinningDimension<Row, Column, Value, Bin>(dataFrame: SubsetDataFrame<Row, Column, Value>,
                                                            private val column: Column,
                                                            filteringCallback: AbstractDimension.FilteringCallback<Row>,
                                                            selection: MutableSelection<Row>?,
                                                            binningStrategy: SingleBinningDimension.SingleBinningStrategy<Row, Bin>?)
    : AbstractBinningDimension<Row, Column, Value, Bin>(dataFrame, filteringCallback, selection, AbstractBinningDimension.Operation.Or), CategoricalDimension<Row, Column, Bin> {

    /**
     * Assigning the same instance does nothing. Otherwise filterAll runs while the old strategy is
     * still stored, with updateFilterImmediately raised around the swap. The index is marked dirty
     * only after the new strategy is stored, and listeners get an event whose row lists are null.
     */
    override var binningStrategy: SingleBinningDimension.SingleBinningStrategy<Row, Bin>? = null
        set(value) {
            if (field !== value) {
                updateFilterImmediately = true
                filterAll()
                field = value
                markDirty()
                updateFilterImmediately = false
                notifyDimensionChanged(DimensionEvent<Row>(this, null, null))
            }
        }

    // Keeps the per-bin selected counts in sync with the selection
    private val selectionListener: SelectionListener<Row> = object : SelectionListener<Row> {
        // Each affected row that the strategy bins moves its bin's count by one: up if the row is
        // now selected, starting the entry at 1, and otherwise down. With rows binned A, A, B
        // newly selected, A gains 2 and B gains 1. Listeners are told once per event, and nothing
        // happens while no strategy is set.
        override fun selectionChanged(event: SelectionEvent<Row>) {
            val strategy = this@DefaultBinningDimension.binningStrategy
            if (strategy != null) {
                for (row in event.affected) {
                    if (strategy.isBinnable(row)) {
                        val bin = rowToBin(row)
                        if (event.model.isSelected(row)) {
                            selectedCounts.adjustOrPutValue(bin, 1, 1)
                        } else {
                            selectedCounts.adjustValue(bin, -1)
                        }
                    }
                }
                notifySelectedCountChanged()
            }
        }
    }

    init {
        selection?.addSelectionListener(selectionListener)
        // Through the setter, so a strategy given here is indexed like one assigned later.
        this.binningStrategy = binningStrategy
    }

    override fun getName(): String? {
        return column.toString()
    }

    override fun containsBin(bin: Bin): Boolean {
        // If index has not been built yet, the non-null assertion throws.
        return index!!.containsKey(bin)
    }

    override fun getBin(row: Row): Bin {
        return rowToBin(row)
    }

    override fun getBins(row: Row): Iterable<Bin> {
        // A binnable row maps to exactly one bin here; a row the strategy does not bin to none.
        return if (binningStrategy!!.isBinnable(row)) listOf(rowToBin(row)) else emptyList()
    }

    /**
     * Throws while no strategy is set; every caller here except getBin asks isBinnable first.
     */
    protected fun rowToBin(row: Row): Bin {
        return binningStrategy!!.rowToBin(row)
    }

    @Synchronized
    override fun reduce(otherActiveIndices: IntArray?) {
        if (binningStrategy == null) {
            return
        }
        // The previous indices are kept because both compute calls take the old indices along with
        // the new ones.
        val oldIndices = this.otherActiveIndices
        this.otherActiveIndices = otherActiveIndices
        val filtered: IntArray?
        val unfiltered: IntArray?
        if (otherActiveIndices != null) {
            filtered = dataFrame.computeFiltered(oldIndices, otherActiveIndices)
            unfiltered = dataFrame.computeUnfiltered(oldIndices, otherActiveIndices)
            println("Processing $filtered and $unfiltered with $binningStrategy")
            // Rows from computeFiltered are counted into filterCounts under their bin and removed
            // from every cached group; rows from computeUnfiltered reverse both steps.
            for (row in IndicesIterable(dataFrame.unfilteredDataFrame, filtered)) {
                println("Processing $row with $binningStrategy")
                if (binningStrategy!!.isBinnable(row)) {
                    val bin = rowToBin(row)
                    filterCounts.adjustOrPutValue(bin, 1, 1)
                    if (groups != null) {
                        for (group in groups!!.values) {
                            group.remove(bin, row)
                        }
                    }
                }
            }
            for (row in IndicesIterable(dataFrame.unfilteredDataFrame, unfiltered)) {
                if (binningStrategy!!.isBinnable(row)) {
                    val bin = rowToBin(row)
                    // A count above 1 is decremented and anything else removes the entry, so no
                    // zero entries remain: a bin at 3 drops to 2, and a bin at 1 disappears.
                    if (filterCounts.get(bin) > 1) {
                        filterCounts.adjustValue(bin, -1)
                    } else {
                        filterCounts.remove(bin)
                    }
                    if (groups != null) {
                        for (group in groups!!.values) {
                            group.add(bin, row)
                        }
                    }
                }
            }

            updateActive()
            notifyDimensionChanged(DimensionEvent<Row>(this, IndicesIterable(dataFrame.unfilteredDataFrame, filtered), IndicesIterable(dataFrame.unfilteredDataFrame, unfiltered)))
        } else {
            // With null indices, the counts are cleared and every group is reset at once rather
            // than row by row. The event gets suppliers, so neither compute call runs in this
            // method.
            filterCounts.clear()

            if (groups != null) {
                for (group in groups!!.values) {
                    group.reset()
                }
            }
            updateActive()
            notifyDimensionChanged(DimensionEvent<Row>(this, IndicesIterable(dataFrame.unfilteredDataFrame, IndicesSupplier { dataFrame.computeFiltered(oldIndices, otherActiveIndices) }), IndicesIterable(dataFrame.unfilteredDataFrame, IndicesSupplier { dataFrame.computeUnfiltered(oldIndices, otherActiveIndices) })))
        }
    }

    /**
     * One group is cached per reducer. A new group needs bins and a strategy, so the index must
     * already be materialized.
     */
    override fun getGroup(reducer: Reducer<Row, Bin>): Group<Row, Bin> {
        if (groups == null) {
            groups = HashMap()
        } else {
            if (groups!!.containsKey(reducer)) {
                return groups!!.get(reducer)!!
            }
        }
        val group = DefaultGroup<Row, Bin>(bins!!.size, reducer, dataFrame.unfilteredDataFrame, binningStrategy!!)
        // Rows that the other dimensions already filter out leave the new group at once.
        for (row in IndicesIterable(dataFrame.unfilteredDataFrame, dataFrame.computeFiltered(null, otherActiveIndices))) {
            if (binningStrategy!!.isBinnable(row)) {
                group.remove(rowToBin(row), row)
            }
        }
        groups!!.put(reducer, group)
        return group
    }

    /**
     * With rows 0, 1, 2 binned A, B, A, the index becomes A to [0, 2] and B to [1], with
     * maxValueCount 2 and sumValueCount 3. Without a strategy, the index and bins are empty and
     * both totals are 0.
     */
    override fun materializeIndex() {
        val map = HashMap<Bin, MutableList<Int>>()

        if (binningStrategy != null) {
            selectedCounts.clear()

            val size = dataFrame.unfilteredDataFrame.getRowCount()
            for (i in 0..size - 1) {
                val row = dataFrame.unfilteredDataFrame.getRowKey(i)
                if (binningStrategy!!.isBinnable(row)) {
                    val bin = rowToBin(row)

                    val list: MutableList<Int>
                    if (map.containsKey(bin)) {
                        list = map[bin]!!
                    } else {
                        list = ArrayList<Int>()
                        map.put(bin, list)
                    }
                    list.add(i)

                    if (selection != null && selection!!.isSelected(row)) {
                        selectedCounts.adjustOrPutValue(bin, 1, 1)
                    }
                }
            }
        }

        val index = createMap(map)
        var maxValueCount = 0
        var sumValueCount = 0
        if (binningStrategy != null) {
            for ((key, list) in map) {
                val array = list.toIntArray()
                index.put(key, array)
                if (array.size > maxValueCount) {
                    maxValueCount = array.size
                }

                sumValueCount += array.size
            }
        }

        this.maxValueCount = maxValueCount
        this.sumValueCount = sumValueCount
        this.index = index
        this.bins = ArrayList<Bin>(index.keys).asRandomAccessIterable()

        this.activeIndices = updateActiveIndices()
        updateActive()
    }

    /**
     * Only the capacity comes from map; the arrays are put in by materializeIndex.
     */
    protected fun createMap(map: Map<Bin, List<Int>>): MutableMap<Bin, IntArray> {
        return HashMap<Bin, IntArray>(map.size)
    }

    override fun toString(): String {
        return "Dimension{column=$column}"
    }
}
