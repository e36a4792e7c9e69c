/*
 * Writes a data frame as delimited text, such as CSV, to a DataFrameOutput. Column names and cell
 * values are turned into text, and any value containing the delimiter, a double quote or a line
 * feed is wrapped in quotes. The caller drives the layout: writeColumnName or writeCell for each
 * column, nextColumn to place delimiters, nextRow after each row, and close last, which closes the
 * output. Types are never written, because includeType returns false.
 */
package org.dralavio.exporter

import com.daltevex.common.math.big.BigDecimal
import com.daltevex.common.math.big.MathContext
import com.daltevex.common.math.big.RoundingMode
import com.daltevex.common.math.isInfinite
import com.daltevex.common.math.isNaN
import com.daltevex.common.units.Quantity
import kotlin.reflect.KClass
import kotlin.text.toHexString
import org.dralavio.dataframe.DataFrame
import org.dralavio.datetime.DateTimeTz

class DelimitedDataFrameWriter(
    private val output: DataFrameOutput,
    private val delimiter: String,
    private val newLine: String
) : DataFrameWriter {

    companion object {
        /**
         * Produces plain digits without exponents; null gives an empty string. A Double is rounded
         * half-even to 15 significant digits and a Float to 6, then trailing zeros are stripped,
         * so 0.1 + 0.2 (0.30000000000000004) becomes 0.3.
         */
        fun numberToString(value: Number?): String {
            if (value == null) {
                return ""
            }
            if (value is Double) {
                // NaN and infinities have no decimal value, so they keep their toString form
                // instead of reaching BigDecimal.
                return if (isNaN(value) || isInfinite(value)) {
                    value.toString()
                } else {
                    // Rounded to 15 significant digits before formatting
                    BigDecimal.of(value, MathContext(15, RoundingMode.HALF_EVEN)).stripTrailingZeros().toPlainString()
                }
            } else if (value is Float) {
                return if (isNaN(value) || isInfinite(value)) {
                    value.toString()
                } else {
                    // Rounded to 6 significant digits before formatting
                    BigDecimal.of(value, MathContext(6, RoundingMode.HALF_EVEN)).stripTrailingZeros().toPlainString()
                }
            } else if (value is Long) {
                return value.toLong().toString()
            } else if (value is Int) {
                return value.toInt().toString()
            } else if (value is Byte) {
                return value.toByte().toString()
            } else if (value is Short) {
                return value.toShort().toString()
            } else if (value is BigDecimal) {
                return value.toPlainString()
            }
            // Number types not matched above fall back to toString.
            return value.toString()
        }
    }

    /**
     * Counts rows ended by nextRow.
     */
    private var row = 0
    /**
     * Counts columns advanced in the current row; nextRow resets it to 0.
     */
    private var column = 0

    override fun start() {
    }

    /**
     * A null name writes nothing but still advances the column, which leaves an empty header
     * field.
     */
    override fun writeColumnName(value: String?, hasMore: Boolean) {
        if (value != null) {
            // Quotes are doubled inside the wrapping quotes, so a"b is written as "a""b".
            val s = if (value.contains(delimiter) || value.contains("\"") || value.contains("\n")) {
                // Wrap in quotes
                "\"" + value.replace("\"".toRegex(), "\"\"") + "\""
            } else {
                value
            }
            output.write(s)
        }
        nextColumn(hasMore)
    }

    override fun includeType(): Boolean {
        return false
    }

    override fun writeType(cl: KClass<*>, hasMore: Boolean) {
    }

    /**
     * A null cell writes nothing and leaves an empty field. No delimiter is written here, so the
     * caller must follow each cell with nextColumn. A Quantity contributes only its amount, and
     * byte arrays are written as 0x followed by hex.
     */
    override fun <R, C, V> writeCell(value: Any?, dataFrame: DataFrame<R, C, V>, rowKey: R, columnKey: C) {
        if (value != null) {
            var s = if (value is Number) {
                numberToString(value)
            } else if (value is Quantity<*>) {
                numberToString(value.amount)
            } else if (value is ByteArray) {
                "0x" + value.toHexString()
            } else if (value is DateTimeTz) {
                value.toISOString()
            } else {
                value.toString()
            }

            if (s.contains(delimiter) || s.contains("\"") || s.contains("\n")) {
                // Wrap in quotes
                s = "\"" + s.replace("\"".toRegex(), "\"\"") + "\""
            }
            output.write(s)
        }
    }

    /**
     * The delimiter goes only between columns: when hasMore is false, the last column gets no
     * trailing delimiter.
     */
    override fun nextColumn(hasMore: Boolean) {
        column++

        if (hasMore) {
            output.write(delimiter)
        }
    }

    override fun nextRow() {
        column = 0
        row++

        output.write(newLine)
    }

    /**
     * Closing passes through to the output, which decides whether the underlying target is closed.
     */
    override fun close() {
        output.close()
    }
}
