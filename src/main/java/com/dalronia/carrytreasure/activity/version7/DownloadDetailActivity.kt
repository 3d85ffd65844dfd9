/*
 * Shows the courses of one course room that are fully downloaded for the current user, and lets
 * the user open, play or delete them. onCreate reads the room id, title and image from the intent
 * and sets up the list. If the network is up it first fetches the room detail into netList, whose
 * progress values initData copies onto the local rows; otherwise it goes straight to initData.
 * Selection state lives in showDelete, isAll and deleteList, which the click handlers fill and
 * deleteDownloadedFiles consumes. Play-state events arrive through EventBus, registered in
 * onCreate and unregistered in onDestroy.
 */
package com.dalronia.carrytreasure.activity.version7

import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.download.greendao.CourseContentModelDao
import com.download.greendao.CourseInnerModelDao
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.adapter.version7.DownloadDetailAdapter
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.bean.zhibo.CourseItemInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.ContentQueryHolder
import unnamed.DownloadCourse
import unnamed.FileDirs
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.ItemLongClickListener
import unnamed.ItemStatusEvent
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.NetworkUtils
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.AppCacheStore

/**
 * Is its own click and long-click listener, both for the header views and for list rows through
 * the adapter built in onCreate.
 */
class DownloadDetailActivity : BaseActivity(),View.OnClickListener, ItemClickListener,
    ItemLongClickListener {
    /**
     * Created once in onCreate; later calls reach it through safe calls, so they do nothing if it
     * is still null.
     */
    var mListAdapter: DownloadDetailAdapter? = null
    /**
     * Filled from the intent extras in onCreate. courseroomid scopes the local query in initData
     * and the server request; courseimg is saved with the audio entry when playback starts.
     */
    var courseroomid: String?=""
    var courseroomtitle: String?=""
    var courseimg: String?=""

    /**
     * True while batch-delete mode is on; a row click then changes the selection instead of
     * opening the course.
     */
    var showDelete: Boolean = false
    /**
     * Courses that deleteDownloadedFiles acts on. Row clicks and select-all fill it; a long press
     * replaces it with a single course.
     */
    var deleteList: MutableList<DownloadCourse>? = mutableListOf()
    /**
     * Courses flattened from the server reply. initData only reads them to copy each course's
     * proportion by courseid.
     */
    var netList: MutableList<CourseItemInfo>? = mutableListOf()
    /**
     * Tracks whether every row is selected; it drives the select-all icon and is recomputed after
     * each row click.
     */
    var isAll: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloaddetail)
        // Needed for changePlayStatus to receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        courseroomid= intent?.getStringExtra("id")
        courseroomtitle= intent?.getStringExtra("title")
        courseimg=intent?.getStringExtra("image")
        findViewById<TextView>(R.id.tv_title).text = courseroomtitle
        // The same id is looked up as a RecyclerView and as an XRecyclerView, so the layout view
        // must be an XRecyclerView for both lookups to work.
        findViewById<RecyclerView>(R.id.xrecycleview)?.layoutManager = LinearLayoutManager(this)
        mListAdapter = DownloadDetailAdapter(this, this, this)
        findViewById<RecyclerView>(R.id.xrecycleview)?.adapter = mListAdapter
        findViewById<XRecyclerView>(R.id.xrecycleview)?.let {
            it.setPullRefreshEnabled(true)
            it.initLoadMore()
            it.setLoadingMoreEnabled(false)
            it.setPullRefreshEnabled(false)
            it.setRefreshing(false)
        }
        findViewById<View>(R.id.detail_include)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_course_header)?.setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.tv_course_header_right)?.text = "批量删除"
        findViewById<TextView>(R.id.tv_course_header_right)?.setCompoundDrawables(null, null, null, null)
        findViewById<TextView>(R.id.tv_enter).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel_delete).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_course_header_right)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_detail_all_choose).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_detail_all_choose).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_detail_choose).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.btv_delete).setOnClickListener(this)
        // Sets an initial view state before loading; initData later switches it to 0 or 2
        // depending on whether any rows remain.
        findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
        // When online, initData only runs after the server call returns, so netList is filled
        // before rows are built.
        if (NetworkUtils.isNetworkAvailable(this)) {
            getCourseRoomDetail()
        } else {
            initData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View?) {
        // Drops rapid repeated taps for every view handled below.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_enter -> {
                startActivity<CourseRoomDetailActivity>(
                        IntentKeys.KEY_COURSEROOMID to courseroomid
                )
            }
            R.id.tv_course_header_right -> {
                // Edit mode can only be toggled while the list has rows; with zero items the tap
                // does nothing. The !! assumes the adapter exists.
                val size = mListAdapter?.itemCount!!
                if (size > 0) {
                    showDelete = !showDelete
                    if (showDelete) {
                        // A fresh selection starts each time edit mode is entered.
                        deleteList?.clear()
                        findViewById<ConstraintLayout>(R.id.cl_delete_title)?.visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.cl_title)?.visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.cl_detail_bottom)?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_course_header_right)?.visibility = View.INVISIBLE
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_delete_title)?.visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.cl_title)?.visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.cl_detail_bottom)?.visibility = View.GONE
                        findViewById<TextView>(R.id.tv_course_header_right)?.visibility = View.VISIBLE
                    }
                    mListAdapter?.setEditMode(showDelete)
                }
            }
            // Leaves edit mode and resets every piece of selection state together: the flags, the
            // list, the icon, the button colour and the summary text.
            R.id.tv_cancel_delete -> {
                showDelete = false
                deleteList?.clear()
                isAll = false
                findViewById<ConstraintLayout>(R.id.cl_delete_title)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_title)?.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_detail_bottom)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_course_header_right)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_detail_all_choose).setImageResource(R.mipmap.choose_knowledge_nor)
                findViewById<BorderTextView>(R.id.btv_delete)?.setContentColorResource("#b4b4b4")
                findViewById<TextView>(R.id.tv_detail_choose).text = ""
                mListAdapter?.setEditMode(showDelete)
            }
            // Three views share one select-all toggle. deleteList is cleared first, so it ends up
            // either holding every adapter row or empty.
            R.id.tv_detail_all_choose, R.id.iv_detail_all_choose, R.id.tv_detail_choose -> {
                deleteList?.clear()
                isAll = !isAll
                if (isAll) {
                    mListAdapter?.toggleSelection("")
                    findViewById<ImageView>(R.id.iv_detail_all_choose).setImageResource(R.mipmap.choose_knowledge_sel)
                    // Copies every shown row into deleteList, so a following delete acts on all of
                    // them.
                    deleteList?.addAll(mListAdapter?.data!!)
                    findViewById<BorderTextView>(R.id.btv_delete)?.setContentColorResource("#ff6435")
                    var totalSize: Long = 0
                    deleteList!!.forEach {
                        // Sums each selected course's totalSize as a Long, then formats it. For
                        // example, sizes 1024 and 2048 give 3072 bytes before formatting.
                        totalSize += it.totalSize!!.toLong()
                    }
                    findViewById<TextView>(R.id.tv_detail_choose).text = "已选择${deleteList?.size}节，共${FileUtil.formatFileSize(totalSize, true)}"
                } else {
                    mListAdapter?.clearSelection()
                    findViewById<ImageView>(R.id.iv_detail_all_choose).setImageResource(R.mipmap.choose_knowledge_nor)
                    findViewById<BorderTextView>(R.id.btv_delete)?.setContentColorResource("#b4b4b4")
                    findViewById<TextView>(R.id.tv_detail_choose).text = ""
                }

            }
            R.id.btv_delete -> {
                // Files are removed only from onConfirm; dismissing the popup leaves deleteList as
                // it is.
                ConfirmPopup().show(this@DownloadDetailActivity, "确认删除已下载的文件吗", "", true, "确定", true, "取消",
                        object : ConfirmPopup.OnConfirmListener {
                            override fun onConfirm() {
                                deleteDownloadedFiles()
                            }
                        })
            }
        }
    }
    /**
     * In edit mode a tap updates the selection and the summary; outside it, the tap opens the
     * course.
     */
    override fun onItemClick(position: Int, item: Any, view: View) {
        val course = item as DownloadCourse
        if(showDelete) {
            // Reads course.selectable before toggleSelection runs, so the add-or-remove choice
            // uses the row's state from before this tap.
            if("1" == course.selectable) {
                deleteList?.add(course)
            } else {
                deleteList?.remove(course)
            }
            mListAdapter?.toggleSelection(course.courseid!!)
            if(deleteList?.size == 0){
                findViewById<BorderTextView>(R.id.btv_delete)?.setContentColorResource("#b4b4b4")
                findViewById<TextView>(R.id.tv_detail_choose).text = ""
                isAll = false
                findViewById<ImageView>(R.id.iv_detail_all_choose).setImageResource(R.mipmap.choose_knowledge_nor)
            } else {
                // Marks all selected only when the selection count equals the adapter's item
                // count. For example, 3 selected of 3 rows turns the icon on; 2 of 3 turns it off.
                isAll = deleteList?.let { it.size == mListAdapter?.itemCount!! } ?: false
                if(isAll) {
                    findViewById<ImageView>(R.id.iv_detail_all_choose).setImageResource(R.mipmap.choose_knowledge_sel)
                } else {
                    findViewById<ImageView>(R.id.iv_detail_all_choose).setImageResource(R.mipmap.choose_knowledge_nor)
                }
                findViewById<BorderTextView>(R.id.btv_delete)?.setContentColorResource("#ff6435")
                var totalSize = 0L
                deleteList!!.forEach {
                    totalSize += it.totalSize!!.toLong()
                }
                findViewById<TextView>(R.id.tv_detail_choose).text = "已选择${deleteList?.size}节，共${FileUtil.formatFileSize(totalSize, true)}"
            }
        } else {
            openCourse(course)
        }
    }

    /**
     * Ignored in edit mode. Otherwise the long-pressed row becomes the only entry in deleteList,
     * so a confirm deletes just that course.
     */
    override fun onItemLongClick(e: MotionEvent?, childView: View, position: Int, item: Any) {
        if(showDelete) {
            return
        }
        deleteList?.clear()
        deleteList?.add(item as DownloadCourse)
        ConfirmPopup().show(this@DownloadDetailActivity, "确认删除已下载的文件吗", "", true, "确定", true, "取消",
                object : ConfirmPopup.OnConfirmListener {
                    override fun onConfirm() {
                        deleteDownloadedFiles()
                    }
                })
    }

    /**
     * Picks a screen or player for a course. A video course room with the network up opens the
     * room screen; offline, it plays the local file if one is stored. Any other case falls
     * through: online opens the course detail, and offline plays local video or falls back to
     * audio through PlayService.
     */
    fun openCourse(course: DownloadCourse) {
        if("courseroom" == course.type && "1" == course.isvideo) {
            if(NetworkUtils.isNetworkAvailable(this@DownloadDetailActivity)) {
                startActivity<CourseRoomDetailActivity>(
                        IntentKeys.KEY_COURSEROOMID to course.courseid
                )
                return
            } else {
                // Looks up the stored content row for this course and user. Playback only starts
                // if that row has a non-empty url; otherwise control falls through to the checks
                // below.
                val contents = ContentQueryHolder.contentQuery()?.where(
                    CourseContentModelDao.Properties.Courseid.eq(course.courseid),
                    CourseContentModelDao.Properties.Userid.eq(getUserid())
                )?.build()?.unique()
                if(contents != null && !StringUtils.isEmptyOrNull(contents.url)) {
                    startActivity<VideoPlayActivity>(
                        IntentKeys.KEY_ID to course.courseid,
                        "type" to course.type,
                        "coursetime" to course.time,
                        "fileurl" to contents.url
                    )
                    return
                }
            }
        }
        if (NetworkUtils.isNetworkAvailable(this@DownloadDetailActivity)) {
            startActivity<CourseDetailActivity>(
                IntentKeys.COURSE_ID to course.courseid,
            )
        } else {
            if("video" == course.type || "newvideo" == course.type) {
                val contents = ContentQueryHolder.contentQuery()?.where(
                    CourseContentModelDao.Properties.Courseid.eq(course.courseid),
                    CourseContentModelDao.Properties.Userid.eq(getUserid())
                )?.build()?.unique()
                if(contents != null && !StringUtils.isEmptyOrNull(contents.url)) {
                    startActivity<VideoPlayActivity>(
                        IntentKeys.KEY_ID to course.courseid,
                        "type" to course.type,
                        "coursetime" to course.time,
                        "fileurl" to contents.url
                    )
                    return
                }
            }
            // Acts as a toggle. The course that is playing is paused, the current but paused
            // course is resumed, and only any other course starts new playback.
            if(PlayService.isPlaying("courseid:${course.courseid}")) {
                PlayService.pause()
            }else {
                if(PlayService.isCurrentPlaying("courseid:${course.courseid}")) {
                    PlayService.resume()
                }else {
                    val contents = ContentQueryHolder.contentsByCourseId(course.courseid!!)
                    val msgList = mutableListOf<ZhiboMessageBean>()
                    var time: String? = "0"
                    var url: String? = ""
                    // Saved slide position for ppt courses. A value of -1 is turned into 0 inside
                    // the loop, so it stays -1 when there are no contents.
                    var lastposition = AppCacheStore.getLivePosition("courseid:${course.courseid}")
                    // For ppt, each content with a url becomes one audio message. url and time
                    // come from the content at the saved position; for example, a saved position
                    // of 2 takes contents[2].
                    if("ppt" == course.type) {
                        for (i in contents!!.indices) {
                            if(lastposition == -1){
                                lastposition = 0
                            }
                            if(lastposition == i){
                                time = contents[i].audiotime
                                url = contents[i].url
                            }
                            if(!StringUtils.isEmptyOrNull(contents[i].url)){
                                // Takes the text between the first "/" and the first "." of the
                                // url. For example, "audio/abc.mp3" with course id 42 gives the
                                // msguid "courseid-42abc".
                                val msguid = contents[i].url?.substring(contents[i].url!!.indexOf("/") + 1,contents[i].url!!.indexOf("."))
                                val message = ZhiboMessageBean()
                                message.msg = contents[i].url
                                message.audiotime = contents[i].audiotime
                                message.msguid = "courseid-${course.courseid}$msguid"
                                message.msgtype = "audio"
                                message.audioid = ""
                                message.listentime = ""
                                message.alllisten = "Y"
                                message.isfree = "Y"
                                msgList.add(message)
                            }
                        }
                    } else {
                        // For non-ppt types only the first content is used, and only when its url
                        // is not empty.
                        if(contents!!.size > 0) {
                            if(!StringUtils.isEmptyOrNull(contents[0].url)) {
                                url = contents[0].url
                                time = contents[0].audiotime
                                val msguid = url?.let { it.substring(it.indexOf("/") + 1, it.indexOf(".")) }
                                val message = ZhiboMessageBean()
                                message.msg = url
                                message.audiotime = time
                                message.msguid = "courseid-${course.courseid}$msguid"
                                message.msgtype = "audio"
                                msgList.add(message)
                            }
                        }
                    }
                    // Playback starts only when a url was found and its time is not "0"; otherwise
                    // it just logs.
                    if(!StringUtils.isEmptyOrNull(url) && "0" != time) {
                        // The sync call and the cache writes all happen before sendAction. The
                        // cache entries use the same "courseid:<id>" key that the isPlaying and
                        // isCurrentPlaying checks use.
                        ServerApi.syncListenPurchase(this@DownloadDetailActivity, "2", "", course.courseid)
                        AppCacheStore.saveUserLiveData(course.courseid)

                        AppCacheStore.saveCurrAudioName("courseid:${course.courseid}", url)
                        AppCacheStore.saveAudioPosition("courseid:${course.courseid}", 0, "")
                        AppCacheStore.saveLiveDataContent("courseid:${course.courseid}", JsonParser.toJson(msgList))
                        AppCacheStore.saveLiveBean("courseid:${course.courseid}", courseimg, course.coursename, course.courseroomid, StringUtils.formatSecondsColon(time), 0)

                        val bundle = Bundle()
                        bundle.putString("liveuid", "courseid:${course.courseid}")
                        bundle.putString("trainid", "")
                        bundle.putString("memberid", "")
                        bundle.putString("url", url)
                        bundle.putString("coursename", course.coursename)
                        // Non-ppt courses send -1 as the position; ppt courses send the saved or
                        // defaulted slide index.
                        if("ppt" != course.type){
                            bundle.putInt("position", -1)
                        } else {
                            bundle.putInt("position", lastposition)
                        }
                        PlayService.sendAction(this@DownloadDetailActivity, "action_pauseorcontinue", bundle)
                    } else {
                        LogUtil.i("暂无可播放语音")
                    }
                }
            }
        }
    }

    /**
     * 删除已下载文件
     */
    fun deleteDownloadedFiles() {
        // For each course in deleteList, deletes its downloaded files from the user's download
        // directory, then removes the course's content rows and course row for the current user.
        deleteList!!.forEach { course->
            course.contents!!.forEach {
                // Names the file as video for video course rooms and "newvideo" types; every other
                // type, including "video", uses the audio name.
                val fileName = if(("courseroom" == course.type && "1" == course.isvideo) || "newvideo" == course.type) {
                    StringUtils.buildFileName(it.fileurl, "video")
                } else {
                    StringUtils.buildFileName(it.fileurl, "audio")
                }
                val directory = FileDirs.getUserDownloadDirectory(this@DownloadDetailActivity)
                val file = File(directory, fileName)
                if(file.exists()) {
                    file.delete()
                }
            }
            // greenDAO bulk deletes that leave any already-loaded entities in its session cache in
            // place.
            ContentQueryHolder.contentQuery()?.where(
                    CourseContentModelDao.Properties.Courseid.eq(course.courseid),
                    CourseContentModelDao.Properties.Userid.eq(getUserid())
            )?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            ContentQueryHolder.innerCourseQuery()?.where(
                    CourseInnerModelDao.Properties.Courseid.eq(course.courseid),
                    CourseInnerModelDao.Properties.Userid.eq(getUserid())
            )?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        }
        // The adapter drops the deleted rows before deleteList is cleared, and the header count is
        // then read from the adapter.
        mListAdapter?.removeItems(deleteList!!)
        deleteList?.clear()
        findViewById<TextView>(R.id.tv_course_header)?.text = "已下载${mListAdapter?.itemCount}节"
        findViewById<ImageView>(R.id.iv_detail_all_choose).setImageResource(R.mipmap.choose_knowledge_nor)
        findViewById<BorderTextView>(R.id.btv_delete)?.setContentColorResource("#b4b4b4")
        findViewById<TextView>(R.id.tv_detail_choose).text = ""
        // Once the last row is gone, it switches the view state and hides the header action,
        // matching the empty case in initData.
        if(mListAdapter!= null && mListAdapter!!.itemCount == 0){
            findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
            findViewById<TextView>(R.id.tv_course_header_right)?.visibility = View.INVISIBLE
        }
        // Posts a refresh event so any subscriber can react to this deletion.
        EventBus.getDefault().post(RefreshEvent2(true, "deleteMulDownload"))
    }

    /**
     * 查看课程详情
     */
    fun getCourseRoomDetail() {
        // The request body carries the user id, the course room id and an ordering key.
        val requestMap = JSONObject()
        requestMap.put(IntentKeys.KEY_USERID, getUserid());
        requestMap.put(IntentKeys.KEY_COURSEROOMID, courseroomid);
        requestMap.put("orderby", "classification");
        ServerApi.postSignedAction("course-19", this@DownloadDetailActivity, requestMap.toString(), object :
                ResponseCallback {
            override fun onSuccess(arg:String?) {
                //成功
                if(!StringUtils.isEmptyOrNull(arg)){
                    val courseRoomDetail = JsonParser.fromJson(arg, Course01::class.java)
                    // Flattens sections into one course list. Only the first course of a section
                    // whose title is not blank gets titleParent. For example, a section "A" with
                    // three courses sets it on courselist[0] alone.
                    courseRoomDetail?.sectionlist?.indices!!.forEach { sectionNumber ->
                        courseRoomDetail.sectionlist[sectionNumber].courselist.indices.forEach { chapterNumber ->
                            val courseInfo =courseRoomDetail.sectionlist[sectionNumber].courselist[chapterNumber]
                            if(!StringUtils.isWhitespace(courseRoomDetail.sectionlist[sectionNumber].sectiontitle)) {
                                if(chapterNumber == 0) {
                                    courseInfo.titleParent = courseRoomDetail.sectionlist[sectionNumber].sectiontitle
                                }
                            }

                            // Every course from the server gets itemtype "0" before it is added.
                            courseInfo.itemtype = "0"
                            netList?.add(courseInfo)
                        }
                    }
                }
                // The local list is built after the response is handled. On an empty response or
                // a failure netList stays empty and only locally stored progress is available.
                initData()
            }

            // A failed request still builds the list from local data, with netList left empty.
            override fun onFailure(arg: String?) {
                //失败
                initData()
            }
        })
    }

    /**
     * 查询已下载课程
     */
    fun initData() {
        // Lists locally stored courses for this room and user. Each one is shown only if every
        // content row has status "0", so a course with no content rows counts as finished.
        val list = ContentQueryHolder.innerCourseQuery()?.where(
            CourseInnerModelDao.Properties.Courseroomid.eq(courseroomid),
            CourseInnerModelDao.Properties.Userid.eq(getUserid())
        )?.build()?.list()
        val showList = mutableListOf<DownloadCourse>()
        list!!.forEach {
            val course = DownloadCourse()
            course.courseid = it.courseid
            course.courseroomid= it.courseroomid
            course.coursename = it.coursename
            course.img = it.img
            course.type = it.type
            course.time = it.time
            course.userid = it.userid
            course.selectable = "1"
            course.proportion= it.proportion
            val contents = ContentQueryHolder.contentsByCourseId(it.courseid)
            var finish = true
            contents!!.forEach {content->
                if("0" != content.status) {
                    finish = false
                }
            }
            // Copies the server proportion from the first netList entry with the same courseid.
            // Courses with no match keep netProportion unset.
            if(netList != null && netList!!.size > 0){
                for (newCourse in netList!!) {
                    if(it.courseid == newCourse.courseid){
                        course.netProportion = newCourse.proportion
                        break
                    }
                }
            }
            course.contents = contents
            if(finish){
                showList.add(course)
            }
        }
        // The header count uses the filtered list, not every locally stored row.
        findViewById<TextView>(R.id.tv_course_header)?.text = "已下载${showList.size}节"
        mListAdapter?.bindData(showList, courseroomid)
        // No rows hides the batch-delete action and sets state 2; otherwise state 0 replaces the
        // initial loading state.
        if(mListAdapter!= null && mListAdapter!!.itemCount == 0){
            findViewById<TextView>(R.id.tv_course_header_right)?.visibility = View.INVISIBLE
            findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
        } else {
            findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
        }
    }


    /**
     * Delivered on the main thread, so the adapter can update rows directly. It only fires while
     * the activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changePlayStatus(event: ItemStatusEvent) {
        mListAdapter?.setPlayingCourse(event.courseId, event.playing)
    }
}
