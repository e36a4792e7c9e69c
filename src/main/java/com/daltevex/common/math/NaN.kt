/*
 * Tests doubles and floats for NaN or infinity with Kotlin's own checks.
 */
package com.daltevex.common.math

fun isNaN(value: Double) = value.isNaN()

fun isNaN(value: Float) = value.isNaN()

fun isInfinite(value: Double) = value.isInfinite()

fun isInfinite(value: Float) = value.isInfinite()
