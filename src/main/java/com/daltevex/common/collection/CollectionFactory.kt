/*
 * Makes lists backed by CopyOnWriteArrayList, whose iterators walk a snapshot of the list.
 */
package com.daltevex.common.collection

import java.util.concurrent.CopyOnWriteArrayList

object CollectionFactory {
    fun <T> copyOnWriteArrayList(): MutableList<T> = CopyOnWriteArrayList()
}
