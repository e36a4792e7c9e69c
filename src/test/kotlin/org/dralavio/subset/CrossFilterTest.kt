/*
 * Exercises cross-filtering over a six-row frame wrapped in a SubsetDataFrame, which is both the
 * view whose rows shrink and the callback dimensions report filter changes to. Dimensions bin rows
 * by category, by a distribution strategy or by a row-to-bin strategy. Filtering one dimension
 * narrows the subset and shifts the active and filter densities of the other dimensions. Groups
 * sum a reducer per bin under those filters, selections are counted per bin, listeners hear which
 * rows were filtered or restored, and an update timer merges a burst of filter calls.
 */
package org.dralavio.subset

import com.daltevex.common.selection.SimpleSelection
import com.daltevex.common.timer.CPTimer
import java.util.concurrent.atomic.AtomicInteger
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertSame
import kotlin.test.assertTrue
import org.dralavio.dataframe.DataFrame
import org.dralavio.json.readJson

class CrossFilterTest {

    /**
     * By row index: 0 a 1.0, 1 b 3.0, 2 a 5.0, 3 c "x", 4 b 9.0, 5 a 7.5, with weights 2, 4, 1, 7,
     * 5, 3.
     */
    private val frame = DataFrame.readJson("""{"data": [
        {"kind": "a", "size": 1.0, "weight": 2}, {"kind": "b", "size": 3.0, "weight": 4},
        {"kind": "a", "size": 5.0, "weight": 1}, {"kind": "c", "size": "x", "weight": 7},
        {"kind": "b", "size": 9.0, "weight": 5}, {"kind": "a", "size": 7.5, "weight": 3}]}""")
    private val subset = SubsetDataFrame(frame)

    private fun kind(callback: AbstractDimension.FilteringCallback<Int> = subset, selection: SimpleSelection<Int>? = null) =
        DefaultCategoricalDimension(subset, "kind", callback, selection)

    /**
     * Four bins 2.5 wide over 0..10: 1.0 goes to bin 0, 3.0 to bin 1, 5.0 to bin 2, and 7.5 and
     * 9.0 to bin 3, while "x" gets no bin.
     */
    private fun size() = DefaultDistributionDimension(subset, "size", subset, null, FixedDistributionStrategy<Any?>(4, 0.0, 10.0))

    /**
     * Maps each bin to its active density and its filter density, meaning rows still in view and
     * rows removed by other dimensions.
     */
    private fun <Bin> BinningDimension<Int, Bin>.active() = bins!!.associateWith { listOf(getActiveDensity(it), getFilterDensity(it)) }

    @Test
    fun categoricalFilterCrossFiltersTheFrameAndOtherDimensions() {
        val kind = kind()
        val size = size()
        assertEquals(setOf("a", "b", "c"), kind.bins!!.toSet())
        assertEquals(3.0, kind.getDensity("a"))
        assertEquals(listOf(1, 4), kind.getRows("b")!!.toList())
        assertTrue(kind.containsBin("c"))
        assertFalse(kind.containsBin("z"))
        assertEquals(mapOf(0 to listOf(1.0, 0.0), 1 to listOf(1.0, 0.0), 2 to listOf(1.0, 0.0), 3 to listOf(2.0, 0.0)), size.active())

        kind.filterExact("a", "c")
        // Only a and c rows stay. Size now counts row 1 as filtered in bin 1 and row 4 in bin 3,
        // so bin 3 is [1, 1]. Row 3 has no size bin, so the active sum is 3 of the 5 binned rows.
        assertEquals(listOf(0, 2, 3, 5), subset.rows().toList())
        assertEquals(mapOf(0 to listOf(1.0, 0.0), 1 to listOf(0.0, 1.0), 2 to listOf(1.0, 0.0), 3 to listOf(1.0, 1.0)), size.active())
        assertEquals(setOf(0, 2, 3), size.activeBins!!.toSet())
        assertEquals(1.0, size.maxActiveDensity)
        assertEquals(3.0, size.sumActiveDensity)
        assertEquals(5.0, size.sumDensity)
        assertEquals(2.0, size.maxDensity)
        // a dimension's own filter leaves its own active densities alone
        assertEquals(2.0, kind.getActiveDensity("b"))

        // Inverted, the same a, c choice keeps only the b rows 1 and 4. An empty inverse filter
        // excludes nothing, so all six rows return.
        kind.inverseFilter = true
        assertEquals(listOf(1, 4), subset.rows().toList())
        assertEquals(setOf(1, 4), kind.activeIndicesUsingHashSet)
        kind.filterExactIterable(emptyList())
        assertEquals((0..5).toList(), subset.rows().toList())
        assertEquals(5.0, size.sumActiveDensity)
        assertEquals(setOf(0, 1, 2, 3), size.activeBins!!.toSet())
    }

