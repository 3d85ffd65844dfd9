/*
 * Shows one member's file list for a team, loaded a page at a time from the "team-84" action, and
 * lets the user select and delete files through "team-87". The page number, the loading flag and
 * the edit-mode flag are shared by the swipe refresh, load-more, scroll and EventBus handlers.
 * While edit mode is on, refreshing, paging and download updates are all held back. Download
 * events update list items in place, and refresh events reload the first page. EventBus
 * registration in initView is paired with unregistration in onDestroy.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.team.DataLibMemberAdapter
import com.dalronia.carrytreasure.bean.team.FileBean
import com.dalronia.carrytreasure.bean.team.Team84Info
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_datalibmember.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.DownloadData
import unnamed.JsonParser
import unnamed.StringUtils
import unnamed.ViewUtils
import unnamed.ServerApi
import unnamed.ResponseCallback
import unnamed.RefreshEvent2
import unnamed.MessageEvent
import unnamed.AppCacheStore
import unnamed.ToastUtils

/**
 * 查看个人收藏下的所有文件列表
 */
class DataLibMemberActivity : BaseActivity(), View.OnClickListener {
    /**
     * Zero-based page index sent as "pagenum". A swipe refresh resets it to 0 and each load-more
     * increments it before the request.
     */
    var currentpage = 0
    /**
     * Set only while a first-page request is outstanding, so repeated page-0 loads are dropped
     * until that reply or failure arrives. Load-more requests never set it.
     */
    var loading = false
    /**
     * Edit-mode flag. When true, swipe refresh, load-more and download events are ignored, and the
     * swipe layout stays disabled even at the top.
     */
    var isShowDelete = false
    var adapter : DataLibMemberAdapter ?= null
    var team84Info : Team84Info ?= null
    var title : String ?= ""// 用户名
    var teamid : String ?= ""
    var memberid : String ?= ""
    var personid : String ?= ""
    var role : String ?= ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_datalibmember)
        initView()
        multiStateView.viewState = 3
        initRequest()
    }

    /**
     * 初始化view
     */
    fun initView(){
        // All ids come from the launching intent and may be null. The adapter receives them once,
        // below.
        title = intent?.getStringExtra("title")
        personid = intent?.getStringExtra("personid")
        teamid = intent?.getStringExtra("teamid")
        memberid = intent?.getStringExtra("memberid")
        role = intent?.getStringExtra("role")
        // Registered here and unregistered in onDestroy, so both @Subscribe handlers are live for
        // the activity's whole lifetime.
        EventBus.getDefault().register(this)
        fileuser.text = title
        collect_back.setOnClickListener(this)
        edit_collect.setOnClickListener(this)
        delete_btn.setOnClickListener(this)
        swipelayout.setColorSchemeResources(R.color.textColor)
        swipelayout.setOnRefreshListener { onSwipeRefresh() }
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setRefreshing(false)
        recyclerView.setLoadingMoreProgressStyle(0)
        recyclerView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                //获得第一个可见的view
                if (layoutManager is LinearLayoutManager) {
                    val firstView = recyclerView.getChildAt(0)
                    // Swipe refresh is allowed only when the first child sits exactly at the top,
                    // which stops the swipe gesture from competing with list scrolling.
                    if (layoutManager.getDecoratedTop(firstView) == 0) {
                        //说明已经到达顶部
                        swipelayout.isEnabled = !isShowDelete
                    } else {
                        //说明没有达到顶部
                        swipelayout.isEnabled = false
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        recyclerView.setLoadingListener { onLoadMore() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter is built after the intent extras are read, because it keeps role, teamid and
        // memberid from that moment on.
        adapter = DataLibMemberAdapter(this@DataLibMemberActivity,role,teamid,memberid)
        recyclerView?.adapter = adapter
    }

    private fun onSwipeRefresh(){
        if(!isShowDelete) {
            currentpage = 0
            // The page is reset before the request, so the reply is handled as page 0 and replaces
            // the list instead of appending to it.
            recyclerView.refresh()
            initRequest()
        }else{
            // In edit mode the spinner is stopped at once, because no request is made.
            swipelayout.isRefreshing = false
        }
    }

    private fun onLoadMore(){
        if(!isShowDelete) {
            //开启加载更多的功能
            recyclerView.setLoadingMoreEnabled(true)
            // Incremented before the request, so page 2 is requested after pages 0 and 1 are
            // shown.
            currentpage++
            initRequest()
        }else{
            recyclerView.setLoadingMoreEnabled(false)
        }
    }

    private fun retryLoad(view:View?){
        // Re-requests whatever currentpage holds now. It is not reset to 0 first.
        multiStateView.viewState = 3
        initRequest()
    }

    /**
     * 网络请求
     */
    fun initRequest(){
        if(loading){
            return
        }
        // Only a page-0 request blocks further calls. For example, two quick swipe refreshes send
        // one request, but a load-more can still run while a page-0 request is in flight.
        loading = currentpage == 0
        recyclerView.setLoadingMoreEnabled(true)
        val amap= JSONObject()
        amap.put("userid", getUserid())
        amap.put("folderid", "")
        amap.put("teamid", teamid)
        amap.put("memberid", memberid)
        amap.put("personid", personid)
        amap.put("pagenum", currentpage)
        // Captured so the reply is handled against the page it asked for, even if currentpage
        // changes before the reply arrives.
        val requestPage = currentpage
        ServerApi.postSignedAction("team-84",this, amap.toString(), object : ResponseCallback{
            override fun onSuccess(t: String?) {
                // A first-page reply resets the state view, stops the swipe spinner and clears
                // loading. A later page only ends the load-more footer.
                if (requestPage == 0) {
                    multiStateView?.viewState = 0
                    swipelayout?.isRefreshing = false
                    loading=false
                } else {
                    recyclerView.loadMoreComplete()
                }
                if (StringUtils.isEmptyOrNull(t)){
                    setErrorPage()
                    return
                }
                team84Info = JsonParser.fromJson(t, Team84Info::class.java)
                if ("0" == team84Info?.status) {
                    // With role "3", the edit button appears only when the listed person is the
                    // current user. Every other role always gets it.
                    if("3" == role) {
                        if(personid == getUserid()) {
                            edit_collect.visibility = View.VISIBLE
                        }else{
                            edit_collect.visibility = View.GONE
                        }
                    }else{
                        edit_collect.visibility = View.VISIBLE
                    }
                    val fileBeans = team84Info?.filelist
                    if (fileBeans != null && fileBeans.size != 0) {
                        // Page 0 replaces the adapter's list and later pages append to it.
                        if (requestPage == 0) {
                            adapter?.replaceFiles(fileBeans)
                        } else {
                            adapter?.addFiles(fileBeans)
                        }
                    } else {
                        // An empty first page switches the state view to 2. An empty later page
                        // marks the list as having no more items.
                        if (requestPage == 0) {
                            multiStateView?.viewState = 2
                        } else {
                            recyclerView?.noMore()
                        }
                    }
                } else {
                    setErrorPage()
                    // The message is shown only when the reply carries one.
                    team84Info?.msg?.let { ToastUtils.showToast(it) }
                }
            }

            override fun onFailure(code: String?) {
                if (requestPage == 0) {
                    // The failure path mirrors onSuccess's bookkeeping, but only a first-page
                    // failure shows the error page. A failed load-more just closes the footer.
                    multiStateView?.viewState = 0
                    swipelayout?.isRefreshing = false
                    loading=false
                } else {
                    recyclerView.loadMoreComplete()
                }
                if (requestPage == 0) setErrorPage()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEventMessage(eventMessage: MessageEvent) {
        // Download progress is not applied in edit mode, because the adapter's items are then
        // being shown with delete toggles.
        if(isShowDelete){
            return
        }
        when (eventMessage.getCode()) {
            4 -> {
                //开始下载
                val downloadData: DownloadData = eventMessage.getData() as DownloadData
                // Items are matched by both URL and file id, and the adapter receives a length of
                // 100 whenever a download starts or reports progress.
                adapter?.updateDownloadStatus(downloadData.getUrl(), downloadData.getFileId(), "downloading")
                adapter?.updateLength(downloadData.getUrl(), downloadData.getFileId(), 100)
            }
            5 -> {
                //下载中
                val downloadDataDL: DownloadData = eventMessage.getData() as DownloadData
                adapter?.updateDownloadStatus(downloadDataDL.getUrl(), downloadDataDL.getFileId(), "downloading")
                adapter?.updateLength(downloadDataDL.getUrl(), downloadDataDL.getFileId(), 100)
                // Progress is cached under the URL, and the completion case removes it together
                // with the stored max.
                AppCacheStore.saveTeamFileProgress(downloadDataDL.getUrl(), downloadDataDL.getProgress())
                adapter?.updateProgress(downloadDataDL.getUrl(), downloadDataDL.getFileId(), downloadDataDL.getProgress())
            }
            6 -> {
                //下载完成
                val downloadDataComplate: DownloadData = eventMessage.getData() as DownloadData
                adapter?.updateDownloadStatus(downloadDataComplate.getUrl(), downloadDataComplate.getFileId(), "")
                AppCacheStore.removeTeamFileProgressMax(downloadDataComplate.getUrl())
                AppCacheStore.removeTeamFileProgress(downloadDataComplate.getUrl())
            }
            7 -> {
                //下载出错
                val downloadDataError: DownloadData = eventMessage.getData() as DownloadData
                // The error message must be non-null here, because !! throws otherwise.
                ToastUtils.showToast(downloadDataError.getErrorMessage()!!)
                adapter?.updateDownloadStatus(downloadDataError.getUrl(), downloadDataError.getFileId(), "downloadfail")
            }
            8 -> {
                //下载暂停
                val downloadDataStop: DownloadData = eventMessage.getData() as DownloadData
                adapter?.updateDownloadStatus(downloadDataStop.getUrl(), downloadDataStop.getFileId(), "pause")
            }
        }
    }

    /**
     * 退出编辑状体
     * @param files
     */
    fun exitEditMode(files: MutableList<FileBean>?) {
        // Leaving edit mode restores the "编辑" label, and onBackPressed and the back button read
        // that label to tell which mode is active.
        isShowDelete = false
        edit_collect?.text = "编辑"
        delete_btn.visibility = View.GONE
        // An empty list, for example after every file was deleted, shows the same state view as an
        // empty first page, and the edit button is hidden.
        if (files == null || files.size == 0) {
            currentpage = 0
            edit_collect.visibility = View.GONE
            multiStateView?.viewState = 2
        } else {
            adapter?.clearSelectedFiles()
            // The flags are cleared on each FileBean before they are handed back to the adapter,
            // so the rows redraw without delete toggles.
            for (fileBean in files) {
                fileBean.showdelete = false
                fileBean.isclick = false
            }
            adapter?.replaceFiles(files!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        // In edit mode, Back leaves edit mode instead of closing the activity.
        if ("完成" == edit_collect.text) {
            val fileBeans: MutableList<FileBean>? = adapter?.getFiles()
            exitEditMode(fileBeans)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 网络请求失败
     */
    fun setErrorPage(){
        // The edit button is hidden so that edit mode cannot be entered over an error page. Retry
        // goes through retryLoad.
        edit_collect.visibility = View.GONE
        ViewUtils.showErrorView(multiStateView) { xx -> retryLoad(xx) }
    }

    /**
     * 删除选中的文件
     *
     */
    fun deleteSelectedFiles(){
        //删除选中的文件
        val amap= JSONObject()
        amap.put("userid", getUserid())
        amap.put("teamid", teamid)
        val fileBeans = adapter?.getSelectedFiles()
        // With nothing selected, no request is sent and edit mode simply ends with the current
        // list.
        if (fileBeans == null || fileBeans.size == 0) {
            //选中的文件为空，直接退出批量删除
            val fileBeans = adapter?.getFiles()
            exitEditMode(fileBeans)
            return
        }
        val jsonArray = JSONArray()
        // Only file ids are sent, collected in a JSON array under "filelist", alongside the user
        // and team ids.
        for (i in fileBeans.indices) {
            val fileBean: FileBean = fileBeans.get(i)
            jsonArray.put(fileBean.fileid)
        }
        amap.put("filelist", jsonArray)
        ServerApi.postSignedAction( "team-87",this, amap.toString(), object : ResponseCallback{
            override fun onSuccess(t: String?) {
                if (StringUtils.isEmptyOrNull(t)) {
                    ToastUtils.showToast("删除文件失败")
                    return
                }
                val back = JSONObject(t)
                if (back.has("status")) {
                    // On success the mode is exited with the adapter's files minus the deleted
                    // ones.
                    if ("0" == back.getString("status")) {
                        //删除成功
                        val remainingFiles = adapter?.getFiles()?.filterNot { file -> fileBeans.any { it.fileid == file.fileid } }?.toMutableList()
                        exitEditMode(remainingFiles)
                    } else {
                        ToastUtils.showToast("删除文件失败")
                    }
                } else {
                    ToastUtils.showToast("删除文件失败")
                }
            }

            override fun onFailure(code: String?) {
                ToastUtils.showToast("删除文件失败")
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: RefreshEvent2) {
        // Any move or delete refresh reloads page 0. Unlike the download handler, this runs even
        // in edit mode.
        if (event.isRefresh()) {
            if ("movefile" == event.getType() || "deletefile" == event.getType()) {
                currentpage = 0
                initRequest()
            }
        }
    }

    override fun onClick(v: View?) {
        // Clicks that arrive too quickly after the previous one are dropped before any branch
        // runs.
        if (ClickUtils.isFastDoubleClick()) {
            return
        }
        when (v?.id) {
            R.id.collect_back -> {
                if ("完成" == edit_collect.text) {
                    val fileBeans = adapter?.getFiles()
                    exitEditMode(fileBeans)
                }else{
                    finish()
                }
            }
            R.id.edit_collect -> {
                val fileBeans = adapter?.getFiles()
                // The button label picks the action: "编辑" enters edit mode and marks every file
                // deletable and unselected, while "完成" runs the same deletion as delete_btn.
                if ("编辑" == edit_collect.text) {
                    isShowDelete = true
                    edit_collect?.text = "完成"
                    delete_btn.visibility = View.VISIBLE
                    for (fileBean in fileBeans!!) {
                        fileBean.showdelete = true
                        fileBean.isclick = false
                    }
                    adapter?.replaceFiles(fileBeans)
                } else {
                    deleteSelectedFiles()
                }
            }
            R.id.delete_btn -> deleteSelectedFiles()
        }
    }
}
