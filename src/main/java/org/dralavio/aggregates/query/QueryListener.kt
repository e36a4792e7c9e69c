/*
 * Callback interface whose queryChanged is invoked when a query changes.
 */
package org.dralavio.aggregates.query

interface QueryListener {
    fun queryChanged()
}
