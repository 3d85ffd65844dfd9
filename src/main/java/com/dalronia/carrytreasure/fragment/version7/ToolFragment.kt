/*
 * Loads the user's tool list from the server, shows it in three sections, and falls back to a
 * locally cached copy when the device is offline or the request fails. Data flows from
 * requestTools or loadFromCache into bindToolData, which parses it into toolData. bindToolData
 * fills a top grid, a middle block of up to four sized images and a bottom grid. bindToolImage
 * attaches click routing that chooses between native screens, plan-book requests, login and a web
 * view, based on the tool's id and type. Every view access goes through rootView, which initView3
 * stores, so no UI update happens while it is null.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.version4.UnderWritingActivity
import com.dalronia.carrytreasure.activity.version5.FriendAssistantActivity
import com.dalronia.carrytreasure.activity.version5.PostListActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhanyetools.ZhanyeWebViewActivity
import com.dalronia.carrytreasure.adapter.ZhanyeAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.Tool
import com.dalronia.carrytreasure.bean.Tool01
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.ObservableScrollView
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.fragment_tool.view.*

import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.DensityUtils
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.NetworkUtil
import unnamed.RecyclerSetup
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UserUtil

/**
 * Lazily loaded fragment whose shared state is the last parsed response, the stored root view and
 * the current user id.
 */
class ToolFragment : LazyFragment() {
    private var topAdapter: ZhanyeAdapter? = null
    private var bottomAdapter: ZhanyeAdapter? = null
    /**
     * Replaced on every bindToolData call, including when the response carries a failure status,
     * so it always reflects the most recently bound body.
     */
    var toolData: Tool01? = null
    private var rootView: View? = null

    /**
     * Reloaded from UserUtil before each request and each click, so a login or logout between taps
     * is picked up.
     */
    private var userId: String = ""


    override fun getLayoutId(): Int = R.layout.fragment_tool

    /**
     * Sets up the swipe refresh, both adapters and the scroll listener. The adapters are created
     * here so bindToolData can push lists into them later.
     */
    override fun initView3(view: View?) {
        super.initView3(view)
        this.rootView = view
        view?.freshing_head?.isRefreshing = false
        view?.freshing_head?.setColorSchemeResources(R.color.textColor)

        // The second argument is the only difference between the two adapters; both grids are set
        // up with the same value 4.
        topAdapter = ZhanyeAdapter(activity!!,"upnew")
        RecyclerSetup.setup(activity!!, rootView?.tool_top, topAdapter, 4)

        bottomAdapter = ZhanyeAdapter(activity!!,"down")
        RecyclerSetup.setup(activity!!, rootView?.tool_bottom, bottomAdapter, 4)

        // Pull-to-refresh is enabled only while the content is scrolled to the very top (y == 0).
        // This keeps a downward drag inside scrolled content from starting a refresh.
        rootView?.tool_content?.setScrollViewListener(object :ObservableScrollView.ScrollViewListener{
            override fun onScrollChanged(scrollView: ObservableScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
                if (y == 0) {
                    rootView?.freshing_head?.isEnabled = true
                } else {
                    rootView?.freshing_head?.isEnabled = false
                }
            }
        })

        // A manual refresh skips the loading state and relies on the refresh spinner, which both
        // callbacks in requestTools turn off.
        rootView?.freshing_head?.setOnRefreshListener {
            requestTools()
        }
    }

    override fun initData() {
        super.initData()
        //判断是否联网，如果没联网就加载缓存
        if (NetworkUtil.isConnected(activity)) {
            rootView?.multiStateView?.viewState = MultiStateView.VIEW_STATE_LOADING
            requestTools()
        } else {
            loadFromCache()
        }
    }

    /**
     * An empty cache means there is nothing to show, so the error state with its retry handler is
     * used instead.
     */
    private fun loadFromCache() {
        val resultTools = UserUtil.getCache(activity)
        if (!StringUtils.isEmpty(resultTools)) {
            bindToolData(resultTools)
        } else {
            showErrorState()
        }
    }

