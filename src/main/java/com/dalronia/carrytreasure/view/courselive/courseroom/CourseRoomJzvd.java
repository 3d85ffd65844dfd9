/*
 * Gives the course room player the JiaoZi player (cn.jzvd.Jzvd) under its own member names. Each
 * library callback is overridden to call a public method of another name, and that method calls
 * the library's version with super. A subclass hooks a step by overriding the renamed method, and
 * the library's own calls reach it too, because they go through the overridden library member.
 * Data sources are turned into CacheChecker objects on the way in. The full-screen orientation
 * follows the video's shape in two steps: updateVideoSize picks it and refreshFullscreen applies
 * it.
 */
package com.dalronia.carrytreasure.view.courselive.courseroom;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd;
import unnamed.CacheChecker;

/**
 * Player base of the course room video: the served JiaoZi player, with the names the course
 * room player uses for its members. Each one hands on to the library member it means.
 */
public abstract class CourseRoomJzvd extends cn.jzvd.Jzvd {

    /** Shape of the video, see {@link #getVideoWidth()}. */
    public static final int VIDEO_SCREEN_LANDSCAPE = 0;
    public static final int VIDEO_SCREEN_PORTRAIT = 1;

    public CourseRoomJzvd(Context context) {
        super(context);
    }

    public CourseRoomJzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void releaseAll() {
        releaseAllVideos();
    }

    @Override
    public void init(Context context) {
        // Library setup goes through initView, so a subclass overriding initView takes over the
        // view setup and must still call super.initView, or the library's init never runs.
        initView(context);
    }

    public void initView(Context context) {
        super.init(context);
    }

    public CacheChecker getDataSource() {
        // The converted source is stored back, so the library and later calls share one
        // CacheChecker; one that already is a CacheChecker is returned as it is, and a null source
        // stays null.
        CacheChecker source = Jzvd.asCacheChecker(jzDataSource);
        jzDataSource = source;
        return source;
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen, Class mediaInterfaceClass) {
        // The argument's static type is CacheChecker, so Java picks the more specific overload
        // below rather than this one and the call does not loop; sources the library passes in get
        // the same conversion.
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
        // Clarity switches made by the library itself and by direct callers both reach onUrlSet
        // with a converted source.
        onUrlSet(Jzvd.asCacheChecker(jzDataSource), seekToInAdvance);
    }

    /** Switches to another address (clarity) of the source, going on from the given position. */
    public void onUrlSet(CacheChecker source, long seekToInAdvance) {
        super.changeUrl(source, seekToInAdvance);
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        onProgressAndTime(progress, position, duration);
    }

    public void onProgressAndTime(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
    }

    @Override
    public void onStatePreparing() {
        onVideoStarting();
    }

    public void onVideoStarting() {
        super.onStatePreparing();
    }

    @Override
    public void onPrepared() {
        onVideoStarted();
    }

    public void onVideoStarted() {
        super.onPrepared();
    }

    @Override
    public void onStatePlaying() {
        onVideoResumed();
    }

    public void onVideoResumed() {
        super.onStatePlaying();
    }

    @Override
    public void onStatePause() {
        onVideoPaused();
    }

    public void onVideoPaused() {
        super.onStatePause();
    }

    @Override
    public void onStatePreparingPlaying() {
        onVideoPlaying();
    }

    /** Buffering while playing. */
    public void onVideoPlaying() {
        super.onStatePreparingPlaying();
    }

    @Override
    public void onStatePreparingChangeUrl() {
        showLoading();
    }

    /** Loading another address of the source. */
    public void showLoading() {
        super.onStatePreparingChangeUrl();
    }

    @Override
    public void onStateAutoComplete() {
        onPlayCompleted();
    }

    public void onPlayCompleted() {
        super.onStateAutoComplete();
    }

    @Override
    public void onCompletion() {
        // Completion from the engine reaches subclasses through resetPlayer, which hands it to the
        // library's onCompletion.
        resetPlayer();
    }

