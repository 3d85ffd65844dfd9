/*
 * Shows a course's comments in an XRecyclerView whose header holds a title, two sort tabs, an
 * empty-state view and a write button, and lets the user post a text comment or a quick score.
 * onCreateView inflates the layout and initViews wires the list, reads the "courseid" and "info"
 * arguments, then calls bindCourse, which requests the first comment page (coursenew-06) and the
 * comment count (coursenew-08). The sort tabs and load-more share pageIndex and orderBy, so every
 * page request reflects the current tab. Submissions go through coursenew-04, and the reply is
 * handled according to commentContent. The fragment registers on EventBus in initViews,
 * unregisters in onDestroy, and passes incoming EvaluateModel events to the adapter.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.adapter.version7.CourseCommentAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version7.CourseComInfo
import com.dalronia.carrytreasure.bean.version7.EvaluateModel
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.Course03Info
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.DateUtil
import unnamed.DialogManager
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.ListUtils
import unnamed.MmkvHelper
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class SectionClassCommentFragment: Fragment(), View.OnClickListener {

    private var commentTitleView: TextView?=null
    private var allTab: BorderTextView?=null
    private var newTab: BorderTextView?=null
    private var writeCommentButton: TextView?=null
    private var commentScrollView: NestedScrollView?=null
    /**
     * Zero-based page number; 0 means first page, which replaces the list and drives the empty
     * view, while higher pages append.
     */
    private var pageIndex=0
    private var commentInfo: CourseComInfo?=null
    private var commentAdapter: CourseCommentAdapter?=null
    private var detailInfo: Course03Info?=null
    /**
     * Built once by showCommentDialog and reshown later; set back to null after a successful text
     * comment so the next call builds a new one.
     */
    private var commentDialog: Dialog?=null
    private var dialogManager: DialogManager?= null
    private var rootView: View?=null
    private var courseId: String? = ""
    /**
     * Filled from evnum in the count response and bumped locally after each successful text
     * comment.
     */
    private var commentCount: Int? = 0
    private var course: Course02?=null
    /**
     * Text of the last submission; empty marks a quick score, and submitComment's reply handler
     * picks its branch from this field.
     */
    private var commentContent: String? = ""
    /**
     * Sent as "orderby"; the tabs set it to "all" or "new", and bindCourse leaves it unchanged.
     */
    private var orderBy="all"


    /**
     * true shows the plain title and hides both tabs; false does the reverse.
     */
    fun setTabVisibility(scrollable: Boolean) {
        if (scrollable) {
            commentTitleView?.visibility = View.VISIBLE
            allTab?.visibility = View.GONE
            newTab?.visibility = View.GONE
        } else {
            commentTitleView?.visibility = View.GONE
            allTab?.visibility = View.VISIBLE
            newTab?.visibility = View.VISIBLE
        }
    }

    fun showCommentDialog() {
        // Writing is blocked unless isbuy or ifTopVip is "Y"; with a null course both checks fail,
        // so the toast shows. Example: isbuy "N", ifTopVip "N", onlyForTopVip "Y" gives the second
        // message.
        if ("Y"!=course?.isbuy) {
            if ("Y"!=course?.ifTopVip) {
                var flush = "请先订阅课程"
                if ("Y"==course?.onlyForTopVip) {
                    flush = "请先开通畅学会员"
                }
                ToastUtils.show(flush)
                return
            }
        }
        if (commentDialog == null) {
            // On first use the dialog is built and the listener attached; later calls only reshow
            // it, reusing that listener.
            commentDialog = dialogManager?.showCommentDialog(activity, "撰写评论", 1000, "")
            dialogManager?.setDialogListener(object : DialogManager.OnDialogResultListener {
                override fun onConfirm(dialog: Dialog?, input: String?) {
                    // Blank input sends nothing, but the dialog is still dismissed.
                    if (!StringUtils.isEmptyOrNull(input)) {
                        submitComment(false, input, "")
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


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_alltab -> {
                // 全部选项
                allTab?.setTextColor(Color.parseColor("#ff662f"))
                newTab?.setTextColor(Color.parseColor("#888888"))
                // reset() is called on the list before reloading, and the new ordering takes
                // effect through orderBy in the request. pageIndex is reset here, so the
                // request starts again from the first page.
                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
                pageIndex = 0
                orderBy="all"
                loadComments()
            }
            // Mirrors the "all" tab: highlight swap, list reset, page 0, then reload with orderBy
            // "new".
            R.id.tv_newtab -> {
                // 最新选项
                allTab?.setTextColor(Color.parseColor("#888888"))
                newTab?.setTextColor(Color.parseColor("#ff662f"))
                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
                pageIndex = 0
                orderBy="new"
                loadComments()
            }
            R.id.tv_writecomment, R.id.nestedscrollview -> {
                // 写评论
                showCommentDialog()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView must be set before initViews, which looks up every view through it.
        rootView=inflater.inflate(R.layout.fragment_courselist, container, false)
        initViews()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the isRegistered-guarded register in initViews.
        EventBus.getDefault().unregister(this)
    }

    fun loadComments() {
        // The adapter is cleared before the request is sent, so old rows disappear even if the
        // first page then fails.
        if (pageIndex == 0) {
            commentAdapter?.clearModels()
        }
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
        jsonObject.put(IntentKeys.COURSE_ID, courseId)
        jsonObject.put(IntentKeys.TYPE, "2")
        jsonObject.put("orderby", orderBy)
        jsonObject.put(IntentKeys.PAGE, pageIndex)
        ServerApi.postSignedData(
            "coursenew-06",
            activity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(info: String?) {
                    // Only load-more requests (page above 0) leave the list's loading footer
                    // active, so only they need it closed.
                    if (pageIndex != 0) {
                        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
                    }
                    // The whole response is kept as detailInfo; an empty evaluatelist is treated
                    // as null below.
                    setDetailInfo(JsonParser.fromJson(info, Course03Info::class.java))
                    val list = getDetailInfo()?.evaluatelist.let {
                        if (ListUtils.isNotEmpty(it)) it else null
                    }

                    if (pageIndex == 0) {
                        if (list == null || list.size == 0) {
                            //展示空字样
                            commentScrollView?.visibility = View.VISIBLE
                        } else {
                            commentScrollView?.visibility = View.GONE
                            commentAdapter?.setData(list)
                        }
                    } else {
                        // Example: page 2 returns no rows, so showNoMore runs and pageIndex stays
                        // 2; another load-more would ask for page 3.
                        if (list == null || list.size == 0) {
                            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.showNoMore()
                        } else {
                            commentAdapter?.appendModels(list)
                        }
                    }
                }

                override fun onFailure(info: String?) {
                    if (pageIndex != 0) {
                        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
                        // Rolling back lets the next load-more retry the same page: page 3 fails,
                        // pageIndex becomes 2, and the next scroll increments it to 3 again.
                        pageIndex--
                    }
                    ToastUtils.show("出错了")
                }
            })
    }


    /**
     * Failures and empty replies are ignored, leaving the title and commentInfo as they were.
     */
    fun loadCommentCount() {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
        jsonObject.put(IntentKeys.COURSE_ID, courseId)
        jsonObject.put("type", "2")
        ServerApi.postSignedData(
            "coursenew-08",
            activity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(info: String?) {
                    if (StringUtils.isEmptyOrNull(info)) {
                        return
                    }
                    commentInfo = JsonParser.fromJson(info, CourseComInfo::class.java)
                    commentCount = commentInfo?.evnum?.toInt()
                    // Zero shows the title without a number; otherwise the count is appended, e.g.
                    // evnum 12 gives the title with "(12)".
                    if (0 == commentCount) {
                        commentTitleView?.text = "用户评论"
                    } else {
                        commentTitleView?.text = "用户评论($commentCount)"
                    }
                }

                override fun onFailure(info: String?) {
                }
            })
    }

    /**
     * Order matters: arguments and adapter come before bindCourse, which fills the adapter and
     * header title.
     */
    fun initViews() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        courseId = arguments?.getString("courseid")
        // The "info" argument must hold a Course02; the non-null cast fails without it.
        course = arguments?.getSerializable("info") as Course02
        dialogManager = DialogManager.getInstance()

        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutManager = LinearLayoutManager(activity)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreProgressStyle(0)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setUp()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setBackgroundColor(Color.parseColor("#ffffff"))
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
        commentAdapter = CourseCommentAdapter(requireActivity(), false, "")
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.adapter = commentAdapter
        // Header views are found only in this inflated header; adding it as a header makes the
        // title, tabs and empty view scroll with the list.
        val headerView =
            LayoutInflater.from(getActivity()).inflate(R.layout.liveplayer_header_common_layout, null)
        commentTitleView = headerView?.findViewById(R.id.tv_commenttitle)
        allTab = headerView?.findViewById(R.id.tv_alltab)
        newTab = headerView?.findViewById(R.id.tv_newtab)
        writeCommentButton = headerView?.findViewById(R.id.tv_writecomment)
        commentScrollView = headerView?.findViewById(R.id.nestedscrollview)

        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addHeaderView(headerView)


        allTab?.setOnClickListener(this)
        newTab?.setOnClickListener(this)
        writeCommentButton?.setOnClickListener(this)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingListener {
            // Each load-more request advances the page before fetching; pageIndex is reset by
            // bindCourse and by the sort tabs.
            pageIndex++
            loadComments()
        }
        bindCourse(course, courseId)
    }

    /**
     * Switching course resets only pageIndex; the sort order and the list's load-more state carry
     * over.
     */
    fun bindCourse(info: Course02?, id: String?) {
        course = info
        courseId = id
        pageIndex = 0
        loadComments()
        loadCommentCount()
    }

    //提交评论
    fun submitComment(isquick: Boolean, msg: String?, cs: String?) {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
        jsonObject.put(IntentKeys.COURSE_ID, courseId)
        jsonObject.put("type", "2")
        // A quick score sends cs as "score" and clears commentContent; a text comment sends msg as
        // content.
        if (isquick) {
            commentContent = ""
            jsonObject.put("score", cs)
        } else {
            commentContent = msg
            jsonObject.put(IntentKeys.CONTENT, commentContent)
        }
        ServerApi.postSignedData(
            "coursenew-04",
            activity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(info: String?) {
                    if (StringUtils.isEmptyOrNull(info)) {
                        ToastUtils.show("出错了")
                        return
                    }
                    val result =
                        JsonParser.fromJson(info, BaseInfo::class.java)
                    val jsonObj = JSONObject(info)
                    if (result?.isSuccess == true) {
                        // commentContent is read when the reply arrives, so setCommentContent
                        // before then changes which branch runs.
                        if (StringUtils.isEmptyOrNull(commentContent)) {
                            // Quick score: mark scored, then broadcast the returned coursescore,
                            // or "" if absent.
                            commentInfo?.isevaluate = "N"
                            commentInfo?.isscore = "Y"
                            // 更新快速评价状态
                            val event = RefreshEvent2(true, "refreshQuickEvaluate")
                            event.setValue(
                                if (jsonObj.has("coursescore")) jsonObj.getString(
                                    "coursescore"
                                ) else ""
                            )
                            EventBus.getDefault().post(event)
                        } else {
                            commentScrollView?.visibility = View.GONE
                            ToastUtils.show("评论成功")

                            // Builds the new row locally from the cached profile in the
                            // "GetDevice" MMKV store plus evaluateid and ipProvince from the
                            // reply, so it shows without reloading; createtime is the device
                            // clock.
                            val newEvaluation = EvaluateModel().apply {
                                val cache = MmkvHelper.getMmkv("GetDevice")
                                headurl = cache?.decodeString("headurl", "")
                                username = cache?.decodeString("username", "")
                                userid = cache?.decodeString("userid", "")
                                isvip = if (course?.isvip == true) "Y" else "N"
                                createtime = DateUtil.formatNow("yyyy-MM-dd HH:mm:ss")
                                content = commentContent
                                evaluateid =
                                    if (jsonObj.has("evaluateid")) jsonObj.getString("evaluateid") else ""
                                ipProvince =
                                    if (jsonObj.has("ipProvince")) jsonObj.getString("ipProvince") else ""
                            }
                            commentAdapter?.addModelAtTop(newEvaluation)

                            // Example: count 12 becomes 13 and is written to detailInfo and the
                            // title.
                            commentCount = commentCount?.plus(1)
                            detailInfo?.commentnum = commentCount.toString()
                            commentTitleView?.text = "用户评论($commentCount)"

                            EventBus.getDefault().post(RefreshEvent2(true, "coursedetailcomment"))

                            // Cancelling and nulling the dialog makes the next showCommentDialog
                            // build a fresh one.
                            commentDialog?.cancel()
                            commentDialog = null
                        }
                    } else {
                        // A server rejection shows its msg only when one is present.
                        result?.msg?.let { ToastUtils.show(it) }
                    }
                }

                // Network failures are silent; the dialog was already dismissed by onConfirm.
                override fun onFailure(info: String?) {
                }
            })
    }

    /**
     * Runs on the main thread, so the adapter is touched only there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun commentAction(info: EvaluateModel) {
        commentAdapter?.mergeModel(info)
    }

    /**
     * Does nothing until the count reply has set commentInfo.
     */
    fun setScoreState(state: String?) {
        commentInfo?.isscore = state
    }

    fun setCommentContent(content: String?) {
        commentContent = content
    }

    fun getDetailInfo(): Course03Info? = detailInfo
    fun getCommentContent(): String? = commentContent
    /**
     * Null until loadCommentCount has succeeded.
     */
    fun getScoreState(): String? = commentInfo?.isscore
    fun setDetailInfo(info: Course03Info?) {
        detailInfo = info
    }
}
