/*
 * Copies a fixed set of values out of a DebugCoroutineInfoImpl once, at construction, and keeps
 * them with a given coroutine context as read-only properties.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.debug.internal.DebugCoroutineInfoImpl

@PublishedApi
internal class DebugCoroutineSnapshot(
    source: DebugCoroutineInfoImpl,
    public val context: CoroutineContext
) {
    public val creationStackBottom: StackFrame? = source.d()
    public val sequenceNumber: Long = source.b
    public val creationStackTrace: List<StackTraceElement> = source.e()
    public val state: String = source.g()
    public val lastObservedThread: Thread? = source.e
    public val lastObservedFrame: StackFrame? = source.f()
    /**
     * The JVM getter is named lastObservedStackTrace, not getObservedStackTrace.
     */
    @get:JvmName("lastObservedStackTrace")
    public val observedStackTrace: List<StackTraceElement> = source.h()
}
