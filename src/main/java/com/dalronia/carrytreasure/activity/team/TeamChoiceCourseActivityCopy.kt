/*
 * Shows a searchable, paged list of courses to choose from, with a collapsible header listing the
 * courses already chosen. onCreate runs init, initView and initData in that order. initView reads
 * the team id, action type and an optional preset course list from the intent, then builds the
 * search bar and header and wires typing to initData. initData posts "team-08" with the trimmed
 * keyword; each reply either replaces or extends the course adapter and sets the empty state.
 * updateSelect toggles courses in the shared companion list, capped at 20, and the completion
 * button hands that list to TeamTrainLessonCreateActivity.
 */
package com.dalronia.carrytreasure.activity.team

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamCourseAdapterCopy
import com.dalronia.carrytreasure.bean.team.Team08Info
import com.dalronia.carrytreasure.bean.team.TeamCourse
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MyListView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import java.io.Serializable

import org.json.JSONObject

import unnamed.JsonParser
import unnamed.IntentKeys
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.SelectedCourseAdapter

class TeamChoiceCourseActivityCopy : BaseListActivity() {
    var mTeamId: String? = null
    var mActionType: String? = null
    var mAdapterCopy: TeamCourseAdapterCopy? = null
    var mAdapterHeader: SelectedCourseAdapter?=null
    var mSearchView: View? = null
    var mHeaderView: View? = null
    /**
     * Trimmed text of the search box, rewritten on every change; initData sends it as the request
     * keyword.
     */
    var mKeyWord: String = ""
    /**
     * Keyword of the last request that actually went out; onSuccess compares it with mKeyWord to
     * tell a current reply from a stale one.
     */
    var mSentKeyWord: String = ""

    companion object {
        /**
         * Shared by every instance and outlives the screen; initView may replace it with the list
         * passed in, and onDestroy empties whichever list it then holds, unless the screen is only
         * being recreated.
         */
        var selectedCourses: MutableList<TeamCourse>? = mutableListOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView must come before initData because replies write to mAdapterCopy, which initView
        // creates; with a null adapter the safe calls would skip every update.
        init()
        initView()
        initData()
    }

    fun initData() {
        val params = JSONObject()
        params.put(IntentKeys.USER_ID, userid)
        params.put(IntentKeys.TYPE, "0")
        params.put(IntentKeys.KEYWORD, mKeyWord)
        // Every keyword, an empty one too, restarts paging at page 0 so results for the new term
        // replace the old list.
        setCurrentPage(0)
        // Runs once at startup and again on every keystroke in the search box. While a first
        // page is on its way BaseListActivity drops the new request, so the keyword is noted
        // only when its request goes out.
        if (!loading) mSentKeyWord = mKeyWord
        handleRequest("team-08",params,object : BaseListActivity.DataCallBack{
            override fun onSuccess(posterListBean: String?, actionType: Int) {
                // A reply for a keyword typed over is dropped, and the keyword now in the box,
                // whose request was dropped, is asked for.
                if (mSentKeyWord != mKeyWord) {
                    initData()
                    return
                }
                if (!TextUtils.isEmpty(posterListBean)){
                    val dataBean = JsonParser.fromJson(posterListBean,Team08Info::class.java)
                    val mData = dataBean?.courselist
                    // Load-more is switched back on for every reply, so a null fresh load that
                    // switched it off does not keep it off for later keywords.
                    findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(true)
                    // actionType 0 is a fresh load that replaces the courses, and any other value
                    // appends a further page. For example, typing "a" replaces the list with page
                    // 0, scrolling appends the next page, and an empty page marks the end.
                    if (actionType == 0) {
                        // A null list on a fresh load switches load-more off and empties the
                        // adapter, so no earlier keyword's courses stay on screen.
                        if (mData == null) {
                            findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
                            mAdapterCopy?.updateCourses(mutableListOf())
                        } else {
                            mAdapterCopy?.updateCourses(mData)
                        }
                    } else {
                        if (mData == null || mData.size == 0) {
                            findViewById<XRecyclerView>(R.id.recycleview).setNoMore(true)
                        } else {
                            mAdapterCopy?.addCourses(mData)
                        }
                    }
                    // With no courses left, the empty state is shown only when the keyword is
                    // blank; a search such as "xyz" that finds nothing empties the list but leaves
                    // the view state unchanged.
                    if (mAdapterCopy?.itemCount == 0){
                        if ( StringUtils.isEmptyOrNull(mKeyWord)){
                            findViewById<MultiStateView>(R.id.multiStateView).setViewState(2)
                        }
                    } else {
                        findViewById<MultiStateView>(R.id.multiStateView).setViewState(0)
                    }
                }
            }
        })
    }

