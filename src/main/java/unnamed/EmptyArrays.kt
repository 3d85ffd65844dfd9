/*
 * Makes a zero-length array of T; the cast holds with no elements.
 */
@file:JvmName("EmptyArrays")

package unnamed

@Suppress("UNCHECKED_CAST")
inline fun <reified T> newEmptyArray(): Array<T> = arrayOfNulls<T>(0) as Array<T>
