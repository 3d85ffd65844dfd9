package com.dalronia.carrytreasure.activity.zhibo

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.bean.version7.QualifyPlayPptModel
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.fragment.version7.SectionClassCommentFragment
import com.dalronia.carrytreasure.fragment.version7.SectionClassDraftFragment
import com.dalronia.carrytreasure.fragment.version7.SectionClassWareFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.MyCourseJzvd
import com.dalronia.carrytreasure.view.courselive.jzvd.CJzvd
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_course_detail.*
import org.json.JSONException
import unnamed.AppCacheStore
import unnamed.ApiConfig
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.EventBusProvider
import unnamed.ImageLoader
import unnamed.ImageStoreKt
import unnamed.JsonParser
import unnamed.PermissionHelper.ResultCallback as PermissionCallback2
import unnamed.PermissionHelper
import unnamed.PlayerEventListener
import unnamed.PlayStatsReporter
import unnamed.RefreshEvent2
import unnamed.ShareDialog
import unnamed.SpeedCallbackHolder
import unnamed.StringUtils
import unnamed.TabPagerAdapter
import unnamed.LogUtil
import java.io.File
import java.util.ArrayList
import java.util.Date

/**
 * Course detail page: top VIP tips, the fragment tabs, prices, share data and the media player
 * setup for video, audio and live courses.
 */
class CourseDetailActivity : MyBaseActivity(), PlayService.PlaybackListener, PlayerEventListener {
    private var speedCallback: SpeedCallbackHolder.Callback? = null

    private var audioUrl: String? = null

    //标记课程id
    private var courseId: String? = null
    private var firstLoad: Boolean = false
    private var isAudio: Boolean = false

    private var pageHelper: TabPagerAdapter? = null
    private var fragments: MutableList<Fragment>? = ArrayList()
    private var wareFragment: SectionClassWareFragment? = null
    private var draftFragment: SectionClassDraftFragment? = null
    private var commentFragment: SectionClassCommentFragment? = null
    private var course: Course02? = null
    private var playerHelper: ShareDialog? = null

    //是否被收藏
    private var collectState: String? = null

    //课程id
    private var courseId2: String? = null
    private var courseRoomId: String? = null

    //原始数据
    private var price = "0"

    //VIP价格
    private var vipPrice = "0"

    //来源
    private var source: String? = null

    private lateinit var handler: Handler
    private val MSG_PAGE_SWITCH = 0
    private val MSG_HIDE_EVALUATE = 0

    //直播课或者视频播放器信息
    private var liveInfo: LIVENEW56? = null
    private var playerInfo: LivePlayerInfo? = null
    private var playMode = ""

