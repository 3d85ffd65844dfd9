package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.adapter.version5.CourseDetailPPTAdapter
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.version7.QualifyPlayPptModel
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.CoursePPTInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.fragment.version7.SectionClassCommentFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.ImagePagerAdapter
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject
import unnamed.ApiConfig
import unnamed.EventBus
import unnamed.IntentKeys
import unnamed.MmkvHelper
import unnamed.PaySuccessEvent
import unnamed.PermissionHelper
import unnamed.PlayerEventListener
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils2
import unnamed.ToastUtils
import unnamed.AppCacheStore
import unnamed.WeChatUtils
import kotlin.math.abs

class CourseDetailActivity : MyBaseActivity(), PlayService.PlaybackListener, PlayerEventListener {

    var pptImageAdapter: ImagePagerAdapter? = null

    var pptImageLsAdapter: ImagePagerAdapter? = null
    var onPageChangeListener: MyOnPageChangeListener? = null
    var trainBean: TeamTrainBean? = null
    var currSpeed = 0
    var currTab = 0
    var isNewTab = false
    var isNewCourse = false
    var adapter: CourseDetailPPTAdapter? = null
    private var speedMenu: SpeedMenuPop? = null

    var x = 0f
    var y = 0f
    private var courseId: String? = null
    private var courseId2: String? = null

    private var courseRoomId: String? = null

    private var collectState: String? = null

    //课程
    private var course: Course02? = null

    // player数据和信息
    private var playerInfo: LivePlayerInfo? = null
    private var liveInfo: LIVENEW56? = null
    private var commentFragment: SectionClassCommentFragment? = null

    private var playerHelper: ShareDialog? = null

    private var price = "0"
    private var vipPrice = "0"

    lateinit var handler: Handler
        private set
    lateinit var beisulist: List<Int>
    lateinit var speedlist: List<Float>
    private val MSG_PAGE_SWITCH = 0
    private val MSG_HIDE_EVALUATE = 0
    private val MSG_UPDATE_TIME = 0

    var source: String? = null
    var trainid: String? = null
    var memberid: String? = null
    lateinit var mEvaluateHandler: Handler
    lateinit var mEvaluateRunnable: Runnable
    private var firstLoad = false
    private var appBarOffset = 0 // 记录AppBar的偏移量
    var mPPTlist: List<CoursePPTInfo>? = null
    var dataList: List<QualifyPlayPptModel>? = null
    var picList: List<String>? = null
    var isAutoScrollTab = false
    /**
     * Current screen orientation.
     */
    var oreitation = 0
    var audiourl: String? = null
    /**
     * Last time the PPT pager settled after scrolling, in milliseconds.
     */
    var touchTime: Long = 0 // 记录最后交互时间
    var ifDownloading = false

    /**
     * 网络请求
     */
    private fun requestCourseInfo() {
        val `object` = JSONObject()
        `object`.put(IntentKeys.USER_ID, getUserid())
        `object`.put(IntentKeys.TYPE, "2")
        `object`.put(IntentKeys.COURSE_ID, courseId2)
        // The train and member ids are sent only when the course is opened from a team training.
        if (trainBean != null) {
            `object`.put("trainid", trainBean?.trainid)
            `object`.put("memberid", trainBean?.memberid)
        }
        request("course-06", MSG_HIDE_EVALUATE, `object`.toString())
    }

    private fun findListenIndex(): Int {
        if (liveInfo == null) return 0 else {
            // Returns 0 when there is no live info, no listen list, an empty list, or no entry
            // whose liveuid matches courseId2, so callers always get a usable first index.
            val list = liveInfo?.listenlist ?: return 0
            if (list.isEmpty()) return 0 else {
                for (i in list.indices) {
                    val uid = list[i]?.liveuid
                    // The first match wins if the same liveuid appears more than once.
                    if (uid == courseId2) {
                        return i
                    }
                }
                return 0
            }
        }
    }

