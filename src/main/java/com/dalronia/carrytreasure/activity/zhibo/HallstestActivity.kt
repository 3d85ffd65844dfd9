/*
 * Shows either listening statistics or in-class test results in a paged list, chosen by the "flag"
 * extra. onCreate sets the title and server action for the mode, and in statistics mode it also
 * adds a summary header. It then requests data with the user id. The callback parses a Course14,
 * fills the header, and replaces or appends adapter items depending on the callback's type.
 * Finally it switches the multi-state view between empty and content by the adapter's item count.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.zhibo.HallstestAdapter
import com.dalronia.carrytreasure.bean.zhibo.Course14
import com.dalronia.carrytreasure.bean.zhibo.CourseListenInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.json.JSONObject

import unnamed.DateUtil
import unnamed.JsonUtil
import unnamed.StringUtils

class HallstestActivity:BaseListActivity() {

    var headerView:View?=null
    var adapter: HallstestAdapter? = null
    var course14: Course14? = null
    var list: ArrayList<CourseListenInfo>? = ArrayList()
    var interfacenum: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing flag defaults to 1, which selects statistics mode with "course-12"; any other
        // value selects test mode with "course-14".
        val flag = intent?.getIntExtra("flag",1)
        init()
        if (flag != 1) {
            setItTitle("随堂测试")
            interfacenum = "course-14"
        } else {
            setItTitle("数据统计")
            interfacenum = "course-12"
            // The header exists only in statistics mode; in test mode headerView stays null, so
            // the header updates are skipped.
            headerView=View.inflate(this, R.layout.item_hallstest_header, null)
            findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(headerView)
            setNullText("您还没有开过课哦~")
        }
        adapter = HallstestAdapter(this,flag)
        setLayoutManager()
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        val jsonObject = JSONObject()
        jsonObject.put("userid",getUserid())
        handleRequest(interfacenum, jsonObject, object : BaseListActivity.DataCallBack {
            override fun onSuccess(responseInfo: String?, type: Int) {
                if (!TextUtils.isEmpty(responseInfo)) {
                    course14 = JsonUtil.fromJson(
                        responseInfo,
                        Course14::class.java
                    )
                    if (course14 != null) {
                        if (flag != 1) {
                            list=course14?.courselist
                        }else{
                            list=course14?.listenlist
                            headerView?.findViewById<TextView>(R.id.person_num)?.text = course14?.personnum//总人数
                            //时长
                            var strsTime = DateUtil.formatDuration(course14?.timelength)
                            if (strsTime[0] != null) {
                                headerView?.findViewById<TextView>(R.id.item_time_length)?.text = strsTime[0] + strsTime[1] + strsTime[2] + strsTime[3]
                            }
                            //课程效率
                            strsTime = DateUtil.formatDuration(course14?.alleffectivetime)
                            if (strsTime[0] != null) {
                                headerView?.findViewById<TextView>(R.id.item_time_effective)?.text = strsTime[0] + strsTime[1] + strsTime[2] + strsTime[3]
                            }
                        }
                        // Type 0 replaces the whole list and other types append a page; an empty
                        // result clears the adapter on type 0 but only marks no more loading
                        // otherwise.
                        if (list == null || list?.size == 0) {
                            if (type != 0) {
                                val mRecyclerView = findViewById<XRecyclerView?>(R.id.recycleview)
                                mRecyclerView!!.noMoreLoading()
                            } else {
                                adapter?.items?.clear()
                                adapter?.notifyDataSetChanged()
                            }
                        } else {
                            if (type == 0) {
                                adapter?.replaceItems(list)
                            } else {
                                adapter?.addItems(list)
                            }
                        }
                    }
                    // Checked after the merge, so an empty later page still leaves earlier items
                    // in content state.
                    if (adapter?.itemCount == 0) {
                        // empty state
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 2
                    } else {
                        // content state
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                    }
                }
            }
        })
    }

    /**
     * Hides the view for null or empty content, otherwise shows it with the text.
     */
    fun setContent(vew: TextView?, content: String?) {
        if (StringUtils.isEmptyOrNull(content)) {
            vew?.visibility = View.GONE
        } else {
            vew?.visibility = View.VISIBLE
            vew?.text = content
        }
    }
}
