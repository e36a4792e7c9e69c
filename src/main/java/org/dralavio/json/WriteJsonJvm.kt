/*
 * Writes a data frame as JSON to a kotlinx-io Sink, a File or an OutputStream. The Sink and File
 * overloads turn their target into an OutputStream and pass it on to the OutputStream overload,
 * which calls FileDataFrameExporter.exportJSon.
 */
package org.dralavio.json

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlinx.io.Sink
import kotlinx.io.asOutputStream
import org.dralavio.dataframe.DataFrame
import org.dralavio.exporter.FileDataFrameExporter

/**
 * JVM file helpers for JSON output.
 * Delegates to FileDataFrameExporter.exportJSon.
 *
 * Platform: JVM-only (File, OutputStream, Sink).
 */


fun <R, C, V> DataFrame<R, C, V>.writeJson(
    sink: Sink,
) {
    writeJson(outputStream = sink.asOutputStream())
    // Flush the sink after writing so that bytes still buffered in it reach its target.
    sink.flush()
}

fun <R, C, V> DataFrame<R, C, V>.writeJson(
    file: File,
) {
    val fos = FileOutputStream(file)
    writeJson(outputStream = fos)
    fos.flush()
    fos.close()
}

fun <R, C, V> DataFrame<R, C, V>.writeJson(
    outputStream: OutputStream,
) {
    FileDataFrameExporter.exportJSon(this, outputStream)
}
