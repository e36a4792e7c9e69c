/*
 * Turns the values of the source query's innermost level into columns. The rows are the groups of
 * the source cuboid drilled up one level. Each column is an aggregation that drills a row group
 * down to one value and then applies the wrapped aggregation. A listener on the source sets the
 * dirty flag and passes the change on. Reading cuboid, aggregations or groups then calls run()
 * again.
 */
package org.dralavio.aggregates.query

import com.daltevex.common.collection.sort
import kotlin.reflect.KClass
import org.dralavio.aggregates.aggregation.AbstractAggregation
import org.dralavio.aggregates.aggregation.Aggregation
import org.dralavio.aggregates.cube.Dimensions
import org.dralavio.aggregates.cube.Group
import org.dralavio.aggregates.cuboid.Cuboid

class PivotQuery : AbstractQuery {

    private val query: Query
    private val aggregation: Aggregation<Any>
    /**
     * These are the values to pivot on, used in the order given. When null, they are taken from
     * the source cuboid's values and sorted on each run.
     */
    private var columns: Array<Any?>?

    val queryListener: QueryListener

    // The result is recomputed lazily whenever the underlying query has changed.
    override var cuboid: Cuboid? = null

        get() {
            if (isDirty) {
                run()
            }
            return field
        }

    override var aggregations = emptyArray<Aggregation<Any>>()

        get() {
            if (isDirty) {
                run()
            }
            return field
        }

    override var groups: List<Group>? = null

        get() {
            if (isDirty) {
                run()
            }
            return field
        }

    constructor(query: Query, aggregation: Aggregation<Any>) : super() {
        this.query = query
        this.aggregation = aggregation
        this.columns = null

        // This field keeps a reference to the listener that is registered with
        // addWeakQueryListener, for as long as the pivot exists.
        this.queryListener = object : QueryListener {
            override fun queryChanged() {
                isDirty = true
                notifyQueryChanged()
            }
        }

        query.addWeakQueryListener(queryListener)
    }

    constructor(query: Query, aggregation: Aggregation<Any>, columns: Array<Any?>?) : super() {
        this.query = query
        this.aggregation = aggregation
        this.columns = columns

        this.queryListener = object : QueryListener {
            override fun queryChanged() {
                isDirty = true
                notifyQueryChanged()
            }
        }

        query.addWeakQueryListener(queryListener)
    }

    private fun run() {
        // The flag is cleared first, so a change the source reports during the run sets it again
        // and causes another run on the next read.
        isDirty = false

        // The !! fails with NullPointerException if the source has no cuboid or drillUp returns
        // null.
        val cuboid = query.cuboid!!.drillUp()!!

        val groups = ArrayList<Group>()
        for (group in cuboid.groups!!) {
            groups.add(group)
        }

        // Without explicit columns, the distinct values are used, sorted with nulls last
        val columns: Array<Any?> = this.columns ?: query.cuboid!!.values!!.toTypedArray<Any?>().also {
            it.sort(nullsLast(Comparator<Any> { o1, o2 -> (o1 as Comparable<Any>).compareTo(o2) }))
        }

        val aggregations = arrayOfNulls<Aggregation<Any>>(columns.size)
        for (i in columns.indices) {
            val value = columns[i]
            // Every slot is filled here, so requireNoNulls below always succeeds.
            aggregations[i] = PivotAggregation(value, aggregation)
        }

        this.cuboid = cuboid
        this.groups = groups
        this.aggregations = aggregations.requireNoNulls()
    }

    override fun getValue(path: Group?, aggregation: Aggregation<Any>): Any? {
        // This is evaluated against the source cuboid, not this pivot's drilled-up or diced one.
        // For a column, PivotAggregation drills the row group down to the column's value.
        return aggregation.compute(query.cuboid, path)
    }

    override val dimensions: Dimensions?
        get() = query.dimensions!!.drillUp()

    private class PivotAggregation(
            private val value: Any?,
            private val aggregation: Aggregation<Any>
    ) : AbstractAggregation<Any>() {

        override val type: KClass<Any>
            get() = aggregation.type

        override fun compute(cuboid: Cuboid?, group: Group?): Any? {
            // The result is null when group is null or drillDown returns null.
            return group?.drillDown(value)?.let { aggregation.compute(cuboid, it) }
        }

        override fun toString(): String {
            // This text serves as the column header, and a null column value gives "null".
            return value.toString()
        }
    }

    override fun setDice(valuesSets: Set<Any>) {
        // Reading cuboid brings the pivot up to date first, so the diced cuboid is kept until the
        // source query changes.
        this.cuboid = cuboid!!.dice(valuesSets)
        // Listeners then recompute from the diced cuboid.
        notifyQueryChanged()
    }

}
