/*
 * Shows a tool screen with three grids: a two-column head grid and two five-column grids. The
 * grids are filled from a signed "tool-16" request that carries the user id and channel name.
 * initView wires the views, registers with EventBus, sets the state view to 3 and sends the first
 * request. The response callback fills, shows or hides each section, or falls back to an error
 * view whose retry sets state 3 and sends the request again. Login and logout events trigger a
 * reload, and onDestroy unregisters from EventBus.
 */
package com.dalronia.carrytreasure.activity.zhanyetools

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.ZhanyeAdapter
import com.dalronia.carrytreasure.adapter.version8.ToolHeadAdapter
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.Tool01
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.ObservableScrollView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.ApiConfig
import unnamed.RecyclerViewBinder
import unnamed.AppLinkNavigator
import unnamed.JsonParser
import unnamed.ActivityCacheHelper
import unnamed.StringUtils
import unnamed.ViewUtils
import unnamed.ServerApi
import unnamed.DensityUtil
import unnamed.ResponseCallback
import unnamed.InputDialog
import unnamed.LogUtil

class ZhanyeActivity : BaseActivity() {
    /**
     * Bound to the tool_top grid and refilled from commontoollist on each successful response;
     * assistAdapter does the same for tool_bottom with assisttoollist.
     */
    var commonAdapter: ZhanyeAdapter? = null
    var assistAdapter: ZhanyeAdapter? = null
    /**
     * Holds the most recently parsed response and is overwritten on every non-empty reply,
     * including replies whose status is not "0".
     */
    var toolData: Tool01? = null
    var kfDialog: Dialog? = null
    var dialogHelper: InputDialog? = null
    var toolHeadAdapter: ToolHeadAdapter? = null

