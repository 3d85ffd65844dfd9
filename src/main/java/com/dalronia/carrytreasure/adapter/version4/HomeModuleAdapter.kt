/*
 * Shows a list of LiveBean rows for a home module and routes taps on each row to login,
 * course-room, course-detail or audio playback. The constructor's type picks both the row text
 * layout and where title and course-title taps lead. setData and setSelectedId update the shared
 * items, selectedId and hasSelectedId, then force a full rebind. bind reads that state to
 * highlight the course whose audio is selected. The play button starts a chain of calls: an
 * optional free order, then the course-02 request, then for audio courses either a pause or resume
 * on PlayService or the course-06 request. The course-06 response builds a playlist, writes it to
 * SpUtil under a "courseid:<id>" key and starts PlayService.
 */
package com.dalronia.carrytreasure.adapter.version4

import android.annotation.SuppressLint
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
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiUrls
import unnamed.ClickUtil
import unnamed.CommonUtil
import unnamed.DisplayUtil
import unnamed.GsonUtil
import unnamed.ImageLoader
import unnamed.ParamKeys
import unnamed.RequestCallback
import unnamed.SpUtil
import unnamed.StringUtil
import unnamed.ToastUtil

/**
 * context is used for inflating rows, reading colors and dimensions, and starting activities. type
 * is compared against "dayclass" for the row text and against "insuranceclass" for the title and
 * course-title click targets.
 */
class HomeModuleAdapter(var context: Context,var type :String) : RecyclerView.Adapter<HomeModuleAdapter.MyViewHolder>(){
    /**
     * Nullable but starts as an empty list; setData replaces the reference rather than copying
     * into it.
     */
    private var items : MutableList<LiveBean>? = mutableListOf()
    /**
     * Holds an id carrying the 9-character "courseid:" prefix that bind strips before comparing;
     * an empty value turns highlighting off for every row.
     */
    private var selectedId : String? = ""
    /**
     * Highlighting also requires this flag, so a stored selectedId alone does not color any row.
     */
    private var hasSelectedId = false

    /**
     * Triggers a full rebind because the highlighted row can move anywhere in the list.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedId(id : String,hasSelectedId : Boolean){
        this.selectedId = id
        this.hasSelectedId = hasSelectedId
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: MutableList<LiveBean>) {
        items?.clear()
        // 刷新缓存的播放id
        val trainId : String = SpUtil.getCurrentAudioId()
        // The cached audio id is adopted only when it is non-empty and still playing. Otherwise
        // the previous selectedId and hasSelectedId are kept unchanged.
        if(!TextUtils.isEmpty(trainId) && SpUtil.isAudioPlaying(SpUtil.getCurrentAudioId())){
            selectedId = trainId
            hasSelectedId = true
        }
        items  = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size!!
    }

    /**
     * Ids equal positions, so they follow the row slot rather than the course shown in it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_homemodule,parent,false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The adapter's current selection and type are passed as arguments, so each bind uses the
        // values held at bind time.
        holder.bind(context,items,position,selectedId,hasSelectedId,type)
    }

    /**
     * Declared inner so the click handlers can reach the adapter's submitOrder and openCourse.
     */
    inner class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        @SuppressLint("SetTextI18n")
        fun bind(context: Context, items: MutableList<LiveBean>?, i: Int, selectedId: String?,hasSelectedId : Boolean,type : String) {
            val data : LiveBean? = items?.get(i)
            // The divider shows on every row except the last; with 3 items, only position 2 hides
            // it.
            if(items ==null || i != items!!.size -1){
                itemView.findViewById<TextView>(R.id.line).visibility = View.VISIBLE
            }else{
                itemView.findViewById<TextView>(R.id.line).visibility = View.GONE
            }
            // Measured with unspecified specs so measuredWidth is available for the title width
            // calculation below, before layout has run.
            itemView.findViewById<ImageView>(R.id.module_play).measure(0,0)
            if("dayclass" == type){
                itemView.findViewById<TextView>(R.id.title).text = data?.title
                // With roomusername "A", introduce "B" and renqi 1200, the text becomes "A | B | "
                // followed by formatCount(1200). With an empty roomusername, the leading "A | " is
                // dropped.
                val coursesubText : String = if(StringUtil.isEmpty(data?.roomusername)){
                    "${data?.introduce} | ${StringUtil.formatCount(data?.renqi)}"
                }else{
                    "${data?.roomusername} | ${data?.introduce} | ${StringUtil.formatCount(data?.renqi)}"
                }
                itemView.findViewById<TextView>(R.id.coursesub).text = coursesubText
            }else{
                // Outside "dayclass", the title shows roomusername and loses its compound
                // drawables. The subtitle drops introduce when it is empty, leaving only the
                // formatted count.
                itemView.findViewById<TextView>(R.id.title).text = data?.roomusername
                itemView.findViewById<TextView>(R.id.title).setCompoundDrawables(null,null,null,null)
                val coursesubText : String = if(StringUtil.isEmpty(data?.introduce)){
                    StringUtil.formatCount(data?.renqi)
                }else{
                    "${data?.introduce} | ${StringUtil.formatCount(data?.renqi)}"
                }
                itemView.findViewById<TextView>(R.id.coursesub).text = coursesubText
            }
            // For example, a 1080 px screen, 85 dp at density 3 (255 px) and a 90 px play button
            // give a maxWidth of 735 px.
            val maxWidth = DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 85f) - itemView.findViewById<ImageView>(R.id.module_play).measuredWidth

