package unnamed

/** Text comparisons for Kotlin callers, and [isEmptyOrNull] (top-level and on a text). */
object StringExt {

    /** True when both texts are equal, ignoring case if asked; two nulls are equal. */
    @JvmStatic
    fun equalsIgnoreCase(a: String?, b: String?, ignoreCase: Boolean): Boolean =
        StringUtils.equals(a, b, ignoreCase)
}

/** Null, blank or the text "null", the same test as [StringUtils.isEmptyOrNull]. */
fun isEmptyOrNull(str: String?): Boolean = StringUtils.isEmptyOrNull(str)

/** The same test as a call on the text: `text.isEmptyOrNull()`. */
@JvmName("isEmptyOrNullText")
fun String?.isEmptyOrNull(): Boolean = StringUtils.isEmptyOrNull(this)
