/*
 * Lets a user answer a circle question with either typed text or one voice recording, plus up to
 * nine images, and then sends the answer as a circle message. onCreate copies the question from
 * the intent into a KnowledgeAnswerBean, shows it with collapsible text, and restores any draft
 * saved under "knowledgeDraft" plus the question's msgid. On commit, the audio is uploaded first
 * and then the images, one uploadFile call per image. Each image upload result is added to
 * imageList, and once that list is as large as the adapter's data, a message to handler calls
 * submitAnswer. submitAnswer registers the answer over HTTP and then sends it through
 * CircleMessageSender. isupLoading is set for the whole chain and cleared on any failure.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.google.android.exoplayer2.Player
import com.luck.picture.lib.basic.PictureSelector
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version5.knowledge.KnowledgeImageAdapter
import com.dalronia.carrytreasure.bean.version5.knowledge.CircleChatInfo
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.bean.version5.knowledge.KnowledgeAnswerBean
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R

import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

import java.io.File
import java.util.UUID

import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import unnamed.AudioPlayer
import unnamed.BottomDialog
import unnamed.CircleMessageSender
import unnamed.DensityUtils
import org.greenrobot.eventbus.EventBus
import unnamed.HintPopup
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.KeyboardUtils
import unnamed.LogUtil
import unnamed.PermissionUtil
import unnamed.PictureSelectorHelper
import unnamed.RecyclerSetup
import unnamed.RefreshEvent
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UploadHelper
import unnamed.UploadResult
import unnamed.UserUtil

class KnowledgeAnswerActivity: BaseActivity(),View.OnClickListener {
    private var bottomDialog: BottomDialog? = null
    /**
     * Built in onCreate from the "askModel" extra. Its msgid forms part of the draft key, and the
     * whole bean is passed into the message builder with the answer.
     */
    private var askModel:KnowledgeAnswerBean? = null
    private var imageAdapter:KnowledgeImageAdapter? = null
    /**
     * Collects the server-side results (URL, width, height) of image uploads. It is cleared before
     * each upload round, and its size is compared with the adapter's item count to decide when to
     * submit.
     */
    private var imageList:MutableList<GroupPic>? = null
    /**
     * Set when a commit starts and cleared on any failure. While it is set, pressing commit only
     * shows the loading dialog again, so a second upload chain is not started.
     */
    private var isupLoading = false

    private var audioPlayer:AudioPlayer? = null
    private var picCount = 0
    private var hintPop:HintPopup? = null
    private var circleId: String? = ""
    private var userRole: String? = ""

    /**
     * Remote URL returned by the audio upload. When it is non-empty, submitAnswer sends it as the
     * content of a voice answer.
     */
    private var audioUrl: String? = ""
    /**
     * Path of the recorded file on the device. It is used for playback, for the draft, and as the
     * source of the audio upload; it is emptied by deleteAudioFile.
     */
    private var audioLocalUrl: String? = ""
    /**
     * Recording length taken from the recorder's "time" extra or from the draft. It drives the
     * bubble width and is sent with the message.
     */
    private var audioTime:Int? = 0
    private var canAddAudio = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_knowledgeanswer)

        imageList = mutableListOf()

        // A count of "9" hides the picture area, because nothing has been picked yet.
        setImageNum("9")

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.tv_commit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete_audio).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_add_audio).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_add_image).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_audio_layout).setOnClickListener(this)
        audioPlayer = AudioPlayer.getInstance(this)
        audioPlayer?.addListener(object :Player.EventListener{
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Playback state 4 is ExoPlayer's ended state; the static icon replaces the
                // running animation started in the ll_audio_layout click.
                if(playbackState == 4){
                    findViewById<ImageView>(R.id.iv_audio).setImageResource(R.mipmap.yuyin_cheng_3)
                }
            }
        })

        userRole = intent?.getStringExtra("userRole")
        circleId = intent?.getStringExtra("circleId")
        // The "askModel" extra is cast to CircleChatInfo and copied field by field. If the extra
        // is absent, askModel stays null and the draft key ends in "null".
        if(intent?.hasExtra("askModel")!!){
            val askbean = intent?.getSerializableExtra("askModel") as CircleChatInfo
            askModel = KnowledgeAnswerBean()
            askModel!!.userid = askbean.userid
            askModel!!.username = askbean.username
            askModel!!.headurl = askbean.headurl
            askModel!!.datatype = askbean.datatype
            askModel!!.msgtype = askbean.msgtype
            askModel!!.content = askbean.content
            askModel!!.imgw = askbean.imgw
            askModel!!.imgh = askbean.imgh
            askModel!!.audiotime = askbean.audiotime
            askModel!!.sendtime = askbean.sendtime
            askModel!!.piclist = askbean.piclist
            askModel!!.msgid = askbean.msgid
            askModel!!.messageuid = askbean.messageuid
            askModel!!.content = askbean.content
        }
        findViewById<TextView>(R.id.tv_question).text = askModel?.content

        val adapter = KnowledgeImageAdapter(this,"knowledgeimage",null)
        RecyclerSetup.setupGrid(this, findViewById(R.id.q_recyclerView), adapter, 3)
        // Fixed collapsed height for the question block, used only when the question has images.
        val defHeightPx = DensityUtils.dp2px(this, 90f)
        // isHas records whether the question carries pictures; the collapse logic below and the
        // toggle listener both branch on it.
        val isHas = if(askModel?.piclist != null && (askModel?.piclist?.size ?: 0) > 0){
            findViewById<RecyclerView>(R.id.q_recyclerView).visibility =View.VISIBLE
            adapter.setData(askModel?.piclist)
            true
        }else{
            findViewById<RecyclerView>(R.id.q_recyclerView).visibility =View.GONE
            false
        }
        // Measuring with zero (unspecified) specs gives the block's natural height before layout,
        // which is then compared with the 90dp limit.
        findViewById<RelativeLayout>(R.id.rl_question).measure(0,0)
        val height = findViewById<RelativeLayout>(R.id.rl_question).measuredHeight
        if(isHas){
            // With images, the block is clipped to 90dp and the text to three lines only when its
            // natural height exceeds the limit; otherwise the toggle stays hidden.
            findViewById<RelativeLayout>(R.id.rl_question).post{
                if(height > defHeightPx){
                    findViewById<TextView>(R.id.tv_expand_collapse).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_question).maxLines = 3
                    (findViewById<RelativeLayout>(R.id.rl_question).layoutParams as LinearLayout.LayoutParams).height = defHeightPx
                }
                else
                    findViewById<TextView>(R.id.tv_expand_collapse).visibility = View.GONE
            }
        }else {
            // lineCount is only valid after layout, hence the post. For a text-only question, more
            // than three lines shows the toggle and clips the text.
            findViewById<TextView>(R.id.tv_question)?.post {
                if (findViewById<TextView>(R.id.tv_question).lineCount > 3) {
                    findViewById<TextView>(R.id.tv_expand_collapse).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_question)?.maxLines = 3
                } else {
                    findViewById<TextView>(R.id.tv_expand_collapse).visibility = View.GONE
                }
            }
        }
        findViewById<TextView>(R.id.tv_expand_collapse).setOnClickListener {
            KeyboardUtils.hideKeyboard(this@KnowledgeAnswerActivity)
            // The current label text decides the direction. Expanding lifts the line limit and
            // sets the height to -2 (WRAP_CONTENT); collapsing goes back to three lines.
            if("查看问题详情 +" == findViewById<TextView>(R.id.tv_expand_collapse).text.toString()) {
                findViewById<TextView>(R.id.tv_question).maxLines = Integer.MAX_VALUE
                findViewById<TextView>(R.id.tv_expand_collapse).text = "收起问题详情 -"
                (findViewById<RelativeLayout>(R.id.rl_question).layoutParams as LinearLayout.LayoutParams).height = -2
            }else {
                findViewById<TextView>(R.id.tv_expand_collapse).text = "查看问题详情 +"
                findViewById<TextView>(R.id.tv_question).maxLines = 3
                // The fixed 90dp height is put back only for questions with images, which matches
                // how onCreate collapsed them.
                if(isHas)
                    (findViewById<RelativeLayout>(R.id.rl_question).layoutParams as LinearLayout.LayoutParams).height = defHeightPx
            }
        }
        ImageLoader.loadRoundImage(this,getSharedPreferences().decodeString("headurl",""),
            R.drawable.user_card_head, DensityUtils.dp2px(this,3f),DensityUtils.dp2px(this,35f)
            ,DensityUtils.dp2px(this,35f),findViewById(R.id.iv_head))


        // A second adapter holds the answer's own images. It is separate from the read-only
        // adapter that shows the question's pictures.
        imageAdapter = KnowledgeImageAdapter(this,"knowledgeanswer",null)
        RecyclerSetup.setupGrid(this, findViewById(R.id.recycler_image), imageAdapter, 3)

        findViewById<EditText>(R.id.et_answer).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The commit button turns grey when the text is empty and orange otherwise;
            // canAddAudio follows the same emptiness.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(StringUtils.isEmpty(s.toString())){
                    canAddAudio = true
                    findViewById<BorderTextView>(R.id.tv_commit).setTextColor(ContextCompat.getColor(this@KnowledgeAnswerActivity,R.color.light_gray))
                    findViewById<BorderTextView>(R.id.tv_commit).setContentColorResource(R.color.color_E6E6E6)
                }else{
                    canAddAudio = false
                    findViewById<BorderTextView>(R.id.tv_commit).setTextColor(ContextCompat.getColor(this@KnowledgeAnswerActivity,R.color.white))
                    findViewById<BorderTextView>(R.id.tv_commit).setContentColorResource(R.color.color_ED5514)
                }
            }
        })
        findViewById<EditText>(R.id.et_answer).requestFocus()

        // A draft is a JSON object with txtContent, images, audiopath and audiotime, written by
        // the "yes" button in showSaveDraftPopup.
        val draft = getSharedPreferences().decodeString("knowledgeDraft"+askModel?.msgid,"")
        if(!StringUtils.isEmpty(draft)){
            findViewById<BorderTextView>(R.id.tv_commit).setTextColor(ContextCompat.getColor(this,R.color.white))
            findViewById<BorderTextView>(R.id.tv_commit).setContentColorResource(R.color.color_ED5514)
            // org.json's getString, getInt and getJSONArray throw JSONException if a key is
            // missing; there is no catch here.
            val draftJson = JSONObject(draft)
            audioLocalUrl = draftJson.getString("audiopath")
            // A saved recording takes priority over text: the text box is hidden and the draft's
            // txtContent is not restored.
            if(!StringUtils.isEmpty(audioLocalUrl)){
                findViewById<LinearLayout>(R.id.ll_audio).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_answer).visibility = View.GONE
                canAddAudio = false
                audioTime = draftJson.getInt("audiotime")
                findViewById<TextView>(R.id.tv_audio_time).text = audioTime?.toString()
                val minWidth = DensityUtils.dp2px(this, 105f)
                var maxWidth = DensityUtils.getScreenWidth(this) / 3
                val layoutParams = findViewById<LinearLayout>(R.id.ll_audio_layout).layoutParams as LinearLayout.LayoutParams
                // Width grows by screenWidth/3 × audioTime/100 on top of 105dp, with no cap. For
                // example, a 1080px screen and audiotime 30 give 360 × 30 / 100 = 108px extra.
                maxWidth = ((maxWidth * (audioTime?.toFloat() as Float)) / 100).toInt()
                layoutParams.width =  minWidth + maxWidth
            }else{
                val content = draftJson.getString("txtContent")
                if(!StringUtils.isEmpty(content)) {
                    findViewById<EditText>(R.id.et_answer).setText(content)
                    // Puts the cursor after the restored text.
                    findViewById<EditText>(R.id.et_answer).setSelection(content.length)
                }
            }
            val piclist = draftJson.getJSONArray("images")
            if(piclist.length() > 0){
                findViewById<LinearLayout>(R.id.ll_pic_layout).visibility = View.VISIBLE
                val groupslist: MutableList<GroupPic> = mutableListOf()
                for (i in 0 until piclist.length()) {
                    val item = GroupPic()
                    item.type = "image"
                    item.picurl = piclist[i].toString()
                    groupslist.add(item)
                }
                // Remaining slots are 9 minus the restored count; for example, 4 saved images
                // leave "5".
                setImageNum((9 - groupslist.size).toString())
                imageAdapter?.setData(groupslist)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending submit message posted by uploadFile, so submitAnswer does not run
        // after the screen is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Removes the local recording if it exists. audioLocalUrl is emptied only when no exception is
     * thrown, and a later commit uses it to choose the audio path.
     */
    private fun deleteAudioFile(){
        if (!StringUtils.isEmpty(audioLocalUrl)) {
            try {
                val file = File(audioLocalUrl!!)
                if (file.exists()) {
                    file.delete()
                }
                audioLocalUrl = ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 101 is the KnowledgeAudioRecordActivity result started from the iv_add_audio
        // click.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            val audiotime = data?.getIntExtra("time", 0)
            val audioUrl = data?.getStringExtra("audioPath")
            LogUtil.debug("knowledgeanswer","time="+audiotime+"，path="+audioUrl)
            // A new recording replaces the old one, so the previous file is deleted before its
            // path is overwritten.
            if (!StringUtils.isEmpty(audioLocalUrl)) {
                deleteAudioFile()
            }
            findViewById<BorderTextView>(R.id.tv_commit).setTextColor(ContextCompat.getColor(this,R.color.white))
            findViewById<BorderTextView>(R.id.tv_commit).setContentColorResource(R.color.color_ED5514)
            findViewById<EditText>(R.id.et_answer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_audio).visibility = View.VISIBLE
            canAddAudio = false
            audioTime = audiotime
            audioLocalUrl = audioUrl
            findViewById<TextView>(R.id.tv_audio_time).text = audioTime?.toString()+"''"
            val minWidth = DensityUtils.dp2px(this, 105f)
            var maxWidth = DensityUtils.getScreenWidth(this) / 3
            val layoutParams = findViewById<LinearLayout>(R.id.ll_audio_layout).layoutParams as LinearLayout.LayoutParams
            // Bubble grows with the recording length, capped at a third of the screen width
            maxWidth = if(minWidth+((maxWidth * (audioTime?.toFloat() as Float)) / 100).toInt() > maxWidth){
                maxWidth
            }else
                ((maxWidth * (audioTime?.toFloat() as Float)) / 100).toInt() + minWidth
            layoutParams.width =  maxWidth
        }
        else if (888 == requestCode && resultCode == RESULT_OK) {
            // Request 888 is read with PictureSelector.obtainSelectorList, so it carries the
            // images picked through PictureSelectorHelper.
            if (data == null) {
                return
            }
            val lists = PictureSelector.obtainSelectorList(data)
            findViewById<LinearLayout>(R.id.ll_pic_layout).visibility = View.VISIBLE
            val groupslist = imageAdapter?.getData()
            val picList:MutableList<GroupPic> = mutableListOf()
            for(i in lists?.indices!!) {
                val item = GroupPic()
                item.type = "image"
                val compressPath = lists[i].compressPath
                item.picurl = compressPath?.replace("file://", "")
                picList.add(item)
            }
            // New picks are appended after the existing items, and the remaining count is
            // recomputed from the combined size.
            groupslist?.addAll(groupslist.size,picList)
            setImageNum((9 - groupslist?.size!!).toString())
            imageAdapter?.setData(groupslist)
        }
    }

    /**
     * Updates the "can still add N images" hint and hides the picture area when num is "9".
     */
    fun setImageNum(num:String){
        if("9" == num){
            findViewById<LinearLayout>(R.id.ll_pic_layout).visibility = View.GONE
        }
        val tipString = "还可添加${num}张图片"
        val pStr = SpannableString(tipString)
        val what = ForegroundColorSpan(Color.parseColor("#ed5514"))
        // The first four characters are the fixed prefix, so the span covers just the number. For
        // example, num "6" colours range 4 to 5, and "10" would colour 4 to 6.
        pStr.setSpan(what, 4, 4+num.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_picnum).text = pStr
    }

    /**
     * The keyboard is hidden on every click before dispatching on the view id.
     */
    override fun onClick(v: View?) {
        KeyboardUtils.hideKeyboard(this)
        when (v?.id) {
            R.id.tv_cancel -> {
                // The editor counts as empty when the adapter holds at most one item, the trimmed
                // text is empty and there is no local recording. In that case the draft is
                // discarded and the screen closes without asking.
                if (imageAdapter?.getData()?.size!! <= 1
                    && findViewById<EditText>(R.id.et_answer).text.toString().trim().isEmpty()
                    && audioLocalUrl?.length!! <= 0
                ) {
                    getSharedPreferences().removeValueForKey("knowledgeDraft"+askModel?.msgid)
                    finish()
                    return
                }else{
                    showSaveDraftPopup()
                }
            }
            // Restores the text box and grey commit button, and deletes the recorded file, so a
            // new recording is allowed again.
            R.id.tv_delete_audio -> {
                canAddAudio = true
                findViewById<EditText>(R.id.et_answer).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_audio).visibility = View.GONE
                deleteAudioFile()
                findViewById<BorderTextView>(R.id.tv_commit).setTextColor(ContextCompat.getColor(this, R.color.light_gray))
                findViewById<BorderTextView>(R.id.tv_commit).setContentColorResource(R.color.color_E6E6E6)
            }
            R.id.ll_audio_layout -> {
                // Background playback from PlayService is stopped before the local recording is
                // played or stopped.
                if (PlayService.isPlaying(UserUtil.getPlayState(this))) {
                    PlayService.stop()
                }
                // Toggles playback: a second tap stops the player and shows the static icon;
                // otherwise the recording plays with the frame animation running.
                if (audioPlayer?.isPlaying()!!) {
                    findViewById<ImageView>(R.id.iv_audio).setImageResource(R.mipmap.yuyin_cheng_3)
                    audioPlayer?.stop()
                }else {
                    audioPlayer?.play(audioLocalUrl)
                    findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.circle_animation_other)
                    (findViewById<ImageView>(R.id.iv_audio).drawable as AnimationDrawable).start()
                }
            }
            // A voice answer uploads its audio first, and the image uploads follow in uploadFile's
            // success callback. A text answer needs non-blank text, then uploads images or submits
            // at once when there are none.
            R.id.tv_commit -> {
                if(isupLoading){
                    showLoadingDialog()
                    return
                }
                if (!StringUtils.isEmpty(audioLocalUrl)) {
                    showLoadingDialog()
                    isupLoading = true
                    uploadFile(audioLocalUrl!!,"audio",0,0)
                }else{
                    val text = findViewById<EditText>(R.id.et_answer).text.toString()
                    if(StringUtils.isEmpty(text.trim())){
                        ToastUtil.show("请填写回答内容")
                        return
                    }
                    showLoadingDialog()
                    isupLoading = true
                    picCount = imageAdapter?.getData()?.size!!
                    imageList?.clear()
                    if (imageAdapter?.getData() != null && (imageAdapter?.getData()?.size ?: 0) > 0) {
                        imageAdapter?.getData()!!.indices.forEach {
                            if ("image" == imageAdapter?.getData()!![it].type) {
                                // inJustDecodeBounds makes decodeFile fill only outWidth and
                                // outHeight without allocating pixels, so the image size can be
                                // sent with the upload.
                                val options = BitmapFactory.Options()
                                options.inJustDecodeBounds = true
                                BitmapFactory.decodeFile(imageAdapter?.getData()!![it].picurl!!, options)
                                val width = options.outWidth
                                val height = options.outHeight
                                // Uploads start one after another without waiting for each other,
                                // so their results reach imageList in completion order rather than
                                // adapter order.
                                uploadFile(imageAdapter?.getData()!![it].picurl!!,"image",width,height)
                            }
                        }
                    } else {
                        submitAnswer()
                    }
                }
            }
            R.id.iv_add_audio -> {
                if (PlayService.isPlaying(UserUtil.getPlayState(this))) {
                    PlayService.stop()
                }
                // Text and voice answers are exclusive: recording is refused while any non-blank
                // text exists or a recording is already present.
                if (!StringUtils.isEmpty(findViewById<EditText>(R.id.et_answer).text.toString().trim())) {
                    ToastUtil.show("文字回答和语音回答只能选择一个")
                    return
                }
                if (!StringUtils.isEmpty(audioLocalUrl)) {
                    ToastUtil.show("请先删除当前语音再录制")
                    return
                }
                // The recorder activity is opened only after the record-audio permission is
                // granted; its result comes back as request 101.
                PermissionUtil.requestRecordAudio(this, object : PermissionUtil.PermissionCallback{
                    override fun onResult(granted: Boolean) {
                        if (granted) {
                            startActivityForResult<KnowledgeAudioRecordActivity>(101)
                        } else {
                            ToastUtil.show("请允许开启录音")
                        }
                    }
                })
            }
            R.id.iv_add_image -> {
                // Only the free slots, 9 minus the current count, are requested from the picker.
                if(imageAdapter?.getData()?.size!! < 9){
                    PictureSelectorHelper.selectImages(this, (9 - imageAdapter?.getData()?.size!!),true)
                }else{
                    ToastUtil.show("最多添加9张图片")
                }
            }
        }
    }

    /**
     * Uploads one file under a random remote name. On success, an image is added to imageList; an
     * audio file sets audioUrl and then starts the image uploads.
     */
    private fun uploadFile(filePath: String,type:String,width:Int,height:Int) {
        val filePathRemote:String
        val bizType:String
        if("image" == type){
            // A random UUID followed by the current millis gives each remote file a distinct name;
            // images get a .png path and bizType "2", audio an .amr path and bizType "5".
            filePathRemote = "v2/knowledge/image/${UUID.randomUUID()}${System.currentTimeMillis()}.png"
            bizType = "2"
        }else{
            filePathRemote = "v2/knowledge/audio/${UUID.randomUUID()}${System.currentTimeMillis()}.amr"
            bizType = "5"
        }
        UploadHelper.upload(this,bizType,true,5,type,filePath, filePathRemote,width,height,object :
            ResponseCallback {
            override fun onSuccess(response: String?) {
                val result = com.alibaba.fastjson.JSON.parseObject(response, UploadResult::class.java)
                if ("image" == type) {
                    val groupspic = GroupPic()
                    groupspic.imgw = result.getWidth()
                    groupspic.imgh = result.getHeight()
                    groupspic.picurl = result.getUrl()
                    imageList?.add(groupspic)
                    // Submit once every selected image has been uploaded
                    if (imageList?.size == imageAdapter?.getData()?.size) {
                        // The submit goes through handler rather than a direct call; onDestroy
                        // clears the pending message.
                        handler.sendEmptyMessage(1)
                    }
                }else{
                    // From here the voice answer follows the same path as a text answer: upload
                    // each image, or submit right away when the adapter is empty.
                    audioUrl = result.getUrl()
                    val imagelist = imageAdapter?.getData()
                    // Images are uploaded after the audio only when the adapter holds at least
                    // one item; otherwise the audio answer is sent alone.
                    if(imagelist != null && imagelist.size > 0){
                        // Clears results of any earlier round so the size check counts only this
                        // round's uploads.
                        imageList?.clear()
                        for (i in imagelist.indices) {
                            if ("image" == imagelist[i].type) {
                                val options = BitmapFactory.Options()
                                options.inJustDecodeBounds = true
                                BitmapFactory.decodeFile(imagelist[i].picurl!!, options)
                                val width = options.outWidth
                                val height = options.outHeight
                                uploadFile(imagelist[i].picurl!!,"image",width,height)
                            }
                        }
                    }else{
                        submitAnswer()
                    }
                }
            }

            // Any single failed upload ends the chain: the flag is cleared and the dialog
            // dismissed, so the user can commit again.
            override fun onFailure(error: String?) {
                ToastUtil.show(error!!)
                isupLoading = false
                cancelLoadingDialog()
            }
        })
    }

    /**
     * Builds the answer message and posts it over HTTP first. Only after a "0" status is the
     * message rebuilt with the server's sendtime and msgid and sent through the IM channel.
     */
    private fun submitAnswer(){
        var content = findViewById<EditText>(R.id.et_answer).text.toString().trim()
        var type = "01"
        // A non-empty audioUrl switches the message to type "03" with the audio URL as content;
        // otherwise it is type "01" with the trimmed text.
        if(!StringUtils.isEmpty(audioUrl)) {
            content = audioUrl!!
            type = "03"
        }
        val send = CircleMessageSender.CircleMessageBuilder.buildMessage(this, circleId,"03",type, content, "0", "0",audioTime?.toString(), "", "", "", "", "", imageList, askModel, "", "",userRole, 0)
        HttpRequest.request("circle-01", this, send, object :
            ResponseCallback {
            override fun onSuccess(response: String?) {
                // An empty response returns without clearing isupLoading or closing the dialog.
                if (StringUtils.isEmpty(response)) {
                    return
                }
                val info = JSON.parseObject(response, CircleCommonInfo::class.java)
                if ("0" == info.status) {
                    // Same arguments as the first build, plus the server-assigned sendtime and
                    // msgid.
                    val send1 = CircleMessageSender.CircleMessageBuilder.buildMessage(this@KnowledgeAnswerActivity, circleId,"03",type, content, "0", "0",audioTime?.toString(), "", "", "", "", "", imageList, askModel, info.sendtime, info.msgid,userRole, 0)
                    sendAnswerMessage(send1)
                } else {
                    isupLoading = false
                    cancelLoadingDialog()
                    info.msg?.let { ToastUtil.show(it) }
                }
            }

            override fun onFailure(error: String?) {
                isupLoading = false
                cancelLoadingDialog()
                ToastUtil.show("发送失败")
            }
        })
    }

    /**
     * Sends the built message as the current user into circleId. Success clears the draft, posts a
     * "knowledgeAnswerDone" RefreshEvent through EventBus and closes the screen.
     */
    private fun sendAnswerMessage(indexInfo: String) {
        val myUid = userid
        CircleMessageSender.send(this, myUid, circleId, indexInfo, false, null, object :
            IRongCallback.ISendMediaMessageCallback {
            override fun onCanceled(message: Message?) {

            }

            override fun onSuccess(message: Message?) {
                getSharedPreferences().removeValueForKey("knowledgeDraft"+askModel?.msgid)
                ToastUtil.show("回答成功")
                isupLoading = false
                cancelLoadingDialog()
                val refreshEvent = RefreshEvent(true, "knowledgeAnswerDone")
                EventBus.getDefault().post(refreshEvent)
                finish()
            }

            override fun onProgress(message: Message?, progress: Int) {

            }

            // An IM send failure resets the upload flag so commit can be pressed again.
            override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
                isupLoading = false
                cancelLoadingDialog()
                ToastUtil.show("发送失败")
            }

            override fun onAttached(message: Message?) {

            }
        })
    }

    /**
     * Created while the activity is being constructed, so it is bound to the main looper. Any
     * message it receives runs submitAnswer on the main thread.
     */
    var handler = Handler(Handler.Callback {
        submitAnswer()
        false
    })

    /**
     * Same emptiness test as the cancel button: an empty editor discards the draft and goes back;
     * otherwise the save-draft prompt is shown.
     */
    override fun onBackPressed() {
        if(imageAdapter?.getData()?.size!! <= 1
            && findViewById<EditText>(R.id.et_answer).text.toString().trim().isEmpty()
            && audioLocalUrl?.length!! <= 0){
            getSharedPreferences().removeValueForKey("knowledgeDraft"+askModel?.msgid)
            super.onBackPressed()
        }else{
            showSaveDraftPopup()
        }
    }

    /**
     * Shows a full-screen prompt asking whether to keep a draft. "No" deletes the saved draft and
     * "yes" writes the current state; both then finish the activity.
     */
    private fun showSaveDraftPopup() {
        hintPop = HintPopup(R.layout.a_save_qa, this,"是否保存草稿？")
        if (hintPop?.isShowing == true) {
            hintPop?.dismiss()
            return
        }
        // The inflated view serves only as the anchor for showAtLocation.
        val view= layoutInflater.inflate(R.layout.pop_hint_message, null)
        hintPop?.showAtLocation(view, Gravity.FILL, 0, 0)
        val contentView = hintPop?.contentView
        val tvNo = contentView?.findViewById<TextView>(R.id.no) as TextView
        tvNo.setOnClickListener {
            hintPop?.dismiss()
            getSharedPreferences().removeValueForKey("knowledgeDraft"+askModel?.msgid)
            finish()
        }
        val tvYes = contentView?.findViewById<TextView>(R.id.yes) as TextView
        tvYes.setOnClickListener {
            try {
                val jsonD = JSONObject()
                val txtContent = findViewById<EditText>(R.id.et_answer).text.toString()
                jsonD.put("txtContent",txtContent.trim())
                val picList = imageAdapter?.getData()
                val imgs = JSONArray()
                // Only items of type "image" are saved, as local paths, so onCreate can rebuild
                // them as GroupPic entries.
                picList!!.forEach { groupsItem ->
                    if("image" == groupsItem.type)
                        imgs.put(groupsItem.picurl)
                }
                jsonD.put("images",imgs)
                jsonD.put("audiopath",audioLocalUrl)
                jsonD.put("audiotime",audioTime)
                getSharedPreferences().encode("knowledgeDraft"+askModel?.msgid,jsonD.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            finish()
        }
    }
}
