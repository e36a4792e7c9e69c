package org.dralavio.subset

class AutoSigmaDistributionStrategy<Value> : DistributionDimension.DistributionStrategy<Value, Int> {

    private val lsl: Double
    private val usl: Double
    private val mean: Double
    private val stdDev: Double

    private val numberOfBinsAbove: Int
    private val numberOfBinsBelow: Int

    private val numberOfBins: Int

    private val minValue: Double

    private val maxValue: Double

    constructor(numberOfBins: Int, minValue: Double, mean: Double, stdDev: Double, maxValue: Double) {
        lsl = minValue
        usl = maxValue
        this.mean = mean
        this.stdDev = stdDev
        this.minValue = minValue
        this.maxValue = maxValue
        // The bin count on each side of the mean is the number of standard deviations, rounded up,
        // needed to reach the bound. For example, min 0, mean 10, max 25 and stdDev 5 give 2 below
        // and 3 above, so 5 bins in total.
        numberOfBinsAbove = Math.ceil((maxValue - mean) / stdDev).toInt()
        numberOfBinsBelow = Math.ceil((mean - minValue) / stdDev).toInt()
        this.numberOfBins = this.numberOfBinsAbove + numberOfBinsBelow
    }

    override fun getMinValue(): Double {
        return minValue
    }

    override fun getMaxValue(): Double {
        return maxValue
    }

    fun getBinStartValue(bin: Int): Double {
        // Bins are one sigma wide, as in getSigmaLevel, and cut at min and max. With the example
        // above, bin 2 starts at the mean, 10.
        return (mean + (bin - numberOfBinsBelow) * stdDev).coerceIn(minValue, maxValue)
    }

    fun getBinEndValue(bin: Int): Double {
        return (mean + (bin + 1 - numberOfBinsBelow) * stdDev).coerceIn(minValue, maxValue)
    }

    override fun isBinnable(value: Any?): Boolean {
        return value != null && value is Number
    }

    /**
     * Negative results are markers rather than bins: -1 means below min, -2 above max, and -3 not
     * a number.
     */
    override fun valueToBin(value: Value): Int {
        return if (value is Number) {
            getSigmaLevel(value.toDouble())
        } else -3 // not a number
    }

    fun getSigmaLevel(v: Double): Int {
        if (v < minValue) {
            // below the range
            return -1
        }
        if (v > maxValue) {
            // above the range
            return -2
        }
        // The top edge would otherwise compute to numberOfBins, one past the last bin, so it is
        // folded into the last bin.
        if (v == maxValue) {
            return numberOfBins - 1
        }
        val sigma = (v - mean) / stdDev
        // toInt truncates toward zero, so sigmas in (-1,0) and [0,1) would both give 0. The
        // negative side is therefore binned by floor: -0.5 and -1.0 sigma map to bin
        // numberOfBinsBelow-1, and +0.5 maps to numberOfBinsBelow.
        return if (sigma >= 0.0) sigma.toInt() + numberOfBinsBelow else Math.floor(sigma).toInt() + numberOfBinsBelow
    }

    override fun getBinStartValue(value: Any?): Double {
        return getBinStartValue((value as Number).toInt())
    }

    override fun getBinEndValue(value: Any?): Double {
        return getBinEndValue((value as Number).toInt())
    }
}
