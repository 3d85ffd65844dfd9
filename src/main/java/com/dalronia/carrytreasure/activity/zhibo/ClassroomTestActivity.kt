/*
 * Runs a paged multiple-choice test for one course. loadCourse sends the request to the course-09
 * action, parses the reply into course09 and builds one ClassroomTestFragment per question for the
 * ViewPager. hadnle then picks the starting page from course09.currentfinish. The previous and
 * next buttons move one page at a time and keep the progress bar and "current n/total" text in
 * step. setQuestionChoice writes answers into the shared course09 question list, which next checks
 * before it moves on.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.community.OtherPersonPageAdapter
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.zhibo.Course09
import com.dalronia.carrytreasure.bean.zhibo.QuestionInfo
import com.dalronia.carrytreasure.fragment.livefragment.ClassroomTestFragment
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_classroom_test.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.PageActionEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class ClassroomTestActivity : BaseActivity() {
    /**
     * Train bean read from the launching intent in loadCourse; it is forwarded to every question
     * fragment and to the result screen.
     */
    var bean:TeamTrainBean?=null
    /**
     * Parsed course-09 reply, null until the first successful load; it is the one record of
     * answers and progress that the buttons, hadnle and setQuestionChoice read or write.
     */
    var course09: Course09? = null
    var adapter: OtherPersonPageAdapter? = null
    /**
     * One fragment per question in questionlist order, so a ViewPager index is also the question
     * index.
     */
    var list: MutableList<Fragment> ?= ArrayList()
    var currentPage=0
    /**
     * Sent both in the course-09 request and to the result screen.
     */
    var courseid: String? = ""
    /**
     * Passed into each question fragment's arguments under COURSE_ROOM_ID.
     */
    var courseRoomid: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_classroom_test)
        courseid = intent?.getStringExtra(IntentKeys.COURSE_ID)
        initView()
        initData()
    }

    fun initView(){
        btn_back.setOnClickListener {
            // currentfinish counts answered questions as text and is compared with the question
            // count as a string. With 3 of 5 answered, "3" vs "5" posts the update event, while
            // "5" vs "5" does not. Before any load the two sides are null and "null", so the event
            // is posted.
            val chenggjil = course09?.currentfinish
            if(chenggjil != course09?.questionlist?.size.toString()){
                EventBus.getDefault().post(PageActionEvent("test", "update"))
            }
            finish()
        }

        previous.setOnClickListener {
            val position = viewpage.currentItem
            // position is the page before moving back, so position 1 means the move lands on the
            // first page, where there is nothing further back.
            if (position == 1){
                previous.visibility = View.GONE
            } else {
                previous.visibility = View.VISIBLE
            }
            // Going back always leaves a later question, so next returns to the plain arrow icon
            // even if it showed the end icon.
            next.setImageResource(R.mipmap.zhibo_dati_right)
            viewpage.currentItem = position - 1

            progressbar?.progress = viewpage.currentItem + 1
            progress_value.text = "当前${viewpage.currentItem + 1}/${course09?.questionlist?.size}"
        }

        next.setOnClickListener {
            val position = viewpage.currentItem

            // A question cannot be skipped: with a non-empty list, next stays on the page until
            // setQuestionChoice has marked this question "Y".
            if (course09?.questionlist != null && course09?.questionlist?.size != 0) {
                if ("Y" != course09?.questionlist?.get(position)?.isanswer) {
                    ToastUtils.show("请先回答本问题")
                    return@setOnClickListener
                }
            }

            previous.visibility = View.VISIBLE
            // With 5 questions, next on index 4 opens the result screen, on index 3 it moves to
            // the last page and swaps in the end icon, and on any earlier index it just advances.
            if (position == course09?.questionlist?.size!! - 1) {
                next.setImageResource(R.mipmap.zhibo_dati_end)
                val intent = Intent(this@ClassroomTestActivity, ClassroomTestResultActivity::class.java)
                intent.putExtra(IntentKeys.COURSE_ID, courseid)
                intent.putExtra("trainbean",bean)
                // On the last question, next opens the result screen with the same course id and
                // train bean, instead of paging; it is started for a result so that its goback
                // code 456 reaches onActivityResult.
                startActivityForResult(intent, 0)
            } else if (position == course09?.questionlist?.size!! - 2) {
                viewpage.currentItem = position + 1
                next.setImageResource(R.mipmap.zhibo_dati_end)
            } else {
                viewpage.currentItem = position + 1
                next.setImageResource(R.mipmap.zhibo_dati_right)
            }

            // After the result screen is launched the page has not moved, so this rewrites the
            // same progress.
            progressbar?.progress = viewpage.currentItem + 1
            progress_value.text = "当前${viewpage.currentItem + 1}/${course09?.questionlist?.size}"
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 456 is set by the result screen's goback button. This screen posts the update event and
        // closes too, so the user goes back past both screens. Other results get the default
        // handling.
        if (resultCode == 456){
            EventBus.getDefault().post(PageActionEvent("test","update"))
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Same unfinished check as btn_back, so the system back key and the on-screen back button
        // send the same event.
        val chenggjil = course09?.currentfinish
        if(chenggjil != course09?.questionlist?.size.toString()){
            EventBus.getDefault().post(PageActionEvent("test", "update"))
        }
        super.onBackPressed()
    }

    fun initData() {

        loadCourse()
    }


    /**
     * Also re-run by the retry handler after a failure; the train bean is read from the intent
     * again on each run.
     */
    fun loadCourse() {
        multiStateView.viewState = 3
        val obj = JSONObject()
        bean = intent?.getParcelableExtra("trainbean")
        if (bean!=null){
            // trainid and memberid are only sent when a train bean was passed in.
            obj.put("trainid",bean?.trainid)
            obj.put("memberid",bean?.memberid)
        }
        obj.put("userid", getUserid())
        obj.put(IntentKeys.COURSE_ID, courseid)
        ServerApi.postSignedAction("course-09", this, obj.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                // Any exception while parsing or building pages is swallowed, and whatever was
                // already shown is left as it is.
                try {
                    multiStateView.viewState = 0
                    if (!StringUtils.isEmptyOrNull(s)) {
                        val obj = JSONObject(s!!)
                        // Only status "0" counts as success. Any other status shows the server msg
                        // if there is one and leaves the pager empty.
                        if (obj.has("status") && "0" == obj.getString("status")) {
                            if (!TextUtils.isEmpty(s)) {
                                course09 = JsonParser.fromJson(s, Course09::class.java)
                                course09?.let {c->
                                    c?.questionlist?.let { infoList ->
                                        viewpage.offscreenPageLimit = infoList.size
                                        for (i in infoList.indices) {
                                            val fragment = ClassroomTestFragment()
                                            val bundle = Bundle()
                                            bundle.putParcelable("questionInfo", infoList[i])
                                            bundle.putParcelable("teamTrainBean", bean)
                                            bundle.putString(IntentKeys.COURSE_ROOM_ID, courseRoomid)
                                            fragment.arguments = bundle
                                            list?.add(fragment)
                                        }
                                        adapter = OtherPersonPageAdapter(supportFragmentManager, list!!)
                                        viewpage.adapter = adapter
                                        // The max is the question count and progress is the page
                                        // index plus one, so the first page shows 1 of n.
                                        progressbar?.max = infoList.size
                                        hadnle(infoList)
                                    }
                                }
                            }

                        } else if (obj.has("msg")) {
                            val msg = obj.getString("msg")
                            ToastUtils.show(msg)
                        }
                    }
                } catch (ignored: Exception) {

                }

            }

            override fun onFailure(s: String?) {
                // On failure only a retry handler is set, and its click runs the whole load again.
                ViewUtils.setOnRetryClickEvent(multiStateView) {
                    loadCourse()
                }
            }

        })
    }
    /**
     * Picks the start page from currentfinish. A single question opens with the end icon.
     * Otherwise the test resumes at index currentfinish, so "2" of 5 opens the third question. An
     * empty value, "0", or a value equal to the count (for example "5" of 5) starts again at the
     * first page.
     */
    fun hadnle(infoList:List<QuestionInfo>){
        if (infoList.size==1){
            viewpage.setCurrentItem(0)
            previous.visibility = View.GONE
            next.visibility = View.VISIBLE
            next.setImageResource(R.mipmap.zhibo_dati_end)
        } else {
            if (!StringUtils.isEmptyOrNull(course09?.currentfinish)) {
                if ("0" != course09?.currentfinish) {
                    if (course09?.currentfinish == course09?.questionlist?.size.toString()) {
                        viewpage.setCurrentItem(0)
                        previous.visibility = View.GONE
                        next.visibility = View.VISIBLE
                    } else {
                        viewpage.currentItem = course09?.currentfinish!!.toInt()
                        previous.visibility = View.VISIBLE
                        next.visibility = View.VISIBLE
                    }
                } else {
                    viewpage.setCurrentItem(0)
                    previous.visibility = View.GONE
                    next.visibility = View.VISIBLE
                }
            } else {
                viewpage.setCurrentItem(0)
                previous.visibility = View.GONE
                next.visibility = View.VISIBLE
            }
        }

        progressbar?.progress = viewpage.currentItem + 1
        progress_value.text = "当前${viewpage.currentItem + 1}/${course09?.questionlist?.size}"
        next.isEnabled = true
    }
    // 设置题目选项
    fun setQuestionChoice(choice: Int) {
        // Records the chosen option for the visible question as choice plus 65 taken as a
        // character, so 0 becomes "A" and 2 becomes "C". currentfinish becomes the index plus one,
        // so answering index 2 sets "3", the value the back checks and hadnle read.
        val position = viewpage.currentItem
        course09?.questionlist?.get(position)?.isanswer = "Y"
        course09?.questionlist?.get(position)?.useranswer = (choice + 65).toChar().toString()
        course09?.let {
            it.currentfinish = (position+1).toString()
        }
    }

}
