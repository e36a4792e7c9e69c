package org.dralavio.dataframe

interface MutableDataFrame<R, C, V> : DataFrame<R, C, V> {

    fun setValueAt(row: R, column: C, value: V)

    /**
     * A view whose row keys are the values of the column.
     */
    fun reindexRowsUsingColumn(column: C): MutableDataFrame<*, *, *>?

    /**
     * A view whose row keys are MultiKeys of the values of the columns, in argument order.
     */
    fun reindexRowsUsingColumns(vararg columns: C): MutableDataFrame<*, *, *>?
}
