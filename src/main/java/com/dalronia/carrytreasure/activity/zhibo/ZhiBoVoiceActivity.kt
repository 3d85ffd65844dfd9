/*
 * Records, plays back, deletes and saves a spoken introduction for either a live room (type "1")
 * or a series (type "2"), whose current data comes from the launching Intent. A MediaRecorder
 * writes an AMR file, while a Handler runnable ticks once a second to update the progress bar and
 * length text and to stop at maxSeconds. Saving branches on recordSeconds and originalVoiceUrl: a
 * removed existing voice is cleared through submitWithoutVoice, and a new recording is first
 * uploaded by getToken, after which submitVoice sends the returned URL. Both server calls go
 * through request into requestGetData, which restores the UI and finishes with RESULT_OK on status
 * "0".
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaRecorder
import android.os.Bundle
import android.view.View
import androidx.media3.common.Player
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.bean.zhibo.SeriesIntroBean
import com.dalronia.carrytreasure.bean.zhibo.ZhiBoIntroBean
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.saleshelper.R
import java.io.File
import java.util.UUID
import kotlinx.android.synthetic.main.activity_zhibo_voice.*
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.FieldUtil
import unnamed.ImageLoader
import unnamed.ImageStore
import unnamed.JsonParser
import unnamed.NetworkUtils
import unnamed.PermissionHelper
import unnamed.QiniuUploader
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UploadResult
import unnamed.VoicePlayer

/**
 * Recording, playback and submit state live in fields shared by the click handler, the timer
 * runnable and the network callbacks, so each path must leave them consistent for the others.
 */
