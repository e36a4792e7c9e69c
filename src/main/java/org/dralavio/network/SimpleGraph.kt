package org.dralavio.network

/**
 * Nodes and links kept in the order they were added. A link leaves its from node; it also leaves
 * its to node when the graph is undirected or the link is an UndirectedLink.
 */
open class SimpleGraph<Node, Link>(val directed: Boolean = false) : Graph<Node, Link> {

    private val adjacency = LinkedHashMap<Node, MutableList<Link>>()
    private val ends = LinkedHashMap<Link, Pair<Node, Node>>()

    override val nodes: Iterable<Node>
        get() = adjacency.keys

    override val links: Iterable<Link>
        get() = ends.keys

    fun addNode(node: Node) {
        adjacency.getOrPut(node) { mutableListOf() }
    }

    fun addLink(from: Node, to: Node, link: Link) {
        addNode(from)
        addNode(to)
        ends[link] = Pair(from, to)
        adjacency.getValue(from).add(link)
        // A self-loop is listed once, so getLinks does not report it twice.
        if ((!directed || link is UndirectedLink<*, *>) && from != to) {
            adjacency.getValue(to).add(link)
        }
    }

    override fun target(link: Link, node: Node): Node {
        val (from, to) = ends.getValue(link)
        // The other end from node; for a self-loop, the node itself.
        return if (from == node) to else from
    }

    override fun getFrom(link: Link): Node = ends.getValue(link).first

    override fun getTo(link: Link): Node = ends.getValue(link).second

    /**
     * The first link, in adding order, that reaches to.
     */
    override fun getLink(from: Node, to: Node): Link? = getLinks(from).firstOrNull { target(it, from) == to }

    /**
     * Unknown nodes have no links rather than throwing.
     */
    override fun getLinks(from: Node): Iterable<Link> = adjacency[from] ?: emptyList()

    override fun getNeighbors(from: Node): Iterable<Node> = getLinks(from).map { target(it, from) }
}

/**
 * Adds a link made with to or connect between its own from and to nodes.
 */
fun <Node> SimpleGraph<Node, Link<Node, Node>>.addLink(link: Link<Node, Node>) = addLink(link.from, link.to, link)
