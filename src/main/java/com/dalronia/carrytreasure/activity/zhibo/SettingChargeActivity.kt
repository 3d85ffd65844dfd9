/*
 * Edits a charge amount and an optional special price, then returns both to the caller as string
 * extras. initData copies the launching intent's values into fields and views. Clicks routed to
 * onClick toggle the special and permanent flags, or pick a special time from a TimeSelector
 * limited to the next three days. The confirm button validates the input, then setResult writes
 * the extras with RESULT_OK and finishes. Back navigation shows ConfirmPopup instead of finishing
 * when the fields hold text.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.saleshelper.R

import java.util.Calendar

import org.feezu.liuli.timeselector.TimeSelector

import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.DateUtil
import unnamed.DateValidator
import unnamed.IntentKeys
import unnamed.KeyboardUtils
import unnamed.StringUtils
import unnamed.ToastUtils

class SettingChargeActivity : MyBaseActivity() {
    /**
     * Display mode read from the MODE extra; validation, back prompts and the result extras all
     * check it for 0.
     */
    var mActionType = 0
    /**
     * Built in initData, so it is null before then and is only used through safe calls.
     */
    var timeselector: TimeSelector? = null
    /**
     * These five fields start with defaults, but initData overwrites each from the intent. The two
     * flags then flip on clicks and decide what setResult returns.
     */
    var mPrice: String? = ""
    var mIsspecial = true
    var mAllspecial = false
    var mSpecialprice: String? = ""
    var mSpecialtime: String? = ""
    /**
     * Registers this activity as the click listener for the back, special toggle, time row,
     * permanent and confirm views, all of which are handled in onClick.
     */
    public override fun init() {
        findViewById<TextView>(R.id.tv_title_center).text = "设置价格及特价"

        findViewById<LinearLayout>(R.id.ll_setting_money).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_setting_fenxiao).visibility = View.GONE

        // MODE 0 shows the special-price time row, 1 hides it; any other value leaves the
        // layout default and is treated like 1 wherever a time is checked or returned.
        mActionType = intent.getIntExtra(IntentKeys.MODE, 0)
        if (mActionType == 0) {
            findViewById<LinearLayout>(R.id.ll_setting_time).visibility = View.VISIBLE
        } else if (mActionType == 1) {
            findViewById<LinearLayout>(R.id.ll_setting_time).visibility = View.GONE
        }
        findViewById<RelativeLayout>(R.id.rl_title_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.setting_money_youhuibtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.activity_setting_time_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.activity_setting_forever).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
    }

    /**
     * Reads the caller's values and fills the views; the findViewById calls need the layout set in
     * onCreate to be in place.
     */
    override fun initData() {
        mPrice = this.intent.getStringExtra("price")
        // Only an exact "Y" sets a flag; a missing extra or any other value gives false, which
        // overrides the true default of mIsspecial.
        mIsspecial = "Y" == this.intent?.getStringExtra("isspecial")
        mAllspecial = "Y" == this.intent?.getStringExtra("allspecial")
        mSpecialprice = this.intent?.getStringExtra("specialprice")
        mSpecialtime = this.intent?.getStringExtra("specialtime")
        // Only the special price field gets the two-decimal watcher; the charge amount field has
        // none.
        val priceInput = findViewById<EditText>(R.id.activity_setting_less_money)
        setPricePoint(priceInput)
        // 时间选择器
        val mTimerPickerCurrent = DateUtil.currentTime("yyyy-MM-dd HH:mm")
        val c = Calendar.getInstance()
        // Parsing the formatted current time drops the seconds. The window therefore runs from the
        // current whole minute to the same minute three days later, e.g. 10:30 now to 10:30 three
        // days on.
        c.time = DateUtil.parse(mTimerPickerCurrent, "yyyy-MM-dd HH:mm")
        c.add(Calendar.DATE, 3)
        val mTimerPickerEnd = DateUtil.format(c.time, "yyyy-MM-dd HH:mm")
        // 时间选择器
        timeselector = TimeSelector(
            this, { result -> setTimeText(result) }, mTimerPickerCurrent,
            mTimerPickerEnd
        ) { onTimeSelectorDismissed() }

        timeselector?.setTitle("优惠时间")
        timeselector?.setCanceledOnTouchOutside(true)
        timeselector?.setMode(TimeSelector.MODE.YMDHM)
        timeselector?.setIsLoop(false)
        if (!StringUtils.isEmptyOrNull(mPrice)) {
            findViewById<EditText>(R.id.activity_setting_input_money).setText(StringUtils.formatPriceText(mPrice))
        }
        if (mIsspecial) {
            findViewById<LinearLayout>(R.id.activity_setting_hide_layout)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.setting_money_youhuibtn)?.setImageResource(R.drawable.user_set_open)
            // A special price is preloaded only when it parses above zero, so a stored "0" leaves
            // the field empty and confirm will ask for a price.
            if (!StringUtils.isEmptyOrNull(mSpecialprice)) {
                if (mSpecialprice!!.toFloat() > 0) {
                    findViewById<EditText>(R.id.activity_setting_less_money)?.setText(mSpecialprice, TextView.BufferType.NORMAL)
                    findViewById<EditText>(R.id.activity_setting_less_money)?.setSelection(mSpecialprice!!.length)
                }
            }
            val drawable: Drawable?
            if (mAllspecial) {
                drawable = ContextCompat.getDrawable(this, R.mipmap.zhibo_bottombar_tiwen_sel)
                findViewById<RelativeLayout>(R.id.activity_setting_time_layout).isEnabled = false
                findViewById<TextView>(R.id.activity_setting_time).setTextColor(ContextCompat.getColor(this, R.color.font_lightgray))
            } else {
                drawable = ContextCompat.getDrawable(this, R.mipmap.zhibo_bottombar_tiwen_nor)
                findViewById<RelativeLayout>(R.id.activity_setting_time_layout).isEnabled = true
                findViewById<TextView>(R.id.activity_setting_time).setTextColor(ContextCompat.getColor(this, R.color.font_black))
                if (!StringUtils.isEmptyOrNull(mSpecialtime)) {
                    findViewById<TextView>(R.id.activity_setting_time).text = mSpecialtime
                }
            }
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
            // first; the icon marks the permanent option as on or off.
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumWidth)
            }
            findViewById<TextView>(R.id.activity_setting_forever).setCompoundDrawables(drawable, null, null, null)
        } else {
            findViewById<LinearLayout>(R.id.activity_setting_hide_layout)?.visibility = View.GONE
            findViewById<ImageView>(R.id.setting_money_youhuibtn)?.setImageResource(R.drawable.user_set_close)
        }
    }
    override fun requestGetData(tag: Int, code: String?) {}
    override fun requestFaile(tag: Int, code: String?) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_setting_charge)
    }

    /**
     * Hides the keyboard, then prompts when the special price field has text, or when the time row
     * has text in mode 0 only. Unlike the title back button, it does not check the charge amount
     * field.
     */
    override fun onBackPressed() {
        KeyboardUtils.hideKeyboard(this)
        val tips =
            if (!TextUtils.isEmpty(
                    findViewById<EditText>(R.id.activity_setting_less_money).text.toString().trim()
                )
            ) {
                true
            } else if (!TextUtils.isEmpty(findViewById<TextView>(R.id.activity_setting_time).text.toString().trim())) {
                if (mActionType == 0) true else false
            } else {
                false
            }
        if (tips) {
            ConfirmPopup().show(this)
        } else {
            finish()
        }
    }

    override fun onClick(v: View?) {
        // 防止重复点击
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.rl_title_back -> {//取消
                KeyboardUtils.hideKeyboard(this)
                // Uses the same prompt rule as onBackPressed, but text in the charge amount field
                // also triggers the popup.
                val tips =
                    if (!TextUtils.isEmpty(findViewById<EditText>(R.id.activity_setting_input_money).text.toString().trim()) || !TextUtils.isEmpty(
                            findViewById<EditText>(R.id.activity_setting_less_money).text.toString().trim()
                        )
                    ) {
                        true
                    } else if (!TextUtils.isEmpty(findViewById<TextView>(R.id.activity_setting_time).text.toString().trim())) {
                        if (mActionType == 0) true else false
                    } else {
                        false
                    }
                if (tips) {
                    ConfirmPopup().show(this)
                } else {
                    finish()
                }
            }

            R.id.btn_confirm -> {//确定
                if (StringUtils.isEmptyOrNull(findViewById<EditText>(R.id.activity_setting_input_money).text.toString().trim()) || (findViewById<EditText>(R.id.activity_setting_input_money).text.toString()
                        .trim().toDouble() == 0.0)
                ) {
                    ToastUtils.showToast("请填写收费金额")
                } else {
                    if (mIsspecial) {
                        val tempPrice = findViewById<EditText>(R.id.activity_setting_less_money).text.toString().trim()
                        // The special price is checked only while the toggle is on; when the
                        // toggle is off, setResult sends an empty value whatever the field holds.
                        if (StringUtils.isEmptyOrNull(tempPrice) || (tempPrice.toDouble() == 0.0)) {
                            ToastUtils.showToast("请填写特价价格")
                            return
                        }
                        // 特价须低于当前填写的收费金额
                        val inputPrice = findViewById<EditText>(R.id.activity_setting_input_money).text.toString().trim()
                        // Equal prices are rejected as well: a special price of 10 against 10
                        // fails, and 9.99 against 10 passes.
                        if (!(inputPrice.toDouble() > tempPrice.toDouble())) {
                            ToastUtils.showToast("请输入比固定收费低的金额")
                            return
                        }
                        // A time is required only in mode 0 without permanent pricing.
                        if (mActionType == 0 && !mAllspecial) {
                            val tempTime = findViewById<TextView>(R.id.activity_setting_time).text.toString().trim()
                            if (DateValidator.isInvalid(tempTime)) {
                                ToastUtils.showToast("请选择特价时间")
                                return
                            }
                        }
                    }
                    setResult()
                }
            }

            R.id.setting_money_youhuibtn -> { //特价
                // Toggling only shows or hides the special section; its fields keep their text, so
                // onBackPressed still sees a hidden special price.
                mIsspecial = !mIsspecial
                if (mIsspecial) {
                    findViewById<LinearLayout>(R.id.activity_setting_hide_layout).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.setting_money_youhuibtn).setImageResource(R.drawable.user_set_open)
                } else {
                    findViewById<LinearLayout>(R.id.activity_setting_hide_layout).visibility = View.GONE
                    findViewById<ImageView>(R.id.setting_money_youhuibtn).setImageResource(R.drawable.user_set_close)
                }
            }

            R.id.activity_setting_time_layout -> { //特价时间
                // The picker opens preset to the time already shown, which stays empty until one
                // is picked or loaded from specialtime.
                timeselector?.show()
                timeselector?.setSelectedTime(findViewById<TextView>(R.id.activity_setting_time).text.toString())
            }

            R.id.activity_setting_forever -> { //永久
                // A previously picked time stays in the row while permanent is on, but setResult
                // then returns an empty specialtime.
                mAllspecial = !mAllspecial
                val fuwutags: Drawable?
                if (!mAllspecial) {
                    fuwutags = ContextCompat.getDrawable(this, R.mipmap.zhibo_bottombar_tiwen_nor)
                    findViewById<RelativeLayout>(R.id.activity_setting_time_layout).isEnabled = true
                    findViewById<TextView>(R.id.activity_setting_time).setTextColor(ContextCompat.getColor(this, R.color.font_black))
                    ToastUtils.showToast("取消永久特价")
                } else {
                    fuwutags = ContextCompat.getDrawable(this, R.mipmap.zhibo_bottombar_tiwen_sel)
                    findViewById<RelativeLayout>(R.id.activity_setting_time_layout).isEnabled = false
                    findViewById<TextView>(R.id.activity_setting_time).setTextColor(ContextCompat.getColor(this, R.color.font_lightgray))
                    ToastUtils.showToast("开启永久特价")
                }
                if (fuwutags != null) {
                    fuwutags.setBounds(0, 0, fuwutags.minimumWidth, fuwutags.minimumWidth)
                }
                findViewById<TextView>(R.id.activity_setting_forever).setCompoundDrawables(fuwutags, null, null, null)
            }
        }
    }

    /**
     * Builds the result from the current view text, not from the fields loaded in initData. With
     * the special toggle on and permanent off, allspecial and specialtime are only put in mode 0,
     * so other modes return neither extra.
     */
    fun setResult() {
        val intent = Intent()
        intent.putExtra("price", findViewById<EditText>(R.id.activity_setting_input_money).text.toString().trim())
        if (mIsspecial) {
            intent.putExtra("isspecial", "Y")
            intent.putExtra("specialprice", findViewById<EditText>(R.id.activity_setting_less_money).text.toString().trim())
            if (mAllspecial) {
                intent.putExtra("allspecial", "Y")
                intent.putExtra("specialtime", "")
            } else {
                if (mActionType == 0) {
                    intent.putExtra("allspecial", "N")
                    intent.putExtra("specialtime", findViewById<TextView>(R.id.activity_setting_time).text.toString().trim())
                }
            }
        } else {
            intent.putExtra("isspecial", "N")
            intent.putExtra("specialprice", "")
            intent.putExtra("allspecial", "N")
            intent.putExtra("specialtime", "")
        }
        // With two arguments this call resolves to Activity.setResult, not to the no-argument
        // method it sits in.
        this.setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Callback for a picked time; the reformatted text in the row is what confirm validates and
     * setResult returns.
     */
    private fun setTimeText(time: String?) {
        findViewById<TextView>(R.id.activity_setting_time).text = DateUtil.reformat(time, "yyyy-MM-dd HH:mm")
    }

    /**
     * Passed to TimeSelector as its dismiss callback; it does nothing, so closing the picker
     * leaves the row unchanged.
     */
    private fun onTimeSelectorDismissed() {}


    /**
     * 金额只能输入小数点后两位, 且首位输入小数点, 自动补零
     */
    fun setPricePoint(editText: EditText?) {
        // A null argument throws at the !! before any watcher is attached.
        editText!!.addTextChangedListener(DecimalInputWatcher(editText))
    }
}
