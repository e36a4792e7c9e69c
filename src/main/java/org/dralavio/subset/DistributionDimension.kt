/*
 * Declares a dimension that bins a column's values through a settable distribution strategy; the
 * strategy gives the value range, decides which values can be binned, and maps each value to a bin
 * with start and end bounds.
 */
package org.dralavio.subset

/**
 * Bins the numbers of a column through a distribution strategy.
 */
interface DistributionDimension<Row, Value, Bin> : SingleBinningDimension<Row, Bin> {

    var distributionStrategy: DistributionStrategy<Value, Bin>?

    fun getBinStartValue(bin: Bin): Double

    fun getBinEndValue(bin: Bin): Double

    fun getMinValue(): Double

    fun getMaxValue(): Double

    interface DistributionStrategy<Value, Bin> {

        fun getMinValue(): Double

        fun getMaxValue(): Double

        fun isBinnable(value: Any?): Boolean

        fun valueToBin(value: Value): Bin

        fun getBinStartValue(value: Any?): Double

        fun getBinEndValue(value: Any?): Double
    }
}
