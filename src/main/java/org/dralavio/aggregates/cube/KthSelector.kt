/*
 * Names Apache Commons Math's selector of an array's k-th smallest element.
 */
package org.dralavio.aggregates.cube

typealias KthSelector = org.apache.commons.math3.util.KthSelector
