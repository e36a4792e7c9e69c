/*
 * Passes text to an OutputStreamWriter; close flushes, then closes the writer and its underlying
 * stream.
 */
package org.dralavio.exporter

import java.io.OutputStreamWriter

class OutputStreamWriterDataFrameOutput(
    private val writer: OutputStreamWriter,
) : DataFrameOutput {

    override fun write(value: String) {
        writer.write(value)
    }

    override fun close() {
        writer.flush()
        writer.close()
    }
}
