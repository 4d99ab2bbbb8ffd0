package collections

/** An [Iterable] that returns [IndexedValue] instances containing the value and the index of each element. */
public class IndexingIterable<out T>(private val iteratorFactory: () -> Iterator<T>) : Iterable<IndexedValue<T>> {
    /**
     * Builds a fresh iterator on each call, so indexes restart at 0 on every pass.
     */
    public override fun iterator(): Iterator<IndexedValue<T>> = IndexingIterator(iteratorFactory())
}
