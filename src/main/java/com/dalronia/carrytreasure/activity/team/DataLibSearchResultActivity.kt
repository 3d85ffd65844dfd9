/*
 * Lists a team's files of one type, chosen by the fileType and title extras, through the paging
 * flow of BaseListActivity. onCreate runs init, initView, setLayoutManager and initRequest in
 * turn, and initView must run before initRequest. initView reads the extras that initRequest sends
 * and attaches the DataLibAdapter that the request callback fills. The callback gets the body and
 * a page number: page 0 replaces the rows, later pages append, and an empty list shows state 2 or
 * stops paging. EventBus events rerun the request after moves and deletes, and push download
 * status and progress into adapter rows matched by url and fileId.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.DataLibAdapter
import com.dalronia.carrytreasure.bean.team.Team84Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.AppSettings
import unnamed.DownloadData
import unnamed.EventMessage
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.MenuPopupWindow
import unnamed.MessageEvent

class DataLibSearchResultActivity : BaseListActivity() {
    /**
     * Created in initView; every later use goes through a safe call.
     */
    var adpater: DataLibAdapter? = null
    var title: String? = ""
    var fileType: String? = ""
    var menuWindow: MenuPopupWindow? = null
    var teamid: String? = ""
    var memberid: String? = ""
    var role: String? = ""
    var personid: String? = ""

    fun initView() {
        // Registered at the start of initView and released in onDestroy.
        EventBus.getDefault().register(this)
        title = intent?.getStringExtra("title")
        fileType = intent?.getStringExtra("fileType")
        teamid = intent?.getStringExtra("teamid")
        memberid = intent?.getStringExtra("memberid")
        role = intent?.getStringExtra("role")
        // Views are looked up by id at each use rather than held in fields.
        findViewById<XRecyclerView>(R.id.recycleview)?.run {
            setBackgroundColor(ContextCompat.getColor(this@DataLibSearchResultActivity, com.dalronia.saleshelper.R.color.white))
        }
        setNullImage(R.mipmap.team_file_empty)
        setNullText("暂无相关文件")
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.title_tv).text = title
        findViewById<LinearLayout>(R.id.share_layout).visibility = View.GONE
        // Same "searchfile" mode as the search screen, but this screen never sets a keyword on the
        // adapter.
        adpater = DataLibAdapter(this@DataLibSearchResultActivity, teamid, memberid, role, "searchfile", "")
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adpater
    }

    override fun onClick(v: View?) {
        // The base class handles the click first; this override adds only btn_back.
        super.onClick(v)
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        initView()
        setLayoutManager()
        initRequest()
    }

    fun initRequest() {
        val json = JSONObject()
        // The keyword is always empty, so the list is filtered by filetype alone.
        json.put("keyword", "")
        json.put("filetype", fileType)
        json.put("teamid", teamid)
        json.put("userid", userid)
        // This body has no pagenum; the callback's currentpage parameter, not a field here,
        // decides between replace and append.
        handleRequest("team-85", json, object : BaseListActivity.DataCallBack {
            override fun onSuccess(data: String?, currentpage: Int) {
                // If parsing yields null, filelist is null too and the empty branch runs.
                val team84 = JsonParser.instance.fromJson(data, Team84Info::class.java)
                val filesList = team84?.filelist
                // Page rules match the search screen. An empty or null list shows state 2 on page
                // 0 and calls setNoMore(true) on later pages.
                if (filesList.isNullOrEmpty()) {
                    if (0 == currentpage) {
                        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                    } else {
                        findViewById<XRecyclerView>(R.id.recycleview)?.setNoMore(true)
                    }
                } else {
                    if (0 == currentpage) {
                        adpater?.setFilesAndRefresh(filesList)
                    } else {
                        adpater?.addFiles(filesList)
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun refreshData(messageEvent: MessageEvent) {
        if (messageEvent.isRefresh) {
            // Unlike the search screen, "deleteFolder" also reloads; the page goes back to 0
            // before initRequest.
            if ("deleteFolder" == messageEvent.type ||
                "movefile" == messageEvent.type ||
                "deletefile" == messageEvent.type) {
                currentpage = 0
                initRequest()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEventMessage(eventMessage: EventMessage) {
        //下载状态事件
        when (eventMessage.code) {
            // Codes 4 and 5 both mark the row "downloading" and call updateLength with 100 for
            // that url and fileId.
            4 -> {
                val obdownloading = eventMessage.data
                // The cast throws if data is not a DownloadData; each branch expects senders to
                // attach one.
                val dataB = obdownloading as DownloadData
                adpater?.run {
                    updateDownloadStatus(dataB.url, dataB.fileId, "downloading")
                    updateLength(dataB.url, dataB.fileId, 100)
                }
            }
            5 -> {
                val obprogress = eventMessage.data
                val dataf = obprogress as DownloadData
                adpater?.run {
                    updateDownloadStatus(dataf.url, dataf.fileId, "downloading")
                    updateLength(dataf.url, dataf.fileId, 100)
                }
                //保存下载进度
                AppSettings.saveDownloadProgress(dataf.url, dataf.progress)
                adpater?.run {
                    updateProgress(dataf.url, dataf.fileId, dataf.progress)
                }
            }
            // Code 6 clears the row status to "" and removes the stored progress and download info
            // for the url.
            6 -> {
                val obpause = eventMessage.data
                val datapuase = obpause as DownloadData
                adpater?.run {
                    updateDownloadStatus(datapuase.url, datapuase.fileId, "")
                }
                AppSettings.removeDownloadProgress(datapuase.url)
                AppSettings.removeDownloadInfo(datapuase.url)
            }
            // Code 7 logs the error and marks the row "downloadfail"; it keeps the stored
            // progress.
            7 -> {
                val obfaid = eventMessage.data
                val dataf = obfaid as DownloadData
                LogUtil.i(dataf.errorMsg!!)
                adpater?.run {
                    updateDownloadStatus(dataf.url, dataf.fileId, "downloadfail")
                }
            }
            // Code 8 marks the row "pause" and, unlike code 6, keeps the saved progress and info.
            8 -> {
                val obpause = eventMessage.data
                val datapuase = obpause as DownloadData
                adpater?.run {
                    updateDownloadStatus(datapuase.url, datapuase.fileId, "pause")
                }
            }
        }
    }
}
