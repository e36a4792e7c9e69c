/*
 * Checks a row-major frame of Span rows whose columns read Span fields through accessors.
 * Inserting and removing rows keeps row order and fires one event per change, and queries keep the
 * rows whose cell compares with the given value.
 */
package org.dralavio.dataframe

import kotlin.test.Test
import kotlin.test.assertEquals
import org.dralavio.dataframe.rowmajor.AccessorRowMajorColumn
import org.dralavio.dataframe.rowmajor.AccessorRowMajorDataFrame
import org.dralavio.dataframe.rowmajor.RowMajorDataFrame

data class Span(val name: String, val start: Int, val end: Int)

typealias SpanColumn = AccessorRowMajorColumn<Span, Any>

val nameColumn = SpanColumn("name", String::class) { it.name }
val startColumn = SpanColumn("start", Int::class) { it.start }
val endColumn = SpanColumn("end", Int::class) { it.end }

fun spanFrame(vararg spans: Span) = AccessorRowMajorDataFrame(arrayOf(nameColumn, startColumn, endColumn)).apply {
    spans.forEach { addRow(it) }
}

class RowMajorDataFrameTest {

    private val a = Span("a", 1, 5)
    private val b = Span("b", 5, 8)
    private val c = Span("c", 7, 9)
    private val d = Span("d", 10, 12)

    @Test
    fun mutationsKeepOrderAndFireEvents() {
        val frame = spanFrame()
        val events = mutableListOf<List<Span>?>()
        frame.addDataFrameListener(object : DataFrameListener<Span, SpanColumn> {
            override fun dataFrameChanged(event: DataFrameEvent<Span, SpanColumn>) {
                events.add(event.rows?.toList())
            }
        })
        frame.addRow(a)
        frame.addRow(b)
        frame.addRow(0, c)
        assertEquals(listOf(c, a, b), frame.rows().toList())
        // d goes in before a and e after b, giving c, d, a, b, e, so b is at address 3.
        frame.addBeforeRow(a, d)
        val e = Span("e", 0, 1)
        frame.addAfterRow(b, e)
        assertEquals(listOf(c, d, a, b, e), frame.rows().toList())
        assertEquals(3, frame.getRowAddress(b))
        val f = Span("f", 2, 3)
        // f takes a's place, then c is dropped, leaving d, f, b, e.
        frame.replaceRow(a, f)
        frame.remove(c)
        assertEquals(listOf(d, f, b, e), frame.rows().toList())
        assertEquals(5, frame.getValueAt(b, startColumn))
        frame.setRows(listOf(a))
        assertEquals(listOf(a), frame.rows().toList())
        // Each add fires its own row. Replace fires the old and new row, remove fires the removed
        // row, and setRows fires the old rows followed by the new one.
        assertEquals<List<List<Span>?>>(listOf(listOf(a), listOf(b), listOf(c), listOf(d), listOf(e), listOf(a, f), listOf(c),
            listOf(d, f, b, e, a)), events)
    }

    @Test
    fun queriesCompareTheCellWithTheValue() {
        val frame = spanFrame(a, b, c, d)
        val q = frame.queryBuilder
        fun retrieve(query: RowMajorDataFrame.Query<Span, SpanColumn, Any>?) = frame.retrieve(query!!)
        assertEquals(listOf(b), retrieve(q.equal(nameColumn, "b")))
        // Starts are 1, 5, 7 and 10. smallerThan is strict, while smallerThanOrEqualTo also keeps
        // b at 5.
        assertEquals(listOf(a), retrieve(q.smallerThan(startColumn, 5)))
        assertEquals(listOf(a, b), retrieve(q.smallerThanOrEqualTo(startColumn, 5)))
        assertEquals(listOf(c, d), retrieve(q.greaterThan(startColumn, 5)))
        assertEquals(listOf(b, c, d), retrieve(q.greaterThanOrEqualTo(startColumn, 5)))
        // open intervals: a (1..5) only touches 5..8
        assertEquals(listOf(b, c), retrieve(q.overlap(startColumn, endColumn, 5, 8)))
        assertEquals(listOf(c), retrieve(q.and(q.greaterThan(startColumn, 5)!!, q.smallerThan(endColumn, 10)!!)))
        assertEquals(listOf(a, d), retrieve(q.or(q.equal(nameColumn, "a")!!, q.greaterThan(startColumn, 9)!!)))
        // Query methods called on a query combine with it. Start above 1 and below 7 leaves only
        // b, and end above 8 with start below 10 leaves only c.
        assertEquals(listOf(b), retrieve(q.greaterThan(startColumn, 1)!!.and(q.smallerThan(startColumn, 7)!!)))
        assertEquals(listOf(c), retrieve(q.greaterThan(endColumn, 8)!!.smallerThan(startColumn, 10)))
        // A value that cannot be compared with the Int cells matches no row.
        assertEquals(emptyList<Span>(), retrieve(q.smallerThan(startColumn, Any())))
    }
}
