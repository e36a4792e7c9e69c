package org.dralavio.subset

import com.daltevex.common.collection.RandomAccessIterable
import com.daltevex.common.selection.MutableSelection

/**
 * Each row falls into the bins returned by getBins, or into none when the strategy does not accept
 * it.
 */
interface BinningDimension<Row, Bin> : Dimension<Row> {

    interface BinningStrategy<Row, Bin> {
        /**
         * Rows for which this is false are left out of every bin, every count and every group.
         */
        fun isBinnable(row: Row): Boolean
    }

    /**
     * Returns an iterable of all bins.
     */
    val bins: RandomAccessIterable<Bin>?

    /**
     * Returns an iterable of all active bins.
     */
    val activeBins: RandomAccessIterable<Bin>?

    /**
     * Returns the selection which is used by this dimension.
     */
    val selection: MutableSelection<Row>?

    /**
     * Returns the filter, containing the bins using an exact match with the filtered row.
     */
    val filterExact: MutableSelection<Bin>?

    /**
     * Filters all rows matching at least one of the given bins.
     */
    fun filterExact(vararg bins: Bin)

    /**
     * Filters all rows matching at least one of the given bins.
     */
    fun filterExactIterable(bins: Iterable<Bin>)

    var inverseFilter: Boolean

    /**
     * Returns an iterable of all bins that the given row matches.
     */
    fun getBins(row: Row): Iterable<Bin>?

    /**
     * Returns an iterable of all rows that match the given bin.
     */
    fun getRows(bin: Bin): Iterable<Row>?

    fun getGroup(reducer: Reducer<Row, Bin>): Group<Row, Bin>

    /**
     * The density methods below take a bin that this dimension yields; the counts behind them
     * cover binnable rows only.
     */
    fun getDensity(bin: Bin): Double

    fun getActiveDensity(bin: Bin): Double

    fun getFilterDensity(bin: Bin): Double

    fun getSelectionDensity(bin: Bin): Double

    /**
     * Returns the maximum number of rows in a bin.
     */
    val maxDensity: Double

    /**
     * Returns the maximum number of active rows in a bin.
     */
    val maxActiveDensity: Double

    /**
     * Returns the sum of all rows in all bins.
     */
    val sumDensity: Double

    /**
     * Returns the sum of all active rows in all bins.
     */
    val sumActiveDensity: Double

    /**
     * Both expose the active row indices, as an array or as a set.
     */
    val activeIndicesUsingArrays: IntArray?

    val activeIndicesUsingHashSet: Set<Int>?

}
