/*
 * A single shared empty map: every lookup misses, all three views are empty, and it equals any
 * empty Map whatever its type.
 */
package collections

import java.io.Serializable

private object EmptyMap : Map<Any?, Nothing>, Serializable {
    /**
     * Any empty map counts as equal, not just this object.
     */
    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()

    override fun get(key: Any?): Nothing? = null

    override fun containsKey(key: Any?): Boolean = false

    override fun containsValue(value: Nothing): Boolean = false

    override val entries: Set<Map.Entry<Any?, Nothing>> get() = emptySet()

    override val keys: Set<Any?> get() = emptySet()

    override val values: Collection<Nothing> get() = emptyList()

    /**
     * Zero matches the Map hash rule, a sum of entry hashes taken over no entries.
     */
    override fun hashCode(): Int = 0
    override fun isEmpty(): Boolean = true
    override val size: Int get() = 0

    override fun toString(): String = "{}"
}
