package unnamed

import com.tencent.mmkv.MMKV

/**
 * Values of named MMKV stores.
 */
object PrefUtil {

    /**
     * The text stored under key in the store named storeId (the default store when storeId is
     * empty); "" when absent.
     */
    @JvmStatic
    fun getString(storeId: String?, key: String?): String {
        if (key.isNullOrEmpty()) return ""
        val kv = try {
            if (storeId.isNullOrEmpty()) MMKV.defaultMMKV() else MMKV.mmkvWithID(storeId)
        } catch (e: RuntimeException) {
            null
        }
        return kv?.decodeString(key, "") ?: ""
    }
}
