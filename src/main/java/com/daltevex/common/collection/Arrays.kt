package com.daltevex.common.collection

/**
 * Both overloads pass straight to System.arraycopy, which also handles overlapping ranges in one
 * array.
 */
fun arraycopy(src: BooleanArray, srcPos: Int, dest: BooleanArray, destPos: Int, length: Int) =
    System.arraycopy(src, srcPos, dest, destPos, length)

fun arraycopy(src: IntArray, srcPos: Int, dest: IntArray, destPos: Int, length: Int) =
    System.arraycopy(src, srcPos, dest, destPos, length)

/**
 * As java.util.Arrays.binarySearch: the key's index in the sorted array, or -(insertion point) - 1.
 */
fun binarySearch(array: IntArray, key: Int): Int = java.util.Arrays.binarySearch(array, key)
