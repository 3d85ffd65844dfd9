/*
 * Shows a paged comment list for either a live session or a series, chosen by the "type" argument,
 * and lets the user post a new comment. initView reads the arguments, sets up the XRecyclerView
 * and requests page 0. After that, load-more requests route through loadLivePage or
 * loadSeriesPage, which store the intro bean and page before calling the matching request method.
 * Each response switches between the list pane and the empty/error pane, and marks every comment
 * as repliable or not. It then replaces or appends adapter data and posts a RefreshEvent2 carrying
 * a capped count string. The fields type, pageNum, liveIntro and seriesIntro are shared by all of
 * these paths, so initView must run before any load.
 */
package com.dalronia.carrytreasure.fragment.version5

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.adapter.zhibo.LivePlayerAdapter
import com.dalronia.carrytreasure.bean.zhibo.Course03Info
import com.dalronia.carrytreasure.bean.zhibo.SeriesIntroBean
import com.dalronia.carrytreasure.bean.zhibo.ZhiBoIntroBean
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import unnamed.AppCacheStore
import unnamed.DialogManager
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.OffsetListener
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Acts as the OffsetListener by handing out its XRecyclerView through getRecyclerView.
 */
class SeriesCommentFragment : Fragment(), OffsetListener {

    var adapter: LivePlayerAdapter? = null
    /**
     * Filled from AppCacheStore in initView and compared with the intro bean's personid to decide
     * whether comments can be replied to.
     */
    var userId: String? = ""
    var seriesId: String? = ""
    private var liveUid: String? = ""
    /**
     * "live" or "series" selects the request action, the intro bean class and the reply rule; any
     * other value leaves the list without a request, and a null value also leaves it without an
     * adapter.
     */
    private var type: String? = "" //live series
    private var liveIntro: ZhiBoIntroBean? = null
    var seriesIntro: SeriesIntroBean? = null
    var course03Info: Course03Info? = null
    /**
     * Zero-based page index: 0 replaces the adapter data and shows the empty pane when no comments
     * come back, while higher pages append and call setNoMore instead.
     */
    var pageNum = 0
    /**
     * Cached between calls to showCommentDialog and cleared only after a successful post, so the
     * next call builds a fresh dialog.
     */
    var commentDialog: Dialog? = null
    var dialogHelper: DialogManager? = null
    private var rootView: View? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated before initView because every view lookup below goes through rootView.
        rootView = inflater.inflate(R.layout.fragment_courselist, container, false)
        initView()
        return rootView
    }

    fun initView() {
        userId = AppCacheStore.getUserId()
        val bundle = arguments
        type = bundle?.getString("type")
        seriesId = bundle?.getString(IntentKeys.SERIES_ID)
        // LIVE_UID is used when present; LIVE_ID is only the fallback.
        liveUid = bundle?.getString(IntentKeys.LIVE_UID) ?: bundle?.getString(IntentKeys.LIVE_ID)
        // Id handed to the adapter: for live it is liveUid with dashes stripped, so "ab-12-cd"
        // becomes "ab12cd"; for series it is seriesId; otherwise it is an empty string.
        val id = if ("live" == type) {
            liveUid?.replace("-", "")
        } else if ("series" == type) {
            seriesId
        } else {
            ""
        }
        if ("live" == type) {
            // Requires the "info" argument to hold a ZhiBoIntroBean when type is "live", since the
            // cast is not nullable.
            liveIntro = arguments?.getSerializable("info") as ZhiBoIntroBean
            // Only live comments page with load-more; a series list stays on the page loaded
            // first, apart from reloads.
            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreEnabled(true)
        } else if ("series" == type) {
            seriesIntro = arguments?.getSerializable("info") as SeriesIntroBean
            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreEnabled(false)
        }
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
            ?.let {
                it.layoutManager =
                    LinearLayoutManager(requireActivity())
            }
        // Left null when no type was passed, in which case the list gets no adapter.
        adapter = type?.let { LivePlayerAdapter(requireActivity(), it, id) }
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.adapter = adapter
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
            ?.setBackgroundColor(
                ContextCompat.getColor(
                    requireActivity(),
                    com.dalronia.saleshelper.R.color.white
                )
            )
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
            ?.setLoadingMoreProgressStyle(0)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
            ?.setPullRefreshEnabled(false)
        // Pull-to-refresh is off, so the scroll list is only paged through the load-more listener
        // below.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
        // The page is incremented here and then written back unchanged by loadLivePage or
        // loadSeriesPage.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
            ?.setLoadingListener {
                //上拉加载
                pageNum++
                if ("live" == type) {
                    loadLivePage(liveIntro, pageNum)
                } else if ("series" == type) {
                    loadSeriesPage(seriesIntro, pageNum)
                }
            }
        dialogHelper = DialogManager.getInstance()
        // Both callbacks only defer to the base class, so this listener changes no scrolling
        // behaviour.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                //newState有三种状态，SCROLL_STATE_DRAGGING（有接触的滚动） SCROLL_STATE_SETTLING（手指没接触的滚动） SCROLL_STATE_IDLE（停止滚动）
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                //dx 水平滚动距离  dy 垂直方向滚动距离
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        // Starts with the list pane visible and the empty/error pane hidden until a response
        // arrives.
        rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility =
            View.VISIBLE
        rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility =
            View.GONE
        // First load is always page 0, so the adapter data is replaced rather than appended.
        if ("live" == type) {
            loadLivePage(liveIntro, pageNum)
        } else if ("series" == type) {
            loadSeriesPage(seriesIntro, pageNum)
        }
    }

    /**
     * Requests one page of series comments with action "live-54", parses the body as Course03Info
     * and reads its seriesComments list.
     */
    fun loadSeriesComments(pageNum: Int) {
        val obj = JSONObject()
        obj.put("userid", userId)
        obj.put("seriesid", seriesId)
        obj.put("pagenum", pageNum)
        ServerApi.postSignedAction(
            "live-54",
            activity,
            obj.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    // Every successful response first restores the list pane, undoing any earlier
                    // empty or error state.
                    rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility =
                        View.VISIBLE
                    rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility =
                        View.GONE
                    // Only a page beyond 0 came from load-more, so only then is the load-more
                    // spinner finished.
                    if (pageNum != 0) {
                        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
                            ?.loadMoreComplete()
                    }
                    // An empty body is handled like a network failure.
                    if (StringUtils.isEmptyOrNull(response)) {
                        showLoadError()
                        return
                    }
                    course03Info = JsonParser.parse(response, Course03Info::class.java)
                    // Any status other than "0" is ignored, leaving the list unchanged.
                    if ("0" == course03Info?.status) {
                        val listdata = course03Info?.seriesComments
                        //发送评论数量通知
                        var commentSize = 0
                        if (listdata != null && listdata.size > 0) {
                            commentSize = listdata.size
                        }
                        // Count is formatted as: 0 gives "", 1000 gives "999+", 42 gives "42".
                        val cmstr = if (commentSize == 0) {
                            ""
                        } else if (commentSize > 999) {
                            "999+"
                        } else {
                            commentSize.toString()
                        }
                        val event = RefreshEvent2(true)
                        // This action tells receivers the count is for a series, while the live
                        // path posts "refreshComment".
                        event.action = "refreshCommentSeries"
                        event.count = cmstr
                        EventBus.getDefault().post(event)
                        if (pageNum == 0) {
                            // An empty first page shows the empty pane; a null list changes
                            // nothing.
                            if (listdata != null && listdata.size == 0) {
                                showEmptyComments()
                            } else if (listdata != null) {
                                for (commentInfo in listdata) {
                                    // In a series only its owner, whose userId equals
                                    // seriesIntro.personid, may reply.
                                    if (userId == seriesIntro?.personid) {
                                        commentInfo.canreply = "Y"
                                    } else {
                                        commentInfo.canreply = "N"
                                    }
                                }
                                adapter?.replaceData(listdata)
                            }
                        } else {    //加载更多数据
                            // An empty later page ends paging through setNoMore instead of showing
                            // the empty pane.
                            if (listdata != null && listdata.size == 0) {
                                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setNoMore()
                            } else if (listdata != null) {
                                for (commentInfo in listdata) {
                                    if (userId == seriesIntro?.personid) {
                                        commentInfo.canreply = "Y"
                                    } else {
                                        commentInfo.canreply = "N"
                                    }
                                }
                                adapter?.appendData(listdata)
                            }
                        }
                    }
                }

                // A network failure on any page, including a load-more page, replaces the list
                // with the error pane.
                override fun onFailure(msg: String?) {
                    showLoadError()
                }
            })
    }


    /**
     * Looks the view up on each call and returns null before onCreateView has run.
     */
    override fun getRecyclerView(): XRecyclerView? {
        return rootView?.findViewById(R.id.xrecycleview)
    }

    fun loadLivePage(liveIntro: ZhiBoIntroBean?, pageNum: Int) {
        // Stored so that later load-more and retry calls reuse the latest intro bean and page.
        this.liveIntro = liveIntro
        this.pageNum = pageNum
        loadLiveComments(pageNum)
    }

    fun loadSeriesPage(seriesIntro: SeriesIntroBean?, pageNum: Int) {
        this.seriesIntro = seriesIntro
        this.pageNum = pageNum
        loadSeriesComments(pageNum)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 刷新
     */
    fun refreshLive(liveIntro: ZhiBoIntroBean?, pageNum: Int) {
        // Finishes any refresh indicator, then reloads whatever page the caller passes in.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.refreshComplete()
        loadLivePage(liveIntro, pageNum)
    }

    fun refreshSeries(seriesIntro: SeriesIntroBean?, pageNum: Int) {
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.refreshComplete()
        loadSeriesPage(seriesIntro, pageNum)
    }

    /**
     * Requests live comments with action "course-03" and type "1"; the response reuses
     * Course03Info but reads commentnum and commentlist.
     */
    private fun loadLiveComments(pageNum: Int) {
        val obj = JSONObject()
        obj.put("userid", userId)
        obj.put("liveuid", liveUid)
        obj.put("type", "1")
        obj.put("pagenum", pageNum)
        ServerApi.postSignedAction(
            "course-03",
            activity,
            obj.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility =
                        View.VISIBLE
                    rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility =
                        View.GONE
                    if (pageNum != 0) {
                        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
                            ?.loadMoreComplete()
                    }
                    if (StringUtils.isEmptyOrNull(response)) {
                        showLoadError()
                        return
                    }
                    course03Info = JsonParser.parse(response, Course03Info::class.java)
                    if ("0" == course03Info?.status) {
                        //发送评论数量通知
                        val commentNum =
                            if (StringUtils.isEmptyOrNull(course03Info?.commentnum)) 0 else course03Info?.commentnum?.toInt()!!
                        val cmstr = if (commentNum == 0) {
                            ""
                        } else if (commentNum > 999) {
                            "999+"
                        } else {
                            commentNum.toString()
                        }
                        val event = RefreshEvent2(true)
                        event.action = "refreshComment"
                        event.count = cmstr
                        EventBus.getDefault().post(event)
                        val listdata = course03Info?.commentlist
                        if (pageNum == 0) {
                            if (listdata != null && listdata.size == 0) {
                                showEmptyComments()
                            } else if (listdata != null) {
                                for (commentInfo in listdata) {
                                    // Reply flags are set only while type is "live"; if this runs
                                    // under another type, they keep their parsed values.
                                    if ("live" == type) {
                                        // Replying is allowed for the live owner, an admin or a
                                        // member, each checked against liveIntro.
                                        if ((userId == liveIntro?.personid) || ("Y" == liveIntro?.isadmin) || ("Y" == liveIntro?.ismember)) {
                                            commentInfo.canreply = "Y"
                                        } else {
                                            commentInfo.canreply = "N"
                                        }
                                    }
                                }
                                adapter?.replaceData(listdata)
                            }
                        } else {    //加载更多数据
                            // As in the series path, an empty later page stops paging rather than
                            // showing the empty pane.
                            if (listdata != null && listdata.size == 0) {
                                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setNoMore()
                            } else if (listdata != null) {
                                for (commentInfo in listdata) {
                                    if ("live" == type) {
                                        if ((userId == liveIntro?.personid) || ("Y" == liveIntro?.isadmin) || ("Y" == liveIntro?.ismember)) {
                                            commentInfo.canreply = "Y"
                                        } else {
                                            commentInfo.canreply = "N"
                                        }
                                    }
                                }
                                adapter?.appendData(listdata)
                            }
                        }
                    }
                }

                override fun onFailure(msg: String?) {
                    showLoadError()
                }
            })
    }

    /**
     * Hides the list and fills the shared placeholder pane with the empty image and text.
     */
    fun showEmptyComments() {
        rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility =
            View.GONE
        rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility =
            View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.null_img)?.setImageResource(R.drawable.user_shouru_kong)
        rootView?.findViewById<TextView>(R.id.null_tv)?.text = "暂无评论"
    }

    /**
     * Reuses the same placeholder pane with the failure image and no text, and makes it a retry
     * button.
     */
    fun showLoadError() {
        rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility =
            View.GONE
        rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility =
            View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.null_img)
            ?.setImageResource(R.drawable.search_product_failed)
        rootView?.findViewById<TextView>(R.id.null_tv)?.text = ""
        rootView?.findViewById<RelativeLayout>(R.id.loading_page_fail)
            ?.setOnClickListener {
                // Retrying always starts again from page 0, so the reloaded data replaces the
                // list.
                pageNum = 0
                if ("live" == type) {
                    loadLivePage(liveIntro, pageNum)
                } else if ("series" == type) {
                    loadSeriesPage(seriesIntro, pageNum)
                }
            }
    }

    /**
     * The first call builds the dialog and registers the result listener on the shared
     * DialogManager instance; later calls only reshow the cached dialog.
     */
    fun showCommentDialog() {
        if (commentDialog == null) {
            commentDialog =
                dialogHelper?.showCommentDialog(activity, "撰写评论", 1000, "")
            dialogHelper?.setDialogListener(object : DialogManager.OnDialogResultListener {
                override fun onConfirm(dialog: Dialog?, content: String?) {
                    // Blank input is not sent, but the dialog is still dismissed.
                    if (!StringUtils.isEmptyOrNull(content)) {
                        postComment(content)
                    }
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: Dialog?) {

                }
            })
        } else {
            commentDialog?.show()
        }
    }

    /**
     * Sends both seriesId and liveUid with action "course-16" whatever the type, with the text
     * under IntentKeys.CONTENT.
     */
    fun postComment(content: String?) {
        val obj = JSONObject()
        obj.put(IntentKeys.USER_ID, userId)
        obj.put(IntentKeys.SERIES_ID, seriesId)
        obj.put(IntentKeys.LIVE_UID, liveUid)
        obj.put(IntentKeys.CONTENT, content)
        ServerApi.postSignedAction(
            "course-16",
            activity,
            obj.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    if (StringUtils.isEmptyOrNull(response)) {
                        ToastUtils.showToast("评论失败")
                        return
                    }
                    // The body is read as a JSON object whose "status" of "0" means the comment
                    // was accepted.
                    val obj = JSONObject(response)
                    if (obj.has("status") && "0" == obj.getString("status")) {
                        ToastUtils.showToast("评论成功")
                        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.refreshComplete()
                        // After a comment is posted, page 0 of the comments for this type is
                        // reloaded.
                        if ("live" == type) {
                            loadLiveComments(0)
                        } else if ("series" == type) {
                            loadSeriesComments(0)
                        }
                        // Shows the list pane again in case it was replaced by the empty pane
                        // before this comment existed.
                        rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility =
                            View.VISIBLE
                        rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility =
                            View.GONE
                        // Dropping the reference makes the next showCommentDialog build a new
                        // dialog and register its listener again.
                        commentDialog?.cancel()
                        commentDialog = null
                    } else {
                        // The server's "msg" is shown when present; otherwise the generic failure
                        // text is used.
                        val msg = if (obj.has("msg")) {
                            obj.getString("msg")
                        } else {
                            "评论失败"
                        }
                        ToastUtils.showToast(msg)
                    }
                }

                // A network failure here leaves the dialog open and shows no message.
                override fun onFailure(msg: String?) {

                }
            })
    }

    /**
     * Reads the isbuy flag of whichever intro bean matches type; "Y" means purchased, and an
     * unknown type gives false.
     */
    fun isPurchased(): Boolean {
        return if ("live" == type) {
            ("Y" == liveIntro?.isbuy)
        } else if ("series" == type) {
            ("Y" == seriesIntro?.isbuy)
        } else {
            false
        }
    }
}
