/*
 * Link interface, with infix builders: to makes directed links and connect makes undirected ones.
 */
package org.dralavio.network

interface  Link <out A, out B>{
    val from: A
    val to:B
}

infix fun <A, B> A.to(that: B): Link<A, B> = DirectedLink(this, that)

infix fun <A, B> A.connect(that: B): Link<A, B> = UndirectedLink(this, that)

fun <T> Link<T, T>.toList(): List<T> = listOf(from, to)
