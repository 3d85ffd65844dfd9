package unnamed

/*
 * Kotlin extension forms of the StringUtils helpers, for callers that write
 * `value.formatPriceText()` instead of `StringUtils.formatPriceText(value)`.
 */

/** "12.5" -> "12.5", "3.456" -> "3.46"; empty or unparsable text gives "0". */
fun String?.formatDecimalFromString(): String = StringUtils.formatDecimalFromString(this)

/** Two decimals at most, trailing zeros dropped: 35.0 -> "35", 1.5 -> "1.5". */
fun Float.formatFloat(): String = StringUtils.formatFloat(this)

/** Rounded to a whole number: 12.6 -> "13". */
fun Double.formatInteger(): String = StringUtils.formatInteger(this)

/** Always two decimals: "12" -> "12.00"; empty text counts as 0. */
fun String?.formatPriceText(): String = StringUtils.formatPriceText(this)

/** Null, blank or the literal text "null". */
fun String?.isEmptyStr(): Boolean = StringUtils.isEmptyOrNull(this)

/** Null, blank or the literal text "null". */
fun String?.isEmptyText(): Boolean = StringUtils.isEmptyOrNull(this)

/** Null, empty, or only spaces, tabs and line breaks. */
fun String?.isWhitespace(): Boolean = StringUtils.isWhitespace(this)

/** Whether the text starts with a letter, a digit or a Chinese character. */
fun String?.startsWithNormalChar(): Boolean = StringUtils.startsWithAlnumChinese(this)
