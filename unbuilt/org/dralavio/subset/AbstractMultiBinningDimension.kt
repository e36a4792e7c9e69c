/*
 * Lets a binning dimension take its active row indices from a tree of filters over bins instead of
 * the base computation. Placing a tree in filterSelection schedules a filter update, and
 * updateActiveIndices then evaluates the selected tree. Leaves look up one bin's row indices in
 * index, or fall back to the base computation, and the Or and And nodes combine child results with
 * sorted-array union or intersection. A null result is handled unevenly: Or returns null as soon
 * as any child gives null, while And skips null children.
 */
package org.dralavio.subset

import com.daltevex.common.selection.MutableSelection
import com.daltevex.common.selection.MutableSingleSelection
import com.daltevex.common.selection.SimpleSingleSelection
import com.daltevex.common.selection.SingleSelectionEvent
import com.daltevex.common.selection.SingleSelectionListener

abstract class AbstractMultiBinningDimension<Row, Column, Value, Bin> : AbstractBinningDimension<Row, Column, Value, Bin>, MultiBinningDimension<Row, Bin> {

    /**
     * Declared nullable but always initialised; the constructor depends on that through its
     * non-null assertion.
     */
    val filterSelection: MutableSingleSelection<SortedArrayFilter<Bin>>? = SimpleSingleSelection()

    private val defaultSortedArrayFilter = DefaultSortedArrayFilter()

    constructor(dataFrame: SubsetDataFrame<Row, Column, Value>, filteringCallback: FilteringCallback<Row>, selection: MutableSelection<Row>?, operation: Operation) : super(dataFrame, filteringCallback, selection, operation) {
        // Selection changes go through scheduleUpdateFilter, so they respect any updateTimer and
        // do not recompute directly.
        filterSelection!!.addSingleSelectionListener(object : SingleSelectionListener<SortedArrayFilter<Bin>> {
            override fun selectionChanged(event: SingleSelectionEvent<SortedArrayFilter<Bin>>) {
                this@AbstractMultiBinningDimension.scheduleUpdateFilter()
            }
        })
    }

    override fun updateActiveIndices(): IntArray? {
        var indices: IntArray?
        indices = if (filterSelection != null && filterSelection.isActive) {
            // The non-null assertion assumes that an active selection always has a selected
            // filter.
            filterSelection.selected!!.evaluate()
        } else {
            super.updateActiveIndices()
        }
        return indices
    }

    override fun getDefaultSortedArrayFilter() = defaultSortedArrayFilter

    /**
     * Builds one leaf per bin; bins can be combined with or and and into larger trees.
     */
    override fun createSortedArrayFilter(bin: Bin): SortedArrayFilter<Bin> = BinSortedArrayFilter(bin)

    abstract inner class AbstractSortedArrayFilter : SortedArrayFilter<Bin> {

        // Each combinator only builds a new node that wraps this filter and the others; nothing is
        // evaluated until evaluate is called.
        override fun or(others: Iterable<SortedArrayFilter<Bin>>): SortedArrayFilter<Bin> {
            return OrSortedArrayFilter(this, others)
        }

        override fun or(other: SortedArrayFilter<Bin>): SortedArrayFilter<Bin> {
            return OrSortedArrayFilter(this, other)
        }

        override fun and(other: SortedArrayFilter<Bin>): SortedArrayFilter<Bin> {
            return AndSortedArrayFilter(this, other)
        }

        override fun and(others: Iterable<SortedArrayFilter<Bin>>): SortedArrayFilter<Bin> {
            return AndSortedArrayFilter(this, others)
        }
    }

    inner class DefaultSortedArrayFilter : AbstractSortedArrayFilter() {

        override fun evaluate(): IntArray? {
            // Calls the base class directly, bypassing this class's override, so a Default filter
            // that is itself the selected filter does not recurse back into filterSelection.
            return super@AbstractMultiBinningDimension.updateActiveIndices()
        }

        override fun toString(): String {
            return "Default"
        }
    }

    inner class BinSortedArrayFilter(private val bin: Bin) : AbstractSortedArrayFilter() {

        override fun evaluate(): IntArray? {
            val indices: IntArray?
            if (!inverseFilter) {
                indices = index!![bin] ?: IntArray(0)
            } else {
                indices = index!![bin]?.let { SortedArraySetOperations.diffSortedTIntArrays(dataFrame.unfilteredDataFrame.rowCount, it) }
            }
            return indices
        }

        override fun toString(): String {
            return bin.toString()
        }
    }

    inner class OrSortedArrayFilter : AbstractSortedArrayFilter {

        private var first: SortedArrayFilter<Bin>? = null

        private var filters: Iterable<SortedArrayFilter<Bin>>

        constructor(first: SortedArrayFilter<Bin>, filters: Iterable<SortedArrayFilter<Bin>>) {
            this.first = first
            this.filters = filters
        }

        constructor(first: SortedArrayFilter<Bin>, vararg filters: SortedArrayFilter<Bin>) {
            this.first = first
            this.filters = filters.asIterable()
        }

        /**
         * Children are evaluated in order and their results merged, so {1,4} and {2,4} give
         * {1,2,4}. A null from the first child or any later one makes the whole result null, and
         * the remaining children are not evaluated.
         */
        override fun evaluate(): IntArray? {
            return if (!inverseFilter) {
                var current = first!!.evaluate()
                if (current != null) {
                    for (filter in filters) {
                        val evaluation = filter.evaluate()
                        if (evaluation == null) {
                            current = null
                            break
                        }
                        current = SortedArraySetOperations.unionSortedArrays(current, evaluation)
                    }
                }
                current
            } else {
                throw UnsupportedOperationException("Not yet implemented")
            }
        }

        override fun toString(): String {
            // Renders a tree such as "Or(a b)", using each child's own toString.
            val sb = StringBuilder("Or(")
            sb.append(first)
            for (filter in filters) {
                sb.append(" ").append(filter)
            }
            sb.append(')')
            return sb.toString()
        }
    }

    inner class AndSortedArrayFilter : AbstractSortedArrayFilter {

        private var first: SortedArrayFilter<Bin>? = null

        private var filters: Iterable<SortedArrayFilter<Bin>>

        constructor(first: SortedArrayFilter<Bin>, filters: Iterable<SortedArrayFilter<Bin>>) {
            this.first = first
            this.filters = filters
        }

        constructor(first: SortedArrayFilter<Bin>, vararg filters: SortedArrayFilter<Bin>) {
            this.first = first
            this.filters = filters.asIterable()
        }

        /**
         * Every child is evaluated. Null results are skipped, and if the current result is null
         * the next non-null result replaces it. So {1,2,4}, null and {2,4,7} give {2,4}, and the
         * result is null only if every child gives null.
         */
        override fun evaluate(): IntArray? {
            return if (!inverseFilter) {
                var current = first!!.evaluate()
                for (filter in filters) {
                    val evaluation = filter.evaluate()
                    if (current != null) {
                        if (evaluation != null) {
                            current = SortedArraySetOperations.intersectSortedArrays(current, evaluation)
                        }
                    } else {
                        current = evaluation
                    }
                }
                current
            } else {
                throw UnsupportedOperationException("Not yet implemented")
            }
        }

        override fun toString(): String {
            val sb = StringBuilder("And(")
            sb.append(first)
            for (filter in filters) {
                sb.append(" ").append(filter)
            }
            sb.append(')')
            return sb.toString()
        }
    }
}
