/*
 * Checks a wrapper frame that shows only the columns added to it, whether original, renamed or
 * derived from the source's columns, and passes the source's row changes on to its listeners.
 */
package org.dralavio.dataframe

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class WrappedDataFrameTest {

    private val a = Span("a", 1, 5)
    private val b = Span("b", 5, 8)

    @Test
    fun wrapperExposesAddedColumnsAndPassesChangesOn() {
        val source = spanFrame(a)
        val wrapped = WrappedDataFrame(source)
        val events = mutableListOf<DataFrameEvent<Span, SpanColumn>>()
        wrapped.addDataFrameListener(object : DataFrameListener<Span, SpanColumn> {
            override fun dataFrameChanged(event: DataFrameEvent<Span, SpanColumn>) {
                events.add(event)
            }
        })
        assertEquals(emptyList<SpanColumn>(), wrapped.columns().toList())

        wrapped.addOriginalColumn(nameColumn)
        // Adding all original columns repeats name, which was already added on its own.
        wrapped.addOriginalColumns()
        assertEquals(listOf("name", "name", "start", "end"), wrapped.columns().map { wrapped.getColumnName(it) })
        assertEquals(Int::class, wrapped.getColumnClass(startColumn))

        val renamed = SpanColumn("begin", Int::class) { 0 }
        // The renamed key reads the source's start column, 1 for a, not its own accessor.
        wrapped.addRenamedColumn(startColumn, renamed)
        assertEquals(1, wrapped.getValueAt(a, renamed))
        assertEquals("begin", wrapped.getColumnName(renamed))

        val total = SpanColumn("total", Number::class) { 0 }
        val sum = WrappedDataFrame.SumColumn<Span, SpanColumn, Any>(total, startColumn, endColumn, nameColumn)
        wrapped.addDerivedColumn(sum)
        // Start 1 plus end 5 of a; the name column adds nothing.
        assertEquals(6.0, wrapped.getValueAt(a, total))
        assertEquals(Number::class, wrapped.getColumnClass(total))
        wrapped.removeDerivedColumn(sum)
        assertNull(wrapped.getValueAt(a, total))

        val onlyEnd = WrappedDataFrame.SumColumn<Span, SpanColumn, Any>(total, endColumn)
        // The renamed column is replaced in its place by a sum of end alone, which both keys now
        // read as the Int 5.
        wrapped.modifyColumn(renamed, onlyEnd)
        assertEquals(listOf("name", "name", "start", "end", "total"), wrapped.columns().map { wrapped.getColumnName(it) })
        assertEquals(5, wrapped.getValueAt(a, total))
        assertEquals(5, wrapped.getValueAt(a, renamed))

        val structureEvents = events.size
        // One event for each of the six column changes above.
        assertEquals(6, structureEvents)
        // The source's new row reaches the wrapper's listeners, and its total is its end, 8.
        source.addRow(b)
        assertEquals(listOf(a, b), wrapped.rows().toList())
        assertEquals(listOf(b), events.last().rows!!.toList())
        assertEquals(8, wrapped.getValueAt(b, total))

        val other = spanFrame(b)
        wrapped.setOriginalDataFrame(other)
        assertEquals(other, wrapped.getOriginalDataFrame())
        assertEquals(listOf(b), wrapped.rows().toList())
    }
}
