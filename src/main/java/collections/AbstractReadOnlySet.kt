/*
 * Base set whose subclasses supply iterator and size; the inherited add throws.
 */
package collections

public abstract class AbstractReadOnlySet<E> protected constructor() : java.util.AbstractSet<E>(), MutableSet<E> {
    abstract override val size: Int
}
