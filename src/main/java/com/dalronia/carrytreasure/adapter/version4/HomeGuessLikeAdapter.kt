/*
 * Shows a list of LiveBean courses, each with a title, a "username | room title" line and a play
 * button whose icon and title color mark the one course the adapter treats as playing. That
 * playing state lives in currentId and hasResumeCourse. setData seeds it from the saved resume
 * course, setPlayingState overwrites it, and every change rebinds all rows. Row clicks send
 * logged-out users to login, send unbought courses through checkCourseRoom and
 * CourseRequestCallback, and send bought ones straight to openCourse or the detail screen.
 * openCourse asks the server for the course type; for audio it either toggles PlayService or calls
 * playAudio, which builds the playlist, stores it through UserUtil and starts PlayService.
 */
package com.dalronia.carrytreasure.adapter.version4

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import unnamed.DialogHelper
import unnamed.ParamKeys
import unnamed.HttpRequest
import unnamed.PermissionUtil
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UserUtil

/**
 * 猜你喜欢适配器
 */
class HomeGuessLikeAdapter(var context: Context) : RecyclerView.Adapter<HomeGuessLikeAdapter.MyViewHolder>() {
    /**
     * Starts as an empty list and is only replaced by the non-null list from setData, so the !! in
     * getItemCount does not fail.
     */
    private var items: List<LiveBean>? = ArrayList()
    /**
     * Key of the course shown as playing. bind matches it by dropping the first nine characters,
     * the length of the "courseid:" prefix used for PlayService keys in this file.
     */
    private var currentId = ""
    /**
     * Only when this is true does the row whose id matches currentId show the pause icon.
     */
    private var hasResumeCourse = false

    fun setData(list: List<LiveBean>) {
        // Seeds the playing marker from the stored resume course, but only when that id is
        // non-empty and UserUtil still reports it as resumable. Otherwise the previous currentId
        // and hasResumeCourse stay as they were.
        val lastCourseId = UserUtil.getResumeCourseId(context)
        if (!TextUtils.isEmpty(lastCourseId)) {
            if (UserUtil.isResumeCourse(context,UserUtil.getResumeCourseId(context))){
                currentId = lastCourseId
                hasResumeCourse = true
            }
        }
        this.items = list
        // Rebinds every row, since the marker may have moved along with the items.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_homeguesslike, parent, false)
        return MyViewHolder(view)
    }

