package com.dalronia.carrytreasure.view.courselive.jzvd;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;
import unnamed.CacheChecker;

/**
 * Player base of the course video: the served JiaoZi player, with the names the course player
 * uses for its members. Each one hands on to the library member it means.
 */
public abstract class CJzvd extends cn.jzvd.Jzvd {

    /** Shape of the video, see {@link #getVideoWidth()}. */
    public static final int VIDEO_LANDSCAPE = 0;
    public static final int VIDEO_PORTRAIT = 1;

    public CJzvd(Context context) {
        super(context);
    }

    public CJzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the player to full screen when the phone is turned on its side. */
    public static class VideoStateListener extends cn.jzvd.Jzvd.JZAutoFullscreenListener {
    }

    public CacheChecker getDataSource() {
        CacheChecker source = Jzvd.asCacheChecker(jzDataSource);
        jzDataSource = source;
        return source;
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen, Class mediaInterfaceClass) {
        setUp(Jzvd.asCacheChecker(jzDataSource), screen, mediaInterfaceClass);
    }

    public void setUp(CacheChecker source, int screen, Class mediaInterfaceClass) {
        super.setUp(source, screen, mediaInterfaceClass);
    }

    /** Sets the source up with the default media engine. */
    public void setUpSource(CacheChecker source, int screen) {
        setUp(source, screen);
    }

    @Override
    public void changeUrl(JZDataSource jzDataSource, long seekToInAdvance) {
        changeUrl(Jzvd.asCacheChecker(jzDataSource), seekToInAdvance);
    }

    public void changeUrl(CacheChecker source, long seekToInAdvance) {
        super.changeUrl(source, seekToInAdvance);
    }

    /** Playing reached the end. */
    @Override
    public void onCompletion() {
        onAutoCompletion();
    }

    public void onAutoCompletion() {
        super.onCompletion();
    }

    public void toggleFullscreen() {
        clickFullscreen();
    }

    public void exitFullscreen() {
        backPress();
    }

    /** Full screen turns the way the video is shaped: landscape when wide, portrait when tall. */
    public void changeOrientation(int width, int height) {
        FULLSCREEN_ORIENTATION = width >= height
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** Applies the full-screen orientation to the page. */
    public void refreshOrientation() {
        JZUtils.setRequestedOrientation(getContext(), FULLSCREEN_ORIENTATION);
    }

    public int getVideoWidth() {
        return textureView != null ? textureView.currentVideoWidth : 0;
    }

    public int getVideoHeight() {
        return textureView != null ? textureView.currentVideoHeight : 0;
    }

    public int getCurrentState() {
        return state;
    }

    public int getCurrentScreen() {
        return screen;
    }

    public int getSeekPosition() {
        return seekToManulPosition;
    }

    public void setSeekPosition(int position) {
        seekToManulPosition = position;
    }

    /** Last position the progress reported. */
    public long getLastPlayPosition() {
        return mCurrentPosition;
    }

    /** Time of the last return from full screen. */
    public long getLastSetUpTime() {
        return gobakFullscreenTime;
    }

    /** Time of the last change to full screen. */
    public long getLastScreenChangeTime() {
        return gotoFullscreenTime;
    }

    public boolean getChangePosition() {
        return mChangePosition;
    }

    public boolean getChangeVolume() {
        return mChangeVolume;
    }

    public long getSeekTimePosition() {
        return mSeekTimePosition;
    }
}
