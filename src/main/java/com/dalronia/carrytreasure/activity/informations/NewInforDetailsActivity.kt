/*
 * Loads one article by id from "reads-31" and binds its header, action bar, paid-access entry, web
 * body and comment list. It re-runs that load after most successful actions, so the screen
 * reflects the server. Every action request goes through post(), which signs the JSON from base()
 * and invokes its success lambda only on status "0". detail holds the last good response, and
 * whether it was null tells bindDetail which bind is the first. Only the first bind loads the web
 * page (unless reloadPage is set) and scrolls to the comments. The comment adapter and its menu
 * listeners call back into pinglun, dianzan, deleteComment and reportComment.
 */
package com.dalronia.carrytreasure.activity.informations

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.CommentMenuClickListener
import com.dalronia.carrytreasure.activity.CommentMenuListener
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.News_detail_param
import com.dalronia.carrytreasure.bean.informations.Reads31Info
import com.dalronia.saleshelper.R
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Article (资讯) detail: the article page, its like/collect/share bar, the buy entry of a paid article
 * and the comments. Opened with "inforid" (also "title"/"titlepic" for the share fallback and
 * "commentid" from a comment notice, which scrolls to the comments). The article comes from
 * "reads-31" (Reads31Info); the article actions and the comment actions use the reads module codes
 * of the earlier article screen: READ-03 like, READS-05 collect, READS-08 comment, READS-07 like a
 * comment, READS-09 report, READS-10 delete, STYLE-81 share record. The comment menus are the
 * listener classes of the activity package (CommentMenuClickListener, CommentMenuListener, ...),
 * which reach this screen through [MyAdapter.activity].
 */
class NewInforDetailsActivity : BaseActivity(), View.OnClickListener {

    /** The open comment menu; the menu listeners replace and cancel it. */
    @JvmField var dialog: AlertDialog? = null
    /** false while replying to a comment, true for a new comment on the article. */
    @JvmField var isTopLevelComment = true
    /** Reload when coming back to this screen (off when the user was sent to log in from a menu). */
    @JvmField var shouldRefreshOnResume = true

