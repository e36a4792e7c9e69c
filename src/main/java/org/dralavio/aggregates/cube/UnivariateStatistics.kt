/*
 * Collects the finite numeric entries of a series column, keeps them sorted, and answers summary
 * statistics from them. Each constructor makes one pass that builds count, sum and sum of squares,
 * then sorts the kept values. Minimum and maximum read the ends of that list, while mean, variance
 * and standard deviation come from the running totals. Percentiles copy the sorted values into an
 * array and hand them to an EstimationType. Its function first maps the requested fraction to a
 * one-based position, then reads or interpolates the entries next to it through a KthSelector.
 * toPercentile goes the other way, probing whole percentiles until one reaches a given value.
 */
package org.dralavio.aggregates.cube

import org.dralavio.series.Series

/**
 * A constructor fills each instance once, and nothing changes it afterwards.
 */
class UnivariateStatistics : Comparable<UnivariateStatistics?> {

    /**
     * Stays null until a finite number is seen, so it is null exactly when count is 0.
     */
    var sum: Double? = null
        private set
    private var statistics: MutableMap<Statistics, Double>? = null
    /**
     * Kept values in their own Number types, sorted ascending by double value at the end of each
     * constructor; its size always equals count.
     */
    private val values = mutableListOf<Number>()
    /**
     * Sum of v*v over kept values; it is null in the same cases as sum.
     */
    var uncorrectedSumOfSquares: Double? = null
        private set
    var count: Long = 0L
        private set

    private enum class Statistics {
        Min,
        Max,
        Mean,
        Median
    }

    constructor(column: Series<Any, Any>) {
        // Initialize summary statistics
        var sum: Double? = null
        var uncorrectedSumOfSquares: Double? = null
        // Entries that are not a Number, or that are infinite or NaN, are skipped and leave count
        // unchanged, so a column of text gives count 0 and every statistic null.
        for (row in column.keys()) {
            val value = column[row]
            if (value is Number) {
                val v = value.toDouble()
                if (!v.isInfinite() && !v.isNaN()) {
                    values.add(value)
                    if (sum != null) {
                        sum += value.toDouble()
                    } else {
                        sum = value.toDouble()
                    }
                    if (uncorrectedSumOfSquares != null) {
                        uncorrectedSumOfSquares += v * v
                    } else {
                        uncorrectedSumOfSquares = v * v
                    }
                    count++
                }
            }
        }
        this.sum = sum
        this.uncorrectedSumOfSquares = uncorrectedSumOfSquares
        // Sorting must come after the loop; minimum, maximum and the percentile estimators read
        // the values in ascending order.
        values.sortWith(numberComparator)
    }

    /**
     * Reads only the listed rows; a row listed twice is counted twice.
     */
    constructor(rows: Iterable<Any>, column: Series<Any, Any>) {
        // Initialize summary statistics
        var sum: Double? = null
        var uncorrectedSumOfSquares: Double? = null
        for (row in rows) {
            val value = column[row]
            if (value is Number) {
                val v = value.toDouble()
                if (!v.isInfinite() && !v.isNaN()) {
                    values.add(value)
                    if (sum != null) {
                        sum += value.toDouble()
                    } else {
                        sum = value.toDouble()
                    }
                    if (uncorrectedSumOfSquares != null) {
                        uncorrectedSumOfSquares += v * v
                    } else {
                        uncorrectedSumOfSquares = v * v
                    }
                    count++
                }
            }
        }
        this.sum = sum
        this.uncorrectedSumOfSquares = uncorrectedSumOfSquares
        values.sortWith(numberComparator)
    }

    val minimum: Number?
        get() = if (values.size > 0) {
            values[0]
        } else null

    val maximum: Number?
        get() = if (values.size > 0) {
            values[values.size - 1]
        } else null

    val mean: Double?
        get() = if (count > 0) {
            // sum is always set once count is above 0, so the assertion cannot fail here.
            sum!! / count
        } else null

    val variance: Double?
        get() {
            val mean = mean
            return mean?.let {
                // Population variance: mean of squares minus squared mean, dividing by count. For
                // 1, 2, 3 this is 14/3 - 4 = 0.667.
                uncorrectedSumOfSquares!! / count - mean * mean
            }
        }

    val stdDev: Double?
        get() {
            val variance = variance
            return if (variance != null) {
                Math.sqrt(variance)
            } else null
        }

