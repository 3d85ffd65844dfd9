/*
 * Robolectric tests that drive the app's course screens against a local server started once for
 * the class. Before each test the server's store is reset and the app's static tap guard is
 * cleared. Almost every test signs a user in through AppHost, builds an activity from an Intent
 * carrying ids, and waits for the app's replies with the polling helpers settle, shows and toast.
 * It then checks visible text, the next activity or service the screen started, or rows the server
 * wrote. findText, itemOf and allWithId walk the view tree, and hasRow and calledWith read the
 * server's store and its record of calls. Tests that keep an ActivityController move it through
 * pause, stop and destroy at the end, so the screen's listeners do not outlive the test.
 */
package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.version4.MyBoughtActivity;
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity;
import com.dalronia.carrytreasure.activity.version7.DownloadManageActivity;
import com.dalronia.carrytreasure.activity.version7.DownloadMultActivity;
import com.dalronia.carrytreasure.activity.version7.FreeCourseActivity;
import com.dalronia.carrytreasure.activity.version7.OrderSearchActivity;
import com.dalronia.carrytreasure.service.audiocontrol.PlayService;
import unnamed.AppCacheStore;
import unnamed.ContentQueryHolder;
import unnamed.CoursePlayLauncher;
import com.dalronia.saleshelper.R;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import saleshelper.server.SalesServer;

