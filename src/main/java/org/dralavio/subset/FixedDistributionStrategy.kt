/*
 * Splits the fixed interval [minValue, maxValue] into numberOfBins equal-width bins. It maps
 * numeric values to bin indices and turns a bin index back into its start and end boundaries.
 * Values outside the interval get negative sentinel indices instead of a bin.
 */
package org.dralavio.subset

class FixedDistributionStrategy<Value>(private val numberOfBins: Int,
                                       private val minValue: Double,
                                       private val maxValue: Double) : DistributionDimension.DistributionStrategy<Value, Int> {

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
        // -1 marks values below the range and -2 marks values above it.
        if (v < minValue) {
            return -1
        }

        if (v > maxValue) {
            return -2
        }

        // The division below would give numberOfBins for maxValue, one past the last bin, so
        // maxValue joins the top bin.
        if (v == maxValue) {
            return numberOfBins - 1
        }
        if (v == minValue) {
            return 0
        }


        // For example, min 0, max 10 and 5 bins give a width of 2, so 5.3 maps to bin 2.
        return ((v - minValue) / ((maxValue - minValue) / numberOfBins)).toInt()
    }

    override fun getBinStartValue(value: Any?): Double {
        return getBinStartValue((value as Number).toInt())
    }

    override fun getBinEndValue(value: Any?): Double {
        return getBinEndValue((value as Number).toInt())
    }
}
