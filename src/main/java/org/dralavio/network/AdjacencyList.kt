/*
 * Holds adjacency data as plain values. Each Entry pairs a node with its Links, and each Link
 * names a neighbour node and an optional label. Vararg constructors and Entry.links build these
 * from bare values.
 */
package org.dralavio.network

data class AdjacencyList<V, L>(
    val entries: List<Entry<V, L>>,
) {
    constructor(vararg entries: Entry<V, L>) : this(
        entries=entries.asList())


    data class Entry<out V, out L>(
        val node: V,
        val links: List<Link<V, L>> = listOf(),
    ) {
        constructor(node: V, vararg links: Link<V, L>) : this(node = node, links = links.asList())

        override fun toString(): String =
            "Entry($node, links[${links.joinToString()}])"

        companion object{
            /**
             * The Links built here have no label, so their label type is Any? and each label is
             * null.
             */
            fun <V> links(vararg linkValues: V): List<Link<V, Any?>> = linkValues.map({n:V-> Link(n) })
        }
    }

    data class Link<out V, out L>(
        val node: V,
        val label: L? = null,
    ) {
        /**
         * A Link with no label prints as just its node, for example b; with a label it prints as
         * b/x.
         */
        override fun toString(): String =
            if (label == null) {
                node.toString()
            } else {
                "$node/$label"
            }
    }

    override fun toString(): String =
        "AdjacencyList(${entries.joinToString()})"
}
