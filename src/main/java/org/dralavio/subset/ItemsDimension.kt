/*
 * Declares a dimension over rows that exposes an optional mutable row filter.
 */
package org.dralavio.subset

import com.daltevex.common.filter.MutableFilter

interface ItemsDimension<Row, C, V> : Dimension<Row> {

    /**
     * Advanced filter
     */
    val filter: MutableFilter<Row>?

}
