/*
 * Base map whose subclasses must supply entries, keys, values and size each on their own, because
 * these are redeclared abstract and so are not derived from entries as java.util.AbstractMap
 * would.
 */
package collections

public abstract class AbstractReadOnlyMap<K, V> protected constructor (): java.util.AbstractMap<K, V>(), MutableMap<K, V> {

    abstract override val entries: MutableSet<MutableMap.MutableEntry<K, V>>

    abstract override val keys: MutableSet<K>

    abstract override val size: Int

    abstract override val values: MutableCollection<V>
}
