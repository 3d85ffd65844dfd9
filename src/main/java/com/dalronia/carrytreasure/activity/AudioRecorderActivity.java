/*
 * Records a voice clip while the user holds the record button, with a 60-second limit, and passes
 * a finished clip to UserUtil before broadcasting UrlConfig.ACTION_AUDIO_ADDED and closing.
 * RecordTouchListener drives everything. On ACTION_DOWN it prepares a MediaRecorder that writes
 * AMR-NB into audioDir and posts timerRunnable. timerRunnable starts a counting loop on the
 * single-thread executor, and that loop sends one Message per second to handler, which stores the
 * remaining seconds in recordSeconds. On ACTION_UP, stopRecord runs and the file is then either
 * deleted or sent, depending on the shared flags recordTooShort and cancelSend.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.saleshelper.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

import unnamed.UrlConfig;
import unnamed.ToastUtil;
import unnamed.UserUtil;

public class AudioRecorderActivity extends BaseActivity implements View.OnClickListener {
    //存储录音的路径
    public String audioFilePath = "";
    /**
     * Set from UrlConfig.AUDIO_DIR in initAudioDir. File names are appended to it directly, with
     * no separator added.
     */
    public String audioDir;
    //是否录音时长太短
    public boolean recordTooShort = false;
    public TextView soundLengthText;
    public TextView soundNoticeText;
    public TextView extraLengthText;
    public ImageView recordButton;
    public RelativeLayout deleteLayout;
    public LinearLayout soundLengthLayout;
    /**
     * Holds the seconds left in the 60-second countdown, not the seconds recorded. The clip length
     * is 60 - recordSeconds, so a value of 45 means 15 seconds were recorded.
     */
    public int recordSeconds = 60;
    /**
     * Receives the countdown ticks from the executor loop, where msg.what is the number of seconds
     * remaining. When that reaches 0 while a recorder is still live and no cancel is pending, it
     * stops recording itself and sets cancelSend, so the later ACTION_UP resets the screen instead
     * of sending.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NotNull Message msg) {
            recordSeconds = msg.what;
            soundLengthText.setText(msg.what + "\"");
            if (recordSeconds <= 0 && mediaRecorder != null && !cancelSend) {
                cancelSend = true;
                stopRecord();
                ToastUtil.Toast2.show("录音时间已到，请重新录音");
            }
            return false;
        }
    });
    /**
     * Created on the first press and set to null after release by stopRecord and ACTION_CANCEL, so
     * a null value means no recording is in progress.
     */
    public MediaRecorder mediaRecorder;
    /**
     * The Y position at ACTION_DOWN, compared with later ACTION_MOVE positions to detect the
     * upward cancel swipe.
     */
    public float touchStartY;
    public ScaleAnimation zoomInAnim;
    public ScaleAnimation zoomOutAnim;
    /**
     * True once recording has ended on its own, either because time ran out or because it was too
     * short. ACTION_UP then only resets the screen and sets this back to false instead of sending.
     */
    public boolean cancelSend = false;
    /**
     * The single thread that runs the one-second counting loop started by timerRunnable; it is
     * shut down in onDestroy.
     */
    public ExecutorService executor;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        context = this;
        executor = Executors.newSingleThreadExecutor();
        initAudioDir();
        initView();
    }

    private void initView() {
        deleteLayout = findViewById(R.id.btn_delete);
        soundLengthText = findViewById(R.id.chat_tv_sound_length);
        soundNoticeText = findViewById(R.id.chat_tv_sound_notice);
        recordButton = findViewById(R.id.chat_record);
        soundLengthLayout = findViewById(R.id.chat_tv_sound_length_layout);
        recordButton.setOnTouchListener(new RecordTouchListener());
        deleteLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }

        handler.removeCallbacks(timerRunnable);

        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_delete) {
            finish();
        }
    }

    //停止录音，重置标识符
    public void stopRecord() {
        // Needs a non-null mediaRecorder, because stop and release are called on it without a
        // check. Nulling both animations ends the zoom-in/zoom-out chain, whose listeners restart
        // the other animation only while it is non-null.
        recordButton.clearAnimation();
        zoomInAnim = null;
        zoomOutAnim = null;
        // Less than one second recorded counts as too short. If the button is released before the
        // first tick, recordSeconds is still 60, so 60 - 60 = 0 < 1 and the file is deleted.
        // deleteSoundFileUnSend zeroes recordSeconds, so it is set back to 60 here.
        if (60 - recordSeconds < 1) {
            deleteSoundFileUnSend();
            recordTooShort = true;
            soundNoticeText.setText("录音时间太短，长按开始录音");
            cancelSend = true;
            recordSeconds = 60;
        } else if (recordTooShort) {
            soundNoticeText.setText("按住说话");
            soundLengthText.setText("60\"");
        } else {
            soundNoticeText.setText("录音成功");
            soundLengthText.setText(recordSeconds + "\"");
        }
        // A stop that fails, for example because no audio was captured, is treated as too short so
        // that ACTION_UP deletes the file. The finally block releases the recorder either way.
        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
        } catch (Exception e) {
            recordTooShort = true;
            recordButton.setVisibility(View.VISIBLE);
            soundLengthText.setText("");
            ToastUtil.Toast2.show("录音发生错误，请重新录音");
        } finally {
            mediaRecorder.release();
        }
        // Removes a timerRunnable still waiting out its one-second delay, so a very short press
        // never starts the counting loop.
        handler.removeCallbacks(timerRunnable);
        if (mediaRecorder != null) {
            mediaRecorder = null;
        }
    }

    //初始化录音文件存储路径
    private void initAudioDir() {
        audioDir = UrlConfig.AUDIO_DIR;
        File outputDir = new File(audioDir);
        try {
            // Creates the directory and any missing parents once at startup so the recorder has a
            // place to write.
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据当前时间生成文件名
    public String getRandomFileName() {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        // A timestamp to the second plus a random suffix from 0 to 999, so two recordings started
        // in the same second rarely get the same name.
        return simpleDateFormat.format(date) + (new Random()).nextInt(1000);
    }

    //删除已经录制好但是又选择取消的文件
    public void deleteSoundFileUnSend() {
        // With an empty audioFilePath there is nothing to delete, and the call only zeroes
        // recordSeconds.
        recordSeconds = 0;
        if (!"".equals(audioFilePath)) {
            try {
                File file = new File(audioFilePath);
                file.delete();
                audioFilePath = "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //发送成功录音文件
    private void sendAudioMessage(String audiourl, int length) {
        // Wraps the local file as a single non-network Audiolist entry whose length is a string of
        // seconds (15 seconds becomes "15"), and passes the one-item list to
        // UserUtil.saveAudioList.
        List<Follow_Record_Params.Audiolist> audiolists = new ArrayList<>();
        Follow_Record_Params.Audiolist audiolist = new Follow_Record_Params.Audiolist();
        audiolist.setNetAudioUrl(false);
        audiolist.audiourl = audiourl;
        audiolist.audiolength = "" + length;
        audiolists.add(audiolist);
        UserUtil.saveAudioList(context,audiolists);
        // The broadcast and finish wait 800 ms, which leaves the success text set by stopRecord on
        // screen for a moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(UrlConfig.ACTION_AUDIO_ADDED);
                context.sendBroadcast(intent);
                finish();
            }
        }, 800);
    }

    //创建一个动画控制对象
    public void initScaleAnim() {
        // Scales from 1 to 1.3 and back around the button's centre, taking 700 ms each way. The
        // listeners set in ACTION_DOWN chain the two into a pulse that runs until stopRecord or
        // ACTION_CANCEL sets them to null.
        zoomInAnim = new ScaleAnimation(1, 1.3f, 1, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        zoomInAnim.setDuration(700);
        zoomOutAnim = new ScaleAnimation(1.3f, 1, 1.3f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        zoomOutAnim.setDuration(700);
    }


    //录音线程，启动后进入60秒的倒计时
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs one second after the press. recordSeconds is set to 60 just before the
                // check, so the else branch runs and the countdown starts.
                soundLengthText.setText(recordSeconds + "\"");
                recordSeconds = 60;
                if (recordSeconds <= 0) {
                    cancelSend = true;
                    stopRecord();
                    ToastUtil.Toast2.show("录音时间已到，请重新录音");
                } else {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Sends 60, 59, … 0 one second apart, and handler turns each value
                            // into recordSeconds. No ticks are sent while recordTooShort is true.
                            for (int i = 60; i >= 0; i--) {
                                if (!recordTooShort) {
                                    Message message = Message.obtain();
                                    message.what = i;
                                    handler.sendMessage(message);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    // Cleared after the loop is scheduled so that a press following an earlier
                    // time-up or too-short stop can send again.
                    cancelSend = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //长按录音的处理
    public class RecordTouchListener implements View.OnTouchListener {

        /**
         * Returns true for every event, so the button keeps receiving MOVE and UP after DOWN.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = motionEvent.getY();
                    recordButton.setImageDrawable(getResources().getDrawable(R.drawable.record_pressed));
                    soundNoticeText.setText("向上滑动取消发送");
                    // Each press gets a new file named audioDir + timestamp name + ".amr".
                    audioFilePath = audioDir + getRandomFileName() + ".amr";
                    // A recorder left over from an earlier press is reset to its initial state and
                    // reused rather than built again.
                    if (mediaRecorder != null) {
                        mediaRecorder.reset();
                    } else {
                        mediaRecorder = new MediaRecorder();
                    }
                    // MediaRecorder needs the source, then the output format, then the file and
                    // encoder, all before prepare; this order follows that.
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    mediaRecorder.setOutputFile(audioFilePath);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    try {
                        mediaRecorder.prepare();
                    } catch (IOException e) {
                    }
                    try {
                        mediaRecorder.start();
                        soundLengthLayout.setVisibility(View.VISIBLE);
                        soundLengthText.setText("60\"");
                        // Reached only when start succeeds, so a failed start shows no length and
                        // never starts the countdown.
                        handler.postDelayed(timerRunnable, 1000);
                    } catch (Exception e) {
                    }
                    initScaleAnim();
                    zoomInAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (zoomOutAnim != null) {
                                recordButton.startAnimation(zoomOutAnim);
                            }
                        }
                    });
                    zoomOutAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (zoomInAnim != null) {
                                recordButton.startAnimation(zoomInAnim);
                            }
                        }
                    });
                    recordButton.startAnimation(zoomInAnim);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float slipY = motionEvent.getY();
                    // The thresholds are in pixels. From a start Y of 500, moving to 380 (120 up)
                    // arms the cancel, and only coming back to less than 20 up, such as 490,
                    // disarms it. Anywhere between 20 and 100 up, the state stays as it was.
                    if (touchStartY - slipY > 100) {
                        recordTooShort = true;
                        soundNoticeText.setText("松开手指可取消录音");
                        recordButton.setImageDrawable(getResources().getDrawable(R.drawable.record));
                    }
                    if (touchStartY - slipY < 20) {
                        recordTooShort = false;
                        recordButton.setImageDrawable(getResources().getDrawable(R.drawable.record_pressed));
                        soundNoticeText.setText("向上滑动取消发送");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A normal release. stopRecord decides between too short and success, and the
                    // file is then either deleted or sent with a length of 60 - recordSeconds.
                    if (!cancelSend) {
                        stopRecord();
                        recordButton.setVisibility(View.VISIBLE);
                        if (recordTooShort) { // 录制音频太短

                            deleteSoundFileUnSend();
                            soundLengthText.setText("60\"");
                        } else {
                            sendAudioMessage(audioFilePath, 60 - recordSeconds);
                            recordButton.setImageDrawable(getResources().getDrawable(R.drawable.record));
                            if (extraLengthText != null) {
                                extraLengthText.setText(recordSeconds + "\"");
                            }
                        }
                    } else {
                        // cancelSend means recording already ended on its own and the recorder may
                        // already be null, so stopRecord runs only if one is left. The flags are
                        // then reset for the next press.
                        if (mediaRecorder != null) {
                            stopRecord();
                        }
                        soundLengthText.setText("60");
                        recordButton.setImageDrawable(getResources().getDrawable(R.drawable.record));
                        soundNoticeText.setText("重新录音");
                        recordSeconds = 60;
                        cancelSend = false;
                    }
                    break;

                //非正常放开
                case MotionEvent.ACTION_CANCEL:
                    // Runs when the gesture is taken away from the button. The recorder is
                    // released without calling stop, and setting recordTooShort to true stops the
                    // counting loop's ticks.
                    handler.removeCallbacks(timerRunnable);
                    soundLengthLayout.setVisibility(View.GONE);
                    if (mediaRecorder != null) {
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                    recordButton.setImageDrawable(getResources().getDrawable(R.drawable.record));
                    recordButton.clearAnimation();
                    soundNoticeText.setText("按住说话");
                    recordTooShort = true;
                    zoomInAnim = null;
                    zoomOutAnim = null;
                    break;
                default:
                    break;
            }
            return true;
        }
    }

}
