package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity;
import com.dalronia.carrytreasure.view.courselive.CourseLivePlayBackView;
import com.dalronia.saleshelper.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import saleshelper.server.SalesServer;

/**
 * Playing the media files the server replacement serves, through the app's players: a live
 * class's replay video, a video course on the course page (with its speed menu), a slide
 * course's audio kept on the phone, a short video in its pager. The MediaPlayer the video
 * players use reads the file it is handed as a device's does (dev/DeviceMediaPlayer, and
 * dev/DeviceVideoView for a VideoView); Robolectric
 * draws no TextureView, so the test hands the player's TextureView its surface, as the display
 * does once the view is drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final List<org.robolectric.android.controller.ServiceController<?>> services = new ArrayList<>();

    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    @Before
    public void freshData() {
        SalesServer.reset();
        try {
            java.lang.reflect.Field clicked = unnamed.ClickUtils.class.getDeclaredField("clicked");
            clicked.setAccessible(true);
            clicked.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // a fresh process holds no surface an earlier test's player kept
        cn.jzvd.Jzvd.releaseAllVideos();
        cn.jzvd.JZMediaInterface.SAVED_SURFACE = null;
    }

    @After
    public void close() {
        cn.jzvd.Jzvd.releaseAllVideos();
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
        for (org.robolectric.android.controller.ServiceController<?> c : services) {
            c.destroy();
        }
        services.clear();
    }

    @Test
    public void liveClassReplayPlaysItsVideoWithItsLengthAndMovingTime() {
        AppHost.signedIn("u1002");
        onWifi();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveCourseActivity.class).putExtra("courseroomid", "lv01");
        ActivityController<LiveCourseActivity> room = open(Robolectric.buildActivity(LiveCourseActivity.class, intent));
        View root = room.get().getWindow().getDecorView();
        assertTrue(shows(root, "开门红实战直播课"));
        CourseLivePlayBackView player = room.get().findViewById(R.id.playback_view);
        assertEquals(SalesServer.baseUrl() + "/files/lv01.mp4", player.jzDataSource.getCurrentUrl().toString());

        AppHost.tap(player.findViewById(R.id.start));
        surfaceShown(player);
        for (int i = 0; i < 100 && player.state != cn.jzvd.Jzvd.STATE_PLAYING; i++) settle(100, 1);
        assertEquals(cn.jzvd.Jzvd.STATE_PLAYING, player.state);
        // the file's length shows, and the time runs with the clock
        for (int i = 0; i < 30 && !"00:03".equals(text(player, R.id.total)); i++) settle(100, 100);
        assertEquals("00:03", text(player, R.id.total));
        settle(600, 1200);
        assertTrue(text(player, R.id.current), text(player, R.id.current).matches("00:0[12]"));
    }

    @Test
    public void videoCoursePlaysOnItsPageWithItsLengthMovingTimeAndTheChosenSpeed() {
        AppHost.signedIn("u1002");
        onWifi();
        // a lesson tap in a room's list opens the course page with the lesson's id (CourseListFragment)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class).putExtra("courseid", "v6101");
        ActivityController<?> page = open(Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class, intent));
        assertTrue(shows(page.get().getWindow().getDecorView(), "理赔报案三步走"));

        com.dalronia.carrytreasure.view.MyCourseJzvd player = page.get().findViewById(R.id.myCourseJzvd);
        for (int i = 0; i < 100 && player.jzDataSource == null; i++) settle(100, 100);
        assertEquals(SalesServer.baseUrl() + "/files/v6101.mp4", player.jzDataSource.getCurrentUrl().toString());
        AppHost.tap(player.findViewById(R.id.start));
        surfaceShown(player);
        for (int i = 0; i < 100 && player.state != cn.jzvd.Jzvd.STATE_PLAYING; i++) settle(100, 1);
        assertEquals(cn.jzvd.Jzvd.STATE_PLAYING, player.state);
        for (int i = 0; i < 30 && !"00:03".equals(text(player, R.id.total)); i++) settle(100, 100);
        assertEquals("00:03", text(player, R.id.total));
        settle(600, 1200);
        assertTrue(text(player, R.id.current), text(player, R.id.current).matches("00:0[12]"));

        // the speed menu: 1.5X plays the video faster and shows on the button (a touch on the
        // picture brings back the bar, which hides a while after the video starts)
        if (!player.findViewById(R.id.layout_bottom).isShown()) touchPicture(player);
        AppHost.tap(player.findViewById(R.id.tv_speed));
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        AppHost.tap(findText(menu.getContentView(), "1.5X"));
        assertEquals("1.5X", text(player, R.id.tv_speed));
        assertEquals(1.5f, ((cn.jzvd.JZMediaSystem) player.mediaInterface).mediaPlayer.getPlaybackParams().getSpeed(), 0f);
    }

    @Test
    public void playingASlideCourseKeepsItsSlidesAudioOnThePhone() {
        AppHost.signedIn("u1001");
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class).putExtra("courseid", "c2002");
        ActivityController<?> page = open(Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class, intent));
        assertTrue(shows(page.get().getWindow().getDecorView(), "P3"));
        // the page starts the player service on the first part, which streams it and has the rest
        // of the course's slide audio fetched in the background
        Intent play = startedService(com.dalronia.carrytreasure.service.audiocontrol.PlayService.class);
        assertNotNull(play);
        services.add(Robolectric.buildService(com.dalronia.carrytreasure.service.audiocontrol.PlayService.class, play).create().startCommand(0, 1));
        settle(300, 100);
        Intent fetch = startedService(com.dalronia.carrytreasure.service.AudioDownLoadService.class);
        assertNotNull(fetch);
        assertEquals("courseid:c2002", fetch.getStringExtra("liveuid"));
        services.add(Robolectric.buildService(com.dalronia.carrytreasure.service.AudioDownLoadService.class, fetch).create().startCommand(0, 2));
        List<java.io.File> slides = new ArrayList<>();
        for (String part : new String[] {"c2002-p1.mp3", "c2002-p2.mp3", "c2002-p3.mp3"}) {
            String url = SalesServer.baseUrl() + "/files/" + part;
            slides.add(new java.io.File(unnamed.ImageStore.getCacheDirectory(app), unnamed.StringUtils.buildFileName(url, "audio")));
        }
        for (int i = 0; i < 100 && !slides.stream().allMatch(java.io.File::exists); i++) settle(100, 100);
        for (java.io.File f : slides) {
            assertTrue(f + " is not on the phone", f.exists());
            assertEquals(38 * 417, f.length());
        }
    }

    @Test
    public void shortVideoPlaysInPlaceOfItsCoverWithItsLength() {
        AppHost.signedIn("u1001");
        onWifi();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        // a short video's card on the home page opens it by its id (HomeSvAdapter)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity.class).putExtra("svid", "sv6001");
        ActivityController<?> page = open(Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity.class, intent));
        assertTrue(shows(page.get().getWindow().getDecorView(), "手机号：13800000001"));
        com.dalronia.carrytreasure.view.MySvPlayer player = find(page.get().findViewById(R.id.rcView), com.dalronia.carrytreasure.view.MySvPlayer.class);
        android.widget.VideoView video = find(player, android.widget.VideoView.class);
        android.widget.ImageView cover = find(player, android.widget.ImageView.class);
        for (int i = 0; i < 100 && !video.isPlaying(); i++) settle(100, 10);
        assertEquals(SalesServer.baseUrl() + "/files/sv6001.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, cover.getVisibility());
        // the file's three seconds, and the time runs with the clock
        assertEquals(3, video.getDuration() / 1000);
        settle(300, 1200);
        assertTrue(String.valueOf(video.getCurrentPosition()), video.getCurrentPosition() >= 1000);
    }

    /* ===== host ===== */

    /** The phone is on Wi-Fi (the players ask before they stream). */
    private static void onWifi() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The display gives the player's TextureView its surface, as it does once the view is drawn. */
    static void surfaceShown(View player) {
        TextureView texture = find(player, TextureView.class);
        assertNotNull("the player put up no TextureView", texture);
        assertNotNull(texture.getSurfaceTextureListener());
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 405);
    }

    /** A user's touch on the playing picture (the player acts on it after its double-tap wait). */
    static void touchPicture(View player) {
        View picture = player.findViewById(R.id.surface_container);
        long t = android.os.SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        picture.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        settle(300, 300);
    }

    /* ===== helpers ===== */

    /** The latest start of the given service the app asked for (earlier ones are passed over). */
    private static Intent startedService(Class<?> service) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    private <T extends android.app.Activity> ActivityController<T> open(ActivityController<T> c) {
        opened.add(c);
        return c.setup().visible();
    }

    /** Lets the host's clock run on by clockMillis, then waits the real time the app's requests take. */
    private static void settle(long millis, long clockMillis) {
        ShadowLooper.idleMainLooper(clockMillis, TimeUnit.MILLISECONDS);
        AppHost.settle(millis);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Whether the text shows, waiting up to 10 s for the app's replies. */
    private static boolean shows(View v, String text) {
        for (int i = 0; i < 100 && findText(v, text) == null; i++) {
            settle(100, 1000);
        }
        return findText(v, text) != null;
    }

    @Test
    public void openingAShortVideoLeavesThePlayNotificationOn() {
        AppHost.signedIn("u1001");
        unnamed.AppCacheStore.setNotificationClosed(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity.class).putExtra("svid", "sv6001");
        open(Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity.class, intent));
        settle(100, 1000);
        assertFalse(unnamed.AppCacheStore.isNotificationClosed());
    }

    @Test
    public void theNextSlideOfAKnowledgeAnswerPlaysItsOwnAudioFromTheBeginning() {
        AppHost.signedIn("u1001");
        // the question page (QuestionDetailActivity) plays a slide answer through the knowledge
        // player: each slide's audio under the question's key, with the slide as the index
        com.dalronia.carrytreasure.service.audiocontrol.knowledge.AudioKnowControl audio =
                com.dalronia.carrytreasure.service.audiocontrol.knowledge.AudioKnowControl.getInstance();
        audio.playSource("knowledge:kq7101", SalesServer.baseUrl() + "/files/kq7101-slide1.mp3");
        audio.startPlaying(0);
        // the user moves the first slide's audio on to half a second, as the seek bar does
        audio.seekTo(500);
        ShadowLooper.idleMainLooper();
        assertTrue(unnamed.AppCacheStore.getListenPosition("knowledge:kq7101", "") >= 500);
        // and picks the second slide
        audio.playSource("knowledge:kq7101", SalesServer.baseUrl() + "/files/kq7101-slide2.mp3");
        audio.startPlaying(1);
        assertEquals(0, audio.getPositionMs());
        audio.setClosedAndRelease(true);
    }
}