    /**
     * Returns the mean shifted by sigma standard deviations; mean 10, stdDev 2 and sigma -1.5 give
     * 7.0. Null when there are no values.
     */
    fun getSigma(sigma: Double): Any? {
        val mean = mean
        return mean?.let { m ->
            stdDev?.let { m + sigma * it }
        }
    }

    /**
     * Evaluated with R_7 at 50 percent through the single-argument getPercentile.
     */
    val median: Number?
        get() = getPercentile(50.0)

    /**
     * p is in percent from 0 to 100; evaluate throws for values outside that range. Each call
     * builds a new array and selector, so calls share no working state.
     */
    fun getPercentile(type: EstimationType, p: Double): Double? {
        val n = values.size
        return if (n > 0) {
            val arr = DoubleArray(n)
            for (i in 0 until values.size) {
                arr[i] = values[i].toDouble()
            }
            type.evaluate(arr, p, KthSelector())
        } else {
            null
        }
    }

    /**
     * Finds the first whole percentile from 0 to 100 whose value is at least the given value, then
     * stretches over the following percentiles with the same value and returns the midpoint. A
     * value above every value gives 100, a single value always gives 50, and no values give null.
     */
    fun toPercentile(value: Double): Double? {
        val n = values.size
        // With two or more values the percentiles can differ, so a search is needed; the branches
        // below cover one value and none.
        return if (n > 1) {
            var percentileValue = getPercentile(0.0)
            var lowerPercentile = 100
            for (p in 0..100) {
                // Each probe rebuilds the array, so one call can run close to 200 percentile
                // evaluations.
                percentileValue = getPercentile(p.toDouble())
                if (value <= percentileValue!!) {
                    lowerPercentile = p
                    break
                }
            }
            // Extend over the following percentiles that share the same value
            var upperPercentile = lowerPercentile
            for (p in lowerPercentile + 1..100) {
                if (getPercentile(p.toDouble())!! != percentileValue!!) {
                    break
                }
                upperPercentile = p
            }
            // The midpoint is rounded away from 50: lower 20 and upper 25 give 22.5, floored to
            // 22; lower 70 and upper 75 give 72.5, raised to 73. A midpoint of exactly 50 stays
            // 50.
            val mid = (lowerPercentile + upperPercentile) / 2.0
            if (mid > 50) {
                Math.ceil(mid)
            } else {
                Math.floor(mid)
            }
        } else if (n > 0) {
            50.0
        } else {
            null
        }
    }

    fun getPercentile(p: Double): Double? {
        // R_7 is the estimator behind median and toPercentile.
        return this.getPercentile(EstimationType.R_7, p)
    }

    /**
     * Orders by mean, those with no mean first. If the other instance is null, the result is
     * always 1.
     */
    override fun compareTo(other: UnivariateStatistics?): Int {
        return if (other != null) {
            compareValues(mean, other.mean)
        } else 1
    }

    override fun toString(): String {
        // Building the string evaluates the median, so it costs one percentile computation.
        return "UnivariateStatistics{" +
                "count=" + count +
                ", min=" + minimum +
                ", median=" + median +
                ", mean=" + mean +
                ", max=" + maximum +
                "}"
    }

    /**
     * index turns a fraction from 0 to 1 and a length into a one-based position; estimate turns
     * that position into a value.
     */
    interface EstimationFunction {
        fun index(p: Double, length: Int): Double
        fun estimate(work: DoubleArray, pivotsHeap: IntArray?, pos: Double, length: Int, selector: KthSelector): Double
    }

    abstract class AbstractEstimationFunction : EstimationFunction {
        override fun estimate(work: DoubleArray, pivotsHeap: IntArray?, pos: Double, length: Int,
                              selector: KthSelector): Double {
            // Validate index to avoid array out of bounds exception.
            val fpos = Math.floor(pos)
            val intPos = fpos.toInt()
            val dif = pos - fpos
            // pos is one-based. Below 1 it returns index 0, at or past length it returns index
            // length - 1, and otherwise it blends indices intPos - 1 and intPos by the fractional
            // part. With R_7, n = 4 and p = 0.5 give pos 2.5, so indices 1 and 2 are weighted half
            // and half.
            if (pos < 1) {
                return selector.select(work, pivotsHeap, 0)
            }
            if (pos >= length) {
                return selector.select(work, pivotsHeap, length - 1)
            }
            // When dif is 0 the upper entry gets no weight, and the result is the entry at intPos
            // - 1.
            val lower = selector.select(work, pivotsHeap, intPos - 1)
            val upper = selector.select(work, pivotsHeap, intPos)
            return lower + dif * (upper - lower)
        }
    }

