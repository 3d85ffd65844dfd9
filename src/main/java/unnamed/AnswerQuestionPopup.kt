/*
 * Full-screen popup that, as soon as it is built, requests a course's questions, turns each
 * question's answera to answerd into a lettered answer list and shows them through
 * AnswerQuestionAdapter. The parsed response stays in course, and the adapter shows those same
 * question objects, so the commit click can mark one unanswered and just refresh. The menu key and
 * the close button both dismiss it.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalronia.carrytreasure.adapter.zhibo.AnswerQuestionAdapter
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.zhibo.ClassRoomAnswerInfo
import com.dalronia.carrytreasure.bean.zhibo.Course09
import com.dalronia.carrytreasure.bean.zhibo.QuestionInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.json.JSONObject

/*
* 解题pop
* */
class AnswerQuestionPopup(
    context: Context,
    var courseId: String?,
    var trainBean: TeamTrainBean? = null
) : PopupWindow(context) {
    var context: Context
    private var contentView: View? = null
    var stateView: MultiStateView? = null
    var tipView: TextView? = null
    var commitButton: TextView? = null
    var recyclerView: XRecyclerView? = null
    var adapter: AnswerQuestionAdapter? = null
    var closeButton: ImageView? = null
    var course: Course09? = null

    /**
     * Property initializers and init blocks run in declaration order, so this block must stay
     * below the fields; placed above them, the null initializers would run afterwards and wipe out
     * what findViews set.
     */
    init {
        this.context = context
        // pop的布局view
        contentView = View.inflate(context, R.layout.pop_answer_question_layout, null)
        // 设置尺寸
        contentView?.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // 设置view
        setContentView(contentView)
        // 设置pop大小
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // 设置背景色，透明
        setBackgroundDrawable(ColorDrawable(0))
        // 设置焦点允许
        isFocusable = true
        // Focus lets the content view receive key events; only the menu key is consumed, and only
        // while the popup is showing.
        contentView?.isFocusableInTouchMode = true
        // 设置按键事件
        contentView?.setOnKeyListener { v, keyCode, event ->
            if (KeyEvent.KEYCODE_MENU == keyCode && isShowing
            ) {
                dismiss()
                return@setOnKeyListener true
            }
            false
        }
        findViews()
    }

    private fun findViews() {
        // 加载状态view
        stateView = contentView?.findViewById<View>(R.id.classroom_list_ms) as MultiStateView?
        tipView = contentView?.findViewById<View>(R.id.answer_question_tip) as TextView?
        commitButton = contentView?.findViewById<View>(R.id.answer_question_commit) as TextView?
        commitButton?.setOnClickListener { v: View -> onCommitClick(v) }
        // 取出recyleview
        recyclerView = contentView?.findViewById<View>(R.id.answer_question_recycle_view) as XRecyclerView?
        // 不允许下拉
        recyclerView?.setPullRefreshEnabled(false)
        recyclerView?.setRefreshing(false)
        adapter = AnswerQuestionAdapter(context)
        recyclerView?.setAdapter(adapter)
        recyclerView?.setLayoutManager(LinearLayoutManager(context))
        // 关闭按钮
        closeButton = contentView?.findViewById<View>(R.id.answer_question_close) as ImageView?
        closeButton?.setOnClickListener { v: View -> onCloseClick(v) }
        loadQuestions()
    }

    /**
     * Flags only the first question with no chosen answer (hasAnswer set to false, then a
     * refresh); when every question has a choice, nothing else happens.
     */
    private fun onCommitClick(v: View) {
        // 检查是否所有题目都做完了
        if (course?.questionlist == null) {
            return
        }
        course?.questionlist?.forEach { questionInfo ->
            // 未选择任何答案时position等于答案数量
            var position = 0
            // position counts the answers before the first chosen one: [no, yes, no] stops at 1,
            // no choice at all reaches the size 3, and an empty list gives 0, which equals its
            // size, so it also counts as unanswered.
            for (i in questionInfo.answerlist?.indices!!) {
                if (questionInfo.answerlist?.get(i)?.hasChoice!!) {
                    break
                }
                position = i + 1
            }
            if (position == questionInfo.answerlist?.size) {
                questionInfo.hasAnswer = false
                adapter?.notifyDataSetChanged()
                // forEach is inline, so this return exits onCommitClick itself, not just the
                // current question.
                return
            }
        }
    }

    // 给数据list中添加数据
    fun addAnswer(answer: String?, questionInfo: QuestionInfo) {
        if (!StringUtils.isEmptyOrNull(answer)) {
            val answerInfo = ClassRoomAnswerInfo()
            answerInfo.answertitle = answer
            // The letter is code 65 plus the number of answers already present, so the first is
            // 'A'; empty answers are skipped, so if answerc is empty, answerd gets 'C'.
            answerInfo.answerx = (65 + questionInfo.answerlist.orEmpty().size).toChar().toString() + ""
            questionInfo.answerlist = questionInfo.answerlist.orEmpty() + answerInfo
        }
    }

    // 加载数据
    fun loadQuestions() {
        // State 3 is set here; success sets 0, and failure shows an error with retry on the same
        // view.
        stateView?.viewState = 3

        val json = JSONObject()
        // trainid and memberid are sent only with a trainBean; userid and the course id are always
        // sent.
        if (trainBean != null) {
            json.put("trainid", trainBean?.trainid)
            json.put("memberid", trainBean?.memberid)
        }
        json.put("userid", AppCacheStore.getUserId())
        json.put(IntentKeys.COURSE_ID, courseId)

        ServerApi.request("course-09", context, json.toString(), object :
            ResponseCallback {
            override fun onSuccess(result: String?) {
                try {
                    stateView?.viewState = 0
                    course = JsonParser.fromJson(result, Course09::class.java)
                    // 给数据增加答案０Ａ，１Ｂ
                    if (course?.questionlist == null) {
                        return
                    }
                    if (course?.questionlist!!.size > 0) {
                        for (questionInfo in course?.questionlist!!) {
                            addAnswer(questionInfo.answera, questionInfo)
                            addAnswer(questionInfo.answerb, questionInfo)
                            addAnswer(questionInfo.answerc, questionInfo)
                            addAnswer(questionInfo.answerd, questionInfo)
                        }
                        // The adapter gets the same objects kept in course, which onCommitClick
                        // later changes in place.
                        adapter?.replaceItems(course?.questionlist!!)
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(errorString: String?) {
                // Retry reruns the whole request, which resets the state view first.
                ViewUtils.showErrorWithRetry(stateView) { v -> loadQuestions() }
            }
        })
    }

    // 关闭按钮
    private fun onCloseClick(v: View) {
        dismiss()
    }

    fun setCheckedPosition(position: Int) {
        adapter?.setModeAndRefresh(position)
    }
}
