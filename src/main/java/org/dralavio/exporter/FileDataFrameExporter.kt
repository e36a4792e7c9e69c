/*
 * Entry points that export a data frame as CSV or JSON to a file, a stream or a string. Each
 * builds a DataFrameOutput over the target, wraps it in a DelimitedDataFrameWriter or a
 * JSONDataFrameWriter with a line-feed new line, and hands both to DataFrameExporter.export.
 */
package org.dralavio.exporter

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import org.dralavio.dataframe.DataFrame

object FileDataFrameExporter {

    fun <R, C, V> exportCSV(dataFrame: DataFrame<R, C, V>, file: File) {
        exportDelimited(dataFrame, file, ",")
    }

    /**
     * The returned JSON begins with the U+FEFF byte order mark character, written before the
     * writer's opening brace.
     */
    fun <R, C, V> exportJSon(dataFrame: DataFrame<R, C, V>): String {
        val newLine = "\n"
        val sb = StringBuilder("\ufeff")
        val output = StringDataFrameOutput(sb)
        val writer = JSONDataFrameWriter(output, newLine)
        DataFrameExporter.export(dataFrame, writer)
        return sb.toString()
    }

    fun <R, C, V> exportJSon(dataFrame: DataFrame<R, C, V>, file: File) {
        val newLine = "\n"

        // FileOutputStream truncates an existing file, and Kotlin's writer() encodes as UTF-8.
        val output = OutputStreamWriterDataFrameOutput(FileOutputStream(file).writer())
        val writer = JSONDataFrameWriter(output, newLine)
        DataFrameExporter.export(dataFrame, writer)
    }

    fun <R, C, V> exportJSon(dataFrame: DataFrame<R, C, V>, os: OutputStream) {
        val newLine = "\n"

        // Closing the output only flushes it: the stream stays open for whoever opened it.
        val streamWriter = os.writer()
        val output = object : DataFrameOutput {
            override fun write(value: String) = streamWriter.write(value)
            // Only flushing on close leaves the caller's stream open.
            override fun close() = streamWriter.flush()
        }
        val writer = JSONDataFrameWriter(output, newLine)
        DataFrameExporter.export(dataFrame, writer)
    }

    /**
     * Used by exportCSV with a comma; any delimiter string works. The file is UTF-8 and is
     * overwritten if it exists.
     */
    internal fun <R, C, V> exportDelimited(dataFrame: DataFrame<R, C, V>, file: File, delimiter: String) {
        val newLine = "\n"

        val output = OutputStreamWriterDataFrameOutput(FileOutputStream(file).writer())

        // UTF-8 byte order mark
        output.write("\ufeff")

        val writer = DelimitedDataFrameWriter(output, delimiter, newLine)
        DataFrameExporter.export(dataFrame, writer)
    }
}
