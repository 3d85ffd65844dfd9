package com.dalronia.carrytreasure.activity.zhibo

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.adapter.version5.CourseDetailPPTAdapter
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.CoursePPTInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.fragment.version7.SectionClassDraftFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.courselive.jzvd.CJzvd
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.JsonParser
import unnamed.LabelDrawable
import unnamed.PlayerEventListener
import unnamed.StringUtils2

/**
 * 课程直播详情页面
 */
class CourseDetailActivity : MyBaseActivity(), PlayService.PlaybackListener, PlayerEventListener {
    private var currentIndex = 0//当前正在播放的ppt的角标
    private var playerCallback: LabelDrawable.Builder? = null
    private var pptAdapter: CourseDetailPPTAdapter? = null
    private var speedMenu: SpeedMenuPop?=null//倍速选择
    private var courseId2: String?=null
    private var course: Course02?=null
    private var playerInfo: LivePlayerInfo?=null
    private var sectionFragment: SectionClassDraftFragment? = null
    private var liveInfo: LIVENEW56?=null
    private  val MSG_UPDATE_TIME = 0
    private var extraParam: String? = null
    private var trainId: String? = null
    private var totalTime=""//背景音总时间
    private var pptList: MutableList<CoursePPTInfo>?=null
    private var imageUrls: MutableList<String>?=null
    private var jzvdListener : CJzvd.PlayerListener?=null
    private var orientation: Int = Configuration.ORIENTATION_PORTRAIT//横竖屏标识
    private var firstLoad=false

