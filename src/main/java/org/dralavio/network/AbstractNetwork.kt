/*
 * Joins SimpleGraph, which gets the directed flag (false by default), with Network.
 */
package org.dralavio.network

abstract class AbstractNetwork<Node, Link>(
    directed: Boolean = false
) : SimpleGraph<Node, Link>(directed = directed), Network<Node, Link>
