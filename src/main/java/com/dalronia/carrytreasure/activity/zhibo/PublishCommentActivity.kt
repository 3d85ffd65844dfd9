/*
 * Shows a live session's rating and comment list when upStep is "check", and otherwise a form for
 * rating it with stars, tags and text. onCreate reads upStep and the ids from the intent. init()
 * sets up the views for the mode, and initData() posts a signed request whose action depends on
 * the mode; its response feeds initUI() and, in publish mode, initTag(). The fields loading,
 * isClick, currentPage and commenttags carry state between callbacks. A successful submit sets
 * upStep to "check" and reruns init() and initData(0, ...), so the same screen becomes the list
 * view.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.zhibo.LiveCommentAdapter
import com.dalronia.carrytreasure.bean.zhibo.LiveCommentBean
import com.dalronia.carrytreasure.bean.zhibo.LiveCommentBean.EvaluateList
import com.dalronia.carrytreasure.bean.zhibo.LiveNew41Info
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_zhibo_publishcomment.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.RefreshEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

/**
 * * 类名: PublishCommentActivity
 * * 描述: 发表评论
 */
class PublishCommentActivity : BaseActivity(), View.OnClickListener {
    /**
     * Inflated only in check mode and stays null in publish mode, which is why every use goes
     * through a safe call.
     */
    private var headerView: View? = null
    /**
     * True while a first-page request is pending; initData returns at once while it is set, so
     * further page-0 calls are dropped until success or failure clears it.
     */
    var loading = false
    /**
     * Set in onClick just before commitComment and cleared in both of its callbacks, so a second
     * tap cannot start a second submit while one is in flight.
     */
    var isCommit = false

    var myadapter: LiveCommentAdapter? = null
    /**
     * Selects the comment filter: passed to initData as t, where true sends classification "2" and
     * false sends "1". Toggled by the header's check_btn.
     */
    var isClick = false
    /**
     * Sent as pagenum. Page 0 replaces the list, and each load-more increments it before
     * requesting.
     */
    var currentPage = 0
    var livecommentBean: LiveCommentBean? = null
    var commentList: MutableList<EvaluateList>? = null

