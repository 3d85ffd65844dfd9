/*
 * Lets the user switch distribution on or off and enter a whole-number proportion, then hands the
 * choice back to the calling screen as an activity result. initData reads the starting state from
 * the "isdistribution" and "distributionproportion" extras, keeps copies in the mOld fields, and
 * sets the switch image, input layout and notice to match. Tapping the switch flips
 * mIsdistribution and updates those same views; confirm checks the input and finishes with
 * RESULT_OK, sending back the same two extra keys. Both the system back press and the title back
 * button call checkDataChange and show a discard dialog instead of leaving when anything differs.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.saleshelper.R

import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.IntentKeys
import unnamed.KeyboardUtils
import unnamed.LogUtil
import unnamed.StringUtils

class SettingDistributionActivity : MyBaseActivity() {
    /**
     * Filled from the IntentKeys.MODE extra, defaulting to 0 when that extra is absent.
     */
    var mActionType = 0
    var mIsdistribution: Boolean = false
    /**
     * Starting toggle state; checkDataChange compares the current toggle against it.
     */
    var mOldIsdistribution: Boolean = false
    var mDistributionproportion: String? = ""
    /**
     * Starting proportion; it stays "" when distribution starts off, and can be null when
     * isdistribution is "Y" but no proportion extra was sent.
     */
    var mOldDistributionproportion: String? = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_setting_charge)
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_title_center).text = "设置分销"
        // The shared layout holds both a money section and a distribution section, so the money
        // one is hidden here and only the distribution one is shown.
        findViewById<LinearLayout>(R.id.ll_setting_money).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_setting_fenxiao).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_title_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.setting_money_fenxiaobtn).setOnClickListener(this)
    }

    override fun initData() {
        mActionType  = intent.getIntExtra(IntentKeys.MODE, 0)
        // The match ignores case, so "y" also counts as on; a missing extra gives null, which
        // compares as false.
        mIsdistribution  = "Y".equals(intent.getStringExtra("isdistribution"), true)
        mOldIsdistribution  = mIsdistribution
        if (mIsdistribution) {
            mDistributionproportion  = intent.getStringExtra("distributionproportion")
            mOldDistributionproportion = mDistributionproportion
            findViewById<LinearLayout>(R.id.activity_setting_fenxiao_hide_layout).visibility =
                View.VISIBLE
            findViewById<ImageView>(R.id.setting_money_fenxiaobtn).setImageResource(R.drawable.user_set_open)
            findViewById<EditText>(R.id.activity_setting_less_bili).setText(
                mDistributionproportion,
                TextView.BufferType.NORMAL
            )
            // Puts the cursor after the prefilled text; this is skipped when the proportion extra
            // was null.
            mDistributionproportion?.let {
                findViewById<EditText>(R.id.activity_setting_less_bili).setSelection(it.length)
            }
            findViewById<TextView>(R.id.tv_fenxiao_notice).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.activity_setting_fenxiao_hide_layout).visibility =
                View.GONE
            findViewById<ImageView>(R.id.setting_money_fenxiaobtn).setImageResource(R.drawable.user_set_close)
            findViewById<TextView>(R.id.tv_fenxiao_notice).visibility = View.VISIBLE
        }

        findViewById<EditText>(R.id.activity_setting_less_bili).keyListener =
            DigitsKeyListener.getInstance("0123456789")
        findViewById<EditText>(R.id.activity_setting_less_bili).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = s.toString().trim()
                // a lone zero is not a valid proportion, clear it
                if (str.length == 1 && "0" == str) {
                    // Clearing the field runs onTextChanged again with "", which fails the length
                    // check, so the listener does not loop.
                    findViewById<EditText>(R.id.activity_setting_less_bili).setText("")
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onBackPressed() {
        KeyboardUtils.hideKeyboard(this)
        if(checkDataChange()) {
            ConfirmPopup().showDiscardChangesDialog(this)
        } else {
            super.onBackPressed()
        }
    }

    override fun requestFaile(requestcode: Int, description: String?) {}
    override fun onClick(v: View?) {
        // Ignores the click when ClickUtils reports it came too soon after the previous one.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.rl_title_back -> {
                KeyboardUtils.hideKeyboard(this)
                if(checkDataChange()) {
                    ConfirmPopup().showDiscardChangesDialog(this)
                } else {
                    finish()
                }
            }
            R.id.setting_money_fenxiaobtn -> {
                // Toggling does not clear the input, so text typed before switching off appears
                // again when switching back on.
                mIsdistribution  = !mIsdistribution
                if (mIsdistribution) {
                    findViewById<LinearLayout>(R.id.activity_setting_fenxiao_hide_layout).visibility =
                        View.VISIBLE
                    findViewById<ImageView>(R.id.setting_money_fenxiaobtn).setImageResource(R.drawable.user_set_open)
                    findViewById<TextView>(R.id.tv_fenxiao_notice).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.activity_setting_fenxiao_hide_layout).visibility =
                        View.GONE
                    findViewById<ImageView>(R.id.setting_money_fenxiaobtn).setImageResource(R.drawable.user_set_close)
                    findViewById<TextView>(R.id.tv_fenxiao_notice).visibility = View.VISIBLE
                }
            }
            R.id.btn_confirm -> {
                if (mIsdistribution) {
                    val lv =
                        findViewById<EditText>(R.id.activity_setting_less_bili).text.toString()
                            .trim()
                    if (!StringUtils.isEmptyOrNull(lv)) {
                        val bili = lv.toDouble()
                        // The range includes both ends, so "1" and "50" pass and "51" only writes
                        // a log line and keeps the screen open; for example, "12" becomes 12.0, is
                        // accepted, and the trimmed text "12" is returned as typed.
                        if (bili in 1.0..50.0) {
                            val mIntent = Intent()
                            mIntent.putExtra("isdistribution", "Y")
                            mIntent.putExtra("distributionproportion", lv)
                            setResult(RESULT_OK, mIntent)
                            finish()
                        } else {
                            LogUtil.i("分销比例为1%-50%")
                        }
                    } else {
                        LogUtil.i("请输入分销比例")
                    }
                } else {
                    // When distribution is off, the result is always "N" with an empty proportion,
                    // and any typed value is discarded.
                    val mIntent = Intent()
                    mIntent.putExtra("isdistribution", "N")
                    mIntent.putExtra("distributionproportion", "")
                    setResult(RESULT_OK, mIntent)
                    finish()
                }
            }
        }
    }
    fun checkDataChange(): Boolean{
        // This compares the toggle and the proportion currently in the input against the values
        // captured in initData.
        if (mIsdistribution) {
            // The field is read only while distribution is on; when it is off, the && below
            // ignores the stored proportion.
            mDistributionproportion = findViewById<EditText>(R.id.activity_setting_less_bili).text.toString()
        }
        // Example: the screen opened with "Y" and "10" and the user typed "15", so the result is
        // true; the screen opened with "N" and the user switched on and then off again, so the
        // result is false. A null starting proportion is treated as "", so an empty field counts
        // as unchanged.
        return mIsdistribution != mOldIsdistribution || (mIsdistribution && mDistributionproportion != (mOldDistributionproportion ?: ""))
    }
    override fun requestGetData(requestcode: Int, description: String?) {
    }
}
