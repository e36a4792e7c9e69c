/*
 * Stores the selection in a LinkedHashSet and sends listeners one event per change, holding only
 * the items whose state actually flipped. select, deselect and setSelected each build that list
 * from the results of the set's add and remove, and notify drops empty lists. Listeners sit in a
 * copy-on-write list, so a listener can be added or removed while an event is being delivered.
 */
package com.daltevex.common.selection

import com.daltevex.common.collection.CollectionFactory

/**
 * Keeps the selected items in the order they were selected; a change that touches no item tells
 * no listener.
 */
class SimpleSelection<T> : MutableSelection<T> {

    private val items = LinkedHashSet<T>()
    private val listeners = CollectionFactory.copyOnWriteArrayList<SelectionListener<T>>()

    override val selected: Set<T>
        get() = items.toSet()

    override fun isSelected(item: T) = item in items

    /**
     * add returns false for an item that is already selected, so such items and repeats are left
     * out of the event.
     */
    override fun select(items: Iterable<T>) = notify(items.filter { this.items.add(it) })

    override fun deselect(items: Iterable<T>) = notify(items.filter { this.items.remove(it) })

    override fun setSelected(items: Iterable<T>) {
        val wanted = items.toSet()
        val removed = this.items.filter { it !in wanted }
        this.items.removeAll(removed.toSet())
        // For example, with {a, b} selected, setSelected([b, c]) removes a, adds c and sends [a,
        // c].
        notify(removed + wanted.filter { this.items.add(it) })
    }

    override fun addSelectionListener(listener: SelectionListener<T>) {
        listeners.add(listener)
    }

    override fun removeSelectionListener(listener: SelectionListener<T>) {
        listeners.remove(listener)
    }

    private fun notify(affected: List<T>) {
        if (affected.isNotEmpty()) {
            val event = SelectionEvent(this, affected)
            for (listener in listeners) {
                listener.selectionChanged(event)
            }
        }
    }
}
