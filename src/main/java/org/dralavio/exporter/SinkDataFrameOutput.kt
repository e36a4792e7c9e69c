/*
 * Writes each string to a kotlinx.io Sink as UTF-8; close leaves the sink open.
 */
package org.dralavio.exporter

import kotlinx.io.Sink
import kotlinx.io.writeString

class SinkDataFrameOutput(private val sink: Sink,
) : DataFrameOutput {

    override fun write(value: String) {
        sink.writeString(value)
    }

    override fun close() {
    }
}
