package unnamed

import android.content.Context

/** Statistics, server calls and listening records of the home module list. */
object CommonUtil {

    @JvmStatic
    fun onEvent(context: Context, code: String) {
        ServerApi.logEvent(context, code, "", "")
    }

    /** Posts json to a path on the live server. */
    @JvmStatic
    fun requestUrl(url: String, context: Context, json: String, callback: RequestCallback) {
        ServerApi.postToPath(url, context, json, forward(callback))
    }

    /** Posts json under an option code. */
    @JvmStatic
    fun requestApi(code: String, context: Context, json: String, callback: RequestCallback) {
        ServerApi.postSignedAction(code, context, json, forward(callback))
    }

    /** Records that the user started listening (type "2" = course audio). */
    @JvmStatic
    fun addPlayRecord(context: Context, type: String, liveUid: String, courseId: String?) {
        ServerApi.syncListenPurchase(context, type, liveUid, courseId)
    }

    private fun forward(callback: RequestCallback) = object : ResponseCallback {
        override fun onSuccess(result: String?) = callback.onSuccess(result)
        override fun onFailure(result: String?) = callback.onFailure(result)
    }
}
