/*
 * Finds connected components by depth-first search and returns each one as a pair of its node set
 * and its link set. A Network is walked through getLinks and target. Rows of a DataFrame, or items
 * of a List, are first turned into a map from each node to its (neighbour, link) pairs. Each
 * record is added at both of its ends, so link direction is ignored. One visited set, shared
 * across the whole call, lets each node start or join at most one component.
 */
package org.dralavio.network

import org.dralavio.dataframe.DataFrame

fun <Node, Link> Network<Node, Link>.findComponents():List<Pair<Set<Node>, Set<Link>>>{
	val visited = mutableSetOf<Node>()
	val components = mutableListOf<Pair<Set<Node>, Set<Link>>>()

	// A node that was already reached through a link belongs to an earlier component, so it does
	// not start a new one.
	for (node in nodes) {
		if (node !in visited) {
			val nodesInComponent = mutableSetOf<Node>()
			val branchesInComponent = mutableSetOf<Link>()
			dfs(visited, this, node, nodesInComponent, branchesInComponent)
			components.add(Pair(nodesInComponent, branchesInComponent))
		}
	}

	return components

}



fun <Node, Link, R, C, V> DataFrame<R, C, V>.findComponents(
	from: (R) -> Node,
	to: (R) -> Node,
	link: (R) -> Link
): List<Pair<Set<Node>, Set<Link>>> {

	// Example: rows (a,b,x), (b,c,y) and (d,e,z) give the map a:[b/x], b:[a/x, c/y], c:[b/y],
	// d:[e/z], e:[d/z]. The result is ({a,b,c},{x,y}) and then ({d,e},{z}).
	val adjacencyList = toAdjacencyList(this, from, to, link)
	val visited = mutableSetOf<Node>()
	val components = mutableListOf<Pair<Set<Node>, Set<Link>>>()

	// The keys hold both endpoints of every row, so an empty frame returns an empty list.
	for (node in adjacencyList.keys) {
		if (node !in visited) {
			val nodesInComponent = mutableSetOf<Node>()
			val branchesInComponent = mutableSetOf<Link>()
			dfsAdjacency(visited, adjacencyList, node, nodesInComponent, branchesInComponent)
			components.add(Pair(nodesInComponent, branchesInComponent))
		}
	}

	return components
}

fun <Node, Link, R> List<R>.findComponents(
	from: (R) -> Node,
	to: (R) -> Node,
	link: (R) -> Link
): List<Pair<Set<Node>, Set<Link>>> {
	// Build the adjacency list as a map of vertices and their connected vertices
	val adjacencyList = toAdjacencyListFromList(this, from, to, link)


	// Traverse all the vertices and find their connected components
	val visited = mutableSetOf<Node>()
	val components = mutableListOf<Pair<Set<Node>, Set<Link>>>()

	for (node in adjacencyList.keys) {
		if (node !in visited) {
			val nodesInComponent = mutableSetOf<Node>()
			val branchesInComponent = mutableSetOf<Link>()
			dfsAdjacencyFromList(visited, adjacencyList, node, nodesInComponent, branchesInComponent)
			components.add(Pair(nodesInComponent, branchesInComponent))
		}
	}

	return components
}


// Helper function to perform depth-first search to find connected vertices
private fun <Node, Link> dfs(
	visited: MutableSet<Node>,
	network: Network<Node, Link>,
	node: Node,
	nodesInComponent: MutableSet<Node>,
	branchesInComponent: MutableSet<Link>
) {
	// The visited check runs on entry to each call, so cycles and links back to the parent stop
	// here. Recursion depth grows with the size of the component.
	if (node in visited) return
	visited.add(node)
	nodesInComponent.add(node)

	for (link in network.getLinks(node)) {
		// The link is recorded before the neighbour's visited check, so links that close cycles
		// are collected too.
		branchesInComponent.add(link)
		val neighbor = network.target(link, node)
		dfs(visited, network, neighbor, nodesInComponent, branchesInComponent)
	}
}

private fun <Node, Link, R, C, V> toAdjacencyList(
	dataFrame: DataFrame<R, C, V>,
	from: (R) -> Node,
	to: (R) -> Node,
	link: (R) -> Link,
): Map<Node, MutableList<Pair<Node, Link>>> {

	val adjacencyList = mutableMapOf<Node, MutableList<Pair<Node, Link>>>()

	for (edge in dataFrame.rows()) {
		val fromNode: Node = from(edge)
		val toNode: Node = to(edge)
		val linkValue: Link = link(edge)
		// Each row is stored at both endpoints, so the walk can reach it from either side. A
		// self-loop row adds two entries to the same list.
		adjacencyList.getOrPut(fromNode) { mutableListOf() }.add(Pair(toNode, linkValue))
		adjacencyList.getOrPut(toNode) { mutableListOf() }.add(Pair(fromNode, linkValue)) // for undirected graphs
	}

	return adjacencyList
}

private fun <Node, Link, R> toAdjacencyListFromList(
	list: List<R>,
	from: (R) -> Node,
	to: (R) -> Node,
	link: (R) -> Link
): Map<Node, MutableList<Pair<Node, Link>>> {
	val adjacencyList = mutableMapOf<Node, MutableList<Pair<Node, Link>>>()

	for (edge in list) {
		val fromNode = from(edge)
		val toNode = to(edge)
		val linkValue = link(edge)
		adjacencyList.getOrPut(fromNode) { mutableListOf() }.add(Pair(toNode, linkValue))
		adjacencyList.getOrPut(toNode) { mutableListOf() }
			.add(Pair(fromNode, linkValue)) // for undirected graphs
	}

	return adjacencyList
}

private fun <Node, Link> dfsAdjacency(
	visited: MutableSet<Node>,
	adjacencyList: Map<Node, List<Pair<Node, Link>>>,
	node: Node,
	nodesInComponent: MutableSet<Node>,
	branchesInComponent: MutableSet<Link>
) {
	if (node in visited) return
	visited.add(node)
	nodesInComponent.add(node)

	// Every node reached is a key, because each row adds both of its ends, so the empty fallback
	// is not needed for those nodes.
	for ((neighbor, link) in adjacencyList[node] ?: emptyList()) {
		// The link set merges equal link values that come from different rows.
		branchesInComponent.add(link)
		dfsAdjacency(visited, adjacencyList, neighbor, nodesInComponent, branchesInComponent)
	}
}

private fun <Node, Link> dfsAdjacencyFromList(
	visited: MutableSet<Node>,
	adjacencyList: Map<Node, List<Pair<Node, Link>>>,
	node: Node,
	nodesInComponent: MutableSet<Node>,
	branchesInComponent: MutableSet<Link>
) {
	// This is the same walk as dfsAdjacency, over the map built from a list.
	if (node in visited) return
	visited.add(node)
	nodesInComponent.add(node)
	for ((neighbor, link) in adjacencyList[node] ?: emptyList()) {
		branchesInComponent.add(link)
		dfsAdjacencyFromList(visited, adjacencyList, neighbor, nodesInComponent, branchesInComponent)
	}
}

/*
The toAdjacencyListFromList function takes in a list of elements of type R, along with three functions for
extracting the from vertex, to vertex, and edge label from each element.
It returns a map where each vertex is mapped to a list of pairs representing its adjacent vertices and their associated edge labels.
*/
