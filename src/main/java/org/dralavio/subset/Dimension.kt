package org.dralavio.subset

import com.daltevex.common.timer.CPTimer

/**
 * A view on the rows of a SubsetDataFrame that can filter them and be told of the filters of the
 * other dimensions.
 */
interface Dimension<Row> {

    /**
     * May be null, so callers that show or key by the name must handle that.
     */
    fun getName(): String?

    /**
     * With a timer, filter changes are applied once its delay has passed; without one, at once.
     */
    var updateTimer: CPTimer?

    /**
     * Takes the row addresses that every other dimension lets through; null when they let all
     * rows through.
     */
    fun reduce(otherActiveIndices: IntArray?)

    fun addDimensionListener(listener: DimensionListener<Row>)

    fun addWeakDimensionListener(listener: DimensionListener<Row>)

    fun removeDimensionListener(listener: DimensionListener<Row>)

    fun removeDimensionListeners()
}
