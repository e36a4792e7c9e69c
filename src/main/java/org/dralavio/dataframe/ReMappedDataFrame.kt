package org.dralavio.dataframe

import org.dralavio.index.UniqueIndex

/**
 * A frame over an original one whose indices come from a recipe. The indices are built on first
 * use and again after invalidate; changes of the original are passed on to this frame's
 * listeners.
 */
abstract class ReMappedDataFrame<R : Any, C : Any, V : Any>(original: DataFrame<R, C, V>,
                                                            private var recipe: ReMappedRecipe<R, C>)
    : AbstractDataFrame<R, C, V?>() {

    interface ReMappedRecipe<R, C> {
        fun buildRowIndex(): UniqueIndex<R>
        fun buildColumnIndex(): UniqueIndex<C>
    }

    private var original: DataFrame<R, C, V> = original
    private var cachedRowIndex: UniqueIndex<R>? = null
    private var cachedColumnIndex: UniqueIndex<C>? = null

    /**
     * Drops the indices before passing the event on, so listeners that read this frame see indices
     * rebuilt from the recipe.
     */
    private val originalListener = object : DataFrameListener<R, C> {
        override fun dataFrameChanged(event: DataFrameEvent<R, C>) {
            invalidate()
            notifyDataFrameChanged(event)
        }
    }

    init {
        // The original then holds this frame through the listener.
        original.addDataFrameListener(originalListener)
    }

    override val rowIndex: UniqueIndex<R>
        get() = cachedRowIndex ?: recipe.buildRowIndex().also { cachedRowIndex = it }

    override val columnIndex: UniqueIndex<C>
        get() = cachedColumnIndex ?: recipe.buildColumnIndex().also { cachedColumnIndex = it }

    protected fun setRecipe(recipe: ReMappedRecipe<R, C>) {
        this.recipe = recipe
        invalidate()
    }

    /**
     * Drops the indices, so the next use builds them from the recipe.
     */
    protected fun invalidate() {
        cachedRowIndex = null
        cachedColumnIndex = null
    }

    /**
     * Tells the listeners that the structure changed.
     */
    protected fun scheduleUpdate() {
        notifyDataFrameChanged(DataFrameEvent(null, null, true))
    }

    /**
     * Moves the listener first, so events from the old original stop reaching this frame.
     */
    open fun setOriginalDataFrame(original: DataFrame<R, C, V>) {
        this.original.removeDataFrameListener(originalListener)
        this.original = original
        original.addDataFrameListener(originalListener)
        invalidate()
        scheduleUpdate()
    }

    open fun getOriginalDataFrame(): DataFrame<R, C, V> = original
}
