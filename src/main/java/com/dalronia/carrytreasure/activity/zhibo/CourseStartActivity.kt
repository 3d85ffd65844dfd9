/*
 * Lets the user pick a start time for a live course and submit a request that flips the course's
 * online flag. onCreate reads the current flag and live id from the intent and builds a
 * TimeSelector whose callback stores the chosen time and shows it formatted. onMyClickListener
 * opens that picker, or calls courseOnLine once a time exists. courseOnLine sends the inverted
 * flag with the time, and on status "0" posts a refresh event and closes the screen.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.view.ItemView
import com.dalronia.saleshelper.R
import org.feezu.liuli.timeselector.TimeSelector
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.DateUtil
import unnamed.FieldUtil
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class CourseStartActivity : BaseActivity() {
    var mOnLine: String? = null
    var mOnLineTime: String? = null
    var mLiveUid: String? = null
    var timeselector: TimeSelector? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_start)
        findViewById<TextView>(R.id.title_tv)?.text = "课程上线"
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        mOnLine = intent?.getStringExtra(FieldUtil.ONLINE)
        mLiveUid = intent?.getStringExtra(unnamed.IntentKeys.LIVE_ID)
        // The picker runs from the current moment to 23:59 on 31 December of next year: if the
        // current year is Y, the upper bound string is "(Y+1)-12-31 23:59".
        timeselector = TimeSelector(this, { time ->
            mOnLineTime = time
            findViewById<ItemView>(R.id.item_start_time)?.setContent(DateUtil.formatDisplayTime(time))
        }, DateUtil.formatNow(DateUtil.DEFAULT_PATTERN), (DateUtil.currentYear() + 1).toString() + "-12-31 23:59", { })
        timeselector?.setTitle("直播开始时间")
        timeselector?.setCanceledOnTouchOutside(true)
        timeselector?.setMode(TimeSelector.MODE.YMDHM)
    }

    /**
     * btn_cancel opens the time picker, and tv_confirm_bottom submits; other view ids are ignored.
     */
    fun onMyClickListener(view: View) {
        when (view.id) {
            R.id.btn_cancel -> {
                timeselector?.show()
            }
            R.id.tv_confirm_bottom -> {
                // mOnLineTime is set only by the picker callback, so confirming before a time is
                // chosen just shows a toast.
                if (StringUtils.isEmpty(mOnLineTime)) {
                    ToastUtils.show("请选择时间")
                } else {
                    if (!FieldUtil.isFastClick()) {
                        courseOnLine()
                    }
                }

            }
        }
    }

    /**
     * 课程上线
     */
    fun courseOnLine() {
        val jsonObject = JSONObject()
        jsonObject.put(FieldUtil.USER_ID, userid)
        jsonObject.put(FieldUtil.LIVE_UID, mLiveUid)
        // Any value other than "1", including null when the extra is missing, sends "1".
        if ("1" == mOnLine) {
            jsonObject.put(FieldUtil.ONLINE, "0")
        } else {
            jsonObject.put(FieldUtil.ONLINE, "1")
        }
        jsonObject.put(FieldUtil.ONLINE_TIME, mOnLineTime)//精确到分钟
        ServerApi.request("livenew-77", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                val json = JSONObject(s)
                // The status is compared by equality with the String "0", so it must arrive as a
                // JSON string for the success branch to run.
                if (json.has("status") && "0" == json["status"]) {
                    EventBus.getDefault().post(LocalRefreshEvent("createdirect", "13", -1, ""))
                    finish()
                } else {
                    // A non-zero status without a msg field shows nothing and keeps the screen
                    // open.
                    if (json.has("msg"))
                        ToastUtils.show(json["msg"].toString())
                }
            }

            override fun onFailure(s: String?) {
                ToastUtils.show("请求失败,请检查网络")
            }

        })
    }
}