    /*
     * Quantile estimation methods used to compute percentiles.
     */
    enum class EstimationType(val longName: String, private val func: EstimationFunction) {
        LEGACY("Legacy Apache Commons Math", LegacyEstimationFunction()),
        R_1("R-1", R1EstimationFunction()),
        R_2("R-2", R2EstimationFunction()),
        R_3("R-3", R3EstimationFunction()),
        R_4("R-4", R4EstimationFunction()),
        R_5("R-5", R5EstimationFunction()),
        R_6("R-6", R6EstimationFunction()),
        R_7("R-7", R7EstimationFunction()),
        R_8("R-8", R8EstimationFunction()),
        R_9("R-9", R9EstimationFunction());

        /**
         * Both helpers forward to the function bound to the constant.
         */
        protected fun index(p: Double, length: Int): Double {
            return this.func.index(p, length)
        }

        protected fun estimate(work: DoubleArray, pivotsHeap: IntArray?, pos: Double, length: Int, selector: KthSelector): Double {
            return this.func.estimate(work, pivotsHeap, pos, length, selector)
        }

        protected fun evaluate(work: DoubleArray, pivotsHeap: IntArray?, p: Double, selector: KthSelector): Double {
            return if (p > 100) {
                throw IllegalArgumentException("OUT_OF_BOUNDS_QUANTILE_VALUE")
            } else if (p < 0) {
                throw IllegalArgumentException("OUT_OF_BOUNDS_QUANTILE_VALUE")
            } else {
                // p is divided by 100 so that the index functions work on a fraction from 0 to 1.
                this.estimate(work, pivotsHeap, this.index(p / 100.0, work.size), work.size, selector)
            }
        }

        /**
         * Public entry point; it passes no pivots heap.
         */
        fun evaluate(work: DoubleArray, p: Double, selector: KthSelector): Double {
            return this.evaluate(work, null, p, selector)
        }

        private class LegacyEstimationFunction : AbstractEstimationFunction() {

            /**
             * The position is p * (n + 1), with p = 0 and p = 1 pinned to the ends; n = 4 and p =
             * 0.5 give 2.5.
             */
            override fun index(p: Double, length: Int): Double {
                return if (p.compareTo(0.0) == 0) {
                    0.0
                } else if (p.compareTo(1.0) == 0) {
                    length.toDouble()
                } else {
                    p * (length.toDouble() + 1)
                }
            }
        }

        private class R1EstimationFunction : AbstractEstimationFunction() {

            override fun index(p: Double, length: Int): Double {
                return if (p.compareTo(0.0) == 0) {
                    0.0
                } else {
                    length * p + 0.5
                }
            }

            override fun estimate(work: DoubleArray, pivotsHeap: IntArray?, pos: Double, length: Int,
                                  selector: KthSelector): Double {
                // pos is replaced by ceil(pos - 0.5), a whole number, so the base class never
                // interpolates. n = 4 and p = 0.5 give pos 2.5, which becomes 2, the entry at
                // index 1.
                return super.estimate(work, pivotsHeap, Math.ceil(pos - 0.5), length, selector)
            }
        }

        private class R2EstimationFunction : AbstractEstimationFunction() {

            override fun index(p: Double, length: Int): Double {
                return if (p.compareTo(1.0) == 0) {
                    length.toDouble()
                } else if (p.compareTo(0.0) == 0) {
                    0.0
                } else {
                    length * p + 0.5
                }
            }

            override fun estimate(work: DoubleArray, pivotsHeap: IntArray?, pos: Double, length: Int,
                                  selector: KthSelector): Double {
                val low = super.estimate(work, pivotsHeap, Math.ceil(pos - 0.5), length, selector)
                val high = super.estimate(work, pivotsHeap, Math.floor(pos + 0.5), length, selector)
                // It averages ceil(pos - 0.5) and floor(pos + 0.5). For pos 2.5 these are 2 and 3,
                // which averages indices 1 and 2. For pos 1.7 both are 2, so the result is a
                // single entry.
                return (low + high) / 2
            }
        }