            itemView.findViewById<TextView>(R.id.title).maxWidth = maxWidth
            itemView.findViewById<TextView>(R.id.coursetitle).text = data?.coursetitle
            ImageLoader.loadImage(data?.sharepic, R.drawable.user_card_head, itemView.findViewById<CircleImageView>(R.id.headPic))
            if(StringUtil.isEmpty(selectedId)){
                itemView.findViewById<TextView>(R.id.coursetitle).setTextColor(ContextCompat.getColor(context, R.color.color_2A2A2A))
            }else{
                // 去掉 "courseid:" 前缀后比较课程id
                if(data?.courseid == selectedId?.substring(9) && hasSelectedId){
                    itemView.findViewById<TextView>(R.id.coursetitle).setTextColor(ContextCompat.getColor(context, R.color.color_ED5514))
                }else{
                    itemView.findViewById<TextView>(R.id.coursetitle).setTextColor(ContextCompat.getColor(context, R.color.color_2A2A2A))
                }
            }
            // Logged-out users go to TransitionActivity. Unsubscribed paid courses open the room
            // detail. Free or subscribed courses reach openCourse.
            itemView.findViewById<ImageView>(R.id.module_play).setOnClickListener {
                if (ClickUtil.isFastClick()) return@setOnClickListener
                // The tracked event code differs only between the first row and all later rows.
                CommonUtil.onEvent(context,if(i == 0 ) "7-8-2-2" else "7-8-2-3")
                val userid = SpUtil.getUserId()
                if(StringUtil.isEmpty(userid)){
                    context.startActivity<TransitionActivity>()
                    return@setOnClickListener
                }else{
                    // For a free course the order request is fired without waiting for its result,
                    // and openCourse still runs right after it.
                    if("Y" != data?.ifsubscribe){
                        if("Y".equals(data?.isfree,true) ){
                            submitOrder(context,userid,data?.courseroomid!!)
                        }else{
                            context.startActivity<CourseRoomDetailActivity>(ParamKeys.COURSE_ROOM_ID to data?.courseroomid)
                            return@setOnClickListener
                        }
                    }
                }

                val courseId = data?.courseid
                openCourse(userid,courseId)
            }

