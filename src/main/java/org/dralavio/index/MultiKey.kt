package org.dralavio.index

/**
 * A key made of several values, equal to another when all its values are equal in order.
 */
class MultiKey(val values: Array<Any?>) {

    /**
     * Element by element and shallow: nested arrays compare by identity.
     */
    override fun equals(other: Any?) = other is MultiKey && values.contentEquals(other.values)

    override fun hashCode() = values.contentHashCode()

    override fun toString() = values.contentToString()
}
