package org.dralavio.subset

import com.daltevex.common.collection.RandomAccessIterable
import com.daltevex.common.collection.asRandomAccessIterable
import com.daltevex.common.selection.MutableSelection
import com.daltevex.common.selection.SelectionEvent
import com.daltevex.common.selection.SelectionListener
import com.daltevex.common.selection.SimpleSelection
import gnu.trove.map.hash.TObjectIntHashMap

/**
 * Keeps the index of the unfiltered rows by bin and the per-bin counts. The dimension's own filter
 * is the bins in filterExact: the rows in any of them with Or, in all of them with And, the other
 * rows with inverseFilter, every row when no bin is chosen. Active counts leave out the rows that
 * the other dimensions filter out.
 */
abstract class AbstractBinningDimension<Row, Column, Value, Bin>(protected val dataFrame: SubsetDataFrame<Row, Column, Value>,
                                                                 private val filteringCallback: FilteringCallback<Row>,
                                                                 override val selection: MutableSelection<Row>?,
                                                                 private val operation: Operation)
    : AbstractDimension<Row>(), BinningDimension<Row, Bin> {

    enum class Operation { Or, And }

    /**
     * While set, filter changes are applied at once, without waiting for the update timer.
     */
    protected var updateFilterImmediately = false

    /**
     * Selected rows per bin.
     */
    protected val selectedCounts = TObjectIntHashMap<Bin>()

    /**
     * Rows per bin that the other dimensions filter out.
     */
    protected val filterCounts = TObjectIntHashMap<Bin>()

    /**
     * Row addresses in the unfiltered frame, by bin.
     */
    protected var index: MutableMap<Bin, IntArray>? = null

    protected var otherActiveIndices: IntArray? = null

    protected var groups: HashMap<Reducer<Row, Bin>, Group<Row, Bin>>? = null

    override var bins: RandomAccessIterable<Bin>? = null
        protected set

    override var activeBins: RandomAccessIterable<Bin>? = null
        protected set

    protected var maxValueCount = 0

    protected var sumValueCount = 0

    private var maxActiveValueCount = 0

    private var sumActiveValueCount = 0

    /**
     * Row addresses that this dimension's own filter lets through; null when it lets all through.
     */
    protected var activeIndices: IntArray? = null

    override val filterExact: MutableSelection<Bin>? = SimpleSelection()

    override var inverseFilter = false
        set(value) {
            // Setting the same value again does not re-filter.
            if (field != value) {
                field = value
                filterChanged()
            }
        }

    /**
     * Any change to the chosen bins re-filters through filterChanged. Registering with the frame
     * lets it hand this dimension the other dimensions' filters and read this one's.
     */
    init {
        filterExact!!.addSelectionListener(object : SelectionListener<Bin> {
            override fun selectionChanged(event: SelectionEvent<Bin>) = filterChanged()
        })
        dataFrame.addDimension(this)
    }

    private fun filterChanged() {
        if (updateFilterImmediately) updateFilter() else scheduleUpdateFilter()
    }

    /**
     * Builds the index, the bins and their counts from the unfiltered rows.
     */
    abstract fun materializeIndex()

    override fun updateFilter() {
        // The old addresses are kept so the event can list only the rows that changed side.
        val oldIndices = activeIndices
        // This must be set before the callback runs, because the frame reads this dimension's
        // active indices when it reduces the others.
        activeIndices = updateActiveIndices()
        val filtered = IndicesIterable(dataFrame.unfilteredDataFrame, dataFrame.computeFiltered(oldIndices, activeIndices))
        val unfiltered = IndicesIterable(dataFrame.unfilteredDataFrame, dataFrame.computeUnfiltered(oldIndices, activeIndices))
        filteringCallback.filteringChanged(FilteringEvent(this, filtered, unfiltered))
        notifyDimensionChanged(DimensionEvent(this, filtered, unfiltered))
    }

    protected open fun updateActiveIndices(): IntArray? {
        val chosen = filterExact!!.selected
        // With no bin chosen, every row passes, even when inverseFilter is set.
        if (chosen.isEmpty()) {
            return null
        }
        // A bin missing from the index counts as no rows, so with And it empties the result. For
        // example, bins holding rows {1,3} and {3,4} give {1,3,4} with Or and {3} with And.
        val rows = chosen.map { bitSetOf(index?.get(it) ?: IntArray(0)) }
            .reduce { rows, bin -> rows.apply { if (operation == Operation.Or) or(bin) else and(bin) } }
        if (inverseFilter) {
            // Inverts over every row of the unfiltered frame, not just the rows in the index.
            rows.flip(0, dataFrame.unfilteredDataFrame.getRowCount())
        }
        // BitSet streams its bits in ascending order, so the addresses come out sorted and without
        // duplicates.
        return rows.stream().toArray()
    }

    /**
     * Recounts the active bins from the index and the filter counts.
     */
    protected fun updateActive() {
        // Before materializeIndex has run there is nothing to count, and the old active bins and
        // totals stay as they were.
        val index = index ?: return
        val active = ArrayList<Bin>()
        var max = 0
        var sum = 0
        for (bin in bins!!) {
            // Every bin in bins needs an entry in the index, or getValue throws. For example, 10
            // rows in a bin with 4 filtered out by the others gives 6.
            val count = index.getValue(bin).size - filterCounts.get(bin)
            if (count > 0) {
                active.add(bin)
            }
            // Empty bins are left out of activeBins but still count toward max and sum.
            max = maxOf(max, count)
            sum += count
        }
        activeBins = active.asRandomAccessIterable()
        maxActiveValueCount = max
        sumActiveValueCount = sum
    }

    /**
     * Lets every row through this dimension.
     */
    protected fun filterAll() {
        // Clearing the selection fires the listener, so the filter is updated like any other
        // change.
        filterExact!!.setSelected(emptyList())
    }

    /**
     * Rebuilds the index and counts the rows that the other dimensions filter out again; the
     * groups of the old bins are dropped.
     */
    protected fun markDirty() {
        // Cached state from the old bins is cleared before the index is rebuilt. reduce runs last
        // so that the filter counts are taken against the new bins.
        groups = null
        otherActiveIndices = null
        filterCounts.clear()
        materializeIndex()
        reduce(dataFrame.activeIndicesExcept(this))
    }

    override fun filterExact(vararg bins: Bin) = filterExact!!.setSelected(bins.asList())

    override fun filterExactIterable(bins: Iterable<Bin>) = filterExact!!.setSelected(bins)

    override fun getRows(bin: Bin): Iterable<Row>? = IndicesIterable(dataFrame.unfilteredDataFrame, index?.get(bin))

    override fun getDensity(bin: Bin): Double = (index?.get(bin)?.size ?: 0).toDouble()

    /**
     * Rows in the bin that the other dimensions let through.
     */
    override fun getActiveDensity(bin: Bin): Double = getDensity(bin) - getFilterDensity(bin)

    override fun getFilterDensity(bin: Bin): Double = filterCounts.get(bin).toDouble()

    override fun getSelectionDensity(bin: Bin): Double = selectedCounts.get(bin).toDouble()

    override val maxDensity: Double
        get() = maxValueCount.toDouble()

    override val maxActiveDensity: Double
        get() = maxActiveValueCount.toDouble()

    override val sumDensity: Double
        get() = sumValueCount.toDouble()

    override val sumActiveDensity: Double
        get() = sumActiveValueCount.toDouble()

    override val activeIndicesUsingArrays: IntArray?
        get() = activeIndices

    /**
     * Each call builds a new set from the array.
     */
    override val activeIndicesUsingHashSet: Set<Int>?
        get() = activeIndices?.toHashSet()
}
