package org.dralavio.subset

import com.daltevex.common.selection.MutableSelection

/**
 * It is made of a set of bins.
 *
 *
 * The bins are themselves made of a set of rows.
 */
interface SingleBinningDimension<Row, Bin> : BinningDimension<Row, Bin> {

    /**
     * Nullable, so a dimension can exist without a strategy; getBin then has nothing to map rows
     * with.
     */
    var binningStrategy: SingleBinningStrategy<Row, Bin>?

    /**
     * @param row Row to bin.
     * @return Bin for row.
     */
    fun getBin(row: Row): Bin

    /**
     * Returns the multi-selection of bins, or `null` if no selection is applied.
     *
     * @return the multi-selection of bins, or `null` if no selection is applied.
     */
    override val filterExact: MutableSelection<Bin>?

    /**
     * Sets the multi-selection of bins.
     *
     * @param bins the multi-selection of bins.
     */
    override fun filterExact(vararg bins: Bin)

    /**
     * Sets the multi-selection of bins.
     *
     * @param bins the multi-selection of bins.
     */
    override fun filterExactIterable(bins: Iterable<Bin>)

    /**
     * Each row maps to exactly one bin, in contrast to the multi-binning strategy, which may
     * return any number of bins.
     */
    interface SingleBinningStrategy<Row, Bin> : BinningDimension.BinningStrategy<Row, Bin> {

        /**
         * Maps row to bin.
         *
         * @param row Row to bin.
         * @return Bin for row.
         */
        fun rowToBin(row: Row): Bin
    }

}
