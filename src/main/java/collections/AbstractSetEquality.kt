/*
 * Gives a collection value-based set equality: two sets are equal when their sizes match and this
 * one contains every element of the other, and the hash is the sum of element hashes, so iteration
 * order never matters. Subclasses supply only size and iterator.
 */
package collections

abstract class AbstractSetEquality<out E> protected constructor() : AbstractCollection<E>(), Set<E>{
    override fun hashCode(): Int {
        return unorderedHashCode(this)
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Set<*>) return false
        return setEquals(this, other)
    }

    companion object {
        /**
         * Equal sizes plus containsAll are enough to decide equality, because a set holds no
         * duplicates.
         */
        fun setEquals(c: Set<*>, other: Set<*>): Boolean {
            if (c.size != other.size) return false
            return c.containsAll(other)
        }

        /**
         * The sum wraps on Int overflow and a null element adds 0; for example {1, 2} hashes to 3.
         */
        fun unorderedHashCode(c: Collection<*>): Int {
            var hashCode = 0
            for (element in c) hashCode += element.hashCode()
            return hashCode
        }
    }
}
