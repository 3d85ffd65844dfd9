package com.dalronia.carrytreasure.activity.zhibo

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.adapter.version5.CourseDetailPPTAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.CoursePPTInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.event.DiscountEvent
import com.dalronia.carrytreasure.fragment.discount.DiscountFragment
import com.dalronia.carrytreasure.fragment.version7.SectionClassCommentFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MyCourseJzvd
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ConfirmDialog2
import unnamed.ConfirmInterface
import unnamed.DateUtil
import unnamed.EventDispatcher
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.Logger
import unnamed.PlayerEventListener
import unnamed.RefreshEvent3
import unnamed.SpeedCallbackHolder
import unnamed.StringUtils2
import unnamed.TabSwitchEvent
import unnamed.ToastUtils

class CourseDetailActivity : MyBaseActivity(), PlayService.PlaybackListener, PlayerEventListener {

    var audioUrl: String? = null
    var pptList: MutableList<CoursePPTInfo>? = null
    var currentIndex = 0
    var isNewTab = false
    var totalTime = "00:00"

    // Request codes passed to request() and matched in requestGetData()
    val MSG_PAGE_SWITCH: Int

    val MSG_SPEED: Int

    val MSG_HIDE_EVALUATE: Int

    var autoPlay = false

    // 速度菜单
    var speedMenu: SpeedMenuPop? = null

    val MSG_UPDATE_TIME: Int

    // 回调
    var playerCallback: SpeedCallbackHolder.Callback? = null

    var trainId: String? = null
    var memberId: String? = null

    lateinit var handler2: Handler
    lateinit var evaluateRunnable: Runnable
    var commentFragment: SectionClassCommentFragment? = null
    var pptAdapter: CourseDetailPPTAdapter? = null
    var courseId2: String? = null
    var courseRoomId: String? = null
    var collectState:String?=null
    var trainBean: TeamTrainBean? = null
    var course: Course02? = null
    var playerInfo: LivePlayerInfo? = null
    var liveInfo: LIVENEW56? = null
    var fragments: List<Fragment>? = null

    var price = "0"
    var vipPrice = "0"

