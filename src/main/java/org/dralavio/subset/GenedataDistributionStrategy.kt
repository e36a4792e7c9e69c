package org.dralavio.subset

import com.daltevex.common.collection.arraycopy
import com.daltevex.common.collection.binarySearch
import com.daltevex.common.math.isInfinite
import com.daltevex.common.math.isNaN

/**
 * Histogram bins are anchored so that one bin is centred on centralValue. Only non-empty bins are
 * stored, in virtualIndices and counts, which are parallel arrays sorted by bin index.
 */
class GenedataDistributionStrategy<Value> protected constructor() : DistributionDimension.DistributionStrategy<Value, Int> {


    /**
     * Virtual bin index of each stored bin.
     */
    private lateinit var virtualIndices: IntArray

    /**
     * Contains a count of values for each of the corresponding bins indicated in virtualIndices.
     */
    private lateinit var counts: IntArray

    fun getNumberOfBins(): Int {
        return getBinCount()
    }

    fun getCountAtBin(index: Int): Int {
        return getPopulationAt(index)
    }

    fun getBinStartValue(index: Int): Double {
        // This spreads the range evenly over getBinCount bins, which equals binWidth when the bins
        // tile the range.
        return minValue + (maxValue - minValue) * index / getBinCount()
    }

    fun getBinEndValue(index: Int): Double {
        return minValue + (maxValue - minValue) * (index + 1) / getBinCount()
    }

    override fun isBinnable(value: Any?): Boolean {
        return value != null && value is Number
    }

    override fun valueToBin(value: Value): Int {
        return getBin((value as Number).toDouble())
    }



    /**
     * Returns the total number of samples contained in the histogram object.
     */
    var totalPopulation: Int = 0
        private set

    /**
     * Population of the least-filled bin.
     */
    var minPopulation: Int = 0
        private set

    /**
     * Population of the least-filled bin with a non-zero population.
     */
    var minNonZeroPopulation: Int = 0
        private set

    /**
     * Population of the most-filled bin.
     */
    var maxPopulation: Int = 0
        private set

    /**
     * bin width
     */
    var binWidth: Double = 0.0
        private set

    /**
     * Lower boundary of the lowest bin.
     */
    private var minValue: Double = 0.0

    /**
     * Central value of the lowest bin
     */
    private var minimumMiddle: Double = 0.0

    /**
     * Upper boundary of the lowest bin.
     */
    private var minimumUpperBound: Double = 0.0

    /**
     * Upper boundary of the highest bin.
     */
    private var maxValue: Double = 0.0

    /**
     * The value is the center of some bin.
     */
    var centralValue: Double = 0.0
        private set
    /**
     * Minimum and maximum values present in the data.
     */
    var range: Range? = null
        private set

    override fun getMinValue(): Double {
        return minValue
    }

    override fun getMaxValue(): Double {
        return maxValue
    }

    @JvmOverloads
    constructor(sortedValues: Array<Number>, count: Int = sortedValues.size) : this() {
        init(sortedValues, count, 2.0)
    }

    constructor(sortedValues: Array<Number>, count: Int, coef: Double) : this() {
        init(sortedValues, count, coef)
    }

    constructor(sortedValues: Array<Number>, centralValue: Double, binWidth: Double) : this() {
        init(sortedValues, sortedValues.size, centralValue, binWidth)
    }

