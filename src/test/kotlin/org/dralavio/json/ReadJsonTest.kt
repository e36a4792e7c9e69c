/*
 * Checks that a JSON text whose "data" array holds one object per row loads the same way from a
 * string, a file and a stream. Rows are numbered from 0, keys become columns in first-seen order,
 * and writing the frame and reading it back keeps every cell.
 */
package org.dralavio.json

import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import org.dralavio.dataframe.DataFrame

class ReadJsonTest {

    /**
     * Row b has no "big", so that cell reads as null. 5000000000 is too large for Int and loads as
     * Long. "ratio" mixes 0.5 and 2, which the test expects to give column class Number.
     */
    private val json = """{"data": [
        {"name": "a", "count": 1, "big": 5000000000, "ratio": 0.5, "flag": true, "note": null},
        {"name": "b", "count": 2, "ratio": 2, "flag": false, "note": "x"}
    ]}"""

    /**
     * Lists every cell row by row in the frame's own row and column order, so two frames compare
     * equal only if both orders and all values match.
     */
    private fun cells(frame: DataFrame<Int, String, Any?>) = frame.rows().map { r -> frame.columns().map { frame.getValueAt(r, it) } }

    @Test
    fun readsRowsColumnsAndTypedValuesFromEverySource() {
        val dir = createTempDirectory().toFile()
        val file = File(dir, "in.json").apply { writeText(json) }
        for (frame in listOf(DataFrame.readJson(json), DataFrame.readJson(file), DataFrame.readJson(file.inputStream()))) {
            assertEquals(listOf(0, 1), frame.rows().toList())
            assertEquals(listOf("name", "count", "big", "ratio", "flag", "note"), frame.columns().toList())
            assertEquals(listOf(listOf("a", 1, 5000000000L, 0.5, true, null), listOf("b", 2, null, 2, false, "x")), cells(frame))
            assertEquals(listOf(String::class, Int::class, Long::class, Number::class, Boolean::class, String::class),
                frame.columns().map { frame.getColumnClass(it) })
        }

        val written = File(dir, "out.json")
        DataFrame.readJson(json).writeJson(written)
        // Only cells are compared after the round trip; column classes are not.
        assertEquals(cells(DataFrame.readJson(json)), cells(DataFrame.readJson(written)))
    }
}
