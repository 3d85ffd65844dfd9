package unnamed

import kotlin.SinceKotlin
import kotlin.time.ExperimentalTime

/**
 * Represents a source of time that can provide a [TimeMark] of current time.
 */
@SinceKotlin("1.3")
@ExperimentalTime
public interface TimeSource {
    /**
     * Takes the mark representing a current point in time.
     */
    public fun markNow(): TimeMark

    /**
     * Represents a monotonic time source, backed by [MonotonicTimeSource].
     */
    public object Monotonic : TimeSource {
        /**
         * markNow and toString both delegate to MonotonicTimeSource.
         */
        private val timeSource = MonotonicTimeSource
        override fun markNow(): TimeMark = timeSource.markNow()

        override fun toString(): String = timeSource.toString()
    }

    /**
     * Empty, but it gives extensions a TimeSource.Companion receiver.
     */
    companion object
}