class ZhiBoVoiceActivity : MyBaseActivity() {
    /**
     * Set in initVoiceData once capture has started; the runnable derives elapsed seconds from it.
     */
    private var recordStartTime = 0L
    /**
     * Length in seconds of the voice currently shown; zero means no voice, which decides the save
     * and exit branches.
     */
    private var recordSeconds = 0
    private var player : VoicePlayer ?= null
    private var voiceUrl: String? = null
    /**
     * Snapshot of the voice URL at load time, used to tell whether a deletion has to be sent to
     * the server.
     */
    private var originalVoiceUrl: String? = null
    private var maxBarWidth = 0
    private var minBarWidth = 0
    /**
     * True while an upload or save request is pending; handleExit and the save button do nothing
     * while it is set.
     */
    private var submitting = false
    private var introType: String? = null
    private var roomId: String? = null
    private var introBean: ZhiBoIntroBean?= null
    private var seriesId: String? = null
    private var seriesBean: SeriesIntroBean ?= null
    private var title: String? = null
    private var backgroundPic: String? = null
    private var headUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_zhibo_voice)
    }

    override fun onStop() {
        super.onStop()
        // The player is paused on every stop and released at destroy, so playback works again
        // after a return from the background.
        if (null != player) {
            player?.pause()
        }
    }

    override fun onDestroy() {
        if (null != player) {
            player?.release()
            player = null
        }
        // A recording still running is stopped properly, which also removes the timer.
        if (null != recorder) {
            stopRecording()
        }
        super.onDestroy()
    }

    /**
     * Undoes the save branch of onClick after a failed or aborted save by hiding the loading page
     * and re-attaching the three listeners that were detached there.
     */
    private fun resetSubmitState() {
        submitting = false
        loading_page.visibility = View.GONE
        tv_voice_delete.setOnClickListener(this)
        ll_voice_play.setOnClickListener(this)
        rl_title_back.setOnClickListener(this)
    }

    override fun init() {
        tv_title_center.text = "语音介绍"
        tv_title_save.visibility = View.VISIBLE
        rl_title_back.setOnClickListener(this)
        tv_title_save.setOnClickListener(this)
        rl_voice_start.setOnClickListener(this)
        rl_voice_progress.setOnClickListener(this)
        ll_voice_play.setOnClickListener(this)
        tv_voice_delete.setOnClickListener(this)
    }

    /**
     * Reads the voice, title and images from the bean matching the type extra; any other type
     * leaves them all null.
     */
    override fun initData() {
        introType = intent?.getStringExtra("type")
        if ("1" == introType) {
            roomId = intent?.getStringExtra(unnamed.IntentKeys.LIVE_ID)
            introBean = intent?.getSerializableExtra("intro_data") as ZhiBoIntroBean?
            title = introBean?.title
            backgroundPic = introBean?.backgroundpic
            headUrl = introBean?.headurl
            voiceUrl = introBean?.voiceurl
            // A missing length becomes "", which together with an empty URL hides the playback bar
            // below.
            voiceLength = introBean?.voicelength?:""
        } else if ("2" == introType) {
            seriesId = intent?.getStringExtra(FieldUtil.seriesId)
            seriesBean = intent?.getSerializableExtra("series_data") as SeriesIntroBean?
            title = seriesBean?.title
            backgroundPic = seriesBean?.backgroundpic
            headUrl = seriesBean?.headurl
            voiceUrl = seriesBean?.voiceurl
            voiceLength = seriesBean?.voicelength?:""
        }
        originalVoiceUrl = voiceUrl

        // Once playback ends, the listener swaps the animated icon back to the static image.
        player = VoicePlayer.create(this)?.also {
            it.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        iv_voice_play.setImageResource(R.drawable.zhibo_yuyin3)
                    }
                }
            })
        }
        // Bar width scales with screen width; for example, a 1080 px screen gives maxBarWidth 360
        // and minBarWidth 108.
        val screenW = DensityUtil.screenWidth(this)
        maxBarWidth = screenW/3
        minBarWidth = screenW/10

        tv_voice_intro_title.text = title
        ImageLoader.load(
            backgroundPic,
            R.mipmap.zhibo_bg,
            DensityUtil.dpToPx(this,5f),
            DensityUtil.dpToPx(this,60f),
            DensityUtil.dpToPx(this,60f),
            iv_voice_intro_img)
        // 有语音介绍
        if (!StringUtils.isEmptyOrNull(voiceUrl) && !StringUtils.isEmptyOrNull(voiceLength)) {
            rl_voice_layout.visibility = View.VISIBLE
            tv_voice_length_show.text = "$voiceLength\""
            recordSeconds  = voiceLength.toInt()
            val layoutParams = ll_voice_play.layoutParams
            // Multiplying before dividing keeps integer precision: 60 seconds on a 1080 px screen
            // gives 108 + 360*60/120 = 288 px, and 120 seconds gives the full 468 px.
            layoutParams.width = minBarWidth+maxBarWidth*recordSeconds/maxSeconds
            ll_voice_play.layoutParams = layoutParams
        } else {
            rl_voice_layout.visibility = View.GONE
        }
    }

    override fun onClick(view: View?) {
        // Rapid repeated taps are dropped before any branch runs.
        if (ClickUtils.isFastClick()) return
        when(view?.id) {
            // 标题栏返回按钮
            R.id.rl_title_back -> {
                handleExit()
            }
            // 保存按钮
            R.id.tv_title_save -> {
                // Saving is refused while the timer is still running.
                if (!recordFinished) {
                    showError("请先结束录音~")
                    return
                }
                // Guards against a second submit; it is cleared when the upload or save request
                // ends.
                if (submitting) return
                submitting = true
                // 是否有语音
                if (recordSeconds == 0) {
                    // 原来是否有语音
                    if (!StringUtils.isEmptyOrNull(originalVoiceUrl)){
                        // The delete, play and back listeners are detached so the voice state
                        // cannot change while the request is in flight.
                        loading_page.visibility = View.VISIBLE
                        tv_voice_delete.setOnClickListener(null)
                        ll_voice_play.setOnClickListener(null)
                        rl_title_back.setOnClickListener(null)
                        submitWithoutVoice()
                    } else {
                        // There was no voice before and there is none now, so nothing is sent.
                        finish()
                    }
                } else {
                    // A non-empty local path means a new recording that still has to be uploaded;
                    // otherwise the unchanged original voice stays as it is.
                    if (!StringUtils.isEmptyOrNull(localFilePath)) {
                        loading_page.visibility = View.VISIBLE
                        tv_voice_delete.setOnClickListener(null)
                        ll_voice_play.setOnClickListener(null)
                        rl_title_back.setOnClickListener(null)
                        getToken()
                    } else {
                        finish()
                    }
                }
            }
            // 录音启动键
            R.id.rl_voice_start -> {
                // Recording is only allowed when neither a local file nor a remote URL exists, so
                // the user has to delete the current voice first.
                if (StringUtils.isEmptyOrNull(localFilePath) && StringUtils.isEmptyOrNull(voiceUrl)) {
                    // 检查录音权限（用于动态请求麦克风权限）
                    PermissionHelper.requestRecordAudio(this, object : PermissionHelper.ResultCallback {
                        override fun onResult(granted: Boolean) {
                            if (granted) {
                                startRecording()
                            } else {
                                showError("请允许打开录音权限")
                            }
                        }
                    })
                } else {
                    showError("请先删除语音再进行录制~")
                }
            }
            // 录音停止
            R.id.rl_voice_progress -> {
                // Marked finished before stopping, so save and exit are allowed again.
                recordFinished = true
                stopRecording()
                progress_voice.progress = 0
            }
            // 录音播放
            R.id.ll_voice_play -> {
                // A remote URL takes priority; the local file is played only after voiceUrl has
                // been cleared.
                val audioPath = if (StringUtils.isEmptyOrNull(voiceUrl)) {
                    "${localFilePath}"
                } else {
                    "${voiceUrl}"
                }
                val instance = PlayService
                // The app's background PlayService is paused if it is playing the last stored URL,
                // so the two sources do not overlap.
                if (instance.isPlaying(AppCacheStore.getLastPlayUrl())) {
                    instance.pause()
                }
                // The same bar toggles: a playing player is paused and gets the static icon,
                // otherwise playback starts with the animated icon.
                if (player?.isPlaying()!!) {
                    iv_voice_play.setImageResource(R.drawable.zhibo_yuyin3)
                    player?.pause()
                } else {
                    player?.play(audioPath)
                    iv_voice_play.setImageResource(R.drawable.voice_play_anim)
                    val animationDrawable = iv_voice_play.drawable as AnimationDrawable
                    animationDrawable.start()
                }
            }
            // 录音删除
            R.id.tv_voice_delete -> {
                // Clearing both sources and the length makes the next save take the recordSeconds
                // == 0 branch, which sends a clearing request only when originalVoiceUrl was set.
                voiceUrl = ""
                localFilePath = ""
                recordSeconds = 0
                rl_voice_layout.visibility = View.GONE
                deleteSoundFileUnSend()
            }
        }
    }

    /**
     * Asks for confirmation only when there is an unsaved change, meaning the original voice was
     * deleted or a new local recording exists; otherwise it finishes directly.
     */
    fun handleExit() {
        if (submitting) return
        if (recordSeconds == 0) {
            if (!StringUtils.isEmptyOrNull(originalVoiceUrl)) {
                ConfirmPopup().show(this)
            } else {
                finish()
            }
        } else {
            // Exit is blocked while recording is in progress.
            if (!recordFinished) {
                showError("请先结束录音~")
                return
            }
            if (!StringUtils.isEmptyOrNull(localFilePath)) {
                ConfirmPopup().show(this)
            } else {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        handleExit()
    }

    /**
     * Path of the AMR file written by the recorder; it is emptied on delete or when starting
     * fails.
     */
    private var localFilePath: String? = null
    private var recorder: MediaRecorder? = null
    /**
     * False only while the timer runnable keeps rescheduling itself.
     */
    private var recordFinished = true // 当前的录音是否完成了
    private var voiceLength = ""
    /**
     * Caps recording length and scales both the progress bar and the playback bar width.
     */
    private val maxSeconds = 120

    /**
     * Elapsed time comes from the wall clock rather than from counting ticks, so late ticks do not
     * make the count drift.
     */
    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            val second =
                ((System.currentTimeMillis() - recordStartTime) / 1000).toInt()
            // Integer division would show 1*100/120 = 0 at the first tick, so progress is forced
            // to 1; at 60 seconds it shows 60*100/120 = 50.
            if (second == 1) {
                progress_voice.progress = 1
            } else {
                progress_voice.progress = second * 100 / maxSeconds
            }
            recordSeconds = second
            tv_voice_length.text = recordSeconds.toString() + "\""
            // At 120 seconds the runnable stops the recording itself and does not reschedule.
            if (recordSeconds >= maxSeconds) {
                recordFinished = true
                stopRecording()
            } else {
                recordFinished = false
                mHandler.postDelayed(this, 1000L)
            }
        }
    }

    /**
     * 删除语音文件
     */
    fun deleteSoundFileUnSend() {
        recordFinished = true //删除了，认为录音已经完成
        // Only the file on disk is removed; localFilePath is left as it is, and the delete click
        // clears it separately.
        if ("" != localFilePath) {
            try {
                val file = File(localFilePath)
                if (file.exists()) {
                    file.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Prepares and starts the recorder and returns false when starting fails, so startRecording
     * does not schedule the timer.
     */
    fun initVoiceData(): Boolean {
        val path = ImageStore.getRecordDirectory(this)
        val file = File(path)
        try {
            if (!file.exists()) {
                file.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The file name is fixed, so each new recording overwrites the previous file in the record
        // directory.
        localFilePath = path + "introduce.amr"
        // An existing recorder is reset and reused instead of being created again.
        if (recorder == null) {
            recorder = MediaRecorder()
        } else {
            recorder!!.reset()
        }
        // MediaRecorder needs this order: audio source, then output format, before the output file
        // and encoder are set and prepare is called.
        recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder!!.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
        recorder!!.setOutputFile(localFilePath)
        recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        try {
            recorder!!.prepare()
            recorder!!.start() // 开始录制
        } catch (e: Exception) {
            // Nothing is being captured, so the recorder is dropped, the start button comes back
            // and the timer is not started.
            recorder!!.release()
            recorder = null
            localFilePath = ""
            rl_voice_start.visibility = View.VISIBLE
            rl_voice_progress.visibility = View.GONE
            ll_voice_length.visibility = View.GONE
            ToastUtils.show("录音发生错误,请重新录音")
            return false
        }
        // The start time is taken after start succeeds, so the first tick measures actual capture
        // time.
        recordStartTime = System.currentTimeMillis()
        tv_voice_length.text = "0\""
        return true
    }

    /**
     * The UI switches to recording mode first; if initialisation fails, initVoiceData switches it
     * back.
     */
    fun startRecording() {
        rl_voice_start.visibility = View.GONE
        rl_voice_progress.visibility = View.VISIBLE
        ll_voice_length.visibility = View.VISIBLE
        if (!initVoiceData()) return
        // The first tick runs after one second and then reschedules itself from the runnable.
        mHandler.postDelayed(runnable, 1000L)
    }

    // 重置原页面布局
    fun resetRecordView() {
        rl_voice_start.visibility = View.VISIBLE
        rl_voice_progress.visibility = View.GONE
        ll_voice_length.visibility = View.GONE
        rl_voice_layout.visibility = View.VISIBLE
        ImageLoader.loadCircle(
            headUrl,
            R.drawable.user_card_head,
            DensityUtil.dpToPx(this,36f),
            DensityUtil.dpToPx(this,36f),
            iv_voice_avatar
        )
        iv_voice_play.setImageResource(R.drawable.zhibo_yuyin3)
        tv_voice_length_show.text = "$recordSeconds\""
        val layoutParams = ll_voice_play.layoutParams
        layoutParams.width = minBarWidth+maxBarWidth*recordSeconds/maxSeconds
        ll_voice_play.layoutParams = layoutParams
    }

    /**
     * Stop and reset are wrapped because MediaRecorder.stop throws when no valid audio was
     * captured, for example after a very short recording; release runs in either case.
     */
    fun stopRecording() {
        // 停止录音
        if (recorder != null) {
            try {
                recorder!!.stop()
                recorder!!.reset()
            } catch (e: Exception) {
                ToastUtils.show("录音发生错误,请重新录音")
            } finally {
                recorder!!.release()
            }
        }
        // Removes any pending tick so the runnable does not restart the count after the stop.
        mHandler.removeCallbacks(runnable)
        resetRecordView()
        // Nulling the released recorder makes onDestroy skip it and makes initVoiceData create a
        // fresh one.
        if (recorder != null) {
            recorder = null
        }
    }

    // 上传录音文件
    fun getToken() {
        // 检查网络
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show("请检查网络")
            resetSubmitState()
            return
        }
        showLoadingDialog()
        // Combining a random UUID with the current time gives every upload its own key.
        val fileKey = "v2/android/file/" + UUID.randomUUID() + System.currentTimeMillis() + ".amr"
        QiniuUploader.upload(this, "5", false, 0,
            "audio", localFilePath!!, fileKey, 0, 0,
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    cancelLoadingDialog()
                    val uploadResult = JsonParser.parse(response, UploadResult::class.java)
                    // An unparseable upload response is treated like a failure, so save can be
                    // tried again.
                    if (uploadResult == null) {
                        ToastUtils.show("上传失败，请重试")
                        resetSubmitState()
                        return
                    } else {
                        voiceUrl = uploadResult.url
                        deleteSoundFileUnSend()
                        submitVoice()
                    }
                }

                // On failure submitting is cleared and the listeners are restored, so save can be
                // tried again.
                override fun onFailure(response: String?) {
                    cancelLoadingDialog()
                    ToastUtils.show("上传失败，请重试")
                    resetSubmitState()
                }
            })
    }

    /**
     * Type "1" sends roomId, and any other type sends seriesId, together with the uploaded URL and
     * its length in seconds.
     */
    fun submitVoice() {
        val option = JSONObject()
        option.put(FieldUtil.userId,getUserid())
        option.put(FieldUtil.type,introType)
        if (introType == "1") {
            option.put(FieldUtil.roomId,roomId)
        } else {
            option.put(FieldUtil.seriesId,seriesId)
        }
        option.put(FieldUtil.voiceUrl,voiceUrl)
        option.put(FieldUtil.voiceLength,recordSeconds)
        request("livenew-50",saveRequestCode,option.toString())
    }

    /**
     * Sends the same identifying fields as submitVoice without voice fields, which clears the
     * stored voice.
     */
    fun submitWithoutVoice() {
        val option = JSONObject()
        option.put(FieldUtil.userId,getUserid())
        option.put(FieldUtil.type,introType)
        if (introType == "1") {
            option.put(FieldUtil.roomId,roomId)
        } else {
            option.put(FieldUtil.seriesId,seriesId)
        }
        request("livenew-51",submitRequestCode,option.toString())
    }

    /**
     * These codes pass through request into requestGetData, which handles both of them the same
     * way.
     */
    private val saveRequestCode = 2000
    private val submitRequestCode = 2001

    /**
     * Success and failure callbacks both hand the response to requestGetData, so one handler
     * settles the submit state.
     */
    fun request(
        type: String,
        requestCode: Int,
        option: String
    ) {
        //检查网络连接
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // With no network the request is not sent and submitting is cleared.
            layout_loading_page_fail.visibility = View.VISIBLE
            resetSubmitState()
            return
        } else {
            layout_loading_page_fail.visibility = View.GONE
        }
        val callBack : ResponseCallback = object : ResponseCallback{
            override fun onSuccess(response: String?) {
                waitDlgDismiss()
                requestGetData(requestCode, response)
            }
            override fun onFailure(response: String?) {
                waitDlgDismiss()
                requestGetData(requestCode, response)
            }
        }
        ServerApi.postSignedAction(type,this,option,callBack)
    }

    /**
     * Status "0" means success and ends the screen with flag "Y"; any other status shows the
     * server message and leaves the screen open for another try.
     */
    override fun requestGetData(requestCode: Int, response: String?) {
        try {
            if (!StringUtils.isEmptyOrNull(response)) {
                val result = JSONObject(response)
                // submitting is cleared as soon as any response parses, whatever its status.
                submitting = false
                if (result.has(FieldUtil.status) && "0" == result.getString(FieldUtil.status)) {
                    val intent = Intent()
                    loading_page.visibility = View.GONE
                    tv_voice_delete.setOnClickListener(this)
                    ll_voice_play.setOnClickListener(this)
                    rl_title_back.setOnClickListener(this)
                    intent.putExtra("flag","Y")
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                } else {
                    loading_page.visibility = View.GONE
                    tv_voice_delete.setOnClickListener(this)
                    ll_voice_play.setOnClickListener(this)
                    rl_title_back.setOnClickListener(this)
                    // A response without the message key throws here, and the catch below then
                    // restores the submit state.
                    val msg = result.getString(FieldUtil.MSG)
                    ToastUtils.show(msg)
                }
            } else {
                resetSubmitState()
            }
        } catch (e: Exception) {
            // Unparseable JSON lands here and restores the listeners and the submit flag.
            resetSubmitState()
        }

    }

    /**
     * The request callback sends failures to requestGetData, so nothing in the shown code reaches
     * this method.
     */
    override fun requestFaile(requestCode: Int, response: String?) {

    }
}
