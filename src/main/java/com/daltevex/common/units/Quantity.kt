package com.daltevex.common.units

/**
 * An amount in a unit, such as 5 kg.
 */
data class Quantity<U>(val amount: Number, val unit: U) {
    /**
     * Prints the amount, then the unit, such as 5 kg.
     */
    override fun toString() = "$amount $unit"
}
