package collections

/** An iterator over another iterator. Returns a series of pairs of (index to value) */
public class IndexingIterator<out T>(private val iterator: Iterator<T>): Iterator<IndexedValue<T>> {
    private var index = 0
    public override final fun hasNext(): Boolean = iterator.hasNext()
    /**
     * The index is read and then incremented, so the first element gets 0. It passes through
     * checkIndexOverflow before use.
     */
    public override final fun next(): IndexedValue<T> = IndexedValue(checkIndexOverflow(index++), iterator.next())
}

/** The index as it is, or an ArithmeticException once counting has overflowed Int. */
internal fun checkIndexOverflow(index: Int): Int =
    if (index < 0) throw ArithmeticException("Index overflow has happened.") else index
