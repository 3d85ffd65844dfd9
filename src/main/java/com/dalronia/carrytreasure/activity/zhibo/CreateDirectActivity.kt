/*
 * Gathers the settings for a new live session and posts them to the server under the action
 * "live-20": topic, start time, outline items, cover image, form and category, plus a password or
 * price settings for some categories. The state lives in the activity's fields. An input dialog, a
 * time selector and three child screens fill them, and the child screens are launched through
 * ActivityLauncher with callbacks that write their results back. The submit button checks the
 * fields in a fixed order before dolive20 builds the request body. setControlsEnabled(true) locks
 * the form while the request runs, and both callbacks unlock it. The back button and the system
 * back key both go through doBackClick, which asks for confirmation once anything differs from the
 * defaults.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.zhibo.IntroduceBean
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.view.ProtocolView
import com.dalronia.saleshelper.R
import java.io.Serializable
import org.feezu.liuli.timeselector.TimeSelector
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ActivityLauncher
import unnamed.ConfirmPopup
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.KeyboardUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * 创建直播
 */
class CreateDirectActivity : BaseActivity() {

    /**
     * Built and configured in initView, so it is null until onCreate has run. The time_layout
     * click reopens it with a fresh lower bound each time.
     */
    var timeselector: TimeSelector? = null
    var currenttime = "" //当前时间

    //直播形式，1是图文，2是PPT
    var form = 1
    /**
     * Set from the background screen's "url" result. It is sent as PREVIEW_URL, and any non-empty
     * value makes doBackClick ask before leaving.
     */
    var previewurl: String? = "" //预览图
    var scalurl: String? = "" //预览图缩略图
    /**
     * Replaced as a whole by the outline screen's result. It must be non-empty to submit, and its
     * items are sent in list order with their positions as indices.
     */
    var mIntroData: List<IntroduceBean> = ArrayList() //直播概要内容
    /**
     * Decides which optional fields go into the request: 2 adds the password, 3 adds the seven
     * price fields. Other values add neither.
     */
    var type = 1 //直播分类，1公开直播，2加密直播，3收费直播，4测试直播
    var password = "" //密码
    /**
     * This field and the price-related fields below it are written only by the startSettingMoney
     * result. They are also passed back to that screen as its starting values.
     */
    var price: String? = "" //金额
    var isspecial: String? = "" //是否开启，Y
    var specialprice: String? = "" //特价金额
    var allspecial: String? = ""
    var specialtime: String? = "" //特价时间
    var isdistribution: String? = "" //是否开启分销
    var distributionproportion: String? = "" //分销比例
    val RESULT_LIVEOUTLINE = 1004 //添加大纲
    val RESULT_BACKGROUD = 1005 //添加背景

    /**
     * Read from the launching intent. A non-empty value hides the category row, so type keeps its
     * default of 1 unless it is changed elsewhere.
     */
    var seriesid: String? = ""//系列课程ID

