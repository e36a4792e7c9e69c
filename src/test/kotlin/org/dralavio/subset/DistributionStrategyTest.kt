/*
 * Checks how each distribution strategy maps a value to a bin index and to bin edges, with
 * negative indices for values it cannot place. It also checks how the Freedman–Diaconis histogram
 * derives width, centre, populations and residuals from sample values. The Range helper's width,
 * containment, clipping, widening, scaling and splitting are checked by example.
 */
package org.dralavio.subset

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class DistributionStrategyTest {

    @Test
    fun fixedStrategyFoldsTheEdgesAndMarksOutOfRange() {
        val fixed = FixedDistributionStrategy<Any?>(4, 0.0, 8.0)
        // Bins are 2 wide, so 7.9 falls in bin 3, and 8.0, the top edge, is kept in the last bin
        // too. Values below the range give -1 and values above give -2.
        assertEquals(listOf(0, 1, 3, 3, -1, -2), listOf(0.0, 3.0, 7.9, 8.0, -0.1, 8.1).map { fixed.valueToBin(it) })
        assertEquals(listOf(2.0, 4.0), listOf(fixed.getBinStartValue(1 as Any?), fixed.getBinEndValue(1 as Any?)))
        assertFalse(fixed.isBinnable("x"))
        assertFalse(fixed.isBinnable(null))
        assertTrue(fixed.isBinnable(3))
    }

    @Test
    fun sigmaStrategiesBinAroundTheMean() {
        val fixedSigma = FixedSigmaDistributionStrategy<Any?>(3, 0.0, 10.0, 2.0, 0.0)
        // The range 4..16 spans three steps of 2 each side of 10. So 12.4 maps to (12.4 - 4) / 2 =
        // 4.2, which is bin 4, and 10.0 starts bin 3.
        assertEquals(listOf(4.0, 16.0), listOf(fixedSigma.getMinValue(), fixedSigma.getMaxValue()))
        assertEquals(listOf(4, 1, 2, 3), listOf(12.4, 7.6, 9.0, 10.0).map { fixedSigma.valueToBin(it) })
        assertEquals(listOf(6.0, 8.0), listOf(fixedSigma.getBinStartValue(1 as Any?), fixedSigma.getBinEndValue(1 as Any?)))
        // a whole number of sigmas below the mean starts its bin
        val twoASide = FixedSigmaDistributionStrategy<Any?>(2, 40.0, 50.0, 5.0, 60.0)
        assertEquals(listOf(1, 0, 45.0), listOf(twoASide.valueToBin(45.0), twoASide.valueToBin(40.0), twoASide.getBinStartValue(1 as Any?)))

        val autoSigma = AutoSigmaDistributionStrategy<Any?>(0, 0.0, 10.0, 5.0, 25.0)
        assertEquals(listOf(0.0, 25.0), listOf(autoSigma.getMinValue(), autoSigma.getMaxValue()))
        // Bins are 5 wide from 0 to 25, so 12 falls in bin 2. A value below the range gives -1, a
        // value above gives -2, and a non-number gives -3.
        assertEquals(listOf(2, 1, 0, 4, -1, -2, -3), listOf(12.0, 7.0, 1.0, 24.0, -1.0, 26.0, "x").map { autoSigma.valueToBin(it) })
        // A value on an edge opens the higher bin, so 5.0 goes to bin 1. The maximum 25.0 is the
        // exception and stays in the last bin, 4.
        assertEquals(listOf(1, 0, 4), listOf(5.0, 0.0, 25.0).map { autoSigma.valueToBin(it) })
        assertEquals(listOf(10.0, 15.0), listOf(autoSigma.getBinStartValue(2 as Any?), autoSigma.getBinEndValue(2 as Any?)))
        // bins stay one sigma wide when the bounds are not whole sigmas away, cut at min and max
        val uneven = AutoSigmaDistributionStrategy<Any?>(0, 1.0, 10.0, 4.0, 20.0)
        // The inner edges 2, 6, 10, 14 and 18 lie 4 apart and include 10. So 13.9 falls in 10..14,
        // bin 3, and 20.0 falls in the last bin, 18..20.
        assertEquals(listOf(3, 0, 5), listOf(13.9, 1.0, 20.0).map { uneven.valueToBin(it) })
        assertEquals(listOf(10.0, 14.0, 1.0, 2.0, 18.0, 20.0), listOf(3, 0, 5).flatMap { listOf(uneven.getBinStartValue(it as Any?), uneven.getBinEndValue(it as Any?)) })
    }

    @Test
    fun genedataStrategyBuildsAFreedmanDiaconisHistogram() {
        val histogram = GenedataDistributionStrategy<Any?>(arrayOf<Number>(1, 2, 3, 4, 5, 6, 7, 8.0))
        // With eight values the cube root of n is 2. The width 2 × IQR / 2 therefore equals the
        // interquartile range, 6.25 - 2.75 = 3.5.
        assertEquals(3.5, histogram.binWidth, 1e-12)
        // Bin 1 is centred on 4.5 and spans 2.75..6.25. One bin on each side of it gives the range
        // -0.75..9.75.
        assertEquals(4.5, histogram.centralValue)
        assertEquals(listOf(-0.75, 9.75), listOf(histogram.getMinValue(), histogram.getMaxValue()))
        assertEquals(3, histogram.getNumberOfBins())
        // Values 1 and 2 fall in bin 0, 3 to 6 in bin 1, and 7 and 8 in bin 2. Index 3 lies past
        // the last bin and counts 0.
        assertEquals(listOf(2, 4, 2, 0), (0..3).map { histogram.getCountAtBin(it) })
        assertEquals(listOf(0, 1, 2, -1, -2), listOf(1.0, 5.0, 8.0, -1.0, 10.0).map { histogram.valueToBin(it) })
        assertEquals(listOf(8, 2, 2, 4), listOf(histogram.totalPopulation, histogram.minPopulation, histogram.minNonZeroPopulation, histogram.maxPopulation))
        // Residuals are percentages of the eight values lying below or above a bin. Two values lie
        // below bin 1 (25) and six lie below bin 2 (75).
        assertEquals(listOf(0.0, 25.0, 75.0), listOf(0, 1, 2).map { histogram.getLowerResidual(it) })
        assertEquals(listOf(75.0, 25.0, 0.0), listOf(0, 1, 2).map { histogram.getUpperResidual(it) })
        // (6.25 + 9.75) / 2.
        assertEquals(8.0, histogram.getBinMiddle(2), 1e-12)
        assertEquals(listOf(1.0, 8.0), listOf(histogram.range!!.min, histogram.range!!.max))
        assertEquals(listOf(2.75, 6.25), listOf(histogram.getBinStartValue(1 as Any?), histogram.getBinEndValue(1 as Any?)))

        val wide = GenedataDistributionStrategy<Any?>(arrayOf<Number>(0.0, 10.0, 20.0), 10.0, 5.0)
        // The populations match bins 5 wide centred on 10, where -2.5..2.5, 7.5..12.5 and
        // 17.5..22.5 each hold one value.
        assertEquals(listOf(1, 0, 1, 0, 1), (0..4).map { wide.getPopulationAt(it) })
        // a value on an edge counts in the bin that valueToBin gives it, and every bin counts for the populations
        val values = arrayOf<Number>(3, 4, 5, 11, 12, 12.5)
        val edges = GenedataDistributionStrategy<Any?>(values, 10.0, 2.0)
        val tally = values.groupingBy { edges.valueToBin(it) }.eachCount()
        assertEquals((0..5).map { tally[it] ?: 0 }, (0..5).map { edges.getPopulationAt(it) })
        assertEquals(listOf(0, 3), listOf(edges.minPopulation, edges.maxPopulation))
        val gap = GenedataDistributionStrategy<Any?>(arrayOf<Number>(0, 1, 2, 4, 4, 6, 8, 16))
        // Index 3 is an empty bin inside the range, so minPopulation is 0 while
        // minNonZeroPopulation skips that bin.
        assertEquals(listOf(2, 4, 1, 0, 1), (0..4).map { gap.getPopulationAt(it) })
        assertEquals(listOf(0, 1, 4), listOf(gap.minPopulation, gap.minNonZeroPopulation, gap.maxPopulation))
        assertFailsWith<IllegalArgumentException> { GenedataDistributionStrategy<Any?>(arrayOf<Number>()) }
    }

    @Test
    fun rangeHelpers() {
        // An array gives its smallest and largest values.
        assertEquals("[2.0, 5.0]", GenedataDistributionStrategy.Range(doubleArrayOf(2.0, 5.0, 3.0)).toString())
        val range = GenedataDistributionStrategy.Range(1.0, 3.0)
        assertEquals(2.0, range.range)
        // A reversed range has NaN width.
        assertTrue(range.range.isFinite() && GenedataDistributionStrategy.Range(3.0, 1.0).range.isNaN())
        // Containment includes the upper end.
        assertTrue(3.0 in range)
        assertFalse(3.5 in range)
        assertEquals(3.0, range.getClippedValue(5.0))
        // Made symmetrical about zero using the larger magnitude, 3.
        assertEquals("[-3.0, 3.0]", GenedataDistributionStrategy.Range(-1.0, 3.0).makeSymmetrical().toString())
        // ensureWidth grows [1, 3] about its centre 2 to width 4, and leaves a range that is
        // already wide enough alone.
        assertEquals("[0.0, 4.0]", range.ensureWidth(4.0).toString())
        assertEquals("[1.0, 3.0]", range.ensureWidth(1.0).toString())
        // Adds half the width of 2 on each side. scale then multiplies both ends by 2.
        assertEquals("[0.0, 4.0]", range.widenRelative(0.5).toString())
        assertEquals("[2.0, 6.0]", range.scale(2.0).toString())
        // Splits into equal parts, and a range built from ranges spans their union.
        assertEquals(listOf("[1.0, 2.0]", "[2.0, 3.0]"), range.getSubRanges(2).map { it.toString() })
        assertEquals("[0.0, 5.0]", GenedataDistributionStrategy.Range(arrayOf(range, GenedataDistributionStrategy.Range(0.0, 5.0))).toString())
    }
}
