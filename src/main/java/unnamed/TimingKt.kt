/*
 * Inline timers: each marks a TimeSource (the monotonic one, or the receiver), runs block and
 * returns the elapsed Duration, and the value versions pair it with the block's result in a
 * TimedValue.
 */
package unnamed

import kotlin.SinceKotlin
import kotlin.time.Duration
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource
import kotlin.time.TimedValue

@ExperimentalTime
@SinceKotlin("1.3")
public inline fun measureTimeNanos(block: () -> Unit): Duration {
    val mark = TimeSource.Monotonic.markNow()
    // Because these are inline, a return inside block leaves the caller and skips the elapsed
    // reading.
    block()
    return mark.elapsedNow()
}

@ExperimentalTime
@SinceKotlin("1.3")
public inline fun TimeSource.measureTimeNanosIn(block: () -> Unit): Duration {
    val mark = markNow()
    block()
    return mark.elapsedNow()
}

@ExperimentalTime
@SinceKotlin("1.3")
public inline fun <T> timeWithValue(block: () -> T): TimedValue<T> {
    val mark = TimeSource.Monotonic.markNow()
    val result = block()
    return TimedValue(result, mark.elapsedNow())
}

@ExperimentalTime
@SinceKotlin("1.3")
public inline fun <T> TimeSource.timeWithValueIn(block: () -> T): TimedValue<T> {
    val mark = markNow()
    val result = block()
    return TimedValue(result, mark.elapsedNow())
}
