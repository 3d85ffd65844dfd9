/*
 * Resolves a room id from the first non-empty of several intent extras and loads the class with
 * "course-19". It binds either the live player or the playback view according to livestate. Only
 * on the first bind does it join the IM group and build the tab pages. The loaded Course01 in
 * course is the shared state: checkout, collect, share, trial and the notification controls all
 * read it, and a successful collect writes iscollection back into it. Reloads come from
 * initViewData callers, a free-class order and a "course" PayResultEvent on EventBus. onDestroy
 * undoes the registration, the group join and the players.
 */
package com.dalronia.carrytreasure.activity.version5.videolive

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.version5.courselive.ChatInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.event.DiscountEvent
import com.dalronia.carrytreasure.fragment.discount.DiscountFragment
import com.dalronia.carrytreasure.fragment.discount.GiftDiscountFragment
import com.dalronia.carrytreasure.fragment.livefragment.CourseDetailFragment
import com.dalronia.carrytreasure.fragment.version5.videolive.LiveCourseBuyFragment
import com.dalronia.carrytreasure.fragment.version5.videolive.LiveCourseChatFragment
import com.dalronia.carrytreasure.fragment.version5.videolive.LiveCourseCommentFragment
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter
import com.dalronia.carrytreasure.view.courselive.CourseLivePlayBackView
import com.dalronia.carrytreasure.view.courselive.MyCourseLivePlayer
import com.dalronia.saleshelper.R
import com.google.android.material.appbar.AppBarLayout
import com.tencent.imsdk.v2.V2TIMManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.IMMessageEvent
import unnamed.ImFacade
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.Keys
import unnamed.PayResultEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * A video live class (直播课堂): the player on top (MyCourseLivePlayer while live or before the start,
 * with a countdown; CourseLivePlayBackView for the recording) and pages for the introduction
 * (CourseDetailFragment), the chat room, the ratings and, when the class sells goods, the goods.
 * Callers name the class by one of "livecourseid", "courseroomid", "roomid", "id", "courseid",
 * "liveuid". The class is loaded with "course-19" (Course01, as for course rooms) and its IM group
 * is joined for the chat. Collecting uses "course-18"; buying uses the course room checkout
 * (DiscountFragment / GiftDiscountFragment) and a free class is taken with a zero-price order.
 * The players and the chat call back here through the public members below.
 */
class LiveCourseActivity : BaseActivity(), View.OnClickListener {

