/*
 * Wraps java.math.BigDecimal as a Number that can only be made through the factory methods, which
 * round a double or float to a MathContext's precision. Every conversion, comparison and text form
 * passes straight to the wrapped value.
 */
package com.daltevex.common.math.big

typealias MathContext = java.math.MathContext

typealias RoundingMode = java.math.RoundingMode

/**
 * A decimal number, kept as a java.math.BigDecimal.
 */
class BigDecimal private constructor(private val value: java.math.BigDecimal) : Number() {

    companion object {
        /**
         * The JDK constructor takes the binary value exactly, then rounds. A float widened to
         * double keeps its binary value, so 0.1f starts as 0.100000001490116... and only becomes
         * 0.100 when rounded to three digits.
         */
        fun of(value: Double, mathContext: MathContext) = BigDecimal(java.math.BigDecimal(value, mathContext))

        fun of(value: Float, mathContext: MathContext) = of(value.toDouble(), mathContext)
    }

    fun stripTrailingZeros() = BigDecimal(value.stripTrailingZeros())

    fun toPlainString(): String = value.toPlainString()

    override fun toByte() = value.toByte()
    override fun toDouble() = value.toDouble()
    override fun toFloat() = value.toFloat()
    override fun toInt() = value.toInt()
    override fun toLong() = value.toLong()
    override fun toShort() = value.toShort()

    /**
     * Uses java.math.BigDecimal equality, which counts scale, so 1.0 and 1.00 differ unless
     * stripTrailingZeros is applied first.
     */
    override fun equals(other: Any?) = other is BigDecimal && value == other.value
    override fun hashCode() = value.hashCode()
    override fun toString() = value.toString()
}
