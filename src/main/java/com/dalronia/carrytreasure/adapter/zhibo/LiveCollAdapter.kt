/*
 * Binds course entries from Live68.InnerInfo into RecyclerView rows in one of two modes: a
 * collection list when type is "collect", and a purchased-course list whose layout is picked by
 * pagetype. The adapter owns the item list and one shared selectedList, and passes both, along
 * with itself, into MyHolder.bind on every bind. bind fills views from the item's string flags and
 * attaches click handlers from the holder's companion object. Those handlers flip selection, open
 * course screens, show share dialogs or post actions through ServerApi. The response callbacks
 * edit the adapter's list and call notifyDataSetChanged, which runs bind again for every row. Item
 * state such as isclick, mytype and sharepic is written back into the items, so it survives
 * rebinds and later reads of the list.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version7.QualifyPlayActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.MorningActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version4p3.LiveNew130Info
import com.dalronia.carrytreasure.bean.zhibo.Live68
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.CirclePercentView
import com.dalronia.carrytreasure.view.MyCountDownView
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * context is used both to inflate rows and to start activities; the share paths cast it to
 * Activity, so it must be one whenever a share button can be pressed. A type of exactly "collect"
 * selects collection mode, and any other value selects purchased mode, where pagetype "1" to "4"
 * picks the layout.
 */
class LiveCollAdapter(var context: Context, var type: String, var pagetype: String) : RecyclerView.Adapter<LiveCollAdapter.MyHolder>() {

    /**
     * Holds whatever list the caller last handed in. addItems appends to it, and DeleteCallback
     * removes from it through getItemList.
     */
    var items: MutableList<Live68.InnerInfo> = mutableListOf()
    /**
     * Copied from type once, at construction, so assigning the public type property later does not
     * change how rows are bound.
     */
    private var itemtype = type
    /**
     * Declared nullable but assigned an ArrayList once as a val, so the ?. calls on it always run.
     * The same list object is passed to every holder, and its membership is kept in step with each
     * item's isclick flag by the toggle handlers.
     */
    val selectedList: MutableList<Live68.InnerInfo>? = ArrayList()

