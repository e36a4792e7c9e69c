package com.daltevex.common.filter

/**
 * A filter on items that can be changed; nothing in the library calls it yet.
 */
interface MutableFilter<T>
