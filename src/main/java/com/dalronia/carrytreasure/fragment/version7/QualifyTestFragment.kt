package com.dalronia.carrytreasure.fragment.version7

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version7.QualifyTestActivity
import com.dalronia.carrytreasure.adapter.version7.QualifyTestAdapter
import com.dalronia.carrytreasure.bean.version7.QualifyTestItem
import com.dalronia.carrytreasure.bean.version7.QualifyTestModel
import com.dalronia.saleshelper.R
import unnamed.OnItemClickListener
import unnamed.StringUtils

/**
 * One question of a qualification test, a page of QualifyTestActivity's pager (argument "info",
 * a QualifyTestModel). The options A-D are listed with QualifyTestAdapter; picking one hands the
 * answer to the activity (ansNext), which moves on. setShowAnswer(true) switches the page to the
 * review look: right/wrong colours, the correct answer and the analysis, and no more picking.
 */
class QualifyTestFragment : Fragment() {

    private var model: QualifyTestModel? = null
    private var adapter: QualifyTestAdapter? = null
    private var showAnswer = false
    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.qualify_test_fragment, container, false)
        model = arguments?.getSerializable("info") as? QualifyTestModel
        rootView?.findViewById<TextView>(R.id.test_question_title)?.text = model?.title
        adapter = QualifyTestAdapter(requireActivity(), object : OnItemClickListener {
            override fun onItemClick(position: Int, item: Any) {
                if (showAnswer) return
                adapter?.selectItem(position)
                (activity as? QualifyTestActivity)?.ansNext(model?.testId, item as QualifyTestItem)
            }
        })
        adapter?.setData(buildOptions())
        val list = rootView?.findViewById<RecyclerView>(R.id.test_option_list)
        list?.layoutManager = LinearLayoutManager(requireActivity())
        list?.adapter = adapter
        applyShowAnswer()
        return rootView
    }

    private fun buildOptions(): MutableList<QualifyTestItem> {
        val options = mutableListOf<QualifyTestItem>()
        val texts = listOf("A" to model?.answerA, "B" to model?.answerB, "C" to model?.answerC, "D" to model?.answerD)
        for ((num, text) in texts) {
            if (StringUtils.isEmptyOrNull(text)) continue
            val item = QualifyTestItem()
            item.ansnum = num
            item.anstext = text
            item.anstruetext = model?.trueAnswer
            options.add(item)
        }
        return options
    }

    /** Review mode on/off; may be called before the page has been created. */
    fun setShowAnswer(show: Boolean) {
        showAnswer = show
        if (!show) adapter?.clearSelection()
        applyShowAnswer()
    }

    private fun applyShowAnswer() {
        val root = rootView ?: return
        adapter?.setShowResult(showAnswer)
        val analysis = root.findViewById<TextView>(R.id.test_question_analysis)
        if (showAnswer) {
            analysis?.visibility = View.VISIBLE
            val explain = if (StringUtils.isEmptyOrNull(model?.analysis)) "" else "\n解析：" + model?.analysis
            analysis?.text = "正确答案：" + (model?.trueAnswer ?: "") + explain
        } else {
            analysis?.visibility = View.GONE
        }
    }
}