    /**
     * Posts a JSON body holding only "userid" under the "tool-02" key. A null or empty id is still
     * sent.
     */
    private fun requestTools() {
        userId = UserUtil.loadUserId(activity!!)
        val searchByPhone= JSONObject()
        searchByPhone.put("userid",userId)
        HttpRequest.request("tool-02", activity!!,searchByPhone.toString(),object :ResponseCallback{
            override fun onSuccess(data: String?) {
                // The content state is set before parsing, and bindToolData may switch it back to
                // the error state if the status is not "0".
                rootView?.multiStateView?.viewState = MultiStateView.VIEW_STATE_CONTENT
                rootView?.freshing_head?.isRefreshing = false

                // An empty success body falls back to the cached copy instead of overwriting it.
                // Only a non-empty body with status "0" is cached, so an error response leaves the
                // cached copy as it was.
                if (StringUtils.isEmpty(data)) {
                    loadFromCache()
                }else{
                    //缓存接口数据并展示
                    bindToolData(data)
                    // The check runs after bindToolData so that toolData holds the status of this
                    // response.
                    if (toolData?.status == "0") {
                        UserUtil.saveCache(activity, data)
                    }
                }
            }
            // A network failure shows the cached copy when one exists, otherwise the error state.
            override fun onError(data: String?) {
                loadFromCache()
                rootView?.freshing_head?.isRefreshing = false
            }
        })
    }

    /**
     * Only callers that already checked for a non-empty string reach the parse. The three sections
     * are shown or hidden independently, each based on whether its list is null or empty.
     */
    private fun bindToolData(data: String?) {
        toolData = JSON.parseObject(data, Tool01::class.java)
        // Any status other than "0" counts as a failure.
        if (toolData?.status != "0") {
            //展示错误并显示接口中的
            showErrorState()
            toolData?.msg?.let { ToastUtil.show(it) }
            return
        }

        //1.显示第一个recyclerview和数据
        if (toolData?.toollistupnew != null && toolData?.toollistupnew?.size != 0) {
            rootView?.tool_top?.visibility = View.VISIBLE
            topAdapter?.updateTools(toolData?.toollistupnew)
        } else {
            rootView?.tool_top?.visibility = View.GONE
        }

        //2.显示专业工具的数据
        if (toolData?.toollistmiddlenew != null && toolData?.toollistmiddlenew?.size != 0) {
            rootView?.tool_center?.visibility = View.VISIBLE
            // The !! operators hold because of the null and size checks just above.
            var tool = toolData!!.toollistmiddlenew!![0]
            bindToolImage(tool, 0, rootView?.left_image)
            // Index 0 always goes to left_image. Sizes 2, 3 and 4 fill right_image, right_image2
            // and bottom_image in that order. Any other size, such as 1 or more than 4, binds only
            // the left image.
            when {
                toolData?.toollistmiddlenew?.size!! == 2 -> {
                    tool = toolData!!.toollistmiddlenew!![1]
                    bindToolImage(tool,1, rootView?.right_image)
                }
                toolData?.toollistmiddlenew?.size!! == 3 -> {
                    tool = toolData!!.toollistmiddlenew!![1]
                    bindToolImage(tool,1, rootView?.right_image)
                    tool = toolData!!.toollistmiddlenew!![2]
                    bindToolImage(tool,2, rootView?.right_image2)
                }
                toolData?.toollistmiddlenew?.size!! == 4 -> {
                    tool = toolData!!.toollistmiddlenew!![1]
                    bindToolImage(tool,1, rootView?.right_image)
                    tool = toolData!!.toollistmiddlenew!![2]
                    bindToolImage(tool,2, rootView?.right_image2)
                    tool = toolData!!.toollistmiddlenew!![3]
                    bindToolImage(tool,3, rootView?.bottom_image)
                }
            }
        } else {
            rootView?.tool_center?.visibility = View.GONE
        }

        //3.显示最后的工具数据
        if (toolData?.toollistdownnew != null && toolData?.toollistdownnew?.size != 0) {
            rootView?.tool_bottom?.visibility = View.VISIBLE
            bottomAdapter?.updateTools(toolData?.toollistdownnew)
        } else {
            rootView?.tool_bottom?.visibility = View.GONE
        }
    }

