/*
 * Shows a live-streaming grade warning screen. It posts the user id to "livenew-78", parses the
 * reply into liveNew78Info and fills the header and up to four MyGradeProgressBar rows from it.
 * Each row compares a current value with a keep threshold and an up threshold, both strings from
 * the reply. multiStateView goes to state 3 while loading, to 0 for content and to 1 for the error
 * page, whose retry button runs the whole request again. liveNew78Info is the only state shared
 * between the load, the rendering and the click handler.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.zhibo.LiveNew78Info
import com.dalronia.carrytreasure.view.MyGradeProgressBar
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_assessment_warning.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.DensityUtils
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil

/**
 * The activity is its own click listener for the back button and the grade description link. Every
 * screen value comes from the last successful load.
 */
class AssessmentWarningActivity : BaseActivity(), View.OnClickListener {
    //等级成长数据
    var liveNew78Info: LiveNew78Info? = null
    /**
     * The description link does nothing until a load has stored a non-empty gradeurl. Before any
     * load, liveNew78Info is null, so url is null and the early return fires.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.assessment_grade_describe_tv -> {
                val url = liveNew78Info?.gradeurl
                if (StringUtils.isEmpty(url)) {
                    return
                }
                // Opens the web page with the url and a fixed title passed as extras.
                startActivity<BBWebActivity>("url" to url, "title" to "h5page")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assessment_warning)
        btn_back.setOnClickListener(this)
        assessment_grade_describe_tv.setOnClickListener(this)
        title_tv.text = "等级预警"
        //加载中
        multiStateView?.viewState = 3
        // Runs last, so the views and listeners are set up before any callback can touch them.
        initData()
    }

    //无数据的页面
    fun setErrorPage() {
        //错误状态
        multiStateView?.viewState = 1
        // View 1 is the error layout, and its retry image is needed to reload. The !! makes a
        // missing error view throw instead of leaving the page without a retry.
        val view = multiStateView.getView(1)!!
        val image = view.findViewById<ImageView>(R.id.btn_retry)
        // A retry repeats the full request. Each tap can start another request while one is still
        // in flight.
        image.setOnClickListener {
            initData()
        }
    }

    fun initData() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        HttpRequest.post("livenew-78", this, jsonObject.toString(), object : ResponseCallback {
            override fun onError(error: String?) {
                // Leaves the loading state first, then setErrorPage switches to the error view.
                multiStateView?.viewState = 0
                setErrorPage()
            }

            override fun onSuccess(response: String?) {
                //显示内容
                multiStateView?.viewState = 0
                if (StringUtils.isEmpty(response)) {
                    setErrorPage()
                } else {
                    // The response is replaced on every load. A status other than "0" shows msg
                    // and falls back to the error page.
                    liveNew78Info = JSON.parseObject(response, LiveNew78Info::class.java)
                    if ("0" == liveNew78Info?.status) {
                        handleData()
                    } else {
                        liveNew78Info?.msg?.let { ToastUtil.show(it) }
                        setErrorPage()
                    }
                }
            }
        })
    }

    /**
     * Fills the screen from liveNew78Info. Null fields show as the text "null" inside the
     * templates.
     */
    fun handleData() {
        //设置头像
        ImageLoader.load(this@AssessmentWarningActivity, liveNew78Info?.headurl, R.drawable.user_card_head, assessment_person_head_img)
        //设置等级
        assessment_grade_tv.text = liveNew78Info?.nowgradetitle
        //设置考核时间
        kaohe_time.text = liveNew78Info?.checktime
        //考核进度
        kaohe_progress.text = liveNew78Info?.speed
        //是否是名课
        val ismingke = liveNew78Info?.isfamous
        //限制考核进度的宽度，单行显示，超出部分省略
        val mScreenWidth = DensityUtils.getScreenWidth(this)
        // Both measure specs are 0, which is MeasureSpec.UNSPECIFIED, so measuredWidth is the
        // link's natural width before layout has run.
        assessment_grade_describe_tv.measure(0, 0)
        val grade_describe_width = assessment_grade_describe_tv.measuredWidth
        // The space left for the progress text on one line. Example: a 1080px screen, 90px for
        // 30dp at density 3 and a 200px link leave a maxWidth of 790px.
        val one_line_width = mScreenWidth - DensityUtils.dp2px(this, 30f) - grade_describe_width
        kaohe_progress.maxWidth = one_line_width
        kaohe_progress.ellipsize = TextUtils.TruncateAt.END
        kaohe_progress.setSingleLine(true)
        //开播课程
        val live_count =  liveNew78Info?.livedata?.number
        //学员人次
        val study_count =  liveNew78Info?.livedata?.renqi
        //直播课程时长
        val listen_hours =  liveNew78Info?.livedata?.listentime
        //名课
        val mingke =  liveNew78Info?.livedata?.famous

        // The famous-course row is shown only when isfamous is "Y" in any letter case. Otherwise
        // that row is hidden and never computed.
        if ("Y".equals(ismingke, true)) {
            mingke_layout.visibility = View.VISIBLE
            //名课开课
            mingke_num.text = "${mingke}节课"
            //设置进度条文字
            mingkeLayout.setKeepLabel("维持(${liveNew78Info?.keep?.famous}节)","#FF8282")
            mingkeLayout.setPromoteLabel("晋升(${liveNew78Info?.up?.famous}节)","#FF8282")
            //晋升值
            val mingke_wei = liveNew78Info?.up?.famous
            //维持值
            val mingke_jin = liveNew78Info?.keep?.famous
            //名课进度条展示
            updateGradeBar(4,mingke,mingke_wei,mingke_jin,mingkeLayout)
        } else {
            mingke_layout.visibility = View.GONE
        }
        //直播课程
        livenum.text = "${live_count}节课"
        //直播人次
        studynum.text = "${study_count}次"
        //课程时常
        listentime.text = "${listen_hours}小时"
        //设置课程进度条
        livecountLayout.setKeepLabel("维持(${liveNew78Info?.keep?.number}节)","#6069EE")
        livecountLayout.setPromoteLabel("晋升(${liveNew78Info?.up?.number}节)","#6069EE")
        //设置人次进度条
        studycountLayout.setKeepLabel("维持(${liveNew78Info?.keep?.renqi}次)","#EB8C31")
        studycountLayout.setPromoteLabel("晋升(${liveNew78Info?.up?.renqi}次)","#EB8C31")
        //设置课程时常
        listencountLayout.setKeepLabel("维持(${liveNew78Info?.keep?.listentime}小时)","#2895B4")
        listencountLayout.setPromoteLabel("晋升(${liveNew78Info?.up?.listentime}小时)","#2895B4")
        //课程节数进度
        val wei_kcjs = liveNew78Info?.up?.number
        val jin_kcjs = liveNew78Info?.keep?.number
        // Each call passes the current value, then up, then keep. The type number picks the icon
        // colour used when a threshold is met.
        updateGradeBar(1, live_count, wei_kcjs, jin_kcjs,livecountLayout)
        //学员人次
        val wei_xyrc = liveNew78Info?.up?.renqi
        val jin_xyrc = liveNew78Info?.keep?.renqi
        updateGradeBar(2, study_count, wei_xyrc, jin_xyrc, studycountLayout)
        //课程时长
        val wei_cssc = liveNew78Info?.up?.listentime
        val jin_cssc_1 = liveNew78Info?.keep?.listentime
        updateGradeBar(3, listen_hours, wei_cssc, jin_cssc_1, listencountLayout)
    }

