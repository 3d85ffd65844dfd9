/*
 * Drives the app's lecturer-side and course screens under Robolectric against a local SalesServer,
 * checking both what the screens show and the rows the server's store keeps afterwards. The server
 * starts once for the class and is reset before every test, together with the app's static
 * last-tap flag, so each test begins from the seed data. Each test signs a user in through
 * AppHost, opens screens with open(), which records every controller so closeScreens can tear them
 * down newest first, then moves through the app with tap, tapItem and row. Because the app answers
 * asynchronously, steps are followed by settle, shows or a bounded polling loop before asserting.
 * A screen's result is handed back to the screen that asked for it by hand, through receiveResult.
 * The private helpers near the end (room, backstage, liveDetail, openIntroPage, createLive,
 * createSeries) are the shared ways into the lecturer's screens that many tests start from.
 */
package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.version4.DirectHomeNewActivity;
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity;
import com.dalronia.carrytreasure.activity.version5.MasterClassActivity;
import com.dalronia.carrytreasure.activity.version7.DownloadManageActivity;
import com.dalronia.carrytreasure.activity.version7.DownloadMultActivity;
import com.dalronia.carrytreasure.activity.zhibo.CreateDirectActivity;
import com.dalronia.carrytreasure.activity.zhibo.HallstestActivity;
import com.dalronia.carrytreasure.activity.zhibo.HallstestDetailActivity;
import com.dalronia.carrytreasure.activity.zhibo.KotlinDirectBackstageActivity;
import com.dalronia.carrytreasure.activity.zhibo.ZBSettingActivity;
import com.dalronia.carrytreasure.activity.zhibo.ZhiBoCreateSeriesActivity;
import com.dalronia.carrytreasure.activity.zhibo.ZhiBoSeriesSortActivity;
import com.dalronia.carrytreasure.activity.zhibo.ZhiboIntroduceActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import saleshelper.server.SalesServer;
import saleshelper.server.Store;

