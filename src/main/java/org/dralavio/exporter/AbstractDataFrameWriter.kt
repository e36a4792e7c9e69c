/*
 * Gives writers shared formats: numbers follow DelimitedDataFrameWriter, and dates become UTC
 * instants unless a subclass overrides the format for a column.
 */
package org.dralavio.exporter

import java.util.Date
import org.dralavio.dataframe.DataFrame

abstract class AbstractDataFrameWriter : DataFrameWriter {

    protected fun numberToString(value: Number?): String = DelimitedDataFrameWriter.numberToString(value)

    /**
     * ISO 8601 in UTC, such as 2024-05-17T10:15:30Z.
     */
    protected open fun <R, C, V> dateToString(dataFrame: DataFrame<R, C, V>, columnKey: C, date: Date): String =
        date.toInstant().toString()
}
