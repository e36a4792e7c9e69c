/*
 * Bins rows by handing each row's column value to a distribution strategy, which decides whether
 * the value is binnable, which bin it falls in and where each bin starts and ends. Setting the
 * distribution strategy wraps it in a row-level binning strategy, so the inherited index, counts
 * and events work unchanged. The range getters delegate straight to it.
 */
package org.dralavio.subset

import com.daltevex.common.selection.MutableSelection

class DefaultDistributionDimension<Row, Column, Value, Bin>(dataFrame: SubsetDataFrame<Row, Column, Value>,
                                                            private val column: Column,
                                                            filteringCallback: AbstractDimension.FilteringCallback<Row>,
                                                            selection: MutableSelection<Row>?,
                                                            distributionStrategy: DistributionDimension.DistributionStrategy<Value, Bin>)
    : DefaultBinningDimension<Row, Column, Value, Bin>(dataFrame, column, filteringCallback, selection, null), DistributionDimension<Row, Value, Bin> {

    /**
     * A new wrapper is built on every change, so the binning setter always resets the filter and
     * marks the index dirty. The wrapper reads the value passed to this setter.
     */
    override var distributionStrategy: DistributionDimension.DistributionStrategy<Value, Bin>? = null
        set(distributionStrategy) {
            if (field !== distributionStrategy) {
                field = distributionStrategy
                binningStrategy = object : SingleBinningDimension.SingleBinningStrategy<Row, Bin> {
                    override fun isBinnable(row: Row): Boolean {
                        return distributionStrategy!!.isBinnable(dataFrame.unfilteredDataFrame.getValueAt(row, column))
                    }

                    override fun rowToBin(row: Row): Bin {
                        return distributionStrategy!!.valueToBin(dataFrame.unfilteredDataFrame.getValueAt(row, column))
                    }
                }
            }
        }

    init {
        this.distributionStrategy = distributionStrategy
    }

    override fun getBinStartValue(bin: Bin): Double {
        return distributionStrategy!!.getBinStartValue(bin)
    }

    override fun getBinEndValue(bin: Bin): Double {
        return distributionStrategy!!.getBinEndValue(bin)
    }

    override fun getMinValue(): Double {
        return distributionStrategy!!.getMinValue()
    }

    override fun getMaxValue(): Double {
        return distributionStrategy!!.getMaxValue()
    }
}
