/*
 * Builds a six-slot verification code entry. An EditText receives the typing, and each change is
 * moved into the codes list, which is then mirrored into six TextViews. The text watcher clears
 * the EditText and appends the new text, while the delete key removes the last entry. Both paths
 * call refreshDisplay, which fills the views and reports to the listener. Construction inflates
 * layout_code_input into this layout and binds the views, so they exist once a constructor
 * returns. A listener receives onSuccess with the joined code when six entries are held, and
 * onIncomplete otherwise.
 */
package com.dalronia.carrytreasure.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalronia.saleshelper.R

import unnamed.KeyboardUtils

/**
 * 验证码输入框
 */
class CodeInputLayout : RelativeLayout {
    var mContext: Context? = null
    //View实例
    var tv1: TextView? = null
    var tv2: TextView? = null
    var tv3: TextView? = null
    var tv4: TextView? = null
    var tv5: TextView? = null
    var tv6: TextView? = null
    var et_code: EditText? = null

    /**
     * Holds one entry per non-empty text change: usually one character, but pasted text is stored
     * as a single entry.
     */
    var codes: MutableList<String>? = ArrayList()

    constructor(context: Context) : super(context){
        this.mContext = context
        initInputManager()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        this.mContext = context
        initInputManager()
    }

    /**
     * 绑定从布局文件到控件实例
     */
    fun bindViews(view: View?) {
        tv1 = view?.findViewById(R.id.code1)
        tv2 = view?.findViewById(R.id.code2)
        tv3 = view?.findViewById(R.id.code3)
        tv4 = view?.findViewById(R.id.code4)
        tv5 = view?.findViewById(R.id.code5)
        tv6 = view?.findViewById(R.id.code6)
        et_code = view?.findViewById(R.id.et_code)

        et_code?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //限制输入个数
                if (s!!.isNotEmpty()) {
                    et_code?.setText("")

                    val sizes = codes!!.size
                    if (sizes < 6) {
                        codes?.add(s.toString())
                        refreshDisplay()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Reacts only to ACTION_DOWN of the delete key, so one press removes one entry; returning
        // false still passes the event on to the EditText.
        et_code?.setOnKeyListener(OnKeyListener { view, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_DEL
                && keyEvent?.action == KeyEvent.ACTION_DOWN
            ) {
                //删除最后一位验证码
                if (codes!!.size > 0) {
                    codes?.removeAt(codes!!.size - 1)
                    refreshDisplay()
                }
            }
            false
        })
    }

    private fun refreshDisplay() {
        fillCodeViews()
    }

    /**
     * 填充界面数字
     */
    fun fillCodeViews() {
        // Only the first entry is checked: if it is exactly six characters, for example "123456"
        // pasted into an empty list, it is split into six one-character entries.
        var hexString = codes!!.getOrNull(0)
        if (hexString != null && hexString.length == 6) {
            codes!!.clear()
            codes!!.add(hexString.substring(0, 1))
            codes!!.add(hexString.substring(1, 2))
            codes!!.add(hexString.substring(2, 3))
            codes!!.add(hexString.substring(3, 4))
            codes!!.add(hexString.substring(4, 5))
            codes!!.add(hexString.substring(5))
        }
        // Slots beyond the list size are blanked, so after a delete the removed slot shows empty.
        val code1 = if (codes!!.size >= 1) codes!![0] else ""
        val code2 = if (codes!!.size >= 2) codes!![1] else ""
        val code3 = if (codes!!.size >= 3) codes!![2] else ""
        val code4 = if (codes!!.size >= 4) codes!![3] else ""
        val code5 = if (codes!!.size >= 5) codes!![4] else ""
        val code6 = if (codes!!.size >= 6) codes!![5] else ""
        tv1?.text = code1
        tv2?.text = code2
        tv3?.text = code3
        tv4?.text = code4
        tv5?.text = code5
        tv6?.text = code6
        notifyResult()
    }

    /**
     * 通知结果给调用方
     */
    fun notifyResult() {
        if (listener == null) return
        // Counts entries, not characters, so six single digits trigger onSuccess.
        if (codes?.size == 6) {
            listener?.onSuccess(getPhoneCode())
        } else {
            listener?.onIncomplete()
        }
    }

    fun getPhoneCode() : String{
        val stringBuffer: StringBuffer = StringBuffer()
        // Joins the entries in input order, so ["1", "2", "3"] gives "123".
        for (code in codes!!) {
            stringBuffer.append(code)
        }
        return stringBuffer.toString()
    }

    var listener: InputListener? = null

    var imm: InputMethodManager? = null

    /**
     * 初始化获取输入框的管理
     */
    fun initInputManager() = run {
        // mContext is set by the constructors before this runs. inflate is given this layout as
        // root, so the views are attached here and findViewById in bindViews finds them among its
        // children.
        imm = this.mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        bindViews(LayoutInflater.from(mContext).inflate(R.layout.layout_code_input, this))
    }

    /**
     * 显示键盘
     */
    fun showKeyboard() {
        KeyboardUtils.showKeyboard(et_code, mContext)
    }

    /** 编写结果监听器  */
    interface InputListener {
        /**
         * 验证码输入完全
         *
         * @param phoneCode 验证码
         */
        fun onSuccess(phoneCode: String)

        /**
         * 验证码未输入完整
         */
        fun onIncomplete()
    }

    /**
     * 设置监听
     */
    fun setInputListener(listener: InputListener) {
        this.listener = listener
    }


    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(mContext)
    }

}
