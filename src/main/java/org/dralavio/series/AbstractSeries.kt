/*
 * Gives every series a short text form with its name and size.
 */
package org.dralavio.series

abstract class AbstractSeries<K, V> : Series<K, V> {

    override fun toString() = "Series{name=${getName()}, size=${size()}}"
}
