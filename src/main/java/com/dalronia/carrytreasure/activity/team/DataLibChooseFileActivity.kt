/*
 * Lets the user pick files from a team's library list and sends the picked file ids, with a
 * destination folderid, to the team-86 action. initView reads teamid, memberid, folderid and role
 * from the intent and builds a DataLibAdapter in choosefile mode. initRequest then loads pages of
 * team-84 results into that adapter. Picked files build up in fileList through setLists, which
 * also updates the count label, and each loaded page re-flags any file already in fileList.
 * Tapping confirm runs moveFiles, which either closes the screen at once or waits for status 0,
 * then broadcasts a RefreshEvent2 and finishes.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.DataLibAdapter
import com.dalronia.carrytreasure.bean.team.FileBean
import com.dalronia.carrytreasure.bean.team.Team84Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils

class DataLibChooseFileActivity: BaseListActivity() {
    var adpater: DataLibAdapter? = null
    var teamid: String? = ""
    var memberid: String? = ""
    var role: String? = ""
    var folderid: String? = ""
    /**
     * Selected files, kept across page loads. Within this class only setLists changes it, and
     * moveFiles sends the fileid of each entry.
     */
    var fileList: MutableList<FileBean>? = ArrayList()
    /**
     * Order matters here: initView must read the intent extras before the adapter is built, and
     * before initRequest puts teamid and memberid into the request body.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        initView()
        setLayoutManager()
        initRequest()
        setupBottomBar()
    }

    fun initView() {
        teamid = intent?.getStringExtra("teamid")
        memberid = intent?.getStringExtra("memberid")
        folderid = intent?.getStringExtra("folderid")
        role = intent?.getStringExtra("role")
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(ContextCompat.getColor(this,com.dalronia.saleshelper.R.color.white))
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.title_tv).text = "从资料库选择文件"


        adpater = DataLibAdapter(this,teamid,memberid,role,"choosefile",folderid)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adpater
    }
    fun setupBottomBar() {
        findViewById<RelativeLayout>(R.id.rl_list_bottom).visibility = View.VISIBLE
        // 隐藏底部文案
        findViewById<TextView>(R.id.tv_list_bottom)?.visibility = View.GONE
        // “已选”行，用于提示已选文件数量
        findViewById<RelativeLayout>(R.id.addmember_layout)?.visibility = View.VISIBLE
        // Starts blank; setLists writes the selected count here once at least one file is picked.
        findViewById<TextView>(R.id.team_has_choice).text = ""
        findViewById<TextView>(R.id.team_has_choice).setTextColor(ContextCompat.getColor(this,R.color.light_gray))
        findViewById<TextView>(R.id.choice_confrim).text = "确定"
        findViewById<TextView>(R.id.choice_confrim)?.setOnClickListener {
            // Returns early when ClickUtils.isFastClick() reports a rapid repeat tap, so one
            // confirmation does not send two move requests.
            if (ClickUtils.isFastClick()){return@setOnClickListener}
            moveFiles()
        }
    }
    fun moveFiles() {
        val param = JSONObject()
        param.put("userid", getUserid())
        param.put("folderid", folderid)
        param.put("teamid",teamid)
        param.put("memberid",memberid)
        val fileListArray = JSONArray()
        // With nothing selected, no request is made and the screen just closes. Example: two
        // picked files with ids a and b send filelist [a, b] together with folderid.
        if(fileList!!.size > 0){
            for(file in fileList!!){
                fileListArray.put(file.fileid)
            }
            param.put("filelist",fileListArray)
            ServerApi.postSignedAction("team-86", this@DataLibChooseFileActivity, param.toString(), object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    if (StringUtils.isEmptyOrNull(response)) {
                        LogUtil.i("移动失败")
                        return
                    }
                    val jb = JSONObject(response)
                    // Only status "0" broadcasts the movefile refresh and closes. Any other
                    // status, an empty body or onFailure is only logged, and the screen stays open
                    // with the selection intact.
                    if (jb.has("status") && "0" == jb.getString("status")) {
                        val bean = RefreshEvent2(true)
                        bean.setType("movefile")
                        EventBus.getDefault().post(bean)
                        finish()
                    }
                }

                override fun onFailure(errorMessage: String?) {
                    LogUtil.i("移动失败")
                }
            })
        }else{
            finish()
        }

    }
    /**
     * Adds one file to the selection or removes one, then rewrites the label. An empty selection
     * clears the label, and three selected files show a count of 3.
     */
    fun setLists(info: FileBean, isAdd: Boolean) {
        if(isAdd){
            fileList?.add(info)
        }else{
            fileList?.remove(info)
        }
        if(fileList?.size == 0){
            findViewById<TextView>(R.id.team_has_choice).text = ""
        }else{
            findViewById<TextView>(R.id.team_has_choice).text = "已选${fileList?.size}个文件"
        }
    }
    fun initRequest(){
        val param = JSONObject()
        param.put("userid", getUserid())
        // The listing query sends an empty folderid and personid with showfolder N. The folderid
        // extra is used only as the destination in moveFiles.
        param.put("folderid", "")
        param.put("teamid",teamid)
        param.put("memberid",memberid)
        param.put("personid","")
        param.put("showfolder","N")
        handleRequest("team-84",param, object : BaseListActivity.DataCallBack {
            override fun onSuccess(json: String?, page: Int) {
                val rb = JsonParser.fromJson(json, Team84Info::class.java)
                // An empty or missing filelist on the first page sets the MultiStateView to state
                // 2. On a later page it only ends the XRecyclerView load-more spinner.
                if (rb?.filelist == null || rb?.filelist!!.size == 0) {
                    if (page == 0) {
                        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                    } else {
                        findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()

                    }
                } else {
                    val files = rb?.filelist
                    if (page == 0) {
                        //下拉刷新
                        if(files!!.size == 0){
                            setNullText("暂无可供选择的文件")
                            findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                        }else{
                            // Re-flags rows that are already selected, so a refresh keeps their
                            // chosen state. With fileList holding ids a and c and a page of a, b,
                            // c, rows a and c get ischoosed true. The inner break stops at the
                            // first row whose fileid matches.
                            if(fileList!!.size > 0){
                                for(file in fileList!!){
                                    for(filepic in files){
                                        if(file.fileid .equals(filepic.fileid)){
                                            filepic.ischoosed = true
                                            break
                                        }
                                    }
                                }
                            }
                            // Page 0 replaces the adapter contents, while later pages go through
                            // addFiles below and are appended.
                            adpater?.setFilesAndRefresh(files)
                        }

                    } else {
                        if(files!!.size == 0){
                            setNullText("暂无可供选择的文件")
                            findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                        }else{
                            // 上拉加载 动态添加
                            if(fileList!!.size > 0){
                                for(file in fileList!!){
                                    for(filepic in files){
                                        if(file.fileid .equals(filepic.fileid)){
                                            filepic.ischoosed = true
                                            break
                                        }
                                    }
                                }
                            }
                            adpater?.addFiles(files)
                        }

                    }
                }

            }
        })
    }

}
