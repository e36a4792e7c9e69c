package org.dralavio.subset

import org.dralavio.dataframe.DataFrame

/**
 * Per-bin values reduced over every binnable row of the frame; add and remove move the active
 * values as rows are let through or filtered out, and reset brings back the values of all rows.
 */
class DefaultGroup<Row, Bin>(binCount: Int,
                             private val reducer: Reducer<Row, Bin>,
                             dataFrame: DataFrame<Row, *, *>,
                             binningStrategy: SingleBinningDimension.SingleBinningStrategy<Row, Bin>) : Group<Row, Bin> {

    /**
     * all holds the values over every binnable row; active holds the values over the rows
     * currently let through.
     */
    private val all = HashMap<Bin, Double>(binCount)
    private val active = HashMap<Bin, Double>(binCount)

    init {
        for (row in dataFrame.rows()) {
            // Rows that cannot be binned are left out of every value.
            if (binningStrategy.isBinnable(row)) {
                val bin = binningStrategy.rowToBin(row)
                // The reducer gets the whole map so it can read the bin's value so far.
                all[bin] = reducer.add(all, bin, row)
            }
        }
        active.putAll(all)
    }

    override fun add(bin: Bin, row: Row) {
        active[bin] = reducer.add(active, bin, row)
    }

    override fun remove(key: Bin, row: Row) {
        active[key] = reducer.remove(active, key, row)
    }

    /**
     * A bin with no value yet reads as 0.0.
     */
    override fun getValue(key: Bin): Double = active[key] ?: 0.0

    /**
     * 0.0 when no row was binnable.
     */
    override val maxValue: Double
        get() = all.values.maxOrNull() ?: 0.0

    override val activeMaxValue: Double
        get() = active.values.maxOrNull() ?: 0.0

    override val sumValue: Double
        get() = all.values.sum()

    override val activeSumValue: Double
        get() = active.values.sum()

    /**
     * Copies all back in place of the active values.
     */
    override fun reset() {
        active.clear()
        active.putAll(all)
    }
}
