package com.daltevex.common.selection

/**
 * A set of selected items that tells its listeners which items changed.
 */
interface MutableSelection<T> {

    val selected: Set<T>

    fun isSelected(item: T): Boolean

    fun select(items: Iterable<T>)

    fun deselect(items: Iterable<T>)

    /**
     * Selects exactly these items.
     */
    fun setSelected(items: Iterable<T>)

    fun addSelectionListener(listener: SelectionListener<T>)

    fun removeSelectionListener(listener: SelectionListener<T>)
}

interface SelectionListener<T> {
    /**
     * Called after the change is made, so the event's model already holds the new state of every
     * affected item.
     */
    fun selectionChanged(event: SelectionEvent<T>)
}

/**
 * The items whose state changed, and the selection that now holds their state.
 */
class SelectionEvent<T>(val model: MutableSelection<T>, val affected: Iterable<T>)
