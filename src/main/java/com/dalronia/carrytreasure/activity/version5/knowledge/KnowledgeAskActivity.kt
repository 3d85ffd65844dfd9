/*
 * Composes a question for a circle from text, up to nine images and an anonymity flag, then
 * publishes it through a server call followed by a message send. The image adapter's list always
 * holds picked images followed by a trailing "add" item until nine images are reached. Pressing
 * commit uploads every image through getToken, and each success appends to imageList. Once all
 * expected uploads have succeeded, a message to the handler calls submitQuestion, and that call's
 * success leads into sendQuestion. Unsent text, local image paths and the anonymity flag can be
 * kept as a JSON draft in sharedPreferences, and onCreate restores it.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.luck.picture.lib.basic.PictureSelector
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.rongyun.CustomMessage
import com.dalronia.carrytreasure.adapter.version5.knowledge.KnowledgeImageAdapter
import com.dalronia.carrytreasure.adapter.version5.knowledge.KnowledgePersonAdapter
import com.dalronia.carrytreasure.bean.version5.knowledge.CircleChatInfo
import com.dalronia.carrytreasure.bean.version5.knowledge.CircleModel
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import com.dalronia.saleshelper.R

import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

import java.util.UUID

import kotlinx.android.synthetic.main.activity_knowledgeask.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import unnamed.BottomDialog
import unnamed.CircleMessageSender
import unnamed.DensityUtils
import unnamed.DialogBuilder
import unnamed.HintPopup
import unnamed.HttpRequest
import unnamed.ItemClickListener
import unnamed.OnItemClickListener
import unnamed.KeyboardUtils
import unnamed.PictureSelectorHelper
import unnamed.RecyclerSetup
import unnamed.RefreshEvent
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UploadHelper
import unnamed.UploadResult

/**
 * Serves as the click listener for its own views and receives item clicks from both the circle
 * list adapter and the image adapter.
 */
class KnowledgeAskActivity:BaseActivity() ,View.OnClickListener, ItemClickListener, OnItemClickListener{
    /**
     * Backs the optional circle list; it is created only when the starting intent carries
     * "circleModel".
     */
    private var personAdapter: KnowledgePersonAdapter?=null
    private var imageAdapter: KnowledgeImageAdapter?=null
    private val pendingRequest: BottomDialog? = null
    /**
     * Non-null only when a circle list was passed in, which also decides whether sendQuestion
     * offers to open the circle afterwards.
     */
    private var circlesData: List<CircleModel>?=null
    /**
     * True from commit until the send finishes or fails; while it is set, another commit only
     * shows the loading dialog again.
     */
    private var isupLoading = false
    /**
     * Number of uploaded images that must be in imageList before submitQuestion runs; getToken
     * recomputes it after each upload.
     */
    private var imageCount = 0
    private var hintPop: HintPopup?=null
    private var circleId: String? = ""
    /**
     * Overwritten in onCreate by the intent's "userRole" extra, which may be null.
     */
    private var userRole: String? = "3"
    /**
     * "Y" means the user is already in the selected circle, so the circle tips are not synced into
     * the local conversation on commit.
     */
    private var ifInto: String? = "N"
    /**
     * Holds uploaded pictures with their remote URL and size, in the order the upload callbacks
     * arrive, as opposed to the adapter's local paths.
     */
    private var imageList:MutableList<GroupPic>?= ArrayList()
    /**
     * Anonymity flag sent with the question and saved in drafts; only 0 and 1 are set by the
     * toggle.
     */
    private var ifanonym: Int? = 0

