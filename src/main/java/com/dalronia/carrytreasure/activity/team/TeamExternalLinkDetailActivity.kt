/*
 * Lets a user create or edit a team's external link: a name, an address, an icon image, which
 * member positions show it, and whether it opens inside or outside the app. With the option
 * "create" the form starts blank with a default icon. Any other option makes init call
 * requestData, and the reply fills the fields and the four choice flags through requestGetData.
 * The icon comes from the camera or the gallery and goes through a crop activity whose output path
 * is kept in filePath; getToken then uploads that file and stores the returned URL in nodePic. The
 * save button checks the form and calls submitLink, and both network calls report back through
 * requestGetData or requestFaile, told apart by GET_DETAIL and SAVE_LINK.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputType
import android.view.Gravity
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
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.view.ItemView
import com.dalronia.saleshelper.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

import unnamed.ActivityLauncher
import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ImageStore
import unnamed.InputDialog
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.Logger
import unnamed.MenuPopupWindow
import unnamed.PermissionHelper
import unnamed.PictureSelectorHelper
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TeamChangedEvent
import unnamed.ToastUtils
import unnamed.UploadResult
import unnamed.QiniuUploader

class TeamExternalLinkDetailActivity : MyBaseActivity(), View.OnClickListener {

    /**
     * Position choices. submitLink sends "1" for the manager entry and "2" for the normal entry in
     * positionlist, and requestGetData sets these flags from the same codes.
     */
    private var managerRightsSelected = false
    private var normalRightsSelected = false
    /**
     * Open-mode choice. The click handlers keep at most one of these two true, and submitLink
     * sends type "1" when the inside flag is set and "3" otherwise.
     */
    private var appInsideOpenSelected = false
    private var appOutsideOpenSelected = false
    /**
     * Stops a second save while one is pending. submitLink sets it, and every reply path for
     * either request code clears it.
     */
    private var submitting = false
    private var editDialog: Dialog? = null
    /**
     * Output path of the crop step. It is set before each crop starts and read by
     * onPickPhotoResult to choose the file that getToken uploads.
     */
    private var filePath: String? = ""
    /**
     * Intent extra. Only the exact value "create" skips loading the existing link details.
     */
    var options: String? = ""
    private var linkId: String? = ""
    /**
     * Icon URL, set from an upload result or from the detail reply. An empty value means there is
     * no icon, and it is one of the three values that decide whether leaving needs confirmation.
     */
    private var nodePic: String? = ""
    /**
     * Fallback colours. submitLink picks one with nextInt(3), which gives an index from 0 to 2,
     * when there is neither an icon nor a loaded nodecolor.
     */
    private val colorList = listOf("#FF883D", "#18C195", "#409EFB")
    /**
     * Colour from the detail reply. It is sent again on save, so an edited link without an icon
     * keeps its colour instead of getting a random one.
     */
    var nodecolor: String? = ""
    var menuWindow: MenuPopupWindow? = null
    var origUri: Uri? = null
    /**
     * File the camera writes into, created in startTakePhoto. On N and above, onCameraResult wraps
     * it in a FileProvider Uri before cropping.
     */
    var cameraFile: File? = null
    /**
     * Request codes passed to requestGetData and requestFaile to tell the detail load from the
     * save.
     */
    var GET_DETAIL = 101
    var SAVE_LINK = 102
    var teamid: String? = ""
    var memberid: String? = ""

    /**
     * Given to the upload menu popup so its buttons reach itemOnClick.
     */
    private val clickListener = View.OnClickListener { itemOnClick(it) }

    /**
     * Closes the popup first, then starts one of two icon sources. Both paths end in a crop whose
     * result goes to onPickPhotoResult.
     */
    private fun itemOnClick(v: View) {
        menuWindow?.dismiss()
        when (v.id) {
            // The camera permission is asked first. Only a granted result opens the camera; a
            // refusal only shows a toast.
            R.id.dialog_mycard_takePhoto -> PermissionHelper.requestCamera(
                this,
                object : PermissionHelper.PermissionCallback2 {
                    override fun onResult(result: Boolean) {
                        if (result) startTakePhoto() else ToastUtils.show("请允许开启相机")
                    }
                })

            R.id.dialog_mycard_pickPhoto -> PictureSelectorHelper.openGallery(
                this,
                1,
                false,
                false,
                object : OnResultCallbackListener<LocalMedia> {
                    // Only the first picked item is used. A null or empty result returns without
                    // starting a crop.
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        if (result.isNullOrEmpty()) return
                        val realPath = result[0].realPath
                        val path = realPath.replace("file://".toRegex(), "")
                        val file = File(path)
                        val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val imageContentUri = FileProvider.getUriForFile(
                                this@TeamExternalLinkDetailActivity,
                                "com.dalronia.saleshelper.FileProvider", file
                            )
                            // filePath must be set before the crop starts, because
                            // onPickPhotoResult reads it afterwards to know which file to upload.
                            filePath = QiniuUploader.getCropOutputPath(this@TeamExternalLinkDetailActivity, imageContentUri)
                            QiniuUploader.buildCropIntent(this@TeamExternalLinkDetailActivity, filePath!!, imageContentUri)
                        } else {
                            filePath = QiniuUploader.getCropOutputPath(this@TeamExternalLinkDetailActivity, Uri.fromFile(file))
                            QiniuUploader.buildCropIntent(this@TeamExternalLinkDetailActivity, filePath!!, Uri.fromFile(file))
                        }
                        ActivityLauncher.launch(this@TeamExternalLinkDetailActivity, data, null) {
                            onPickPhotoResult(this@TeamExternalLinkDetailActivity, it)
                        }
                    }

                    override fun onCancel() {}
                })
        }
    }

    /**
     * Uploads only on RESULT_OK. A cancelled crop leaves nodePic and the shown icon unchanged.
     */
    private fun onPickPhotoResult(activity: TeamExternalLinkDetailActivity, result: ActivityResult) {
        if (Activity.RESULT_OK != result.resultCode) return
        activity.getToken(activity.filePath)
    }

    /**
     * After a successful capture, crops the photo written into cameraFile. The Uri type follows
     * the same SDK split as startTakePhoto, which set cameraFile and origUri before the camera
     * opened.
     */
    private fun onCameraResult(activity: TeamExternalLinkDetailActivity, result: ActivityResult) {
        if (Activity.RESULT_OK != result.resultCode) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            activity.startCrop(
                FileProvider.getUriForFile(
                    activity,
                    "com.dalronia.saleshelper.FileProvider",
                    activity.cameraFile!!
                )
            )
        } else {
            activity.startCrop(activity.origUri!!)
        }
    }

    /**
     * 获取token+key
     */
    fun getToken(filePath: String?) {
        // Builds a storage key from the date, a random UUID and the current time, then uploads the
        // file. Both callbacks dismiss this loading dialog. On success, nodePic becomes the
        // returned URL and the icon row shows it.
        showLoadingDialog()

        //获取资源后缀
        val normalExt: String? = if (filePath != null) {
            filePath.substring(filePath.lastIndexOf("."))
        } else null

        val format = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val date: String = format.format(Date(System.currentTimeMillis()))
        val uuid = UUID.randomUUID()
        val currentTimeMillis = System.currentTimeMillis()
        // The key has the form v2/teamlinkicon/<yyyyMMdd>/<uuid><millis><ext>, with no separator
        // between the UUID and the millisecond count.
        val key = "v2/teamlinkicon/" + date + "/" + uuid + currentTimeMillis + normalExt
        QiniuUploader.upload(
            this,
            "4",
            false,
            0,
            "image",
            filePath!!,
            key,
            0,
            0,
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    // If the response cannot be parsed into UploadResult, this is treated like a
                    // failure and nodePic keeps its previous value.
                    val wu: UploadResult? = JsonParser.fromJson(response, UploadResult::class.java)
                    cancelLoadingDialog()
                    if (wu == null) {
                        ToastUtils.show("上传图片出错，请重新选择并上传")
                        return
                    }
                    nodePic = wu.getUrl()

                    // Draws the icon with 5 dp corners at 35 by 35 dp, with the default drawable
                    // as fallback. init and requestGetData use the same sizes.
                    ImageLoader.loadRoundImage(
                        nodePic,
                        R.drawable.team_image_default,
                        DensityUtil.dp2px(this@TeamExternalLinkDetailActivity, 5F),
                        DensityUtil.dp2px(this@TeamExternalLinkDetailActivity, 35F),
                        DensityUtil.dp2px(this@TeamExternalLinkDetailActivity, 35F),
                        findViewById<ItemView>(R.id.linkicon).getContentImageView()
                    )
                }

                override fun onFailure(response: String?) {
                    // 取消加载
                    cancelLoadingDialog()
                    ToastUtils.show("上传图片出错，请重新选择并上传")
                }
            }
        )
    }

    override fun init() {
        // Reads the mode, link id, team id and member id. Any of them may be null. JSONObject.put
        // with a null value removes that key, so a missing extra is left out of later requests.
        options = intent?.getStringExtra("options")
        linkId = intent?.getStringExtra("linkid")
        teamid = intent?.getStringExtra(IntentKeys.TEAM_ID)
        memberid=intent?.getStringExtra("memberid")

        findViewById<TextView>(R.id.tv_title_center).text="添加外部链接"

        // The activity handles clicks for the back area, the three item rows, the save bar, and
        // both the row and the image of each of the four choices. Either touch target toggles the
        // same flag.
        findViewById<RelativeLayout>(R.id.rl_title_back).setOnClickListener(this)
        findViewById<ItemView>(R.id.linkname).setOnClickListener(this)
        findViewById<ItemView>(R.id.linkicon).setOnClickListener(this)
        findViewById<ItemView>(R.id.linkaddress).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_list_bottom).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.manager_rights).setOnClickListener(this)
        findViewById<ImageView>(R.id.manager_image).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.normal_rights).setOnClickListener(this)
        findViewById<ImageView>(R.id.normal_image).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.app_inside_open).setOnClickListener(this)
        findViewById<ImageView>(R.id.app_inside_image).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.app_outside_open).setOnClickListener(this)
        findViewById<ImageView>(R.id.app_outside_image).setOnClickListener(this)

        // Create mode only shows the default icon. Any other options value loads the existing link
        // through requestData.
        if ("create" == options) {
            ImageLoader.loadRoundImage(
                R.drawable.team_image_default,
                R.drawable.team_image_default,
                DensityUtil.dp2px(this, 5F),
                DensityUtil.dp2px(this, 35F),
                DensityUtil.dp2px(this, 35F),
                findViewById<ItemView>(R.id.linkicon).getContentImageView()
            )
        } else {
            requestData()
        }
    }

    override fun initData() {
        // Applies one shared layout to all three item rows; see applyRowLayout for the margins.
        applyRowLayout(
            findViewById<ItemView>(R.id.linkname).titleText,
            findViewById<ItemView>(R.id.linkname).moreiconImage,
            findViewById<ItemView>(R.id.linkname).line
        )
        applyRowLayout(
            findViewById<ItemView>(R.id.linkicon).titleText,
            findViewById<ItemView>(R.id.linkicon).moreiconImage,
            findViewById<ItemView>(R.id.linkicon).line
        )
        applyRowLayout(
            findViewById<ItemView>(R.id.linkaddress).titleText,
            findViewById<ItemView>(R.id.linkaddress).moreiconImage,
            findViewById<ItemView>(R.id.linkaddress).line
        )
    }

    /**
     * Sends the current form. onClick calls this only after its checks pass, so at least one
     * position and one open mode are set.
     */
    private fun submitLink() {
        // A second tap while a save is pending returns here. The flag is reset in requestGetData
        // or requestFaile for SAVE_LINK.
        if (submitting) return
        submitting = true

        val bsParam = JSONObject()
        // For example, both positions chosen gives ["1","2"], and only the normal one gives ["2"].
        val jsonArrayPosition = JSONArray()
        if (managerRightsSelected) {
            jsonArrayPosition.put("1")
        }
        if (normalRightsSelected) {
            jsonArrayPosition.put("2")
        }
        bsParam.put("nodeid", linkId)
        bsParam.put("userid", getUserid())
        bsParam.put("teamid", teamid)
        bsParam.put("memberid", memberid)
        bsParam.put("nodename", findViewById<ItemView>(R.id.linkname).content)
        bsParam.put("nodepic", nodePic)
        bsParam.put("desurl", findViewById<ItemView>(R.id.linkaddress).content)
        // "1" is sent only when the inside option is selected; otherwise "3" is sent. These are
        // the codes requestGetData reads back.
        bsParam.put("type", if (appInsideOpenSelected) "1" else "3")
        bsParam.put("positionlist", jsonArrayPosition)
        // nodecolor is sent only when there is no icon. It is the loaded colour if one exists, or
        // else a random one of the three in colorList.
        if (StringUtils.isEmptyOrNull(nodePic)) {
            bsParam.put(
                "nodecolor",
                if (StringUtils.isEmptyOrNull(nodecolor)) colorList[Random().nextInt(3)] else nodecolor
            )
        }
        // Posts the save under action team-52. Both callbacks go to the shared request handlers
        // with SAVE_LINK.
        ServerApi.postSignedAction(
           "team-52",
            this,
            bsParam.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) = requestGetData(SAVE_LINK, response)
                override fun onFailure(response: String?) = requestFaile(SAVE_LINK, response)
            }
        )
    }

    /**
     * Replaces each view's layout params with new RelativeLayout params, so margins or rules from
     * the layout file no longer apply. The title gets 20 dp left and is centred vertically. The
     * arrow is 20 dp from the right edge. The divider is 0.5 dp tall at the bottom, inset 17 dp
     * left and 10 dp right. Null views are skipped.
     */
    private fun applyRowLayout(title: View?, arrow: View?, line: View?) {
        val titleParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        titleParams.leftMargin = DensityUtil.dp2px(this, 20f)
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL)
        title?.setLayoutParams(titleParams)

        val arrowParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        arrowParams.rightMargin = DensityUtil.dp2px(this, 20f)
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL)
        arrow?.setLayoutParams(arrowParams)

        val lineParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            DensityUtil.dp2px(this, 0.5f)
        )
        lineParams.leftMargin = DensityUtil.dp2px(this, 17f)
        lineParams.rightMargin = DensityUtil.dp2px(this, 10f)
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        line?.setLayoutParams(lineParams)
    }

    /**
     * Opens an input dialog prefilled with the row's current content. The listener writes the
     * trimmed text back to the same row.
     */
    private fun showEditDialog(item: ItemView, title: String, hint: String, inputType: Int, maxLines: Int, key: String) {
        // Only the name field gets a length limit, 7. The address passes 0 to the dialog.
        val maxLen = if ("linkname" == key) 7 else 0
        editDialog = InputDialog.showZhiboInputAdvDialog(this, title, item.content, hint, inputType, maxLines, maxLen)
        InputDialog.setEditDialogListener(EditDialogConfirmListener(title, key, maxLen, item))
    }

    /**
     * Checks the dialog text before writing it to targetView. dismiss is reached only after the
     * checks pass, so a rejected entry leaves the dialog open for correction.
     */
    class EditDialogConfirmListener(
        private val title: String,
        private val key: String,
        private val maxLength: Int,
        private val targetView: ItemView
    ) : InputDialog.OnEditDialogListener {
        override fun onConfirm(dialog: Dialog, ed: EditText) {
            // Trimming with it <= ' ' removes spaces and control characters at both ends, so "
            // abc\n" becomes "abc".
            val keyInputObject = ed.text.toString().trim { it <= ' ' }
            if (StringUtils.isEmptyOrNull(keyInputObject)) {
                ToastUtils.show("${title}不能为空")
                return
            } else if ("linkname" == key) {
                if (!StringUtils.isEmptyOrNull(keyInputObject) && keyInputObject.length > maxLength) {
                    ToastUtils.show("名称不能超过7个字")
                    return
                }
            }

            if (!StringUtils.isEmptyOrNull(keyInputObject)) {
                targetView.content = keyInputObject
            } else {
                targetView.content = ""
            }
            dialog.dismiss()
        }

        override fun onCancel(dialog: Dialog) {
            dialog.dismiss()
        }
    }

    /**
     * Leaves at once only when the name, address and icon are all empty. Otherwise it asks first,
     * and only the confirm button finishes. The position and open-mode choices are not part of
     * this test. The title bar back button in onClick uses the same test.
     */
    override fun onBackPressed() {
        if (StringUtils.isEmptyOrNull(findViewById<ItemView>(R.id.linkname).content)
            && StringUtils.isEmptyOrNull(findViewById<ItemView>(R.id.linkaddress).content)
            && StringUtils.isEmptyOrNull(nodePic)
        ) {
            super.onBackPressed()
            return
        }
        ConfirmPopup().show(
            this,
            "确定放弃本次操作？",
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

    override fun onClick(v: View?) {
        // Taps that ClickUtils.isFastClick reports as too quick are ignored for every view handled
        // here.
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.rl_title_back -> if (!StringUtils.isEmptyOrNull(findViewById<ItemView>(R.id.linkname).content)
                || !StringUtils.isEmptyOrNull(findViewById<ItemView>(R.id.linkaddress).content)
                || !StringUtils.isEmptyOrNull(nodePic)
            ) {
                ConfirmPopup().show(
                    this,
                    "确定放弃本次操作？",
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
                finish()
            }

            R.id.linkname -> showEditDialog(findViewById(R.id.linkname), "名称", "最多7个字", InputType.TYPE_CLASS_TEXT, 0, "linkname")
            R.id.linkicon -> {
                // Opens the upload menu at the bottom of the screen. Its buttons go through
                // clickListener to itemOnClick.
                menuWindow = MenuPopupWindow(R.layout.pop_upload_pic, this, clickListener)
                if (menuWindow!!.isShowing) {
                    menuWindow!!.dismiss()
                } else {
                    val view = this.layoutInflater.inflate(R.layout.pop_upload_pic, null)
                    menuWindow!!.showAtLocation(
                        view, Gravity.BOTTOM, 0, 0
                    )
                }
            }

            R.id.linkaddress -> showEditDialog(findViewById(R.id.linkaddress), "链接地址", "请输入", InputType.TYPE_CLASS_TEXT, 0, "linkaddress")
            R.id.rl_list_bottom -> {
                if (StringUtils.isEmptyOrNull(findViewById<ItemView>(R.id.linkname).content)) {
                    ToastUtils.show("请填写链接名称")
                    return
                }
                if (StringUtils.isEmptyOrNull(findViewById<ItemView>(R.id.linkaddress).content)) {
                    ToastUtils.show("请填写链接地址")
                    return
                }
                if (!findViewById<ItemView>(R.id.linkaddress).content.startsWith("http")) {
                    ToastUtils.show("请填写正确的链接地址")
                    return
                }
                if (!managerRightsSelected && !normalRightsSelected) {
                    ToastUtils.show("请选择显示位置")
                    return
                }
                if (!appInsideOpenSelected && !appOutsideOpenSelected) {
                    ToastUtils.show("请选择打开方式")
                    return
                }
                submitLink()
            }

            // Position choices are independent toggles, so both can be on at once.
            R.id.manager_image, R.id.manager_rights -> if (managerRightsSelected) {
                managerRightsSelected = false
                findViewById<ImageView>(R.id.manager_image).setImageResource(R.mipmap.team_unselected)
            } else {
                managerRightsSelected = true
                findViewById<ImageView>(R.id.manager_image).setImageResource(R.mipmap.team_selected)
            }

            R.id.normal_image, R.id.normal_rights -> if (normalRightsSelected) {
                normalRightsSelected = false
                findViewById<ImageView>(R.id.normal_image).setImageResource(R.mipmap.team_unselected)
            } else {
                normalRightsSelected = true
                findViewById<ImageView>(R.id.normal_image).setImageResource(R.mipmap.team_selected)
            }

            // The open modes act like radio buttons that can also be cleared. Tapping inside first
            // clears outside and then flips inside, so tapping inside when it is already selected
            // leaves neither mode selected.
            R.id.app_inside_image, R.id.app_inside_open -> {
                appOutsideOpenSelected = false
                findViewById<ImageView>(R.id.app_outside_image).setImageResource(R.mipmap.team_unselected)
                if (appInsideOpenSelected) {
                    appInsideOpenSelected = false
                    findViewById<ImageView>(R.id.app_inside_image).setImageResource(R.mipmap.team_unselected)
                } else {
                    appInsideOpenSelected = true
                    findViewById<ImageView>(R.id.app_inside_image).setImageResource(R.mipmap.team_selected)
                }
            }

            R.id.app_outside_image, R.id.app_outside_open -> {
                appInsideOpenSelected = false
                findViewById<ImageView>(R.id.app_inside_image).setImageResource(R.mipmap.team_unselected)
                if (appOutsideOpenSelected) {
                    appOutsideOpenSelected = false
                    findViewById<ImageView>(R.id.app_outside_image).setImageResource(R.mipmap.team_unselected)
                } else {
                    appOutsideOpenSelected = true
                    findViewById<ImageView>(R.id.app_outside_image).setImageResource(R.mipmap.team_selected)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_teamaddlink)
    }

    /**
     * Loads an existing link by nodeid under action team-54. The reply goes to requestGetData with
     * GET_DETAIL, which fills the form.
     */
    fun requestData() {
        val bsParam = JSONObject()
        bsParam.put("userid", getUserid())
        bsParam.put("teamid", teamid)
        bsParam.put("memberid", memberid)
        bsParam.put("nodeid", linkId)
        ServerApi.postSignedAction(
            "team-54",
            this,
            bsParam.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) = requestGetData(GET_DETAIL, response)
                override fun onFailure(response: String?) = requestFaile(GET_DETAIL, response)
            }
        )
    }

    /**
     * Both request codes reset submitting and show a generic toast, so a failed save can be tried
     * again. The response text is not shown.
     */
    override fun requestFaile(requestCode: Int, response: String?) {
        if (requestCode == GET_DETAIL || requestCode == SAVE_LINK) {
            submitting = false
            ToastUtils.show("请求失败")
        }
    }

    override fun requestGetData(requestCode: Int, response: String?) {
        if (requestCode == GET_DETAIL) {
            // An empty body gets a toast. A body whose status is missing or is not "0" returns
            // without a message and leaves the form as it was.
            if (StringUtils.isEmptyOrNull(response)) {
                ToastUtils.show("数据返回为空出错")
                return
            }
            val jsonObject = JSONObject(response!!)
            if (jsonObject.has("status").not()
                || "0" != jsonObject.getString("status")
            ) return
            val name = if (jsonObject.has("nodename")) jsonObject.getString("nodename") else ""
            findViewById<ItemView>(R.id.linkname).content = name
            nodecolor = if (jsonObject.has("nodecolor")) jsonObject.getString("nodecolor") else ""
            // For example, a nodepic of /img/a.png becomes the base URL followed by /img/a.png,
            // while a value starting with http is kept as is. An empty value clears nodePic, so a
            // later save sends a nodecolor.
            var picPath = if (jsonObject.has("nodepic")) jsonObject.getString("nodepic") else ""
            if (!StringUtils.isEmptyOrNull(picPath)) {
                if (!picPath.startsWith("http")) {
                    picPath = ApiConfig.getBaseUrl() + picPath
                }
                nodePic = picPath
            } else {
                nodePic = ""
            }
            ImageLoader.loadRoundImage(
                picPath,
                R.drawable.team_image_default,
                DensityUtil.dp2px(this, 5F),
                DensityUtil.dp2px(this, 35F),
                DensityUtil.dp2px(this, 35F),
                findViewById<ItemView>(R.id.linkicon).getContentImageView()
            )
            val desUrl= if (jsonObject.has("desurl")) jsonObject.getString("desurl") else ""
            findViewById<ItemView>(R.id.linkaddress).content = desUrl
            // "1" selects inside and "3" selects outside. Any other value leaves both flags and
            // both images as they were.
            val linkType = if (jsonObject.has("type")) jsonObject.getString("type") else ""
            if ("1" == linkType) {
                appInsideOpenSelected = true
                appOutsideOpenSelected = false
                findViewById<ImageView>(R.id.app_inside_image).setImageResource(R.mipmap.team_selected)
                findViewById<ImageView>(R.id.app_outside_image).setImageResource(R.mipmap.team_unselected)
            } else if ("3" == linkType) {
                appInsideOpenSelected = false
                appOutsideOpenSelected = true
                findViewById<ImageView>(R.id.app_inside_image).setImageResource(R.mipmap.team_unselected)
                findViewById<ImageView>(R.id.app_outside_image).setImageResource(R.mipmap.team_selected)
            }

            // positionlist is parsed as a list of strings. Only "1" and "2" are recognised, and a
            // match only turns a flag on, never off.
            if (jsonObject.has("positionlist")) {
                val positionList = JsonParser.fromJsonList(jsonObject.getString("positionlist"), String::class.java)
                for (i in positionList!!.indices) {
                    if ("1" == positionList[i]) {
                        managerRightsSelected = true
                        findViewById<ImageView>(R.id.manager_image).setImageResource(R.mipmap.team_selected)
                    } else if ("2" == positionList[i]) {
                        normalRightsSelected = true
                        findViewById<ImageView>(R.id.normal_image).setImageResource(R.mipmap.team_selected)
                    }
                }
            }
        } else if (requestCode == SAVE_LINK) {
            // submitting is cleared before the body is checked, so every reply path allows another
            // save.
            submitting = false
            if (StringUtils.isEmptyOrNull(response)) {
                ToastUtils.show("添加链接出错")
                return
            }
            val jsonObject = JSONObject(response)
            // On status "0", a RefreshEvent2 with true and a TeamChangedEvent carrying teamid are
            // posted on the default EventBus before the screen finishes. Any other status shows
            // the server's msg, or a default text when there is none.
            if (jsonObject.has("status") &&
                "0" == jsonObject.getString("status")
            ) {
                EventBus.getDefault().post(RefreshEvent2(true))
                val tre=TeamChangedEvent()
                tre.setTeamid(teamid)
                EventBus.getDefault().post(tre)
                finish()
            } else {
                val msg = if (jsonObject.has("msg")) jsonObject.getString("msg") else "添加链接出错"
                ToastUtils.show(msg)
            }
        }
    }
    /**
     * 开始拍照
     */
    fun startTakePhoto() {
        // Makes sure the pictures directory exists and creates an empty osc_<yyyyMMddHHmmss>.jpg
        // there for the camera to fill. A second photo in the same second reuses the existing file
        // of that name.
        val directory = ImageStore.getPicturesDirectory(this)
        val folder = File(directory)
        if (!folder.exists()) folder.mkdirs()

        val timestamp = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        val imageFilePath = "osc_$timestamp.jpg"
        cameraFile = File(directory, imageFilePath)

        try {
            if (!cameraFile!!.exists()) {
                cameraFile?.createNewFile()
            }
        } catch (e: Exception) {
            Logger.e("makeFileError", e.message)
        }
        // Kept for versions below N, where onCameraResult crops from this Uri directly.
        origUri = Uri.fromFile(cameraFile)

        try {
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            // On N and above the camera gets a FileProvider content Uri with read and write
            // grants, because a file Uri cannot be shared there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        this, "com.dalronia.saleshelper.FileProvider",
                        cameraFile!!
                    )
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri)
            }
            // When the capture returns, onCameraResult checks the result and starts the crop.
            ActivityLauncher.launch(this, intent, null) {
                onCameraResult(this, it)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Crop step for the camera path. It records the crop output in filePath before launching, and
     * the result reaches onPickPhotoResult, which uploads that file. The gallery path in
     * itemOnClick builds the same crop inline.
     */
    private fun startCrop(uri: Uri) {
        filePath = QiniuUploader.getCropOutputPath(this, uri)
        val data = QiniuUploader.buildCropIntent(this, filePath!!, uri)
        ActivityLauncher.launch(this, data, null) {
            onPickPhotoResult(this, it)
        }
    }
}
