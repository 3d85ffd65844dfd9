/*
 * Lists the notices a team has published and lets the user publish, edit or delete them. onCreate
 * registers for EventBus, sets up the header, bottom button and adapter, reads the team and member
 * ids, and then loads the "team-51" list through handleRequest. Selecting a notice through
 * onItemEvent stores it in modifyInfo and opens a popup menu. The popup either deletes the notice
 * through the signed "team-56" call or opens TeamNoticeEditActivity in edit mode. A RefreshEvent2
 * with isRefresh set resets paging and reloads from page 0.
 */
package com.dalronia.carrytreasure.activity.team

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamNoticeAdapter
import com.dalronia.carrytreasure.bean.team.NoticeInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.JsonHelper
import unnamed.MenuPopupWindow
import unnamed.PairFactory
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class TeamNoticeActivity : BaseListActivity() {
    private var teamId: String? = null
    private var adapter: TeamNoticeAdapter? = null
    var mMemberId: String? = ""
    var menuWindow: MenuPopupWindow? = null
    var modifyInfo: NoticeInfo? = null
    /**
     * This single listener is handed to each MenuPopupWindow that onItemEvent creates, so every
     * menu click goes to onMenuItemClick.
     */
    private val menuClickListener = View.OnClickListener { v -> onMenuItemClick(v) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        init()
        initView()
        // The state view holds state 3 until initData's callback sets it to 0 or 2.
        findViewById<MultiStateView>(R.id.multiStateView).setViewState(3)
        // initData must run after initView, because it sends the teamId that initView reads from
        // the intent.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initView() {
        findViewById<TextView>(R.id.title_tv)?.text = "发布通知"
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(ContextCompat.getColor(this, com.dalronia.saleshelper.R.color.white))
        setNullText("您还没有发布过通知哦~")
        setLayoutManager()
        addHeaderText()
        setupBottomButton()
        adapter = TeamNoticeAdapter(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        teamId = intent?.getStringExtra(IntentKeys.TEAM_ID)
        mMemberId = intent?.getStringExtra("memberid")
    }

    fun setupBottomButton() {
        findViewById<TextView>(R.id.tv_list_bottom)?.text = "发布新通知"
        val rlBottomButton = findViewById<RelativeLayout>(R.id.rl_list_bottom)
        rlBottomButton?.setOnClickListener { v -> openNoticeEditor(v) }
    }

    fun openNoticeEditor(v: View?) {
        // A fast second tap is ignored, so the editor is not started twice.
        if (ClickUtils.isFastDoubleClick()) {
            return
        }
        AnkoInternals.internalStartActivity(this, TeamNoticeEditActivity::class.java, arrayOf(
            PairFactory.of(IntentKeys.TEAM_ID, teamId),
            PairFactory.of("memberid", mMemberId)
        ))
    }

    fun addHeaderText() {
        val headerText = TextView(this)
        headerText.setPadding(DensityUtil.dp2px(this, 14.0f), DensityUtil.dp2px(this, 14.0f),
            DensityUtil.dp2px(this, 14.0f), DensityUtil.dp2px(this, 8.0f))
        headerText.text = "已发布通知"
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        headerText.paint.isFakeBoldText = true
        headerText.setTextColor(ContextCompat.getColor(this, R.color.font_black))
        findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(headerText)
    }

    fun initData() {
        val jsonobject = JSONObject()
        jsonobject.put(IntentKeys.TEAM_ID, teamId)
        jsonobject.put(IntentKeys.USER_ID, userid)

        handleRequest("team-51",jsonobject,object : BaseListActivity.DataCallBack{
            override fun onSuccess(resultJson: String?, currentpage: Int) {
                // A blank response changes nothing: the bottom button stays hidden, and the list
                // and state view keep their current state.
                if (!TextUtils.isEmpty(resultJson)){
                    val rlBottomButton = findViewById<RelativeLayout>(R.id.rl_list_bottom)
                    rlBottomButton?.visibility = View.VISIBLE
                    val jo = JSONObject(resultJson)
                    val noticeInfoList = JsonHelper.fromJsonList(jo.getString(IntentKeys.LIST), NoticeInfo::class.java)
                    // Loading more is switched back on with each non-blank response; only an empty
                    // first page turns it off.
                    findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(true)
                    if (currentpage == 0) {
                        // An empty first page clears the old adapter content, so after a refresh
                        // no old notices remain.
                        if (null == noticeInfoList || noticeInfoList.size == 0) {
                            adapter?.notices?.clear()
                            adapter?.notifyDataSetChanged()
                            findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
                        } else {
                            adapter?.replaceNotices(noticeInfoList)
                        }
                    } else {
                        // An empty later page only ends the load-more spinner and keeps the
                        // existing notices.
                        if (null == noticeInfoList || noticeInfoList.size == 0) {
                            findViewById<XRecyclerView>(R.id.recycleview).loadMoreComplete()
                        } else {
                            adapter?.addNotices(noticeInfoList)
                        }
                    }
                    // m is false only when an adapter exists and reports zero items, which is the
                    // one case that shows state 2.
                    val m = adapter == null || adapter!!.itemCount != 0
                    if (!m) {
                        findViewById<MultiStateView>(R.id.multiStateView).setViewState(2)
                    } else {
                        findViewById<MultiStateView>(R.id.multiStateView).setViewState(0)
                    }
                }
            }
        })
    }

    fun onItemEvent(info: NoticeInfo) {
        this.modifyInfo = info
        // A new window is built on every call, with the shared menuClickListener.
        menuWindow = MenuPopupWindow(R.layout.pop_team_addlink, this, menuClickListener)
        if (menuWindow?.isShowing!!) {
            menuWindow?.dismiss()
        } else {
            // The freshly inflated view serves only as the anchor for showing the window at the
            // bottom.
            @SuppressLint("InflateParams") val view = layoutInflater.inflate(R.layout.pop_team_addlink, null)
            menuWindow?.showAtLocation(view, Gravity.BOTTOM, 0, 0)
        }
    }

    private fun onMenuItemClick(v: View) {
        // The menu closes before either action runs.
        menuWindow?.dismiss()
        when (v.id) {
            // The pickPhoto id deletes the notice stored in modifyInfo; the takePhoto id opens the
            // editor with options "edit" and that same notice.
            R.id.dialog_mycard_pickPhoto -> {
                deleteNotice()
            }
            R.id.dialog_mycard_takePhoto -> {
                AnkoInternals.internalStartActivity(this, TeamNoticeEditActivity::class.java, arrayOf(
                    PairFactory.of(IntentKeys.TEAM_ID, teamId),
                    PairFactory.of("memberid", mMemberId),
                    PairFactory.of("options","edit"),
                    PairFactory.of("info",modifyInfo)
                ))
            }
        }
    }

    fun deleteNotice() {
        val obj = JSONObject()
        obj.put("userid", userid)
        // The notice to delete comes from modifyInfo, which the last onItemEvent call set.
        obj.put("noticeid", modifyInfo?.noticeid)
        obj.put("teamid", teamId)
        obj.put("type", "2")
        obj.put("memberid", mMemberId)
        ServerApi.postSignedAction("team-56", this, obj.toString(), object : ResponseCallback {
            override fun onSuccess(responseString: String?) {
                if (!StringUtils.isEmptyOrNull(responseString)){
                    val result = JSONObject(responseString)
                    // Deletion counts as done only when the response has a status of "0". Any
                    // other status, a blank response or onFailure shows the failure toast and
                    // leaves the list unchanged.
                    if (result.has("status") && "0" == result.getString("status")) {
                        ToastUtils.show("删除成功")
                        val myList = adapter?.notices
                        // Only the first notice with a matching noticeid is removed. The loop
                        // breaks right after removing it, because continuing to iterate a list
                        // after removing from it throws ConcurrentModificationException.
                        for (noticeInfo in myList!!){
                            if (noticeInfo.noticeid == modifyInfo?.noticeid){
                                myList.remove(noticeInfo)
                                break
                            }
                        }
                        // The edited list is passed back through replaceNotices so the view is
                        // redrawn without the deleted entry.
                        adapter?.replaceNotices(myList)
                    } else {
                        ToastUtils.show("删除失败")
                    }
                }else{
                    ToastUtils.show("删除失败")
                }
            }

            override fun onFailure(e: String?) {
                ToastUtils.show("删除失败")
            }
        })

    }

    @Subscribe(threadMode = ThreadMode.MAIN) // 在UI线程执行
    fun refreshData(event: RefreshEvent2) {
        if (event.isRefresh) {
            // Setting the page back to 0 makes the response take the first-page branch, which
            // replaces the adapter content instead of appending to it.
            currentpage = 0
            findViewById<XRecyclerView>(R.id.recycleview)?.reset()
            initData()
        }
    }

}
