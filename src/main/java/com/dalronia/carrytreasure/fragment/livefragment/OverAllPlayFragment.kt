/*
 * Shows a small floating audio-player bar for the live or course item whose uid is cached in
 * AppCacheStore, and lets the user play, pause, close or open that item. initView and loadLiveInfo
 * build the header from cached JSON into the coverUrl, title, author and durationText fields,
 * which refreshHeader then draws. onClick either drives PlayService or opens an activity chosen by
 * the uid prefix. A broadcast receiver registered in onCreate keeps the play icon, close button
 * and header in step with the playback service. All state comes from AppCacheStore, so these
 * methods assume the cached live uid and its data are written first.
 */
package com.dalronia.carrytreasure.fragment.livefragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.version7.QualifyPlayActivity
import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.LivePlayerActivity
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.version7.QualifyCListInnerModel
import com.dalronia.carrytreasure.bean.version7.QualifyPlayInfo
import com.dalronia.carrytreasure.bean.zhibo.LiveBean
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderRelativeLayout
import com.dalronia.carrytreasure.view.RoundProgressBar
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import unnamed.AccountUtils
import unnamed.ActivityStack
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.ItemStatusEvent
import unnamed.JsonParser
import unnamed.LoadingDialog
import unnamed.Logger
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.VoicePlayerShowEvent

/**
 * Listens to clicks on three views: the round progress button, the close icon and the whole bar
 * layout.
 */
class OverAllPlayFragment : Fragment(), View.OnClickListener {
    /**
     * Created and registered on the hosting activity in onCreate, then unregistered in onDestroy.
     */
    var voiceReceiver: VoiceBroadcastReciver? = null
    private var rootView: View? = null
    /**
     * Holds the team-train bean parsed on the last click. It is passed to the detail activities
     * under the key "trainbean".
     */
    var trainBean: TeamTrainBean? = null
    var loadingDialog: LoadingDialog? = null
    /**
     * Header state: loadLiveInfo and the receiver write these four fields, refreshHeader reads
     * them, and title is also sent to the service as "coursename".
     */
    var coverUrl: String? = ""
    var title: String? = ""
    var author: String? = ""
    var durationText: String? = ""

    companion object Factory {
        /**
         * Sets an empty Bundle as arguments, so later argument reads never see null.
         */
        fun create(): OverAllPlayFragment = OverAllPlayFragment().apply {
            arguments = Bundle()
        }

        @JvmStatic
        fun newInstance(): OverAllPlayFragment = create()

        /**
         * Returns the companion object itself.
         */
        val factory: Factory get() = this
    }

    /**
     * Safe to call before showLoading has run, because of the null check on loadingDialog.
     */
    fun dismissLoading() {
        loadingDialog?.dismiss(activity)
    }

    /**
     * Takes the same checks as a fresh bind. The bar is hidden via VoicePlayerShowEvent(false)
     * when the float window is already shown, or when the cached user id or live data is empty.
     * Otherwise the play icon and close button follow the cached play status, and the header is
     * loaded. Click listeners are attached in every case.
     */
    fun initView() {
        val trainId = AppCacheStore.getUserId()
        val liveData = AppCacheStore.getLiveDataString(AppCacheStore.getLiveUid())
        if (AppCacheStore.isFloatShown() || StringUtils.isEmptyOrNull(trainId)
            || StringUtils.isEmptyOrNull(liveData)
        ) {
            EventBus.getDefault().post(VoicePlayerShowEvent(false))
        } else {
            if (AppCacheStore.isAudioPlaying(AppCacheStore.getLiveUid())) {
                // While audio is playing, the close button is hidden, so the player can only be
                // dismissed when paused.
                rootView?.findViewById<ImageView>(R.id.iv_player_close)?.visibility = View.GONE
                rootView?.findViewById<RoundProgressBar>(R.id.progress_voice_player)?.setPlay(true)
                loadLiveInfo()
            } else {
                rootView?.findViewById<ImageView>(R.id.iv_player_close)?.visibility = View.VISIBLE
                rootView?.findViewById<RoundProgressBar>(R.id.progress_voice_player)?.setPlay(false)
                loadLiveInfo()
            }
        }
        rootView?.findViewById<RoundProgressBar>(R.id.progress_voice_player)?.setOnClickListener(
            this
        )
        rootView?.findViewById<ImageView>(R.id.iv_player_close)?.setOnClickListener(this)
        rootView?.findViewById<BorderRelativeLayout>(R.id.layout_player)?.setOnClickListener(this)
    }

