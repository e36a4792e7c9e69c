package org.dralavio.subset

import com.daltevex.common.selection.MutableSelection

/**
 * It classifies object into different bins based on a binning strategy.
 *
 *
 * Rows can belong to zero or more bins.
 *
 *
 * The selection is based on zero, one, or more bins.
 */
interface MultiBinningDimension<Row, Bin> : BinningDimension<Row, Bin> {

    /**
     * Unlike a single binning strategy, this one may place a row in several bins or in none, so
     * getBins returns an Iterable rather than one bin.
     */
    val binningStrategy: MultiBinningStrategy<Row, Bin>?

    fun setBinningStrategy(binningStrategy: MultiBinningStrategy<Row, Bin>?)

    /**
     * @param row Row to bin.
     * @return Bins for row.
     */
    override fun getBins(row: Row): Iterable<Bin>?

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
     * Each row may map to any number of bins, including none; an empty array means the row falls
     * in no bin.
     */
    interface MultiBinningStrategy<Row, Bin> : BinningDimension.BinningStrategy<Row, Bin> {

        /**
         * Maps row to bins.
         *
         * @param row Row to bin.
         * @return Bins for row.
         */
        fun rowToBins(row: Row): Array<Bin?>
    }

    /**
     * Filters combine with or and and into new filters, so complex bin selections can be built
     * before any evaluation happens.
     */
    interface SortedArrayFilter<Bin> {
        /**
         * Evaluate this filter.
         *
         * @return row indices
         */
        fun evaluate(): IntArray?

        /**
         * Use of this filter with an or.
         *
         * @param other other filter
         * @return filter combinator
         */
        fun or(
            other: SortedArrayFilter<Bin>
        ): SortedArrayFilter<Bin>

        /**
         * Use of this filter with an or.
         *
         * @param others other filters
         * @return filter combinator
         */
        fun or(
            others: Iterable<SortedArrayFilter<Bin>>
        ): SortedArrayFilter<Bin>

        /**
         * Use of this filter with an and.
         *
         * @param other other filter
         * @return filter combinator
         */
        fun and(
            other: SortedArrayFilter<Bin>
        ): SortedArrayFilter<Bin>

        /**
         * Use of this filter with an and.
         *
         * @param others other filters
         * @return filter combinator
         */
        fun and(
            others: Iterable<SortedArrayFilter<Bin>>
        ): SortedArrayFilter<Bin>
    }

    /**
     * May be null, and createSortedArrayFilter may also return null, so callers must check both
     * before combining filters.
     */
    val defaultSortedArrayFilter: SortedArrayFilter<Bin>?

    fun createSortedArrayFilter(
        bin: Bin
    ): SortedArrayFilter<Bin>?
}
