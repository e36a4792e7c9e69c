/*
 * Answers a frame's key, address and count questions from rowIndex and columnIndex, which
 * subclasses supply along with column classes and values. getColumn wraps one column as a series
 * that asks the frame again on each call, so it follows later changes. Listeners sit in a
 * copy-on-write list, and subclasses reach them through notifyDataFrameChanged, which calls them
 * in the order they were added.
 */
package org.dralavio.dataframe

import com.daltevex.common.collection.CollectionFactory
import org.dralavio.series.AbstractSeries
import org.dralavio.series.Series
import kotlin.reflect.KClass

/**
 * Answers keys, addresses and counts from the two indices and keeps the listeners.
 */
abstract class AbstractDataFrame<R, C, V> : DataFrame<R, C, V> {

    private val listeners = CollectionFactory.copyOnWriteArrayList<DataFrameListener<R, C>>()

    override fun rows(): Iterable<R> = rowIndex.keys()

    override fun columns(): Iterable<C> = columnIndex.keys()

    override fun getRowKey(index: Int): R = rowIndex.getKey(index)

    override fun getColumnKey(index: Int): C = columnIndex.getKey(index)

    override fun getRowAddress(row: R): Int = rowIndex.getAddress(row)

    override fun getColumnAddress(column: C): Int = columnIndex.getAddress(column)

    override fun getRowCount(): Int = rowIndex.size

    override fun getColumnCount(): Int = columnIndex.size

    /**
     * Every row reports Any, whatever values it holds.
     */
    override fun getRowClass(row: R): KClass<*>? = Any::class

    /**
     * Uses the key's text, so column key 3 is named "3".
     */
    override fun getColumnName(column: C): String = "$column"

    override fun getColumn(column: C): Series<R, V> = object : AbstractSeries<R, V>() {
        override fun getName(): Any = getColumnName(column)
        override fun getType(): KClass<*> = getColumnClass(column)
        // The unchecked cast passes a null key on to getValueAt unchanged.
        override fun get(key: R?): V? = getValueAt(key as R, column)
        override fun getKey(i: Int): R? = getRowKey(i)
        override fun size(): Int = getRowCount()
        override fun getAddress(key: R?): Int = getRowAddress(key as R)
        override fun keys(): Iterable<R> = rows()
    }

    override fun addDataFrameListener(listener: DataFrameListener<R, C>) {
        listeners.add(listener)
    }

    override fun removeDataFrameListener(listener: DataFrameListener<R, C>) {
        listeners.remove(listener)
    }

    protected fun notifyDataFrameChanged(event: DataFrameEvent<R, C>) {
        for (listener in listeners) {
            listener.dataFrameChanged(event)
        }
    }
}
