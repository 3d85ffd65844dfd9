/*
 * Lets the user edit a business card passed in as the "model" intent extra, then send the edited
 * fields to the server. init reads that model and starts fetching background choices, and initData
 * fills the views from it. A chosen background is saved to the server at once. A WeChat QR image
 * is picked from the album, cropped, uploaded and shown, and its URL is held in userWxQrUrl.
 * saveCard later posts userWxQrUrl with the name, head URL and intro text, then posts a
 * RefreshEvent2 tagged "cardEdit" and closes the screen.
 */
package com.dalronia.carrytreasure.activity

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.core.content.FileProvider
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.informations.CardBgListInfo
import com.dalronia.carrytreasure.bean.informations.CardModel
import com.dalronia.saleshelper.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.ActivityLauncher
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.MenuPopupWindow
import unnamed.PictureSelectorHelper
import unnamed.QiniuUploader
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UploadResult
import unnamed.ViewUtils
import unnamed.ImageSaver

class CardEditActivity : MyBaseActivity(), View.OnClickListener {
    /**
     * Filled by init from the intent extra and read by initData. applyBgPic updates its bgpic in
     * place, so the background dialog opens with the last chosen image.
     */
    var model: CardModel? = null
    var menuWindow: MenuPopupWindow? = null
    private var imageUri: Uri? = null
    /**
     * Set by startCrop and read with !! by getToken, so an upload only works after a crop has been
     * started through startCrop.
     */
    private var imagePath: String? = null
    var cardBgListInfo: CardBgListInfo? = null
    /**
     * Stays null until reads-29 answers with status "0". The change-background click treats null
     * and an empty list the same way.
     */
    var bglist: MutableList<String>? = null
    /**
     * Copied from model.headurl in initData and sent unchanged by saveCard, because nothing on
     * this screen replaces it.
     */
    var userHeadImageUrl: String? = ""
    /**
     * Starts as model.wechaturl and is overwritten only after a successful QR upload in getToken.
     */
    var userWxQrUrl: String? = ""
    private var pendingIndex: Int? = 0

