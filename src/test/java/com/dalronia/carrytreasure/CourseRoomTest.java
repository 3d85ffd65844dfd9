/*
 * Drives the app's course-room, search and bought-course screens under Robolectric against a local
 * SalesServer, then checks what the screens show and which rows the server's store holds
 * afterwards. Each test signs a user in through AppHost and opens activities with open, which
 * records every controller in opened so closeScreens can tear them down after the test. Waiting is
 * done by settle, which advances AppHost and then idles the main looper, and by bounded polling
 * loops that retry a lookup. The view finders findText, lessonRow, boughtTitle and shownWithId
 * search depth-first and match only views that are shown. The server is started once for the
 * class, and SalesServer.reset() and the click guard's reset run before every test.
 */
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
 * lesson tap for a buyer and a non-buyer, and favouriting the room. At the start command's size.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // as the start command runs
public class CourseRoomTest {
    /**
     * Holds one controller per activity opened through open, in opening order; closeScreens walks
     * it from the end, so the most recently opened screen is destroyed first, and then empties it
     * so no controller carries over into the next test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void server() {
        // Static, so a single server serves every test in the class; stop() shuts it down once
        // after the last test.
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    @Before
    public void freshData() {
        // Runs before every test, so each test starts from whatever state reset gives the store
        // rather than from rows an earlier test wrote, such as the collects and purchases that
        // some tests add.
        SalesServer.reset();
        resetFastClick();
    }

    /** The app drops a tap that comes fast after the last one; a test's clock starts anew, that memory does not. */
    private static void resetFastClick() {
        try {
            // getDeclaredField finds the field whatever its access modifier, and setAccessible
            // lets a non-public field be written from here.
            java.lang.reflect.Field clicked = unnamed.ClickUtils.class.getDeclaredField("clicked");
            clicked.setAccessible(true);
            // The field is static, so setBoolean takes null as its target object.
            clicked.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test at once, instead of carrying on with
            // the flag as it was.
            throw new AssertionError(e);
        }
    }

    @After
    public void closeScreens() {
        // Walks backwards so screens opened later in a test are paused, stopped and destroyed
        // before the ones that opened them.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
    }

