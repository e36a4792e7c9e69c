/*
 * Presents a Query as a data frame whose rows are the query's groups. Its columns are the
 * dimension path entries, when includeIndex is set, followed by one column per aggregation. Row
 * and column indexes are built lazily from the query and cached. A listener registered in init
 * clears both caches and fires a DataFrameEvent when the query reports a change, so the next
 * access rebuilds them from the new query. Each OLAP operation (drill, slice, dice, collapse,
 * order, pivot, on) asks the query for a derived query and wraps it in a new QueryDataFrame with
 * the same includeIndex, leaving this frame unchanged.
 */
package org.dralavio.aggregates.query

import kotlin.reflect.KClass
import org.dralavio.aggregates.AggregateDataFrame
import org.dralavio.aggregates.aggregation.Aggregation
import org.dralavio.aggregates.cube.Group
import org.dralavio.aggregates.cuboid.Cuboid
import org.dralavio.dataframe.AbstractDataFrame
import org.dralavio.dataframe.DataFrame
import org.dralavio.dataframe.DataFrameEvent
import org.dralavio.dataframe.ReIndexRecipe
import org.dralavio.dataframe.ReIndexedDataFrame
import org.dralavio.index.DefaultUniqueIndex
import org.dralavio.index.MultiKey
import org.dralavio.index.UniqueIndex
import org.dralavio.series.AbstractSeries
import org.dralavio.series.Series

class QueryDataFrame<C>(private val query: Query, private val includeIndex: Boolean) : AbstractDataFrame<Group, String, Any>(), AggregateDataFrame<C> {
    /**
     * Held in a field so the listener object stays referenced for as long as this frame exists; it
     * is registered in init.
     */
    private val queryListener: QueryListener
    /**
     * Null means not yet built or invalidated by a query change; the next rowIndex access rebuilds
     * it.
     */
    private var cacheRowIndex: UniqueIndex<Group>? = null

    override val rowIndex: UniqueIndex<Group>
        get() = getCacheRowIndex()!!

    /**
     * Null until first use or after a query change; columnIndex rebuilds it on demand.
     */
    private var cacheColumnIndex: UniqueIndex<String>? = null

    override val columnIndex: UniqueIndex<String>
        get() = getCacheColumnIndex()!!

    override val cuboid: Cuboid?
        get() = query.cuboid

    init {
        queryListener = object : QueryListener {
            override fun queryChanged() {
                // Caches are cleared before notifying, so listeners that read the frame during the
                // event get indexes rebuilt from the changed query.
                cacheRowIndex = null
                cacheColumnIndex = null
                notifyDataFrameChanged(DataFrameEvent(emptyList(), null, true))
            }
        }
        query.addWeakQueryListener(queryListener)
    }

    private fun getCacheRowIndex(): UniqueIndex<Group>? {
        if (cacheRowIndex == null) {
            // Groups are copied in iteration order, so row addresses match the positions getRowKey
            // reads from query.groups.
            val groups = arrayOfNulls<Group>(query.groups!!.size)
            var i = 0
            for (g in query.groups!!) {
                groups[i++] = g as Group
            }
            cacheRowIndex = DefaultUniqueIndex(*groups) as UniqueIndex<Group>
        }
        return cacheRowIndex
    }

    private fun getCacheColumnIndex(): UniqueIndex<String>? {
        if (cacheColumnIndex == null) {
            // Keys come from getColumnKey in address order, so dimensions come first and
            // aggregations after; the count comes from the current query.
            val names = Array(getColumnCount()) { c -> getColumnKey(c) }
            cacheColumnIndex = DefaultUniqueIndex(*names)
        }
        return cacheColumnIndex
    }

    override fun drillDown(vararg columns: C): AggregateDataFrame<C> {
        // The derived frame registers its own listener on the new query, while this frame stays
        // bound to the original.
        return QueryDataFrame(query.drillDown(*columns), includeIndex)
    }

    override fun drillUp(): AggregateDataFrame<C> {
        return QueryDataFrame(query.drillUp(), includeIndex)
    }

    override fun slice(value: Any?): AggregateDataFrame<C> {
        return QueryDataFrame(query.slice(value), includeIndex)
    }

    override fun dice(valuesSets: Set<Any>?): AggregateDataFrame<C> {
        return QueryDataFrame(query.dice(valuesSets), includeIndex)
    }