    /**
     * Becomes true once the star rating is changed; together with the text and the tags, it
     * decides whether leaving asks for confirmation.
     */
    var isChange = false
    var livenew41Info: LiveNew41Info? = null
    var zhiboPic: String? = ""
    var zhiboTitle: String? = ""
    var upStep: String? = ""
    /**
     * Filled from gradelist in order; initUI(false) reads indexes 0 to 4 as the texts for 1 to 5
     * stars.
     */
    var contentList: MutableList<String> = ArrayList()
    /**
     * Selected tag titles in the order they were tapped; joined into the submitted title.
     */
    var commenttags: MutableList<String> = java.util.ArrayList()
    var liveuid: String? = ""
    var seriesid: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zhibo_publishcomment)
        // An upStep of "check" picks list mode; any other value, including null, picks publish
        // mode.
        upStep = intent?.getStringExtra("upStep")
        liveuid = intent?.getStringExtra(IntentKeys.LIVE_ID)
        seriesid = intent?.getStringExtra(IntentKeys.SERIES_ID)
        btn_back.setOnClickListener(this)
        init()
        // The first load is page 0 with isClick false, so it sends classification "1".
        initData(0, isClick)
    }

    /**
     * * 方法功能描述：按 upStep 初始化查看评价或发表评价界面
     */
    fun init() {
        if ("check" == upStep) {
            title_tv.text = "查看评价"
            publish_layout.visibility = View.GONE
            swipelayout.visibility = View.VISIBLE
            commit_btn.visibility = View.GONE
            swipelayout.setColorSchemeResources(R.color.systemcolor)
            // List pull-to-refresh is turned off here; refreshing goes through swipelayout
            // instead.
            xrecycleview.setLoadingMoreProgressStyle(0)
            xrecycleview.setPullRefreshEnabled(false)
            xrecycleview.setRefreshing(false)
            swipelayout.isEnabled = true
            // Inflated without a parent, so layout params are set by hand. It stays hidden until a
            // successful response makes it visible.
            headerView = LayoutInflater.from(this).inflate(R.layout.zhibo_comment_list_header, null)
            headerView?.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            headerView?.visibility = View.GONE
            xrecycleview.addHeaderView(headerView)
            myadapter = LiveCommentAdapter(this)
            xrecycleview.layoutManager = LinearLayoutManager(this)
            xrecycleview.adapter = myadapter
            xrecycleview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        // When the scroll state changes, swipe-to-refresh is enabled only if the
                        // first child's decorated top is 0. A downward drag then starts a refresh
                        // only when the list is at its top.
                        val firstVisibleChildView = recyclerView.getChildAt(0)
                        val top = layoutManager.getDecoratedTop(firstVisibleChildView)
                        swipelayout.isEnabled = top == 0
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })

        } else {
            title_tv.text = "发表评价"
            publish_layout.visibility = View.VISIBLE
            swipelayout.visibility = View.GONE
            commit_btn.visibility = View.VISIBLE
            // The cursor stays hidden until the user taps the field (see onClick).
            ViewUtils.setCursorVisible(edit_comment, false)
            commit_btn.setOnClickListener(this)
            edit_comment.setOnClickListener(this)
            edit_comment.addTextChangedListener(CommentLengthWatcher())
        }
    }

    /**
     * * 方法功能描述：获取评论所有状态的数据
     * @param start
     * @return void
     */
    fun initData(start: Int, t: Boolean) {
        if (loading) return
        // Page 0 sets loading and posts showSwipeRefresh so the spinner appears after layout;
        // later pages turn the swipe spinner off.
        if (start == 0) {
            loading = true
            swipelayout.post(showSwipeRefresh)
        } else {
            loading = false
            swipelayout.isRefreshing = false
        }
        xrecycleview.reset()
        // Check mode fetches comments, and publish mode fetches the grade texts and tag options.
        val api = if ("check" == upStep) "livenew-07" else "livenew-41"
        val reqBodyJson = JSONObject()
        reqBodyJson.put("userid", userid)
        reqBodyJson.put("classification", if (t) "2" else "1")
        reqBodyJson.put("liveuid", liveuid)
        reqBodyJson.put("seriesid", seriesid)
        // type is "1" when liveuid is null or empty and "2" otherwise; for example, opening with
        // only a series id sends "1".
        reqBodyJson.put(
            "type",
            if (liveuid.isNullOrEmpty()) "1" else "2"
        )
        reqBodyJson.put("pagenum", start)
        ServerApi.postSignedAction(
            api,
            this,
            reqBodyJson.toString(),
            object : ResponseCallback {
                override fun onSuccess(s: String?) {
                    if ("check" == upStep) {
                        headerView?.visibility = View.VISIBLE
                        mainlayout.setBackgroundColor(Color.parseColor("#f0f0f0"))
                        // The first page ends the swipe refresh and clears loading, while later
                        // pages end the load-more.
                        if (start == 0) {
                            loading = false
                            swipelayout.isRefreshing = false
                        } else {
                            xrecycleview.loadMoreComplete()
                        }
                        livecommentBean = JsonParser.parseObject(s, LiveCommentBean::class.java)
                        if ("0" == livecommentBean?.status) {
                            // Header data (picture, title, score) is refreshed only from the first
                            // page.
                            if (start == 0) {
                                zhiboPic = livecommentBean?.listpic
                                zhiboTitle = livecommentBean?.title
                                initUI(true)
                            }
                            if (livecommentBean?.evaluatelist?.isNotEmpty()!!) {
                                commentList = livecommentBean?.evaluatelist
                                // Page 0 replaces the adapter's comments and enables load-more,
                                // and later pages append. For example, a pull refresh calls
                                // setComments, and scrolling to the end loads page 1 through
                                // addComments.
                                if (start == 0) {
                                    myadapter?.setComments(commentList as ArrayList<EvaluateList>)
                                    xrecycleview.setLoadingMoreEnabled(true)
                                } else {
                                    myadapter?.addComments(commentList as ArrayList<EvaluateList>)
                                }
                            } else {
                                // An empty first page shows the header's empty view and disables
                                // load-more; an empty later page signals that no more data is
                                // left.
                                if (start == 0) {
                                    val null_data = headerView?.findViewById<LinearLayout>(R.id.null_data)
                                    null_data?.visibility = View.VISIBLE
                                    mainlayout.setBackgroundColor(Color.WHITE)
                                    xrecycleview.setLoadingMoreEnabled(false)
                                } else {
                                    xrecycleview.noMoreData()
                                }
                            }
                        } else {
                            // On a non-"0" status, shows msg and registers a retry that reloads
                            // page 0 with the current filter.
                            ToastUtils.show("" + livecommentBean?.msg)
                            ViewUtils.setRetryListener(multiStateView) {
                                multiStateView.viewState = 0
                                currentPage = 0
                                initData(currentPage, isClick)
                            }
                        }
                    } else {
                        livenew41Info = JsonParser.parseObject(s, LiveNew41Info::class.java)
                        if ("0" == livenew41Info?.status) {
                            zhiboPic = livenew41Info?.listpic
                            zhiboTitle = livenew41Info?.title
                            val gradelist = livenew41Info?.gradelist as List<LiveNew41Info.GradeList>
                            if (gradelist.isNotEmpty()) {
                                // Each grade's detailed text is appended in server order, so its
                                // position becomes the star count minus one.
                                for (i in gradelist.indices) {
                                    contentList.add(gradelist[i].detailed)
                                }
                            }
                            // Called only after contentList is filled, because the publish branch
                            // of initUI reads contentList[4].
                            initUI(false)
                            // Option titles become selectable tags; initTag runs only when at
                            // least one exists.
                            val titleList = livenew41Info?.optionlist as List<LiveNew41Info.OptionList>
                            val listStr: MutableList<String> = ArrayList()
                            if (titleList.isNotEmpty()) {
                                for (i in titleList.indices) {
                                    listStr.add(titleList[i].title)
                                }
                                initTag(listStr)
                            }
                        } else {
                            ToastUtils.show("" + livenew41Info?.msg)
                        }
                    }
                }

                override fun onFailure(s: String?) {
                    // Only a page-0 failure clears loading and the spinner.
                    if (start == 0) {
                        loading = false
                        swipelayout.isRefreshing = false
                    }
                    ToastUtils.show("初始化标签出错")
                }
            })
    }

    /**
     * * 方法功能描述：初始化标签数据
     * @param titleist
     * @return void
     */
    fun initTag(titleist: List<String>) {
        // An empty list hides the tag row and its separator line and returns without building
        // views.
        if (!titleist.isNullOrEmpty()) {
            tag_flowlayout.visibility = View.VISIBLE
            line.visibility = View.VISIBLE
        } else {
            tag_flowlayout.visibility = View.GONE
            line.visibility = View.GONE
            return
        }
        // Clears earlier tag views so that a repeated call does not duplicate them.
        tag_flowlayout.removeAllViews()
        for (i in titleist.indices) {
            val view = View.inflate(this, R.layout.a_zhibo_comment_tag, null)
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The 7dp horizontal margins are converted to pixels for this device.
            layoutParams.setMargins(DensityUtil.dp2px(this, 7f), 0, DensityUtil.dp2px(this, 7f), 0)
            view.layoutParams = layoutParams
            view.findViewById<TextView>(R.id.tag_name).text = titleist[i]
            view.findViewById<TextView>(R.id.tag_name)
                .setBackgroundResource(R.drawable.zhibo_comment_tag_nor)
            view.findViewById<TextView>(R.id.tag_name).setTextColor(Color.parseColor("#666666"))
            // A tap toggles the tag: if its title is already in commenttags, it gets the normal
            // look and is removed; otherwise it gets the selected look and is added. Tapping "A"
            // twice leaves commenttags as it was.
            view.findViewById<TextView>(R.id.tag_name).setOnClickListener {
                if (commenttags.contains(titleist[i])) {
                    view.findViewById<TextView>(R.id.tag_name).setBackgroundResource(R.drawable.zhibo_comment_tag_nor)
                    view.findViewById<TextView>(R.id.tag_name)
                        .setTextColor(Color.parseColor("#666666"))
                    commenttags.remove(titleist[i])
                } else {
                    view.findViewById<TextView>(R.id.tag_name).setBackgroundResource(R.drawable.zhibo_comment_tag_sel)
                    view.findViewById<TextView>(R.id.tag_name)
                        .setTextColor(Color.parseColor("#fc6805"))
                    commenttags.add(titleist[i])
                }
            }
            tag_flowlayout.addView(view)
        }
        // Lays the tags out once, after all of them have been added.
        tag_flowlayout.layoutItems()
    }

    /**
     * * 方法功能描述：刷新ui界面的数据
     * @param xiugai
     * @return void
     */
    fun initUI(xiugai: Boolean) {
        if (xiugai) {
            headerView?.findViewById<TextView>(R.id.comment_content)?.visibility = View.GONE
            headerView?.findViewById<LinearLayout>(R.id.null_data)?.visibility = View.GONE
            headerView?.findViewById<RelativeLayout>(R.id.loading_fail)?.visibility = View.GONE
            headerView?.findViewById<StarBarView>(R.id.star_eva_head)?.setIsTouch(false)
            // An empty totalscore shows 0 stars and "0.0"; otherwise it is parsed as a float for
            // the stars and shown as received. For example, "4.5" gives starMark 4.5 and the text
            // "4.5".
            if (livecommentBean?.totalscore.isNullOrEmpty()) {
                headerView?.findViewById<StarBarView>(R.id.star_eva_head)?.starMark = 0.0f
                headerView?.findViewById<TextView>(R.id.grade_score)?.text = "0.0"
            } else {
                headerView?.findViewById<StarBarView>(R.id.star_eva_head)?.starMark =
                    livecommentBean?.totalscore?.toFloat() as Float
                headerView?.findViewById<TextView>(R.id.grade_score)?.text = livecommentBean?.totalscore
            }
            headerView?.findViewById<TextView>(R.id.total_comment)?.text =
                "评价：" + livecommentBean?.evaluatenum + "条"
            // The header star bar gets setIsTouch(false) and setIntegerMark(false), while the
            // publish form passes true to both.
            headerView?.findViewById<StarBarView>(R.id.star_eva_head)?.setIntegerMark(false)
            ImageLoader.display(
                zhiboPic,
                R.drawable.gift_comp_default_img,
                DensityUtil.dp2px(this, 5f),
                DensityUtil.dp2px(this, 46f),
                DensityUtil.dp2px(this, 46f),
                headerView?.findViewById(R.id.zhibo_image)
            )
            headerView?.findViewById<TextView>(R.id.zhibo_title)?.text = zhiboTitle
            // Flips isClick, swaps the button's left icon and reloads page 0 with the other
            // classification. setBounds is required because setCompoundDrawables draws with the
            // drawable's existing bounds.
            headerView?.findViewById<TextView>(R.id.check_btn)?.setOnClickListener {
                if (isClick) {//刷新数据  两种数据切换
                    isClick = false
                    val drawable = ContextCompat.getDrawable(
                        this@PublishCommentActivity,
                        R.mipmap.zhibo_pingjia_chakan_nor
                    )
                    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    headerView?.findViewById<TextView>(R.id.check_btn)?.setCompoundDrawables(
                        drawable,
                        null,
                        null,
                        null
                    )
                } else {
                    isClick = true
                    val drawable = ContextCompat.getDrawable(
                        this@PublishCommentActivity,
                        R.mipmap.zhibo_pingjia_chakan_sel
                    )
                    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    headerView?.findViewById<TextView>(R.id.check_btn)?.setCompoundDrawables(
                        drawable,
                        null,
                        null,
                        null
                    )
                }
                currentPage = 0
                initData(currentPage, isClick)
            }
            // Load-more requests the next page with the current filter.
            xrecycleview.setLoadingListener {
                currentPage++
                initData(currentPage, isClick)
            }

            // Pull-to-refresh restarts from page 0 with the current filter.
            swipelayout.setOnRefreshListener {
                xrecycleview.refreshComplete()
                currentPage = 0
                initData(0, isClick)
            }
        } else {
            ImageLoader.display(
                zhiboPic,
                R.drawable.gift_comp_default_img,
                DensityUtil.dp2px(this, 5f),
                DensityUtil.dp2px(this, 46f),
                DensityUtil.dp2px(this, 46f),
                zhibo_image
            )
            zhibo_title.text = zhiboTitle
            // The form starts at 5 stars, score "5.0" and the fifth grade text.
            grade_score.text = "5.0"
            star_eva_head.setIntegerMark(true)
            star_eva_head.setIsTouch(true)
            comment_content.visibility = View.VISIBLE
            star_eva_head.starMark = 5f
            comment_content.text = contentList[4]
            // Shows the new grade, marks the form as changed and picks the text at index
            // starMark.toInt() minus 1; for example, 3 stars shows contentList[2]. Values outside
            // 1 to 5 leave the text unchanged.
            star_eva_head.setOnStarChangeListener { grade ->
                grade_score.text = grade.toString()
                isChange = true
                val number = star_eva_head.starMark.toInt()
                when (number) {
                    1 -> {
                        comment_content.text = contentList[0]
                    }
                    2 -> {
                        comment_content.text = contentList[1]
                    }
                    3 -> {
                        comment_content.text = contentList[2]
                    }
                    4 -> {
                        comment_content.text = contentList[3]
                    }
                    5 -> {
                        comment_content.text = contentList[4]
                    }
                }
            }
        }
    }

    /**
     * Posted from initData. loading is checked when the runnable runs, so if the response has
     * already cleared it, the spinner is not turned on.
     */
    internal var showSwipeRefresh = Runnable {
        if (loading && swipelayout != null) {
            swipelayout.isRefreshing = true
        }
    }

    /**
     * @ClassName CommentLengthWatcher
     * @Description 评价内容达到100字时给出提示
     */
    class CommentLengthWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs after every change once the length is 100 or more, so each further keystroke
            // also shows the toast. It does not shorten the text.
            if ((s?.length as Int) >= 100) {
                ToastUtils.show("评价内容最多100字")
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    /**
     * * 方法功能描述：提交评价内容
     * @return void
     */
    fun commitComment() {
        val titleBuffer = StringBuilder()
        val reqBodyJson = JSONObject()
        reqBodyJson.put("userid", userid)
        reqBodyJson.put("liveuid", liveuid)
        // The score sent is grade_score's displayed text, such as "4.0".
        reqBodyJson.put("score", grade_score.text)
        if (commenttags.isNotEmpty()) {
            // Tags are joined with a full-width comma and no trailing separator; ["A","B"] becomes
            // "A，B".
            for (i in commenttags.indices) {
                titleBuffer.append(commenttags[i])
                if (i != commenttags.size - 1) {
                    titleBuffer.append("，")
                }
            }
        }
        reqBodyJson.put("title", titleBuffer.toString())
        reqBodyJson.put("content", edit_comment.text.toString())
        ServerApi.postSignedAction(
            "livenew-06",
            this,
            reqBodyJson.toString(),
            object : ResponseCallback {
                override fun onSuccess(s: String?) {
                    isCommit = false
                    val re = JSONObject(s)
                    // Success requires a status key whose value equals the string "0".
                    if (re.has("status") && "0" == re["status"]) {
                        ToastUtils.show("提交成功")
                        val co = RefreshEvent("refresh")
                        // Posts a RefreshEvent on the default EventBus, clears the form state and
                        // turns this screen into the list view.
                        EventBus.getDefault().post(co)
                        upStep = "check"
                        // Cleared so that the initData(0) call below is not dropped by its loading
                        // guard.
                        loading = false
                        isChange = false
                        commenttags.clear()
                        edit_comment.setText(
                            Editable.Factory.getInstance().newEditable("")
                        )
                        init()
                        initData(0, isClick)
                    } else if (re.has("msg")) {
                        ToastUtils.show(re["msg"].toString())
                    } else {
                        ToastUtils.show("提交失败")
                    }
                }

                override fun onFailure(s: String?) {
                    isCommit = false
                    ToastUtils.show("提交失败")
                }
            })
    }


    override fun onClick(v: View?) {
        // The keyboard is hidden on every click before fast repeats are filtered out.
        KeyboardUtils.hideKeyboard(this)
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_back -> {
                // Finishes directly only when the stars are untouched, the text is empty and no
                // tag is selected; otherwise shows ConfirmPopup.
                if (!isChange && StringUtils.isEmptyOrNull(edit_comment.text.toString()) && commenttags.isEmpty()) {
                    finish()
                } else {
                    ConfirmPopup().show(this)
                }
            }
            R.id.commit_btn -> {
                // Checks run in order: a zero score, then no tag and no text, then text of only
                // one character. For example, one character plus a tag is rejected, while tags
                // with empty text pass.
                if (grade_score.text.toString() == "0.0") {
                    ToastUtils.show("评价最少一颗星哦")
                } else if (commenttags.isEmpty() && StringUtils.isEmptyOrNull(edit_comment.text.toString())) {
                    ToastUtils.show("您还没有填选任何内容")
                } else if (edit_comment.text.isNotEmpty() && edit_comment.text.length < 2) {
                    ToastUtils.show("评价内容最少2个字")
                } else {
                    if (!isCommit) {
                        isCommit = true
                        commitComment()
                    }
                }

            }
            R.id.edit_comment -> {
                // Tapping the field shows the keyboard and the cursor hidden in init().
                KeyboardUtils.showKeyboard(edit_comment, this@PublishCommentActivity)
                ViewUtils.setCursorVisible(edit_comment, true)

            }

        }
    }

    override fun onBackPressed() {
        // Uses the same condition as the back button, so system back and the toolbar button behave
        // alike.
        if (!isChange && StringUtils.isEmptyOrNull(edit_comment.text.toString()) && commenttags.isEmpty()) {
            super.onBackPressed()
        } else {
            ConfirmPopup().show(this)
        }
    }
}