    fun applyPlayerInfo() {
        // A top VIP course is treated as fully listenable, so the first-free-page search and the
        // adapter see alllisten "Y".
        if ("Y" == course?.ifTopVip) playerInfo?.alllisten = "Y"
        //读取记录的播放位置
        currentIndex = AppCacheStore.getLivePosition("courseid:$courseId2")
        //数据初始化
        val showType = playerInfo?.showtype
        // Both lists are cleared before they are refilled, so calling this again with new player
        // info does not append duplicates. Nothing is added if the lists are still null.
        pptList?.clear()
        imageUrls?.clear()
        if ("ppt" == showType) {
            if (playerInfo?.pptlist != null && playerInfo?.pptlist?.size != 0) {
                //没有记录的位置时，非全部可听则取第一个免费的ppt
                if (currentIndex == -1) {
                    // With alllisten "N", the first page whose isfree is "Y" is picked. With any
                    // other alllisten value, the first page (index 0) is picked.
                    for (i in playerInfo?.pptlist?.indices!!) {
                        if ("N".equals(playerInfo?.alllisten, true)) {
                            if ("Y".equals(playerInfo?.pptlist?.get(i)?.isfree, true)) {
                                currentIndex = i
                                break
                            }
                        } else {
                            currentIndex = 0
                            break
                        }
                    }
                    // If no page is free, the index stays -1 after the loop, so it is reset to 0
                    // to keep list access valid.
                    if (currentIndex == -1) currentIndex = 0
                }
                findViewById<TextView>(R.id.number)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.number)?.setTextColor(Color.WHITE)
                pptList?.addAll(playerInfo?.pptlist!!)
                // A saved index from a longer list may now be out of range; it falls back to the
                // first page so the get(currentIndex) calls below stay in bounds.
                if (currentIndex > pptList?.size!! - 1) currentIndex = 0
                findViewById<RecyclerView>(R.id.tab_recyclerView)?.visibility = View.VISIBLE
                totalTime = StringUtils2.formatSecondsColon(pptList?.get(currentIndex)?.audiotime)
                val progress = AppCacheStore.getAudioProgress("courseid:$courseId2", trainId)
                val courseListenTime = AppCacheStore.getAudioListenTime("courseid:$courseId2", trainId)
                // The stored progress is in milliseconds and is rounded to whole seconds here,
                // while audiotime is in seconds; the ratio is scaled to the 0..1000 seekbar range.
                // For example, 45,600 ms rounds to 46 s, and with audiotime 200 that gives 230.
                val pn = Math.round(progress / 1000.0f).toFloat()
                // A zero audiotime gives an infinite or NaN ratio, and a null audiotime throws at
                // the !! before any seekbar is updated.
                val sk = pn / pptList?.get(currentIndex)?.audiotime?.toFloat()!! * 1000
                findViewById<SeekBar>(R.id.seekbar)?.progress = sk.toInt()
                findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.progress = sk.toInt()
                findViewById<SeekBar>(R.id.seekbar)?.thumb = playerCallback?.build(StringUtils2.formatSecondsColon(courseListenTime.toString()) + " / " + totalTime, Color.parseColor("#828282"), 50)
                findViewById<TextView>(R.id.iv_coursedetail_time)?.text = StringUtils2.formatSecondsColon(courseListenTime.toString()) + " / " + totalTime
                pptAdapter?.updateData(pptList, currentIndex, playerInfo?.alllisten)
            } else {
                // An empty or missing slide list leaves the bars at zero and the time at 00:00 /
                // 00:00.
                currentIndex = 0
                findViewById<SeekBar>(R.id.seekbar)?.progress = 0
                findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.progress = 0
                findViewById<SeekBar>(R.id.seekbar)?.thumb = playerCallback?.build("00:00 / 00:00", Color.parseColor("#828282"), 50)
                findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "00:00 / 00:00"
            }
        }else{
            findViewById<TextView>(R.id.number)?.visibility=View.GONE
            findViewById<RecyclerView>(R.id.tab_recyclerView)?.visibility=View.GONE
            //为了播放一样，把单图数据转成ppt列表的格式
            val info = CoursePPTInfo()
            info.audioid = ""
            info.audiotime = playerInfo?.voicelength
            info.audiourl = playerInfo?.audiourl
            info.imgurl = playerInfo?.courseroomimg
            info.isfree = "Y"
            pptList?.add(info)
            totalTime = StringUtils2.formatSecondsColon(playerInfo?.voicelength)
            val courseListenTime = AppCacheStore.getAudioListenTime("courseid:$courseId2", trainId)
            val progress = AppCacheStore.getAudioProgress("courseid:$courseId2", trainId)
            val pn = Math.round(progress / 1000.0f).toFloat()
            // The same scaling is used as for slides, with voicelength in seconds. A null
            // voicelength throws at the !!.
            val sk = pn / playerInfo?.voicelength!!.toFloat() * 1000
            findViewById<SeekBar>(R.id.seekbar)?.progress = sk.toInt()
            findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.progress = sk.toInt()
            findViewById<SeekBar>(R.id.seekbar)?.thumb = playerCallback?.build(StringUtils2.formatSecondsColon(courseListenTime.toString()) + " / " + totalTime, Color.parseColor("#828282"), 50)
            findViewById<TextView>(R.id.iv_coursedetail_time)?.text = StringUtils2.formatSecondsColon(courseListenTime.toString()) + " / " + totalTime
        }
        //播放器的设置
        if (orientation== Configuration.ORIENTATION_PORTRAIT){//竖屏
            // In portrait the player takes the screen width minus 30dp, and its height is 0.56 of
            // that, about 16:9. For example, 1080px wide at density 3 gives 990 by 554.
            val targetWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this@CourseDetailActivity, 30f)
            setupPptPager(true,targetWidth,(targetWidth * 0.56).toInt())
        }else{
            // In landscape the screen height and width are passed in swapped order, so the pager
            // is sized as height by width.
            val sw = DensityUtil.getScreenHeight(this)
            val sh = DensityUtil.getScreenWidth(this)
            setupPptPager(true,sw,sh)
        }
        //播放语音
        playAudio()
        resetPlayerState()
    }

    fun applyLiveInfo() {
        val listenlist: List<BuyInfo>? = liveInfo?.listenlist
        // An empty or missing listen list is stored as an empty string rather than a JSON array.
        if (listenlist == null || listenlist.size == 0) {
            AppCacheStore.saveZhuanquLists("")
        } else {
            val buyList = JsonParser.toJson(listenlist)
            AppCacheStore.saveZhuanquLists(buyList)
        }
        resetPlayerState()
    }

    /**
     * Codes other than 0, 1 and 3 change nothing. In state 0 the bottom bar is shown, and in
     * states 1 and 3 it is hidden.
     */
    fun setRoomViewState(code: Int) {
        when (code) {
            0->{
                findViewById<MultiStateView>(R.id.multiStateView_room)?.setViewState(0)
                findViewById<LinearLayout>(R.id.ll_room_detail_bottom)?.visibility=View.VISIBLE
            }
            1->{
                findViewById<MultiStateView>(R.id.multiStateView_room)?.setViewState(1)
                findViewById<LinearLayout>(R.id.ll_room_detail_bottom)?.visibility=View.GONE
            }
            3->{
                findViewById<MultiStateView>(R.id.multiStateView_room)?.setViewState(3)
                findViewById<LinearLayout>(R.id.ll_room_detail_bottom)?.visibility=View.GONE
            }
        }
    }
}
