/*
 * Shows a course room's lessons grouped by section, lets the user tick lessons, and saves the
 * chosen ones as pending downloads in local database tables before opening the download manager
 * page. The server response from requestCourseData goes through fillSectionData, which works out
 * each lesson's size and status from local records and hands the list to the adapter. The section
 * popup swaps the adapter's list, while onItemClick and the select-all handler keep
 * selectedCourses, the all-selected icon and the footer text in step. The download button checks
 * Wi-Fi, then storage permission, then calls saveDownloadTasks. EventBus subscription starts in
 * initViews and ends in onDestroy.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.download.greendao.CourseInnerModelDao
import com.dalronia.carrytreasure.activity.version7.DownloadManageActivity
import com.dalronia.carrytreasure.adapter.version7.DownloadMultAdapter
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.version7.DownlaodInfo
import com.dalronia.carrytreasure.bean.zhibo.CourseItemInfo
import com.dalronia.carrytreasure.bean.zhibo.CourseSectionInfo
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.popwindow.DownloadWindow
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject
import unnamed.AppCacheStore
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

/**
 * Course download chooser fragment.
 *
 * Lets the user pick the sections/lessons they want to download and then queues
 * the selected courses.
 */
class DownloadCourseFragment : Fragment(), View.OnClickListener, ItemClickListener {
    /**
     * Last parsed server response; saveDownloadTasks reads its room fields and refreshDown
     * rebuilds the list from its sectionList without a new request.
     */
    var downloadInfo: DownlaodInfo? = null
    var adapter: DownloadMultAdapter? = null
    /**
     * True while the select-all icon shows as selected; every path that empties selectedCourses
     * resets it to false.
     */
    var allChecked = false
    var downloadWindow: DownloadWindow? = null
    /**
     * Position of the section last picked in the popup, passed back to DownloadWindow so the popup
     * opens on that section.
     */
    var selectedIndex = 0
    /**
     * Number of this room's lessons already in the local course table for the current user.
     * onItemClick subtracts it from the adapter count to decide when everything selectable is
     * ticked. Null after saveDownloadTasks gets a null list.
     */
    var totalCount: Int? = 0
    var courseRoomId: String? = ""
    /**
     * Popup entries; fillSectionData puts the all-sections entry at index 0 ahead of the real
     * section titles.
     */
    var sectionTitles: MutableList<String>? = ArrayList()
    /**
     * Every lesson of every section in server order, also stored under the all-sections key of
     * sectionCourses.
     */
    var allCourses: MutableList<CourseItemInfo>? = ArrayList<CourseItemInfo>()
    /**
     * Lessons the user has ticked and not yet queued; it is cleared after saving and at each
     * select-all toggle.
     */
    var selectedCourses: MutableList<CourseItemInfo>? = ArrayList<CourseItemInfo>()
    /**
     * Maps a section title to its lessons, so the popup can swap the adapter list by the title it
     * returns.
     */
    var sectionCourses: ConcurrentHashMap<String, List<CourseItemInfo>>? = ConcurrentHashMap()
    /**
     * Rebuilds all lists from the server sections and sets each lesson's flags. selectstatus
     * becomes "2" when a course record for this room and user already exists, and "1" otherwise.
     * downstatus becomes 6 when every content row for the lesson has down state "0". The lists are
     * cleared first, so repeated calls from refreshDown do not duplicate entries. The list
     * argument must not be null.
     */
    fun fillSectionData(list: List<CourseSectionInfo>?) {
        sectionTitles?.clear()
        allCourses?.clear()
        sectionCourses?.clear()
        adapter?.clear()
        // Reads this room's already queued courses for the current user; their count seeds
        // totalCount and their ids mark lessons as "2".
        val modelDaoBuilder = ContentQueryHolder.courseInnerQueryBuilder()
        val alreadyDownList = modelDaoBuilder?.where(
            CourseInnerModelDao.Properties.Courseroomid.eq(courseRoomId),
            CourseInnerModelDao.Properties.Userid.eq(AppCacheStore.getUserId())
        )?.build()?.list()
        // With no query result the method stops after the clears above, so the adapter is left
        // empty and the count text is not updated.
        if (alreadyDownList == null) {
            return
        }
        totalCount = alreadyDownList.size
        for (i in list!!.indices) {
            val tmps = list[i]
            val title = tmps.sectiontitle
            val sectionCourseList = tmps.courselist
            // Only sections with a non-empty title and at least one lesson get a popup entry. The
            // status loop and allCourses still take the lessons of every section.
            if (!StringUtils.isEmptyOrNull(title) && tmps.courselist.size > 0) {
                sectionTitles?.add(title)
                sectionCourses?.put(title, sectionCourseList)
            }
            // 设置每节课的状态
            for (j in sectionCourseList.indices) {
                val infoTmp = sectionCourseList[j]
                // 计算ppt的总大小
                val pptList = infoTmp.pptlist
                // For PPT lessons the lesson filesize is replaced by the sum of its slide sizes;
                // slides with a null size are skipped. Example: slides "100", "200" and null give
                // filesize "300".
                if (pptList != null && pptList.size > 0) {
                    var sumPPTSize: Long? = 0.toLong()
                    for (k in pptList.indices) {
                        val pptInfoTmp = pptList[k]
                        pptInfoTmp.filesize?.toLong()?.let { sumPPTSize = sumPPTSize?.plus(it) }
                    }
                    infoTmp.filesize = sumPPTSize.toString()
                }
                // Lessons with no stored content rows keep the downstatus sent by the server. One
                // row with a state other than "0" is enough to keep the lesson from being marked
                // 6.
                val downProList: List<ContentEntity>? = ContentQueryHolder.contentsByCourseId(infoTmp.courseid)
                if (downProList != null && downProList.size > 0) {
                    var isAllOk = true
                    for (k in downProList.indices) {
                        val tmp = downProList[k]
                        if ("0" != tmp.getDownState()) {
                            isAllOk = false
                        }
                    }
                    if (isAllOk) {
                        infoTmp.downstatus = 6
                    }
                }
                // Reset to "1" on every rebuild, so any earlier "0" selection marker is dropped
                // before the queued check runs.
                infoTmp.selectstatus = "1"
                // Linear match on course id against the queued records; the first match marks the
                // lesson and ends the search.
                for (k in alreadyDownList.indices) {
                    val temp = alreadyDownList[k]
                    if (infoTmp.courseid == temp.getCourseId()) {
                        infoTmp.selectstatus = "2"
                        break
                    }
                }
            }
            allCourses?.addAll(sectionCourseList)
        }
        // The all-sections entry is added last but inserted at index 0, so it is the first popup
        // item and maps to the full lesson list.
        sectionTitles?.add(0, "全部章节")
        val all = allCourses
        if (all != null) {
            sectionCourses?.put("全部章节", all)
        }
        // The adapter starts on the full list, which matches the popup's initial selectedIndex of
        // 0.
        adapter?.setData(allCourses)
        val tvsumnum = requireView().findViewById<TextView>(R.id.tv_sumnum)
        tvsumnum.setText("共" + adapter?.getItemCount() + "节")
        // Runs after the count text changes, because the maximum title width depends on the count
        // view's measured width.
        updateCourseTitleWidth()
    }

