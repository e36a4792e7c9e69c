/*
 * A Link that prints its direction, for example a->b.
 */
package org.dralavio.network

data class DirectedLink<out A,out B>(
    override val from: A,
    override val to: B,
):
    Link<A,B>{

    override fun toString():String = "$from->$to"
}
