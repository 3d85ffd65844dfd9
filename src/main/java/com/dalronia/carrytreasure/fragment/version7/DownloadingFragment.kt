/*
 * Lists the signed-in user's unfinished course downloads from the local greenDAO tables and drives
 * DownloadCourseService from that list. initView3 sets up the list and buttons and registers for
 * EventBus. It then either binds a retry action when no user id is cached or calls
 * loadDownloadList, which builds one DownloadDataModel per course, hands them to
 * DownloadingAdapter and asks the service to start them. Progress events arrive on the main thread
 * and update the adapter, the start/pause button, isDownloading and currentDownId, which the click
 * handlers then read. Deleting removes each listed course's rows for the user, tells the service
 * and resets the screen to its empty state.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.download.greendao.CourseContentModelDao
import com.download.greendao.CourseInnerModelDao
import com.dalronia.carrytreasure.adapter.version7.DownloadingAdapter
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.service.DownloadCourseService
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AppCacheStore
import unnamed.ConfirmPopup
import unnamed.ContentEntity
import unnamed.ContentQueryHolder
import unnamed.CourseInnerEntity
import unnamed.DensityUtil
import unnamed.DownloadDataModel
import unnamed.DownloadProgressEvent
import unnamed.Logger
import unnamed.OnItemClickListener
import unnamed.RefreshEvent2
import unnamed.StringUtils
import unnamed.ViewUtils

class DownloadingFragment : LazyFragment() ,View.OnClickListener, OnItemClickListener{
    private var rootView: View?= null
    private var adapter:DownloadingAdapter?= null
    /**
     * Shared by the start button and item clicks, so a tap on either within 300 ms of the previous
     * tap on either is dropped.
     */
    private var lastClickTime: Long = 0
    /**
     * Mirrors the start button's mode; a tap on the button flips it to the opposite of this value,
     * and updateStartButton and deleteAllDownloads keep it in step with the label.
     */
    private var isDownloading = true
    /**
     * Course id from the latest progress event, empty until one arrives; the start button and taps
     * on status-3 items pass it to adapter.updateStateById instead of the tapped item's id.
     */
    private var currentDownId: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_downloading
    }

    override fun initView3(view: View?) {
        super.initView3(view)
        rootView=view
        // EventBus throws if the same subscriber registers twice, so this check lets initView3 run
        // again without failing; onDestroy undoes the registration.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        view?.findViewById<LinearLayout>(R.id.ll_start_download)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.ll_delete_download)?.setOnClickListener(this)
        // Refresh and load-more are switched off because loadDownloadList reads the whole list
        // from the local database in one pass.
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.initDefaults()
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.layoutManager = LinearLayoutManager(requireActivity())
        adapter= DownloadingAdapter(requireActivity(),this)
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.adapter=adapter
        // Without a cached user id nothing is loaded, since every query here filters by that id;
        // the view only gets a retry action, which sets state 3 and then loads.
        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
            bindEmptyRetry()
        } else {
            rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 3
            loadDownloadList()
        }

    }

    private fun onRetryClick(v: View?) {
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 3
        loadDownloadList()
    }

    /**
     * 刷新正在下载的列表数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDownloading(g: DownloadProgressEvent?){
        updateDownloadProgress(g)
    }

    /**
     * 处理下载进度更新
     */
    fun updateDownloadProgress(g: DownloadProgressEvent?) {
        g?.let {
            Logger.log("DownloadProgress","downloading_type ====="+ it.status)
            // Status 5 or 6 puts the button in pause-all mode; any other status puts it back to
            // start mode.
            updateStartButton(it.status==5 || it.status==6)
            // Status 6 is rewritten to 5 on the event object itself before the adapter sees it, so
            // the adapter never receives a 6 from here.
            if(it.status==6){
                it.status = 5
            }
            currentDownId=it.id
            adapter?.updateProgress(it)
            // If the update left the adapter empty, the empty view is shown and the button is
            // forced back to start mode, overriding the call above.
            if(adapter?.itemCount==0){
                showEmptyState()
                updateStartButton(false)
            }
        }
    }

    /**
     * 删除所有正在下载的课程记录
     */
    fun deleteAllDownloads(){
        val mDownladDeletea = ContentQueryHolder.innerCourseQuery()?.join(CourseInnerModelDao.Properties.Courseid,
            ContentEntity::class.java, CourseContentModelDao.Properties.Courseid)
        mDownladDeletea?.where(
            CourseContentModelDao.Properties.Downstatus.notEq("0"),
            CourseContentModelDao.Properties.Userid.eq(AppCacheStore.getUserId())
        )
        // For each course shown, its content rows and its inner record for the current user are
        // deleted; executeDeleteWithoutDetachingEntities removes the rows in the database without
        // clearing greenDAO's cached entities.
        adapter?.getData()?.forEach {
            ContentQueryHolder.contentQuery()
                ?.where(
                    CourseContentModelDao.Properties.Courseid.eq(it.getCourseid()),
                    CourseContentModelDao.Properties.Userid.eq(AppCacheStore.getUserId())
                )?.buildDelete()?.executeDeleteWithoutDetachingEntities()
            ContentQueryHolder.innerCourseQuery()?.where(
                CourseInnerModelDao.Properties.Courseid.eq(
                    it.getCourseid()
                ), CourseInnerModelDao.Properties.Userid.eq(AppCacheStore.getUserId())
            )?.buildDelete()?.executeDeleteWithoutDetachingEntities()
        }

        // The service is told only after the database rows are gone; then the adapter is cleared
        // and the button is reset to start mode, just as updateStartButton(false) would do.
        DownloadCourseService.sendDelete(activity)
        // 清空UI数据
        adapter?.clearItems()
        isDownloading=false
        rootView?.findViewById<TextView>(R.id.tv_start_download)?.text="开始下载"
        val drawable = ContextCompat.getDrawable(requireActivity(),
            R.mipmap.iv_download_start)
        // setCompoundDrawables draws using the drawable's own bounds, so without this step the
        // icon would have zero size and would not show.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        rootView?.findViewById<TextView>(R.id.tv_start_download)?.setCompoundDrawables(drawable,null,null,null)
        EventBus.getDefault().post(RefreshEvent2(true,"deleteMulDownload"))
        showEmptyState()

    }

    /**
     * 加载当前用户正在下载的课程列表
     */
    fun loadDownloadList(){
        val courseids= mutableListOf<String>()
        val listInner = ContentQueryHolder.innerCourseQuery()?.where(
            CourseInnerModelDao.Properties.Userid.eq(AppCacheStore.getUserId())
        )?.build()?.list()
        // No inner course record for this user means there is nothing to show, so the empty state
        // is set and no service call is made.
        if (listInner==null || listInner.size==0){
            rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
            showEmptyState()
            return
        }
        val lists= mutableListOf<CourseInnerEntity>()
        // Keeps only courses with at least one content row whose Downstatus is not "0". For
        // example, a course with rows "0","0" is dropped, while one with rows "0","2" is kept.
        for(i in listInner.indices){
            val lis = ContentQueryHolder.contentQuery()
                ?.where(CourseContentModelDao.Properties.Userid.eq(AppCacheStore.getUserId()),
                    CourseContentModelDao.Properties.Courseid.eq(listInner[i].getCourseid()),
                    CourseContentModelDao.Properties.Downstatus.notEq("0"))?.build()?.list()
            if (lis!=null && lis!!.size!=0){
                lists.add(listInner[i])
            }
        }
        if(lists.size==0){
            rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
            showEmptyState()
            return
        }
        val list = mutableListOf<DownloadDataModel>()
        for (i in lists.indices){
            courseids.add(lists[i].getCourseid())
            val downloadDataModel=DownloadDataModel()
            downloadDataModel.setCourseid(lists[i].getCourseid())
            downloadDataModel.setCourseCover(lists[i].getCourseCover())
            downloadDataModel.setTeacherName(lists[i].getTeacherName())
            downloadDataModel.setTeacherTitle(lists[i].getTeacherTitle())
            downloadDataModel.setCourseTag(lists[i].getCourseTag())
            downloadDataModel.setCourseTitle(lists[i].getCourseTitle())
            downloadDataModel.setLessonCount(lists[i].getLessonCount())
            downloadDataModel.setCreateTime(lists[i].getCreateTime())
            downloadDataModel.setTotalSize(lists[i].getTotalSize())
            // Unlike the filter above, this attaches every content row of the course, including
            // those whose Downstatus is "0".
            var resultLists = ContentQueryHolder.contentQuery()
                ?.where(CourseContentModelDao.Properties.Courseid.eq(lists[i].getCourseid()),
                    CourseContentModelDao.Properties.Userid.eq(AppCacheStore.getUserId()))?.build()?.list()
            downloadDataModel.setContentList(resultLists)
            // Each listed course starts at status 3, the status that onItemClick answers with
            // sendOther.
            downloadDataModel.setDownstatus(3)
            list.add(downloadDataModel)
        }
        adapter?.setData(list)
        // The service is asked to start the collected course ids only when the adapter ended up
        // with items; state 0 is then shown instead of the empty view.
        if(adapter?.itemCount==0){
            rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
            showEmptyState()
        }else{
            rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
            DownloadCourseService.sendStart(activity,courseids)
        }
    }


    /**
     * 更新下载按钮文字是开始下载还是全部暂停
     */
    private fun updateStartButton(downloading: Boolean) {
        // Sets isDownloading, the label and the icon together, so the flag and what the button
        // shows stay in agreement.
        var drawable:Drawable?= null
        if(downloading){
            isDownloading = true
            rootView?.findViewById<TextView>(R.id.tv_start_download)?.text = "全部暂停"
           drawable = ContextCompat.getDrawable(requireActivity(),
                R.mipmap.iv_download_pause)
        }else{
            isDownloading = false
            rootView?.findViewById<TextView>(R.id.tv_start_download)?.text = "开始下载"
            drawable = ContextCompat.getDrawable(requireActivity(),
                R.mipmap.iv_download_start)
        }
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        rootView?.findViewById<TextView>(R.id.tv_start_download)?.setCompoundDrawables(drawable,null,null,null)
    }

    /**
     * 展示数据为空的界面内容
     */
    fun showEmptyState() {

        // State 2 is the empty view; its image and text are set again on every call.
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.let {
            val emptyView = it.getViewForState(2)
            emptyView?.let { view ->
                val emptyText = view.findViewById<TextView>(R.id.tv_multi_status)
                val emptyImage = view.findViewById<ImageView>(R.id.iv_multi_success)
                emptyImage.setImageResource(R.mipmap.iv_download_empty)
                // The cast requires the image's parent to be a RelativeLayout; any other parent
                // makes it throw ClassCastException.
                val layoutParams = emptyImage.layoutParams as RelativeLayout.LayoutParams
                layoutParams.width = DensityUtil.dp2px(activity, 60f)
                layoutParams.height = DensityUtil.dp2px(activity, 60f)
                emptyText.setTextColor(Color.parseColor("#999999"))
                emptyText.text = "正在下载的课程会显示在这里"
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_start_download -> {
               // An empty list makes the button do nothing, and this early return leaves
               // lastClickTime unchanged.
               if(adapter?.itemCount==0){
                   return
               }
                val currentTime = System.currentTimeMillis()
                val interval = currentTime - lastClickTime
                lastClickTime = currentTime
                // Taps at 1000 ms and 1200 ms give an interval of 200, so the second tap is
                // dropped. lastClickTime still moves to 1200, so a third tap at 1450 is dropped
                // too.
                if (interval < 300) {
                    return
                }
                // The button flips to the opposite mode at once, before any progress event
                // confirms it; the service gets an empty course id and the adapter updates the
                // item for currentDownId.
                val updown=!isDownloading
                updateStartButton(updown)
                DownloadCourseService.sendClick(activity,"")
                adapter?.updateStateById(currentDownId)
            }
            R.id.ll_delete_download -> {
                // A null adapter does not stop the confirm popup; only a known empty adapter does.
                if(adapter!=null && adapter?.itemCount==0){
                    return
                }
                // Deletion runs only from onConfirm; cancelling the popup changes nothing.
                ConfirmPopup().showConfirm(
                    activity,
                    "确认删除正在下载的文件吗",
                    "",
                    true,
                    "确定",
                    true,
                    "取消",
                    object : ConfirmPopup.ConfirmCallback {
                        override fun onConfirm() {
                            onDeleteConfirmed()
                        }
                    }
                )
            }
        }
    }

    private fun onDeleteConfirmed() {
        deleteAllDownloads()
    }

    override fun onItemClick(position: Int, data: Any) {
        val currentTime = System.currentTimeMillis()
        // 判断时间间隔是否小于 300ms
        val interval = currentTime - lastClickTime
        lastClickTime = currentTime
        if (interval < 300) {
            return
        }
        // The cast requires the adapter to pass a DownloadDataModel as data; anything else throws
        // ClassCastException.
        val item = data as DownloadDataModel
        // Status 8 or 5: the service gets this course id, the button goes to pause-all mode for 8
        // and to start mode for 5, and the adapter updates this item.
        if(8 == item.getDownstatus() || 5 == item.getDownstatus()){
            Logger.log("downloadingClick","courseid="+item.getCourseid()+"，downid="+currentDownId)
            DownloadCourseService.sendClick(activity,item.getCourseid())
            if(8 == item.getDownstatus()){
                updateStartButton(true)
            }else{
                updateStartButton(false)
            }
            adapter?.updateStateById(item.getCourseid())
            return
        }
        // Status 3: the adapter updates the item for currentDownId, not the tapped one, and the
        // tapped course is sent through sendOther.
        if( 3 == item.getDownstatus()){
            adapter?.updateStateById(currentDownId)
            DownloadCourseService.sendOther(activity,mutableListOf(item.getCourseid()))
            return
        }
        // Status 7 only pauses the item in the adapter, with no service call; any other status
        // does nothing.
        if( 7 == item.getDownstatus()){
            adapter?.pauseById(item.getCourseid())
            return
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView3, so events stop arriving after the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    private fun bindEmptyRetry(){
        val multiStateView = rootView?.findViewById<MultiStateView>(R.id.multiStateView)
        ViewUtils.bindRetryClick(multiStateView){ v ->
            onRetryClick(v)
        }
    }

}
