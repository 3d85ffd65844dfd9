/*
 * Inline named extensions that each call Kotlin's standard toUInt() on Byte, Long, Float, Double,
 * Int or Short.
 */
package unnamed

@SinceKotlin("1.5")
inline fun Byte.byteToUInt(): UInt = toUInt()

@SinceKotlin("1.5")
inline fun Long.longToUInt(): UInt = toUInt()

/**
 * Truncates toward zero and clamps, so -1.5f gives 0u, NaN gives 0u, and values over
 * UInt.MAX_VALUE give UInt.MAX_VALUE.
 */
@SinceKotlin("1.5")
inline fun Float.floatToUInt(): UInt = toUInt()

@SinceKotlin("1.5")
inline fun Double.doubleToUInt(): UInt = toUInt()

@SinceKotlin("1.5")
inline fun Int.intToUInt(): UInt = toUInt()

@SinceKotlin("1.5")
inline fun Short.shortToUInt(): UInt = toUInt()