    //wei为晋升值，jin为维持值
    private fun updateGradeBar(type: Int?, currentnum: String?, wei: String?, jin: String?, myGradeProgressBar: MyGradeProgressBar) {
        //进度条两端的图标，未达成时显示灰色
        val wei_back: Int
        val jin_back: Int
        // A keep value counts as present only when it is non-empty and not "0". Without it, the
        // row is judged only against up. The current value must parse as a number. So must the
        // thresholds on the branch taken, or !! or toFloat throws.
        if (!StringUtils.isEmpty(jin) && "0" != jin) {
            if (!StringUtils.isEmpty(wei) && "0" != wei) {
                // Reaching up outranks reaching keep, so promotion is checked first.
                if (currentnum!!.toFloat() >= wei!!.toFloat()) {
                    //设置头部文本
                    myGradeProgressBar.setTopText("已达成：晋升")
                    wei_back = when (type) {
                        1-> R.mipmap.zhibo_kaoheyujing_dian01
                        2-> R.mipmap.zhibo_kaoheyujing_dian02
                        3-> R.mipmap.zhibo_kaoheyujing_dian03
                        4-> R.mipmap.zhibo_dachengmingkeg_dian04
                        else->R.mipmap.zhibo_kaoheyujing_dian04
                    }
                    // Once promotion is reached, both end markers use the type's icon. Types other
                    // than 1 to 4 fall back to dian04.
                    jin_back = wei_back
                } else {
                    // Between keep and up, the first marker gets the type's icon and the second
                    // stays on dian04.
                    if (currentnum.toFloat() >= jin!!.toFloat()) {
                        //设置头部文本
                        myGradeProgressBar.setTopText("已达成：维持")
                        wei_back = when (type) {
                            1-> R.mipmap.zhibo_kaoheyujing_dian01
                            2-> R.mipmap.zhibo_kaoheyujing_dian02
                            3-> R.mipmap.zhibo_kaoheyujing_dian03
                            4-> R.mipmap.zhibo_dachengmingkeg_dian04
                            else->R.mipmap.zhibo_kaoheyujing_dian04
                        }
                    } else {
                        //设置头部文本
                        myGradeProgressBar.setTopText("未达成：维持")
                        // Below keep, the first marker also stays on dian04.
                        wei_back = R.mipmap.zhibo_kaoheyujing_dian04
                    }
                    jin_back = R.mipmap.zhibo_kaoheyujing_dian04
                }
            } else if (currentnum!!.toFloat() >= jin!!.toFloat()) {
                //设置头部文本
                myGradeProgressBar.setTopText("已达成：维持")
                // With no usable up value, meeting keep gives both markers the type's icon.
                wei_back = when (type) {
                    1-> R.mipmap.zhibo_kaoheyujing_dian01
                    2-> R.mipmap.zhibo_kaoheyujing_dian02
                    3-> R.mipmap.zhibo_kaoheyujing_dian03
                    4-> R.mipmap.zhibo_dachengmingkeg_dian04
                    else->R.mipmap.zhibo_kaoheyujing_dian04
                }
                jin_back = wei_back
            } else {
                //设置头部文本
                myGradeProgressBar.setTopText("未达成：维持")
                // Below keep with no usable up value, both markers stay on dian04.
                wei_back = R.mipmap.zhibo_kaoheyujing_dian04
                jin_back = R.mipmap.zhibo_kaoheyujing_dian04
            }
        } else if (currentnum!!.toFloat() >= wei!!.toFloat()) {
            //设置头部文本
            myGradeProgressBar.setTopText("已达成：晋升")
            // With no usable keep value, the row compares only against up.
            wei_back = when (type) {
                1-> R.mipmap.zhibo_kaoheyujing_dian01
                2-> R.mipmap.zhibo_kaoheyujing_dian02
                3-> R.mipmap.zhibo_kaoheyujing_dian03
                4-> R.mipmap.zhibo_dachengmingkeg_dian04
                else->R.mipmap.zhibo_kaoheyujing_dian04
            }
            jin_back = wei_back
        } else {
            //设置头部文本
            myGradeProgressBar.setTopText("未达成：晋升")
            // Below up with no keep value, both markers stay on dian04.
            wei_back = R.mipmap.zhibo_kaoheyujing_dian04
            jin_back = R.mipmap.zhibo_kaoheyujing_dian04
        }
        //更新进度条图片
        myGradeProgressBar.setMarkers(wei_back, jin_back)

        //更新进度条进度
        updateProgressBar(currentnum, wei, jin,myGradeProgressBar)
    }

