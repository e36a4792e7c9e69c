/*
 * Describes a query over a cuboid. Methods such as drillDown, slice, dice, collapse and order
 * return a Query, while cuboid, groups, aggregations and getValue read the current result.
 * Listeners are told when a query changes, so derived queries such as PivotQuery can recompute.
 */
package org.dralavio.aggregates.query

import org.dralavio.aggregates.aggregation.Aggregation
import org.dralavio.aggregates.cube.Dimensions
import org.dralavio.aggregates.cube.Group
import org.dralavio.aggregates.cuboid.Cuboid
import org.dralavio.dataframe.DataFrame

interface Query {

    val dimensions: Dimensions?

    val groups: List<Any>?

    fun getValue(path: Group?, aggregation: Aggregation<Any>): Any?

    val aggregations: Array<Aggregation<Any>>

    fun drillDown(vararg columns: Any): Query

    fun drillUp(): Query

    /**
     * Slices on a certain level. Each slice removes all values from a given level next to one value.
     */
    fun slice(value: Any?): Query

    /**
     * Dices on certain combination values.
     */
    fun dice(valuesSets: Set<Any>?): Query

    /**
     * Unlike dice, this returns nothing, so it changes the receiver itself.
     */
    fun setDice(valuesSets: Set<Any>)

    fun pivot(aggregation: Aggregation<Any>?, values: Array<Any>?): Query?

    fun pivot(aggregation: Aggregation<Any>?): Query

    fun collapse(): Query

    fun order(vararg aggregations: Aggregation<Any>): Query

    fun on(vararg cuboids: Cuboid): Query

    /**
     * PivotQuery reads this with !!, so a query that is pivoted must have a cuboid.
     */
    val cuboid: Cuboid?

    fun asDataFrame(includeIndex: Boolean): DataFrame<*, *, *>?

    fun addQueryListener(listener: QueryListener)

    fun addWeakQueryListener(listener: QueryListener)

    fun removeQueryListener(listener: QueryListener)

    fun removeQueryListeners()
}
