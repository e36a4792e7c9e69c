package org.dralavio.network

/**
 * Graph interface.
 *
 * User needs to decide how vertices are defined/represented.
 *
 * Notice that this interface does not define methods to remove vertices/edges from
 * a graph.
 */



interface Graph<Vertex, Edge> {
	/**
	 * all vertices in the graph
	 * @return
	 */
	val nodes: Iterable<Vertex>

	/**
	 * all edges in graph
	 * @return
	 */
	val links: Iterable<Edge>

	/**
	 * Given an edge and one of its vertices, returns the other vertex.
	 *
	 * @param link The edge.
	 * @param node the vertex for which the target is to be returned; must be part of {@code link}
	 * @return the other vertex of the edge.
	 */
	fun target(link:Edge, node: Vertex): Vertex

	/**
	 * Endpoints of a link. findComponents on a Network walks from a node to the target of each
	 * link from getLinks.
	 */
	fun getFrom(link:Edge): Vertex

	fun getTo(link:Edge): Vertex

	/**
	 * find the edge between two vertices
	 * @param from vertex
	 * @param to vertex
	 * @return the edge, or null if there is none
	 */
	fun getLink(from: Vertex, to: Vertex): Edge?

	/**
	 * get all edges from node
	 *
	 * @param from vertex
	 * @return
	 */
	 fun getLinks(from: Vertex): Iterable<Edge>

	/**
	 * neighbors of a vertex
	 * @param from
	 * @return
	 */
	fun getNeighbors(from: Vertex): Iterable<Vertex>
}
