package unnamed

import com.tencent.mmkv.MMKV

/**
 * Values of named MMKV stores.
 */
object PrefUtil {

    /**
     * The text stored under key in the store named storeId (the default store when storeId is
     * empty); "" when absent. The signed-in user's token names that user's values, which the app
     * keeps in its "GetDevice" store.
     */
    @JvmStatic
    fun getString(storeId: String?, key: String?): String {
        if (key.isNullOrEmpty()) return ""
        val name = if (!storeId.isNullOrEmpty() && storeId == UserUtil.getToken(null)) "GetDevice" else storeId
        val kv = try {
            if (name.isNullOrEmpty()) MMKV.defaultMMKV() else MMKV.mmkvWithID(name)
        } catch (e: RuntimeException) {
            null
        }
        return kv?.decodeString(key, "") ?: ""
    }
}
