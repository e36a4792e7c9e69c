package org.dralavio.dataframe

/**
 * The rows and columns a change touched; null stands for all of them. A structure change means
 * rows or columns came or went.
 */
class DataFrameEvent<R, C>(val rows: Iterable<R>?, val columns: Iterable<C>?, val structureChanged: Boolean) {

    override fun toString() = "DataFrameEvent{rows=$rows, columns=$columns, structureChanged=$structureChanged}"
}