    @Test
    fun aStrategyGivenToTheConstructorIsIndexedAndCrossFilters() {
        val kind = kind()
        val halves = object : SingleBinningDimension.SingleBinningStrategy<Int, Int> {
            override fun isBinnable(row: Int) = frame.getValueAt(row, "size") is Number
            // Whole fives: 1.0 and 3.0 give bin 0 (density 2), and 5.0, 7.5 and 9.0 give bin 1
            // (density 3). Filtering bin 1 keeps rows 2, 4 and 5.
            override fun rowToBin(row: Int) = (frame.getValueAt(row, "size") as Number).toInt() / 5
        }
        val size = DefaultBinningDimension(subset, "size", subset, null, halves)
        assertEquals(listOf(2.0, 3.0), listOf(size.getDensity(0), size.getDensity(1)))
        assertTrue(size.containsBin(1))
        size.filterExact(1)
        assertEquals(listOf(2, 4, 5), subset.rows().toList())
        assertEquals(listOf(2.0, 1.0, 0.0), listOf("a", "b", "c").map { kind.getActiveDensity(it) })
    }

    @Test
    fun distributionBinsNumbersAndRebinsOnANewStrategy() {
        val kind = kind()
        val size = size()
        assertEquals(setOf(0, 1, 2, 3), size.bins!!.toSet())
        assertEquals(listOf(4, 5), size.getRows(3)!!.toList())
        assertEquals(2.5, size.getBinStartValue(1))
        assertEquals(5.0, size.getBinEndValue(1))
        assertEquals(listOf(0.0, 10.0), listOf(size.getMinValue(), size.getMaxValue()))
        // "x" is not binnable, so its row falls into no bin
        assertEquals(listOf(emptyList(), listOf(3)), listOf(3, 4).map { size.getBins(it)!!.toList() })

        // Keeps rows 4 and 5. In kind, a has row 5 active and rows 0 and 2 filtered, and c counts
        // row 3 as filtered, since a row in no size bin fails a size filter.
        size.filterExact(3)
        assertEquals(listOf(4, 5), subset.rows().toList())
        assertEquals<Map<Any?, List<Double>>>(mapOf("a" to listOf(1.0, 2.0), "b" to listOf(1.0, 1.0), "c" to listOf(0.0, 1.0)), kind.active())
        assertEquals(setOf("a", "b"), kind.activeBins!!.toSet())

        // The new strategy rebins with width 5: 1.0 and 3.0 go to bin 0 and the other numbers to
        // bin 1. The test expects the old filter on bin 3 to be dropped, so every row returns.
        size.distributionStrategy = FixedDistributionStrategy(2, 0.0, 10.0)
        assertEquals(listOf(2.0, 3.0), listOf(size.getDensity(0), size.getDensity(1)))
        assertEquals(5.0, size.getBinStartValue(1))
        assertEquals((0..5).toList(), subset.rows().toList())
        assertEquals(6.0, kind.sumActiveDensity)

        kind.filterExact("b")
        // Bins 2 wide put 1.0, 3.0, 5.0, 7.5 and 9.0 in bins 0 to 4 in turn. With only the b rows
        // 1 and 4 in view, bins 1 and 4 are active and the a rows are filtered.
        size.distributionStrategy = FixedDistributionStrategy(5, 0.0, 10.0)
        assertEquals(listOf(1, 4), subset.rows().toList())
        assertEquals(mapOf(0 to listOf(0.0, 1.0), 1 to listOf(1.0, 0.0), 2 to listOf(0.0, 1.0), 3 to listOf(0.0, 1.0), 4 to listOf(1.0, 0.0)), size.active())
    }

    @Test
    fun groupsFollowTheOtherDimensionsFilters() {
        val kind = kind()
        val size = size()
        val weight = object : Reducer<Int, Any?> {
            override fun getNumber(row: Int) = frame.getValueAt(row, "weight") as Number?
            override fun add(sums: Map<Any?, Double>, bin: Any?, row: Int) = (sums[bin] ?: 0.0) + getNumber(row)!!.toDouble()
            override fun remove(sums: Map<Any?, Double>, bin: Any?, row: Int) = (sums[bin] ?: 0.0) - getNumber(row)!!.toDouble()
        }
        // Weights per kind: a is 2+1+3=6, b is 4+5=9, c is 7. Asking again with the same reducer
        // returns the same group.
        val group = kind.getGroup(weight)
        assertSame(group, kind.getGroup(weight))
        assertEquals(listOf(6.0, 9.0, 7.0), listOf("a", "b", "c").map { group.getValue(it) })

        // Bins 0 and 3 keep rows 0, 4 and 5, so a sums 2+3=5, b sums 5 and c sums nothing.
        size.filterExact(0, 3)
        assertEquals(listOf(5.0, 5.0, 0.0), listOf("a", "b", "c").map { group.getValue(it) })
        val count = object : Reducer<Int, Any?> {
            override fun getNumber(row: Int) = 1
            override fun add(sums: Map<Any?, Double>, bin: Any?, row: Int) = (sums[bin] ?: 0.0) + 1
            override fun remove(sums: Map<Any?, Double>, bin: Any?, row: Int) = (sums[bin] ?: 0.0) - 1
        }
        // A group made while size is filtered starts from the kept rows: a has rows 0 and 5, b has
        // row 4.
        val later = kind.getGroup(count)
        assertEquals(listOf(2.0, 1.0, 0.0), listOf("a", "b", "c").map { later.getValue(it) })
        // maxValue and sumValue cover all rows (9, and 22). The active forms cover only the kept
        // bins (5, and 5+5=10).
        assertEquals(listOf(9.0, 22.0, 5.0, 10.0), listOf(group.maxValue, group.sumValue, group.activeMaxValue, group.activeSumValue))
        size.filterExact(3)
        assertEquals(listOf(3.0, 5.0, 0.0), listOf("a", "b", "c").map { group.getValue(it) })

        // Clearing the filter restores full sums in both groups, including the count group that
        // was built under a filter.
        size.filterExact()
        assertEquals(listOf(6.0, 9.0, 7.0), listOf("a", "b", "c").map { group.getValue(it) })
        assertEquals(listOf(3.0, 2.0, 1.0), listOf("a", "b", "c").map { later.getValue(it) })
        assertEquals(listOf(9.0, 22.0), listOf(group.activeMaxValue, group.activeSumValue))
    }