    fun init(sortedValues: Array<Number>, valueCount: Int, coef: Double) {
        // valueCount must be nonzero. The values must be sorted ascending, because the quantiles
        // and range read the array by position.
        require(valueCount != 0) { "Cannot make histogram from empty array." }

        val median = quantile(0.5, sortedValues, valueCount)
        val iq = quantile(0.75, sortedValues, valueCount) - quantile(0.25, sortedValues, valueCount)
        // Freedman-Diaconis rule: coef * IQR * n^(-1/3). With IQR 4, n 8 and coef 2, the width is
        // 4.
        var binWidth = coef * iq * Math.pow(valueCount.toDouble(), -1.0 / 3.0)

        // If the IQR is zero or not finite, the width falls back to a tenth of the data range, and
        // then to 1.0.
        if (binWidth == 0.0 || isNaN(binWidth) || isInfinite(binWidth)) {
            binWidth = (sortedValues[valueCount - 1].toDouble() - sortedValues[0].toDouble()) / 10
            if (binWidth == 0.0 || isNaN(binWidth) || isInfinite(binWidth)) {
                binWidth = 1.0
            }
        }
        init(sortedValues, valueCount, median, binWidth)
    }

    fun init(sortedValues: Array<Number>, valueCount: Int, centralValue: Double, binWidth: Double) {
        require(valueCount != 0) { "Cannot make histogram from empty array." }
        range = Range(sortedValues[0].toDouble(), sortedValues[valueCount - 1].toDouble())
        this.centralValue = centralValue
        this.binWidth = binWidth

        totalPopulation = valueCount

        // In the worst case every value lands in its own bin, so the arrays are sized to the value
        // count and trimmed afterwards.
        virtualIndices = IntArray(totalPopulation)
        counts = IntArray(totalPopulation)

        val centralValueRightBoundary = centralValue + 0.5 * binWidth
        // This steps down whole bin widths from the right edge of the central bin until reaching
        // the first value. For example, a centre of 5, width 2 and first value 1.5 give 6 -
        // 2*floor(2.25) = 2.
        minimumUpperBound = centralValueRightBoundary - binWidth * Math.floor((centralValueRightBoundary - sortedValues[0].toDouble()) / binWidth)
        // A first value on the computed upper bound belongs to the bin above it, as in getBin; this
        // also guards against floating-point rounding leaving it above that bound.
        if (sortedValues[0].toDouble() >= minimumUpperBound) {
            minimumUpperBound += binWidth
        }
        minValue = minimumUpperBound - binWidth
        minimumMiddle = minimumUpperBound - binWidth / 2

        var k = 0
        maxValue = minimumUpperBound

        for (i in 0 until valueCount) {
            // The values are sorted, so a value at or past the current upper edge opens a new bin,
            // as in getBin. deltaIndex skips over empty bins.
            if (sortedValues[i].toDouble() >= maxValue) {
                // A value exactly on the skipped edge falls into the next bin, e.g. (value -
                // maxValue)/width = 2.0 gives a delta of 3.
                val deltaIndex = 1 + ((sortedValues[i].toDouble() - maxValue) / binWidth).toInt()
                virtualIndices[k + 1] = virtualIndices[k] + deltaIndex
                k++
                maxValue += deltaIndex * binWidth
            }
            counts[k]++
        }
        // k becomes the number of stored bins, since the last bin was never counted by the loop.
        virtualIndices = trim(virtualIndices, ++k)
        counts = trim(counts, k)
        // Every stored bin holds a value; the empty bins between them make the least-filled bin 0.
        maxPopulation = counts.max()
        minNonZeroPopulation = counts.min()
        minPopulation = if (k < getBinCount()) 0 else minNonZeroPopulation
    }

    /**
     * Returns the negative value if the the variable is outside the range of the histogram. The
     * upper edge of the highest bin lies outside, as every bin holds its lower edge only.
     */
    fun getBin(v: Double): Int {
        if (v < minValue) {
            return -1
        } else if (v >= maxValue) {
            return -2
        }
        // This uses binWidth directly, so it agrees with the virtual indices that getPopulationAt
        // searches.
        return ((v - minValue) / binWidth).toInt()
    }

    /**
     * Returns the number of bins in the histogram.
     */
    fun getBinCount(): Int {
        // This is the virtual count, which includes empty bins between the stored ones.
        return 1 + virtualIndices[virtualIndices.size - 1]
    }

    /**
     * Returns the central value of the ith histogram bin.
     */
    fun getBinMiddle(i: Int): Double {
        return minimumMiddle + i * binWidth
    }

