/*
 * Keeps a data frame's rows in an ordered in-memory list, with the columns fixed at construction,
 * and answers row queries by scanning the rows. Every mutating method changes the list, clears the
 * cached row index and then notifies listeners with a DataFrameEvent listing the affected rows.
 * The row index is rebuilt from the list on its next read, so lookups by row follow the current
 * order. Queries are trees of inner classes. Comparisons read cells through getValueAt, and And
 * and Or combine them. The builder and each query's chaining methods assemble these trees for
 * retrieve.
 */
package org.dralavio.dataframe.rowmajor

import org.dralavio.dataframe.AbstractMutableDataFrame
import org.dralavio.dataframe.DataFrameEvent
import org.dralavio.index.DefaultUniqueIndex
import org.dralavio.index.UniqueIndex
import kotlin.reflect.KClass

abstract class AbstractRowMajorDataFrame<R, C, V>(vararg columns: C)
    : AbstractMutableDataFrame<R, C, V>(), RowMajorDataFrame<R, C, V> {

    /**
     * Built once from the constructor's columns; no method here adds or removes columns
     * afterwards.
     */
    override val columnIndex: UniqueIndex<C> = DefaultUniqueIndex<C>(*columns)
    /**
     * Cached in lazyRowIndex and rebuilt from rows only after a mutation has cleared the cache, so
     * several changes in a row cost one rebuild at the next read.
     */
    override val rowIndex: UniqueIndex<R>
        get() {
            if (lazyRowIndex == null) {
                lazyRowIndex = DefaultUniqueIndex(rows, true)
            }
            return lazyRowIndex!!
        }

    /**
     * Every row is reported as Any regardless of its contents.
     */
    override fun getRowClass(row: R): KClass<*>? = Any::class

    /**
     * The order of this list is the order that rowIndex is built from and that the positional
     * inserts work on.
     */
    private val rows = mutableListOf<R>()

    override fun addRow(row: R) {
        rows.add(row)
        lazyRowIndex = null
        notifyDataFrameChanged(DataFrameEvent(listOf(row), null, false))
    }

    fun setRows(rows: Iterable<R>) {
        // The event lists both the old rows and the new ones, so a row present before and after
        // the swap appears twice.
        val affected = this.rows().toList() + rows
        this.rows.clear()
        this.rows.addAll(rows)
        lazyRowIndex = null
        notifyDataFrameChanged(DataFrameEvent(affected, null, false))
    }

    override fun replaceRow(oldRow: R, newRow: R) {
        // Reading rowIndex here may rebuild the cache before the slot is overwritten; the new row
        // keeps the old row's position.
        rows[rowIndex.getAddress(oldRow)] = newRow
        lazyRowIndex = null
        notifyDataFrameChanged(DataFrameEvent(listOf(oldRow, newRow), null, false))
    }

    override fun addRow(i: Int, row: R) {
        rows.add(i, row)
        lazyRowIndex = null
        notifyDataFrameChanged(DataFrameEvent(listOf(row), null, false))
    }

    override fun addBeforeRow(insertionPoint: R, row: R) {
        // If insertionPoint's address is 1, the new row takes slot 1 and insertionPoint moves to
        // slot 2.
        rows.add(getRowAddress(insertionPoint), row)
        lazyRowIndex = null
        notifyDataFrameChanged(DataFrameEvent(listOf(row), null, false))
    }

    override fun addAfterRow(insertionPoint: R, row: R) {
        // The +1 puts the row directly after insertionPoint: with an address of 1 it lands at 2,
        // and the old occupant of 2 shifts down.
        rows.add(getRowAddress(insertionPoint) + 1, row)
        lazyRowIndex = null
        notifyDataFrameChanged(DataFrameEvent(listOf(row), null, false))
    }

    override fun remove(row: R) {
        rows.removeAt(getRowAddress(row))
        lazyRowIndex = null
        notifyDataFrameChanged(DataFrameEvent(listOf(row), null, false))
    }

    override val queryBuilder: RowMajorDataFrame.QueryBuilder<R, C, V> = DefaultQueryBuilder()

    private var lazyRowIndex: UniqueIndex<R>? = null

    /**
     * Checks the rows in frame order and keeps those the query matches, so the result keeps that
     * order; an empty frame gives an empty list.
     */
    override fun retrieve(query: RowMajorDataFrame.Query<R, C, V>): List<R> {
        val result = mutableListOf<R>()
        for (row in rows()) {
            if (query.matches(row)) {
                result.add(row)
            }
        }
        return result

    }


    /**
     * Starts new queries. Its and and or defer to the first query's own and/or, so q1 becomes the
     * left operand.
     */
    inner class DefaultQueryBuilder : RowMajorDataFrame.QueryBuilder<R, C, V> {
        override fun equal(column: C, value: V): RowMajorDataFrame.Query<R, C, V> {
            return Equal(column, value)
        }

        override fun smallerThan(column: C, value: V): RowMajorDataFrame.Query<R, C, V> {
            return SmallerThan(column, value, false)
        }

        override fun smallerThanOrEqualTo(column: C, value: V): RowMajorDataFrame.Query<R, C, V> {
            return SmallerThan(column, value, true)
        }

        override fun greaterThan(column: C, value: V): RowMajorDataFrame.Query<R, C, V> {
            return GreaterThan(column, value, false)
        }

        override fun greaterThanOrEqualTo(column: C, value: V): RowMajorDataFrame.Query<R, C, V> {
            return GreaterThan(column, value, true)
        }

        /**
         * start1 and end1 name the columns holding a row's range; start2 and end2 are the bounds
         * of the query range.
         */
        override fun overlap(start1: C, end1: C, start2: V, end2: V): RowMajorDataFrame.Query<R, C, V> {
            return Overlap(start1, end1, start2, end2)
        }

        override fun and(q1: RowMajorDataFrame.Query<R, C, V>, q2: RowMajorDataFrame.Query<R, C, V>): RowMajorDataFrame.Query<R, C, V>? {
            return q1.and(q2)
        }

        override fun or(q1: RowMajorDataFrame.Query<R, C, V>, q2: RowMajorDataFrame.Query<R, C, V>): RowMajorDataFrame.Query<R, C, V>? {
            return q1.or(q2)
        }

    }

    /**
     * Each chaining method wraps this query in an And with the new condition, so a chain like
     * equal(...).greaterThan(...) nests Ands and matches only rows that pass every link.
     */
    abstract inner class AbstractQuery : RowMajorDataFrame.Query<R, C, V> {

        override fun equal(column: C, value: V): RowMajorDataFrame.Query<R, C, V> {
            return And(this, Equal(column, value))
        }

        override fun smallerThan(column: C, value: V): RowMajorDataFrame.Query<R, C, V> {
            return And(this, SmallerThan(column, value, false))
        }

        override fun smallerThanOrEqualTo(column: C, value: V): RowMajorDataFrame.Query<R, C, V> {
            return And(this, SmallerThan(column, value, true))
        }

        override fun greaterThan(column: C, value: V): RowMajorDataFrame.Query<R, C, V> {
            return And(this, GreaterThan(column, value, false))
        }

        override fun greaterThanOrEqualTo(column: C, value: V): RowMajorDataFrame.Query<R, C, V> {
            return And(this, GreaterThan(column, value, true))
        }

        override fun and(query: RowMajorDataFrame.Query<R, C, V>): RowMajorDataFrame.Query<R, C, V> {
            return And(this, query)
        }

        override fun or(query: RowMajorDataFrame.Query<R, C, V>): RowMajorDataFrame.Query<R, C, V> {
            return Or(this, query)
        }

    }


    inner class And(vararg queries: RowMajorDataFrame.Query<R, C, V>) : AbstractQuery() {

        /**
         * The varargs are copied into a private array, so later changes to the caller's array
         * don't alter the query.
         */
        private val queries = queries.toList().toTypedArray()

        /**
         * Stops at the first failing query; with no queries, every row matches.
         */
        override fun matches(row: R): Boolean {
            for (query in queries) {
                if (!query.matches(row)) {
                    return false
                }
            }
            return true
        }

    }

    inner class Or(vararg queries: RowMajorDataFrame.Query<R, C, V>) : AbstractQuery() {

        private val queries = queries.toList().toTypedArray()

        /**
         * Stops at the first matching query; with no queries, no row matches.
         */
        override fun matches(row: R): Boolean {
            for (query in queries) {
                if (query.matches(row)) {
                    return true
                }
            }
            return false
        }

    }

    inner class Equal(private val column: C,
                      private val value: V) : AbstractQuery() {

        /**
         * A null query value matches only null cells; otherwise the query value's equals decides
         * the match.
         */
        override fun matches(row: R) =
                if (value == null) {
                    getValueAt(row, column) == null
                } else {
                    value.equals(getValueAt(row, column))
                }

    }

    inner class SmallerThan(private val column: C,
                            private val value: V,
                            private val valueInclusive: Boolean) : AbstractQuery() {

        override fun matches(row: R): Boolean {
            // A null or non-Comparable query value makes the query match no row instead of
            // failing.
            if (value == null || value !is Comparable<*>) {
                return false
            }
            // The cell is compared against the query value, so comparison < 0 means the cell is
            // below the value. For value 5 and cell 7 the comparison is positive and the row does
            // not match.
            val comparison = (getValueAt(row, column) as Comparable<V>).compareTo(value)
            return if (valueInclusive) comparison <= 0 else comparison < 0
        }

    }

    inner class GreaterThan(private val column: C,
                            private val value: V,
                            private val valueInclusive: Boolean) : AbstractQuery() {

        override fun matches(row: R): Boolean {
            // Same rule as SmallerThan: without a Comparable query value, no row matches.
            if (value == null || value !is Comparable<*>) {
                return false
            }
            // As in SmallerThan the cell is the receiver, so comparison > 0 means the cell is
            // above the value. For value 5 and cell 7 the row matches.
            val comparison = (getValueAt(row, column) as Comparable<V>).compareTo(value)
            return if (valueInclusive) comparison >= 0 else comparison > 0
        }

    }

    inner class Overlap(private val start1: C,
                        private val end1: C,
                        private val start2: V,
                        private val end2: V) : AbstractQuery() {

        /**
         * Treats both ranges as half-open, so the row's [s1, e1) overlaps [start2, end2) when each
         * starts before the other ends. For a row of 2..5 and a query of 5..8, 2 < 8 holds but 5 <
         * 5 does not, so touching ranges don't match. Without Comparable bounds, nothing matches.
         */
        override fun matches(row: R): Boolean {
            if (start2 == null || start2 !is Comparable<*> || end2 == null || end2 !is Comparable<*>) {
                return false
            }
            val s1 = getValueAt(row, start1) as Comparable<V>
            val e1 = getValueAt(row, end1)
            val s2 = start2 as Comparable<V>
            return s1 < end2 && s2 < e1
        }

    }

}
