/*
 * Declares per-bin aggregates updated as rows are added or removed, with maximum and sum queries.
 */
package org.dralavio.subset

interface Group<Row, Bin> {

    fun add(bin: Bin, row: Row)

    fun remove(key: Bin, row: Row)

    fun getValue(key: Bin): Double

    val maxValue: Double

    val activeMaxValue: Double

    val sumValue: Double

    val activeSumValue: Double

    fun reset()

}