    /**
     * Returns the percentage of the population in the bins below the given bin.
     */
    fun getLowerResidual(i: Int): Double {
        if (i < 0) {
            return 0.0
        }
        var s = 0
        // virtualIndices is ascending, so the loop can stop at the first bin at or above i.
        for (k in virtualIndices.indices) {
            if (virtualIndices[k] < i) {
                s += counts[k]
            } else {
                break
            }
        }
        return s.toDouble() * 100 / totalPopulation
    }

    /**
     * Returns the population of the given bin.
     */
    fun getPopulationAt(i: Int): Int {
        // A bin index not in virtualIndices is an empty bin.
        val k = binarySearch(virtualIndices, i)
        return if (k < 0) 0 else counts[k]
    }

    /**
     * Returns the percentage of the population in the bins above the given bin.
     */
    fun getUpperResidual(i: Int): Double {
        // There is no stored bin above the last virtual index.
        if (i + 1 > virtualIndices[virtualIndices.size - 1]) {
            return 0.0
        }
        var s = 0
        // A missing index gives -(insertionPoint + 1). Converting it back gives the first stored
        // bin above i.
        var k = binarySearch(virtualIndices, i + 1)
        if (k < 0) {
            k = -(k + 1)
        }
        var j = k
        while (j < virtualIndices.size) {
            s += counts[j]
            j++
        }
        return s.toDouble() * 100 / totalPopulation
    }

    override fun toString(): String {
        return "Histogram, range=" + range + ", total=" + totalPopulation +
                ", binWidth=" + binWidth + ", centralValue=" + centralValue +
                ", binCount=" + getBinCount() +
                ", minRange=" + range!!.min + ", maxRange=" + range!!.max +
                ", range=" + range!!.range +
                ", binRange=" + binWidth * getBinCount() +
                ", minimumLowerBound=" + minValue + ", maximumUpperBound=" + maxValue +
                ", binWidth=" + (maxValue - minValue) / getBinCount()
    }

    private fun quantile(quantile: Double, data: Array<Number>, count: Int): Double {
        // Linear interpolation between neighbouring sorted values: count 5 at 0.25 gives index
        // 1.0, and count 4 at 0.5 gives the midpoint of items 1 and 2.
        var virtualIndex = (count - 1) * quantile
        val baseIndex = virtualIndex.toInt()
        // The top quantile has no right neighbour to interpolate with.
        return if (baseIndex == count - 1) {
            data[baseIndex].toDouble()
        } else {
            virtualIndex -= baseIndex.toDouble()
            data[baseIndex].toDouble() * (1 - virtualIndex) + data[baseIndex + 1].toDouble() * virtualIndex
        }
    }

    override fun getBinStartValue(value: Any?): Double {
        return getBinStartValue((value as Number).toInt())
    }

    override fun getBinEndValue(value: Any?): Double {
        return getBinEndValue((value as Number).toInt())
    }

    /**
     * A minimum and a maximum value.
     */
    class Range {
        /**
         * The minimum value.
         */
        var min = Double.NaN


        /**
         * The maximum value.
         */
        var max = Double.NaN

        override fun toString(): String {
            return "[$min, $max]"
        }

        val range: Double
            get() = if (isInfinite(max - min)) Double.NaN else max - min

        /**
         * Constructs a range given a minimum and a maximum value.
         * The range stays empty if the minimum is not smaller than or equal to the maximum.
         * @param min the min.
         * @param max the max.
         */
        constructor(min: Double, max: Double) {
            // A NaN bound or min > max leaves both fields NaN.
            if (!(min <= max)) {
                return
            }

            this.min = min
            this.max = max
        }

        /**
         * Constructs a copy of the given range.
         */
        constructor(other: Range) {
            this.min = other.min
            this.max = other.max
        }

