/*
 * Runs a quiz for one course. init posts the course id to "train-09" and builds one
 * QualifyTestFragment per returned question into a ViewPager2 whose swiping is off. ansNext
 * records one answer per question. The two bottom buttons have no fixed action: updateButtons,
 * showResult and setButton rewrite their labels, and onClick picks its branch by comparing the
 * label text. When every question has an answer, "提交" opens the result panel and posts the answers
 * to "train-10". Review mode reopens the pager with answers shown, and back or "完成" returns to the
 * result panel.
 */
package com.dalronia.carrytreasure.activity.version7

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version7.QualifyTestResultAdapter
import com.dalronia.carrytreasure.bean.BaseResult
import com.dalronia.carrytreasure.bean.version7.QualifyCListInnerModel
import com.dalronia.carrytreasure.bean.version7.QualifyTestItem
import com.dalronia.carrytreasure.bean.version7.QualifyTestModel
import com.dalronia.carrytreasure.bean.version7.QualifyUserAnswer
import com.dalronia.carrytreasure.fragment.version7.QualifyTestFragment
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_qualifytest.*

import org.json.JSONArray
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.DataCallback
import unnamed.DensityUtil
import org.greenrobot.eventbus.EventBus
import unnamed.HttpRequest
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.MessageEvent
import unnamed.AppSettings
import unnamed.RecyclerHelper
import unnamed.StringUtils
import unnamed.ViewUtils

class QualifyTestActivity : BaseActivity(), View.OnClickListener {
    /**
     * Questions from the last successful "train-09" response; its order defines the pager
     * positions and testCount.
     */
    private var testList: MutableList<QualifyTestModel>? = ArrayList()
    /**
     * One fragment per question, in testList order, handed to pagerAdapter by init.
     */
    private var fragmentList: MutableList<Fragment>? = ArrayList()
    /**
     * Course list from the "menulist" extra; "学习下一节" looks up the entry after courseId in it. It
     * stays null if the extra is missing or is not a list.
     */
    private var menuList: List<QualifyCListInnerModel>? = null
    private var pagerAdapter: BasePager2Adapter? = null
    /**
     * Mirrors the pager position. onPageSelected keeps it in sync, and the button handlers also
     * change it just before setting currentItem.
     */
    private var currentIndex = 0
    private var testCount = 0
    private var resultAdapter: QualifyTestResultAdapter? = null
    /**
     * Set only by showResult when no answer is wrong, and cleared when questions load; a true
     * value makes back post "backtodetail".
     */
    private var passed = false
    /**
     * True when the number of stored answers equals testCount; it turns the next-button label
     * dark.
     */
    private var allAnswered = false
    /**
     * Index 0 is the pass text and index 1 the fail text, in both lists.
     */
    private val resultTitles = listOf("恭喜您，测试成功!", "很遗憾，测试失败!")
    private val resultDescriptions = listOf("测试通过，你太棒了", "测试未通过，请继续加油")
    /**
     * Holds at most one entry per testId, because ansNext removes an older entry before adding.
     */
    private var userAnswers: MutableList<QualifyUserAnswer>? = ArrayList()
    private var courseId: Int? = 0

    /**
     * Normal mode answers questions with swiping off; review mode, entered from the result panel,
     * shows answers and allows swiping.
     */
    private val modeNormal = 0
    private val modeReview = 1

