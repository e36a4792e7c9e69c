/*
 * Adds a bin membership check to single-binning dimensions.
 */
package org.dralavio.subset

interface CategoricalDimension<Row, Column, Bin> : SingleBinningDimension<Row, Bin> {
    fun containsBin(bin: Bin): Boolean
}
