package org.dralavio.index

/**
 * Index over a list of keys. With copy set, the list is copied, so later changes to it do not
 * reach the index. A key that occurs twice resolves to its first address.
 */
class DefaultUniqueIndex<K>(keys: List<K>, copy: Boolean) : UniqueIndex<K> {

    constructor(vararg keys: K?) : this(keys.asList() as List<K>, false)

    private val keys: List<K> = if (copy) keys.toList() else keys

    /**
     * Sized at twice the key count, so filling it never rehashes at the default load factor.
     */
    private val addresses = HashMap<K, Int>(this.keys.size * 2).apply {
        this@DefaultUniqueIndex.keys.forEachIndexed { address, key -> putIfAbsent(key, address) }
    }

    override val size: Int
        get() = keys.size

    override fun keys(): Iterable<K> = keys

    override fun getKey(address: Int): K = keys[address]

    /**
     * Unknown keys, and null unless null is a key, give -1.
     */
    override fun getAddress(key: K?): Int = addresses[key] ?: -1

    override fun toString() = "DefaultUniqueIndex$keys"
}
