/*
 * Shows a paged list of course comments under a header that sums up the course rating and the
 * user's own evaluation, and lets users with access write or view an evaluation. onCreateView
 * inflates the layout and calls setupViews, which wires the list, the header and the click
 * handlers, then fetches the rating summary. Pages are loaded through requestComments, loadPage or
 * updateCourseAndLoad, which store course, sortType and pageNum in fields before fetchComments
 * reads them. The three server requests share one identity payload: the course-room id goes under
 * the course key with type "1" when the course has no aboutCourseroomid, and under the room key
 * with type "2" otherwise. EventBus links this fragment to other screens: it posts rating
 * summaries and refresh events, and reloads when matching refresh events or comment models arrive.
 */
package com.dalronia.carrytreasure.fragment.version5.videolive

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

import unnamed.ClickUtils
import unnamed.DateUtil
import unnamed.DialogManager
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.ListUtils
import unnamed.MmkvHelper
import unnamed.OffsetListener
import unnamed.AppCacheStore
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Acts as the click listener for both sort tabs and every clickable header view, and meets
 * OffsetListener through getRecyclerView.
 */
class LiveCourseCommentFragment : Fragment(),OffsetListener, View.OnClickListener {

    /**
     * Created in setupViews, so it stays null until onCreateView has run.
     */
    var adapter: CourseCommentAdapter? = null
    /**
     * Zero-based page index sent with each list request; 0 replaces the list instead of appending
     * to it, so every full reload sets it back to 0.
     */
    var pageNum = 0
    var course: Course01? = null
    /**
     * Input dialog that is reused across openings; set back to null after a successful post so the
     * next opening builds a new one.
     */
    var commentDialog: Dialog?= null
    var dialogManager: DialogManager? = null
    var course03Info: Course03Info? = null
    var allTab: BorderTextView? = null
    var newTab: BorderTextView? = null
    var myEvaluationRight: ConstraintLayout? = null
    var llEvaluation: LinearLayout? = null
    var noEvaluation: ConstraintLayout? = null
    var llHasEvaluation: LinearLayout? = null
    var courseStarBar: StarBarView? = null
    var courseScoreText: TextView? = null
    var writeComments: TextView? = null
    var myStarBar: StarBarView? = null
    var myYipingText: TextView? = null
    var nsCourseComment: RelativeLayout? = null
    /**
     * Latest summary from coursenew-08; its isevaluate, score and content decide which evaluation
     * screen the header opens and what it is given.
     */
    private var courseComInfo: CourseComInfo? = null

    private var rootView: View? = null
    /**
     * Sent with every request, either as the course id or as the room id, depending on
     * course.aboutCourseroomid.
     */
    var courseRoomId: String? = ""
    var userId: String? = ""
    var commentId: String? = ""
    /**
     * Sent as orderby; the tabs set it to "all" or "new", and loadPage and load-more keep whatever
     * value is current.
     */
    var sortType : String? = "all"
    /**
     * Holds the refresh flag of the last requestComments call; while it is true, later refresh
     * requests are dropped.
     */
    private var pendingRefresh = false

