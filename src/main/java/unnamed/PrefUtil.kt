package unnamed

/**
 * Values kept for the user a token names.
 */
object PrefUtil {

    /**
     * The text stored under key for the user named by token (the app keeps the signed-in user's
     * values in its "GetDevice" store); "" without a token or when absent.
     */
    @JvmStatic
    fun getString(token: String?, key: String?): String {
        if (token.isNullOrEmpty() || key.isNullOrEmpty()) return ""
        return MmkvProvider.getMmkv("GetDevice")?.decodeString(key, "") ?: ""
    }
}