    /** Playing reached the end. */
    public void resetPlayer() {
        super.onCompletion();
    }

    @Override
    public void reset() {
        // Every reset, the library's own included, passes through onPlayStopped, so an override
        // there sees each one; resetVideoView below takes the same path.
        onPlayStopped();
    }

    public void onPlayStopped() {
        super.reset();
    }

    public void resetVideoView() {
        reset();
    }

    @Override
    public void setScreenFullscreen() {
        // Full-screen layout is routed through onPlayError and normal layout through onRetry, so
        // overriding either changes the layout step itself.
        onPlayError();
    }

    /** Lays the player out for full screen. */
    public void onPlayError() {
        super.setScreenFullscreen();
    }

    @Override
    public void setScreenNormal() {
        onRetry();
    }

    /** Lays the player out for the normal screen. */
    public void onRetry() {
        super.setScreenNormal();
    }

    @Override
    public void showBrightnessDialog(int brightnessPercent) {
        onBrightnessGesture(brightnessPercent);
    }

    public void onBrightnessGesture(int brightnessPercent) {
        super.showBrightnessDialog(brightnessPercent);
    }

    @Override
    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        onSeekGesture(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
    }

    public void onSeekGesture(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
    }

    @Override
    public void showVolumeDialog(float deltaY, int volumePercent) {
        onVolumeGesture(deltaY, volumePercent);
    }

    public void onVolumeGesture(float deltaY, int volumePercent) {
        super.showVolumeDialog(deltaY, volumePercent);
    }

    @Override
    public void dismissBrightnessDialog() {
        onDismissBrightness();
    }

    public void onDismissBrightness() {
        super.dismissBrightnessDialog();
    }

    @Override
    public void dismissProgressDialog() {
        onDismissSeek();
    }

    public void onDismissSeek() {
        super.dismissProgressDialog();
    }

    @Override
    public void dismissVolumeDialog() {
        onDismissVolume();
    }

    public void onDismissVolume() {
        super.dismissVolumeDialog();
    }

    public void togglePlay() {
        clickStart();
    }

    public void toggleFullscreen() {
        clickFullscreen();
    }

    /** Full screen turns the way the video is shaped: landscape when wide, portrait when tall. */
    public void updateVideoSize(int width, int height) {
        // FULLSCREEN_ORIENTATION is a static library field, so the choice holds for every player
        // until changed and takes effect only when applied. A 1920 by 1080 video gives sensor
        // landscape and 720 by 1280 gives portrait; a square or a 0 by 0 size, where width equals
        // height, gives landscape.
        FULLSCREEN_ORIENTATION = width >= height
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** Applies the full-screen orientation to the page. */
    public void refreshFullscreen() {
        // The orientation applied is the one last picked by updateVideoSize, or the library's own
        // value if it was never called.
        JZUtils.setRequestedOrientation(getContext(), FULLSCREEN_ORIENTATION);
    }

    public int getVideoWidth() {
        // 0 while the library has no texture view, as with getVideoHeight.
        return textureView != null ? textureView.currentVideoWidth : 0;
    }

    public int getVideoHeight() {
        return textureView != null ? textureView.currentVideoHeight : 0;
    }

    /** Position in play, in milliseconds. */
    public int getCurrentPosition() {
        // The long is cast to int, which keeps only the low 32 bits, so positions above
        // Integer.MAX_VALUE milliseconds (about 24.8 days) wrap to negative values.
        return (int) getCurrentPositionWhenPlaying();
    }

    public int getSeekToManualPosition() {
        // Reads and writes go to the library's field, spelled seekToManulPosition there.
        return seekToManulPosition;
    }

    public void setSeekToManualPosition(int position) {
        seekToManulPosition = position;
    }

    public long getGobackFullscreenTime() {
        return gobakFullscreenTime;
    }
}
