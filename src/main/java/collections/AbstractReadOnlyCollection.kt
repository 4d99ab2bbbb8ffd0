/*
 * Base collection for subclasses that supply iterator and size; the inherited add throws
 * UnsupportedOperationException.
 */
package collections

public abstract class AbstractReadOnlyCollection<E> protected constructor() : java.util.AbstractCollection<E>(), MutableCollection<E> {
    abstract override val size: Int
}
