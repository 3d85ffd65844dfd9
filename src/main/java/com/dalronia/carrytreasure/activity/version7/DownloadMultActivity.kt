/*
 * Lets the user pick courses from one course room and queue them for download. onCreate sets up
 * the list and click handlers, then initData posts a request, and on status "0" setListData groups
 * courses by section title into map and marks each course from local database queries. Selection
 * lives in finalList, isAll and choosedSize, which onClick, onItemClick and startDownload all keep
 * in step with the adapter. The download button goes through a Wi-Fi confirmation and the storage
 * permission before startDownload writes room, course, content and progress records, resets the
 * selection and opens DownloadManageActivity. While registered with EventBus between onCreate and
 * onDestroy, the activity rebuilds the list or forwards progress to the adapter.
 */
package com.dalronia.carrytreasure.activity.version7

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.download.greendao.CourseInnerModelDao
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version7.DownloadMultAdapter
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.version7.DownlaodInfo
import com.dalronia.carrytreasure.bean.zhibo.CourseItemInfo
import com.dalronia.carrytreasure.bean.zhibo.CourseSectionInfo
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.carrytreasure.view.popwindow.DownloadWindow
import com.dalronia.saleshelper.R

import java.util.concurrent.ConcurrentHashMap

import kotlinx.android.synthetic.main.activity_downloadmult.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.ContentEntity
import unnamed.ContentQueryHolder
import unnamed.CourseInnerEntity
import unnamed.CourseRoomEntity
import unnamed.DensityUtil
import unnamed.DownProgressEntity
import unnamed.DownloadProgressEvent
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.Logger
import unnamed.NetworkUtils
import unnamed.OnItemClickListener
import unnamed.PermissionHelper
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