    /**
     * 设置播放状态
     */
    fun setPlayingState(id: String, state: Boolean) {
        // Overwrites any marker set by setData. A full refresh is needed because both the old and
        // the new playing row change their look.
        currentId = id
        hasResumeCourse = state
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Passes the adapter-wide marker so each row decides its own icon and title color.
        holder.bind(context, items, position, currentId,hasResumeCourse)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(context: Context, list: List<LiveBean>?, position: Int, id: String?, state: Boolean) {
            // list is the adapter's items and position comes from the adapter, so the index is
            // within the list.
            val item = list!![position]
            itemView.findViewById<TextView>(R.id.title_text).text = item.title
            // With an empty username only the room title is shown. For example, username "u1" and
            // room "r1" give "u1 | r1", while an empty username gives just "r1".
            val desc = if (StringUtils.isEmpty(item.username)) item.courseroomtitle else item.username +" | "+ item.courseroomtitle
            itemView.findViewById<TextView>(R.id.desc_text).text = desc

            // Example: id "courseid:42", state true and item.id "42" give the pause icon and the
            // color_ED5514 title. Every other case, including an empty id or state false, resets
            // to the play icon, because holders are reused and must not keep a previous row's
            // look.
            if (StringUtils.isEmpty(id) || item.id!= id?.substring(9) || !state){
                itemView.findViewById<ImageView>(R.id.live_play).setImageResource(R.mipmap.home_live_play)
                itemView.findViewById<TextView>(R.id.title_text).setTextColor(ContextCompat.getColor(context,R.color.color_2A2A2A))
            }else{
                itemView.findViewById<ImageView>(R.id.live_play).setImageResource(R.mipmap.home_live_pause)
                itemView.findViewById<TextView>(R.id.title_text).setTextColor(ContextCompat.getColor(context,R.color.color_ED5514))
            }

            // New listeners are attached on every bind so they capture this row's item rather than
            // one left on a recycled holder.
            itemView.findViewById<ImageView>(R.id.live_play).setOnClickListener(
                PlayButtonListener(
                    item,
                    this,
                    list,
                    position,
                    id,
                    state,
                    context
                )
            )

            itemView.setOnClickListener(CardClickListener(item, this, list, position, id, state, context))
        }

        /**
         * 播放按钮的点击事件
         */
        inner class PlayButtonListener(private var bean: LiveBean, private var holder: MyViewHolder, private var list: List<LiveBean>, private var position: Int, private var playingId: String?, private var isPlaying: Boolean, private var context: Context) :
            View.OnClickListener {
            /**
             * Order matters: login comes first, then PlayService's own state for this course key,
             * so a course already loaded in the player toggles without any network call. Purchase
             * status decides the path only after that.
             */
            override fun onClick(v: View?) {
                val userId = UserUtil.getLoginUserId(context)
                if (StringUtils.isEmpty(userId)){
                    context.startActivity<ELoginActivity>()
                }else{
                    if (PlayService.isPlaying("courseid:" + bean.id)) PlayService.pause() //暂停播放
                    else if (PlayService.isPaused("courseid:" + bean.id)) PlayService.resume()   //恢复播放
                    else {
                        // Unbought courses are checked with course-37; CourseRequestCallback calls
                        // openCourse only when the returned status allows it.
                        if ("Y" != bean.ifbuy) checkCourseRoom("play",context, userId!!, bean.id!!, bean.courseroomid.orEmpty())
                        else {
                            // Bought courses open only after the contact permission callback
                            // reports the permission as granted; a denial does nothing.
                            PermissionUtil.contactHelper.requestContactPermission(context,object : PermissionUtil.PermissionCallback{
                                override fun onResult(hasPermission: Boolean) {
                                    if (hasPermission) openCourse(userId!!, bean.id!!)
                                }

                            })
                        }
                    }
                }
            }

        }

        inner class CardClickListener(private var bean: LiveBean, private var holder: MyViewHolder, private var list: List<LiveBean>, private var position: Int, private var playingId: String?, private var isPlaying: Boolean, private var context: Context) :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Logs the card click before the login check, so taps by logged-out users are
                // counted too.
                HttpRequest.logEvent(context,"5-0-1-4","","")
                val loginId = UserUtil.getLoginUserId(context)
                if (StringUtils.isEmpty(loginId)){
                    context.startActivity<ELoginActivity>()
                }else{
                    // Unbought courses go through course-37 with "tonext", which opens the detail
                    // screen on success; bought ones open it directly.
                    if ("Y" != bean.ifbuy) {
                        checkCourseRoom("tonext",context, loginId!!, bean.id!!, bean.courseroomid.orEmpty())
                    } else {
                        context.startActivity<CourseDetailActivity>(ParamKeys.COURSE_ID to bean.id)
                    }
                }
            }

        }
    }

    /**
     * course-37 请求结果的回调
     */
    class CourseRequestCallback constructor(private var adapter: HomeGuessLikeAdapter, val action: String, val userId: String, val courseId: String, val context: Context, val courseRoomId: String) : ResponseCallback {

        /**
         * Failures are ignored here, so the tap gives no visible feedback.
         */
        override fun onFailure(msg: String?) {
        }

        /**
         * Status "0" or "2" carries out the action: "play" opens the course and anything else
         * opens the detail screen. Status "1" shows the server message and "3" offers a dialog; an
         * empty response or any other status does nothing.
         */
        override fun onSuccess(success: String?) {
            if (!StringUtils.isEmpty(success)) {
                val baseInfo: BaseInfo = JSON.parseObject(success, BaseInfo::class.java)
                if ("0" == baseInfo.status || "2" == baseInfo.status) {
                    if ("play" == action) adapter.openCourse(userId, courseId)
                    else context.startActivity<CourseDetailActivity>(ParamKeys.COURSE_ID to courseId)
                } else if ("1" == baseInfo.status) {
                    baseInfo.msg?.let { ToastUtil.callback.show(it) }
                } else if ("3" == baseInfo.status) {
                    // The dialog is tagged "homepage", and its confirm button leads to the course
                    // room.
                    DialogHelper.getInstance().showDialog(context, baseInfo.msg, "homepage", DialogCallback())
                }
            }
        }

        inner class DialogCallback : DialogHelper.DialogCallback {
            override fun onConfirm(dialog: Dialog?, tag: String?) {
                // Uses the room id kept by this callback rather than one from the response, since
                // checkCourseRoom sends an empty room id.
                context.startActivity<CourseRoomDetailActivity>(ParamKeys.COURSE_ROOM_ID to courseRoomId)
            }

            /**
             * Cancelling takes no action here.
             */
            override fun onCancel(dialog: Dialog?) {
            }
        }
    }

    /**
     * Requests course-06 with type "2" and an empty audio id, then turns the reply into a
     * PlayService playlist. It is reached only from openCourse, after the course is confirmed as
     * audio and is neither playing nor paused.
     */
    private fun playAudio(loginuserid: String, courseid: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("userid", loginuserid)
            jsonObject.put("type", "2")
            jsonObject.put(ParamKeys.COURSE_ID, courseid)
            jsonObject.put(ParamKeys.AUDIO_ID, "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        HttpRequest.postJson("course-06", context, jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(success: String?) {
                    // A null parse result is reported as an error and status "1" shows the server
                    // message; any other status builds the playlist.
                    val bean = JSON.parseObject(success, LivePlayerInfo::class.java)
                    if (bean == null) {
                        ToastUtil.callback.show("播放语音出错")
                    } else {
                        if ("1" == bean.status) {
                            bean.msg?.let { ToastUtil.callback.show(it) }
                        } else {
                            val courseroomname = bean.courseroomname
                            // -1 means no saved page, which makes the loop below choose a starting
                            // page.
                            val positionN: Int = UserUtil.getSavedPosition(context, "courseid:$courseid")
                            // "ppt" courses carry one audio per page, while other courses carry a
                            // single audio at the course level.
                            var pageN = "ppt" == bean.showtype
                            var pos = positionN
                            var url: String? = ""
                            var duration: String? = ""
                            run {
                                val list = java.util.ArrayList<ZhiboMessageBean>()
                                if (pageN) {
                                    val pptlist = bean.pptlist
                                    for (j in pptlist.indices) {
                                        //没有保存的进度时，确定起始页
                                        if (pos == -1) {
                                            pos =
                                                if ("N".equals(bean.alllisten, true)) {
                                                    if ("Y".equals(
                                                            pptlist[j].isfree,
                                                            true
                                                        )
                                                    ) {
                                                        j
                                                    } else {
                                                        pos
                                                    }
                                                } else {
                                                    0
                                                }
                                        }
                                        // Only the page equal to pos supplies the url and duration
                                        // that start playback; a saved position picks its page
                                        // directly.
                                        if (pos == j) {
                                            url = pptlist[j].audiourl
                                            duration = pptlist[j].audiotime
                                        }
                                        val audioUrl = pptlist[j].audiourl
                                        var audioName: String? = null
                                        if (audioUrl != null) {
                                            // Takes the text between the first "/" and the first
                                            // ".", so "voice/abc.mp3" gives "abc".
                                            audioName = audioUrl.substring(audioUrl.indexOf("/") + 1, audioUrl.indexOf("."))
                                        }
                                        val model = ZhiboMessageBean()
                                        model.msg = pptlist[j].audiourl
                                        model.audiotime = pptlist[j].audiotime
                                        // With courseid "7" and name "abc" this is
                                        // "courseid-7abc"; a null name is appended as the text
                                        // "null".
                                        model.msguid = "courseid-" + courseid + audioName
                                        model.msgtype = "audio"
                                        model.audioid = pptlist[j].audioid
                                        model.listentime = pptlist[j].listentime
                                        model.alllisten = bean.alllisten
                                        model.isfree = pptlist[j].isfree
                                        list.add(model)
                                    }
                                }
                                // Non-ppt courses get one entry built from the course-level url
                                // and voicelength.
                                if (!pageN) {
                                    url = bean.audiourl
                                    duration = bean.voicelength
                                    var audioName: String? = null
                                    audioName = if (url != null) {
                                        url!!.substring(url!!.indexOf("/") + 1, url!!.indexOf("."))
                                    } else {
                                        null
                                    }
                                    val model = ZhiboMessageBean()
                                    model.msg = url
                                    model.audiotime = duration
                                    model.msguid = "courseid-" + courseid + audioName
                                    model.msgtype = "audio"
                                    list.add(model)
                                }
                                // Playback starts only with a non-empty url and a duration other
                                // than "0"; otherwise the user only sees a toast.
                                if (!StringUtils.isEmpty(url) && "0" != duration) {
                                    //记录课程学习次数
                                    HttpRequest.recordStudy(context, "2", "", courseid)
                                    var audioName: String? = null
                                    audioName = if (url != null) {
                                        url!!.substring(url!!.indexOf("/") + 1, url!!.indexOf("."))
                                    } else {
                                        null
                                    }
                                    //记录当前课程的语音名称
                                    UserUtil.saveAudioName(context, courseid, audioName)
                                    // Progress is reset to 0, and the playlist and display info
                                    // are saved under the same "courseid:" key that is passed as
                                    // liveuid to PlayService below.
                                    UserUtil.saveCourseState(context, "courseid:$courseid", 0, "")
                                    UserUtil.saveAudioList(context, "courseid:$courseid", JSON.toJSONString(list))
                                    UserUtil.saveCourseInfo(
                                        context,
                                        "courseid:$courseid",
                                        bean.roompic,
                                        bean.title,
                                        courseroomname,
                                        StringUtils.formatDuration(
                                            duration
                                        ),
                                        0
                                    )

                                    var trainId = ""
                                    var memberId = ""
                                    // Train and member ids default to empty strings when no team
                                    // train info is stored.
                                    val strTrain = UserUtil.getTeamTrainInfo(context, "")
                                    if (!StringUtils.isEmpty(strTrain)) {
                                        val teamTrainBean:TeamTrainBean = JSON.parseObject(strTrain,TeamTrainBean::class.java)
                                        trainId = teamTrainBean.trainid
                                        memberId = teamTrainBean.memberid
                                    }

                                    // Only ppt courses pass a page index; single-audio courses
                                    // pass -1.
                                    val position = if ("ppt" == bean.showtype) pos else -1
                                    val bundle = Bundle()
                                    bundle.putString("liveuid", "courseid:$courseid")
                                    bundle.putString("trainid", trainId)
                                    bundle.putString("memberid", memberId)
                                    bundle.putString("url", url)
                                    bundle.putString("coursename", bean.title)
                                    bundle.putInt("position", position)
                                    PlayService.sendAction(context, PlayService.ACTION_START, bundle)
                                } else {
                                    ToastUtil.callback.show("暂无可播放语音")
                                }
                            }
                        }
                    }
                }

                override fun onFailure(msg: String?) {
                    // The failure text is parsed as JSON. Its "msg" field is shown, or a generic
                    // message when that field is empty.
                    val jsonObject = JSON.parseObject(msg)
                    val message = if (!StringUtils.isEmpty(jsonObject.getString("msg"))) jsonObject.getString(
                        "msg"
                    ) else "请求数据失败"
                    ToastUtil.callback.show(message)
                }
            })
    }

    /**
     * 根据课程类型打开课程详情或播放音频
     */
    private fun openCourse(loginUserId: String, courseId: String) {
        // Asks course-02 for the course type. Failures and any type other than "newvideo" or
        // "audio" do nothing.
        var jsonObject: JSONObject = JSONObject()
        try {
            jsonObject.put("userid", loginUserId)
            jsonObject.put(ParamKeys.COURSE_ID, courseId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        HttpRequest.postJson("course-02", context, jsonObject.toString(),
            object : ResponseCallback {
                override fun onFailure(msg: String?) {

                }
                override fun onSuccess(success: String?) {
                    if (!StringUtils.isEmpty(success)) {
                        val course = JSON.parseObject(success, Course02::class.java)
                        if ("newvideo" == course.coursetype) { //视频课
                            context.startActivity<CourseDetailActivity>(ParamKeys.COURSE_ID to courseId)
                        } else if ("audio" == course.coursetype) {
                            // Player state is read again after the response, since playback may
                            // have changed while the requests were running.
                            if (PlayService.isPlaying("courseid:" + courseId)) PlayService.pause() //暂停播放
                            else if (PlayService.isPaused("courseid:" + courseId)) PlayService.resume()   //恢复播放
                            else {
                                playAudio(loginUserId,courseId)
                            }
                        }
                    }
                }

            })
    }

    /**
     * 请求 course-37，根据结果打开课程或弹出提示
     */
    private fun checkCourseRoom(action: String, context: Context, userId: String, courseId: String, courseRoomId: String) {
        // Sends the course id with an empty room id. The real room id travels only in the
        // callback, for the status "3" dialog, and action tells the callback whether to play or
        // open details.
        val jsonObject = JSONObject()
        jsonObject.put(ParamKeys.USER_ID, userId) //当前用户id
        jsonObject.put(ParamKeys.COURSE_ROOM_ID, "")
        jsonObject.put(ParamKeys.COURSE_ID, courseId) //课程Id
        HttpRequest.postJson("course-37", context, jsonObject.toString(), CourseRequestCallback(this, action, userId, courseId, context, courseRoomId))
    }

}
