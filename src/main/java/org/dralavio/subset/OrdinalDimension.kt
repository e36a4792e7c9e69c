package org.dralavio.subset

/**
 * It points to a value in each row of a table.
 *
 *
 * There is no selection on the data itself. Only a range selection on the data.
 */
interface OrdinalDimension<Row, C, V> : Dimension<Row> {

    /**
     * @param row The row in the table.
     * @return the value
     */
    fun getValue(row: Row): V

    /**
     * Active range from limit.
     *
     * @return Lower limit of values that are allowed.
     */
    val from: V?

    /**
     * Active range to limit.
     *
     * @return Upper limit of values that are allowed.
     */
    val to: V?

    /**
     * Filter between a range of values
     *
     * @param from Lower limit of values that are allowed.
     * @param to   Upper limit of values that are allowed.
     */
    fun filterRange(from: V, to: V)

    /**
     * Tells whether a range filter currently applies; from and to may be null when no range has
     * been set.
     */
    val isActive: Boolean
}
