package org.dralavio.exporter

/**
 * Where a writer's text goes.
 */
interface DataFrameOutput {
    fun write(value: String)
    fun close()
}
