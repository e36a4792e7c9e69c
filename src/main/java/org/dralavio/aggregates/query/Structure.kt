/*
 * Models a drill position as an array of boolean flags. drillDown builds a new Structure with
 * flags appended, and drillUp builds one with the last flag dropped, so the receiver is never
 * changed. Instances come from the companion's create and createRoot, and createRoot gives the
 * empty path. Equality, hashing and toString follow the array contents, so Structures with the
 * same flags act as equal map keys.
 */
package org.dralavio.aggregates.query

import com.daltevex.common.collection.arraycopy
import java.util.Arrays

class Structure {
    val path: BooleanArray

    protected constructor(vararg path: Boolean) {
        this.path = path
    }

    fun drillUp(): Structure? {
        // The root (empty path) has no parent, so drillUp returns null there.
        return if (path.size > 0) {
            getDrillUp(*path)
        } else null
    }

    /**
     * Appends every given flag in one step; e.g. path [true] with columns (false, true) yields
     * [true, false, true].
     */
    fun drillDown(vararg columns: Boolean): Structure {
        val path = BooleanArray(this.path.size + columns.size)
        arraycopy(this.path, 0, path, 0, this.path.size)
        arraycopy(columns, 0, path, this.path.size, columns.size)
        return create(*path)
    }

    fun drillDown(valueAt: Boolean): Structure {
        return getDrillDown(valueAt, *path)
    }

    /**
     * Requires a non-empty path; on the root the index is -1 and the array access throws.
     */
    fun getLast(): Boolean {
        return path[path.size - 1]
    }

    /**
     * Replaces the final flag, e.g. [true, false] becomes [true, true]; on the root drillUp
     * returns null and the !! throws.
     */
    fun changeLast(value: Boolean): Structure {
        return drillUp()!!.drillDown(value)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val structure = other as Structure
        return Arrays.equals(path, structure.path)
    }

    override fun hashCode(): Int {
        return Arrays.hashCode(path)
    }

    override fun toString(): String {
        val s = Arrays.toString(path)
        return "Structure{" +
                "path=" + s +
                '}'
    }

    // True when the given structure is a strictly shorter prefix of this one (or the same instance)
    fun startsWith(structure: Structure?): Boolean {
        if (this === structure) return true
        if (structure == null) return false
        // Equal length fails even when contents match, so a distinct but equal Structure does not
        // count as a prefix.
        if (structure.path.size >= path.size) return false
        for (i in structure.path.indices) if (path[i] != structure.path[i]) return false
        return true
    }

    companion object {
        private fun get(vararg path: Boolean): Structure {
            return Structure(*path)
        }

        private fun getDrillDown(last: Boolean, vararg path: Boolean): Structure {
            val newPath = BooleanArray(path.size + 1)
            arraycopy(path, 0, newPath, 0, path.size)
            newPath[newPath.size - 1] = last
            return get(*newPath)
        }

        private fun getDrillUp(vararg path: Boolean): Structure {
            // Only reached with a non-empty path, because drillUp checks the size first.
            val newPath = BooleanArray(path.size - 1)
            arraycopy(path, 0, newPath, 0, newPath.size)
            return get(*newPath)
        }

        fun createRoot(): Structure {
            return get()
        }

        fun create(vararg path: Boolean): Structure {
            return get(*path)
        }
    }
}
