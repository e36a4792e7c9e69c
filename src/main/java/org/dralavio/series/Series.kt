package org.dralavio.series

import kotlin.reflect.KClass

/**
 * Named values of one type, each under a key.
 */
interface Series<out K, out V> {

    fun getName(): Any

    fun getType(): KClass<*>

    /**
     * UnsafeVariance lets the covariant K appear as a parameter type here.
     */
    operator fun get(key: @UnsafeVariance K?): V?

    fun getKey(i: Int): K?

    fun size(): Int

    fun getAddress(key: @UnsafeVariance K?): Int

    fun keys(): Iterable<K>
}