    /**
     * Sizes an image from the screen width minus 30dp, then loads it and attaches click routing.
     * The cast requires the view to sit directly in a ConstraintLayout. Example: a 1080px screen
     * at density 3 gives width 990. Index 0 becomes 376 × 432. Indices 1 and 2 become 990 − 376 −
     * 30 = 584 wide and 198 tall. Index 3 keeps the full 990 width with height 227.
     */
    private fun bindToolImage(tool: Tool, i: Int, imageView: ImageView?) {
        val cl = imageView?.layoutParams as ConstraintLayout.LayoutParams
        val width = DensityUtils.getScreenWidth(activity!!) - DensityUtils.dp2px(activity!!, 30f)
        var newWidth : Int = width
        val newHeight : Int
        when (i) {
            0 -> {
                newWidth = (width * 0.38).toInt()
            }
            1,2 -> {
                newWidth = width - (width * 0.38).toInt() -  DensityUtils.dp2px(activity!!, 10f)
            }
            else -> {}
        }
        when (i) {
            0 -> {
                newHeight = (newWidth * 1.15).toInt()
            }
            1,2 -> {
                newHeight = (newWidth * 0.34).toInt()
            }
            else -> {
                newHeight = (newWidth * 0.23).toInt()
            }
        }
        cl.width = newWidth
        cl.height = newHeight
        //加载图片
        ImageLoader.load(activity, tool.toolpicnew, R.color.color_f5f5f5, imageView)
        //处理点击事件
        imageView?.setOnClickListener {
            // The statistic key embeds the tool id, for example "6-0-7-12" for id "12".
            val statClick = "6-0-7-${tool.toolid}"
            HttpRequest.recordStat(activity, statClick, tool.toolid, tool.tooltitle)
            userId = UserUtil.loadUserId(activity!!)
            // The order matters: ids of 60 and above must be tested before the 50 threshold, and
            // both numeric tests run before the exact-id checks. toolid must be a non-null numeric
            // string, or toInt and !! throw inside the click handler.
            if ((tool.toolid?.toInt()!!) >= 60) {
                //跳转计划书的tool
                openPlanBookById(tool.toolid!!)
                return@setOnClickListener
            } else if ((tool.toolid?.toInt()!!) >= 50) {
                //跳转计划书的tool
                openPlanBook(tool.toolid!!)
                return@setOnClickListener
            } else if ("9" == tool.toolid) {
                activity?.startActivity<UnderWritingActivity>()
                return@setOnClickListener
            } else if ("11" == tool.toolid) {
                activity?.startActivity<FriendAssistantActivity>()
                return@setOnClickListener
            } else if ("17" == tool.toolid) {
                activity?.startActivity<PostListActivity>()
                return@setOnClickListener
            } else if ("1" == tool.type) {
                if (!StringUtils.isEmpty(this.userId)) {
                    // The copy is needed because the URL is extended below. Changing tool itself
                    // would append userid again on every tap of the same image.
                    val newTool = Tool()
                    newTool.toolurl = tool.toolurl
                    newTool.bgtype = tool.bgtype
                    newTool.sharecontent = tool.sharecontent
                    newTool.sharepic = tool.sharepic
                    newTool.sharetitle = tool.sharetitle
                    newTool.shareurl = tool.shareurl
                    newTool.toolid = tool.toolid
                    newTool.toolpic = tool.toolpic
                    newTool.tooltitle = tool.tooltitle
                    newTool.type = tool.type
                    var tempUrl = newTool.toolurl
                    tempUrl = if (tempUrl?.contains("?")!!) {
                        "${tempUrl}&userid=${this.userId}"
                    } else {
                        "${tempUrl}?userid=${this.userId}"
                    }
                    newTool.toolurl = tempUrl
                    activity?.startActivity<ZhanyeWebViewActivity>("tool" to newTool)
                } else {
                    //登录
                    val loginData = LoginData().apply {
                        toNext = "zhanyewebview"
                        this.tool = tool
                    }
                    activity?.startActivity<ELoginActivity>("loginData" to loginData)
                }

            } else {
                //不管是否展业和登录,跳转界面
                //跳转H5进行展示
                activity?.startActivity<ZhanyeWebViewActivity>("tool" to tool)
            }
        }
    }


