/*
 * Shows one classroom question as a list of lettered answer options, lets the user pick one, and
 * posts that pick to the server. onCreate reads the question and optional team training data from
 * the arguments, builds the option list and marks an earlier answer. onCreateView then locks or
 * unlocks the list, depending on whether the question is already answered. A tap locks the list
 * and submits the answer; the response either reveals the answer panel and tells the host
 * activity, or unlocks the list for another try.
 */
package com.dalronia.carrytreasure.fragment.livefragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalronia.carrytreasure.activity.zhibo.ClassroomTestActivity
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.zhibo.ClassRoomAnswerInfo
import com.dalronia.carrytreasure.bean.zhibo.QuestionInfo
import com.dalronia.carrytreasure.fragment.BaseFragment
import com.dalronia.carrytreasure.view.MyListView
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.ClassroomAnswerAdapter
import unnamed.IntentKeys
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * 课堂提问
 */
class ClassroomTestFragment : BaseFragment() {
    private var question: QuestionInfo? = null
    /**
     * When present, this adds trainid and memberid to the submitted JSON; when null, those two
     * keys are left out.
     */
    private var trainBean: TeamTrainBean? = null
    var adapter: ClassroomAnswerAdapter? = null
    var source: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            trainBean = it.getParcelable("teamTrainBean")
            question = it.getParcelable("questionInfo")
            source = it.getString(IntentKeys.SOURCE)
            // The four options must be added in this order before the user answer is matched
            // below, because matching compares useranswer with the letters assigned here. They go
            // into a fresh list, which also replaces a null answerlist from the server.
            question?.answerlist = ArrayList<ClassRoomAnswerInfo>()
            addAnswerOption(question?.answera)
            addAnswerOption(question?.answerb)
            addAnswerOption(question?.answerc)
            addAnswerOption(question?.answerd)
            // hasAnswer is set here only when isanswer is "Y" and useranswer is non-empty;
            // otherwise it keeps whatever value came with the parceled question.
            if ("Y" == question?.isanswer){
                if (!StringUtils.isEmptyOrNull(question?.useranswer)) {
                    // This only runs when useranswer is not empty; answerlist was set to a fresh
                    // list above, so the !! holds. Only the first option whose letter equals
                    // useranswer is marked.
                    for (aa in question?.answerlist!!){
                        if (question?.useranswer == aa.answerx){
                            aa.hasChoice = true
                            break
                        }
                    }
                    question?.hasAnswer = true
                }
            }

