/*
 * Lets a user write either a question or an answer, attach pictures or a single document, and
 * publish it through ServerApi, with an unsent form kept as a draft in MMKV. onCreate picks the
 * mode from the "upstep" extra, restores a draft or an answer being edited, and wires the
 * listeners through initMonitor. Publishing runs as a chain: onClick splits picPaths into URLs
 * already online and local files, getToken fetches upload tokens, uploadPic or uploadFile sends
 * files to Qiniu on worker threads, and MSG_UPLOAD_OK on uiHandler finally calls submitQuestion or
 * submitAnswer. The isSubmitting and canSubmit flags gate that chain, and each failure path goes
 * back through a reset that re-enables the form. A bottom panel built from the shang and jifen
 * views loads the user's balance and lets only options within that balance be chosen.
 */
package com.dalronia.carrytreasure.activity.community

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.qiniu.android.http.ResponseInfo
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.Community.Answer
import com.dalronia.carrytreasure.bean.Community.FileInfo
import com.dalronia.carrytreasure.bean.Community.FileModel
import com.dalronia.carrytreasure.bean.Community.QaTagListInfo
import com.dalronia.carrytreasure.bean.QASaveModel
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.chooseLocalImg.SquareImageView
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.carrytreasure.view.DragGridView
import com.dalronia.carrytreasure.view.MyGridView
import com.dalronia.saleshelper.R
import com.tencent.mmkv.MMKV

import java.io.IOException
import java.io.Serializable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import unnamed.ActivityLauncher
import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.ApiConfig
import unnamed.AppLinkNavigator
import unnamed.ChangeBankEvent
import unnamed.ClickUtils
import unnamed.BitmapUtils
import unnamed.ImageDisplayHelper
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.HintPopupWindow
import unnamed.MmkvHelper
import unnamed.NetworkUtils
import unnamed.PermissionHelper
import unnamed.PictureSelectorHelper
import unnamed.QiniuUploader
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Serves both modes in one layout and implements View.OnClickListener itself. initMonitor attaches
 * this activity as listener for back, publish, shang_layout, cancel_shang, fileLayout and
 * iv_icon_delete, and clearForcus attaches or detaches back and publish again while a submission
 * runs.
 */
class PublishQAndAnswerActivity : BaseActivity(), View.OnClickListener {
    /**
     * Exposes the private constants to other classes; MSG_UPLOAD_OK is also the what-code that
     * handleUiMessage reacts to, so both upload callbacks and the handler must agree on it.
     */
    companion object {
        val requestCode: Int
            get() = REQUEST_CODE

        fun getUploadOkMessage(): Int {
            return MSG_UPLOAD_OK
        }

        private const val MSG_UPLOAD_OK = 10003

        private const val REQUEST_CODE = 112
    }

    /**
     * Set in onCreate only when the "answer" extra is an Answer. Non-null means an existing answer
     * is being edited: submitAnswer then sends its apk, and onSaveDraft writes the tag list
     * instead of qpk for it.
     */
    var answer: Answer? = null

    // 提交防抖
    private var isSubmitting = false

    /**
     * MMKV store named "SaveDraft", opened in onCreate. The draft lives under one key,
     * "savedraft", shared by question and answer drafts, so saving either one replaces the other,
     * and an empty string there means there is no draft.
     */
    private var draftStore: MMKV? = null

    /**
     * Draft text read once in onCreate. initDraftData restores the form fields from it and
     * initTagData later restores the draft's tags from it, so saves made during this session do
     * not change what this screen restores.
     */
    private var draftJson: String? = null

    // 是否显示打赏布局
    private var isShangOpen = false

    // 积分选择状态
    private var jifen1Selected = false

    /**
     * The onJifen toggle handlers clear the other two flags before flipping their own;
     * onConfirmShang reads the three flags in the order 1, 2, 3 and takes the first one that is
     * set.
     */
    private var jifen2Selected = false

    private var jifen3Selected = false

    // 键盘显示状态
    private var isKeyboardVisible = false

    /**
     * Display height read in onCreate; only used to derive keyboardThreshold.
     */
    private var screenHeight = 0

    /**
     * One third of screenHeight. onRootLayoutChanged treats a move of the root view's bottom edge
     * larger than this as the keyboard opening or closing; with a display height of 2400 pixels
     * the threshold is 800.
     */
    private var keyboardThreshold = 0

    /**
     * The one attachment. onFileChosen, initDraftData or an edited answer set it and
     * iv_icon_delete clears it. furl is filled by onFileUploaded once the file is in storage, and
     * an empty furl at publish time is what makes publish request a file token.
     */
    private var selectedFile: FileModel? = null



    // 防并发提交
    private var canSubmit = false

    // 是否匿名
    private var isAnonymous = false

    /**
     * Shows local pictures in PicGridAdapter; URLs go through ImageLoader instead. Set to null in
     * onDestroy.
     */
    private var imageLoader: ImageDisplayHelper? = null

    /**
     * Adapter of the draggable picture grid; reads picPaths directly, so every change to that list
     * needs notifyDataSetChanged.
     */
    private var picAdapter: PicGridAdapter? = null

    /**
     * Created only in question mode, so in answer mode it stays null and every tagAdapter?. call
     * does nothing.
     */
    private var tagAdapter: TagGridAdapter? = null

    /**
     * Save-draft prompt; a new window is built on each showDraftPopup call, and onDestroy
     * dismisses and drops it.
     */
    private var draftPopup: HintPopupWindow? = null

    /**
     * Full tag list returned by qar-38. It is handed to TagMoreActivity as "totaltags" and used by
     * initTagData to find the tagpk of tags restored from a draft by name.
     */
    private var allTags: MutableList<QaTagListInfo>? = ArrayList()

    /**
     * Tags shown in the tag_default grid: chosen tags first, then the "+ 添加" placeholder that
     * initTagData appends last. onTagResult inserts at the front and clearTag keeps the
     * placeholder, which keeps it at the end; onTagClick and onSaveDraft rely on that position.
     */
    private var selectedTags: MutableList<QaTagListInfo>? = ArrayList()

    // 存储标签名称列表
    private var tagNames: MutableList<String>? = ArrayList()

    /**
     * Pictures in the order the user sees them; each entry is either a local path or a URL
     * starting with http. Dragging in the grid reorders it, and publish splits it into
     * uploadedUrls and localPathsToUpload.
     */
    private var picPaths: MutableList<String>? = ArrayList()

    /**
     * Storage keys made by getToken step 0; entry i is the key for localPathsToUpload[i], so both
     * lists must keep the same order. Cleared at each publish.
     */
    private var picsToUpload: MutableList<String> = ArrayList()

    /**
     * Storage key to upload token, filled from the token response in getToken and looked up by
     * uploadPic and uploadFile with the same key they upload under.
     */
    private var uploadKeyMap: HashMap<String, String> = HashMap()

    /**
     * Unencrypted storage key of the attachment, set by getToken step 1 and used by uploadFile
     * both as the object key and to fetch its token.
     */
    private var uploadKey: String = ""

    /**
     * Final picture URLs for the request body. Publish first copies the entries of picPaths that
     * already start with http, then each finished upload appends its URL, so online pictures come
     * before new ones.
     */
    private var uploadedUrls: MutableList<String>? = ArrayList()

    /**
     * Entries of picPaths that do not start with http, in their grid order; uploadPic walks this
     * list by index.
     */
    private var localPathsToUpload: MutableList<String>? = ArrayList()

    /**
     * "q" means question mode; onCreate replaces it with the "upstep" extra, so any other value,
     * including a missing extra, selects answer mode.
     */
    private var qaType: String? = "q"

    /**
     * Key of the question being answered, from the "qpk" extra or from the edited Answer; sent as
     * qpk and put into answer storage keys.
     */
    private var questionPk: String? = ""

    /**
     * Upper bound used by addPic to work out how many more pictures the picker may return.
     */
    var photoLimit: Int = 9

    /**
     * Main-thread handler whose callback is handleUiMessage; upload callbacks send MSG_UPLOAD_OK
     * through it, and onDestroy removes pending messages so no submission starts after the screen
     * is gone.
     */
    private val uiHandler = Handler(Looper.getMainLooper()) { msg -> handleUiMessage(this@PublishQAndAnswerActivity, msg) }

    /**
     * 活动流程
     */
    private var upSteps: String? = ""

    /**
     * Holds the same attachment as selectedFile and is what the request bodies iterate; the image
     * button refuses to add pictures while it is non-empty.
     */
    private var selectedFiles: MutableList<FileModel>? = ArrayList()

    /**
     * Person ids returned by CommunityInviteActivity; passed back to it as "person" so the
     * previous choice is shown again.
     */
    private var invitedPersons: MutableList<String>? = ArrayList()

    /**
     * Handler for the popup's no button: closes the popup, erases the stored draft only when one
     * was present at startup, and finishes the activity without saving. The View argument is not
     * read.
     */
    private fun onDiscardDraft(
        activity: PublishQAndAnswerActivity,
        v: View
    ) {
        // 关闭弹窗
        if (draftPopup != null) {
            draftPopup!!.dismiss()
        }

        // 清空草稿
        if (activity.draftJson != null && activity.draftJson!!.length > 0) {
            activity.draftStore?.encode("savedraft", "")
        }

        // 销毁当前页面
        activity.finish()
    }