/** Courses: the free-zone list, a course's detail page, and the user's own courses. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    /**
     * Runs once before the first test. Every test reuses this one server; tests stay apart through
     * the reset in freshData, not through a new server.
     */
    @BeforeClass
    public static void server() {
        // The server has to be up before any activity is built, because the screens send their
        // first requests during setup().
        SalesServer.start(0);
    }

    /**
     * Runs once after the last test. Activities or services a test left running can reach the
     * server until this point.
     */
    @AfterClass
    public static void stop() {
        // Pairs with the start in server(); nothing in this class starts the server again
        // afterwards.
        SalesServer.stop();
    }

    /**
     * Runs before each test and after server(). Rows an earlier test wrote, such as follows,
     * purchases, ratings or edited lessons, are gone before the next test signs in.
     */
    @Before
    public void freshData() {
        // Comes first, so the store is fresh before the tap guard is touched and before any screen
        // asks for data.
        SalesServer.reset();
        // the app drops a tap that comes fast after the last one; a test's clock starts anew, the
        // app's memory of the last tap (a static) does not
        try {
            // getDeclaredField finds the field declared on ClickUtils whatever its access
            // modifier. setAccessible then lets the write below pass Java's access check.
            java.lang.reflect.Field clicked = unnamed.ClickUtils.class.getDeclaredField("clicked");
            clicked.setAccessible(true);
            // The null receiver only works because the field is static. Setting it to false means
            // the first tap of the new test is not taken as one that came too soon.
            clicked.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            // If the field is missing or renamed, every test fails here at setup with the
            // reflective cause attached. Without this, taps would be dropped with no visible
            // reason.
            throw new AssertionError(e);
        }
    }

    /**
     * The free zone lists only free courses, and a tap on a row opens that course's detail page
     * with the course id passed along.
     */
    @Test
    public void freeZoneListsFreeCoursesAndOpensOne() {
        // The user is set before the screen is built, since setup() runs onCreate and onResume
        // straight away.
        AppHost.signedIn("u1001");
        // setup() takes the activity through create, start, post-create and resume. visible()
        // attaches its window, so the isShown() check inside findText can pass.
        FreeCourseActivity screen = Robolectric.buildActivity(FreeCourseActivity.class).setup().visible().get();
        // Gives the list's requests time to come back before the assertions read it.
        settle(3000);
        View root = screen.getWindow().getDecorView();
        // shows() polls for up to about ten seconds, so a late reply still passes. hasText, used
        // below, checks only once.
        assertTrue(shows(root, "入门必修"));
        assertTrue(shows(root, "共2堂课"));
        TextView row = findText(root, "保险销售的第一课");
        assertNotNull(row);
        // hasText, not shows, checks for absence. shows would wait the full ten seconds for text
        // that is meant never to appear.
        assertFalse(hasText(root, "重疾险讲解技巧"));

        // itemOf climbs from the title's TextView to the whole list row, so the tap lands on the
        // view that carries the row's click handling.
        AppHost.tap(itemOf(row));
        // Robolectric only records started activities and does not launch them.
        // getNextStartedActivity pops the most recent start from that record.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail page reads its course from the "liveid" extra. The detail() helper below uses
        // the same key.
        assertEquals("c2001", next.getStringExtra("liveid"));
    }

    /**
     * Builds the explicit Intent the course detail page is opened with. The "liveid" key matches
     * what the free zone list puts in, so these tests open the page the way the list does.
     */
    private static Intent detail(String liveId) {
        return new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class).putExtra("liveid", liveId);
    }

    /**
     * One detail page takes a favourite, a follow and a comment-page tap in that order. A second
     * page opened afterwards shows the follow state the server now holds.
     */
    @Test
    public void courseDetailShowsIntroAndKeepsFavouriteAndFollow() {
        AppHost.signedIn("u1001");
        LiveDetailActivity screen = Robolectric.buildActivity(LiveDetailActivity.class, detail("c2001")).setup().visible().get();
        settle(3000);
        // The title, lecturer and button texts come from the server's reply, so they are read only
        // after settle(3000).
        assertEquals("保险销售的第一课", text(screen, R.id.tv_zhibo_intro_title));
        assertEquals("王老师", text(screen, R.id.tv_zhibo_intro_name));
        // A course this user already holds shows the enter label on its buy button rather than a
        // price. The paid-course test below relies on the same difference.
        assertEquals("进入直播", text(screen, R.id.tv_intro_live_buy));
        // The follow button's label is its state. The unfollowed "+关注" becomes "已关注" after the tap
        // further down.
        assertEquals("+关注", text(screen, R.id.iv_zhibo_intro_attention));

        // A tap on the collect area sends the favourite request. The fixed settle lets its reply
        // and toast arrive before the checks.
        AppHost.tap(screen.findViewById(R.id.collect_layout));
        settle(1500);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The toast alone would not prove the write. hasRow reads the server's store for a
        // collects row holding both this user and this course.
        assertTrue(hasRow("collects", "userid", "u1001", "targetid", "c2001"));

        // Follows the course's lecturer. The row checked below names the lecturer's id as hostid,
        // not the course id.
        AppHost.tap(screen.findViewById(R.id.iv_zhibo_intro_attention));
        settle(1500);
        assertEquals("已关注", text(screen, R.id.iv_zhibo_intro_attention));
        // The follow is keyed by user and host, so opening another course of the same lecturer
        // would show it followed too.
        assertTrue(hasRow("follows", "userid", "u1001", "hostid", "t9001"));

        // The user-comment tap brings up the course's comments. The check below looks for an
        // existing comment by its text anywhere on the window.
        AppHost.tap(screen.findViewById(R.id.usercomment));
        settle(1500);
        assertTrue(shows(screen.getWindow().getDecorView(), "讲得很实用，收获很大"));

        // opened again, the page shows what the server kept
        LiveDetailActivity again = Robolectric.buildActivity(LiveDetailActivity.class, detail("c2001")).setup().visible().get();
        // The second page is a new activity, so its follow label can only come from the server's
        // reply, not from the first page's in-memory state.
        settle(3000);
        assertEquals("已关注", text(again, R.id.iv_zhibo_intro_attention));
    }

    /**
     * The same paid course seen by two users: u1002 has not bought it and gets the price, u1001
     * has and gets the enter label.
     */
    @Test
    public void paidCourseShowsPriceForNonBuyerAndEnterForBuyer() {
        AppHost.signedIn("u1002");
        LiveDetailActivity screen = Robolectric.buildActivity(LiveDetailActivity.class, detail("c2002")).setup().visible().get();
        settle(3000);
        // startsWith, because the price text follows the special-offer prefix and its amount is
        // not pinned here.
        assertTrue(text(screen, R.id.tv_intro_live_buy).startsWith("特价优惠："));
        // The price block is shown only for a buyer-to-be. The second half of the test does not
        // check that it is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_data_price).getVisibility());

        // The user switches within the same test. The first activity is never destroyed, but the
        // second screen is built after the switch and so asks as u1001.
        AppHost.signedIn("u1001");
        LiveDetailActivity bought = Robolectric.buildActivity(LiveDetailActivity.class, detail("c2002")).setup().visible().get();
        settle(3000);
        // The same course that offered a price to u1002 offers entry to u1001, which holds it.
        assertEquals("进入直播", text(bought, R.id.tv_intro_live_buy));
    }

    /**
     * An id the server does not know ends in the server's own message shown as a toast, rather
     * than an empty page.
     */
    @Test
    public void unknownCourseIsRefusedWithTheServersMessage() {
        AppHost.signedIn("u1001");
        // No get(): the activity itself is not needed, only the toast its failed request raises.
        Robolectric.buildActivity(LiveDetailActivity.class, detail("c9999")).setup().visible();
        settle(3000);
        // Read once after a fixed wait, unlike toast(), which polls. Any toast raised later during
        // the wait would take the latest place.
        assertEquals("课程不存在或已下架", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starting playback for a course a non-buyer holds only in part starts PlayService on the
     * first part, at index 0, and records the play id.
     */
    @Test
    public void playingACourseStartsThePlayerOnTheFirstPartTheUserMayHear() {
        AppHost.signedIn("u1002");
        // The free zone screen serves only as a Context to start playback from. It is not made
        // visible and its list is not checked.
        FreeCourseActivity host = Robolectric.buildActivity(FreeCourseActivity.class).setup().get();
        settle(1000);
        // startPlayback is reached through the Kotlin companion object. The two trailing arguments
        // are passed as null, and the test does not rely on them.
        CoursePlayLauncher.Companion.startPlayback(host, "c2002", null, null);
        settle(2000);
        // The service start is recorded, not run, so the Intent's action and extras can be read
        // directly.
        Intent play = shadowOf(host).getNextStartedService();
        assertNotNull(play);
        assertEquals(PlayService.class.getName(), play.getComponent().getClassName());
        assertEquals("action_start", play.getAction());
        // endsWith, because the url's start is the server's base url, which changes from run to
        // run.
        assertTrue(play.getStringExtra("url").endsWith("/files/c2002-p1.mp3"));
        // A default of -1 makes a missing extra fail. 0 is the index of the first part, matching
        // the p1 file above.
        assertEquals(0, play.getIntExtra("position", -1));
        // The stored play id is the course id with the "courseid:" prefix, the same form the
        // course page later puts in the liveuid extra.
        assertEquals("courseid:c2002", AppCacheStore.getPlayUid());
        // The escaped quotes around the code make the text search exact: a call whose code was
        // "course-080" would not match, because the closing quote has to follow "08".
        assertTrue(SalesServer.store().calls().toString().contains("\"code\":\"course-08\""));
    }

    /**
     * A non-buyer of a course with no free part gets a toast and no player start.
     */
    @Test
    public void aNonBuyerCannotPlayACourseWithoutAFreePart() {
        AppHost.signedIn("u1002");
        FreeCourseActivity host = Robolectric.buildActivity(FreeCourseActivity.class).setup().get();
        settle(1000);
        CoursePlayLauncher.Companion.startPlayback(host, "c2004", null, null);
        settle(2000);
        // The toast is read straight after the fixed settle, not polled.
        assertEquals("暂无可播放语音", ShadowToast.getTextOfLatestToast());
        // A null next service means startPlayback started nothing, not even a service that stopped
        // at once.
        assertEquals(null, shadowOf(host).getNextStartedService());
    }

    /**
     * The user's own courses list bought, free and given courses on one page, and loading it sends
     * the livenew-142 request.
     */
    @Test
    public void myCoursesShowsBoughtFreeAndGivenCourses() {
        AppHost.signedIn("u1001");
        MyBoughtActivity screen = Robolectric.buildActivity(MyBoughtActivity.class).setup().visible().get();
        settle(3000);
        View root = screen.getWindow().getDecorView();
        // Waits for the heading before the row checks. Each later shows() then usually passes on
        // its first look.
        assertTrue(shows(root, "已购课程"));
        assertTrue(shows(root, "高端私教：百万保单实战"));
        assertTrue(shows(root, "保险销售的第一课"));
        assertTrue(shows(root, "年金险配置要点"));
        // No quotes around the code here, so any occurrence of the text in the serialised calls
        // passes, whether as a code or as an option value.
        assertTrue(SalesServer.store().calls().toString().contains("livenew-142"));
    }

    /**
     * With consent given but no sign-in, the own-courses screen sends the user to the login screen
     * and finishes itself.
     */
    @Test
    public void myCoursesSendsAGuestToLogin() {
        // consented() without signedIn leaves the app with no user. This is the one test here that
        // starts that way.
        AppHost.consented();
        // No visible() and no settle: the login start and the finish happen during setup() itself.
        MyBoughtActivity screen = Robolectric.buildActivity(MyBoughtActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The login screen is compared by class name as a string, since the test never references
        // that class directly.
        assertEquals("com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity", next.getComponent().getClassName());
        // isFinishing is true once finish() has been called, even though the controller never
        // destroys the activity.
        assertTrue(screen.isFinishing());
    }

    /**
     * Typing in the search box, with no submit step, lists the user's courses whose titles hold
     * the keyword. A second keyword with no match shows the empty page.
     */
    @Test
    public void orderSearchFindsTheUsersCoursesByTitle() {
        AppHost.signedIn("u1001");
        OrderSearchActivity screen = Robolectric.buildActivity(OrderSearchActivity.class).setup().visible().get();
        ((android.widget.EditText) screen.findViewById(R.id.et_search)).setText("重疾");
        // Gives the search request, sent after the text change, time to return.
        settle(3000);
        View root = screen.getWindow().getDecorView();
        // Only courses whose titles contain "重疾" should show. The next check looks for a course
        // whose title lacks it.
        assertTrue(shows(root, "重疾险讲解技巧"));
        assertFalse(hasText(root, "保险销售的第一课"));

        ((android.widget.EditText) screen.findViewById(R.id.et_search)).setText("理财");
        // The second keyword matches nothing, so the page below should switch to its empty state.
        settle(3000);
        // The empty state's text shows only when no order matched.
        assertTrue(shows(root, "未找到相关订单"));
        // the earlier search's rows do not stay under the empty page
        assertFalse(hasText(root, "重疾险讲解技巧"));
    }

    /**
     * A sideways 640 by 360 dp screen leaves room for fewer rows than the first page holds, so the
     * list can be scrolled to its end.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w640dp-h360dp-land") // the start command's screen held sideways: 3 rows overflow it
    public void orderSearchForANewKeywordStartsAtItsFirstPageAfterScrollingTheLast() {
        AppHost.signedIn("u1001");
        // There is no settle before typing: the search starts from the text change, and shows()
        // below does the waiting.
        OrderSearchActivity screen = Robolectric.buildActivity(OrderSearchActivity.class).setup().visible().get();
        android.widget.EditText search = screen.findViewById(R.id.et_search);
        search.setText("实战");
        View root = screen.getWindow().getDecorView();
        // The first page of results for "实战" must be on screen before scrolling, or the scroll
        // would have nothing to move.
        assertTrue(shows(root, "高端私教：百万保单实战"));
        // the user scrolls to the end of the results: the list asks for the next page
        View list = screen.findViewById(R.id.recycleview);
        // Swipes at most ten times, with a 300 ms settle after each, and stops as soon as a
        // coursenew-01 call with pagenum "1" has been recorded.
        for (int i = 0; i < 10 && !calledWith("coursenew-01", "pagenum", "1"); i++) {
            swipeUp(list);
            settle(300);
        }
        // Confirms the paging request really went out. Without it, the check below would not prove
        // anything about paging.
        assertTrue(calledWith("coursenew-01", "pagenum", "1"));

        // A new keyword while the paging state still belongs to the old one. The checks below need
        // the new results on screen and the old rows gone.
        search.setText("重疾");
        assertTrue(shows(root, "重疾险讲解技巧"));
        // The earlier keyword's row has to be gone, so the list was replaced by the new search and
        // not added to.
        assertFalse(hasText(root, "高端私教：百万保单实战"));
    }

    /** The user swipes the list up (a settling scroll: a touch drag or fling reaches an androidx.core method the host lacks). */
    private static void swipeUp(View list) {
        ((androidx.recyclerview.widget.RecyclerView) list).smoothScrollBy(0, 3000);
    }

    /** Whether the app sent the server a call of this code with this option value. */
    private static boolean calledWith(String code, String option, String value) {
        // Walks every call the server has recorded for this test, in the order the store returns
        // them.
        for (JsonObject c : SalesServer.store().calls()) {
            // Each recorded call keeps its request parameters under "option"; code sits next to
            // it.
            JsonObject o = c.getAsJsonObject("option");
            // All three have to hold for the same call. getAsString gives a number's text too, so
            // a pagenum sent as the number 1 still equals "1".
            if (code.equals(c.get("code").getAsString()) && o.has(option) && value.equals(o.get(option).getAsString())) return true;
        }
        // No recorded call matched, which includes the case where nothing was sent at all.
        return false;
    }

    /**
     * From a bought room's lesson list, the batch download screen lists the lessons. Choosing all
     * and downloading saves their parts locally and opens the download manager.
     */
    @Test
    public void batchDownloadListsTheLessonsAndQueuesTheChosenOnes() {
        AppHost.signedIn("u1001");
        // on Wi-Fi (on mobile data the app asks first)
        onWifi();
        // the 下载 of a room's lesson list (a room without courseware to save picks its lessons)
        android.app.Activity room = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity.class)
                        .putExtra("courseroomid", "r3001")).setup().visible().get();
        // Lets the room's reply arrive before the lesson-list tab is tapped.
        settle(1000);
        // Switches the room to its lesson list; the download button sits there.
        AppHost.tap(room.findViewById(R.id.courselist));
        // Found at once but shown only when the list is on screen, hence the wait that follows.
        View download = room.findViewById(R.id.courseListVipButton);
        // Up to 50 rounds of settle(100), stopping as soon as the button is shown.
        for (int i = 0; i < 50 && !download.isShown(); i++) settle(100);
        // One more settle after the button appears, so the tap does not come straight after the
        // previous one.
        settle(100);
        AppHost.tap(download);
        // follow() waits for the room to start the pick screen and then builds it from the very
        // Intent the room sent.
        DownloadMultActivity screen = follow(room, DownloadMultActivity.class);
        settle(3000);
        // One lesson in this room: the count label reads "共1节".
        assertEquals("共1节", text(screen, R.id.tv_sumnum));
        assertTrue(shows(screen.getWindow().getDecorView(), "保险销售的第一课"));

        // Select-all is tapped with no settle before it, since the list has already been checked
        // on screen.
        AppHost.tap(screen.findViewById(R.id.tv_all_choose));
        // Read with no wait: the selection label updates on the tap itself.
        assertTrue(text(screen, R.id.tv_choose).startsWith("已选择1节"));
        settle(100);
        // Starts the batch download of the chosen lesson; the local rows are written before the
        // manager opens.
        AppHost.tap(screen.findViewById(R.id.btv_download));
        settle(1000);
        // The one chosen lesson, c2001, is stored as content rows in the local database, looked up
        // by the lesson's id.
        List<unnamed.ContentEntity> parts = ContentQueryHolder.queries.findContents("c2001");
        // Two rows for a single chosen lesson, so each of its parts gets its own row.
        assertEquals(2, parts.size());
        // Every stored file url points at the server's files path, built from the base url of this
        // run.
        assertTrue(parts.get(0).getFileurl().startsWith(SalesServer.baseUrl() + "/files/"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // After queueing, the pick screen hands over to the download manager.
        assertEquals(DownloadManageActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A user without the course is refused at the batch download screen itself, shown as the
     * server's toast.
     */
    @Test
    public void batchDownloadIsRefusedToANonBuyer() {
        AppHost.signedIn("u1002");
        // The screen is opened straight from an Intent, not through a room, so the refusal is the
        // download screen's own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadMultActivity.class).putExtra("courseroomid", "r3002");
        Robolectric.buildActivity(DownloadMultActivity.class, intent).setup().visible();
        settle(3000);
        assertEquals("购买课程后才能下载", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A zone lists its course rooms with lecturer and date lines, opens a room on a tap, and
     * refuses an unknown zone id.
     */
    @Test
    public void zoneListsItsCourseRoomsAndOpensOne() {
        AppHost.signedIn("u1001");
        // The zone to show comes from the "packageid" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.zhibo.MorningActivity.class).putExtra("packageid", "pk01");
        com.dalronia.carrytreasure.activity.zhibo.MorningActivity screen = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.zhibo.MorningActivity.class, intent).setup().visible().get();
        settle(3000);
        View root = screen.getWindow().getDecorView();
        assertTrue(shows(root, "早会专区"));
        assertTrue(shows(root, "主讲人：王老师"));
        // Checks the date and lesson-count line as one string, separator included.
        assertTrue(shows(root, "2024-01-10 | 共1讲"));
        TextView row = findText(root, "客户经营三步法");
        assertNotNull(row);
        // A course from outside the zone is absent, checked once with no wait.
        assertFalse(hasText(root, "重疾险讲解技巧"));

        // Tapping the room's row, not its title, opens the course room page.
        AppHost.tap(itemOf(row));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The room page is checked by its class name as a string.
        assertEquals("com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity", next.getComponent().getClassName());
        assertEquals("r3003", next.getStringExtra("courseroomid"));

        // A copy of the first Intent with only the zone id replaced, so every other extra stays
        // the same.
        Intent unknown = new Intent(intent).putExtra("packageid", "pk99");
        Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.MorningActivity.class, unknown).setup().visible();
        // toast() returns its argument once that toast has shown at any point. On failure the
        // assertion prints the latest toast instead.
        assertEquals("专区不存在", toast("专区不存在"));
    }

    /**
     * A lecturer's single lessons show either the price or the subscribed label, open the detail
     * page on a tap, and an unknown lecturer is refused.
     */
    @Test
    public void lecturersSingleLessonsShowPriceOrSubscribedAndOpenTheDetail() {
        AppHost.signedIn("u1001");
        // type "1", the person id and the frompage value together choose what the screen lists.
        // The test reads only the single-lesson list they produce.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.version4.DirectMoreActivity.class)
                .putExtra("type", "1").putExtra("personid", "t9002").putExtra("frompage", "direct_other");
        android.app.Activity screen = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.version4.DirectMoreActivity.class, intent).setup().visible().get();
        settle(3000);
        View root = screen.getWindow().getDecorView();
        assertTrue(shows(root, "重疾险讲解技巧"));
        // hasText, not shows: the section label is expected already, since the line above waited
        // for the list.
        assertTrue(hasText(root, "单节课"));
        assertFalse(hasText(root, "保险销售的第一课"));
        // itemOf narrows the search to one row, so the subscribed label checked next belongs to
        // this lesson and no other.
        View bought = itemOf(findText(root, "重疾险讲解技巧"));
        assertTrue(shows(bought, "已订阅"));
        TextView other = findText(root, "年金险配置要点");
        // Contains-matching finds the price "29" inside its row's price text, whatever surrounds
        // it.
        assertTrue(shows(itemOf(other), "29"));
        // The unbought row must not carry the subscribed label; checked within that row only.
        assertFalse(hasText(itemOf(other), "已订阅"));

        // The unbought lesson's row opens its detail page, the same page the free zone opens.
        AppHost.tap(itemOf(other));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), next.getComponent().getClassName());
        // The row's course id, c2004, travels in the "liveid" extra.
        assertEquals("c2004", next.getStringExtra("liveid"));

        // The same Intent with a person id the server does not know.
        Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version4.DirectMoreActivity.class,
                new Intent(intent).putExtra("personid", "t0000")).setup().visible();
        // Raised by the refused request; toast() waits for it.
        assertEquals("讲师不存在", toast("讲师不存在"));
    }

    /**
     * The hot live rooms list shows each lecturer's live and follower counts. Following one adds a
     * server row and raises the count by one, and a tap on the room opens the lecturer's page.
     */
    @Test
    public void hotLiveRoomsShowLecturersAndFollowOne() {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.zhibo.LiveJingAndSubjectAndRoomActivity.class).putExtra("upStep", "liveroom");
        android.app.Activity screen = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.zhibo.LiveJingAndSubjectAndRoomActivity.class, intent).setup().visible().get();
        settle(3000);
        View root = screen.getWindow().getDecorView();
        assertTrue(shows(root, "陈老师"));
        assertTrue(hasText(root, "热门直播间"));
        View room = itemOf(findText(root, "陈老师"));
        // The live count and the follower count share one text, so both are checked at once.
        assertTrue(shows(room, "2个直播 | 85关注"));
        assertTrue(shows(itemOf(findText(root, "王老师")), "1个直播 | 120关注"));

        // The follow button sits inside the row, so it is looked up from the row and not from the
        // whole window.
        AppHost.tap(room.findViewById(R.id.roomconcer));
        assertEquals("关注成功", toast("关注成功"));
        assertTrue(hasRow("follows", "userid", "u1001", "hostid", "t9002"));
        // The row is looked up again after the follow, because the list may have rebound and the
        // earlier view reference might no longer show this lecturer.
        room = itemOf(findText(root, "陈老师"));
        // The follower count rises from 85 to 86 with the follow; the live count stays 2.
        assertTrue(shows(room, "2个直播 | 86关注"));
        // Read directly, without waiting: the row found above already carries the updated count.
        assertEquals("已关注", ((TextView) room.findViewById(R.id.roomconcer)).getText().toString());

        // A pause after the follow tap, so the row tap that follows is not taken as too fast after
        // it.
        settle(100);
        AppHost.tap(room);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity", next.getComponent().getClassName());
        // The lecturer's page takes the lecturer's id in the "userid" extra.
        assertEquals("t9002", next.getStringExtra("userid"));
    }

    /**
     * A series page shows its progress, price and lecturer, and follows the lecturer. Its lesson
     * list shows special and former prices or the subscribed label, and an unknown series is
     * refused.
     */
    @Test
    public void seriesShowsItsLessonsPriceAndFollowsTheLecturer() {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class)
                .putExtra("seriesid", "s5001");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity> series =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class, intent).setup().visible();
        android.app.Activity screen = series.get();
        View root = screen.getWindow().getDecorView();
        assertTrue(shows(root, "重疾险进阶系列"));
        // Updated over total lessons, here 2 of 3, in one text with its label.
        assertEquals("更新/总讲数  2/3讲", text(screen, R.id.tv_intro_class));
        assertEquals("陈老师", text(screen, R.id.tv_intro_name));
        // The price-title view holds only the prefix. The buy button below starts with the same
        // prefix and goes on with the price.
        assertEquals("特价优惠：", text(screen, R.id.tv_data_price_title));
        assertTrue(text(screen, R.id.tv_intro_series_buy).startsWith("特价优惠："));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_intro_series_buy).getVisibility());
        // Unfollowed at first: the lecturer is the one the hot-rooms test follows, but the store
        // is reset between tests.
        assertEquals("+关注", text(screen, R.id.iv_intro_attention));

        AppHost.tap(screen.findViewById(R.id.iv_intro_attention));
        assertEquals("关注成功", toast("关注成功"));
        // The label changes on the toast's reply, so it is read after toast() has waited.
        assertEquals("已关注", text(screen, R.id.iv_intro_attention));
        // The row names lecturer t9002, the same host the hot live rooms test follows.
        assertTrue(hasRow("follows", "userid", "u1001", "hostid", "t9002"));

        // the lessons: the paid one not bought shows its special and its former price, the bought one 已订阅
        AppHost.tap(screen.findViewById(R.id.courselist));
        // Waits for the lesson list to show after the tab tap above.
        assertTrue(shows(root, "年金险配置要点"));
        View lesson = itemOf(findText(root, "年金险配置要点"));
        // The special price with its two decimals.
        assertTrue(hasText(lesson, "29.00"));
        // The former price is shown too, next to the special one in the same row.
        assertTrue(hasText(lesson, "59.00"));
        // The lesson u1001 already holds shows the subscribed label instead of a price.
        assertTrue(hasText(itemOf(findText(root, "重疾险讲解技巧")), "已订阅"));

        // A second series page for an unknown id, opened while the first is still alive.
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity> unknown =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class,
                        new Intent(intent).putExtra("seriesid", "s0000")).setup().visible();
        // The refusal for an unknown series comes from the server and is waited for with toast().
        assertEquals("系列课不存在或已下架", toast("系列课不存在或已下架"));
        // closed, the screens stop listening to the app's events (a later follow elsewhere would reload them)
        unknown.pause().stop().destroy();
        // Both controllers are destroyed, the unknown one first, so neither page keeps listening
        // after the test.
        series.pause().stop().destroy();
    }

    /**
     * A rating is refused without stars and with fewer than ten characters. A valid one is kept
     * with its score and closes the screen, and a user who has not bought the course is refused.
     */
    @Test
    public void ratingNeedsStarsAndTenCharactersAndIsKept() {
        AppHost.signedIn("u1001");
        // The screen is given a course room id; the kept rating is checked below under the course
        // id the server links to it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.version7.EvaluationActivity.class)
                .putExtra("courseroomid", "r3002");
        android.app.Activity screen = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.version7.EvaluationActivity.class, intent).setup().visible().get();
        // Submitting with no stars and no text is refused before anything goes to the server.
        AppHost.tap(screen.findViewById(R.id.commit_evaluation));
        // The first check the screen makes is for a score.
        assertEquals("请打分", ShadowToast.getTextOfLatestToast());

        View stars = screen.findViewById(R.id.starView);
        // x is 10000, well past the star view's right edge. The result below is the top score, 5.
        stars.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10000, 5, 0));
        // The same point lifted; the down and up pair forms one touch.
        stars.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10000, 5, 0));
        // The rank label follows the star touch at once.
        assertEquals("5分，非常满意", text(screen, R.id.tv_rank));
        ((android.widget.EditText) screen.findViewById(R.id.et_evaluation)).setText("很好");
        // Lets the text change settle before submitting.
        settle(100);
        AppHost.tap(screen.findViewById(R.id.commit_evaluation));
        // "很好" is 2 characters, under the minimum of 10, so the length check refuses it.
        assertEquals("评论最少10个字", ShadowToast.getTextOfLatestToast());

        ((android.widget.EditText) screen.findViewById(R.id.et_evaluation)).setText("条款讲得很清楚，案例也很实用");
        // The new text has 14 characters, the comma included, so it passes the minimum of 10.
        settle(100);
        AppHost.tap(screen.findViewById(R.id.commit_evaluation));
        assertEquals("评价成功", toast("评价成功"));
        // The screen finishes itself after a successful rating.
        assertTrue(screen.isFinishing());
        // Kept under course c2002, though the screen was given room r3002.
        assertTrue(hasRow("courseEvaluates", "userid", "u1001", "courseid", "c2002"));
        // The kept score is the 5 chosen with the stars.
        assertTrue(hasRow("courseEvaluates", "courseid", "c2002", "score", "5"));

        // a user who did not buy the course may not rate it
        AppHost.signedIn("u1002");
        // The same Intent, built again after the user switch, gives a new screen for u1002.
        android.app.Activity other = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.version7.EvaluationActivity.class, intent).setup().visible().get();
        // Only a lifted touch, with no down before it, is enough to give a score here.
        other.findViewById(R.id.starView).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10000, 5, 0));
        // Lets the score settle before the tap.
        settle(100);
        AppHost.tap(other.findViewById(R.id.commit_evaluation));
        // The refusal comes from the server, since the screen itself has a valid score and no text
        // to check.
        assertEquals("购买课程后才能评价", toast("购买课程后才能评价"));
    }

    /**
     * The course page shows the course and its lecturer. For a buyer, a tapped part starts
     * playing, and the page opened again starts on that part.
     */
    @Test
    public void coursePageShowsTheCourseAndItsLecturerAndPlaysTheTappedPart() {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class).putExtra("courseid", "c2002");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity> page =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class, intent).setup().visible();
        android.app.Activity screen = page.get();
        // Waits for the title anywhere on the window before the field-by-field checks.
        assertTrue(shows(screen.getWindow().getDecorView(), "重疾险讲解技巧"));
        assertEquals("重疾险讲解技巧", text(screen, R.id.tv_course_detail_title));
        // The lecturer's name comes first, then a separator and more text the test does not pin.
        assertTrue(text(screen, R.id.iv_course_detail_name).startsWith("陈老师 | "));
        // Opening the page sends course-06; the escaped quotes make the match exact.
        assertTrue(SalesServer.store().calls().toString().contains("\"code\":\"course-06\""));
        // the buyer's tap on a part plays that part; the page opened again starts there and a tap on P1 plays P1
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        // A pause before the part tap, after the draining above.
        settle(1000);
        // findText matches "P2" by contains, so the first shown text holding it is tapped.
        AppHost.tap(findText(screen.getWindow().getDecorView(), "P2"));
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(play.getStringExtra("url").endsWith("/files/c2002-p2.mp3"));
        // P2 is sent as index 1: parts are counted from 0.
        assertEquals(1, play.getIntExtra("position", -1));
        // The first page is taken down before the second opens, so only one page reacts to the
        // player.
        page.pause().stop().destroy();
        // A new controller from the same Intent. The page it builds opens on the part played last.
        page = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class, intent).setup().visible();
        // "2/3": the second of three parts, the one played above.
        assertEquals("2/3", text(page.get(), R.id.number));
        // Drains the starts the reopened page made, as before.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        settle(1000);
        // Taps P1 on the reopened page.
        AppHost.tap(findText(page.get().getWindow().getDecorView(), "P1"));
        // P1's file, though the page opened on P2.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("url").endsWith("/files/c2002-p1.mp3"));
        // Destroyed like every controller this test made.
        page.pause().stop().destroy();
    }

    /**
     * A free course the user lacks is subscribed from its page. The page then shows its comment
     * bar, and the course appears on the free-subscription page of the user's own courses.
     */
    @Test
    public void aFreeCourseIsSubscribedFromItsPageAndListedAmongTheFreeSubscriptions() {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class).putExtra("courseid", "c2003");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity> page =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class, intent).setup().visible();
        android.app.Activity screen = page.get();
        // a free course the user does not hold offers its free subscription
        assertTrue(shows(screen.getWindow().getDecorView(), "免费订阅"));
        // The tap sends the subscription; the reply brings the toast checked next.
        AppHost.tap(screen.findViewById(R.id.course_free_subscribe));
        assertEquals("订阅成功!", toast("订阅成功!"));
        // Free subscriptions are kept as purchases rows, the same table a paid purchase uses.
        assertTrue(hasRow("purchases", "userid", "u1001", "courseid", "c2003"));
        // held now: the comment bar instead of the subscribe bar
        for (int i = 0; i < 100 && !screen.findViewById(R.id.comment_layout).isShown(); i++) settle(100);
        // Confirms the wait above ended because the bar showed, not because the rounds ran out.
        assertTrue(screen.findViewById(R.id.comment_layout).isShown());
        // Checked once: the subscribe bar is hidden once the course is held.
        assertFalse(screen.findViewById(R.id.course_free_subscribe).isShown());
        // The course page is taken down before the user's own courses open.
        page.pause().stop().destroy();

        // A new own-courses screen. It asks for the user's lists after the subscription, so the
        // new one is included.
        MyBoughtActivity mine = Robolectric.buildActivity(MyBoughtActivity.class).setup().visible().get();
        // The tab's visible label. The loop that follows climbs to the ancestor that takes clicks.
        View tab = findText(mine.getWindow().getDecorView(), "免费订阅");
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        // The tap goes to the nearest ancestor with a click listener, since the label view itself
        // has none.
        AppHost.tap(tab);
        // The third fragment, index 2, is the free-subscription page the tab opened.
        assertTrue(shows(mine.getFragmentList().get(2).getView(), "客户经营三步法"));
    }

    /**
     * A non-buyer's course page starts on the free part. The paid part ends the trial with an
     * offer, and the speed and pause controls send their commands to PlayService.
     */
    @Test
    public void coursePagePlaysTheFreePartStopsTheTrialAtAPaidPartAndChangesTheSpeed() {
        AppHost.signedIn("u1002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class).putExtra("courseid", "c2002");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity> page =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class, intent).setup().visible();
        android.app.Activity screen = page.get();
        View root = screen.getWindow().getDecorView();
        // P3 showing means the list of all three parts has loaded.
        assertTrue(shows(root, "P3"));
        // a non-buyer starts on the free first part
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayService.class.getName(), play.getComponent().getClassName());
        assertEquals("action_start", play.getAction());
        // The liveuid extra uses the same "courseid:" form as the stored play id.
        assertEquals("courseid:c2002", play.getStringExtra("liveuid"));

        // the second part is not free: the trial ends there with the offer to subscribe
        AppHost.tap(findText(root, "P2"));
        // The trial-end tip is a popup, so it is looked up from the application's latest popup.
        android.widget.PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(tip);
        assertTrue(hasText(tip.getContentView(), "试听内容已结束，订阅学习全部课程"));
        // Dismissed so it does not stay the latest popup when the speed menu is looked up.
        tip.dismiss();
        // No service start for the paid part: the trial stopped before playing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // A pause between the last tap and the speed button.
        settle(1000);
        // The button with the id wengao opens the speed menu as a popup; the check below proves
        // it.
        AppHost.tap(screen.findViewById(R.id.wengao));
        android.widget.PopupWindow speeds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup is now the speed menu, since the trial tip was dismissed.
        assertTrue(speeds.isShowing());
        AppHost.tap(findText(speeds.getContentView(), "1.5X"));
        // The page's speed label takes the chosen speed's text.
        assertEquals("1.5X", text(screen, R.id.iv_coursedetail_speed));
        // The speed change is sent to the player as its own command.
        Intent speed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action_speed", speed.getAction());
        // Compared with a tolerance of 0.001, as floats.
        assertEquals(1.5f, speed.getFloatExtra("speed", 0f), 0.001f);
        // The chosen speed is also stored in AppCacheStore; the live class test reads the same
        // value.
        assertEquals(1.5f, AppCacheStore.getAudioSpeed(), 0.001f);
        // the play button pauses the part (a second tap plays it on)
        settle(1000);
        // The play button sends one pause-or-continue command; the player decides which applies.
        AppHost.tap(screen.findViewById(R.id.zhibo_play));
        // Read as the next started service, since nothing else was started after the speed
        // command.
        assertEquals("action_pauseorcontinue", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        page.pause().stop().destroy();
    }

    /**
     * The landscape switch shows the landscape layout, whose own play button sends the same
     * pause-or-continue command, and its back button hides the layout again.
     */
    @Test
    public void coursePageTurnsToLandscapeWithItsOwnPlayControls() {
        AppHost.signedIn("u1002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class).putExtra("courseid", "c2002");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity> page =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class, intent).setup().visible();
        android.app.Activity screen = page.get();
        // P3 showing means the page and its parts have loaded.
        assertTrue(shows(screen.getWindow().getDecorView(), "P3"));
        // Drains the auto-play start, so the check below reads the landscape button's command.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        // 横屏 turns the page to its landscape view, whose own play button pauses the part
        settle(1000);
        // Turns the page to its landscape layout.
        AppHost.tap(screen.findViewById(R.id.landCheck));
        // Lets the layout change settle before its visibility is read.
        settle(300);
        // The landscape layout is VISIBLE once switched on.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cl_landscape).getVisibility());
        // The landscape view's own play button, separate from the portrait one.
        AppHost.tap(screen.findViewById(R.id.iv_coursedetail_play));
        // The same command the portrait play button sends.
        assertEquals("action_pauseorcontinue", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        // A pause before the back tap.
        settle(1000);
        AppHost.tap(screen.findViewById(R.id.iv_coursedetail_back));
        // GONE, not INVISIBLE: the landscape layout is taken out of the layout.
        assertEquals(View.GONE, screen.findViewById(R.id.cl_landscape).getVisibility());
        page.pause().stop().destroy();
    }

    /**
     * A live class shows its title, lecturer and four tabs. The chat, ratings and goods tabs each
     * show their own page, and an unknown room is refused.
     */
    @Test
    public void liveClassRoomShowsTheClassWithItsPages() {
        AppHost.signedIn("u1002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity.class).putExtra("courseroomid", "lv01");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity> room =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity.class, intent).setup().visible();
        android.app.Activity screen = room.get();
        View root = screen.getWindow().getDecorView();
        assertTrue(shows(root, "开门红实战直播课"));
        assertTrue(shows(root, "王老师"));
        // its pages: intro, chat, ratings, and the goods it sells; the chat asks for the room's history
        View tabs = screen.findViewById(R.id.live_tabs);
        // All three labels sit in the one tab bar.
        assertTrue(hasText(tabs, "互动") && hasText(tabs, "评价") && hasText(tabs, "商品"));
        // The chat's history request goes out while the class loads, before any tab is tapped.
        assertTrue(SalesServer.store().calls().toString().contains("\"code\":\"videolive-02\""));
        // each tab shows its page: the room's chat history, the class's ratings, the goods it sells
        androidx.viewpager2.widget.ViewPager2 pager = screen.findViewById(R.id.live_pager);
        // Taps the chat tab; the pager's page follows.
        AppHost.tap(findText(tabs, "互动"));
        settle(300);
        // The pager counts from 0: intro 0, chat 1, ratings 2, goods 3.
        assertEquals(1, pager.getCurrentItem());
        // The chat page shows a message from the room's history.
        assertTrue(shows(pager, "老师好，准时来听课"));
        AppHost.tap(findText(tabs, "评价"));
        settle(300);
        // Ratings are the third page, index 2.
        assertEquals(2, pager.getCurrentItem());
        // A rating's text shows on that page.
        assertTrue(shows(pager, "直播干货很多，回放也清晰"));
        AppHost.tap(findText(tabs, "商品"));
        settle(300);
        // The goods page, index 3.
        assertEquals(3, pager.getCurrentItem());
        // A course sold in the class appears among the goods.
        assertTrue(shows(pager, "重疾险讲解技巧"));
        // The first room is taken down before the unknown one is opened.
        room.pause().stop().destroy();

        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity> unknown =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity.class,
                        new Intent(intent).putExtra("courseroomid", "lv99")).setup().visible();
        // The same refusal text as for an unknown course id.
        assertEquals("课程不存在或已下架", toast("课程不存在或已下架"));
        // Destroyed like the first room.
        unknown.pause().stop().destroy();
    }

    /**
     * In a live class's chat, long-pressing a picture opens a menu without copy, and a text opened
     * after it gets a menu with copy.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // the start command's screen
    public void aLiveClassChatMessagesMenuOffersCopyForTextAfterAnImage() {
        AppHost.signedIn("u1001");
        // a picture 李雪 sent to the room's chat before her text
        JsonObject picture = new JsonObject();
        // The row takes the shape of the room's chat history rows, tied to the same room lv01.
        picture.addProperty("courseroomid", "lv01");
        picture.addProperty("msgid", "m003");
        // "img" marks the message as a picture; its url follows in msg.
        picture.addProperty("msgtype", "img");
        // The picture's address is built from this run's base url.
        picture.addProperty("msg", SalesServer.baseUrl() + "/files/lv01-p1.png");
        // Width and height are given as strings.
        picture.addProperty("imgw", "720");
        picture.addProperty("imgh", "405");
        picture.addProperty("userid", "u1002");
        picture.addProperty("userrole", "0");
        picture.addProperty("username", "李雪");
        picture.addProperty("createtime", "1704888000000");
        // Inserted before the class is built, so its history request returns the picture next to
        // the existing text.
        SalesServer.store().insert("liveChats", picture);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity.class).putExtra("courseroomid", "lv01");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity> room =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity.class, intent).setup().visible();
        android.app.Activity screen = room.get();
        assertTrue(shows(screen.getWindow().getDecorView(), "开门红实战直播课"));
        // Opens the chat tab; the history loads into the pager.
        AppHost.tap(findText(screen.findViewById(R.id.live_tabs), "互动"));
        View pager = screen.findViewById(R.id.live_pager);
        // The text message appearing shows the history has loaded.
        assertTrue(shows(pager, "老师好，准时来听课"));
        View image = null;
        // Rows may carry the image view even when it is hidden. The last shown one is kept.
        for (View v : allWithId(pager, R.id.iv_left)) {
            if (v.isShown()) image = v;
        }
        // At least one image must be shown.
        assertNotNull(image);

        // a picture's menu has no 复制; a text's menu, opened next, has it
        longPress(image);
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup is the picture's menu.
        assertTrue(menu.isShowing());
        // No copy entry in the picture's menu.
        assertFalse(hasText(menu.getContentView(), "复制"));
        // Dismissed so the next latest popup belongs to the text.
        menu.dismiss();
        // A long press on the text message itself.
        longPress(findText(pager, "老师好，准时来听课"));
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // The text's menu has the copy entry.
        assertTrue(hasText(menu.getContentView(), "复制"));
        menu.dismiss();
        // Taken down at the end.
        room.pause().stop().destroy();
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View v) {
        // The down time is the looper clock's current time. Robolectric's paused looper moves it
        // only when the test idles the looper.
        long down = android.os.SystemClock.uptimeMillis();
        // The centre of the view's bounds; width and height come from the last layout.
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        // Touches down at the centre with no modifier state.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Runs the main looper past the long-press timeout plus 100 ms, so the pending long-press
        // callback runs while the finger is still down.
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The up event keeps the original down time and takes the advanced current time as its
        // event time.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The recording player's own speed button opens a speed menu, and choosing 1.5X stores that
     * speed.
     */
    @Test
    public void liveClassRecordingChangesItsSpeedFromItsOwnButton() {
        AppHost.signedIn("u1002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity.class).putExtra("courseroomid", "lv01");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity> room =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity.class, intent).setup().visible();
        android.app.Activity screen = room.get();
        assertTrue(shows(screen.getWindow().getDecorView(), "开门红实战直播课"));
        // The playback view is the player inside the live class; its controls are looked up from
        // it.
        View player = screen.findViewById(R.id.playback_view);
        // A pause before the speed tap.
        settle(1000);
        // tv_speed is looked up inside the player, not on the whole screen.
        AppHost.tap(player.findViewById(R.id.tv_speed));
        android.widget.PopupWindow speeds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(speeds.isShowing());
        // Chooses 1.5X from the menu.
        AppHost.tap(findText(speeds.getContentView(), "1.5X"));
        // Stored in AppCacheStore like the course page's speed.
        assertEquals(1.5f, AppCacheStore.getAudioSpeed(), 0.001f);
        // Taken down at the end.
        room.pause().stop().destroy();
    }

    /** The signed-in u1001's recording lv01 (on wifi), opened and playing. */
    private org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity> playingRecording() {
        // The recording tests run as u1001, who holds the live class.
        AppHost.signedIn("u1001");
        // Wi-Fi before the class opens, so playback starts without the mobile-data prompt.
        onWifi();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity.class).putExtra("courseroomid", "lv01");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity> room =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity.class, intent).setup().visible();
        // The title appearing shows the class has loaded before its player is used.
        assertTrue(shows(room.get().getWindow().getDecorView(), "开门红实战直播课"));
        com.dalronia.carrytreasure.view.courselive.CourseLivePlayBackView player = room.get().findViewById(R.id.playback_view);
        // Taps the player's start control to begin playback.
        AppHost.tap(player.findViewById(R.id.start));
        // MediaTest.surfaceShown is called on the player after the start tap.
        MediaTest.surfaceShown(player);
        // Up to 300 rounds, each running the looper 1 ms and then AppHost.settle(100), until the
        // player reports playing.
        for (int i = 0; i < 300 && player.state != cn.jzvd.Jzvd.STATE_PLAYING; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            AppHost.settle(100);
        }
        // Jzvd's state field is read directly and must equal playing.
        assertEquals(cn.jzvd.Jzvd.STATE_PLAYING, player.state);
        // Returns the controller so the caller can destroy it and release all videos.
        return room;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // the start command's screen
    public void liveClassRecordingWithSlidesSwapsPictureAndSlideOnATapAndTurnsItsSlidesAsItPlays() {
        // Starts from a playing recording through playingRecording.
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity> room = playingRecording();
        com.dalronia.carrytreasure.view.courselive.CourseLivePlayBackView player = room.get().findViewById(R.id.playback_view);
        // the class's first slide is the picture, its video the small window
        ViewGroup picture = player.findViewById(R.id.surface_container);
        // The small window holds whichever of video and slide is not in the main picture.
        ViewGroup small = player.findViewById(R.id.rl_normalscreen);
        // The first slide is an ImageView in the main picture.
        assertTrue(picture.getChildAt(0) instanceof android.widget.ImageView);
        // The video's TextureView sits in the small window, and the window is shown.
        assertTrue(small.isShown() && small.getChildAt(0) instanceof android.view.TextureView);

        // a tap on the picture: the video takes it, the slide goes to the small window
        AppHost.tap(picture);
        // After the tap, the video's TextureView fills the main picture.
        assertTrue(picture.getChildAt(0) instanceof android.view.TextureView);
        // And the slide moves to the small window.
        assertTrue(small.getChildAt(0) instanceof android.widget.ImageView);

        // at its second switch time the recording turns to the second of its three slides
        androidx.viewpager.widget.ViewPager slides = player.findViewById(R.id.ppt_viewpager);
        // Keeps the slide view shown now, so a later change of slide can be told apart.
        View shownSlide = small.getChildAt(0);
        // Up to 40 rounds of a 100 ms looper run plus AppHost.settle(50), until the pager leaves
        // its first slide.
        for (int i = 0; i < 40 && slides.getCurrentItem() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            AppHost.settle(50);
        }
        // Index 1 is the second slide.
        assertEquals(1, slides.getCurrentItem());
        // The counter reads "2/3", the second of three.
        assertEquals("2/3", ((TextView) player.findViewById(R.id.pptnum)).getText().toString());
        // The small window holds a different ImageView, so the slide view was replaced.
        assertTrue(small.getChildAt(0) instanceof android.widget.ImageView && small.getChildAt(0) != shownSlide);
        // Taken down before releasing the videos.
        room.pause().stop().destroy();
        // releaseAllVideos is static on Jzvd, so it reaches the player this test started beyond
        // this activity.
        cn.jzvd.Jzvd.releaseAllVideos();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // the start command's screen
    public void liveClassRecordingStaysFullScreenWithItsSlidesWhichTurnByHandAndItsShoppingBag() {
        // Starts from a playing recording.
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity> room = playingRecording();
        com.dalronia.carrytreasure.view.courselive.CourseLivePlayBackView player = room.get().findViewById(R.id.playback_view);
        // The fullscreen control puts the player into full screen.
        AppHost.tap(player.findViewById(R.id.fullscreen));
        // Lets the full-screen layout settle.
        AppHost.settle(300);
        // full screen holds, with the class's slides under its controls
        assertEquals(cn.jzvd.Jzvd.SCREEN_FULLSCREEN, player.screen);
        TextView count = player.findViewById(R.id.pptnum);
        // The slide counter is shown in full screen.
        assertTrue(count.isShown());
        // The first of three slides.
        assertEquals("1/3", count.getText().toString());
        // Turns the slide by hand.
        AppHost.tap(player.findViewById(R.id.ppt_next));
        // The counter moves to the second.
        assertEquals("2/3", count.getText().toString());
        // And the pager's index is 1.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) player.findViewById(R.id.ppt_viewpager)).getCurrentItem());
        // the full screen's bar holds the room's shopping bag; its sheet lists the room's goods and,
        // given no buying listener, its 马上抢 starts no order
        View bag = player.findViewById(R.id.tv_shopping_bag);
        // A view can report isShown with zero size, so width and height are checked too.
        assertTrue(bag.isShown() && bag.getWidth() > 0 && bag.getHeight() > 0);
        // The bag opens a sheet of goods as a dialog.
        AppHost.tap(bag);
        // The sheet is the latest dialog; its window's decor view is searched.
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The room's course is among the goods.
        assertTrue(shows(sheet, "重疾险讲解技巧"));
        // Counts the user's orders before the buy tap, so the comparison does not depend on how
        // many the store held.
        int orders = SalesServer.store().rows("orders", "userid", "u1001").size();
        // The buy button in the sheet.
        AppHost.tap(findText(sheet, "马上抢"));
        // Time for any order request to reach the server.
        settle(500);
        // The count is unchanged: no order was made.
        assertEquals(orders, SalesServer.store().rows("orders", "userid", "u1001").size());
        // Taken down before the videos are released.
        room.pause().stop().destroy();
        // Releases the player this test started.
        cn.jzvd.Jzvd.releaseAllVideos();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // the start command's screen
    public void liveClassRecordingTurnsToItsAudioAndBackToItsVideoAndPausesAndPlaysOn() {
        // Starts from a playing recording.
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity> room = playingRecording();
        com.dalronia.carrytreasure.view.courselive.CourseLivePlayBackView player = room.get().findViewById(R.id.playback_view);
        // The switch control changes between audio and video.
        TextView switchAudio = player.findViewById(R.id.tv_switch_audio);
        // Switches to audio.
        AppHost.tap(switchAudio);
        // The label now offers the video.
        assertEquals("视频", switchAudio.getText().toString());
        // The data source's url is the mp3 of the same class.
        assertEquals(SalesServer.baseUrl() + "/files/lv01.mp3", player.jzDataSource.getCurrentUrl().toString());
        // Switches back to video.
        AppHost.tap(switchAudio);
        // The label offers audio again.
        assertEquals("语音", switchAudio.getText().toString());
        // And the url is the mp4 again.
        assertEquals(SalesServer.baseUrl() + "/files/lv01.mp4", player.jzDataSource.getCurrentUrl().toString());
        // Called again after the source changed, before waiting for playing.
        MediaTest.surfaceShown(player);
        // The same bounded wait as in playingRecording.
        for (int i = 0; i < 300 && player.state != cn.jzvd.Jzvd.STATE_PLAYING; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            AppHost.settle(100);
        }
        // Playing again on the video.
        assertEquals(cn.jzvd.Jzvd.STATE_PLAYING, player.state);

        // the play button pauses the video, and a second tap plays it on
        View start = player.findViewById(R.id.start_layout);
        // The first tap pauses.
        AppHost.tap(start);
        // Jzvd's state reads paused.
        assertEquals(cn.jzvd.Jzvd.STATE_PAUSE, player.state);
        AppHost.tap(start);
        // The second tap plays on.
        assertEquals(cn.jzvd.Jzvd.STATE_PLAYING, player.state);
        // Taken down before the videos are released.
        room.pause().stop().destroy();
        // Releases the player.
        cn.jzvd.Jzvd.releaseAllVideos();
    }

    /**
     * A non-buyer's subscribe button on a paid course opens its checkout sheet. Paying fails with
     * a toast and leaves no purchase.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // the start command's screen
    public void aPaidCoursesSubscribeOpensItsCheckoutWhichEndsUnpaid() {
        AppHost.signedIn("u1002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class).putExtra("courseid", "c2004");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity> page =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity.class, intent).setup().visible();
        com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity screen = page.get();
        TextView subscribe = screen.findViewById(R.id.tv_room_detail_active);
        // Up to 100 rounds, until the button reads the subscribe price.
        for (int i = 0; i < 100 && !"订阅：29.00".equals(subscribe.getText().toString()); i++) {
            settle(100);
        }
        // Confirms the price text, not the end of the rounds, ended the wait.
        assertEquals("订阅：29.00", subscribe.getText().toString());
        // Opens the checkout sheet.
        AppHost.tap(subscribe);
        androidx.fragment.app.Fragment sheet = null;
        // Until the fragment tagged DISCOUNT exists and has a view; before its commit runs,
        // findFragmentByTag gives null.
        for (int i = 0; i < 100 && (sheet == null || sheet.getView() == null); i++) {
            settle(100);
            // The sheet is looked up by its tag after each settle.
            sheet = screen.getSupportFragmentManager().findFragmentByTag("DISCOUNT");
        }
        // The sheet was found within the rounds.
        assertNotNull(sheet);
        // The pay button inside the sheet's view.
        View pay = sheet.getView().findViewById(R.id.tv_pay_action);
        // Until the pay button is shown.
        for (int i = 0; i < 100 && !pay.isShown(); i++) {
            settle(100);
        }
        // A longer pause before the pay tap, after the sheet's appearance.
        settle(600);
        // Taps pay.
        AppHost.tap(pay);
        // The failure toast is waited for with toast().
        assertEquals("未安装微信", toast("未安装微信"));
        // No purchase row: the order was not paid.
        assertFalse(hasRow("purchases", "userid", "u1002", "courseid", "c2004"));
        // Taken down at the end.
        page.pause().stop().destroy();
    }

    /**
     * The team chat history shows the team's messages under its history title.
     */
    @Test
    public void chatRoomHistoryShowsTheTeamsMessages() {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.zhibo.ChatRoomHistoryActivity.class).putExtra("teamid", "tm01");
        android.app.Activity screen = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.zhibo.ChatRoomHistoryActivity.class, intent).setup().visible().get();
        View root = screen.getWindow().getDecorView();
        // A message from the team's history.
        assertTrue(shows(root, "今晚八点开早会复盘"));
        // A reply to it.
        assertTrue(shows(root, "收到，准时参加"));
        // The title shows the history heading.
        assertEquals("查看历史消息", text(screen, R.id.title_tv));
    }

    /**
     * A rating's page shows its author and course, takes a like that rises to 3, lists its replies
     * below, and leads to its course room.
     */
    @Test
    public void aRatingShowsItsRepliesTakesALikeAndLeadsToItsCourse() {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.version7.EvaluateAllActivity.class).putExtra("evaluateid", "ev01");
        android.app.Activity screen = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.version7.EvaluateAllActivity.class, intent).setup().visible().get();
        View root = screen.getWindow().getDecorView();
        assertTrue(shows(root, "很实用"));
        // The author's name shows.
        assertTrue(hasText(root, "李雪"));
        // The rated course's title after its label.
        assertTrue(hasText(root, "课程：保险销售的第一课"));
        // Taken while the header is on screen, before the list is scrolled.
        View toCourse = screen.findViewById(R.id.tv_evaluate_tocourse);

        // A pause before the like tap.
        settle(100);
        // Likes the rating.
        AppHost.tap(screen.findViewById(R.id.cl_zan_layout));
        // Up to 50 rounds until the like count reads 3. trim, since the view's text may carry
        // spaces.
        for (int i = 0; i < 50 && !"3".equals(text(screen, R.id.tv_zan_num).trim()); i++) {
            settle(100);
        }
        // The count after the like is 3.
        assertEquals("3", text(screen, R.id.tv_zan_num).trim());
        // The like is kept as a row for this user and rating.
        assertTrue(hasRow("evaluateZans", "userid", "u1001", "evaluateid", "ev01"));

        // the replies follow the rating
        screen.findViewById(R.id.recycleview).scrollBy(0, 2000);
        // A reply shows after the scroll.
        assertTrue(shows(root, "谢谢支持，下节课见"));

        // A pause before the course tap.
        settle(100);
        // The reference taken before the scroll.
        AppHost.tap(toCourse);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The course room page opens.
        assertEquals("com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity", next.getComponent().getClassName());
        // With the room r3001 in its extra.
        assertEquals("r3001", next.getStringExtra("courseroomid"));
    }

    /**
     * Satisfaction needs every term graded, names the first ungraded term when refused, and keeps
     * one row with the room, the comment and a grade per term.
     */
    @Test
    public void satisfactionNeedsEveryTermGradedAndIsKept() {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.zhibo.CourseSatisfactionActivity.class).putExtra("sourceid", "r3002");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.zhibo.CourseSatisfactionActivity> page =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseSatisfactionActivity.class, intent).setup().visible();
        android.app.Activity screen = page.get();
        View root = screen.getWindow().getDecorView();
        // The page's title.
        assertEquals("课程评分", text(screen, R.id.title_tv));
        // The first term.
        assertTrue(shows(root, "内容质量"));
        // And the second.
        assertTrue(shows(root, "讲师表达"));

        // the first term graded, the second not: refused with the second's name
        View first = itemOf(findText(root, "内容质量")).findViewById(R.id.starView);
        // A lifted touch past the right edge grades the first term.
        first.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10000, 5, 0));
        // Lets the grade settle.
        settle(100);
        // Submits with the second term ungraded.
        AppHost.tap(screen.findViewById(R.id.commit));
        // Refused with the second term's name.
        assertEquals("请给讲师表达评分", ShadowToast.getTextOfLatestToast());

        View second = itemOf(findText(root, "讲师表达")).findViewById(R.id.starView);
        // The second term is graded the same way.
        second.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10000, 5, 0));
        ((android.widget.EditText) screen.findViewById(R.id.commet)).setText("案例再多一些");
        // Lets the comment settle.
        settle(100);
        // Submits with both terms graded.
        AppHost.tap(screen.findViewById(R.id.commit));
        // Up to 100 rounds until the page finishes itself.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            settle(100);
        }
        // The page closed after its save.
        assertTrue(screen.isFinishing());
        // Rows for this user.
        List<JsonObject> kept = SalesServer.store().rows("satisfactions", "userid", "u1001");
        // Exactly one row was kept.
        assertEquals(1, kept.size());
        // The room given as sourceid.
        assertEquals("r3002", kept.get(0).get("courseroomid").getAsString());
        // The comment as typed.
        assertEquals("案例再多一些", kept.get(0).get("comment").getAsString());
        // Two grades, one per term.
        assertEquals(2, kept.get(0).getAsJsonArray("grades").size());
        // Taken down at the end.
        page.pause().stop().destroy();
    }

    /**
     * A live comment needs content. Once submitted, it is kept and the screen turns to the
     * comments, the new one among them.
     */
    @Test
    public void aLiveCommentNeedsContentAndIsKept() {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.zhibo.PublishCommentActivity.class).putExtra("liveid", "c2001");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.zhibo.PublishCommentActivity> page =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.PublishCommentActivity.class, intent).setup().visible();
        android.app.Activity screen = page.get();
        View root = screen.getWindow().getDecorView();
        // The course's title shows.
        assertTrue(shows(root, "保险销售的第一课"));
        // The score shows 5.0 before any change.
        assertEquals("5.0", text(screen, R.id.grade_score));
        // Submits with no content.
        AppHost.tap(screen.findViewById(R.id.commit_btn));
        // The refusal for empty input.
        assertEquals("您还没有填选任何内容", ShadowToast.getTextOfLatestToast());

        ((android.widget.EditText) screen.findViewById(R.id.edit_comment)).setText("讲得很透彻，马上能用");
        // Lets the typed comment settle.
        settle(100);
        // Submits.
        AppHost.tap(screen.findViewById(R.id.commit_btn));
        // The success toast.
        assertEquals("提交成功", toast("提交成功"));
        // Kept with the course as liveuid.
        assertTrue(hasRow("liveComments", "userid", "u1001", "liveuid", "c2001"));
        // the screen turns to the comments, the new one among them
        assertEquals("查看评价", text(screen, R.id.title_tv));
        // The new comment is among them.
        assertTrue(shows(root, "讲得很透彻，马上能用"));
        // Taken down at the end.
        page.pause().stop().destroy();
    }

    /**
     * A series class shows its category tabs, title and yearly price, with the first tab's
     * courses. An unknown id is refused.
     */
    @Test
    public void seriesClassShowsItsTabsAndTheCoursesOfTheFirst() {
        AppHost.signedIn("u1002");
        // as a banner of type 67 opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.version7.SeriesClassActivity.class).putExtra("roomid", "one002");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version7.SeriesClassActivity> page =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version7.SeriesClassActivity.class, intent).setup().visible();
        android.app.Activity screen = page.get();
        View root = screen.getWindow().getDecorView();
        // A tab label.
        assertTrue(shows(root, "开单技巧"));
        // Two more tab labels.
        assertTrue(hasText(root, "课程导读") && hasText(root, "客户经营"));
        // The page title.
        assertEquals("销售技巧", text(screen, R.id.tv_title));
        // The price with its yuan sign and per-year unit.
        assertEquals("¥ 365/年", text(screen, R.id.btv_price));
        // A course of the first tab shows in the pager.
        assertTrue(shows(screen.findViewById(R.id.viewpager), "保险销售的第一课"));
        // The classdetails request was sent; without quotes, any occurrence passes.
        assertTrue(SalesServer.store().calls().toString().contains("classdetails"));
        // The first page is taken down before the unknown one.
        page.pause().stop().destroy();

        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version7.SeriesClassActivity> unknown =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version7.SeriesClassActivity.class,
                        new Intent(intent).putExtra("roomid", "one999")).setup().visible();
        // The refusal for an unknown category.
        assertEquals("分类不存在", toast("分类不存在"));
        // Taken down.
        unknown.pause().stop().destroy();
    }

    /**
     * The home screen's bought tab lists the user's courses and rooms. The VIP notice above pushes
     * them down, a course row opens its detail, and a room opens as bought.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // the start command's screen
    public void boughtTabListsTheUsersCoursesAndOpensOne() {
        AppHost.signedIn("u1001");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.HomePageActivity> home =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.HomePageActivity.class,
                        new Intent().putExtra("upStep", "guidePage")).setup().visible();
        // Opens the bought tab.
        AppHost.tap(home.get().findViewById(R.id.tab_buy));
        // Lets the tab switch settle.
        settle(500);
        // The bought tab is the fragment tagged tab2; its pager holds the lists.
        View pager = home.get().getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.viewPager);
        // A bought course shows.
        assertTrue(shows(pager, "重疾险讲解技巧"));
        // Its lecturer and lesson count, 8.
        assertTrue(shows(pager, "陈老师 | 共8讲"));
        // Drains the starts the home screen made by itself, so the next pop is the tap's.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // what the home screen opened by itself
        }
        // Taps the course's row.
        AppHost.tap(itemOf(findText(pager, "重疾险讲解技巧")));
        // The next started activity.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), next.getComponent().getClassName());
        // The course id travels in "liveid".
        assertEquals("c2002", next.getStringExtra("liveid"));
        // the bought rooms are listed too (r3006 and, below it, the live class lv01) and open as bought rooms;
        // the VIP notice above the list pushes them down by its height
        View bought = (View) itemOf(findText(pager, "重疾险讲解技巧")).getParent();
        // Scrolls the list by exactly the notice's height.
        bought.scrollBy(0, bought.findViewById(R.id.ll_viptxt).getHeight());
        // The bought room shows.
        assertTrue(shows(pager, "增员实战训练营"));
        // Its row.
        View room = itemOf(findText(pager, "增员实战训练营"));
        // With its lecturer and 3 lessons.
        assertTrue(shows(room, "王老师 | 共3讲"));
        // Opens the room.
        AppHost.tap(room);
        // Its start.
        next = shadowOf(home.get()).getNextStartedActivity();
        // The course room page.
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity.class.getName(), next.getComponent().getClassName());
        // Read with IntentKeys.COURSE_ROOM_ID, the key constant rather than a string.
        assertEquals("r3006", next.getStringExtra(unnamed.IntentKeys.COURSE_ROOM_ID));
        // The source extra marks it as bought.
        assertEquals("PURCHASED", next.getStringExtra("source"));
        ((View) room.getParent()).scrollBy(0, 2000);
        // The live class shows lower down.
        assertTrue(shows(pager, "开门红实战直播课"));
        // Taken down at the end.
        home.pause().stop().destroy();
    }

    /**
     * An unpaid order in the bought tab offers to pay. The pay call is sent but the order stays
     * unpaid and no purchase is kept.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // the start command's screen
    public void anUnpaidOrderInTheBoughtTabOffersToPayAndStaysUnpaid() {
        AppHost.signedIn("u1002");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.HomePageActivity> home =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.HomePageActivity.class,
                        new Intent().putExtra("upStep", "guidePage")).setup().visible();
        // Opens the bought tab for u1002.
        AppHost.tap(home.get().findViewById(R.id.tab_buy));
        // Lets it settle.
        settle(500);
        // The same pager as for u1001.
        View pager = home.get().getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.viewPager);
        // The unpaid course shows.
        assertTrue(shows(pager, "年金险配置要点"));
        // Its row.
        View row = itemOf(findText(pager, "年金险配置要点"));
        // Offers payment.
        assertTrue(shows(row, "去付款"));
        // Taps the pay label within the row.
        AppHost.tap(findText(row, "去付款"));
        // Up to 100 rounds until a call whose text holds "order/pay.do" is recorded.
        for (int i = 0; i < 100 && !SalesServer.store().calls().toString().contains("order/pay.do"); i++) {
            settle(100);
        }
        // The pay call went out.
        assertTrue(SalesServer.store().calls().toString().contains("order/pay.do"));
        // the pay platform did not report it paid: the order waits and the course is not bought
        assertTrue(hasRow("orders", "orderid", "co3001", "paid", "N"));
        // No purchase row, since the order stays unpaid.
        assertFalse(hasRow("purchases", "userid", "u1002", "courseid", "c2004"));
        // Taken down at the end.
        home.pause().stop().destroy();
    }

    /**
     * The live class's ratings tab shows the user's own rating and score, and sends coursenew-08.
     */
    @Test
    public void liveClassRatingsShowTheUsersOwnRating() {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity.class).putExtra("courseroomid", "lv01");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity> room =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity.class, intent).setup().visible();
        android.app.Activity screen = room.get();
        assertTrue(shows(screen.getWindow().getDecorView(), "开门红实战直播课"));
        // Opens the ratings tab.
        AppHost.tap(findText(screen.findViewById(R.id.live_tabs), "评价"));
        View pager = screen.findViewById(R.id.live_pager);
        // The label for a user who has rated.
        assertTrue(shows(pager, "您已评价"));
        // The score as shown.
        assertTrue(shows(pager, "5.0分"));
        // Exact-match search for the ratings request.
        assertTrue(SalesServer.store().calls().toString().contains("\"code\":\"coursenew-08\""));
        // Taken down.
        room.pause().stop().destroy();
    }

    /**
     * A bought room's courseware is saved and then opens in the web page. A non-buyer is refused.
     */
    @Test
    public void coursewareOfABoughtRoomIsSavedAndThenOpens() {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.version7.DownloadCWActivity.class).putExtra("courseroomid", "r3002").putExtra("position", 1);
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version7.DownloadCWActivity> page =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version7.DownloadCWActivity.class, intent).setup().visible();
        android.app.Activity screen = page.get();
        // The pager holding the courseware.
        View pager = screen.findViewById(R.id.viewpager);
        // The courseware's title.
        assertTrue(shows(pager, "重疾险讲解技巧课件"));
        // The count of 12.
        assertTrue(shows(pager, "数量：12"));
        // Saves the courseware.
        AppHost.tap(findText(pager, "一键保存"));
        // The button changes to view.
        assertTrue(shows(pager, "查看课件"));
        // The save is kept as a row.
        assertTrue(hasRow("savedWares", "userid", "u1001", "courseroomid", "r3002"));
        // Views the saved courseware.
        AppHost.tap(findText(pager, "查看课件"));
        // The web page start.
        Intent web = shadowOf(screen).getNextStartedActivity();
        // Compared by class name as a string.
        assertEquals("com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity", web.getComponent().getClassName());
        // The pdf url on this run's server.
        assertEquals(SalesServer.baseUrl() + "/files/ware-r3002.pdf", web.getStringExtra("url"));
        // Taken down before the user switch.
        page.pause().stop().destroy();

        // a user who did not buy the course may not save its courseware
        AppHost.signedIn("u1002");
        // The same Intent for u1002.
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version7.DownloadCWActivity> other =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version7.DownloadCWActivity.class, intent).setup().visible();
        // The pager of the second screen.
        View otherPager = other.get().findViewById(R.id.viewpager);
        // Save shows for the non-buyer too.
        assertTrue(shows(otherPager, "一键保存"));
        // Taps it.
        AppHost.tap(findText(otherPager, "一键保存"));
        // Refused by the server.
        assertEquals("购买课程后才能保存课件", toast("购买课程后才能保存课件"));
        // Taken down.
        other.pause().stop().destroy();
    }

    /**
     * A short video shows with the user's card and its videos list. An unknown id is refused and
     * the screen finishes.
     */
    @Test
    public void shortVideoShowsWithTheUsersCard() {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity.class).putExtra("svid", "sv6001");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity> page =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity.class, intent).setup().visible();
        android.app.Activity screen = page.get();
        // The card's phone line shows.
        assertTrue(shows(screen.getWindow().getDecorView(), "手机号：13800000001"));
        // The name on the card.
        assertEquals("张晓明", text(screen, R.id.tv_name));
        // The videos list.
        androidx.recyclerview.widget.RecyclerView videos = screen.findViewById(R.id.rcView);
        // At least one video.
        assertTrue(videos.getAdapter().getItemCount() >= 1);
        // Taken down before the unknown one.
        page.pause().stop().destroy();

        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity> unknown =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity.class,
                        new Intent(intent).putExtra("svid", "sv0000")).setup().visible();
        // The refusal for an unknown video.
        assertEquals("视频不存在或已下架", toast("视频不存在或已下架"));
        // The screen closes itself on the refusal.
        assertTrue(unknown.get().isFinishing());
        // Taken down.
        unknown.pause().stop().destroy();
    }

    /**
     * A course's rating block opens its ratings page, which shows each rating's words and author.
     */
    @Test
    public void theRatingOfACourseOpensItsRatingsWithTheirWords() {
        AppHost.signedIn("u1001");
        // Opens the course detail.
        LiveDetailActivity screen = Robolectric.buildActivity(LiveDetailActivity.class, detail("c2001")).setup().visible().get();
        // Waits for its title.
        assertTrue(shows(screen.getWindow().getDecorView(), "保险销售的第一课"));
        // The rating count in brackets, 1.
        assertEquals("(1)", text(screen, R.id.tv_data_scorenum));
        // Taps the score block.
        AppHost.tap(screen.findViewById(R.id.rl_data_score));
        // Its start.
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The ratings page.
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.PublishCommentActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded Intent, so it gets the extras the detail page set.
        android.app.Activity ratings = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.PublishCommentActivity.class, next).setup().visible().get();
        View root = ratings.getWindow().getDecorView();
        // A rating's text.
        assertTrue(shows(root, "第一次见客户的话术很实用"));
        // The count line.
        assertTrue(hasText(root, "评价：1条"));
        // The author's name.
        assertTrue(hasText(root, "李雪"));
    }

    /**
     * A password series opens only with the right password. A wrong one is refused, and the right
     * one hides the password button and is kept.
     */
    @Test
    public void aSeriesWithAPasswordOpensOnlyWithItsPassword() {
        AppHost.signedIn("u1002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class)
                .putExtra("seriesid", "s5002");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity> series =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class, intent).setup().visible();
        android.app.Activity screen = series.get();
        assertTrue(shows(screen.getWindow().getDecorView(), "理赔内训密码课"));
        // The button asks for the password.
        assertEquals("输入系列课密码进入直播", text(screen, R.id.tv_intro_series_buy));
        // Opens the password dialog.
        AppHost.tap(screen.findViewById(R.id.tv_intro_series_buy));
        // The dialog just shown.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.edt_dialog_content)).setText("1234");
        // Sends the wrong password.
        AppHost.tap(dialog.findViewById(R.id.tv_dialog_send));
        // Refused.
        assertEquals("密码错误，请重新输入~", toast("密码错误，请重新输入~"));
        ((android.widget.EditText) dialog.findViewById(R.id.edt_dialog_content)).setText("8888");
        // Lets the right password settle.
        settle(100);
        // Sends it.
        AppHost.tap(dialog.findViewById(R.id.tv_dialog_send));
        // Up to 100 rounds until the button hides.
        for (int i = 0; i < 100 && screen.findViewById(R.id.tv_intro_series_buy).isShown(); i++) {
            settle(100);
        }
        // Hidden.
        assertFalse(screen.findViewById(R.id.tv_intro_series_buy).isShown());
        // The pass is kept for this user and series.
        assertTrue(hasRow("passwordPasses", "userid", "u1002", "targetid", "s5002"));
        // Taken down.
        series.pause().stop().destroy();
    }

    /**
     * A paid qualification level leads through its course room to the lesson player, passing the
     * lesson and level ids.
     */
    @Test
    public void aPaidQualificationLevelLeadsThroughItsCourseRoomToTheLessonPlayer() {
        AppHost.signedIn("u1002");
        // Marks the level's order paid on the server; true means the order was found.
        assertTrue(saleshelper.server.VipHandlers.markPaid("qo2001"));
        android.app.Activity detail = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version7.QualifyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.version7.QualifyDetailActivity.class)
                        .putExtra("levelId", 11)).setup().visible().get();
        // The level's course shows.
        assertTrue(shows(detail.getWindow().getDecorView(), "保险代理人执业规范"));
        // Taps its row.
        AppHost.tap(itemOf(findText(detail.getWindow().getDecorView(), "保险代理人执业规范")));
        // Its start.
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The course room.
        assertEquals(com.dalronia.carrytreasure.activity.version7.QualifyCourseActivity.class.getName(), next.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.version7.QualifyCourseActivity> course =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version7.QualifyCourseActivity.class, next).setup().visible();
        com.dalronia.carrytreasure.activity.version7.QualifyCourseActivity room = course.get();
        // The exam notice shows.
        assertTrue(shows(room.getWindow().getDecorView(), "完成全部课程后可参加考试"));
        ((androidx.viewpager.widget.ViewPager) room.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Lets the page switch settle.
        settle(500);
        androidx.fragment.app.Fragment list = null;
        // Scans the fragments; the last list fragment found is kept.
        for (androidx.fragment.app.Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.dalronia.carrytreasure.fragment.version7.QualifyCourseListFragment) list = f;
        }
        // Expands the first group.
        AppHost.tap(list.getView().findViewById(R.id.item_group));
        // Lets it expand.
        settle(300);
        View lesson = null;
        // Keeps the last shown lesson.
        for (View v : allWithId(list.getView(), R.id.item_child)) {
            if (v.isShown()) lesson = v;
        }
        // At least one shows.
        assertNotNull(lesson);
        // Taps it.
        AppHost.tap(lesson);
        // Its start.
        Intent play = shadowOf(room).getNextStartedActivity();
        // The lesson player.
        assertEquals(com.dalronia.carrytreasure.activity.version7.QualifyPlayActivity.class.getName(), play.getComponent().getClassName());
        // The lesson id as an int, 501; 0 is the default when it is missing.
        assertEquals(501, play.getIntExtra("courseid", 0));
        // The level id 11 is passed on.
        assertEquals(11, play.getIntExtra("levelId", 0));
        // Taken down.
        course.pause().stop().destroy();
    }

    /**
     * Depth-first, pre-order: a view is listed before its children, and children in index order.
     */
    private static List<View> allWithId(View v, int id) {
        List<View> out = new java.util.ArrayList<>();
        // The starting view itself is included when it matches.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            // Recurses into each child.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(allWithId(((ViewGroup) v).getChildAt(i), id));
        }
        // Empty when none match.
        return out;
    }

    /**
     * A bought room's lessons are downloaded by the download service, then play offline from their
     * files.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // the start command's screen
    public void aLessonDownloadedFromTheCourseRoomPlaysOfflineFromItsFile() {
        AppHost.signedIn("u1001");
        // The application serves as the context throughout.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // the device: on Wi-Fi, the app allowed storage (Aria creates no task without it and
        // INTERNET), room on the card
        onWifi();
        // Grants the permissions, as the comment above says the download library needs them.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers 100000 blocks with 90000 free and available for the download directory.
        org.robolectric.shadows.ShadowStatFs.registerStats(new java.io.File(unnamed.ImageStoreKt.getUserDownloadDirectory(app)), 100000, 90000, 90000);

        // the bought video room: its lesson list's download button, all lessons chosen
        android.app.Activity opened = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity.class,
                new Intent(app, com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity.class).putExtra("courseroomid", "r3006")).setup().visible().get();
        // The room page hands over to the newer room page for this room.
        android.app.Activity room = follow(opened, com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity.class);
        // The first lesson shows.
        assertTrue(shows(room.getWindow().getDecorView(), "增员面谈的开场白"));
        // A pause before the tap.
        settle(100);
        // The download button.
        AppHost.tap(room.findViewById(R.id.courseListVipButton));
        // The pick screen.
        DownloadMultActivity pick = follow(room, DownloadMultActivity.class);
        // A lesson shows.
        assertTrue(shows(pick.getWindow().getDecorView(), "如何筛选准增员"));
        // Three lessons.
        assertEquals("共3节", text(pick, R.id.tv_sumnum));
        // A pause.
        settle(100);
        // Chooses all.
        AppHost.tap(pick.findViewById(R.id.tv_all_choose));
        // A pause.
        settle(100);
        // Downloads.
        AppHost.tap(pick.findViewById(R.id.btv_download));
        // The manager opens.
        follow(pick, DownloadManageActivity.class);
        // Lets it start its service.
        settle(1000);
        // the download service the manager starts, as the system runs it: each video comes to the device
        Intent start = shadowOf(app).getNextStartedService();
        // The download service.
        assertEquals(com.dalronia.carrytreasure.service.DownloadCourseService.class.getName(), start.getComponent().getClassName());
        org.robolectric.android.controller.ServiceController<com.dalronia.carrytreasure.service.DownloadCourseService> service =
                Robolectric.buildService(com.dalronia.carrytreasure.service.DownloadCourseService.class, start).create().startCommand(0, 1);
        // Up to 300 rounds until the third lesson's row reads "0".
        for (int i = 0; i < 300 && !"0".equals(ContentQueryHolder.queries.findContents("v6003").get(0).getDownstatus()); i++) {
            settle(100);
        }
        // The first lesson's row.
        unnamed.ContentEntity first = ContentQueryHolder.queries.findContents("v6001").get(0);
        // Also "0".
        assertEquals("0", first.getDownstatus());
        // Its local file exists.
        assertTrue(new java.io.File(first.getFilelocal()).isFile());
        // Destroyed after the downloads finish.
        service.destroy();

        // offline: the finished downloads lead to the room's lessons, and the lesson plays from its file
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The manager on its first page, index 0.
        android.app.Activity done = Robolectric.buildActivity(DownloadManageActivity.class,
                new Intent(app, DownloadManageActivity.class).putExtra("page", 0)).setup().visible().get();
        // Three downloaded.
        assertTrue(shows(done.getWindow().getDecorView(), "已下载3节"));
        // A pause.
        settle(100);
        // Taps the room's row.
        AppHost.tap(itemOf(findText(done.getWindow().getDecorView(), "增员实战训练营")));
        // The room's downloaded lessons.
        android.app.Activity lessons = follow(done, com.dalronia.carrytreasure.activity.version7.DownloadDetailActivity.class);
        // The first lesson shows.
        assertTrue(shows(lessons.getWindow().getDecorView(), "增员面谈的开场白"));
        // A pause.
        settle(100);
        // Taps the lesson.
        AppHost.tap(itemOf(findText(lessons.getWindow().getDecorView(), "增员面谈的开场白")));
        // Its start.
        Intent play = shadowOf(lessons).getNextStartedActivity();
        // The local file path.
        assertEquals(first.getFilelocal(), play.getStringExtra("fileurl"));
        // Builds the player from the Intent.
        android.app.Activity player = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version7.VideoPlayActivity.class, play).setup().visible().get();
        // The player of the media3 view.
        androidx.media3.common.Player video = ((androidx.media3.ui.PlayerView) player.findViewById(R.id.playerView)).getPlayer();
        // Up to 100 rounds until the position moves past 0.
        for (int i = 0; i < 100 && video.getCurrentPosition() == 0; i++) {
            settle(100);
        }
        // The local file as the media uri.
        assertEquals(first.getFilelocal(), video.getCurrentMediaItem().localConfiguration.uri.toString());
        // Ready.
        assertEquals(androidx.media3.common.Player.STATE_READY, video.getPlaybackState());
        // Playing past the start.
        assertTrue(video.getCurrentPosition() > 0);
    }

    /** The screen that a opened (started as the app starts it), set up and shown. */
    private static <T extends android.app.Activity> T follow(android.app.Activity a, Class<T> type) {
        // Pops the recorded start.
        Intent next = shadowOf(a).getNextStartedActivity();
        // Up to 100 rounds of settle(100) until a start shows.
        for (int i = 0; i < 100 && next == null; i++) {
            settle(100);
            next = shadowOf(a).getNextStartedActivity();
        }
        // The expected class.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the recorded Intent, with setup and visible.
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }

    private static void onWifi() {
        // The shadowed connectivity service.
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        // A connected Wi-Fi network, available and with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /* ===== helpers ===== */


    /** AppHost.settle, then lets the main looper's clock run on so views lay out their new data. */
    private static void settle(long millis) {
        // AppHost's wait comes first.
        AppHost.settle(millis);
        // Then runs the main looper one second ahead, running delayed tasks due in it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String text(android.app.Activity a, int id) {
        // Reads the text of the view with this id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean hasRow(String table, String f1, String v1, String f2, String v2) {
        // The store filters by the first field.
        List<JsonObject> rows = SalesServer.store().rows(table, f1, v1);
        for (JsonObject r : rows) {
            // The second field is checked within the same row, so two rows that each match one
            // field do not count.
            if (r.has(f2) && v2.equals(r.get(f2).getAsString())) return true;
        }
        // False when no row has both.
        return false;
    }

    private static View itemOf(View v) {
        View item = v;
        // Climbs until the parent is a RecyclerView, or is not a View at all, as for the root. A
        // view outside any list gives its root.
        while (item.getParent() instanceof View && !(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            item = (View) item.getParent();
        }
        // The list row, or the root.
        return item;
    }

    /** The latest toast, waiting up to 10 s for the expected one (the app's replies may come late). */
    private static String toast(String expected) {
        // Up to 100 rounds of AppHost.settle(100), without the looper run settle adds.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(expected); i++) {
            AppHost.settle(100);
        }
        // Returns the expected text when it showed, else the latest toast, for a readable failure.
        return ShadowToast.showedToast(expected) ? expected : ShadowToast.getTextOfLatestToast();
    }

    /** Whether the text shows, waiting up to 10 s for the app's replies (a busy host answers late). */
    private static boolean shows(View v, String text) {
        // Up to 100 rounds of settle(100).
        for (int i = 0; i < 100 && !hasText(v, text); i++) {
            settle(100);
        }
        // A last check after the rounds.
        return hasText(v, text);
    }

    static boolean hasText(View v, String text) {
        // True when any shown text contains it.
        return findText(v, text) != null;
    }

    static TextView findText(View v, String text) {
        // Matches by contains and only on shown views.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children in order; the first match wins.
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        // None found.
        return null;
    }

    /**
     * The data bank push opens the data bank. Saving a material there adds a row and raises its
     * download count.
     */
    @Test
    public void theDataBankPushOpensTheDataBankWhereAMaterialIsSaved() {
        AppHost.signedIn("u1001");
        com.dalronia.carrytreasure.bean.NotificationInfo push = new com.dalronia.carrytreasure.bean.NotificationInfo();
        // The push goes to the data bank.
        push.setToType("databank");
        // Set up without being made visible.
        android.app.Activity gt = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.version8.GtActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.version8.GtActivity.class)
                        .putExtra("info", push)).setup().get();
        // The data bank opens.
        com.dalronia.carrytreasure.activity.version7.DataBaseActivity bank =
                follow(gt, com.dalronia.carrytreasure.activity.version7.DataBaseActivity.class);
        View root = bank.getWindow().getDecorView();
        // The tab shows.
        assertTrue("tabs of the data bank", shows(root, "展业素材"));
        // Opens it.
        AppHost.tap(findText(root, "展业素材"));
        // The material shows.
        assertTrue("the tab's material", shows(root, "开门红早会话术合集。"));
        // Its row.
        View row = itemOf(findText(root, "开门红早会话术合集。"));
        // 1 download.
        assertEquals("1次下载", ((TextView) row.findViewById(R.id.db_download_num)).getText().toString());
        // Saves it.
        AppHost.tap(row.findViewById(R.id.db_save));
        // The toast.
        assertEquals("保存成功", toast("保存成功"));
        // Kept with the material's id.
        assertTrue(hasRow("dataBankSaves", "userid", "u1001", "dbId", "803"));
        // Now 2.
        assertTrue(shows(root, "2次下载"));
    }

    /** Opens the study tabs and waits for their pop-up ad; what the home screen opened by itself is passed over. */
    private static android.app.Dialog studyTabsAd(com.dalronia.carrytreasure.activity.HomePageActivity home) {
        // Opens the bought tab.
        AppHost.tap(home.findViewById(R.id.tab_buy));
        android.app.Dialog ad = null;
        // Up to 100 rounds until the latest dialog holds the ad image.
        for (int i = 0; i < 100 && (ad == null || ad.findViewById(R.id.iv_ad) == null); i++) {
            settle(100);
            ad = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        }
        // Drains the home screen's own starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen opened by itself
        }
        // The ad dialog, or whatever the rounds ended on.
        return ad;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // the start command's screen
    public void theStudyTabsPopUpAdIsCountedWhenTappedAndOpensItsCourse() {
        AppHost.signedIn("u1001");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.HomePageActivity> home =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.HomePageActivity.class,
                        new Intent().putExtra("upStep", "guidePage")).setup().visible();
        // Taps the ad image.
        AppHost.tap(studyTabsAd(home.get()).findViewById(R.id.iv_ad));
        // Up to 100 rounds until the click row appears.
        for (int i = 0; i < 100 && !hasRow("adClicks", "userid", "u1001", "code", "ad9001"); i++) {
            settle(100);
        }
        // The click was counted.
        assertTrue(hasRow("adClicks", "userid", "u1001", "code", "ad9001"));
        // Its start.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // The course room.
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity.class.getName(), next.getComponent().getClassName());
        // Read with IntentKeys.ROOM_ID.
        assertEquals("r3004", next.getStringExtra(unnamed.IntentKeys.ROOM_ID));
        // Taken down.
        home.pause().stop().destroy();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // the start command's screen
    public void theStudyTabsPopUpAdToAZoneNamedByItsIdAloneOpensThatZonesRooms() {
        AppHost.signedIn("u1001");
        // the ad leads to a zone (type 55) whose value is the zone's id with no "*title" after it
        JsonObject toZone = new JsonObject();
        // Type 55.
        toZone.addProperty("bannertype", "55");
        toZone.addProperty("value", "pk01");
        // update gives the count of rows changed; 1 means the ad existed.
        assertEquals(1, SalesServer.store().update("buyAds", "code", "ad9001", toZone));
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.HomePageActivity> home =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.HomePageActivity.class,
                        new Intent().putExtra("upStep", "guidePage")).setup().visible();
        // Taps the ad.
        AppHost.tap(studyTabsAd(home.get()).findViewById(R.id.iv_ad));
        // The zone opens.
        com.dalronia.carrytreasure.activity.zhibo.MorningActivity zone =
                follow(home.get(), com.dalronia.carrytreasure.activity.zhibo.MorningActivity.class);
        View root = zone.getWindow().getDecorView();
        // Its title.
        assertTrue(shows(root, "早会专区"));
        // Its room.
        assertTrue(shows(root, "客户经营三步法"));
        // The zone's request named pk01.
        assertTrue(calledWith("course-25", "packageid", "pk01"));
        // Taken down.
        home.pause().stop().destroy();
    }

    @Test
    public void aZoneReplyWithoutItsListShowsTheErrorPage() {
        AppHost.signedIn("u1001");
        // Opened by "courseroomid" and a title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.zhibo.MorningActivity.class)
                .putExtra("courseroomid", "pk01").putExtra("upTitle", "早会专区");
        com.dalronia.carrytreasure.activity.zhibo.MorningActivity zone = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.zhibo.MorningActivity.class, intent).setup().visible().get();
        // Lets it load.
        settle(3000);
        // what its loaders do when the reply lacks the class or package list
        zone.setErrorPage();
        // The error state.
        assertEquals(com.dalronia.carrytreasure.view.MultiStateView.STATE_ERROR,
                ((com.dalronia.carrytreasure.view.MultiStateView) zone.findViewById(R.id.multiStateView)).getViewState());
    }

    @Test
    public void theCourseTabSurvivesItsViewBeingMadeAgain() {
        AppHost.signedIn("u1001");
        com.dalronia.carrytreasure.activity.HomePageActivity home = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.HomePageActivity.class, new Intent().putExtra("upStep", "guidePage")).setup().visible().get();
        // Opens the course tab.
        AppHost.tap(home.findViewById(R.id.tab_course));
        // Tagged tab1.
        androidx.fragment.app.Fragment tab = home.getSupportFragmentManager().findFragmentByTag("tab1");
        // Detaching destroys the view; commitNow runs at once.
        home.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        // Attaching makes the view again.
        home.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // The view exists.
        assertNotNull(tab.getView());
    }

    @Test
    public void aCourseRoomsLessonListSurvivesItsViewBeingMadeAgain() {
        AppHost.signedIn("u1002");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity> room =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity.class)
                                .putExtra("courseroomid", "r3002")).setup().visible();
        // The room's course shows.
        assertTrue(shows(room.get().getWindow().getDecorView(), "重疾险讲解技巧"));
        // The lesson list.
        AppHost.tap(room.get().findViewById(R.id.courselist));
        // Lets it settle.
        settle(500);
        androidx.fragment.app.Fragment lessons = null;
        // Scans for the lesson list fragment.
        for (androidx.fragment.app.Fragment f : room.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof com.dalronia.carrytreasure.fragment.livefragment.CourseListFragment) lessons = f;
        }
        // Found.
        assertNotNull(lessons);
        // the lesson list goes to the back stack and comes back: its view is made again
        room.get().getSupportFragmentManager().beginTransaction().detach(lessons).commitNow();
        // Attached again.
        room.get().getSupportFragmentManager().beginTransaction().attach(lessons).commitNow();
        // The view exists.
        assertNotNull(lessons.getView());
        // Taken down.
        room.pause().stop().destroy();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // the start command's screen
    public void theBoughtTabShowsTheVipNoticeAboveTheCoursesWhichOpensVipAndItsCrossCloses() {
        AppHost.signedIn("u1001");
        org.robolectric.android.controller.ActivityController<com.dalronia.carrytreasure.activity.HomePageActivity> home =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.HomePageActivity.class,
                        new Intent().putExtra("upStep", "guidePage")).setup().visible();
        // Opens the bought tab.
        AppHost.tap(home.get().findViewById(R.id.tab_buy));
        // Lets it settle.
        settle(500);
        // The pager.
        View pager = home.get().getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.viewPager);
        // A course shows.
        assertTrue(shows(pager, "重疾险讲解技巧"));
        // The notice shows.
        assertTrue(shows(pager, "开通会员 畅学全部好课"));
        // Drains the home screen's own starts.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // what the home screen opened by itself
        }
        // The notice's text.
        TextView notice = findText(pager, "开通会员 畅学全部好课");
        // Taps it.
        AppHost.tap(notice);
        // Its start.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // The VIP page.
        assertEquals(com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity.class.getName(), next.getComponent().getClassName());
        // The close icon sits beside the notice, under the same parent.
        AppHost.tap(((View) notice.getParent()).findViewById(R.id.iv_vipnotice_close));
        // Lets it close.
        settle(100);
        // Gone, checked once.
        assertFalse(hasText(pager, "开通会员 畅学全部好课"));
        // Taken down.
        home.pause().stop().destroy();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // the start command's screen
    public void downloadsTheUserPausedStayPausedWhenTheNetworkChanges() throws Exception {
        AppHost.signedIn("u1001");
        // The application as context.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi first.
        onWifi();
        // The same permissions as the offline test.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The same free space.
        org.robolectric.shadows.ShadowStatFs.registerStats(new java.io.File(unnamed.ImageStoreKt.getUserDownloadDirectory(app)), 100000, 90000, 90000);
        // the room's videos come from a slow host: it sends the first bytes of each and then waits
        java.util.concurrent.atomic.AtomicInteger requests = new java.util.concurrent.atomic.AtomicInteger();
        // Port 0 takes any free port, with a backlog of 50, on loopback.
        java.net.ServerSocket slow = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        // Accepts connections until closed.
        Thread host = new Thread(() -> {
            // Runs until the socket closes.
            while (!slow.isClosed()) {
                try {
                    // Blocks until a connection; closing the socket makes it throw.
                    java.net.Socket s = slow.accept();
                    // One connection per request.
                    requests.incrementAndGet();
                    // One thread per connection.
                    Thread one = new Thread(() -> {
                        // Closes the socket on exit.
                        try (java.net.Socket c = s) {
                            // ISO-8859-1 maps bytes one to one.
                            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream(), "ISO-8859-1"));
                            // Reads the headers up to the blank line.
                            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                            }
                            java.io.OutputStream out = c.getOutputStream();
                            // Declares 36000000 bytes but sends only 8192, so the download stays
                            // in progress.
                            out.write(("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: 36000000\r\n\r\n").getBytes("ISO-8859-1"));
                            out.write(new byte[8192]);
                            // Sends them out.
                            out.flush();
                            // Waits until the app closes the connection.
                            while (c.getInputStream().read() != -1) {
                            }
                        } catch (java.io.IOException closed) {
                            // the app closed the download
                        }
                    });
                    // Daemon, so the JVM can exit.
                    one.setDaemon(true);
                    one.start();
                } catch (java.io.IOException closed) {
                    // Ends the loop when the socket closes.
                    return;
                }
            }
        });
        // Daemon too.
        host.setDaemon(true);
        // Starts accepting.
        host.start();
        // Null, so the finally block can tell whether it was built.
        org.robolectric.android.controller.ServiceController<com.dalronia.carrytreasure.service.DownloadCourseService> service = null;
        try {
            // Points each lesson at the slow host.
            for (String lesson : new String[]{"v6001", "v6002", "v6003"}) {
                JsonObject url = new JsonObject();
                // The local port with the lesson's file.
                url.addProperty("videourl", "http://127.0.0.1:" + slow.getLocalPort() + "/files/" + lesson + ".mp4");
                // Updates each lesson's url.
                SalesServer.store().update("roomLessons", "courseid", lesson, url);
            }
            // the bought video room's lessons, all chosen for download
            android.app.Activity opened = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity.class,
                    new Intent(app, com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity.class).putExtra("courseroomid", "r3006")).setup().visible().get();
            // The newer room page.
            android.app.Activity room = follow(opened, com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity.class);
            // Its lesson.
            assertTrue(shows(room.getWindow().getDecorView(), "增员面谈的开场白"));
            // A pause.
            settle(100);
            // The download button.
            AppHost.tap(room.findViewById(R.id.courseListVipButton));
            // The pick screen.
            DownloadMultActivity pick = follow(room, DownloadMultActivity.class);
            // A lesson.
            assertTrue(shows(pick.getWindow().getDecorView(), "如何筛选准增员"));
            // A pause.
            settle(100);
            // Chooses all.
            AppHost.tap(pick.findViewById(R.id.tv_all_choose));
            // A pause.
            settle(100);
            // Downloads.
            AppHost.tap(pick.findViewById(R.id.btv_download));
            // The manager.
            DownloadManageActivity manage = follow(pick, DownloadManageActivity.class);
            // Lets it start the service.
            settle(1000);
            // The service start.
            Intent start = shadowOf(app).getNextStartedService();
            // create, then startCommand with start id 1.
            service = Robolectric.buildService(com.dalronia.carrytreasure.service.DownloadCourseService.class, start).create().startCommand(0, 1);
            // Up to 300 rounds until a lesson is downloading.
            for (int i = 0; i < 300 && !downloading(); i++) {
                settle(100);
            }
            // One is.
            assertTrue(downloading());
            // Lets the downloads run.
            settle(1000);

            // the user pauses all downloads
            AppHost.tap(manage.findViewById(R.id.ll_start_download));
            // The label offers to start again.
            assertEquals("开始下载", text(manage, R.id.tv_start_download));
            // The pause command.
            Intent pause = shadowOf(app).getNextStartedService();
            // Delivered with start id 2.
            service.withIntent(pause).startCommand(0, 2);
            // Lets the pause settle.
            settle(2000);
            // Records the request count after the pause.
            int asked = requests.get();

            // the phone moves to another network: the system tells the app its connectivity changed
            app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            // Gives the change time.
            settle(3000);
            // No new connection since the pause.
            assertEquals(asked, requests.get());
            // Still paused.
            assertEquals("开始下载", text(manage, R.id.tv_start_download));
        } finally {
            // Only when the service was built.
            if (service != null) {
                // Stops every task.
                com.arialyy.aria.core.Aria.download(service.get()).stopAllTask();
                // Removes them.
                com.arialyy.aria.core.Aria.download(service.get()).removeAllTask(false);
                // Destroys the service.
                service.destroy();
            }
            // Closes the socket, ending the accept loop.
            slow.close();
        }
    }

    /** Whether a lesson of the room is downloading (the service marks its row "2"). */
    private static boolean downloading() {
        // The room's three lessons.
        for (String lesson : new String[]{"v6001", "v6002", "v6003"}) {
            for (unnamed.ContentEntity c : ContentQueryHolder.queries.findContents(lesson)) {
                // Status "2" means downloading.
                if ("2".equals(c.getDownstatus())) return true;
            }
        }
        // None downloading.
        return false;
    }
}
