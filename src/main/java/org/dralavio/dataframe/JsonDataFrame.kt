package org.dralavio.dataframe

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import org.dralavio.index.DefaultUniqueIndex
import org.dralavio.index.IntegerRangeUniqueIndex
import org.dralavio.index.UniqueIndex
import kotlin.reflect.KClass

/**
 * Reads {"data": [{column: value, ...}, ...]}: one row per object, keyed 0 to n - 1, and the
 * columns in the order their names first appear. Numbers become Int, Long or Double, true and
 * false Boolean, strings String and null null.
 */
class JsonDataFrame(json: String) : AbstractDataFrame<Int, String, Any?>() {

    /**
     * A leading byte order mark is dropped; input without an object holding data throws.
     */
    private val data: List<Map<String, Any?>> =
        Json.parseToJsonElement(json.removePrefix("\ufeff")).jsonObject.getValue("data").jsonArray.map { row ->
            row.jsonObject.mapValues { (_, value) ->
                when {
                    value is JsonNull -> null
                    // Arrays and objects are kept as their JSON text.
                    value !is JsonPrimitive -> value.toString()
                    // Quoted numbers stay strings. Other numbers try Int, then Long, then Double:
                    // 5 is Int, 5000000000 Long, 5.5 Double.
                    value.isString -> value.content
                    else -> value.booleanOrNull ?: value.intOrNull ?: value.longOrNull ?: value.doubleOrNull
                }
            }
        }

    /**
     * No rows gives 0..-1, an index of size 0.
     */
    override val rowIndex: UniqueIndex<Int> = IntegerRangeUniqueIndex(0, data.size - 1)

    /**
     * A row without a column reads null there.
     */
    override val columnIndex: UniqueIndex<String> = DefaultUniqueIndex(data.flatMap { it.keys }.distinct(), false)

    /**
     * The class that all the column's values share; Number when they are numbers of several
     * classes, Any otherwise.
     */
    private val columnClasses: Map<String, KClass<*>> = columnIndex.keys().associateWith { column ->
        val classes = data.mapNotNull { it[column] }.map { it::class }.distinct()
        // Nulls are left out, so a column of only nulls gets Any.
        when {
            classes.size == 1 -> classes[0]
            classes.isNotEmpty() && classes.all { Number::class.java.isAssignableFrom(it.java) } -> Number::class
            else -> Any::class
        }
    }

    override fun getColumnClass(column: String): KClass<*> = columnClasses.getValue(column)

    override fun getValueAt(row: Int, column: String): Any? = data[row][column]
}
