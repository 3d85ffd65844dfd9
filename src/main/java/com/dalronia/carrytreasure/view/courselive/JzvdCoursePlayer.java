package com.dalronia.carrytreasure.view.courselive;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;

/**
 * Player base of the live course: the served JiaoZi player (cn.jzvd.Jzvd) as the shell (controls,
 * states, full screen), with the stream played by the Tencent live player into the player's
 * texture view. The course player's names for the library members each hand on to the library
 * member they mean.
 */
public abstract class JzvdCoursePlayer extends cn.jzvd.Jzvd {

    /** The live player playing the stream; created by the course player. */
    public V2TXLivePlayer livePlayer;
    /** Set when the course player is an in-class live player. */
    public boolean isLiveCourse;
    /** Set once playing was stopped for good (the page hands off or closes). */
    public boolean isStopped;
    /** Lock of the controls: 0 unlocked. */
    public int lockState;

    public JzvdCoursePlayer(Context context) {
        super(context);
    }

    public JzvdCoursePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JzvdCoursePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public static void releaseAll() {
        releaseAllVideos();
    }

    /** The player in use, when it is a course player. */
    public JzvdCoursePlayer getCurrentPlayer() {
        return CURRENT_JZVD instanceof JzvdCoursePlayer ? (JzvdCoursePlayer) CURRENT_JZVD : null;
    }

    public boolean isLocked() {
        return lockState != 0;
    }

    /** Stops the live stream, keeping the player for a later start. */
    public void stopLivePlay() {
        if (livePlayer != null) {
            livePlayer.stopPlay();
        }
    }

    /** The live player was stopped by the course player. */
    public void onPlayerStop() {
        stopLivePlay();
        cancelProgressTimer();
    }

    /**
     * A new live player was made: it becomes the player in use, and its play status drives the
     * player's states (loading, playing, error).
     */
    public void onPlayerCreated() {
        if (CURRENT_JZVD != this) {
            setCurrentJzvd(this);
        }
        if (livePlayer == null) {
            return;
        }
        livePlayer.setObserver(new V2TXLivePlayerObserver() {
            @Override
            public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                post(() -> onStateError());
            }

            @Override
            public void onVideoPlayStatusUpdate(V2TXLivePlayer player, V2TXLiveDef.V2TXLivePlayStatus status,
                                                V2TXLiveDef.V2TXLiveStatusChangeReason reason, Bundle extraInfo) {
                post(() -> onLiveStatus(status));
            }

            @Override
            public void onAudioPlayStatusUpdate(V2TXLivePlayer player, V2TXLiveDef.V2TXLivePlayStatus status,
                                                V2TXLiveDef.V2TXLiveStatusChangeReason reason, Bundle extraInfo) {
                post(() -> onLiveStatus(status));
            }
        });
        onStatePreparing();
    }

    private void onLiveStatus(V2TXLiveDef.V2TXLivePlayStatus status) {
        if (status == V2TXLiveDef.V2TXLivePlayStatus.V2TXLivePlayStatusPlaying && state != STATE_PLAYING) {
            onStatePlaying();
        } else if (status == V2TXLiveDef.V2TXLivePlayStatus.V2TXLivePlayStatusLoading && state == STATE_PLAYING) {
            onStatePreparingPlaying();
        }
    }

    /** A live stream has no media engine: no length and no position. */
    @Override
    public long getDuration() {
        return mediaInterface == null ? 0 : super.getDuration();
    }

    @Override
    public long getCurrentPositionWhenPlaying() {
        return mediaInterface == null ? 0 : super.getCurrentPositionWhenPlaying();
    }

    @Override
    public void gotoFullscreen() {
        setFillMode();
    }

    /** Full screen: the picture fills the screen. */
    public void setFillMode() {
        super.gotoFullscreen();
    }

    @Override
    public void gotoNormalScreen() {
        setFitMode();
    }

    /** Back to the normal screen: the picture fits the view. */
    public void setFitMode() {
        super.gotoNormalScreen();
    }

    /** Leaves full screen (back from the full-screen window). */
    public void exitFullscreen() {
        backPress();
    }

    @Override
    public void setScreenFullscreen() {
        applyFullscreenLayout();
    }

    public void applyFullscreenLayout() {
        super.setScreenFullscreen();
    }

    @Override
    public void setScreenNormal() {
        applyNormalLayout();
    }

    public void applyNormalLayout() {
        super.setScreenNormal();
    }

    @Override
    public void showBrightnessDialog(int brightnessPercent) {
        setBrightness(brightnessPercent);
    }

    public void setBrightness(int brightnessPercent) {
        super.showBrightnessDialog(brightnessPercent);
    }

    @Override
    public void dismissBrightnessDialog() {
        onBrightnessDismiss();
    }

    public void onBrightnessDismiss() {
        super.dismissBrightnessDialog();
    }

    @Override
    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        onSeekTouch(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
    }

    public void onSeekTouch(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
    }

    @Override
    public void dismissProgressDialog() {
        onSeekDismiss();
    }

    public void onSeekDismiss() {
        super.dismissProgressDialog();
    }

    @Override
    public void showVolumeDialog(float deltaY, int volumePercent) {
        onVolumeTouch(deltaY, volumePercent);
    }

    public void onVolumeTouch(float deltaY, int volumePercent) {
        super.showVolumeDialog(deltaY, volumePercent);
    }

    @Override
    public void dismissVolumeDialog() {
        onVolumeDismiss();
    }

    public void onVolumeDismiss() {
        super.dismissVolumeDialog();
    }

    /** Playing reached the end. */
    @Override
    public void onCompletion() {
        startPlayback2();
    }

    public void startPlayback2() {
        if (mediaInterface != null) {
            super.onCompletion();
        } else {
            cancelProgressTimer();
            onStateAutoComplete();
        }
    }

    @Override
    public void onStateAutoComplete() {
        onPlayerStart();
    }

    public void onPlayerStart() {
        super.onStateAutoComplete();
    }

    /** The live ended or failed. */
    @Override
    public void onStateError() {
        onLiveEnded();
    }

    public void onLiveEnded() {
        super.onStateError();
    }

    @Override
    public void reset() {
        super.reset();
        onReleaseResources();
    }

    /** Releases the live player with the player's other resources. */
    public void onReleaseResources() {
        if (livePlayer != null) {
            livePlayer.stopPlay();
            livePlayer = null;
        }
    }
}
