/*
 * Handles the server reply to a live-course request, branching on the type given at construction:
 * "startlive" and "continuelive" begin pushing the stream, while any other type only relays the
 * result. A successful push shows the end-live button, sets the clock reference, starts the
 * handler task, marks the activity as started, sends a course message through ImFacade and opens
 * the slides if there are any. A failed request or push brings back the start controls and hides
 * the countdown so the user can try again. All state lives in the VideoLiveActivity passed in,
 * whose fields this callback reads and writes.
 */
package com.dalronia.carrytreasure.activity.version5.videolive

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalronia.carrytreasure.bean.version5.courselive.LiveNew152Info
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import unnamed.ImFacade
import unnamed.JsonParser
import unnamed.Logger
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

class PushStartCallback(
    private val type: String,
    private val activity: VideoLiveActivity,
    private val userId: String,
    private val shopId: String
) : ResponseCallback {
    /**
     * A failed start or continue request brings back the start controls so the user can retry.
     */
    override fun onError(s: String?) {
        // For any other type, a failed request leaves the screen unchanged and shows nothing.
        if ("continuelive" == type || "startlive" == type) {
            activity.findViewById<View>(R.id.layout_center).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.ll_start).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_countdown).visibility = View.GONE
            ToastUtils.show("请求失败，请稍后重试")
        }
    }

    /**
     * An empty or null body is ignored. Otherwise status "0" means the server accepted the
     * request, and any other status shows the server's msg when it has one.
     */
    override fun onResponse(s: String?) {
        if (!StringUtils.isEmptyOrNull(s)) {
            val setecourse = JsonParser.fromJson(s, LiveNew152Info::class.java)
            if ("0" == setecourse?.status) {
                // Continuing reuses the push URL the activity already holds, not one from this
                // reply.
                if ("continuelive" == type) {
                    // 继续直播时需要推流
                    val result = activity.pusher?.startPush(activity.pushUrl)
                    // A missing pusher yields null and counts as a failure, just like any non-zero
                    // start code.
                    if (result == null || result != 0) {
                        activity.findViewById<View>(R.id.layout_center).visibility =
                            View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.ll_start).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.tv_countdown).visibility = View.GONE
                        ToastUtils.show("推流失败，请稍后重试")
                    } else {
                        // The inner audio background is only shown when liveType is "2".
                        if ("2" == activity.liveType) {
                            activity.findViewById<RelativeLayout>(R.id.rl_audio_live_bg_inner).visibility =
                                View.VISIBLE
                        }
                        // Continuing takes the clock reference from the course's realstarttime
                        // rather than from now, so the shown duration counts from that earlier
                        // moment.
                        activity.lastTickMillis = activity.course?.realstarttime?.toLong()!!
                        activity.autoScrollHandler.post(activity.autoScrollTask)
                        Logger.d("VideoLiveEvent", "start result = " + result)
                        val msgBuilder = ImFacade.core
                        // The continue message carries only the room, type, user and the reply's
                        // msgid. Its other fields are empty and the goods list is null.
                        val message = msgBuilder.buildCourseMessage(
                            activity,
                            activity.courseRoomId,
                            "1",
                            type,
                            userId,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            null,
                            "",
                            "",
                            "",
                            setecourse?.msgid,
                            ""
                        )
                        // liveStarted is set before the message goes out, so it is already true by
                        // the time sendRemote runs.
                        activity.liveStarted = true
                        activity.sendRemote(message)
                        activity.findViewById<BorderTextView>(R.id.tv_endlive).visibility =
                            View.VISIBLE
                        // When slides exist, the slide icon is clicked in code before startPpt, so
                        // its click handler runs first.
                        if (activity.pptList != null && activity.pptList?.size!! > 0) {
                            activity.findViewById<ImageView>(R.id.iv_live_ppt).performClick()
                            activity.startPpt()
                        }
                    }
                } else if ("startlive" == type) {
                    // 开始直播时需要推流
                    if (!StringUtils.isEmptyOrNull(setecourse?.pushurl)) {
                        // Starting uses the push URL from this reply, which was checked above to
                        // be non-empty.
                        val result = activity.pusher?.startPush(setecourse?.pushurl)
                        if (result == null || result != 0) {
                            activity.findViewById<View>(R.id.layout_center).visibility =
                                View.VISIBLE
                            activity.findViewById<LinearLayout>(R.id.ll_start).visibility = View.VISIBLE
                            activity.findViewById<TextView>(R.id.tv_countdown).visibility = View.GONE
                            ToastUtils.show("推流失败，请稍后重试")
                        } else {
                            if ("2" == activity.liveType) {
                                activity.findViewById<RelativeLayout>(R.id.rl_audio_live_bg_inner).visibility =
                                    View.VISIBLE
                            }
                            // A fresh start measures duration from now.
                            activity.lastTickMillis = System.currentTimeMillis()
                            activity.autoScrollHandler.post(activity.autoScrollTask)
                            Logger.d("VideoLiveEvent", "start result = " + result)
                            // The new push URL is broadcast on the default EventBus in a
                            // "startlive" refresh event.
                            val refshevent = RefreshEvent2(true, "startlive")
                            refshevent.setPushUrl(setecourse?.pushurl)
                            EventBus.getDefault().post(refshevent)
                            val msgBuilder = ImFacade.core
                            // Unlike the continue message, the start message carries the SD, HD
                            // and audio play URLs, their HLS counterparts and the goods list from
                            // the reply.
                            val message = msgBuilder.buildCourseMessage(
                                activity,
                                activity.courseRoomId,
                                "1",
                                type,
                                userId,
                                "",
                                "",
                                "",
                                setecourse?.playurlsd,
                                setecourse?.playurlhd,
                                setecourse?.playurlaudio,
                                setecourse?.goodslist,
                                setecourse?.playurlhlssd,
                                setecourse?.playurlhlshd,
                                setecourse?.playurlhlsaudio,
                                setecourse?.msgid,
                                ""
                            )
                            activity.liveStarted = true
                            activity.sendRemote(message)
                            activity.findViewById<BorderTextView>(R.id.tv_endlive).visibility =
                                View.VISIBLE
                            if (activity.pptList != null && activity.pptList?.size!! > 0) {
                                activity.findViewById<ImageView>(R.id.iv_live_ppt).performClick()
                                activity.startPpt()
                            }
                        }
                    } else {
                        // A success reply without a push URL is handled like a push failure.
                        activity.findViewById<View>(R.id.layout_center).visibility = View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.ll_start).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.tv_countdown).visibility = View.GONE
                        ToastUtils.show("无推流地址，请稍后重试")
                    }
                } else {
                    // 商品列表不为空时展示购物车
                    if (setecourse?.goodslist != null && !setecourse?.goodslist?.isEmpty()!!) {
                        activity.setShopping(userId, setecourse?.goodslist!!)
                    }
                    val msgBuilder = ImFacade.core
                    // This is the only course message here that fills in the shop id.
                    val message =
                        msgBuilder.buildCourseMessage(
                            activity,
                            activity.courseRoomId,
                            "1",
                            type,
                            userId,
                            "",
                            "",
                            shopId,
                            "",
                            "",
                            "",
                            setecourse?.goodslist,
                            "",
                            "",
                            "",
                            setecourse?.msgid,
                            ""
                        )
                    activity.sendRemote(message)
                }
            } else {
                setecourse?.msg?.let { ToastUtils.show(it) }
            }
        }
    }
}