        private class R3EstimationFunction : AbstractEstimationFunction() {

            override fun index(p: Double, length: Int): Double {
                return if (p.compareTo(0.5 / length) <= 0) {
                    0.0
                } else {
                    // Math.rint rounds halves to the nearest even integer, so n = 4 and p = 0.375
                    // give 1.5, then 2.0, and the result is an observed value.
                    Math.rint(length * p)
                }
            }
        }

        private class R4EstimationFunction : AbstractEstimationFunction() {

            override fun index(p: Double, length: Int): Double {
                return if (p.compareTo(1.0 / length) < 0) {
                    0.0
                } else if (p.compareTo(1.0) == 0) {
                    length.toDouble()
                } else {
                    // n = 4 and p = 0.3 give 1.2, which interpolates 20% of the way from index 0
                    // to index 1.
                    length * p
                }
            }
        }

        private class R5EstimationFunction : AbstractEstimationFunction() {

            override fun index(p: Double, length: Int): Double {
                // p below 0.5/n pins to the first entry and p at or above (n - 0.5)/n pins to the
                // last; between them the position is n*p + 0.5.
                return if (p.compareTo(0.5 / length) < 0) {
                    0.0
                } else if (p.compareTo((length.toDouble() - 0.5) / length) >= 0) {
                    length.toDouble()
                } else {
                    length * p + 0.5
                }
            }
        }

        private class R6EstimationFunction : AbstractEstimationFunction() {

            override fun index(p: Double, length: Int): Double {
                // Between the two cut-offs the position is (n + 1) * p; n = 4 and p = 0.5 give
                // 2.5.
                return if (p.compareTo(1.0 / (length + 1)) < 0) {
                    0.0
                } else if (p.compareTo(1.0 * length / (length + 1)) >= 0) {
                    length.toDouble()
                } else {
                    (length + 1) * p
                }
            }
        }

        private class R7EstimationFunction : AbstractEstimationFunction() {

            override fun index(p: Double, length: Int): Double {
                // n = 5 and p = 0.5 give 1 + 4*0.5 = 3.0, which is the entry at index 2 with no
                // interpolation.
                return if (p.compareTo(0.0) == 0) {
                    0.0
                } else if (p.compareTo(1.0) == 0) {
                    length.toDouble()
                } else {
                    1 + (length - 1) * p
                }
            }
        }

        private class R8EstimationFunction : AbstractEstimationFunction() {

            override fun index(p: Double, length: Int): Double {
                // Cut-offs and position use n + 1/3; n = 4 and p = 0.5 give 4.333*0.5 + 0.333 =
                // 2.5.
                return if (p.compareTo((2.0 / 3.0) / (length + 1.0 / 3.0)) < 0) {
                    0.0
                } else if (p.compareTo((length.toDouble() - 1.0 / 3.0) / (length + 1.0 / 3.0)) >= 0) {
                    length.toDouble()
                } else {
                    (length + 1.0 / 3.0) * p + 1.0 / 3.0
                }
            }
        }

        private class R9EstimationFunction : AbstractEstimationFunction() {

            override fun index(p: Double, length: Int): Double {
                // Cut-offs and position use n + 1/4; n = 4 and p = 0.5 give 4.25*0.5 + 0.375 =
                // 2.5.
                return if (p.compareTo((5.0 / 8.0) / (length + 1.0 / 4.0)) < 0) {
                    0.0
                } else if (p.compareTo((length.toDouble() - 3.0 / 8.0) / (length + 1.0 / 4.0)) >= 0) {
                    length.toDouble()
                } else {
                    (length + 1.0 / 4.0) * p + 3.0 / 8.0
                }
            }
        }
    }

    private class NumberComparator : Comparator<Number> {
        override fun compare(o1: Number, o2: Number): Int {
            return o1.toDouble().compareTo(o2.toDouble())
        }
    }

    companion object {

        /**
         * Orders by double value, so mixed Int, Long and Double entries sort on one scale.
         */
        private val numberComparator = object : Comparator<Number> {
            override fun compare(o1: Number, o2: Number): Int {
                return o1.toDouble().compareTo(o2.toDouble())
            }
        }
    }
}