    /**
     * Null until the first status "0" response; it is public so the players and pages can read it.
     */
    var course: Course01? = null
    private var courseRoomId: String? = ""
    private var countdown: CountDownTimer? = null
    /**
     * Tracks whether playback was paused from this screen; notifyOperation toggles on it.
     */
    private var paused = false
    private var chatFragment: LiveCourseChatFragment? = null
    /**
     * Set once, the first time the ratings page is shown after its view exists.
     */
    private var commentsLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_course_activity)
        // Paired with the unregister in onDestroy; this registration is what delivers onPayResult.
        EventBus.getDefault().register(this)
        // The order of the keys decides which extra wins: a value under IntentKeys.LIVE_COURSE_ID
        // beats all the others. When none is non-empty, the id is null.
        courseRoomId = listOf(IntentKeys.LIVE_COURSE_ID, IntentKeys.COURSE_ROOM_ID, IntentKeys.ROOM_ID, IntentKeys.ID,
            IntentKeys.COURSE_ID, IntentKeys.LIVE_UID).map { intent?.getStringExtra(it) }.firstOrNull { !it.isNullOrEmpty() }
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<View>(R.id.live_share)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_new_message)?.setOnClickListener(this)
        findViewById<TextView>(R.id.live_tip_button)?.setOnClickListener(this)
        val appBar = findViewById<AppBarLayout>(R.id.live_appbar)
        val behavior = AppBarLayout.Behavior()
        // The app bar's default behavior is replaced by one whose drag callback is
        // LiveAppBarDragCallback.
        behavior.setDragCallback(LiveAppBarDragCallback())
        (appBar?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = behavior
        initViewData()
    }

    /** (Re)loads the class; the live player's "看回放" calls it once the live has ended. */
    fun initViewData() {
        val json = JSONObject()
        json.put(Keys.USERID, getUserid())
        json.put(Keys.COURSEROOMID, courseRoomId)
        // An absent "source" extra is sent as an empty string.
        json.put("sourcefrom", intent?.getStringExtra("source") ?: "")
        showLoadingDialog()
        ServerApi.postSignedAction("course-19", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                cancelLoadingDialog()
                val info = if (StringUtils.isEmptyOrNull(data)) null else JsonParser.fromJson(data, Course01::class.java)
                // A failed reload keeps the previous course and its binding.
                if (info == null || "0" != info.status) {
                    ToastUtils.show(info?.msg.takeUnless { it.isNullOrEmpty() } ?: "课程加载失败")
                    return
                }
                // Computed before course is replaced; only the first successful load joins the
                // group and builds the pages.
                val first = course == null
                course = info
                bindCourse(first)
            }

            override fun onFailure(error: String?) {
                cancelLoadingDialog()
                ToastUtils.show("网络连接不可用")
            }
        })
    }

    private fun bindCourse(first: Boolean) {
        val info = course ?: return
        findViewById<TextView>(R.id.title_tv)?.text = info.title
        val live = findViewById<MyCourseLivePlayer>(R.id.live_player)
        val playback = findViewById<CourseLivePlayBackView>(R.id.playback_view)
        // Every bind stops and hides any running countdown; it is restarted below only when still
        // needed.
        countdown?.cancel()
        findViewById<TextView>(R.id.tv_countdown)?.visibility = View.GONE
        // livestate "0" selects the recording; every other value uses the live player.
        if ("0" == info.livestate) {
            live?.visibility = View.GONE
            playback?.visibility = View.VISIBLE
            // The SD url is preferred and HD is used only when SD is empty; with neither, the view
            // is set up as "audio".
            val video = if (StringUtils.isEmptyOrNull(info.videourlsd)) info.videourlhd else info.videourlsd
            // the source first: with the class's slides in place, the player's normal screen puts
            // its picture into the small window, which needs the picture the start makes
            playback?.setUp(if (StringUtils.isEmptyOrNull(video)) "audio" else "video", "", video, info.audiourl, info.title, "", 0)
            playback?.setData(info)
            playback?.setGoods(info.goodslist?.toMutableList())
        } else {
            playback?.visibility = View.GONE
            live?.visibility = View.VISIBLE
            live?.setData(info)
            live?.setGoods(info.goodslist)
            // Type "1" plays the HD stream only (no SD stream to switch to); livetype "2" is an audio live.
            val streamType = if (StringUtils.isEmptyOrNull(info.playurlsd)) "1" else ""
            live?.setVideoSource(streamType, info.livetype, info.playurlaudio, info.playurlsd, info.playurlhd, 0)
            // A missing or non-numeric starttime becomes 0, so no countdown starts. The value is
            // compared as epoch milliseconds.
            val start = info.starttime?.toLongOrNull() ?: 0L
            // A countdown runs only for livestate "2" with a start still ahead; a start 90000 ms
            // away runs a 90000 ms timer.
            if ("2" == info.livestate && start > System.currentTimeMillis()) {
                findViewById<TextView>(R.id.tv_countdown)?.visibility = View.VISIBLE
                countdown = LiveCountdownTimer(start - System.currentTimeMillis(), this).start()
            }
        }
        // A rebind after a reload must not join the group twice or add another set of tabs and
        // pages.
        if (first) {
            ImFacade.joinGroup3(courseRoomId, LiveGroupMemberListener())
            setupPages(info)
        }
    }

    private fun setupPages(info: Course01) {
        // Mutable so the goods tab can be appended; titles and pages must stay the same length and
        // in the same order.
        val titles = mutableListOf("简介", "互动", "评价")
        val detail = CourseDetailFragment()
        detail.arguments = Bundle().apply { putSerializable("info", info); putString("type", "courselive") }
        val chat = LiveCourseChatFragment()
        chat.arguments = Bundle().apply { putSerializable("info", info); putString("courseroomid", courseRoomId) }
        chatFragment = chat
        val comment = LiveCourseCommentFragment()
        comment.arguments = Bundle().apply { putSerializable("info", info); putString(IntentKeys.COURSE_ID, courseRoomId) }
        val pages = mutableListOf<Fragment>(detail, chat, comment)
        // The goods page exists only when the first loaded course has goods; later reloads do not
        // add or remove it.
        if (!info.goodslist.isNullOrEmpty()) {
            val buy = LiveCourseBuyFragment()
            buy.arguments = Bundle().apply { putSerializable("info", info); putString("courseroomid", courseRoomId) }
            pages.add(buy)
            titles.add("商品")
        }
        // If the layout has no pager, no tabs are built, although the fragments were already
        // created.
        val pager = findViewById<ViewPager2>(R.id.live_pager) ?: return
        val tabs = findViewById<LinearLayout>(R.id.live_tabs)
        val tabViews = titles.mapIndexed { i, title ->
            TextView(this).also { tab ->
                tab.text = title
                tab.gravity = Gravity.CENTER
                tab.setOnClickListener { pager.currentItem = i }
                tabs?.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            }
        }
        val adapter = BasePager2Adapter(this)
        adapter.setData(pages)
        pager.adapter = adapter
        // Every page is kept alive, so the chat keeps its state while another tab is shown.
        pager.offscreenPageLimit = pages.size
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabViews.forEachIndexed { i, v -> v.setTextColor(if (i == position) Color.parseColor("#ed5514") else Color.parseColor("#454545")) }
                // the ratings page loads its list when first shown (it asks its host, as in the course rooms)
                if (pages[position] === comment && comment.view != null && !commentsLoaded) {
                    commentsLoaded = true
                    // This passes the current course, which may be newer than the info the page
                    // was created with.
                    comment.requestComments(course, 0, false)
                }
            }
        })
        // The screen opens on the chat page (index 1) rather than the introduction.
        pager.currentItem = 1
    }

    /** Emphasises one number of the countdown ("05 天 03 时 ..."). */
    fun applyTitleStyle(text: SpannableString, start: Int, end: Int) {
        // Empty or out-of-range spans are ignored, so setSpan is never called with bad bounds.
        if (start < 0 || end <= start || end > text.length) return
        text.setSpan(ForegroundColorSpan(Color.parseColor("#ed5514")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(RelativeSizeSpan(1.3f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun loggedIn(): Boolean {
        if (!StringUtils.isEmptyOrNull(getUserid())) return true
        startActivity(Intent(this, TransitionActivity::class.java))
        return false
    }

    /** Trial is open when the class offers a top-VIP trial or a shared audition. */
    fun canTry(): Boolean {
        val c = course ?: return false
        // For example, ifCanTestTopVip "Y" with tryMinutes "5" allows a trial. With "0" or a
        // non-number it does not, unless ifShareAudition is "Y".
        return ("Y" == c.ifCanTestTopVip && (c.tryMinutes?.toIntOrNull() ?: 0) > 0) || "Y" == c.ifShareAudition
    }

    /** The checkout sheet of the course room (also for members, [isvip]). */
    fun showPayDialog(isvip: Boolean) {
        val c = course ?: return
        if (!loggedIn()) return
        val detail = DiscountEvent()
        val original = c.price?.toFloatOrNull() ?: 0f
        val now = c.nowprice?.toFloatOrNull() ?: 0f
        // When both prices are positive, both are shown as original and special price. Otherwise a
        // single price is shown: nowprice if positive, else price. For example, price "99" with
        // nowprice "0" gives originalPrice "99" and no special price.
        if (original > 0 && now > 0) { detail.originalPrice = c.price; detail.specialPrice = c.nowprice }
        else detail.originalPrice = if (now > 0) c.nowprice else c.price
        detail.price = c.codeprice; detail.codeid = c.codeid; detail.type = c.codetype; detail.discount = c.discount
        detail.isIsvip = isvip; detail.vipprice = c.vipPrice; detail.vipsave = c.vipSavePrice
        // VIP payment applies only to members whose class has a VIP price.
        detail.isVippay = isvip && !StringUtils.isEmptyOrNull(c.vipPrice)
        detail.mystatus = c.mystatus; detail.jifenSum = c.jifenSum; detail.personCode = c.personCode; detail.giftnum = c.giftnum
        val dialog = DiscountFragment()
        dialog.arguments = Bundle().apply {
            putString(Keys.USERID, getUserid()); putString(Keys.TYPE, "C"); putString(Keys.COURSEROOMID, courseRoomId)
            putSerializable("info", c); putSerializable("detail", detail)
        }
        dialog.show(supportFragmentManager, "DISCOUNT")
    }

    /** Group buying: the gift/discount sheet of the course room for [groupid]. */
    fun showGiftDialog(groupid: String?, price: String?) {
        val c = course ?: return
        if (!loggedIn()) return
        val detail = DiscountEvent()
        // Only the group price passed in is shown; the course's own price fields are not used
        // here.
        detail.originalPrice = price; detail.giftnum = c.giftnum; detail.mystatus = c.mystatus
        detail.jifenSum = c.jifenSum; detail.personCode = c.personCode
        val dialog = GiftDiscountFragment()
        dialog.arguments = Bundle().apply {
            putString(Keys.USERID, getUserid()); putString(Keys.COURSEROOMID, courseRoomId); putSerializable("info", c)
            putString("groupid", groupid); putString("type", "C"); putSerializable("detail", detail)
        }
        dialog.show(supportFragmentManager, "DISCOUNT")
    }

    /** Takes a free class: a zero-price order; a priced class opens the checkout instead. */
    fun takeFree() {
        if (!loggedIn()) return
        // Product type "3", with no coupon and no group buy.
        val json = JSONObject().put(Keys.USERID, getUserid()).put(Keys.PRODUCTID, courseRoomId).put(Keys.PRODUCTTYPE, "3")
            .put(Keys.COUPONID, "").put("groupid", "").put("groupbuy", "N")
        ServerApi.postToPath(ApiConfig.CREATE_ORDER, this, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                val obj = try { JSONObject(data ?: "") } catch (e: Exception) { null }
                when {
                    // A failed or unparseable reply shows the server message or a fallback. isfree
                    // "Y" means the class was taken and triggers a reload. Any other success means
                    // the class costs money, so the checkout opens with the member flag.
                    obj == null || "0" != obj.optString("status") -> ToastUtils.show(obj?.optString("msg").takeUnless { it.isNullOrEmpty() } ?: "领取失败")
                    "Y" == obj.optString("isfree") -> { ToastUtils.show("领取成功"); initViewData() }
                    else -> course?.let { showPayDialog(it.isvip) }
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResult(event: PayResultEvent) {
        // Only course payments trigger a reload; other pay types on the same bus are ignored.
        if ("course" == event.payType) initViewData()
    }

    /** Shows the trial-ended notice; [canBuy] "Y" offers buying, "N" (top-VIP only) does not. */
    fun showTip(text: String, canBuy: String) {
        findViewById<View>(R.id.live_tip_layout)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.live_tip_text)?.text = text
        findViewById<TextView>(R.id.live_tip_button)?.text = if ("Y" == canBuy) "立即购买" else "开通畅学会员"
        // The tag carries canBuy to onClick, which opens the checkout for "Y" and the VIP screen
        // otherwise.
        findViewById<TextView>(R.id.live_tip_button)?.tag = canBuy
    }

    /** Collects or un-collects the class ("course-18"). */
    fun collect() {
        val c = course ?: return
        if (!loggedIn()) return
        // Toggles the state: "Y" sends "N", and anything else sends "Y". course and the player are
        // updated only after status "0".
        val state = if ("Y" == c.iscollection) "N" else "Y"
        val json = JSONObject().put(Keys.USERID, getUserid()).put("sourcetype", "1")
            .put(IntentKeys.COURSE_ROOM_ID, courseRoomId).put("iscollection", state)
        ServerApi.postSignedAction("course-18", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                // A failed or unparseable reply changes nothing and shows nothing.
                if ("0" != (try { JSONObject(data ?: "").optString("status") } catch (e: Exception) { "" })) return
                c.iscollection = state
                findViewById<MyCourseLivePlayer>(R.id.live_player)?.setCollect(state)
                ToastUtils.show(if ("Y" == state) "收藏成功" else "已取消收藏")
            }
        })
    }

    fun share() {
        val c = course ?: return
        val dialog = ShareDialog(this, 1, this)
        dialog.setShareData(c.sharetitle ?: c.title, c.sharecontent, c.shareurl, c.shareimg)
        dialog.showShareDialog()
    }

    /** The invite ranking of the class (an H5 page). */
    fun inviteDialogShow() {
        // inviteactivityurl wins when it is non-empty; with neither url, the share dialog opens
        // instead.
        val url = course?.inviteactivityurl.takeUnless { it.isNullOrEmpty() } ?: course?.inviteurl
        if (StringUtils.isEmptyOrNull(url)) { share(); return }
        startActivity(Intent(this, BBWebActivity::class.java).putExtra("url", url).putExtra("title", "h5page"))
    }

    fun pausePlay(stop: Boolean) {
        findViewById<MyCourseLivePlayer>(R.id.live_player)?.pausePlayback()
        findViewById<CourseLivePlayBackView>(R.id.playback_view)?.pausePlayback()
        paused = true
        // stop also runs clearPlay, which additionally stops the live player's timers.
        if (stop) clearPlay(false)
    }

    /** Releases both players (forced logout, leaving); [finish] also closes the screen. */
    fun clearPlay(finish: Boolean) {
        findViewById<MyCourseLivePlayer>(R.id.live_player)?.pausePlayback()
        findViewById<MyCourseLivePlayer>(R.id.live_player)?.stopTimers()
        findViewById<CourseLivePlayBackView>(R.id.playback_view)?.pausePlayback()
        paused = true
        if (finish) finish()
    }

    /** Play/pause from the notification bar. */
    fun notifyOperation() {
        if (paused) {
            findViewById<CourseLivePlayBackView>(R.id.playback_view)?.resumePlayback()
            // The live player restarts only when the class is not a recording.
            if ("0" != course?.livestate) findViewById<MyCourseLivePlayer>(R.id.live_player)?.startPlayer()
            paused = false
        } else pausePlay(false)
    }

    fun addMsgToPlayer(event: IMMessageEvent) {
        // Non-text messages, and text that does not parse as ChatInfo, are ignored.
        val text = event.message?.textElem?.text ?: return
        val info = JsonParser.fromJson(text, ChatInfo::class.java) ?: return
        findViewById<MyCourseLivePlayer>(R.id.live_player)?.setBarrage(info)
    }

    /** Collapses the header so the chat gets the screen. */
    fun setScroll() {
        findViewById<AppBarLayout>(R.id.live_appbar)?.setExpanded(false, true)
    }

    fun setBottomNewMessageVisible(visibility: Int) {
        findViewById<TextView>(R.id.tv_new_message)?.visibility = visibility
    }

    fun setTopViewDismiss(visibility: Int) {
        findViewById<View>(R.id.live_top_bar)?.visibility = visibility
    }

    fun setChangeWindowMode(fullScreen: Boolean) {
        val v = if (fullScreen) View.GONE else View.VISIBLE
        findViewById<View>(R.id.live_top_bar)?.visibility = v
        findViewById<View>(R.id.live_tabs)?.visibility = v
    }

    fun setChangeVideoImage() {
        findViewById<TextView>(R.id.tv_media_mode)?.text = "视频"
    }

    fun setChangeAudioImage() {
        findViewById<TextView>(R.id.tv_media_mode)?.text = "音频"
    }

    fun closeEvaluate() {
        findViewById<View>(R.id.live_tip_layout)?.visibility = View.GONE
    }

    /** Keeps a value (e.g. "likeLiveNum") on the class's chat group. */
    fun setChatRoomEntry(key: String, value: String) {
        if (StringUtils.isEmptyOrNull(courseRoomId)) return
        // Nothing is written without a room id, and the map holds only the one key.
        V2TIMManager.getGroupManager().setGroupAttributes(courseRoomId, hashMapOf(key to value), LiveGroupCallback())
    }

    override fun onClick(v: View?) {
        if (v == null || ClickUtils.isFastClick()) return
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.live_share -> share()
            // Scrolls the chat to its newest message and hides the prompt.
            R.id.tv_new_message -> { chatFragment?.scrollToBottom(); setBottomNewMessageVisible(View.GONE) }
            R.id.live_tip_button -> if ("Y" == v.tag) course?.let { showPayDialog(it.isvip) }
                else startActivity(Intent(this, VipActivity::class.java))
        }
    }

    override fun onBackPressed() {
        // Each player may consume the back press first; the screen closes only when neither does.
        if (findViewById<CourseLivePlayBackView>(R.id.playback_view)?.handleBackPress() == true) return
        if (findViewById<MyCourseLivePlayer>(R.id.live_player)?.handleBackPressed() == true) return
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Cleanup order: stop the countdown, leave EventBus and the IM group, release the players,
        // then call the base class.
        countdown?.cancel()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        ImFacade.quitGroup3(courseRoomId)
        clearPlay(false)
        super.onDestroy()
    }
}
