/*
 * Bins each row by its own value in the given column, so each distinct value is one bin and every
 * row is binnable.
 */
package org.dralavio.subset

import com.daltevex.common.selection.MutableSelection

class DefaultCategoricalDimension<Row, Column, Value>(dataFrame: SubsetDataFrame<Row, Column, Value>,
                                                      column: Column,
                                                      filteringCallback: AbstractDimension.FilteringCallback<Row>,
                                                      selection: MutableSelection<Row>?)
    : DefaultBinningDimension<Row, Column, Value, Value>(dataFrame, column, filteringCallback, selection, null) {

    init {
        // The super constructor receives null, so the strategy is installed here through the
        // setter, which resets the filter and marks the index dirty.
        binningStrategy = CategoricalBinningStrategy(dataFrame, column)
    }

    private inner class CategoricalBinningStrategy<Row, Column, Value>(private val dataFrame: SubsetDataFrame<Row, Column, Value>,
                                                                       private val column: Column) : SingleBinningDimension.SingleBinningStrategy<Row, Value> {
        override fun isBinnable(row: Row): Boolean {
            return true
        }

        override fun rowToBin(row: Row): Value {
            return dataFrame.unfilteredDataFrame.getValueAt(row, column)
        }

        fun getMinValue(): Double {
            return 0.0
        }

        /**
         * Reads the outer dimension's bins, so it throws until the index is materialized.
         */
        fun getMaxValue(): Double {
            return bins!!.size.toDouble()
        }
    }
}
