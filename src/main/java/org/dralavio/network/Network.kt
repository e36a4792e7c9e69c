/*
 * Network is a Graph that adds no members of its own.
 */
package org.dralavio.network

interface Network<Node, Link> : Graph<Node, Link> {

}