    /**
     * Taken from the "inforid" extra and may be null; a null id leaves "inforid" out of base(),
     * since JSONObject.put with a null value removes the key.
     */
    private var inforId: String? = ""
    /**
     * Last response with status "0"; it stays null until the first successful load, and
     * bindDetail's first flag is derived from that.
     */
    private var detail: Reads31Info? = null
    /** Reload the article page on the next bind (set when coming back to this screen). */
    private var reloadPage = false
    /**
     * Built with the activity itself, so the comment menu listeners can reach back through
     * MyAdapter.activity.
     */
    private val adapter = MyAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_infor_details_activity)
        inforId = intent?.getStringExtra("inforid")
        findViewById<TextView>(R.id.title_tv)?.text = intent?.getStringExtra("title") ?: "资讯详情"
        // All six views share the single onClick dispatcher below.
        for (id in intArrayOf(R.id.btn_back, R.id.infor_share, R.id.infor_zan, R.id.infor_collect, R.id.infor_comment_input, R.id.infor_buy)) {
            findViewById<View>(id)?.setOnClickListener(this)
        }
        val web = findViewById<WebView>(R.id.infor_webview)
        // A plain WebViewClient makes link taps load inside this WebView instead of being handed
        // to a browser.
        web?.settings?.javaScriptEnabled = true
        web?.webViewClient = WebViewClient()
        val list = findViewById<RecyclerView>(R.id.infor_comment_list)
        list?.layoutManager = LinearLayoutManager(this)
        list?.isNestedScrollingEnabled = false
        list?.adapter = adapter
        loadDetail()
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back reloads the data and forces the web body to reload. When
        // shouldRefreshOnResume was cleared, exactly one return is skipped, because the flag is
        // rearmed right after.
        if (shouldRefreshOnResume) { reloadPage = true; loadDetail() }
        shouldRefreshOnResume = true
    }

    /**
     * Each call builds a fresh object, so callers can add keys to it without affecting other
     * requests.
     */
    private fun base(): JSONObject = JSONObject().put("userid", getUserid()).put("inforid", inforId)

    /**
     * Shared request path for the action codes. onOk runs only for status "0"; any other status
     * shows the server's msg if it is non-empty. A null or unparseable body is dropped without a
     * toast, and a transport failure shows the network toast.
     */
    private fun post(code: String, json: JSONObject, onOk: (JSONObject) -> Unit) {
        ServerApi.postSignedOption(code, this, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                val obj = try { JSONObject(data ?: "") } catch (e: Exception) { null } ?: return
                if ("0" == obj.optString("status")) onOk(obj)
                else obj.optString("msg").takeIf { it.isNotEmpty() }?.let { ToastUtils.show(it) }
            }

            override fun onFailure(error: String?) {
                ToastUtils.show("网络连接不可用")
            }
        })
    }

    private fun loadDetail() {
        ServerApi.postSignedOption("reads-31", this, base().toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                // An empty body counts as a failed load; parsing is left to JsonParser.
                val info = if (StringUtils.isEmptyOrNull(data)) null else JsonParser.fromJson(data, Reads31Info::class.java)
                // On failure detail keeps its previous value, so the screen stays as it was last
                // bound.
                if (info == null || "0" != info.status) {
                    ToastUtils.show(info?.msg.takeUnless { it.isNullOrEmpty() } ?: "文章加载失败")
                    return
                }
                // Read before detail is overwritten, so it is true only for the very first
                // successful load.
                val first = detail == null
                detail = info
                bindDetail(first)
            }

            override fun onFailure(error: String?) {
                ToastUtils.show("网络连接不可用")
            }
        })
    }

    private fun bindDetail(first: Boolean) {
        // Nothing is bound if the response carries no informodel.
        val model = detail?.informodel ?: return
        findViewById<TextView>(R.id.infor_title)?.text = model.title
        findViewById<TextView>(R.id.infor_author)?.text = model.username
        findViewById<TextView>(R.id.infor_time)?.text = model.sendtime
        findViewById<TextView>(R.id.infor_read_num)?.text = "阅读 " + model.readnum
        ImageLoader.loadImage(model.headurl, findViewById<ImageView>(R.id.infor_author_head))
        findViewById<TextView>(R.id.infor_zan)?.text = (if ("Y" == model.iszan) "已赞 " else "赞 ") + model.zannum
        findViewById<TextView>(R.id.infor_collect)?.text = if ("Y" == model.iscollect) "已收藏" else "收藏"
        // Locked means a non-empty price that is not bought. For example, nowprice "9.9" with
        // isbuy "N" shows the buy entry, while isbuy "Y" or an empty price hides it.
        val locked = !StringUtils.isEmptyOrNull(model.nowprice) && "Y" != model.isbuy
        findViewById<TextView>(R.id.infor_buy)?.visibility = if (locked) View.VISIBLE else View.GONE
        // The price text is set even when the entry is hidden.
        findViewById<TextView>(R.id.infor_buy)?.text = "¥" + StringUtils.formatPriceText(model.nowprice) + " 购买后阅读全文"
        // The web body loads on the first bind, or after onRestart requested it. The reloads that
        // follow a like, collect or comment do not reload the page.
        if ((first || reloadPage) && !StringUtils.isEmptyOrNull(model.desurl)) {
            reloadPage = false
            val url = model.desurl!!
            // Relative paths are joined to ApiConfig.getBannerURL(); any url starting with "http",
            // including https, is used as is.
            val full = if (url.startsWith("http")) url else unnamed.ApiConfig.getBannerURL() + url
            // userid is appended with "&" when the url already has a query and with "?" otherwise,
            // e.g. "a.html?id=5" becomes "a.html?id=5&userid=...".
            findViewById<WebView>(R.id.infor_webview)?.loadUrl(full + (if (full.contains("?")) "&" else "?") + "userid=" + getUserid())
        }
        // toMutableList gives the adapter its own copy, so removeAt in deleteComment changes the
        // adapter's list and not the response's.
        adapter.items = detail?.commentlist?.toMutableList() ?: mutableListOf()
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.infor_comment_count)?.text = "评论 " + model.commentnum
        // This runs only on the first bind and only when the screen was opened with a "commentid",
        // so later reloads do not scroll again.
        if (first && !StringUtils.isEmptyOrNull(intent?.getStringExtra("commentid"))) {
            // Posted so the view has been measured before the scroll parents are asked to bring
            // its full rect on screen.
            findViewById<View>(R.id.infor_comment_count)?.let { it.post { it.requestRectangleOnScreen(android.graphics.Rect(0, 0, it.width, it.height)) } }
        }
    }

    /** Banner type 35 in the article (AppLinkNavigator): the purchase, as the buy entry opens it. */
    fun isNeedPay() {
        // Routes through onClick, so the same fast-click, login and loaded-model checks apply as
        // for a tap on the buy entry.
        findViewById<View>(R.id.infor_buy)?.let { onClick(it) }
    }

    private fun needLogin(): Boolean {
        // A non-empty user id counts as logged in; otherwise the login flow opens, and a true
        // result tells the caller to stop.
        if (!StringUtils.isEmptyOrNull(getUserid())) return false
        startActivity(Intent(this, TransitionActivity::class.java))
        return true
    }

    /** Writes a comment: on the article ([isTopLevelComment]) or as a reply to [commentId]. */
    fun pinglun(hint: String?, reUserId: String?, reUserName: String?, commentId: String?, position: Int, isTop: Boolean) {
        if (needLogin()) return
        val input = EditText(this)
        input.hint = hint
        AlertDialog.Builder(this).setView(input).setNegativeButton("取消", null)
            .setPositiveButton("发送") { _, _ ->
                val text = input.text.toString().trim()
                if (text.isEmpty()) return@setPositiveButton
                // This is a reply only when both the screen flag and the caller say it is not
                // top-level. If either is true, a new article comment is sent with empty reply
                // fields.
                val reply = !isTopLevelComment && !isTop
                val json = base().put("comment", text).put("comreid", "")
                    .put("reuserid", if (reply) reUserId else "").put("reusername", if (reply) reUserName else "")
                    .put("commentid", if (reply) commentId else "")
                // Success reloads the whole article, so the new comment appears in the server's
                // list.
                post("READS-08", json) { ToastUtils.show("评论成功"); loadDetail() }
                // Reset as soon as the send is issued, before the reply arrives, so the next
                // dialog defaults to a top-level comment; empty text returns above without
                // resetting it.
                isTopLevelComment = true
            }.show()
    }

    /** Likes a comment; the menu has already updated the row. */
    fun dianzan(isZan: Boolean, commentId: String?, position: Int) {
        if (needLogin()) return
        val json = JSONObject().put("userid", getUserid()).put("commentid", commentId)
        // option "0" is sent only when liking; an unlike sends no option key at all.
        if (isZan) json.put("option", "0")
        post("READS-07", json) {
            // getOrNull ignores a stale position. Only the item's field is kept in step, with no
            // notify, so the next bind shows the same state.
            adapter.items.getOrNull(position)?.let { it.iszan = if (isZan) "Y" else "N" }
        }
    }

    /** Deletes the user's own comment ([isReply] false) or reply ([isReply] true, under [parent]). */
    fun deleteComment(id: String?, comment: String?, isReply: Boolean, parent: Int, child: Int, refresh: Boolean) {
        // A top-level comment goes in "commentid" and a reply in "comreid"; the other key is sent
        // empty.
        val json = base().put("comment", comment ?: "")
            .put("commentid", if (isReply) "" else id).put("comreid", if (isReply) id else "")
        post("READS-10", json) {
            // The index checks make a stale parent or child position a no-op, and the list is not
            // refetched from the server.
            if (isReply) adapter.items.getOrNull(parent)?.currentcomments?.let { if (child in it.indices) it.removeAt(child) }
            else if (parent in adapter.items.indices) adapter.items.removeAt(parent)
            adapter.notifyDataSetChanged()
            ToastUtils.show("删除成功")
        }
    }

    /** Reports someone else's comment or reply. */
    fun reportComment(id: String?, type: String?, content: String?) {
        if (needLogin()) return
        // Sends the article id together with the comment id and text; success only shows a toast.
        post("READS-09", base().put("commentid", id).put("comment", content ?: "")) { ToastUtils.show("举报成功") }
    }

    /** The share dialog records the shared link (share mode -2) before sharing. */
    fun requestShareLog() {
        // The success lambda is empty, so only failure statuses and network errors give feedback.
        post("STYLE-81", base()) { }
    }

    /** Called by the share dialog when a share starts (true) and when it succeeded (false). */
    fun shareNews(started: Boolean) {
        if (!started) ToastUtils.show("分享成功")
    }

    private fun share() {
        val info = detail
        // Without a loaded article or a share url, nothing opens.
        if (info == null || StringUtils.isEmptyOrNull(info.shareurl)) {
            ToastUtils.show("暂不可分享")
            return
        }
        val dialog = ShareDialog(this, -2, this)
        dialog.setShareType("newsinfordetail")
        // Title and picture fall back to the launch extras when the response leaves them null; the
        // description and url come only from the response.
        dialog.setShareData(info.sharetitle ?: intent?.getStringExtra("title"), info.sharedesc, info.shareurl,
            info.sharepic ?: intent?.getStringExtra("titlepic"))
        dialog.showShareDialog()
    }

    override fun onClick(v: View?) {
        // The fast-click guard covers every button, including back.
        if (v == null || ClickUtils.isFastClick()) return
        val model = detail?.informodel
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.infor_share -> share()
            R.id.infor_comment_input -> { isTopLevelComment = true; pinglun("写评论...", "", "", "", -1, true) }
            // Buy, like and collect all need a loaded model and a login; without the model the tap
            // does nothing.
            R.id.infor_buy -> if (!needLogin() && model != null) {
                startActivity(Intent(this, NewsPayActivity::class.java).putExtra("model", model))
            }
            R.id.infor_zan -> if (!needLogin() && model != null) {
                // Toggles against the current state: iszan "Y" sends "N", and anything else sends
                // "Y". The count and label then come from the reload.
                val zan = "Y" != model.iszan
                post("READ-03", base().put("iszan", if (zan) "Y" else "N")) { loadDetail() }
            }
            R.id.infor_collect -> if (!needLogin() && model != null) {
                val collect = "Y" != model.iscollect
                val json = base().put("title", model.title).put("titlepic", model.titlepic).put("tag", "")
                    .put("option", if (collect) "0" else "1").put("inforlists", JSONArray())
                post("READS-05", json) { ToastUtils.show(if (collect) "收藏成功" else "已取消收藏"); loadDetail() }
            }
        }
    }

    override fun onBackPressed() {
        // Opened from a push: there is no list below, so back goes to the home page.
        if ("Y" == getSharedPreferences()?.decodeString("ispush", "N")) {
            // The flag is cleared before navigating, so only the first back after a push goes
            // home; super still finishes this screen.
            getSharedPreferences()?.encode("ispush", "N")
            startActivity(Intent(this, HomePageActivity::class.java).putExtra("upStep", "guidePage"))
        }
        super.onBackPressed()
    }

    /** The comment list; the menu listeners reach the screen through [activity]. */
    class MyAdapter(@JvmField val activity: NewInforDetailsActivity) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        /**
         * bindDetail replaces this list wholesale, while deleteComment removes from it in place.
         */
        @JvmField var items: MutableList<News_detail_param.Commentlist> = mutableListOf()

        class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            @JvmField var isLiked = false
            @JvmField val zanButton: ImageView = view.findViewById(R.id.comment_zan_icon)!!
            @JvmField val zanCountText: TextView = view.findViewById(R.id.comment_zan_count)!!
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
            MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.new_infor_details_comment_item, parent, false))

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val item = items[position]
            val view = holder.itemView
            ImageLoader.loadImage(item.headurl, view.findViewById<ImageView>(R.id.comment_head))
            view.findViewById<TextView>(R.id.comment_user)?.text = item.username
            view.findViewById<TextView>(R.id.comment_time)?.text = item.createtime
            view.findViewById<TextView>(R.id.comment_content)?.text = item.comment
            holder.isLiked = "Y" == item.iszan
            // The row position travels on the count view's tag.
            holder.zanCountText.tag = position
            holder.zanCountText.text = if (StringUtils.isEmptyOrNull(item.zannum)) "0" else item.zannum
            holder.zanButton.setBackgroundResource(if (holder.isLiked) R.drawable.news_yizan else R.drawable.news_zan)
            view.setOnClickListener(CommentMenuClickListener(this, item, position, holder))
            val replies = view.findViewById<LinearLayout>(R.id.comment_replies)
            // Recycled rows still hold their old reply views, so these are cleared before the
            // replies are added again.
            replies?.removeAllViews()
            val list = item.currentcomments ?: emptyList()
            replies?.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
            list.forEachIndexed { index, reply ->
                val text = TextView(view.context)
                // A reply with a target reads "A 回复 B：text", and one without a target reads
                // "A：text".
                val to = if (StringUtils.isEmptyOrNull(reply.reusername)) "" else " 回复 " + reply.reusername
                text.text = reply.username + to + "：" + reply.comment
                text.setPadding(0, 6, 0, 6)
                // Each reply listener gets the shared reply list plus both indices, which match
                // deleteComment's child and parent.
                text.setOnClickListener(CommentMenuListener(this, list, index, position))
                replies?.addView(text)
            }
        }
    }
}
