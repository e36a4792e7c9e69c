package org.dralavio.subset

class FixedSigmaDistributionStrategy<Value>(numberOfBins: Int, minValue: Double, private val mean: Double,
                                            private val stdDev: Double, maxValue: Double) : DistributionDimension.DistributionStrategy<Value, Int> {

    /**
     * The minValue and maxValue constructor arguments are ignored; the range is always
     * numberOfBins standard deviations either side of the mean.
     */
    private val minValue = mean - numberOfBins * stdDev
    private val maxValue = mean + numberOfBins * stdDev


    private val numberOfBinsAbove = numberOfBins
    private val numberOfBinsBelow = numberOfBins


    /**
     * The total is twice the constructor's numberOfBins, one set of bins on each side of the mean.
     */
    private val numberOfBins = numberOfBinsAbove + numberOfBinsBelow

    override fun getMinValue(): Double {
        return minValue
    }

    override fun getMaxValue(): Double {
        return maxValue
    }

    fun getBinStartValue(bin: Int): Double {
        return bin * ((maxValue - minValue) / numberOfBins) + minValue
    }

    fun getBinEndValue(bin: Int): Double {
        return (bin + 1) * ((maxValue - minValue) / numberOfBins) + minValue
    }

    override fun isBinnable(value: Any?): Boolean {
        return value != null && value is Number
    }

    override fun valueToBin(value: Value): Int {
        val v = (value as Number).toDouble()

        return getSigmaLevel(v)
    }

    fun getSigmaLevel(v: Double): Int {
        val sigma = (v - mean)/stdDev

        // The negative side is binned by floor, so -0.5 and -1.0 sigma both give below - 1, the bin
        // just under the mean. With 3 bins per side, sigma 1.2 maps to bin 4 and sigma -1.2 maps to
        // bin 1. Values beyond the range are not clamped.
        return if (sigma >= 0) {
            sigma.toInt() + numberOfBinsBelow
        } else
            Math.floor(sigma).toInt() + numberOfBinsBelow
    }

    override fun getBinStartValue(value: Any?): Double {
        return getBinStartValue((value as Number).toInt())
    }

    override fun getBinEndValue(value: Any?): Double {
        return getBinEndValue((value as Number).toInt())
    }
}
