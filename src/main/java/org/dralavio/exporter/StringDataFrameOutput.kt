/*
 * Appends all text to a caller-owned StringBuilder; close does nothing.
 */
package org.dralavio.exporter

class StringDataFrameOutput(
    private val stringBuilder: StringBuilder,
) : DataFrameOutput {

    override fun write(value: String) {
        stringBuilder.append(value)
    }

    override fun close() {
    }
}