    private var pptModels: MutableList<QualifyPlayPptModel>? = null

    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            appBarOffset = Math.abs(verticalOffset)
            //完全折叠时显示标题
            if (appBarOffset >= appbar.totalScrollRange) {
                title_tv?.visibility = View.VISIBLE
            } else {
                title_tv?.visibility = View.GONE
            }
        }
    }

    @Throws(JSONException::class)
    fun refreshDetail() {
        if ("Y" == course?.ifTopVip) {
            course?.isbuy = "Y"
        }
        //页面数据刷新，发送更新课程列表信息
        val msg = RefreshEvent2(true, "refreshHistory")
        EventBusProvider.getDefault().post(msg)
        if (course?.ifTestTopVip == true){
            //测试VIP状态下，显示的永远是立即开通，另外还要显示一条过期提示
            iv_topvip?.visibility = View.GONE
            tv_vipexpire_open?.text = "立即开通"
            val vipEndtime = course?.vipFailureTime
            if (StringUtils.isEmptyOrNull(vipEndtime) || vipEndtime == "0") {
                include_topvip_tip?.visibility = View.GONE
            } else {
                //有过期时间
                val time = DateUtil.getTimeDiff(System.currentTimeMillis().toString(), vipEndtime).toMutableList()
                val endTimeMillis = vipEndtime!!.toLong()
                val endData = Date(endTimeMillis)
                val expireDay: Long = if (time[1] <= 0 && time[2] <= 0 && time[3] <= 0) {
                    time[0]
                } else {
                    time[0] + 1
                }
                if(endData.after(Date()) && expireDay in 0..7){
                    //过期时间大于当前时间，且距离过期时间为[0,7]天
                    include_topvip_tip?.visibility = View.VISIBLE
                } else {
                    include_topvip_tip?.visibility = View.GONE
                }
                tv_vipexpire_title?.text = course?.vipExpiringSoonText
                tv_vipexpire_desc?.visibility = View.VISIBLE
                tv_vipexpire_desc?.text = course?.vipExpiringSoonDesc
                iv_vipexpire_close?.visibility = View.GONE
            }
        } else {
            //是否显示TOP VIP图片
            if ("Y" == course?.ifTopVip || "Y" == course?.ifOldVip) {
                iv_topvip?.visibility = View.VISIBLE
                val vipEndtime = course?.vipFailureTime
                if (StringUtils.isEmptyOrNull(vipEndtime) || vipEndtime == "0") {
                    include_topvip_tip?.visibility = View.GONE
                } else {
                    //有过期时间
                    val time = DateUtil.getTimeDiff(System.currentTimeMillis().toString(), vipEndtime).toMutableList()
                    val endTimeMillis = vipEndtime?.toLong()
                    val endData = endTimeMillis?.let { Date(it) }
                    val expireDay: Long = if (time[1] <= 0 && time[2] <= 0 && time[3] <= 0) {
                        time[0]
                    } else {
                        time[0] + 1
                    }
                    val value = AppCacheStore.getValue<Any>("topVipExpireTip", false)
                    val hasShow = value as Boolean
                    if (endData != null && endData.after(Date())) {
                        if (expireDay in 0..30) {
                            include_topvip_tip?.visibility = View.VISIBLE
                        } else if (expireDay in 0..90){
                            if (hasShow) {
                                include_topvip_tip?.visibility = View.GONE
                            } else {
                                include_topvip_tip?.visibility = View.VISIBLE
                            }
                        } else {
                            //过期时间很久，直接清空本地数据
                            AppCacheStore.putValue("topVipExpireTip", false)
                        }
                    } else {
                        include_topvip_tip?.visibility = View.GONE
                    }
                    //距离过期30天以内不显示关闭按钮
                    tv_vipexpire_title.text = course?.vipExpiringSoonText
                    if (expireDay in 0..30) {
                        iv_vipexpire_close?.visibility = View.GONE
                    } else {
                        iv_vipexpire_close?.visibility = View.VISIBLE
                    }
                }
            } else {
                include_topvip_tip?.visibility = View.GONE
            }
        }
        requestCourseInfo()
        val roomId = course?.courseroomid
        AppCacheStore.saveRoomCourseId(roomId,course?.courseid)
        source = course?.source
        if (firstLoad) {
            firstLoad = false
            //有文稿时默认选中第二个标签
            var currentIndex = 1
            val titles: MutableList<String> = ArrayList()
            if (!StringUtils.isEmptyOrNull(course?.introduceurl)) {
                //显示详情页
                val bundle = Bundle()
                bundle.putString("introduceurl", course?.introduceurl)
                draftFragment?.arguments = bundle
                draftFragment?.let { fragments?.add(it) }
                titles.add("文稿")
            } else {
                currentIndex = 0
            }
            if (ApiConfig.isLoggedIn()) {
                val bundle = Bundle()
                bundle.putString("courseid", courseId2)
                bundle.putSerializable("info", course)
                commentFragment?.arguments = bundle
                commentFragment?.let { fragments?.add(it) }
                titles.add("评论")
            }
            val delegroomid = course?.pptlist
            if (null != delegroomid && delegroomid.size > 0) {
                val bundle = Bundle()
                bundle.putSerializable("info", course)
                wareFragment?.arguments = bundle
                wareFragment?.let { fragments?.add(it) }
                titles.add("课件")
            }
            if (0 == titles.size) {
                indicator_layout.visibility = View.GONE
                val view = ll_detail_head.layoutParams as AppBarLayout.LayoutParams
                view.scrollFlags = 0
            } else {
                indicator_layout.visibility = View.VISIBLE
                val view = ll_detail_head.layoutParams as AppBarLayout.LayoutParams
                view.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                fragments?.let { pageHelper?.setData(titles, it) }
                val pager = this.viewpager
                pager?.setCurrentItem(currentIndex, false)
            }
        } else {
            if (StringUtils.isEmptyOrNull(course?.introduceurl)) {
                //删除文稿
                if (pageHelper?.containsTitle("文稿") as Boolean) {
                    pageHelper?.removeTab("文稿", draftFragment)
                }
            } else {
                //不包含文稿的话，增加文稿
                if (!(pageHelper?.containsTitle("文稿") as Boolean)) {
                    pageHelper?.addTab("文稿", draftFragment)
                }
                draftFragment?.setIntroduceUrl(course?.introduceurl)
            }
            //评论
            if (ApiConfig.isLoggedIn()) {
                commentFragment?.bindCourse(course, courseId2)
            }
            if (course?.pptlist != null && course?.pptlist?.size != 0) {
                //不包含课件的话，增加课件
                if (!(pageHelper?.containsTitle("课件") as Boolean)) {
                    pageHelper?.addTab("课件", wareFragment)
                }
                wareFragment?.bindCourse(course)
            } else {
                //删除课件
                if (pageHelper?.containsTitle("课件") as Boolean) {
                    pageHelper?.removeTab("课件", wareFragment)
                }
            }
        }

        //客服
        this.kefu_layout?.visibility = View.VISIBLE

        //分享
        if (StringUtils.isEmptyOrNull(source) || "out" != source) {
            share_layout?.visibility = View.VISIBLE
        } else {
            //封装后的课程不分享
            AppCacheStore.saveOutCourseId(courseId2)
            share_layout?.visibility = View.GONE
            val params = LinearLayout.LayoutParams(DensityUtil.dp(this@CourseDetailActivity, 45f), DensityUtil.dp(this@CourseDetailActivity, 45f))
            collect_layout?.layoutParams = params
        }
        this.collect_layout?.visibility = View.VISIBLE
        price = StringUtils.formatPriceText(course?.courseroomprice)
        vipPrice = StringUtils.formatPriceText(course?.courseroomnowprice)
        collectState = course?.iscollection
        courseRoomId = course?.courseroomid
        tv_course_detail_title?.text = course?.coursetitle
        val votesstring = course?.votes
        iv_course_detail_name?.text = course?.username + " | " +
                (if (StringUtils.isEmptyOrNull(votesstring)) "" else "${votesstring}票 | ") +
                StringUtils.formatStudyCount(course?.renqi)
        if (StringUtils.isEmptyOrNull(course?.hallstest)) {
            this.suitangxiti_layout?.visibility = View.GONE
        } else {
            this.suitangxiti_layout?.visibility = View.VISIBLE
        }
        if ("Y" == collectState) {
            collect_img?.setImageResource(R.mipmap.zhibo_favourite)
        } else {
            collect_img?.setImageResource(R.mipmap.zhibo_unfavourite)
        }

        //刷新支付布局
        if ("Y" == course?.isbuy) {
            this.common_layout?.visibility = View.GONE
            this.course_free_subscribe_layout?.visibility = View.GONE
            if ("Y" == course?.ifreceive) {
                refreshPriceButtons()
            } else {
                if (ApiConfig.isLoggedIn()) {
                    //显示评论
                    this.comment_layout?.visibility = View.VISIBLE
                }
            }
        } else {
            refreshPriceButtons()
        }

        //刷新分享数据
        playerHelper?.setShareChannel("course", course?.invitationcard)
        playerHelper?.setShareData(course?.sharetitle, course?.sharecontent, course?.shareurl, course?.shareimg)

        //释放当前的课程视频播放器
        if (!isAudio && CJzvd.CURRENT_JZVD is MyCourseJzvd) {
            CJzvd.releaseAllVideos()
        }
        if ("newvideo" == course?.coursetype) {
            val vipParams = ll_topvip_tip?.layoutParams as ConstraintLayout.LayoutParams
            ll_topvip_tip?.setBackgroundResource(R.drawable.bg_course_topvip_tip)
            //左右下边距都是0
            vipParams.leftMargin = 0
            vipParams.rightMargin = 0
            vipParams.bottomMargin = 0
            PlayStatsReporter.report(this@CourseDetailActivity, "")
            val pid = AppCacheStore.getPlayingId()
            if (PlayService.isPlaying(pid)) {
                PlayService.pause()
            }
            rl_live_player?.visibility = View.GONE
            video_layout?.visibility = View.VISIBLE
            val url = course?.videourl
            if (StringUtils.isEmptyOrNull(course?.audiourl)) {
                rl_audio?.visibility = View.GONE
            } else {
                audioUrl = course?.audiourl
                rl_audio?.visibility = View.VISIBLE
            }
            val msgs = mutableListOf<ZhiboMessageBean>()
            val msgsBean = ZhiboMessageBean()
            msgsBean.msg = url
            msgsBean.audiotime = course?.audiotime
            msgsBean.msguid = "courseid-$courseId2$url"
            msgsBean.msgtype = "audio"
            msgs.add(msgsBean)
            AppCacheStore.saveCourseExtra("courseid:$courseId2","")
            AppCacheStore.saveMediaType("courseid:$courseId2", "video")
            AppCacheStore.saveMessageList("courseid:$courseId2", JsonParser.serialize(msgs))
            AppCacheStore.saveAudioInfo("courseid:$courseId2", course?.shareimg, course?.coursetitle, course?.courseroomname, StringUtils.formatSecondsColon(course?.audiotime), 0)
            ImageLoader.load(course?.videopic, R.mipmap.zhibo_bg, myCourseJzvd?.findViewById(R.id.my_jz_video_picture) as ImageView?)
            myCourseJzvd?.bindCourse(course) { v -> onShareClick(this@CourseDetailActivity, v) }
            if (ApiConfig.isLoggedIn()) {
                myCourseJzvd?.setEvaluate(commentFragment?.getScoreState())
            }
            playMode = "video"
            switchMediaTab(playMode)
            //视频类型直接加载到播放器
            if (!isAudio) {
                PlayService.sendAction(
                    this@CourseDetailActivity,
                    "action_create_channel",
                    Bundle()
                )
                val name = StringUtils.buildFileName(course?.videourl, "video")
                val videoPath = ImageStoreKt.store.getUserDownloadDirectory(this) + name
                if (File(videoPath).exists()) {
                    //本地文件
                    val uri = if (Build.VERSION.SDK_INT >= 24) {
                        FileProvider.getUriForFile(
                            this@CourseDetailActivity,
                            "com.dalronia.saleshelper.FileProvider",
                            File(videoPath)
                        )
                    } else {
                        Uri.fromFile(File(videoPath))
                    }
                    if (course?.audiotime?.toInt() != null) {
                        myCourseJzvd?.setPlayMedia(
                            type = "video",
                            url = uri.toString(),
                            title = course?.coursetitle,
                            timeLength = course?.audiotime?.toInt()!!,playPosition = 0)
                    }
                } else {
                    //网络URL
                    if (course?.audiotime?.toInt() != null) {
                        myCourseJzvd?.setPlayMedia(
                            type = "video",
                            url = course?.videourl,
                            title = course?.coursetitle,
                            timeLength = course?.audiotime?.toInt()!!,playPosition = 0)
                    }
                }
                PermissionHelper.requester.requestBluetooth(this@CourseDetailActivity, object : PermissionCallback2 {
                    override fun onResult(granted: Boolean) {
                        if (granted) {
                            myCourseJzvd?.pausePlayback()
                        } else {
                            LogUtil.i("请允许蓝牙权限或关闭蓝牙")
                        }
                    }
                })
            } else {
                isAudio = false
                if (course?.audiotime?.toInt() != null) {
                    myCourseJzvd?.setPlayMedia(type="video",
                        url = course?.videourl,
                        title = course?.coursetitle,
                        timeLength = course?.audiotime?.toInt()!!,
                        playPosition = myCourseJzvd?.playPosition!!)
                }
                myCourseJzvd?.pausePlayback()
            }
        } else {
            if ("video" == course?.coursetype) {
                //如果当前在播放音频直播，切换到直播课的时候，设置为暂停
                isAudio = false
                if (PlayService.isPlaying(AppCacheStore.getPlayingId())) {
                    PlayService.pause()
                }
                rl_live_player?.visibility = View.GONE
                video_layout?.visibility = View.GONE
            } else {
                //停止播放
                PlayService.stopService(this@CourseDetailActivity)
                //音频或者多媒体课程
                val vipParams = ll_topvip_tip?.layoutParams as ConstraintLayout.LayoutParams
                ll_topvip_tip?.setBackgroundResource(R.drawable.bg_course_topvip_tip_full)
                //左右下边距都是15
                vipParams.leftMargin = DensityUtil.dp(this, 15f)
                vipParams.rightMargin = DensityUtil.dp(this, 15f)
                vipParams.bottomMargin = DensityUtil.dp(this, 15f)
                AppCacheStore.saveMediaType("courseid:$courseId2", "audio")
                this@CourseDetailActivity.isAudio = false
                this@CourseDetailActivity.video_layout?.visibility = View.GONE
                rl_live_player?.visibility = View.VISIBLE
                title_tv?.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
                title_tv?.setTextColor(ContextCompat.getColor(this,R.color.light_black))
                if ("courseid:$courseId2" == AppCacheStore.getPlayingId() && AppCacheStore.isPlaying("courseid:$courseId2")) {
                    zhibo_play?.setImageResource(R.mipmap.zhibo_stop)
                    title_tv.text = "播放中"
                    val drawable = ContextCompat.getDrawable(this,R.mipmap.zhibo_stop1)
                    drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
                    title_tv.setCompoundDrawables(drawable,null,null,null)
                    title_tv.compoundDrawablePadding = DensityUtil.dp(this, 5f)
                } else {
                    zhibo_play?.setImageResource(R.mipmap.zhibo_play)
                    title_tv.text = "已暂停"
                    val drawable = ContextCompat.getDrawable(this,R.mipmap.zhibo_play1)
                    drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
                    title_tv.setCompoundDrawables(drawable,null,null,null)
                    title_tv.compoundDrawablePadding = DensityUtil.dp(this, 5f)
                }
                applyPlayerInfo()
            }
        }
    }

}
