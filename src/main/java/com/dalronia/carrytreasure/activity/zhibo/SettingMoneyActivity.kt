/*
 * Lets the user edit a fixed price, an optional special price (with an end time or a "forever"
 * flag) and an optional distribution ratio, then hands them back to the calling activity as string
 * extras. onCreate sets the layout, then init copies the incoming extras into the views and the
 * three toggle flags, and initListener wires the clicks. The flags preferential, forever and
 * fenxiao are shared by the click handlers, the two check methods and setResult, which writes back
 * the same extra keys it read. The confirm button runs checkSpecialPrice and then
 * checkFenxiaoRatio before setResult. The ratio is shown as a percentage but passed in and out as
 * a fraction.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_setting_money.*
import org.feezu.liuli.timeselector.TimeSelector
import java.util.Calendar
import unnamed.ConfirmPopup
import unnamed.DateUtil
import unnamed.IntentKeys
import unnamed.KeyboardUtils
import unnamed.TextUtils
import unnamed.ToastUtils
import unnamed.formatInteger
import unnamed.isEmptyOrNull

class SettingMoneyActivity : BaseActivity() {
    /**
     * True while the special-price section is open; seeded from "isspecial" and flipped by the
     * toggle button.
     */
    var preferential: Boolean = false

    /**
     * True when the special price has no end time; the time row is then disabled and setResult
     * sends an empty "specialtime".
     */
    var forever: Boolean = false
    /**
     * True while the distribution-ratio section is open; seeded from "isdistribution".
     */
    var fenxiao: Boolean = false
    var timeselector: TimeSelector? = null
    /**
     * Read from the MODE extra, defaulting to 0. Mode 0 shows the time row, needs a price of at
     * least 1 and needs a time for a non-forever special price. Any other mode hides the time row
     * and also accepts a price of exactly 0.
     */
    var mActionType = 0
    fun init() {
        title_tv.setText("设置收费")
        swipeRereshLayout
                .setProgressViewOffset(false, 0, resources
                        .getDimension(R.dimen.offheight).toInt())
        swipeRereshLayout
                .setColorSchemeResources(R.color.textColor)
        swipeRereshLayout.isEnabled = false
        mActionType = intent.getIntExtra(IntentKeys.MODE,0)
        // Both branches make setting_money_fenxiao visible; only the time row depends on the mode.
        if(mActionType == 0){
            activity_ll_setting_time.visibility = View.VISIBLE
            setting_money_fenxiao.visibility = View.VISIBLE
        }else{
            activity_ll_setting_time.visibility = View.GONE
            setting_money_fenxiao.visibility = View.VISIBLE
        }
        // Both price fields get the same watcher, which limits input to two decimals and
        // normalises leading zeros and dots.
        setPricePoint(activity_setting_input_money)
        setPricePoint(activity_setting_less_money)

        /**
         * 时间选择器默认选择当前时间
         */
        val startTime = DateUtil.getCurrentTime("yyyy-MM-dd HH:mm")
        // The picker range runs from the current minute to the same minute three days later.
        val calendar = Calendar.getInstance()
        calendar.time = DateUtil.parseDate(startTime, "yyyy-MM-dd HH:mm")
        calendar.add(Calendar.DAY_OF_MONTH, 3)
        val endTime = DateUtil.formatDate(calendar.time, "yyyy-MM-dd HH:mm")
        // The pick callback writes the chosen time into the time field in "yyyy-MM-dd HH:mm" form.
        // The cancel callback does nothing.
        timeselector = TimeSelector(this@SettingMoneyActivity, { time -> activity_setting_time.text = DateUtil.reformatDate(time, "yyyy-MM-dd HH:mm") }, startTime, endTime,{ })
        timeselector?.setTitle("优惠时间")
        timeselector?.setCanceledOnTouchOutside(true)
        timeselector?.setMode(TimeSelector.MODE.YMDHM)
        timeselector?.setIsLoop(false)
        activity_setting_input_money.setText(intent?.getStringExtra("price"), TextView.BufferType.NORMAL)
        if(!TextUtils.isBlankOrNull(intent?.getStringExtra("price"))){
            // Puts the cursor after the prefilled price, only when a non-blank price was passed
            // in.
            activity_setting_input_money.setSelection(activity_setting_input_money.text.toString().trim().length)
        }
        // The match ignores case, so "y" also turns the special price on; a missing extra leaves
        // it off.
        preferential = "Y".equals(intent?.getStringExtra("isspecial"), true)
        if (preferential) {
            activity_setting_hide_layout.visibility = View.VISIBLE
            setting_money_youhuibtn.setImageResource(R.drawable.user_set_open)
            activity_setting_less_money.setText(intent?.getStringExtra("specialprice"), TextView.BufferType.NORMAL)
            forever = "Y".equals(intent?.getStringExtra("allspecial"), true)
            // The icon and the enabled state of the time row follow the stored forever flag, the
            // same way the forever click handler does.
            val drawable: Drawable?
            if (forever) {
                drawable = ContextCompat.getDrawable(this, R.mipmap.zhibo_bottombar_tiwen_sel)
                activity_setting_time_layout.isEnabled = false
                activity_setting_time.setTextColor(ContextCompat.getColor(this, R.color.font_lightgray))
            } else {
                drawable = ContextCompat.getDrawable(this, R.mipmap.setmoney_bottombar_tiwen_nor)
                activity_setting_time_layout.isEnabled = true
                activity_setting_time.setTextColor(ContextCompat.getColor(this, R.color.font_black))
                // The stored end time is shown only when the special price is not forever.
                activity_setting_time.text = intent?.getStringExtra("specialtime")
            }
            if (drawable != null) {
                // The minimum width is used for both the width and the height, so the icon is
                // drawn square.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumWidth)
            }
            activity_setting_forever.setCompoundDrawables(drawable, null, null, null)
        } else {
            activity_setting_hide_layout.visibility = View.GONE
            setting_money_youhuibtn.setImageResource(R.drawable.user_set_close)
        }

        fenxiao = "Y".equals(intent?.getStringExtra("isdistribution"), true)
        if (fenxiao) {
            activity_setting_fenxiao_hide_layout.visibility = View.VISIBLE
            setting_money_fenxiaobtn.setImageResource(R.drawable.user_set_open)
            val bili = intent?.getStringExtra("distributionproportion")
            // The stored ratio is a fraction, for example "0.15", and is shown as a percentage:
            // 0.15 * 100 goes through formatInteger. A blank or null value is shown as it is.
            val biliShow = if(TextUtils.isBlankOrNull(bili)){
                bili
            }else{
                (bili?.toDouble() as Double * 100).formatInteger().toString()
            }
            activity_setting_less_bili.setText(biliShow, TextView.BufferType.NORMAL)
        } else {
            activity_setting_fenxiao_hide_layout.visibility = View.GONE
            setting_money_fenxiaobtn.setImageResource(R.drawable.user_set_close)
        }
    }

    fun initListener() {
        btn_back.setOnClickListener {
            KeyboardUtils.hideKeyboard(this@SettingMoneyActivity)
            // Closes without a prompt when the time, special-price and ratio fields are all blank,
            // whatever the price field holds. Otherwise it compares the price and shows
            // ConfirmPopup if the price changed.
            if (TextUtils.isBlankOrNull(activity_setting_time.text.toString().trim())
                    && TextUtils.isBlankOrNull(activity_setting_less_money.text.toString().trim())
                    && TextUtils.isBlankOrNull(activity_setting_less_bili.text.toString().trim())) {
                finish()
            } else {
                val oldPrice = intent?.getStringExtra("price")
                val newPrice = activity_setting_input_money.text.toString()
                // The trimmed field is compared with the untrimmed extra. For example, an old
                // price "10" and a field holding "10 " count as equal, so the screen closes.
                if (newPrice.trim() == oldPrice) {
                    finish()
                } else {
                    ConfirmPopup().show(this@SettingMoneyActivity)
                }
            }
        }

        setting_money_youhuibtn.setOnClickListener {
            // Toggling only shows or hides the section. The typed values stay in place, and the
            // checks and setResult ignore them while the flag is off.
            preferential = !preferential
            if (preferential) {
                activity_setting_hide_layout.visibility = View.VISIBLE
                setting_money_youhuibtn.setImageResource(R.drawable.user_set_open)
            } else {
                activity_setting_hide_layout.visibility = View.GONE
                setting_money_youhuibtn.setImageResource(R.drawable.user_set_close)
            }
        }
        activity_setting_time_layout.setOnClickListener {
            // The picker is preset to the text in the time field, which may be empty.
            timeselector?.show()
            timeselector?.setSelectedTime(activity_setting_time.text.toString())
        }
        activity_setting_forever.setOnClickListener {
            val drawable: Drawable?
            forever = !forever
            if (forever) {
                drawable = ContextCompat.getDrawable(this, R.mipmap.zhibo_bottombar_tiwen_sel)
                // Disabling the time row stops its click handler, so the picker cannot be opened
                // while the special price is forever.
                activity_setting_time_layout.isEnabled = false
                activity_setting_time.setTextColor(ContextCompat.getColor(this, R.color.font_lightgray))
                ToastUtils.showToast("开启永久特价")
            } else {
                drawable = ContextCompat.getDrawable(this, R.mipmap.zhibo_bottombar_tiwen_nor)
                activity_setting_time_layout.isEnabled = true
                activity_setting_time.setTextColor(ContextCompat.getColor(this, R.color.font_black))
                ToastUtils.showToast("取消永久特价")
            }
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumWidth)
            }
            activity_setting_forever.setCompoundDrawables(drawable, null, null, null)
        }
        setting_money_fenxiaobtn.setOnClickListener {
            fenxiao = !fenxiao
            if (fenxiao) {
                activity_setting_fenxiao_hide_layout.visibility = View.VISIBLE
                setting_money_fenxiaobtn.setImageResource(R.drawable.user_set_open)
            } else {
                activity_setting_fenxiao_hide_layout.visibility = View.GONE
                setting_money_fenxiaobtn.setImageResource(R.drawable.user_set_close)
            }
        }
        // Range check on the price. "1000" passes and "1000.01" fails. In mode 0, anything below 1
        // fails. In other modes, "0" passes but "0.5" fails.
        btn_confirm.setOnClickListener {
            //设置金额
            val price = activity_setting_input_money.text.toString().trim()
            if (price.isEmptyOrNull()) {
                ToastUtils.showToast("请填写收费金额")
            } else if (price.toFloat() > 1000) {
                ToastUtils.showToast("金额不能大于1000元")
            } else if (price.toFloat() < 1) {
                if(mActionType==0){
                    ToastUtils.showToast("金额不能小于1元")
                }else{
                    if(price.toFloat() == 0.0f){
                        // The && runs the ratio check only after the special-price check passes,
                        // so at most one toast appears.
                        if (checkSpecialPrice() && checkFenxiaoRatio()) {
                            setResult()
                        }
                    }else{
                        ToastUtils.showToast("金额不能小于1元")
                    }
                }
            } else {
                if (checkSpecialPrice() && checkFenxiaoRatio()) {
                    setResult()
                }
            }
        }
    }

    /**
     * 检查分销比例是否正确，合理
     */
    fun checkFenxiaoRatio(): Boolean {
        // The ratio is only checked while the distribution section is open.
        if (!fenxiao) {
            return true
        }
        if (TextUtils.isBlankOrNull(activity_setting_less_bili.text.toString().trim())) {
            ToastUtils.showToast("请输入分销比例")
            return false
        }
        val bili = activity_setting_less_bili.text.toString().trim().toFloat()
        // The percentage must lie between 1 and 50 inclusive. For example, "0.5" and "50.5" fail,
        // while "1" and "50" pass.
        if (!(bili >= 1 && bili <= 50)) {
            ToastUtils.showToast("分销比例为1%-50%")
            return false
        }
        return true
    }

    /**
     * Passes when the special price is off. When it is on, the special price must be non-zero and
     * strictly below the fixed price, and mode 0 without forever also needs a time. For example,
     * price 10 with special 8 passes, special 10 gets the "enter a lower amount" toast, and price
     * 0 with special 5 gets the "fixed price cannot be 0" toast.
     */
    fun checkSpecialPrice(): Boolean {
        if (!preferential) {
            return true
        }
        if (TextUtils.isBlankOrNull(activity_setting_less_money.text.toString().trim())) {
            ToastUtils.showToast("请填写优惠金额")
            return false
        }
        //收费金额
        val startPrice = activity_setting_input_money.text.toString().trim()
        //优惠金额
        val endPrice = activity_setting_less_money.text.toString().trim()
        // A zero special price is rejected before any comparison with the fixed price.
        if (endPrice.toDouble() == 0.0) {
            ToastUtils.showToast("特价价格不能为0")
            return false
        }
        if (startPrice.toDouble() > endPrice.toDouble()) {
            if(mActionType == 0 && !forever && TextUtils.isBlankOrNull(activity_setting_time.text.toString().trim())){
                ToastUtils.showToast("请选择特价时间")
                return false
            }
            return true
        }
        // This point is reached only when the fixed price is at or below the special price.
        if (startPrice.toDouble() == 0.0) {
            ToastUtils.showToast("当开启特价优惠时，固定金额不能为0")
            return false
        }
        ToastUtils.showToast("请输入比固定收费低的金额")
        return false
    }

    /**
     * Same decision as the back button, except that the all-blank case goes through
     * super.onBackPressed instead of finish.
     */
    override fun onBackPressed() {
        KeyboardUtils.hideKeyboard(this@SettingMoneyActivity)
        if (TextUtils.isBlankOrNull(activity_setting_time.text.toString().trim())
                && TextUtils.isBlankOrNull(activity_setting_less_money.text.toString().trim())
                && TextUtils.isBlankOrNull(activity_setting_less_bili.text.toString().trim())) {
            super.onBackPressed()
        } else {
            val oldPrice = intent?.getStringExtra("price")
            val newPrice = activity_setting_input_money.text.toString()
            if (newPrice.trim() == oldPrice) {
                finish()
            } else {
                ConfirmPopup().show(this@SettingMoneyActivity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_money)
        // init must run before initListener, because the listeners read flags and the time
        // selector that init sets up.
        init()
        initListener()
    }

    /**
     * Each setText inside the watcher fires it again with the new text. That run finds nothing
     * more to change, so the chain ends. For example, "005" becomes "05" and then "5".
     */
    fun setPricePoint(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                var s = s
                if (s.toString().contains(".")) {
                    // The left side counts the characters after the dot. For "1.234" it is 5 - 1 -
                    // 1 = 3, so the text is cut to "1.23".
                    if (s.length - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3)
                        editText.setText(s)
                        // Keeps the cursor near where the user typed, without going past the
                        // shortened text.
                        if (start == s.length) {
                            editText.setSelection(start)
                        } else {
                            editText.setSelection(start + 1)
                        }
                    }
                }
                // substring(0) keeps the whole trimmed text, so this test matches only when the
                // field is exactly ".". That text becomes "0." with the cursor after the dot.
                val head = s.toString().trim().toString().substring(0)
                if ("." == head) {
                    s = "0$s"
                    editText.setText(s)
                    editText.setSelection(2)
                }
                // A lone "0" and a "0." prefix are kept. A zero followed by a digit loses the
                // zero, so "07" becomes "7" with the cursor at 1.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length > 1) {
                    val head2 = s.toString().substring(1, 2)
                    if ("." != head2) {
                        editText.setText(s.subSequence(1, s.length))
                        editText.setSelection(1)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * This no-argument method is separate from Activity.setResult(int, Intent), which it calls at
     * the end with the built intent.
     */
    fun setResult(){
        val intent = Intent()
        intent.putExtra("price", activity_setting_input_money.text.toString().trim())
        if (preferential) {
            intent.putExtra("isspecial", "Y")
            intent.putExtra("specialprice", activity_setting_less_money.text.toString().trim())
            // In a non-zero mode with the special price on, "allspecial" and "specialtime" are
            // left out of the result.
            if(mActionType==0){
                if (forever) {
                    intent.putExtra("allspecial", "Y")
                    intent.putExtra("specialtime", "")
                } else {
                    intent.putExtra("allspecial", "N")
                    intent.putExtra("specialtime", activity_setting_time.text.toString().trim())
                }
            }
        } else {
            intent.putExtra("isspecial", "N")
            intent.putExtra("specialprice", "")
            intent.putExtra("allspecial", "N")
            intent.putExtra("specialtime", "")
        }
        if (fenxiao) {
            intent.putExtra("isdistribution", "Y")
            // Turns the percentage back into a fraction. For example, "15" becomes 0.15 and is
            // sent as "0.15".
            val bili = activity_setting_less_bili.text.toString().trim().toFloat() / 100
            intent.putExtra("distributionproportion", bili.toString())
        } else {
            intent.putExtra("isdistribution", "N")
            intent.putExtra("distributionproportion", "")
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