    private var mode = modeNormal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qualifytest)
        this.setHeaderViewBlackGone()
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR)
        // The bars are hidden, so the back icon and the state view are pushed in by the status bar
        // height.
        val layoutParams = findViewById<ImageView>(R.id.iv_back).layoutParams as RelativeLayout.LayoutParams
        layoutParams.leftMargin = statusBarHeight
        multiStateView.setPadding(statusBarHeight, 0, 0, 0)
        // Swiping stays off until updateButtons turns it on in review mode, so pages change only
        // through the buttons.
        findViewById<ViewPager2>(R.id.viewPager)?.isUserInputEnabled = false
        courseId = intent?.getIntExtra("courseid", 0)
        val serializableExtra = getIntent()?.getSerializableExtra("menulist")
        menuList = serializableExtra as? MutableList<QualifyCListInnerModel>
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_test_syg).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_test_xyg).setOnClickListener(this)
        tv_result_check.setOnClickListener(this)
        // A null listener still makes the view clickable, so the result panel consumes taps
        // instead of passing them to the pager beneath it.
        cl_test_result.setOnClickListener(null)
        resultAdapter = QualifyTestResultAdapter(this)
        RecyclerHelper.setup(this, rcv_result, resultAdapter)
        findViewById<RecyclerView>(R.id.rcv_result).addItemDecoration(object: RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Leaves 20dp to the right of every result item.
                outRect.right = DensityUtil.dpToPx(this@QualifyTestActivity, 20f)
            }
        })
        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Runs for every page change, whether from buttons, the delayed move in ansNext or a
            // review swipe. For example, position 2 of 10 shows "3/10".
            override fun onPageSelected(position: Int) {
                currentIndex = position
                tv_test_num.text = "${position + 1}/${testCount}"
                updateButtons()
            }
        })
        // Re-applies the hidden, sticky-immersive flags each time system UI visibility changes, so
        // the bars hide again after appearing.
        window.decorView.setOnSystemUiVisibilityChangeListener {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
        pagerAdapter = BasePager2Adapter(this)
        findViewById<ViewPager2>(R.id.viewPager).adapter = pagerAdapter
        // This is the same state setErrorPage's retry sets before calling init; init later
        // switches to 0 on a response or 2 on an empty list.
        multiStateView.setViewState(3)

        init()
    }

    /**
     * Loads questions for courseId. An empty response or a failed result shows the retry page. An
     * empty list shows the empty state and stops. Otherwise the pager is reset to page 0 and
     * filled with one fragment per question.
     */
    fun init() {
        val msgObj = JsonParser.newJsonObject()
        msgObj.put("courseId", courseId)
        HttpRequest.postSignedData("train-09", this, msgObj.toString(), object: DataCallback{
            override fun onSuccess(isSuccess: String?) {
                if(StringUtils.isEmpty(isSuccess)){
                    setErrorPage()
                }else{
                    multiStateView.setViewState(0)
                    val result = JsonParser.parseResult(isSuccess, QualifyTestModel::class.java) as BaseResult<QualifyTestModel>
                    if(result.isSuccess()){
                        // A fresh load starts unpassed until showResult runs again.
                        passed = false
                        testList = result.data as MutableList<QualifyTestModel>?
                        if(null == testList || testList!!.isEmpty()){
                            multiStateView.setViewState(2)
                            multiStateView.getViewForState(2)?.let {
                                it.findViewById<TextView>(R.id.tv_emptypagetext).text = "暂无测试题~~"
                                LogUtil.i("暂无测试题")
                            }
                            return
                        }
                        currentIndex = 0
                        findViewById<ViewPager2>(R.id.viewPager).currentItem = currentIndex
                        testCount = testList!!.size
                        // Keeps every question page alive. testCount is at least 1 here because
                        // empty lists returned above, which matters because ViewPager2 rejects a
                        // limit of 0.
                        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = testCount

                        for(item in testList!!){
                            val fragment = QualifyTestFragment()
                            val bundle = Bundle()
                            // Each fragment receives its question as the "info" argument.
                            bundle.putSerializable("info", item)
                            fragment.setArguments(bundle)
                            fragmentList?.add(fragment)
                        }
                        pagerAdapter?.setData(fragmentList!!)
                        // Sets the counter directly for the first page and then sets the buttons
                        // for it.
                        tv_test_num.text = "1/${testCount}"
                        updateButtons()
                    }else{
                        result.msg?.let { LogUtil.i(it) }
                        setErrorPage()
                    }
                }
            }

            override fun onError(isDataError: String?) {
                setErrorPage()
            }

        })
    }

    /**
     * Stores the chosen answer for testId, overwriting any earlier choice. userAnswer comes from
     * ansnum and trueAnswer from anstruetext, and showResult compares the two. A null bean stores
     * null for both, which counts as correct.
     */
    fun ansNext(testId: String?, bean: QualifyTestItem?){
        val answer = QualifyUserAnswer()
        answer.testId = testId
        answer.userAnswer = bean?.ansnum
        answer.trueAnswer = bean?.anstruetext
        // The break right after remove is required, because continuing the for-loop over a list
        // just modified would throw ConcurrentModificationException.
        userAnswers!!.let {
            for(item in it){
                if(item.testId == testId){
                    it.remove(item)
                    break
                }
            }
        }
        userAnswers?.add(answer)
        // On the last question no page change happens, and updateButtons refreshes the "提交" state
        // instead. Otherwise the pager moves on after 500 ms, unless the page has changed by then.
        if(currentIndex == testCount - 1){
            updateButtons()
        }else{
            val answeredIndex = currentIndex
            handler.postDelayed(Runnable {
                if (currentIndex == answeredIndex) {
                    currentIndex ++
                    findViewById<ViewPager2>(R.id.viewPager).currentItem = currentIndex
                }
            }, 500)
        }
    }

    /**
     * Opens the result panel. One mismatch between trueAnswer and userAnswer fails the whole test:
     * with 5 answers and one mismatch, the fail texts and the buttons "再看一次" and "重新测试" appear.
     * return@forEach skips only to the next element, but the outcome is the same.
     */
    fun showResult() {
        allAnswered = userAnswers != null && (userAnswers!!.size == testCount)
        // All questions are answered at this point, so the next label uses the dark "answered"
        // colour.
        tv_xyg.setTextColor(Color.parseColor("#666666"))
        cl_test_result.visibility = View.VISIBLE
        var hasWrong = false
        userAnswers!!.forEach { answer ->
            if(answer.trueAnswer != answer.userAnswer){
                hasWrong = true
                return@forEach
            }
        }
        passed = !hasWrong
        if (hasWrong) {
            tv_result_title.text = resultTitles[1]
            tv_test_result_desc.text = resultDescriptions[1]
            setButton(tv_syg, "再看一次", R.mipmap.iv_qualify_test_syg, true)
            setButton(tv_xyg, "重新测试", R.mipmap.iv_qualify_test_xyg, true)
        } else {
            tv_result_title.text = resultTitles[0]
            tv_test_result_desc.text = resultDescriptions[0]
            setButton(tv_syg, "返回课程目录", R.mipmap.iv_qualify_test_syg, true)
            setButton(tv_xyg, "学习下一节", R.mipmap.iv_qualify_test_xyg, true)
        }
        // Rows follow insertion order, so a re-answered question moves to the end. For example,
        // answering 1, 2, 3 and then changing 1 lists 2, 3, 1.
        resultAdapter?.setData(userAnswers)
    }

    /**
     * Sends nothing when there are no answers. The body is {courseId, answerList:[{testId,
     * userAnswer}]} and leaves out trueAnswer. SubmitCallback ignores the response.
     */
    fun submitAnswers(){
        if(userAnswers == null || userAnswers!!.size == 0) return
        val msgObj = JsonParser.newJsonObject()
        msgObj.put("courseId", courseId)
        val array = JSONArray()
        for (item in userAnswers!!) {
            val obj = JSONObject()
            obj.put("testId", item.testId)
            obj.put("userAnswer", item.userAnswer)
            array.put(obj)
        }
        msgObj.put("answerList", array)
        HttpRequest.postSignedData("train-10", this, msgObj.toString(), SubmitCallback())
    }

    /**
     * Sets both buttons for the current page. The previous button is hidden on page 0. Review mode
     * shows "完成" on the last page and "下一题" elsewhere. Normal mode shows "提交" on the last page.
     * The last two labels have no icon.
     */
    fun updateButtons() {
        if(findViewById<ViewPager2>(R.id.viewPager)?.currentItem == 0){
            findViewById<LinearLayout>(R.id.ll_test_syg).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.ll_test_syg).visibility = View.VISIBLE
        }
        if(mode == modeReview){
            findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = true
            // If testList is null, the comparison fails and the label stays "下一题".
            if(testList?.size?.minus(1) == findViewById<ViewPager2>(R.id.viewPager)?.currentItem){
                setButton(tv_xyg, "完成", R.mipmap.iv_qualify_test_xyg, false)
            }else{
                setButton(tv_xyg, "下一题", R.mipmap.iv_qualify_test_xyg, true)
            }
        }else{
            findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
            if (currentIndex == testCount - 1) {
                // allAnswered is recomputed only when the last page is shown.
                allAnswered = userAnswers != null && (userAnswers!!.size == testCount)
                setButton(tv_syg, "上一题", R.mipmap.iv_qualify_test_syg, true)
                setButton(tv_xyg, "提交", R.mipmap.iv_qualify_test_xyg, false)
            } else {
                setButton(tv_syg, "上一题", R.mipmap.iv_qualify_test_syg, true)
                setButton(tv_xyg, "下一题", R.mipmap.iv_qualify_test_xyg, true)
            }
        }
        // The next label is dark once the current question has an answer, or once all questions
        // do; otherwise it stays light, and the "下一题" branch of onClick will not advance.
        val model = testList?.get(currentIndex)
        var hasAnswered = false
        for(item in userAnswers!!){
            if(item.testId == model?.testId){
                hasAnswered = true
                break
            }
        }
        if(allAnswered || hasAnswered) tv_xyg.setTextColor(Color.parseColor("#666666"))
        else tv_xyg.setTextColor(Color.parseColor("#999999"))
    }

    /**
     * Sets a button label. When hasLeft is true, the next-arrow icon goes on the right and any
     * other icon on the left; when false, all icons are removed. Bounds must be set first, because
     * setCompoundDrawables draws with the drawable's existing bounds.
     */
    fun setButton(view: TextView?, text: String, iconRes: Int, hasLeft: Boolean) {
        view?.text = text
        if(hasLeft){
            val drawable = ContextCompat.getDrawable(this, iconRes)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            view?.compoundDrawablePadding = DensityUtil.dpToPx(this, 5f)
            if(R.mipmap.iv_qualify_test_xyg == iconRes) view?.setCompoundDrawables(null, null, drawable, null)
            else view?.setCompoundDrawables(drawable, null, null, null)
        }else {
            view?.setCompoundDrawables(null, null, null, null)
        }
    }

    override fun onClick(v: View?) {
        // Taps that ClickUtils reports as too fast are dropped before any branch runs.
        if(ClickUtils.isFastClick()) return
        when (v?.id) {
            // In review mode, back returns to the last page and the result panel instead of
            // leaving. Otherwise the activity closes, first posting "backtodetail" if the test was
            // passed.
            R.id.iv_back -> {
                if(mode == modeReview){
                    findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(testCount - 1, false)
                    mode = modeNormal
                    showResult()
                    findViewById<LinearLayout>(R.id.ll_test_xyg)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_test_syg)?.visibility = View.VISIBLE
                }else{
                    if(passed) EventBus.getDefault().post(MessageEvent(true, "backtodetail"))
                    finish()
                }
            }

            // Starts review from page 0 and asks the adapter's fragment for each position to show
            // its answer. The buttons get labels directly, and later page changes refine them
            // through updateButtons.
            tv_result_check.id -> {
                mode = modeReview
                cl_test_result?.visibility = View.GONE
                findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(0, false)
                for(i in testList!!.indices){
                    val fragment = pagerAdapter?.createFragment(i) as QualifyTestFragment
                    fragment.setShowAnswer(true)
                }
                setButton(tv_syg, "上一题", R.mipmap.iv_qualify_test_syg, true)
                setButton(tv_xyg, "下一题", R.mipmap.iv_qualify_test_xyg, true)
            }

            R.id.ll_test_syg -> {
                if(null == testList || testList!!.isEmpty()) return
                // The label decides the action: "返回课程目录" posts "backtodetail" and closes, "再看一次"
                // just closes, and any other label goes one page back.
                if (tv_syg.text.toString() == "返回课程目录") {
                    EventBus.getDefault().post(MessageEvent(true, "backtodetail"))
                    finish()
                } else if (tv_syg.text.toString() == "再看一次") {
                    finish()
                } else {
                    // There is no lower-bound check; the button is gone on page 0 because of
                    // updateButtons.
                    currentIndex--
                    findViewById<ViewPager2>(R.id.viewPager).currentItem = currentIndex
                }
            }

            R.id.ll_test_xyg -> {
                if(null == testList || testList!!.isEmpty()) return
                // A retake clears every answer, returns to page 0 in normal mode with swiping off,
                // and hides answers in each fragment.
                if (tv_xyg.text.toString() == "重新测试") {
                    mode = modeNormal
                    allAnswered = false
                    cl_test_result?.visibility = View.GONE
                    userAnswers?.clear()
                    findViewById<ViewPager2>(R.id.viewPager)?.isUserInputEnabled = false
                    findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(0, false)
                    testList?.let {
                        for(i in it.indices){
                            val fragment = pagerAdapter?.createFragment(i) as QualifyTestFragment
                            fragment.setShowAnswer(false)
                        }
                    }
                    setButton(tv_syg, "上一题", R.mipmap.iv_qualify_test_syg, true)
                    setButton(tv_xyg, "下一题", R.mipmap.iv_qualify_test_xyg, true)
                } else if (tv_xyg.text.toString() == "学习下一节") {
                    // The next lesson is the entry after the one matching courseId. For example,
                    // with 4 entries and a match at 2 it opens entry 3. A match at 3 gives 4,
                    // which is out of range, so it goes back to the details instead. With no
                    // match, index stays 0 and the first entry is chosen.
                    if(menuList.isNullOrEmpty()){
                        LogUtil.i("暂无下一节课程")
                        return
                    }
                    var index = 0
                    menuList?.let {
                        for(i in it.indices){
                            if(courseId == it[i].courseId){
                                index = i + 1
                                break
                            }
                        }
                    }
                    if(index <= menuList!!.size - 1){
                        val courseRoomId = menuList?.get(index)?.courseId
                        val roomId = menuList?.get(index)?.courseRoomId
                        val nametip = menuList?.get(index)?.title
                        // Saves the next entry's courseRoomId and courseId as strings, then posts
                        // "addschedule" carrying that entry's courseId and title.
                        AppSettings.saveCourse(roomId.toString(), courseRoomId.toString())
                        val event = MessageEvent(true, "addschedule")
                        event.setCourseId(courseRoomId!!)
                        event.setTitle(nametip)
                        EventBus.getDefault().post(event)
                        finish()
                    }else{
                        EventBus.getDefault().post(MessageEvent(true, "backtodetail"))
                        LogUtil.i("已学完当前章节")
                        finish()
                    }
                } else if (tv_xyg.text.toString() == "提交") {
                    // Submits only when every question has an answer. The result panel opens
                    // before the request is sent, so it does not wait for the network.
                    if(null == userAnswers || userAnswers!!.size != testCount) return
                    showResult()
                    submitAnswers()
                }else if(tv_xyg.text.toString() == "完成"){
                    findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(testCount - 1, false)
                    mode = modeNormal
                    showResult()
                    findViewById<LinearLayout>(R.id.ll_test_xyg)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_test_syg)?.visibility = View.VISIBLE
                } else {
                    // This is the "下一题" branch: it moves forward only if the current question has
                    // an answer. On the last page it re-sets the same position.
                    val model = testList?.get(currentIndex)
                    var hasAnswered = false
                    userAnswers!!.forEach { answer ->
                        if(answer.testId == model?.testId){
                            hasAnswered = true
                            return@forEach
                        }
                    }
                    if(!hasAnswered) return
                    if (currentIndex < testList!!.size - 1) {
                        currentIndex ++
                        findViewById<ViewPager2>(R.id.viewPager).currentItem = currentIndex
                    } else {
                        currentIndex = testList!!.size - 1
                        findViewById<ViewPager2>(R.id.viewPager).currentItem = currentIndex
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Shows the error page; its retry action shows state 3 and reloads through init.
     */
    fun setErrorPage() {
        ViewUtils.showErrorPage(multiStateView, View.OnClickListener {
            multiStateView.setViewState(3)
            init()
        })
    }
}
