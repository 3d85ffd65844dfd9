package unnamed

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/** Checks the end time a user picked for a special price. */
object DateValidator {

    /** True when text is blank or not a "yyyy-MM-dd HH:mm" time, i.e. nothing usable was picked. */
    @JvmStatic
    fun isInvalid(text: String?): Boolean {
        if (text.isNullOrBlank()) return true
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        format.isLenient = false
        return try {
            format.parse(text.trim()) == null
        } catch (e: ParseException) {
            true
        }
    }
}