//批量下载课程
class DownloadMultActivity : BaseActivity(), View.OnClickListener, ItemClickListener{
    //下载信息
    var downInfo: DownlaodInfo? = null
    //课程室id
    var courseroomid: String? = ""
    //adapter
    var mListAdapter: DownloadMultAdapter? = null
    //是否全选
    var isAll = false
    //当前选择的章节index
    var currIndex = 0
    //当前已经下载的章节个数
    var choosedSize = 0
    //最终选择章节列表
    var finalList: MutableList<CourseItemInfo>? =  ArrayList()
    /**
     * Section titles offered in DownloadWindow; setListData puts "全部章节" at index 0, so a currIndex
     * of 0 means the combined list.
     */
    var titleList: MutableList<String>? = ArrayList()
    /**
     * Every course from every section, in section order, stored in map under "全部章节".
     */
    var courseList: MutableList<CourseItemInfo>? = ArrayList()
    /**
     * Section title to its courses; a repeated title overwrites the earlier section's list, while
     * courseList still holds the courses of both.
     */
    var map: ConcurrentHashMap<String, MutableList<CourseItemInfo>>? = ConcurrentHashMap()
    /**
     * A new window is built on each btv_course click.
     */
    var popWindown: DownloadWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloadmult)
        // Paired with unregister in onDestroy; refreshDown and refreshDownloading receive events
        // only between the two.
        EventBus.getDefault().register(this)

        // May be null when the extra is missing; it is then sent as-is in the request and used
        // as-is in the database queries.
        courseroomid = intent?.getStringExtra("courseroomid")
        tv_title.text = "批量下载"
        tv_enter.text = "我的下载"
        rl_head.visibility = View.VISIBLE

        //初始化recycleview
        xrecycleview?.layoutManager = LinearLayoutManager(this)
        mListAdapter = DownloadMultAdapter(this, this)
        xrecycleview?.adapter = mListAdapter
        xrecycleview?.setBackgroundColor(Color.parseColor("#ffffff"))
        xrecycleview?.setDefaultHeaderEnabled()
        xrecycleview?.setDefaultFooterEnabled()
        xrecycleview?.setLoadingMoreEnabled(false)
        xrecycleview?.setPullRefreshEnabled(false)
        xrecycleview?.isRefreshing = false

        tv_enter.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        btv_download.setOnClickListener(this)
        iv_all_choose.setOnClickListener(this)
        tv_all_choose.setOnClickListener(this)
        tv_choose.setOnClickListener(this)
        btv_course.setOnClickListener(this)


        // Both initData callbacks set the state back to 0, on success and on failure.
        multiStateView?.setViewState(3)
        //查询数据
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    fun initData(){
        val jsonObject = JSONObject()
        jsonObject.put("userid",getUserid())
        jsonObject.put(IntentKeys.COURSEROOM_ID,courseroomid)
        // The body carries the user id and the course room id, and a non-empty result is parsed
        // into DownlaodInfo.
        ServerApi.postSignedAction("course-39", this,jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(result: String?) {
                multiStateView?.viewState = 0
                if(!StringUtils.isEmptyOrNull(result)){
                    downInfo = JsonParser.fromJson(
                        result,
                        DownlaodInfo::class.java
                    )
                    // Only status "0" fills the list; any other status shows msg when present, and
                    // an empty result leaves the list unchanged.
                    if("0" == downInfo?.status){

                        setListData(downInfo?.sectionList)

                    }else{
                        downInfo?.msg?.let { ToastUtils.show(it) }
                    }
                }

            }

            override fun onFailure(error: String?) {
                multiStateView?.viewState = 0
            }
        })
    }

    override fun onClick(view: View?) {
        // A fast second click is dropped for every button handled below.
        if (ClickUtils.isFastDoubleClick()) {//防止快速点击
            return
        }
        when(view?.id){
            R.id.iv_back -> {
                finish()
            }

            //查看已下载
            R.id.tv_enter -> {
                AnkoInternals.internalStartActivity(
                    this,
                    DownloadManageActivity::class.java,
                    arrayOf()
                )
            }

            R.id.btv_course -> {
                popWindown = DownloadWindow(this, currIndex,titleList,
                    object : OnItemClickListener {
                        override fun onItemClick(pos: Int, any: Any) {
                            // Remembered so the next popup opens with this entry selected.
                            currIndex = pos
                            val title = any as String

                            btv_course?.text = title
                            val clist = map?.get(title)

                            // clist is null only for a title that is missing from map; setListData
                            // fills titleList and map together, so the titles agree.
                            for (courseitem in clist!!){
                                // onItemClick adds an item whose selectstatus is "1" and removes
                                // it otherwise, so setting "0" here keeps the item's state in line
                                // with its presence in finalList.
                                if (finalList!!.contains(courseitem)){
                                    courseitem.selectstatus = "0"
                                }
                            }

                            // After this, the adapter's itemCount is the size of this section,
                            // which onItemClick compares against finalList.
                            mListAdapter?.setData(clist)
                            tv_sumnum.text = "共" + mListAdapter?.itemCount + "节"
                            setMaxWidth()
                        }
                    })

                val isShowing = popWindown!!.isShowing
                if(isShowing){
                    popWindown?.dismiss()
                }else{
                    popWindown?.showAsDropDown(view)
                }
            }

            R.id.btv_download -> {
                // Nothing happens when no course is chosen.
                if(finalList?.size == 0){
                    return
                }
                //判断是否是wifi网络
                val isWifi = NetworkUtils.isWifiConnected(this)
                // Both paths pass the same finalList object, and startDownload later clears it
                // through the field.
                if (isWifi) {
                    requestStoragePermission(finalList)
                } else {
                    ConfirmPopup().show(this,"网络为非WIFI网络，您是否确定下载?","",true,"确定", true,"取消", callback = object: ConfirmPopup.ConfirmCallback{
                        override fun onConfirm() {
                            requestStoragePermission(finalList)
                        }
                    })
                }
            }

            R.id.iv_all_choose,R.id.tv_all_choose,R.id.tv_choose -> {
                // The select-all toggle rebuilds finalList from scratch each time.
                finalList?.clear()
                //是否全选
                isAll = !isAll
                if(isAll){

                    mListAdapter?.toggleSelect("")
                    iv_all_choose.setImageResource(R.mipmap.choose_knowledge_sel)

                    //最终选择列表添加章节列表
                    finalList?.addAll(mListAdapter?.getData()!!.filter { "2" != it.selectstatus && 6 != it.downstatus })
                    btv_download?.setContentColorResource("#ff6435")
                    var filesize: Long = 0
                    for (item in finalList!!){
                        // Throws if a chosen item's filesize is null or not a whole number.
                        filesize += item.filesize?.toLong()!!
                    }
                    // E.g. sizes "1024" and "2048" sum to 3072 bytes before formatting.
                    tv_choose.text = "已选择" + finalList?.size + "节，共" + FileUtil.formatFileSize(filesize, true) + ""
                }else{
                    mListAdapter?.selectAll()
                    iv_all_choose.setImageResource(R.mipmap.choose_knowledge_nor)
                    btv_download?.setContentColorResource("#b4b4b4")
                    tv_choose.text = ""
                }
            }
        }
    }

    override fun onItemClick(pos: Int, any: Any, childPos: View) {
        val item: CourseItemInfo = any as CourseItemInfo
        // Downloaded is checked before queued, so an item that is both gets the downloaded
        // message.
        if(6 == item.downstatus){
            ToastUtils.show("课程已下载")
        }else if("2" == item.selectstatus){
            ToastUtils.show("已加入下载列表")
        }else{
            // finalList is updated from the value before the adapter is told to toggle this
            // course.
            if("1" == item.selectstatus){
                finalList?.add(item)
            }else{
                finalList?.remove(item)
            }

            mListAdapter?.toggleSelect(item.courseid)

            if(finalList?.size==0){
                btv_download?.setContentColorResource("#b4b4b4")
                tv_choose.text = ""
                isAll = false
                iv_all_choose.setImageResource(R.mipmap.choose_knowledge_nor)
            }else{
                // All-selected when the chosen count equals the shown count minus choosedSize;
                // e.g. 12 shown, 4 stored, 8 chosen gives true. choosedSize counts the whole room,
                // even when only one section is shown.
                val isAllSelx = finalList?.size == mListAdapter?.itemCount!!-choosedSize
                if(isAllSelx){
                    isAll = true
                    iv_all_choose.setImageResource(R.mipmap.choose_knowledge_sel)
                }else{
                    isAll = false
                    iv_all_choose.setImageResource(R.mipmap.choose_knowledge_nor)
                }
                btv_download?.setContentColorResource("#ff6435")
                var filesize: Long = 0
                // Same sum as in onClick, redone over the whole of finalList after each change.
                for (item2 in finalList!!){
                    filesize += item2.filesize?.toLong()!!
                }
                tv_choose.text = "已选择" + finalList?.size + "节，共" + FileUtil.formatFileSize(filesize, true) + ""
            }
        }
    }

    //解析章节列表
    fun setListData(list : List<CourseSectionInfo>?){
        // Clearing first lets refreshDown call this again on the cached sections; finalList is not
        // cleared here.
        titleList?.clear()
        courseList?.clear()
        map?.clear()
        mListAdapter?.clear()
        //查询已添加的课程
        val storedCourses: MutableList<CourseInnerEntity>? = ContentQueryHolder.queries.innerBuilder()
            ?.where(
                CourseInnerModelDao.Properties.Courseroomid.eq(courseroomid),
                CourseInnerModelDao.Properties.Userid.eq(getUserid())
            )?.build()?.list()

        // Count of stored course records for this room and user; throws if the query returns null.
        choosedSize = storedCourses?.size!!

        // Throws if sectionList is null.
        for (i in list!!.indices){
            val item = list[i]
            val title = item.sectiontitle
            var clist = item.courselist
            // Sections with an empty title or no courses are not offered in the popup, but their
            // courses still go into courseList below.
            if(!StringUtils.isEmptyOrNull(title) && item.courselist.size > 0){
                titleList?.add(title)
                map?.put(title,clist)
            }

            for (course in clist){
                // A ppt course's size becomes the sum of its pages; e.g. pages "100" and "250"
                // give "350".
                if(course.pptlist != null && course.pptlist!!.size > 0){
                    var fileSiz: Long = 0
                    for (ppt in course.pptlist!!){
                        fileSiz += ppt.filesize?.toLong()!!
                    }
                    course.filesize = fileSiz.toString()
                }
                // downstatus becomes 6 only when at least one stored content exists and every one
                // has status "0"; none or null leaves downstatus as it was.
                val courseContents: MutableList<ContentEntity>? = ContentQueryHolder.queries.findContents(course.courseid)
                if (courseContents != null) {
                    if (courseContents.isNotEmpty()){
                        var allDown : Boolean = true
                        for (item in courseContents){
                            if("0" != item.status){
                                allDown = false
                            }
                        }
                        if(allDown){
                            course.downstatus = 6
                        }
                    }
                }
                // Each course is reset to "1", then set to "2" if a stored course record has the
                // same courseid, so a rebuild drops any earlier selection state.
                course.selectstatus = "1"
                for (courseinner in storedCourses){
                    if(course.courseid == courseinner.courseid){
                        course.selectstatus = "2"
                        break
                    }
                }
            }
            courseList?.addAll(clist)
        }

        // Inserted first and mapped to courseList, so the first popup entry shows every course.
        titleList?.add(0,"全部章节")
        map?.put("全部章节",courseList!!)
        mListAdapter?.setData(courseList)
        tv_sumnum.text = "共" + mListAdapter?.itemCount + "节"
        setMaxWidth()
    }
    /**
     * Caps btv_course at screen width minus 50dp minus tv_sumnum's width; e.g. 1080px, 50dp at
     * density 3 (150px) and 200px give 730px. measuredWidth is from the last measure pass, taken
     * before tv_sumnum is laid out again with its new text.
     */
    fun setMaxWidth(){
        val w = DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(
            this,
            50F
        ) - tv_sumnum.measuredWidth
        btv_course.maxWidth = w
    }

    /**
     * The parameter shadows the field of the same name.
     */
    private fun requestStoragePermission(finalList: MutableList<CourseItemInfo>?){
        PermissionHelper.requester.requestStorageIfNeeded(this, object: PermissionHelper.ResultCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    startDownload(finalList)
                } else {
                    ToastUtils.show("下载需要开启手机存储权限")
                }
            }
        })
    }

    private fun startDownload(finalList: MutableList<CourseItemInfo>?){
        // The adapter is marked before any record is written.
        mListAdapter?.markSelected(finalList!!)

        //课程室是否存在
        val roomquery = ContentQueryHolder.queries.findRooms(courseroomid)
        // A room record is written only when none exists; count is the adapter's itemCount now,
        // which is one section's size if a section is shown.
        if (roomquery == null || roomquery.size == 0){
            //课程室
            val courseRoom = CourseRoomEntity()
            courseRoom.userid = getUserid()
            courseRoom.shareimg = downInfo?.shareimg
            courseRoom.title = downInfo?.title
            courseRoom.courseroomid = downInfo?.courseroomid
            courseRoom.count = mListAdapter?.itemCount?.toString()
            AppApplication.getApp().modelDao?.insertArray(courseRoom)
        }


        val courseInnerList: MutableList<CourseInnerEntity> = ArrayList()
        for (item in finalList!!) {
            //章节
            val courseInner = CourseInnerEntity()
            courseInner.courseroomid = downInfo?.courseroomid
            courseInner.courseid = item.courseid
            courseInner.audiotime = item.audiotime
            courseInner.title = item.title
            courseInner.filesize = item.filesize
            courseInner.userid = getUserid()
            // "ppt" when the course has at least one page, otherwise the course's own coursetype.
            var coursetype : String? = ""
            if(item.pptlist != null){
                if(item.pptlist!!.size > 0){
                    coursetype = "ppt"
                }else{
                    coursetype = item.coursetype
                }
            }else{
                coursetype = item.coursetype
            }

            courseInner.coursetype = coursetype
            courseInner.filetype = item.filetype
            courseInner.roomusername = item.roomusername
            courseInnerList.add(courseInner)

            // A ppt course gets one content and one progress record per page, with status "3" and
            // progress "0"; any other course gets one of each with an empty audioid.
            if (item.pptlist != null && item.pptlist!!.size > 0){
                val contents: MutableList<ContentEntity> = ArrayList()
                val progressList: MutableList<DownProgressEntity> = ArrayList()
                for (ppt in item.pptlist!!){
                    val contentEntity= ContentEntity()
                    contentEntity.courseid = item.courseid
                    contentEntity.audioid = ppt.audioid
                    contentEntity.type = "ppt"
                    contentEntity.filesize = ppt.filesize
                    contentEntity.fileurl = ppt.fileurl
                    contentEntity.status = "3"
                    contentEntity.audiotime = ppt.audiotime
                    contentEntity.imgurl = ppt.imgurl
                    contentEntity.userid = getUserid()
                    contentEntity.createTime = System.currentTimeMillis()
                    contents.add(contentEntity)

                    val progress = DownProgressEntity()
                    progress.userid = getUserid()
                    progress.courseid = item.courseid
                    progress.audioid = ppt.audioid
                    progress.fileurl = ppt.fileurl
                    progress.filesize = ppt.filesize
                    progress.progress = "0"
                    progress.type = "ppt"
                    progressList.add(progress)
                }
                AppApplication.getApp().contentModelDao?.insertList(contents)
                AppApplication.getApp().progressDao.insertList(progressList)
            }else{


                // type
                var type = item.coursetype

                // "audio" is stored as "oneaudio"; other types are kept unchanged.
                if("audio" == item.coursetype){
                    type = "oneaudio"
                }

                //单一内容
                val contentEntity = ContentEntity()
                contentEntity.courseid = item.courseid
                contentEntity.audioid = ""
                contentEntity.type = type
                contentEntity.filesize = item.filesize
                contentEntity.fileurl = item.fileurl
                contentEntity.status = "3"
                contentEntity.audiotime = item.audiotime
                contentEntity.imgurl = ""
                contentEntity.userid = getUserid()
                contentEntity.createTime = System.currentTimeMillis()
                AppApplication.getApp().contentModelDao?.insertArray(contentEntity)

                val progress = DownProgressEntity()
                progress.userid = getUserid()
                progress.courseid = item.courseid
                progress.audioid = ""
                progress.fileurl = item.fileurl
                progress.filesize = item.filesize
                progress.progress = "0"
                progress.type = type
                AppApplication.getApp().progressDao.insertArray(progress)
            }
        }
        // Course records are inserted after every content and progress record.
        AppApplication.getApp().innerModelDao?.insertList(courseInnerList)
        // Raising choosedSize keeps the all-selected check in onItemClick excluding the courses
        // just queued.
        choosedSize += finalList.size
        // Clears the field, which is the same list passed in from onClick, after the loop has
        // finished with it.
        this.finalList?.clear()
        btv_download?.setContentColorResource("#b4b4b4")
        tv_choose.text = ""
        isAll = false
        iv_all_choose.setImageResource(R.mipmap.choose_knowledge_nor)

        // Opens the download manager with page 1.
        AnkoInternals.internalStartActivity(
            this,
            DownloadManageActivity::class.java,
            arrayOf("page" to 1)
        )
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDown(refreshEvent: RefreshEvent2) {
        // Only a successful "deleteMulDownload" event rebuilds the list from the cached downInfo,
        // without a new request.
        if(refreshEvent.isSuccess){
            if("deleteMulDownload" == refreshEvent.type){
                setListData(downInfo?.sectionList)
            }
        }
    }

    //实时更新已经下载好的列表项
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDownloading(downevent: DownloadProgressEvent?) {
        if (downevent == null) return
        val status = downevent.status

        Logger.log("DownloadProgress","downloadmul_type =====" + downevent.status)
        // Status 6 is rewritten to 5 on the event object itself before the adapter sees it.
        if(status != null && status == 6){
            downevent.status = 5
        }
        mListAdapter?.updateProgress(downevent)
    }


}
