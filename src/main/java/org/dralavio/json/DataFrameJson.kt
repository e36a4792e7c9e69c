@file:JvmName("DataFrameJson")

package org.dralavio.json

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import org.dralavio.dataframe.DataFrame
import org.dralavio.dataframe.JsonDataFrame

/**
 * Kotlin JVM facade for DataFrame Json IO.
 * All functions accept a String, File or InputStream.
 */

// ============================================================================
// READ Json
// ============================================================================

fun DataFrame.Companion.readJson(
    json: String
): DataFrame<Int, String, Any?> =
    JsonDataFrame(
        json
    )

/**
 * Opens the file and closes it again once the frame has been built.
 */
fun DataFrame.Companion.readJson(
    file: File
): DataFrame<Int, String, Any?> {
    // The file stream is only needed for reading, so it is closed before the frame is returned,
    // also when the JSON does not parse.
    return FileInputStream(
        file
    ).use { inputStream ->
        readJson(
            inputStream
        )
    }
}

/**
 * Reads the whole stream into memory as UTF-8 text before parsing. The caller keeps ownership, and
 * the stream is not closed here.
 */
fun DataFrame.Companion.readJson(
    inputStream: InputStream
): DataFrame<Int, String, Any?> =
    JsonDataFrame(
        inputStream.bufferedReader().readText()
    )