    /**
     * Must run after setContentView, because every lookup here uses findViewById. The EventBus
     * registration here is balanced by the unregister in onDestroy.
     */
    fun initView() {
        EventBus.getDefault().register(this)
        findViewById<LinearLayout>(R.id.aboutus_close)?.setOnClickListener {
            ActivityCacheHelper.onActivityClose(this,"")
            finish()
        }
        dialogHelper = InputDialog.getInstance()
        findViewById<SwipeRefreshLayout?>(R.id.freshing_head)?.isRefreshing = false
        findViewById<SwipeRefreshLayout?>(R.id.freshing_head)?.setColorSchemeResources(R.color.textColor)
        commonAdapter = ZhanyeAdapter(this,"upnew")
        // Five items per row, and each item gets 10dp of space below it through the decoration.
        RecyclerViewBinder.bindGrid(this, findViewById(R.id.tool_top), commonAdapter, 5)
        (findViewById<RecyclerView>(R.id.tool_top)).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.bottom = DensityUtil.dp2px(this@ZhanyeActivity, 10f)
            }
        })
        assistAdapter = ZhanyeAdapter(this,"down")
        RecyclerViewBinder.bindGrid(this, findViewById(R.id.tool_bottom), assistAdapter, 5)
        (findViewById<RecyclerView>(R.id.tool_bottom)).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.bottom = DensityUtil.dp2px(this@ZhanyeActivity, 10f)
            }
        })
        toolHeadAdapter = ToolHeadAdapter(this)
        // Two items per row. The 10dp left padding combined with a 10dp right offset per item puts
        // equal spacing on both sides of each column.
        RecyclerViewBinder.bindGrid(this, findViewById(R.id.tool_head), toolHeadAdapter, 2)
        (findViewById<RecyclerView>(R.id.tool_head)).setPadding(DensityUtil.dp2px(this, 10f), 0, 0, 0)
        (findViewById<RecyclerView>(R.id.tool_head)).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.right = DensityUtil.dp2px(this@ZhanyeActivity, 10f)
                outRect.bottom = DensityUtil.dp2px(this@ZhanyeActivity, 10f)
            }
        })
        //只有滚动到顶部时才允许下拉刷新
        (findViewById<ObservableScrollView>(R.id.tool_content))?.setScrollViewListener(
        object : ObservableScrollView.ScrollViewListener {
            override fun onScrollChanged(scrollView: ObservableScrollView?, x: Int, y: Int, oldX: Int, oldY: Int) {
                // Runs on every scroll change, so any offset above zero, such as y = 15, disables
                // pull-to-refresh until the view is back at y = 0.
                findViewById<SwipeRefreshLayout?>(R.id.freshing_head)?.isEnabled = (y==0)
            }
        })
        (findViewById<ImageView>(R.id.tool_kf)).setOnClickListener {
            // Taps that isFastClick reports as too quick are dropped, so one tap cannot open
            // several dialogs.
            if (ClickUtils.isFastClick())
                return@setOnClickListener
            // Logged-out users are sent to the customer-service link. Logged-in users get a dialog
            // built from the base URL plus the fixed kf page path.
            if(!AppCacheStore.isLogin()) {
                AppLinkNavigator.openCustomerService(this)
            } else {
                if(null!=kfDialog) {
                    kfDialog = null
                }
                val url = "${ApiConfig.getBaseUrl()}/iweb/kfPageNew?kf=9"
                kfDialog = dialogHelper?.showUploadAudioDialog(this,url)
                kfDialog?.show()
            }
        }
        findViewById<SwipeRefreshLayout?>(R.id.freshing_head)?.setOnRefreshListener { requestData() }
        // The state view is set to 3 before the first request, the same value the error retry
        // uses; a successful response switches it to 0.
        findViewById<MultiStateView?>(R.id.multiStateView)?.viewState = 3
        requestData()
    }

    /**
     * Delivered on the main thread, so the views can be touched directly. Only the "loginorout"
     * event reloads, so the tools are fetched again for the new userid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginOperation(event: LocalRefreshEvent) {
        if ("loginorout" == event.which) {
            requestData()
        }
    }

    /**
     * The close button and the back key both go through onActivityClose before the screen
     * finishes.
     */
    override fun onBackPressed() {
        ActivityCacheHelper.onActivityClose(this,"")
        super.onBackPressed()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zhanye)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Called on start, on pull-to-refresh, after login or logout, and from the error retry. Each
     * call posts a new request, and the callback rewrites the whole screen state.
     */
    fun requestData() {
        val params = JSONObject()
        params.put("userid", userid)
        params.put("sourcecode", AppApplication.getApp().channelName)
        ServerApi.postSignedCommand("tool-16",this,params.toString(),object : ResponseCallback {
            override fun onSuccess(response: String?) {
                // The state and the refresh spinner are reset before the body is checked, so an
                // empty body still stops the spinner before the error view replaces the content.
                findViewById<MultiStateView?>(R.id.multiStateView)?.viewState = 0
                findViewById<SwipeRefreshLayout?>(R.id.freshing_head)?.isRefreshing = false
                if(StringUtils.isEmpty(response)) {
                    setErrorPage()
                    return
                }
                toolData = JsonParser.fromJson(response, Tool01::class.java)
                // Only status "0" fills the screen. Each list is handled on its own: null or empty
                // hides its section, anything else shows it and passes the list to its adapter.
                // For example, an empty toplist with three common tools hides the head grid but
                // shows the common section.
                if("0" == toolData?.status) {
                    if(toolData?.toplist.isNullOrEmpty()) {
                        findViewById<RecyclerView?>(R.id.tool_head)?.visibility = View.GONE
                    } else {
                        findViewById<RecyclerView?>(R.id.tool_head)?.visibility = View.VISIBLE
                        toolHeadAdapter?.setData(toolData?.toplist)
                    }
                    if(toolData?.commontoollist.isNullOrEmpty()) {
                        findViewById<BorderLinearLayout?>(R.id.bl_common)?.visibility = View.GONE
                    } else {
                        findViewById<BorderLinearLayout?>(R.id.bl_common)?.visibility = View.VISIBLE
                        commonAdapter?.updateTools(toolData?.commontoollist)
                    }
                    if(toolData?.assisttoollist.isNullOrEmpty()) {
                        findViewById<BorderLinearLayout?>(R.id.bl_assist)?.visibility = View.GONE
                    } else {
                        findViewById<BorderLinearLayout?>(R.id.bl_assist)?.visibility = View.VISIBLE
                        assistAdapter?.updateTools(toolData?.assisttoollist)
                    }
                } else {
                    // Reached for any other status and also when parsing gives null, since "0" ==
                    // null is false. The server message is logged only when one is present.
                    setErrorPage()
                    toolData?.msg?.let { LogUtil.i(it) }
                }
            }

            // Network or server failure shows the error view and stops the refresh spinner so it
            // does not keep spinning.
            override fun onFailure(msg: String?) {
                setErrorPage()
                findViewById<SwipeRefreshLayout?>(R.id.freshing_head)?.isRefreshing = false
            }

        })
    }

    /**
     * The retry action sets the state view back to 3 before requesting again, so each retry starts
     * from the same state as the first load.
     */
    fun setErrorPage() {
        ViewUtils.showErrorView(findViewById<MultiStateView?>(R.id.multiStateView)
        ) {
            findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
            requestData()
        }
    }

}