            // When logged in, both type branches open CourseRoomDetailActivity with courseroomid.
            // When logged out, "insuranceclass" hands login a courseid with toNext "coursedetail",
            // while other types hand it a courseroomid with toNext "courseroomdetail".
            itemView.findViewById<TextView>(R.id.title).setOnClickListener {
                if (ClickUtil.isFastClick()) return@setOnClickListener
                CommonUtil.onEvent(context,if(i == 0 ) "7-8-2-2" else "7-8-2-3")
                // 直播间
                 if("insuranceclass" == type){
                    if(StringUtil.isEmpty(SpUtil.getUserId())){
                        val loginData = LoginData()
                        loginData.toNext = "coursedetail"
                        loginData.courseid = data?.courseid
                        context.startActivity<TransitionActivity>("loginData" to loginData)
                    }else{
                        context.startActivity<CourseRoomDetailActivity>(ParamKeys.COURSE_ROOM_ID to data?.courseroomid)
                    }
                }else{
                    if(StringUtil.isEmpty(SpUtil.getUserId())){
                        val loginData = LoginData()
                        loginData.toNext = "courseroomdetail"
                        loginData.courseroomid = data?.courseroomid
                        context.startActivity<TransitionActivity>("loginData" to loginData)
                    }else{
                        context.startActivity<CourseRoomDetailActivity>(ParamKeys.COURSE_ROOM_ID to data?.courseroomid)
                    }
                }
            }
            // For "insuranceclass" this behaves like a room link. For other types it applies the
            // same login, subscription and free checks as the play button, but ends by opening
            // CourseDetailActivity instead of starting playback.
            itemView.findViewById<TextView>(R.id.coursetitle).setOnClickListener {
                if (ClickUtil.isFastClick()) return@setOnClickListener
                CommonUtil.onEvent(context,if(i == 0 ) "7-8-2-2" else "7-8-2-3")
                val userid = SpUtil.getUserId()
                if("insuranceclass" == type){
                    if(StringUtil.isEmpty(userid)){
                        val loginData = LoginData()
                        loginData.toNext = "courseroomdetail"
                        loginData.courseroomid = data?.courseroomid
                        context.startActivity<TransitionActivity>("loginData" to loginData)
                    }else{
                        context.startActivity<CourseRoomDetailActivity>(ParamKeys.COURSE_ROOM_ID to data?.courseroomid)
                    }
                }else{
                    if(StringUtil.isEmpty(userid)){
                        context.startActivity<TransitionActivity>()
                        return@setOnClickListener
                    }else{
                        if("Y" != data?.ifsubscribe){
                            if("Y".equals(data?.isfree,true) ){
                                submitOrder(context,userid,data?.courseroomid!!)
                            }else{
                                context.startActivity<CourseRoomDetailActivity>(ParamKeys.COURSE_ROOM_ID to data?.courseroomid)
                                return@setOnClickListener
                            }
                        }
                        context.startActivity<CourseDetailActivity>(ParamKeys.COURSE_ID to data?.courseid)
                    }
                }
            }
        }

    }

    /**
     * Posts an order body with a fixed product type and no group buy. Both callbacks are empty, so
     * neither success nor failure changes anything on screen.
     */
    private fun submitOrder(context : Context,userid : String?,courseRoomId : String){
        val jsonObj0 = JSONObject()
        jsonObj0.put(ParamKeys.USER_ID,userid)
        jsonObj0.put(ParamKeys.PRODUCT_ID,courseRoomId)
        jsonObj0.put(ParamKeys.PRODUCT_TYPE,"3")
        jsonObj0.put(ParamKeys.ORDER_EXTRA,"")
        jsonObj0.put("groupbuy","N")
        CommonUtil.requestUrl(ApiUrls.SUBMIT_ORDER, context, jsonObj0.toString(), object : RequestCallback{
            override fun onSuccess(str: String?) {

            }

            override fun onFailure(error: String?) {
            }
        })
    }

    /**
     * 教程播放信息获取
     */
    private fun openCourse(userid: String?, courseId: String?) {

        // A JSONException from put is only printed, and the request is still sent with whatever
        // fields were added.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("userid", userid)
            jsonObject.put(ParamKeys.COURSE_ID, courseId)
            jsonObject.put(ParamKeys.COURSE_EXTRA, "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The response is parsed as Course02, and its coursetype picks the action. "newvideo"
        // opens the detail screen, "audio" drives PlayService, and any other value or an empty
        // response does nothing.
        CommonUtil.requestApi("course-02", context, jsonObject.toString(), object : RequestCallback {
            override fun onSuccess(str: String?) {
                if (!StringUtil.isEmpty(str)) {
                    val bean =
                        GsonUtil.fromJson(str, Course02::class.java)
                    if ("newvideo" == bean?.coursetype) {
                        context.startActivity<CourseDetailActivity>(ParamKeys.COURSE_ID to courseId)
                    } else if ("audio" == bean?.coursetype) {
                        val playService = PlayService
                        // Uses the same "courseid:<id>" key that requestPlayAudio writes. A
                        // playing course is paused, a paused one resumes, and anything else
                        // triggers a fresh course-06 request.
                        if (playService.isPlaying("courseid:$courseId")) {
                            //切换暂停、播放
                            playService.pause()
                        } else {
                            if (playService.isPaused("courseid:$courseId")) {
                                playService.resume()
                            } else {
                                requestPlayAudio(userid,courseId)
                            }
                        }
                    }
                }
            }

            // Failures are ignored, so a failed lookup gives the user no feedback.
            override fun onFailure(error: String?) {
            }
        })
    }
    /**
     * 播放音频课程
     */
    private fun requestPlayAudio(userid: String?, courseId: String?) {
        // Loads the playable audio for a course, turns it into a list of ZhiboMessageBean entries,
        // stores that list and the play info in SpUtil, and then sends "action_start" to
        // PlayService.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("userid", userid)
            jsonObject.put("type", "2")
            jsonObject.put(ParamKeys.COURSE_ID, courseId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        CommonUtil.requestApi(
            "course-06",
            context,
            jsonObject.toString(),
            object : RequestCallback {
                override fun onSuccess(str: String?) {
                    // A null parse shows a generic error toast, and status "1" shows the server's
                    // msg; both stop before anything is stored.
                    val livePlayerInfo =
                        GsonUtil.fromJson(str, LivePlayerInfo::class.java)
                    if (livePlayerInfo == null) {
                        ToastUtil.show("播放语音出错")
                        return
                    }
                    if ("1" == livePlayerInfo.status) {
                        ToastUtil.show(livePlayerInfo.msg)
                        return
                    }
                    val msgBeans = ArrayList<ZhiboMessageBean>()

                    //判断当前播放课程是否是已加载的
                    @Suppress("LocalVariableName") var history_position =
                        SpUtil.getPlayPosition("courseid:$courseId")//-1没有历史信息或历史已播放完或无新播放音频，>0 播放中断信息
                    var url: String? = ""
                    var voicelength: String? = "0"
                    var position = 0
                    // When there is no history, the start index is chosen. If alllisten is
                    // anything other than "N" (null included), playback starts at slide 0.
                    // Otherwise it starts at the first slide whose isfree is "Y".
                    if ("ppt" == livePlayerInfo.showtype) {//PPT轮播音频
                        if (history_position == -1) {
                            if(!"N".equals(livePlayerInfo.alllisten,true)){
                                history_position = 0
                            }else{
                                // For isfree values [N, Y, Y] this picks 1. If no slide is free,
                                // history_position stays -1, url stays "" and the empty-url check
                                // below stops playback.
                                for (i in livePlayerInfo.pptlist!!.indices) {
                                    //当前播放未之前浏览过的,且整课不允许试听走这
                                    if(!"Y".equals(livePlayerInfo.pptlist!![i].isfree,true)){
                                        continue
                                    }
                                    history_position = i
                                    break
                                }
                            }
                        }

                        // Every slide becomes a playlist entry. Only the slide at history_position
                        // supplies url, voicelength and the start position.
                        for (i in livePlayerInfo.pptlist!!.indices) {
                            if (history_position == i) {
                                url = livePlayerInfo.pptlist!![i].audiourl
                                voicelength = livePlayerInfo.pptlist!![i].audiotime
                                position = i
                            }
                            val filePath: String?
                            val filePathIndex = livePlayerInfo.pptlist!![i].audiourl?.indexOf("/")
                            val filePathIndex2 = livePlayerInfo.pptlist!![i].audiourl?.indexOf(".")
                            filePath =
                                filePathIndex?.let {
                                    if (filePathIndex2 != null) livePlayerInfo.pptlist!![i].audiourl?.substring(
                                        it + 1,
                                        filePathIndex2
                                    ) else ""
                                }
                            val audiotime = livePlayerInfo.pptlist!![i].audiotime
                            // Each slide's duration is cached against its own audio url.
                            if (audiotime != null) {
                                val duration = audiotime.toInt()
                                val urlPath = livePlayerInfo.pptlist!![i].audiourl
                                SpUtil.saveAudioDuration(urlPath, duration)
                            }
                            val bean = ZhiboMessageBean()
                            bean.msg = livePlayerInfo.pptlist!![i].audiourl
                            bean.audiotime = livePlayerInfo.pptlist!![i].audiotime
                            bean.msguid = "courseid-$courseId$filePath"
                            bean.msgtype = "audio"
                            bean.audioid = livePlayerInfo.pptlist!![i].audioid
                            bean.listentime = livePlayerInfo.pptlist!![i].listentime
                            bean.alllisten = livePlayerInfo.alllisten
                            bean.isfree = livePlayerInfo.pptlist!![i].isfree
                            msgBeans.add(bean)
                        }
                    } else {//普通音频
                        // Plain audio produces a single playlist entry from the top-level audiourl
                        // and voicelength.
                        url = livePlayerInfo.audiourl
                        if (StringUtil.isEmpty(url)) {
                            ToastUtil.show("暂无可播放语音")
                            return
                        }
                        voicelength = livePlayerInfo.voicelength
                        val filePath: String?
                        val filePathIndex = url!!.indexOf("/")
                        val filePathIndex2 = url.indexOf(".")
                        filePath = url.substring(filePathIndex + 1, filePathIndex2)
                        if (voicelength != null) {
                            SpUtil.saveAudioDuration(url, voicelength.toInt())
                        }
                        val bean = ZhiboMessageBean()
                        bean.msg = url
                        bean.audiotime = voicelength
                        bean.msguid = "courseid-$courseId$filePath"
                        bean.msgtype = "audio"
                        msgBeans.add(bean)
                    }
                    // Also stops when the chosen item reports a length of "0".
                    if (StringUtil.isEmpty(url) || "0" == voicelength) {
                        ToastUtil.show("暂无可播放语音")
                        return
                    }
                    CommonUtil.addPlayRecord(context, "2", "", courseId)

                    // The course audio, a progress reset to 0, the playlist JSON and the play info
                    // are all written under "courseid:<id>" before PlayService is started.
                    SpUtil.saveCourseAudio(courseId, url)
                    //播放新的语音 需要清之间缓存的播放页面信息
                    SpUtil.savePlayProgress(
                        "courseid:$courseId",
                        0,
                        ""
                    )
                    SpUtil.savePlayList(
                        "courseid:$courseId",
                        GsonUtil.toJson(msgBeans)
                    )
                    SpUtil.savePlayInfo(
                        "courseid:$courseId",
                        livePlayerInfo.roompic,
                        livePlayerInfo.title,
                        livePlayerInfo.courseroomname,
                        StringUtil.toInt(voicelength),
                        0
                    )
                    var trainId = ""
                    var memberId = ""
                    // When team-training info is stored, its trainid and memberid go into the
                    // bundle; otherwise both are sent as empty strings.
                    val teamId: String = SpUtil.getTeamTrainInfo()
                    if (!StringUtil.isEmpty(teamId)) {
                        val teamTrainBean =
                            GsonUtil.fromJson(teamId, TeamTrainBean::class.java)
                        trainId = teamTrainBean?.trainid!!
                        memberId = teamTrainBean.memberid
                    }
                    val bundle = Bundle()
                    bundle.putString("liveuid", "courseid:$courseId")
                    bundle.putString("trainid", trainId)
                    bundle.putString("memberid", memberId)
                    bundle.putString("url", url)
                    bundle.putString("coursename", livePlayerInfo.title)
                    // PPT playback starts at the chosen slide index, while plain audio passes -1.
                    if ("ppt" == livePlayerInfo.showtype) {//PPT轮播音频
                        bundle.putInt("position", position)
                    } else {
                        bundle.putInt("position", -1)
                    }
                    PlayService.sendAction(
                        context,
                        "action_start",
                        bundle
                    )
                }

                override fun onFailure(error: String?) {
                    // The error text is parsed as BaseInfo, and its msg is shown, or a fixed
                    // fallback message when msg is empty.
                    val baseInfo = GsonUtil.fromJson(error, BaseInfo::class.java)
                    ToastUtil.show(if (StringUtil.isEmpty(baseInfo?.msg)) "请求数据失败" else baseInfo!!.msg)
                }
            })
    }

}
