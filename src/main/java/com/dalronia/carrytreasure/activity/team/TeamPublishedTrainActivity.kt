/*
 * Lists the trainings a team has published, page by page, through the "team-41" action. Team and
 * member ids are read from the intent and sent with every request and screen launch. Tapping a
 * training opens its detail screen. If the training is flagged recallable, a popup offers the
 * detail screen or deletion, and deletion posts "team-66" and drops the item locally once the
 * server confirms. An empty first page shows a publish button, and a RefreshEvent2 resets paging
 * and reloads from the first page.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamTrainAdapter
import com.dalronia.carrytreasure.bean.team.TrainInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.MenuPopupWindow
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Description : 已发布的培训课程页面
 */
class TeamPublishedTrainActivity : BaseListActivity(), ItemClickListener {

    private var teamId: String? = null
    private var memberId: String? = null
    var mAdapter: TeamTrainAdapter? = null
    /**
     * This is rebuilt on every tap of a recallable training and kept here so the popup handler can
     * dismiss it.
     */
    var mMenuWindow: MenuPopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initView() {
        // Registration lives here instead of onCreate, so initView must run only once per instance
        // to match the single unregister in onDestroy.
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.title_tv)?.text = "已发布的培训"
        setNullText("只有在\"发布培训\"中发布过过培训课程\n您才可在此查看已发布的培训课程~")
        setLayoutManager()
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(true)

        teamId = intent.getStringExtra(IntentKeys.TEAM_ID)
        memberId = intent.getStringExtra(IntentKeys.MEMBER_ID)
        mAdapter = TeamTrainAdapter(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = mAdapter
    }

    fun initData() {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.TEAM_ID, teamId)
        jsonObject.put(IntentKeys.USER_ID, getUserid())
        handleRequest("team-41", jsonObject, object : BaseListActivity.DataCallBack {
            override fun onSuccess(content: String?, page: Int) {
                // Empty content or a body without the list key returns silently, leaving the list
                // and the state view as they were.
                if (TextUtils.isEmpty(content)) {
                    return
                }
                val jsonObject = JSONObject(content!!)
                if (!jsonObject.has(IntentKeys.DATA_LIST)) {
                    return
                }
                val traininfos = JsonParser.parseList(jsonObject.getString(IntentKeys.DATA_LIST), TrainInfo::class.java)
                // Page 0 either replaces the list or, when empty, sets state 2 and shows the
                // publish button. Later pages append or, when empty, stop load-more.
                if (page == 0) {
                    if (traininfos == null || traininfos.size == 0) {
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 2
                        showCreateButton()
                    } else {
                        mAdapter?.replaceTrains(traininfos)
                    }
                } else {
                    if (traininfos == null || traininfos.size == 0) {
                        findViewById<XRecyclerView>(R.id.recycleview).setNoMore(true)
                    } else {
                        mAdapter?.addTrains(traininfos)
                    }
                }
            }
        })
    }

    private fun onPublishClick(view: View) {
        if (ClickUtils.isFastClick()) {
            return
        }
        // The member id is read again from the intent under the literal "memberid" key, not from
        // memberId.
        startActivity<TeamPublishTrainActivity>(IntentKeys.TEAM_ID to teamId, "memberid" to intent?.getStringExtra("memberid"))
    }

    fun showCreateButton() {
        findViewById<RelativeLayout>(R.id.rl_list_bottom)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_list_bottom)?.text = "发布培训课程"
        findViewById<TextView>(R.id.tv_list_bottom)?.setBackgroundResource(R.drawable.team_createcourse)
        // Each call sets a new listener, replacing any earlier one on the bottom row.
        findViewById<RelativeLayout>(R.id.rl_list_bottom)?.setOnClickListener { onPublishClick(it) }
    }

    override fun onItemClick(position: Int, data: Any, view: View) {
        val trainInfo: TrainInfo = data as TrainInfo
        when (view.id) {
            // Taps on the status label and on the class row share this path, and taps on other
            // views are ignored.
            R.id.tv_teamtrain_item_status, R.id.rl_train_class -> {
                // Only an isrecall value of "1" opens the popup, and any other value goes straight
                // to the detail screen.
                if ("1" == trainInfo.isrecall) {
                    // The popup callback captures this training, so its choices act on the item
                    // that was tapped.
                    mMenuWindow = MenuPopupWindow(R.layout.pop_team_addlink, this) { view -> onPopupItemClick(trainInfo, view) }
                    if (mMenuWindow!!.isShowing) {
                        mMenuWindow?.dismiss()
                    } else {
                        mMenuWindow?.showAtLocation(findViewById<MultiStateView>(R.id.multiStateView), Gravity.BOTTOM, 0, 0)
                    }
                } else {
                    startActivity<TeamTrainDetailActivity>(
                        IntentKeys.TEAM_ID to teamId,
                        IntentKeys.TRAIN_ID to trainInfo.trainid,
                        IntentKeys.MEMBER_ID to memberId
                    )
                }
            }
        }
    }

    private fun onPopupItemClick(train: TrainInfo, view: View?) {
        // The popup is dismissed before dispatching, and a null view or any other id does nothing
        // further.
        mMenuWindow?.dismiss()
        when (view?.id) {
            R.id.dialog_mycard_takePhoto -> {
                startActivity<TeamTrainDetailActivity>(
                    IntentKeys.TEAM_ID to teamId,
                    IntentKeys.TRAIN_ID to train.trainid,
                    IntentKeys.MEMBER_ID to memberId
                )
            }
            R.id.dialog_mycard_pickPhoto -> {
                deleteTrain(train.trainid)
            }
        }
    }

    fun deleteTrain(trainid: String?) {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.TEAM_ID, teamId)
        jsonObject.put(IntentKeys.USER_ID, getUserid())
        jsonObject.put(IntentKeys.TRAIN_ID, trainid)
        jsonObject.put(IntentKeys.MEMBER_ID, memberId)
        // The request carries the team, user, training and member ids, and the result arrives
        // through ResponseCallback.
        ServerApi.postSignedAction(
            "team-66",
            this,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(content: String?) {
                    if (StringUtils.isEmptyOrNull(content)) {
                        ToastUtils.show("删除失败")
                        return
                    }
                    val jsonObject = JSONObject(content)
                    // Only a "status" of "0" counts as success, and a missing status or any other
                    // value is reported as a failed delete.
                    if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                        ToastUtils.show("删除成功")
                        // The !! throws if the adapter or its training list is null.
                        val data = mAdapter?.trains!!
                        // return@run ends the loop right after the first matching removal, so the
                        // list is not iterated further once it has changed. For example, ids
                        // [a,b,c] with b deleted stop at index 1, leaving [a,c].
                        run {
                            data.forEachIndexed { index, trainInfo ->
                                if (trainInfo.trainid == trainid) {
                                    data.removeAt(index)
                                    return@run
                                }
                            }
                        }
                        // The same list is passed back so the adapter redraws without the removed
                        // training.
                        mAdapter?.replaceTrains(data)
                    } else {
                        jsonObject.optString("msg")
                        ToastUtils.show("删除失败")
                    }
                }

                override fun onFailure(content: String?) {
                    // The server's text is shown when present, and otherwise a generic
                    // request-failed message.
                    ToastUtils.show(if (StringUtils.isEmptyOrNull(content)) "请求失败~" else content!!)
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: RefreshEvent2) {
        if (event.shouldRefresh()) {
            // Resetting the page and the recycler first makes the reload take the page 0 path, so
            // results replace the list instead of being appended.
            currentpage = 0
            findViewById<XRecyclerView>(R.id.recycleview)?.reset()
            initData()
        }
    }
}
