/*
 * Collects a user's real name, ID number and photos of both sides of an ID card, uploads the
 * photos and submits an electronic signing request. onCreate wires every click to onClick, reads
 * the "status" and "url" extras, and either shows the contract layout directly or loads prefill
 * data through initData. A photo follows one path: request code 101 (front) or 100 (back) goes
 * from requestCameraPermission through openCamera, which records the local path, to
 * CameraActivity, onCameraResult and getToken, which uploads the file and stores the returned URL.
 * commit sends the entered text plus both stored URLs, so both uploads must finish before
 * submitting.
 */
package com.dalronia.carrytreasure.activity.wallet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.core.content.FileProvider
import com.gamerole.orcameralib.CameraActivity
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.wallet.ElecContract
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.saleshelper.R
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import unnamed.ClickUtils
import unnamed.ClickableColorSpan
import unnamed.ApiConfig
import unnamed.JsonParser
import unnamed.StringUtils
import unnamed.ViewUtils
import unnamed.ServerApi
import unnamed.DensityUtil
import unnamed.ImageStore
import unnamed.ImageLoader
import unnamed.ResponseCallback
import unnamed.ActivityLauncher
import unnamed.PermissionHelper
import unnamed.UploadResult
import unnamed.KeyboardUtils
import unnamed.QiniuUploader
import unnamed.ToastUtils

class ElectronicContractActivity : BaseActivity(), View.OnClickListener {
    // 是否已勾选同意服务协议
    private var protocolAgreed = false
    /**
     * An empty value means no front photo is uploaded yet. Tapping the image opens the camera only
     * while it is empty, and the delete button resets it.
     */
    private var frontImageUrl: String? = ""
    /**
     * Set in openCamera before the camera starts and read back in onCameraResult and getToken, so
     * it must outlive the round trip to CameraActivity.
     */
    private var frontImagePath: String? = ""
    private var backImageUrl: String? = ""
    private var backImagePath: String? = ""

    /**
     * Taken from the launching intent; "Y" shows the contract layout without loading anything.
     */
    var status: String? = ""
    /**
     * May be relative; openH5Page prefixes the API base URL when it does not start with "http".
     */
    var url: String? = ""

