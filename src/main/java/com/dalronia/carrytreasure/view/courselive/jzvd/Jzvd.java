/*
 * Gives the app's players the JiaoZi player with every data source turned into a CacheChecker:
 * setUp, changeUrl and getDataSource convert a plain JZDataSource through asCacheChecker before
 * the library sees it. Reset, progress reset and the three gesture dialogs are overridden to call
 * renamed public methods that call the library's versions, so a subclass hooks a step by
 * overriding the renamed method. The remaining members start play, leave full screen and read the
 * library's position and full-screen timing fields.
 */
package com.dalronia.carrytreasure.view.courselive.jzvd;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import cn.jzvd.JZDataSource;
import unnamed.CacheChecker;

/**
 * The app's video player base: the served JiaoZi player (cn.jzvd.Jzvd), with the data source
 * seen as the app's {@link CacheChecker}.
 */
public abstract class Jzvd extends cn.jzvd.Jzvd {

    public Jzvd(Context context) {
        super(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void releaseAll() {
        releaseAllVideos();
    }

    /** The source as a CacheChecker; a plain JZDataSource is copied into one. */
    public static CacheChecker asCacheChecker(JZDataSource source) {
        // Null and CacheChecker sources come back as the same object, so converting twice makes no
        // second copy.
        if (source == null || source instanceof CacheChecker) {
            return (CacheChecker) source;
        }
        @SuppressWarnings("unchecked")
        CacheChecker copy = new CacheChecker(new LinkedHashMap<String, Object>(source.urlsMap), source.title);
        copy.currentUrlIndex = source.currentUrlIndex;
        // Headers are added to the copy's own map, while objects is shared by reference rather
        // than copied.
        copy.headerMap.putAll(source.headerMap);
        copy.looping = source.looping;
        copy.objects = source.objects;
        return copy;
    }

    /** The data source in play (the player's jzDataSource). */
    public CacheChecker getDataSource() {
        CacheChecker source = asCacheChecker(jzDataSource);
        // Storing the result means the copy is made only once; later calls find a CacheChecker and
        // return it.
        jzDataSource = source;
        return source;
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen, Class mediaInterfaceClass) {
        // The static type CacheChecker selects the overload below, so this call does not recurse.
        setUp(asCacheChecker(jzDataSource), screen, mediaInterfaceClass);
    }

    public void setUp(CacheChecker jzDataSource, int screen, Class mediaInterfaceClass) {
        super.setUp(jzDataSource, screen, mediaInterfaceClass);
    }

    /** One address, with the list carried along as the source's extra object. */
    public void setUp(String url, String title, int screen, ArrayList<String> list) {
        setUp(new CacheChecker(url, title, list), screen);
    }

    @Override
    public void changeUrl(JZDataSource jzDataSource, long seekToInAdvance) {
        // Both this override and the JZDataSource overload of prepareDataSource convert first and
        // end in the CacheChecker overload, which the static type picks, so neither loops.
        prepareDataSource(asCacheChecker(jzDataSource), seekToInAdvance);
    }

    public void prepareDataSource(JZDataSource jzDataSource, long seekToInAdvance) {
        prepareDataSource(asCacheChecker(jzDataSource), seekToInAdvance);
    }

    /** Switches to another address (clarity) of the source, going on from the given position. */
    public void prepareDataSource(CacheChecker jzDataSource, long seekToInAdvance) {
        super.changeUrl(jzDataSource, seekToInAdvance);
    }

    @Override
    public void reset() {
        onReset();
    }

    public void onReset() {
        super.reset();
    }

    @Override
    public void resetProgressAndTime() {
        resetProgress();
    }

    public void resetProgress() {
        super.resetProgressAndTime();
    }

    @Override
    public void showBrightnessDialog(int brightnessPercent) {
        showBrightness(brightnessPercent);
    }

    public void showBrightness(int brightnessPercent) {
        super.showBrightnessDialog(brightnessPercent);
    }

    @Override
    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        showSeekProgress(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
    }

    public void showSeekProgress(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
    }

    @Override
    public void showVolumeDialog(float deltaY, int volumePercent) {
        showVolume(deltaY, volumePercent);
    }

    public void showVolume(float deltaY, int volumePercent) {
        super.showVolumeDialog(deltaY, volumePercent);
    }

    public void startPlay() {
        startVideo();
    }

    public void exitFullscreen() {
        gotoNormalScreen();
    }

    /** Last position the progress reported. */
    public long getCurrentPosition() {
        // Returns the same field as getLastPosition: the position last stored by the library's
        // progress updates, not one read from the engine now.
        return mCurrentPosition;
    }

    public long getLastPosition() {
        return mCurrentPosition;
    }

    /** Whether the touch now in progress is seeking. */
    public boolean getBottomProgressEnabled() {
        return mChangePosition;
    }

    public long getFullscreenExitTime() {
        return gobakFullscreenTime;
    }

    public long getFullscreenEnterTime() {
        return gotoFullscreenTime;
    }
}
