/*
 * Binds each open group buy of a marquee into a reused item view and routes its join button to the
 * host screen. Share fields set through setShareInfo are kept in the adapter and read only when a
 * join falls through to sharing, so they must be set before a tap on such a screen. The first
 * matching branch on the screen type decides the action; a context that is not an Activity at all
 * does nothing.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.version4.UnderWritingBuyActivity
import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.version5.GroupBuyInfo
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MyCountDownView
import com.dalronia.carrytreasure.view.marqueeview.MarqueeAdapter
import com.dalronia.carrytreasure.view.marqueeview.XMarqueeView
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The scrolling list of open group buys on a course page: members' heads and names, how many
 * people are still missing, the time left, and "去拼团" which joins that group through the host
 * screen. On a screen that cannot take part the group is shared instead, with the course's
 * group-buy share text (marked "仅限新用户参团" when only new users may join).
 */
class GroupMarqueeAdapter(private val context: Context) : MarqueeAdapter<GroupBuyInfo>() {

    private var joinOnlyNew = false
    private var shareTitle: String? = null
    private var shareDesc: String? = null
    private var sharePic: String? = null
    private var shareUrl: String? = null

    /**
     * Only "Y" in any case turns join-only-new on; null or any other text turns it off.
     */
    fun setShareInfo(joinOnlyNew: String?, title: String?, desc: String?, pic: String?, url: String?) =
        setShareInfo("Y".equals(joinOnlyNew, ignoreCase = true), title, desc, pic, url)

    fun setShareInfo(joinOnlyNew: Boolean, title: String?, desc: String?, pic: String?, url: String?) {
        this.joinOnlyNew = joinOnlyNew
        shareTitle = title
        shareDesc = desc
        sharePic = pic
        shareUrl = url
    }

    override fun createView(parent: XMarqueeView): View =
        LayoutInflater.from(context).inflate(R.layout.item_groupbuy, null)

    override fun updateView(view: View, itemView: View, position: Int) {
        // A position past the data, or no data, leaves the view as it was.
        val group = data?.getOrNull(position) ?: return
        val heads = itemView.findViewById<RelativeLayout>(R.id.user_header_layout)
        val names = StringBuilder()
        // Views are reused, so the previous group's heads are cleared before this group's are
        // added.
        heads.removeAllViews()
        val users = group.userinfo.orEmpty()
        heads.visibility = if (users.isEmpty()) View.GONE else View.VISIBLE
        users.forEachIndexed { j, user ->
            val head = CircleImageView(context)
            ImageLoader.displayImage(user.qnheadurl, R.drawable.user_card_head, head)
            val lp = RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 35f), DensityUtil.dip2px(context, 35f))
            // Each head is 35dp wide and shifted 15dp more than the one before, so heads overlap
            // by 20dp: the third starts at 30dp.
            lp.leftMargin = DensityUtil.dip2px(context, j * 15f)
            head.layoutParams = lp
            heads.addView(head)
            names.append(user.username)
            // Names are joined with "、", none after the last.
            if (j != users.size - 1) names.append("、")
        }
        itemView.findViewById<TextView>(R.id.username).text = names
        val missing = group.diffnum ?: "0"
        val rest = SpannableStringBuilder("还差${missing}人成团")
        // The span starts after the two characters "还差" and covers the count plus "人": for missing
        // "3" the text is "还差3人成团" and "3人" is coloured.
        rest.setSpan(ForegroundColorSpan(Color.parseColor("#ff4a37")), 2, 2 + missing.length + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        itemView.findViewById<TextView>(R.id.restPerson).text = rest
        itemView.findViewById<MyCountDownView>(R.id.groupCountDown)
            .startCountDown(group.invalidtime?.toLongOrNull() ?: 0L, "剩余", true)
        itemView.findViewById<BorderTextView>(R.id.toGroupBuy).setOnClickListener { join(group) }
    }

    private fun join(group: GroupBuyInfo) {
        when (val host = context) {
            is CourseRoomNewActivity -> host.showGiftDialog(group.groupid, group.price)
            is CourseRoomDetailActivity -> host.showGiftDialog(group.groupid, group.price)
            is UnderWritingBuyActivity -> host.getOrderPay("Y", group.groupid)
            is Activity -> {
                val share = ShareDialog(host, host)
                // With join-only-new on, a null description becomes the suffix alone.
                val desc = if (joinOnlyNew) "${shareDesc ?: ""}（仅限新用户参团）" else shareDesc
                share.setShareData(shareTitle, desc, shareUrl, sharePic)
                share.showShareDialog()
            }
        }
    }
}
