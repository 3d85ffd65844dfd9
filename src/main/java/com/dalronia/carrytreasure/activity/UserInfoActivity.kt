/*
 * Shows and edits the signed-in user's profile as a list of UserInfo rows drawn by
 * UserInfoAdapter, loading it with the "uc-06" request and saving it with "uc-07". Two
 * UserRequestModel objects hold the profile: requestModel takes every edit, while
 * originalRequestModel keeps the loaded values, and leaving the screen compares the two to decide
 * whether to confirm discarding changes. Each picker writes the shown row value and the matching
 * requestModel field, then passes the whole list back to the adapter. A new avatar goes through
 * permission, picker, crop, upload and an update call in that order, and an EventBus subscription
 * refreshes the verification row, so registering in onCreate is paired with unregistering in
 * onDestroy.
 */
package com.dalronia.carrytreasure.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.FileProvider

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalronia.carrytreasure.activity.version7.ChooseCompanyActivity
import com.dalronia.carrytreasure.adapter.UserInfoAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Comp
import com.dalronia.carrytreasure.bean.PSN02Info
import com.dalronia.carrytreasure.bean.Province
import com.dalronia.carrytreasure.bean.UserInfo
import com.dalronia.carrytreasure.bean.UserRequestModel
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

import org.feezu.liuli.timeselector.TimeSelector
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ActivityLauncher
import unnamed.AppUtils
import unnamed.AreaDataUtils
import unnamed.BankChoicePopup
import unnamed.CityPickerPopup
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.DateUtil
import unnamed.HeadImageUpdater
import unnamed.ImFacade
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.MmkvHelper
import unnamed.PermissionHelper
import unnamed.PictureSelectorHelper
import unnamed.QiniuUploader
import unnamed.RecyclerViewBinder
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.SensitiveWordFilter
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UploadResult

/**
 * Acts as its own click listener for the back and save buttons and as the adapter's item listener,
 * so onClick and onItemClick receive every interaction on this screen.
 */
