/*
 * Writes a data frame as a JSON object whose members are named arrays, with each row as an object
 * mapping column names to cell values. The constructor writes the opening brace. start opens an
 * array, writeColumnName only records names, writeCell writes members, end closes the array, and
 * close ends the array and the object, then closes the output. Row and column counters carry the
 * position between calls, so nextColumn and nextRow must be called in step with the cells.
 */
package org.dralavio.exporter

import com.daltevex.common.units.Quantity
import java.io.IOException
import java.util.Date
import kotlin.reflect.KClass
import kotlin.text.toHexString
import org.dralavio.dataframe.DataFrame
import org.dralavio.datetime.DateTimeTz

class JSONDataFrameWriter(
    private val output: DataFrameOutput,
    private val newLine: String,
) : AbstractDataFrameWriter() {

    companion object {
        // Escapes a string for use inside a JSON string literal
        fun quote(string: String?): String {
            if (string == null || string.isEmpty()) {
                return ""
            }

            val len = string.length
            val sb = StringBuilder(len + 4)

            for (i in 0..len - 1) {
                val c = string[i]
                when (c) {
                    '\\', '"' -> {
                        sb.append('\\')
                        sb.append(c)
                    }
                    '/' -> {
                        sb.append('\\')
                        sb.append(c)
                    }
                    '\b' -> sb.append("\\b")
                    '\t' -> sb.append("\\t")
                    '\n' -> sb.append("\\n")
                    '\r' -> sb.append("\\r")
                    else -> if (c < ' ') {
                        val t = "000" + Integer.toHexString(c.code)
                        sb.append("\\u" + t.substring(t.length - 4))
                    } else {
                        sb.append(c)
                    }
                }
            }

            return sb.toString()
        }
    }

    /**
     * Header names keyed by column index; writeCell looks names up by the current column, so both
     * must count columns alike.
     */
    private val columnNames: MutableMap<Int, String> = HashMap()
    private var row = 0
    private var column = 0
    /**
     * Tells start whether a comma is needed before a further array.
     */
    private var first = true

    init {
        output.write("{")
        output.write(newLine)
    }

    @Throws(IOException::class)
    override fun start() {
        start("data")
    }

    @Throws(IOException::class)
    fun start(name: String) {
        if (!first) {
            output.write(",")
            output.write(newLine)
        } else {
            first = false
        }
        output.write("\t\"$name\": [")
    }

    @Throws(IOException::class)
    override fun writeColumnName(name: String?, hasMore: Boolean) {
        // Throws on a null name.
        columnNames[column] = name!!
        column++
    }

    override fun includeType(): Boolean {
        return false
    }

    @Throws(IOException::class)
    override fun writeType(cl: KClass<*>, hasMore: Boolean) {

    }

    @Throws(IOException::class)
    override fun <R, C, V> writeCell(value: Any?, dataFrame: DataFrame<R, C, V>, rowKey: R, columnKey: C) {

        // row counts nextRow calls, so the previous row's object is closed only once row exceeds
        // 1. If nextRow follows the header, the first data row sees row 1 and writes no closer.
        if (column == 0) {
            if (row > 1) {
                output.write("},")
            }
            output.write(newLine)
            output.write("\t\t{")
        } else {
            output.write(", ")
        }

        var s: String
        // Numbers and booleans are written bare, while dates and text are quoted. Array elements
        // must be Strings, or the cast throws. Text that is empty after toString becomes null.
        if (value == null) {
            s = "null"
        } else if (value is Date) {
            s = "\"" + dateToString(dataFrame, columnKey, value) + "\""
        } else if (value is Number) {
            s = numberToString(value)
        } else if (value is Quantity<*>) {
            s = numberToString(value.amount)
        } else if (value is DateTimeTz) {
            s = "\"" + value.toISOString() + "\""
        } else if (value is Boolean) {
            s = value.toString()
        } else if (value is ByteArray) {
            s = "\"0x" + value.toHexString() + "\""
        } else if (value is Array<*>) {
            s = "["
            for (i in value.indices) {
                val element = value[i] as String
                s += "\"" + quote(element) + "\""
                if (i < value.size - 1) {
                    s += ", "
                }
            }
            s += "]"
        } else {
            s = value.toString()
            if (s.length > 0)
                s = "\"" + quote(s) + "\""
            else
                s = "null"
        }

        // A column with no recorded name gets the empty key "", since quote returns an empty
        // string for null.
        output.write("\"" + quote(columnNames[column]) + "\": ")
        output.write(s)
    }

    @Throws(IOException::class)
    override fun nextColumn(hasMore: Boolean) {
        column++
    }

    @Throws(IOException::class)
    override fun nextRow() {
        column = 0
        row++
    }

    @Throws(IOException::class)
    fun end() {
        // Resets the counters, so start can open another named array afterwards.
        if (row > 1) {
            output.write("}")
        }
        output.write(newLine)
        output.write("\t]")

        row = 0
        column = 0
    }

    @Throws(IOException::class)
    override fun close() {
        // end must run before terminate so the array closes inside the object.
        end()
        terminate()
    }

    @Throws(IOException::class)
    fun terminate() {
        output.write(newLine)
        output.write("}")
        output.close()
    }
}