/**
 * The lecturer's side of courses (the lecturer's room and its backstage, creating and ending a
 * live, the live room as host, the room settings, a live's intro page and its price, coupons,
 * guests, background and voice, series), the master classes page, and choosing a course's
 * lessons to download. At the start command's size: a tap is on a view shown with a size,
 * after the screen's own list or scroll view has brought it into the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CourseHostTest {
    /**
     * Controllers of every activity opened through open(), in the order they were opened.
     * closeScreens walks this list backwards after each test and then clears it, so no screen
     * survives into the next test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Runs once before any test of the class; every test talks to this one server instance, and
     * freshData resets its data rather than restarting it.
     */
    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    /**
     * Runs once after all tests of the class, after every closeScreens has torn down its screens.
     */
    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    @Before
    public void freshData() {
        // Puts the store back to its seed rows, so rows one test creates, updates or deletes (a
        // new live, an ended live, a deleted series) are gone before the next test. Tests that
        // cite "(seed)" depend on this reset.
        SalesServer.reset();
        // the app drops a tap that comes fast after the last one; a test's clock starts anew, the
        // app's memory of the last tap (a static) does not
        try {
            // The flag is a private static, so it is reached by reflection and set with a null
            // target. A missing field or refused access is rethrown as AssertionError, so the
            // setup fails at once instead of a later tap being dropped without any message.
            java.lang.reflect.Field clicked = unnamed.ClickUtils.class.getDeclaredField("clicked");
            clicked.setAccessible(true);
            clicked.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void closeScreens() {
        // Reverse order, so the screen opened last, which sits on top of the others, is paused,
        // stopped and destroyed first.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            try {
                // pause, stop and destroy are chained on the controller; if the app has already
                // finished the activity, a lifecycle call may throw, and that screen is skipped.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        // Cleared so the next test's teardown starts from its own screens only.
        opened.clear();
    }

    /* ===== the lecturer's room ===== */

    @Test
    public void lecturerHomeGroupsRoomsSeriesAndLessons() {
        // u1001 is signed in but opens the room of t9002 through the personid extra, so the screen
        // shows someone else's room.
        AppHost.signedIn("u1001");
        Activity screen = open(DirectHomeNewActivity.class, new Intent().putExtra("personid", "t9002"));
        View root = screen.getWindow().getDecorView();
        // shows waits until the header text appears, which proves the room's data has arrived; the
        // visibility checks below would otherwise read the layout's initial state.
        assertTrue(shows(root, "专栏课（2）"));
        assertEquals("陈老师", text(screen, R.id.name_tv));
        // someone else's room: no create buttons, no backstage
        assertEquals(View.GONE, screen.findViewById(R.id.chaung_manage_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.direct_home_top_right1).getVisibility());
        RecyclerView list = screen.findViewById(R.id.recycleview);
        // row throws an AssertionError when no row matches, so the assertNotNull only guards
        // against a null return. With iconId 0 the whole row is returned.
        assertNotNull(row(list, "系列课（1）", 0));
        assertNotNull(row(list, "单节课（2）", 0));
        // hasText does not wait; shows has already waited for the load. findText only sees shown
        // views, and a RecyclerView only lays out the rows on screen, so this only covers the rows
        // laid out at this moment.
        assertFalse(hasText(root, "保险销售的第一课"));

        // The series row is tapped as a whole (iconId 0), which opens its detail page rather than
        // the lecturer's menu.
        tap(row(list, "重疾险进阶系列", 0));
        // getNextStartedActivity takes the intent out of the shadow's queue, so a second call
        // would return the next started activity or null.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity", next.getComponent().getClassName());
        assertEquals("s5001", next.getStringExtra("seriesid"));
    }

    /* ===== hosting: create a live, host it, end it ===== */

    @Test
    public void lecturerCreatesALiveHostsItAndEndsItFromTheRoom() {
        AppHost.signedIn("t9002");
        // createLive answers the intent that started the live's page; its liveid extra is the new
        // course's key in the store's courses and liveIntros rows.
        Intent detail = createLive("开门红早会直播", "开门红的三个动作：早会、拜访、复盘");
        String liveId = detail.getStringExtra("liveid");
        JsonObject course = SalesServer.store().find("courses", "courseid", liveId);
        assertEquals("开门红早会直播", Store.text(course, "title"));
        // createLive never opens the price settings, so the new live is kept as free.
        assertEquals("Y", Store.text(course, "isfree"));
        assertEquals("t9002", Store.text(SalesServer.store().find("liveIntros", "courseid", liveId), "personid"));

        // the live's page leads the lecturer into the live room as its host
        Activity page = open(LiveDetailActivity.class, detail);
        assertTrue(shows(page.getWindow().getDecorView(), "开门红早会直播"));
        tap(page.findViewById(R.id.ll_intro_btn));
        // The host's room starts only after the server answers, so waitForActivity polls for it;
        // if it never starts, the failure message names the latest toast.
        Intent roomIntent = waitForActivity(page, com.dalronia.carrytreasure.activity.zhibo.MasterLectureActivity.class);
        Activity room = open(com.dalronia.carrytreasure.activity.zhibo.MasterLectureActivity.class, roomIntent);
        assertTrue(shows(room.getWindow().getDecorView(), "开门红早会直播"));
        assertTrue(room.findViewById(R.id.ll_master_input).isShown());
        // the content goes to the room's IM group first; with no IM user it is not sent
        ((EditText) room.findViewById(R.id.et_input_content)).setText("各位早上好");
        tap(room.findViewById(R.id.tv_input_send));
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());

        // the lecturer's room lists it first among the lessons, and its menu ends it
        Activity home = open(DirectHomeNewActivity.class, new Intent());
        assertTrue(shows(home.getWindow().getDecorView(), "专栏课（2）"));
        RecyclerView list = home.findViewById(R.id.recycleview);
        // Two seed lessons plus the live created above make three.
        assertNotNull(row(list, "单节课（3）", 0));
        // With R.id.fenzu, row returns that lesson row's menu icon instead of the row, so the tap
        // opens the lesson menu dialog.
        tap(row(list, "开门红早会直播", R.id.fenzu));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.operation2));
        // Polls up to 100 rounds of settle(100) until the success toast shows. The assert after it
        // then reports the latest toast if the loop ran out. The same pattern recurs throughout
        // the file.
        for (int i = 0; i < 100 && !"结束直播成功".equals(ShadowToast.getTextOfLatestToast()); i++) settle(100);
        assertEquals("结束直播成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", Store.text(SalesServer.store().find("liveIntros", "courseid", liveId), "isover"));
        // an ended live has no "end" in its menu any more
        tap(row(list, "开门红早会直播", R.id.fenzu));
        // The second tap opened a new menu dialog, so getLatestDialog now returns that one and not
        // the first menu.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.operation2).isShown());
    }

    @Test
    public void aUserWhoIsNoLecturerIsAskedToVerifyBeforeCreatingALive() {
        AppHost.signedIn("u1001");
        Activity home = open(DirectHomeNewActivity.class, new Intent());
        // the room's header (a row of its list) shows once the room has loaded
        View manage = home.findViewById(R.id.chaung_manage_layout);
        // The loop waits for three things: the header view to exist (it is part of a list row, so
        // it is null until the list is built), for it to be shown, and for the create button to be
        // enabled. manage is looked up again each round because the row may be rebuilt when data
        // arrives.
        for (int i = 0; i < 100 && (manage == null || !manage.isShown() || !home.findViewById(R.id.live_button).isEnabled()); i++) {
            settle(100);
            manage = home.findViewById(R.id.chaung_manage_layout);
        }
        assertEquals(View.VISIBLE, manage.getVisibility());
        tap(home.findViewById(R.id.live_button));
        // No activity started: for a user who is not a lecturer, the tap opens a popup instead.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // A PopupWindow is not a Dialog, so it is fetched through the application's shadow rather
        // than ShadowDialog.
        android.widget.PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(ask);
        assertNotNull(findText(ask.getContentView(), "创建直播需要实名认证"));
        // findText returns the TextView holding the text; the tap goes to that view inside the
        // popup's content.
        tap(findText(ask.getContentView(), "去认证"));
        assertEquals("com.dalronia.carrytreasure.activity.AttesteActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /* ===== the backstage ===== */

    @Test
    public void lecturerOpensTheBackstageFromTheRoomAndSeesWhoListened() {
        AppHost.signedIn("t9002");
        // backstage() opens the room, taps its top-right entry and waits until the backstage
        // entries are enabled.
        Activity backstage = backstage();
        // c2002 has in-class tests: their entry shows
        assertTrue(backstage.findViewById(R.id.suitangceshi).isShown());
        tap(backstage.findViewById(R.id.shujutongji));
        Intent stats = shadowOf(backstage).getNextStartedActivity();
        assertEquals(HallstestActivity.class.getName(), stats.getComponent().getClassName());

        // u1001 heard 120 s of c2002's lesson (seed)
        Activity screen = open(HallstestActivity.class, stats);
        View root = screen.getWindow().getDecorView();
        assertTrue(shows(root, "重疾险讲解技巧"));
        // One listener in the seed, so the header count is 1.
        assertEquals("1", text(screen, R.id.person_num));
        // The seed's 120 s shows as minutes and seconds: 120 = 2 × 60 + 0, so "2分0秒".
        assertEquals("2分0秒", text(screen, R.id.item_time_length));
        // itemOf climbs from the text to the child of the RecyclerView, so the hasText checks
        // below look only inside that one course's row.
        View row = itemOf(findText(root, "重疾险讲解技巧"));
        assertTrue(hasText(row, "听课人数:1人"));
        assertTrue(hasText(row, "全部听完:0人"));
        assertTrue(hasText(row, "听课时长:2分0秒"));
        // The other course's row is found the same way; no one listened to it, so its count is 0.
        assertTrue(hasText(itemOf(findText(root, "年金险配置要点")), "听课人数:0人"));

        // one course's listeners
        tap(row);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HallstestDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity listeners = open(HallstestDetailActivity.class, detail);
        assertTrue(shows(listeners.getWindow().getDecorView(), "张晓明"));
        assertTrue(hasText(itemOf(findText(listeners.getWindow().getDecorView(), "张晓明")), "已听2分0秒"));
        assertEquals("0", text(listeners, R.id.finish_num));
    }

    @Test
    public void lecturerSeesWhoAnsweredTheInClassTests() {
        AppHost.signedIn("t9002");
        Activity backstage = backstage();
        tap(backstage.findViewById(R.id.suitangceshi));
        // The in-class tests entry also starts HallstestActivity, with its own intent. That intent
        // is passed straight to open() without checking its class.
        Activity tests = open(HallstestActivity.class, shadowOf(backstage).getNextStartedActivity());
        View root = tests.getWindow().getDecorView();
        assertTrue(shows(root, "重疾险讲解技巧"));
        // u1002 answered both questions of c2002 right (seed)
        View row = itemOf(findText(root, "重疾险讲解技巧"));
        assertTrue(hasText(row, "答题人数:1人"));
        assertTrue(hasText(row, "全部答对:1人"));
        tap(row);
        Activity answers = open(HallstestDetailActivity.class, shadowOf(tests).getNextStartedActivity());
        View list = answers.getWindow().getDecorView();
        assertTrue(shows(list, "李雪"));
        View person = itemOf(findText(list, "李雪"));
        // "2/2" matches the seed comment above: two questions, both answered right.
        assertTrue(hasText(person, "答题2/2"));
        assertTrue(hasText(person, "全部正确"));
    }

    @Test
    public void lecturerListsTheLivesTheyGiveFromTheBackstage() {
        AppHost.signedIn("t9002");
        Activity backstage = backstage();
        tap(backstage.findViewById(R.id.wojiangdeke));
        // The intent is passed on without a class check; the screen's title is asserted instead.
        Activity lives = open(com.dalronia.carrytreasure.activity.version4.DirectMoreActivity.class, shadowOf(backstage).getNextStartedActivity());
        View root = lives.getWindow().getDecorView();
        assertEquals("我讲的课", text(lives, R.id.title_tv));
        // shows waits for the list to load; the later checks use hasText, which does not wait,
        // because the list is already filled.
        assertTrue(shows(root, "年金险配置要点"));
        assertTrue(hasText(root, "重疾险讲解技巧"));
        assertFalse(hasText(root, "保险销售的第一课"));
    }

    /* ===== the room settings (直播间设置) ===== */

    @Test
    public void lecturerReachesTheRoomSettingsOfTheirLatestLiveFromTheBackstage() {
        AppHost.signedIn("t9002");
        Activity backstage = backstage();
        // The room settings entry opens ZBSettingActivity for the lecturer's latest live, whose id
        // travels in the liveid extra.
        tap(backstage.findViewById(R.id.zhibojian_setting));
        Intent next = shadowOf(backstage).getNextStartedActivity();
        assertEquals(ZBSettingActivity.class.getName(), next.getComponent().getClassName());
        // c2004 is the lecturer's latest live (over)
        assertEquals("c2004", next.getStringExtra("liveid"));

        Activity screen = open(ZBSettingActivity.class, next);
        View root = screen.getWindow().getDecorView();
        // The message argument is the store's record of calls, so a failure shows which requests
        // the screen made.
        assertTrue(SalesServer.store().calls().toString(), shows(root, "主讲人"));
        assertEquals("陈老师", text(screen, R.id.zhibotitle));
        // The settings tiles sit in an AbsListView, so they are tapped with tapItem by their text
        // rather than with tap.
        AbsListView grid = screen.findViewById(R.id.operator_grid);
        assertTrue(hasText(grid, "已结束"));
        // an ended live takes no new guests
        assertFalse(screen.findViewById(R.id.invite_member).isShown());

        // hiding the content times is kept for the live
        tapItem(grid, "显示内容时间");
        // The tile's label flips only after the server answers, so the loop waits for the new
        // label before the store is checked.
        for (int i = 0; i < 100 && !hasText(grid, "隐藏内容时间"); i++) settle(100);
        assertTrue(hasText(grid, "隐藏内容时间"));
        // The store keeps the choice as "0" in ifshowtime for c2004.
        assertEquals("0", Store.text(SalesServer.store().find("liveIntros", "courseid", "c2004"), "ifshowtime"));

        // the intro: the live's page, told it was opened from the room settings
        tapItem(grid, "直播介绍");
        Intent intro = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("c2004", intro.getStringExtra("liveid"));
        // The type extra "zb" marks the live's page as opened from the room settings.
        assertEquals("zb", intro.getStringExtra("type"));
    }

    @Test
    public void lecturerInvitesAGuestToANewLiveAndCannotEndItWithoutIm() {
        AppHost.signedIn("t9002");
        // The new live becomes the lecturer's latest, so the room settings opened below belong to
        // it, not to c2004.
        String liveId = createLive("增员说明会", "增员说明会的流程").getStringExtra("liveid");
        Activity backstage = backstage();
        tap(backstage.findViewById(R.id.zhibojian_setting));
        Intent next = shadowOf(backstage).getNextStartedActivity();
        assertEquals(liveId, next.getStringExtra("liveid"));
        Activity settings = open(ZBSettingActivity.class, next);
        // Waits for the settings to load before tapping the invite entry, which is only shown for
        // a live that has not ended.
        assertTrue(shows(settings.getWindow().getDecorView(), "主讲人"));

        tap(settings.findViewById(R.id.invite_member));
        Intent inviteIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.InviteGuestActivity.class.getName(), inviteIntent.getComponent().getClassName());
        Activity invite = open(com.dalronia.carrytreasure.activity.zhibo.InviteGuestActivity.class, inviteIntent);
        // The list of past guests is searched on its own, so a name elsewhere on the screen cannot
        // match.
        View history = invite.findViewById(R.id.invite_history_list);
        // the guest of the lecturer's other live, to be invited again with a role
        assertTrue(shows(history, "李雪"));
        tap(itemOf(findText(history, "李雪")));
        android.widget.PopupWindow roles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View role = findText(roles.getContentView(), "主持人");
        while (((View) role.getParent()).getId() != R.id.list) role = (View) role.getParent();
        tap(role);
        for (int i = 0; i < 100 && !"邀请成功".equals(ShadowToast.getTextOfLatestToast()); i++) settle(100);
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        // The role picked is kept in personmemo of the new liveGuests row for this live.
        assertEquals("主持人", Store.text(SalesServer.store().find("liveGuests", "liveid", liveId), "personmemo"));
        // The invited guest then shows in the list of this live's guests together with the role.
        assertTrue(shows(invite.findViewById(R.id.invite_guest_list), "主持人"));

        // a new guest is invited by a link to share
        tap(invite.findViewById(R.id.invite_new_guest));
        // The tip screen is opened straight from the next started intent, without checking its
        // class.
        Activity tip = open(com.dalronia.carrytreasure.activity.zhibo.InviteGuestTipActivity.class, shadowOf(invite).getNextStartedActivity());
        tap(tip.findViewById(R.id.invite_button));
        // Waits up to 50 rounds for any dialog to be showing after the invite button; only that it
        // shows is checked.
        for (int i = 0; i < 50 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) settle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // ending the live asks first; "cancel" keeps it running
        AbsListView grid = settings.findViewById(R.id.operator_grid);
        tapItem(grid, "结束直播");
        // The end-live question is a PopupWindow, fetched again after each tap because each tap
        // opens a new one.
        android.widget.PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(ask.isShowing());
        assertEquals("确认要结束直播？", ((TextView) ask.getContentView().findViewById(R.id.pop_hint_msg_content)).getText().toString());
        tap(ask.getContentView().findViewById(R.id.tip_cancel));
        // Cancel closes the popup; the live stays as it was.
        assertFalse(ask.isShowing());
        tapItem(grid, "结束直播");
        // The second tap opened a new popup, so it is fetched again before confirming.
        android.widget.PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // "confirm" sends the end through IM first; with no IM user the live is not ended
        tap(confirm.getContentView().findViewById(R.id.tip_confirm));
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        // isover stays "N", because the end failed before reaching the store.
        assertEquals("N", Store.text(SalesServer.store().find("liveIntros", "courseid", liveId), "isover"));
    }

    /* ===== hosting: series ===== */

    @Test
    public void lecturerCreatesASeriesAndMovesALessonIntoIt() {
        AppHost.signedIn("t9002");
        // createSeries answers the new series' id from the started detail page's seriesid extra.
        String seriesId = createSeries("增员面谈三部曲", "约访、面谈、促成，三讲带你增员");
        JsonObject series = SalesServer.store().find("series", "seriesid", seriesId);
        assertEquals("增员面谈三部曲", Store.text(series, "title"));
        assertEquals("t9002", Store.text(series, "personid"));
        assertEquals("约访、面谈、促成，三讲带你增员", Store.text(series, "intro"));

        // the lesson c2004, in the series s5001, moves into the new one
        Activity home = room();
        // The menu icon of the lesson c2004's row; operation1 in its dialog leads to moving it
        // into a series.
        tap(row(home.findViewById(R.id.recycleview), "年金险配置要点", R.id.fenzu));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.operation1));
        Activity screen = open(com.dalronia.carrytreasure.activity.zhibo.DirectMoveActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("移入系列课", text(screen, R.id.title_tv));
        View list = screen.findViewById(R.id.direct_move_list);
        assertTrue(shows(list, "增员面谈三部曲"));
        // the series it is in already is refused
        tap(itemOf(findText(list, "重疾险进阶系列")));
        // The refusal is checked first, while it is the latest toast; the good choice next would
        // replace it.
        for (int i = 0; i < 50 && !"该课程已在此系列课中".equals(ShadowToast.getTextOfLatestToast()); i++) settle(100);
        assertEquals("该课程已在此系列课中", ShadowToast.getTextOfLatestToast());
        tap(itemOf(findText(list, "增员面谈三部曲")));
        // The screen finishes when the move succeeds, so the loop waits for isFinishing and only
        // then reads the toast.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertEquals("移入系列课成功", ShadowToast.getTextOfLatestToast());
        assertEquals(seriesId, Store.text(SalesServer.store().find("seriesLessons", "courseid", "c2004"), "seriesid"));
        // s5001 keeps one lesson link (c2002) after c2004 left it.
        assertEquals(1, SalesServer.store().rows("seriesLessons", "seriesid", "s5001").size());
    }

    @Test
    public void lecturerRenamesTheirSeriesFromItsPage() {
        AppHost.signedIn("t9002");
        Activity home = room();
        // iconId 0 returns the whole row, so the tap opens the series page, not the menu.
        tap(row(home.findViewById(R.id.recycleview), "重疾险进阶系列", 0));
        Activity page = open(com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class, shadowOf(home).getNextStartedActivity());
        assertTrue(shows(page.getWindow().getDecorView(), "重疾险进阶系列"));
        // The edit entry on the series page opens the same create screen, in edit mode.
        tap(page.findViewById(R.id.layout_intro_series_edit));
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(ZhiBoCreateSeriesActivity.class.getName(), edit.getComponent().getClassName());
        Activity screen = open(ZhiBoCreateSeriesActivity.class, edit);
        assertEquals("编辑系列课", text(screen, R.id.tv_b_title));
        // The name row is a custom ItemView; getContent answers the value it currently shows.
        assertEquals("重疾险进阶系列", ((com.dalronia.carrytreasure.view.ItemView) screen.findViewById(R.id.itemview_series_name)).getContent());
        // typeInSheet taps the row, types into the sheet's shown EditText and sends it.
        typeInSheet(screen.findViewById(R.id.itemview_series_name), "重疾险进阶精讲");
        tap(screen.findViewById(R.id.tv_b_submit));
        // Waits for the edit screen to finish, which it does after the server accepts the save.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject series = SalesServer.store().find("series", "seriesid", "s5001");
        assertEquals("重疾险进阶精讲", Store.text(series, "title"));
        // the price it had stays
        assertEquals("199", Store.text(series, "price"));
        assertEquals("99", Store.text(series, "nowprice"));
    }

    @Test
    public void lecturerDragsALessonUpAndTheSeriesKeepsTheNewOrder() {
        AppHost.signedIn("t9002");
        Activity home = room();
        // Here the series row's menu icon is tapped; operation4 in that menu leads to the lesson
        // sort screen.
        tap(row(home.findViewById(R.id.recycleview), "重疾险进阶系列", R.id.fenzu));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.operation4));
        Intent sort = shadowOf(home).getNextStartedActivity();
        // open answers the concrete type, so the test can reach the screen's touchCallback field.
        ZhiBoSeriesSortActivity screen = open(ZhiBoSeriesSortActivity.class, sort);
        assertTrue(shows(screen.getWindow().getDecorView(), "重疾险讲解技巧"));
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Two lessons in s5001 before the drag; the order assertions below put c2002 first and
        // c2004 second at this point.
        assertEquals(2, list.getAdapter().getItemCount());
        // the second lesson dragged above the first (the move the drag helper reports)
        assertTrue(screen.touchCallback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0)));
        tap(screen.findViewById(R.id.save_text));
        // A fixed wait instead of polling, long enough for the save request and the finish.
        settle(2000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        @SuppressWarnings("unchecked")
        List<com.dalronia.carrytreasure.bean.Community.ZhiBoInfo> back = (List<com.dalronia.carrytreasure.bean.Community.ZhiBoInfo>)
                shadowOf(screen).getResultIntent().getSerializableExtra("list");
        assertEquals("c2004", back.get(0).getLiveuid());
        // the series now lists c2004 first
        List<String> order = new ArrayList<>();
        List<JsonObject> links = SalesServer.store().rows("seriesLessons", "seriesid", "s5001");
        // Rows are sorted by sortweight compared as strings, then their course ids are read in
        // that order.
        links.sort((a, b) -> Store.text(a, "sortweight").compareTo(Store.text(b, "sortweight")));
        for (JsonObject link : links) order.add(Store.text(link, "courseid"));
        assertEquals(java.util.Arrays.asList("c2004", "c2002"), order);
    }

    @Test
    public void lecturerMakesALessonOfTheirSeriesFreeOnItsOwn() {
        AppHost.signedIn("t9002");
        Activity home = room();
        tap(row(home.findViewById(R.id.recycleview), "重疾险进阶系列", 0));
        Activity page = open(com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class, shadowOf(home).getNextStartedActivity());
        assertTrue(shows(page.getWindow().getDecorView(), "重疾险进阶系列"));
        // Switches the page's pager to the lesson list; settle(300) lets the page switch and load.
        tap(page.findViewById(R.id.courselist));
        settle(300);
        // itemOf stops just below the first RecyclerView ancestor, so that row's parent is the
        // lesson list itself.
        RecyclerView lessons = (RecyclerView) itemOf(findText(page.findViewById(R.id.viewpager), "重疾险讲解技巧")).getParent();
        // the lesson menu offers 单节免费, off until the lecturer turns it on
        tap(row(lessons, "重疾险讲解技巧", R.id.fenzu));
        Dialog menu = ShadowDialog.getLatestDialog();
        // The free switch is part of the lesson menu only on the lecturer's own series.
        assertTrue(menu.findViewById(R.id.operation0_layout).isShown());
        tap(menu.findViewById(R.id.operation0_img));
        // Waits for the confirmation toast, which comes after the server stores singlefree.
        for (int i = 0; i < 100 && !"单节免费已开启".equals(ShadowToast.getTextOfLatestToast()); i++) settle(100);
        assertEquals("单节免费已开启", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", Store.text(SalesServer.store().find("seriesLessons", "courseid", "c2002"), "singlefree"));

        // a user who bought neither the lesson nor the series now enters it from its page
        AppHost.signedIn("u1003");
        Activity lesson = open(LiveDetailActivity.class, new Intent().putExtra("liveid", "c2002"));
        assertTrue(shows(lesson.getWindow().getDecorView(), "重疾险讲解技巧"));
        tap(lesson.findViewById(R.id.tv_intro_live_buy));
        // waitForActivity throws with the latest toast if the player is never started, so this
        // line is the check itself.
        waitForActivity(lesson, com.dalronia.carrytreasure.activity.zhibo.LivePlayerActivity.class);
    }

    @Test
    public void lecturerAnswersACommentOnTheirSeriesAndTheAnswerShowsUnderIt() {
        AppHost.signedIn("t9002");
        Activity home = room();
        tap(row(home.findViewById(R.id.recycleview), "重疾险进阶系列", 0));
        Activity page = open(com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class, shadowOf(home).getNextStartedActivity());
        tap(page.findViewById(R.id.usercomment));
        assertTrue(shows(page.findViewById(R.id.viewpager), "理赔那一讲能不能多讲些案例？"));
        // The comments list is the RecyclerView that holds the comment's row, found through
        // itemOf.
        RecyclerView comments = (RecyclerView) itemOf(findText(page.findViewById(R.id.viewpager), "理赔那一讲能不能多讲些案例？")).getParent();
        // reply_comment is the reply icon inside that comment's row.
        tap(row(comments, "理赔那一讲能不能多讲些案例？", R.id.reply_comment));
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.edt)).setText("下周加一讲理赔案例");
        tap(box.findViewById(R.id.tv_send));
        for (int i = 0; i < 100 && !"回复成功".equals(ShadowToast.getTextOfLatestToast()); i++) settle(100);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // The reply is stored against cm002, the seed comment the test answered.
        assertEquals("下周加一讲理赔案例", Store.text(SalesServer.store().find("commentReplies", "commentid", "cm002"), "msg"));

        // the reply's event reloads the page's comments: the answer shows under the comment
        for (int i = 0; i < 100 && !shows(page.findViewById(R.id.viewpager), "下周加一讲理赔案例"); i++) settle(100);
        assertTrue(shows(page.findViewById(R.id.viewpager), "下周加一讲理赔案例"));
    }

    @Test
    public void aBuyersCommentOnASeriesIsKeptListedAndAnsweredByItsLecturer() {
        // u1002 bought the series: its comment page has the box to write one
        AppHost.signedIn("u1002");
        // Opened directly with a seriesid extra instead of through a room, since the buyer has no
        // room of their own.
        Activity page = open(com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class, new Intent().putExtra("seriesid", "s5001"));
        assertTrue(shows(page.getWindow().getDecorView(), "重疾险进阶系列"));
        tap(page.findViewById(R.id.usercomment));
        // write_player_comment is the box a buyer gets on the comment page.
        tap(page.findViewById(R.id.write_player_comment));
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.edt)).setText("第二讲的案例很有用");
        tap(box.findViewById(R.id.tv_send));
        assertTrue(shows(page.findViewById(R.id.viewpager), "第二讲的案例很有用"));
        // The stored comment is found by its text; its seriesid and userid tie it to the series
        // and the buyer.
        JsonObject kept = SalesServer.store().find("courseComments", "ccontent", "第二讲的案例很有用");
        assertEquals("s5001", Store.text(kept, "seriesid"));
        assertEquals("u1002", Store.text(kept, "userid"));

        // the lecturer answers it on the series' page
        AppHost.signedIn("t9002");
        Activity mine = open(com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class, new Intent().putExtra("seriesid", "s5001"));
        tap(mine.findViewById(R.id.usercomment));
        assertTrue(shows(mine.findViewById(R.id.viewpager), "第二讲的案例很有用"));
        RecyclerView comments = (RecyclerView) itemOf(findText(mine.findViewById(R.id.viewpager), "第二讲的案例很有用")).getParent();
        tap(row(comments, "第二讲的案例很有用", R.id.reply_comment));
        Dialog answer = ShadowDialog.getLatestDialog();
        ((EditText) answer.findViewById(R.id.edt)).setText("谢谢，下一讲再加案例");
        tap(answer.findViewById(R.id.tv_send));
        assertTrue(shows(mine.findViewById(R.id.viewpager), "谢谢，下一讲再加案例"));
        // The reply's commentid must equal the id the store gave the buyer's comment, which links
        // the two rows.
        assertEquals(Store.text(kept, "commentid"), Store.text(SalesServer.store().find("commentReplies", "msg", "谢谢，下一讲再加案例"), "commentid"));
    }

    @Test
    public void lecturerDeletesASeriesFromTheirRoom() {
        AppHost.signedIn("t9002");
        Activity home = room();
        RecyclerView list = home.findViewById(R.id.recycleview);
        tap(row(list, "重疾险进阶系列", R.id.fenzu));
        // operation6 in the series menu deletes the series.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.operation6));
        for (int i = 0; i < 100 && !"删除成功".equals(ShadowToast.getTextOfLatestToast()); i++) settle(100);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, SalesServer.store().find("series", "seriesid", "s5001"));
        // Deleting a series also leaves no lesson links to it.
        assertEquals(0, SalesServer.store().rows("seriesLessons", "seriesid", "s5001").size());
        // The room's list has been reloaded without the series; hasText looks at the rows laid out
        // now.
        assertFalse(hasText(list, "重疾险进阶系列"));
    }

    /* ===== hosting: a live's intro page ===== */

    @Test
    public void lecturerEditsTheLivesIntroPageAndItShowsAgain() {
        AppHost.signedIn("t9002");
        // liveDetail opens the lesson's page from the lecturer's room and waits for its title.
        Activity detail = liveDetail("年金险配置要点");
        View page = detail.getWindow().getDecorView();
        tap(detail.findViewById(R.id.tv_intro_edit));
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(ZhiBoCreateSeriesActivity.class.getName(), edit.getComponent().getClassName());

        Activity screen = open(ZhiBoCreateSeriesActivity.class, edit);
        assertEquals("编辑介绍页", text(screen, R.id.tv_b_title));
        // the title, in the input sheet
        tap(screen.findViewById(R.id.itemview_series_name));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // visibleEdit picks the first shown EditText of the sheet, so the layout's own id for the
        // field is not needed.
        visibleEdit(sheet.getWindow().getDecorView()).setText("年金险配置三步走");
        tap(sheet.findViewById(R.id.tv_dialog_send));
        // the outline, saved from its own screen
        tap(screen.findViewById(R.id.itemview_edit_zhibo_intro));
        Intent outlineIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZhiboIntroduceActivity.class.getName(), outlineIntent.getComponent().getClassName());
        Activity outline = open(ZhiboIntroduceActivity.class, outlineIntent);
        settle(200);
        // firstOfClass answers the first EditText in depth-first order, which is the first text
        // block of the outline.
        EditText first = (EditText) firstOfClass(outline.findViewById(R.id.rv_intro_bg), EditText.class);
        // Focused first, as a user's typing would be, before its text is set.
        first.requestFocus();
        first.setText("养老、教育、传承：年金险的三种用法");
        tap(outline.findViewById(R.id.tv_right));
        for (int i = 0; i < 100 && !outline.isFinishing(); i++) settle(100);
        // The message argument is the latest toast, which tells why the outline screen did not
        // finish.
        assertTrue(ShadowToast.getTextOfLatestToast(), outline.isFinishing());
        // Separately built activities do not pass results to each other, so the outline's result
        // intent is handed to the edit screen with the same request intent it started.
        shadowOf(screen).receiveResult(outlineIntent, Activity.RESULT_OK, shadowOf(outline).getResultIntent());

        tap(screen.findViewById(R.id.tv_b_submit));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("年金险配置三步走", Store.text(SalesServer.store().find("courses", "courseid", "c2004"), "title"));
        // the detail page reloads and shows the edited page
        assertTrue(shows(page, "年金险配置三步走"));
        assertTrue(shows(page, "养老、教育、传承：年金险的三种用法"));
    }

    @Test
    public void lecturerChangesThePriceOfAPaidLive() {
        AppHost.signedIn("t9002");
        Activity screen = openIntroPage("年金险配置要点");
        // a paid live on its own: price, coupons and distribution are offered
        assertTrue(screen.findViewById(R.id.itemview_edit_coupon).isShown());
        tap(screen.findViewById(R.id.itemview_edit_price));
        Intent chargeIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.SettingChargeActivity.class.getName(), chargeIntent.getComponent().getClassName());
        Activity charge = open(com.dalronia.carrytreasure.activity.zhibo.SettingChargeActivity.class, chargeIntent);
        ((EditText) charge.findViewById(R.id.activity_setting_input_money)).setText("79");
        ((EditText) charge.findViewById(R.id.activity_setting_less_money)).setText("89");
        tap(charge.findViewById(R.id.btn_confirm));
        assertEquals("请输入比固定收费低的金额", ShadowToast.getTextOfLatestToast());
        ((EditText) charge.findViewById(R.id.activity_setting_less_money)).setText("39");
        tap(charge.findViewById(R.id.btn_confirm));
        assertTrue(charge.isFinishing());
        // Hands the price result back to the intro page, which then sends both prices on submit.
        shadowOf(screen).receiveResult(chargeIntent, Activity.RESULT_OK, shadowOf(charge).getResultIntent());

        tap(screen.findViewById(R.id.tv_b_submit));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject course = SalesServer.store().find("courses", "courseid", "c2004");
        // The fixed price goes to price, the lower one to nowprice.
        assertEquals("79", Store.text(course, "price"));
        assertEquals("39", Store.text(course, "nowprice"));
    }

    @Test
    public void lecturerGivesAPaidLiveASpecialPriceUntilATimeAndItsCouponsAreAtThatPrice() {
        AppHost.signedIn("t9002");
        Activity screen = openIntroPage("年金险配置要点");
        tap(screen.findViewById(R.id.itemview_edit_price));
        Intent chargeIntent = shadowOf(screen).getNextStartedActivity();
        Activity charge = open(com.dalronia.carrytreasure.activity.zhibo.SettingChargeActivity.class, chargeIntent);
        ((EditText) charge.findViewById(R.id.activity_setting_input_money)).setText("79");
        ((EditText) charge.findViewById(R.id.activity_setting_less_money)).setText("39");
        // not for good: until a time of the next days, turned to on the picker
        tap(charge.findViewById(R.id.activity_setting_forever));
        // Opens the end-time picker, which is enabled once the price is not for good.
        tap(charge.findViewById(R.id.activity_setting_time_layout));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Collects every NumberPicker of the picker dialog, in depth-first order of the view tree.
        List<android.widget.NumberPicker> columns = new ArrayList<>();
        collect(picker, android.widget.NumberPicker.class, columns);
        for (android.widget.NumberPicker c : columns) {
            // Picks the first shown column not yet at its maximum and moves it to the maximum.
            // NumberPicker.setValue does not call the value listener, so the listener is called by
            // hand to make the dialog see the change. Only one column is changed.
            if (c.isShown() && c.getValue() < c.getMaxValue()) {
                int old = c.getValue();
                c.setValue(c.getMaxValue());
                shadowOf(c).getOnValueChangeListener().onValueChange(c, old, c.getMaxValue());
                break;
            }
        }
        // Confirming the picker writes the chosen end time back to the price screen.
        tap(findText(picker, "确定"));
        tap(charge.findViewById(R.id.btn_confirm));
        // The message argument is the latest toast, which shows why the price screen did not
        // finish.
        assertTrue(ShadowToast.getTextOfLatestToast(), charge.isFinishing());
        shadowOf(screen).receiveResult(chargeIntent, Activity.RESULT_OK, shadowOf(charge).getResultIntent());
        tap(screen.findViewById(R.id.tv_b_submit));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // allspecial "N" is what the store keeps when the lower price is not for good.
        assertEquals("N", Store.text(SalesServer.store().find("liveIntros", "courseid", "c2004"), "allspecial"));

        // the page again: while the special price lasts, its coupons are bounded by it
        Activity again = openIntroPage("年金险配置要点");
        tap(again.findViewById(R.id.itemview_edit_coupon));
        Intent coupons = shadowOf(again).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.CouponSettingActivity.class.getName(), coupons.getComponent().getClassName());
        // The coupon screen is started with the lower price 39 as its money extra, which bounds
        // the coupons.
        assertEquals("39", coupons.getStringExtra("money"));
    }

    /**
     * Adds v and every view below it that is an instance of type to out, in depth-first pre-order;
     * views that are not a ViewGroup end the descent.
     */
    private static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    @Test
    public void lecturerSetsADistributionShareThatTheIntroPageShowsAgain() {
        AppHost.signedIn("t9002");
        Activity screen = openIntroPage("年金险配置要点");
        // No share set yet for c2004, so the row shows empty content.
        assertEquals("", ((com.dalronia.carrytreasure.view.ItemView) screen.findViewById(R.id.itemview_edit_distribution)).getContent());
        tap(screen.findViewById(R.id.itemview_edit_distribution));
        Intent shareIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.SettingDistributionActivity.class.getName(), shareIntent.getComponent().getClassName());
        Activity share = open(com.dalronia.carrytreasure.activity.zhibo.SettingDistributionActivity.class, shareIntent);
        // Turns distribution on, which makes the share field usable.
        tap(share.findViewById(R.id.setting_money_fenxiaobtn));
        ((EditText) share.findViewById(R.id.activity_setting_less_bili)).setText("15");
        tap(share.findViewById(R.id.btn_confirm));
        // The share screen's result is handed back by hand, as for the other settings screens.
        shadowOf(screen).receiveResult(shareIntent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        // The intro page shows the share it got back as "15%" before anything is saved.
        assertEquals("15%", ((com.dalronia.carrytreasure.view.ItemView) screen.findViewById(R.id.itemview_edit_distribution)).getContent());

        tap(screen.findViewById(R.id.tv_b_submit));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", Store.text(SalesServer.store().find("liveIntros", "courseid", "c2004"), "isdistribution"));
        Activity again = openIntroPage("年金险配置要点");
        // Reopened from the server, the page shows the same share, so it was kept.
        assertEquals("15%", ((com.dalronia.carrytreasure.view.ItemView) again.findViewById(R.id.itemview_edit_distribution)).getContent());
    }

    @Test
    public void lecturerMakesCouponsForAPaidLiveAndSeesThemInTheBackstage() {
        AppHost.signedIn("t9002");
        Activity page = openIntroPage("年金险配置要点");
        tap(page.findViewById(R.id.itemview_edit_coupon));
        Intent couponsIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.CouponSettingActivity.class.getName(), couponsIntent.getComponent().getClassName());
        Activity coupons = open(com.dalronia.carrytreasure.activity.zhibo.CouponSettingActivity.class, couponsIntent);
        // A fixed wait for the live's coupon list to load before adding one.
        settle(1000);
        tap(coupons.findViewById(R.id.setting_btn));
        Intent addIntent = shadowOf(coupons).getNextStartedActivity();
        Activity add = open(com.dalronia.carrytreasure.activity.zhibo.DiscountSettingActivity.class, addIntent);
        assertEquals("单节课优惠券设置", text(add, R.id.tv_title_center));
        // the amount (at most the live's price, 29) and how many
        typeInSheet(add.findViewById(R.id.itemview_discount_price), "30");
        typeInSheet(add.findViewById(R.id.itemview_discount_number), "20");
        tap(add.findViewById(R.id.tv_discount_create));
        // 30 is above the live's 29, so creation is refused.
        assertEquals("优惠金额不能大于课程金额", ShadowToast.getTextOfLatestToast());
        // typeInSheet reopens the same amount row and replaces 30 with 10, below 29.
        typeInSheet(add.findViewById(R.id.itemview_discount_price), "10");
        tap(add.findViewById(R.id.tv_discount_create));
        for (int i = 0; i < 100 && !add.isFinishing(); i++) settle(100);
        assertTrue(add.isFinishing());
        // The store keeps the coupon with its amount in price and its count in codenum.
        JsonObject made = SalesServer.store().find("hostCoupons", "liveuid", "c2004");
        assertEquals("10", Store.text(made, "price"));
        assertEquals("20", Store.text(made, "codenum"));
        // the live's coupon list reloads with them
        assertTrue(shows(coupons.getWindow().getDecorView(), "生成个数：20个"));

        // the backstage's coupon settings list the lecturer's coupons by kind
        Activity backstage = backstage();
        // The backstage's coupon entry opens the lecturer's own coupon list.
        tap(backstage.findViewById(R.id.youhuiquan));
        Activity mine = open(com.dalronia.carrytreasure.activity.zhibo.MyCouponActivity.class, shadowOf(backstage).getNextStartedActivity());
        assertEquals("优惠券设置", text(mine, R.id.item_title));
        assertTrue(shows(mine.findViewById(R.id.viewpage), "生成个数：20个"));
        // The add button's label names the single-lesson kind listed on this page.
        assertEquals("+添加单节课优惠券", text(mine, R.id.setting_btn));
    }

    /** The sheet a settings row opens: the value typed, then its send button. */
    private static void typeInSheet(View row, String value) {
        // Assumes the row opens a dialog; if it opened none, getLatestDialog would answer the last
        // dialog shown before, and the text would go there.
        tap(row);
        Dialog sheet = ShadowDialog.getLatestDialog();
        visibleEdit(sheet.getWindow().getDecorView()).setText(value);
        tap(sheet.findViewById(R.id.tv_dialog_send));
    }

    @Test
    public void lecturerSeesWhoJoinedALive() {
        AppHost.signedIn("t9002");
        // u1001 bought c2002 (seed)
        Activity detail = liveDetail("重疾险讲解技巧");
        // The join figure on the live's page opens the list of everyone who joined.
        tap(detail.findViewById(R.id.rl_data_join));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.JoinPeopleActivity.class.getName(), next.getComponent().getClassName());
        Activity people = open(com.dalronia.carrytreasure.activity.zhibo.JoinPeopleActivity.class, next);
        assertEquals("所有参与人", text(people, R.id.tv_title_center));
        // The seed buyer shows in the list; shows waits for it to load.
        assertTrue(shows(people.findViewById(R.id.recyclerView), "张晓明"));
    }

    /* ===== hosting: from the room's lesson menu ===== */

    @Test
    public void lecturerAsksToDeleteALiveFromTheirRoom() {
        AppHost.signedIn("t9002");
        Activity home = room();
        // the lesson's row (not the course room of the same title) has the lecturer's menu
        tap(row(home.findViewById(R.id.recycleview), "年金险配置要点", R.id.fenzu));
        // operation3 in the lesson menu starts a delete request, not a delete.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.operation3));
        Intent delete = shadowOf(home).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.DirectDeleteActivity.class.getName(), delete.getComponent().getClassName());

        Activity screen = open(com.dalronia.carrytreasure.activity.zhibo.DirectDeleteActivity.class, delete);
        ((EditText) screen.findViewById(R.id.reason_tv)).setText("课程内容已过时");
        tap(screen.findViewById(R.id.submit_btn));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        // The request is kept in roomDeleteRequests under roomid c2004, with the typed reason.
        assertEquals("课程内容已过时", Store.text(SalesServer.store().find("roomDeleteRequests", "roomid", "c2004"), "reason"));
    }

    @Test
    public void lecturerPicksTheTimeALiveGoesOnline() {
        AppHost.signedIn("t9002");
        // an offline live: the room's lesson menu offers "开始直播"
        JsonObject offline = new JsonObject();
        // online "1" marks c2004 as offline for this test, which adds the start-live entry to the
        // lesson menu.
        offline.addProperty("online", "1");
        SalesServer.store().update("liveIntros", "courseid", "c2004", offline);
        Activity home = room();
        tap(row(home.findViewById(R.id.recycleview), "年金险配置要点", R.id.fenzu));
        // operation7 is that start-live entry.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.operation7));
        Activity screen = open(com.dalronia.carrytreasure.activity.zhibo.CourseStartActivity.class, shadowOf(home).getNextStartedActivity());
        tap(screen.findViewById(R.id.tv_confirm_bottom));
        // Without a time chosen, confirm is refused.
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        // This tap opens the time picker dialog; its confirm button keeps the time the picker
        // opens on.
        tap(screen.findViewById(R.id.btn_cancel));
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        String picked = ((com.dalronia.carrytreasure.view.ItemView) screen.findViewById(R.id.item_start_time)).getContent();
        // The picked time must read as year-month-day hours:minutes; on failure the message shows
        // what was picked.
        assertTrue(picked, picked.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        tap(screen.findViewById(R.id.tv_confirm_bottom));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertTrue(ShadowToast.getTextOfLatestToast(), screen.isFinishing());
        JsonObject intro = SalesServer.store().find("liveIntros", "courseid", "c2004");
        assertEquals("0", Store.text(intro, "online"));
        // The store keeps exactly the time the screen showed, and online flips to "0".
        assertEquals(picked, Store.text(intro, "onlinetime"));
    }

    /* ===== hosting: a live's background and voice ===== */

    @Test
    public void lecturerChoosesABackgroundForALiveAndItIsKept() {
        AppHost.signedIn("t9002");
        Activity page = openIntroPage("年金险配置要点");
        tap(page.findViewById(R.id.itemview_set_bg));
        Intent bgIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.DirectBackgroundActivity.class.getName(), bgIntent.getComponent().getClassName());
        // The roomid extra is the live's course id.
        assertEquals("c2004", bgIntent.getStringExtra("roomid"));
        com.dalronia.carrytreasure.activity.zhibo.DirectBackgroundActivity bg =
                open(com.dalronia.carrytreasure.activity.zhibo.DirectBackgroundActivity.class, bgIntent);
        // Waits until the background grid's adapter has items; gridView and backgroundAdapter are
        // fields of the screen, read directly.
        for (int i = 0; i < 100 && bg.gridView.getAdapter().getCount() == 0; i++) settle(100);
        assertEquals(3, bg.gridView.getAdapter().getCount());
        // Position 1 is the second background of the three.
        tapItem(bg.gridView, 1);
        tap(bg.findViewById(R.id.submit_btn));
        assertTrue(bg.isFinishing());
        // The chosen background goes back to the intro page through its result intent.
        shadowOf(page).receiveResult(bgIntent, Activity.RESULT_OK, shadowOf(bg).getResultIntent());

        tap(page.findViewById(R.id.tv_b_submit));
        for (int i = 0; i < 100 && !page.isFinishing(); i++) settle(100);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Only the ends of the URLs are compared, because the part before "/files/" is the
        // server's address.
        assertTrue(Store.text(SalesServer.store().find("liveIntros", "courseid", "c2004"), "backgroundpic").endsWith("/files/room-bg02.png"));
        assertTrue(Store.text(SalesServer.store().find("courses", "courseid", "c2004"), "listimg").endsWith("/files/room-bg02-list.png"));
        // opened again, the kept background is the chosen one
        Activity again = openIntroPage("年金险配置要点");
        tap(again.findViewById(R.id.itemview_set_bg));
        bg = open(com.dalronia.carrytreasure.activity.zhibo.DirectBackgroundActivity.class, shadowOf(again).getNextStartedActivity());
        for (int i = 0; i < 100 && bg.gridView.getAdapter().getCount() == 0; i++) settle(100);
        // Reopened, the background at position 1 is the one marked as chosen.
        assertEquals("Y", bg.backgroundAdapter.getData().get(1).getHasChoice());
    }

    /** Recording needs the device's microphone; what runs here is the kept voice and its removal. */
    @Test
    public void lecturerRemovesTheVoiceIntroOfALive() {
        AppHost.signedIn("t9002");
        JsonObject intro = SalesServer.store().find("liveIntros", "courseid", "c2004");
        // The server's address is taken from the stored head picture URL: everything before
        // "/files/". If the URL has no "/files/", indexOf answers -1 and substring throws.
        String host = Store.text(intro, "headurl").substring(0, Store.text(intro, "headurl").indexOf("/files/"));
        JsonObject voice = new JsonObject();
        voice.addProperty("voiceurl", host + "/files/c2004-voice.mp3");
        voice.addProperty("voicelength", "35");
        // Stores a voice intro of 35 s for c2004 before the page opens, so the page offers to
        // manage it.
        SalesServer.store().update("liveIntros", "courseid", "c2004", voice);
        Activity detail = liveDetail("年金险配置要点");
        assertTrue(shows(detail.getWindow().getDecorView(), "管理语音介绍"));
        tap(detail.findViewById(R.id.ll_zhibo_voice_intro));
        Intent voiceIntent = waitForActivity(detail, com.dalronia.carrytreasure.activity.zhibo.ZhiBoVoiceActivity.class);
        Activity screen = open(com.dalronia.carrytreasure.activity.zhibo.ZhiBoVoiceActivity.class, voiceIntent);
        // The stored length 35 shows as 35 followed by a double-quote mark.
        assertEquals("35\"", text(screen, R.id.tv_voice_length_show));
        assertTrue(screen.findViewById(R.id.tv_voice_delete).isShown());
        // a second take only after the kept one is removed
        tap(screen.findViewById(R.id.rl_voice_start));
        assertEquals("请先删除语音再进行录制~", ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.tv_voice_delete));
        // After removal the layout of the kept voice is no longer shown.
        assertFalse(screen.findViewById(R.id.rl_voice_layout).isShown());
        tap(screen.findViewById(R.id.tv_title_save));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertTrue(ShadowToast.getTextOfLatestToast(), screen.isFinishing());
        // The result's flag extra is "Y" once the save went through.
        assertEquals("Y", shadowOf(screen).getResultIntent().getStringExtra("flag"));
        // The store's voiceurl is empty after the save.
        assertEquals("", Store.text(SalesServer.store().find("liveIntros", "courseid", "c2004"), "voiceurl"));
    }

    /* ===== the course tab of the app's home ===== */

    @Test
    public void theCourseTabListsTheCategoriesAndTheCoursesOfTheChosenOne() {
        AppHost.signedIn("u1001");
        Activity home = open(com.dalronia.carrytreasure.activity.HomePageActivity.class, new Intent());
        // Switches the home screen to its course tab; root then covers the whole window.
        tap(home.findViewById(R.id.tab_course));
        View root = home.getWindow().getDecorView();
        // the recommend category first: its hot courses
        assertTrue(shows(root, "产品知识"));
        assertTrue(shows(root, "重疾险讲解技巧"));
        // hasText does not wait; the tab has loaded by now, since shows found its courses.
        assertFalse(hasText(root, "年金险配置要点"));

        // The category's text is tapped through its item; itemOf only stops below a RecyclerView.
        tap(itemOf(findText(root, "产品知识")));
        assertTrue(shows(root, "年金险配置要点"));
        assertFalse(hasText(root, "保险销售的第一课"));

        // a category with class-two tags: the first tag's courses, then the other tag's
        tap(itemOf(findText(root, "销售技巧")));
        assertTrue(shows(root, "共1堂课"));
        assertTrue(shows(root, "保险销售的第一课"));
        assertFalse(hasText(root, "年金险配置要点"));
        assertTrue(shows(root, "客户经营"));
        // The tag is tapped through the parent of its text view.
        tap((View) findText(root, "客户经营").getParent());
        assertTrue(shows(root, "客户经营三步法"));
        assertFalse(hasText(root, "保险销售的第一课"));
    }

    /* ===== my company: more data by mail ===== */

    @Test
    public void moreDataOfMyCompanyIsSentToTheGivenMailbox() {
        AppHost.signedIn("u1001");
        Activity company = open(com.dalronia.carrytreasure.activity.version4.MyCompanyActivity.class, new Intent());
        tap(company.findViewById(R.id.more_data));
        Intent next = shadowOf(company).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.version4.MoreDataActivity.class.getName(), next.getComponent().getClassName());

        Activity screen = open(com.dalronia.carrytreasure.activity.version4.MoreDataActivity.class, next);
        assertEquals("更多数据", text(screen, R.id.title_tv));
        // the time filter lists its spans; "不限" sends no limit
        tap(screen.findViewById(R.id.time_layout));
        // The time spans are the tiles of this grid; there are five of them.
        AbsListView spans = screen.findViewById(R.id.gridView);
        assertEquals(5, spans.getAdapter().getCount());
        tapItem(spans, "不限");
        assertEquals("不限", text(screen, R.id.time_tv));
        ((EditText) screen.findViewById(R.id.email_edit)).setText("chen@example");
        // The first address is refused; the second, checked next, passes.
        tap(screen.findViewById(R.id.comfirm_btn));
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.email_edit)).setText("chen@example.com");
        tap(screen.findViewById(R.id.comfirm_btn));
        // A fixed wait for the request and the screen's finish.
        settle(2000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        JsonObject mail = SalesServer.store().find("companyDataMails", "userid", "u1001");
        assertEquals("chen@example.com", Store.text(mail, "emailaddress"));
        // With the span set to "不限", starttime is kept empty.
        assertEquals("", Store.text(mail, "starttime"));
        assertEquals("4", Store.text(mail, "rows"));
    }

    /* ===== master classes ===== */

    @Test
    public void masterClassesShowTheTabsRoomsAndTheVipOffer() {
        AppHost.signedIn("u1002");
        Activity screen = open(MasterClassActivity.class, new Intent());
        View root = screen.getWindow().getDecorView();
        // The message argument lists the store's recorded calls, so a failure shows what the
        // screen asked for.
        assertTrue(SalesServer.store().calls().toString(), shows(root, "销售心法"));
        assertTrue(hasText(root, "产品精讲"));
        assertTrue(shows(root, "保险销售的第一课"));
        // not a VIP: the offer bar shows
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_layout).getVisibility());

        tap(itemOf(findText(root, "保险销售的第一课")));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity", next.getComponent().getClassName());
        // The room's tap carries its id r3001 as the courseroomid extra.
        assertEquals("r3001", next.getStringExtra("courseroomid"));
    }

    /* ===== downloads ===== */

    @Test
    public void theCourseDownloadPageListsTheRoomsLessonsAndQueuesTheChosenOnes() {
        AppHost.signedIn("u1001");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Gives the app a connected Wi-Fi network through the connectivity service's shadow, and
        // grants storage read and write below, before the download screen opens.
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // as the course room's lesson list opens it
        Activity screen = open(com.dalronia.carrytreasure.activity.version7.DownloadCWActivity.class,
                new Intent().putExtra(unnamed.IntentKeys.COURSE_ROOM_ID, "r3002"));
        View root = screen.getWindow().getDecorView();
        assertTrue(shows(root, "重疾险讲解技巧"));
        assertTrue(hasText(root, "共1节"));
        // Selects every lesson shown, then starts the download.
        tap(screen.findViewById(R.id.tv_all_choose));
        tap(screen.findViewById(R.id.btv_download));
        settle(500);
        // parts() reads what the app stored for c2002 after the download was queued.
        assertEquals(3, parts().size());
        assertEquals("3", parts().get(0).getDownstatus());
        // After queueing, the app moves on to its download manager screen.
        assertEquals(DownloadManageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<unnamed.ContentEntity> parts() {
        // Asks the app's static query holder for the stored entries of the course c2002.
        return unnamed.ContentQueryHolder.queries.findContents("c2002");
    }

    /* ===== the lecturer's ways in ===== */

    /** The signed-in lecturer's own room, loaded. */
    private Activity room() {
        // An Intent without extras opens the signed-in user's own room.
        Activity home = open(DirectHomeNewActivity.class, new Intent());
        // Only the prefix of the header is checked, so any count in the parentheses matches.
        assertTrue(shows(home.getWindow().getDecorView(), "专栏课（"));
        return home;
    }

    /** The backstage, from the room's top bar, with its entries enabled once it has loaded. */
    private Activity backstage() {
        Activity home = room();
        // The top-right entry is the lecturer's way into the backstage; for another user's room it
        // is gone.
        tap(home.findViewById(R.id.direct_home_top_right1));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(KotlinDirectBackstageActivity.class.getName(), next.getComponent().getClassName());
        Activity backstage = open(KotlinDirectBackstageActivity.class, next);
        // The backstage's entries are enabled only once it has loaded; up to 100 rounds of
        // settle(100).
        for (int i = 0; i < 100 && !backstage.findViewById(R.id.shujutongji).isEnabled(); i++) settle(100);
        assertTrue(backstage.findViewById(R.id.shujutongji).isEnabled());
        return backstage;
    }

    /** A live's page, from its row among the lessons of the lecturer's room. */
    private Activity liveDetail(String title) {
        Activity home = room();
        // With R.id.fenzu, only a lesson row matches, since room rows of the same title have no
        // shown menu icon.
        View icon = row(home.findViewById(R.id.recycleview), title, R.id.fenzu);
        // itemOf climbs from the icon to the whole row, and tapping the row (not the icon) opens
        // the live's page.
        tap(itemOf(icon));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = open(LiveDetailActivity.class, next);
        // Waits up to 200 rounds until the page's title is filled in; it returns even if it never
        // is.
        for (int i = 0; i < 200 && text(detail, R.id.tv_zhibo_intro_title).isEmpty(); i++) settle(100);
        return detail;
    }

    /** The intro page of the lecturer's live, opened from the live's page. */
    private Activity openIntroPage(String title) {
        Activity detail = liveDetail(title);
        // The edit entry of the live's page opens the intro page editor.
        tap(detail.findViewById(R.id.tv_intro_edit));
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(ZhiBoCreateSeriesActivity.class.getName(), edit.getComponent().getClassName());
        return open(ZhiBoCreateSeriesActivity.class, edit);
    }

    /**
     * Creates a free live from the room's "创建直播": the title in its sheet, the start time the
     * picker opens on (now), the outline on its own screen; without an outline or without
     * agreeing to the rules it is refused. Answers the started live page's intent.
     */
    private Intent createLive(String title, String outlineText) {
        // The steps keep a fixed order: title and time are set first, so the first refusal is the
        // missing outline; the outline is then set, so the next refusal is the rules.
        Activity home = room();
        assertEquals("我的直播间", text(home, R.id.top_title));
        tap(home.findViewById(R.id.live_button));
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateDirectActivity.class.getName(), create.getComponent().getClassName());

        Activity screen = open(CreateDirectActivity.class, create);
        tap(screen.findViewById(R.id.zhuti_layout));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.input_edt)).setText(title);
        tap(sheet.findViewById(R.id.confirm_btn));
        assertEquals(title, text(screen, R.id.zhuti_name));
        tap(screen.findViewById(R.id.time_layout));
        // The picker's confirm keeps the time it opens on.
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertFalse(text(screen, R.id.time_name).isEmpty());
        tap(screen.findViewById(R.id.btn_next));
        assertEquals("直播概要不能为空", ShadowToast.getTextOfLatestToast());

        tap(screen.findViewById(R.id.outline_layout));
        Intent outline = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZhiboIntroduceActivity.class.getName(), outline.getComponent().getClassName());
        Activity intro = open(ZhiboIntroduceActivity.class, outline);
        settle(200);
        EditText first = (EditText) firstOfClass(intro.findViewById(R.id.rv_intro_bg), EditText.class);
        // Fails here if the outline screen has no text block.
        assertNotNull(first);
        first.requestFocus();
        first.setText(outlineText);
        tap(intro.findViewById(R.id.tv_right));
        assertTrue(intro.isFinishing());
        // The outline comes back to the create screen through receiveResult, then shows under
        // outline_name.
        shadowOf(screen).receiveResult(outline, Activity.RESULT_OK, shadowOf(intro).getResultIntent());
        assertEquals(outlineText, text(screen, R.id.outline_name));

        tap(screen.findViewById(R.id.btn_next));
        assertEquals("同意直播内容规范才能创建直播", ShadowToast.getTextOfLatestToast());
        // Agrees to the content rules; without it, the next tap is refused as above.
        tap(screen.findViewById(R.id.view_protocol_next));
        tap(screen.findViewById(R.id.btn_next));
        // Creation goes through the server, so the live page's start is polled for.
        Intent detail = waitForActivity(screen, LiveDetailActivity.class);
        // The create screen finishes once the live is created.
        assertTrue(screen.isFinishing());
        return detail;
    }

    /**
     * Creates a public series from the room's "创建系列课": the name in its sheet and the
     * introduction on its own screen; without an introduction it is refused. Answers its id.
     */
    private String createSeries(String name, String introText) {
        Activity home = room();
        // series_button is the room's create-series entry.
        tap(home.findViewById(R.id.series_button));
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(ZhiBoCreateSeriesActivity.class.getName(), create.getComponent().getClassName());

        Activity screen = open(ZhiBoCreateSeriesActivity.class, create);
        assertEquals("创建系列课", text(screen, R.id.tv_b_title));
        tap(screen.findViewById(R.id.itemview_series_name));
        Dialog sheet = ShadowDialog.getLatestDialog();
        visibleEdit(sheet.getWindow().getDecorView()).setText(name);
        tap(sheet.findViewById(R.id.tv_dialog_send));
        // The rules are agreed to before the first submit, so that submit is refused only for the
        // missing introduction.
        tap(screen.findViewById(R.id.view_series_protocol));
        tap(screen.findViewById(R.id.tv_create_series));
        assertEquals("系列课介绍不能为空~", ShadowToast.getTextOfLatestToast());

        tap(screen.findViewById(R.id.itemview_create_intro));
        Intent introIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZhiboIntroduceActivity.class.getName(), introIntent.getComponent().getClassName());
        Activity intro = open(ZhiboIntroduceActivity.class, introIntent);
        settle(200);
        EditText first = (EditText) firstOfClass(intro.findViewById(R.id.rv_intro_bg), EditText.class);
        first.requestFocus();
        first.setText(introText);
        tap(intro.findViewById(R.id.tv_right));
        // The introduction comes back to the create screen through receiveResult.
        shadowOf(screen).receiveResult(introIntent, Activity.RESULT_OK, shadowOf(intro).getResultIntent());

        tap(screen.findViewById(R.id.tv_create_series));
        // Polls for the series page, whose start follows the server's answer.
        Intent detail = waitForActivity(screen, com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class);
        assertTrue(screen.isFinishing());
        // The id the server gave the new series, read from the started page's seriesid extra.
        return detail.getStringExtra("seriesid");
    }

    /* ===== helpers ===== */

    private <T extends Activity> T open(Class<T> type, Intent extras) {
        // Builds an explicit intent for type and copies the given intent's extras into it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
        // When the given intent has no extras, a plain explicit intent is used.
        if (extras.getExtras() == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), type);
        }
        // Drives the activity from create to resume and attaches its window, so views are laid out
        // and isShown answers true for visible views.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup().visible();
        // Recorded here so closeScreens tears the screen down after the test.
        opened.add(c);
        // Gives the screen's first requests and layout time before the caller looks at it.
        settle(200);
        return c.get();
    }

    /**
     * A user's tap: some time after the last one (the app drops double taps), on the view brought
     * into the window by the screen's own scroll view, shown with a size (AppHost.tap).
     */
    private static void tap(View v) {
        // The view must exist; the wait of 600 ms keeps this tap apart from the previous one.
        assertNotNull(v);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // With immediate true, every scrolling parent brings the whole view into the window at
        // once, without animation.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        ShadowLooper.idleMainLooper();
        // AppHost.tap delivers the tap; the looper is then idled so the click handlers run before
        // the test goes on.
        AppHost.tap(v);
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the shown tile or row of a list or grid whose text contains text. */
    private static void tapItem(AbsListView list, String text) {
        // Only laid-out children are searched; the position passed on is the first visible
        // position plus the child's index, since child 0 is not always adapter position 0.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                tapItem(list, list.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** A tap on the shown tile or row at position of a list or grid. */
    private static void tapItem(AbsListView list, int position) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The child at position minus the first visible position; null when that position is not
        // laid out.
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("item " + position + " not laid out", item);
        assertTrue("item " + position + " is not on screen with a size", item.isShown() && item.getWidth() > 0 && item.getHeight() > 0);
        // performItemClick calls the list's item click listener with the adapter's id for the
        // position, as a tap on a row does.
        list.performItemClick(item, position, list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The row of a list that shows text, scrolled into the window by the list itself; with iconId,
     * that row's shown view of this id instead (the lesson's menu icon, which rooms do not have).
     */
    private static View row(RecyclerView list, String text, int iconId) {
        // Scrolls to each position in turn and idles so the rows there are laid out, then scans
        // the laid-out children. The two rounds past the item count give rows that arrive late a
        // further chance. The first match is returned.
        for (int p = 0; p < list.getAdapter().getItemCount() + 2; p++) {
            list.scrollToPosition(p);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (!hasText(row, text)) continue;
                if (iconId == 0) return row;
                View icon = row.findViewById(iconId);
                // A matching row whose icon is missing or hidden is skipped, so the search goes on
                // to a later row with the same text.
                if (icon != null && icon.isShown()) return icon;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Polls up to 100 rounds for the start of an activity of type.
     */
    private static Intent waitForActivity(Activity from, Class<?> type) {
        for (int i = 0; i < 100; i++) {
            // Each call takes an intent out of the queue, so started activities of other classes
            // are dropped on the way.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            settle(100);
        }
        // The latest toast in the message usually tells why the app did not go on.
        throw new AssertionError("not started: " + type.getName() + " (last message: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /** AppHost.settle, then lets the main looper's clock run on so views lay out their new data. */
    private static void settle(long millis) {
        AppHost.settle(millis);
        // The looper then runs a further second of queued work, such as posted layout.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String text(Activity a, int id) {
        // Throws if the id is missing from the screen or is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View itemOf(View v) {
        View item = v;
        // Stops when the parent is a RecyclerView or is no View at all (the window's root).
        // Outside a RecyclerView it answers the window's top view.
        while (item.getParent() instanceof View && !(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        return item;
    }

    private static EditText visibleEdit(View v) {
        // Only a shown EditText counts; the first in depth-first order is returned, or null.
        if (v instanceof EditText && v.isShown()) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText found = visibleEdit(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View firstOfClass(View v, Class<?> type) {
        // Unlike visibleEdit, it does not check whether the view is shown.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = firstOfClass(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the text shows, waiting up to 20 s for the app's replies (a busy host answers late). */
    private static boolean shows(View v, String text) {
        // Up to 200 rounds of settle(100); answers the final check, so false means the text never
        // showed.
        for (int i = 0; i < 200 && !hasText(v, text); i++) {
            settle(100);
        }
        return hasText(v, text);
    }

    private static boolean hasText(View v, String text) {
        return findText(v, text) != null;
    }

    private static TextView findText(View v, String text) {
        // Matches by contains, not equals, and only shown views, depth first: "专栏课（" matches
        // "专栏课（2）".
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

    @Test
    public void listenersHeaderShowsTheTotalAndTheEffectiveListeningTimeApart() {
        AppHost.signedIn("t9002");
        // u1002 heard 1000 s of c2002's 900 s lesson: 1120 s in all, 1020 s of it effective
        JsonObject heard = new JsonObject();
        heard.addProperty("userid", "u1002");
        heard.addProperty("courseid", "c2002");
        heard.addProperty("timelength", "900");
        heard.addProperty("listentime", "1000");
        // Adds a second listen row for c2002 beside the seed's 120 s one.
        SalesServer.store().insert("listens", heard);
        // Opened straight with the extras the listeners screen needs, rather than through the
        // backstage.
        Activity listeners = open(HallstestDetailActivity.class, new Intent().putExtra("flag", 1)
                .putExtra("title", "重疾险讲解技巧").putExtra("courseid", "c2002"));
        assertTrue(shows(listeners.getWindow().getDecorView(), "李雪"));
        // 1000 + 120 = 1120 s in all, and 1120 = 18 × 60 + 40, so "18分40秒".
        assertEquals("18分40秒", text(listeners, R.id.item_time_length));
        // 1020 = 17 × 60 + 0, so "17分0秒" for the effective time.
        assertEquals("17分0秒", text(listeners, R.id.item_time_effective));
    }

    @Test
    public void anOutlineTypedAfterItsFirstBlockIsRemovedKeepsTheText() {
        AppHost.signedIn("t9002");
        Activity home = room();
        tap(home.findViewById(R.id.live_button));
        Activity screen = open(CreateDirectActivity.class, shadowOf(home).getNextStartedActivity());
        tap(screen.findViewById(R.id.outline_layout));
        Intent outline = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZhiboIntroduceActivity.class.getName(), outline.getComponent().getClassName());
        Activity intro = open(ZhiboIntroduceActivity.class, outline);
        settle(200);
        // The outline's blocks are the rows of this RecyclerView.
        RecyclerView blocks = intro.findViewById(R.id.rv_intro_bg);
        // the outline starts as text, picture, text; the first text block is removed
        View first = null;
        // The laid-out child at adapter position 0 is looked up by its position, since child order
        // need not match adapter order.
        for (int i = 0; i < blocks.getChildCount(); i++) {
            if (blocks.getChildAdapterPosition(blocks.getChildAt(i)) == 0) first = blocks.getChildAt(i);
        }
        // Removes the first text block through its delete icon; if no child sits at position 0,
        // first is null and this throws.
        tap(first.findViewById(R.id.iv_intro_delete));
        settle(200);
        // Three blocks less one leaves two: the picture, then the text.
        assertEquals(2, blocks.getAdapter().getItemCount());
        View last = null;
        // The remaining text block is now at adapter position 1, and is found the same way.
        for (int i = 0; i < blocks.getChildCount(); i++) {
            if (blocks.getChildAdapterPosition(blocks.getChildAt(i)) == 1) last = blocks.getChildAt(i);
        }
        EditText text = last.findViewById(R.id.edit_intro_text);
        text.requestFocus();
        text.setText("开门红的三个动作：早会、拜访、复盘");
        tap(intro.findViewById(R.id.tv_right));
        assertTrue(intro.isFinishing());
        shadowOf(screen).receiveResult(outline, Activity.RESULT_OK, shadowOf(intro).getResultIntent());
        // The text typed into the moved block comes back to the create screen whole.
        assertEquals("开门红的三个动作：早会、拜访、复盘", text(screen, R.id.outline_name));
    }
}