    /**
     * Must run after rootView is inflated, because every lookup here goes through it. Registration
     * is guarded because onCreateView can run again for the same fragment instance, while
     * unregistering happens only in onDestroy.
     */
    private fun setupViews() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        userId = AppCacheStore.getUserId()
        // The arguments must hold a Course01 under "info": the cast is to a non-null type, so a
        // missing value throws here.
        course = this.arguments?.getSerializable("info") as Course01
        commentId = this.arguments?.getString("commentid")
        courseRoomId = this.arguments?.getString(IntentKeys.COURSE_ID)

        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutManager = LinearLayoutManager(requireActivity())
        adapter = CourseCommentAdapter(requireActivity(), false, course?.adminuserid)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.adapter = adapter
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_layout)?.visibility = View.GONE
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreProgressStyle(0)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.refreshComplete()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
        // Load-more advances pageNum and keeps the current sortType, so the request after pages 0
        // to 2 asks for page 3 in the same order.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingListener {
            pageNum++
            loadPage(course, pageNum)
        }
        dialogManager = DialogManager.getInstance()

        // The header is inflated without a parent, so explicit layout params give it full width;
        // it is added as a list header and scrolls with the comments.
        val headView = LayoutInflater.from(activity).inflate(R.layout.layout_course_comment_header, null)
        headView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        allTab = headView?.findViewById<BorderTextView>(R.id.tv_tab_all)
        newTab = headView?.findViewById<BorderTextView>(R.id.tv_tab_lastest)
        llEvaluation = headView?.findViewById<LinearLayout>(R.id.ll_evaluation)
        writeComments = headView?.findViewById<TextView>(R.id.write_comments)
        myEvaluationRight =  headView?.findViewById<ConstraintLayout>(R.id.cl_my_evaluation_right)
        llHasEvaluation = headView?.findViewById<LinearLayout>(R.id.ll_hasevaluation)
        noEvaluation =  headView?.findViewById<ConstraintLayout>(R.id.cl_noevaluation)
        courseScoreText = headView?.findViewById<TextView>(R.id.tv_coursescore)
        courseStarBar = headView?.findViewById<StarBarView>(R.id.sb_courseevaluation)
        myStarBar = headView?.findViewById<StarBarView>(R.id.sb_myevaluation)
        myYipingText = headView?.findViewById<TextView>(R.id.tv_myyiping)
        nsCourseComment = headView?.findViewById<RelativeLayout>(R.id.ns_course_comment)
        myStarBar?.setIntegerMark(true)
        courseStarBar?.setIntegerMark(false)
        newTab?.setOnClickListener(this)
        allTab?.setOnClickListener(this)
        myEvaluationRight?.setOnClickListener(this)
        noEvaluation?.setOnClickListener(this)
        nsCourseComment?.setOnClickListener(this)
        writeComments?.setOnClickListener(this)
        ((rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)) as? XRecyclerView)?.addHeaderView(headView)
        // Only the rating summary is fetched here; the first comment page comes from
        // requestComments, a refresh event or the error retry.
        refreshCommentInfo()
    }

    /**
     * Public entry for loading a page. A refresh call is ignored while an earlier refresh call has
     * left pendingRefresh set; a non-refresh call always goes through and sets the flag to false.
     */
    fun requestComments(course: Course01?, page: Int, refresh: Boolean) {
        if (refresh && pendingRefresh) {
            return
        }
        pendingRefresh = refresh
        updateCourseAndLoad(course, sortType, page)
    }

    /**
     * Sends the text as a new comment. On status "0" it shows the comment at once by building an
     * EvaluateModel from the profile in the GetDevice MMKV store plus the returned evaluateid and
     * ipProvince, puts it at the top of the list and refreshes the summary. The event posted here
     * has type refreshLiveEvaluate, which evaluateAction in this class does not handle.
     */
    fun postComment(comment: String?) {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID,userId)
        jsonObject.put(IntentKeys.CONTENT,comment)
        if (StringUtils.isEmptyOrNull(course?.aboutCourseroomid)) {
            jsonObject.put(IntentKeys.COURSE_ID,courseRoomId)
            jsonObject.put("type","1")
        } else {
            jsonObject.put(IntentKeys.ROOM_ID,courseRoomId)
            jsonObject.put("type","2")
        }
        ServerApi.postSignedData("coursenew-04",
            activity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(s: String?) {
                    if (StringUtils.isEmptyOrNull(s)) {
                        ToastUtils.show("评论失败")
                    } else {
                        val `object` = JSONObject(s)
                        if (`object`.has("status") && "0" == `object`.getString("status")) {
                            ToastUtils.show("评论成功")
                            EventBus.getDefault().post(RefreshEvent2(true,"refreshLiveEvaluate"))
                            val mmkv= MmkvHelper.getMmkv("GetDevice")
                            val evaluateModel = EvaluateModel()
                            evaluateModel.headurl = mmkv?.decodeString("headurl","")
                            evaluateModel.username = mmkv?.decodeString("username","")
                            evaluateModel.userid = mmkv?.decodeString("userid","")
                            // The VIP mark is taken from the course flag, not from the stored
                            // profile.
                            evaluateModel.isvip = if(course?.isvip == true) "Y" else "N"
                            // The shown time comes from the device clock and stays until the list
                            // is reloaded from the server.
                            evaluateModel.createtime = DateUtil.getCurrentTime(
                                "yyyy-MM-dd HH:mm:ss"
                            )
                            evaluateModel.content = comment
                            evaluateModel.evaluateid = if (`object`.has("evaluateid")) `object`.getString("evaluateid") else ""
                            evaluateModel.ipProvince = if (`object`.has("ipProvince")) `object`.getString("ipProvince") else ""
                            adapter?.addModelAtTop(evaluateModel)
                            nsCourseComment?.visibility = View.GONE
                            refreshCommentInfo()
                            // Clearing the reference makes showCommentDialog create a new, empty
                            // dialog next time instead of showing this one again.
                            if (commentDialog != null) {
                                commentDialog!!.cancel()
                                commentDialog = null
                            }
                        } else {
                            ToastUtils.show(
                                if (`object`.has("msg")) `object`.getString("msg") else "评论失败"
                            )
                        }
                    }
                }

                // Network failures give no feedback and leave the dialog reference unchanged.
                override fun onFailure(s: String?) {}
            })
    }

    /**
     * Switches to the empty page with the empty_tip text; tapping it runs the same access check as
     * the write-comment button.
     */
    private fun showEmptyState() {
        nsCourseComment?.visibility = View.VISIBLE
        rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility = View.GONE
        rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.null_img)?.visibility = View.INVISIBLE
        rootView?.findViewById<TextView>(R.id.null_tv)?.text = activity?.resources?.getString(R.string.empty_tip)
        rootView?.findViewById<RelativeLayout>(R.id.loading_page_fail)?.setOnClickListener {
            if (hasAccess()) {
                onWriteCommentClick()
            } else {
                ToastUtils.show(
                    if ("Y" == course?.onlyForTopVip) "请先开通畅学会员" else "请先订阅课程"
                )
            }
        }
    }

    /**
     * Shows the failure page. Tapping it hides the page, resets the list, then reloads the summary
     * and page 0 in the current sort order.
     */
    fun showLoadError() {
        rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.null_img)
            ?.setImageResource(R.drawable.search_product_failed)
        rootView?.findViewById<TextView>(R.id.null_tv)?.text = ""
        rootView?.findViewById<RelativeLayout>(R.id.loading_page_fail)
            ?.setOnClickListener {
                rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.GONE
                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
                pageNum = 0
                refreshCommentInfo()
                loadPage(course, pageNum)
            }
    }

    /**
     * A refreshEvaluate event resets the list and reloads both the summary and page 0; a
     * refreshQuickEvaluate event reloads only the summary. Any other type, or isRefresh false, is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun evaluateAction(refreshEvent2: RefreshEvent2) {
        if (refreshEvent2.isRefresh() && "refreshEvaluate" == refreshEvent2.getType()) {
            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
            refreshCommentInfo()
            loadPage(course, 0)
        } else if (refreshEvent2.isRefresh() && "refreshQuickEvaluate" == refreshEvent2.getType()) {
            refreshCommentInfo()
        }
    }
    
    /**
     * True when the course is bought, when the user is a top VIP, or when the course is top-VIP
     * only and the user was invited. For example, onlyForTopVip "Y" with ifInvited "N" and neither
     * of the other flags gives false.
     */
    private fun hasAccess(): Boolean {
        return ("Y" == course?.isbuy) || ("Y" == course?.ifTopVip) || (("Y" == course?.onlyForTopVip) && ("Y" == course?.ifInvited))
    }

    /**
     * Reads pageNum and sortType from fields, so callers set them first through
     * updateCourseAndLoad. On page 0 the adapter is cleared before the request, so the old list is
     * gone even if the request fails.
     */
    private fun fetchComments() {
        nsCourseComment?.visibility = View.GONE
        if (pageNum == 0) {
            adapter?.clearModels()
        }
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.prepareLoading()
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, userId)
        if (StringUtils.isEmptyOrNull(course?.aboutCourseroomid)) {
            jsonObject.put(IntentKeys.COURSE_ID, courseRoomId)
            jsonObject.put(IntentKeys.TYPE, "1")
        } else {
            jsonObject.put(IntentKeys.ROOM_ID, courseRoomId)
            jsonObject.put(IntentKeys.TYPE, "2")
        }
        jsonObject.put(IntentKeys.PAGE_NUM, pageNum)
        jsonObject.put("orderby", sortType)
        ServerApi.postSignedData("coursenew-06",
            activity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    // loadMoreComplete() is called before any checks, so it runs for every successful response,
                    // empty or not.
                    rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
                    if (StringUtils.isEmptyOrNull(result)) {
                        showLoadError()
                        return
                    }
                    // A status other than "0" is ignored: no error page is shown and the list does
                    // not change.
                    course03Info = JsonParser.fromJson(result, Course03Info::class.java)
                    if ("0" == course03Info?.status) {
                        // An empty list becomes null, so both checks below treat null and empty
                        // the same way.
                        val list: List<EvaluateModel>? =
                            if (ListUtils.isNotEmpty(course03Info?.evaluatelist)) course03Info?.evaluatelist else null
                        // Page 0 replaces the list, and an empty page 0 shows the write-comment
                        // prompt. An empty later page leaves the list as it is and only calls setNoMore(true).
                        if (pageNum == 0) {
                            if (list == null || list.size == 0) {
                                nsCourseComment?.visibility = View.VISIBLE
                            } else {
                                // Example: page 0 with 10 items replaces the list with those 10;
                                // page 2 with no items only marks the end of the data.
                                adapter?.setData(list as MutableList<EvaluateModel>)
                            }
                        } else {
                            if (list == null || list.isEmpty()) {
                                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setNoMore(true)
                            } else {
                                adapter?.appendModels(list as MutableList<EvaluateModel>)
                            }
                        }
                    }
                }
                override fun onFailure(s: String?) {
                    showLoadError()
                }
            })
    }
    /**
     * ClickUtils.isFastClick filters rapid repeat taps before any branch runs.
     */
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) {
            return
        }
        when(v?.id) {
            // Switching tabs highlights the chosen tab, resets the list and loads page 0 in the
            // new order; sortType changes only through updateCourseAndLoad.
            R.id.tv_tab_all -> {
                ServerApi.logEvent(activity,"7-3-1-5",courseRoomId,"")
                allTab?.setTextColor(Color.parseColor("#ff662f"))
                newTab?.setTextColor(Color.parseColor("#888888"))
                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
                updateCourseAndLoad(course, "all", 0)
            }
            R.id.tv_tab_lastest -> {
                ServerApi.logEvent(activity,"7-3-1-6",courseRoomId,"")
                allTab?.setTextColor(Color.parseColor("#888888"))
                newTab?.setTextColor(Color.parseColor("#ff662f"))
                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
                updateCourseAndLoad(course, "new", 0)
            }
            R.id.write_comments,R.id.ns_course_comment -> { //没有评论
               onWriteCommentClick()
            }
            // When access is allowed, the no-evaluation panel always opens the editor and passes
            // the score from the summary, which is null until coursenew-08 has answered.
            R.id.cl_noevaluation -> { //没有评论
                if (!hasAccess()) {
                    ToastUtils.show(
                        if ("Y" == course?.onlyForTopVip) "请先开通畅学会员" else "请先订阅课程"
                    )
                    return
                } else {//写评论
                    ServerApi.logEvent(activity,"7-3-1-4",courseRoomId,"")
                    activity?.startActivity<EvaluationActivity>(
                        IntentKeys.COURSE_ID to courseRoomId,
                        "info" to course,
                        "ifEdit" to true,
                        "score" to courseComInfo?.score
                    )
                }
            }
            R.id.cl_my_evaluation_right -> { //查看或写评论
                if (!hasAccess()) {
                    ToastUtils.show(
                        if ("Y" == course?.onlyForTopVip) "请先开通畅学会员" else "请先订阅课程"
                    )
                    return
                } else {
                    // An existing evaluation opens read-only with its saved content; otherwise the
                    // editor opens.
                    if ("Y" == courseComInfo?.isevaluate) {//查看评论
                        activity?.startActivity<EvaluationActivity>(
                            IntentKeys.COURSE_ID to courseRoomId,
                            "info" to course,
                            "ifEdit" to false,
                            "content" to courseComInfo?.content,
                            "score" to courseComInfo?.score
                        )
                    } else { //写评论
                        ServerApi.logEvent(activity,"7-3-1-4",courseRoomId,"")
                        activity?.startActivity<EvaluationActivity>(
                            IntentKeys.COURSE_ID to courseRoomId,
                            "info" to course,
                            "ifEdit" to true,
                            "score" to courseComInfo?.score
                        )
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView must be set before setupViews, which finds every view through it.
        rootView = inflater.inflate(R.layout.fragment_courselist, container, false)
        setupViews()
        return rootView
    }

    /**
     * Unregistering here pairs with the guarded register in setupViews, so one fragment instance
     * keeps a single subscription while its view is recreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Without access it only shows a toast. Courses without aboutCourseroomid use the
     * EvaluationActivity editor and courses with it use the inline input dialog. A user who has
     * already evaluated a course without aboutCourseroomid gets no action.
     */
    private fun onWriteCommentClick() {
        if (!hasAccess()) {
            ToastUtils.show(
                if ("Y" == course?.onlyForTopVip) "请先开通畅学会员" else "请先订阅课程"
            )
        } else {
            if ("Y" == courseComInfo?.isevaluate) { //已评价
                if (!StringUtils.isEmptyOrNull(course?.aboutCourseroomid)) {
                    showCommentDialog()
                }
            } else {//写评论
                if (StringUtils.isEmptyOrNull(course?.aboutCourseroomid)) {
                    ServerApi.logEvent(activity,"7-3-1-9",courseRoomId,"")
                    activity?.startActivity<EvaluationActivity>(
                        IntentKeys.COURSE_ID to courseRoomId,
                        "info" to course,
                        "ifEdit" to true,
                        "score" to courseComInfo?.score
                    )
                } else {
                    showCommentDialog()
                }
            }
        }
    }

    /**
     * Fetches the rating summary, stores it in courseComInfo, broadcasts its values as a
     * refreshLiveComment event, then updates the header.
     */
    fun refreshCommentInfo() {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID,userId)
        if (StringUtils.isEmptyOrNull(course?.aboutCourseroomid)) {
            jsonObject.put(IntentKeys.COURSE_ID,courseRoomId)
            jsonObject.put(IntentKeys.TYPE,"1")
        } else {
            jsonObject.put(IntentKeys.ROOM_ID,courseRoomId)
            jsonObject.put(IntentKeys.TYPE,"2")
        }
        ServerApi.postSignedData("coursenew-08",
            activity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    if (StringUtils.isEmptyOrNull(result)) {
                        return
                    } else {
                        val it = JsonParser.fromJson(result, CourseComInfo::class.java)
                        courseComInfo = it
                        val refreshEvent2 = RefreshEvent2(true,"refreshLiveComment")
                        refreshEvent2.setEvnum(it?.evnum)
                        refreshEvent2.setEvaluated("Y" == it?.isevaluate)
                        refreshEvent2.setIsscore(it?.isscore)
                        refreshEvent2.setCoursescore(it?.coursescore)
                        refreshEvent2.setScore(it?.score)
                        EventBus.getDefault().post(refreshEvent2)
                        // Courses without aboutCourseroomid show the rating block; the others show
                        // only the write-comments link.
                        if (StringUtils.isEmptyOrNull(course?.aboutCourseroomid)) {
                            llEvaluation?.visibility = View.VISIBLE
                            writeComments?.visibility = View.GONE
                        } else {
                            llEvaluation?.visibility = View.GONE
                            writeComments?.visibility = View.VISIBLE
                        }
                        if ("Y" == it?.isevaluate) { //已点评
                            noEvaluation?.visibility = View.GONE
                            llHasEvaluation?.visibility = View.VISIBLE
                            myYipingText?.text = "您已评价"
                            myYipingText?.setCompoundDrawables(
                                null, null, null, null)
                            // When isevaluate is "Y", both score and coursescore must be present
                            // and numeric, because the non-null assertions and toFloat throw
                            // otherwise.
                            myStarBar?.setStarMark(it?.score?.toFloat()!!)
                            courseScoreText?.text = "${StringUtils.formatDecimalOne(it?.coursescore)}分"
                            courseStarBar?.setStarMark(it?.coursescore?.toFloat()!!)
                        } else {
                            // A course score of 0 means the empty panel: "0" and "0.0" both parse
                            // to 0f. A null coursescore fails the comparison and falls into the
                            // summary branch.
                            if (it?.coursescore?.toFloat() == 0.toFloat()) { //未点评
                                noEvaluation?.visibility = View.VISIBLE
                                llHasEvaluation?.visibility = View.GONE
                            } else { //有点评数据
                                noEvaluation?.visibility = View.GONE
                                llHasEvaluation?.visibility = View.VISIBLE
                                if (hasAccess()) {
                                    myEvaluationRight?.visibility = View.VISIBLE
                                } else {
                                    myEvaluationRight?.visibility = View.GONE
                                }
                                myStarBar?.setStarMark(it?.score?.toFloat() ?: 0f)
                                // Here coursescore is shown as returned, unlike the one-decimal
                                // text in the evaluated branch.
                                courseScoreText?.text =
                                    it?.coursescore + "分"
                                courseStarBar?.setStarMark(it?.coursescore?.toFloat() ?: 0f)
                                myYipingText?.text = "我要评价"
                            }
                        }
                    }
                }

                // On failure the previous header state and courseComInfo stay as they were.
                override fun onFailure(s: String?) {}
            })
    }

    // 首次创建输入对话框，之后重复显示同一个
    private fun showCommentDialog() {
        if (commentDialog == null) {
            commentDialog = dialogManager?.showInputDialog(activity, "撰写评论", 1000, "")
            // The listener is set only when the dialog is created; showing the same dialog again
            // does not set it again.
            dialogManager?.setInputListener(object : DialogManager.InputListener {
                // Empty input is not posted, but it still closes the dialog.
                override fun onConfirm(dialog: Dialog?, s: String?) {
                    if (!StringUtils.isEmptyOrNull(s)) {
                        postComment(s)
                    }
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: Dialog?) {}
            })
        } else {
            commentDialog?.show()
        }
    }

    /**
     * Changes only the page; the current sortType is kept.
     */
    private fun loadPage(course: Course01? , pageNum : Int) {
        updateCourseAndLoad(course, sortType, pageNum)
    }

    /**
     * Stores its arguments in the fields that fetchComments reads, shows or hides the
     * my-evaluation entry for the current access, then starts the request.
     */
    private fun updateCourseAndLoad(course: Course01?, sort: String?, page: Int) {
        this.course = course
        sortType = sort
        pageNum = page
        if (hasAccess()) {
            myEvaluationRight?.visibility = View.VISIBLE
        } else {
            myEvaluationRight?.visibility = View.GONE
        }
        fetchComments()
    }

    /**
     * Looks the list up again on each call, so the result is null while no view exists.
     */
    override fun getRecyclerView(): XRecyclerView? {
        return rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
    }

    /**
     * Receives EvaluateModel objects posted on the bus and passes them to the adapter to merge
     * into the shown list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun commentAction(model: EvaluateModel) {
        adapter?.mergeModel(model)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