            // The adapter is created only when arguments exist; without them, adapter stays null
            // and every later adapter call does nothing.
            adapter = ClassroomAnswerAdapter(requireActivity())
            adapter?.setData(question?.answerlist)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_classroom_test, container, false)
        view?.findViewById<TextView>(R.id.classroom_title)?.text = question?.title
        view?.findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        // The spinner's end offset is the offheight dimension truncated to whole pixels.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setProgressViewOffset(false, 0, resources.getDimension(R.dimen.offheight).toInt())
        // Pull-to-refresh stays disabled; submitAnswer enables the layout only to show the spinner
        // while a request runs.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false

        view?.findViewById<MyListView>(R.id.classroom_listview)?.adapter = adapter
        // An answered question is read-only and shows the answer panel; an unanswered one is
        // clickable and hides it.
        if (question?.hasAnswer == true){
            adapter?.setChoosable(false)
            view?.findViewById<MyListView>(R.id.classroom_listview)?.isEnabled = false
            view?.findViewById<LinearLayout>(R.id.answer_layout)?.visibility = View.VISIBLE
        } else {
            adapter?.setChoosable(true)
            view?.findViewById<MyListView>(R.id.classroom_listview)?.isEnabled = true
            view?.findViewById<LinearLayout>(R.id.answer_layout)?.visibility = View.GONE
        }
        // The fragment's root view is passed instead of the clicked row, because onItemClick looks
        // up the list by id from it.
        view?.findViewById<MyListView>(R.id.classroom_listview)?.setOnItemClickListener { adapterView, itemView, i, l ->
            onItemClick(adapterView,view,i,l)
        }
        // These texts are filled even when the panel is hidden, so they are ready once it becomes
        // visible.
        view?.findViewById<TextView>(R.id.classroom_right)?.text = "正确答案${question?.trueanswer}"
        view?.findViewById<TextView>(R.id.classroom_my)?.text = "我的答案${question?.useranswer}"
        view?.findViewById<TextView>(R.id.classroom_analysis)?.text = question?.analysis
        return view
    }

    /**
     * 做答案
     */
    private fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        // The list is locked before the request to prevent a second tap from submitting again; the
        // failure paths in submitAnswer unlock it.
        adapter?.setChoosable(false)
        view.findViewById<MyListView>(R.id.classroom_listview)?.isEnabled = false
        // position indexes answerlist, which is the same list the adapter shows, so the letter
        // sent is the one shown in that row.
        submitAnswer(question?.answerlist?.get(position)?.answerx,position)
    }

    /**
     * 添加答案选项
     */
    private fun addAnswerOption(answer: String?) {
        if (!StringUtils.isEmptyOrNull(answer)) {
            val aa = ClassRoomAnswerInfo()
            aa.answertitle = answer
            // The letter is 65 plus the current list size, so the first added option gets "A" and
            // the second gets "B". Empty options are skipped and take no letter: if answerb is
            // empty, answerc becomes "B".
            aa.answerx = question?.answerlist?.size?.let { (it + 65).toChar().toString() }
            (question?.answerlist as MutableList<ClassRoomAnswerInfo>?)?.add(aa)
        }
    }

    /**
     * 提交答案
     */
    private fun submitAnswer(answer: String?, position: Int) {
        // The swipe layout serves here only as a busy indicator.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = true
        view?.findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true

        val json = JSONObject()
        if (trainBean != null) {
            json.put("trainid", trainBean?.trainid)
            json.put("memberid", trainBean?.memberid)
        }
        json.put("userid", sessionKey)
        // The body carries the session key as userid, the question's testid and the chosen letter.
        json.put("testid", question?.testid)
        json.put("myanswer",answer)
        // The JSON is posted as the "course-10" action; exactly one of the two callbacks below
        // handles the outcome.
        ServerApi.postSignedAction("course-10", activity, json.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                try {
                    // The spinner is stopped first, whatever the response holds.
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    if (!StringUtils.isEmptyOrNull(response)) {
                        val dataJson = JSONObject(response)
                        // A status of "0" counts as success; a missing or different status is
                        // treated as a rejection.
                        if (dataJson.has("status") && "0" == dataJson.getString("status")) {
                            //成功提交答案
                            view?.findViewById<TextView>(R.id.classroom_my)?.text = "我的答案$answer"
                            // The row is marked as chosen, and the host activity is cast to
                            // ClassroomTestActivity and given the same position.
                            adapter?.setChosen(position)
                            (activity as ClassroomTestActivity).setQuestionChoice(position)
                            view?.findViewById<LinearLayout>(R.id.answer_layout)?.visibility = View.VISIBLE
                        } else {
                            // The server message is optional; with or without it, the list is
                            // unlocked so the user can choose again.
                            if (dataJson.has("msg")) {
                                val msg = dataJson.getString("msg")
                                ToastUtils.show(msg)
                            }
                            adapter?.setChoosable(true)
                            view?.findViewById<MyListView>(R.id.classroom_listview)?.isEnabled = true
                        }
                    }
                } catch (e: Exception) {
                    // A malformed JSON response, or any other exception in the block above,
                    // unlocks the list for a retry.
                    adapter?.setChoosable(true)
                    view?.findViewById<MyListView>(R.id.classroom_listview)?.isEnabled = true
                }
            }

            // On a request failure, the spinner stops and the list unlocks without showing a
            // message.
            override fun onFailure(msg: String?) {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                view?.findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                adapter?.setChoosable(true)
                view?.findViewById<MyListView>(R.id.classroom_listview)?.isEnabled = true
            }
        })
    }

    /**
     * Adds nothing beyond the base class's view teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
