/*
 * Checks exporting a frame of list rows to CSV and JSON. Each kind of cell is formatted, the JSON
 * string form starts with a byte-order mark, and file, stream, buffer and sink outputs carry the
 * same text without one.
 */
package org.dralavio.exporter

import com.daltevex.common.units.Quantity
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.io.Buffer
import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import kotlinx.io.readString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.dralavio.dataframe.DataFrame
import org.dralavio.dataframe.rowmajor.AccessorRowMajorColumn
import org.dralavio.dataframe.rowmajor.AccessorRowMajorDataFrame
import org.dralavio.datetime.DateTimeTz
import org.dralavio.json.writeJson

class ExportTest {

    private val dir = createTempDirectory().toFile()

    /**
     * Column i of each row reads element i of its list, and every column is declared as Any.
     */
    private fun frame(vararg rows: List<Any?>): DataFrame<List<Any?>, AccessorRowMajorColumn<List<Any?>, Any?>, Any?> {
        val names = listOf("text", "number", "quantity", "bytes", "time")
        val columns = names.mapIndexed { i, name -> AccessorRowMajorColumn<List<Any?>, Any?>(name, Any::class) { it[i] } }
        return AccessorRowMajorDataFrame(columns.toTypedArray()).apply { rows.forEach { addRow(it) } }
    }

    /**
     * Zurich is two hours ahead of UTC in May, hence the +02:00 below.
     */
    private val zurich = DateTimeTz(LocalDateTime(2024, 5, 17, 10, 15), TimeZone.of("Europe/Zurich"))

    @Test
    fun csvQuotesAndFormatsEachKindOfCell() {
        val file = File(dir, "out.csv")
        FileDataFrameExporter.exportCSV(frame(
            listOf("say \"hi\", twice", 0.1 + 0.2, Quantity(2.50f, "kg"), byteArrayOf(1, 15), zurich),
            listOf("line\nbreak", 7L, null, null, DateTimeTz(LocalDateTime(2024, 1, 2, 3, 4, 5), TimeZone.UTC)),
            listOf(null, Double.NaN, null, null, null)), file)
        // Fields with a quote, comma or line break are quoted, with their quotes doubled. 0.1 +
        // 0.2 is written as 0.3, the quantity as its number 2.5, bytes as 0x and two hex digits
        // each, null as an empty field, and UTC times with Z.
        assertEquals("\ufefftext,number,quantity,bytes,time\n" +
                "\"say \"\"hi\"\", twice\",0.3,2.5,0x010f,2024-05-17T10:15+02:00\n" +
                "\"line\nbreak\",7,,,2024-01-02T03:04:05Z\n" +
                ",NaN,,,\n", file.readText())
    }

    @Test
    fun jsonGoesToStringsFilesStreamsAndSinks() {
        val one = frame(listOf("a/b", 1.5, Quantity(3, "m"), byteArrayOf(1, 2, -1), zurich))
        val text = FileDataFrameExporter.exportJSon(one)
        // The string form starts with a byte-order mark, which is stripped before parsing; the
        // byte -1 becomes ff.
        assertEquals('\ufeff', text[0])
        val rows = Json.parseToJsonElement(text.substring(1)).jsonObject.getValue("data").jsonArray
        assertEquals("""{"text":"a/b","number":1.5,"quantity":3,"bytes":"0x0102ff","time":"2024-05-17T10:15+02:00"}""", rows.single().toString())

        val two = frame(listOf("x", 1, null, null, null), listOf("y", 2, null, null, null))
        // Tab-indented layout with one row object per line; null cells become null, and whole
        // numbers have no decimal point.
        val expected = "{\n\t\"data\": [\n\t\t{\"text\": \"x\", \"number\": 1, \"quantity\": null, \"bytes\": null, \"time\": null}," +
                "\n\t\t{\"text\": \"y\", \"number\": 2, \"quantity\": null, \"bytes\": null, \"time\": null}\n\t]\n}"
        assertEquals("\ufeff" + expected, FileDataFrameExporter.exportJSon(two))
        val file = File(dir, "export.json")
        FileDataFrameExporter.exportJSon(two, file)
        // File, stream and buffer outputs carry the same text without the byte-order mark.
        assertEquals(expected, file.readText())
        val stream = ByteArrayOutputStream()
        FileDataFrameExporter.exportJSon(two, stream)
        assertEquals(expected, stream.toString(Charsets.UTF_8))

        val written = File(dir, "write.json")
        two.writeJson(written)
        assertEquals(expected, written.readText())
        val out = ByteArrayOutputStream()
        two.writeJson(out)
        assertEquals(expected, out.toString(Charsets.UTF_8))
        val buffer = Buffer()
        two.writeJson(buffer)
        assertEquals(expected, buffer.readString())
        // a file sink stays open for its owner after writeJson
        val path = Path(File(dir, "sink.json").path)
        // writeJson leaves the sink open, so a newline can follow before use closes it; write with
        // count 1 takes one byte from the buffer.
        SystemFileSystem.sink(path).buffered().use { sink ->
            two.writeJson(sink)
            sink.write(Buffer().apply { write("\n".toByteArray()) }, 1)
        }
        assertEquals(expected + "\n", File(dir, "sink.json").readText())
    }
}