        constructor(ranges: Array<Range>) {
            if (ranges.size < 1) {
                return
            }
            min = ranges[0].min
            max = ranges[0].max

            for (i in 1 until ranges.size) {
                min = Math.min(min, ranges[i].min)
                max = Math.max(max, ranges[i].max)
            }

        }

        constructor(data: DoubleArray) {
            widen(data)
        }

        constructor(data: DoubleArray, valids: IntArray) {
            widen(data, valids)
        }

        constructor(data: Array<DoubleArray>) {
            for (i in data.indices) {
                widen(data[i])
            }
        }

        /**
         * Returns a range containing the values of this range scaled by the given scale.
         */
        fun scale(scale: Double): Range {
            return Range(min * scale, max * scale)
        }

        fun log(): Range {
            return Range(Math.log(min), Math.log(max))
        }

        /**
         * Splits this range into exactly the specified number of equally sized subranges.
         *
         * Suppose this range as [min..max], then the first subrange will have the range [min..min + range/count], and the i-th subrange
         * would be [min + i * range/count..min + (i + 1) * range/count].
         *
         * @param count the count.
         * @return an array of ranges.
         */
        fun getSubRanges(count: Int): Array<Range> {
            return Array(count) { i -> Range(min + range * i / count, min + range * (i + 1) / count) }
        }

        /** Returns true if the value is between <code>min</code> and <code>max</code>, inclusive. */
        operator fun contains(value: Double): Boolean {
            return value >= min && value <= max
        }

        /**
         * Clamps the given value to the range between <code>min</code> and <code>max</code>, inclusive.
         */
        fun getClippedValue(value: Double): Double {
            return Math.min(max, Math.max(min, value))
        }

        /**
         * Creates a new symmetrical range, i.e. [-max(abs(min), abs(max))..max(abs(min), abs(max))].
         */
        fun makeSymmetrical(): Range {
            // This equals max(|min|, |max|) whenever min <= max.
            val extent = Math.max(-min, max)
            return Range(-extent, extent)
        }

        fun ensureWidth(width: Double): Range {
            // Each side grows by half the shortfall. The range is unchanged if it is already at
            // least width wide, or if range is NaN.
            val halfDiff = (width - range) / 2f
            if (halfDiff <= 0) {
                return this
            }

            return Range(min - halfDiff, max + halfDiff)
        }

        /**
         * Returns a range containing the values within the given extent of this range.
         * @param extent the absolute margin of the new range.
         */
        fun widenAbsolute(extent: Double): Range {
            return Range(min - extent, max + extent)
        }

        /**
         * Returns a range containing the values of this range scaled up by the given ratio.
         */
        fun widenRelative(ratio: Double): Range {
            val extend = (max - min) * ratio
            return widenAbsolute(extend)
        }

        fun widen(data: DoubleArray) {
            for (i in data.indices) {
                // Math.min and Math.max propagate NaN, so an empty (NaN) range takes the data's own.
                min = if (isNaN(min)) data[i] else Math.min(data[i], min)
                max = if (isNaN(max)) data[i] else Math.max(data[i], max)
            }
        }

        fun widen(data: DoubleArray, valids: IntArray) {
            for (i in valids.indices) {
                min = if (isNaN(min)) data[valids[i]] else Math.min(data[valids[i]], min)
                max = if (isNaN(max)) data[valids[i]] else Math.max(data[valids[i]], max)
            }
        }

        fun toDoubleArray(): DoubleArray {
            return doubleArrayOf(min, max)
        }
    }

    companion object {

        /**
         * Truncates the incoming vector to the given length.
         * @param vector the incoming vector.
         * @param len the new length.
         * @return trimmed vector.
         */
        fun trim(vector: IntArray, len: Int): IntArray {
            // The same array is returned when no trimming is needed, and otherwise a new copy.
            return if (vector.size == len) {
                vector
            } else {
                val trimmed = IntArray(len)
                arraycopy(vector, 0, trimmed, 0, len)
                trimmed
            }
        }
    }

}
