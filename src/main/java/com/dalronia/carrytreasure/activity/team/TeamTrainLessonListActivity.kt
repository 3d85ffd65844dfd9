/*
 * Shows a team's training lessons in a paged list and lets the user create, edit or delete them.
 * onCreate reads the team id in initView, then initData sends "team-09" and gives the result to
 * the adapter, either replacing its lessons or appending a page. Tapping a row's more button
 * stores that lesson in modifyInfo and opens a popup. Its two entries either open the create
 * screen with the lesson id or call deleteLesson. A PageActionEvent of type "lesson" and action
 * "update" on the EventBus reruns initData.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamTrainLessonAdapter
import com.dalronia.carrytreasure.bean.team.LessonInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.MenuPopupWindow
import unnamed.PageActionEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class TeamTrainLessonListActivity : BaseListActivity(), ItemClickListener {
    /**
     * Read from the intent in initView. initData, deleteLesson and both create-screen launches
     * send it, so it must be set before any of them runs.
     */
    private var teamId: String? = null
    var mAdapter: TeamTrainLessonAdapter? = null
    var menuWindow: MenuPopupWindow? = null
    /**
     * Lesson picked through a row's more button. The popup's two actions both use its lessonid,
     * and it stays set after the popup closes.
     */
    var modifyInfo: LessonInfo? = null

    fun initView() {
        findViewById<TextView>(R.id.title_tv)?.text = "培训课程"
        setNullText("您还没有创建培训课程哦~")
        setLayoutManager()
        teamId = intent.getStringExtra(IntentKeys.TEAM_ID)
        mAdapter = TeamTrainLessonAdapter(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = mAdapter
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(ContextCompat.getColor(this, com.dalronia.saleshelper.R.color.white))
        setupBottomButton()
    }

    private fun setupBottomButton() {
        findViewById<TextView>(R.id.tv_list_bottom)?.text = "创建培训课程"
        findViewById<RelativeLayout>(R.id.rl_list_bottom)?.setOnClickListener {
            startActivity<TeamTrainLessonCreateActivity>(IntentKeys.TEAM_ID to teamId)
        }
    }

    fun initData() {
        val json = JSONObject()
        json.put(IntentKeys.TEAM_ID, teamId)
        json.put(IntentKeys.USER_ID, getUserid())
        // The callback gets the raw data string and an action type. An empty string changes
        // nothing, and the list is touched only when the response has the lesson list key.
        handleRequest("team-09", json, object : BaseListActivity.DataCallBack {
            override fun onSuccess(dataString: String?, ActionType: Int) {
                if (!TextUtils.isEmpty(dataString)) {
                    val json = JSONObject(dataString)
                    // The bottom create button appears only after a non-empty response arrives.
                    findViewById<RelativeLayout>(R.id.rl_list_bottom)?.visibility = View.VISIBLE
                    if (json.has(IntentKeys.LESSON_LIST)) {
                        val lessonList = JsonParser.shared.parseList(json.getString(IntentKeys.LESSON_LIST),LessonInfo::class.java)
                        // Loading more is switched on again with each response. It is turned off
                        // below when the first page comes back empty.
                        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(true)
                        // 0 loads the first page, any other action appends a further page
                        if (ActionType == 0) {
                            if (lessonList == null || lessonList.size == 0) {
                                findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
                            } else {
                                mAdapter?.lessons = lessonList
                            }
                        } else {
                            if (lessonList == null || lessonList.size == 0) {
                                // An empty further page marks the end of the list and leaves the
                                // adapter unchanged.
                                findViewById<XRecyclerView>(R.id.recycleview).noMoreLoading()
                            } else {
                                mAdapter?.addLessons(lessonList)
                            }
                        }
                    }
                    // The state is chosen from the adapter's total count, so an empty further page
                    // still shows the earlier rows. It is 2 when the count is zero and 0
                    // otherwise, and a null adapter also gives 0.
                    if (mAdapter?.itemCount == 0) {
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 2
                    } else {
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                    }
                }
            }
        })
    }

    /*
    删除课程
     */
    fun deleteLesson() {
        // Deletes modifyInfo's lesson through "team-63" along with the user, the team and the
        // intent's "memberid" extra. onItemClick must set modifyInfo first, or a null lessonid is
        // sent.
        val json = JSONObject()
        json.put("userid", getUserid())
        json.put("teamid", teamId)
        json.put("memberid", intent?.getStringExtra("memberid"))
        json.put("lessonid", modifyInfo?.lessonid)
        ServerApi.postSignedAction("team-63", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(datastring: String?) {
                if (StringUtils.isEmptyOrNull(datastring)) {
                    ToastUtils.show("删除课程失败")
                } else {
                    val jsonObject = if (datastring != null){
                        JSONObject(datastring)
                    }else null
                    // Success needs a status field equal to the string "0". Any other body or an
                    // empty one shows the failure toast, and onFailure does nothing.
                    if (jsonObject != null && jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                        ToastUtils.show("删除课程成功")
                        val alldata = mAdapter?.lessons
                        if (alldata != null) {
                            // Stops at the first lesson with the same id, so one entry is removed
                            // and the loop never goes on over the changed list.
                            for (info in alldata) {
                                val lessonid = info.lessonid
                                if (lessonid == modifyInfo?.lessonid) {
                                    alldata.remove(info)
                                    break
                                }
                            }
                            // The changed list is handed back through the adapter's lessons
                            // setter.
                            mAdapter?.lessons = alldata
                        }
                    } else {
                        ToastUtils.show("删除课程失败")
                    }
                }
            }

            override fun onFailure(datastring: String?) {}
        })
    }

    /**
     * Closes the popup first, then routes by view id. dialog_mycard_takePhoto opens the create
     * screen with the team and stored lesson ids, and dialog_mycard_pickPhoto deletes that lesson.
     */
    private val menuClickListener =
            View.OnClickListener { v: View ->
                menuWindow?.dismiss()
                when (v.id) {
                    R.id.dialog_mycard_takePhoto ->
                        startActivity<TeamTrainLessonCreateActivity>(IntentKeys.TEAM_ID to teamId,IntentKeys.LESSON_ID to modifyInfo?.lessonid)
                    R.id.dialog_mycard_pickPhoto ->
                        deleteLesson()
                }
            }

    fun toggleMenuWindow() {
        // A new MenuPopupWindow with menuClickListener is built on each call and replaces
        // menuWindow.
        val window = MenuPopupWindow(R.layout.pop_team_addlink, this, menuClickListener)
        menuWindow = window
        if (window.isShowing) {
            menuWindow?.dismiss()
        } else {
            val view = this@TeamTrainLessonListActivity.window.decorView
            // Shown anchored to the bottom of the activity's decor view.
            menuWindow?.showAtLocation(view, Gravity.BOTTOM, 0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: initView reads teamId and creates the adapter that initData's callback
        // fills.
        init()
        initView()
        initData()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onItemClick(position: Int, data: Any, view: View) {
        when (view.id) {
            R.id.iv_more -> {
                // The cast assumes the adapter passes a LessonInfo for this view.
                modifyInfo = data as LessonInfo
                toggleMenuWindow()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateList(event: PageActionEvent) {
        // Any other type or action is ignored.
        if ("lesson" == event.type && "update" == event.action) {
            initData()
        }
    }
}
