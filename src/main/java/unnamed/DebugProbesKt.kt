/*
 * No-op coroutine debug probes: creation returns its completion unchanged, while resume and
 * suspend ignore their frame.
 */
package unnamed

import kotlin.coroutines.Continuation

@SinceKotlin("1.3")
internal fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> = completion
@SinceKotlin("1.3")
internal fun probeCoroutineResumed(frame: Continuation<*>) {}
@SinceKotlin("1.3")
internal fun probeCoroutineSuspended(frame: Continuation<*>) {}
