package unnamed

import android.content.ContentValues
import android.content.Context
import com.dalronia.carrytreasure.bean.Community.QaTagListInfo
import com.dalronia.carrytreasure.utils.MySQLiteUtils

/**
 * The community tabs a user starts with before choosing their own: 关注, 推荐, 新发布 and 悬赏,
 * none of them removable. They are written to the user's tag table so the tag editor finds
 * them too.
 */
object CommunityTagDefaults {

    private val DEFAULT_TAGS = listOf(
        "attention" to "关注",
        "recommend" to "推荐",
        "newest" to "新发布",
        "reward" to "悬赏"
    )

    /** Stores the default tags for userId (replacing any stored ones) and returns them in order. */
    @JvmStatic
    fun addCommunityTag(context: Context, userId: String?): MutableList<QaTagListInfo> {
        val tags = DEFAULT_TAGS.map { (pk, name) ->
            QaTagListInfo().apply {
                tagpk = pk
                tagname = name
                delete_tag = "N"
            }
        }.toMutableList()
        val user = userId ?: ""
        try {
            val database = MySQLiteUtils.MyDataHelper(context).writableDatabase
            database.beginTransaction()
            try {
                database.delete("user_communitytag", "userid=?", arrayOf(user))
                for (tag in tags) {
                    val row = ContentValues()
                    row.put("userid", user)
                    row.put("tagpk", tag.tagpk)
                    row.put("tagname", tag.tagname)
                    row.put("deletetag", tag.delete_tag)
                    database.insert("user_communitytag", null, row)
                }
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } catch (e: RuntimeException) {
            Logger.log("CommunityTagDefaults", "saving default tags failed: ${e.message}")
        }
        return tags
    }
}
