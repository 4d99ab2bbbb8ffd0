/*
 * Base list whose subclasses must supply get, size and removeAt; other mutators throw
 * UnsupportedOperationException.
 */
package collections

public abstract class AbstractReadOnlyList<E> protected constructor (): java.util.AbstractList<E>(), MutableList<E> {
    abstract override val size: Int

    abstract override fun removeAt(index: Int): E
}
