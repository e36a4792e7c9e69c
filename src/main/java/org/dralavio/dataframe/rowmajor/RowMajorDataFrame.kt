/*
 * Declares the contract for row-major frames: inserting, replacing and removing rows by row or by
 * position, and retrieving rows with a Query. A Column pulls its value from a row. A Query tests
 * rows and chains further conditions. A QueryBuilder starts queries and joins two of them.
 */
package org.dralavio.dataframe.rowmajor

import kotlin.reflect.KClass
import org.dralavio.dataframe.MutableDataFrame

interface RowMajorDataFrame<R, C, V> : MutableDataFrame<R, C, V> {

    fun addRow(row: R)

    fun replaceRow(oldRow: R, newRow: R)

    fun addRow(i: Int, row: R)

    fun addBeforeRow(insertionPoint: R, row: R)

    fun addAfterRow(insertionPoint: R, row: R)

    fun remove(row: R)

    fun retrieve(query: Query<R, C, V>): List<R>

    val queryBuilder: QueryBuilder<R, C, V>?


    interface Column<out R, out V> {

        val type: KClass<*>

        // @UnsafeVariance lets the covariant R appear as this parameter's type.
        fun getValue(row: @UnsafeVariance R): V

    }


    interface Query<R, C, V> {

        fun matches(row: R): Boolean

        /**
         * Each chaining method returns a query that adds the given condition to this one; the
         * return type permits null.
         */
        fun equal(column: C, value: V): Query<R, C, V>?

        fun smallerThan(column: C, value: V): Query<R, C, V>?

        fun smallerThanOrEqualTo(column: C, value: V): Query<R, C, V>?

        fun greaterThan(column: C, value: V): Query<R, C, V>?

        fun greaterThanOrEqualTo(column: C, value: V): Query<R, C, V>?

        fun and(query: Query<R, C, V>): Query<R, C, V>?

        fun or(query: Query<R, C, V>): Query<R, C, V>?

    }

    interface QueryBuilder<R, C, V> {

        fun equal(column: C, value: V): Query<R, C, V>?

        fun smallerThan(column: C, value: V): Query<R, C, V>?

        fun smallerThanOrEqualTo(column: C, value: V): Query<R, C, V>?

        fun greaterThan(column: C, value: V): Query<R, C, V>?

        fun greaterThanOrEqualTo(column: C, value: V): Query<R, C, V>?

        fun overlap(start1: C, end1: C, start2: V, end2: V): Query<R, C, V>?

        fun and(q1: Query<R, C, V>, q2: Query<R, C, V>): Query<R, C, V>?

        fun or(q1: Query<R, C, V>, q2: Query<R, C, V>): Query<R, C, V>?

    }

}
