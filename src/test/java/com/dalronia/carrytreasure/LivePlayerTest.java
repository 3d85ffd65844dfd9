/*
 * Robolectric tests drive the live and replay room, its lecture hall, a coupon group's detail and
 * an on-air class against a local SalesServer, then check what the screens show, which intents and
 * services they start and which rows the server's store holds. Each test signs a user in through
 * AppHost, opens screens through helpers that record every ActivityController in a shared list,
 * and polls with settle until asynchronous loads have drawn. The @Before method resets the server
 * data and a static click flag, and the @After method tears down every recorded screen. Helpers
 * return the observed text or null instead of failing, so the assertions show what actually came.
 */
package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity;
import com.dalronia.carrytreasure.activity.zhibo.LivePlayerActivity;
import com.dalronia.carrytreasure.activity.zhibo.MasterLectureActivity;
import com.dalronia.carrytreasure.service.audiocontrol.PlayService;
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

/** The live/replay room (LivePlayerActivity), opened as the course tab's "now playing" button opens it. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    /**
     * Every controller a test builds is added here so that close() can take each one through
     * pause, stop and destroy after the test, whatever the test asserted.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void server() {
        // One server serves the whole class; started before any test, stopped by stop() after the
        // last one.
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    @Before
    public void freshData() {
        // Each test starts from the server's initial data, so rows written by one test (collects,
        // chats, comments) never reach the next.
        SalesServer.reset();
        try {
            // The field is static and is read with a null target, so its value outlives a test
            // within the same JVM; it is set back to false before every test, and a missing field
            // fails the setup as an AssertionError.
            java.lang.reflect.Field clicked = unnamed.ClickUtils.class.getDeclaredField("clicked");
            clicked.setAccessible(true);
            clicked.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            // Destroying each screen detaches it from long-lived services such as PlayService
            // before the next test opens its own.
            c.pause().stop().destroy();
        }
    }

    /** As CourseHomeFragment's "now playing" button starts it for a plain live id. */
    private LivePlayerActivity room(String liveId) {
        // The same single extra, liveid, that the real button passes; setup() runs create, start
        // and resume, and visible() attaches the window so views get laid out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity.class).putExtra("liveid", liveId);
        ActivityController<LivePlayerActivity> c = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup().visible();
        opened.add(c);
        return c.get();
    }

    @Test
    public void buyerSeesTheRoomAndHearsItFromTheFirstPart() {
        AppHost.signedIn("u1001");
        LivePlayerActivity screen = room("c2002");
        // The buyer u1001 gets all three parts of c2002 (1/3), and playback starts on the first
        // part at position 0.
        assertEquals("重疾险讲解技巧", header(screen, R.id.title, "重疾险讲解技巧"));
        assertTrue(header(screen, R.id.subtitle, "陈老师 | ").startsWith("陈老师 | "));
        assertEquals("1/3", header(screen, R.id.number, "1/3"));
        Intent play = startedService(screen);
        assertNotNull(play);
        assertEquals(PlayService.class.getName(), play.getComponent().getClassName());
        assertEquals("action_start", play.getAction());
        assertTrue(play.getStringExtra("url").endsWith("/files/c2002-p1.mp3"));
        assertEquals("c2002", play.getStringExtra("liveuid"));
        assertEquals(0, play.getIntExtra("position", -1));
    }

    @Test
    public void roomListsItsCommentsAndKeepsTheFavourite() {
        AppHost.signedIn("u1001");
        LivePlayerActivity screen = room("c2001");
        assertEquals("用户评论(1)", header(screen, R.id.total_comment_number, "用户评论(1)"));
        // the comments are under the room's header: the user scrolls down to them
        View page = screen.getWindow().getDecorView();
        // Up to 50 scrolls of 2000 px, each followed by a settle, bring the comment row into view;
        // the list only creates rows that are on screen.
        for (int i = 0; i < 50 && !CourseTest.hasText(page, "讲得很实用，收获很大"); i++) {
            ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.recycleview)).scrollBy(0, 2000);
            settle(100);
        }
        assertTrue(CourseTest.hasText(page, "讲得很实用，收获很大"));

        // Collecting is checked twice: by the toast the user sees and by the row the server stored
        // for this user and lesson.
        AppHost.tap(screen.findViewById(R.id.collect_layout));
        assertEquals("已收藏", toast("已收藏"));
        assertTrue(hasRow("collects", "userid", "u1001", "targetid", "c2001"));
    }

    @Test
    public void nonBuyerHearsOnlyTheFreePartAndIsSentToTheSeriesToBuy() {
        AppHost.signedIn("u1002");
        LivePlayerActivity screen = room("c2002");
        // The non-buyer u1002 gets a single part, the free first one, so the counter reads 1/1 and
        // the same p1 file is played.
        assertEquals("1/1", header(screen, R.id.number, "1/1"));
        Intent play = startedService(screen);
        assertTrue(play.getStringExtra("url").endsWith("/files/c2002-p1.mp3"));
        assertEquals("进入系列课", header(screen, R.id.enter_courseroom, "进入系列课"));

        // The enter button leads to the series page for series s5001, where the lesson can be
        // bought.
        AppHost.tap(screen.getView().findViewById(R.id.enter_courseroom));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity", next.getComponent().getClassName());
        assertEquals("s5001", next.getStringExtra("seriesid"));
    }

    @Test
    public void nonBuyerOfALessonWithoutAFreePartHasNothingToPlay() {
        AppHost.signedIn("u1002");
        LivePlayerActivity screen = room("c2004");
        assertEquals("年金险配置要点", header(screen, R.id.title, "年金险配置要点"));
        // The settle lets the load finish first, so the tap hits a room whose part list is known
        // to be empty.
        settle(500);
        AppHost.tap(screen.getView().findViewById(R.id.zhibo_play));
        assertEquals("音频处理中，请稍候", ShadowToast.getTextOfLatestToast());
        // No service start is queued: the tap only shows the processing toast.
        assertEquals(null, shadowOf(screen).getNextStartedService());
    }

    @Test
    public void enteringAnEndedLiveFromItsDetailOpensTheReplayRoom() {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class).putExtra("liveid", "c2001");
        ActivityController<LiveDetailActivity> detail = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup().visible();
        opened.add(detail);
        // The enter button holds its layout text from the start, so the loop below waits on the
        // intro title instead, up to 100 settles.
        TextView enter = detail.get().findViewById(R.id.tv_intro_live_buy);
        // the button reads 进入直播 from its layout on: the lesson's intro has come once its title shows
        TextView title = detail.get().findViewById(R.id.tv_zhibo_intro_title);
        for (int i = 0; i < 100 && !"保险销售的第一课".equals(title.getText().toString()); i++) {
            settle(100);
        }
        assertEquals("进入直播", enter.getText().toString());
        AppHost.tap(enter);
        // The detail screen only queues the intent; it is built into a real room here, so that the
        // replay room's own header is checked.
        Intent next = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<LivePlayerActivity> c = Robolectric.buildActivity(LivePlayerActivity.class, next).setup().visible();
        opened.add(c);
        assertEquals("保险销售的第一课", header(c.get(), R.id.title, "保险销售的第一课"));
        // u1001 gets two parts of c2001, shown as 1/2.
        assertEquals("1/2", header(c.get(), R.id.number, "1/2"));
    }

    @Test
    public void commentThatImCannotPostIsNotSaved() {
        // no IM user is logged in here: the IM group refuses the comment, so it is never saved
        AppHost.signedIn("u1001");
        LivePlayerActivity screen = room("c2001");
        assertEquals("用户评论(1)", header(screen, R.id.total_comment_number, "用户评论(1)"));
        AppHost.tap(screen.findViewById(R.id.comment_layout));
        // The comment input opens as a dialog, so its views are found in the latest dialog's
        // window, not in the room's.
        android.view.View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((android.widget.EditText) dialog.findViewById(R.id.edt)).setText("请问老师课件在哪里下载");
        AppHost.tap(dialog.findViewById(R.id.tv_send));
        assertEquals("发送失败", toast("发送失败"));
        settle(300);
        // The lesson still holds exactly its one seeded comment, the one the header counts as
        // 用户评论(1).
        assertEquals(1, SalesServer.store().rows("courseComments", "liveuid", "c2001").size());
        // The store's record of calls contains no entry with this text.
        assertTrue(!SalesServer.store().calls().toString().contains("live-98"));
    }

    @Test
    public void buyerOpensTheLectureHallFromTheRoomAndPlaysAPart() {
        AppHost.signedIn("u1001");
        MasterLectureActivity hall = lectureHall("c2002");
        assertEquals("重疾险讲解技巧", text(hall.tv_title_center, "重疾险讲解技巧"));
        // The total is the sum of the three parts: 240 + 360 + 300 = 900 s, shown as 15分0秒.
        assertEquals("语音共15分0秒", text(hall.tip_layout_txt_2, "语音共15分0秒"));
        assertEquals(3, hall.xrecycleview.getAdapter().getItemCount());
        assertEquals("陈老师", ((TextView) part(hall, 0).findViewById(R.id.username)).getText().toString());
        assertEquals("240''", ((TextView) part(hall, 0).findViewById(R.id.audiolength)).getText().toString());
        assertEquals("300''", ((TextView) part(hall, 2).findViewById(R.id.audiolength)).getText().toString());
        View second = part(hall, 1);
        assertEquals("360''", ((TextView) second.findViewById(R.id.audiolength)).getText().toString());

        // Playing the second row starts PlayService on part p2, with position 1, the row's
        // zero-based index.
        AppHost.tap(second.findViewById(R.id.audioplay));
        Intent play = shadowOf(hall).getNextStartedService();
        assertEquals(PlayService.class.getName(), play.getComponent().getClassName());
        assertEquals("action_start", play.getAction());
        assertTrue(play.getStringExtra("url").endsWith("/files/c2002-p2.mp3"));
        assertEquals("c2002", play.getStringExtra("liveuid"));
        assertEquals(1, play.getIntExtra("position", -1));
    }

    @Test
    public void nonBuyerFindsOnlyTheFreePartInTheLectureHall() {
        AppHost.signedIn("u1002");
        MasterLectureActivity hall = lectureHall("c2002");
        // Only the free 240 s part is listed, so the total reads 4分0秒 and the adapter holds one
        // item.
        assertEquals("语音共4分0秒", text(hall.tip_layout_txt_2, "语音共4分0秒"));
        assertEquals("240''", ((TextView) part(hall, 0).findViewById(R.id.audiolength)).getText().toString());
        assertEquals(1, hall.xrecycleview.getAdapter().getItemCount());
        // The non-buyer also gets no input bar in the hall.
        assertEquals(View.GONE, hall.ll_master_input.getVisibility());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h2000dp")
    public void lecturerSeesTheCodesOfACouponGroup() {
        AppHost.signedIn("t9002");
        // as the lecturer's intro page of the live (itemview_edit_coupon) opens its coupons
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.zhibo.CouponSettingActivity.class)
                .putExtra("from", 2).putExtra("id", "c2002").putExtra("money", "29").putExtra("name", "重疾险讲解技巧");
        ActivityController<?> coupons = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CouponSettingActivity.class, intent).setup().visible();
        opened.add(coupons);
        View list = ((android.app.Activity) coupons.get()).getWindow().getDecorView();
        // The coupon group has arrived once its 生成个数 line is drawn; only then does the see button
        // exist to tap.
        for (int i = 0; i < 100 && CourseTest.findText(list, "生成个数：3个") == null; i++) settle(100);
        View see = list.findViewById(R.id.coupon_see_layout);
        assertNotNull(see);
        AppHost.tap(see);
        Intent next = shadowOf((android.app.Activity) coupons.get()).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.DiscountDetailActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<?> detail = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.DiscountDetailActivity.class, next).setup().visible();
        opened.add(detail);
        android.app.Activity screen = (android.app.Activity) detail.get();
        TextView send = screen.findViewById(R.id.tv_discount_send);
        // Three codes were made and one shows 已使用, so 3 - 1 = 2 remain unclaimed.
        assertEquals("群发优惠券(还有2个未领取)", text(send, "群发优惠券(还有2个未领取)"));
        View page = screen.getWindow().getDecorView();
        assertTrue(CourseTest.hasText(page, "生成个数：3个"));
        assertTrue(CourseTest.hasText(page, "hc2002a-1"));
        assertTrue(CourseTest.hasText(page, "已使用"));
        assertTrue(CourseTest.hasText(page, "hc2002a-3"));
    }

    /** As the replay room's "听课堂" button (zhibo_list) opens the lecture hall of its lesson. */
    private MasterLectureActivity lectureHall(String liveId) {
        // The wait below is for the title 重疾险讲解技巧, so this helper only waits properly for lesson
        // c2002, which both callers pass.
        LivePlayerActivity room = room(liveId);
        header(room, R.id.title, "重疾险讲解技巧");
        View list = room.getView().findViewById(R.id.zhibo_list);
        // A button that is not yet shown or has zero width is not tapped: the loop waits, up to
        // 100 settles, until it is laid out.
        for (int i = 0; i < 100 && !(list.isShown() && list.getWidth() > 0); i++) settle(100);
        AppHost.tap(list);
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(MasterLectureActivity.class.getName(), next.getComponent().getClassName());
        // Consumes every service start queued so far, the room's own playback among them, so a
        // later read finds the one the hall's tap starts.
        while (shadowOf(room).getNextStartedService() != null) {
            // the room's own playback start
        }
        // the user has allowed access to the phone's files (voice parts are played from there)
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        android.content.Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                        app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        ActivityController<MasterLectureActivity> c = Robolectric.buildActivity(MasterLectureActivity.class, next).setup().visible();
        opened.add(c);
        return c.get();
    }

    /** The [index]th voice row of the lecture hall's content list, scrolled to. */
    private static View part(MasterLectureActivity hall, int index) {
        // Up to 100 tries: wait for the adapter to hold the row, scroll it into view, then accept
        // it only once its holder exists and its audio layout is shown.
        for (int i = 0; i < 100; i++) {
            if (hall.xrecycleview.getAdapter() != null && hall.xrecycleview.getAdapter().getItemCount() > index) {
                hall.xrecycleview.scrollToPosition(index);
                settle(50);
                // A holder is only found for rows the list has laid out, hence the scroll and
                // settle just before.
                androidx.recyclerview.widget.RecyclerView.ViewHolder row = hall.xrecycleview.findViewHolderForLayoutPosition(index);
                if (row != null && row.itemView.findViewById(R.id.audiolayout).isShown()) return row.itemView;
            }
            settle(100);
        }
        // Failing here names the missing row index instead of returning null.
        throw new AssertionError("no voice part " + index);
    }

    private static String text(TextView t, String expected) {
        // Polls until the text starts with the expected prefix or 100 settles pass, then returns
        // whatever is there, so assertEquals reports the actual text.
        for (int i = 0; i < 100 && !t.getText().toString().startsWith(expected); i++) {
            settle(100);
        }
        return t.getText().toString();
    }

    /** The playback the room starts once its parts have come (up to 10 s). */
    private static Intent startedService(LivePlayerActivity screen) {
        // A start already queued is returned at once; otherwise the queue is read again after each
        // of up to 100 settles, and null comes back if none arrives.
        Intent play = shadowOf(screen).getNextStartedService();
        for (int i = 0; i < 100 && play == null; i++) {
            settle(100);
            play = shadowOf(screen).getNextStartedService();
        }
        return play;
    }

    /** A header text, waiting up to 10 s for it to start with the expected one. */
    private static String header(LivePlayerActivity screen, int id, String expected) {
        // Looks the view up in the room's own view, not the activity window; a prefix match ends
        // the wait, as the subtitle check relies on, since only its 陈老师 | start is fixed.
        TextView t = screen.getView().findViewById(id);
        for (int i = 0; i < 100 && !t.getText().toString().startsWith(expected); i++) {
            settle(100);
        }
        return t.getText().toString();
    }

    private static void settle(long millis) {
        // AppHost's settle runs first; then the main looper runs the tasks due within the next
        // second of its clock, so posted UI work and delayed animations move forward.
        AppHost.settle(millis);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static boolean hasRow(String table, String f1, String v1, String f2, String v2) {
        // Rows are first selected by f1 = v1 on the server; f2 is compared as a string, and rows
        // that lack f2 are skipped.
        for (JsonObject r : SalesServer.store().rows(table, f1, v1)) {
            if (r.has(f2) && v2.equals(r.get(f2).getAsString())) return true;
        }
        return false;
    }

    private static String toast(String expected) {
        for (int i = 0; i < 100 && !ShadowToast.showedToast(expected); i++) {
            // Only AppHost.settle is run here, not the main looper; showedToast matches any toast
            // shown since the test began, not only the latest.
            AppHost.settle(100);
        }
        // On failure the latest toast's text is returned, so the assertion shows what appeared
        // instead.
        return ShadowToast.showedToast(expected) ? expected : ShadowToast.getTextOfLatestToast();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onAirClassOfARoomShowsItsPlayerWhereTheUserCollectsAndLikesIt() {
        AppHost.signedIn("u1001");
        // The collect and like icons sit inside the class's live_player view, which onAirClass has
        // waited for.
        View player = onAirClass(onAirClassEntry()).findViewById(R.id.live_player);
        AppHost.tap(player.findViewById(R.id.iv_courselive_collect));
        assertEquals("收藏成功", toast("收藏成功"));
        assertTrue(hasRow("collects", "userid", "u1001", "targetid", "lv02"));
        TextView likes = player.findViewById(R.id.tv_zan_num);
        // The like count is read before the tap and must grow by exactly one: 12 would have to
        // become 13.
        int before = Integer.parseInt(likes.getText().toString());
        AppHost.tap(player.findViewById(R.id.iv_live_zan));
        assertEquals(String.valueOf(before + 1), likes.getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onAirClassShoppingBagListsTheRoomsGoodsWhoseBuyOpensTheirRoomUnpaid() {
        AppHost.signedIn("u1001");
        android.app.Activity live = onAirClass(onAirClassEntry());
        View bag = live.findViewById(R.id.live_player).findViewById(R.id.tv_shopping_bag);
        assertTrue(bag.isShown() && bag.getWidth() > 0 && bag.getHeight() > 0);
        AppHost.tap(bag);
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int i = 0; i < 50 && !CourseTest.hasText(sheet, "年金险配置要点"); i++) settle(100);
        assertTrue(CourseTest.hasText(sheet, "年金险配置要点"));
        // Consumes every activity start queued before the bag, so the next read is the one made by
        // 马上抢.
        while (shadowOf(live).getNextStartedActivity() != null) {
            // what the class started before the bag
        }
        // The order count is taken before the tap, so the later check proves the tap created no
        // order.
        int orders = SalesServer.store().rows("orders", "userid", "u1001").size();
        AppHost.tap(CourseTest.findText(sheet, "马上抢"));
        // another room's course: its own page, where it is bought; nothing is bought here
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r3004", next.getStringExtra("courseroomid"));
        // The settle gives any order or purchase request time to reach the server before the
        // counts are compared.
        settle(500);
        assertEquals(orders, SalesServer.store().rows("orders", "userid", "u1001").size());
        assertFalse(hasRow("purchases", "userid", "u1001", "courseroomid", "r3004"));
        assertFalse(hasRow("purchases", "userid", "u1001", "courseid", "c2004"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onAirClassChatInputSendsATextThatTheChatLists() {
        AppHost.signedIn("u1001");
        Intent entry = onAirClassEntry();
        AppHost.tap(onAirClass(entry).findViewById(R.id.live_player).findViewById(R.id.et_barrage));
        settle(100);
        // The input is an AlertDialog whose custom view holds the EditText as its first child; its
        // positive button is the send button.
        android.app.AlertDialog input = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText edit = (android.widget.EditText) ((android.view.ViewGroup) input.findViewById(android.R.id.custom)).getChildAt(0);
        assertTrue(edit.isShown() && edit.getWidth() > 0 && "说点什么吧...".contentEquals(edit.getHint()));
        edit.setText("理赔要准备哪些材料");
        android.widget.Button send = input.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("发送", send.getText().toString());
        AppHost.tap(send);
        // The chat is saved on the server asynchronously, so the row is polled for up to 100
        // settles.
        for (int i = 0; i < 100 && !hasRow("liveChats", "courseroomid", "lv02", "msg", "理赔要准备哪些材料"); i++) settle(100);
        assertTrue(hasRow("liveChats", "courseroomid", "lv02", "msg", "理赔要准备哪些材料"));
        // the chat (互动) of the class, entered again, lists it (no IM user here to pass it on live)
        View chat = onAirClass(entry).findViewById(R.id.live_pager);
        for (int i = 0; i < 100 && !CourseTest.hasText(chat, "理赔要准备哪些材料"); i++) settle(100);
        assertTrue(CourseTest.hasText(chat, "理赔要准备哪些材料"));
    }

    /** The start of the on-air class 理赔答疑直播, as room r3007's lesson list opens it. */
    private Intent onAirClassEntry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity.class)
                .putExtra("courseroomid", "r3007");
        ActivityController<?> roomPage = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity.class, intent).setup().visible();
        opened.add(roomPage);
        android.app.Activity room = (android.app.Activity) roomPage.get();
        // One long settle lets the room page load before its subscribe button is tapped.
        settle(1000);
        // a free room opens its lessons once subscribed
        AppHost.tap(room.findViewById(R.id.course_free_subscribe));
        // The subscribe button hides once the subscription is done; up to 50 settles are waited
        // before the lesson list is opened.
        for (int i = 0; i < 50 && room.findViewById(R.id.course_free_subscribe).isShown(); i++) settle(100);
        AppHost.tap(room.findViewById(R.id.courselist));
        TextView lesson = null;
        for (int i = 0; i < 50 && lesson == null; i++) {
            settle(100);
            // The lesson list is a page of the room's view pager; the row with this title is
            // searched for after each settle.
            lesson = CourseRoomTest.lessonRow(room.findViewById(R.id.viewpager), "理赔答疑直播");
        }
        View row = lesson;
        while (row.getId() != R.id.ll_content) row = (View) row.getParent();
        AppHost.tap(row);
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity.class.getName(), next.getComponent().getClassName());
        // The intent is returned, not started, so each test builds the class from it, in some
        // tests more than once.
        return next;
    }

    /** The on-air class (LiveCourseActivity) opened, once its player is on screen. */
    private android.app.Activity onAirClass(Intent entry) {
        ActivityController<?> live = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity.class, entry).setup().visible();
        opened.add(live);
        View player = ((android.app.Activity) live.get()).findViewById(R.id.live_player);
        // Up to 100 settles until the player is shown with a height, then the same condition is
        // asserted so a screen that never lays out fails here.
        for (int i = 0; i < 100 && !(player.isShown() && player.getHeight() > 0); i++) settle(100);
        assertTrue(player.isShown() && player.getHeight() > 0);
        return (android.app.Activity) live.get();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onAirClassScrollingTextTurnedOffAndOnAgainMovesAgain() {
        AppHost.signedIn("u1001");
        JsonObject scrolling = new JsonObject();
        scrolling.addProperty("textscroll", "本场直播解答理赔报案与材料问题");
        // The scrolling text is set in the store before the class opens, so the class loads it
        // with its first data.
        SalesServer.store().update("liveClasses", "courseroomid", "lv02", scrolling);
        View player = onAirClass(onAirClassEntry()).findViewById(R.id.live_player);
        com.dalronia.carrytreasure.view.marqueeview.MarqueeView marquee = player.findViewById(R.id.marquee_view_live);
        for (int i = 0; i < 50 && !marquee.isShown(); i++) settle(100);
        assertTrue(marquee.isShown() && marquee.getWidth() > 0 && marquee.getHeight() > 0);
        assertEquals("本场直播解答理赔报案与材料问题", marquee.text);
        settle(100);
        // Two samples of textX 100 ms apart must differ while scrolling, and must be equal (delta
        // 0) once setScroll(false) has stopped it.
        float moving = marquee.textX;
        settle(100);
        assertTrue(marquee.textX != moving);
        marquee.setScroll(false);
        settle(100);
        float stopped = marquee.textX;
        settle(100);
        assertEquals(stopped, marquee.textX, 0f);
        // Turning scrolling back on must move the text again from where it stopped.
        marquee.setScroll(true);
        settle(100);
        assertTrue(marquee.textX != stopped);
    }

    @Test
    public void leavingTheRoomTakesItOffThePlayersListener() throws Exception {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity.class).putExtra("liveid", "c2002");
        // This screen is not added to opened, because the test destroys it itself and close()
        // would destroy it a second time.
        ActivityController<LivePlayerActivity> c = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup().visible();
        LivePlayerActivity screen = c.get();
        assertEquals("重疾险讲解技巧", header(screen, R.id.title, "重疾险讲解技巧"));
        // the player service reports play progress to the one listener it holds
        java.lang.reflect.Field held = PlayService.class.getDeclaredField("listeners");
        held.setAccessible(true);
        // The static field is read with a null target; the room itself must be the held listener,
        // compared by identity.
        assertTrue(held.get(null) == screen);
        c.pause().stop().destroy();
        // Once the room is destroyed the service must hold no listener.
        assertNull(held.get(null));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onAirClassScrollingTextMadeLongerOnReloadScrollsFullyOutBeforeItRestarts() {
        AppHost.signedIn("u1001");
        JsonObject scrolling = new JsonObject();
        scrolling.addProperty("textscroll", "本场直播解答理赔报案与材料问题");
        SalesServer.store().update("liveClasses", "courseroomid", "lv02", scrolling);
        View player = onAirClass(onAirClassEntry()).findViewById(R.id.live_player);
        com.dalronia.carrytreasure.view.marqueeview.MarqueeView marquee = player.findViewById(R.id.marquee_view_live);
        for (int i = 0; i < 50 && !marquee.isShown(); i++) settle(100);
        assertEquals("本场直播解答理赔报案与材料问题", marquee.text);
        // the class is loaded again (as after a payment) with a longer scrolling text
        String longer = "本场直播解答理赔报案与材料问题，另讲重疾险核保要点与常见拒赔案例，欢迎在互动区提问";
        scrolling.addProperty("textscroll", longer);
        SalesServer.store().update("liveClasses", "courseroomid", "lv02", scrolling);
        // A PayResultEvent of type course, posted on the default EventBus, makes the open class
        // load its data again and pick up the longer text.
        unnamed.PayResultEvent paid = new unnamed.PayResultEvent();
        paid.setPayType("course");
        org.greenrobot.eventbus.EventBus.getDefault().post(paid);
        for (int i = 0; i < 50 && !longer.equals(marquee.text); i++) settle(100);
        assertEquals(longer, marquee.text);
        // from its next start at the right edge to the one after
        for (int i = 0; i < 3000 && marquee.textX < marquee.viewWidth; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        float lowest = marquee.textX;
        // Then it follows the text leftward, keeping the lowest x, until x grows, which is the
        // jump back to the right.
        for (int i = 0; i < 3000; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (marquee.textX > lowest) break; // started again from the right
            lowest = marquee.textX;
        }
        // it starts again on the tick that takes it past its whole width
        assertTrue(lowest + " left of 0 is not the whole text", -lowest + marquee.getTextSpeed() > marquee.paint.measureText(longer));
    }
}