    /**
     * Splits the bar into a keep part and a promote part, then sets the overall progress as a
     * percentage of the largest threshold in use.
     */
    private fun updateProgressBar(currentNum: String?, wei: String?, jin: String?,myGradeProgressBar: MyGradeProgressBar) {
        //计算当前进度所用的基准值
        val total_num: Float
        val one_end: Int
        val one_progress: Float
        val two_end: Int
        val two_progress: Float
        // This also checks that keep and up exist on liveNew78Info, not just that the strings are
        // usable.
        if (liveNew78Info?.keep != null && !StringUtils.isEmpty(jin) && "0"!=jin) {
            if (liveNew78Info?.up != null && !StringUtils.isEmpty(wei) && "0"!=wei) {
                total_num = wei!!.toFloat()
                //维持值占晋升值的百分比
                var progress_two = (jin!!.toFloat() / total_num * 100).toInt()
                var progress = progress_two + 1.5f
                if (progress >= 100) {
                    progress = 100f
                }
                one_progress = progress
                two_progress = 100f - progress
                //一进度条最少占24
                progress_two += 6
                // The ends then become 25 + 6 = 31 and 69. With keep 2 and up 40, the result 5 + 6
                // = 11 is raised to 24, giving 24 and 76.
                if (progress_two < 24) {
                    progress_two = 24
                }
                one_end = progress_two
                two_end = 100 - progress_two
            } else {
                //没有晋升值时只显示一进度条
                total_num = jin!!.toFloat()
                // With only keep, the whole bar is the keep part and keep is the 100% mark.
                one_end = 100
                one_progress = 100f
                two_end = 0
                two_progress = 0f
            }
        } else {
            //没有维持值时只显示二进度条
            total_num = wei!!.toFloat()
            // With only up, the whole bar is the promote part and up is the 100% mark.
            one_end = 0
            one_progress = 0f
            two_end = 100
            two_progress = 100f
        }
        // The keep part must be set before the promote part.
        myGradeProgressBar.setKeepPart(one_end, one_progress)
        //二进度条显示
        myGradeProgressBar.setPromotePart(two_end, two_progress)

        // The result is truncated and capped at 100. Example: current 20 against up 40 gives 50,
        // and current 50 against 40 shows 100.
        val progress_total = (currentNum!!.toFloat() / total_num * 100).toInt()
        myGradeProgressBar.setProgress(if (progress_total>=100) 100 else progress_total)
    }

}
