package org.dralavio.network

/**
 * A link that can be walked from either end.
 */
data class UndirectedLink<out A, out B>(
    override val from: A,
    override val to: B,
) : Link<A, B> {

    /**
     * Prints as "a--b".
     */
    override fun toString(): String = "$from--$to"
}
