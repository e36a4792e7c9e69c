/*
 * Adds reindexing by handing this frame to ReIndexedDataFrame's factory methods, which give views
 * with new row keys over the same values.
 */
package org.dralavio.dataframe

abstract class AbstractMutableDataFrame<R, C, V> : AbstractDataFrame<R, C, V>(), MutableDataFrame<R, C, V> {

    override fun reindexRowsUsingColumn(column: C): MutableDataFrame<*, *, *>? =
        ReIndexedDataFrame.usingColumn<Any?, C, V>(this, column)

    override fun reindexRowsUsingColumns(vararg columns: C): MutableDataFrame<*, *, *>? =
        ReIndexedDataFrame.usingColumns<C, V>(this, *columns)
}
