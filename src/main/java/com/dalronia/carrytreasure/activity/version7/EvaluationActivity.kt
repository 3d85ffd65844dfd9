/*
 * Lets a user rate a course with whole stars and optional text, then posts the evaluation.
 * onCreate reads the course id, the edit flag, the course info and any existing score from the
 * intent. In read-only mode, or when a non-zero score exists, the star view is locked and shows
 * that score. hasStar and hasText are updated by the star and text listeners; they set the submit
 * button colour and are checked in onClick. A valid submit calls commit, which posts to
 * "coursenew-04" and, on status "0", sends a "refreshEvaluate" RefreshEvent2 on EventBus and
 * closes.
 */
package com.dalronia.carrytreasure.activity.version7

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_evaluation.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class EvaluationActivity : BaseActivity() ,View.OnClickListener{
    /**
     * Set only in onStarChanged; true once a positive mark is chosen.
     */
    var hasStar:Boolean = false
    var hasText:Boolean = false
    var courseRoomId:String? = ""
    var info:Course01? = null
    /**
     * true means a new evaluation can be entered; false shows an existing one read-only.
     */
    var ifEdit:Boolean? = true
    /**
     * Indexed by star value minus one in updateRankText, e.g. 3 stars gives "3分，一般".
     */
    val contentList = listOf("1分，很差","2分，不满意","3分，一般","4分，还不错","5分，非常满意")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation)
       title_tv?.text = "课程评价"
        btn_back?.setOnClickListener(this)
        // COURSE_ID is preferred; KEY_COURSE_ROOM_ID is used only when the first extra is absent.
        courseRoomId = intent?.getStringExtra(IntentKeys.COURSE_ID) ?: intent?.getStringExtra(IntentKeys.KEY_COURSE_ROOM_ID)
        ifEdit = intent?.getBooleanExtra("ifEdit",true)
        info = intent?.getSerializableExtra("info") as? Course01
        commit_evaluation?.setOnClickListener(this)
        starView?.setIntegerMark(true)
        starView?.starMark = 0F
        starView?.setOnStarChangeListener { mark -> onStarChanged(mark) }

        // The top and points tips appear only when the screen is editable and checkPrice finds a
        // price above zero.
        if (checkPrice()&&ifEdit!!) {
            tv_top_tip?.visibility = View.VISIBLE
            tv_points_tip?.visibility = View.VISIBLE
        }else{
            tv_top_tip?.visibility = View.GONE
            tv_points_tip?.visibility = View.GONE
        }
        // The tip text from the layout is recoloured even when the tip is hidden.
        val str =  tv_top_tip?.text?.toString()
        val number = "1"
        val colorNum = str?.indexOf(number)!!
        val spannableString = SpannableString(str)
        // highlight five characters starting at the first "1"
        spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#ff662f")),
                colorNum,
                colorNum + number.length+4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_top_tip?.text = spannableString
        val score= intent?.getStringExtra("score")
        if (ifEdit!!){
            commit_evaluation?.visibility = View.VISIBLE
            // A missing or "0" score leaves the stars touchable. Any other score, e.g. "4", locks
            // the stars at 4 and shows "4分，还不错".
            if (StringUtils.isEmptyOrNull(score)||"0"==score){
                starView?.setIsTouch(true)
            }else{
                starView?.setIsTouch(false)
                starView?.starMark = score!!.toFloat()
                updateRankText(score!!.toFloat())
            }
        }else{
            // Read-only mode shows the passed score and content, disables editing, and hides the
            // counter and submit button.
            starView?.setIsTouch(false)
            starView?.starMark = score!!.toFloat()
            updateRankText(score!!.toFloat())
            et_evaluation?.setText(intent?.getStringExtra("content"))
            ViewUtils.setEditable(et_evaluation, ifEdit)
            tv_num?.visibility = View.GONE
            commit_evaluation?.visibility = View.GONE
        }
        et_evaluation?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Counts down from 1000, e.g. 25 characters shows "剩余975字". Empty text shows "1000字以内"
            // and clears hasText.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = s?.toString()?.length
                hasText = when{
                    length == 0 ->{
                        tv_num?.text = "1000字以内"
                        false
                    }
                    else ->{
                        val lastTxt = (1000 - length!!).toString()
                        tv_num?.text = "剩余${lastTxt}字"
                        true
                    }
                }
                // The button colour depends only on hasStar, so a text change re-applies the
                // current star state.
                updateCommitButton()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    /**
     * Called only from onClick after its checks. The loading dialog is cancelled on every callback
     * path. The score is sent as the whole star mark, e.g. 4.0 becomes "4", and type is always
     * "1".
     */
    fun commit() {
        showLoadingDialog()
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.KEY_COURSE_ROOM_ID, courseRoomId)
        jsonObject.put("userid", getUserid())
        jsonObject.put(IntentKeys.KEY_EVALUATION_CONTENT, et_evaluation?.text?.toString())
        jsonObject.put("score", starView?.starMark?.toInt()?.toString())
        jsonObject.put("type", "1")
        ServerApi.postSignedData("coursenew-04", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                cancelLoadingDialog()
                if (!StringUtils.isEmptyOrNull(data)) {
                    val baseInfo = JsonParser.fromJson(data, BaseInfo::class.java)
                    // Only status "0" counts as success; it notifies listeners of
                    // "refreshEvaluate" before showing the toast and closing.
                    if ("0" == baseInfo?.status) {
                        EventBus.getDefault().post(RefreshEvent2(true, "refreshEvaluate"))
                        ToastUtils.show("评价成功")
                        finish()
                    } else {
                        // A non-"0" status shows the server's msg, or the generic failure text
                        // when the parsed body or its msg is missing.
                        ToastUtils.show(baseInfo?.msg ?: "评价失败")
                    }
                } else {
                    // An empty response body is treated as a failure.
                    ToastUtils.show("评价失败")
                }
            }

            override fun onFailure(error: String?) {
                cancelLoadingDialog()
                ToastUtils.show("评价失败")
            }
        })
    }

    private fun onStarChanged(value: Float) {
        // Any positive mark counts as rated; 0 clears it.
        hasStar = value > 0
        updateRankText(value)
        updateCommitButton()
    }

    /**
     * Sets only colours: orange with white text when rated, grey with light-black text otherwise.
     * The button stays clickable, so onClick re-checks hasStar.
     */
    private fun updateCommitButton() {
        if (hasStar) {
            commit_evaluation?.setContentColorResource("#ff742c")
            commit_evaluation?.setTextColor(ContextCompat.getColor(this, R.color.white))
        } else {
            commit_evaluation?.setContentColorResource("#e6e6e6")
            commit_evaluation?.setTextColor(ContextCompat.getColor(this, R.color.light_black))
        }
    }

    /**
     * Uses exact float matches, so only marks 0 to 5 change the text; any other value leaves
     * tv_rank as it was.
     */
    private fun updateRankText(value: Float) {
        if (value == 0F){
            tv_rank?.text = "给课程打个分吧"
        }else if (value == 1F){
            tv_rank?.text = contentList[0]
        }else if (value == 2F){
            tv_rank?.text = contentList[1]
        }else if (value == 3F){
            tv_rank?.text = contentList[2]
        }else if (value == 4F){
            tv_rank?.text = contentList[3]
        }else if (value == 5F){
            tv_rank?.text = contentList[4]
        }
    }

    override fun onClick(v: View?) {
        // The fast-click guard applies to both back and submit.
        if (ClickUtils.isFastClick())return
        when (v?.id){
            R.id.btn_back ->{
                KeyboardUtils.hideSoftInput(this)
                finish()
            }
            R.id.commit_evaluation ->{
                KeyboardUtils.hideSoftInput(this)
                // Stars are required. Text is optional, but if present it must have at least 10
                // characters: 6 characters shows a toast, while none submits directly.
                if (hasStar) {
                    if (hasText) {
                        val length = et_evaluation?.text?.toString()?.length
                        if (length!! < 10) {
                            ToastUtils.show("评论最少10个字")
                        } else {
                            commit()
                        }
                    } else {
                        commit()
                    }
                } else {
                    ToastUtils.show("请打分")
                }
            }
            else ->{ }
        }

    }



    // true when the course has a price or a current price above zero
    fun checkPrice():Boolean{
        // nowprice is checked only when price is not above zero, e.g. price "0" with nowprice
        // "9.9" still returns true.
        val price = StringUtils.getFormatPrice(info?.price)
        return when(price.toFloat() > 0){
            true ->{
                true
            }
            false ->{
                val nowprice = StringUtils.getFormatPrice(info?.nowprice)
                when(nowprice.toFloat() > 0){
                    true ->{
                        true
                    }
                    false ->{
                        false
                    }
                }
            }
        }
    }

}