    /**
     * @Description 根据Id打开计划书
     */
    fun openPlanBookById(toolid: String) {
        userId = UserUtil.loadUserId(activity!!)
        if (StringUtils.isEmpty(userId)) {
            activity?.startActivity<ELoginActivity>()
            return
        }

        val json = JSONObject()
        // JSONObject.put declares JSONException, so it is wrapped; a failure only prints the trace
        // and still sends whatever was put.
        try {
            json.put("userid", userId)
            json.put("type", toolid)
        } catch (e : Exception) {
            e.printStackTrace()
        }
        HttpRequest.requestBook("planbook-03", activity, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                if (StringUtils.isEmpty(data)) {
                    ToastUtil.show("暂无跳转链接")
                    return
                }
                val baseInfo = JSON.parseObject(data, BaseInfo::class.java)
                if ("0" == baseInfo.status) {
                    //解析数据，获取url
                    val url = baseInfo.msg
                    if (!StringUtils.isEmpty(url)) {
                        activity?.startActivity<BBWebActivity>("url" to url,
                                "title" to "mingya")
                    } else {
                        ToastUtil.show("暂无跳转链接")
                    }
                } else {
                    baseInfo.msg?.let { ToastUtil.show(it) }
                }
            }

            override fun onError(data: String) {
                ToastUtil.show("暂无跳转链接")
            }
        })
    }

    /**
     * @Description 跳转计划书
     * @param toolid 对应计划书类型
     */
    private fun openPlanBook(toolid: String) {
        userId = UserUtil.loadUserId(activity!!)
        if (StringUtils.isEmpty(userId)) {
            activity?.startActivity<ELoginActivity>()
            return
        }

        val json = JSONObject()
        try {
            json.put("userid", userId)
            json.put("type", toolid)
        } catch (e : Exception) {
            e.printStackTrace()
        }
        HttpRequest.request("planBook-01", activity, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                if (StringUtils.isEmpty(data)) {
                    ToastUtil.show("暂无跳转链接")
                    return
                }

                // A body that is not valid JSON only prints a stack trace, so the tap shows no
                // feedback at all.
                try {
                    val jsonObject = JSONObject(data)
                    if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                        //解析数据，获取url
                        val url = if (jsonObject.has("url")) jsonObject.getString("url") else ""
                        if (!StringUtils.isEmpty(url)) {
                            activity?.startActivity<BBWebActivity>("url" to url)
                        } else {
                            ToastUtil.show("暂无跳转链接")
                        }
                    } else {
                        ToastUtil.show(if (jsonObject.has("msg")) jsonObject.getString("msg") else "暂无跳转链接")
                    }
                } catch (e : Exception) {
                    e.printStackTrace()
                }

            }

            override fun onError(data: String) {
                ToastUtil.show("暂无跳转链接")
            }
        })
    }

    /**
     * Shows the error view and makes its layout_error area a retry button that returns to loading
     * and repeats requestTools. Setting the listener again on each call replaces the previous one,
     * so retries never stack.
     */
    private fun showErrorState() {
        rootView?.multiStateView?.viewState = MultiStateView.VIEW_STATE_ERROR
        val view = rootView?.multiStateView?.getViewForState(MultiStateView.VIEW_STATE_ERROR) ?: return
        view.findViewById<RelativeLayout>(R.id.layout_error).setOnClickListener {
            rootView?.multiStateView?.viewState = MultiStateView.VIEW_STATE_LOADING
            requestTools()
        }
    }

}