    override fun requestGetData(requestCode: Int, result: String?) {
        try {
            if (!StringUtils2.isWhitespace(result)){

                val json = JSONObject(result)
                // Only a response with code "0" is parsed; any other code shows the server message
                // if present.
                if (json.has(IntentKeys.CODE) && "0" == json.getString(IntentKeys.CODE)) {
                    when (requestCode) {
                        MSG_HIDE_EVALUATE -> {
                            playerInfo = JsonParser.parse(result, LivePlayerInfo::class.java)
                            playerInfo?.let { applyPlayerInfo() }
                        }
                        MSG_PAGE_SWITCH -> {
                            course = JsonParser.parse(result, Course02::class.java)
                            // A detail response that parses to null also shows the error state.
                            if (course!=null){
                                setRoomViewState(0)
                                refreshDetail()
                            }else{
                                setRoomViewState(1)
                            }
                        }
                        MSG_UPDATE_TIME -> {
                            liveInfo = JsonParser.parse(result, LIVENEW56::class.java)
                            liveInfo?.let { applyLiveInfo() }
                        }
                        // The MSG_SPEED response reports the result of a collect toggle, and
                        // collectState must already hold the new state. The broadcast lets other
                        // screens refresh their collect display.
                        MSG_SPEED -> {
                            EventDispatcher.getDefault().post(LocalRefreshEvent("introdetail","21",-1,""))
                            findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setCollect(this.collectState)
                            if ("Y" == this.collectState){
                                findViewById<ImageView>(R.id.collect_img)?.setImageResource(R.mipmap.zhibo_favourite)
                                ToastUtils.show("收藏成功")
                            }else{
                                findViewById<ImageView>(R.id.collect_img)?.setImageResource(R.mipmap.zhibo_unfavourite)
                                ToastUtils.show("已取消收藏")
                            }
                        }
                    }

                } else {
                    if (json.has(IntentKeys.MSG)) {
                        ToastUtils.show(json.getString(IntentKeys.MSG))
                    }
                    // A failed detail request shows the error state of the room view; every other
                    // failed request restores the normal state.
                    when (requestCode) {
                        MSG_PAGE_SWITCH -> {
                            setRoomViewState(1)
                        }
                        else->{
                            setRoomViewState(0)
                        }
                    }
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    override fun setBufferedPositionTime(id: String, playertype: Int, time: Long) {
        super.setBufferedPositionTime(id, playertype, time)
        // Playback callbacks carry the id "courseid:<id>"; only events for this course are
        // handled.
        if (id == "courseid:$courseId2" && playerInfo != null && !isFinishing && !isDestroyed) {
            if ("newvideo" == course?.coursetype) {

            }
        }
    }

    override fun setCurPositionTime(id: String, playertype: Int, time: Long, index: Int) {
        super.setCurPositionTime(id, playertype, time, index)
        if (id == "courseid:$courseId2") {
            // The !! throws if the seekbar view is absent; a max of 0 means no length is known
            // yet, so progress is not updated.
            if (findViewById<SeekBar>(R.id.seekbar)?.max!! > 0 && playerInfo != null && !isFinishing && !isDestroyed) {
                if ("newvideo" == course?.coursetype) {

                } else {
                    //计算音频长度
                    val len = totalTime.split(":")
                    // totalTime is parsed as "mm:ss"; a value without a colon or with non-numeric
                    // parts throws here, and a zero length makes the ratio below divide by zero.
                    val times =
                        len[0].toInt() * 60 + (len[1].toInt())
                    // Progress is on a 0..1000 scale: e.g. 45 s played of a 03:00 track gives (45
                    // / 180) * 1000 = 250. The position is rounded to whole seconds before
                    // dividing.
                    val speed = ((Math.round(time / 1000.0f).toFloat()) / times) * 1000
                    findViewById<SeekBar>(R.id.seekbar)?.progress = speed.toInt()
                    findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.progress = speed.toInt()
                }
            }
        }
    }

    override fun setCurTimeString(id: String, playertype: Int, curTimeString: String) {
        super.setCurTimeString(id, playertype, curTimeString)
        if (id == "courseid:$courseId2") {
            if (findViewById<SeekBar>(R.id.seekbar)?.max!! > 0 && playerInfo != null && !isFinishing && !isDestroyed) {
                if ("newvideo" == course?.coursetype) {

                } else {
                    var thumb =
                        playerCallback?.makeThumb("$curTimeString / $totalTime", Color.parseColor("#828282"), 50)
                    findViewById<SeekBar>(R.id.seekbar)?.thumb = thumb
                    findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "$curTimeString / $totalTime"
                    if ("newvideo" != course?.coursetype) {
                        if ("video" != course?.coursetype) {
                            if ("Y" == course?.isbuy || "Y" == course?.ifTopVip) {
                                // The evaluation panel shows only for a bought or top-VIP audio
                                // course when speed times 100 is over 60, no score has been given
                                // here or cached for this room, and more than half of totalTime
                                // has played. The !! throws when speed is null.
                                if (course?.speed?.toFloat()!!*100 > 60 &&
                                    ("Y" != commentFragment?.scoreState) && !AppCacheStore.isEvaluated(
                                        courseRoomId
                                    ) && DateUtil.toSeconds(curTimeString) > (DateUtil.toSeconds(
                                        totalTime
                                    ) * 0.5)
                                ) {
                                    // ppt并且index >50% 弹出来评价
                                    if ("ppt" == playerInfo?.showtype) {
                                        // For ppt courses the current page must also be past the
                                        // middle: with 10 pages, currentIndex must be 6 or more.
                                        if (currentIndex > (pptList?.size!! / 2)) {
                                            findViewById<ConstraintLayout>(R.id.include_evaluate).visibility = View.VISIBLE
                                            // evaluateRunnable runs 30 seconds later. This runs on
                                            // every time tick that meets the conditions, so
                                            // several delayed posts can be queued.
                                            handler2.postDelayed(evaluateRunnable, 30 * 1000.toLong())
                                        }
                                    } else {
                                        findViewById<ConstraintLayout>(R.id.include_evaluate).visibility = View.VISIBLE
                                        handler2.postDelayed(evaluateRunnable, 30 * 1000.toLong())
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun setDurationTime(id: String, playertype: Int, time: Long) {
        super.setDurationTime(id, playertype, time)
        if (id == "courseid:$courseId2") {
            if (time > 0) {
                if (playerInfo != null && !isFinishing && !isDestroyed) {
                    if ("newvideo" == course?.coursetype) {

                    } else {

                    }
                }
            }
        }
    }



    fun showDialog() {
        val confirmDialog2 = ConfirmDialog2()
        confirmDialog2.show(
            this, "试听内容已结束，订阅学习全部课程", "", true,
            "确定", false,
            "取消",
        CancelDialogListener()
        )
    }

    fun showPayDialog(vipPay: Boolean?) {
        val discountFragment = DiscountFragment()
        discountFragment.show(supportFragmentManager, "DISCOUNT")
        var bundle = Bundle()

        bundle.putString(IntentKeys.USER_ID, userid)
        bundle.putString(IntentKeys.PRODUCT_TYPE, "C")
        bundle.putString(IntentKeys.COURSE_ROOM_ID, this.courseRoomId)
        var course = Course01()
        course.title = this.course?.courseroomtitle
        course.points = this.course?.points
        course.shareimg = this.course?.shareimg
        course.vipPrice = this.course?.vipPrice
        course.price = this.course?.courseroomprice
        course.nowprice = this.course?.courseroomnowprice
        course.personType = this.course?.personType
        course.trainPoint = this.course?.trainPoint
        course.rewardPoint = this.course?.rewardPoint
        course.transPoint = this.course?.transPoint


        bundle.putSerializable("info", course)
        var discountEvent = DiscountEvent()

        // When both prices are above zero, price is shown as the original and vipPrice as the
        // special price. Otherwise the one above zero is used as the original, with price as the
        // fallback. Both strings must parse as floats.
        if (this.price.toFloat() > 0 && this.vipPrice.toFloat() > 0) {
            discountEvent.originalPrice = this.price
            discountEvent.specialPrice = this.vipPrice
        } else {
            if (this.vipPrice.toFloat() > 0) {
                discountEvent.originalPrice = this.vipPrice
            } else {
                discountEvent.originalPrice = this.price
            }
        }

        discountEvent.price = this.course?.codeprice
        discountEvent.codeid = this.course?.codeid
        discountEvent.type = this.course?.codetype
        discountEvent.discount = this.course?.discount
        // Both this !! and the one on vipPay below throw when the course, isvip or vipPay is null,
        // so call this only after the detail has loaded.
        discountEvent.isvip = this.course?.isvip!!
        discountEvent.vipprice = this.course?.vipPrice
        discountEvent.vipsave = this.course?.vipSavePrice
        discountEvent.vippay = vipPay!!
        discountEvent.giftnum = this.course?.giftnum
        discountEvent.mystatus = this.course?.mystatus
        discountEvent.jifenSum = this.course?.jifenSum
        discountEvent.personCode = this.course?.personCode

        bundle.putSerializable("detail", discountEvent)
        // Arguments are attached after show() is called. They are in place before the fragment is
        // created, because the show transaction is committed asynchronously.
        discountFragment.arguments = bundle

    }


    /**
     * position is the ppt page index for ppt courses and -1 for every other show type.
     */
    fun createPlayArguments(): Bundle {
        val showtype = if (playerInfo != null && "ppt" == playerInfo?.showtype) currentIndex else -1
        val b = Bundle()
        b.putString("liveuid", "courseid:$courseId2")
        b.putString("trainid", trainId)
        b.putString("memberid", memberId)
        b.putString("url", audioUrl)
        b.putString("coursename", course?.coursetitle)
        b.putInt("position", showtype)
        return b
    }

    /**
     * trainid and memberid are sent only when the course is opened from a team training.
     */
    fun requestCourseDetail() {
        val obj = JSONObject()
        if (trainBean != null) {
            obj.put("trainid", trainBean?.trainid)
            obj.put("memberid", trainBean?.memberid)
        }
        obj.put(IntentKeys.USER_ID, userid)
        obj.put(IntentKeys.COURSE_ID, courseId2)
        val jsonStr = obj.toString()
        request("course-02", MSG_PAGE_SWITCH, jsonStr)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateDetail(refreshEvent3: RefreshEvent3) {
        // A detail reload from this event does not resume playback on its own, because autoPlay is
        // cleared first.
        if ("test" == refreshEvent3.tag && "update" == refreshEvent3.action) {
            autoPlay = false
            requestCourseDetail()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateTab(tabSwitchEvent: TabSwitchEvent) {
        // Selecting a page resets both progress bars and the time label. It also saves the page
        // under the course id so playback can resume there, and starts that page's audio. A
        // deselect event opens the trial-ended dialog instead.
        if (tabSwitchEvent.isSelected) {//选中
            isNewTab = true
            findViewById<SeekBar>(R.id.seekbar)?.progress = 0
            findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.progress = 0
            currentIndex = tabSwitchEvent.index
            Logger.log("CourseTab", currentIndex.toString())
            AppCacheStore.saveLivePosition("courseid:$courseId2", currentIndex)
            findViewById<TextView>(R.id.number)?.text = (currentIndex + 1).toString() + "/" + pptList?.size
            findViewById<BorderTextView>(R.id.tv_coursedetail_num)?.text = (currentIndex + 1).toString() + "/" + pptList?.size
            findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(currentIndex, false)
            findViewById<ViewPager2>(R.id.vp_landscape)?.setCurrentItem(currentIndex, false)
            pptAdapter?.selectTab(currentIndex)

            //计算音频长度
            totalTime = StringUtils2.formatSecondsColon(pptList?.get(currentIndex)?.audiotime)
            //设置时间
            var thumb = playerCallback?.makeThumb("00:00 / $totalTime", Color.parseColor("#828282"), 50)
            findViewById<SeekBar>(R.id.seekbar)?.thumb = thumb
            findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "00:00 / $totalTime"

            resetPlayerState()
            playAudio()
        } else {
            showDialog()
        }
    }

    private inner class CancelDialogListener : ConfirmInterface {

        override fun onClick(flag: Int) {
            // Flag 1 closes the screen; every other flag leaves it open.
            if (flag == 1) {
                onBackPressed()
            }
        }
    }
}
