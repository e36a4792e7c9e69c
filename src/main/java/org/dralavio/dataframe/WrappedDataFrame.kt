/*
 * Presents a data frame that shares the rows of an underlying frame but shows only an ordered,
 * chosen set of column definitions. The keys list fixes column order, and the columns map resolves
 * each key to a Column that supplies its type and values, either by reading a column of some frame
 * or by computing a value such as a sum. The constructor first hands the superclass a recipe that
 * reuses the wrapped frame's own indexes, and init then swaps in a recipe whose column index comes
 * from keys. Each add, remove or modify method updates keys and columns together, then calls
 * invalidate and scheduleUpdate.
 */
package org.dralavio.dataframe

import com.daltevex.common.collection.CollectionFactory
import org.dralavio.index.DefaultUniqueIndex
import org.dralavio.index.UniqueIndex
import kotlin.reflect.KClass

/**
 * This first recipe is needed because keys is still uninitialized while the superclass constructor
 * runs.
 */
class WrappedDataFrame<R : Any, C : Any, V : Any>(val dataFrame: DataFrame<R, C, V>): ReMappedDataFrame<R, C, V>(dataFrame, object: ReMappedDataFrame.ReMappedRecipe<R, C> {
    override fun buildRowIndex(): UniqueIndex<R> {
        return dataFrame.rowIndex
    }

    override fun buildColumnIndex(): UniqueIndex<C> {
        return dataFrame.columnIndex
    }
}) {
    // keys and columns must stay in step, since getColumnName fails on a key with no map entry.
    // Adding an existing key again appends it a second time to keys, while the map keeps only the
    // latest column.
    private val keys = mutableListOf<C>()
    private val columns = mutableMapOf<C, Column<R, C, V>>()

    // Registered on added and modified columns, so any change a column reports reaches frame
    // listeners as an event for that one column.
    private val columnListener = object : ColumnListener<R, C, V> {
        override fun columnChanged(event: ColumnEvent<R, C, V>) {
            notifyDataFrameChanged(DataFrameEvent(event.affectedRows, setOf(event.affectedColumn), false))
        }
    }

    init {
        // Once the fields exist, expose only the columns that have been added to this frame
        setRecipe(object : ReMappedDataFrame.ReMappedRecipe<R, C> {
            override fun buildRowIndex(): UniqueIndex<R> {
                // Reads the current original frame, not the captured constructor argument, so a
                // later setOriginalDataFrame is picked up.
                return getOriginalDataFrame().rowIndex
            }

            override fun buildColumnIndex(): UniqueIndex<C> {
                // A fresh index is built from keys each time the recipe runs, which is why every
                // mutator calls invalidate.
                return DefaultUniqueIndex(keys, false)
            }
        })
    }

    class ColumnEvent<R : Any, C : Any, V : Any>(val affectedRows: Iterable<R>, val affectedColumn: C)

    interface ColumnListener<R: Any, C: Any, V: Any> {
        fun columnChanged(event: ColumnEvent<R, C, V>)
    }

    // getType and getValue receive the owning frame, so one column definition can read from
    // whichever frame asks.
    interface Column<R : Any, O : Any, V : Any> {
        val key: O
        fun getType(dataFrame: WrappedDataFrame<R, O, V>): KClass<*>
        val columnName: String
        fun getValue(dataFrame: WrappedDataFrame<R, O, V>, row: R): V?
        fun addColumnListener(listener: ColumnListener<R, O, V>)
        fun removeColumnListener(listener: ColumnListener<R, O, V>)
    }

    abstract class AbstractColumn<R : Any, O : Any, V : Any> : Column<R, O, V> {
        /**
         * The listener list is created only on first access.
         */
        private val listeners: MutableList<ColumnListener<R, O, V>> by lazy { CollectionFactory.copyOnWriteArrayList<ColumnListener<R, O, V>>() }

        override fun addColumnListener(listener: ColumnListener<R, O, V>) {
            listeners.add(listener)
        }

        override fun removeColumnListener(listener: ColumnListener<R, O, V>) {
            listeners.remove(listener)
        }

        protected fun notifyColumnChanged(event: ColumnEvent<R, O, V>) {
            for (listener in listeners) {
                listener.columnChanged(event)
            }
        }
    }

    // The type is fixed at construction; columnName and toString both use the key's string form.
    abstract class DerivedColumn<R : Any, O : Any, V : Any>(override val key: O, private val type: KClass<*>) : Column<R, O, V> {
        private val listeners: MutableList<ColumnListener<R, O, V>> by lazy { CollectionFactory.copyOnWriteArrayList<ColumnListener<R, O, V>>() }

        override fun getType(dataFrame: WrappedDataFrame<R, O, V>): KClass<*> = type
        override val columnName: String get() = "$key"

        override fun toString(): String {
            return "$key"
        }

        override fun addColumnListener(listener: ColumnListener<R, O, V>) {
            listeners.add(listener)
        }

        override fun removeColumnListener(listener: ColumnListener<R, O, V>) {
            listeners.remove(listener)
        }
    }

    // key is the exposed name and sourceColumn the underlying column, which defaults to key. The
    // listener methods do nothing, so changes to the original frame are not forwarded through
    // columnListener.
    inner class InternalDataFrameColumn(override val key: C, private val sourceColumn: C = key): Column<R, C, V> {
        override fun getType(dataFrame: WrappedDataFrame<R, C, V>): KClass<*> = getOriginalDataFrame().getColumnClass(sourceColumn)
        override val columnName: String get() = "$key"
        override fun getValue(dataFrame: WrappedDataFrame<R, C, V>, row: R): V? = getOriginalDataFrame().getValueAt(row, sourceColumn)

        override fun addColumnListener(listener: ColumnListener<R, C, V>) {
        }

        override fun removeColumnListener(listener: ColumnListener<R, C, V>) {
        }
    }

    // Throws NullPointerException for an unknown key, whereas getColumnClass falls back to Any and
    // getValueAt returns null.
    override fun getColumnName(column: C): String {
        return columns[column]!!.columnName
    }

    override fun getColumnClass(column: C): KClass<*> {
        return columns[column]?.getType(this) ?: Any::class
    }

    override fun getValueAt(row: R, column: C): V? {
        return columns[column]?.getValue(this, row)
    }

    // Appends the original frame's columns in their order, so a second call duplicates every key.
    fun addOriginalColumns() {
        for (column in getOriginalDataFrame().columns()) {
            keys.add(column)
            columns[column] = InternalDataFrameColumn(column)
        }

        invalidate()
        scheduleUpdate()
    }

    fun addOriginalColumn(vararg columns: C) {
        for (column in columns) {
            keys.add(column)
            this.columns[column] = InternalDataFrameColumn(column)
        }

        invalidate()
        scheduleUpdate()
    }

    // For example, addRenamedColumn("price", "cost") exposes key "cost" and reads its values from
    // "price".
    fun addRenamedColumn(column: C, name: C, checkExists: Boolean = true) {
        keys.add(name)
        columns[name] = InternalDataFrameColumn(name, column)

        invalidate()
        scheduleUpdate()
    }

    // Reads from the frame passed at construction and ignores the frame argument of getType and
    // getValue.
    class DataFrameColumn<R : Any, C : Any, V : Any>(private val dataFrame: DataFrame<R, C, V>, private val sourceColumn: C, override val key: C): Column<R, C, V> {
        constructor(dataFrame: DataFrame<R, C, V>, column: C) : this(dataFrame, column, column)

        override fun getType(dataFrame: WrappedDataFrame<R, C, V>): KClass<*> = this.dataFrame.getColumnClass(sourceColumn)
        override val columnName: String get() = "$key"
        override fun getValue(dataFrame: WrappedDataFrame<R, C, V>, row: R): V? = this.dataFrame.getValueAt(row, sourceColumn)

        override fun addColumnListener(listener: ColumnListener<R, C, V>) {
        }

        override fun removeColumnListener(listener: ColumnListener<R, C, V>) {
        }
    }

    // Sums the listed columns of the original frame and skips values that are not numbers. For
    // example, 2, "x" and 3.5 give 2.0 + 3.5 = 5.5. A single number keeps its own type, and a row
    // with no numbers gives null.
    class SumColumn<R : Any, C : Any, V : Any>(column: C, private vararg val columns: C) : DerivedColumn<R, C, V>(column, Number::class) {
        override fun getValue(dataFrame: WrappedDataFrame<R, C, V>, row: R): V? {
            var sum: Number? = null

            val df = dataFrame.getOriginalDataFrame()
            for (c in columns) {
                val value = df.getValueAt(row, c)
                if (value is Number) {
                    sum = if (sum == null) value else sum.toDouble() + value.toDouble()
                }
            }

            return sum as V?
        }
    }

    // The key is the column name itself.
    abstract class NamedTypedColumn<R : Any, V : Any>(override val columnName: String, private val type: KClass<*>) : AbstractColumn<R, String, V>() {
        override fun getType(dataFrame: WrappedDataFrame<R, String, V>): KClass<*> = type
        override val key: String get() = columnName
    }

    // Subscribes columnListener so that changes these columns report become frame events.
    fun addDerivedColumn(vararg columns: Column<R, C, V>) {
        for (column in columns) {
            keys.add(column.key)
            this.columns[column.key] = column
            column.addColumnListener(columnListener)
        }

        invalidate()
        scheduleUpdate()
    }

    // Unsubscribes the frame's listener so that removed columns no longer raise frame events.
    fun removeDerivedColumn(vararg columns: Column<R, C, V>) {
        for (column in columns) {
            keys.remove(column.key)
            this.columns.remove(column.key)
            column.removeColumnListener(columnListener)
        }

        invalidate()
        scheduleUpdate()
    }

    override fun setOriginalDataFrame(originalDataFrame: DataFrame<R, C, V>) {
        super.setOriginalDataFrame(originalDataFrame)
    }

    override fun getOriginalDataFrame(): DataFrame<R, C, V> {
        return super.getOriginalDataFrame()
    }

    // The index is a position in keys, so an out-of-range value throws.
    fun getCalculatedColumnAt(columnIndex: Int): Column<*, *, *> {
        return columns[keys[columnIndex]]!!
    }

    // oldColumn must already be in the map, or this throws. The new column takes the old key's
    // place in the display order. The old key's map entry also points to the new column, so
    // modifying "a" with a column keyed "b" leaves both "a" and "b" resolving to it.
    fun modifyColumn(oldColumn: C, column: Column<R, C, V>) {
        columns[oldColumn]!!.removeColumnListener(columnListener)

        keys[keys.indexOf(oldColumn)] = column.key
        columns[oldColumn] = column
        columns[column.key] = column
        column.addColumnListener(columnListener)

        invalidate()
        scheduleUpdate()
    }
}
