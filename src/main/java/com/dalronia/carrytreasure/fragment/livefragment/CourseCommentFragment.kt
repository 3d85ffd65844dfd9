/*
 * Shows a course's comment list with a header summarising the course score and the current user's
 * own rating, and lets users with access rate the course or write a text comment. init inflates
 * the list and header, registers for EventBus, and starts the first load through requestComments,
 * which calls fetchCommentInfo for the score summary and updateCommentList/fetchComments for one
 * page of comments. Later pages, tab switches, retries and EventBus refresh events all go back
 * through these same two requests. Fields such as page, orderBy, course and courseComInfo hold the
 * state between calls. The list's scroll offset and each score summary are posted on EventBus as
 * RefreshEvent2 events.
 */
package com.dalronia.carrytreasure.fragment.livefragment

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version7.EvaluationActivity
import com.dalronia.carrytreasure.adapter.version7.CourseCommentAdapter
import com.dalronia.carrytreasure.bean.version7.CourseComInfo
import com.dalronia.carrytreasure.bean.version7.EvaluateModel
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.bean.zhibo.Course03Info
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DateUtil
import unnamed.IntentKeys
import unnamed.InputDialog
import unnamed.JsonParser
import unnamed.MmkvHelper
import unnamed.OffsetListener
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class CourseCommentFragment : Fragment(), OffsetListener, View.OnClickListener {
    var adapter: CourseCommentAdapter? = null
    /**
     * Zero-based page of the comment list; 0 means a fresh load that replaces the adapter
     * contents, and any higher value appends.
     */
    var page = 0
    var course: Course01? = null
    /**
     * Cached comment input dialog: showWriteDialog builds it once and reuses it, and submitComment
     * nulls it after a successful post so the next call builds a new one.
     */
    var dialog: Dialog? = null
    var dialogHelper: InputDialog? = null
    var courseInfo: Course03Info? = null
    var allTab: BorderTextView? = null
    var newTab: BorderTextView? = null
    var myEvaluationLayout: ConstraintLayout? = null
    var evaluationLayout: LinearLayout? = null
    var noEvaluationLayout: ConstraintLayout? = null
    var hasEvaluationLayout: LinearLayout? = null
    var courseStarBar: StarBarView? = null
    var courseScoreText: TextView? = null
    //我要评价
    var writeCommentsText: TextView? = null
    var myStarBar: StarBarView? = null
    var myEvaluatedText: TextView? = null
    var courseCommentLayout: RelativeLayout? = null
    /**
     * Last parsed response of fetchCommentInfo; it stays null until that request succeeds, so the
     * click handlers pass a null score and isevaluate reads as not "Y" before then.
     */
    private var courseComInfo: CourseComInfo? = null
    private var rootView: View? = null
    var courseId: String? = ""
    var userId: String? = ""
    var commentId: String? = ""
    //评论顺序，默认综合排序（all），最新排序（new）
    var orderBy: String? = "all"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // init reads views through rootView, so rootView has to be assigned before init runs.
        rootView = inflater.inflate(R.layout.fragment_courselist, container, false)
        init()
        return rootView
    }

    /**
     * Unregistering happens only here, in onDestroy, while init can run again with each new view,
     * so the register call there checks isRegistered first.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun init() {
        // EventBus throws if the same subscriber is registered twice, so the check lets init run
        // again on a recreated view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        userId = AppCacheStore.getUserId()
        // The course passed in arguments under "info" supplies the access flags (isbuy, ifTopVip
        // and others) that every gated action checks.
        course = arguments?.getSerializable("info") as Course01
        commentId = arguments?.getString("commentid")
        courseId = arguments?.getString(IntentKeys.COURSE_ROOM_ID)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutManager = LinearLayoutManager(activity)
        adapter = CourseCommentAdapter(requireActivity(), true, course?.personid)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.adapter = adapter
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_layout)?.visibility = View.GONE
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreProgressStyle(0)
        // Pull-to-refresh is turned off, so only load-more paging and explicit resets reload the
        // list.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
        // Each load-more moves to the next page and goes through requestComments, so the score
        // summary is fetched again along with the comments.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingListener {
            page += 1
            requestComments(course, page)
        }
        dialogHelper = InputDialog.getInstance()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    // If no view is bound at the first visible position, the callback returns
                    // without posting an offset.
                    val itemView = layoutManager.findViewByPosition(firstVisibleItemPosition) ?: return
                    val itemHeight = itemView.height
                    val top = itemView.top
                    //这句代码的作用是：
                    //将负的itemView.getTop()转换成正数(取反),
                    val scollYHeight = (firstVisibleItemPosition * itemHeight - top)
                    //滚动距离
                    val refreshEvent2 = RefreshEvent2(true)
                    // The offset is posted on the shared RefreshEvent2 channel under tag
                    // "refreshOffset", as a string in value.
                    refreshEvent2.tag = "refreshOffset"
                    refreshEvent2.value = scollYHeight.toString()
                    EventBus.getDefault().post(refreshEvent2)
                }
            }
        })
        // The header is inflated without a parent, so it gets no layout params from XML; the next
        // line sets full width and wrap-content height so it spans the list.
        val layoutInflater = LayoutInflater.from(activity).inflate(R.layout.layout_course_comment_header, null)
        layoutInflater?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        allTab = layoutInflater?.findViewById(R.id.all_comment_tag)
        newTab = layoutInflater?.findViewById(R.id.new_comment_tag)
        evaluationLayout = layoutInflater?.findViewById(R.id.ll_evaluation)
        writeCommentsText = layoutInflater?.findViewById(R.id.write_comments)
        myEvaluationLayout = layoutInflater?.findViewById(R.id.cl_my_evaluation_right)
        hasEvaluationLayout = layoutInflater?.findViewById(R.id.ll_hasevaluation)
        noEvaluationLayout = layoutInflater?.findViewById(R.id.cl_noevaluation)
        courseScoreText = layoutInflater?.findViewById(R.id.tv_coursescore)
        courseStarBar = layoutInflater?.findViewById(R.id.sb_courseevaluation)
        myStarBar = layoutInflater?.findViewById(R.id.sb_myevaluation)
        myEvaluatedText = layoutInflater?.findViewById(R.id.tv_myyiping)
        courseCommentLayout = layoutInflater?.findViewById(R.id.ns_course_comment)
        // The user's own rating bar shows whole stars only, while the course average bar may show
        // fractional stars.
        myStarBar?.isIntegerMark = true
        courseStarBar?.isIntegerMark = false
        newTab?.setOnClickListener(this)
        allTab?.setOnClickListener(this)
        myEvaluationLayout?.setOnClickListener(this)
        noEvaluationLayout?.setOnClickListener(this)
        courseCommentLayout?.setOnClickListener(this)
        writeCommentsText?.setOnClickListener(this)
        // The header becomes the list's header view, so the score summary and sort tabs scroll
        // together with the comments.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addHeaderView(layoutInflater)
        // Without an item animator, setData, append and mergeModel changes show up at once with no
        // change animation.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.itemAnimator = null
        requestComments(course, page) //请求评论
    }

    /**
     * Runs both requests independently; the summary and the comment page can finish in either
     * order.
     */
    fun requestComments(course: Course01?, pageNumber: Int) {
        fetchCommentInfo()
        updateCommentList(course, orderBy, pageNumber)
    }

    /**
     * Saves the course, sort order and page into fields before fetching, because fetchComments
     * reads them from there rather than from parameters.
     */
    fun updateCommentList(course: Course01?, orderBy: String?, pageNumber: Int) {
        this.course = course
        this.orderBy = orderBy
        this.page = pageNumber
        if (hasAccess()) {
            //有权限显示评价view
            myEvaluationLayout?.visibility = View.VISIBLE
        } else {
            myEvaluationLayout?.visibility = View.GONE
        }
        fetchComments()
    }

    /**
     * The request only needs user id, content and course id; on success the new comment is built
     * locally and put first in the list, so no list reload is needed.
     */
    fun submitComment(text: String?) {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, userId)
        jsonObject.put(IntentKeys.CONTENT, text)
        jsonObject.put(IntentKeys.COURSE_ID, courseId)
        jsonObject.put("type", "1")
        ServerApi.request("coursenew-04", activity, jsonObject.toString(), object : ResponseCallback {
            override fun onFailure(error: String?) {}
            override fun onSuccess(msg: String?) {
                if (StringUtils.isEmptyOrNull(msg)) {
                    ToastUtils.show("评论失败")
                } else {
                    val jsonObject = JSONObject(msg)
                    // Success needs a "status" field equal to "0"; anything else shows the
                    // server's "msg" or a default failure toast.
                    if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                        ToastUtils.show("评论成功")
                        // Author name, avatar and id for the local copy come from the "GetDevice"
                        // MMKV store, with empty strings for missing keys.
                        val kv = MmkvHelper.getMmkv("GetDevice")
                        val evaluateInfo = EvaluateModel()
                        evaluateInfo.headurl = kv?.decodeString("headurl", "")
                        evaluateInfo.username = kv?.decodeString("username", "")
                        evaluateInfo.userid = kv?.decodeString("userid", "")
                        evaluateInfo.isvip = if (course != null && course!!.isvip) "Y" else "N"
                        evaluateInfo.createtime = DateUtil.format("yyyy-MM-dd HH:mm:ss")
                        evaluateInfo.content = text
                        // evaluateid and ipProvince come from the response when present and
                        // otherwise stay empty, so later merges or edits can match this row only
                        // if the server returned an id.
                        evaluateInfo.evaluateid = if (jsonObject.has("evaluateid")) jsonObject.getString("evaluateid") else ""
                        evaluateInfo.ipProvince = if (jsonObject.has("ipProvince")) jsonObject.getString("ipProvince") else ""
                        adapter?.addModelAtTop(evaluateInfo)
                        // Hides the empty-list prompt, since the list now holds at least this
                        // comment.
                        courseCommentLayout?.visibility = View.GONE
                        //重新请求评价信息
                        fetchCommentInfo()
                        dialog?.cancel()
                        dialog = null
                    } else {
                        val errMsg = if (jsonObject.has("msg")) jsonObject.getString("msg") else "评论失败"
                        ToastUtils.show(errMsg)
                    }
                }
            }
        })
    }

    /**
     * The listener is attached only when the dialog is first built; later calls just show the same
     * dialog again.
     */
    fun showWriteDialog() {
        if (dialog == null) {
            dialog = dialogHelper?.showCommentDialog(activity, "撰写评论", 1000, "")
            dialogHelper?.setDialogListener(object : InputDialog.OnDialogResultListener {
                override fun onConfirm(dialog: Dialog?, result: String?) {
                    if (!StringUtils.isEmptyOrNull(result)) {
                        // Text shorter than 10 characters shows a toast and leaves the dialog
                        // open; blank input closes the dialog without submitting.
                        if (result!!.length < 10) {
                            ToastUtils.show("评论最少10个字")
                        } else {
                            dialog?.dismiss()
                            submitComment(result)
                        }
                    } else {
                        dialog?.dismiss()
                    }
                }

                override fun onCancel(dialog: Dialog?) {}
            })
        } else {
            dialog?.show()
        }
    }

    /**
     * Switches to the empty-state overlay; tapping it opens the evaluation flow for users with
     * access, or shows a membership or subscription toast based on onlyForTopVip.
     */
    fun showEmptyView() {
        courseCommentLayout?.visibility = View.VISIBLE
        rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility = View.GONE
        rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.null_img)?.visibility = View.INVISIBLE
        rootView?.findViewById<TextView>(R.id.null_tv)?.text = activity?.resources?.getString(R.string.empty_tip)
        rootView?.findViewById<RelativeLayout>(R.id.loading_page_fail)?.setOnClickListener {
            if (hasAccess()) {
                openEvaluation()
            } else {
                ToastUtils.show(if ("Y" == course?.onlyForTopVip) "请先开通畅学会员" else "请先订阅课程")
            }
        }
    }

    /**
     * Shows the failure overlay with an error image and no text; tapping it hides the overlay,
     * resets the list's paging state and reloads from page 0.
     */
    fun showLoadFailed() {
        rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.null_img)?.setImageResource(R.drawable.search_product_failed)
        rootView?.findViewById<TextView>(R.id.null_tv)?.text = ""
        rootView?.findViewById<RelativeLayout>(R.id.loading_page_fail)?.setOnClickListener {
            //点击重新加载
            rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.GONE
            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
            page = 0
            requestComments(course, 0)
        }
    }

    /**
     * Loads the page held in page with the sort in orderBy; page 0 clears the adapter first so a
     * reload or tab switch never mixes with old rows.
     */
    fun fetchComments() {
        courseCommentLayout?.visibility = View.GONE
        if (page == 0) {//刷新，才清空
            adapter?.clearModels()
        }
        // The list is put into loading state before the request; onSuccess calls loadMoreComplete
        // to end it.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.prepareLoading()
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, userId)
        jsonObject.put(IntentKeys.COURSE_ID, courseId)
        jsonObject.put(IntentKeys.TYPE, "1")
        jsonObject.put(IntentKeys.PAGE, page)
        jsonObject.put("orderby", orderBy)
        ServerApi.request("coursenew-06", activity, jsonObject.toString(), object : ResponseCallback {
            override fun onFailure(error: String?) {
                showLoadFailed()
            }

            override fun onSuccess(msg: String?) {
                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
                if (StringUtils.isEmptyOrNull(msg)) {
                    showLoadFailed()
                } else {
                    // A response with status other than "0" is ignored after parsing, leaving the
                    // list as it was.
                    courseInfo = JsonParser.fromJson(msg, Course03Info::class.java)
                    if ("0" == courseInfo?.status) {
                        val evaluateList: MutableList<EvaluateModel>? = courseInfo?.evaluatelist
                        if (page == 0) {
                            // An empty or missing first page shows the empty prompt; an empty
                            // later page marks the list as having no more data, which stops
                            // further load-more calls.
                            if (evaluateList != null && evaluateList.isNotEmpty()) {
                                adapter?.setData(evaluateList)
                            } else {
                                courseCommentLayout?.visibility = View.VISIBLE
                            }
                        } else {
                            if (evaluateList != null && evaluateList.isNotEmpty()) {
                                adapter?.appendModels(evaluateList)
                            } else {
                                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setNoMore(true)
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onClick(v: View?) {

        // Taps that ClickUtils reports as too quick after the previous one are dropped before any
        // branch runs.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            // Each sort tab reports an analytics event, swaps the highlight color between the two
            // tabs, resets the list's paging state and reloads from page 0 with its order.
            R.id.all_comment_tag -> {
                ServerApi.reportEvent(activity, "7-3-1-5", courseId, "")
                allTab?.setTextColor(Color.parseColor("#ff662f"))
                newTab?.setTextColor(Color.parseColor("#888888"))
                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
                updateCommentList(course, "all", 0)
            }
            R.id.new_comment_tag -> {
                ServerApi.reportEvent(activity, "7-3-1-6", courseId, "")
                allTab?.setTextColor(Color.parseColor("#888888"))
                newTab?.setTextColor(Color.parseColor("#ff662f"))
                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
                updateCommentList(course, "new", 0)
            }
            R.id.cl_noevaluation -> {
                // Blocked when the user has no access or the course's ifreceive flag is "Y"; the
                // toast text depends on onlyForTopVip.
                if (!hasAccess() || "Y" == course?.ifreceive) {
                    ToastUtils.show(if ("Y" == course?.onlyForTopVip) "请先开通畅学会员" else "请先订阅课程")
                } else {
                    ServerApi.reportEvent(activity, "7-3-1-4", courseId, "")
                    activity?.startActivity<EvaluationActivity>(IntentKeys.COURSE_ID to courseId, "info" to course, "ifEdit" to true, "score" to courseComInfo?.score)
                }
            }
            //点击我的评价-评分右侧的已评or评分
            R.id.cl_my_evaluation_right -> {
                if (!hasAccess() || "Y" == course?.ifreceive) {
                    ToastUtils.show(if ("Y" == course?.onlyForTopVip) "请先开通畅学会员" else "请先订阅课程")
                } else {
                    // A user who has already rated opens EvaluationActivity read-only with their
                    // content and score; otherwise it opens in edit mode.
                    if ("Y" == courseComInfo?.isevaluate) {
                        activity?.startActivity<EvaluationActivity>(IntentKeys.COURSE_ID to courseId, "info" to course, "ifEdit" to false, "content" to courseComInfo?.content, "score" to courseComInfo?.score)
                    } else {
                        ServerApi.reportEvent(activity, "7-3-1-4", courseId, "")
                        activity?.startActivity<EvaluationActivity>(IntentKeys.COURSE_ID to courseId, "info" to course, "ifEdit" to true, "score" to courseComInfo?.score)
                    }
                }
            }
            //点击-我要评论
            R.id.ns_course_comment -> {
                openEvaluation()
            }
            //点击-我要评论
            R.id.write_comments -> {
                openEvaluation()
            }
        }
    }

    /**
     * For a user with access who has already rated (isevaluate "Y"), this opens the text comment
     * dialog; otherwise it opens EvaluationActivity in edit mode to give a rating first.
     */
    fun openEvaluation() {
        if (!hasAccess() || "Y" == course?.ifreceive) {
            ToastUtils.show(if ("Y" == course?.onlyForTopVip) "请先开通畅学会员" else "请先订阅课程")
        } else {
            if ("Y" == courseComInfo?.isevaluate) {
                showWriteDialog()
            } else {
                ServerApi.reportEvent(activity, "7-3-1-9", courseId, "")
                activity?.startActivity<EvaluationActivity>(IntentKeys.COURSE_ID to courseId, "info" to course, "ifEdit" to true, "score" to courseComInfo?.score)
            }
        }
    }

    /**
     * Fetches the score summary; the result feeds the header views, courseComInfo and a
     * "refreshComment" event for other subscribers. Failures are ignored and the old state is
     * kept.
     */
    fun fetchCommentInfo() {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, userId)
        jsonObject.put(IntentKeys.COURSE_ID, courseId)
        jsonObject.put(IntentKeys.TYPE, "1")
        ServerApi.request("coursenew-08", activity, jsonObject.toString(), object : ResponseCallback {
            override fun onFailure(error: String?) {}
            override fun onSuccess(msg: String?) {
                if (!StringUtils.isEmptyOrNull(msg)) {
                    courseComInfo = JsonParser.fromJson(msg, CourseComInfo::class.java)
                    //上报事件
                    val refreshEvent2 = RefreshEvent2(true, "refreshComment")
                    // The event carries the comment count, whether the user has rated, isscore and
                    // the course average, so other subscribers can update without sending their
                    // own request.
                    refreshEvent2.value = courseComInfo?.evnum
                    refreshEvent2.isEvaluate = "Y" == courseComInfo?.isevaluate
                    refreshEvent2.isScore = courseComInfo?.isscore
                    refreshEvent2.courseScore = courseComInfo?.coursescore
                    EventBus.getDefault().post(refreshEvent2)
                    // Three header states: the user has rated (own and course score, course score
                    // formatted to one decimal); nobody has rated yet (course score parses to 0);
                    // or others have rated but the user has not (the raw score string and a prompt
                    // to rate).
                    if ("Y" == courseComInfo?.isevaluate) {
                        noEvaluationLayout?.visibility = View.GONE
                        hasEvaluationLayout?.visibility = View.VISIBLE
                        myEvaluatedText?.text = "您已评价"
                        myEvaluatedText?.setCompoundDrawables(null, null, null, null)
                        myStarBar?.starMark = courseComInfo?.score?.toFloat() as Float
                        courseScoreText?.text = StringUtils.formatDecimalOne(courseComInfo?.coursescore) + "分"
                        courseStarBar?.starMark = courseComInfo?.coursescore?.toFloat() as Float
                    } else {
                        if (courseComInfo?.coursescore?.toFloat() == 0f) {
                            noEvaluationLayout?.visibility = View.VISIBLE
                            hasEvaluationLayout?.visibility = View.GONE
                        } else {
                            noEvaluationLayout?.visibility = View.GONE
                            hasEvaluationLayout?.visibility = View.VISIBLE
                            // This state also sets the my-rating area's visibility from hasAccess,
                            // the same rule updateCommentList applies.
                            if (hasAccess()){
                                myEvaluationLayout?.visibility = View.VISIBLE
                            }else{
                                myEvaluationLayout?.visibility = View.GONE
                            }
                            myStarBar?.starMark = courseComInfo?.score?.toFloat() as Float
                            courseScoreText?.text = courseComInfo?.coursescore + "分"
                            courseStarBar?.starMark = courseComInfo?.coursescore?.toFloat() as Float
                            myEvaluatedText?.text = "我要评价"
                        }
                    }
                }
            }
        })
    }

    //评论刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun evaluateAction(event: RefreshEvent2) {
        if (event.isRefresh && ("refreshEvaluate" == event.tag || "refreshLiveEvaluate" == event.tag)) {
            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
            requestComments(course, 0)
        } else if (event.isRefresh && "refreshQuickEvaluate" == event.tag) {
            fetchCommentInfo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun commentAction(info: EvaluateModel) {
        adapter?.mergeModel(info)
    }

    /**
     * Access is granted when any one of isbuy, seniorprivateteaching or ifTopVip on the course
     * equals "Y"; a null course gives false.
     */
    private fun hasAccess(): Boolean {
        return "Y" == course?.isbuy || "Y" == course?.seniorprivateteaching || "Y" == course?.ifTopVip
    }

    /**
     * Returns the isscore flag from the last summary response, or null until one has arrived.
     */
    fun getIsScore(): String? {
        return courseComInfo?.isscore
    }

    /**
     * Looks the list up in rootView on each call, so it returns null before onCreateView has run.
     */
    override fun getRecyclerView(): XRecyclerView? {
        return rootView?.findViewById(R.id.xrecycleview)
    }

}
