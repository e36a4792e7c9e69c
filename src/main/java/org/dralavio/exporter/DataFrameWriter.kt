package org.dralavio.exporter

import kotlin.reflect.KClass
import org.dralavio.dataframe.DataFrame

/**
 * Writes a frame as DataFrameExporter walks it: start, the column names, nextRow, optionally the
 * column types and nextRow, then per row each cell followed by nextColumn and finally nextRow,
 * and close.
 */
interface DataFrameWriter {
    fun start()
    /**
     * hasMore, here and below, is false only for the last column of a row.
     */
    fun writeColumnName(value: String?, hasMore: Boolean)
    fun includeType(): Boolean
    fun writeType(cl: KClass<*>, hasMore: Boolean)
    fun <R, C, V> writeCell(value: Any?, dataFrame: DataFrame<R, C, V>, rowKey: R, columnKey: C)
    fun nextColumn(hasMore: Boolean)
    fun nextRow()
    fun close()
}
