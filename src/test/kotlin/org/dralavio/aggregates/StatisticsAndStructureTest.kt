/*
 * Checks statistics over one column, whose non-finite and non-numeric cells are skipped, and the
 * boolean-path Structure used for drilling down and up.
 */
package org.dralavio.aggregates

import kotlin.math.sqrt
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.dralavio.aggregates.cube.UnivariateStatistics
import org.dralavio.aggregates.cube.UnivariateStatistics.EstimationType
import org.dralavio.aggregates.query.Structure
import org.dralavio.dataframe.rowmajor.AccessorRowMajorColumn
import org.dralavio.dataframe.rowmajor.AccessorRowMajorDataFrame

class StatisticsAndStructureTest {

    /**
     * Each row key is an index into values, and the column reads values[it].
     */
    private fun statistics(vararg values: Any): UnivariateStatistics {
        val column = AccessorRowMajorColumn<Int, Any>("v", Number::class) { values[it] }
        val frame = AccessorRowMajorDataFrame(arrayOf(column)).apply { values.indices.forEach { addRow(it) } }
        return UnivariateStatistics(frame.getColumn(column))
    }

    @Test
    fun statisticsOfAColumnSkipNonFiniteValues() {
        // Kept: 4.0, 1, 3.0 and 2. The mean is 2.5, the squared deviations 2.25, 2.25, 0.25 and
        // 0.25 sum to 5, and 5 / 4 gives the variance 1.25.
        val s = statistics(4.0, 1, Double.NaN, 3.0f, "x", 2L, Double.POSITIVE_INFINITY)
        assertEquals(4L, s.count)
        assertEquals(10.0, s.sum)
        assertEquals(1, s.minimum)
        assertEquals(4.0, s.maximum)
        assertEquals(2.5, s.mean)
        assertEquals(1.25, s.variance)
        assertEquals(sqrt(1.25), s.stdDev)
        assertEquals(2.5, s.median)
        assertEquals(2.5 - sqrt(1.25), s.getSigma(-1.0))
        // On the sorted values 1, 2, 3, 4: 1.75 lies three quarters of the way from 1 to 2. R_1
        // takes 4 × 0.3 = 1.2 up to the second value, 2. R_2 at 4 × 0.5 = 2 averages the second
        // and third values, giving 2.5. R_4 at 2 takes the second value.
        assertEquals(1.75, s.getPercentile(25.0))
        assertEquals(2.0, s.getPercentile(EstimationType.R_1, 30.0))
        assertEquals(2.5, s.getPercentile(EstimationType.R_2, 50.0))
        assertEquals(2.0, s.getPercentile(EstimationType.R_4, 50.0))
        assertEquals(1.0, s.getPercentile(EstimationType.LEGACY, 0.0))
        assertEquals(34.0, s.toPercentile(2.0))
        assertEquals(100.0, s.toPercentile(9.0))
        assertEquals(50.0, statistics(7).toPercentile(1.0))
        // Percentiles outside 0 to 100 are rejected.
        assertFailsWith<IllegalArgumentException> { s.getPercentile(100.5) }
        assertFailsWith<IllegalArgumentException> { s.getPercentile(-1.0) }

        // A column without finite numbers has no mean or median. It sorts below a filled one and
        // equal to another empty one.
        val empty = statistics("x")
        assertNull(empty.mean)
        assertNull(empty.median)
        assertTrue(statistics(1, 2) < s)
        assertEquals(1, s.compareTo(empty))
        assertEquals(-1, empty.compareTo(s))
        assertEquals(0, empty.compareTo(statistics("y")))
    }

    @Test
    fun structureDrillsDownAndUp() {
        val root = Structure.createRoot()
        assertNull(root.drillUp())
        // drillDown appends its flags to the path. startsWith holds for proper prefixes only, so a
        // path equal to this one does not count.
        val path = root.drillDown(true).drillDown(false, true)
        assertEquals(Structure.create(true, false, true), path)
        assertEquals(Structure.create(true, false, true).hashCode(), path.hashCode())
        assertEquals(Structure.create(true, false), path.drillUp())
        assertEquals(Structure.create(true, false, false), path.changeLast(false))
        assertTrue(path.getLast())
        assertTrue(path.startsWith(root))
        assertTrue(path.startsWith(Structure.create(true, false)))
        assertFalse(path.startsWith(Structure.create(false)))
        assertFalse(path.startsWith(Structure.create(true, false, true)))
    }
}
