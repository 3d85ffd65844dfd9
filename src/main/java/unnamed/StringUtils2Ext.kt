package unnamed

/*
 * Kotlin extension forms of the StringUtils2 helpers, for callers that write
 * `value.formatPriceText()` instead of `StringUtils2.formatPriceText(value)`.
 */

/** "12.5" -> "12.5", "3.456" -> "3.46"; empty or unparsable text gives "0". */
fun String?.formatDecimalFromString(): String = StringUtils2.formatDecimalFromString(this)

/** Two decimals at most, trailing zeros dropped: 35.0 -> "35", 1.5 -> "1.5". */
fun Float.formatFloat(): String = StringUtils2.formatFloat(this)

/** Rounded to a whole number: 12.6 -> "13". */
fun Double.formatInteger(): String = StringUtils2.formatInteger(this)

/** Always two decimals: "12" -> "12.00"; empty text counts as 0. */
fun String?.formatPriceText(): String = StringUtils2.formatPriceText(this)

/** Null, blank or the literal text "null". */
fun String?.isEmptyStr(): Boolean = StringUtils2.isEmptyOrNull(this)

/** Null, blank or the literal text "null". */
fun String?.isEmptyText(): Boolean = StringUtils2.isEmptyOrNull(this)

/** Null, empty, or only spaces, tabs and line breaks. */
fun String?.isWhitespace(): Boolean = StringUtils2.isWhitespace(this)

/** Whether the text starts with a letter, a digit or a Chinese character. */
fun String?.startsWithNormalChar(): Boolean = StringUtils2.startsWithAlnumChinese(this)
