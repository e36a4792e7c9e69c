package org.dralavio.index

/**
 * The integers from..to, both included, each at its distance from from.
 */
class IntegerRangeUniqueIndex(private val from: Int, private val to: Int) : UniqueIndex<Int> {

    /**
     * A to below from gives 0, an empty index; 3..5 has size 3.
     */
    override val size: Int
        get() = maxOf(0, to - from + 1)

    override fun keys(): Iterable<Int> = from..to

    override fun getKey(address: Int): Int {
        if (address < 0 || address >= size) throw IndexOutOfBoundsException("$address")
        return from + address
    }

    override fun getAddress(key: Int?): Int = if (key != null && key in from..to) key - from else -1
}