    override fun onClick(v: View?) {
        // Rapid repeated taps are dropped before any branch runs.
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.sfz_delete_1 -> { // 删除
                KeyboardUtils.hideKeyboard(this)
                findViewById<ImageView>(R.id.sfz_delete_1).visibility = View.GONE
                frontImageUrl = ""
                findViewById<ImageView>(R.id.qianyue_sfz_1).setImageResource(R.mipmap.qianyue_sfz1)
            }
            R.id.sfz_delete_2 -> { // 删除
                KeyboardUtils.hideKeyboard(this)
                findViewById<ImageView>(R.id.sfz_delete_2).visibility = View.GONE
                backImageUrl = ""
                findViewById<ImageView>(R.id.qianyue_sfz_2).setImageResource(R.mipmap.qianyue_sfz2)
            }
            R.id.qianyue_sfz_1 -> { // 拍照
                KeyboardUtils.hideKeyboard(this)
                // Once a photo is uploaded, tapping the image does nothing until the delete button
                // clears the URL.
                if (!StringUtils.isEmptyOrNull(frontImageUrl)) {
                    return
                }
                // Code 101 marks the front side; the same code travels through openCamera and
                // onCameraResult to choose the field and upload type.
                requestCameraPermission(101)
            }
            R.id.qianyue_sfz_2 -> { // 拍照
                KeyboardUtils.hideKeyboard(this)
                if (!StringUtils.isEmptyOrNull(backImageUrl)) {
                    return
                }
                requestCameraPermission(100)
            }
            R.id.protocol_btn -> {
                // Each tap flips the flag, and the icon is picked from the new value:
                // chexian_choose when agreed, yigou_finish otherwise.
                protocolAgreed = !protocolAgreed
                val img = if (protocolAgreed) {
                    R.drawable.chexian_choose
                } else {
                    R.mipmap.yigou_finish
                }
                findViewById<ImageView>(R.id.protocol_btn).setImageResource(img)
            }
            R.id.signstatus_btn -> finish()
            R.id.electronic_commit_btn -> {
                // Checks run in order and stop at the first failure with a toast: name, ID number
                // present, ID number format, front URL, back URL, then the agreement flag.
                if (StringUtils.isEmptyOrNull(findViewById<EditText>(R.id.name_tv).text.toString().trim())) {
                    ToastUtils.show("请输入真实姓名")
                } else if (StringUtils.isEmptyOrNull(findViewById<EditText>(R.id.idcard_tv).text.toString().trim())) {
                    ToastUtils.show("请输入身份证号")
                } else if (!StringUtils.isIdCard(findViewById<EditText>(R.id.idcard_tv).text.toString().trim())) {
                    ToastUtils.show("请输入正确的身份证号")
                } else if (StringUtils.isEmptyOrNull(frontImageUrl)) {
                    ToastUtils.show("请选择身份证正面照片")
                } else if (StringUtils.isEmptyOrNull(backImageUrl)) {
                    ToastUtils.show("请选择身份证背面照片")
                } else {
                    if (!protocolAgreed) {
                        ToastUtils.show("签约需同意并接受服务协议")
                        return
                    }
                    commit()
                }
            }
        }
    }

    private fun openH5Page(v: View?) {
        if (!StringUtils.isEmptyOrNull(url)) {
            // A check for "http" also matches "https" links, so only relative paths such as
            // "/page" get the base URL prepended.
            if (!url?.startsWith("http")!!) {
                url = ApiConfig.getBaseUrl() + url
            }
            AnkoInternals.internalStartActivity(
                this, BBWebActivity::class.java, arrayOf(
                    "title" to "h5page",
                    "url" to url
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electroniccontract)
        //设置点击事件
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.qianyue_sfz_1).setOnClickListener(this)
        findViewById<ImageView>(R.id.qianyue_sfz_2).setOnClickListener(this)
        findViewById<ImageView>(R.id.sfz_delete_1).setOnClickListener(this)
        findViewById<ImageView>(R.id.sfz_delete_2).setOnClickListener(this)
        findViewById<ImageView>(R.id.protocol_btn).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.electronic_commit_btn).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.signstatus_btn).setOnClickListener(this)

        findViewById<EditText>(R.id.name_tv).addTextChangedListener(NameLengthWatcher())

        findViewById<TextView>(R.id.title_tv).text = "电子签约"

        // Either extra may be absent and left null, which the status check treats like a missing
        // value.
        status = intent?.getStringExtra("status")
        url = intent?.getStringExtra("url")

        val listener = View.OnClickListener {
            openH5Page(it)
        }

        // 处理高亮服务协议
        val htstr = findViewById<TextView>(R.id.tixian_protocol).text.toString().trim()
        val spannable = SpannableString(htstr)

        // The span starts one character after the first "受" and covers four characters; if "受"
        // sits at index 5, characters 6 to 9 become clickable and open the H5 page.
        val index1 = htstr.indexOf("受") + 1
        spannable.setSpan(
            ClickableColorSpan(listener, "#497FF6", true),
            index1, index1 + 4,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tixian_protocol).text = spannable
        findViewById<TextView>(R.id.tixian_protocol).movementMethod = LinkMovementMethod.getInstance()


        // 获取页面数据
        if (!StringUtils.isEmptyOrNull(status) && "Y" == status) {
            findViewById<ScrollView>(R.id.no_contract).visibility = View.GONE
            findViewById<LinearLayout>(R.id.contract_layout).visibility = View.VISIBLE
        }else{
            findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
            initData()
        }
    }


    /**
     * Used as the error page's retry action, repeating the same state switch and request that
     * onCreate makes.
     */
    private fun retryLoad(v: View) {
        findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
        initData()
    }

    /**
     * 拍照完成后的回调
     */
    private fun onCameraResult(requestCode: Int, result: ActivityResult) {
        // A cancelled or failed capture uploads nothing, although the path set in openCamera stays
        // assigned.
        if (RESULT_OK != result.resultCode) return
        when (requestCode) {
            // The back side is uploaded as type "negative" and the front as "positive"; getToken
            // uses that type to pick which fields and views to update.
            100 -> {
                getToken(backImagePath, "negative")
            }
            101 -> {
                getToken(frontImagePath, "positive")
            }
        }
    }


    /**
     * 上传身份证照片
     */
    fun getToken(path: String?, type: String?) {
        showLoadingDialog()
        // The object key has the form v2/shenfenzheng/<yyyyMMdd>/<random UUID><current
        // millis>.jpg, so repeated uploads on the same day never reuse a key.
        var sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        val dataStr = sdf.format(Date(System.currentTimeMillis()))
        val fileName = "v2/shenfenzheng/" + dataStr + "/" + UUID.randomUUID() + System.currentTimeMillis() + ".jpg"
        QiniuUploader.upload(
            this, "4", false,
            0, "image", path!!, fileName, 0, 0, object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    cancelLoadingDialog()
                    if (!StringUtils.isEmptyOrNull(response)) {
                        val result = JsonParser.fromJson(response, UploadResult::class.java)
                        // Any type other than "positive" is handled as the back side.
                        if ("positive" == type) {
                            frontImageUrl = result?.getUrl()
                            findViewById<ImageView>(R.id.sfz_delete_1).visibility = View.VISIBLE
                            showIdCardImage(frontImageUrl, findViewById<ImageView>(R.id.qianyue_sfz_1))
                            // After a successful upload the local capture is deleted and the
                            // thumbnail comes from the remote URL; a failed delete is only
                            // printed.
                            try {
                                var file = File(frontImagePath!!)
                                if (file.exists()) {
                                    file.delete()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            backImageUrl = result?.getUrl()
                            findViewById<ImageView>(R.id.sfz_delete_2).visibility = View.VISIBLE
                            showIdCardImage(backImageUrl, findViewById<ImageView>(R.id.qianyue_sfz_2))
                            try {
                                var file = File(backImagePath!!)
                                if (file.exists()) {
                                    file.delete()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        // An empty response body counts as a failed upload, and the stored URL
                        // keeps its previous value.
                        ToastUtils.show("上传身份证照片出错，请重新选择并上传")
                    }
                }

                override fun onFailure(response: String?) {
                    cancelLoadingDialog()
                    ToastUtils.show("上传身份证照片出错，请重新选择并上传")
                }
            }
        )
    }

    fun showIdCardImage(url: String?, img: ImageView) {
        // Strings starting with "http" load from the network; anything else is treated as a local
        // file path.
        if (url?.startsWith("http")!!) {
            // 网络图片
            ImageLoader.loadRoundImage(
                url, R.color.color_f8f8f8, DensityUtil.dip2px(this@ElectronicContractActivity, 10f),
                DensityUtil.dip2px(this@ElectronicContractActivity, 215f),
                DensityUtil.dip2px(this@ElectronicContractActivity, 130f), img
            )
        } else {
            // 本地图片
            var file = File(url!!)
            if (!file.exists()) {
                ToastUtils.show("图片路径有误")
                return
            }
            // From API 24 the file must be exposed through the FileProvider authority as a content
            // URI; older versions take a plain file URI.
            var uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                FileProvider.getUriForFile(
                    this,
                    "com.dalronia.saleshelper.FileProvider", file
                )
            } else {
                //如果SDK版本<24，即：Build.VERSION.SDK_INT < 24
                Uri.fromFile(file)
            }
            // Both branches draw a 215 by 130 dp image with 10 dp rounded corners over a
            // color_f8f8f8 placeholder.
            ImageLoader.loadRoundImage(
                uri, R.color.color_f8f8f8, DensityUtil.dip2px(this@ElectronicContractActivity, 10f),
                DensityUtil.dip2px(this@ElectronicContractActivity, 215f),
                DensityUtil.dip2px(this@ElectronicContractActivity, 130f), img
            )
        }
    }

    fun commit() {
        showLoadingDialog()
        // The request body combines the trimmed text fields with both uploaded photo URLs.
        var job = JSONObject()
        job.put("userid", getUserid())
        job.put("name", findViewById<EditText>(R.id.name_tv).text.toString().trim())
        job.put("certificateno", findViewById<EditText>(R.id.idcard_tv).text.toString().trim())
        job.put("certificateimage", frontImageUrl)
        job.put("certificateimagebackground", backImageUrl)
        ServerApi.postSignedAction("livenew-113", this, job.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                cancelLoadingDialog()
                if (!StringUtils.isEmptyOrNull(response)) {
                    var bean = JsonParser.fromJson(response, BaseInfo::class.java)
                    // A status of "0" means accepted: the caller receives RESULT_OK and the screen
                    // closes. Any other status shows the server message, if present, and leaves
                    // the form open.
                    if ("0" == bean?.status) {
                        ToastUtils.show("申请已提交")
                        var intent = Intent()
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        bean?.msg?.let { ToastUtils.show(it) }
                    }
                } else {
                    ToastUtils.show("提交失败")
                }
            }

            override fun onFailure(response: String?) {
                cancelLoadingDialog()
                ToastUtils.show("提交失败")
            }
        })
    }

    fun initData() {
        var job = JSONObject()
        job.put("userid", getUserid())
        ServerApi.postSignedAction("livenew-112", this, job.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                // The view leaves state 3 as soon as any response arrives; setErrorPage then
                // replaces it whenever the data cannot be used.
                findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                if (!StringUtils.isEmptyOrNull(response)) {
                    var bean = JsonParser.fromJson(response, ElecContract::class.java)
                    if ("0" == bean?.status) {
                        // Each prefilled field places the cursor after its text; the selection is
                        // set only for non-empty values.
                        findViewById<EditText>(R.id.name_tv).setText(bean?.name)
                        if (!StringUtils.isEmptyOrNull(bean?.name)) {
                            findViewById<EditText>(R.id.name_tv).setSelection(bean?.name?.length!!)
                        }
                        findViewById<EditText>(R.id.idcard_tv).setText(bean?.certificateno)
                        if (!StringUtils.isEmptyOrNull(bean?.certificateno)) {
                            findViewById<EditText>(R.id.idcard_tv).setSelection(bean?.certificateno?.length!!)
                        }
                    } else {
                        bean?.msg?.let { ToastUtils.show(it) }
                        setErrorPage()
                    }
                } else {
                    setErrorPage()
                }
            }

            override fun onFailure(response: String?) {
                setErrorPage()
            }
        })
    }

    /**
     * 请求摄像头权限
     */
    fun requestCameraPermission(requestCode: Int) {
        // The camera opens only when every requested permission is granted; otherwise a toast asks
        // for permission and nothing else happens.
        PermissionHelper.requestCamera(this, object : PermissionHelper.ResultCallback {
            override fun onResult(allPermissionsGranted: Boolean) {
                if (allPermissionsGranted) {
                    openCamera(requestCode)
                } else {
                    ToastUtils.show("请允许相关权限")
                }
            }
        })
    }

    fun openCamera(requestCode: Int) {
        //把拍摄的图片保存到本地
        val target = File(ImageStore.getPicturesDirectory(this))
        // The pictures directory is created on first use so the output file can be made inside it.
        if (!target.exists()) {
            target.mkdirs()
        }
        // The name uses a second-resolution timestamp, e.g. osc_crop_<yyyyMMddHHmmss>.jpg, so two
        // captures within the same second share a path.
        val picTime = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date())
        val localFile = ImageStore.getPicturesDirectory(this) + "osc_crop_" + picTime + ".jpg"
        var type = ""
        // The side decides both which path field is set and the contentType passed to
        // CameraActivity; any other code leaves both unset and sends an empty type.
        if (101 == requestCode) { //如果是正面，拍摄身份证的人像面
            frontImagePath = localFile
            type = "IDCardFront"
        } else if (100 == requestCode) {
            backImagePath = localFile
            type = "IDCardBack"
        }
        //为拍摄的图片创建一个文件
        val outputImage = File(localFile)
        if (!outputImage.exists()) {
            // The empty file is created before launch so the camera writes to a path that already
            // exists.
            outputImage.createNewFile()
        }
        val intent = Intent()
        intent.setClass(this, CameraActivity::class.java)
        intent.putExtra("outputFilePath", localFile)
        intent.putExtra("contentType", type)
        // The request code is captured by the lambda, not returned by the launcher, and is how
        // onCameraResult tells the two sides apart.
        ActivityLauncher.launchForResult(this, intent, null) { result: ActivityResult ->
            onCameraResult(requestCode, result)
        }
    }

    /**
     * Warns only and never shortens the text, so the toast repeats on every change while the name
     * is 20 or more characters long, e.g. when typing the 20th and each later character.
     */
    class NameLengthWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val length = s!!.length
            if (length >= 20) {
                ToastUtils.show("真实姓名最多20个字")
            }
        }
    }

    /**
     * The error page's retry action calls retryLoad, which switches back to state 3 and requests
     * the data again.
     */
    fun setErrorPage() {
        // 处理错误页面
        ViewUtils.showErrorPage(findViewById<MultiStateView>(R.id.multiStateView)) { retryLoad(it) }
    }
}