    /** Opens the room as its callers do (MorningActivity, the course lists...): by "courseroomid". */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        // The controller is registered before setup runs, so closeScreens also reaches a screen
        // whose setup later failed part-way.
        opened.add(c);
        // setup() runs create, start, postCreate and resume; visible() makes the window shown,
        // which the finders need because they skip views that are not shown.
        return c.setup().visible().get();
    }

    /**
     * Room r3006 is opened the way callers do, through CourseRoomDetailActivity, which must hand
     * on to CourseRoomNewActivity; the returned room has had 2000 ms to load.
     */
    private CourseRoomNewActivity openVideoRoom(String userId) {
        AppHost.signedIn(userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseRoomDetailActivity.class)
                .putExtra("courseroomid", "r3006");
        CourseRoomDetailActivity detail = open(CourseRoomDetailActivity.class, intent);
        Intent next = null;
        // Polls for the hand-off: up to 100 rounds of settle(100), about 10 000 ms of advanced
        // time, stopping at the first started activity.
        for (int i = 0; i < 100 && next == null; i++) {
            settle(100);
            next = shadowOf(detail).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(CourseRoomNewActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent itself is opened, so CourseRoomNewActivity gets exactly the extras
        // that CourseRoomDetailActivity put on it.
        CourseRoomNewActivity room = open(CourseRoomNewActivity.class, next);
        settle(2000);
        return room;
    }

    @Test
    public void videoRoomOpensFromTheRoomPathWithItsLessonsAndAsksANonBuyerToSubscribe() {
        // u1002 plays the non-buyer here, and u1001 plays the buyer in the next test.
        CourseRoomNewActivity room = openVideoRoom("u1002");
        View root = room.getWindow().getDecorView();
        assertTrue(shows(root, "增员实战训练营"));
        assertTrue(shows(root, "订阅：99"));
        // Jumps to page 1 with no animation, so no scroll has to finish before the lesson lookups
        // that follow.
        room.<androidx.viewpager.widget.ViewPager>findViewById(R.id.viewpager).setCurrentItem(1, false);
        settle(500);
        assertTrue(shows(root, "第一章 增员准备"));
        assertTrue(shows(root, "增员面谈的开场白"));

        // not bought: a lesson tap asks to subscribe
        TextView lesson = lessonRow(root, "如何筛选准增员");
        assertNotNull(lesson);
        // The tap goes to the title's parent, the view the test treats as the lesson row, not to
        // the title TextView itself.
        AppHost.tap(((View) lesson.getParent()));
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
        AppHost.tap(((View) lesson.getParent()));
        settle(2000);
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_video).getVisibility());
        // The playing key checked here is the one the courses tab's now-playing button depends on
        // later in this test.
        assertEquals("courseid:v6002", unnamed.AppCacheStore.getPlayingKey());
        MediaTest.surfaceShown(room.findViewById(R.id.videoView));
        settle(1000);

        // while the lesson plays the top icons hide; a touch on the picture brings them back
        for (int i = 0; i < 5 && !room.findViewById(R.id.iv_collect).isShown(); i++) {
            MediaTest.touchPicture(room.findViewById(R.id.videoView));
        }
        AppHost.tap(room.findViewById(R.id.iv_collect));
        settle(1500);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(hasRow("collects", "userid", "u1001", "targetid", "r3006"));

        // the courses tab's "now playing" button leads back to the room
        Intent courses = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("flag", 4);
        HomePageActivity home = open(HomePageActivity.class, courses);
        settle(1000);
        View playing = home.findViewById(R.id.over_all_play);
        assertEquals(View.VISIBLE, playing.getVisibility());
        // The collect tap was the last one the click guard saw, so the flag is cleared again
        // before tapping the now-playing button.
        resetFastClick();
        AppHost.tap(playing);
        // getNextStartedActivity is read from home's shadow, so it sees what this tap started and
        // nothing the room started.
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
        AppHost.tap(room.findViewById(R.id.courselist));
        settle(500);
        TextView lesson = null;
        // Polls up to 50 × 100 ms, because the lesson list appears only after the courselist tap
        // and a server round trip.
        for (int i = 0; i < 50 && lesson == null; i++) {
            settle(100);
            // The search is limited to the pager and to views with the tv_course_inner_title id,
            // so the room's header, which shows the same title and matched at the root above, is
            // never returned.
            lesson = lessonRow(room.findViewById(R.id.viewpager), "重疾险讲解技巧");
        }
        assertNotNull(lesson);
        AppHost.tap(((View) lesson.getParent()));
        settle(500);
        assertEquals("请先订阅课程", ShadowToast.getTextOfLatestToast());

        AppHost.tap(room.findViewById(R.id.iv_collect));
        settle(1500);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(hasRow("collects", "userid", "u1002", "targetid", "r3002"));
    }

    @Test
    public void aBuyerRatesTheRoomFromItsCommentTab() {
        AppHost.signedIn("u1001");
        // the push route zlDetail and the course search name the room "roomid"
        CourseRoomDetailActivity room = open(CourseRoomDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseRoomDetailActivity.class).putExtra("roomid", "r3002"));
        View root = room.getWindow().getDecorView();
        assertTrue(shows(root, "重疾险讲解技巧"));
        AppHost.tap(room.findViewById(R.id.usercomment));
        assertTrue(shows(root, "暂无评价，快来评价吧"));
        // The comment-tab tap just before would otherwise make the guard drop the tap on the
        // empty-comments row.
        resetFastClick();
        AppHost.tap((View) findText(root, "暂无评价，快来评价吧").getParent());
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.version7.EvaluationActivity.class.getName(), next.getComponent().getClassName());

        Activity rate = open(com.dalronia.carrytreasure.activity.version7.EvaluationActivity.class, next);
        View stars = rate.findViewById(R.id.starView);
        // obtain takes downTime, eventTime, action, x, y and metaState; x = 10000 px is far beyond
        // the 720 px width of the w360dp xhdpi screen, so the touch lands past the star view's
        // right end.
        stars.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10000, 5, 0));
        stars.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10000, 5, 0));
        ((android.widget.EditText) rate.findViewById(R.id.et_evaluation)).setText("条款讲得很清楚，案例也很实用");
        settle(100);
        AppHost.tap(rate.findViewById(R.id.commit_evaluation));
        // showedToast checks every toast shown since the test began, not only the latest, so a
        // later toast cannot hide the success message; polls up to 100 × 100 ms.
        for (int i = 0; i < 100 && !ShadowToast.showedToast("评价成功"); i++) {
            settle(100);
        }
        assertTrue(ShadowToast.showedToast("评价成功"));
        assertTrue(hasRow("courseEvaluates", "userid", "u1001", "courseroomid", "r3002"));
    }

    @Test
    public void aBuyerOpensTheRoomsCoursewareFromItsListAndSavesIt() {
        CourseRoomDetailActivity room = openRoom("u1001", "r3002", "重疾险讲解技巧");
        AppHost.tap(room.findViewById(R.id.courselist));
        // The button is looked up at once but tapped only after it is shown, which the loop below
        // waits for for up to 5000 ms.
        View download = room.findViewById(R.id.courseListVipButton);
        for (int i = 0; i < 50 && !download.isShown(); i++) {
            settle(100);
        }
        resetFastClick();
        AppHost.tap(download);
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.version7.DownloadCWActivity.class.getName(), next.getComponent().getClassName());

        Activity wares = open(com.dalronia.carrytreasure.activity.version7.DownloadCWActivity.class, next);
        // The tap goes to the "save courseware" label found inside tv_select, which switches the
        // pager to that list.
        AppHost.tap(findText(wares.findViewById(R.id.tv_select), "保存课件"));
        View pager = wares.findViewById(R.id.viewpager);
        assertTrue(shows(pager, "数量：12"));
        AppHost.tap(findText(pager, "一键保存"));
        assertTrue(shows(pager, "查看课件"));
        assertTrue(hasRow("savedWares", "userid", "u1001", "courseroomid", "r3002"));
    }

    @Test
    public void aNonBuyersSubscribeOpensTheCheckoutOfThatRoom() {
        AppHost.signedIn("u1002");
        CourseRoomDetailActivity room = open(CourseRoomDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseRoomDetailActivity.class).putExtra("courseroomid", "r3002"));
        View root = room.getWindow().getDecorView();
        assertTrue(shows(root, "重疾险讲解技巧"));
        // The price is read straight from the subscribe bar with no wait; openRoom-like loading
        // has already happened through the shows check above.
        assertEquals("订阅：49.00", ((TextView) room.findViewById(R.id.tv_room_detail_active)).getText().toString());
        AppHost.tap(room.findViewById(R.id.tv_room_detail_active));
        settle(1500);
        // The discount sheet is found by its fragment tag "DISCOUNT" in the room's support
        // fragment manager.
        androidx.fragment.app.Fragment sheet = room.getSupportFragmentManager().findFragmentByTag("DISCOUNT");
        assertNotNull(sheet);
        // the sheet asks for the coupons of this room, as a course ("C")
        String calls = SalesServer.store().calls().toString();
        assertTrue(calls.contains("\"code\":\"livenew-53\""));
        // The whole calls text is the failure message, so a failing run shows what was actually
        // sent.
        assertTrue(calls, calls.contains("\"qtype\":\"C\"") && calls.contains("\"courseid\":\"r3002\""));
        // Checked across all toasts, so an error toast shown at any point during the checkout
        // fails the test.
        assertFalse(ShadowToast.showedToast("参数错误"));
    }

    @Test
    public void followingTheLecturerFromTheRoomMarksTheLecturerRowOfItsIntro() {
        CourseRoomDetailActivity room = openRoom("u1002", "r3002", "重疾险讲解技巧");
        View lecturer = null;
        for (int i = 0; i < 50 && lecturer == null; i++) {
            settle(100);
            // shownWithId is needed because list rows keep the blocks of other row types hidden,
            // so the first rl_user in tree order may not be the shown one.
            lecturer = shownWithId(room.findViewById(R.id.viewpager), R.id.rl_user);
        }
        assertNotNull(lecturer);
        TextView follow = lecturer.findViewById(R.id.guanzhu);
        TextView counts = lecturer.findViewById(R.id.personRenqi);
        assertEquals("+ 关注", follow.getText().toString());
        // Takes the text before the fans label as the count; for example "12粉丝…" gives 12, and a
        // text that does not start with digits throws NumberFormatException.
        int fans = Integer.parseInt(counts.getText().toString().split("粉丝")[0]);

        // the lecturer's page, from the room's header, where the user follows them
        AppHost.tap(room.findViewById(R.id.ll_course_user));
        // The lecturer's page is started from the header row ll_course_user, not from the intro
        // row checked above.
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity.class.getName(), next.getComponent().getClassName());
        Activity page = open(com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity.class, next);
        View followPage = page.findViewById(R.id.person_guanzhu);
        for (int i = 0; i < 50 && !followPage.isShown(); i++) settle(100);
        resetFastClick();
        AppHost.tap(followPage);
        settle(1000);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

        // back in the room, its intro's lecturer row is followed and has one fan more
        lecturer = shownWithId(room.findViewById(R.id.viewpager), R.id.rl_user);
        assertEquals("已关注", ((TextView) lecturer.findViewById(R.id.guanzhu)).getText().toString());
        // Worked case: with 12 fans before, the row must now start with "13粉丝".
        assertTrue(((TextView) lecturer.findViewById(R.id.personRenqi)).getText().toString().startsWith((fans + 1) + "粉丝"));
    }

    @Test
    public void roomThatFailsToLoadShowsTheErrorPageAndATapOnItLoadsTheRoom() {
        AppHost.signedIn("u1002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseRoomDetailActivity.class)
                .putExtra("courseroomid", "r3091");
        CourseRoomDetailActivity room = open(CourseRoomDetailActivity.class, intent);
        View error = room.findViewById(R.id.loading_page_fail);
        // Polls up to 100 × 100 ms for the failure page to become shown.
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
        // The guard may still remember a recent tap, so it is cleared before the retry tap on the
        // error page.
        resetFastClick();
        AppHost.tap(error);
        View root = room.getWindow().getDecorView();
        assertTrue(shows(root, "新人三十天成长课"));
        // The header shows nowprice, not price: "49" from the row becomes "订阅：49.00", while "99"
        // is not shown.
        assertTrue(shows(root, "订阅：49.00"));
        // Checks that the failure page has been hidden once the room has loaded.
        assertFalse(error.isShown());
    }

    /* ===== a package's password, a room's audition and coupon, a live class lesson, sales talks ===== */

    @Test
    public void aRoomOfAPasswordPackageFoundBySearchOpensOnlyWithThePackagesPassword() {
        AppHost.signedIn("u1001");
        // The second argument is the search type extra, passed as a string.
        Activity result = searchResults("理赔实务", "3");
        View root = result.getWindow().getDecorView();
        assertTrue(shows(root, "理赔实务公开课"));
        // rowOf climbs from the matched title to its RecyclerView row, so the tap reaches the
        // row's own listener.
        AppHost.tap(rowOf(findText(root, "理赔实务公开课")));
        settle(1000);
        // ShadowDialog.getLatestDialog returns the last dialog shown, here the password prompt.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.widget.EditText) dialog.findViewById(R.id.edt_dialog_content)).setText("1234");
        AppHost.tap(dialog.findViewById(R.id.tv_dialog_send));
        settle(1000);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the same dialog open, so the second attempt below types into it
        // again.
        assertTrue(dialog.isShowing());

        ((android.widget.EditText) dialog.findViewById(R.id.edt_dialog_content)).setText("6688");
        resetFastClick();
        AppHost.tap(dialog.findViewById(R.id.tv_dialog_send));
        settle(1000);
        assertFalse(dialog.isShowing());
        // The right password starts MorningActivity for package pk02, not the room itself.
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.MorningActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pk02", next.getStringExtra("roomid"));
        // the package lists its room
        Activity zone = open(com.dalronia.carrytreasure.activity.zhibo.MorningActivity.class, next);
        assertTrue(shows(zone.getWindow().getDecorView(), "一节视频讲清理赔流程"));

        // the password is asked the first time only: the next tap opens the room
        resetFastClick();
        AppHost.tap(rowOf(findText(root, "理赔实务公开课")));
        settle(1000);
        next = shadowOf(result).getNextStartedActivity();
        assertEquals(CourseRoomDetailActivity.class.getName(), next.getComponent().getClassName());
        // The room is opened with "roomid" r3007, the id aLiveClassLessonOfARoomPlaysItsRecording
        // opens through "courseroomid".
        assertEquals("r3007", next.getStringExtra("roomid"));
    }

    @Test
    public void aNonBuyerAuditionsTheRoomsFreeLesson() {
        CourseRoomDetailActivity room = openRoom("u1002", "r3004", "年金险配置要点");
        AppHost.tap(room.findViewById(R.id.courselist));
        // The audition hint must be shown in the lesson list before the free lesson is tapped.
        assertTrue(shows(room.findViewById(R.id.viewpager), "你可以任选1节课，免费试听学习"));
        TextView lesson = lessonRow(room.findViewById(R.id.viewpager), "年金险配置要点");
        assertNotNull(lesson);
        AppHost.tap((View) lesson.getParent());
        settle(1000);
        // The audition is recorded on the server under the lesson id c2004, and the same id goes
        // out to CourseDetailActivity.
        assertTrue(hasRow("auditions", "userid", "u1002", "courseid", "c2004"));
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c2004", next.getStringExtra("courseid"));
    }

    @Test
    public void aNonBuyerClaimsTheRoomsCouponFromItsDialog() {
        CourseRoomDetailActivity room = openRoom("u1002", "r3004", "年金险配置要点");
        // No tap comes first: opening room r3004 as u1002 must itself show the coupon dialog.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View tip = dialog.getWindow().getDecorView();
        assertTrue(shows(tip, "10元专属课程优惠券"));
        AppHost.tap(findText(tip, "领取并查看 GO"));
        settle(1000);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // Claiming both closes the dialog and starts MyCouponActivity, which is read off the
        // room's queue on the next line.
        assertFalse(dialog.isShowing());
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.MyCouponActivity.class.getName(),
                shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hasRow("coupons", "userid", "u1002", "productid", "r3004"));
    }

    @Test
    public void aLiveClassLessonOfARoomPlaysItsRecording() {
        CourseRoomDetailActivity room = openRoom("u1001", "r3007", "理赔实务公开课");
        // a free room opens its lessons once subscribed (its free subscribe bar)
        AppHost.tap(room.findViewById(R.id.course_free_subscribe));
        // Waits up to 50 × 100 ms for the free-subscribe bar to hide, which the purchase row then
        // confirms.
        for (int i = 0; i < 50 && room.findViewById(R.id.course_free_subscribe).isShown(); i++) settle(100);
        assertTrue(hasRow("purchases", "userid", "u1001", "courseroomid", "r3007"));
        AppHost.tap(room.findViewById(R.id.courselist));
        TextView lesson = null;
        for (int i = 0; i < 50 && lesson == null; i++) {
            settle(100);
            lesson = lessonRow(room.findViewById(R.id.viewpager), "开门红实战直播课");
        }
        assertNotNull(lesson);
        // The tap goes to the player block rl_course_player inside the lesson's row, not to the
        // row itself.
        AppHost.tap(rowOf(lesson).findViewById(R.id.rl_course_player));
        settle(1500);
        // The recording is fetched through the "liveVideo-01" call, and the play uid then holds
        // the live lesson's key.
        assertTrue(SalesServer.store().calls().toString().contains("\"code\":\"liveVideo-01\""));
        assertEquals("livecourseid:lv01", unnamed.AppCacheStore.getPlayUid());
    }

    @Test
    public void aSalesTalkFoundBySearchOpensWithinTheDaysFreeTalks() {
        AppHost.signedIn("u1002");
        // Type "9" searches sales talks, as type "3" above searches courses.
        Activity result = searchResults("客户说", "9");
        View root = result.getWindow().getDecorView();
        assertTrue(shows(root, "客户说保险都是骗人的"));
        AppHost.tap(rowOf(findText(root, "客户说保险都是骗人的")));
        settle(1000);
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity.class.getName(), next.getComponent().getClassName());
        // The talk opens in BBWebActivity, on a URL built from the test server's base URL.
        assertEquals(SalesServer.baseUrl() + "/iweb/talk?talkid=1", next.getStringExtra("url"));

        // the day's one free talk is taken: another one asks to come back tomorrow
        resetFastClick();
        AppHost.tap(rowOf(findText(root, "客户说再考虑考虑")));
        settle(1000);
        assertTrue(shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "每人每天可免费学习1条话术"));
        // A null result means the second tap started no activity; only the come-back-tomorrow
        // dialog appeared.
        assertEquals(null, shadowOf(result).getNextStartedActivity());
    }

    @Test
    public void aFreeSubscriptionIsDeletedFromTheBoughtTabByALongPress() {
        AppHost.signedIn("u1001");
        // The intent has no component; buildActivity adds HomePageActivity as the component.
        HomePageActivity home = open(HomePageActivity.class, new Intent().putExtra("upStep", "guidePage"));
        AppHost.tap(home.findViewById(R.id.tab_buy));
        settle(500);
        // The bought tab's fragment is found by its tag "tab2" after the tab_buy tap.
        View tab = home.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        View pager = tab.findViewById(R.id.viewPager);
        assertTrue(shows(pager, "重疾险讲解技巧"));
        // a paid course offers no delete
        View paid = rowOf(boughtTitle(pager, "重疾险讲解技巧"));
        // The row must be shown and laid out with a real size, so the long press acts on a row on
        // screen.
        assertTrue(paid.isShown() && paid.getWidth() > 0 && paid.getHeight() > 0);
        paid.performLongClick();
        // No popup after a long press on the paid course means that row offers no delete.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Switches the bought tab to its free-subscriptions list by tapping the parent of that
        // label.
        AppHost.tap((View) findText(tab, "免费订阅").getParent());
        settle(1000);
        View row = null;
        for (int i = 0; i < 50 && row == null; i++) {
            settle(100);
            TextView title = boughtTitle(pager, "保险销售的第一课");
            // rowOf is called only once a title is found, since climbing from null would throw.
            row = title == null ? null : rowOf(title);
        }
        assertNotNull(row);
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        row.performLongClick();
        android.widget.PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(findText(ask.getContentView(), "是否删除该课程"));
        AppHost.tap(ask.getContentView().findViewById(R.id.pop_hint_btn_confirm));
        settle(1000);
        // The delete removes the purchase row for course c2001 from the store, as well as the row
        // from the list.
        assertFalse(hasRow("purchases", "userid", "u1001", "courseid", "c2001"));
        assertEquals(null, boughtTitle(pager, "保险销售的第一课"));
    }

    /** The title of a row of the bought tab's lists. */
    private static TextView boughtTitle(View v, String text) {
        // Matches the whole text with equals, unlike lessonRow and findText, which match a
        // substring; a view with this id is assumed to be a TextView.
        if (v.getId() == R.id.buy_item_title && ((TextView) v).getText().toString().equals(text) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView row = boughtTitle(g.getChildAt(i), text);
                if (row != null) return row;
            }
        }
        return null;
    }

    private CourseRoomDetailActivity openRoom(String userId, String roomId, String title) {
        AppHost.signedIn(userId);
        CourseRoomDetailActivity room = open(CourseRoomDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseRoomDetailActivity.class).putExtra("courseroomid", roomId));
        // shows polls up to 10 000 ms, so the returned room has loaded at least its title.
        assertTrue(shows(room.getWindow().getDecorView(), title));
        return room;
    }

    private Activity searchResults(String keyword, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.CommonSearchResultActivity.class)
                .putExtra("keyword", keyword).putExtra("type", type);
        Activity result = open(com.dalronia.carrytreasure.activity.CommonSearchResultActivity.class, intent);
        // The 2000 ms settle gives the search request time to fill the result list before callers
        // look for rows.
        settle(2000);
        return result;
    }

    /** The view with that id that is on screen (list rows hide the blocks of other row types). */
    private static View shownWithId(View v, int id) {
        // Returns the first match in depth-first order, parent before children and children in
        // index order; null when nothing shown has the id.
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = shownWithId(g.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row that holds a view. */
    private static View rowOf(View v) {
        // Precondition: the view sits inside a RecyclerView; otherwise the climb runs past the top
        // of the view tree and fails.
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /* ===== helpers (as CourseTest's) ===== */

    private static void settle(long millis) {
        // AppHost moves time on by millis first, then up to one second of main-looper work runs,
        // so posted UI updates from the server replies are applied.
        AppHost.settle(millis);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static boolean hasRow(String table, String f1, String v1, String f2, String v2) {
        // The store picks the rows whose f1 equals v1; a row counts only if it also has f2 equal
        // to v2, and one such row is enough.
        for (JsonObject r : SalesServer.store().rows(table, f1, v1)) {
            if (r.has(f2) && v2.equals(r.get(f2).getAsString())) return true;
        }
        return false;
    }

    private static boolean shows(View v, String text) {
        // Polls up to 100 × 100 ms and returns as soon as the text appears; the final lookup gives
        // the result, so a miss costs about 10 000 ms.
        for (int i = 0; i < 100 && findText(v, text) == null; i++) {
            settle(100);
        }
        return findText(v, text) != null;
    }

    /** The title of a lesson row in a room's lesson list. */
    static TextView lessonRow(View v, String text) {
        // Substring match, but only on the lesson-title id, so other text views with the same
        // words are skipped.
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
        // Any TextView subclass counts, buttons and edit fields included; the first shown view
        // whose text contains the string wins, in depth-first order.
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