    //发送问题
    private fun sendQuestion(content: String) {
        // The content is the ask JSON built in submitQuestion with the server's sendtime and
        // msgid, so it can be parsed back below.
        CircleMessageSender.sendByMedia(this,userid,circleId,content,false,null,object : IRongCallback.ISendMediaMessageCallback {
            override fun onProgress(message: Message?, i: Int) {

            }

            override fun onCanceled(message: Message?) {

            }

            override fun onAttached(message: Message?) {

            }

            override fun onSuccess(message: Message?) {
                // The question is published, so any saved draft for this user is dropped and is
                // not restored next time.
                sharedPreferences.removeValueForKey("knowledgeDraft$userid")
                isupLoading=false
                cancelLoadingDialog()
                val refreshEvent = RefreshEvent(true,"knowledgeAskDone")
                EventBus.getDefault().post(refreshEvent)
                // Reads the server msgid back from the content so it can be reported together with
                // the message uId.
                val circleInfo = JSON.parseObject(content, CircleChatInfo::class.java)
                // Reports the pairing of the server message id and the message uId; the result is
                // ignored.
                notifyAskDone(circleInfo.msgid,message?.uId)
                et_question.setText("")
                ifInto="Y"
                imageList?.clear()
                imageAdapter?.resetWithAddButton()
                // Only a user who chose from the circle list is offered to open that circle's
                // question page; otherwise the screen just closes.
                if(circlesData!=null){
                    DialogBuilder().showConfirmDialog(this@KnowledgeAskActivity, "本问题已同步至圈子中，是否进入？", "", true, "进入", true, "取消", object : DialogBuilder.DialogListener {
                        override fun onCancel() {
                            finish()
                        }

                        override fun onConfirm() {
                            AnkoInternals.internalStartActivity(this@KnowledgeAskActivity, CircleMyQuestionActivity::class.java, arrayOf(Pair("circleId", circleId)))
                            finish()
                        }

                    })
                }else{
                    finish()
                }
            }

            // Clears the busy flag so the user can commit again; uploaded images stay in
            // imageList.
            override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
                isupLoading=false
                cancelLoadingDialog()
                ToastUtil.show("发送失败")
            }

        })
    }

    /**
     * An empty label shows the prompt to pick a circle.
     */
    private fun setCircleLabel(label: String) {
        if (StringUtils.isEmpty(label)) {
            tv_circle.text = "请选择一个圈子"
            return
        }
        val circleLabel = "已选择" + label + "圈子"
        val spannableString = SpannableString(circleLabel)
        // The prefix before the label is three characters, so the span covers exactly the label:
        // for a two-character name the span is 3 to 5.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#ed5514")), 3, label.length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_circle.text = spannableString
    }

    /**
     * First stage of publishing: the server stores the ask and returns status, sendtime and msgid,
     * with the uploaded imageList attached.
     */
    private fun submitQuestion() {
        HttpRequest.post("circle-01", this, CircleMessageSender.getAskMap(this,circleId!!,"02","01",et_question.text.toString().trim(),"0",
        "0","","","","","","",imageList,
        null,"","",userRole,ifanonym),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    if (!StringUtils.isEmpty(response)) {
                        val info = JSON.parseObject(response, CircleCommonInfo::class.java)
                        if ("0" == info.status) {
                            // Rebuilds the same ask map, now with the server's sendtime and msgid,
                            // and sends it as the message content.
                            sendQuestion(CircleMessageSender.getAskMap(this@KnowledgeAskActivity,circleId!!,"02","01",et_question.text.toString().trim(),
                                "0","0","","","","","",
                                "",imageList,null,info.sendtime,info.msgid,userRole,ifanonym)!!)
                        } else {
                            // A non-zero status stops the flow and shows the server message, if
                            // there is one.
                            isupLoading=false
                            cancelLoadingDialog()
                            info.msg?.let { ToastUtil.show(it) }
                        }
                    }
                }

                override fun onFailure(errorString: String?) {
                    isupLoading=false
                    cancelLoadingDialog()
                    ToastUtil.show("发送失败")
                }
            })

    }

    /**
     * Uploads one local image and, once every expected image has been uploaded, triggers
     * submitQuestion through the handler.
     */
    private fun getToken(imagePath: String){
        // A random UUID plus the current time makes each remote name unique, even when the same
        // file is picked twice.
        val fileName = "v2/knowledge/image/" + UUID.randomUUID() + System.currentTimeMillis() + ".png"
        // With inJustDecodeBounds only the width and height are read and no bitmap is allocated;
        // both are passed to the upload.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        val imageWidth = options.outWidth
        val imageHeight = options.outHeight

        UploadHelper.upload(this, "2",true,5, "image", imagePath, fileName,imageWidth,imageHeight,
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    val uploadResult = JSON.parseObject(response, UploadResult::class.java)
                    val pic=GroupPic()
                    pic.imgw=uploadResult.imageWidth()
                    pic.imgh=uploadResult.imageHeight()
                    pic.picurl=uploadResult.imageUrl()
                    // Upload callbacks may arrive in any order, so imageList is filled as they
                    // complete.
                    imageList?.add(pic)
                    val itemList = imageAdapter?.getData()
                    // If the last adapter item is an image, the list is full with nine images and
                    // no "add" item; otherwise the count is size minus the "add" item. For
                    // example, [img, img, img, add] expects 3.
                    imageCount = if ("image" == itemList!![itemList.size - 1].type) {
                        9
                    }
                    else {
                        itemList.size - 1
                    }
                    // Only the upload that brings imageList to the expected count sends message 1,
                    // which runs submitQuestion.
                    if (imageList != null && imageList!!.size == imageCount) {
                        handler.sendEmptyMessage(1)
                    }
                }

                // One failed upload ends the busy state; uploads that already succeeded stay in
                // imageList.
                override fun onFailure(errorString: String?) {
                    isupLoading=false
                    ToastUtil.show(errorString!!)
                    cancelLoadingDialog()
                }

            })
    }

    /**
     * Handles the gallery result and merges the picked files into the image grid.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // 888 is the request code this handler treats as the picture selector result.
        if (requestCode == 888) {
            if (data == null) return
            val lists = PictureSelector.obtainSelectorList(data)
            val dataList = imageAdapter?.getData()
            val picList = ArrayList<GroupPic>()
            for (i in lists?.indices!!) {
                val pic = GroupPic()
                pic.type = "image"
                pic.picurl = lists[i].compressPath?.replace("file://", "")
                picList.add(pic)
            }
            // new images go before the trailing "add" item
            dataList?.addAll(dataList.size - 1, picList)
            // Remaining slots are nine minus the images, where size minus one excludes the "add"
            // item: [img, img, add] plus 3 picks gives size 6, so "4" is shown.
            setImageNum((9 - (dataList?.size!! - 1)).toString())
            // After nine images the trailing "add" item is dropped, which ends further picking:
            // nine picks onto [add] give size 10, which becomes nine images.
            if (dataList.size > 9) {
                dataList.removeAt(dataList.size - 1)
            }
            imageAdapter?.setData(dataList)
        }
    }

    override fun onBackPressed() {
        // With no text and only the "add" item left, there is nothing worth saving, so the screen
        // closes without asking.
        if(StringUtils.isEmpty(et_question.text.toString().trim())&&imageAdapter?.getData()?.size!!<=1){
            super.onBackPressed()
        }else{
            showSaveDraftDialog()
        }
    }

    /**
     * Handles cancel, commit, add-image and the anonymity toggle.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_cancel->{
                KeyboardUtils.hideKeyboard(this)
                if(StringUtils.isEmpty(et_question.text.toString().trim())&&imageAdapter?.getData()?.size!!<=1){
                    finish()
                }else{
                    showSaveDraftDialog()
                }
            }
            R.id.tv_commit->{
                KeyboardUtils.hideKeyboard(this)
                // Stops a second submission while uploads or sends are still running.
                if(isupLoading){
                    showLoadingDialog()
                    return
                }
                // Empty text returns without any message.
                if(StringUtils.isEmpty(et_question.text.toString().trim()))return
                if(StringUtils.isEmpty(circleId)){
                    ToastUtil.show("请选择一个老师提问")
                    return
                }
                showLoadingDialog()
                isupLoading=true
                // The tips sync runs alongside the upload and submit and is not waited for.
                if("Y"!=ifInto){
                    syncCircleTips()
                }
                val dataList=imageAdapter?.getData()
                val picList=ArrayList<GroupPic>()
                for(info:GroupPic in dataList!!){
                    if("image"==info.type){
                        picList.add(info)
                    }
                }
                for(pic in picList){
                    imageCount++
                }
                // More than one item means at least one image, since the last item is always
                // either "add" or the ninth image.
                if(dataList.size>1){
                    imageList?.clear()
                    for (i in dataList.indices) {
                        if (dataList[i].type == "image") {
                            val imagePath = dataList[i].picurl
                            getToken(imagePath!!)
                        }
                    }
                }else{
                    submitQuestion()
                }
            }
            // Opens the gallery only while the "add" item is present, asking for the remaining
            // slots: 9 minus size plus 1, so [img, img, add] asks for 7.
            R.id.iv_knowledge_image->{//添加图片
                if("add" == imageAdapter?.getData()!![imageAdapter?.getData()!!.size - 1].type){
                    PictureSelectorHelper.openGallery(this,9-imageAdapter?.getData()!!.size+1,true)
                }else{
                    ToastUtil.show("最多添加9张图片")
                }
            }
            R.id.knowledge_anonymous->{
                // A null flag becomes 0 because only an exact 0 switches it to 1.
                ifanonym = if(ifanonym!=null&&ifanonym==0){
                    1
                }else{
                    0
                }
                setIfAnonym()
            }
        }
    }
    /**
     * Wires the views, builds the optional circle list, applies intent extras and restores a saved
     * draft or starts an empty grid.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_knowledgeask)
        tv_cancel.setOnClickListener(this)
        tv_commit.setOnClickListener(this)
        iv_knowledge_image.setOnClickListener(this)
        knowledge_anonymous.setOnClickListener(this)
        imageList = ArrayList()
        setCircleLabel("")
        setImageNum("9")
        // The circle list is shown only when this extra is present and casts to a non-null list.
        if(intent?.hasExtra("circleModel")!!){
            circlesData=(intent?.getSerializableExtra("circleModel") as MutableList<CircleModel>)
            if(circlesData!=null){
                ll_circles.visibility=View.VISIBLE
                personAdapter= KnowledgePersonAdapter(this,"knowledgeAsk",this)
                // Adds 30dp below each circle item.
                recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect,view: View,parent: RecyclerView,state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        outRect.bottom=DensityUtils.dip2px(this@KnowledgeAskActivity, 30.0f)
                    }
                })
                personAdapter?.data=circlesData
                RecyclerSetup.setup(this, recyclerView, personAdapter, 2)
            }
        }
        // An intent circleId preselects the circle, hides the circle label and marks the user as
        // already in it.
        userRole=intent?.getStringExtra("userRole")
         circleId=intent?.getStringExtra("circleId")
        if(!StringUtils.isEmpty(circleId)){
            tv_circle.visibility=View.GONE
            et_question.hint="写下你的疑问..."
            ifInto="Y"
        }
        imageAdapter = KnowledgeImageAdapter(this, "knowledgeask", this)
        RecyclerSetup.setup(this, recycler_image, imageAdapter, 3)
        // The commit button looks active only while the text is non-empty; it does not disable the
        // click.
        et_question.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(StringUtils.isEmpty(s.toString())){
                    tv_commit.setTextColor(ContextCompat.getColor(this@KnowledgeAskActivity, R.color.light_gray))
                    tv_commit.setContentColorResource(R.color.color_E6E6E6)
                }else{
                    tv_commit.setTextColor(ContextCompat.getColor(this@KnowledgeAskActivity, R.color.white))
                    tv_commit.setContentColorResource(R.color.color_ED5514)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}

        })
        val title = tv_title.text.toString()
        val titleSpannableStringBuilder = SpannableString(title)
        val titleSpan = ForegroundColorSpan(Color.parseColor("#ed5514"))
        // Colours only the third character of the layout's title.
        titleSpannableStringBuilder.setSpan(titleSpan, 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_title.text = titleSpannableStringBuilder
        et_question?.requestFocus()
        //草稿箱获取
        val knowledgeDraft = sharedPreferences.decodeString("knowledgeDraft$userid", "")
        // A non-empty draft is expected to hold "txtContent", "images" and "ifanonym", as written
        // by the save button in showSaveDraftDialog.
        if(!StringUtils.isEmpty(knowledgeDraft)){
            tv_commit.setTextColor(ContextCompat.getColor(this, R.color.white))
            tv_commit.setContentColorResource(R.color.color_ED5514)
            val draftObj=JSONObject(knowledgeDraft!!)
            val txtContent = draftObj.getString("txtContent")
            if(!StringUtils.isEmpty(txtContent)){
                et_question.setText(txtContent)
                et_question.setSelection(txtContent.length)
            }
            // Draft images are local paths, and they are uploaded again on commit.
            val images = draftObj.getJSONArray("images")
            val imageInfoList=ArrayList<GroupPic>()
            if(images.length()>0){
                for(i in 0 until images.length()){
                    val imageInfo=GroupPic()
                    imageInfo.type="image"
                    imageInfo.picurl=images[i].toString()
                    imageInfoList.add(imageInfo)
                }
            }
            // The "add" item is always appended after the restored images.
            val imageInfo = GroupPic()
            imageInfo.type="add"
            imageInfoList.add(imageInfo)
            // Size includes the "add" item, so two restored images give 9 minus 3 plus 1, which is
            // 7.
            setImageNum((9-imageInfoList.size+1).toString())
            imageAdapter?.setData(imageInfoList)
            // setIfAnonym at the end shows this restored flag.
            ifanonym = draftObj.getInt("ifanonym")
        }else{
            val imageInfoList=ArrayList<GroupPic>()
            val imageInfo = GroupPic()
            imageInfo.type="add"
            imageInfoList.add(imageInfo)
            imageAdapter?.setData(imageInfoList)
        }
        setIfAnonym()
    }

    /**
     * Drops any pending upload-complete message so submitQuestion cannot run after the screen is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Circle list click: marks the item selected and takes that circle's id and membership flag
     * for the commit.
     */
    override fun onItemClick(position: Int, data: Any, view: View) {
        val circleModel=data as CircleModel
        personAdapter?.selectItem(position)
        circleId=circleModel.circleid
        ifInto = circleModel.ifinto
        setCircleLabel(circleModel.name!!)
    }

    /**
     * Shows the anonymous or the normal state of the toggle, depending on whether the flag equals
     * 1.
     */
    fun setIfAnonym(){
        if(1 == ifanonym){
            iv_knowledge_anonymous?.setImageResource(R.mipmap.iv_knowledge_yiniming)
            tv_knowledge_anonymous?.text="已匿名"
            tv_knowledge_anonymous?.setTextColor(ContextCompat.getColor(this, R.color.color_888888))
        }else{
            iv_knowledge_anonymous?.setImageResource(R.mipmap.iv_knowledge_niming)
            tv_knowledge_anonymous?.text="匿名"
            tv_knowledge_anonymous?.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        }
    }

    /**
     * Shows how many images can still be added; "9" means none have been picked, so the hint row
     * is hidden.
     */
    fun setImageNum(num: String){
        if("9"==num){
            ll_pic_layout.visibility=View.GONE
        }else{
            ll_pic_layout.visibility=View.VISIBLE
        }
        val circleLabel = "还可添加" + num + "张图片"
        val spannableString = SpannableString(circleLabel)
        // The prefix is four characters, so the span colours only the number: "4" covers 4 to 5.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#ed5514")), 4, num.length + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_picnum.text = spannableString
    }
    
    /**
     * Image grid click: only the "add" item opens the gallery, with the same remaining-slot count
     * as the add button.
     */
    override fun onItemClick(position: Int, data: Any) {
        KeyboardUtils.hideKeyboard(this)
        if ("add" == (data as GroupPic).type) {
            PictureSelectorHelper.openGallery(
                this,
                9 - imageAdapter?.getData()?.size!! + 1,
                true
            )
        }

    }

    /**
     * Fire-and-forget report; both callbacks are empty.
     */
    private fun notifyAskDone(msgid:String?,messageuid:String?){
        val paramsObj= JSONObject()
        paramsObj.put("msgid",msgid)
        paramsObj.put("messageuid",messageuid)
        HttpRequest.post("circle-11", this, paramsObj.toString(),object : ResponseCallback {
            override fun onSuccess(response: String?) {
            }

            override fun onFailure(errorString: String?) {
            }

        })
    }

    /**
     * Fetches circle tips and writes each one into the local group conversation as an incoming
     * message; it does not send them.
     */
    private fun syncCircleTips(){
        val paramsObj= JSONObject()
        paramsObj.put("userid",userid)
        paramsObj.put("circleid",circleId)
        HttpRequest.post("circle-03", this, paramsObj.toString(),object : ResponseCallback {
            override fun onSuccess(response: String?) {
                if(!StringUtils.isEmpty(response)){
                    val info = JSON.parseObject(response, CircleCommonInfo::class.java)
                    if("0"==info.status){
                        val tipsList = info.tipslist
                        if(tipsList!=null&&tipsList.size>0){
                            for(i in tipsList.indices){
                                // Tips use message type "1000" with no images and no server ids.
                                val customMessage = CustomMessage.obtain(
                                    CircleMessageSender.getAskMap(this@KnowledgeAskActivity,circleId,"1000","01",tipsList[i],"",
                                        "","","","","","",
                                        "",null,null,"","",userRole,ifanonym))
                                // The insert results are ignored, and each tip is inserted on its
                                // own.
                                RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.GROUP,
                                    circleId, "", Message.ReceivedStatus(1), customMessage, object : RongIMClient.ResultCallback<Message>() {
                                        override fun onSuccess(message: Message?) {
                                        }

                                        override fun onError(errorCode: RongIMClient.ErrorCode?) {
                                        }
                                    })
                            }
                        }
                    }else{
                        info.msg?.let { ToastUtil.show(it) }
                    }
                }
            }

            override fun onFailure(errorString: String?) {
            }

        })
    }

    /**
     * Any message runs submitQuestion; returning false lets the handler's own handleMessage run
     * too.
     */
    var handler = Handler(Handler.Callback {
        submitQuestion()
        false
    })

    /**
     * 显示保存退出的dialog
     */
    private fun showSaveDraftDialog() {
        // Asks whether to keep the unsent question before leaving.
        hintPop= HintPopup(R.layout.a_save_qa, this, "是否保存草稿？")
        if(hintPop!=null){
            if(hintPop?.isShowing!!){
                hintPop?.dismiss()
            }else{
                val rootview: View? = layoutInflater.inflate(R.layout.pop_hint_message, null)
                hintPop?.showAtLocation(rootview, Gravity.FILL, 0, 0)
                // The "no" button discards any existing draft and closes the screen.
                val saveExit = hintPop?.contentView?.findViewById<View>(R.id.no) as TextView
                saveExit.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                hintPop?.dismiss()
                                sharedPreferences.removeValueForKey("knowledgeDraft$userid")
                                finish()
                                return
                            }
                        })

                (hintPop?.contentView?.findViewById<View>(R.id.yes) as TextView)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // The "yes" button saves the trimmed text, the local paths of
                                // images of type "image" and the anonymity flag, then closes the
                                // screen.
                                val draftObj= JSONObject()
                                try {
                                    draftObj.put("txtContent",et_question.text.toString().trim())
                                    val dataList=imageAdapter?.getData()
                                    val pictures=JSONArray()
                                    for(imageInfo in dataList!!){
                                        if("image"==imageInfo.type){
                                            pictures.put(imageInfo.picurl)
                                        }
                                    }
                                    draftObj.put("images",pictures)
                                    draftObj.put("ifanonym",ifanonym)
                                    // The key includes userid, so each user has a separate draft
                                    // that onCreate reads and sendQuestion clears.
                                    sharedPreferences.encode("knowledgeDraft$userid",draftObj.toString())
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                                finish()
                                return
                            }
                        })
            }
        }

    }
}
