/*
 * Plays back a recorded live lesson and shows its slides, audio controls and comments on one
 * scrolling screen. Session info (live-99) is loaded first. Its success path starts the comment
 * load (course-03) and the message history (live-95), and course-08 supplies the neighbouring
 * lessons for the previous and next buttons. Audio runs in PlayService: this screen sends it
 * action bundles built by buildPlayBundle and receives progress and play-state callbacks, and it
 * ignores any callback whose id is not liveuid. Positions are kept in whole-lesson seconds and
 * mapped onto an index into zpList plus an offset inside that audio message. Group IM messages
 * update the mute flags or reload the first comment page, and a Handler-based delay stops playback
 * from moving the slide pager for at least five seconds after the user drags it.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.adapter.zhibo.LivePlayerAdapter
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.bean.version7.QualifyPlayPptModel
import com.dalronia.carrytreasure.bean.zhibo.CommentInfo
import com.dalronia.carrytreasure.bean.zhibo.Course03Info
import com.dalronia.carrytreasure.bean.zhibo.CoursePPTInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.bean.zhibo.ZhiboActivityInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.ImagePagerAdapter
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.AccountUtils
import unnamed.ActivityCacheHelper
import unnamed.ActivityStack
import unnamed.AppCacheStore
import unnamed.ChangeBankEvent
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImFacade
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.Logger
import unnamed.MessageLockManager
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ShareDialog
import unnamed.SpeedCallbackHolder
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils
import unnamed.ServerApi

/**
 * Registers as a PlayService.PlaybackListener in init and removes itself in onDestroy; between the
 * two, callbacks can arrive for any lesson, so both callbacks check the id first.
 */
class LivePlayerActivity : MyBaseActivity(), PlayService.PlaybackListener {
    /**
     * Created by the first initTopImageView call and kept for the screen's lifetime; later calls
     * only push new items through setData2, so the pager never gets a second adapter.
     */
    var imageAdapter: com.dalronia.carrytreasure.view.bannerpager.viewpager2.ImagePagerAdapter? =
        null
    /**
     * Set from usershutup in the live-99 response and updated by incoming "shutup" group messages;
     * together with shutUpAll it decides whether showCommentDialog opens or only shows a toast.
     */
    private var shutUp: Boolean = false
    /**
     * Room-wide mute flag; the group-message handler sets at most one of the two flags to true at
     * a time, while live-99 sets each one independently.
     */
    private var shutUpAll: Boolean = false
    /**
     * Role code and name copied from the live-99 response; they are only passed into the
     * chat-message JSON that sendTextMessage builds.
     */
    var userbycode: String? = null
    var userbyname: String? = null
    /**
     * Favourite state copied from collectionlive; collectLive asks the server for the opposite
     * value and flips this only after a status "0" reply, so the icon stays unchanged when a
     * request fails.
     */
    var isCollect: Boolean = false

    /**
     * Configured once in init with 17 dp text and a 60 dp width; every thumb redraw goes through
     * buildRoundRect with an "elapsed / total" label, so the seek thumb itself shows the times.
     */
    private var thumbBuilder: SpeedCallbackHolder.Builder? = null
    /**
     * Playback position in whole seconds across all audio messages of the lesson, not within one
     * message; the skip buttons add or subtract 15 from it and setCurPositionTime overwrites it on
     * each service tick.
     */
    private var progress: Int = 0
    /**
     * Formatted total audio length, filled in by loadHistoryMessages; it stays "00:00" for lessons
     * without audio and forms the right half of each thumb label.
     */
    private var totalTime: String? = "00:00"

    /**
     * Comment page index sent as pagenum; 0 means the response replaces the list, and any larger
     * value appends to it.
     */
    var currentpage = 0
    /**
     * True only while a first-page comment request is out; it makes loadCourseComments return
     * early and loadMore give up, and the response callbacks clear it when currentpage is still 0.
     */
    var loading = false

    /**
     * Index into zpList, which also holds non-audio messages, not into a list of audio only; -1
     * means no audio is chosen. loadHistoryMessages resets it before each history load and then
     * restores it from the cache.
     */
    var audioPosition: Int = -1
    var username: String? = null
    var userpic: String? = null
    /**
     * Set only when the history holds at least one audio message; the play, speed, seek and skip
     * controls refuse to act while it is false.
     */
    var hasAudio: Boolean = false
    /**
     * Taken from the msg field of zpList[audioPosition] and sent to PlayService as "url";
     * resetPlayback empties it, which also blocks the play and speed buttons.
     */
    var audiourl: String? = null
    /**
     * Optional training context from the intent; when present, its trainid and memberid key most
     * cached playback state and are added to the history request.
     */
    var trainbean: TeamTrainBean? = null

    private var sharePanel: ShareDialog? = null
    private var loadingAnimation: Animation? = null
    var upStep: String? = null  //前面界面
    /**
     * Both stay empty when no trainbean is passed and are then sent as empty strings in every play
     * bundle and cache call.
     */
    var trainid: String? = ""
    var memberid: String? = ""
    /**
     * Holds the history messages whose areatype is "M", in server order; its indices are the audio
     * positions exchanged with PlayService and ActivityStack. It is also cached as JSON per
     * liveuid, so seekToProgress and isPlay can rebuild it when it is empty.
     */
    var zpList: MutableList<ZhiboMessageBean>? = ArrayList<ZhiboMessageBean>()
    /**
     * Pager items, one per entry of mPPTlist and in the same order; initTopImageView rebuilds it
     * from scratch.
     */
    var dataList: MutableList<QualifyPlayPptModel>? = java.util.ArrayList()
    /**
     * Image URLs in the same order as dataList, handed to the full-screen viewer so that a pager
     * position maps to the same picture.
     */
    var picList: MutableList<String>? = ArrayList<String>()


    /**
     * Slides shown in the header pager. loadHistoryMessages fills it and then reverses it, and
     * initTopImageView adds one placeholder slide from topimg whenever it is empty, so the pager
     * always gets at least one page.
     */
    var mPPTlist: MutableList<CoursePPTInfo>? = ArrayList<CoursePPTInfo>()
    /**
     * Inflated list header that hosts the pager, the seek bar and the player buttons; every player
     * control is looked up through this view rather than through the activity layout.
     */
    var view: View? = null