    @Test
    fun selectedRowsAreCountedPerBin() {
        val selection = SimpleSelection<Int>()
        // Row 4 is selected before the dimension exists, so only later changes reach the listener.
        selection.select(listOf(4))
        val kind = kind(selection = selection)
        var told = 0
        kind.addDimensionListener(object : DimensionListener<Int> {
            override fun dimensionChanged(event: DimensionEvent<Int>) {}
            override fun selectedCountChanged() {
                told++
            }
        })
        assertEquals(1.0, kind.getSelectionDensity("b"))
        // select adds to the selection: rows 0, 1, 2 and 4 give a 2 and b 2. deselect of rows 0
        // and 4 leaves a 1 and b 1. The listener is told once per change, twice in all.
        selection.select(listOf(0, 1, 2))
        assertEquals(listOf(2.0, 2.0, 0.0), listOf("a", "b", "c").map { kind.getSelectionDensity(it) })
        selection.deselect(listOf(0, 4))
        assertEquals(listOf(1.0, 1.0, 0.0), listOf("a", "b", "c").map { kind.getSelectionDensity(it) })
        assertEquals(2, told)
    }

    @Test
    fun listenersAreToldOfFilteredAndUnfilteredRows() {
        val kind = kind()
        val size = size()
        val events = mutableListOf<Pair<List<Int>, List<Int>>>()
        val listener = object : DimensionListener<Int> {
            override fun dimensionChanged(event: DimensionEvent<Int>) {
                events.add(event.filtered!!.toList() to event.unfiltered!!.toList())
            }
            override fun selectedCountChanged() {}
        }
        size.addDimensionListener(listener)
        // Choosing b filters out rows 0, 2, 3 and 5. Widening to a and b then restores rows 0, 2
        // and 5 and filters none.
        kind.filterExact("b")
        assertEquals(listOf(listOf(0, 2, 3, 5) to emptyList<Int>()), events)
        kind.filterExact("a", "b")
        assertEquals(emptyList<Int>() to listOf(0, 2, 5), events.last())
        size.removeDimensionListener(listener)
        kind.filterExact()
        assertEquals(2, events.size)

        // A weakly added listener is still called while the test holds it. removeDimensionListener
        // removes it as well, so clearing the filter sends no third event.
        size.addWeakDimensionListener(listener)
        kind.filterExact("c")
        assertEquals(listOf(0, 1, 2, 4, 5) to emptyList<Int>(), events.last())
        size.removeDimensionListener(listener)
        kind.filterExact()
        assertEquals(3, events.size)

        size.addDimensionListener(listener)
        size.addWeakDimensionListener(listener)
        // Both the strong and the weak registration go, so no event arrives.
        size.removeDimensionListeners()
        kind.filterExact("a")
        assertEquals(3, events.size)
    }

    @Test
    fun updateTimerAppliesABurstOfFiltersOnce() {
        val updates = AtomicInteger()
        // Counts each delivered event and forwards it to the subset so the frame is still
        // filtered.
        val callback = object : AbstractDimension.FilteringCallback<Int> {
            override fun filteringChanged(event: AbstractDimension.FilteringEvent<Int>) {
                updates.incrementAndGet()
                subset.filteringChanged(event)
            }
        }
        val kind = kind(callback)
        // With the timer set, the three filter calls deliver nothing at once. After a 900 ms sleep
        // exactly one event has arrived, and it carries the last choice, a and c.
        kind.updateTimer = CPTimer(300)
        kind.filterExact("a")
        kind.filterExact("b")
        kind.filterExact("a", "c")
        assertEquals(0, updates.get())
        Thread.sleep(900)
        assertEquals(1, updates.get())
        assertEquals(listOf(0, 2, 3, 5), subset.rows().toList())
        // Without a timer the filter is delivered during the call itself.
        kind.updateTimer = null
        kind.filterExact()
        assertEquals(2, updates.get())
    }
}