    /**
     * Only warns about length and never shortens the text. A toast appears on every change while
     * the text is 300 characters or longer.
     */
    class IntroLengthWatcher : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // For example, typing the 300th character shows the toast, and so does each later edit
            // that keeps the length at 300 or more, while 299 characters show nothing.
            if (s?.toString()?.length!! >= 300) {
                ToastUtils.show("个人简介最多300字")
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    /** 点击简介输入框时恢复可编辑 */
    private fun focusSubEditText(view: View) {
        ViewUtils.setEditable(findViewById(R.id.card_edit_sub), true)
        KeyboardUtils.showKeyboard(findViewById(R.id.card_edit_sub))
    }

    /**
     * Shows the chosen image with the same corner radius and size as initData uses, and saves it
     * right away through saveBgPic. saveCard sends no bgpic field, so this call is what stores the
     * new background.
     */
    private fun applyBgPic(url: String?) {
        ImageLoader.loadRoundImage(
            url,
            R.color.background,
            DensityUtil.dp2px(this, 5F),
            DensityUtil.dp2px(this, 30F),
            DensityUtil.dp2px(this, 30F),
            findViewById(R.id.card_edit_bg)
        )
        model?.bgpic = url
        saveBgPic(url)
    }

    private fun onCropResult(result: ActivityResult) {
        // A cancelled crop stops here: imagePath stays set, but nothing is uploaded and the QR
        // view keeps its old image.
        if (Activity.RESULT_OK != result.resultCode) return
        getToken()
    }

    /**
     * It is a nested class, not inner, so it holds no reference to the activity. On status "0" it
     * posts the refresh event without finishing the screen, and failures are silent.
     */
    class BgSaveCallback : ResponseCallback {
        override fun onFailure(string: String?) {}

        override fun onSuccess(string: String?) {
            if (StringUtils.isEmptyOrNull(string)) return

            val baseInfo = JsonParser.fromJson(string, BaseInfo::class.java)
            if ("0" == baseInfo?.status) {
                EventBus.getDefault().post(RefreshEvent2(true, "cardEdit"))
            } else {
                baseInfo?.msg?.let { ToastUtils.show(it) }
            }
        }
    }

    /**
     * Uploads the file at imagePath and shows the result as the QR image; despite its name, it
     * fetches no token itself. The loading dialog opened here is closed in both callbacks.
     */
    fun getToken() {
        showLoadingDialog()
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val currentDateAndTime = sdf.format(Date(System.currentTimeMillis()))
        // The key is "v2/wxqr/", then the day as yyyyMMdd, then a random UUID followed by the
        // current millis and ".jpg". Uploads on the same day share a folder, but the UUID keeps
        // their names apart.
        val key = "v2/wxqr/$currentDateAndTime/${UUID.randomUUID()}${System.currentTimeMillis()}.jpg"

        QiniuUploader.upload(
            this, "4",
            false,
            0,
            "image",
            imagePath!!,
            key,
            0, 0,
            object : ResponseCallback {
                override fun onSuccess(string: String?) {
                    val uploadResult = JsonParser.fromJson(string, UploadResult::class.java)
                    cancelLoadingDialog()
                    // A reply that cannot be parsed counts as a failure, and userWxQrUrl keeps its
                    // previous value.
                    if (uploadResult == null) {
                        ToastUtils.show("上传二维码出错，请重新选择并上传")
                    } else {
                        // This is the only place the QR URL changes, so saveCard sends the new
                        // upload from here on.
                        userWxQrUrl = uploadResult.url()
                        showWxQr(userWxQrUrl)
                    }
                }

                override fun onFailure(string: String?) {
                    cancelLoadingDialog()
                    ToastUtils.show("上传二维码出错，请重新选择并上传")
                }
            })
    }


    override fun requestGetData(requestType: Int, response: String?) {}

    override fun requestFaile(requestType: Int, msg: String?) {}

    /**
     * Must run before initData, because only this method reads model. loadBgList returns
     * asynchronously, so a background click before its reply arrives shows the "no backgrounds"
     * toast.
     */
    override fun init() {
        findViewById<TextView>(R.id.title_tv)?.setText("编辑名片")
        val intent = intent
        model = intent?.getSerializableExtra("model") as CardModel
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.card_edit_save)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.wxqr_layout)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.change_bg_layout)?.setOnClickListener(this)
        findViewById<EditText>(R.id.card_edit_sub)?.addTextChangedListener(IntroLengthWatcher())
        loadBgList()
    }

    /**
     * If model is null, it shows a toast and finishes the screen. Otherwise the intro field starts
     * read-only and becomes editable through focusSubEditText when tapped.
     */
    override fun initData() {
        if (model != null) {
            userHeadImageUrl = model?.headurl
            userWxQrUrl = model?.wechaturl
            ImageLoader.loadCircleImage(
                userHeadImageUrl,
                R.drawable.user_card_head,
                DensityUtil.dp2px(this, 50f),
                DensityUtil.dp2px(this, 50f),
                findViewById<ImageView>(R.id.card_edit_headImage)
            )
            findViewById<TextView>(R.id.card_edit_name)?.setText(model?.username)
            findViewById<TextView>(R.id.card_edit_mobile)?.setText(model?.mobile)
            findViewById<EditText>(R.id.card_edit_sub)
                ?.setText(Editable.Factory.getInstance().newEditable(model?.introduce))
            // 初始状态不可编辑
            ViewUtils.setEditable(findViewById(R.id.card_edit_sub), false)
            // 点击简介时开启编辑
            findViewById<EditText>(R.id.card_edit_sub)?.setOnClickListener { view -> focusSubEditText(view) }
            ImageLoader.loadRoundImage(
                model?.bgpic,
                R.color.background,
                DensityUtil.dp2px(this, 5F),
                DensityUtil.dp2px(this, 30F),
                DensityUtil.dp2px(this, 30F),
                findViewById<ImageView>(R.id.card_edit_bg)
            )
            // Shows the placeholder text instead of the image when wechaturl is empty or null.
            showWxQr(model?.wechaturl)
        } else {
            ToastUtils.show("数据为空")
            finish()
        }
    }

    /**
     * Posts the userid to "reads-29". On any other status, an empty reply or a network failure,
     * bglist stays as it was.
     */
    private fun loadBgList() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        ServerApi.postSignedOption(
            "reads-29",
            this,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    if (StringUtils.isEmptyOrNull(result)) return
                    cardBgListInfo = JsonParser.fromJson(result, CardBgListInfo::class.java)
                    if ("0" == cardBgListInfo?.status) {
                        bglist = cardBgListInfo?.bglist?.toMutableList()
                    }
                }

                override fun onFailure(err: String?) {}
            })
    }

    /**
     * Stores only the background; the rest of the card is sent by saveCard.
     */
    private fun saveBgPic(bgurl: String?) {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("bgpic", bgurl)
        ServerApi.postSignedOption("reads-30", this, jsonObject.toString(), BgSaveCallback())
    }

    override fun onClick(v: View?) {
        // The keyboard is hidden for every click, even ones that isFastClick then drops.
        KeyboardUtils.hideKeyboard(this)
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.change_bg_layout -> {
                if (bglist == null || bglist?.size == 0) {
                    ToastUtils.show("暂无背景图")
                } else {
                    val current = model?.bgpic
                    ImageSaver.showBgSelectDialog(this, current, bglist) { selectedUrl ->
                        applyBgPic(selectedUrl)
                    }
                }
            }

            R.id.card_edit_save -> saveCard()

            R.id.wxqr_layout -> {
                // Opens the album for one image and turns its path into a Uri for startCrop. On
                // Android N and later, a FileProvider Uri is used, whose authority must match a
                // provider the app declares.
                PictureSelectorHelper.openAlbum(this, 1, false, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        if (result.isNullOrEmpty()) return
                        // 处理图片路径
                        var imagePath = result[0].realPath
                        imagePath = imagePath.replace(Regex("file://"), "")

                        val file = File(imagePath)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            startCrop(
                                FileProvider.getUriForFile(
                                    this@CardEditActivity,
                                    "com.dalronia.saleshelper.FileProvider",
                                    file
                                )
                            )
                        } else {
                            startCrop(Uri.fromFile(file))
                        }
                    }

                    override fun onCancel() {

                    }
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_cardedit)
    }

    /**
     * Sends the name, head URL, an empty wechatno, the current QR URL and the intro to "reads-28".
     * Only status "0" posts the refresh event and finishes the screen. Any other status shows the
     * server message, an empty reply shows a save-failed toast, and a network failure leaves the
     * screen as it is.
     */
    private fun saveCard() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("username", findViewById<TextView>(R.id.card_edit_name)?.text?.toString())
        jsonObject.put("headurl", userHeadImageUrl)
        jsonObject.put("wechatno", "")
        // Sends userWxQrUrl, which starts as the model's existing wechaturl and is replaced by a
        // new upload.
        jsonObject.put("wechaturl", userWxQrUrl)
        jsonObject.put("introduce", findViewById<EditText>(R.id.card_edit_sub)?.text?.toString())
        ServerApi.postSignedOption(
            "reads-28",
            this,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    if (StringUtils.isEmptyOrNull(result)) {
                        ToastUtils.show("保存失败")
                        return
                    }
                    val baseInfo = JsonParser.fromJson(result, BaseInfo::class.java)
                    if ("0" == baseInfo?.status) {
                        // Carries the same "cardEdit" tag as BgSaveCallback, set here through
                        // setTag instead of the constructor.
                        val event = RefreshEvent2(true)
                        event.setTag("cardEdit")
                        EventBus.getDefault().post(event)
                        finish()
                    } else {
                        baseInfo?.msg?.let { ToastUtils.show(it) }
                    }
                }

                override fun onFailure(err: String?) {}
            })
    }

    /**
     * Switches between the upload prompt and the QR image, so exactly one of them is visible after
     * each call.
     */
    private fun showWxQr(url: String?) {
        if (!StringUtils.isEmptyOrNull(url)) {
            findViewById<TextView>(R.id.upload_wxqr).visibility = View.GONE
            findViewById<ImageView>(R.id.card_edit_wxqr).visibility = View.VISIBLE
            ImageLoader.loadRoundImage(
                url, R.drawable.team_image_default,
                DensityUtil.dp2px(this, 4F),
                DensityUtil.dp2px(this, 40F),
                DensityUtil.dp2px(this, 40F),
                findViewById<ImageView>(R.id.card_edit_wxqr)
            )
        } else {
            findViewById<TextView>(R.id.upload_wxqr).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.card_edit_wxqr).visibility = View.GONE
        }
    }

    /**
     * Resolves the picked Uri to a real path, stores it in imagePath and passes that same path to
     * getCropIntent as the destination name. It then launches the crop, and onCropResult uploads
     * whatever is at imagePath.
     */
    private fun startCrop(uri: Uri?) {
        imagePath = QiniuUploader.getRealPath(this, uri)
        val destinationFileName = imagePath!!
        val sourceUri = QiniuUploader.getCropIntent(this, destinationFileName, uri)
        ActivityLauncher.launchForResult(this, sourceUri, null) { result ->
            onCropResult(result)
        }
    }

}
