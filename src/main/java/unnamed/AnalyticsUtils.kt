package unnamed

import android.content.Context

/** Reports a tap to the statistics channel. */
object AnalyticsUtils {
    @JvmStatic
    fun onEvent(context: Context, code: String) {
        ServerApi.logEvent(context, code, "", "")
    }
}
