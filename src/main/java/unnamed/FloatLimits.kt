package unnamed

object FloatLimits {
    /**
     * A constant holding the smallest *positive* nonzero value of type `Float`, 2<sup>&minus;149</sup>.
     */
    const val DENORM_MIN: Float = 1.4e-45f
    /**
     * The largest finite Float, the same value as Float.MAX_VALUE.
     */
    const val MAX_FLOAT: Float = 3.4028235e+38f

    /**
     * Float division by zero does not throw under IEEE 754, so these fold to infinities and NaN at
     * compile time.
     */
    @Suppress("DIVISION_BY_ZERO") // positive infinity
    const val POS_INF: Float = 1f / 0f
    @Suppress("DIVISION_BY_ZERO") // negative infinity
    const val NEG_INF: Float = -1f / 0f
    /**
     * NaN is never equal to itself through == on a Float, so test it with isNaN().
     */
    @Suppress("DIVISION_BY_ZERO") // NaN
    const val NAN_VALUE: Float = 0f / 0f
    /**
     * The number of bytes used to represent a `Float` value in binary form.
     */
    @SinceKotlin("1.4")
    const val FLOAT_BYTES: Int = 4
    /**
     * The number of bits used to represent a `Float` value in binary form.
     */
    @SinceKotlin("1.4")
    const val FLOAT_SIZE_BITS: Int = 32

    @SinceKotlin("1.4")
    val max_value: Float
        get() = Float.MAX_VALUE


    /**
     * This is the smallest positive Float, not the most negative one. The most negative is
     * -max_value.
     */
    @SinceKotlin("1.4")
    val min_value: Float
        get() = Float.MIN_VALUE


    @SinceKotlin("1.4")
    val negative_infinity: Float
        get() = Float.NEGATIVE_INFINITY


    @SinceKotlin("1.4")
    val positive_infinity: Float
        get() = Float.POSITIVE_INFINITY


    @SinceKotlin("1.4")
    val nan: Float
        get() = Float.NaN
}
