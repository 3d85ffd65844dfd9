/*
 * Lets a signed-in user pick two trial courses for a VIP trial period and claim them. onCreate
 * sends users without a userid to login with "vipchoose". Otherwise it sets up a fixed
 * XRecyclerView with a counter header and calls request, which loads courses from "course-34",
 * drops items whose isherald is "Y" and passes the rest to VipChooseAdapter. Item taps come back
 * through backItem, which toggles selection on the adapter's data, caps selectedCourses at two and
 * updates the header count. The claim button calls confirmSelection, which posts the chosen ids to
 * "livenew-110", first asking for confirmation when fewer than two are chosen; on success it
 * broadcasts "testVip" and closes.
 */
package com.dalronia.carrytreasure.activity.version4p3

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.adapter.version4p3.VipChooseAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.version4.LiveNew92Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

import unnamed.AlertDialogBuilder
import unnamed.DensityUtils
import unnamed.EventMessage
import unnamed.HttpRequest
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil

class VipChooseCourseActivity: BaseActivity(), View.OnClickListener, VipChooseAdapter.ItemListener {
    var adapter: VipChooseAdapter? = null
    /**
     * Holds the same LiveBean objects as the adapter data, so remove(x) in backItem finds them by
     * identity. backItem keeps it at two entries or fewer.
     */
    private var selectedCourses: MutableList<LiveBean>? = ArrayList<LiveBean>()
    /**
     * Last parsed "course-34" response, assigned in request.
     */
    var liveNew92Info: LiveNew92Info?=null
    /**
     * Header row whose "(n/2)" counter backItem rewrites after every tap.
     */
    var headerView:TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vipchoosecourse)
        findViewById<TextView>(R.id.title_tv).text = "选择试听课程"
        if(StringUtils.isEmpty(userid)){
            val loginT = LoginData()
            loginT.toNext = "vipchoose"
            startActivity<ELoginActivity>("loginData" to loginT)
            finish()
            return
        }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.bottom_takecourse).setOnClickListener(this)
        headerView = TextView(this)
        headerView?.text = "以下课程任选两节，VIP会员体验期内免费听(0/2)"
        headerView?.setTextColor(Color.parseColor("#BF4442"))
        headerView?.setBackgroundColor(Color.parseColor("#FFF6E7"))
        headerView?.textSize = 14F
        headerView?.typeface = Typeface.DEFAULT_BOLD
        headerView?.gravity = Gravity.CENTER_VERTICAL
        headerView?.minHeight = DensityUtils.dip2px(this,35F)
        headerView?.setPadding(DensityUtils.dip2px(this,10F),0,DensityUtils.dip2px(this,10F),0)
        headerView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<XRecyclerView>(R.id.recyclerView).addHeaderView(headerView)
        // Pull-to-refresh and load-more are both off, so the list is the single page that request
        // loads.
        findViewById<XRecyclerView>(R.id.recyclerView).setPullRefreshEnabled(false)
        findViewById<XRecyclerView>(R.id.recyclerView).setRefreshing(false)
        findViewById<XRecyclerView>(R.id.recyclerView).setLoadingMoreEnabled(false)
        findViewById<XRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = VipChooseAdapter(this,this)
        findViewById<XRecyclerView>(R.id.recyclerView).adapter = adapter
        // The loading state stays until request's callback sets content, empty or error.
        findViewById<MultiStateView>(R.id.multiStateView).setViewState(MultiStateView.VIEW_STATE_LOADING)
        request()
    }
    /**
     * Switches to the error state and wires its reload button to show loading again and repeat
     * request. It returns early if the error view is not available.
     */
    fun setErrorPage(){
        findViewById<MultiStateView>(R.id.multiStateView).setViewState(MultiStateView.VIEW_STATE_ERROR)
        val errorView = findViewById<MultiStateView>(R.id.multiStateView).getView(MultiStateView.VIEW_STATE_ERROR) ?: return
        errorView.findViewById<RelativeLayout>(R.id.layout_reload).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<MultiStateView>(R.id.multiStateView).setViewState(MultiStateView.VIEW_STATE_LOADING)
                request()
            }

        })
    }
    private fun request(){
        // The request body asks for group "7" sorted by "createtime" for the current userid.
        val jsonObject = JSONObject()
        jsonObject.put("type","createtime")
        jsonObject.put("groupId","7")
        jsonObject.put("userid",userid)
        HttpRequest.post("course-34", this@VipChooseCourseActivity, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(responseInfo: String?) {
                // The content state is set first; the branches below may then replace it with the
                // error or empty state.
                findViewById<MultiStateView>(R.id.multiStateView).viewState = MultiStateView.VIEW_STATE_CONTENT
                if (StringUtils.isEmpty(responseInfo)){
                    setErrorPage()
                    return
                }
                liveNew92Info = JSON.parseObject(responseInfo, LiveNew92Info::class.java)
                if ("0" == liveNew92Info?.status) {
                    val liveBeans = liveNew92Info?.classList
                    if (liveBeans == null) {
                        setErrorPage()
                        return
                    }
                    if (liveBeans.size == 0) {
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = MultiStateView.VIEW_STATE_EMPTY
                    } else {
                        val newbean = ArrayList<LiveBean>()
                        // Items flagged isherald "Y" are skipped. For example, 5 courses with 2
                        // flagged leave 3 in the list.
                        for (x in liveBeans) {
                            if ("Y" == x.isherald) {
                                continue
                            }
                            newbean.add(x)
                        }
                        adapter?.setData(newbean)
                    }
                } else {
                    // A non-"0" status shows the server's message if there is one, then the error
                    // page.
                    liveNew92Info?.msg?.let { ToastUtil.show(it) }
                    setErrorPage()
                }

            }

            override fun onFailure(error: String?) {

            }
        })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.bottom_takecourse->{
                //立即领取
                HttpRequest.trackEvent(this,"4-13-3","","")
                confirmSelection()
            }
            R.id.btn_back->finish()
        }
    }

    /**
     * Chooses between submitting right away and confirming first, based on how many courses are
     * selected.
     */
    private fun confirmSelection() {
        var message = ""
        // With 0 selected the message prompts the user to choose, and with 1 it says one more can
        // be picked. With 2 the message stays empty and the request goes out directly.
        if (selectedCourses?.size == 0) {
            message = "您还没有选择课程"
        } else if (selectedCourses?.size == 1) {
            message = "您还可以再选择1节课程"
        }
        if (StringUtils.isEmpty(message)){
            showLoadingDialog()
            // Body: userid plus courseroomidlist, a JSON array of the selected course ids in
            // selection order.
            var jsonObject = JSONObject()
            jsonObject.put("userid",userid)
            var jsonArray = JSONArray()
            for (x in selectedCourses!!) {
                jsonArray.put(x.id)
            }
            jsonObject.put("courseroomidlist", jsonArray)
            HttpRequest.post("livenew-110", this@VipChooseCourseActivity, jsonObject.toString(), object : ResponseCallback {
                override fun onSuccess(responseInfo: String?) {
                    cancelLoadingDialog()
                    if (StringUtils.isEmpty(responseInfo)){
                        ToastUtil.show("领取失败")
                        return
                    }
                    val info = JSON.parseObject(responseInfo, BaseInfo::class.java)
                    if ("0" == info.status) {
                        // Posts an EventMessage with message "testVip" on the default EventBus so
                        // other subscribers can react, then confirms and closes the screen.
                        EventBus.getDefault().post(EventMessage().apply { message = "testVip" })
                        ToastUtil.show("领取成功")
                        finish()
                    } else {
                        info.msg?.let { ToastUtil.show(it) }
                    }
                }

                override fun onFailure(error: String?) {
                    cancelLoadingDialog()
                    ToastUtil.show("领取失败")
                }
            })
            return
        }
        // For 0 or 1 selections a dialog shows the message. "去选课" only closes it, while "立即体验"
        // submits the current selection as it is, which may be empty.
        val builder = AlertDialogBuilder.Builder(this)
        builder.setTitle("")
        builder.setTip("(如果您已全部订阅，请点击\"立即体验\")")
        builder.setMessage(message).setNegativeButton("去选课", {dialog, which ->
            dialog.cancel()
        })
                .setPositiveButton("立即体验", {dialog, which ->
                    dialog.cancel()
                    showLoadingDialog()
                    var jsonObject = JSONObject()
                    jsonObject.put("userid",userid)
                    var jsonArray = JSONArray()
                    for (x in selectedCourses!!) {
                        jsonArray.put(x.id)
                    }
                    jsonObject.put("courseroomidlist", jsonArray)
                    HttpRequest.post("livenew-110", this@VipChooseCourseActivity, jsonObject.toString(), object : ResponseCallback {
                        override fun onSuccess(responseInfo: String?) {
                            cancelLoadingDialog()
                            if (StringUtils.isEmpty(responseInfo)){
                                ToastUtil.show("领取失败")
                                return
                            }
                            val info = JSON.parseObject(responseInfo, BaseInfo::class.java)
                            if ("0" == info.status) {
                                EventBus.getDefault().post(EventMessage().apply { message = "testVip" })
                                ToastUtil.show("领取成功")
                                finish()
                            } else {
                                info.msg?.let { ToastUtil.show(it) }
                            }
                        }

                        override fun onFailure(error: String?) {
                            cancelLoadingDialog()
                            ToastUtil.show("领取失败")
                        }
                    })
                })
        builder.create().show()
    }

    /**
     * Finds the tapped item in the adapter's data by id, flips its isSelected flag and adds it to
     * or removes it from selectedCourses. It then redraws the list and the header counter.
     */
    override fun backItem(info: LiveBean?) {
        // The adapter must already have data, because the list is only shown after request has
        // called setData.
        val data = adapter?.data!!
        for (x in data) {
            if (info?.id != x.id) {
                continue
            }
            x.isSelected = !x.isSelected
            if (x.isSelected) {
                // With two already chosen, tapping a third flips it to selected, sees size 2,
                // flips it back and shows a toast, so the selection never reaches three.
                if (selectedCourses?.size == 2) {
                    x.isSelected = !x.isSelected
                    ToastUtil.show("最多只能选择2节课免费听")
                } else {
                    selectedCourses?.add(x)
                }
            } else {
                // Deselecting removes the item, which frees a slot for another choice.
                selectedCourses?.remove(x)
            }
            // Ids are matched once per tap; the loop stops at the first item whose id matches.
            break
        }
        // The same list is passed back to setData so the changed isSelected flags are redrawn.
        adapter?.setData(data)
        headerView?.text = "以下课程任选两节，VIP会员体验期内免费听(" + selectedCourses?.size + "/2)"
    }
}