    /**
     * The argument means busy: true disables every form control and the four category icons and
     * enables the swipe layout, while false does the reverse. dolive20 calls it with true before
     * sending, and both request callbacks call it with false, so the form stays locked for exactly
     * the span of one request.
     */
    fun setControlsEnabled(enabled: Boolean) {
        // 禁用或启用按钮
        findViewById<RelativeLayout>(R.id.zhuti_layout).isEnabled = !enabled
        findViewById<RelativeLayout>(R.id.time_layout).isEnabled = !enabled
        findViewById<RelativeLayout>(R.id.outline_layout).isEnabled = !enabled
        findViewById<RelativeLayout>(R.id.background_layout).isEnabled = !enabled
        findViewById<RelativeLayout>(R.id.tuwen_layout).isEnabled = !enabled
        findViewById<RelativeLayout>(R.id.PPT_layout).isEnabled = !enabled
        findViewById<TextView>(R.id.btn_next).isEnabled = !enabled
        // 禁用或启用下拉刷新
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isEnabled = enabled

        // The category icons follow the same rule as the rows above, so the category cannot be
        // switched while the request is pending.
        findViewById<ImageView>(R.id.public_direct).isEnabled = !enabled
        findViewById<ImageView>(R.id.encryption_direct).isEnabled = !enabled
        findViewById<ImageView>(R.id.pay_direct).isEnabled = !enabled
        findViewById<ImageView>(R.id.test_direct).isEnabled = !enabled
    }
    //直播内容规范判断
    fun isProtocolAgreed(): Boolean {
        // In both the series case and the non-series case, the result follows getAgree() on
        // view_protocol_next. btn_next refuses to submit while it returns false.
        return (StringUtils.isEmptyOrNull(seriesid) && findViewById<ProtocolView>(R.id.view_protocol_next).getAgree()) ||
                (!StringUtils.isEmptyOrNull(seriesid) && findViewById<ProtocolView>(R.id.view_protocol_next).getAgree())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_direct_layout)
        // Must be read before initView, because initView decides from it whether to hide the
        // category row.
        seriesid = intent?.getStringExtra(IntentKeys.SERIES_ID)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.title_tv).text = "创建直播"
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            doBackClick()
        }
        // Moves the refresh indicator's resting position down by the offheight dimension. The
        // layout itself stays disabled until setControlsEnabled(true) turns it on.
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).setProgressViewOffset(
            false,
            0,
            resources.getDimension(R.dimen.offheight).toInt()
        )
        // 配色方案
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).setColorSchemeResources(R.color.textColor)
        //禁用下拉刷新
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isEnabled = false
        // The current time in this format is the earliest selectable start, and the latest is
        // 2100-12-31 23:59. The selector's callback writes the chosen time into time_name in the
        // same format, and btn_next checks that text and dolive20 sends it as begintime.
        val yearStr: String = DateUtil.getNowString("yyyy-MM-dd HH:mm")
        timeselector = TimeSelector(this,
            { time -> findViewById<TextView>(R.id.time_name).text = DateUtil.formatDate(time, "yyyy-MM-dd HH:mm")}, yearStr, "2100-12-31 23:59") {}
        timeselector?.setTitle("直播开始时间")
        timeselector?.setCanceledOnTouchOutside(true)
        //设置日期选择面板的模式
        timeselector?.setMode(TimeSelector.MODE.YMDHM)
        timeselector?.setIsLoop(false)

        //有系列课程ID时隐藏直播分类
        if(!StringUtils.isEmptyOrNull(seriesid)){
            // Hiding the row leaves no way to pick a category here, so a series lesson is sent
            // with the default type.
            findViewById<LinearLayout>(R.id.type_layout).visibility = View.GONE
        }
    }
    /**
     * Dispatches on the clicked view's id. A null view has a null id and matches no branch.
     */
    fun onMyClickListener(view: View?) {
        when (view?.id) {
            R.id.exemption_protocol -> {
                startActivity<BBWebActivity>(
                    "url" to "https://s.host.example/live/yhnrgf.html",
                    "title" to "h5page"
                )
            }

            R.id.zhuti_layout -> {
                // Mode 0 opens the topic editor, prefilled with the text currently shown so the
                // user edits rather than retypes it.
                showInputDialog(0, findViewById<TextView>(R.id.zhuti_name).text.toString())
            }

            R.id.time_layout -> {
                // Re-reading the clock on every open keeps the lower bound at the present moment
                // rather than at activity creation. setSelectedTime after show moves the wheels to
                // that moment.
                val yearStr: String = DateUtil.getNowString("yyyy-MM-dd HH:mm")
                timeselector?.setStartTime(yearStr)
                timeselector?.show()
                timeselector?.setSelectedTime(yearStr)
            }

            R.id.outline_layout -> {
                val intent = Intent()
                intent.setClass(this, ZhiboIntroduceActivity::class.java)
                intent.putExtra(IntentKeys.ACTION_TYPE, 4)
                // The current outline list goes to the child screen, so editing starts from what
                // was already entered.
                intent.putExtra(IntentKeys.INTRO_LIST, mIntroData as Serializable)
                intent.putExtra(IntentKeys.LIVE_ID, "")
                ActivityLauncher.launch(this, intent, null) { result ->
                    if (Activity.RESULT_OK == result.resultCode)
                        // Only a RESULT_OK result that carries data changes anything. In that case
                        // the returned list replaces mIntroData and the summary line is recomputed
                        // from it.
                        if (result.data != null) {
                    mIntroData =
                        result.data?.getSerializableExtra(IntentKeys.INTRO_LIST) as List<IntroduceBean>
                            // outline_name shows the content of the first item whose type is "1".
                            // For example, with item types "2", "1", "1" it shows the second
                            // item's content. With no such item, or with an empty list, the line
                            // is blanked.
                            if (mIntroData.isNotEmpty()) {
                                var isExit = false
                                for (item in mIntroData) {
                                    if (item.type == "1") {
                                        findViewById<TextView>(R.id.outline_name).text =
                                            item.content
                                        isExit = true
                                        break
                                    }
                                }
                                if(!isExit) findViewById<TextView>(R.id.outline_name).text =
                                    ""
                            }
                        else {
                                findViewById<TextView>(R.id.outline_name).text =
                                    ""
                            }
                    }
                }
            }

            R.id.background_layout -> {
                val intent = Intent()
                intent.setClass(this, DirectBackgroundActivity::class.java)
                // Passes the current cover URL, which is empty the first time, together with a
                // source marker, to the background screen.
                intent.putExtra("from", "zhibo")
                intent.putExtra("previewurl", previewurl)
                ActivityLauncher.launch(this, intent, null) { result ->
                    if (Activity.RESULT_OK == result.resultCode)
                        if (result.data != null) {
                    // Both URLs are overwritten from the result extras. The preview image is
                    // reloaded only when the new previewurl is non-empty.
                    previewurl = result.data?.getStringExtra("url")
                    scalurl = result.data?.getStringExtra("scalurl")
                    if (!StringUtils.isEmptyOrNull(previewurl)) {
                        ImageLoader.loadRoundedImage(
                            previewurl,
                            R.color.transparen, // 你的默认图片资源ID
                            DensityUtil.dpToPx(this, 5f),
                            DensityUtil.dpToPx(this, 35f),
                            DensityUtil.dpToPx(this, 35f),
                            findViewById(R.id.background_img)
                        )
                    }
                }
                }
            }

            //图文
            R.id.tuwen_layout -> {
                // The two form rows act as a radio pair: one icon turns selected, the other
                // unselected, and form records which one (1 picture-text, 2 PPT). form is sent as
                // liveform.
                findViewById<ImageView>(R.id.tuwen_img).setImageResource(R.mipmap.zhibo_chuangjian_sel)
                findViewById<ImageView>(R.id.PPT_img).setImageResource(R.mipmap.zhibo_chuangjian_nor)
                form = 1
            }
            //PPT
            R.id.PPT_layout -> {
                findViewById<ImageView>(R.id.PPT_img).setImageResource(R.mipmap.zhibo_chuangjian_sel)
                findViewById<ImageView>(R.id.tuwen_img).setImageResource(R.mipmap.zhibo_chuangjian_nor)
                form = 2
            }
            //公开直播
            R.id.public_direct -> {
                // Each category branch follows the same steps: set type, repaint the four icons
                // through showType, then rewrite create_direct_tip for that category.
                type = 1
                showType()
                findViewById<TextView>(R.id.create_direct_tip).text =
                    "任何人都可进入直播，适合公开直播分享"
            }
            //加密直播
            R.id.encryption_direct -> {
                type = 2
                showType()
                // The tip shows an existing password if there is one. The password dialog (mode 1)
                // then opens prefilled with it, so choosing this category always prompts for a
                // password.
                if (StringUtils.isEmptyOrNull(password)) {
                    findViewById<TextView>(R.id.create_direct_tip).text =
                        "只有输入正确密码的听众才能进入直播"
                } else {
                    findViewById<TextView>(R.id.create_direct_tip).text = "您已设置密码：$password"
                }
                showInputDialog(1, password)
            }
            //收费直播
            R.id.pay_direct -> {
                type = 3
                showType()
                // With no price set, the tip is cleared. Otherwise it shows the special price when
                // isspecial is exactly "Y" and specialprice is non-empty, and the normal price in
                // every other case. The money screen then opens in all cases.
                if (StringUtils.isEmptyOrNull(price)) {
                    findViewById<TextView>(R.id.create_direct_tip).text =
                        ""
                } else {
                    if ("Y" == isspecial && !StringUtils.isEmptyOrNull(specialprice)) {
                        findViewById<TextView>(R.id.create_direct_tip).text =
                            "您已设置特价金额：$specialprice"
                    } else if (!StringUtils.isEmptyOrNull(price)) {
                        findViewById<TextView>(R.id.create_direct_tip).text = "您已设置金额：$price"
                    }
                }
                startSettingMoney()
            }
            //测试直播
            R.id.test_direct -> {
                type = 4
                showType()
                // The test category needs no extra input. It only changes the tip text, which
                // lists three numbered rules.
                findViewById<TextView>(R.id.create_direct_tip).text =
                    "① 课程其他人不可见，只有在自己直播间可见；\n② 分享直播课程链接给其他人后，其他人才可见；\n③ 课程创建7天后，系统会自动删除课程；"

            }
            //勾选直播内容规范
            2131365274 -> {
                // Flips the agreement state that isProtocolAgreed reads. The null-safe call means
                // nothing happens if the view is missing.
                findViewById<ProtocolView>(R.id.view_protocol_next)?.toggleAgree()
            }
            //开始创建
            R.id.btn_next -> {
                // Checks run in order: topic, time, outline, agreement, then the password or price
                // that the category needs. The first failure shows a toast and stops there. For
                // example, with a topic set but no time, only the start-time toast appears. A
                // missing password or price also reopens the matching editor.
                if (StringUtils.isEmptyOrNull(findViewById<TextView>(R.id.zhuti_name).text.toString().trim())) {
                    ToastUtils.show("直播主题不能为空")
                } else if (StringUtils.isEmptyOrNull(findViewById<TextView>(R.id.time_name).text.toString().trim())) {
                    ToastUtils.show("开始时间不能为空")
                } else if (mIntroData.isEmpty()) {
                    ToastUtils.show("直播概要不能为空")
                }else if (!isProtocolAgreed()) {
                    ToastUtils.show("同意直播内容规范才能创建直播")
                } else if (type == 2 && StringUtils.isEmptyOrNull(password)) {
                    ToastUtils.show("请设置密码")
                    showInputDialog(1, password)
                } else if (type == 3 && StringUtils.isEmptyOrNull(price)) {
                    ToastUtils.show("请设置金额")
                    startSettingMoney()
                } else {
                    // Reached only when every check has passed.
                    dolive20()
                }
            }
        }
    }

    //刷新直播分类选中状态
    fun showType() {
        // All four icons are first reset to unselected, and then only the one that matches type is
        // set to selected. A type outside 1 to 4 leaves all four unselected.
        findViewById<ImageView>(R.id.public_direct).setImageResource(R.mipmap.zhibo_gongkai_nor)
        findViewById<ImageView>(R.id.encryption_direct).setImageResource(R.mipmap.zhibo_jiami_nor)
        findViewById<ImageView>(R.id.pay_direct).setImageResource(R.mipmap.zhibo_shoufei_nor)
        findViewById<ImageView>(R.id.test_direct).setImageResource(R.mipmap.zhibo_ceshi_nor)

        if (type == 1) {
            findViewById<ImageView>(R.id.public_direct).setImageResource(R.mipmap.zhibo_gongkai_sel)
        } else if (type == 2) {
            findViewById<ImageView>(R.id.encryption_direct).setImageResource(R.mipmap.zhibo_jiami_sel)
        } else if (type == 3) {
            findViewById<ImageView>(R.id.pay_direct).setImageResource(R.mipmap.zhibo_shoufei_sel)
        } else if (type == 4) {
            findViewById<ImageView>(R.id.test_direct).setImageResource(R.mipmap.zhibo_ceshi_sel)
        }
    }

    //创建直播
    fun dolive20() {
        // Locks the form before the body is built, so nothing can change the fields until a
        // callback unlocks it.
        setControlsEnabled(true)
        val jsObject = JSONObject()
        jsObject.put("userid", getUserid())
        jsObject.put(IntentKeys.SERIES_ID, seriesid)
        jsObject.put("title", findViewById<TextView>(R.id.zhuti_name).text.toString().trim())
        jsObject.put("begintime", findViewById<TextView>(R.id.time_name).text.toString().trim())
        // Form and category are sent as strings such as "1", not as numbers.
        jsObject.put("liveform", "" + form)
        jsObject.put("livetype", "" + type)
        jsObject.put(IntentKeys.PREVIEW_URL, previewurl)
        jsObject.put(IntentKeys.SCAL_URL, scalurl)
        val infoarray = JSONArray()
        // Each outline item becomes an object holding its content, its type and its index in the
        // list. For example, a two-item list yields indices 0 and 1.
        for (i in mIntroData.indices) {
            val introduceBean = mIntroData[i]
            val object1 = JSONObject()
            object1.put(IntentKeys.CONTENT, introduceBean.content)
            object1.put(IntentKeys.INDEX, i)
            object1.put(IntentKeys.TYPE, introduceBean.type)
            infoarray.put(object1)
        }
        jsObject.put(IntentKeys.ITEMS, infoarray)
        // The password is added only for type 2, and the price block only for type 3. In the price
        // block, null or empty values are sent as empty strings.
        if (type == 2) {
            jsObject.put("password", password)
        }
        if (type == 3) {
            jsObject.put("price", if (TextUtils.isEmpty(price)) "" else price)
            jsObject.put("isspecial", if (TextUtils.isEmpty(isspecial)) "" else isspecial)
            jsObject.put("specialprice", if (TextUtils.isEmpty(specialprice)) "" else specialprice)
            jsObject.put("specialtime", if (TextUtils.isEmpty(specialtime)) "" else specialtime)
            jsObject.put("allspecial", if (TextUtils.isEmpty(allspecial)) "" else allspecial)
            jsObject.put(
                "isdistribution",
                if (TextUtils.isEmpty(isdistribution)) "" else isdistribution
            )
            jsObject.put(
                "distributionproportion",
                if (!TextUtils.isEmpty(distributionproportion)) distributionproportion else ""
            )
        }
        ServerApi.postSignedAction("live-20", this, jsObject.toString(), object :
            ResponseCallback {
            override fun onSuccess(jsonStr: String?) {
                // The form is unlocked first, whatever the reply contains.
                setControlsEnabled(false)
                if (!StringUtils.isEmptyOrNull(jsonStr)) {
                    val jsObject: JSONObject = JSONObject(jsonStr!!)
                    // Success requires status to equal the string "0". A "0" status without
                    // LIVE_ID does nothing and the screen stays open. Any other status shows msg
                    // if the reply has one.
                    if (jsObject.has("status") && "0" == jsObject.get("status")) {
                        if (jsObject.has(IntentKeys.LIVE_ID)) {
                            // Opens the new live's detail screen with the returned id and the
                            // current user. Listeners get a LocalRefreshEvent, and only then does
                            // this screen finish.
                            startActivity<LiveDetailActivity>(
                                IntentKeys.LIVE_ID to jsObject.get(IntentKeys.LIVE_ID),
                                IntentKeys.ACTION_TYPE to 0,
                                IntentKeys.USER_ID to getUserid()
                            )
                            EventBus.getDefault().post(LocalRefreshEvent("createdirect", "13", -1, ""))
                            finish()
                        }
                    } else if (jsObject.has("msg")) {
                        ToastUtils.show(jsObject.get("msg").toString())
                    }
                }
            }

            override fun onFailure(msg: String?) {
                setControlsEnabled(false)
                ToastUtils.show(msg!!)
            }
        })
    }

    //输入弹框
    fun showInputDialog(type: Int, str: String?) {
        // Mode 0 edits the topic and any other value edits the password. Both modes share the
        // item_create_dialog layout and show a different field and title.
        val inputDialog = Dialog(this, R.style.mimaDialog)
        inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialog = View.inflate(this, R.layout.item_create_dialog, null)
        inputDialog.setContentView(dialog)
        val dialogWindow: Window? = inputDialog.window
        dialogWindow?.setGravity(Gravity.BOTTOM)
        // Clearing the decor padding, together with MATCH_PARENT width and BOTTOM gravity, makes
        // the dialog span the screen's full width at its bottom.
        dialogWindow?.decorView?.setPadding(0, 0, 0, 0)
        val lp = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.attributes = lp
        // The confirm button is 36dp high with 28dp side margins. Its top margin is 13dp in topic
        // mode and 42dp in password mode, and these params are applied after the branch below.
        val layoutParams: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 36f))
        layoutParams.leftMargin = DensityUtil.dpToPx(this, 28f)
        layoutParams.rightMargin = DensityUtil.dpToPx(this, 28f)
        if (type == 0) {
            layoutParams.topMargin = DensityUtil.dpToPx(this, 13f)
            dialog.findViewById<TextView>(R.id.item_title).text = "直播主题"
            dialog.findViewById<EditText>(R.id.input_edt).visibility = View.VISIBLE
            dialog.findViewById<EditText>(R.id.input_edt).setText(str)
            dialog.findViewById<EditText>(R.id.input_edt).hint = "请输入直播主题"
            // Puts the cursor after the prefilled text.
            dialog.findViewById<EditText>(R.id.input_edt).setSelection(str?.length as Int)
            dialog.findViewById<LinearLayout>(R.id.mima_layout).visibility = View.GONE
            dialog.findViewById<TextView>(R.id.tip_tv).visibility = View.GONE
            KeyboardUtils.showKeyboard(dialog.findViewById(R.id.input_edt), this)
            dialog.findViewById<EditText>(R.id.input_edt).addTextChangedListener(object :
                TextWatcher {
                // Holds the text from just before each edit, so an edit that goes too long can be
                // rolled back.
                var previousText = ""
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    previousText = s.toString()
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s?.isEmpty() != true) {
                        // A change that pushes the topic past 30 characters is undone by restoring
                        // the previous text. For example, pasting 5 characters into 28 gives 33,
                        // which is reverted to 28. The setText call runs the watcher again, but
                        // the restored text is within the limit, so the rollback does not repeat.
                        if (s.toString().length > 30) {
                            ToastUtils.show("不能超过30个字")
                            dialog.findViewById<EditText>(R.id.input_edt).setText(previousText)
                        }
                    } else {
                        dialog.findViewById<EditText>(R.id.input_edt).hint = "请输入直播主题"
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        } else {
            layoutParams.topMargin = DensityUtil.dpToPx(this, 42f)
            dialog.findViewById<TextView>(R.id.item_title).text = "请输入密码"
            dialog.findViewById<EditText>(R.id.input_edt).visibility = View.GONE
            dialog.findViewById<EditText>(R.id.mima_edt).hint = "请输入密码"
            dialog.findViewById<EditText>(R.id.mima_edt).setText(str)
            dialog.findViewById<EditText>(R.id.mima_edt).setSelection(str?.length as Int)
            dialog.findViewById<LinearLayout>(R.id.mima_layout).visibility = View.VISIBLE
            dialog.findViewById<TextView>(R.id.tip_tv).visibility = View.VISIBLE
            KeyboardUtils.showKeyboard(dialog.findViewById(R.id.mima_edt), this)
            dialog.findViewById<EditText>(R.id.mima_edt).addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s?.isEmpty() != true) {
                        // When StringUtils.stripNonAlphanumeric changes the text, the field is
                        // replaced with its output and the cursor moves to the end. That setText
                        // runs the watcher again, but the new text equals its own filtered form,
                        // so it stops there.
                        val filteredString = StringUtils.stripNonAlphanumeric(s.toString())
                        if (s.toString() != filteredString) {
                            dialog.findViewById<EditText>(R.id.mima_edt).setText(filteredString)
                            dialog.findViewById<EditText>(R.id.mima_edt).setSelection(
                                filteredString.length
                            )
                        }
                    } else {
                        dialog.findViewById<EditText>(R.id.input_edt).hint = "请输入密码"
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }
        dialog.findViewById<TextView>(R.id.confirm_btn).layoutParams = layoutParams
        // Cancel closes the dialog without touching any field.
        dialog.findViewById<ImageView>(R.id.cancle).setOnClickListener { view1: View? ->
            KeyboardUtils.hideKeyboard(
                dialog.findViewById(R.id.input_edt),
                this
            )
            inputDialog.dismiss()
        }
        // An empty input keeps the dialog open with a toast. In topic mode a valid entry goes to
        // zhuti_name, and in password mode it is stored in password and shown in the tip.
        dialog.findViewById<TextView>(R.id.confirm_btn).setOnClickListener { view1: View? ->
            if (type == 0) {
                if (TextUtils.isEmpty(dialog.findViewById<EditText>(R.id.input_edt).text)) {
                    ToastUtils.show("直播主题不能为空")
                } else {
                    findViewById<TextView>(R.id.zhuti_name).text =
                        dialog.findViewById<EditText>(R.id.input_edt).text.toString()
                    KeyboardUtils.hideKeyboard(dialog.findViewById(R.id.input_edt), this)
                    inputDialog.dismiss()
                }
            } else {
                if (TextUtils.isEmpty(dialog.findViewById<EditText>(R.id.mima_edt).text)) {
                    ToastUtils.show("密码不能为空")
                } else {
                    findViewById<TextView>(R.id.create_direct_tip).text =
                        "设置密码创建内部课，只有输入正确的密码才可进入直播"
                    // The password is stored only on confirm, so a dialog cancelled during editing
                    // keeps the old value.
                    password = dialog.findViewById<EditText>(R.id.mima_edt).text.toString()
                    KeyboardUtils.hideKeyboard(dialog.findViewById(R.id.mima_edt), this)
                    inputDialog.dismiss()
                    findViewById<TextView>(R.id.create_direct_tip).text = "您已设置密码：$password"
                }
            }
        }
        inputDialog.show()
    }

    //开始设置金额
    fun startSettingMoney() {
        // The current money settings go to the screen as its starting values, with null or empty
        // values sent as empty strings.
        val intent = Intent(this, SettingMoneyActivity::class.java)
        intent.putExtra("price", if (TextUtils.isEmpty(price)) "" else price)
        intent.putExtra("isspecial", if (TextUtils.isEmpty(isspecial)) "" else isspecial)
        intent.putExtra("specialprice", if (TextUtils.isEmpty(specialprice)) "" else specialprice)
        intent.putExtra("specialtime", if (TextUtils.isEmpty(specialtime)) "" else specialtime)
        intent.putExtra("allspecial", if (TextUtils.isEmpty(allspecial)) "" else allspecial)
        intent.putExtra(
            "isdistribution",
            if (TextUtils.isEmpty(isdistribution)) "" else isdistribution
        )
        intent.putExtra(
            "distributionproportion",
            if (!TextUtils.isEmpty(distributionproportion)) distributionproportion else ""
        )
        // On RESULT_OK with data, all seven fields are replaced by the returned extras, and an
        // extra that is not present becomes null. The tip is updated only when the new price is
        // non-empty. Here isspecial counts as on for "Y" in either case.
        ActivityLauncher.launch(this, intent, null) { result ->
            if (Activity.RESULT_OK == result.resultCode) {
                if (result.data != null) {
                    price = result.data?.getStringExtra("price")
                    isspecial = result.data?.getStringExtra("isspecial")
                    specialprice = result.data?.getStringExtra("specialprice")
                    allspecial = result.data?.getStringExtra("allspecial")
                    specialtime = result.data?.getStringExtra("specialtime")
                    isdistribution = result.data?.getStringExtra("isdistribution")
                    distributionproportion = result.data?.getStringExtra("distributionproportion")
                    if (!TextUtils.isEmpty(price)) {
                        if ("Y".equals(isspecial, ignoreCase = true)) {
                            findViewById<TextView>(R.id.create_direct_tip).text =
                                "您已设置特价金额：$specialprice"
                        } else {
                            findViewById<TextView>(R.id.create_direct_tip).text = "您已设置金额：$price"
                        }
                    }
                }
            }
        }
    }

    //处理退出的弹框
    fun doBackClick() {
        // Leaves without asking only when every field still has its default: topic, time and cover
        // empty, no outline, form 1 and type 1. For example, tapping only the PPT row sets form to
        // 2, and that is enough to show the confirm popup.
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.zhuti_name).text.toString().trim()) &&
            TextUtils.isEmpty(findViewById<TextView>(R.id.time_name).text.toString().trim()) &&
            TextUtils.isEmpty(previewurl)
        ) {
            if (mIntroData.isNotEmpty() || form != 1) {
                ConfirmPopup().show(this)
            } else if (type != 1) {
                ConfirmPopup().show(this)
            } else {
                finish()
            }
        } else {
            ConfirmPopup().show(this)
        }
    }

    /**
     * Sends the system back key through the same check as the title-bar back button, so unsaved
     * input is never dropped without the popup.
     */
    override fun onBackPressed() {
        doBackClick()
    }
}