    private fun requestLiveCourse() {
        val `object` = JSONObject()
        `object`.put("userid", getUserid())
        `object`.put("type", "2")
        // An empty liveuid is sent on purpose, so the course is looked up by the course id alone.
        `object`.put("liveuid", "")
        `object`.put(IntentKeys.COURSE_ID, courseId2)
        request("course-08", MSG_UPDATE_TIME, `object`.toString())
    }

    /**
     * 微信支付
     */
    private fun startWechatPay() {
        // The default failure text, reused for an empty response; it is replaced by the success
        // text or the server message.
        var message = "下单失败"
        val api = WXAPIFactory.createWXAPI(this, ApiConfig.WX_APP_ID)
        showLoadingDialog()
        val `object` = JSONObject()
        `object`.put(IntentKeys.USER_ID, getUserid())
        `object`.put(IntentKeys.ROOM_ID, courseRoomId)
        `object`.put(IntentKeys.PAY_TYPE, "3")
        `object`.put(IntentKeys.COUPON_ID, "")
        `object`.put("groupbuy", "N")
        ServerApi.postToPath(ApiConfig.CREATE_ORDER, this, `object`.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                cancelLoadingDialog()
                if (StringUtils2.isEmpty(response)) {
                    ToastUtils.show(message)
                } else {
                    val `object` = JSONObject(response)
                    // Only status "0" counts as success; any other status, or none, shows the
                    // server's "msg" or the default failure text.
                    if (`object`.has("status") && "0" == `object`.getString("status")) {
                        // A missing "isfree" field counts as "N", so the order goes to WeChat
                        // payment unless the server explicitly marks it free.
                        val isfree = if (`object`.has("isfree")) `object`.getString("isfree") else "N"
                        // A free order needs no payment step: a PaySuccessEvent of type "course"
                        // is posted right away so listeners can treat the course as subscribed.
                        if ("Y" == isfree) {
                            val paySuccessEvent = PaySuccessEvent()
                            paySuccessEvent.setType("course")
                            EventBus.getDefault().post(paySuccessEvent)
                            message = "订阅成功!"
                            ToastUtils.show(message)
                        } else {
                            if (!WeChatUtils.isWeChatInstalled(this@CourseDetailActivity)) {
                                ToastUtils.show("未安装微信")
                            } else {
                                // The installed WeChat client's supported API level is read here
                                // and compared against a fixed minimum; below it the user is asked
                                // to update instead of being sent to pay.
                                val wxSdkVersion = api?.wxAppSupportAPI!!
                                if (wxSdkVersion < 570425345) {
                                    ToastUtils.show("请更新微信客户端")
                                } else {
                                    val req = PayReq()
                                    // Each PayReq field falls back to an empty string when the
                                    // response lacks it, so a partial response still builds a
                                    // request instead of throwing.
                                    val appId = if (`object`.has("appid")) `object`.getString("appid") else ""
                                    req.appId = appId
                                    val partnerId = if (`object`.has("partnerid")) `object`.getString("partnerid") else ""
                                    req.partnerId = partnerId
                                    val prepayId = if (`object`.has("prepayid")) `object`.getString("prepayid") else ""
                                    req.prepayId = prepayId
                                    val packageValue = if (`object`.has("package")) `object`.getString("package") else ""
                                    req.packageValue = packageValue
                                    val nonceStr = if (`object`.has("noncestr")) `object`.getString("noncestr") else ""
                                    req.nonceStr = nonceStr
                                    val timeStamp = if (`object`.has("timestamp")) `object`.getString("timestamp") else ""
                                    req.timeStamp = timeStamp
                                    val sign = if (`object`.has("sign")) `object`.getString("sign") else ""
                                    req.sign = sign
                                    val orderid = if (`object`.has("orderid")) `object`.getString("orderid") else ""
                                    api.sendReq(req)
                                    // The order id and pay type are stored after sendReq so the
                                    // payment result, which arrives elsewhere, can be matched to
                                    // this course order.
                                    val mmkv = MmkvHelper.getMmkv("GetDevice")
                                    mmkv?.encode("wxpaytype", "course")
                                    mmkv?.encode("orderid", orderid)
                                }
                            }
                        }
                    } else {
                        message = if (`object`.has("msg")) `object`.getString("msg") else "下单失败"
                        ToastUtils.show(message)
                    }
                }
            }

            override fun onFailure(response: String?) {
                cancelLoadingDialog()
                ToastUtils.show("下单失败")
            }
        })
    }

    /**
     * These overrides call the PlaybackListener defaults explicitly, because the activity also
     * implements PlayerEventListener and the call must name one parent.
     */
    override fun getPlayer(player: ExoPlayer) {
        super<PlayService.PlaybackListener>.getPlayer(player)
    }

    override fun setDurationTimeString(timeString: String, duration: Int, durationString: String) {
        super<PlayService.PlaybackListener>.setDurationTimeString(timeString, duration, durationString)
    }

    override fun setOldPosition(url: String, position: Int) {
        super<PlayService.PlaybackListener>.setOldPosition(url, position)
    }

    override fun setVideoSizeChanged(width: Int, height: Int) {
        super<PlayService.PlaybackListener>.setVideoSizeChanged(width, height)
    }

    fun onPayButtonClick(view: View?) {
        // A null isvip is passed through unchanged to the pay dialog.
        showPayDialog(course?.isvip)
    }

    fun onReloadClick() {
        requestCourseDetail()
    }

    /**
     * Playback starts only after the Bluetooth permission result; when it is refused, nothing
     * plays and the user is told to allow it or turn Bluetooth off.
     */
    private fun requestBluetoothThenPlay(action: String, bundle: Bundle) {
        PermissionHelper.requestBluetooth(this, object : PermissionHelper.ResultCallback {
            override fun onResult(hasPermission: Boolean) {
                if (hasPermission) {
                    PlayService.startPlay(this@CourseDetailActivity, action, bundle)
                } else {
                    ToastUtils.show("请允许蓝牙权限或关闭蓝牙")
                }
            }
        })
    }

    fun checkPrice(): Boolean {
        // Both prices are parsed as floats, so they must hold numeric text; the course counts as
        // paid when either the normal or the VIP price is above zero, e.g. price "0" with vipPrice
        // "9.9" is true.
        return price.toFloat() > 0 || vipPrice.toFloat() > 0
    }

    private fun startPay() {
        startWechatPay()
    }

    inner class MyOnPageChangeListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            // Idle is the only state that restarts auto-scroll, so a page change by hand is not
            // interrupted mid-drag.
            if (state == 0) { // SCROLL_STATE_IDLE
                // Records the last interaction time whenever scrolling settles.
                touchTime = System.currentTimeMillis()
                // 当页面不再滚动时，如果自动轮播已开启，则重启
                if (isAutoScrollTab && AppCacheStore.isAudioPlaying("courseid:$courseId2")) {
                    handler.sendEmptyMessageDelayed(1, 0)
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            val view = findViewById<TextView>(R.id.number)
            // Shows a 1-based position against the slide count, e.g. the third page of 12 reads
            // "3/12"; with no list the count reads "null".
            view?.text = (position + 1).toString() + "/" + mPPTlist?.size
            val textView = findViewById<BorderTextView>(R.id.tv_coursedetail_num)
            textView?.text = (position + 1).toString() + "/" + mPPTlist?.size
        }
    }

    // 折叠到底时显示标题
    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
            // The offset arrives as zero or negative while collapsing, so its absolute value is
            // the distance scrolled.
            val scrollRange = abs(verticalOffset)
            appBarOffset = scrollRange // 存储当前AppBar的偏移量

            // The title appears only once the bar is fully collapsed, meaning the scrolled
            // distance has reached the total scroll range, and hides again as soon as it expands.
            if (appBarOffset >= (findViewById<View>(R.id.appbar) as AppBarLayout).totalScrollRange) {
                findViewById<TextView>(R.id.title_tv)?.visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.title_tv)?.visibility = View.GONE
            }
        }
    }
}
