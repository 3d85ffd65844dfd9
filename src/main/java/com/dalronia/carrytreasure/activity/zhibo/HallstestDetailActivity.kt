/*
 * Shows a course's detail list. It reads the launch extras and uses the "flag" extra to pick one
 * of two request names. It then sends one request through BaseListActivity.handleRequest and fills
 * HallstestDetailAdapter with the returned person list. When flag is 1, a count header is added to
 * the recycler view, and each response also writes its counts and formatted durations into that
 * header. The page number the callback receives decides whether persons replace or extend the
 * adapter's data, and the MultiStateView state is then set from the adapter's item count.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.zhibo.HallstestDetailAdapter
import com.dalronia.carrytreasure.bean.zhibo.Course15
import com.dalronia.carrytreasure.bean.zhibo.WallInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.json.JSONObject

import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.StringUtils

class HallstestDetailActivity : BaseListActivity() {
    /**
     * Inflated only in the flag-1 branch and null otherwise; its TextViews are looked up again on
     * every response.
     */
    var headerview: View? = null
    var adapter: HallstestDetailAdapter? = null
    var course15: Course15? = null
    var list = mutableListOf<WallInfo>()

    var interfacenum: String? = ""                                      //使用的借口   course-15 课程  course-13 直播
    var pageTitle: String? = ""                                         //传递过来的头标题
    var courseid: String? = ""                                          //课程id
    var livetype: String? = ""                                          //直播课类型
    var liveuid : String? = ""                                          //直播间id

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getIntExtra falls back to 1, so a caller that sends no flag gets the course-13 branch
        // with the header; flag can only be null here when the intent itself is null.
        val flag = intent?.getIntExtra("flag",1)
        pageTitle = intent?.getStringExtra("title")
        courseid = intent?.getStringExtra(IntentKeys.COURSE_ID)
        init()
        setItTitle(pageTitle!!)
        setTitleWidth(DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 80f))
        if (flag == null || flag != 1) {
            interfacenum = "course-15"
        } else {
            interfacenum = "course-13"
            livetype = intent?.getStringExtra("type")
            liveuid = intent?.getStringExtra(IntentKeys.LIVE_UID)
            headerview = View.inflate(this@HallstestDetailActivity, R.layout.item_count_header, null)
            (findViewById<View>(R.id.recycleview) as XRecyclerView?)?.addHeaderView(headerview)
            setNullText("还没有人听课哦~")
        }
        adapter = HallstestDetailAdapter(this)
        setLayoutManager()
        (findViewById<View>(R.id.recycleview) as XRecyclerView?)?.setAdapter(adapter)
        // In the course-15 branch liveuid and livetype keep their initial values; org.json's put
        // removes a key whose value is null, so a missing extra leaves that field out of the
        // request.
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put(IntentKeys.LIVE_UID, liveuid)
        jsonObject.put("type", livetype)
        jsonObject.put(IntentKeys.COURSE_ID, courseid)
        handleRequest(interfacenum, jsonObject,object : BaseListActivity.DataCallBack{
            override fun onSuccess(result: String?, page: Int) {
                if (!TextUtils.isEmpty(result)) {
                    // If parsing yields null the let block is skipped, but the adapter is still
                    // refreshed and the state view updated below.
                    course15 = JsonParser.parseObject(result!!, Course15::class.java)
                    course15?.let {
                        if(flag != null && flag == 1){
                            val isfinish = headerview?.findViewById<View>(R.id.person_num) as TextView?
                            isfinish?.text = course15?.personnum
                            val finish_num = headerview?.findViewById<View>(R.id.finish_num) as TextView?
                            finish_num?.text = course15?.alllistennum
                            // Only the first four entries of the returned array are joined, and
                            // only when the first is non-null; otherwise the view keeps its
                            // previous text.
                            val totaltime = DateUtil.formatDuration(course15?.timelength)
                            if (totaltime[0] != null) {
                                (headerview?.findViewById<View>(R.id.item_time_length) as TextView?)?.text = totaltime[0] + totaltime[1] + totaltime[2] + totaltime[3]
                            }
                            // The effective time has its own item_time_effective view, so the total
                            // above stays shown.
                            val duration = DateUtil.formatDuration(course15?.alleffectivetime)
                            if (duration[0] != null) {
                                (headerview?.findViewById<View>(R.id.item_time_effective) as TextView?)?.text = duration[0] + duration[1] + duration[2] + duration[3]
                            }
                        }

                        val list = course15?.personlist
                        if (list != null && list.size != 0) {
                            // Page 0 replaces the persons and any later page appends; for example,
                            // page 2 with 10 persons adds them after the rows of the earlier
                            // pages.
                            if (page == 0) {
                                adapter?.replacePersons(list)
                            } else {
                                adapter?.appendPersons(list)
                            }
                        } else {
                            // An empty later page marks the end of loading, while an empty page 0
                            // clears the earlier persons so a reload shows none.
                            if (page != 0) {
                                (findViewById<View>(R.id.recycleview) as XRecyclerView).noMoreLoading()
                            }else{
                                adapter?.persons?.clear()
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                    adapter?.notifyDataSetChanged()
                    // The state is chosen from the count after the update, so an empty first page
                    // selects state 2 and any data selects state 0.
                    if(adapter?.itemCount == 0){
                        (findViewById<View>(R.id.multiStateView) as MultiStateView).setViewState(2)
                    }else{
                        (findViewById<View>(R.id.multiStateView) as MultiStateView).setViewState(0)
                    }
                }
            }
        })
    }
    /**
     * Hides the view for empty or null content so no blank row is left; otherwise shows it with
     * the text.
     */
    fun setContent(tv: TextView?, content: String?) {
        if (StringUtils.isEmptyOrNull(content)) {
            tv?.visibility = View.GONE
        } else {
            tv?.visibility = View.VISIBLE
            tv?.text = content
        }
    }
}
