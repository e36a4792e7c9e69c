/*
 * Receives a dimension's change events and its selected-count changes.
 */
package org.dralavio.subset

interface DimensionListener<Row> {

    fun dimensionChanged(event: DimensionEvent<Row>)

    fun selectedCountChanged()
}
