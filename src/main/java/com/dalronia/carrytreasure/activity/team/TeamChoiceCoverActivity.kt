/*
 * Lets the user pick a team cover image from a single unpaged list. onCreate posts "team-35" and
 * turns each URL in the reply's "imglist" into a Team35Info.ImageList. It flags the image whose
 * URL equals the current cover passed in the intent and hands the list to TeamChooseCoverAdapter.
 * comfirmOperation posts "team-36" with the chosen URL, and CoverSelectCallback either returns
 * that URL to the caller under "url" with RESULT_OK and finishes, or shows an error toast and
 * keeps the screen open.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamChooseCoverAdapter
import com.dalronia.carrytreasure.bean.team.Team35Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.json.JSONObject

import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * 选择团队封面图
 */
class TeamChoiceCoverActivity : BaseListActivity() {
    /**
     * Team id and current cover URL come from the intent extras "teamid" and "imageurl";
     * originalUrl is used only to preselect an image.
     */
    var teamid: String? = ""
    var originalUrl: String? = ""
    var adapter: TeamChooseCoverAdapter? = null
    /**
     * Replaced on each response, so it holds only that response's images, which go to the
     * adapter.
     */
    var team35Info: Team35Info? = Team35Info()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setLayoutManager(LinearLayoutManager(this))
        setItTitle("选择封面图")
        setNullText("暂无可供选择的封面图")
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(ContextCompat.getColor(this, com.dalronia.saleshelper.R.color.white))
        teamid = intent?.getStringExtra("teamid")
        originalUrl = intent?.getStringExtra("imageurl")
        adapter = TeamChooseCoverAdapter(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        // Load-more is off, so only the first request's reply is expected to fill the list.
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("teamid", teamid)
        handleRequest("team-35",params,object : BaseListActivity.DataCallBack{
            override fun onSuccess(posterListBean: String?, actionType: Int) {
                team35Info = Team35Info()
                // The reply must be non-null JSON with an "imglist" string; getString throws
                // JSONException when that key is missing.
                val jsonObject = JSONObject(posterListBean!!)
                val jsonObjectList = jsonObject.getString("imglist")
                val stringList = JsonParser.fromJsonList(jsonObjectList,String::class.java)
                if (stringList?.size!! > 0){
                    stringList.forEach {
                        val mimageList = Team35Info.ImageList()
                        mimageList.coverimg=it
                        team35Info?.imglist?.add(mimageList)
                    }
                }
                val imgList = team35Info?.imglist
                if (imgList == null || imgList.size == 0){
                    if (actionType == 0) {
                        findViewById<MultiStateView>(R.id.multiStateView).setViewState(2)
                    } else {
                        findViewById<XRecyclerView>(R.id.recycleview).setNoMore(true)
                    }
                }else{
                    // Only the first image whose URL equals originalUrl is flagged. For example,
                    // if the current cover is the third URL, index 2 gets ischoosed true and the
                    // loop stops.
                    if (!StringUtils.isEmptyOrNull(originalUrl)){
                        for (i in 0 until imgList.size){
                            if (originalUrl==imgList[i].coverimg){
                                imgList[i].ischoosed=true
                                break
                            }
                        }
                    }
                    if (actionType == 0) {
                        adapter?.replaceImages(imgList)
                    } else {
                        adapter?.addImages(imgList)
                    }
                }
            }

        })
    }

    /**
     * Sends the chosen URL in a signed "team-36" request; the outcome is handled by
     * CoverSelectCallback, which keeps both the URL and this activity.
     */
    fun comfirmOperation(imageUrl:String?){
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("teamid", teamid)
        jsonObject.put("coverimg", imageUrl)
        ServerApi.postSignedAction(
            "team-36",
            this,
            jsonObject.toString(),
            CoverSelectCallback(imageUrl,this)
        )
    }

    class CoverSelectCallback(private val imageUrl: String?, private val activity: TeamChoiceCoverActivity) : ResponseCallback {
        override fun onSuccess(responseInfo: String?) {
            try {
                val jsonObject = JSONObject(responseInfo)
                // Success requires a "status" field equal to the string "0". A reply such as
                // status "1" with msg "x" shows toast "x", and a reply without msg shows the
                // fallback text.
                if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                    val intent = Intent()
                    intent.putExtra("url", imageUrl)
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                } else {
                    val msg = if (jsonObject.has("msg")) {
                        jsonObject.getString("msg")
                    } else {
                        "设置封面图出错了~"
                    }
                    ToastUtils.show(msg)
                }
            } catch (e: Exception) {
                // A reply that is not valid JSON, or that has a non-string field, lands here; the
                // screen stays open for another pick.
                ToastUtils.show("设置封面图出错了~")
            }

        }

        override fun onError(error: String?) {
            // Request errors show the same fallback toast and leave the activity open.
            ToastUtils.show("设置封面图出错了~")
        }
    }

}