    /**
     * Parallel to speeds: the icon at index i is drawn for speeds[i], so both lists must keep the
     * same length and order.
     */
    private val speedIcons = listOf(
        R.mipmap.zhibo_speed0,
        R.mipmap.zhibo_speed1,
        R.mipmap.zhibo_speed2,
        R.mipmap.zhibo_speed3,
        R.mipmap.zhibo_speed4
    )
    /**
     * Fixed playback rates; the speed button steps through them and wraps from the last one back
     * to the first.
     */
    private val speeds = listOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)
    /**
     * Current index into speeds and speedIcons, restored in init from the stored play speed.
     */
    private var speedIndex = 0

    var course03Info: Course03Info? = null
    /**
     * Built by the first showCommentDialog call and only shown again afterwards, so its result
     * listener is registered once.
     */
    private var commentDialog: Dialog? = null

    /**
     * Comment list adapter; the first page goes through replaceData and later pages through
     * appendData.
     */
    var adapter: LivePlayerAdapter? = null

    /**
     * Lesson id used by the cache, PlayService and the server; zhibo_up and zhibo_next overwrite
     * it before reloading, and both playback callbacks compare their id against it.
     */
    var liveuid: String? = ""
    /**
     * liveuid with all dashes removed, set once in init; for example "ab-cd-ef" becomes "abcdef".
     * It names the IM group joined in initListener and is passed to the adapter and into sent chat
     * messages.
     */
    var liveid: String? = ""
    /**
     * Parsed live-99 response. Its liveform decides where slides come from ("1" or "2") and
     * whether slides follow playback ("2"), and buildPlayBundle needs its livetitle.
     */
    var zbActivityInfo: ZhiboActivityInfo? = null
    /**
     * Parsed course-08 response; its listenlist is the ordered lesson list behind the previous and
     * next buttons and their icons.
     */
    var headInfo: LIVENEW56? = null

    /*分享*/
    var sharetitle: String? = null
    /**
     * The share fields are copied from the live-99 response and passed unchanged to the share
     * panel when share_layout is tapped.
     */
    var sharepic: String? = null
    var sharecontent: String? = null
    var shareurl: String? = null

    /*拖动PPT后,等待一段时间再切回当前音频对应的页*/
    val handler = Handler(Looper.getMainLooper()) { message ->
        val currentTime = System.currentTimeMillis()
        // Handler callback; the message's what value is ignored. After a drag settles, the pager
        // code stamps lastPageSwitchTime and sends a message, and this callback re-posts itself
        // every second until 5000 ms have passed since that stamp. It then jumps the pager to the
        // slide bound to the audio PlayService is playing. Example: the drag settles at t=0, the
        // checks at about 0 s to 4 s re-post, and the first check at or after 5 s syncs. Runnables
        // sent with handler.post run directly and never reach this callback.
        if (lastPageSwitchTime > 0 && currentTime - lastPageSwitchTime >= 5000) {
            // Clearing this lets the playback callback in isPlay resume its own automatic page
            // syncing, whether or not the page has to change.
            pendingSwitch = false
            // 如果已经超过 5 秒，直接切页
            if (zpList!!.size > 0) {
                // The position PlayService reports is used directly as a zpList index; bindmsguid
                // on that message is the msguid of the slide it belongs to.
                val bindId =
                    zpList?.get(PlayService.getCurrentPosition())?.bindmsguid
                if (!StringUtils.isEmptyOrNull(bindId)) {
                    // 找到当前音频绑定的PPT页,直接切换即可
                    val pptPosition =
                        mPPTlist?.indices?.firstOrNull { mPPTlist?.get(it)?.msguid == bindId } ?: 0
                    // Jumps without animation, and only when the target differs from the visible
                    // page.
                    if (pptPosition != (view?.findViewById<ViewPager2>(R.id.viewPager)?.currentItem ?: -1)) {
                        view?.findViewById<ViewPager2>(R.id.viewPager)
                            ?.setCurrentItem(pptPosition, false)
                    }
                }
            }

        } else {
            // 否则，继续等下一秒再检查
            message.target.sendEmptyMessageDelayed(1, 1000)
        }
        // Returning false lets the Handler also run its own handleMessage, which a Handler built
        // this way leaves empty.
        false
    }

    // === 精确切页状态 ===
    private var lastPageSwitchTime: Long = 0L
    /**
     * Set when the user starts dragging the pager; while it is true, isPlay does not move the
     * pager with playback. Only the five-second check in handler clears it.
     */
    private var pendingSwitch: Boolean = false

    /**
     * When userid is empty, forwards to TransitionActivity with a LoginData carrying liveuid and
     * "liveplayer" as toNext, finishes, and skips the rest of the wiring. Otherwise it derives
     * liveid, joins the IM group, wires the seek bar, comment box, list and refresh controls, and
     * registers with PlayService.
     */
    override fun init() {
        // Registered before the login check, so the early-return path also relies on onDestroy to
        // unregister.
        EventBus.getDefault().register(this)
        sharePanel = ShareDialog(this, -1, this)
        findViewById<ImageView>(R.id.btn_back)?.setImageResource(R.mipmap.navi_arrow_down)
        findViewById<RelativeLayout>(R.id.head_layout)
            ?.setBackgroundColor(ContextCompat.getColor(this, com.dalronia.saleshelper.R.color.white))
        findViewById<View>(R.id.topline)?.visibility = View.GONE

        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation)
        val inflater = LayoutInflater.from(this)
        // Inflated without a parent, so the header gets no layout params from XML; the next
        // statement supplies full width and wrapped height.
        view = inflater.inflate(R.layout.activity_liveplayer_header, null)
        view?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        view?.findViewById<TextView>(R.id.total_comment_number)?.visibility = View.VISIBLE
        view?.findViewById<BorderTextView>(R.id.time_sort)?.visibility = View.GONE
        view?.findViewById<BorderTextView>(R.id.default_sort)?.visibility = View.GONE
        view?.findViewById<SeekBar>(R.id.seekbar)?.progressDrawable =
            ContextCompat.getDrawable(this, R.drawable.player_seekbar_bg)
        // All header buttons share this activity as their click listener; onClick dispatches on
        // the view id.
        view?.findViewById<ImageView>(R.id.zhibo_list)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.zhibo_up)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.zhibo_play)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.zhibo_next)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.wengao)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.write_player_comment)?.setOnClickListener(this)
        view?.findViewById<NestedScrollView>(R.id.empty_img)?.setOnClickListener(this)
        view?.findViewById<BorderTextView>(R.id.enter_courseroom)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.landCheck)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.back_time)
            ?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.forward_time)
            ?.setOnClickListener(this)
        // The header scrolls with the comment list; the first scroll listener below reads its top
        // to decide when the toolbar title appears.
        findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(view)
        findViewById<RelativeLayout>(R.id.comment_layout)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.input_comment)?.setOnClickListener(this)
        findViewById<TextView>(R.id.btn_send)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_layout)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.collect_layout)?.setOnClickListener(this)


        findViewById<RelativeLayout>(R.id.comment_layout).visibility = View.VISIBLE

        // Text size and thumb width are converted from dp, so the time label scales with screen
        // density.
        thumbBuilder = SpeedCallbackHolder.builder().beginConfig().fontSize(DensityUtil.dip2px(this, 17f))
            .width(DensityUtil.dip2px(this, 60f))
            .useFont(Typeface.DEFAULT)
            .endConfig()
        // Initial label before any audio length is known; later redraws use the same colour and
        // the same 50 argument.
        val bk = thumbBuilder?.buildRoundRect(
            "00:00 / 00:00",
            Color.parseColor("#828282"),
            50
        )
        view?.findViewById<SeekBar>(R.id.seekbar)?.setThumb(bk)

        // The 30 dp on each side equals half of the 60 dp thumb width configured above;
        // thumbOffset is set to 0 to go with that padding.
        view?.findViewById<SeekBar>(R.id.seekbar)?.setPadding(
            DensityUtil.dip2px(this, 30f), 0,
            DensityUtil.dip2px(this, 30f), 0
        )
        view?.findViewById<SeekBar>(R.id.seekbar)?.thumbOffset = 0
        // Placeholder range of 0 to 100; loadHistoryMessages replaces max with the lesson's total
        // audio seconds, and setCurPositionTime moves the bar only while max is above 0.
        view?.findViewById<SeekBar>(R.id.seekbar)?.max = 100
        view?.findViewById<SeekBar>(R.id.seekbar)?.progress = 0
        // An alpha of 80 out of 255 makes the page counter's background translucent.
        view?.findViewById<TextView>(R.id.number)?.background?.alpha = 80

        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                com.dalronia.saleshelper.R.color.white
            )
        )
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // The list area stops 45 dp above the bottom of its parent.
        params.bottomMargin = DensityUtil.dip2px(this, 45f)
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.layoutParams = params

        // Despite its name this is the header image width: screen width minus the 15 dp margins on
        // each side, and 0.56 approximates 9/16. Example: a 1080 px screen where dip2px(30)
        // returns 90 gives a width of 990 px and a height of 554 px.
        var heights: Int = DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 30f)//按照16：9来算
        val ltp =
            LinearLayout.LayoutParams(
                heights,
                (heights * 0.56).toInt()
            )
        ltp.leftMargin = DensityUtil.dip2px(this, 15f)
        ltp.rightMargin = DensityUtil.dip2px(this, 15f)

        view?.findViewById<RelativeLayout>(R.id.topImageLayout)?.layoutParams = ltp
        findViewById<XRecyclerView>(R.id.recycleview)?.layoutManager = LinearLayoutManager(this)
        upStep = intent?.getStringExtra("upStep")
        // Callers may pass the lesson under either the "liveuid" extra or IntentKeys.LIVE_ID; the
        // first one present wins.
        liveuid = intent?.getStringExtra("liveuid") ?: intent?.getStringExtra(IntentKeys.LIVE_ID)
        trainbean = intent?.getParcelableExtra("trainbean")
        // userid comes from the base activity; an empty value sends the user to log in, and the
        // LoginData lets the login flow return to this player.
        if (StringUtils.isEmptyOrNull(userid)) {
            val loginDate = LoginData()
            loginDate.toNext = "liveplayer"
            loginDate.liveuid = liveuid
            startActivity<TransitionActivity>("loginData" to loginDate)
            finish()
            return
        } else {
            /*如果是主动跳转进来的*/
            if (!StringUtils.isEmptyOrNull(liveuid)) {
                liveid = liveuid?.replace("-", "")
            }
            // The training bean is stored even when it is null, so the cache store holds this
            // screen's context rather than one left over from an earlier screen.
            if (trainbean != null) {
                trainid = trainbean?.trainid
                memberid = trainbean?.memberid
                AppCacheStore.setTrainBean(trainbean)
            } else {
                AppCacheStore.setTrainBean(null)
            }
            // Must come after liveid is derived above, because it joins the IM group named by
            // liveid.
            initListener()
            // 初始化倍速
            val currentSpeed = AppCacheStore.getPlaySpeed()
            // indexOf compares floats exactly, so the stored speed must be one of the five listed
            // values for the icon lookup below; for example, a stored 1.5f gives index 3.
            speedIndex = speeds.indexOf(currentSpeed)  // ["0.7"， "1.0"，"1.2"，"1.5"，"2.0"]
            val drawable = ContextCompat.getDrawable(this, speedIcons[speedIndex])
            drawable?.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            )

            view?.findViewById<TextView>(R.id.wengao)
                ?.setCompoundDrawables(null, drawable, null, null)
            view?.findViewById<TextView>(R.id.wengao)
                ?.compoundDrawablePadding = DensityUtil.dip2px(this, 8f)
            // Only the start and end of a user drag matter; intermediate values are ignored, and
            // setCurPositionTime moves the bar programmatically.
            view?.findViewById<SeekBar>(R.id.seekbar)
                ?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar?,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                    }

                    // Sends action_seek_start with the current play bundle; without audio nothing
                    // is sent.
                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        if (!hasAudio) {
                            return
                        }
                        val playData = buildPlayBundle()
                        PlayService.sendAction(
                            this@LivePlayerActivity,
                            "action_seek_start",
                            playData
                        )
                    }

                    // Without audio the bar snaps back to 0. Otherwise the released position, in
                    // whole-lesson seconds, goes to seekToProgress with isup true, so the skip
                    // buttons stay enabled.
                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        if (!hasAudio) {
                            progress = 0
                            view?.findViewById<SeekBar>(R.id.seekbar)?.progress = 0
                            return
                        }

                        var pro = seekBar?.progress
                        seekToProgress(pro!!, true)
                    }
                })
            // 输入监听
            findViewById<EditText>(R.id.et_comment)?.hint = "\u64b0\u5199\u8bc4\u8bba"
            findViewById<EditText>(R.id.et_comment)?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }

                // Shows how many of the 1000 characters remain and colours the count red once the
                // limit is exceeded. Example: 1003 characters give a count of -3 in lite_red, and
                // 1000 characters give 0 in light_gray.
                override fun afterTextChanged(s: Editable?) {
                    var spacesLength = 1000 - (findViewById<EditText>(R.id.et_comment)).text.length
                    val allText = "\u5269\u4f59" + spacesLength + "\u5b57"
                    findViewById<TextView>(R.id.btn_emoji)?.text = allText
                    if ((findViewById<EditText>(R.id.et_comment)?.text?.length)!! > 1000) {
                        findViewById<TextView>(R.id.btn_emoji)?.setTextColor(
                            ContextCompat.getColor(
                                this@LivePlayerActivity,
                                R.color.lite_red
                            )
                        )
                    } else {
                        findViewById<TextView>(R.id.btn_emoji)?.setTextColor(
                            ContextCompat.getColor(
                                this@LivePlayerActivity,
                                R.color.light_gray
                            )
                        )
                    }
                }
            })

            // ====== 列表滚动 ======
            findViewById<XRecyclerView>(R.id.recycleview)?.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                // view.top turns negative as the header scrolls away. The toolbar title shows once
                // at least 255 px are scrolled off and a live title exists, and hides again below
                // that. Example: a top of -300 shows it, and -100 hides it.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (-view!!.top < 255) {
                        findViewById<TextView>(R.id.title_tv)?.visibility = View.INVISIBLE
                    } else if (zbActivityInfo != null && !StringUtils.isEmptyOrNull(zbActivityInfo?.livetitle)) {
                        findViewById<TextView>(R.id.title_tv)?.visibility = View.VISIBLE
                    }
                }
            })

            // liveid here is the dash-free id derived above, not liveuid.
            adapter = LivePlayerAdapter(this, "live", liveid)
            findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter

            findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
            findViewById<MySwipeRefreshLayout>(R.id.swipelayout)
                ?.setColorSchemeResources(R.color.textColor)
            findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setProgressViewOffset(
                false,
                0, resources.getDimension(R.dimen.offheight).toInt()
            )
            // Pull-to-refresh reloads only the first comment page; slides and audio are not
            // reloaded.
            findViewById<MySwipeRefreshLayout>(R.id.swipelayout)
                ?.setOnRefreshListener {
                    refreshList()
                }
            // The surrounding swipe layout handles refresh, so the list's own pull-refresh is
            // turned off and the list only provides load-more.
            findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
            findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
            findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreProgressStyle(0)

            findViewById<XRecyclerView>(R.id.recycleview)
                ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // Swipe refresh is enabled only when the first attached child's decorated top
                    // is exactly 0, so a pull while the header is partly scrolled scrolls the list
                    // instead of refreshing.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // 获取 RecyclerView 的 LayoutManager（LinearLayoutManager）
                        val layoutManager = recyclerView.layoutManager
                        if (layoutManager is LinearLayoutManager) {
                            // 获取第一个可见项的位置
                            val firstVisibleItem = recyclerView.getChildAt(0)
                            val firstVisibleItemTop =
                                layoutManager.getDecoratedTop(firstVisibleItem)
                            findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isEnabled =
                                firstVisibleItemTop == 0
                        }
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                    }
                })

            findViewById<XRecyclerView>(R.id.recycleview)
                ?.setLoadingListener {
                    loadMore()
                }
            // 注册播放监听
            PlayService.register(this)
            ViewUtils.setRetryListener(findViewById(R.id.multiStateView), this)
        }
    }

    /**
     * Sets the multi-state view to state 3 until loadHistoryMessages sets it to 0, then starts the
     * course-08 and live-99 requests independently; live-99 in turn triggers the comment and
     * history loads.
     */
    override fun initData() {
        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 3
        loadHeadInfo()
        loadActivityInfo(this, userid, liveuid, liveuid?.replace("-", ""))
    }

    /**
     * Rebuilds dataList and picList from mPPTlist, first adding a single placeholder slide from
     * topimg when the list is empty. The adapter is created on the first call only, and every call
     * sends the pager back to page 0 and restarts the counter at "1/N".
     */
    fun initTopImageView() {
        dataList?.clear()
        picList?.clear()
        val w = DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 30f)
        val h = (w * 0.56).toInt()
        // The placeholder has no msguid, so playback sync never matches it and falls back to page
        // 0.
        if (mPPTlist!!.size == 0) {
            val p = CoursePPTInfo()
            p.audioid = ""
            p.audiotime = ""
            p.audiourl = ""
            p.imgurl = zbActivityInfo?.topimg
            p.isfree = "Y"
            mPPTlist?.add(p)
        }
        mPPTlist!!.let {
            for (i in it.indices) {
                // Every slide must carry a non-null imgurl; a null one throws here.
                this.picList?.add(it[i].imgurl!!)
                val data = QualifyPlayPptModel()
                data.imgUrl = it[i].imgurl
                dataList?.add(data)
            }
        }
        if (this.imageAdapter == null) {
            this.imageAdapter = ImagePagerAdapter(
                w,
                h,
                object : ItemClickListener {
                    override fun onItemClick(position: Int, data: Any, view: View) {
                        // Adds 1 because showPicViewer takes a 1-based position and subtracts 1
                        // again.
                        showPicViewer(position + 1, picList, false, view)
                    }
                }, null
            )
            view?.findViewById<ViewPager2>(R.id.viewPager)?.adapter = this.imageAdapter
        }
        imageAdapter?.setData2(dataList)
        // 无论首次还是更新都回到第一页
        view?.findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(0)
        // 缓存全部页面
        view?.findViewById<ViewPager2>(R.id.viewPager)?.offscreenPageLimit = dataList!!.size
        view?.findViewById<TextView>(R.id.number)?.text =
            "1/" + (mPPTlist?.size?.toString() ?: "null")
        view?.findViewById<ViewPager2>(R.id.viewPager)
            ?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Acts only when this lesson is the one the service is playing. Starting a drag
                // sets pendingSwitch, and when the pager settles in a liveform "2" lesson the time
                // is stamped and the five-second check in handler starts.
                override fun onPageScrollStateChanged(state: Int) {
                    // 非当前播放音频的页面,不做任何操作
                    if (liveuid == AppCacheStore.getCurrentLiveuid() && PlayService.isPlaying(liveuid)) {
                        // 当页面触发滑动时候
                        if (state == ViewPager2.SCROLL_STATE_IDLE && "2" == zbActivityInfo?.liveform) {
                            // 切页完成时才记录时间
                            lastPageSwitchTime = System.currentTimeMillis()
                            handler.sendEmptyMessage(1)
                        } else if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                            pendingSwitch = true
                        }
                    }
                }

                // Keeps the "n/N" counter in step with the visible slide; position is 0-based,
                // hence the +1.
                override fun onPageSelected(position: Int) {
                    view?.findViewById<TextView>(R.id.number)?.text =
                        (position + 1).toString() + "/" + (mPPTlist?.size?.toString() ?: "null")
                }
            })
    }

    /**
     * Dispatches clicks from the header, toolbar and comment bar; ClickUtils.isFastClick drops
     * rapid repeated clicks before any branch runs.
     */
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_back -> {
                // An open input panel is closed first, so back leaves the screen only when the
                // panel is hidden.
                if (findViewById<RelativeLayout>(R.id.input_comment)?.visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(R.id.input_comment)?.visibility = View.GONE
                } else {
                    finish()
                }
            }

            // Runs the same sequence as initData, plus a reset to the first comment page.
            R.id.reload -> {
                this.currentpage = 0
                findViewById<XRecyclerView>(R.id.recycleview)?.refresh()
                findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 3
                loadHeadInfo()
                loadActivityInfo(this, userid, liveuid, liveuid?.replace("-", ""))
            }

            R.id.write_player_comment ->
                showCommentDialog()

            R.id.comment_layout ->
                showCommentDialog()
            /*跳转到系列课页面*/
            R.id.enter_courseroom -> {
                // A lesson without seriesid opens its detail page. A lesson in a series opens the
                // series page and posts a "finishIntroDetail" event carrying liveuid. Either way
                // this player then finishes.
                if (StringUtils.isEmptyOrNull(zbActivityInfo?.seriesid)) {// 单直播
                    startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to liveuid)
                } else {//系列直播
                    val serieIds = zbActivityInfo?.seriesid
                    startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to serieIds)
                    val refreshEvent =
                        ChangeBankEvent("finishIntroDetail")
                    refreshEvent.setData(liveuid)
                    EventBus.getDefault().post(
                        refreshEvent
                    )
                }
                finish()
            }


            /*听课堂*/
            R.id.zhibo_list -> {
                // Passes on the inviter extra this screen was started with, then finishes.
                startActivity<MasterLectureActivity>(
                    "liveuid" to liveuid,
                    "upStep" to "liveplayer",
                    "trainbean" to trainbean,
                    "inviter" to intent?.getStringExtra("inviter")
                )
                finish()
            }
            /*上一个页面*/
            R.id.zhibo_up -> {
                // Moving back needs a non-empty listenlist and a current index above 0.
                // currentListenIndex returns 0 for a liveuid that is not listed, so such a lesson
                // counts as the first one. Example: in the list [A, B, C], liveuid B switches to
                // A.
                if (headInfo?.listenlist != null && headInfo?.listenlist?.size != 0 && currentListenIndex() != 0) {
                    val currentItem =
                        headInfo?.listenlist?.get(currentListenIndex() - 1)
                    // liveuid is replaced before both requests, so they load the chosen lesson.
                    liveuid = currentItem?.liveuid
                    // 进行页面的切换
                    showLoadingDialog()
                    loadHeadInfo()
                    loadActivityInfo(this, userid, liveuid, liveuid?.replace("-", ""))
                } else {
                    ToastUtils.show("\u6682\u65e0\u4e0a\u4e00\u5802\u8bfe")
                }
            }
            /*播放停止*/
            R.id.zhibo_play ->
                if (!hasAudio || StringUtils.isEmptyOrNull(audiourl)) {
                    ToastUtils.show("\u97f3\u9891\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u5019")
                } else {
                    // Toggles between pause and resume through PlayService; the toast branch above
                    // covers lessons without audio or with an empty url.
                    val playData = buildPlayBundle()
                    PlayService.sendAction(
                        this,
                        "action_pauseorcontinue",
                        playData
                    )
                }
            /*下一个页面*/
            R.id.zhibo_next -> {
                //切换下一课
                if (headInfo?.listenlist != null && headInfo?.listenlist?.size != 0 && currentListenIndex() != headInfo?.listenlist?.size!! - 1) {
                    showLoadingDialog()
                    // Mirrors zhibo_up at the other end: in [A, B, C] with liveuid C the index is
                    // 2, which equals size - 1, so only the toast is shown.
                    val toCurrentItem = headInfo?.listenlist?.get(currentListenIndex() + 1)
                    liveuid = toCurrentItem?.liveuid
                    loadHeadInfo()
                    loadActivityInfo(this, userid, liveuid, liveuid?.replace("-", ""))
                } else {
                    ToastUtils.show("\u6682\u65e0\u4e0b\u4e00\u5802\u8bfe")
                }
            }
            /*倍速*/
            R.id.wengao ->
                if (!hasAudio || StringUtils.isEmptyOrNull(audiourl)) {
                    ToastUtils.show("\u97f3\u9891\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u5019")
                } else {
                    // Steps through speeds and wraps, so index 4 (2.0x) goes back to 0 (0.7x). The
                    // choice is stored before the service is told, so init can restore it next
                    // time.
                    speedIndex = if (speedIndex < 4) speedIndex + 1 else 0
                    val speed = speeds[speedIndex]
                    AppCacheStore.setPlaySpeed(speed)
                    // 更新按钮图标和文字
                    val drawable = ContextCompat.getDrawable(this, speedIcons[speedIndex])
                    drawable?.setBounds(
                        0,
                        0,
                        drawable.minimumWidth,
                        drawable.minimumHeight
                    )

                    view?.findViewById<TextView>(R.id.wengao)
                        ?.setCompoundDrawables(null, drawable, null, null)
                    view?.findViewById<TextView>(R.id.wengao)
                        ?.compoundDrawablePadding = DensityUtil.dip2px(this, 8f)
                    val playData = buildPlayBundle()
                    // The bundle carries the new rate under "speed" on top of the usual keys.
                    playData.putFloat("speed", speed)
                    PlayService.sendAction(
                        this,
                        "action_speed",
                        playData
                    )
                }
            /*弹出评论*/
            R.id.empty_img -> showCommentDialog()
            /*输入评论*/
            R.id.btn_send -> {
                // Validation runs on the trimmed text; an empty comment or one over 1000
                // characters only shows a toast and leaves the input panel open.
                val msg: String =
                    (findViewById<EditText>(R.id.et_comment)).text.toString().trim()
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("\u8bc4\u8bba\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a")
                } else if (msg.length > 1000) {
                    ToastUtils.show("\u8bc4\u8bba\u6700\u591a\u53ef\u8f93\u51651000\u5b57")
                } else {
                    KeyboardUtils.hideKeyboard(findViewById(R.id.et_comment), this@LivePlayerActivity)
                    sendTextMessage(msg)
                    findViewById<RelativeLayout>(R.id.input_comment).visibility =
                        View.GONE
                }
            }

            /*关闭弹出框*/
            R.id.inputmask -> {
                // Hides the keyboard and the input panel without sending anything.
                KeyboardUtils.hideKeyboard(findViewById(R.id.et_comment), this@LivePlayerActivity)
                findViewById<RelativeLayout>(R.id.input_comment)?.visibility =
                    View.GONE
            }

            /*分享*/
            R.id.share_layout -> {
                // Share fields are set on every tap, so values loaded for a newly switched lesson
                // are used.
                sharePanel?.setShareData(
                    sharetitle,
                    sharecontent,
                    shareurl,
                    sharepic
                )
                sharePanel?.showShareDialog()
            }
            /*收藏*/
            R.id.collect_layout -> collectLive()
            /*图片查看*/
            R.id.landCheck -> showPicViewer(
                view?.findViewById<ViewPager2>(R.id.viewPager)?.currentItem?.plus(1),
                picList,
                true,
                null
            )
            /*快退*/
            R.id.back_time -> {
                if (!hasAudio || StringUtils.isEmptyOrNull(audiourl)) {
                    ToastUtils.show("\u6682\u65e0\u8bed\u97f3")
                } else {
                    // Example: a progress of 10 becomes -5 and is clamped to 0. isup false
                    // disables both skip buttons while the seek runs.
                    var pro = progress
                    pro -= 15 //直接后退15s
                    if (pro <= 0) {
                        pro = 0
                    }
                    seekToProgress(pro, false)
                }
            }
            /*快进*/
            R.id.forward_time -> {
                if (!hasAudio || StringUtils.isEmptyOrNull(audiourl)) {
                    ToastUtils.show("\u97f3\u9891\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u5019")
                } else {
                    // Example: with a max of 300 and a progress of 290, the target 305 is clamped
                    // to 299.
                    var pro = progress
                    pro += 15  //直接跳过15s
                    // Forward skips are clamped at the last second before the bar's max, the end
                    // of the total audio.
                    val max = (view?.findViewById<SeekBar>(R.id.seekbar)?.max)!!
                    if (pro >= max) {
                        pro = max - 1
                    }
                    seekToProgress(pro, false)
                }
            }

            else -> {}
        }

    }

    /**
     * The keep-screen-on flag applies to this activity's window only, while it is visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_base_list)
        this@LivePlayerActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Only detaches this screen from EventBus and from PlayService's listeners; nothing here sends
     * a stop action.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        PlayService.removePlayListener(this)
    }

    /**
     * Builds the common payload for every PlayService action. livetitle is forced non-null, so
     * this may only run after live-99 has succeeded. position is the zpList index in
     * audioPosition, or -1 when none was chosen.
     */
    fun buildPlayBundle(): Bundle {
        val playData = Bundle()
        playData.putString("liveuid", liveuid)
        playData.putString("trainid", trainid)
        playData.putString("memberid", memberid)
        playData.putString("url", audiourl)
        playData.putString("coursename", zbActivityInfo?.livetitle!!)
        playData.putInt("position", audioPosition)
        return playData
    }

    /**
     * 刷新评论列表
     */
    private fun refreshList() {
        // Resets to page 0 and calls the list's refresh before requesting the first page again.
        this.currentpage = 0
        findViewById<XRecyclerView>(R.id.recycleview)?.refresh()
        loadCourseComments(true)
    }

    /**
     * 拖动进度条
     */
    fun seekToProgress(pro: Int, isup: Boolean) {
        // Maps a position in whole-lesson seconds onto one audio message and an offset inside it
        // by summing audiotime over the audio entries of zpList in order. If the target is in the
        // audio already playing, the service seeks in place. Otherwise the old audio is recorded,
        // the new index and offset are cached, and playback restarts from the new message. With
        // isup false the skip buttons are disabled for the duration.
        if (!isup) {
            view?.findViewById<ImageView>(R.id.back_time)?.isEnabled =
                false
            view?.findViewById<ImageView>(R.id.forward_time)?.isEnabled =
                false
        }
        // 对拖动事件进行相应
        if (zpList?.size == 0) {
            // An empty list is rebuilt from the JSON that loadHistoryMessages cached; with nothing
            // cached there is no timeline to map onto, so the method returns.
            val zpListStr: String? = AppCacheStore.getMessageListJson(liveuid)
            if (!StringUtils.isEmptyOrNull(zpListStr)) {
                zpList =
                    JsonParser.fromJsonList(zpListStr, ZhiboMessageBean::class.java)
            } else {
                return
            }
        }
        var translatePro = 0
        var positionMsg: String? = ""
        var positionUrl: String? = ""
        var tempTime = 0
        var tempPositionTime = 0
        // Example: audio of 30, 40 and 50 s at indices 1, 3 and 4, text at 0 and 2, and pro 50.
        // The running sum first exceeds 50 at index 3 (30 + 40 = 70), so audioPosition is 3 and
        // the offset is 50 - 30 = 20 s. A pro at or beyond the total matches nothing, so
        // audioPosition keeps its old value with an offset of 0.
        for (i in zpList!!.indices) {
            val info = zpList!![i]
            if ("audio" != info?.msgtype) {
                continue
            }
            // audiotime must parse as an integer number of seconds; anything else throws out of
            // this method.
            tempPositionTime = info!!.audiotime!!.toInt()
            tempTime += tempPositionTime
            if (tempTime > pro) {
                translatePro = pro - (tempTime - tempPositionTime)
                positionMsg = info.msguid
                positionUrl = info.msg
                audioPosition = i
                break
            }
        }
        // When the target is the message the service is on, this stores the listen record, reports
        // progress and sends action_seek_done with the offset in milliseconds, so 20 s becomes
        // 20000.
        if (audioPosition == PlayService.getCurrentPosition()) {
            AppCacheStore.setListenRecord(
                liveuid,
                positionMsg,
                translatePro
            )
            AccountUtils.reportListen(
                this@LivePlayerActivity,
                liveuid,
                "N",
                false,
                trainid,
                memberid,
                audioPosition
            )
            val playData = buildPlayBundle()
            playData.putLong(
                "seekprogress",
                translatePro * 1000L
            )
            PlayService.sendAction(
                this,
                "action_seek_done",
                playData
            )
        } else {
            // Before switching, the message being left is stored as a listen record with its full
            // audiotime and reported; failures here are only logged, so the switch still happens.
            try {
                val info =
                    zpList?.get(PlayService.getCurrentPosition())
                if ("audio" == info?.msgtype) {
                    AppCacheStore.setListenRecord(
                        liveuid, info.msguid,
                        info.audiotime?.toInt()!!
                    )
                    AccountUtils.reportListen(
                        this@LivePlayerActivity,
                        liveuid,
                        "N",
                        false,
                        trainid,
                        memberid,
                        PlayService.getCurrentPosition()
                    )
                }
            } catch (e: Exception) {
                Logger.e("LivePlayerActivity", "\u8bb0\u5f55\u542c\u8bfe\u65f6\u957f\u51fa\u9519")
            }
            // The new message's url, offset and index are cached before startAudioPlayback, which
            // reads audioPosition to pick the url again.
            AppCacheStore.setCurrentAudio(
                liveuid,
                "",
                trainid,
                positionUrl
            )
            AppCacheStore.setSeekMillis(
                liveuid,
                translatePro * 1000L,
                trainid
            )
            AppCacheStore.setAudioIndex(liveuid, audioPosition, trainid)
            startAudioPlayback()
        }
        // Re-enables the skip buttons that were disabled at the top for a button-driven seek.
        if (!isup) {
            view?.findViewById<ImageView>(R.id.back_time)?.isEnabled =
                true
            view?.findViewById<ImageView>(R.id.forward_time)?.isEnabled =
                true
        }
    }

    /**
     * 加载更多评论
     */
    private fun loadMore() {
        // While a first-page load is in flight the footer is released and the page is not
        // advanced.
        if (loading) {
            findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
            return
        }
        // The page is advanced before the request, and the response then chooses between append
        // and no-more based on the advanced value.
        this.currentpage++
        loadCourseComments(false)
    }

    /**
     * EventBus entry on the main thread; a ChangeBankEvent whose type is "DestroyLivePlayer"
     * closes this screen, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun destroyPage(event: ChangeBankEvent) {
        if ("DestroyLivePlayer" == event.getType()) {
            finish()
        }
    }

    /**
     * After a successful "sendReply" event the first comment page is reloaded; the swipe-refresh
     * indicator is not started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: RefreshEvent2) {
        if (event.isSuccess() && "sendReply" == event.getType()) {
            this.currentpage = 0
            loadCourseComments(false)
        }
    }

    /**
     * Loads the lesson through live-99. On status "0" it fills titles, share data, favourite and
     * mute state, lays out the toolbar title and the course-entry button, then starts the comment
     * load, resets the slides to the placeholder and loads the history. liveId is only forwarded
     * to loadHistoryMessages.
     */
    fun loadActivityInfo(context: Context?, userId: String?, liveUid: String?, liveId: String?) {
        val o = JSONObject()
        try {
            o.put("userid", userId)
            o.put("liveuid", liveUid)
            // The request always sends an empty inviter.
            o.put("inviter", "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ServerApi.postSignedAction("live-99", context!!, o.toString(), object : ResponseCallback {
            override fun onSuccess(body: String?) {
                // The parsed result replaces zbActivityInfo even on a non-zero status, so an error
                // response keeps its msg for the toast below.
                zbActivityInfo = JsonParser.fromJson(
                    body,
                    ZhiboActivityInfo::class.java
                )
                if ("0" == zbActivityInfo?.status) {
                    run {
                        username = zbActivityInfo!!.username
                        userpic = zbActivityInfo!!.userheadimg
                        userbycode = zbActivityInfo!!.rolecode
                        userbyname = zbActivityInfo!!.rolename

                        sharetitle = zbActivityInfo!!.livesharetitle
                        sharecontent = zbActivityInfo!!.livesharecontent
                        sharepic = zbActivityInfo!!.liveshareimg
                        shareurl = zbActivityInfo!!.liveshareurl
                        // The comparison ignores case, so "y" also counts as collected.
                        isCollect = "Y".equals(zbActivityInfo!!.collectionlive, ignoreCase = true)

                        findViewById<LinearLayout>(R.id.share_layout).visibility = View.VISIBLE
                        // The lesson's admin gets no favourite button.
                        if (userid == zbActivityInfo!!.adminid) {
                            findViewById<RelativeLayout>(R.id.collect_layout).visibility = View.GONE
                        } else {
                            findViewById<RelativeLayout>(R.id.collect_layout).visibility =
                                View.VISIBLE
                            if (isCollect) {
                                findViewById<ImageView>(R.id.collect_img)
                                    ?.setImageResource(R.mipmap.zhibo_favourite)
                            } else {
                                findViewById<ImageView>(R.id.collect_img)
                                    ?.setImageResource(R.mipmap.zhibo_unfavourite)
                            }
                        }
                        view?.findViewById<TextView>(R.id.title)?.text =
                            zbActivityInfo!!.livetitle
                        findViewById<TextView>(R.id.title_tv)?.text = zbActivityInfo!!.livetitle
                        // The title's measured width picks the layout. If it fits within screen
                        // width minus 180 dp, it is centred and capped at that width; otherwise it
                        // gets a 45 dp left margin, a 92 dp right margin and a cap of screen width
                        // minus 90 dp. Example: on a 360 dp screen, a 150 dp title is centred with
                        // a 180 dp cap.
                        val tv = findViewById<TextView>(R.id.title_tv)
                        var width = tv?.measuredWidth!!
                        val rlp = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                        if (width < (DensityUtil.getScreenWidth(this@LivePlayerActivity) - DensityUtil.dip2px(
                                this@LivePlayerActivity,
                                180f
                            ))
                        ) {
                            rlp.addRule(RelativeLayout.CENTER_IN_PARENT)
                            width =
                                DensityUtil.getScreenWidth(this@LivePlayerActivity) - DensityUtil.dip2px(
                                    this@LivePlayerActivity,
                                    180f
                                )
                        } else {
                            rlp.rightMargin = DensityUtil.dip2px(this@LivePlayerActivity, 92f)
                            rlp.leftMargin = DensityUtil.dip2px(this@LivePlayerActivity, 45f)
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL)
                            width =
                                DensityUtil.getScreenWidth(this@LivePlayerActivity) - DensityUtil.dip2px(
                                    this@LivePlayerActivity,
                                    90f
                                )
                        }
                        findViewById<TextView>(R.id.title_tv)?.layoutParams = rlp
                        findViewById<TextView>(R.id.title_tv)?.setMaxWidth(width)
                        findViewById<TextView>(R.id.title_tv)?.maxLines = 1
                        findViewById<TextView>(R.id.title_tv)?.ellipsize = TextUtils.TruncateAt.END
                        // Stays hidden until the scroll listener in init finds the header scrolled
                        // far enough.
                        findViewById<TextView>(R.id.title_tv)?.visibility = View.INVISIBLE

                        shutUp = "Y" == zbActivityInfo!!.usershutup
                        shutUpAll = "Y" == zbActivityInfo!!.usershutupall

                        // Joins the admin name and the formatted renqi value with " | ".
                        val subTitle =
                            zbActivityInfo!!.adminname + " | " + StringUtils.formatStudyCount(
                                zbActivityInfo!!.liverenqi
                            )
                        view?.findViewById<TextView>(R.id.subtitle)?.text =
                            subTitle

                        // The entry button is hidden only for a lesson without seriesid when there
                        // is no previous screen or the previous one is LiveDetailActivity; every
                        // other case shows it. Its label depends only on whether seriesid is
                        // present.
                        var isEnter = false
                        // 无上级页面或从直播详情页进入的单课,不显示课程入口
                        if (ActivityCacheHelper.getInstance().getPreviousActivity() == null
                            || LiveDetailActivity::class.java == ActivityCacheHelper.getInstance()
                                .getPreviousActivity().javaClass
                        ) {
                            if (StringUtils.isEmptyOrNull(
                                    zbActivityInfo!!.seriesid
                                )
                            ) {
                                isEnter=true
                                view?.findViewById<BorderTextView>(R.id.enter_courseroom)?.visibility =
                                    View.GONE
                            }
                        }
                        if (!isEnter) {
                            view?.findViewById<BorderTextView>(R.id.enter_courseroom)?.visibility =
                                View.VISIBLE
                        }
                        if (StringUtils.isEmptyOrNull(zbActivityInfo!!.seriesid)) {
                            view?.findViewById<BorderTextView>(R.id.enter_courseroom)?.text = "\u8fdb\u5165\u8bfe\u7a0b"
                        } else {
                            view?.findViewById<BorderTextView>(R.id.enter_courseroom)?.text =
                                "\u8fdb\u5165\u7cfb\u5217\u8bfe"
                        }
                        // The order matters: the slide list is cleared and initTopImageView shows
                        // the topimg placeholder at once, and loadHistoryMessages later refills
                        // mPPTlist and calls initTopImageView again with the real slides.
                        loadCourseComments(true)
                        mPPTlist?.clear()
                        initTopImageView()
                        loadHistoryMessages(
                            liveUid,
                            liveId,
                            userid,
                            context,
                            zbActivityInfo?.roompic
                        )
                    }
                } else {
                    // A non-zero status only closes the loading dialog and shows the server's msg;
                    // no other state is reset.
                    cancelLoadingDialog()
                    zbActivityInfo?.msg?.let { ToastUtils.show(it) }
                }

            }

            // A network failure closes the loading dialog and shows the error text only when it is
            // non-empty.
            override fun onFailure(errorMsg: String?) {
                cancelLoadingDialog()
                if (StringUtils.isEmptyOrNull(errorMsg)) {
                    return
                }
                ToastUtils.show(errorMsg!!)
            }
        })
    }

    /**
     * position is 1-based and is converted to the viewer's 0-based index; both position and
     * picList must be non-null. Each URL is wrapped in a GroupPic in list order.
     */
    fun showPicViewer(
        position: Int?,
        picList: MutableList<String>?,
        isTransFrom: Boolean,
        view: View?
    ) {
        val list = mutableListOf<GroupPic>()
        picList!!.forEach { str ->
            val pic = GroupPic()
            pic.picurl = str
            list.add(pic)
        }
        DragImageViewer.startWithoutElement(this, list, position!! - 1, isTransFrom)
    }

    /**
     * 初始化群消息监听
     */
    fun initListener() {
        // Joins the IM group named by liveid and forwards each received text to handleRongMessage
        // on the main thread through handler.post; errors are ignored.
        ImFacade.core.joinGroupAndListen(liveid, object : ImFacade.GroupMsgCallback {
            override fun onRecvGroupText(text: String?, msgUid: String?, groupId: String?, info: V2TIMGroupMemberInfo?) {
                handler.post {
                    // The send time recorded on the message is the local clock at receipt.
                    handleRongMessage(text, System.currentTimeMillis(), msgUid, groupId)
                }
            }
            override fun onError(message: String?) {}
        })
    }

    /**
     * Handles a progress tick from the service, for this lesson only. curTime is in the same
     * whole-lesson seconds as the bar's max, and the bar, the progress field and the thumb label
     * are all updated from it.
     */
    override fun setCurPositionTime(id: String, position: Int, positionTime: Long, curTime: Int) {
        if (id != this.liveuid) {
            return
        }
        // max is read as non-null, so the header's seek bar must exist.
        val maxPro = (view?.findViewById<SeekBar>(R.id.seekbar)?.max)!!
        if (maxPro > 0) {
            progress = curTime
            view?.findViewById<SeekBar>(R.id.seekbar)?.progress = curTime
            val timeStr: String? = StringUtils.formatSecondsColon(
                curTime.toString()
            )
            val bk =
                thumbBuilder?.buildRoundRect(
                    timeStr + " / " + totalTime,
                    Color.parseColor("#828282"),
                    50
                )
            view?.findViewById<SeekBar>(R.id.seekbar)?.thumb = bk
        }

    }

    // ====== 播放状态回调 ======
    override fun isPlay(id: String, position: Int, isPlaying: Boolean, isAudio: Boolean) {
        // Handles play-state changes for the lesson matching liveuid. While audio plays in a
        // liveform "2" lesson with no recent drag, the pager follows the slide bound to the
        // playing message. Separately, whenever the reported audio is the lesson's last audio, the
        // screen is reset to the first audio at 0:00.
        if (id != this@LivePlayerActivity.liveuid) {
            return
        }
        if (isPlaying) {
            view?.findViewById<ImageView>(R.id.zhibo_play)?.setImageResource(R.mipmap.zhibo_stop)
            try {
                if ("2" == zbActivityInfo?.liveform
                    // 防抖：如果刚滑动过，则跳过自动切页
                    && !pendingSwitch
                ) {
                    // position must lie inside zpList. The bound slide is the first one whose
                    // msguid equals the message's bindmsguid, or slide 0 when none does.
                    if (zpList!!.size > 0 && position < zpList!!.size) {
                        val bindId: String? = zpList?.get(position)?.bindmsguid

                        var pptPosition = 0
                        mPPTlist?.let {
                            if (it.size > 0) {
                                for (i in 0..it.size - 1) {
                                    if (bindId == it[i].msguid) {
                                        pptPosition = i
                                        break
                                    }
                                }

                                if (view?.findViewById<ViewPager2>(R.id.viewPager)?.currentItem != pptPosition) {
                                    view?.findViewById<ViewPager2>(R.id.viewPager)
                                        ?.setCurrentItem(pptPosition, false)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            view?.findViewById<ImageView>(R.id.zhibo_play)?.setImageResource(R.mipmap.zhibo_play)
        }
        // The cached JSON is read first so that zpList can be rebuilt below when it is empty.
        val zpCache = AppCacheStore.getMessageListJson(this@LivePlayerActivity.liveuid)
        // The indices from ActivityStack are compared as zpList indices, the same kind of value as
        // position.
        if (isAudio && position == ActivityStack.getLastAudioIndex(
                this, this@LivePlayerActivity.liveuid
            )
        ) {
            // 最后一条音频播完,回到第一条音频
            this.audioPosition = ActivityStack.getFirstAudioIndex(this, this@LivePlayerActivity.liveuid)
            if ((zpList?.isEmpty() == true) && !StringUtils.isEmptyOrNull(zpCache)) {
                zpList = JsonParser.fromJsonList(
                    zpCache,
                    ZhiboMessageBean::class.java
                )
            }
            var audioContent: String? = ""
            try {
                // An out-of-range index leaves audioContent as the empty string, because the
                // assignment never completes.
                audioContent = zpList?.get(this.audioPosition)?.msg
            } catch (e: Exception) {
            }
            audiourl = audioContent
            progress = 0
            view?.findViewById<SeekBar>(R.id.seekbar)?.progress = 0
            val bk = thumbBuilder?.buildRoundRect(
                "00:00 / $totalTime",
                Color.parseColor("#828282"),
                50
            )
            view?.findViewById<SeekBar>(R.id.seekbar)?.thumb = bk
            view?.findViewById<ImageView>(R.id.zhibo_play)?.setImageResource(R.mipmap.zhibo_play)
        }
    }

    /**
     * Posts the given message JSON to live-98; both outcomes are ignored, so a failed save is
     * silent.
     */
    fun saveZhiboMessage(str: String) {
        ServerApi.postSignedAction("live-98", this, str, object : ResponseCallback {
            override fun onSuccess(info: String?) {
            }

            override fun onFailure(errorMsg: String?) {

            }
        })
    }

    override fun requestFaile(id: Int, des: String?) {

    }

    override fun requestGetData(id: Int, response: String?) {


    }

    /**
     * 加载评论列表
     */
    fun loadCourseComments(isrefresh: Boolean) {
        // Requests one comment page (course-03, type "1") for currentpage. loading is set only for
        // page 0, so first-page requests cannot overlap, but later pages are not guarded here.
        if (loading) {
            return
        }
        // Example: after a refresh, currentpage 0 sets loading to true, while a load-more at page
        // 3 leaves it false.
        loading = currentpage == 0
        val o = JSONObject()
        o.put("userid", userid)
        o.put("type", "1")
        o.put(IntentKeys.TRAIN_ID, "")
        o.put("liveuid", liveuid)
        o.put("pagenum", currentpage)
        ServerApi.postSignedAction("course-03", this, o.toString(), object : ResponseCallback {
            override fun onSuccess(body: String?) {
                // The callbacks branch on currentpage as it is when the response arrives, not on
                // the value that was sent.
                if (currentpage == 0) {
                    findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    loading = false
                } else {
                    findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                }
                if (StringUtils.isEmptyOrNull(body)) {
                    return
                }
                course03Info = JsonParser.fromJson(
                    body,
                    Course03Info::class.java
                )
                if ("0" == course03Info?.status) {
                    val newList: MutableList<CommentInfo>? =
                        course03Info?.commentlist
                    val tempp: String? = course03Info?.commentnum
                    // A missing or zero commentnum shows the label without a count; a value that
                    // is not a number throws inside this callback.
                    if (!StringUtils.isEmptyOrNull(tempp) && tempp!!
                            .toInt() != 0
                    ) {
                        view?.findViewById<TextView>(R.id.total_comment_number)?.text =
                            "\u7528\u6237\u8bc4\u8bba($tempp)"
                    } else {
                        view?.findViewById<TextView>(R.id.total_comment_number)?.text = "\u7528\u6237\u8bc4\u8bba"
                    }
                    // Load-more is enabled again on each status "0" response and turned off only
                    // when the first page comes back empty.
                    findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(true)
                    view?.findViewById<NestedScrollView>(R.id.empty_img)?.visibility = View.GONE
                    if (currentpage == 0) {
                        if (newList != null && newList.isNotEmpty()) {
                            for (info in newList) {
                                // Only the lesson's admin may reply; each comment's canreply is
                                // overwritten with "Y" or "N" before it reaches the adapter.
                                info.canreply =
                                    if ((userid == zbActivityInfo?.adminid)) "Y" else "N"
                            }
                            adapter?.replaceData(
                                newList
                            )
                        } else {
                            view?.findViewById<NestedScrollView>(
                                R.id.empty_img
                            )?.visibility = View.VISIBLE
                            findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(
                                false
                            )
                        }
                    } else if (newList != null && newList.isNotEmpty()) {
                        for (info in newList) {
                            info.canreply =
                                if ((userid == zbActivityInfo?.adminid)) "Y" else "N"
                        }
                        adapter?.appendData(newList)
                    } else {
                        // An empty later page marks the end of the list.
                        findViewById<XRecyclerView>(R.id.recycleview)?.noMoreLoading()
                    }
                } else {
                    course03Info?.msg?.let { ToastUtils.show(it) }
                }
            }

            override fun onFailure(errorMsg: String?) {
                if (currentpage == 0) {
                    findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    loading = false
                } else {
                    findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                }
            }
        })
    }

    /**
     * Toggles the favourite: it sends iscollection "N" when the lesson is collected and "Y"
     * otherwise, and flips isCollect and the icon only after a status "0" reply. Any other status
     * shows the reply's msg or a default text, and a network failure does nothing.
     */
    fun collectLive() {
        val o = JSONObject()
        try {
            o.put("userid", userid)
            o.put("type", "1")
            o.put("liveuid", liveuid)
            o.put("seriesid", "")
            o.put("iscollection", if ((isCollect)) "N" else "Y")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ServerApi.postSignedAction("live-49", this, o.toString(), object : ResponseCallback {
            override fun onSuccess(body: String?) {
                try {
                    if (!StringUtils.isEmptyOrNull(body)) {
                        val `object` = JSONObject(body!!)
                        if ("0" == `object`.getString("status")) {
                            if (isCollect) {
                                isCollect = false
                                ToastUtils.show("\u5df2\u53d6\u6d88\u6536\u85cf")
                                findViewById<ImageView>(R.id.collect_img)
                                    ?.setImageResource(R.mipmap.zhibo_unfavourite)
                            } else {
                                isCollect = true
                                ToastUtils.show("\u5df2\u6536\u85cf")
                                findViewById<ImageView>(R.id.collect_img)
                                    ?.setImageResource(R.mipmap.zhibo_favourite)
                            }
                        } else {
                            var msg = "\u6536\u85cf\u5931\u8d25"
                            if (`object`.has("msg")) {
                                msg = `object`.getString("msg")
                            }
                            ToastUtils.show(msg)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(errorMsg: String?) {
            }
        })
    }

    /**
     * Muted users only get a toast. The dialog and its result listener are created once with a
     * 1000-character limit, and later calls show the same dialog again.
     */
    fun showCommentDialog() {
        if (shutUp || shutUpAll) {
            ToastUtils.show("\u5f53\u524d\u76f4\u64ad\u95f4\u7981\u6b62\u53d1\u8a00")
        } else {
            if (commentDialog == null) {
                commentDialog = dialogHelper.showCommentDialog(
                    this,
                    "\u64b0\u5199\u8bc4\u8bba", 1000, ""
                )
                dialogHelper.setDialogListener(object : DialogManager.OnDialogResultListener{
                    override fun onConfirm(dialog: Dialog?, content: String?) {
                        // Applies the same checks as the inline send button, but to the untrimmed
                        // text; the dialog is dismissed in every case, including rejected input.
                        if (!StringUtils.isEmptyOrNull(content)) {
                            val msg =
                                content!!
                            if (TextUtils.isEmpty(msg)) {
                                ToastUtils.show("\u8bc4\u8bba\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a")
                            } else if (msg.length > 1000) {
                                ToastUtils.show("\u8bc4\u8bba\u6700\u591a\u53ef\u8f93\u51651000\u5b57")
                            } else {
                                KeyboardUtils.hideKeyboard(findViewById(R.id.et_comment), this@LivePlayerActivity)
                                sendTextMessage(msg)
                            }
                        }
                        dialog?.dismiss()
                        return
                    }
                    override fun onCancel(dialog: Dialog?) { }
                })
            } else {
                commentDialog?.show()
            }
        }
    }

    /**
     * 处理接收的消息
     */
    fun handleRongMessage(
        contentStr: String?,
        sendtime: Long?,
        uid: String?,
        targetId: String?
    ) {
        // Parses the incoming JSON while holding the lock MessageLockManager hands out for
        // liveuid. Mute commands update the two flags, and a visible text comment for this lesson
        // reloads the first comment page. The finally block releases the lock on every path.
        try {
            synchronized(MessageLockManager.getInstance().getLock(liveuid)) {
                val msgBean = JsonParser.fromJson(
                    contentStr,
                    ZhiboMessageBean::class.java
                )
                // The IM message id and the local receive time are written onto the parsed bean.
                msgBean?.msguid = uid
                msgBean?.sendtime = "" + sendtime
                // A message without liveid takes the group id when that id equals liveid, ignoring
                // case.
                if (StringUtils.isEmptyOrNull(msgBean?.liveid) && !StringUtils.isEmptyOrNull(
                        targetId
                    ) && liveid.equals(targetId, ignoreCase = true)
                ) {
                    msgBean?.liveid = targetId
                }
                if (StringUtils.isEmptyOrNull(msgBean?.userheadimg)) {
                    msgBean?.userheadimg = msgBean?.userpic
                }
                // 群组关于发言的处理
                if ("shutup" == msgBean?.msgtype) {
                    val msg = msgBean?.msg
                    // Mute commands, in the order checked: "all" mutes the room, "cancelall" lifts
                    // every mute, "userid<id>" mutes one user and "canceluserid<id>" unmutes one.
                    // A "canceluserid" command does not start with "userid", so it never falls
                    // into the single-user mute branch.
                    if ("all".equals(msg, ignoreCase = true)) {
                        shutUpAll = true
                        shutUp = false
                    } else if ("cancelall".equals(msg, ignoreCase = true)) {
                        shutUpAll = false
                        shutUp = false
                    } else if (msg!!.startsWith("userid")) {
                        // Example: "userid123" drops its 6-character prefix and compares "123"
                        // with userid; "canceluserid123" drops 12 characters for the same
                        // comparison.
                        if (userid == msg.substring(6)) {
                            shutUp = true
                            shutUpAll = false
                        }
                    } else if (msg.startsWith("canceluserid")) {
                        if (userid == msg.substring(12)) {
                            shutUp = false
                            shutUpAll = false
                        }
                    }
                } else if (!StringUtils.isEmptyOrNull(msgBean?.liveid) && liveid == msgBean?.liveid
                    && "txt" == msgBean?.msgtype && "S".equals(
                        msgBean?.areatype, ignoreCase = true
                    )
                ) {
                    // A text message in area "S" for this lesson is a new comment, so the first
                    // page is reloaded rather than appending the message locally.
                    currentpage = 0
                    loadCourseComments(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MessageLockManager.getInstance().releaseLock(liveuid)
        } finally {
            MessageLockManager.getInstance().releaseLock(liveuid)
        }
    }

    /**
     * Fetches the lesson's message history (live-95) and builds the slides, the audio timeline and
     * the resume position from it. It reads liveform, livetitle and adminname from zbActivityInfo,
     * so it runs from loadActivityInfo's success path.
     */
    fun loadHistoryMessages(
        liveUid: String?,
        liveId: String?,
        userId: String?,
        context: Context?,
        roomPic: String?
    ) {
        val jsonObject = JSONObject()
        // audioPosition, zpList and hasAudio are reset before the request is sent, so they already
        // describe a lesson without audio if the request fails.
        audioPosition = -1
        zpList?.clear()
        hasAudio = false
        try {
            jsonObject.put("type", "init")
            jsonObject.put("userid", userId)
            jsonObject.put("liveid", liveId)
            if (trainbean != null) {
                jsonObject.put("trainid", trainbean?.trainid)
                jsonObject.put("memberid", trainbean?.memberid)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The multi-state view moves to state 0 on success and on failure alike.
        ServerApi.postSignedAction("live-95", context!!, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(jsonStr: String?) {
                findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                if (!StringUtils.isEmptyOrNull(jsonStr)) {
                    try {
                        val `object` = JSONObject(jsonStr!!)
                        if ("0" == `object`.getString("status")) {
                            val msgList: List<ZhiboMessageBean>? =
                                JsonParser.fromJsonList(
                                    `object`.getString("livemsglist"),
                                    ZhiboMessageBean::class.java
                                )
                            if (msgList != null && msgList.size > 0) {
                                // Only "M" area messages form the playback timeline; "P" area
                                // messages are used only for their images.
                                zpList = msgList.filter { "M" == it.areatype }.toMutableList()
                                val pImageList = msgList.filter { "P" == it.areatype }.toMutableList()
                                // Sum of audiotime in seconds over every audio message; it becomes
                                // the seek bar max and the total label.
                                var audioTimeCount = 0
                                mPPTlist?.clear()
                                val commonList: MutableList<CoursePPTInfo> =
                                    ArrayList<CoursePPTInfo>()
                                val fuckList: MutableList<CoursePPTInfo> =
                                    ArrayList<CoursePPTInfo>()
                                /*判断是否包含音频 同时生成和app匹配的ppt格式*/
                                zpList!!.let {
                                    for (i in it.indices) {
                                        val info = it[i]
                                        //排除设置和刷新类消息
                                        if ("shutup" == info.msgtype || "renqi" == info.msgtype || "invite" == info.msgtype || "endlive" == info.msgtype || "inviteinit" == info.msgtype || "invitereset" == info.msgtype || "invitedelete" == info.msgtype || "M" != info.areatype) {
                                            continue
                                        }
                                        // audiotime must be an integer string here as well.
                                        if ("audio" == info.msgtype) {
                                            hasAudio = true
                                            audioTimeCount += info.audiotime!!.toInt()
                                        } else if ("img" == info.msgtype) {
                                            val p = CoursePPTInfo()
                                            p.audioid = ""
                                            p.audiotime = ""
                                            p.audiourl = ""
                                            p.imgurl = info.msg
                                            p.isfree = "Y"
                                            p.msguid = info.msguid
                                            p.sortweight = info.sortweight
                                            commonList.add(p)
                                        }
                                    }
                                }
                                // Images from the "P" area are turned into a separate slide list
                                // with the same fields.
                                for (info in pImageList) {
                                    if ("img" == info.msgtype) {
                                        val p = CoursePPTInfo()
                                        p.audioid = ""
                                        p.audiotime = ""
                                        p.audiourl = ""
                                        p.imgurl = info.msg
                                        p.isfree = "Y"
                                        p.msguid = info.msguid
                                        p.sortweight = info.sortweight
                                        fuckList.add(p)
                                    }
                                }
                                mPPTlist?.clear()
                                // liveform "1" shows images posted in the message stream, and "2"
                                // prefers the "P" area images, falling back to the stream images
                                // when there are none. Any other liveform leaves the pager with
                                // only the topimg placeholder.
                                if ("1" == zbActivityInfo?.liveform) {
                                    mPPTlist?.addAll(commonList)
                                }
                                // 支持后台竖线PPT
                                else if ("2" == zbActivityInfo?.liveform) {
                                    mPPTlist?.addAll(fuckList)
                                    if (mPPTlist?.size == 0) mPPTlist?.addAll(commonList)
                                }
                                // The slides are shown in reverse of the server's order, so [s1,
                                // s2, s3] appears as s3, s2, s1.
                                if (mPPTlist!!.size > 0) mPPTlist?.reverse()

                                initTopImageView()
                                // seekToProgress and isPlay rebuild zpList from this cached JSON.
                                AppCacheStore.setMessageListJson(
                                    liveUid,
                                    JsonParser.toJson(
                                        zpList!!
                                    )
                                )
                                var timeStr: String = "00:00"
                                try {
                                    // timeStr is minutes and unpadded seconds for the course-info
                                    // cache, so 125 s gives "2:5", while totalTime uses
                                    // formatSecondsColon for the thumb.
                                    timeStr =
                                        (audioTimeCount / 60).toString() + ":" + audioTimeCount % 60
                                    totalTime = StringUtils.formatSecondsColon(
                                        audioTimeCount.toString()
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                AppCacheStore.setCourseInfo(
                                    liveUid,
                                    roomPic,
                                    zbActivityInfo?.livetitle,
                                    zbActivityInfo?.adminname,
                                    timeStr,
                                    0
                                )
                                // The stored index is kept unless it is 0, -1 or past the end of
                                // zpList; in those cases the first audio index from ActivityStack
                                // is used.
                                audioPosition =
                                    AppCacheStore.getAudioIndex(liveUid, trainid)
                                if (audioPosition == 0 || audioPosition == -1) {
                                    audioPosition = ActivityStack.getFirstAudioIndex(
                                        context,
                                        liveUid
                                    )
                                }
                                if (audioPosition >= zpList!!.size) {
                                    audioPosition = ActivityStack.getFirstAudioIndex(this@LivePlayerActivity, liveUid)
                                }
                                // A lesson without audio gets a placeholder max of 100, so the bar
                                // still has a range.
                                view?.findViewById<SeekBar>(R.id.seekbar)?.max = if (audioTimeCount == 0) 100 else audioTimeCount
                                // Resume point in whole-lesson seconds: the seconds elapsed before
                                // the stored audio plus the stored seek inside it.
                                var cacheProgressOld: Int =
                                    ActivityStack.getElapsedSeconds(
                                        context, liveUid, audioPosition
                                    )
                                val duration: Long = AppCacheStore.getSeekMillis(
                                    liveUid, trainid
                                )
                                if (duration > 0) {
                                    // Example: 70 s before the message and a stored 12300 ms give
                                    // (12300 + 500) / 1000 = 12.8, which rounds to 13, for a total
                                    // of 83.
                                    cacheProgressOld += Math.round(((duration + 500).toDouble() / 1000)).toInt()
                                }
                                val timeStr1: String? = StringUtils.formatSecondsColon(
                                    cacheProgressOld.toString()
                                )
                                val bk = thumbBuilder?.buildRoundRect(
                                    "$timeStr1 / $totalTime",
                                    Color.parseColor("#828282"),
                                    50
                                )
                                view?.findViewById<SeekBar>(R.id.seekbar)?.thumb = bk
                                // A value below the total means the lesson was left part-way: the
                                // bar, the progress and the cache are restored, the url is taken
                                // from zpList, and playback may start on its own.
                                if (audioTimeCount != 0 && cacheProgressOld < audioTimeCount) {
                                    // 说明语音没听完
                                    if (hasAudio) {
                                        progress = cacheProgressOld
                                        view?.findViewById<SeekBar>(R.id.seekbar)?.progress =
                                            cacheProgressOld
                                        AppCacheStore.setProgressSeconds(
                                            liveUid,
                                            cacheProgressOld,
                                            trainid
                                        )
                                        AppCacheStore.setAudioIndex(
                                            liveUid,
                                            audioPosition,
                                            trainid
                                        )
                                        audiourl = zpList?.get(audioPosition)?.msg
                                        // Playback starts by itself unless the cache marks this
                                        // lesson as paused or stopped.
                                        if (!AppCacheStore.isPaused(liveUid) && !AppCacheStore.isStopped(liveUid)) {
                                            val playData = buildPlayBundle()

                                            PlayService.sendAction(
                                                this@LivePlayerActivity,
                                                "action_start",
                                                playData
                                            )
                                        }
                                    } else {
                                        // 音频队列中没有音频,说明没有音频内容
                                        resetPlayback(liveUid)
                                    }
                                } else {
                                    // 说明音频是听完的
                                    progress = 0
                                    // Covers a finished lesson or one without audio: the label
                                    // goes back to 0:00, the play icon is shown, and the cache is
                                    // rewound to the first audio with zero progress and zero seek.
                                    val bko = thumbBuilder?.buildRoundRect(
                                        "00:00 / $totalTime",
                                        Color.parseColor("#828282"),
                                        50
                                    )
                                    view?.findViewById<SeekBar>(R.id.seekbar)?.thumb = bko
                                    view?.findViewById<ImageView>(R.id.zhibo_play)?.setImageResource(R.mipmap.zhibo_play)
                                    if (!hasAudio) {
                                        resetPlayback(liveUid)
                                    }
                                    // 重置听课时长,跳转到p页,播放位置
                                    AppCacheStore.setAudioIndex(
                                        liveUid, ActivityStack.getFirstAudioIndex(context, liveUid), trainid
                                    )
                                    AppCacheStore.setProgressSeconds(liveUid, 0, trainid)
                                    AppCacheStore.setSeekMillis(liveUid, 0L, trainid)
                                }
                            } else {
                                // An empty history clears playback state through resetPlayback.
                                val bk = thumbBuilder?.buildRoundRect(
                                    "00:00 / 00:00",
                                    Color.parseColor("#828282"),
                                    50
                                )
                                view?.findViewById<SeekBar>(R.id.seekbar)?.thumb = bk
                                resetPlayback(liveUid)
                            }
                            cancelLoadingDialog()
                        } else {
                            cancelLoadingDialog()
                            // A non-zero status shows the server's msg when present, or a default
                            // text.
                            var msg = "\u83b7\u53d6\u5386\u53f2\u6d88\u606f\u5931\u8d25"
                            if (`object`.has("msg")) {
                                msg = `object`.getString("msg")
                            }
                            ToastUtils.show(msg)
                        }
                    } catch (e: JSONException) {
                    }
                }
                // Closes the loading dialog on every success path, including a JSON parse failure
                // caught above.
                cancelLoadingDialog()
            }

            override fun onFailure(errorMsg: String?) {
                findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                cancelLoadingDialog()
            }
        })
    }

    /**
     * Returns the index of liveuid in listenlist, or 0 when it is not listed; listenlist must be
     * non-null, which both callers check first.
     */
    fun currentListenIndex():Int{
        headInfo?.listenlist!!.forEachIndexed { index, item ->
            if (liveuid == item?.liveuid) {
                return index
            }
        }
        return 0
    }

    /**
     * Loads the lesson list (course-08) and picks the previous and next icons. An empty body, a
     * non-zero status or a failure falls back to both plain icons.
     */
    fun loadHeadInfo() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", getUserid())
        jsonObject.put("type", "1")
        jsonObject.put("liveuid", liveuid)
        ServerApi.postSignedAction("course-08", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(jsonStr: String?) {
                if (StringUtils.isEmptyOrNull(jsonStr)) {
                    view?.findViewById<ImageView>(R.id.zhibo_up)
                        ?.setImageResource(R.mipmap.zhibo_bofangqi_syg)
                    view?.findViewById<ImageView>(R.id.zhibo_next)
                        ?.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
                } else {
                    headInfo = JsonParser.fromJson(
                        jsonStr,
                        LIVENEW56::class.java
                    )
                    if ("0" == headInfo?.status) {
                        run {
                            var upstep = R.mipmap.zhibo_bofangqi_syg
                            var nextstep = R.mipmap.zhibo_bofangqi_xyg
                            val listenlist = headInfo?.listenlist
                            if (listenlist != null && listenlist.size > 0) {
                                // A liveuid missing from the list is treated as index 0, the same
                                // as the first lesson.
                                val currentidnex =
                                    listenlist.indices.firstOrNull { liveuid == listenlist[it]!!.liveuid } ?: 0
                                var lastindex = listenlist.size - 1
                                // The icons ending in 1 are used exactly for the directions where
                                // a neighbouring lesson exists. Example: in [A, B, C], A gets a
                                // plain previous icon and xyg1, C gets syg1 and a plain next icon,
                                // and B gets both 1 icons.
                                if (currentidnex == 0 && currentidnex != lastindex) {
                                    upstep = R.mipmap.zhibo_bofangqi_syg
                                    nextstep = R.mipmap.zhibo_bofangqi_xyg1
                                } else if (currentidnex != 0 && currentidnex == lastindex) {
                                    upstep = R.mipmap.zhibo_bofangqi_syg1
                                    nextstep = R.mipmap.zhibo_bofangqi_xyg
                                } else if (currentidnex == 0 && currentidnex == lastindex) {
                                    upstep = R.mipmap.zhibo_bofangqi_syg
                                    nextstep = R.mipmap.zhibo_bofangqi_xyg
                                } else {
                                    upstep = R.mipmap.zhibo_bofangqi_syg1
                                    nextstep = R.mipmap.zhibo_bofangqi_xyg1
                                }
                                view?.findViewById<ImageView>(R.id.zhibo_up)
                                    ?.setImageResource(upstep)
                                view?.findViewById<ImageView>(R.id.zhibo_next)
                                    ?.setImageResource(nextstep)
                            }
                        }

                    } else {
                        view?.findViewById<ImageView>(R.id.zhibo_up)
                            ?.setImageResource(R.mipmap.zhibo_bofangqi_syg)
                        view?.findViewById<ImageView>(R.id.zhibo_next)
                            ?.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
                    }
                }

            }

            override fun onFailure(errorMsg: String?) {
                view?.findViewById<ImageView>(R.id.zhibo_up)
                    ?.setImageResource(R.mipmap.zhibo_bofangqi_syg)
                view?.findViewById<ImageView>(R.id.zhibo_next)
                    ?.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
            }
        })
    }

    /**
     * Clears the audio url and the bar, stores audio index -1 and clears the cached play state for
     * s; hasAudio is left unchanged.
     */
    fun resetPlayback(s: String?) {
        audiourl = ""
        view?.findViewById<SeekBar>(R.id.seekbar)?.max = 100
        view?.findViewById<SeekBar>(R.id.seekbar)?.progress = 0
        AppCacheStore.setAudioIndex(s, -1, trainid)
        view?.findViewById<ImageView>(R.id.zhibo_play)?.setImageResource(R.mipmap.zhibo_play)
        AppCacheStore.clearPlayState(s)
    }

    /**
     * audioPosition must be a valid zpList index; the url is read from it again before
     * action_start is sent.
     */
    fun startAudioPlayback() {
        audiourl = zpList?.get(audioPosition)?.msg
        val playData = buildPlayBundle()
        PlayService.sendAction(
            this,
            "action_start",
            playData
        )
    }

    /**
     * 发送文本评论,成功后保存到服务端
     */
    fun sendTextMessage(content: String) {
        // The message JSON is built twice: once to send to the group named by liveid, and again on
        // success with the returned V2TIMMessage passed in, for the copy saved through live-98.
        val selfMsgJson = ImFacade.core.buildChatMessageJson(
            userid, username, userpic,
            userbycode, userbyname, liveid, 0, false, "", null,
            "txt", content, 0, 0, "N", "N", "",
            "", "", "S", "", "", ""
        )
        ImFacade.core.sendGroupText(
            this, userid, liveid, selfMsgJson,
            object : V2TIMValueCallback<V2TIMMessage> {
                override fun onSuccess(t: V2TIMMessage?) {
                    val noticeText = ImFacade.core.buildChatMessageJson(
                        userid, username, userpic,
                        userbycode, userbyname, liveid, 0, false, "", t,
                        "txt", content, 0, 0, "N", "N", "",
                        "", "", "S", "", "", ""
                    )
                    saveZhiboMessage(noticeText)
                }
                // On a send failure only a toast is shown and nothing is saved.
                override fun onError(code: Int, desc: String?) {
                    ToastUtils.show("\u53d1\u9001\u5931\u8d25")
                }
            })
    }
}