    /**
     * Handler for the popup's yes button. It serialises the form into one JSON object whose keys
     * match the QASaveModel fields read by initDraftData and initTagData, overwrites "savedraft"
     * with it and finishes the activity. A JSONException is only printed; the activity then
     * finishes without having stored anything.
     */
    private fun onSaveDraft(
        activity: PublishQAndAnswerActivity,
        v: View
    ) {
        // 防重复点击
        if (ClickUtils.isFastClick()) return

        // 保存草稿
        val obj = JSONObject()
        try {
            obj.put("type", activity.qaType)
            obj.put("qtitle", activity.findViewById<EditText>(R.id.q_title).text.toString())
            obj.put("qcontent", activity.findViewById<EditText>(R.id.q_content).text.toString())
            // Both anonymity keys receive the same isAnonymous flag, so whichever mode restores
            // the draft sees the current choice.
            obj.put("qisanonymous", if (activity.isAnonymous) "Y" else "N")
            obj.put("aisanonymous", if (activity.isAnonymous) "Y" else "N")
            obj.put("acontent", activity.findViewById<EditText>(R.id.edit_answer).text.toString())

            // A new answer stores the question key so initDraftData restores it only for the same
            // question; every other case, including an edited answer, stores the tag list instead.
            if ("a" == activity.qaType && activity.answer == null) {
                obj.put("qpk", activity.questionPk)
            } else {
                // 选中的标签
                val allSelectTagList: MutableList<QaTagListInfo> = ArrayList()
                // The range stops one short of the list size and so leaves out the last entry, the
                // "+ 添加" placeholder: for [A, B, +] it copies A and B, and for an empty list the
                // range is empty.
                for (i in 0 until (activity.selectedTags?.size ?: 0) - 1) {
                    allSelectTagList.add(activity.selectedTags!![i])
                }
                val jsonArray = JSONArray()
                if (allSelectTagList.size > 0) {
                    for (item in allSelectTagList) {
                        val itemJsonObject = JSONObject()
                        itemJsonObject.put("tagpk", item.tagpk)
                        itemJsonObject.put("tagname", item.tagname)
                        itemJsonObject.put("isSelect", item.isselect)
                        jsonArray.put(itemJsonObject)
                    }
                }
                obj.put("list", jsonArray)
            }

            // 图片
            val piclist = JSONArray()
            // Picture entries are saved as they stand, so a restored draft may mix local paths and
            // http URLs; publish sorts them again by the http prefix.
            if (activity.picPaths != null && activity.picPaths!!.size > 0) {
                for (pic in activity.picPaths!!) {
                    piclist.put(pic)
                }
            }
            obj.put("piclist", piclist)

            // 文件
            val filelist = JSONArray()
            // filepath is saved next to fname and furl so openFile can still open the local file
            // after the draft is restored.
            if (activity.selectedFile != null) {
                val fileitem = JSONObject()
                fileitem.put("fname", activity.selectedFile?.fname)
                fileitem.put("furl", activity.selectedFile?.furl)
                fileitem.put("filepath", activity.selectedFile?.filepath)
                filelist.put(fileitem)
            }
            obj.put("appendixlist", filelist)

            activity.draftStore?.encode("savedraft", obj.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // 销毁当前页面
        activity.finish()
    }

    /**
     * Checks the three editors in a fixed order and shows the keyboard for the first one that has
     * focus; when none has focus nothing happens.
     */
    private fun showFocusedKeyboard(activity: PublishQAndAnswerActivity) {
        if (activity.findViewById<EditText>(R.id.q_title).isFocused) {
            KeyboardUtils.showKeyboard(activity.findViewById<EditText>(R.id.q_title))
        } else if (activity.findViewById<EditText>(R.id.q_content).isFocused) {
            KeyboardUtils.showKeyboard(activity.findViewById<EditText>(R.id.q_content))
        } else if (activity.findViewById<EditText>(R.id.edit_answer).isFocused) {
            KeyboardUtils.showKeyboard(activity.findViewById<EditText>(R.id.edit_answer))
        }
    }

    /**
     * Result handler for ChooseFileActivity. On RESULT_OK it takes the "file_data" extra as a
     * FileModel, copies filename into fname, which the card and the request bodies use, and makes
     * it the only entry in selectedFiles before showing the card. A cancelled result leaves the
     * current attachment as it was.
     */
    private fun onFileChosen(
        activity: PublishQAndAnswerActivity,
        result: ActivityResult
    ) {
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val filedata = result.data?.getSerializableExtra("file_data") as FileModel
            activity.selectedFile = filedata
            filedata.fname = filedata.filename

            activity.selectedFiles?.clear()
            activity.selectedFiles?.add(activity.selectedFile!!)

            activity.showFileInfo()
        }
    }

    /**
     * Runs on the worker thread started by uploadFileAsync. It checks the size, then the network,
     * and gives the path without its file prefix to the Qiniu upload manager together with
     * uploadKey and the token getToken stored for it; the outcome arrives in onFileUploaded. Every
     * view change is posted to uiHandler because this thread must not touch views.
     */
    private fun uploadFile(
        pic: String,
        activity: PublishQAndAnswerActivity
    ) {
        // Size is in thousands of bytes, truncated: 5,120,999 bytes gives 5120 and passes,
        // 5,121,000 gives 5121 and is rejected, and any file under 1000 bytes gives 0 and is
        // reported as a bad path.
        val imgSize = FileUtil.getFileSize(pic) / 1000
        if (imgSize > 5120) { // 5M
            activity.uiHandler.post { showFileTooLarge(activity) }
            return
        } else if (imgSize == 0L) {
            activity.uiHandler.post {
                resetSubmitState(activity)
                ToastUtils.show("文件地址错误，请重新选择")
            }
            return
        }

        // Offline, the partial picture URLs are dropped and the form is reset; no upload is
        // started.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            activity.uiHandler.post {
                activity.uploadedUrls?.clear()
                resetSubmitState(activity)
                ToastUtils.show("当前无网络")
            }
        } else {
            val uriHelper = QiniuUploader.createUploadManager()
            val uploadFilePath = FileUtil.stripFilePrefix(pic)
            uriHelper.put(
                uploadFilePath,
                activity.uploadKey,
                activity.uploadKeyMap[activity.uploadKey],
                { key, info, res -> onFileUploaded(activity, key, info, res) },
                null
            )
        }
    }

    /**
     * Posted to the main thread when the attachment is too big; re-enables publishing and editing
     * and shows the size limit toast. Collections are left as they are for the next publish to
     * clear.
     */
    private fun showFileTooLarge(activity: PublishQAndAnswerActivity) {
        activity.findViewById<TextView>(R.id.publish)?.setEnabled(true)
        activity.isSubmitting = false
        activity.canSubmit = true
        activity.clearForcus(activity.isSubmitting)
        activity.cancelLoadingDialog()
        ToastUtils.show("文件大小不能超过5M")
    }

    /**
     * Callback of the file upload. On success the public URL is ApiConfig.QINIU_URL_PREFIX plus
     * the "key" from the response, selectedFiles is rebuilt so the request body carries that furl,
     * and MSG_UPLOAD_OK is sent so handleUiMessage submits. A JSONException is printed and the
     * message is still sent, leaving furl unchanged. A failed upload goes to onFileUploadFailed on
     * the main thread.
     */
    private fun onFileUploaded(
        activity: PublishQAndAnswerActivity,
        key: String?,
        info: ResponseInfo,
        res: JSONObject?
    ) {
        if (info.isOK()) {
            try {
                activity.selectedFile?.furl = ApiConfig.QINIU_URL_PREFIX + res!!.getString("key")

                activity.selectedFiles?.clear()
                activity.selectedFiles?.add(activity.selectedFile!!)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val message = Message.obtain()
            message.what = MSG_UPLOAD_OK
            activity.uiHandler.sendMessage(message)
        } else {
            Handler(Looper.getMainLooper()).post {
                onFileUploadFailed(activity)
            }
        }
    }

    /**
     * Main-thread reset after a failed file upload; same steps as resetSubmitState plus an error
     * toast.
     */
    private fun onFileUploadFailed(activity: PublishQAndAnswerActivity) {
        activity.findViewById<TextView>(R.id.publish)?.setEnabled(true)
        activity.isSubmitting = false
        activity.canSubmit = true
        activity.clearForcus(activity.isSubmitting)
        activity.cancelLoadingDialog()
        ToastUtils.show("上传文件出错")
    }

    /**
     * Uploads the picture at picIndex of localPathsToUpload on a worker thread from
     * uploadPicAsync. A positive size decodes the bitmap and compresses it to bytes through
     * BitmapUtils with the arguments 720 and 1280; the storage key is picsToUpload[picIndex] and
     * its token comes from uploadKeyMap. Both upload paths report to onPicUploadedNext, which
     * starts the next index, so pictures go up one at a time. Any exception resets the form
     * through resetAfterUploadError.
     */
    private fun uploadPic(
        pic: String,
        activity: PublishQAndAnswerActivity,
        picIndex: Int
    ) {
        try {
            // Same truncated thousands-of-bytes size as uploadFile; a file under 1000 bytes gives
            // 0 and is reported as a bad path before any decoding.
            val imgSize = FileUtil.getFileSize(pic) / 1000
            var bytes: ByteArray? = null
            if (imgSize > 0) {
                val bitmap = BitmapFactory.decodeFile(pic)
                bytes = BitmapUtils.compressBitmapToBytes(bitmap, 720, 1280, true)
            } else if (imgSize == 0L) {
                activity.uiHandler.post {
                    resetSubmitState(activity)
                    ToastUtils.show("图片地址错误，请重新选择")
                }
                return
            }

            // When compression gives no bytes, the raw file path is uploaded through
            // onPicUploadedNext, which chains to the next picture.
            if (bytes == null) {
                if (!NetworkUtils.isNetworkConnected(activity)) {
                    activity.uiHandler.post {
                        activity.uploadedUrls?.clear()
                        resetSubmitState(activity)
                        ToastUtils.show("当前无网络")
                    }
                } else {
                    val key =
                        activity.picsToUpload[picIndex]
                    QiniuUploader.createUploadManager().put(
                        pic,
                        key,
                        activity.uploadKeyMap[key],
                        { key2, info, res -> onPicUploadedNext(activity, picIndex, key2, info, res) },
                        null
                    )
                }
            } else {
                if (!NetworkUtils.isNetworkConnected(activity)) {
                    activity.uiHandler.post {
                        activity.uploadedUrls?.clear()
                        resetSubmitState(activity)
                        ToastUtils.show("当前无网络")
                    }
                } else {
                    val key =
                        activity.picsToUpload[picIndex]
                    QiniuUploader.createUploadManager().put(
                        bytes,
                        key,
                        activity.uploadKeyMap[key],
                        { key2, info, res ->
                            onPicUploadedNext(
                                activity,
                                picIndex,
                                key2,
                                info,
                                res
                            )
                        },
                        null
                    )
                }
            }
        } catch (e: Exception) {
            Handler(Looper.getMainLooper()).post {
                resetAfterUploadError(activity)
            }
        }
    }

    /**
     * Records an uploaded picture's URL and, once uploadedUrls is as long as picPaths, either
     * requests a step-1 token or sends MSG_UPLOAD_OK; unlike onPicUploadedNext it starts no
     * further upload.
     */
    private fun onPicUploaded(
        activity: PublishQAndAnswerActivity,
        key: String?,
        info: ResponseInfo,
        res: JSONObject?
    ) {
        if (info.isOK()) {
            try {
                activity.uploadedUrls?.add(ApiConfig.QINIU_URL_PREFIX + res!!.getString("key"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (activity.uploadedUrls?.size == activity.picPaths?.size) {
                if (activity.selectedFile != null && !StringUtils.isEmptyOrNull(activity.selectedFile?.furl)) {
                    activity.getToken(0, 1)
                } else {
                    val message = Message.obtain()
                    message.what = MSG_UPLOAD_OK
                    activity.uiHandler.sendMessage(message)
                }
            }
        } else {
            Handler(Looper.getMainLooper()).post {
                onPicUploadFailed(activity)
            }
        }
    }

    /**
     * Clears every piece of partial upload state, including the tokens, so a new publish builds
     * keys and tokens from scratch, then re-enables the form.
     */
    private fun onPicUploadFailed(activity: PublishQAndAnswerActivity) {
        activity.uploadedUrls?.clear()
        activity.localPathsToUpload?.clear()
        activity.uploadKeyMap.clear()
        activity.findViewById<TextView>(R.id.publish)?.isEnabled = true
        activity.isSubmitting = false
        activity.canSubmit = true
        activity.clearForcus(activity.isSubmitting)
        activity.cancelLoadingDialog()
        ToastUtils.show("上传图片出错")
    }

    private fun onPicUploadedNext(
        activity: PublishQAndAnswerActivity,
        picIndex: Int,
        key: String?,
        info: ResponseInfo,
        res: JSONObject?
    ) {
        if (info.isOK()) {
            try {
                activity.uploadedUrls?.add(ApiConfig.QINIU_URL_PREFIX + res!!.getString("key"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Completion step: when an attachment is present with a furl set, a step-1 token
            // request follows; otherwise MSG_UPLOAD_OK is sent for handleUiMessage to submit.
            if (activity.uploadedUrls?.size == activity.picPaths?.size) {
                if (activity.selectedFile != null && !StringUtils.isEmptyOrNull(activity.selectedFile!!.furl)) {
                    activity.getToken(0, 1)
                } else {
                    val message = Message.obtain()
                    message.what = MSG_UPLOAD_OK
                    activity.uiHandler.sendMessage(message)
                }
            } else {
                // Bounds the next index to localPathsToUpload before uploading that path with
                // picIndex + 1.
                if (picIndex < activity.localPathsToUpload!!.size - 1) {
                    val nextPath =
                        activity.localPathsToUpload!![picIndex + 1]
                    activity.uploadPicAsync(nextPath, picIndex + 1)
                }
            }
        } else {
            Handler(Looper.getMainLooper()).post {
                resetAfterPicUploadFail(activity)
            }
        }
    }

    /**
     * Main-thread reset after a failed picture upload; clears URLs, local paths and tokens so the
     * next publish starts clean.
     */
    private fun resetAfterPicUploadFail(activity: PublishQAndAnswerActivity) {
        activity.uploadedUrls?.clear()
        activity.localPathsToUpload?.clear()
        activity.uploadKeyMap.clear()
        activity.findViewById<TextView>(R.id.publish)?.isEnabled = true
        activity.isSubmitting = false
        activity.canSubmit = true
        activity.clearForcus(activity.isSubmitting)
        activity.cancelLoadingDialog()
        ToastUtils.show("上传图片出错")
    }

    /**
     * Reset used when uploadPic throws; it clears URLs and local paths but keeps uploadKeyMap,
     * which the next publish clears anyway.
     */
    private fun resetAfterUploadError(activity: PublishQAndAnswerActivity) {
        activity.uploadedUrls?.clear()
        activity.localPathsToUpload?.clear()
        activity.findViewById<TextView>(R.id.publish)?.isEnabled = true
        activity.isSubmitting = false
        activity.canSubmit = true
        activity.clearForcus(activity.isSubmitting)
        activity.cancelLoadingDialog()
        ToastUtils.show("上传图片出错")
    }

    /**
     * Shared reset for failures: re-enables publish, clears isSubmitting, sets canSubmit back to
     * true so a late MSG_UPLOAD_OK no longer submits, restores listeners and editors through
     * clearForcus, and hides the loading dialog. Collections stay as they are; the next publish
     * clears them.
     */
    private fun resetSubmitState(activity: PublishQAndAnswerActivity) {
        activity.findViewById<TextView>(R.id.publish)?.isEnabled = true
        activity.isSubmitting = false
        activity.canSubmit = true
        activity.clearForcus(activity.isSubmitting)
        activity.cancelLoadingDialog()
    }

    /**
     * Callback of uiHandler, running on the main thread. MSG_UPLOAD_OK submits only while
     * canSubmit is false, which publish sets when a submission starts and every reset sets back to
     * true, so a message arriving after a failure does nothing. The mode check here ignores case,
     * unlike the other "q" comparisons. Returning false lets the Handler's own handleMessage run
     * as well.
     */
    private fun handleUiMessage(
        activity: PublishQAndAnswerActivity,
        msg: Message
    ): Boolean {
        if (msg.what == MSG_UPLOAD_OK) {
            // 七牛上传完成后，开始提交数据
            if ("q".equals(activity.qaType, ignoreCase = true)) {
                if (!activity.canSubmit) {
                    activity.submitQuestion()
                }
            } else {
                if (!activity.canSubmit) {
                    activity.submitAnswer()
                }
            }
        }
        return false
    }

    /**
     * Hides the panel and returns the shang icon and label to their idle look; shang_txt keeps its
     * text, so an amount confirmed earlier survives closing the panel.
     */
    private fun hideShangLayout(activity: PublishQAndAnswerActivity) {
        activity.findViewById<LinearLayout>(R.id.bottom_shang_layout).setVisibility(View.GONE)
        activity.findViewById<ImageView>(R.id.shang_img)
            .setImageResource(R.mipmap.community_ask_shang_nor)
        activity.findViewById<TextView>(R.id.shang_txt).setTextColor(
            ContextCompat.getColor(
                activity,
                R.color.color_888888
            )
        )
    }

    // 积分选择方法
    private fun onJifen1Toggle(
        activity: PublishQAndAnswerActivity,
        view: View
    ) {
        // Used in the tier where all three options are affordable: clears jifen2 and jifen3, then
        // flips jifen1, so tapping a selected option leaves none selected.
        if (activity.jifen2Selected) {
            activity.jifen2Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen2_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen2_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen2).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen2_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        }
        if (activity.jifen3Selected) {
            activity.jifen3Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen3_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen3_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen3).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen3_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        }
        if (activity.jifen1Selected) {
            activity.jifen1Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen1_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen1_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen1).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen1_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        } else {
            activity.jifen1Selected = true
            activity.findViewById<LinearLayout>(R.id.jifen1_layout)
                .setBackgroundResource(R.drawable.community_ask_select_jifen)
            activity.findViewById<ImageView>(R.id.jifen1_img)
                .setImageResource(R.drawable.sign_gold_icon)
            activity.findViewById<TextView>(R.id.jifen1).setTextColor(Color.parseColor("#e73e03"))
            activity.findViewById<TextView>(R.id.jifen1_txt).setTextColor(Color.parseColor("#e73e03"))
        }
    }

    /**
     * Same pattern as onJifen1Toggle for the second option: clears the other two, then flips
     * jifen2.
     */
    private fun onJifen2Toggle(
        activity: PublishQAndAnswerActivity,
        view: View
    ) {
        if (activity.jifen1Selected) {
            activity.jifen1Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen1_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen1_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen1).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen1_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        }
        if (activity.jifen3Selected) {
            activity.jifen3Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen3_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen3_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen3).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen3_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        }
        if (activity.jifen2Selected) {
            activity.jifen2Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen2_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen2_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen2).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen2_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        } else {
            activity.jifen2Selected = true
            activity.findViewById<LinearLayout>(R.id.jifen2_layout)
                .setBackgroundResource(R.drawable.community_ask_select_jifen)
            activity.findViewById<ImageView>(R.id.jifen2_img)
                .setImageResource(R.drawable.sign_gold_icon)
            activity.findViewById<TextView>(R.id.jifen2).setTextColor(Color.parseColor("#e73e03"))
            activity.findViewById<TextView>(R.id.jifen2_txt).setTextColor(Color.parseColor("#e73e03"))
        }
    }

    /**
     * Same pattern for the third option: clears jifen1 and jifen2, then flips jifen3.
     */
    private fun onJifen3Toggle(
        activity: PublishQAndAnswerActivity,
        view: View
    ) {
        if (activity.jifen1Selected) {
            activity.jifen1Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen1_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen1_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen1).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen1_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        }
        if (activity.jifen2Selected) {
            activity.jifen2Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen2_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen2_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen2).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen2_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        }
        if (activity.jifen3Selected) {
            activity.jifen3Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen3_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen3_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen3).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen3_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        } else {
            activity.jifen3Selected = true
            activity.findViewById<LinearLayout>(R.id.jifen3_layout)
                .setBackgroundResource(R.drawable.community_ask_select_jifen)
            activity.findViewById<ImageView>(R.id.jifen3_img)
                .setImageResource(R.drawable.sign_gold_icon)
            activity.findViewById<TextView>(R.id.jifen3).setTextColor(Color.parseColor("#e73e03"))
            activity.findViewById<TextView>(R.id.jifen3_txt).setTextColor(Color.parseColor("#e73e03"))
        }
    }

    /**
     * Used in the tier where only the first two options are affordable: clears jifen2 only, then
     * flips jifen1.
     */
    private fun selectJifen1Only(
        activity: PublishQAndAnswerActivity,
        view: View
    ) {
        if (activity.jifen2Selected) {
            activity.jifen2Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen2_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen2_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen2).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen2_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        }
        if (activity.jifen1Selected) {
            activity.jifen1Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen1_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen1_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen1).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen1_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        } else {
            activity.jifen1Selected = true
            activity.findViewById<LinearLayout>(R.id.jifen1_layout)
                .setBackgroundResource(R.drawable.community_ask_select_jifen)
            activity.findViewById<ImageView>(R.id.jifen1_img)
                .setImageResource(R.drawable.sign_gold_icon)
            activity.findViewById<TextView>(R.id.jifen1).setTextColor(Color.parseColor("#e73e03"))
            activity.findViewById<TextView>(R.id.jifen1_txt).setTextColor(Color.parseColor("#e73e03"))
        }
    }

    /**
     * Counterpart of selectJifen1Only for the second option in the same tier: clears jifen1, then
     * flips jifen2.
     */
    private fun selectJifen2Only(
        activity: PublishQAndAnswerActivity,
        view: View
    ) {
        if (activity.jifen1Selected) {
            activity.jifen1Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen1_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen1_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen1).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen1_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        }
        if (activity.jifen2Selected) {
            activity.jifen2Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen2_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen2_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen2).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen2_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        } else {
            activity.jifen2Selected = true
            activity.findViewById<LinearLayout>(R.id.jifen2_layout)
                .setBackgroundResource(R.drawable.community_ask_select_jifen)
            activity.findViewById<ImageView>(R.id.jifen2_img)
                .setImageResource(R.drawable.sign_gold_icon)
            activity.findViewById<TextView>(R.id.jifen2).setTextColor(Color.parseColor("#e73e03"))
            activity.findViewById<TextView>(R.id.jifen2_txt).setTextColor(Color.parseColor("#e73e03"))
        }
    }

    /**
     * Click handler for an option above the user's balance; showCoinsShortB to F do the same and
     * differ only in which tier and option initBottomShangLayout wires them to.
     */
    private fun showCoinsShortA(view: View) {
        ToastUtils.show("您的金币不足")
    }

    /**
     * Used when only the first option is affordable: toggles jifen1 alone, since the other two
     * carry the balance toasts.
     */
    private fun selectJifen1Plain(
        activity: PublishQAndAnswerActivity,
        view: View
    ) {
        if (activity.jifen1Selected) {
            activity.jifen1Selected = false
            activity.findViewById<LinearLayout>(R.id.jifen1_layout)
                .setBackgroundResource(R.drawable.community_ask_noselect_jifen)
            activity.findViewById<ImageView>(R.id.jifen1_img)
                .setImageResource(R.mipmap.give_gold_icon01)
            activity.findViewById<TextView>(R.id.jifen1).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
            activity.findViewById<TextView>(R.id.jifen1_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.light_gray
                )
            )
        } else {
            activity.jifen1Selected = true
            activity.findViewById<LinearLayout>(R.id.jifen1_layout)
                .setBackgroundResource(R.drawable.community_ask_select_jifen)
            activity.findViewById<ImageView>(R.id.jifen1_img)
                .setImageResource(R.drawable.sign_gold_icon)
            activity.findViewById<TextView>(R.id.jifen1).setTextColor(Color.parseColor("#e73e03"))
            activity.findViewById<TextView>(R.id.jifen1_txt).setTextColor(Color.parseColor("#e73e03"))
        }
    }

    private fun showCoinsShortB(view: View) {
        ToastUtils.show("您的金币不足")
    }

    private fun showCoinsShortC(view: View) {
        ToastUtils.show("您的金币不足")
    }

    private fun showCoinsShortD(view: View) {
        ToastUtils.show("您的金币不足")
    }

    private fun showCoinsShortE(view: View) {
        ToastUtils.show("您的金币不足")
    }

    private fun showCoinsShortF(view: View) {
        ToastUtils.show("您的金币不足")
    }

    /**
     * Copies the label of the first selected option, checked in the order 1, 2, 3, into shang_txt,
     * which submitQuestion later sends as qshangpoint; with nothing selected shang_txt keeps its
     * previous text. Then hides the panel and brings the keyboard back after showkeyBoard's delay.
     */
    private fun onConfirmShang(
        activity: PublishQAndAnswerActivity,
        view: View
    ) {
        if (activity.jifen1Selected) {
            activity.findViewById<TextView>(R.id.shang_txt)
                .setText(activity.findViewById<TextView>(R.id.jifen1).text.toString())
        } else if (activity.jifen2Selected) {
            activity.findViewById<TextView>(R.id.shang_txt)
                .setText(activity.findViewById<TextView>(R.id.jifen2).text.toString())
        } else if (activity.jifen3Selected) {
            activity.findViewById<TextView>(R.id.shang_txt)
                .setText(activity.findViewById<TextView>(R.id.jifen3).text.toString())
        }

        activity.hideShangLayoutAsync()
        activity.showkeyBoard()
    }

    /**
     * Layout listener on root_view that infers the keyboard from the change of the bottom edge;
     * zero values on either side are ignored. Example: with a threshold of 800, a bottom moving
     * from 2300 to 1300 shrinks by 1000, so the keyboard counts as open and the shang panel is
     * hidden; moving back by 1000 marks it closed.
     */
    private fun onRootLayoutChanged(
        activity: PublishQAndAnswerActivity,
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // 检测键盘是否打开或关闭
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > activity.keyboardThreshold) {
            // 键盘打开
            activity.isKeyboardVisible = true
            // The shang panel and the keyboard are not meant to show together, so an opening
            // keyboard closes the panel.
            activity.hideShangLayoutAsync()
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > activity.keyboardThreshold) {
            // 键盘关闭
            activity.isKeyboardVisible = false
        }
    }

    /**
     * Moves the picture at from to to with adjacent swaps, shifting the ones between. Example: [A,
     * B, C] with from 0 and to 2 becomes [B, A, C], then [B, C, A]; with from 2 and to 0 it
     * becomes [A, C, B], then [C, A, B]. Equal positions change nothing.
     */
    private fun onPicsReordered(
        activity: PublishQAndAnswerActivity,
        from: Int,
        to: Int
    ) {
        if (from < to) {
            for (i in from until to) {
                java.util.Collections.swap(
                    activity.picPaths!!,
                    i,
                    i + 1
                )
            }
        } else if (from > to) {
            for (i in from downTo to + 1) {
                java.util.Collections.swap(
                    activity.picPaths!!,
                    i,
                    i - 1
                )
            }
        }
        activity.picAdapter?.notifyDataSetChanged()
    }

    /**
     * Toggle for the answer-mode control below the editor. It and onAnonymousTopToggle flip the
     * single isAnonymous flag, each updating only its own icon and label.
     */
    private fun onAnonymousToggle(
        activity: PublishQAndAnswerActivity,
        view: View
    ) {
        if (activity.isAnonymous) {
            activity.findViewById<ImageView>(R.id.niming_img)
                .setImageResource(R.mipmap.community_ask_niming_nor)
            activity.findViewById<TextView>(R.id.niming).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.color_888888
                )
            )
            activity.findViewById<TextView>(R.id.niming).setText("匿名")
            activity.isAnonymous = false
        } else {
            activity.findViewById<ImageView>(R.id.niming_img)
                .setImageResource(R.mipmap.community_ask_yiniming_sel)
            activity.findViewById<TextView>(R.id.niming).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.color_888888
                )
            )
            activity.findViewById<TextView>(R.id.niming).setText("已匿名")
            activity.isAnonymous = true
        }
    }

    /**
     * Toggle for the question-mode control at the top; shares isAnonymous with onAnonymousToggle.
     */
    private fun onAnonymousTopToggle(
        activity: PublishQAndAnswerActivity,
        view: View
    ) {
        if (activity.isAnonymous) {
            activity.findViewById<ImageView>(R.id.niming_img_top)
                .setImageResource(R.mipmap.community_ask_niming_nor)
            activity.findViewById<TextView>(R.id.niming_top).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.color_888888
                )
            )
            activity.findViewById<TextView>(R.id.niming_top).setText("匿名")
            activity.isAnonymous = false
        } else {
            activity.findViewById<ImageView>(R.id.niming_img_top)
                .setImageResource(R.mipmap.community_ask_yiniming_sel)
            activity.findViewById<TextView>(R.id.niming_top).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.color_888888
                )
            )
            activity.findViewById<TextView>(R.id.niming_top).setText("已匿名")
            activity.isAnonymous = true
        }
    }

    /**
     * Touch listener rather than click listener: ACTION_DOWN shows the pressed icon, ACTION_UP
     * restores it and opens CommunityInviteActivity with the current ids under "person". Returning
     * true consumes every touch event on the control.
     */
    private fun onInviteTouch(
        activity: PublishQAndAnswerActivity,
        v: View,
        event: MotionEvent
    ): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            activity.findViewById<ImageView>(R.id.invite_img)
                .setImageResource(R.mipmap.community_ask_invited_down)
            activity.findViewById<TextView>(R.id.invite_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.textColor
                )
            )
        } else if (event.action == MotionEvent.ACTION_UP) {
            activity.findViewById<ImageView>(R.id.invite_img)
                .setImageResource(R.mipmap.community_ask_invited_nor)
            activity.findViewById<TextView>(R.id.invite_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.color_888888
                )
            )

            val intent = Intent()
            intent.putExtra("person", activity.invitedPersons as Serializable)
            intent.setClass(activity, CommunityInviteActivity::class.java)
            ActivityLauncher.launchForResult(activity, intent, null) { result ->
                onInviteResult(
                    activity,
                    result
                )
            }
        }
        return true
    }

    /**
     * Replaces invitedPersons with the "personlist" extra; an empty or missing list clears the
     * invitations and resets the label to "邀请", otherwise it reads "已邀请". A cancelled result keeps
     * the previous list.
     */
    private fun onInviteResult(
        activity: PublishQAndAnswerActivity,
        result: ActivityResult
    ) {
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val data = result.data
            activity.findViewById<ImageView>(R.id.invite_img)
                .setImageResource(R.mipmap.community_ask_invited_nor)
            activity.findViewById<TextView>(R.id.invite_txt).setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.color_888888
                )
            )
            val list = data?.getStringArrayListExtra("personlist")
            activity.invitedPersons?.clear()
            if (list == null || list.size == 0) {
                activity.findViewById<TextView>(R.id.invite_txt).setText("邀请")
            } else {
                for (i in list.indices) {
                    activity.invitedPersons?.add(list[i])
                }
                activity.findViewById<TextView>(R.id.invite_txt).setText("已邀请")
            }
        }
    }

    /**
     * Pictures and an attachment are exclusive: while selectedFiles has an entry only a toast is
     * shown and false is returned. Otherwise ACTION_DOWN shows the pressed icon and ACTION_UP
     * restores it and opens the picker through addPic.
     */
    private fun onImageTouch(
        activity: PublishQAndAnswerActivity,
        v: View,
        event: MotionEvent
    ): Boolean {
        if (activity.selectedFiles!!.size > 0) {
            ToastUtils.show("文件和图片不能同时添加哦")
            return false
        } else {
            if (event.action == MotionEvent.ACTION_DOWN) {
                activity.findViewById<ImageView>(R.id.img_img)
                    .setImageResource(R.mipmap.community_ask_img_down)
                activity.findViewById<TextView>(R.id.img_txt).setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.textColor
                    )
                )
            } else if (event.action == MotionEvent.ACTION_UP) {
                activity.findViewById<ImageView>(R.id.img_img)
                    .setImageResource(R.mipmap.community_ask_img_nor)
                activity.findViewById<TextView>(R.id.img_txt).setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.color_888888
                    )
                )
                activity.addPic()
            }
            return true
        }
    }

    /**
     * Mirror of onImageTouch: any listed picture or uploaded URL blocks attaching a file. On
     * ACTION_UP it asks for storage permission and opens ChooseFileActivity only when granted.
     */
    private fun onFileTouch(
        activity: PublishQAndAnswerActivity,
        v: View,
        event: MotionEvent
    ): Boolean {
        if (activity.picPaths!!.size > 0 || activity.uploadedUrls!!.size > 0) {
            ToastUtils.show("文件和图片不能同时添加")
            return false
        } else {
            if (event.action == MotionEvent.ACTION_DOWN) {
                activity.findViewById<ImageView>(R.id.file_img)
                    .setImageResource(R.mipmap.community_ask_file_down)
                activity.findViewById<TextView>(R.id.file_txt).setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.textColor
                    )
                )
            } else if (event.action == MotionEvent.ACTION_UP) {
                activity.findViewById<ImageView>(R.id.file_img)
                    .setImageResource(R.mipmap.community_ask_file_nor)
                activity.findViewById<TextView>(R.id.file_txt).setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.color_888888
                    )
                )

                PermissionHelper.requester.requestStorage(
                    activity,
                    object : PermissionHelper.ResultCallback {
                        override fun onResult(isGranted: Boolean) {
                            if (isGranted) {
                                activity.chooseFile()
                            } else {
                                ToastUtils.show("请允许相应权限")
                            }
                        }
                    })
            }
            return true
        }
    }

    /**
     * When q_content has text to scroll, it asks its parent not to intercept touches so the drag
     * scrolls the editor, and hands interception back on ACTION_UP. Returning false lets the
     * EditText still handle the event.
     */
    private fun onContentTouch(
        activity: PublishQAndAnswerActivity,
        v: View,
        event: MotionEvent
    ): Boolean {
        if (v.getId() == R.id.q_content) {
            val editText = activity.findViewById<EditText>(R.id.q_content)
            if (activity.isEditTextScrollable(editText)) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return false
    }

    /**
     * Wrapper used by the delayed back action and both submit callbacks.
     */
    private fun finishActivity(activity: PublishQAndAnswerActivity) {
        activity.finish()
    }

    /**
     * Shows the panel first and then loads the balance; the options stay unwired until
     * initBottomShangLayout runs with the response.
     */
    private fun showShangLayout(activity: PublishQAndAnswerActivity) {
        // 打开问题悬赏布局
        val bottomShangLayout =
            activity.findViewById<LinearLayout>(R.id.bottom_shang_layout)
        bottomShangLayout.setVisibility(View.VISIBLE)
        // 请求悬赏的数据
        activity.requstBottomShangData()
    }

    /**
     * Builds a new HintPopupWindow on each call, shows it filling the window over a freshly
     * inflated view, and wires its no and yes buttons to onDiscardDraft and onSaveDraft; both end
     * by finishing the activity.
     */
    fun showDraftPopup() {
        draftPopup = HintPopupWindow(R.layout.a_save_qa, this, "是否保存草稿？")
        if (draftPopup!!.isShowing) {
            draftPopup!!.dismiss()
        } else {
            val inflater: LayoutInflater = getLayoutInflater()
            val anchorView: View = inflater.inflate(R.layout.pop_hint_message, null)
            draftPopup!!.showAtLocation(anchorView, Gravity.FILL, 0, 0)
            val contentView = draftPopup!!.getContentView()
            val no = contentView?.findViewById<View?>(R.id.no)
            if (no != null) {
                no.setOnClickListener(View.OnClickListener { v: View? ->
                    onDiscardDraft(
                        this@PublishQAndAnswerActivity,
                        v!!
                    )
                })
            }
            val yes = contentView?.findViewById<View?>(R.id.yes)
            if (yes != null) {
                yes.setOnClickListener(View.OnClickListener { v: View? ->
                    onSaveDraft(
                        this@PublishQAndAnswerActivity,
                        v!!
                    )
                })
            }
        }
    }

    /**
     * Picks a viewer intent from the file name's ending: doc or docx, xls or xlsx, or pdf, each
     * matched in all lower or all upper case. A non-empty filepath is required, so an attachment
     * taken from an edited answer, which only has fname and furl, shows "文件为空" instead.
     */
    fun openFile() {
        if (TextUtils.isEmpty(selectedFile?.filepath)) {
            ToastUtils.show("文件为空")
            return
        }
        val fname: String = selectedFile?.filename ?: ""
        val filePath: String? = selectedFile?.filepath
        var intent: Intent? = null
        if (fname.endsWith("doc") || fname.endsWith("docx") || fname.endsWith("DOC") || fname.endsWith(
                "DOCX"
            )
        ) {
            intent = AppLinkNavigator.createWordIntent(filePath)
        } else if (fname.endsWith("xls") || fname.endsWith("xlsx") || fname.endsWith("XLS") || fname.endsWith(
                "XLSX"
            )
        ) {
            intent = AppLinkNavigator.createExcelIntent(filePath)
        } else if (fname.endsWith("pdf") || fname.endsWith("PDF")) {
            intent = AppLinkNavigator.createPdfIntent(filePath)
        }

        // 检查是否可以处理Intent
        val pm: PackageManager = getPackageManager()
        // Asks PackageManager which activities can take the intent; with none, only the toast is
        // shown and nothing is launched.
        val list: MutableList<ResolveInfo?> = pm.queryIntentActivities(intent!!, 0)
        if (list.isEmpty()) {
            // 没有应用可以打开文件时提示
            ToastUtils.show("没有应用可以打开")
        } else {
            // 只有QQ可以打开时同样提示
            if (list.size == 1) {
                val info: ResolveInfo? = list.get(0)
                val packageName: String = info?.activityInfo?.packageName ?: ""
                if (packageName.contains("com.tencent.mobileqq")) {
                    ToastUtils.show("没有应用可以打开")
                }
            }
            try {
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 提交回答
     */
    fun submitAnswer() {
        // Builds the qa-09 body from the answer text, the anonymity flag, uploadedUrls, invited
        // ids and the attachment. It is called directly from publish or from handleUiMessage once
        // uploads are done, so uploadedUrls must already hold final URLs. apk is empty for a new
        // answer and the existing key when editing.
        val obj = JSONObject()
        obj.put("userid", getUserid())
        obj.put("acontent", this.findViewById<EditText>(R.id.edit_answer).getText().toString().trim())
        obj.put("aisanonymous", if (this.isAnonymous) "Y" else "N")

        val piclist = JSONArray()
        if (this.uploadedUrls != null && this.uploadedUrls!!.size > 0) {
            for (pic in this.uploadedUrls!!) {
                piclist.put(pic)
            }
        }
        obj.put("apiclist", piclist)

        obj.put("apk", if (this.answer == null) "" else this.answer!!.apk)
        obj.put("qpk", this.questionPk)

        // Each invited id is wrapped in an object with a personid field here, whereas
        // submitQuestion sends the bare ids.
        val personList = JSONArray()
        for (p in this.invitedPersons!!) {
            val item = JSONObject()
            item.put("personid", p)
            personList.put(item)
        }
        obj.put("personlist", personList)

        // 文件列表
        val filelist = JSONArray()
        // ftype is whatever follows the first dot of fname, as computed by getFileExtension; fname
        // must be non-null at this point.
        for (file in this.selectedFiles!!) {
            val fileitem = JSONObject()
            fileitem.put("fname", file.fname)
            fileitem.put("furl", file.furl)
            fileitem.put("ftype", getFileExtension(file.fname!!))
            filelist.put(fileitem)
        }
        obj.put("appendixlist", filelist)

        ServerApi.request(
            "qa-09",
            this,
            obj.toString(),
            object : ResponseCallback {
                // Runs the success path only for a non-empty response; the dialog, the publish
                // button and the editors are restored before the status is checked, so both
                // outcomes leave the form usable.
                override fun onSuccess(response: String) {     //解析数据
                    try {
                        if (!StringUtils.isEmptyOrNull(response)) {
                            val jsonObject = JSONObject(response)
                            cancelLoadingDialog()
                            findViewById<TextView>(R.id.publish)?.setEnabled(true)
                            isSubmitting = false
                            clearForcus(isSubmitting)

                            if ("0" == jsonObject.getString("status")) {
                                // 成功
                                var answerModel: Answer? = null
                                // Success needs status "0" and an answermodel: the parsed Answer
                                // goes back to the caller as the "result" extra with RESULT_OK,
                                // the draft is cleared, and RefreshEvent2 is posted after
                                // finishing. Status "0" without answermodel shows the server msg
                                // and then "解析失败".
                                if (jsonObject.has("answermodel")) {
                                    answerModel = JsonParser.parseObject(
                                        jsonObject.getString("answermodel"),
                                        Answer::class.java
                                    )
                                    draftStore?.encode("savedraft", "")
                                    ToastUtils.show("提交成功")
                                } else {
                                    ToastUtils.show(jsonObject.getString("msg"))
                                }

                                if (answerModel != null) {
                                    val intent = Intent()
                                    intent.putExtra("result", answerModel)
                                    setResult(Activity.RESULT_OK, intent)

                                    finishActivity(this@PublishQAndAnswerActivity)
                                    EventBus.getDefault().post(RefreshEvent2(true))
                                } else {
                                    ToastUtils.show("解析失败")
                                }
                            } else {
                                // 失败
                                ToastUtils.show(jsonObject.getString("msg"))
                            }
                        }
                    } catch (e: JSONException) {
                        ToastUtils.show("提交回答出错")
                    }
                }

                // A transport failure keeps the form contents and only re-enables it so the user
                // can try again.
                override fun onFailure(response: String) {
                    resetSubmitState(this@PublishQAndAnswerActivity)
                }
            })
    }

    /**
     * 提交问题
     */
    fun submitQuestion() {
        // Builds the qa-03 body from title, content, anonymity, the selected tags, uploadedUrls,
        // the shang amount, invited ids and the attachment. Like submitAnswer it runs either
        // straight from publish or after all uploads have finished.
        val obj = JSONObject()
        obj.put("userid", getUserid())
        obj.put("qtitle", this.findViewById<EditText>(R.id.q_title).getText().toString().trim())
        obj.put("qcontent", this.findViewById<EditText>(R.id.q_content).getText().toString().trim())
        obj.put("qisanonymous", if (isAnonymous) "Y" else "N")

        // 选中的标签
        val taglist = JSONArray()
        // The size check asks for more than the placeholder entry; only tags marked "Y" are sent,
        // each as tagpk and tagname.
        if (this.selectedTags != null && this.selectedTags!!.size > 1) {
            for (i in this.selectedTags!!) {
                if ("Y" == i.isselect) {
                    val item = JSONObject()
                    item.put("tagpk", i.tagpk)
                    item.put("tagname", i.tagname)
                    taglist.put(item)
                }
            }
        }
        obj.put("taglist", taglist)

        val qpiclist = JSONArray()
        if (uploadedUrls != null && uploadedUrls!!.size > 0) {
            for (pic in uploadedUrls!!) {
                qpiclist.put(pic)
            }
        }
        obj.put("qpiclist", qpiclist)

        // The label still reading "悬赏" means no amount was confirmed and sends an empty string;
        // otherwise the confirmed option label, such as "500", is sent.
        obj.put(
            "qshangpoint",
            if ("悬赏" == (findViewById<View>(R.id.shang_txt) as TextView).getText()
                    .toString()
            ) "" else (findViewById<View>(
                R.id.shang_txt
            ) as TextView).getText().toString()
        )

        val personlist = JSONArray()
        for (personid in invitedPersons!!) {
            personlist.put(personid)
        }
        obj.put("personlist", personlist)

        // 文件列表
        val filelist = JSONArray()
        for (file in selectedFiles!!) {
            val fileitem = JSONObject()
            fileitem.put("fname", file.fname)
            fileitem.put("furl", file.furl)
            fileitem.put("ftype", getFileExtension(file.fname!!))
            filelist.put(fileitem)
        }
        obj.put("appendixlist", filelist)

        ServerApi.request(
            "qa-03",
            this,
            obj.toString(),
            object : ResponseCallback {
                // The publish button is enabled again before anything is parsed, so even an empty
                // response or a JSONException leaves it clickable.
                override fun onSuccess(response: String) {     //解析数据
                    try {
                        // 第一时间恢复按钮
                        findViewById<TextView>(R.id.publish)?.setEnabled(true)
                        if (!StringUtils.isEmptyOrNull(response)) {
                            val jsonObject = JSONObject(response)
                            cancelLoadingDialog()
                            isSubmitting = false
                            clearForcus(isSubmitting)
                            if ("0" == jsonObject.getString("status")) {
                                draftStore?.encode("savedraft", "")

                                // Posts two refresh events: one carrying the tagpk of the first
                                // checked tag, which publish guarantees exists in question mode,
                                // and one without a tag.
                                ToastUtils.show(if (jsonObject.has("msg")) jsonObject.getString("msg") else "")
                                // 通知刷新
                                EventBus.getDefault()
                                    .post(
                                        RefreshEvent2(
                                            true, this@PublishQAndAnswerActivity.tagAdapter?.checkedTags
                                                ?.get(0)?.tagpk
                                        )
                                    )
                                EventBus.getDefault()
                                    .post(
                                        RefreshEvent2(
                                            true
                                        )
                                    )

                                finishActivity(this@PublishQAndAnswerActivity)

                                // The "error" value of the upSteps extra additionally posts
                                // ChangeBankEvent("OK") after a question is published.
                                if ("q" == qaType && upSteps != null && "error" == upSteps) {
                                    EventBus.getDefault().post(ChangeBankEvent("OK"))
                                }
                            } else {
                                // 失败
                                ToastUtils.show(if (jsonObject.has("msg")) jsonObject.getString("msg") else "")
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(response: String) {
                    resetSubmitState(this@PublishQAndAnswerActivity)
                }
            })
    }

    /**
     * Chooses the card icon by the same name endings as openFile, leaving the previous icon for
     * any other ending, shows fname as the title and makes the card visible.
     */
    fun showFileInfo() {
        val fname: String = selectedFile?.filename ?: ""
        if (fname.endsWith("doc") || fname.endsWith("docx") || fname.endsWith("DOC") || fname.endsWith(
                "DOCX"
            )
        ) {
            findViewById<ImageView>(R.id.iv_fileImg)
                .setImageResource(R.mipmap.community_wenjian_word)
        } else if (fname.endsWith("xls") || fname.endsWith("xlsx") || fname.endsWith("XLS") || fname.endsWith(
                "XLSX"
            )
        ) {
            findViewById<ImageView>(R.id.iv_fileImg)
                .setImageResource(R.mipmap.community_wenjian_excel)
        } else if (fname.endsWith("pdf") || fname.endsWith("PDF")) {
            findViewById<ImageView>(R.id.iv_fileImg)
                .setImageResource(R.mipmap.community_wenjian_pdf)
        }
        val textView: TextView = findViewById<TextView>(R.id.tv_file_title)
        textView.setText(selectedFile?.fname)

        findViewById<RelativeLayout>(R.id.fileLayout).setVisibility(View.VISIBLE)
    }

    /**
     * Checks connectivity through isAvailable, which already resets the form when offline, then
     * runs uploadFile on a new single-thread executor. shutdown() only refuses new tasks, so the
     * queued upload still runs and the thread ends after it.
     */
    fun uploadFileAsync(pic: String) {
        if (!isAvailable()) {
            ToastUtils.show("当前无网络")
        } else {
            val executorService = Executors.newSingleThreadExecutor()
            try {
                executorService.execute({ this.uploadFile(pic, this) })
            } catch (e: Exception) {
                // 忽略异常
            } finally {
                executorService.shutdown()
            }
        }
    }

    /**
     * Same as uploadFileAsync for one picture; getToken calls it for index 0 and onPicUploadedNext
     * for each following index, so each picture gets its own short-lived thread.
     */
    fun uploadPicAsync(pic: String, picIndex: Int) {
        if (!isAvailable()) {
            ToastUtils.show("当前无网络")
        } else {
            val executorService = Executors.newSingleThreadExecutor()
            try {
                executorService.execute({ this.uploadPic(pic, this, picIndex) })
            } catch (e: Exception) {
                // 忽略异常
            } finally {
                executorService.shutdown()
            }
        }
    }

    /**
     * scrollRange is the text layout height minus the visible text area. Example: layout height
     * 900, view height 400 and compound paddings of 20 each give a visible area of 360 and a range
     * of 540; at scrollY 0 the check 0 < 539 holds, so the editor can scroll. A range of 0 means
     * all text fits.
     */
    fun isEditTextScrollable(editText: EditText): Boolean {
        val scrollY = editText.getScrollY()
        val scrollRange =
            editText.getLayout().height - (editText.height - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom())
        return scrollRange != 0 && (scrollY > 0 || scrollY < scrollRange - 1)
    }

    /**
     * Splits at the first dot, not the last: "report.pdf" gives "pdf", "report.v2.pdf" gives
     * "v2.pdf", and "README" gives an empty string.
     */
    fun getFileExtension(filename: String): String {
        val dotIndex = filename.indexOf(".")
        return if (dotIndex != -1) {
            filename.substring(dotIndex + 1)
        } else {
            ""
        }
    }

    /**
     * True when any editor has non-blank text, any picture is listed or any tag is marked "Y". An
     * attachment, invitations or anonymity alone do not count, so leaving with only those clears
     * the draft without asking.
     */
    fun hasUnsavedContent(): Boolean {
        return this.findViewById<EditText>(R.id.q_title).getText().toString()
            .trim().length > 0
                || this.findViewById<EditText>(R.id.q_content).getText().toString()
            .trim().length > 0
                || (if (this.picPaths != null) this.picPaths!!.size else 0) > 0
                || this.findViewById<EditText>(R.id.edit_answer).getText().toString()
            .trim().length > 0
                || this.hasSelectedTag()
    }

    /**
     * The "+ 添加" placeholder is marked "N" and never counts.
     */
    fun hasSelectedTag(): Boolean {
        if (this.selectedTags != null) {
            for (info in this.selectedTags!!) {
                if ("Y" == info.isselect) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Acts only when the panel is visible. isShangOpen is cleared at once, while the hide itself
     * goes through a one-off worker thread that posts back to the main looper, so it runs after
     * the current main-thread work.
     */
    fun hideShangLayoutAsync() {
        if (this.findViewById<LinearLayout>(R.id.bottom_shang_layout).getVisibility() == View.VISIBLE) {
            isShangOpen = false
            val executorService = Executors.newSingleThreadExecutor()
            try {
                executorService.execute(
                    Runnable {
                        postHideShangLayout(this)
                    })
            } catch (e: Exception) {
                // 忽略异常
            } finally {
                executorService.shutdown()
            }
        }
    }

    /**
     * Hides the keyboard and opens the image picker; chosen paths are appended to picPaths and the
     * grid is shown if it was hidden.
     */
    fun addPic() {
        KeyboardUtils.hideKeyboard(this)
        if ((if (this.picPaths != null) this.picPaths!!.size else 0) > 9) {
            ToastUtils.show("最多添加9张图片")
        } else {
            // The picker limit is what is left of photoLimit: with 3 pictures listed, 6 more may
            // be chosen.
            val l = photoLimit - (if (this.picPaths != null) this.picPaths!!.size else 0)
            PictureSelectorHelper.selectImages(this, l, true, object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    if (result != null && !result.isEmpty()) {
                        if (View.GONE == this@PublishQAndAnswerActivity.findViewById<DragGridView>(R.id.pics_gridview).getVisibility()) {
                            this@PublishQAndAnswerActivity.findViewById<DragGridView>(R.id.pics_gridview).setVisibility(
                                View.VISIBLE
                            )
                        }
                        for (i in result) {
                            val path = i?.realPath ?: ""
                            if (this@PublishQAndAnswerActivity.picPaths != null) {
                                this@PublishQAndAnswerActivity.picPaths!!.add(
                                    path.replace(
                                        "file://",
                                        ""
                                    )
                                )
                            }
                        }
                        this@PublishQAndAnswerActivity.picAdapter?.notifyDataSetChanged()
                    }
                }

                override fun onCancel() {

                }
            }
            )
        }
    }

    /**
     * With true it detaches the back and publish listeners, then unfocuses and disables the three
     * editors so nothing changes while uploads run; with false it makes this activity the listener
     * again and re-enables the editors. The resets call it after setting isSubmitting to false.
     */
    fun clearForcus(isSubmitting: Boolean) {
        if (isSubmitting) {
            this.findViewById<LinearLayout>(R.id.back).setOnClickListener(null)
            this.findViewById<TextView>(R.id.publish).setOnClickListener(null)
            this.findViewById<EditText>(R.id.q_title).clearFocus()
            this.findViewById<EditText>(R.id.q_title).setEnabled(false)
            this.findViewById<EditText>(R.id.q_content).clearFocus()
            this.findViewById<EditText>(R.id.q_content).setEnabled(false)
            this.findViewById<EditText>(R.id.edit_answer).clearFocus()
            this.findViewById<EditText>(R.id.edit_answer).setEnabled(false)
        } else {
            this.findViewById<LinearLayout>(R.id.back).setOnClickListener(this)
            this.findViewById<TextView>(R.id.publish).setOnClickListener(this)
            this.findViewById<EditText>(R.id.q_title).requestFocus()
            this.findViewById<EditText>(R.id.q_title).setEnabled(true)
            this.findViewById<EditText>(R.id.edit_answer).requestFocus()
            this.findViewById<EditText>(R.id.edit_answer).setEnabled(true)
            this.findViewById<EditText>(R.id.q_content).requestFocus()
            this.findViewById<EditText>(R.id.q_content).setEnabled(true)
        }
    }

    /**
     * Removes every entry except the one named "+ добав" placeholder; after a removal i and j both
     * step back so the element that moved into slot i is checked next. Example: [X, Y, +] becomes
     * [Y, +], then [+], and the loop ends with only the placeholder left.
     */
    fun clearTag() {
        var i = 0
        var j = if (this.selectedTags != null) this.selectedTags!!.size else 0
        while (i < j) {
            val tagname =
                if (this.selectedTags?.get(i) == null) "" else this.selectedTags!![i].tagname
            if ("+ 添加" != tagname) {
                if (this.selectedTags != null) {
                    this.selectedTags!!.removeAt(
                        this.selectedTags!!.indexOf(
                            this.selectedTags!![i]
                        )
                    )
                }
                i--
                j--
            }
            i++
        }
    }

    /**
     * Removes the picture at the row's position. picSize is taken before removal, so deleting the
     * last remaining picture hides the grid; otherwise the adapter is refreshed.
     */
    fun deletePics(position: Int) {
        val picSize = if (this.picPaths != null) this.picPaths!!.size else 0
        if (this.picPaths != null) {
            this.picPaths!!.removeAt(this.picPaths!!.indexOf(this.picPaths!!.get(position)))
        }

        if ((picSize - 1) == 0) {
            this.findViewById<DragGridView>(R.id.pics_gridview).setVisibility(View.GONE)
        } else {
            picAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 获取上传文件token
     */
    fun getToken(type: Int, step: Int) {
        // Asks the token endpoint for upload tokens and then starts the uploads. Step 0 makes one
        // storage key per local picture and starts uploadPic at index 0; step 1 makes one key for
        // the attachment, remembers it in uploadKey and starts uploadFile. Keys are AES-encrypted
        // with AesUtil and posted as the form field "k". Connect, write and read timeouts are 3000
        // ms each, and every failure resets the form with a toast.
        val client = OkHttpClient.Builder()
            .connectTimeout(3000, TimeUnit.MILLISECONDS)
            .writeTimeout(3000, TimeUnit.MILLISECONDS)
            .readTimeout(3000, TimeUnit.MILLISECONDS)
            .build()

        val changef = StringBuilder()

        if (this.uploadedUrls == null) {
            this.uploadedUrls = ArrayList()
        }

        // Keys are "android/" plus the mode, for answers also the question key, then a slot number
        // and the current time in milliseconds; 0 is the slot used for the attachment.
        var key = ""
        if ("q" == qaType) {
            key = "android/" + qaType + "/0/" + System.currentTimeMillis()
        } else {
            key = "android/" + qaType + "/" + questionPk + "/0/" + System.currentTimeMillis()
        }
        var ur: String = ApiConfig.IMAGE_TOKEN_URL
        if (step == 0) {
            // One key per local picture, numbered from 1. Example in question mode: two local
            // paths give android/q/1/<millis> and android/q/2/<millis>, added in order to
            // picsToUpload so index i matches localPathsToUpload[i].
            for (i in this.localPathsToUpload!!.indices) {
                if ("q" == qaType) {
                    key =
                        "android/" + qaType + "/" + (i + 1) + "/" + System.currentTimeMillis()
                } else {
                    key =
                        "android/" + qaType + "/" + questionPk + "/" + (i + 1) + "/" + System.currentTimeMillis()
                }
                picsToUpload.add(key)
                changef.append("$key,")
            }
            // Drops the trailing comma, so "k1,k2," becomes "k1,k2", and encrypts the joined list.
            // This step needs at least one local path, which publish ensures before choosing step
            // 0.
            val inc = changef.substring(0, changef.length - 1)
            key = AesUtil.encrypt(inc, AesKeyConfig.EncodingAESKey)
        } else if (step == 1) {
            ur = ApiConfig.FILE_TOKEN_URL
            // The attachment key gets the name's extension: a file named notes.pdf gives
            // android/q/0/<millis>.pdf in question mode.
            key = "$key.${getFileExtension(this.selectedFiles?.get(0)?.fname!!)}"

            // The plain key is kept because uploadFile must use exactly this key both to find its
            // token in uploadKeyMap and to name the stored object.
            uploadKey = key

            key = AesUtil.encrypt(key, AesKeyConfig.EncodingAESKey)
        }

        val body = FormBody.Builder()
            .add("k", key)
            .build()

        // Tagging the request with this activity lets calls be found by that tag; the callback
        // runs on an OkHttp thread.
        client.newCall(Request.Builder().url(ur).post(body).tag(this).build())
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Handler(Looper.getMainLooper()).post {
                        resetSubmitState(this@PublishQAndAnswerActivity)
                        ToastUtils.show("获取token失败")
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        // The body is read on this callback thread. Parsing and starting the
                        // upload run on the main thread, and errors reset the loading state.
                        val bodyString = try {
                            response.body()?.string()
                        } catch (e: IOException) {
                            null
                        }
                        Handler(Looper.getMainLooper()).post({
                            try {
                                // 解析响应
                                val array = JSONArray(bodyString)
                                // Each array element is an object whose first key is a storage key
                                // and whose value is that key's token; together they fill
                                // uploadKeyMap, which uploadPic and uploadFile read by key.
                                for (i in 0 until array.length()) {
                                    val item = array.getJSONObject(i)
                                    val iterator: MutableIterator<*> =
                                        item.keys()
                                    val tokenKey = iterator.next() as String
                                    val tokenValue = item.getString(tokenKey)
                                    this@PublishQAndAnswerActivity.uploadKeyMap.put(tokenKey, tokenValue)
                                }

                                // Uploads start only after the tokens are stored, since uploadPic
                                // and uploadFile look them up right away.
                                if (step == 0) {
                                    this@PublishQAndAnswerActivity.uploadPicAsync(
                                        this@PublishQAndAnswerActivity.localPathsToUpload?.get(0)!!,
                                        0
                                    )
                                } else if (step == 1) {
                                    this@PublishQAndAnswerActivity.uploadFileAsync(
                                        this@PublishQAndAnswerActivity.selectedFile?.filepath!!
                                    )
                                }
                            } catch (e: Exception) {
                                resetSubmitState(this@PublishQAndAnswerActivity)
                                ToastUtils.show("获取token失败")
                            }
                        })
                    } else {
                        // Closes the unread response before resetting the form on the main thread.
                        response.close()
                        Handler(Looper.getMainLooper()).post {
                            resetSubmitState(this@PublishQAndAnswerActivity)
                            ToastUtils.show("获取token失败")
                        }
                    }
                }
            })
    }

    /**
     * Fills the shang panel for a balance: every option is first drawn unselected, an amount
     * confirmed earlier is highlighted again, and click handlers are chosen by how many options
     * the balance covers. The confirm button is wired in every case.
     */
    fun initBottomShangLayout(sumJifen: String) {
        val jifen = (findViewById<TextView>(R.id.shang_txt)).getText().toString()

        // 重置选择状态
        findViewById<LinearLayout>(R.id.jifen1_layout).setBackgroundResource(R.drawable.community_ask_noselect_jifen)
        findViewById<ImageView>(R.id.jifen1_img).setImageResource(R.mipmap.give_gold_icon01)
        findViewById<TextView>(R.id.jifen1).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.light_gray
            )
        )
        findViewById<TextView>(R.id.jifen1_txt).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.light_gray
            )
        )

        findViewById<LinearLayout>(R.id.jifen2_layout).setBackgroundResource(R.drawable.community_ask_noselect_jifen)
        findViewById<ImageView>(R.id.jifen2_img).setImageResource(R.mipmap.give_gold_icon01)
        findViewById<TextView>(R.id.jifen2).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.light_gray
            )
        )
        findViewById<TextView>(R.id.jifen2_txt).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.light_gray
            )
        )

        findViewById<LinearLayout>(R.id.jifen3_layout).setBackgroundResource(R.drawable.community_ask_noselect_jifen)
        findViewById<ImageView>(R.id.jifen3_img).setImageResource(R.mipmap.give_gold_icon01)
        findViewById<TextView>(R.id.jifen3).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.light_gray
            )
        )
        findViewById<TextView>(R.id.jifen3_txt).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.light_gray
            )
        )

        // 设置用户积分
        findViewById<TextView>(R.id.sum_jifen).setText(sumJifen)

        var hasSelected = false
        // 已选过悬赏金额
        if ("悬赏" != jifen) {
            // Restores the highlight for an amount confirmed earlier. hasSelected becomes true for
            // any text other than "悬赏", even one matching none of the three cases, and that stops
            // the default selection below.
            when (jifen) {
                "200" -> {
                    jifen1Selected = true
                    findViewById<LinearLayout>(R.id.jifen1_layout).setBackgroundResource(R.drawable.community_ask_select_jifen)
                    findViewById<ImageView>(R.id.jifen1_img).setImageResource(R.drawable.sign_gold_icon)
                    findViewById<TextView>(R.id.jifen1).setTextColor(Color.parseColor("#e73e03"))
                    findViewById<TextView>(R.id.jifen1_txt).setTextColor(
                        Color.parseColor(
                            "#e73e03"
                        )
                    )
                }

                "500" -> {
                    jifen2Selected = true
                    findViewById<LinearLayout>(R.id.jifen2_layout).setBackgroundResource(R.drawable.community_ask_select_jifen)
                    findViewById<ImageView>(R.id.jifen2_img).setImageResource(R.drawable.sign_gold_icon)
                    findViewById<TextView>(R.id.jifen2).setTextColor(Color.parseColor("#e73e03"))
                    findViewById<TextView>(R.id.jifen2_txt).setTextColor(
                        Color.parseColor(
                            "#e73e03"
                        )
                    )
                }

                "1000" -> {
                    jifen3Selected = true
                    findViewById<LinearLayout>(R.id.jifen3_layout).setBackgroundResource(R.drawable.community_ask_select_jifen)
                    findViewById<ImageView>(R.id.jifen3_img).setImageResource(R.drawable.sign_gold_icon)
                    findViewById<TextView>(R.id.jifen3).setTextColor(Color.parseColor("#e73e03"))
                    findViewById<TextView>(R.id.jifen3_txt).setTextColor(
                        Color.parseColor(
                            "#e73e03"
                        )
                    )
                }
            }
            hasSelected = true
        }

        // All four values must be decimal integers, since toInt() throws NumberFormatException
        // otherwise. The tiers compare the balance with the option labels from the top: with
        // labels 200, 500 and 1000 and a balance of 600, the second branch applies, so the first
        // two options can be chosen and the third shows the balance toast.
        val nowjifen: Int = sumJifen.toInt()
        val jifen1 =
            (findViewById<TextView>(R.id.jifen1)).getText().toString().toInt()
        val jifen2 =
            (findViewById<TextView>(R.id.jifen2)).getText().toString().toInt()
        val jifen3 =
            (findViewById<TextView>(R.id.jifen3)).getText().toString().toInt()
        if (nowjifen >= jifen3) {
            if (!hasSelected) {
                // With nothing confirmed earlier, the first option is preselected in every tier
                // that can afford it.
                jifen1Selected = true
                findViewById<LinearLayout>(R.id.jifen1_layout).setBackgroundResource(R.drawable.community_ask_select_jifen)
                findViewById<ImageView>(R.id.jifen1_img).setImageResource(R.drawable.sign_gold_icon)
                findViewById<TextView>(R.id.jifen1).setTextColor(Color.parseColor("#e73e03"))
                findViewById<TextView>(R.id.jifen1_txt).setTextColor(Color.parseColor("#e73e03"))
            }

            findViewById<LinearLayout>(R.id.jifen1_layout).setOnClickListener({ v ->
                onJifen1Toggle(
                    this,
                    v
                )
            })
            findViewById<LinearLayout>(R.id.jifen2_layout).setOnClickListener({ v ->
                onJifen2Toggle(
                    this,
                    v
                )
            })
            findViewById<LinearLayout>(R.id.jifen3_layout).setOnClickListener({ v ->
                onJifen3Toggle(
                    this,
                    v
                )
            })
        } else if (nowjifen >= jifen2) {
            if (!hasSelected) {
                jifen1Selected = true
                findViewById<LinearLayout>(R.id.jifen1_layout).setBackgroundResource(R.drawable.community_ask_select_jifen)
                findViewById<ImageView>(R.id.jifen1_img).setImageResource(R.drawable.sign_gold_icon)
                findViewById<TextView>(R.id.jifen1).setTextColor(Color.parseColor("#e73e03"))
                findViewById<TextView>(R.id.jifen1_txt).setTextColor(Color.parseColor("#e73e03"))
            }
            findViewById<LinearLayout>(R.id.jifen1_layout).setOnClickListener({ v ->
                selectJifen1Only(
                    this,
                    v
                )
            })
            findViewById<LinearLayout>(R.id.jifen2_layout).setOnClickListener({ v ->
                selectJifen2Only(
                    this,
                    v
                )
            })
            findViewById<LinearLayout>(R.id.jifen3_layout).setOnClickListener({ v ->
                showCoinsShortA(
                    v
                )
            })
        } else if (nowjifen >= jifen1) {
            if (!hasSelected) {
                jifen1Selected = true
                findViewById<LinearLayout>(R.id.jifen1_layout).setBackgroundResource(R.drawable.community_ask_select_jifen)
                findViewById<ImageView>(R.id.jifen1_img).setImageResource(R.drawable.sign_gold_icon)
                findViewById<TextView>(R.id.jifen1).setTextColor(Color.parseColor("#e73e03"))
                findViewById<TextView>(R.id.jifen1_txt).setTextColor(Color.parseColor("#e73e03"))
            }
            findViewById<LinearLayout>(R.id.jifen1_layout).setOnClickListener({ v ->
                selectJifen1Plain(
                    this,
                    v
                )
            })
            findViewById<LinearLayout>(R.id.jifen2_layout).setOnClickListener({ v ->
                showCoinsShortB(
                    v
                )
            })
            findViewById<LinearLayout>(R.id.jifen3_layout).setOnClickListener({ v ->
                showCoinsShortC(
                    v
                )
            })
        } else {
            // Balance below the cheapest option: every option only shows the balance toast and
            // none is preselected.
            findViewById<LinearLayout>(R.id.jifen1_layout).setOnClickListener({ v ->
                showCoinsShortD(
                    v
                )
            })
            findViewById<LinearLayout>(R.id.jifen2_layout).setOnClickListener({ v ->
                showCoinsShortE(
                    v
                )
            })
            findViewById<LinearLayout>(R.id.jifen3_layout).setOnClickListener({ v ->
                showCoinsShortF(
                    v
                )
            })
        }
        // Confirm copies the selection into shang_txt through onConfirmShang.
        findViewById<TextView>(R.id.comfirm_shang).setOnClickListener({ v ->
            onConfirmShang(
                this,
                v
            )
        })
    }

    /**
     * Restores the form from draftJson when it is not empty; tags are left for initTagData, which
     * needs the server's tag list first.
     */
    fun initDraftData() {
        if (draftJson != null && "" != draftJson) {
            val draftData: QASaveModel? = JsonParser.parseObject(
                draftJson,
                QASaveModel::class.java
            )

            // A question draft is restored only when it has no qpk, which onSaveDraft writes only
            // for new answers.
            if ("q" == qaType && StringUtils.isEmptyOrNull(draftData?.qpk)) {
                findViewById<EditText>(R.id.q_title).setText(draftData?.qtitle)
                // Puts the caret at the end of the restored text; the draft must contain qtitle
                // and qcontent here, since the length lookups use !!.
                findViewById<EditText>(R.id.q_title)
                    .setSelection(draftData?.qtitle?.length!!)
                findViewById<EditText>(R.id.q_content).setText(draftData!!.qcontent)
                findViewById<EditText>(R.id.q_content).setSelection(
                    draftData.qcontent!!.length
                )

                if (draftData.qisanonymous != null && "Y".equals(
                        draftData.qisanonymous,
                        ignoreCase = true
                    )
                ) {
                    isAnonymous = true

                    findViewById<ImageView>(R.id.niming_img_top)
                        .setImageResource(R.mipmap.community_ask_yiniming_sel)
                    findViewById<TextView>(R.id.niming_top).setText("已匿名")
                } else {
                    isAnonymous = false

                    findViewById<ImageView>(R.id.niming_img_top)
                        .setImageResource(R.mipmap.community_ask_niming_nor)
                    findViewById<TextView>(R.id.niming_top).setText("匿名")
                }

                // Saved pictures are appended to picPaths as they stand and the grid is made
                // visible.
                if (draftData.piclist != null && draftData.piclist!!.size > 0) {
                    for (url in draftData.piclist!!) {
                        if (this.picPaths != null) {
                            this.picPaths!!.add(url)
                        }
                    }
                    findViewById<DragGridView>(R.id.pics_gridview).setVisibility(View.VISIBLE)
                }

                // Only the first saved attachment is restored, and it also goes into selectedFiles
                // so both describe the same file.
                if (draftData.appendixlist != null && draftData.appendixlist!!.size > 0) {
                    selectedFile = draftData.appendixlist!![0]

                    if (this.selectedFiles != null) {
                        this.selectedFiles!!.add(selectedFile!!)
                    }
                    showFileInfo()
                }
            } else if ("a" == qaType && (draftData?.qpk == questionPk)) {
                findViewById<EditText>(R.id.edit_answer).setText(draftData?.acontent)
                findViewById<EditText>(R.id.edit_answer).setSelection(
                    draftData?.acontent?.length!!
                )

                if (draftData!!.aisanonymous != null && "Y".equals(
                        draftData.aisanonymous,
                        ignoreCase = true
                    )
                ) {
                    isAnonymous = true

                    findViewById<ImageView>(R.id.niming_img)
                        .setImageResource(R.mipmap.community_ask_yiniming_sel)
                    findViewById<TextView>(R.id.niming).setText("已匿名")
                } else {
                    isAnonymous = false

                    findViewById<ImageView>(R.id.niming_img)
                        .setImageResource(R.mipmap.community_ask_niming_nor)
                    findViewById<TextView>(R.id.niming).setText("匿名")
                }

                if (draftData.piclist != null && draftData.piclist!!.size > 0) {
                    for (url in draftData.piclist!!) {
                        if (this.picPaths != null) {
                            this.picPaths!!.add(url)
                        }
                    }
                    findViewById<DragGridView>(R.id.pics_gridview).setVisibility(View.VISIBLE)
                }

                if (draftData.appendixlist != null && draftData.appendixlist!!.size > 0) {
                    selectedFile = draftData.appendixlist!![0]

                    if (this.selectedFiles != null) {
                        this.selectedFiles!!.add(selectedFile!!)
                    }
                    showFileInfo()
                }
            }
        }
    }

    /**
     * Wires every listener once from onCreate; back and publish are later detached and reattached
     * by clearForcus while a submission runs.
     */
    fun initMonitor() {
        // 返回事件
        findViewById<LinearLayout>(R.id.back).setOnClickListener(this)
        // 发布事件
        findViewById<TextView>(R.id.publish).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.shang_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.cancel_shang).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.fileLayout).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_icon_delete).setOnClickListener(this)

        // 监听根布局的变化
        findViewById<RelativeLayout>(R.id.root_view)
            .addOnLayoutChangeListener({ v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                onRootLayoutChanged(
                    this,
                    v,
                    left,
                    top,
                    right,
                    bottom,
                    oldLeft,
                    oldTop,
                    oldRight,
                    oldBottom
                )
            })
        // 结尾的匿名
        findViewById<LinearLayout>(R.id.niming_layout).setOnClickListener({ v ->
            onAnonymousToggle(
                this,
                v
            )
        })
        // 上方的匿名
        findViewById<LinearLayout>(R.id.niming_top_layout).setOnClickListener({ v ->
            onAnonymousTopToggle(
                this,
                v
            )
        })
        // 邀请回答
        findViewById<LinearLayout>(R.id.invite_layout)
            .setOnTouchListener({ v, event -> onInviteTouch(this, v, event) })
        // 添加图片
        findViewById<LinearLayout>(R.id.img_layout)
            .setOnTouchListener({ v, event -> onImageTouch(this, v, event) })
        // 添加附件
        findViewById<LinearLayout>(R.id.file_layout)
            .setOnTouchListener({ v, event -> onFileTouch(this, v, event) })
        // 回答、标题输入监听
        findViewById<EditText>(R.id.edit_answer).addTextChangedListener(AnswerLengthWatcher())
        // Title counter: shows how many of 60 trimmed characters are left, or a toast at 60 or
        // more, in which case the counter keeps its last value. Example: "abc  " trims to 3
        // characters and shows 57; blank text shows 60.
        findViewById<EditText>(R.id.q_title).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().trim().length > 0) {
                    if (s.toString().trim().length >= 60) {
                        ToastUtils.show("问题最多60个字")
                    } else {
                        findViewById<TextView>(R.id.countNum).setText(
                            (60 - s.toString().trim().length).toString()
                        )
                    }
                } else {
                    findViewById<TextView>(R.id.countNum).setText("60")
                }
            }
        })
        // Content scrolling and picture reordering are wired here; reordering edits picPaths
        // through onPicsReordered.
        findViewById<EditText>(R.id.q_content).addTextChangedListener(QuestionLengthWatcher())
        // 允许内容框滚动显示多行文字
        findViewById<EditText>(R.id.q_content)
            .setOnTouchListener({ v, event -> onContentTouch(this, v, event) })

        // 图片拖动
        findViewById<DragGridView>(R.id.pics_gridview)
            .setOnChangeListener({ from, to -> onPicsReordered(this, from, to) })
    }

    /**
     * Loads the tag list with qar-38 and rebuilds selectedTags from it: an optional preselected
     * tag, then tags restored from the draft, and finally the "+ 添加" placeholder. tag_layout is
     * shown only after the response.
     */
    fun initTagData() {
        // 请求接口获取标签
        val obj = JSONObject()
        try {
            obj.put("userid", getUserid())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ServerApi.request(
            "qar-38",
            this,
            obj.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String) {
                    try {
                        if (!StringUtils.isEmptyOrNull(response)) {
                            val jsonObject = JSONObject(response)
                            if ("0" == jsonObject.getString("status")) {
                                // 成功
                                selectedTags?.clear()

                                // allTags is replaced by the server list on each successful call.
                                allTags = JsonParser.parseList(
                                    jsonObject.getJSONArray("taglist").toString(),
                                    QaTagListInfo::class.java
                                )

                                for (info in allTags!!) {
                                    tagNames?.add(info.tagname!!)
                                    // The "prddetail" and "error" values of upSteps preselect the
                                    // tag named "产品" at the front of selectedTags; the loop stops
                                    // at that tag.
                                    if (upSteps != null && ("prddetail" == upSteps || "error" == upSteps)) {
                                        if ("产品" == info.tagname) {
                                            info.isselect = "Y"
                                            selectedTags?.add(0, info)
                                            break
                                        }
                                    }
                                }

                                // Draft tags are matched to the server list by name and take its
                                // current tagpk; draft tags whose name is missing from the server
                                // list are dropped.
                                val draftData: QASaveModel?
                                if (!StringUtils.isEmptyOrNull(draftJson)) {
                                    draftData = JsonParser.parseObject(
                                        draftJson,
                                        QASaveModel::class.java
                                    )

                                    if (draftData != null && draftData.list != null && draftData.list!!.size > 0) {
                                        for (item in draftData.list!!) {
                                            for (tag in allTags!!) {
                                                if (tag.tagname == item.tagname) {
                                                    item.tagpk = tag.tagpk
                                                    item.isselect = "Y"
                                                    selectedTags?.add(item)
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }

                                // The placeholder goes last so the grid's final cell opens
                                // TagMoreActivity.
                                val addTag = QaTagListInfo()
                                addTag.tagpk = ""
                                addTag.tagname = "+ 添加"
                                addTag.isselect = "N"
                                selectedTags?.add(addTag)

                                tagAdapter?.notifyDataSetChanged()
                            } else {
                                // 失败
                                val addTag = QaTagListInfo()
                                addTag.tagpk = ""
                                addTag.tagname = "+ 添加"
                                addTag.isselect = "N"
                                selectedTags?.add(addTag)

                                tagAdapter?.notifyDataSetChanged()
                            }
                            findViewById<LinearLayout>(R.id.tag_layout).setVisibility(View.VISIBLE)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // Even a failed request adds the placeholder and shows the tag area, so the user
                // can still open the tag screen.
                override fun onFailure(response: String) {
                    val addTag = QaTagListInfo()
                    addTag.tagpk = ""
                    addTag.tagname = "+ 添加"
                    addTag.isselect = "N"
                    selectedTags?.add(addTag)

                    tagAdapter?.notifyDataSetChanged()
                    findViewById<LinearLayout>(R.id.tag_layout).setVisibility(View.VISIBLE)
                }
            })
    }

    /**
     * Returns whether a network is connected. When offline it also resets the form as a failed
     * submission would, so callers only need to show the toast.
     */
    fun isAvailable(): Boolean {
        return if (!NetworkUtils.isNetworkConnected(this)) {
            this.uploadedUrls!!.clear()
            this.findViewById<TextView>(R.id.publish).setEnabled(true)
            isSubmitting = false
            clearForcus(isSubmitting)
            this.canSubmit = true
            this.cancelLoadingDialog()
            false
        } else {
            true
        }
    }

    /**
     * With nothing worth saving, the draft slot is cleared and the activity closes; otherwise the
     * save-draft popup is shown.
     */
    override fun onBackPressed() {
        if (!hasUnsavedContent()) {
            draftStore?.encode("savedraft", "")
            super.onBackPressed()
        } else {
            if (draftPopup == null) {
                showDraftPopup()
            } else {
                if (draftPopup!!.isShowing) {
                    draftPopup!!.setFocusable(true)

                    val dw = ColorDrawable()
                    draftPopup!!.setBackgroundDrawable(dw)
                } else {
                    showDraftPopup()
                }
            }
        }
    }

    /**
     * Central click handler, with fast repeat clicks dropped by ClickUtils. publish validates
     * input, locks the form and starts the upload chain; the other branches handle leaving, the
     * shang panel and the attachment card.
     */
    override fun onClick(v: View) {
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v.getId()) {
            // 返回
            R.id.back -> {
                KeyboardUtils.hideKeyboard(this)
                if (!hasUnsavedContent()) {
                    draftStore?.encode("savedraft", "")

                    // Finishing waits 200 ms after hiding the keyboard.
                    Handler().postDelayed(
                        Runnable { this.finishActivity(this@PublishQAndAnswerActivity) },
                        200
                    )
                } else {
                    if (draftPopup == null) {
                        showDraftPopup()
                    } else {
                        if (draftPopup!!.isShowing) {
                            draftPopup!!.setFocusable(true)

                            val dw = ColorDrawable()
                            draftPopup!!.setBackgroundDrawable(dw)
                        } else {
                            showDraftPopup()
                        }
                    }
                }
            }

            // Cancelling the amount resets shang_txt to "悬赏", which makes submitQuestion send an
            // empty qshangpoint.
            R.id.cancel_shang -> {
                isShangOpen = false
                (findViewById<View>(R.id.shang_txt) as TextView).setText("悬赏")
                (findViewById<View>(R.id.shang_txt) as TextView).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_888888
                    )
                )
                hideShangLayoutAsync()
                showkeyBoard()
            }

            // 打开对应文件
            R.id.fileLayout -> openFile()

            // 删除文件
            R.id.iv_icon_delete -> {
                // The attachment cannot be removed while a submission is running.
                if (!this.isSubmitting) {
                    this.selectedFiles?.clear()
                    selectedFile = null
                    findViewById<RelativeLayout>(R.id.fileLayout).setVisibility(View.GONE)
                }
            }

            // 提交
            R.id.publish -> {
                // Question mode needs a trimmed title of at least 5 characters and one selected
                // tag. Example: "abcd" is rejected with "问题至少5个字", and a valid title without any
                // tag marked "Y" is rejected with "您还没有选择标签".
                KeyboardUtils.hideKeyboard(this)
                if ("q" == qaType) {
                    // 问题
                    var hasSelectedTag = false
                    for (info in selectedTags!!) {
                        if ("Y" == info.isselect) {
                            hasSelectedTag = true
                            break
                        }
                    }

                    val titlelength =
                        (findViewById<EditText>(R.id.q_title)).getText().toString().trim().length
                    if (titlelength == 0) {
                        ToastUtils.show("请输入问题")
                        return
                    } else if (titlelength < 5) {
                        ToastUtils.show("问题至少5个字")
                        return
                    } else if (!hasSelectedTag) {
                        ToastUtils.show("您还没有选择标签")
                        return
                    } else {
                        // Locks the form and clears every list from earlier attempts before
                        // anything is uploaded; canSubmit false is what lets MSG_UPLOAD_OK submit
                        // later.
                        this.showLoadingDialog()

                        this.findViewById<TextView>(R.id.publish).setEnabled(false)
                        isSubmitting = true
                        this.canSubmit = false
                        if (this.uploadedUrls != null) {
                            this.uploadedUrls!!.clear()
                        }
                        if (this.localPathsToUpload != null) {
                            this.localPathsToUpload!!.clear()
                        }
                        this.picsToUpload.clear()
                        this.uploadKeyMap.clear()
                        picAdapter?.notifyDataSetChanged()
                        clearForcus(isSubmitting)


                        // Splits pictures by prefix: entries starting with http are already online
                        // and go straight to uploadedUrls, and the rest go to localPathsToUpload
                        // for uploading.
                        val picSize = if (this.picPaths != null) this.picPaths!!.size else 0
                        if (picSize > 0) {
                            for (i in this.picPaths!!.indices) {
                                val path = this.picPaths!![i]
                                if (path.startsWith("http")) {
                                    if (this.uploadedUrls != null) {
                                        this.uploadedUrls!!.add(path)
                                    }
                                } else {
                                    if (this.localPathsToUpload != null) {
                                        this.localPathsToUpload!!.add(path)
                                    }
                                }
                            }

                            // With no local pictures, an attachment without a furl still needs a
                            // step-1 token; otherwise the question is submitted at once. Any local
                            // picture starts the picture chain with step 0.
                            if (this.localPathsToUpload!!.size == 0) {
                                if (selectedFile != null && StringUtils.isEmptyOrNull(
                                        selectedFile?.furl
                                    )
                                ) {
                                    getToken(0, 1)
                                } else {
                                    submitQuestion()
                                }
                            } else {
                                getToken(0, 0)
                            }
                        } else {
                            if (selectedFile != null && StringUtils.isEmptyOrNull(selectedFile!!.furl)) {
                                getToken(0, 1)
                            } else {
                                submitQuestion()
                            }
                        }
                    }
                } else {
                    // 回答
                    val acontentlength =
                        (findViewById<EditText>(R.id.edit_answer)).getText().toString()
                            .trim().length
                    // Answer mode needs at least 5 trimmed characters of answer text; the rest
                    // follows the same upload sequence as a question and ends in submitAnswer.
                    if (acontentlength == 0) {
                        ToastUtils.show("您还没填回答内容")
                        return
                    } else if (acontentlength < 5) {
                        ToastUtils.show("回答内容最少5个字")
                        return
                    } else {
                        this.showLoadingDialog()

                        this.findViewById<TextView>(R.id.publish).setEnabled(false)
                        isSubmitting = true
                        this.canSubmit = false
                        if (this.uploadedUrls != null) {
                            this.uploadedUrls!!.clear()
                        }
                        if (this.localPathsToUpload != null) {
                            this.localPathsToUpload!!.clear()
                        }
                        this.picsToUpload.clear()
                        this.uploadKeyMap.clear()
                        picAdapter?.notifyDataSetChanged()
                        clearForcus(isSubmitting)


                        val picSize = if (this.picPaths != null) this.picPaths!!.size else 0
                        if (picSize > 0) {
                            for (i in this.picPaths!!.indices) {
                                val path = this.picPaths!![i]
                                if (path.startsWith("http")) {
                                    if (this.uploadedUrls != null) {
                                        this.uploadedUrls!!.add(path)
                                    }
                                } else {
                                    if (this.localPathsToUpload != null) {
                                        this.localPathsToUpload!!.add(path)
                                    }
                                }
                            }

                            if (this.localPathsToUpload != null && this.localPathsToUpload!!.size == 0) {
                                if (selectedFile != null && StringUtils.isEmptyOrNull(
                                        selectedFile?.furl
                                    )
                                ) {
                                    getToken(0, 1)
                                } else {
                                    submitAnswer()
                                }
                            } else {
                                getToken(0, 0)
                            }
                        } else {
                            if (selectedFile != null && StringUtils.isEmptyOrNull(selectedFile!!.furl)) {
                                getToken(0, 1)
                            } else {
                                submitAnswer()
                            }
                        }
                    }
                }
            }

            // 打开悬赏框
            R.id.shang_layout -> {
                // 悬赏功能
                if (isShangOpen) {
                    // Closing the panel through its own button restores the idle look, hides the
                    // panel at once and brings the keyboard back.
                    isShangOpen = false
                    (findViewById<View>(R.id.shang_img) as ImageView).setImageResource(R.mipmap.community_ask_shang_nor)
                    (findViewById<View>(R.id.shang_txt) as TextView).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_888888
                        )
                    )
                    findViewById<LinearLayout>(R.id.bottom_shang_layout).setVisibility(View.GONE)
                    showkeyBoard()
                } else {
                    KeyboardUtils.hideKeyboard(this)
                    isShangOpen = true
                    (findViewById<View>(R.id.shang_img) as ImageView).setImageResource(R.mipmap.community_ask_shang_sel)
                    (findViewById<View>(R.id.shang_txt) as TextView).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.textColor
                        )
                    )
                    // Opening hides the keyboard first and shows the panel 150 ms later.
                    Handler(Looper.getMainLooper()).postDelayed(
                        Runnable { this.showShangLayout(this@PublishQAndAnswerActivity) },
                        150
                    )
                }
            }
        }
    }

    /**
     * Reads the extras and the stored draft, sets up the picture grid and listeners, then lays the
     * screen out for question or answer mode and fills it from a draft or from the Answer being
     * edited.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publishqandanwser)

        // Pan mode moves the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        draftStore = MmkvHelper.getMmkv("SaveDraft")

        // 获取传递值
        upSteps = intent?.getStringExtra("upSteps")
        // The mode comes from the "upstep" extra, a different key from the "upSteps" extra read
        // just above.
        qaType = intent?.getStringExtra("upstep")
        questionPk = intent?.getStringExtra("qpk")
        draftJson = draftStore?.decodeString("savedraft", "")
        // 获取屏幕高度
        screenHeight = getWindowManager().getDefaultDisplay().getHeight()
        // Example: a display height of 1920 gives a keyboard threshold of 640.
        keyboardThreshold = screenHeight / 3

        // 初始化
        (findViewById<View>(R.id.cancel_shang) as TextView).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
        (findViewById<View>(R.id.cancel_shang) as TextView).getPaint().setAntiAlias(true)

        imageLoader = ImageDisplayHelper(this)
        isAnonymous = false
        picAdapter = PicGridAdapter(this)
        findViewById<DragGridView>(R.id.pics_gridview).setAdapter(picAdapter)
        initMonitor()

        // 判断问题还是回答
        if ("q" == qaType) {
            // 问题
            findViewById<LinearLayout>(R.id.empty_layout).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.niming_layout).setVisibility(View.GONE)

            findViewById<LinearLayout>(R.id.top_layout).setVisibility(View.VISIBLE)
            // The top bar's background is made fully transparent while the bar stays visible.
            findViewById<LinearLayout>(R.id.top_layout).getBackground().setAlpha(0)
            findViewById<LinearLayout>(R.id.shang_layout).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.invite_layout).setVisibility(View.VISIBLE)

            findViewById<TextView>(R.id.tv_title).setText("发布问题")

            findViewById<EditText>(R.id.edit_answer).setVisibility(View.GONE)

            findViewById<LinearLayout>(R.id.tag_layout).setVisibility(View.GONE)

            tagAdapter = TagGridAdapter(this)
            findViewById<MyGridView>(R.id.tag_default).setAdapter(tagAdapter)

            // Draft fields are restored before the tag request is sent; draft tags are added
            // later, in the tag response.
            initDraftData()
            initTagData()
        } else {
            // 回答
            findViewById<LinearLayout>(R.id.empty_layout).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.niming_layout).setVisibility(View.VISIBLE)

            findViewById<LinearLayout>(R.id.top_layout).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.shang_layout).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.invite_layout).setVisibility(View.GONE)

            findViewById<TextView>(R.id.tv_title).setText("撰写回答")

            findViewById<EditText>(R.id.edit_answer).setVisibility(View.VISIBLE)
            findViewById<EditText>(R.id.q_title).setVisibility(View.GONE)
            findViewById<TextView>(R.id.countNum).setVisibility(View.GONE)
            findViewById<EditText>(R.id.q_content).setVisibility(View.GONE)

            findViewById<LinearLayout>(R.id.tag_layout).setVisibility(View.GONE)

            // A non-null Answer puts the screen into edit mode and takes priority over any stored
            // draft.
            val answerData = intent?.getSerializableExtra("answer")
            this.answer =
                if (answerData is Answer) answerData else null

            if (this.answer != null) {
                // 修改回答
                questionPk = if (this.answer == null) "" else this.answer!!.qpk

                findViewById<EditText>(R.id.edit_answer).setText(if (this.answer == null) "" else this.answer!!.acontent)
                findViewById<EditText>(R.id.edit_answer).setSelection(
                    this.answer?.acontent?.length!!
                )

                if (this.answer != null && this.answer!!.apiclist != null) {
                    // The edited answer's apiclist entries go into picPaths as they are; publish
                    // keeps those starting with http without uploading them again.
                    if (this.picPaths != null) this.picPaths!!.addAll(this.answer!!.apiclist!!)
                }

                if ((if (this.picPaths != null) this.picPaths!!.size else 0) > 0) {
                    findViewById<DragGridView>(R.id.pics_gridview).setVisibility(View.VISIBLE)
                    picAdapter?.notifyDataSetChanged()
                } else {
                    findViewById<DragGridView>(R.id.pics_gridview).setVisibility(View.GONE)
                }

                // The first appendix of the edited answer becomes the attachment with fname and
                // furl only, so publish sees a furl and does not upload it again.
                if (this.answer != null && this.answer!!.appendixlist != null) {
                    if ((if (this.answer == null || this.answer!!.appendixlist == null) 0 else this.answer!!.appendixlist!!.size) > 0) {
                        val item: FileInfo? = this.answer!!.appendixlist!![0]

                        selectedFile = FileModel()
                        selectedFile?.fname = item?.fname
                        selectedFile?.furl = item?.furl

                        if (this.selectedFiles != null) {
                            this.selectedFiles!!.add(selectedFile!!)
                        }
                        showFileInfo()
                    }
                }


                // isopenuser "Y" means the answer is shown as not anonymous; any other value,
                // including null, marks it anonymous.
                if (this.answer != null && this.answer!!.isopenuser != null && "Y".equals(
                        this.answer!!.isopenuser,
                        ignoreCase = true
                    )
                ) {
                    isAnonymous = false

                    findViewById<ImageView>(R.id.niming_img).setImageResource(R.mipmap.community_ask_niming_nor)
                    findViewById<TextView>(R.id.niming).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_888888
                        )
                    )
                    findViewById<TextView>(R.id.niming).setText("匿名")
                } else {
                    isAnonymous = true

                    findViewById<ImageView>(R.id.niming_img)
                        .setImageResource(R.mipmap.community_ask_yiniming_sel)
                    findViewById<TextView>(R.id.niming).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_888888
                        )
                    )
                    findViewById<TextView>(R.id.niming).setText("已匿名")
                }
            } else {
                // 发布回答
                initDraftData()
            }
        }
    }

    /**
     * Dismisses the popup and drops queued uiHandler messages, so an upload that finishes after
     * this cannot call submitQuestion or submitAnswer.
     */
    override fun onDestroy() {
        super.onDestroy()

        // 关闭草稿弹窗
        if (draftPopup != null && draftPopup!!.isShowing()) {
            draftPopup!!.dismiss()
        }
        draftPopup = null

        imageLoader = null
        uiHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Loads the user's balance with qar-sys01 and builds the panel from "points"; a non-zero
     * status or a failed request builds it with "0", so every option then shows the balance toast.
     */
    fun requstBottomShangData() {
        val obj = JSONObject()
        obj.put("userid", getUserid())
        ServerApi.request(
            "qar-sys01",
            this,
            obj.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String) {     //解析数据
                    try {
                        if (!StringUtils.isEmptyOrNull(response)) {
                            val jsonObject = JSONObject(response)
                            if ("0" == jsonObject.getString("status")) {
                                initBottomShangLayout(jsonObject.getString("points"))
                            } else {
                                initBottomShangLayout("0")
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(response: String) {
                    initBottomShangLayout("0")
                }
            })
    }

    /**
     * Runs on the worker thread from hideShangLayoutAsync and moves the actual hide onto the main
     * thread.
     */
    private fun postHideShangLayout(activity: PublishQAndAnswerActivity) {
        Handler(Looper.getMainLooper()).post {
            hideShangLayout(activity)
        }
    }

    /**
     * Opens ChooseFileActivity; its result goes to onFileChosen.
     */
    fun chooseFile() {
        val intent = Intent()
        intent.setClass(this, ChooseFileActivity::class.java)
        ActivityLauncher.launchForResult(this, intent, null) { result -> onFileChosen(this, result) }
    }

    /**
     * Called after confirming or cancelling an amount, closing the panel and choosing tags;
     * showFocusedKeyboard runs 500 ms later.
     */
    fun showkeyBoard() {
        // 延迟弹出当前焦点输入框的键盘
        handler.postDelayed({ showFocusedKeyboard(this) }, 500)
    }

    // 回答输入监听
    internal class AnswerLengthWatcher : TextWatcher {
        /**
         * Attached to edit_answer in initMonitor; its callbacks have empty bodies.
         */
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    // 问题内容输入监听
    internal class QuestionLengthWatcher : TextWatcher {
        /**
         * Attached to q_content in initMonitor; its callbacks have empty bodies.
         */
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    /**
     * Shows selectedTags, placeholder included, in the tag grid. Tapping a real tag removes it,
     * and tapping the final placeholder opens TagMoreActivity, whose result replaces the chosen
     * tags.
     */
    inner class TagGridAdapter(var context: Context) : BaseAdapter() {
        /**
         * Selected tags in grid order, built anew on each read; submitQuestion takes the tagpk of
         * its first entry for the refresh event.
         */
        val checkedTags: MutableList<QaTagListInfo>
            get() {
                val selectlist: MutableList<QaTagListInfo> = ArrayList()
                for (i in selectedTags!!.indices) {
                    if ((if (selectedTags?.get(i) == null) null else selectedTags!![i].isselect) != null && "Y" == (if (selectedTags?.get(i) == null) null else selectedTags!![i].isselect)) {
                        selectlist.add(selectedTags!![i])
                    }
                }
                return selectlist
            }

        /**
         * A tap on the last cell named "+ 添加" opens TagMoreActivity with the current and all tags;
         * a tap on any other cell removes that tag, since the grid lists only chosen tags.
         */
        private fun onTagClick(
            position: Int,
            activity: PublishQAndAnswerActivity,
            adapter: TagGridAdapter,
            v: View
        ) {
            if (ClickUtils.isFastClick()) {
                return
            }
            val isLast = activity.selectedTags != null && position == activity.selectedTags!!.size - 1
            if (isLast) {
                val tagname = activity.selectedTags?.get(position)?.tagname
                if ("+ 添加" == tagname) {
                    val intent = Intent()
                    intent.setClass(activity, TagMoreActivity::class.java)
                    intent.putExtra("upStep", "qa")
                    intent.putExtra("tags", activity.selectedTags as Serializable)
                    intent.putExtra("totaltags", activity.allTags as Serializable)
                    ActivityLauncher.launchForResult(activity, intent, null) { result -> onTagResult(activity, result) }
                    return
                }
            }
            if (activity.selectedTags != null) {
                activity.selectedTags!!.removeAt(activity.selectedTags!!.indexOf(activity.selectedTags!![position]))
            }
            adapter.notifyDataSetChanged()
        }

        /**
         * On RESULT_OK it clears the chosen tags, keeping the placeholder, and inserts the
         * returned list at the front so the placeholder stays last. The "data" extra must be a
         * list, since it is used with !!.
         */
        @Suppress("UNCHECKED_CAST")
        private fun onTagResult(
            activity: PublishQAndAnswerActivity,
            result: ActivityResult
        ) {
            if (Activity.RESULT_OK == result.resultCode && result.data != null) {
                val data = result.data
                if (data != null) {
                    activity.showkeyBoard()
                    val serializableExtra = data.getSerializableExtra("data")
                    val list = if (serializableExtra is MutableList<*>) serializableExtra as MutableList<QaTagListInfo> else null
                    activity.clearTag()
                    if (list!!.size > 0) {
                        activity.selectedTags?.addAll(0, list)
                    }
                    activity.tagAdapter?.notifyDataSetChanged()
                }
            }
        }

        /**
         * Recycles row views through TagViewHolder. The placeholder gets a plain tinted background
         * and real tags a background image; click listeners are attached only while no submission
         * is running.
         */
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val holder: TagViewHolder?
            var convertViewN: View? = convertView
            if (convertViewN == null) {
                holder = TagViewHolder()
                convertViewN = LayoutInflater.from(context).inflate(R.layout.item_publishq_tag, null)
                holder.tagText = convertViewN.findViewById<TextView>(R.id.tv_tag)
                convertViewN.tag = holder
            } else {
                holder = convertViewN.tag as TagViewHolder
            }

            if (holder != null) {
                val item: QaTagListInfo? = if (selectedTags?.get(position) == null) null else selectedTags!![position]
                val isSelect = item?.isselect
                val tagName = item?.tagname

                holder.tagText?.setTextColor(ContextCompat.getColor(context, R.color.textColor))

                holder.tagText?.setText(tagName)

                if ("+ 添加" == tagName) {
                    holder.tagText?.setBackgroundColor(Color.parseColor("#eae8fc"))
                } else {
                    holder.tagText?.setBackgroundResource(R.mipmap.community_ask_lable_del_btn)
                }

                // Listeners are set when a row is drawn, so only rows redrawn after isSubmitting
                // changes pick up the new state.
                if (!this@PublishQAndAnswerActivity.isSubmitting) {
                    holder.tagText?.setOnClickListener { v: View? ->
                        onTagClick(
                            position,
                            this@PublishQAndAnswerActivity,
                            this,
                            v!!
                        )
                    }
                } else {
                    holder.tagText?.setOnClickListener(null)
                }
            }

            return convertViewN!!
        }

        override fun getCount(): Int {
            return if (selectedTags != null) selectedTags!!.size else 0
        }

        override fun getItem(position: Int): Any {
            return selectedTags!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        inner class TagViewHolder {
            var tagText: TextView? = null
        }
    }

    /**
     * Shows picPaths in the draggable grid with a delete icon per picture. Entries starting with
     * http load through ImageLoader with a 100 by 100 request and a placeholder colour, local
     * paths through imageLoader.
     */
    inner class PicGridAdapter(var context: Context) : BaseAdapter() {
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val holder: PicViewHolder?
            var convertViewN: View? = convertView
            if (convertViewN == null) {
                holder = PicViewHolder()
                convertViewN =
                    LayoutInflater.from(context).inflate(R.layout.customer_pic_delete, null)
                holder.image = convertViewN.findViewById(R.id.show_image)
                holder.deleteIcon = convertViewN.findViewById(R.id.icon_delete)
                convertViewN.tag = holder
            } else {
                holder = convertViewN.tag as PicViewHolder
            }

            if (holder != null) {
                if (holder.deleteIcon != null) {
                    holder.deleteIcon!!.setImageResource(R.drawable.customer_follow_pic_delete_btn)
                }

                // The http prefix is the same test publish uses to decide what to upload.
                val isonline =
                    if (this@PublishQAndAnswerActivity.picPaths?.get(position) == null) false else picPaths!![position].startsWith(
                        "http"
                    )
                if (isonline) {
                    // 网络图片
                    ImageLoader.loadImage(
                        this@PublishQAndAnswerActivity.picPaths?.get(position),
                        R.color.color_f5f5f5,
                        100,
                        100,
                        holder.image!!
                    )
                } else {
                    // 本地图片
                    imageLoader?.displayImage(
                        this@PublishQAndAnswerActivity.picPaths?.get(position),
                        holder.image
                    )
                }

                // Publish calls notifyDataSetChanged after setting isSubmitting, so rows redrawn
                // then drop their delete and preview listeners.
                if (!this@PublishQAndAnswerActivity.isSubmitting) {
                    holder.deleteIcon?.setOnClickListener { v: View? ->
                        onPicDeleteClick(
                            this@PublishQAndAnswerActivity,
                            position,
                            v!!
                        )
                    }
                    holder.image?.setOnClickListener { v: View? ->
                        onPicClick(
                            this@PublishQAndAnswerActivity,
                            position,
                            v!!
                        )
                    }
                } else {
                    holder.deleteIcon?.setOnClickListener(null)
                    holder.image?.setOnClickListener(null)
                }
            }

            return convertViewN!!
        }

        /**
         * Deletes the picture at the row's position through deletePics; fast repeat taps are
         * dropped.
         */
        private fun onPicDeleteClick(
            activity: PublishQAndAnswerActivity,
            position: Int,
            v: View
        ) {
            if (ClickUtils.isFastClick()) {
                return
            }
            activity.deletePics(position)
        }

        /**
         * Opens DragImageViewer on every picture, starting at the tapped position; each entry of
         * picPaths, local path or URL, becomes a GroupPic picurl.
         */
        private fun onPicClick(
            activity: PublishQAndAnswerActivity,
            position: Int,
            v: View
        ) {
            if (ClickUtils.isFastClick()) {
                return
            }
            KeyboardUtils.hideKeyboard(activity)
            val datas: MutableList<GroupPic?> =
                ArrayList()
            for (url in activity.picPaths!!) {
                val item = GroupPic()
                item.picurl = url
                datas.add(item)
            }

            DragImageViewer.startWithElement(activity, datas, position, v)
        }

        override fun getCount(): Int {
            return if (picPaths == null) 0 else picPaths!!.size
        }

        override fun getItem(position: Int): Any {
            return picPaths!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        inner class PicViewHolder {
            var image: SquareImageView? = null
            var deleteIcon: ImageView? = null
        }
    }
}
