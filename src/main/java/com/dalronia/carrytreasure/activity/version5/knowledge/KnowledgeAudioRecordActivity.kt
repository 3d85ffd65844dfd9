/*
 * Runs a three-stage voice memo screen: the main button starts recording while idle, stops it
 * while recording, and once stopped hands the file back to the caller. The state field holds the
 * stage and decides what each tap on that button does. Starting a recording builds or resets a
 * MediaRecorder, writes an AMR-NB file into the audio folder, starts a per-second timer runnable
 * and loops two scale animations on the microphone image. stopRecord ends the recorder, timer and
 * animations together and is called both by a manual stop and by the timer when it reaches the
 * limit. Cancel, delete and back reset the stage to idle and remove the unsent file.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.content.Intent
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.saleshelper.R

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UrlConfig

class KnowledgeAudioRecordActivity : BaseActivity(){
    private var startTime:Long= 0
    private var timeLength = 0
    /**
     * Filled from UrlConfig.audioDir in onCreate and joined straight onto the file name, so it
     * must end with a path separator for files to land inside that folder.
     */
    private lateinit var savePath:String
    private var audioPath = ""//录音文件路径名字
    private var recorder:MediaRecorder?=null
    /**
     * The recording limit in seconds, 60*10 = 600, which is ten minutes; the timer runnable
     * compares elapsed whole seconds against it.
     */
    private var maxTimeLength = 60*10
    /**
     * Holds one of idleState (0), recordingState (1) or stoppedState (2) and picks the branch
     * taken in MyRecordClick.
     */
    private var state = 0
    private var idleState = 0//正常状态
    private val recordingState = 1//正在录音
    private val stoppedState = 2//已经停止
    private var bigAnimation: ScaleAnimation?=null
    private var littleAnimation: ScaleAnimation?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_knowledge_audiorecord)
        savePath = UrlConfig.audioDir
        val file = File(savePath)
        try {
            if (!file.exists()) {
                //创建文件夹
                file.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun MyRecordClick(view: View){
        when(view.id){
            R.id.btn_voice_record -> {
                // Only the idle stage starts a new recording; after a stop, the file stays until
                // it is sent or deleted.
                if (state == idleState ){//空闲时间启动录音
                    findViewById<TextView>(R.id.tv_voice_notice).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_voice_length_layout).visibility=View.VISIBLE
                    state = recordingState
                    startTime = System.currentTimeMillis()
                    // Each recording gets a fresh name, so an earlier unsent file is never
                    // overwritten, only removed by deleteSoundFileUnSend.
                    audioPath = (savePath.plus(getRandomFileName().plus(".amr")))
                    // stopRecord and resetAfterStartFailure both set recorder to null, so in the
                    // paths shown a new MediaRecorder is created for each recording.
                    if (recorder != null) {
                        recorder!!.reset()
                    } else {
                        recorder = MediaRecorder()
                    }
                    // MediaRecorder needs this order: source, then output format, then file and
                    // encoder, and only then prepare and start.
                    recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
                    recorder!!.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
                    recorder!!.setOutputFile(audioPath)
                    recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                    try {
                        recorder!!.prepare()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        resetAfterStartFailure()
                        return
                    }

                    //启动录音
                    try {
                        recorder!!.start()
                        // The first tick comes one second after start; the runnable then schedules
                        // itself again each second until the limit.
                        handler.postDelayed(runnable,1000)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        resetAfterStartFailure()
                        return
                    }
                    findViewById<ImageView>(R.id.iv_voice_record_img).setImageResource(R.mipmap.room_voice_02)
                    //写入动画
                    initScaleAnim()
                    // The two listeners restart each other, so a 700 ms grow and a 700 ms shrink
                    // make a 1.4 s pulse that goes on until stopRecord clears it.
                    bigAnimation?.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {//放大动画结束后紧接着做缩小动画
                            if (littleAnimation!=null){
                                findViewById<ImageView>(R.id.iv_voice_record_img).startAnimation(littleAnimation)
                            }
                        }
                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                    littleAnimation?.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {//缩小动画结束后紧接着做放大动画，实现循环
                            if (bigAnimation!=null){
                                findViewById<ImageView>(R.id.iv_voice_record_img).startAnimation(bigAnimation)
                            }
                        }
                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                    findViewById<ImageView>(R.id.iv_voice_record_img).startAnimation(bigAnimation)
                } else if (state == recordingState ){//录音过程中点击动图停止录音
                    state = stoppedState
                    stopRecord()
                    //将动图变为麦克风
                    findViewById<ImageView>(R.id.iv_voice_record_img).setImageResource(R.mipmap.room_voice_03)
                }else if (state == stoppedState){//录音结束后点击发送
                    // The caller reads the length in whole seconds under "time" and the file path
                    // under "audioPath".
                    val intent = Intent()//要传递的对象数据
                    intent.putExtra("time", timeLength)
                    intent.putExtra("audioPath", audioPath)//录音地址
                    setResult(-1, intent)//设置数据传回，-1即RESULT_OK
                    finish()
                }
            }
            R.id.tv_voice_record_cancel -> {//取消/删除新录制的语音
                deleteSoundFileUnSend()
            }
            R.id.btn_delete -> {//取消
                // Leaving while recording is refused, so the recorder is never left running after
                // finish.
                if (state == recordingState){
                    ToastUtil.toastSHORT("当前正在录音，请暂停后退出")
                }else {
                    deleteSoundFileUnSend()
                    finish()
                }
            }
        }
    }

    /**
     * 删除录制了，但是没有发送的录音文件
     */
    private fun deleteSoundFileUnSend() {
        findViewById<TextView>(R.id.tv_voice_record_cancel).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_voice_length_layout).visibility=View.GONE
        findViewById<TextView>(R.id.tv_voice_notice).visibility = View.VISIBLE
        //将动图变为麦克风
        findViewById<ImageView>(R.id.iv_voice_record_img).setImageResource(R.mipmap.room_voice_04)
        state = idleState
        findViewById<TextView>(R.id.tv_voice_length).text = "0s"
        timeLength = 0
        // audioPath is not cleared afterwards, so a second call finds the file already gone and
        // only resets the views.
        if (!StringUtils.isEmpty(audioPath)){
            try {
                val file = File(audioPath)
                if (file.exists()) {//如果文件存在再进行删除
                    file.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 生成随机文件名，格式为年月日时分秒+1000以内的随机数
     */
    private fun getRandomFileName(): String {
        val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
        val date = Date(System.currentTimeMillis())

        // Fourteen timestamp digits followed by an unpadded number from 0 to 999, so the random
        // part is one to three digits long and names from the same second rarely clash.
        return simpleDateFormat.format(date) + Random().nextInt(1000)
    }

    private fun initScaleAnim() {
        //横向放大倍数
        val xValue = 1.2f
        //纵向放大倍数
        val yValue = 1.2f
        //放大缩小动画
        bigAnimation = ScaleAnimation(1f, xValue, 1f, yValue, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        // Both animations scale around the image centre (pivot 0.5, 0.5) between 1.0 and 1.2 times
        // the size.
        bigAnimation!!.duration = 700
        littleAnimation = ScaleAnimation(xValue, 1f, yValue, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        littleAnimation!!.duration = 700
    }

    /**
     * 停止录音
     */
    private fun stopRecord() {
        // clearAnimation stops the image at once, and nulling both animations below makes the end
        // listeners' null checks stop them from restarting each other.
        findViewById<ImageView>(R.id.iv_voice_record_img).clearAnimation()
        if (recorder != null) {
            // stop can throw, for example when almost nothing was recorded; the finally block
            // still releases the recorder in either case.
            try {
                recorder!!.stop()
                recorder!!.reset()
            } catch (e: Exception) {
                state = idleState
                ToastUtil.toastSHORT("录音发生错误,请重新录音")
            } finally {
                recorder!!.release()
            }

        }
        findViewById<TextView>(R.id.tv_voice_record_cancel).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_voice_notice).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_voice_length_layout).visibility=View.VISIBLE
        if (bigAnimation != null) {
            bigAnimation = null
        }
        if (littleAnimation != null) {
            littleAnimation = null
        }
        // Removes any pending tick so the length shown stays at the value reached when recording
        // stopped.
        handler.removeCallbacks(runnable)
        if (recorder != null){
            recorder= null
        }
    }
    /**
     * Used when prepare or start fails: it releases the half-set-up recorder, goes back to idle
     * and shows the starting views again.
     */
    private fun resetAfterStartFailure() {
        recorder?.release()
        recorder = null
        state = idleState
        findViewById<LinearLayout>(R.id.ll_voice_length_layout).visibility = View.GONE
        findViewById<TextView>(R.id.tv_voice_notice).visibility = View.VISIBLE
        ToastUtil.toastSHORT("录音发生错误,请重新录音")
    }
    var runnable: Runnable =
        object : Runnable {
            override fun run() {
                // Whole seconds since start, rounded down; for example, starting at 1000 ms and
                // ticking at 5700 ms gives 4700 / 1000 = 4, shown as "4s".
                var length = ((System.currentTimeMillis() - startTime)/1000).toInt()
                timeLength = length
                findViewById<TextView>(R.id.tv_voice_length).text = timeLength.toString() + "s"
                // Reaching 600 seconds stops the recording the same way a manual tap does and does
                // not schedule another tick.
                if (length >= maxTimeLength) {
                    if (state == recordingState) {
                        state = stoppedState
                    }
                    stopRecord()
                    //将动图变为麦克风
                    findViewById<ImageView>(R.id.iv_voice_record_img).setImageResource(R.mipmap.room_voice_03)
                }else{
                    handler.postDelayed(this, 1000)
                }
            }
        }

    override fun onBackPressed() {
        // Back behaves like the delete button: it is refused while recording and otherwise throws
        // away the unsent file before closing.
        if (state == recordingState){
            ToastUtil.toastSHORT("当前正在录音，请暂停后退出")
        }else {
            deleteSoundFileUnSend()
            super.onBackPressed()
        }
    }
}
