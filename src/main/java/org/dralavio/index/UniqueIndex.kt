package org.dralavio.index

/**
 * Keys in a fixed order, each at its own address from 0 to size - 1.
 */
interface UniqueIndex<out K> {

    val size: Int

    fun keys(): Iterable<K>

    /**
     * Expects an address from 0 to size - 1.
     */
    fun getKey(address: Int): K

    /**
     * Returns a negative address for a key that is not in the index.
     */
    fun getAddress(key: @UnsafeVariance K?): Int
}
