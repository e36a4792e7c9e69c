/*
 * Builds links a->b, c->b and d-e plus a lone node f, as an undirected and a directed network, and
 * checks how findComponents groups nodes with the links among them. It also checks that rows of a
 * frame or a list form components in both directions, read through key functions for the two ends
 * and a link id. The last test checks how adjacency lists and links print.
 */
package org.dralavio.network

import kotlin.test.Test
import kotlin.test.assertEquals
import org.dralavio.dataframe.DataFrame
import org.dralavio.json.readJson

class FindComponentsTest {

    /**
     * Net only fixes the node and link types, so everything tested comes from AbstractNetwork.
     */
    private class Net(directed: Boolean) : AbstractNetwork<String, Link<String, String>>(directed)

    private val ab = "a" to "b"
    private val cb = "c" to "b"
    /**
     * The printing test expects ab to print as a->b and de as d--e.
     */
    private val de = "d" connect "e"

    private fun net(directed: Boolean) = Net(directed).apply {
        addLink(ab)
        addLink(cb)
        addLink(de)
        addNode("f")
    }

    /**
     * From b the undirected walk reaches both a and c. getLink("b", "c") finds cb though it was
     * added as c to b, and getTo(cb) is still b.
     */
    @Test
    fun undirectedNetworkWalksLinksFromEitherEnd() {
        val net = net(false)
        assertEquals(listOf(Pair(setOf("a", "b", "c"), setOf(ab, cb)), Pair(setOf("d", "e"), setOf(de)), Pair(setOf("f"), emptySet<Link<String, String>>())),
            net.findComponents())
        assertEquals(listOf("a", "c"), net.getNeighbors("b").toList())
        assertEquals(cb, net.getLink("b", "c"))
        assertEquals("b", net.getTo(cb))
    }

    /**
     * A directed walk from a reaches b, but c leads into b only, so it gets a component of its own
     * and getLink("b", "c") is null. getNeighbors("e") still gives d.
     */
    @Test
    fun directedNetworkFollowsLinksForwardButConnectBothWays() {
        val net = net(true)
        assertEquals(listOf(Pair(setOf("a", "b"), setOf(ab)), Pair(setOf("c"), setOf(cb)), Pair(setOf("d", "e"), setOf(de)),
            Pair(setOf("f"), emptySet<Link<String, String>>())), net.findComponents())
        assertEquals(null, net.getLink("b", "c"))
        assertEquals(listOf("d"), net.getNeighbors("e").toList())
    }

    @Test
    fun rowsOfAFrameOrListAreLinksBothWays() {
        val frame = DataFrame.readJson("""{"data": [{"from": "a", "to": "b", "id": 1}, {"from": "c", "to": "b", "id": 2},
            {"from": "d", "to": "e", "id": 3}]}""")
        // Each component's link set holds the id values of its rows.
        val expected = listOf(Pair(setOf("a", "b", "c"), setOf(1, 2)), Pair(setOf("d", "e"), setOf(3)))
        assertEquals(expected, frame.findComponents({ frame.getValueAt(it, "from") }, { frame.getValueAt(it, "to") }, { frame.getValueAt(it, "id") }))
        val list = listOf(Triple("a", "b", 1), Triple("c", "b", 2), Triple("d", "e", 3))
        assertEquals(expected, list.findComponents({ it.first }, { it.second }, { it.third }))
    }

    @Test
    fun adjacencyListPrints() {
        val list = AdjacencyList(AdjacencyList.Entry("a", AdjacencyList.Link("b"), AdjacencyList.Link("c", 5)),
            AdjacencyList.Entry("b", AdjacencyList.Entry.links("a")))
        // A Link given a second value prints it after a slash, as c/5.
        assertEquals("AdjacencyList(Entry(a, links[b, c/5]), Entry(b, links[a]))", list.toString())
        assertEquals("a->b, d--e", listOf(ab, de).joinToString())
    }
}
