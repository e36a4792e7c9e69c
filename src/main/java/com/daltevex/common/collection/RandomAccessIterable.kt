/*
 * Lets a list be passed where an iterable that also reports its size is wanted.
 */
package com.daltevex.common.collection

/**
 * An iterable that knows its size.
 */
interface RandomAccessIterable<T> : Iterable<T> {
    val size: Int
}

/**
 * Size, iteration and text all read the live list, so later changes to it show through.
 */
fun <T> List<T>.asRandomAccessIterable(): RandomAccessIterable<T> = object : RandomAccessIterable<T>, Iterable<T> by this {
    override val size: Int
        get() = this@asRandomAccessIterable.size

    override fun toString() = this@asRandomAccessIterable.toString()
}
