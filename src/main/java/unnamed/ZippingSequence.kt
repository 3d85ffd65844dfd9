/*
 * Lazily pairs two sequences element by element through transform; each iterator() call restarts
 * both sources.
 */
package unnamed

class ZippingSequence<T1, T2, out V>(private val sequence1: Sequence<T1>, private val sequence2: Sequence<T2>, private val transform: (T1, T2) -> V) : Sequence<V> {
    override fun iterator(): Iterator<V> {
        return object : Iterator<V> {
            val iterator1 = sequence1.iterator()
            val iterator2 = sequence2.iterator()
            /**
             * Stops at the shorter source: lengths 3 and 5 give 3 values.
             */
            override fun hasNext(): Boolean = iterator1.hasNext() && iterator2.hasNext()
            override fun next(): V = transform(iterator1.next(), iterator2.next())
        }
    }
}
