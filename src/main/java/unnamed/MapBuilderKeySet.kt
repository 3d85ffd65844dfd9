/*
 * Exposes a MapBuilder's keys as a mutable set: size, lookup, iteration, removal and clear all go
 * to the backing map, so changes show on both sides, while adding throws because a key alone has
 * no value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.collections.builders.MapBuilder

internal class MapBuilderKeySet<E>(
    @JvmField val backing: MapBuilder<E, *>
) : AbstractMutableSet<E>() {
    override val size: Int
        get() = backing.size

    override fun add(element: E): Boolean = throw UnsupportedOperationException()
    override fun addAll(elements: Collection<E>): Boolean = throw UnsupportedOperationException()
    override fun clear() = backing.clear()
    override fun iterator(): MutableIterator<E> = backing.keysIterator()
    /**
     * A negative result from removeKey counts as an absent key.
     */
    override fun remove(element: E): Boolean = backing.removeKey(element) >= 0
    override fun contains(element: E): Boolean = backing.containsKey(element)
    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun retainAll(elements: Collection<E>): Boolean {
        // Runs before the inherited loop, so the check happens even when no element would be
        // removed.
        backing.checkIsMutable()
        return super.retainAll(elements)
    }
    override fun removeAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }
}