    // 刷新头部信息
    fun refreshHeader() {
        //封面
        if (!StringUtils.isEmptyOrNull(coverUrl)) {
            // Loads the cover with a 5dp corner radius at a 39x39dp size. heardbg3 is the
            // placeholder while it loads.
            ImageLoader.loadImage(
                coverUrl, R.drawable.heardbg3, DensityUtil.dpToPx(activity, 5F),
                DensityUtil.dpToPx(activity, 39F), DensityUtil.dpToPx(activity, 39F),
                rootView?.findViewById(R.id.iv_zhibo_header)
            )
        } else {
            // With no cover URL, the built-in official icon is shown instead.
            ImageLoader.loadImage(R.mipmap.official_icon,
                R.drawable.heardbg3, DensityUtil.dpToPx(activity, 5F),
                DensityUtil.dpToPx(activity, 39F), DensityUtil.dpToPx(activity, 39F),
                rootView?.findViewById(R.id.iv_zhibo_header)
            )
        }
        //标题
        rootView?.findViewById<TextView>(R.id.tv_zhibo_title)?.text = title
        //作者/时长
        val durationTitle =
            if (StringUtils.isEmptyOrNull(author)) durationText else "$durationText - $author"
        // Example: durationText "05'07''" with author "Ann" gives "05'07'' - Ann". With no author,
        // only the duration is shown.
        rootView?.findViewById<TextView>(R.id.tv_zhibo_author)?.text = durationTitle
        //progress 0
        rootView?.findViewById<RoundProgressBar>(R.id.progress_voice_player)?.setValue(0F)
    }

    /**
     * 刷新头部信息
     * 根据直播uid 查询 直播详情 获取封面
     * 封面  从直播详情获取  标题  从直播详情获取  时长  从直播详情获取
     * 获取文字  进度条 刷新为0
     */
    fun loadLiveInfo() {
        // Every value here is read from the cache for the current live uid. Nothing is fetched
        // over the network.
        val liveUid = AppCacheStore.getLiveUid()
        if (!StringUtils.isEmptyOrNull(AppCacheStore.getLiveBean(liveUid))) {
            val liveBean =
                JsonParser.fromJson(
                    AppCacheStore.getLiveBean(liveUid),
                    LiveBean::class.java
                )

            //获取我的训练营
            val trainBeanGet = AppCacheStore.getUserTeamTrainInfo()
            // A cached team-train record for a different live item is cleared, so it cannot carry
            // over to this one.
            if (!StringUtils.isEmptyOrNull(trainBeanGet)) {
                val tbean =
                    JsonParser.fromJson(trainBeanGet, TeamTrainBean::class.java)
                if (tbean?.singleliveid == liveUid) {
                    tbean?.trainid
                } else {
                    AppCacheStore.saveUserTeamTrainInfo(null)
                }
            }
            //封面
            coverUrl = liveBean?.image
            //标题
            title = liveBean?.title
            //作者
            author = liveBean?.user
            //时长
            val length = liveBean?.length?.trim()?.toString()
            // The length is split on ':' into minutes and seconds. "5:7" gives "05" and "07" after
            // padding. "45" gives "00" and "45". Only the first two parts are used.
            val lengtharr = length?.split(":")
            var lengthNe = if (lengtharr != null && lengtharr.size == 1) "00" else lengtharr?.get(0)
            var lengthMe = if (lengtharr != null && lengtharr.size == 1) lengtharr.get(0) else lengtharr?.get(1)
            if (lengthNe?.length == 1) lengthNe = "0$lengthNe"
            if (lengthMe?.length == 1) lengthMe = "0$lengthMe"

            // A zero length on a "livecourseid:" uid whose cached live status is "1" shows the
            // label "直播中" instead of a time. Any other case gives the form mm'ss''.
            val durationShow =
                if ("00" == lengthNe && "00" == lengthMe && liveUid.startsWith("livecourseid:")
                    && "1" == AppCacheStore.getLiveStatus(liveUid)
                ) "直播中" else "$lengthNe'$lengthMe''"
            //获取文字
            durationText = durationShow
            //刷新布局
            refreshHeader()
            // The bar is shown only when the float window is not already shown.
            EventBus.getDefault().post(VoicePlayerShowEvent(!AppCacheStore.isFloatShown()))
        } else {
            // With no cached live bean there is nothing to display, so the bar is hidden.
            EventBus.getDefault().post(VoicePlayerShowEvent(false))
        }
    }

