/*
 * Receives each DataFrameEvent that a frame sends to its listeners.
 */
package org.dralavio.dataframe

interface DataFrameListener<R, C> {
    fun dataFrameChanged(event: DataFrameEvent<R, C>)
}
