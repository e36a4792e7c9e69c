/*
 * Keeps the listener list and an optional update timer shared by concrete dimensions, and defers
 * filter recomputation through that timer. Subclasses call scheduleUpdateFilter when their
 * criteria change, then report results with notifyDimensionChanged and notifySelectedCountChanged,
 * which walk the listener list in order. Listeners added weakly are wrapped, and once their target
 * has been collected the wrapper removes itself on its next notification. IndicesIterable maps an
 * index array, read from a supplier on every step, to row keys of a data frame.
 */
package org.dralavio.subset

import com.daltevex.common.collection.CollectionFactory
import com.daltevex.common.collection.WeakReference
import com.daltevex.common.timer.CPTimer
import com.daltevex.common.timer.CPTimerListener
import org.dralavio.dataframe.DataFrame

/**
 * Abstract implementation of [org.dralavio.subset.Dimension].
 */
abstract class AbstractDimension<Row> : Dimension<Row> {

    /**
     * Holds plain listeners and WeakDimensionListener wrappers side by side, so removal has to
     * look inside the wrappers.
     */
    private val listeners = CollectionFactory.copyOnWriteArrayList<DimensionListener<Row>>()

    /**
     * The setter detaches the timer listener from the old timer before attaching it to the new
     * one, so only the current timer can trigger updateFilter.
     */
    override var updateTimer: CPTimer? = null
        set(value) {
            field?.removeTimerListener(updateTimerListener)
            field = value
            field?.addTimerListener(updateTimerListener)
        }

    private val updateTimerListener = object : CPTimerListener {
        override fun timerTriggered() {
            updateFilter()
        }
    }

    protected fun scheduleUpdateFilter() {
        // With no timer set, the safe call yields null and updateFilter runs at once on the
        // caller's thread.
        updateTimer?.restart() ?: updateFilter()
    }

    /**
     * Update filter.
     */
    protected abstract fun updateFilter()

    override fun addDimensionListener(listener: DimensionListener<Row>) {
        listeners.add(listener)
    }

    override fun addWeakDimensionListener(listener: DimensionListener<Row>) {
        // Only the wrapper goes into the list, so the list holds no strong reference that would
        // keep the caller's listener alive.
        val weakListener = WeakDimensionListener(listener)
        listeners.add(weakListener)
    }

    /**
     * Wrappers, which come from the self-removal in WeakDimensionListener, are removed directly; a
     * plain listener is compared with plain entries and with wrapper targets, so it can also
     * remove a listener that was added weakly. If several entries match, only the last one found
     * is removed.
     */
    override fun removeDimensionListener(listener: DimensionListener<Row>) {
        if (listener is WeakDimensionListener) {
            listeners.remove(listener)
        } else {
            var toRemove: DimensionListener<Row>? = null
            for (dimensionListener in listeners) {
                val comparable =
                    if (dimensionListener is WeakDimensionListener) dimensionListener.reference else dimensionListener
                if (listener == comparable) {
                    toRemove = dimensionListener
                }
            }
            if (toRemove != null) {
                listeners.remove(toRemove)
            }
        }
    }

    override fun removeDimensionListeners() {
        listeners.clear()
    }

    protected fun notifyDimensionChanged(event: DimensionEvent<Row>) {
        for (listener in listeners) {
            listener.dimensionChanged(event)
        }
    }

    protected fun notifySelectedCountChanged() {
        for (listener in listeners) {
            listener.selectedCountChanged()
        }
    }

    interface FilteringCallback<R> {
        fun filteringChanged(event: FilteringEvent<R>)
    }

    class FilteringEvent<Row>(val dimension: Dimension<Row>, val filtered: Iterable<Row>, val unfiltered: Iterable<Row>)

    /**
     * Iterates over the row keys of the data frame at the supplied indices.
     *
     * @param R Row
     */
    class IndicesIterable<R>(private val dataFrame: DataFrame<R, *, *>, private val indices: IndicesSupplier) : Iterable<R> {

        /**
         * Wraps a fixed array in a supplier; a null array makes iteration empty.
         */
        constructor(dataFrame: DataFrame<R, *, *>, indices: IntArray?) : this(dataFrame, object : IndicesSupplier {
            override fun get(): IntArray? {
                return indices
            }
        })

        override fun iterator(): Iterator<R> {
            return object : MutableIterator<R> {

                var i: Int = 0

                override fun hasNext(): Boolean {
                    // The supplier is read again on each call, so a position reached under one
                    // array carries over to whatever array the supplier returns next.
                    val v = indices.get()
                    return v != null && i < v.size
                }

                override fun next(): R {
                    return dataFrame.getRowKey(indices.get()!![i++])
                }

                override fun remove() {
                    throw UnsupportedOperationException()
                }
            }
        }

        override fun toString(): String {
            return "IndicesIterable{indices=" + (if (indices.get() != null) indices.get()!!.size else "(null)") + "}"
        }
    }

    fun interface IndicesSupplier {
        fun get(): IntArray?
    }

    private inner class WeakDimensionListener(listener: DimensionListener<Row>) : DimensionListener<Row> {

        private val listenerReference: WeakReference<DimensionListener<Row>>

        internal val reference: DimensionListener<Row>?
            get() = listenerReference.get()

        init {
            listenerReference = WeakReference(listener)
        }

        /**
         * A collected target is dropped at the first notification after collection, not at the
         * moment of collection.
         */
        override fun dimensionChanged(event: DimensionEvent<Row>) {
            val l = reference
            if (l != null) {
                l.dimensionChanged(event)
            } else {
                this@AbstractDimension.removeDimensionListener(this)
            }
        }

        override fun selectedCountChanged() {
            val l = reference
            if (l != null) {
                l.selectedCountChanged()
            } else {
                this@AbstractDimension.removeDimensionListener(this)
            }
        }

        override fun toString(): String {
            return reference?.let { "Weak[$it]" } ?: super.toString()
        }
    }
}