    fun initView() {
        mTeamId = intent?.getStringExtra(IntentKeys.TEAM_ID)
        mActionType = intent?.getStringExtra(IntentKeys.ACTION_TYPE)
        // A passed course list replaces the shared one. If the extra is not a MutableList, the
        // safe cast stores null, and updateSelect then ignores every tap.
        if (intent?.hasExtra(IntentKeys.COURSE_LIST)!!){
            val course = intent?.getSerializableExtra(IntentKeys.COURSE_LIST)
            selectedCourses = course as? MutableList<TeamCourse>
        }
        findViewById<View>(R.id.common_title_bar)?.visibility = View.GONE
        setNullText("没有可供选择的课程~")
        setLayoutManager()
        mAdapterCopy = TeamCourseAdapterCopy(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = mAdapterCopy
        mSearchView = View.inflate(this, R.layout.search_course_layout, null)
        findViewById<RelativeLayout>(R.id.rl_list_top)?.addView(mSearchView)
        mHeaderView = View.inflate(this, R.layout.header_choice_course,null)
        findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(mHeaderView)
        mHeaderView?.findViewById<TextView>(R.id.tv_select_num)?.text = "已选课程"+selectedCourses?.size+"节"
        mAdapterHeader = SelectedCourseAdapter(this, selectedCourses)
        mHeaderView?.findViewById<MyListView>(R.id.list_header)?.adapter=mAdapterHeader
        mSearchView?.findViewById<TextView>(R.id.btn_append_complete)?.setOnClickListener(this)
        mHeaderView?.findViewById<LinearLayout>(R.id.ll_select_num)?.setOnClickListener(this)
        mSearchView?.findViewById<EditText>(R.id.et_search)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each keystroke sends a request; initData drops replies that arrive for a keyword the
            // user has since typed over.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mKeyWord = s.toString().trim()
                initData()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    /**
     * Handles both the completion button in the search bar and the header's count row; initView
     * registers this activity as the listener for each.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btn_append_complete -> {
                    val intent = Intent(this, TeamTrainLessonCreateActivity::class.java)
                    intent.putExtra(IntentKeys.COURSE_LIST, selectedCourses as Serializable)
                    intent.putExtra(IntentKeys.TEAM_ID, mTeamId)
                    intent.putExtra(IntentKeys.ACTION_TYPE, mActionType)
                    // CLEAR_TOP with SINGLE_TOP means that if the target screen is already in the
                    // task, the screens above it are removed and that instance receives this
                    // intent in onNewIntent instead of being recreated.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                    finish()
            }
            R.id.ll_select_num ->{
                // Toggles the chosen-courses list. The arrow turns from 360 to 180 degrees on
                // expanding and back on collapsing, so it rests at 180 while the list is open.
                if (mHeaderView?.findViewById<MyListView>(R.id.list_header)?.visibility == View.VISIBLE){
                    ObjectAnimator.ofFloat(mHeaderView?.findViewById<ImageView>(R.id.iv_choosed_more), "rotation", 180f, 360f).start();
                    mHeaderView?.findViewById<MyListView>(R.id.list_header)?.visibility = View.GONE
                }else{
                    ObjectAnimator.ofFloat(mHeaderView?.findViewById<ImageView>(R.id.iv_choosed_more), "rotation", 360f, 180f).start();
                    mHeaderView?.findViewById<MyListView>(R.id.list_header)?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 选择课程 或者 取消选择
     */
    fun updateSelect(course: TeamCourse){
        // A null shared list, for example after a failed cast in initView, makes every toggle a
        // no-op.
        if (selectedCourses == null) {
            return
        }
        selectedCourses?.let {
            // Selection is matched with contains and remove, so whether a course counts as chosen
            // depends on TeamCourse's equals.
            if (it.contains(course)) {
                it.remove(course)
            } else {
                // Adding is blocked at 20 but removing is not. With 20 chosen, tapping a new
                // course shows the toast and returns before the header refresh; tapping a chosen
                // one drops the count to 19.
                if (it.size>=20){
                    ToastUtils.show("最多选择20节课~")
                    return
                }
                it.add(course)
            }
        }
        mHeaderView?.findViewById<TextView>(R.id.tv_select_num)?.text = "已选课程"+selectedCourses?.size+"个"
        // The header adapter is rebuilt from the shared list. The main adapter is then notified so
        // its rows are redrawn after the change.
        mAdapterHeader = SelectedCourseAdapter(this, selectedCourses)
        mHeaderView?.findViewById<MyListView>(R.id.list_header)?.adapter=mAdapterHeader
        mAdapterCopy?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) selectedCourses?.clear()
    }

}
