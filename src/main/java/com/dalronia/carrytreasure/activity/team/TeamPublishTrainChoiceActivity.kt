/*
 * Shows a team's training lessons so the user can pick exactly one, then returns that lesson to
 * the calling screen as the activity result. The team id and any lessons already chosen come in
 * through the intent. The lesson list is loaded through BaseListActivity.handleRequest with the
 * "team-03" action. Lessons already chosen are marked selected and placed first, followed by the
 * rest. The bottom button's label, set by each load, decides whether a tap returns the selection
 * or opens lesson creation, and a RefreshEvent2 repeats the load.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamPublishChoiceAdapter
import com.dalronia.carrytreasure.bean.team.LessonInfo
import com.dalronia.carrytreasure.bean.team.Team03Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.RefreshEvent2
import unnamed.ToastUtils

class TeamPublishTrainChoiceActivity : BaseListActivity() {
    var adapter: TeamPublishChoiceAdapter? = null
    var teamid: String? = ""
    /**
     * Lessons the caller marked as already chosen; they are matched to loaded lessons only by
     * lessonid.
     */
    var originalList: List<LessonInfo>? = arrayListOf()
    var team03Info: Team03Info? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setLayoutManager(LinearLayoutManager(this))
        // Registration is paired with the unregister in onDestroy, so each instance registers
        // once.
        EventBus.getDefault().register(this)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initView() {
        teamid = intent.getStringExtra("teamid")
        val lstdata = intent.getSerializableExtra("datalist")
        // The safe cast gives null when the extra is missing or not a list, and the pre-selection
        // loop then does nothing.
        originalList = lstdata as? MutableList<LessonInfo>

        setItTitle("选择培训课程")
        setNullText("只有在\"培训课程\"中创建课程后\n您才可以在此选择课程哦~")
        adapter = TeamPublishChoiceAdapter(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(Color.parseColor("#ffffff"))

        loadTeam03()

        findViewById<TextView>(R.id.tv_list_bottom)?.setText("确认")
        // The listener is attached once, but it reads the label at tap time, so it follows
        // whatever text loadTeam03 last set.
        bindBottomButton()
    }

    fun bindBottomButton() {
        findViewById<TextView>(R.id.tv_list_bottom)?.setBackgroundResource(R.drawable.team_createcourse)
        findViewById<RelativeLayout>(R.id.rl_list_bottom)?.setOnClickListener { v ->
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            val btn: CharSequence = findViewById<TextView>(R.id.tv_list_bottom).getText()
            // Any label other than 确认 means the first page came back empty, and a tap opens lesson
            // creation instead.
            if ("确认" == btn) {
                val lstSelect = adapter?.getSelectedData()
                // With nothing selected the screen closes without calling setResult.
                if (lstSelect == null || lstSelect.size <= 0) {
                    finish()
                } else {
                    if (lstSelect.size > 1) {
                        ToastUtils.show("只可以选择一节培训课程")
                    } else {
                        val intent = Intent()
                        val bundle = Bundle()
                        // The result holds a list under "data" that always has exactly one lesson,
                        // because larger selections are rejected above.
                        bundle.putSerializable("data", lstSelect as ArrayList<LessonInfo>)
                        intent.putExtras(bundle)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            } else {
                startActivity<TeamTrainLessonCreateActivity>("teamid" to teamid)
            }
        }
    }

    fun loadTeam03() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", getUserid())
        jsonObject.put("teamid", teamid)
        handleRequest("team-03", jsonObject, object : BaseListActivity.DataCallBack {
            override fun onSuccess(content: String?, page: Int) {
                team03Info = JsonParser.parseObject(content, Team03Info::class.java)
                val lst = team03Info?.lessonlist
                findViewById<RelativeLayout>(R.id.rl_list_bottom)?.visibility = View.VISIBLE
                // An empty first page switches the button to creation and sets the state view to
                // state 2, while an empty later page only stops load-more.
                if (lst == null || lst.size == 0) {
                    if (page == 0) {
                        findViewById<TextView>(R.id.tv_list_bottom)?.setText("创建培训课程")
                        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                    } else {
                        findViewById<TextView>(R.id.tv_list_bottom)?.setText("确认")
                        findViewById<XRecyclerView>(R.id.recycleview)?.setNoMore(true)
                    }
                } else {
                    findViewById<TextView>(R.id.tv_list_bottom)?.setText("确认")
                    val lstdata: MutableList<LessonInfo> = ArrayList<LessonInfo>()

                    // For each original lesson in order, the first loaded lesson with the same
                    // lessonid is flagged and added. For example, original ids [7,3] and loaded
                    // ids [3,5,7] give [7,3] here, then [7,3,5] after the unselected pass.
                    if (originalList != null && originalList!!.isNotEmpty()) {
                        for (i in originalList!!.indices) {
                            for (j in lst.indices) {
                                if (originalList!![i].lessonid == lst[j].lessonid) {
                                    lst[j].lessonselect = true
                                    lstdata.add(lst[j])
                                    break
                                }
                            }
                        }
                    }
                    // The adapter receives the selected lessons separately, before the full list
                    // is set.
                    adapter?.addSelectedLessons(lstdata)

                    // 获取未选中的数据
                    val lstOther: MutableList<Int> = ArrayList<Int>()
                    for (i in lst.indices) {
                        // This relies on the lessonselect flag set above, so any lesson already
                        // flagged true is not appended a second time.
                        if (!lst[i].lessonselect) {
                            lstOther.add(i)
                        }
                    }

                    // 添加未选择的数据
                    for (i in lstOther) {
                        lstdata.add(lst[i])
                    }

                    // Page 0 replaces the adapter's lessons, and later pages append to them.
                    if (page == 0) {
                        adapter?.replaceLessons(lstdata)
                    } else {
                        adapter?.addLessons(lstdata)
                    }
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: RefreshEvent2) {
        // A reload happens only when the event asks for one, and it reuses the paging state kept
        // in the base class.
        if (event.shouldRefresh()) {
            loadTeam03()
        }
    }
}
