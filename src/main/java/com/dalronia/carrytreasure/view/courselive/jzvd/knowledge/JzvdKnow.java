package com.dalronia.carrytreasure.view.courselive.jzvd.knowledge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.LinkedList;

import cn.jzvd.JZDataSource;
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd;
import unnamed.CacheChecker;

/**
 * Player base of the knowledge (question) video: the served JiaoZi player, with the names the
 * knowledge player uses for its members. Each one hands on to the library member it means.
 */
public abstract class JzvdKnow extends cn.jzvd.Jzvd {

    public JzvdKnow(Context context) {
        super(context);
    }

    public JzvdKnow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the player to full screen when the phone is turned on its side. */
    public static class SensorListener extends cn.jzvd.Jzvd.JZAutoFullscreenListener {
    }

    /** Pauses the player in use (when the page goes to the background). */
    public static void pauseCurrent() {
        goOnPlayOnPause();
    }

    public static void releaseAll() {
        releaseAllVideos();
    }

    public CacheChecker getDataSource() {
        CacheChecker source = Jzvd.asCacheChecker(jzDataSource);
        jzDataSource = source;
        return source;
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen, Class mediaInterfaceClass) {
        setUpMedia(Jzvd.asCacheChecker(jzDataSource), screen, mediaInterfaceClass);
    }

    /** {@link #setUp(JZDataSource, int, Class)} for a CacheChecker. */
    public void setUpMedia(CacheChecker jzDataSource, int screen, Class mediaInterfaceClass) {
        super.setUp(jzDataSource, screen, mediaInterfaceClass);
    }

    public void setUpMedia(String url, String title, int screen, Class mediaInterfaceClass) {
        setUp(url, title, screen, mediaInterfaceClass);
    }

    @Override
    public void changeUrl(JZDataSource jzDataSource, long seekToInAdvance) {
        setUpMedia(Jzvd.asCacheChecker(jzDataSource), seekToInAdvance);
    }

    /** Switches to another address (clarity) of the source, going on from the given position. */
    public void setUpMedia(CacheChecker jzDataSource, long seekToInAdvance) {
        super.changeUrl(jzDataSource, seekToInAdvance);
    }

    @Override
    public void onPrepared() {
        onStatePrepared();
    }

    public void onStatePrepared() {
        super.onPrepared();
    }

    @Override
    public void onStatePreparingPlaying() {
        onStateBufferingPlaying();
    }

    public void onStateBufferingPlaying() {
        super.onStatePreparingPlaying();
    }

    @Override
    public void onStatePreparingChangeUrl() {
        onStateBuffering();
    }

    public void onStateBuffering() {
        super.onStatePreparingChangeUrl();
    }

    @Override
    public void setScreenFullscreen() {
        onEnterFullscreen();
    }

    public void onEnterFullscreen() {
        super.setScreenFullscreen();
    }

    @Override
    public void setScreenNormal() {
        onEnterNormalScreen();
    }

    public void onEnterNormalScreen() {
        super.setScreenNormal();
    }

    /** Full screen from the normal screen. */
    public void quit() {
        gotoFullscreen();
    }

    public cn.jzvd.Jzvd getCurrentJzvd() {
        return CURRENT_JZVD;
    }

    public LinkedList<ViewGroup> getJzvdStack() {
        return CONTAINER_LIST;
    }

    /** Time of the last return from full screen. */
    public long getLastClickTime() {
        return gobakFullscreenTime;
    }

    /** Time of the last change to full screen. */
    public long getLastSetUpTime() {
        return gotoFullscreenTime;
    }

    public int getSeekPositionOnPlay() {
        return seekToManulPosition;
    }

    public void setSeekPositionOnPlay(int position) {
        seekToManulPosition = position;
    }

    public long getStartPosition() {
        return seekToInAdvance;
    }

    public void setStartPosition(long position) {
        seekToInAdvance = position;
    }

    /** Last position the progress reported. */
    public long getResumePosition() {
        return mCurrentPosition;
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