    override fun collapse(): AggregateDataFrame<C> {
        return QueryDataFrame(query.collapse(), includeIndex)
    }

    override fun order(vararg aggregations: Aggregation<Any>): AggregateDataFrame<C> {
        return QueryDataFrame(query.order(*aggregations), includeIndex)
    }

    override fun pivot(aggregation: Aggregation<Any>?): AggregateDataFrame<C> {
        return QueryDataFrame(query.pivot(aggregation), includeIndex)
    }

    override fun on(vararg cuboids: Cuboid): AggregateDataFrame<C> {
        return QueryDataFrame(query.on(*cuboids), includeIndex)
    }

    override fun getRowClass(row: Group?): KClass<*>? {
        return Any::class
    }

    override fun getColumnClass(column: String?): KClass<out Any> {
        // Address layout example: with two dimension entries and three aggregations, addresses 0
        // and 1 are dimensions, and address 3 maps to aggregation 1 after 2 is subtracted.
        var columnIndex = this.columnIndex.getAddress(column!!)
        return if (columnIndex >= 0) {
            if (includeIndex) {
                if (columnIndex < query.dimensions!!.path.size) {
                    val column = query.dimensions!!.path[columnIndex]
                    // A dimension's class is read from the cube's source data frame, keyed by the
                    // dimension entry.
                    val dataFrame = query.cuboid!!.cube!!.dataFrame
                    return dataFrame.getColumnClass(column) as KClass<out Any>
                }
                columnIndex -= query.dimensions!!.path.size
            }
            query.aggregations[columnIndex].getType()
        } else {
            // Column names not in the index (address below zero) fall back to Any instead of
            // failing.
            Any::class
        }
    }

    override fun getValueAt(path: Group?, column: String?): Any? {
        var columnIndex: Int? = this.columnIndex.getAddress(column!!)
        return if (columnIndex!! >= 0) {
            if (path == null) {
                System.out.println("QueryDataFrame: path is null")
            }
            if (includeIndex) {
                // A dimension column reads from the group path, and a null group gives null. An
                // aggregation column instead passes the group, even null, on to query.getValue.
                if (columnIndex < query.dimensions!!.path.size) {
                    // Translate the dimension column into its position within the group path
                    if (query.dimensions != null) {
                        val dimension = query.dimensions!!.path[columnIndex]
                        // A column's position among the dimension columns can differ from its
                        // position in the group path, so getIndex maps one to the other.
                        columnIndex = query.dimensions!!.getIndex(dimension)
                    }
                    return if (path != null) path.getPath(columnIndex!!) else null
                }
                columnIndex -= query.dimensions!!.path.size
            }
            query.getValue(path, query.aggregations[columnIndex])
        } else {
            // Column names not in the index give null.
            null
        }
    }

    fun getRow(row: Group?): Series<String, *>? {
        return null
    }

    override fun getColumn(column: String?): Series<Group, Any> {
        var columnIndex = this.columnIndex.getAddress(column!!)
        if (includeIndex) {
            // A dimension column gets a series that reads group paths. Otherwise the address is
            // shifted past the dimension columns to select the aggregation.
            if (columnIndex < query.dimensions!!.path.size) {
                val dataFrame = query.cuboid!!.cube!!.dataFrame as DataFrame<Group, String, Any>
                return DimensionSeries(dataFrame, column, columnIndex)
            }
            columnIndex -= query.dimensions!!.path.size
        }
        return AggregationSeries(query.aggregations[columnIndex], column)
    }

    override fun rows(): Iterable<Group> {
        return query.groups as Iterable<Group>
    }

    override fun columns(): Iterable<String> {
        return columnIndex.keys()
    }

    override fun getRowKey(index: Int): Group? {
        val groups = query.groups as List<Group>
        // Out-of-range indices, negatives included, give null instead of throwing.
        return if (index >= 0 && index < groups.size) groups[index] else null
    }

    override fun getColumnKey(index: Int): String {
        var index = index
        if (includeIndex) {
            if (index < query.dimensions!!.path.size) {
                // Dimension column names are the string form of the path entry, and the lookups by
                // name in getColumnClass and getValueAt resolve that same string.
                return query.dimensions!!.path[index].toString()
            }
            index -= query.dimensions!!.path.size
        }
        return query.aggregations[index].getName()!!
    }