class UserInfoActivity : BaseActivity(), View.OnClickListener, ItemClickListener {
    private var adapter: UserInfoAdapter? = null
    /**
     * Stays null until area data is found in MMKV during onCreate; while it is null, tapping the
     * area row does nothing.
     */
    private var provinces: List<Province>? = null
    /**
     * Shared by the load path and the save path; a check result is treated as flagged when it
     * contains an "<mgc>" or "</mgc>" marker.
     */
    private var sensitiveWordChecker: SensitiveWordFilter? = null
    /**
     * Fixed choices for the annual premium popup; the chosen label is stored as it stands in
     * requestModel.insurancefeescale.
     */
    private val insuranceFeeOptions = arrayListOf(
        "10万以下",
        "10-30万",
        "30-60万",
        "60-100万",
        "100-200万",
        "200-500万",
        "500万以上"
    )
    /**
     * Rows are addressed by list position rather than by key, so inserting or reordering entries
     * changes which row each index in this class writes to: 0 is the bio, 2 the avatar, 3 the
     * nickname, 4 the phone and 6 the verification row.
     */
    private var userInfos = mutableListOf<UserInfo>(
        UserInfo(
            hint = "请编辑你的个人简介~", type = "4",
            maxLength = 100
        ),
        UserInfo(
            title = "基本资料", type = "5"
        ),
        UserInfo(
            key = "userhead", title = "头像",
            type = "7", showArrow = true
        ),
        UserInfo(
            key = "username", title = "昵称", hint = "请输入昵称",
            isRequired = true, type = "1", maxLength = 15, showArrow = true
        ),
        UserInfo(title = "手机号", isRequired = true, type = "8", showArrow = true),
        UserInfo(title = "实名认证", type = "5"),
        UserInfo(key = "attest", title = "认证状态", value = "未认证", type = "6")
    )
    /**
     * Holds the values that will be posted on save; every picker and the save button write into
     * this object.
     */
    private var requestModel: UserRequestModel? = UserRequestModel()
    /**
     * Snapshot of the loaded values; back navigation compares it to requestModel with ==, so the
     * result depends on UserRequestModel's equals.
     */
    private var originalRequestModel: UserRequestModel? = UserRequestModel()
    /**
     * Cached verification data, read from storage first and replaced by the server values once
     * "uc-06" answers; setAudit turns these two into the text of row 6.
     */
    private var realName: String? = ""
    private var auditStatus: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userinfo)
        EventBus.getDefault().register(this)
        findViewById<LinearLayout>(R.id.usercenter_back)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.saveInfo)?.setOnClickListener(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.apply {
            setPullRefreshEnabled(false)
            setRefreshing(false)
            setLoadingMoreEnabled(false)
            resetState()
        }
        adapter = UserInfoAdapter(this@UserInfoActivity, this)
        RecyclerViewBinder.bind(
            this@UserInfoActivity,
            findViewById<XRecyclerView?>(R.id.recycleview), adapter
        )
        // userid and sharedPreferences come from BaseActivity; the id is set before any request so
        // that it is part of the saved model.
        requestModel?.userid = userid
        realName = sharedPreferences.decodeString("realname", "")
        auditStatus = sharedPreferences.decodeString("auditstatus", "")
        // 初始化敏感词检查器
        sensitiveWordChecker = SensitiveWordFilter()
        // Runs one throwaway check on a background thread so that later checks on the main thread
        // run on an already used filter; shutdown still lets the queued task finish and only stops
        // new tasks from being accepted.
        val executor = Executors.newSingleThreadExecutor()
        try {
            executor.execute { sensitiveWordChecker?.check("初始化") }
        } finally {
            executor.shutdown()
        }
        // Area data is parsed only when the stored string is non-empty, which leaves provinces
        // null otherwise.
        val mmkv = MmkvHelper.getMmkv("Commonality")
        val result = mmkv?.decodeString("Common", "") ?: ""
        if (!StringUtils.isEmptyOrNull(result)) {
            provinces = AreaDataUtils.parseProvinces(result)
        }
        // Fills row 6 from the cached values right away, so the list has a verification value
        // before the network result replaces it.
        setAudit()
        initData()
    }

    /**
     * Posts the base parameters plus the app version and, on status "0", copies each profile field
     * into the rows and into both request models before redrawing the list.
     */
    fun initData() {
        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 3
        val postJsonObject = JsonParser.createBaseParams()
        postJsonObject.put("version", AppUtils.getVersionName(this))
        ServerApi.postSignedData("uc-06", this, postJsonObject.toString(), object :
            ResponseCallback {
            // The view state is reset as soon as any response arrives, so an empty body leaves the
            // old rows on screen without an error state.
            override fun onResponse(data: String?) {
                findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                if (!StringUtils.isEmptyOrNull(data)) {
                    val psn02Info = JsonParser.fromJson(data, PSN02Info::class.java)
                    if ("0" == psn02Info?.status) {
                        auditStatus = psn02Info.auditstatus
                        realName = psn02Info.realname
                        // These calls read storage with the fresh values as defaults, and their
                        // results are discarded.
                        sharedPreferences.decodeString("auditstatus", auditStatus)
                        sharedPreferences.decodeString("realname", realName)
                        // 更新requestModel和originalRequestModel
                        requestModel?.engagedyear = psn02Info.engagedyear
                        // A missing bio becomes "" in the row, while the model keeps the server
                        // value as it is.
                        if (!StringUtils.isEmptyOrNull(psn02Info.describe)) {
                            userInfos[0].value = psn02Info.describe
                        } else {
                            userInfos[0].value = ""
                        }
                        requestModel?.describe = psn02Info.describe
                        originalRequestModel?.describe = psn02Info.describe
                        userInfos[2].value = psn02Info.headurl
                        // A flagged nickname is shown as the placeholder text, yet the raw server
                        // name is still copied into both models.
                        if (!StringUtils.isEmptyOrNull(psn02Info.username)) {
                            // 对昵称进行敏感度检测
                            val checkResult = sensitiveWordChecker?.check(psn02Info.username)
                            // The same marker test is used on save, so a name that is flagged here
                            // is rejected again if the user saves it unchanged.
                            if (checkResult?.contains("<mgc>") == true || checkResult?.contains("</mgc>") == true) {
                                userInfos[3].value = "违规昵称"
                            } else {
                                userInfos[3].value = psn02Info.username
                            }
                        }
                        requestModel?.username = psn02Info.username
                        originalRequestModel?.username = psn02Info.username
                        var mobile = psn02Info.mobile
                        if (!StringUtils.isEmptyOrNull(mobile)) {
                            // Keeps the first three characters and everything from index 7 on, so
                            // 13812345678 becomes 138****5678; the value needs at least 7
                            // characters.
                            mobile = mobile?.substring(0, 3) + "****" + mobile?.substring(7)
                            userInfos[4].value = mobile
                        }
                        // The company fields go to requestModel, while originalRequestModel
                        // receives only name and code, and compdes is not copied to it.
                        requestModel?.compname = psn02Info.compname
                        requestModel?.compcode = psn02Info.compcode
                        requestModel?.compdes = psn02Info.compdes
                        originalRequestModel?.compname = psn02Info.compname
                        originalRequestModel?.compcode = psn02Info.compcode
                        requestModel?.job = psn02Info.job
                        originalRequestModel?.job = psn02Info.job
                        requestModel?.workingyears = psn02Info.workingyears
                        originalRequestModel?.workingyears = psn02Info.workingyears
                        requestModel?.province = psn02Info.province
                        originalRequestModel?.province = psn02Info.province
                        requestModel?.city = psn02Info.city
                        originalRequestModel?.city = psn02Info.city
                        requestModel?.birthday = psn02Info.birthday
                        originalRequestModel?.birthday = psn02Info.birthday
                        requestModel?.ifhead = psn02Info.ifhead
                        originalRequestModel?.ifhead = psn02Info.ifhead
                        requestModel?.teamsize = psn02Info.teamsize
                        originalRequestModel?.teamsize = psn02Info.teamsize
                        requestModel?.customersource = psn02Info.customersource
                        originalRequestModel?.customersource = psn02Info.customersource
                        requestModel?.insurancefeescale = psn02Info.insurancefeescale
                        originalRequestModel?.insurancefeescale = psn02Info.insurancefeescale
                        requestModel?.receptioncustomernum = psn02Info.receptioncustomernum
                        originalRequestModel?.receptioncustomernum = psn02Info.receptioncustomernum
                        requestModel?.ifmdrt = psn02Info.ifmdrt
                        originalRequestModel?.ifmdrt = psn02Info.ifmdrt
                        // setAudit runs only after auditStatus and realName are replaced, and
                        // setData comes last so a single refresh shows all of the changes.
                        setAudit()
                        adapter?.setData(userInfos)
                    } else {
                        // A non-"0" status switches the error state and shows the server message
                        // only when one is present.
                        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 1
                        psn02Info?.msg?.let { ToastUtils.show(it) }
                    }
                }
            }

            // Network failure shows the error state without touching the rows already loaded.
            override fun onError(error: String?) {
                findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 1
                ToastUtils.show("数据错误")
            }

        })
    }

    /**
     * Only status "Y" shows a name; a name with more than one character keeps all but its first,
     * so a two-character name "AB" shows as "*B", while a one-character name is shown unmasked.
     */
    fun setAudit() {
        if ("Y" == auditStatus) {
            if (!StringUtils.isEmptyOrNull(realName)) {
                if ((realName?.length ?: 0) > 1) {
                    userInfos[6].value = "*" + realName?.substring(1)
                } else {
                    userInfos[6].value = realName
                }
            } else {
                userInfos[6].value = realName
            }
            // Both branches reset the title as well as the value, so the row switches cleanly when
            // the status changes in either direction.
            userInfos[6].title = "真实姓名"
        } else {
            userInfos[6].title = "认证状态"
            userInfos[6].value = "未认证"
        }
    }


    /**
     * The keyboard is hidden first so that an open text field does not stay over the confirm popup
     * or the loading dialog.
     */
    override fun onClick(v: View?) {
        KeyboardUtils.hideKeyboard(this)
        when (v?.id) {
            R.id.usercenter_back -> {
                // Same discard check as onBackPressed; the back button here and the system back
                // key behave alike.
                if (requestModel == originalRequestModel) {
                    finish()
                } else {
                    ConfirmPopup().show(
                        this,
                        "是否放弃本次修改？",
                        "",
                        true,
                        "确定",
                        true,
                        "取消",
                        object : ConfirmPopup.ConfirmCallback {
                            override fun onConfirm() {
                                finish()
                            }
                        }
                    )
                }
            }

            // Checks run in a fixed order and the first failure stops the save: bio words, empty
            // nickname, then nickname words.
            R.id.saveInfo -> {
                // Repeated taps within the click guard's window are dropped, so the request cannot
                // be sent twice from a double tap.
                if (ClickUtils.isFastClick()) return
                // 对用户的简介进行敏感度检测
                val describeResult = sensitiveWordChecker?.check(userInfos[0].value)
                // 对输入的昵称进行敏感度检测
                val namecheckResult = sensitiveWordChecker?.check(userInfos[3].value)
                // The toast lists the words the filter found, so the user can see what to remove.
                if (describeResult?.contains("<mgc>") == true || describeResult?.contains("</mgc>") == true) {
                    ToastUtils.show("简介包含敏感词" + sensitiveWordChecker?.getSensitiveWords(userInfos[0].value))
                } else if (StringUtils.isEmptyOrNull(userInfos[3].value)) {
                    ToastUtils.show("请输入昵称")
                } else if (namecheckResult?.contains("<mgc>") == true || namecheckResult?.contains("</mgc>") == true) {
                    ToastUtils.show("昵称包含敏感词" + sensitiveWordChecker?.getSensitiveWords(userInfos[3].value))
                } else {
                    // The text rows are copied into the model only here; picker rows were written
                    // into the model when they changed.
                    showLoadingDialog()
                    requestModel?.describe = userInfos[0].value
                    requestModel?.username = userInfos[3].value
                    // requestModel is created at construction and never set to null in this class,
                    // which is what the non-null assertion depends on.
                    val postJsonData = JsonParser.toJson(requestModel!!)
                    ServerApi.postSignedData("uc-07", this, postJsonData, object : ResponseCallback {
                        override fun onResponse(data: String?) {
                            cancelLoadingDialog()
                            if (StringUtils.isEmptyOrNull(data)) return
                            val baseInfo = JsonParser.fromJson(data, BaseInfo::class.java)
                            // On status "0", the refresh event goes out and the stored user name
                            // is updated before the screen closes; any other status only closes
                            // the loading dialog.
                            if ("0" == baseInfo?.status) {
                                ToastUtils.show("保存成功")
                                EventBus.getDefault().post(RefreshEvent2(true, "usercentersave"))
                                ServerApi.updateUserName(this@UserInfoActivity, requestModel?.username)
                                finish()
                            }
                        }

                        // The screen stays open on failure, so the edits are kept and the user can
                        // try again.
                        override fun onError(error: String?) {
                            cancelLoadingDialog()
                            ToastUtils.show("保存失败")
                        }

                    })
                }
            }
        }

    }

    /**
     * Passed as the birthday TimeSelector's final callback, which needs no action here.
     */
    private fun noOpBirthdayCallback() {}


    /**
     * Closes the loading dialog that getZoom opened and, for a non-empty url, updates the avatar
     * row and the chat profile with the current nickname.
     */
    fun setUserHeadimg(url: String) {
        cancelLoadingDialog()
        if (!StringUtils.isEmptyOrNull(url)) {
            userInfos[2].value = url
            ImFacade.core.updateSelfInfo(requestModel?.username, url)
            adapter?.setData(userInfos)
        }
    }

    /**
     * Chooses an action by the row's key; keys with no branch are ignored.
     */
    override fun onItemClick(position: Int, data: Any, view: View) {
        val info = data as UserInfo
        // The picker opens only after the permission request reports that access was granted.
        if ("userhead" == info.key) {
            PermissionHelper.requester.request(
                this@UserInfoActivity,
                object : PermissionHelper.ResultCallback {
                    override fun onResult(allow: Boolean) {
                        if (allow) {
                            PictureSelectorHelper.selectImage(
                                this@UserInfoActivity,
                                1,
                                false,
                                PictureSelectCallback(this@UserInfoActivity)
                            )
                        } else {
                            ToastUtils.show("请允许相关权限")
                        }
                    }
                })
        } else if ("company" == info.key) {
            // 前往选择所在公司
            val postIntent = Intent()
            postIntent.setClass(this@UserInfoActivity, ChooseCompanyActivity::class.java)
            postIntent.putExtra("compcode", requestModel?.compcode)
            // The result is used only when it is RESULT_OK with data holding a Comp extra; a
            // missing or different extra leaves the company unchanged.
            ActivityLauncher.startForResult(this, postIntent, null) { r ->
                if (RESULT_OK == r.resultCode && r.data != null) {
                    val postData = r.data
                    val comp: Comp? =
                        postData?.getSerializableExtra("comp") as? Comp
                    if (comp != null) {
                        userInfos[5].value = comp.compname
                        requestModel?.compname = comp.compname
                        requestModel?.compcode = comp.compcode
                        requestModel?.compdes = comp.compdes
                        adapter?.setData(userInfos)
                    }
                }
            }

        } else if ("workyears" == info.key) {
            // 保险从业时间
            val timeSelector = TimeSelector(this, { time ->
                // 在这里判断 time 是否大于当前时间
                val userInfoTime = DateUtil.toTimestamp(time, "yyyy-MM-dd")
                // Both sides are turned into day timestamps, so a date later today still counts as
                // today and is accepted.
                val currentTime =
                    DateUtil.toTimestamp(DateUtil.getCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd")

                // A future date shows a toast and returns, and nothing in the row or the model
                // changes.
                if (userInfoTime > currentTime) {
                    ToastUtils.show("所选日期大于当前日期")
                    return@TimeSelector
                } else {
                    // Work years are stored as year and month, for example 2015-06, matching the
                    // YM mode set below.
                    userInfos[7].value = DateUtil.formatDate(time, "yyyy-MM")
                    requestModel?.workingyears = DateUtil.formatDate(time, "yyyy-MM")
                    adapter?.setData(userInfos)
                }
            }, DateUtil.formatDate("1960-01-01 00:00", "yyyy-MM-dd HH:mm"), DateUtil.getCurrentDate("yyyy-MM-dd HH:mm"), { noOpWorkYearsCallback() })
            // The dialog is shown first and the default date is set afterward, from the stored
            // value or the current time.
            timeSelector.setTitle("保险从业时间")
            timeSelector.setCanceledOnTouchOutside(true)
            timeSelector.setMode(TimeSelector.MODE.YM)
            timeSelector.setIsLoop(false)
            timeSelector.show()

            // A stored "2015-06" becomes "2015-06-01 00:00" so it fits the full date pattern the
            // selector expects.
            val defaultDateString = if (StringUtils.isEmptyOrNull(requestModel?.workingyears)) {
                DateUtil.getCurrentDate("yyyy-MM-dd HH:mm")
            } else {
                DateUtil.formatDate(requestModel?.workingyears + "-01 00:00", "yyyy-MM-dd HH:mm")
            }
            timeSelector.setSelectedTime(defaultDateString)

        } else if ("area" == info.key) {
            // Without parsed area data, tapping the row does nothing at all.
            if (provinces != null) {
                var province = ""
                var city = ""
                // The row holds "province-city", so "A-B" preselects A and B in the popup.
                if (!StringUtils.isEmptyOrNull(userInfos[8].value)) {
                    province = userInfos[8].value?.split("-")?.get(0) ?: ""
                    city = userInfos[8].value?.split("-")?.get(1) ?: ""
                }
                // The popup reports names and codes: names go into the row text and codes into the
                // model.
                val popupChoiceComp = CityPickerPopup(
                    province,
                    city,
                    provinces,
                    R.layout.pop_choicearea,
                    this@UserInfoActivity
                ) { provinceName, cityName, provinceCode, cityCode, _ ->
                    userInfos[8].value = "$provinceName-$cityName"
                    requestModel?.province = provinceCode
                    requestModel?.city = cityCode
                    adapter?.setData(userInfos)

                }
                //模态框设置
                if (popupChoiceComp.isShowing) {
                    // The popup is created on each tap, so this branch decides only between
                    // closing and showing that new instance.
                    popupChoiceComp.dismiss()
                } else {
                    popupChoiceComp.showAtLocation(view, Gravity.BOTTOM, 0, 0)
                }

            }
        } else if ("birthday" == info.key) {
            // A row of type "8" is shown without this date picker.
            if ("8" == info.type) return
            // Same checks as the work-years picker, but with day precision and a range from 1940
            // to today.
            val timeSelector = TimeSelector(this, { time ->
                // 在这里判断 time 是否大于当前时间
                val userInfoTime = DateUtil.toTimestamp(time, "yyyy-MM-dd")
                val currentTime =
                    DateUtil.toTimestamp(DateUtil.getCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd")

                if (userInfoTime > currentTime) {
                    ToastUtils.show("所选日期大于当前日期")
                    return@TimeSelector
                } else {
                    userInfos[9].value = DateUtil.formatDate(time, "yyyy-MM-dd")
                    requestModel?.birthday = DateUtil.formatDate(time, "yyyy-MM-dd")
                    adapter?.setData(userInfos)
                }
            }, DateUtil.formatDate("1940-01-01 00:00", "yyyy-MM-dd HH:mm"), DateUtil.getCurrentDate("yyyy-MM-dd HH:mm"), { noOpBirthdayCallback() })
            timeSelector.setTitle("出生年份")
            timeSelector.setCanceledOnTouchOutside(true)
            timeSelector.setMode(TimeSelector.MODE.YMD)
            timeSelector.setIsLoop(false)
            timeSelector.show()
            val defaultDateString = if (StringUtils.isEmptyOrNull(requestModel?.birthday)) {
                DateUtil.getCurrentDate("yyyy-MM-dd HH:mm")
            } else {
                // A stored "1990-05-12" becomes "1990-05-12 00:00" to fit the selector's pattern.
                DateUtil.formatDate(requestModel?.birthday + " 00:00", "yyyy-MM-dd HH:mm")
            }
            timeSelector.setSelectedTime(defaultDateString)
        } else if ("ifhead" == info.key) {
            // The row's value is taken as chosen, and any value other than "Y" hides row 11 and
            // clears its text.
            requestModel?.ifhead = info.value
            userInfos[10].value = info.value
            // Only the row value is cleared here; requestModel.teamsize is left as it was.
            if ("Y" != info.value) {
                userInfos[11].ifHide = true
                userInfos[11].value = ""
            } else {
                userInfos[11].ifHide = false
            }
            adapter?.setData(userInfos)
        } else if ("teamsize" == info.key) {
            // The current model value is passed so the popup can preselect it, and the chosen
            // label replaces both the row and the model field.
            val customPopChoice = BankChoicePopup(
                "团队规模",
                requestModel?.teamsize, teamSizeOptions, R.layout.pop_choicearea, this
            ) { sType, sJob, _, _ ->
                userInfos[11].value = sType
                requestModel?.teamsize = sType
                adapter?.setData(userInfos)
            }
            //模态框设置
            if (customPopChoice.isShowing) {
                customPopChoice.dismiss()
            } else {
                customPopChoice.showAtLocation(view, Gravity.BOTTOM, 0, 0)
            }
        } else if ("customer" == info.key) {
            // Same flow as team size, storing the chosen source label.
            val customPopChoice = BankChoicePopup(
                "客户来源",
                requestModel?.customersource, customerSourceOptions, R.layout.pop_choicearea, this
            ) { sType, sJob, _, _ ->
                userInfos[12].value = sType
                requestModel?.customersource = sType
                adapter?.setData(userInfos)
            }
            //模态框设置
            if (customPopChoice.isShowing) {
                customPopChoice.dismiss()
            } else {
                customPopChoice.showAtLocation(view, Gravity.BOTTOM, 0, 0)
            }
        } else if ("insurance" == info.key) {
            // Same flow, using insuranceFeeOptions for the choices.
            val customPopChoice = BankChoicePopup(
                "年度保费规模",
                requestModel?.insurancefeescale, insuranceFeeOptions, R.layout.pop_choicearea, this
            ) { sType, sJob, _, _ ->
                userInfos[13].value = sType
                requestModel?.insurancefeescale = sType
                adapter?.setData(userInfos)
            }
            //模态框设置
            if (customPopChoice.isShowing) {
                customPopChoice.dismiss()
            } else {
                customPopChoice.showAtLocation(view, Gravity.BOTTOM, 0, 0)
            }
        } else if ("acceptcustomer" == info.key) {
            // Same flow, storing the reception count range label.
            val customPopChoice = BankChoicePopup(
                "接待客户数量",
                requestModel?.receptioncustomernum, receptionCountOptions, R.layout.pop_choicearea, this
            ) { sType, sJob, _, _ ->
                userInfos[14].value = sType
                requestModel?.receptioncustomernum = sType
                adapter?.setData(userInfos)
            }
            //模态框设置
            if (customPopChoice.isShowing) {
                customPopChoice.dismiss()
            } else {
                customPopChoice.showAtLocation(view, Gravity.BOTTOM, 0, 0)
            }
        } else if ("ifmdrt" == info.key) {
            // Like the ifhead branch, but no other row depends on this value.
            requestModel?.ifmdrt = info.value
            userInfos[15].value = info.value
            adapter?.setData(userInfos)
        } else if ("attest" == info.key) {
            // Passes the current status; a later "attest" event refreshes this screen through the
            // attest method.
            startActivity<AttesteActivity>("auditstatus" to auditStatus)
        }
    }

    /**
     * Property initializers run when the activity is constructed, so these lists exist before any
     * click can reach onItemClick even though they are declared below it.
     */
    private val teamSizeOptions = listOf(
        "10人以下",
        "10-50人",
        "50-100人",
        "100-200人",
        "200-500人",
        "500人以上"
    )

    /**
     * Passed as the work-years TimeSelector's final callback, which needs no action here.
     */
    private fun noOpWorkYearsCallback() {}

    private val receptionCountOptions = listOf(
        "小于30人",
        "30-60人",
        "60-100人",
        "100-200人",
        "200-500人",
        "500人以上"
    )

    /**
     * An unchanged model exits at once; otherwise the same confirm popup as the back button
     * appears and only finishes when confirmed.
     */
    override fun onBackPressed() {
        if (requestModel != originalRequestModel) {
            ConfirmPopup().show(
                this,
                "是否放弃本次修改？",
                "",
                true,
                "确定",
                true,
                "取消",
                object : ConfirmPopup.ConfirmCallback {
                    override fun onConfirm() {
                        finish()
                    }
                }
            )
        } else {
            super.onBackPressed()
        }
    }


    private val customerSourceOptions = listOf(
        "线上",
        "线下",
        "线上及线下"
    )


    /**
     * Static nested class holding the activity so the picker can pass its result back through
     * getZoom.
     */
    private class PictureSelectCallback(private val activity: UserInfoActivity) :
        OnResultCallbackListener<LocalMedia> {
        override fun onCancel() {}

        override fun onResult(result: ArrayList<LocalMedia>) {
            // Only the first chosen item is used, which matches a single-image picker.
            if (result.isEmpty()) return
            // 处理返回的图片数据
            val src = result[0].realPath
            val picPath = src.replace("file://".toRegex(), "")
            val fileImg = File(picPath)
            val imageUri: Uri
            // From Android 7 on, a content URI from this FileProvider authority is required to
            // share a file with another app; older versions use the plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(
                    activity,
                    "com.dalronia.saleshelper.FileProvider",
                    fileImg
                )
                activity.getZoom(imageUri)
            } else {
                imageUri = Uri.fromFile(fileImg)
                activity.getZoom(imageUri)
            }

        }

    }

    /**
     * The crop output path is fixed before the crop screen opens, and the upload later reads the
     * image from that same path.
     */
    fun getZoom(uri: Uri) {
        val path = QiniuUploader.getCropOutputPath(this, uri)
        ActivityLauncher.startForResult(this, QiniuUploader.buildCropIntent(this, path, uri), null) { result ->
            if (RESULT_OK == result.resultCode && result.data != null) {
                if (!StringUtils.isEmptyOrNull(path)) {
                    showLoadingDialog()
                    // The extension is taken from the last dot, so "a.jpg" keeps ".jpg".
                    val regix = path.substring(path.lastIndexOf("."))
                    val formatter = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                    val now = Date()
                    val signDate = formatter.format(now)
                    val strRandom = System.currentTimeMillis()
                    // The key combines today's date and the current milliseconds, giving a
                    // headimg/yyyyMMdd/millis.ext shape that differs for uploads made at different
                    // moments.
                    val keyname = "headimg/$signDate/$strRandom$regix"
                    QiniuUploader.upload(
                        this,
                        "4",
                        false,
                        0, "image", path, keyname, 0, 0,
                        object : ResponseCallback {
                            override fun onResponse(data: String) {
                                cancelLoadingDialog()
                                // A response that fails to parse reports an upload failure; a
                                // parsed result with an empty url silently does nothing.
                                val uploadResult = JsonParser.fromJson(data, UploadResult::class.java)
                                if (uploadResult == null) {
                                    ToastUtils.show("头像上传失败，请重新选择")
                                    return
                                }
                                val qnheadUrl = uploadResult.url
                                // The uploaded url and the user id are sent as a JSON body to
                                // HeadImageUpdater.
                                if (!StringUtils.isEmptyOrNull(qnheadUrl)) {
                                    val dataObject = JSONObject()
                                    dataObject.put("userId", userid)
                                    dataObject.put("qnheadUrl", qnheadUrl)
                                    HeadImageUpdater.update(this@UserInfoActivity, dataObject.toString())
                                }
                            }

                            override fun onError(error: String) {
                                cancelLoadingDialog()
                                ToastUtils.show("头像上传失败，请重新选择")
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Runs on the main thread, so it can update the adapter directly; event types other than
     * "attest" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun attest(event: RefreshEvent2) {
        if ("attest" == event.type) {
            realName = sharedPreferences.decodeString("realname", "")
            auditStatus = sharedPreferences.decodeString("auditstatus", "")
            setAudit()
            adapter?.setData(userInfos)
        }
    }

    /**
     * Unregistering before super pairs with the register call in onCreate, so EventBus drops its
     * reference to this activity when it is destroyed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun saveUserName(name: String?) {}


}
