/*
 * Declares add and remove steps over per-bin sums, and reads a row's number.
 */
package org.dralavio.subset

interface Reducer<Row, Bin> {

    fun add(sums: Map<Bin, Double>, bin: Bin, row: Row): Double

    fun remove(sums: Map<Bin, Double>, bin: Bin, row: Row): Double

    fun getNumber(row: Row): Number?

}