    override fun getRowAddress(row: Group?): Int {
        return rowIndex.getAddress(row!!)
    }

    override fun getColumnAddress(column: String?): Int {
        return columnIndex.getAddress(column!!)
    }

    override fun getRowCount(): Int {
        return query.groups!!.size
    }

    override fun getColumnCount(): Int {
        // E.g. two dimension entries and three aggregations give five columns with includeIndex
        // and three without.
        return if (includeIndex) query.dimensions!!.path.size + query.aggregations.size else query.aggregations.size
    }

    fun reindexRowsUsingColumns(vararg rows: String): DataFrame<MultiKey, String, Any> {
        // Builds a frame whose row keys combine, for each group, the values of the named columns,
        // while keeping this frame's columns.
        return ReIndexedDataFrame(this, object : ReIndexRecipe<MultiKey, String> {
            override fun buildRowIndex(): UniqueIndex<MultiKey> {
                var r = 0
                // Sized by getRowCount and filled from rows(); both read query.groups, so every
                // slot is set before requireNoNulls checks them.
                val keys = arrayOfNulls<MultiKey>(getRowCount())
                for (row in this@QueryDataFrame.rows()) {
                    val values = arrayOfNulls<Any>(rows.size)
                    var c = 0
                    for (column in rows) {
                        // Key components follow the order in which the column names were given.
                        values[c++] = getValueAt(row, column)
                    }
                    val key = MultiKey(values)
                    keys[r++] = key
                }
                return DefaultUniqueIndex(*keys.requireNoNulls())
            }

            override fun buildColumnIndex(): UniqueIndex<String> {
                // Reuses this frame's column index, so columns keep their names and order.
                return columnIndex
            }
        })
    }

    fun join(series: Series<*, *>?, columns: Array<String>?): DataFrame<*, *, *>? {
        return null
    }

    private inner class DimensionSeries(private val dataFrame: DataFrame<Group, String, Any>, private val column: String, private val columnIndex: Int) : AbstractSeries<Group, Any>() {
        override fun getName(): Any {
            return column
        }

        override fun getType(): KClass<out Any> {
            // Looked up in the cube's source frame on every call rather than stored.
            return dataFrame.getColumnClass(column) as KClass<out Any>
        }

        override fun get(key: Group?): Any? {
            // Reads the group path at the position given at construction; a null group yields
            // null.
            return if (key != null) key.getPath(columnIndex) else null
        }

        override fun getKey(i: Int): Group? {
            // Key, size, address and key iteration delegate to the enclosing frame, so the series
            // follows the frame's current rows after a query change.
            return getRowKey(i)
        }

        override fun size(): Int {
            return getRowCount()
        }

        override fun getAddress(key: Group?): Int {
            return getRowAddress(key)
        }

        override fun keys(): Iterable<Group> {
            return rows()
        }

        fun <L> reindex(vararg keys: L): Series<L, Any>? {
            return null
        }

        fun head(count: Int): Series<Group, Any>? {
            return null
        }

        fun tail(count: Int): Series<Group, Any>? {
            return null
        }
    }

    private inner class AggregationSeries(private val aggregation: Aggregation<Any>, private val column: String) : AbstractSeries<Group, Any>() {
        override fun getName(): Any {
            return column
        }

        override fun getType(): KClass<Any> {
            // The aggregation's own type, as getColumnClass reports it.
            return aggregation.getType() as KClass<Any>
        }

        override fun get(key: Group?): Any? {
            // Asks the query for the value on every lookup, with no caching in the series.
            return query.getValue(key, aggregation)
        }

        override fun getKey(i: Int): Group? {
            // Row access delegates to the enclosing frame, the same way as in DimensionSeries.
            return getRowKey(i)
        }

        override fun size(): Int {
            return getRowCount()
        }

        override fun getAddress(key: Group?): Int {
            return getRowAddress(key)
        }

        override fun keys(): Iterable<Group> {
            return rows()
        }

        fun <L> reindex(vararg keys: L): Series<L, Any>? {
            return null
        }

        fun head(count: Int): Series<Group, Any>? {
            return null
        }

        fun tail(count: Int): Series<Group, Any>? {
            return null
        }
    }
}
