package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.HomePageActivity;
import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity;
import com.dalronia.saleshelper.R;
import com.google.gson.JsonObject;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import saleshelper.server.SalesServer;

/**
 * Course rooms: a room opened as the app opens it (CourseRoomDetailActivity with the room id; a
 * room of recorded video lessons hands on to CourseRoomNewActivity), its header and lessons, a
 * lesson tap for a buyer and a non-buyer, and favouriting the room.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseRoomTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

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
        resetFastClick();
    }

    /** The app drops a tap that comes fast after the last one; a test's clock starts anew, that memory does not. */
    private static void resetFastClick() {
        try {
            java.lang.reflect.Field clicked = unnamed.ClickUtils.class.getDeclaredField("clicked");
            clicked.setAccessible(true);
            clicked.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
    }

    /** Opens the room as its callers do (MorningActivity, the course lists...): by "courseroomid". */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        opened.add(c);
        return c.setup().visible().get();
    }

    private CourseRoomNewActivity openVideoRoom(String userId) {
        AppHost.signedIn(userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseRoomDetailActivity.class)
                .putExtra("courseroomid", "r3006");
        CourseRoomDetailActivity detail = open(CourseRoomDetailActivity.class, intent);
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            settle(100);
            next = shadowOf(detail).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(CourseRoomNewActivity.class.getName(), next.getComponent().getClassName());
        CourseRoomNewActivity room = open(CourseRoomNewActivity.class, next);
        settle(2000);
        return room;
    }

    @Test
    public void videoRoomOpensFromTheRoomPathWithItsLessonsAndAsksANonBuyerToSubscribe() {
        CourseRoomNewActivity room = openVideoRoom("u1002");
        View root = room.getWindow().getDecorView();
        assertTrue(shows(root, "增员实战训练营"));
        assertTrue(shows(root, "订阅：99"));
        room.<androidx.viewpager.widget.ViewPager>findViewById(R.id.viewpager).setCurrentItem(1, false);
        settle(500);
        assertTrue(shows(root, "第一章 增员准备"));
        assertTrue(shows(root, "增员面谈的开场白"));

        // not bought: a lesson tap asks to subscribe
        TextView lesson = lessonRow(root, "如何筛选准增员");
        assertNotNull(lesson);
        ((View) lesson.getParent()).performClick();
        settle(500);
        assertEquals("请先订阅课程", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyerTappingALessonPlaysItCollectsTheRoomAndNowPlayingLeadsBack() {
        CourseRoomNewActivity room = openVideoRoom("u1001");
        View root = room.getWindow().getDecorView();
        assertTrue(shows(root, "增员面谈的开场白"));
        TextView lesson = lessonRow(root, "如何筛选准增员");
        assertNotNull(lesson);
        ((View) lesson.getParent()).performClick();
        settle(2000);
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_video).getVisibility());
        assertEquals("courseid:v6002", unnamed.AppCacheStore.getPlayingKey());

        room.findViewById(R.id.iv_collect).performClick();
        settle(1500);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(hasRow("collects", "userid", "u1001", "targetid", "r3006"));

        // the courses tab's "now playing" button leads back to the room
        Intent courses = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("flag", 4);
        HomePageActivity home = open(HomePageActivity.class, courses);
        settle(1000);
        View playing = home.findViewById(R.id.over_all_play);
        assertEquals(View.VISIBLE, playing.getVisibility());
        resetFastClick();
        playing.performClick();
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseRoomNewActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("r3006", back.getStringExtra("courseroomid"));
    }

    @Test
    public void courseRoomShowsItsLessonsAsksANonBuyerToSubscribeAndKeepsTheFavourite() {
        AppHost.signedIn("u1002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseRoomDetailActivity.class)
                .putExtra("courseroomid", "r3002");
        CourseRoomDetailActivity room = open(CourseRoomDetailActivity.class, intent);
        View root = room.getWindow().getDecorView();
        assertTrue(shows(root, "重疾险讲解技巧"));
        room.findViewById(R.id.courselist).performClick();
        settle(500);
        TextView lesson = null;
        for (int i = 0; i < 50 && lesson == null; i++) {
            settle(100);
            lesson = lessonRow(room.findViewById(R.id.viewpager), "重疾险讲解技巧");
        }
        assertNotNull(lesson);
        ((View) lesson.getParent()).performClick();
        settle(500);
        assertEquals("请先订阅课程", ShadowToast.getTextOfLatestToast());

        room.findViewById(R.id.iv_collect).performClick();
        settle(1500);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(hasRow("collects", "userid", "u1002", "targetid", "r3002"));
    }

    @Test
    public void roomThatFailsToLoadShowsTheErrorPageAndATapOnItLoadsTheRoom() {
        AppHost.signedIn("u1002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseRoomDetailActivity.class)
                .putExtra("courseroomid", "r3091");
        CourseRoomDetailActivity room = open(CourseRoomDetailActivity.class, intent);
        View error = room.findViewById(R.id.loading_page_fail);
        for (int i = 0; i < 100 && !error.isShown(); i++) {
            settle(100);
        }
        assertTrue(error.isShown());
        assertEquals(View.VISIBLE, room.findViewById(R.id.error_back).getVisibility());

        // the room is on the server now: a tap on the error page loads it
        JsonObject row = new JsonObject();
        row.addProperty("courseroomid", "r3091");
        row.addProperty("title", "新人三十天成长课");
        row.addProperty("topimg", SalesServer.baseUrl() + "/files/r3091.png");
        row.addProperty("personidName", "王老师");
        row.addProperty("price", "99");
        row.addProperty("nowprice", "49");
        row.addProperty("auditionnum", "0");
        row.addProperty("hadauditionnum", "0");
        row.addProperty("ifAllVideoCourse", "N");
        SalesServer.store().insert("courseRooms", row);
        resetFastClick();
        error.performClick();
        View root = room.getWindow().getDecorView();
        assertTrue(shows(root, "新人三十天成长课"));
        assertTrue(shows(root, "订阅：49.00"));
        assertFalse(error.isShown());
    }

    /* ===== helpers (as CourseTest's) ===== */

    private static void settle(long millis) {
        AppHost.settle(millis);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static boolean hasRow(String table, String f1, String v1, String f2, String v2) {
        for (JsonObject r : SalesServer.store().rows(table, f1, v1)) {
            if (r.has(f2) && v2.equals(r.get(f2).getAsString())) return true;
        }
        return false;
    }

    private static boolean shows(View v, String text) {
        for (int i = 0; i < 100 && findText(v, text) == null; i++) {
            settle(100);
        }
        return findText(v, text) != null;
    }

    /** The title of a lesson row in a room's lesson list. */
    static TextView lessonRow(View v, String text) {
        if (v.getId() == R.id.tv_course_inner_title && ((TextView) v).getText().toString().contains(text) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView row = lessonRow(g.getChildAt(i), text);
                if (row != null) return row;
            }
        }
        return null;
    }

    static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