    /**
     * The list is stored by reference, not copied, so later additions or deletions through this
     * adapter also change the caller's list, and the caller's own changes show up here after the
     * next notify.
     */
    fun replaceItems(items : MutableList<Live68.InnerInfo>){
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Appends to the current list, which is the caller's list if replaceItems was used, and
     * redraws every row rather than only the inserted range.
     */
    fun addItems(items : MutableList<Live68.InnerInfo>){
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
       // Both branches give items.size, so an empty list yields 0 rows.
       return if(items.size==0) 0 else items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(View.inflate(context, R.layout.item_livebuy,null))
    }

    /**
     * Only the list is emptied; each item's isclick flag and the checkmark images keep their
     * current state.
     */
    fun clearSelected(){
        selectedList?.clear()
    }

    /**
     * Returns the live list, not a copy, so DeleteCallback can remove an item and then notify.
     */
    fun getItemList():MutableList<Live68.InnerInfo>{
        return items
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
       // Each bind receives the adapter itself and the shared selectedList, so that handlers
       // created inside bind can change selection and trigger a full redraw.
       holder.bind(this, items[position], context, itemtype, pagetype, selectedList)
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view){
        /**
         * Every visible state is set from info on each call because holders are recycled. A view
         * left untouched would keep the state of whatever item last used this holder.
         */
        fun bind(
            adapter: LiveCollAdapter?,
            info: Live68.InnerInfo,
            context: Context,
            type: String,
            pagetype: String,
            selectedList: MutableList<Live68.InnerInfo>?
        ) {
            // Inside apply, this is itemView, so findViewById searches the row's own views, and
            // lambdas that pass this hand over the row view.
            itemView.apply {
                // The dp sizes are converted to pixels for the current screen density before the
                // image request is made.
                ImageLoader.loadRoundImage(
                    info.listimg,
                    R.drawable.gift_comp_default_img,
                    DensityUtil.dp2px(context, 5f),
                    DensityUtil.dp2px(context, 73f),
                    DensityUtil.dp2px(context, 73f),
                    findViewById(R.id.item_zhibo_pic)
                )
                setTextOrEmpty(findViewById(R.id.item_zhibo_title), info.title, info.title)
                // The tag shows only for an exact "Y"; null or any other value hides it.
                if ("Y" == info.isofficial){
                    findViewById<ImageView>(R.id.official_tag)?.visibility=View.VISIBLE
                }else{
                    findViewById<ImageView>(R.id.official_tag)?.visibility=View.GONE
                }
                // Collection mode, which ignores pagetype entirely.
                if ("collect" == type) {
                    // This text is overwritten a few lines below when coursetype is "6".
                    findViewById<TextView>(R.id.item_join_num).text = StringUtils.formatStudyCount(info.learntime)
                    var showdelete = info.showdelete
                    // With showdelete set, the row content is shifted right by 77dp so that the
                    // collect_delete area is exposed. Otherwise it is moved back to 0. Both moves
                    // happen instantly.
                    translateItem(context, findViewById(R.id.itemLayout), showdelete)
                    // In edit mode, tapping either the delete area or the row itself toggles
                    // selection instead of opening the course.
                    if (showdelete) {
                        findViewById<RelativeLayout>(R.id.collect_delete).visibility = View.VISIBLE
                        // The listeners capture this isclick value. Toggling calls
                        // notifyDataSetChanged, which rebinds the row, so the next tap sees the
                        // updated flag.
                        var isclick = info.isclick
                        if (isclick) {
                            findViewById<ImageView>(R.id.choose_img).setImageResource(R.drawable.product_sex_sel)
                        } else {
                            findViewById<ImageView>(R.id.choose_img).setImageResource(R.drawable.product_sex_nor)
                        }
                        findViewById<RelativeLayout>(R.id.collect_delete).setOnClickListener { LiveCollAdapter.MyHolder.forwardToggleChoose(isclick, info, this, selectedList, adapter, it) }
                        findViewById<RelativeLayout>(R.id.itemLayout).setOnClickListener { LiveCollAdapter.MyHolder.toggleChooseItemAlt(isclick, info, this, selectedList, adapter, it) }
                    } else {
                        findViewById<RelativeLayout>(R.id.collect_delete).visibility = View.GONE
                        // Outside edit mode, a tap opens the course through onCourseClick, which
                        // routes by coursetype.
                        findViewById<RelativeLayout>(R.id.itemLayout).setOnClickListener { LiveCollAdapter.MyHolder.onCourseClick(info, context, it) }
                    }
                    // For coursetype "6", the join line shows courseroomtitle and the author line
                    // is blanked.
                    if ("6" == info.coursetype) {
                        findViewById<TextView>(R.id.item_join_num).text = info.courseroomtitle
                        findViewById<TextView>(R.id.item_author).text = ""
                    } else {
                        // Example: author "Li" with coursenum "12" gives "Li | 共12节"; a coursenum
                        // of "0", empty or null gives "Li" alone.
                        val authorstr = if (StringUtils.isEmptyOrNull(info.coursenum) || "0" == info.coursenum) {
                            info.author
                        } else {
                            info.author + " | 共" + info.coursenum + "节"
                        }
                        setTextOrEmpty(findViewById(R.id.item_author), authorstr, authorstr)
                    }
                } else {
                    // Purchased mode first hides every optional view, and each pagetype branch
                    // then shows only what it needs, so recycled rows start clean.
                    findViewById<TextView>(R.id.listen_text).visibility = View.GONE
                    findViewById<ImageView>(R.id.yigou_finish).visibility = View.GONE
                    findViewById<CirclePercentView>(R.id.listen_progress).visibility = View.GONE
                    findViewById<BorderTextView>(R.id.give_detail).visibility = View.GONE
                    findViewById<BorderTextView>(R.id.give_friend).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.normal_layout).visibility = View.GONE
                    findViewById<BorderLinearLayout>(R.id.group_layout).visibility = View.GONE

                    // "1", "2" and "3" share one layout and "4" has its own. Any other pagetype
                    // leaves everything hidden but still gets the long-click and click listeners
                    // below.
                    when (pagetype) {
                        "1", "2", "3" -> {
                            // mytype "1" uses the normal layout. Every other mytype uses the group
                            // layout, where only "2" and "3" set the group texts.
                            if ("1" == info.mytype) {
                                findViewById<LinearLayout>(R.id.normal_layout).visibility =
                                    View.VISIBLE
                                setTextOrEmpty(findViewById(R.id.item_author), info.timetitle, info.timetitle)
                                // With no failuretime, the price line "actualpay  codepay" is
                                // shown on a transparent background. Otherwise a tinted background
                                // and a countdown replace the price line.
                                if (StringUtils.isEmptyOrNull(info.failuretime)) {
                                    findViewById<BorderLinearLayout>(R.id.bl_progress).setContentColorResource(
                                        "#00000000"
                                    )
                                    findViewById<MyCountDownView>(R.id.auditionCdView).visibility =
                                        View.GONE
                                    findViewById<TextView>(R.id.item_join_num).visibility =
                                        View.VISIBLE
                                    setTextOrEmpty(
                                        findViewById(R.id.item_join_num),
                                        info.actualpay + "  " + info.codepay,
                                        info.actualpay + "  " + info.codepay
                                    )
                                } else {
                                    findViewById<BorderLinearLayout>(R.id.bl_progress).setContentColorResource(
                                        "#fffff8f1"
                                    )
                                    findViewById<TextView>(R.id.item_join_num).visibility =
                                        View.GONE
                                    findViewById<MyCountDownView>(R.id.auditionCdView).visibility =
                                        View.VISIBLE
                                    findViewById<MyCountDownView>(R.id.auditionCdView).setOverTimeListener {
                                        LiveCollAdapter.MyHolder.onCountdownOver()
                                    }
                                    // failuretime is read as seconds and converted to
                                    // milliseconds: "90" starts a 90000 ms countdown.
                                    findViewById<MyCountDownView>(R.id.auditionCdView).startCountDownWithPrefix(
                                        (info.failuretime?.toLong()!! * 1000), "倒计时：", false, false, true
                                    )
                                }
                            } else {
                                findViewById<BorderLinearLayout>(R.id.group_layout).visibility =
                                    View.VISIBLE
                                if ("2" == info.mytype) {
                                    // diffgroup is the remaining group time in seconds. At 0 or
                                    // below, the item is rewritten to mytype "3" so that later
                                    // binds and onShareClick treat it as failed.
                                    if ((info.diffgroup?.toLong()!!) <= 0) {
                                        info.mytype = "3"
                                        findViewById<TextView>(R.id.tv_countdown).visibility =
                                            View.GONE
                                        findViewById<MyCountDownView>(R.id.countdownView).visibility =
                                            View.GONE
                                        findViewById<TextView>(R.id.tv_group).text = "拼团失败，已自动退款"
                                        findViewById<BorderTextView>(R.id.open_group).text = "再次开团"
                                    } else {
                                        findViewById<TextView>(R.id.tv_countdown).visibility =
                                            View.VISIBLE
                                        findViewById<MyCountDownView>(R.id.countdownView).visibility =
                                            View.VISIBLE
                                        findViewById<BorderTextView>(R.id.open_group).text =
                                            "邀请好友"
                                        findViewById<BorderTextView>(R.id.open_group).visibility =
                                            View.VISIBLE
                                        // Example: diffperson "2" shows "差2人".
                                        findViewById<TextView>(R.id.tv_group).text =
                                            "差" + info.diffperson + "人"
                                        // When the countdown ends, showGroupFailed switches this
                                        // row's views to the failed state and rewrites mytype,
                                        // without a full rebind.
                                        findViewById<MyCountDownView>(R.id.countdownView).setOverTimeListener {
                                            LiveCollAdapter.MyHolder.showGroupFailed(this, info)
                                        }
                                        // diffgroup "3600" gives a 3600000 ms countdown.
                                        findViewById<MyCountDownView>(R.id.countdownView).start(
                                            (info.diffgroup?.toLong()!!) * 1000,
                                            true
                                        )
                                    }
                                } else if ("3" == info.mytype) {
                                    findViewById<TextView>(R.id.tv_countdown).visibility =
                                        View.GONE
                                    findViewById<MyCountDownView>(R.id.countdownView).visibility =
                                        View.GONE
                                    findViewById<TextView>(R.id.tv_group).text = "拼团失败，已自动退款"
                                    findViewById<BorderTextView>(R.id.open_group).text = "再次开团"
                                    // INVISIBLE, unlike GONE, keeps the button's space in the
                                    // layout when againbuy is not "Y".
                                    if ("Y" == info.againbuy) {
                                        findViewById<BorderTextView>(R.id.open_group).visibility =
                                            View.VISIBLE
                                    } else {
                                        findViewById<BorderTextView>(R.id.open_group).visibility =
                                            View.INVISIBLE
                                    }
                                }
                                // The same button shares for mytype "2" and reopens the course for
                                // mytype "3"; onShareClick ignores other values.
                                findViewById<BorderTextView>(R.id.open_group).setOnClickListener { LiveCollAdapter.MyHolder.onShareClick(info, context, it) }
                            }
                            findViewById<TextView>(R.id.listen_text)?.visibility = View.VISIBLE
                            // speed is a fraction from 0 to 1. At 0, the ring is shown empty with
                            // a 0% label.
                            if (info.speed?.toFloat() == 0f) {
                                findViewById<CirclePercentView>(R.id.listen_progress)?.visibility =
                                    View.VISIBLE
                                findViewById<ImageView>(R.id.yigou_finish)?.visibility = View.GONE
                                findViewById<CirclePercentView>(R.id.listen_progress)?.progress = 0f
                                findViewById<TextView>(R.id.listen_text)?.text = "已学0%"
                                findViewById<TextView>(R.id.listen_text)?.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.color_F93B00
                                    )
                                )
                            } else {
                                // At 1 or above, the ring is swapped for the finished icon and the
                                // label turns gray.
                                if (info.speed?.toFloat()!! >= 1f) {
                                    findViewById<CirclePercentView>(R.id.listen_progress)?.visibility =
                                        View.GONE
                                    findViewById<ImageView>(R.id.yigou_finish)?.visibility =
                                        View.VISIBLE
                                    findViewById<TextView>(R.id.listen_text)?.text = "已学完"
                                    findViewById<TextView>(R.id.listen_text)?.setTextColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.light_gray
                                        )
                                    )
                                } else {
                                    findViewById<CirclePercentView>(R.id.listen_progress)?.visibility =
                                        View.VISIBLE
                                    findViewById<ImageView>(R.id.yigou_finish)?.visibility =
                                        View.GONE
                                    // Between 0 and 1, the raw fraction drives the ring, and the
                                    // label is scaled by 100: speed "0.35" passes about 35 to
                                    // formatFloat.
                                    findViewById<CirclePercentView>(R.id.listen_progress)?.progress =
                                        info.speed?.toFloat()!!
                                    findViewById<TextView>(R.id.listen_text)?.text =
                                        "已学" + StringUtils.formatFloat(info.speed?.toFloat()!! * 100) + "%"
                                    findViewById<TextView>(R.id.listen_text)?.setTextColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.color_F93B00
                                        )
                                    )
                                }
                            }
                        }
                        "4" -> {
                            // pagetype "4" puts actualpay in the author line and clears the join
                            // line.
                            findViewById<LinearLayout>(R.id.normal_layout).visibility = View.VISIBLE
                            setTextOrEmpty(findViewById(R.id.item_author), info.actualpay, info.actualpay)
                            findViewById<TextView>(R.id.item_join_num).text = ""
                            if ("Y" == info.ifusergive) {
                                findViewById<BorderTextView>(R.id.give_friend).visibility = View.VISIBLE
                            } else {
                                findViewById<BorderTextView>(R.id.give_friend).visibility = View.GONE
                            }
                            // The detail button appears only when num is a non-empty value other
                            // than "0".
                            if (StringUtils.isEmptyOrNull(info.num) || "0" == info.num) {
                                findViewById<BorderTextView>(R.id.give_detail).visibility = View.GONE
                            } else {
                                findViewById<BorderTextView>(R.id.give_detail).visibility = View.VISIBLE
                            }
                            // The detail button fetches the give record from the server, and the
                            // give button opens the share dialog; both go through
                            // handleGiveAction.
                            findViewById<BorderTextView>(R.id.give_detail).setOnClickListener { LiveCollAdapter.MyHolder.onDetailClick(this@MyHolder, context, info, it) }
                            findViewById<BorderTextView>(R.id.give_friend).setOnClickListener { LiveCollAdapter.MyHolder.onGiveClick(this@MyHolder, context, info, it) }
                        }
                    }

                    // Returns true only when the delete dialog is shown. Otherwise, after a long
                    // press the normal click listener still fires and the course may open.
                    setOnLongClickListener { LiveCollAdapter.MyHolder.onDeleteLongClick(pagetype, info, context, this@MyHolder, adapter, it) }
                    // Taps on the whole row in purchased mode open the course through
                    // onCourseOpenClick, which checks the deleted flag dr before routing.
                    setOnClickListener { LiveCollAdapter.MyHolder.onCourseOpenClick(info, context, it) }

                }
            }
        }

        /**
         * check is only tested for emptiness and text is what gets shown. Every caller here passes
         * the same value for both.
         */
        fun setTextOrEmpty(tv: TextView, check: String?, text: String?) {
            // A null or empty check clears the text instead of leaving the previous item's text on
            // a recycled view.
            if (StringUtils.isEmptyOrNull(check))
                tv.text = ""
            else
                tv.text = text
        }

        /**
         * The animator looks up setTranslationX from the property name. A duration of 0 makes it a
         * direct jump, and each branch starts from a fixed value rather than from the view's
         * current offset.
         */
        fun translateItem(context: Context, view: View, showdelete: Boolean){
            if(showdelete){
                val animator = ObjectAnimator.ofFloat(view, "TranslationX", 0f, DensityUtil.dp2px(context, 77f).toFloat())
                animator.duration = 0
                animator.start()
            }else{
                val animator = ObjectAnimator.ofFloat(view, "TranslationX", DensityUtil.dp2px(context, 77f).toFloat(),0f)
                animator.duration = 0
                animator.start()
            }
        }

        /**
         * Removal is not done here. The row leaves the list only when DeleteCallback sees status
         * "0" in the reply.
         */
        fun deleteCollect(context: Context, getItem: Live68.InnerInfo, adapter: LiveCollAdapter?) {
            // Sends the user id, the course id and coursetype under the key type.
            val params = JSONObject()
            params.put("userid", AppCacheStore.getUserId())
            params.put("courseid", getItem.courseid)
            params.put("type", getItem.coursetype)
            ServerApi.postSignedAction("livenew-143", context, params.toString(),
                DeleteCallback(adapter, getItem))
        }

        /**
         * "give" opens a share dialog locally; any other value, such as "detail", asks the server
         * for the give record.
         */
        fun handleGiveAction(context: Context, give: String, getItem: Live68.InnerInfo) {
            if ("give" == give) {
                //分享
                val shareDialog = ShareDialog(context, -1, (context as Activity))
                // The fallback to listimg is written into the item itself, so later shares of the
                // same item reuse it.
                if (StringUtils.isEmptyOrNull(getItem.sharepic)) {
                    getItem.sharepic = getItem.listimg
                }
                shareDialog.setShareData(getItem.sharetitle, getItem.sharedesc, getItem.shareurl, getItem.sharepic)
                shareDialog.showShareDialog()
            } else {
                val params = JSONObject()
                params.put("userid", AppCacheStore.getUserId())
                // The item's courseid is sent under the key courseroomid; RecordCallback shows the
                // reply.
                params.put("courseroomid", getItem.courseid)
                ServerApi.postSignedAction("livenew-130", context, params.toString(), RecordCallback(context))
            }
        }

        companion object {
            /**
             * Used by the collect_delete area in edit mode; it simply delegates to
             * toggleChooseItem.
             */
            private fun forwardToggleChoose(
                isclick: Boolean,
                getItem: Live68.InnerInfo,
                arg0: View,
                selectedList: MutableList<Live68.InnerInfo>?,
                adapter: LiveCollAdapter?,
                view: View
            ) {
                toggleChooseItem(isclick, getItem, arg0, selectedList, adapter, view)
            }

            /**
             * Flips isclick, updates the checkmark right away, and adds or removes the item from
             * selectedList so the list matches the flags. The final notifyDataSetChanged then
             * rebinds every row, which also refreshes the captured isclick in each listener.
             */
            private fun toggleChooseItem(
                isclick: Boolean,
                getItem: Live68.InnerInfo,
                arg0: View,
                selectedList: MutableList<Live68.InnerInfo>?,
                adapter: LiveCollAdapter?,
                view: View
            ) {
                if (isclick) {
                    getItem.isclick = false
                    arg0.findViewById<ImageView>(R.id.choose_img).setImageResource(R.drawable.product_sex_nor)
                    selectedList?.remove(getItem)
                } else {
                    getItem.isclick = true
                    arg0.findViewById<ImageView>(R.id.choose_img).setImageResource(R.drawable.product_sex_sel)
                    selectedList?.add(getItem)
                }
                adapter?.notifyDataSetChanged()
            }

            /**
             * Runs from the confirm callback of the delete popup and starts the server request.
             */
            private fun confirmDelete(
                arg0: MyHolder,
                context: Context,
                getItem: Live68.InnerInfo,
                adapter: LiveCollAdapter?
            ) {
                arg0.deleteCollect(context, getItem, adapter)
            }

            /**
             * Nothing happens when the failuretime countdown ends.
             */
            private fun onCountdownOver() {
            }

            /**
             * Mirrors the bind path for diffgroup at or below 0, but acts directly on the row view
             * captured when the countdown started. It does not set the open_group visibility.
             */
            private fun showGroupFailed(arg0: View, getItem: Live68.InnerInfo) {
                arg0.findViewById<TextView>(R.id.tv_countdown).visibility = View.GONE
                arg0.findViewById<MyCountDownView>(R.id.countdownView).visibility = View.GONE
                getItem.mytype = "3"
                arg0.findViewById<TextView>(R.id.tv_group).text = "拼团失败，已自动退款"
                arg0.findViewById<BorderTextView>(R.id.open_group).text = "再次开团"
            }

            /**
             * Only pagetype "1", "2" or "3" with candelete "Y" shows the confirm popup. Cancelling
             * the popup does nothing, and confirming posts the delete request.
             */
            private fun onDeleteLongClick(
                pagetype: String,
                getItem: Live68.InnerInfo,
                context: Context,
                arg0: MyHolder,
                adapter: LiveCollAdapter?,
                view: View
            ): Boolean {
                if ("1" == pagetype || "2" == pagetype || "3" == pagetype) {
                    if ("Y" == getItem.candelete) {
                        ConfirmPopup().showConfirm(context, "是否删除该课程", "", true, "确定", true, "取消",
                            object : ConfirmPopup.ConfirmCallback {
                                override fun onConfirm() {
                                    confirmDelete(arg0, context, getItem, adapter)
                                }
                            })
                        return true
                    }
                }
                return false
            }

            /**
             * Used for row taps in purchased mode. A dr of "1" only shows a toast, and an empty or
             * null coursetype is treated as "1".
             */
            private fun onCourseOpenClick(getItem: Live68.InnerInfo, context: Context, it: View) {
                if ("1" == getItem.dr) {
                    ToastUtils.showToast("课程已被删除")
                } else {
                    var type_id = getItem.coursetype
                    if (StringUtils.isEmptyOrNull(type_id)) {
                        type_id = "1"
                    }
                    when (type_id) {
                        "1" -> {
                            // A coursetype "1" item with online "1" shows the refund toast instead
                            // of opening the detail screen.
                            if ("1" == getItem.online) {
                                ToastUtils.showToast("该课程未按时开课，钱款将退还到您的支付账户，请注意查收")
                            } else {
                                context.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to getItem.courseid)
                            }
                        }
                        "2" -> {
                            context.startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to getItem.courseid)
                        }
                        "3" -> {
                            context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to getItem.courseid)
                        }
                        "4" -> {
                            // Type "4" opens MorningActivity here, while onCourseClick routes type
                            // "4" by isbuy and isfree instead.
                            context.startActivity<MorningActivity>(IntentKeys.COURSE_ROOM_ID to getItem.courseid)
                        }
                        else -> {
                        }
                    }
                }
            }

            /**
             * For mytype "2", this shares the item with its sharepic as is, without the listimg
             * fallback that handleGiveAction applies. For mytype "3", it repeats the course
             * routing of onCourseOpenClick.
             */
            private fun onShareClick(getItem: Live68.InnerInfo, context: Context, it: View) {
                if ("2" == getItem.mytype) {
                    val shareDialog = ShareDialog(context, -1, (context as Activity))
                    shareDialog.setShareData(getItem.sharetitle, getItem.sharedesc, getItem.shareurl, getItem.sharepic)
                    shareDialog.showShareDialog()
                } else if ("3" == getItem.mytype) {
                    if ("1" == getItem.dr) {
                        ToastUtils.showToast("课程已被删除")
                    } else {
                        var type_id = getItem.coursetype
                        if (StringUtils.isEmptyOrNull(type_id)) {
                            type_id = "1"
                        }
                        when (type_id) {
                            "1" -> {
                                if ("1" == getItem.online) {
                                    ToastUtils.showToast("该课程未按时开课，钱款将退还到您的支付账户，请注意查收")
                                } else {
                                    context.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to getItem.courseid)
                                }
                            }
                            "2" -> {
                                context.startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to getItem.courseid)
                            }
                            "3" -> {
                                context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to getItem.courseid)
                            }
                            "4" -> {
                                context.startActivity<MorningActivity>(IntentKeys.COURSE_ROOM_ID to getItem.courseid)
                            }
                            else -> {
                            }
                        }
                    }
                }
            }

            private fun onDetailClick(arg0: MyHolder, context: Context, getItem: Live68.InnerInfo, it: View) {
                arg0.handleGiveAction(context, "detail", getItem)
            }

            private fun onGiveClick(arg0: MyHolder, context: Context, getItem: Live68.InnerInfo, it: View) {
                arg0.handleGiveAction(context, "give", getItem)
            }

            /**
             * Collection-mode taps. There is no dr check here, type "5" is handled like "1", and
             * type "3" adds the source extra "COLLECT".
             */
            private fun onCourseClick(getItem: Live68.InnerInfo, context: Context, it: View) {
                var type_id = getItem.coursetype
                if (StringUtils.isEmptyOrNull(type_id)) {
                    type_id = "1"
                }
                when (type_id) {
                    "1", "5" -> {
                        if ("1" == getItem.online) {
                            ToastUtils.showToast("该课程未按时开课，已下线")
                        } else {
                            context.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to getItem.courseid)
                        }
                    }
                    "2" -> {
                        context.startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to getItem.courseid)
                    }
                    "3" -> {
                        context.startActivity<CourseRoomDetailActivity>(
                            IntentKeys.COURSE_ROOM_ID to getItem.courseid,
                            "source" to "COLLECT"
                        )
                    }
                    "4" -> {
                        // Both flags are compared ignoring case. isbuy "N" with isfree "Y" opens
                        // CourseDetailActivity; isbuy "N" with any other isfree opens the room
                        // with showtoast "Y"; any other isbuy, including null, opens
                        // CourseDetailActivity.
                        if ("N".equals(getItem.isbuy, true)) {
                            if ("Y".equals(getItem.isfree, true)) {
                                context.startActivity<CourseDetailActivity>(IntentKeys.COURSE_ID to getItem.courseid)
                            } else {
                                context.startActivity<CourseRoomDetailActivity>(
                                    IntentKeys.COURSE_ROOM_ID to getItem.courseid,
                                    "showtoast" to "Y",
                                    "source" to "COLLECT"
                                )
                            }
                        } else {
                            context.startActivity<CourseDetailActivity>(IntentKeys.COURSE_ID to getItem.courseid)
                        }
                    }
                    "6" -> {
                        // Type "6" passes tcourseid rather than courseid, together with the title
                        // and levelId.
                        context.startActivity<QualifyPlayActivity>(
                            "courseid" to getItem.tcourseid,
                            "title" to getItem.title,
                            "levelId" to getItem.levelId
                        )
                    }
                    else -> {
                    }
                }
            }

            /**
             * Used by the whole row in edit mode, with the same flip, image, list and redraw steps
             * as toggleChooseItem.
             */
            private fun toggleChooseItemAlt(
                isclick: Boolean,
                getItem: Live68.InnerInfo,
                arg0: View,
                selectedList: MutableList<Live68.InnerInfo>?,
                adapter: LiveCollAdapter?,
                it: View
            ) {
                if (isclick) {
                    getItem.isclick = false
                    arg0.findViewById<ImageView>(R.id.choose_img).setImageResource(R.drawable.product_sex_nor)
                    selectedList?.remove(getItem)
                } else {
                    getItem.isclick = true
                    arg0.findViewById<ImageView>(R.id.choose_img).setImageResource(R.drawable.product_sex_sel)
                    selectedList?.add(getItem)
                }
                adapter?.notifyDataSetChanged()
            }

            /**
             * Handles the give-record reply. An empty reply shows the "no details" toast, status
             * "0" opens the record dialog, and any other status shows the server msg if one is
             * present.
             */
            class RecordCallback(private val context: Context) : ResponseCallback {
                override fun onResult(result: String?) {
                    if (StringUtils.isEmptyOrNull(result)) {
                        ToastUtils.showToast("暂无明细")
                    } else {
                        val info = JsonParser.fromJson(result, LiveNew130Info::class.java)
                        if ("0" == info?.status) {
                            DialogManager.getInstance().showGiveDetailDialog(context, info!!.giveRecordList)
                        } else {
                            info?.msg?.let { ToastUtils.showToast(it) }
                        }
                    }
                }

                /**
                 * A failed request shows nothing to the user.
                 */
                override fun onFailure(errorMessage: String?) {

                }
            }

            /**
             * Holds the item that was asked to be deleted. On status "0", it removes that item
             * from whatever list the adapter holds at reply time and redraws. If the item is no
             * longer in that list, the removal has no effect.
             */
            class DeleteCallback(private val adapter: LiveCollAdapter?, private val item: Live68.InnerInfo) : ResponseCallback {
                override fun onResult(result: String?) {
                    if (StringUtils.isEmptyOrNull(result)) {
                        ToastUtils.showToast("删除失败")
                    } else {
                        val info = JsonParser.fromJson(result, BaseInfo::class.java)
                        if ("0" == info?.status) {
                            ToastUtils.showToast("删除成功")
                            adapter?.getItemList()?.remove(item)
                            adapter?.notifyDataSetChanged()
                        } else {
                            info?.msg?.let { ToastUtils.showToast(it) }
                        }
                    }
                }

                /**
                 * A failed request leaves the item in the list and shows no message.
                 */
                override fun onFailure(errorMessage: String?) {

                }
            }
        }
    }
}