    override fun onClick(v: View?) {
        var liveUid: String
        // Repeated taps within the double-click window are ignored, for all three views.
        if (ClickUtils.checkDoubleClick()) {
            return
        }
        when (v?.id) {
            R.id.progress_voice_player -> {
                // The loading dialog only covers the cache reads below. It is dismissed before any
                // playback call.
                showLoading()
                liveUid = AppCacheStore.getLiveUid()
                var trainId: String?
                val memberId: String?
                //获取我的训练营
                val trainBeanGet = AppCacheStore.getUserTeamTrainInfo()
                // trainId and memberId come from the cached team-train record only when it belongs
                // to this live uid. In every other case both are empty strings, and a mismatched
                // record is cleared.
                if (!StringUtils.isEmptyOrNull(trainBeanGet)) {
                    val tbean =
                        JsonParser.fromJson(trainBeanGet, TeamTrainBean::class.java)
                    trainBean = tbean
                    if (tbean?.singleliveid == liveUid) {
                        trainId = trainBean?.trainid
                        memberId = trainBean?.memberid
                    } else {
                        trainId = ""
                        memberId = ""
                        AppCacheStore.saveUserTeamTrainInfo(null)
                    }
                } else {
                    trainId = ""
                    memberId = ""
                }

                dismissLoading()
                // The cached message list holds the audio segments. Each item's msg is used as the
                // URL to play.
                val data = AppCacheStore.getLiveDataString(liveUid)
                if (StringUtils.isEmptyOrNull(data)) {
                    ToastUtils.showShort("数据错误")
                    return
                }
                val playBeans =
                    JsonParser.parseList(data, ZhiboMessageBean::class.java)
                if (playBeans == null || playBeans!!.size == 0) {
                    ToastUtils.showShort("数据错误")
                    return
                }
                //播放状态
                if (PlayService.isPlaying(liveUid)) {
                    PlayService.pause()
                } else if (PlayService.isCurrentPlaying(liveUid)) {
                    PlayService.resume()
                } else {
                    var currentPos = 0
                    // The start segment depends on the uid prefix. "livecourseid:" always starts
                    // at 0. "courseid:" uses the cached live position unless it is -1. Any other
                    // uid uses the audio position stored for this uid and trainId.
                    when {
                        liveUid.startsWith("livecourseid:") -> {

                        }
                        liveUid.startsWith("courseid:") -> {
                            val livePosition = AppCacheStore.getLivePosition(liveUid)
                            if (livePosition != -1) currentPos = livePosition
                        }
                        else -> {
                            currentPos = AppCacheStore.getAudioPosition(liveUid, trainId)
                        }
                    }

                    // An out-of-range position is replaced by ActivityStack's play position.
                    // Example: with 3 segments and a cached position of 5, 5 > 2, so the fallback
                    // is used.
                    if (currentPos > playBeans!!.size - 1) currentPos =
                        ActivityStack.getPlayPosition(
                            activity,
                            liveUid
                        )
                    val serviceIntent = Bundle().apply {
                        putString("liveuid", liveUid)
                        putString("trainid", trainId)
                        putString("memberid", memberId)
                        putString("url", playBeans!![currentPos].msg)
                        putString("coursename", title)
                        putInt("position", currentPos)
                    }
                    // The service receives the uid, train and member ids, the segment URL, the
                    // title and the index through the "action_start" action.
                    PlayService.sendAction(requireActivity(), "action_start", serviceIntent)
                }
            }
            R.id.iv_player_close -> {
                //获取我的训练营
                val trainBeanGet = AppCacheStore.getUserTeamTrainInfo()
                liveUid = AppCacheStore.getLiveUid()
                // Clears a cached team-train record that belongs to a different live item, the
                // same way the other branches do.
                if (!StringUtils.isEmptyOrNull(trainBeanGet)) {
                    val tbean =
                        JsonParser.fromJson(trainBeanGet, TeamTrainBean::class.java)
                    trainBean = tbean
                    if (tbean?.singleliveid != AppCacheStore.getLiveUid()) {
                        AppCacheStore.saveUserTeamTrainInfo(null)
                    }
                }

                // Pauses only when the cache and the service both report that this uid is playing.
                if (AppCacheStore.isAudioPlaying(liveUid)) {
                    if (PlayService.isPlaying(liveUid)) {
                        PlayService.pause()
                    }
                }
                // Hides the float player through AccountUtils and also hides the close icon. The
                // playback state is left paused, not stopped.
                AccountUtils.showFloatPlayer(activity, false)
                rootView?.let {
                    it.findViewById<ImageView>(R.id.iv_player_close)
                }?.run {
                    visibility = View.GONE
                }
            }
            // Opens a detail screen chosen by the uid prefix. The matching prefix is removed to
            // get the id, case-sensitively.
            R.id.layout_player -> {
                showLoading()
                liveUid = AppCacheStore.getLiveUid()
                //获取我的训练营
                val trainBeanGet = AppCacheStore.getUserTeamTrainInfo()
                if (!StringUtils.isEmptyOrNull(trainBeanGet)) {
                    val tbean =
                        JsonParser.fromJson(trainBeanGet, TeamTrainBean::class.java)
                    trainBean = tbean
                    if (tbean?.singleliveid != liveUid) {
                        AppCacheStore.saveUserTeamTrainInfo(null)
                    }
                }
                dismissLoading()
                // Example: "livecourseid:123" opens LiveCourseActivity with ID "123".
                if (liveUid.startsWith("livecourseid:")) {
                    activity?.run {
                        startActivity<LiveCourseActivity>(
                            IntentKeys.ID to liveUid.replace(
                                "livecourseid:",
                                "",
                                false
                            )
                        )
                    }
                } else if (liveUid.startsWith("courseid:")) {
                    // For course uids, a cached show tag that starts with "roomvideo:" sends the
                    // user to the course room screen. Any other tag opens the course detail
                    // screen.
                    val courseShowTag = AppCacheStore.getCourseShowTag(liveUid)
                    if (courseShowTag.startsWith("roomvideo:")) {
                        val id = courseShowTag.replace("roomvideo:", "", false)
                        //课程房间详情 （播放详情）
                        activity?.run {
                            startActivity<CourseRoomNewActivity>(
                                IntentKeys.COURSE_ROOM_ID to id,
                                "trainbean" to trainBean
                            )
                        }
                    } else {
                        //课程详情
                        activity?.run {
                            // The course detail screen receives an empty live uid, so it is opened
                            // by course id alone.
                            val longExtra = ""
                            startActivity<CourseDetailActivity>(
                                IntentKeys.COURSE_ID to liveUid.replace(
                                    "courseid:",
                                    "",
                                    false
                                ),
                                IntentKeys.LIVE_UID to longExtra,
                                "trainbean" to trainBean
                            )
                        }
                    }
                } else if (liveUid.startsWith("qualify:")) {
                    //从缓存获取最新的firstList
                    val firstData = AppCacheStore.getShareData("qualifyMenu", "") as String
                    // The qualify menu list and the play info are read from shared cache entries.
                    // An empty entry passes null for that extra.
                    val firstList =
                        if (!StringUtils.isEmptyOrNull(firstData)) JsonParser.parseList(
                            firstData,
                            QualifyCListInnerModel::class.java
                        ) else null
                    //从缓存中读取最新数据
                    val preModelData = AppCacheStore.getShareData("qualifyData", "") as String
                    val preModel =
                        if (!StringUtils.isEmptyOrNull(preModelData)) JsonParser.fromJson(
                            preModelData,
                            QualifyPlayInfo::class.java
                        )?.trainCourseModel else null
                    //跳转播放页面
                    activity?.run {
                        // The id after "qualify:" is parsed with toInt. A non-numeric suffix
                        // throws NumberFormatException, and no activity is opened.
                        startActivity<QualifyPlayActivity>(
                            "courseid" to liveUid.replace(
                                "qualify:",
                                "",
                                false
                            ).toInt(),
                            "levelId" to preModel?.levelId,
                            "menulist" to firstList,
                            "title" to preModel?.title
                        )
                    }
                } else {
                    // Any uid without a known prefix opens the live player with the whole uid and
                    // an empty course id.
                    activity?.run {
                        startActivity<LivePlayerActivity>(
                            IntentKeys.COURSE_ID to "",
                            IntentKeys.LIVE_UID to liveUid,
                            "trainbean" to trainBean
                        )
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * The receiver is registered before any view exists. Its handlers reach views only through
     * rootView?, so broadcasts that arrive earlier just update the cache and the fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        voiceReceiver = VoiceBroadcastReciver()
        // The four actions match the cases handled in VoiceBroadcastReciver.onReceive.
        val intentFilter = IntentFilter()
        intentFilter.addAction("overall_play_start")
        intentFilter.addAction("overall_play_status")
        intentFilter.addAction("overall_play_progress")
        intentFilter.addAction("overall_play_reset")
        // The receiver is tied to the activity that hosts the fragment at this point. onDestroy
        // unregisters it from the activity it is attached to then.
        activity?.let {
            it.registerReceiver(voiceReceiver, intentFilter)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.public_voice_player_layout, container, false)
        // The hosting activity, not the fragment, is the EventBus subscriber. The isRegistered
        // check avoids registering it twice when the view is recreated, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(activity)) {
            EventBus.getDefault().register(activity)
        }
        // Runs after rootView is set, so the findViewById calls in initView find the inflated
        // views.
        initView()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the activity, so its EventBus subscription ends when this fragment is
        // destroyed.
        EventBus.getDefault().unregister(activity)
        activity?.let {
            it.unregisterReceiver(voiceReceiver)
        }
    }

    /**
     * The dialog is created once and reused on later calls.
     */
    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity)
        }
        loadingDialog?.show(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class VoiceBroadcastReciver : BroadcastReceiver() {
        /**
         * Every branch that reads "liveuid" from the intent ignores broadcasts for a uid other
         * than the cached one.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                //播放状态
                "overall_play_status" -> {
                    val liveUid = intent?.getStringExtra("liveuid")
                    if (liveUid != AppCacheStore.getLiveUid()) return
                    val isPlay = intent?.getBooleanExtra("isplay", false) ?: false
                    // The status is cached first, so initView and later clicks see the same play
                    // state the service reported.
                    AppCacheStore.saveAudioStatus(liveUid, isPlay)
                    Logger.log(
                        "overAll_PlayStatus",
                        "$isPlay, cache = ${AppCacheStore.isAudioPlaying(AppCacheStore.getLiveUid())}"
                    )
                    val event = ItemStatusEvent()
                    event.setLiveUid(liveUid)
                    // While playing, the close button is hidden. When paused, it is shown again,
                    // the same as in initView.
                    if (isPlay) {
                        event.setPlaying(true)
                        rootView?.findViewById<RoundProgressBar>(R.id.progress_voice_player)
                            ?.setPlay(true)
                        rootView?.findViewById<ImageView>(R.id.iv_player_close)?.visibility =
                            View.GONE
                    } else {
                        event.setPlaying(false)
                        rootView?.findViewById<RoundProgressBar>(R.id.progress_voice_player)
                            ?.setPlay(false)
                        rootView?.findViewById<ImageView>(R.id.iv_player_close)?.visibility =
                            View.VISIBLE
                    }
                    // Posts an ItemStatusEvent of type "outAudio" with the uid and play flag.
                    // Other subscribers can then update that item's playing state.
                    event.setType("outAudio")
                    EventBus.getDefault().post(event)
                }
                //改变语音播放小精灵的状态
                "overall_play_start" -> {
                    val liveUid = intent?.getStringExtra("liveuid")
                    if (liveUid != AppCacheStore.getLiveUid()) return
                    val isPlay = intent?.getBooleanExtra("isplay", false) ?: false
                    // A stop only resets the play icon. The header and close button are left as
                    // they are.
                    if (!isPlay) {
                        rootView?.findViewById<RoundProgressBar>(R.id.progress_voice_player)
                            ?.setPlay(false)
                        return
                    }
                    //播放状态变化 让悬浮窗刷新 以显示总的播放时长
                    val liveBeanGet = AppCacheStore.getLiveBean(liveUid)
                    if (StringUtils.isEmptyOrNull(liveBeanGet)) return
                    val liveBean = JsonParser.fromJson(liveBeanGet, LiveBean::class.java)
                    if (liveBean == null) return
                    //封面
                    coverUrl = liveBean.image
                    //标题
                    title = liveBean.title
                    //作者
                    author = liveBean.user
                    //时长
                    val length = liveBean.length
                    // This expects a "mm:ss" string. As in loadLiveInfo, a length without a colon
                    // is taken as a bare second count.
                    val mm_ss = length.split(":")
                    var lengthNe = if (mm_ss.size == 1) "00" else mm_ss[0]
                    var lengthMe = if (mm_ss.size == 1) mm_ss[0] else mm_ss[1]
                    // A zero length is replaced by the cached maximum duration, converted from
                    // milliseconds to seconds and then formatted. The formatted text is split on
                    // ':', so it must contain a colon.
                    if ("00" == lengthNe && "00" == lengthMe) {
                        //时长为0时 取缓存的最大时长
                        val lengthBySecond =
                            StringUtils.formatSecondsColon((AppCacheStore.getMaxDuration(liveUid) / 1000).toString())
                        lengthNe = lengthBySecond.split(":")[0]
                        lengthMe = lengthBySecond.split(":")[1]
                    }
                    // Padding gives two digits. Example: "3" and "9" become "03" and "09", shown
                    // as "03'09''".
                    if (lengthNe.length == 1) lengthNe = "0$lengthNe"
                    if (lengthMe.length == 1) lengthMe = "0$lengthMe"

                    val durationShow =
                        if ("00" == lengthNe && "00" == lengthMe && liveUid?.startsWith("livecourseid:") == true
                            && "1" == AppCacheStore.getLiveStatus(liveUid)
                        ) "直播中" else "$lengthNe'$lengthMe''"
                    //获取文字
                    durationText = durationShow
                    //刷新布局
                    refreshHeader()
                }
                //重置一次 状态
                "overall_play_reset" -> {
                    // The uid is taken from the cache, not from the intent, so a reset always
                    // refreshes the current item.
                    val liveUid = AppCacheStore.getLiveUid()
                    if (!StringUtils.isEmptyOrNull(AppCacheStore.getLiveBean(liveUid))) {
                        val liveBean = JsonParser.fromJson(
                            AppCacheStore.getLiveBean(liveUid),
                            LiveBean::class.java
                        )
                        //封面
                        coverUrl = liveBean?.image
                        //标题
                        title = liveBean?.title
                        //作者
                        author = liveBean?.user
                        //时长
                        val length = liveBean?.length
                        // Empty trailing parts are dropped. Example: "5:" gives ["5"], which is
                        // read as "00" and "05", shown as "00'05''".
                        val mm_ss = length?.split(":".toRegex())?.dropLastWhile { it.isEmpty() }
                            ?.toTypedArray()
                        // getOrNull gives null for a missing part instead of throwing.
                        var lengthNe = if (mm_ss?.size == 1) "00" else mm_ss?.getOrNull(0)
                        var lengthMe = if (mm_ss?.size == 1) mm_ss?.get(0) else mm_ss?.getOrNull(1)
                        if (lengthNe?.length == 1) lengthNe = "0$lengthNe"
                        if (lengthMe?.length == 1) lengthMe = "0$lengthMe"

                        // Uses the same live-label rule as loadLiveInfo. Unlike loadLiveInfo, it
                        // posts no VoicePlayerShowEvent, so the bar's visibility is left
                        // unchanged.
                        val durationShow =
                            if ("00" == lengthNe && "00" == lengthMe && liveUid!!.startsWith("livecourseid:")
                                && "1" == AppCacheStore.getLiveStatus(liveUid)
                            ) "直播中" else "$lengthNe'$lengthMe''"
                        //获取文字
                        durationText = durationShow
                        //刷新布局
                        refreshHeader()
                    }
                }
            }
        }
    }
}
