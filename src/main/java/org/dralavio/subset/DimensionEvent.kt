package org.dralavio.subset

/**
 * The rows that a change filtered out and the rows it let through again; both are null when the
 * dimension was rebuilt.
 */
class DimensionEvent<Row>(val dimension: Dimension<Row>, val filtered: Iterable<Row>?, val unfiltered: Iterable<Row>?)