    /**
     * Limits the section title button to the screen width minus 50dp minus the count text's width.
     * Example: a 1080px screen, 150px for 50dp and a 200px count give 730px. Before the count view
     * is measured its width reads 0.
     */
    fun updateCourseTitleWidth() {
        val max = DensityUtil.getScreenWidth(activity) - DensityUtil.dp2px(activity, 50.0f) -
            requireView().findViewById<TextView>(R.id.tv_sumnum).getMeasuredWidth()
        requireView().findViewById<BorderTextView>(R.id.btv_course).setMaxWidth(max)
    }

    /**
     * Writes the chosen lessons into the local tables that drive downloading. It creates a room
     * row if none exists, then one course row per lesson, plus content and progress rows (one per
     * slide for PPT lessons, one for the file otherwise). It then resets the selection UI and
     * opens DownloadManageActivity on page 1. It is reached only through
     * downloadWithStoragePermission after storage access is granted.
     */
    fun saveDownloadTasks(downloadinglist: MutableList<CourseItemInfo>?) {
        if (downloadinglist != null) {
            // Passes the chosen lessons to the adapter's markSelected before any database write.
            adapter?.markSelected(downloadinglist)
        }
        // 判断课程房间表里是否存在,不存在插入
        val tableInfos = ContentQueryHolder.courseRoomsById(courseRoomId)
        if (tableInfos == null || tableInfos.size == 0) {
            val courseroom = CourseRoomEntity()
            courseroom.setUserId(AppCacheStore.getUserId())
            courseroom.setShareImg(downloadInfo?.shareimg)
            courseroom.setTitle(downloadInfo?.title)
            courseroom.setCourseRoomId(downloadInfo?.courseroomid)
            // Course count is the adapter's current item count, so it counts only the section
            // shown when the room row is first created.
            courseroom.setCourseCount(adapter?.getItemCount()?.toString())
            val daoMaster = AppApplication.getApp().modelDao
            daoMaster?.saveEntities(courseroom)
        }

        val courseInnerList: MutableList<CourseInnerEntity> = ArrayList()
        if (downloadinglist != null) {
            for (i in downloadinglist.indices) {
                val tmps = downloadinglist[i]
                val courseinfo = CourseInnerEntity()
                courseinfo.setCourseRoomId(downloadInfo?.courseroomid)
                courseinfo.setCourseId(tmps.courseid)
                courseinfo.setAudioTime(tmps.audiotime)
                courseinfo.setTitle(tmps.title)
                courseinfo.setFileSize(tmps.filesize)
                courseinfo.setUserId(AppCacheStore.getUserId())
                // A lesson with slides is stored with course type "ppt" whatever its server
                // coursetype is; the same test chooses the per-slide branch below.
                val ctype: String?
                if (tmps.pptlist != null && tmps.pptlist!!.size > 0) {
                    ctype = "ppt"
                } else {
                    ctype = tmps.coursetype
                }
                courseinfo.setCourseType(ctype)
                courseinfo.setFileType(tmps.filetype)
                courseinfo.setRoomUserName(tmps.roomusername)
                courseInnerList.add(courseinfo)

                // PPT lessons get one content row and one progress row per slide, keyed by course
                // id and the slide's audio id, and each list is saved in a single batch.
                if (tmps.pptlist != null && tmps.pptlist!!.size > 0) {
                    val contentList: MutableList<ContentEntity> = ArrayList()
                    val downProgressList: MutableList<DownProgressEntity> =
                        ArrayList()
                    var j = 0
                    while (j < tmps.pptlist!!.size) {
                        val content = ContentEntity()
                        content.setCourseId(tmps.courseid)
                        content.setAudioId(tmps.pptlist!!.get(j).audioid)
                        content.setDownloadType("ppt")
                        content.setFileSize(tmps.pptlist!!.get(j).filesize)
                        content.setFileUrl(tmps.pptlist!!.get(j).fileurl)
                        // New content rows start with status "3" and progress rows with progress
                        // "0" in both branches.
                        content.setStatus("3")
                        content.setAudioTime(tmps.pptlist!!.get(j).audiotime)
                        content.setImgUrl(tmps.pptlist!!.get(j).imgurl)
                        content.setUserId(AppCacheStore.getUserId())
                        content.setCreateTime(System.currentTimeMillis())
                        contentList.add(content)

                        val progressEntity = DownProgressEntity()
                        progressEntity.setUserId(AppCacheStore.getUserId())
                        progressEntity.setCourseId(tmps.courseid)
                        progressEntity.setAudioId(tmps.pptlist!!.get(j).audioid)
                        progressEntity.setFileUrl(tmps.pptlist!!.get(j).fileurl)
                        progressEntity.setFileSize(tmps.pptlist!!.get(j).filesize)
                        progressEntity.setProgress("0")
                        progressEntity.setDownloadType("ppt")
                        downProgressList.add(progressEntity)
                        j++
                    }
                    val contentModelDao = AppApplication.getApp()
                        .contentModelDao
                    contentModelDao?.saveList(contentList)
                    val downloadProgressDao = AppApplication.getApp()
                        .progressDao
                    downloadProgressDao.saveList(downProgressList)
                } else {
                    // A non-PPT audio lesson is stored with download type "oneaudio" instead of
                    // "audio". The content row and the progress row get the same type.
                    var downloadType = tmps.coursetype
                    if ("audio" == downloadType) {
                        downloadType = "oneaudio"
                    }
                    val newModel = ContentEntity()
                    newModel.setCourseId(tmps.courseid)
                    // Single-file lessons use an empty audio id, since their one row covers the
                    // whole lesson file.
                    newModel.setAudioId("")
                    newModel.setDownloadType(downloadType)
                    newModel.setFileSize(tmps.filesize)
                    newModel.setFileUrl(tmps.fileurl)
                    newModel.setStatus("3")
                    newModel.setAudioTime(tmps.audiotime)
                    newModel.setImgUrl("")
                    newModel.setUserId(AppCacheStore.getUserId())
                    newModel.setCreateTime(System.currentTimeMillis())
                    val contentModelDao = AppApplication.getApp()
                        .contentModelDao

                    contentModelDao?.saveEntities(newModel)

                    // downProgress
                    val progressEntity = DownProgressEntity()
                    progressEntity.setUserId(AppCacheStore.getUserId())
                    progressEntity.setCourseId(tmps.courseid)
                    progressEntity.setAudioId("")
                    progressEntity.setFileUrl(tmps.fileurl)
                    progressEntity.setFileSize(tmps.filesize)
                    progressEntity.setProgress("0")
                    progressEntity.setDownloadType(downloadType)
                    val downloadProgressDao = AppApplication.getApp()
                        .progressDao
                    downloadProgressDao.saveEntities(progressEntity)
                }
            }
        }
        // Course rows are saved in one batch after the loop, after every content and progress row
        // has been written.
        AppApplication.getApp().innerModelDao?.saveList(courseInnerList)
        // Adds the newly queued lessons to totalCount so the all-selected check in onItemClick
        // keeps subtracting them. Example: 3 queued plus 2 new gives 5.
        if (downloadinglist != null) {
            totalCount = totalCount?.plus(downloadinglist.size)
        } else {
            totalCount = null
        }
        // Clears the selection and resets the download button color, the summary text and the
        // select-all icon to their empty state.
        selectedCourses?.clear()
        val btv = requireView().findViewById<BorderTextView?>(R.id.btv_download)
        if (btv != null) {
            btv.setContentColorResource("#b4b4b4")
        }
        requireView().findViewById<TextView>(R.id.tv_choose).setText("")
        allChecked = false
        requireView().findViewById<ImageView>(R.id.iv_all_choose)
            .setImageResource(R.mipmap.choose_knowledge_nor)
        // The download page opens only while the fragment is attached to an activity; the "page"
        // extra is 1.
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            // 跳转到下载列表页
            AnkoInternals.internalStartActivity(
                fragmentActivity,
                DownloadManageActivity::class.java,
                arrayOf<Pair<String, Any?>>("page" to 1)
            )
        }
    }

    /**
     * Handles the download button, the section button and the three select-all views; ClickUtils
     * drops clicks that come too soon after the previous one.
     */
    override fun onClick(view: View?) {
        if (ClickUtils.isFastClick()) {
            return
        }
        when (view?.id) {
            R.id.btv_download -> {
                // 开始下载
                val courses = selectedCourses
                // An empty selection does nothing. Off Wi-Fi, the download goes ahead only after
                // the user confirms the popup.
                if (courses?.size == 0) {
                    return
                }
                //下载前的网络判断
                if (!NetworkUtils.isWifi(activity)) {
                    ConfirmPopup().show(
                        activity,
                        "网络为非WIFI网络，您是否确定下载?",
                        "",
                        true, "确定",
                        true, "取消",
                        object : ConfirmPopup.ConfirmCallback {
                            override fun onConfirm() {
                                downloadWithStoragePermission(courses)
                            }
                        })
                } else {
                    downloadWithStoragePermission(courses)
                }
            }

            // A new DownloadWindow is built on each click with the current selectedIndex and
            // section titles. Picking an item changes the section and rebinds the adapter to that
            // section's lessons.
            R.id.btv_course -> {
                downloadWindow = DownloadWindow(
                    requireActivity(),
                    selectedIndex,
                    sectionTitles,
                    object : OnItemClickListener {
                        override fun onItemClick(position: Int, item: Any) {
                            selectedIndex = position
                            val selTitle = item as String
                            val course =
                                requireView().findViewById<BorderTextView?>(R.id.btv_course)
                            if (course != null) {
                                course.setText(selTitle)
                            }
                            // 如果课程已在选中列表里,则改变它的状态
                            val courseInfoList: List<CourseItemInfo>? =
                                sectionCourses?.get(selTitle)
                            if (courseInfoList != null) {
                                for (i in courseInfoList.indices) {
                                    val tmp = courseInfoList[i]
                                    // Lessons that are already in selectedCourses get selectstatus
                                    // "0", so their selection shows again in the new section list.
                                    // selectedCourses itself is not changed by switching sections.
                                    if (selectedCourses != null && selectedCourses!!.contains(
                                            tmp
                                        )
                                    ) {
                                        tmp.selectstatus = "0"
                                    }
                                }
                            }
                            // The cast works because sectionCourses holds the server lists and
                            // allCourses, which are passed straight to the adapter.
                            adapter?.setData(courseInfoList as MutableList<CourseItemInfo>?)
                            //更新总数
                            val tvsumnum =
                                requireView().findViewById<TextView>(R.id.tv_sumnum)
                            tvsumnum.setText("共" + adapter?.getItemCount() + "节")
                            //更新宽度
                            updateCourseTitleWidth()
                        }
                    })
                //显示弹窗
                if (downloadWindow!!.isShowing()) {
                    downloadWindow?.dismiss()
                } else {
                    downloadWindow?.showAsDropDown(view)
                }
            }

            // Each toggle first empties selectedCourses. Turning select-all on fills it with the
            // adapter's current items except queued ("2") and downloaded (6) lessons. Turning it
            // off leaves it empty.
            R.id.tv_all_choose, R.id.iv_all_choose, R.id.tv_choose -> {
                //全选
                selectedCourses?.clear()
                allChecked = !allChecked
                if (allChecked) {
                    adapter?.toggleSelect("")
                    //设置全选选中
                    requireView().findViewById<ImageView>(R.id.iv_all_choose)
                        .setImageResource(R.mipmap.choose_knowledge_sel)
                    //全被选中,被放到selectCourses中
                    val data = adapter?.getData()
                    if (data != null) {
                        // Every selectable item in the current adapter data is added; queued or
                        // downloaded lessons are skipped, as in onItemClick.
                        selectedCourses?.addAll(data.filter { it.selectstatus != "2" && it.downstatus != 6 })
                    }
                    val tv = requireView().findViewById<BorderTextView?>(R.id.btv_download)
                    if (tv != null) {
                        tv.setContentColorResource("#ff6435")
                    }
                    //计算总大小
                    var sumSize: Long? = 0.toLong()
                    for (tmps in selectedCourses!!) {
                        sumSize = tmps.filesize?.toLong()?.let { sumSize?.plus(it) }
                    }
                    val tv1 = requireView().findViewById<TextView>(R.id.tv_choose)
                    tv1.setText("已选择" + selectedCourses?.size + "节，共" + sumSize?.let { FileUtil.formatFileSize(it, true) })
                } else {
                    // The off branch calls adapter.selectAll() and returns the icon, button color
                    // and summary text to their empty state.
                    adapter?.selectAll()
                    //取消全选
                    requireView().findViewById<ImageView>(R.id.iv_all_choose)
                        .setImageResource(R.mipmap.choose_knowledge_nor)
                    val tv = requireView().findViewById<BorderTextView?>(R.id.btv_download)
                    if (tv != null) {
                        tv.setContentColorResource("#b4b4b4")
                    }
                    requireView().findViewById<TextView>(R.id.tv_choose).setText("")
                }
            }
        }
    }

    /**
     * Matches the registration done in initViews, so the fragment gets no more events once it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Toggles one lesson. Downloaded (6) and queued ("2") lessons only show a toast. "1" adds the
     * lesson to selectedCourses and any other status removes it. The adapter's toggleSelect is
     * then called with the course id, and the footer, button and select-all icon are recomputed
     * from the new selection.
     */
    override fun onItemClick(position: Int, item: Any, holder: View) {
        val tmp = item as CourseItemInfo
        //此处点击有如下状态的判断
        //如果是已下载
        if (6 == tmp.downstatus) {
            ToastUtils.show("课程已下载")
            return
        }
        //如果是已在下载页面中
        if ("2" == tmp.selectstatus) {
            ToastUtils.show("已加入下载列表")
            return
        }
        if ("1" == tmp.selectstatus) {
            //还没有在下载列表中,也没有被选中
            selectedCourses?.add(tmp)
        } else {
            selectedCourses?.remove(tmp)
        }
        adapter?.toggleSelect(tmp.courseid)
        // An empty selection resets the UI the same way saveDownloadTasks does.
        if (selectedCourses?.size == 0) {
            val btv = requireView().findViewById<BorderTextView?>(R.id.btv_download)
            btv?.setContentColorResource("#b4b4b4")
            requireView().findViewById<TextView>(R.id.tv_choose).setText("")
            allChecked = false
            requireView().findViewById<ImageView>(R.id.iv_all_choose)
                .setImageResource(R.mipmap.choose_knowledge_nor)
        } else {
            //有一门课件被选中
            // 是否已被全部选中
            val selectedSize = selectedCourses?.size
            // All selected means the selection size equals the adapter count minus totalCount.
            // Example: 10 items with 3 queued means selecting 7 sets the icon. When totalCount is
            // null, allSize stays null and the icon is left unset.
            var allSize: Int? = null
            val count = totalCount
            if (count != null) {
                allSize = adapter?.getItemCount()?.minus(count)
            }
            if (selectedSize == allSize) {
                allChecked = true
                requireView().findViewById<ImageView>(R.id.iv_all_choose)
                    .setImageResource(R.mipmap.choose_knowledge_sel)
            } else {
                allChecked = false
                requireView().findViewById<ImageView>(R.id.iv_all_choose)
                    .setImageResource(R.mipmap.choose_knowledge_nor)
            }
            //更新下载按钮及大小
            val btv = requireView().findViewById<BorderTextView?>(R.id.btv_download)
            if (btv != null) {
                btv.setContentColorResource("#ff6435")
            }
            //计算总大小
            var sumSize: Long? = 0.toLong()
            for (tmps in selectedCourses!!) {
                sumSize = tmps.filesize?.toLong()?.let { sumSize?.plus(it) }
            }
            requireView().findViewById<TextView>(R.id.tv_choose)
                .setText("已选择" + selectedCourses?.size + "节，共" + sumSize?.let { FileUtil.formatFileSize(it, true) })
        }
    }

    /**
     * All view setup is in initViews, which needs the inflated view from onCreateView through
     * requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Registers for EventBus events, reads the room id from the arguments, sets up the list with
     * pull-to-refresh and load-more turned off, wires the click listeners, and starts the lesson
     * request.
     */
    fun initViews() {
        // The isRegistered check stops a second registration when the view is created again while
        // the fragment object lives, because EventBus rejects registering the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // courseRoomId comes from the fragment arguments; it is used in the request body and in
        // every local query, and it is null without arguments.
        courseRoomId = arguments?.getString(IntentKeys.COURSE_ROOM_ID)

        // 标题栏
        requireView().findViewById<RelativeLayout>(R.id.rl_title_head).setVisibility(View.GONE)
        requireView().findViewById<RelativeLayout>(R.id.rl_head).setVisibility(View.VISIBLE)

        val rl_head = requireView().findViewById<XRecyclerView?>(R.id.xrecycleview)
        if (rl_head != null) {
            rl_head.setLayoutManager(LinearLayoutManager(activity))
        }
        adapter = DownloadMultAdapter(requireActivity(), this)
        requireView().findViewById<XRecyclerView?>(R.id.xrecycleview)?.setAdapter(adapter)
        requireView().findViewById<XRecyclerView?>(R.id.xrecycleview)?.setBackgroundColor(Color.parseColor("#ffffff"))
        requireView().findViewById<XRecyclerView?>(R.id.xrecycleview)?.refreshComplete()
        requireView().findViewById<XRecyclerView?>(R.id.xrecycleview)?.loadMoreComplete()
        requireView().findViewById<XRecyclerView?>(R.id.xrecycleview)?.setLoadingMoreEnabled(false)
        requireView().findViewById<XRecyclerView?>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
        requireView().findViewById<XRecyclerView?>(R.id.xrecycleview)?.setRefreshing(false)
        requireView().findViewById<BorderTextView>(R.id.btv_download).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_all_choose).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_all_choose).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_choose).setOnClickListener(this)
        requireView().findViewById<BorderTextView>(R.id.btv_course).setOnClickListener(this)
        // The state view is set to 3 before the request, and both request callbacks set it back to
        // 0.
        val multiStateView = requireView().findViewById<MultiStateView?>(R.id.multiStateView)
        multiStateView?.setViewState(3)
        requestCourseData()
    }

    /**
     * Posts the user id and course room id to the "course-39" endpoint. A response with status "0"
     * feeds its sectionList to fillSectionData. Any other status shows the server message when
     * there is one.
     */
    fun requestCourseData() {
        val obj = JSONObject()
        obj.put("userid", AppCacheStore.getUserId())
        obj.put(IntentKeys.COURSE_ROOM_ID, courseRoomId)
        ServerApi.request("course-39", activity, obj.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                // A response that arrives after the view is destroyed is ignored, because
                // fillSectionData calls requireView.
                if (view == null) {
                    return
                }
                val multiStateView = view?.findViewById<MultiStateView?>(R.id.multiStateView)
                multiStateView?.setViewState(0)
                // An empty response resets the state view but leaves the list as it is.
                if (!StringUtils.isEmptyOrNull(response)) {
                    downloadInfo =
                        JsonParser.fromJson(response, DownlaodInfo::class.java)
                    if ("0" == downloadInfo?.getStatus()) {
                        fillSectionData(downloadInfo?.sectionList)
                    } else {
                        val msg = downloadInfo?.getMsg()
                        if (msg != null) {
                            ToastUtils.show(msg)
                        }
                    }
                }
            }

            // On failure only the state view is reset; the lists and adapter keep their previous
            // contents, and no message is shown.
            override fun onFailure(errorStr: String?) {
                val multiStateView =
                    view?.findViewById<MultiStateView?>(R.id.multiStateView)
                multiStateView?.setViewState(0)
            }
        })
    }

    /**
     * A "deleteMulDownload" refresh rebuilds the list from the cached response without a network
     * call. fillSectionData queries the local tables again, so lessons that are no longer stored
     * can be selected again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDown(mrf: RefreshEvent2) {
        if (mrf.isRefresh()) {
            if ("deleteMulDownload" == mrf.getType() && downloadInfo?.sectionList != null) {
                fillSectionData(downloadInfo?.sectionList)
            }
        }
    }

    /**
     * Progress events go to the adapter on the main thread. Type 6 is changed to 5 on the event
     * object before the adapter sees it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDownloading(downProEvent: DownloadProgressEvent?) {
        if (downProEvent == null) {
            return
        }
        Logger.d("DownloadProgress", "downloadmul_type =====" + downProEvent.getType())
        val types: Int? = downProEvent.getType()
        if (types != null && types == 6) {
            downProEvent.setType(5)
        }
        adapter?.updateProgress(downProEvent)
    }

    /**
     * Runs saveDownloadTasks only when storage permission is granted; a refusal only shows a toast
     * and keeps the selection.
     */
    fun downloadWithStoragePermission(courses: MutableList<CourseItemInfo>?) {
        PermissionHelper.requestStorageIfNeeded(requireActivity(), object : PermissionHelper.ResultCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    saveDownloadTasks(courses)
                } else {
                    ToastUtils.show("下载需要开启手机存储权限")
                }
            }
        })
    }

    /**
     * Inflates the layout without attaching it to the container; all view lookups in this class go
     * through requireView on this view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_downloadmult, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
