/*
 * Robolectric tests that drive the app's screens against a local SalesServer: global search, the
 * Me tab's profile and entries, settings, home feed sections, growth, company earnings, follows,
 * history, collections and the head-picture upload. A test signs a user in through AppHost and
 * opens screens with open, which records each controller in OPENED so closeScreens can tear them
 * down afterwards. It then waits for server replies with AppHost.settle and ShadowLooper idling
 * before it reads any views. Assertions read both the views, through depth-first text helpers, and
 * the server's store rows, so a test checks that a tap reached the server and not only the screen.
 * The server is started once for the class and reset before each test, together with the app's tap
 * guard.
 */
package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalronia.carrytreasure.activity.CardCenterActivity;
import com.dalronia.carrytreasure.activity.MessageActivity;
import com.dalronia.carrytreasure.activity.version5.MyVisitorActivity;
import com.dalronia.carrytreasure.activity.version5.PostListActivity;
import com.dalronia.carrytreasure.activity.version7.GetCustomerActivity;
import com.dalronia.carrytreasure.activity.version7.NewsActivity;
import com.dalronia.carrytreasure.activity.wallet.MyWalletActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseCodeActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity;
import com.dalronia.carrytreasure.activity.AttainmentActivity;
import com.dalronia.carrytreasure.activity.AwardsActivity;
import com.dalronia.carrytreasure.activity.CommonSearchResultActivity;
import com.dalronia.carrytreasure.activity.HomePageActivity;
import com.dalronia.carrytreasure.activity.KotlinCommonSearchActivity;
import com.dalronia.carrytreasure.activity.RecentVisitActivity;
import com.dalronia.carrytreasure.activity.UserInfoActivity;
import com.dalronia.carrytreasure.activity.MyCollectionNewActivity;
import com.dalronia.carrytreasure.activity.PointsActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.carrytreasure.activity.SettingActivity;
import com.dalronia.carrytreasure.activity.aboutusmvp.AboutUsActivity;
import com.dalronia.carrytreasure.activity.version4.FeedBackActivity;
import com.dalronia.carrytreasure.activity.version4.HomeHotListActivity;
import com.dalronia.carrytreasure.activity.version4.MyCompanyActivity;
import com.dalronia.carrytreasure.activity.version4p3.CleanCacheActivity;
import com.dalronia.carrytreasure.activity.version8.HomeRecentListActivity;
import com.dalronia.carrytreasure.activity.version6.GrowthDetailActivity;
import com.dalronia.carrytreasure.activity.version7.ChooseCompanyActivity;
import com.dalronia.carrytreasure.activity.version6.GrowthLevelActivity;
import com.dalronia.carrytreasure.activity.version6.StudyRankActivity;
import com.dalronia.carrytreasure.activity.zhibo.ListenerHistoryActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyListActivity;
import com.dalronia.carrytreasure.activity.zhibo.AttentionAndFansActivity;
import com.dalronia.carrytreasure.fragment.commonsearch.SearchAllFragment;
import com.dalronia.carrytreasure.fragment.version4.InviteFragment;
import com.dalronia.carrytreasure.fragment.version4.ProfitFragment;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.saleshelper.R;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import saleshelper.server.SalesServer;
import unnamed.AppCacheStore;
import unnamed.ClickUtils;
import unnamed.ImageStoreKt;
import unnamed.ServerApi;
import unnamed.StringUtils;

/** Global search, the Me tab's profile editing, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start command's screen
public class MeAndSearchTest {
    /**
     * Starts the shared server once for the class; tests read the rows it holds back through
     * SalesServer.store().
     */
    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    /**
     * Stops the server after the last test of the class.
     */
    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    /** The screens a test opened, ended after it (the tests share one JVM with other classes). */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * Runs before every test, so each test starts with the server reset and the tap guard set for
     * the new clock.
     */
    @Before
    public void freshTapGuard() {
        SalesServer.reset();
        // the app's double-tap guard is static and Robolectric restarts the clock for each test
        ClickUtils.recordClick();
    }

    /**
     * Tears down every screen the test opened, whether it passed or failed.
     */
    @After
    public void closeScreens() {
        // Walks backwards so the screens opened last, which sit on top, are closed first, as a
        // back stack would close them.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            // pause, stop and destroy expect a resumed screen, which is the state that open's
            // setup leaves each controller in.
            OPENED.get(i).pause().stop().destroy();
        }
        // Emptied so the next test does not close this test's screens a second time.
        OPENED.clear();
    }

    /** Opens the screen as the app starts it (intent null: no extras), visible. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent builds the screen with Robolectric's default launch intent, which carries
        // no extras.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(screen)
                : Robolectric.buildActivity(screen, intent);
        // Recorded before setup so that closeScreens still reaches this controller after the test.
        OPENED.add(controller);
        // setup drives the screen through create, start and resume; visible attaches its window so
        // views get laid out and isShown can be true.
        return controller.setup().visible().get();
    }

    /* ===== global search ===== */

    @Test
    public void searchFindsCoursesAndNewsAndKeepsTheWordInHistory() {
        // The search screen first shows the server's hot words. A search then fills the 全部 page's
        // course, news and product sections, and the word lands both in the local history table
        // and in the server's search log.
        AppHost.signedIn("u1001");
        KotlinCommonSearchActivity search = openSearch();
        // the hot words come from the server
        assertTrue(texts(search.findViewById(R.id.search_hot_item)).contains("年金险"));

        // searchFor types the word, fires the keyboard's search action and waits 2 s for the
        // replies.
        searchFor(search, "重疾险");
        // allResults polls until the 全部 fragment has a view, so the sections can be read from it.
        View page = allResults(search);
        assertEquals(View.VISIBLE, page.findViewById(R.id.liveLayout).getVisibility());
        assertTrue(texts(page.findViewById(R.id.lives)).contains("重疾险讲解技巧"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.inforLayout).getVisibility());
        assertTrue(texts(page.findViewById(R.id.infors)).contains("重疾险新定义落地一周年"));
        // a product row names its kind from the common dictionary
        assertTrue(texts(page.findViewById(R.id.products)).contains("产品类型：重疾险"));
        // The not-found view stays GONE because the word has results.
        assertEquals(View.GONE, page.findViewById(R.id.result_not_fond).getVisibility());
        // Comparing to a one-element list proves the word was stored exactly once, not once per
        // page or per request.
        assertEquals(List.of("重疾险"), historyWords());
        // the search screen, on top, sends the word to the server's search log (livenew-133)
        assertTrue(searchLogged("u1001", "重疾险"));

        // the next visit shows the word as a history chip
        KotlinCommonSearchActivity again = openSearch();
        // A fresh screen reads the stored history when it opens, so the history block turns
        // visible with the word as a chip.
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_search_history).getVisibility());
        assertTrue(texts(again.findViewById(R.id.search_history_item)).contains("重疾险"));
    }


    @Test
    public void aNewsAuthorFoundShowsWhetherTheUserFollowsAndTheFollowIsKept() {
        // The follow button of a news author found by search writes a follow row to the server. A
        // second search then shows that author as already followed.
        AppHost.signedIn("u1001");
        KotlinCommonSearchActivity search = openSearch();
        searchFor(search, "王老师");
        // rowWithText picks the news row that shows the author's name, and item_guanzhu is that
        // row's follow button.
        TextView follow = rowWithText(allResults(search).findViewById(R.id.infors), "王老师").findViewById(R.id.item_guanzhu);
        assertEquals("+关注", follow.getText().toString());
        tap(follow);
        AppHost.settle(1000);
        // ShadowToast gives the latest toast shown in this test, here the reply to the follow.
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // The server row ties u1001 to author a602, so the follow reached the server and was not
        // only drawn on screen.
        assertTrue(SalesServer.store().rows("authorFollows", "userid", "u1001").stream()
                .anyMatch(f -> "a602".equals(f.get("authorid").getAsString())));
        // found again, the author shows as followed
        KotlinCommonSearchActivity again = openSearch();
        searchFor(again, "王老师");
        // The second screen asks the server again, so its 已关注 label comes from the stored follow
        // and not from the first screen's state.
        assertEquals("已关注", ((TextView) rowWithText(allResults(again).findViewById(R.id.infors), "王老师")
                .findViewById(R.id.item_guanzhu)).getText().toString());
    }

    @Test
    public void aWordTheServerDoesNotHoldShowsNotFound() {
        // A word the server has no match for shows the not-found view and hides the swipe list
        // that would hold results.
        AppHost.signedIn("u1001");
        KotlinCommonSearchActivity search = openSearch();
        searchFor(search, "火星旅行险");
        View page = allResults(search);
        assertEquals(View.VISIBLE, page.findViewById(R.id.result_not_fond).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.swipelayout).getVisibility());
    }

    @Test
    public void aSearchMadeOfflineShowsTheRetryPageWhoseTapBringsTheResultsOnceOnline() {
        // With no active network the search ends on the retry page; once the network is back,
        // tapping that page loads the results.
        AppHost.signedIn("u1001");
        KotlinCommonSearchActivity search = openSearch();
        // The online NetworkInfo is kept so it can be put back later in the same test.
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        searchFor(search, "重疾险");
        View page = allResults(search);
        // The loading view is gone and the fail view shown, so the search stopped at the retry
        // page instead of waiting.
        assertEquals(View.GONE, page.findViewById(R.id.loading_page).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_page_fail).getVisibility());

        // Restored before the tap, so the retry finds a connection.
        shadowOf(cm).setActiveNetworkInfo(online);
        tap(page.findViewById(R.id.loading_page_fail));
        AppHost.settle(2000);
        // After the retry the loading view is gone again and the course section holds the result.
        assertEquals(View.GONE, page.findViewById(R.id.loading_page).getVisibility());
        assertTrue(texts(page.findViewById(R.id.lives)).contains("重疾险讲解技巧"));
    }

    @Test
    public void clearingHistoryEmptiesTheTable() {
        // The first search writes a history word; the second screen is opened to show it with its
        // wiper.
        AppHost.signedIn("u1001");
        searchFor(openSearch(), "年金险");
        KotlinCommonSearchActivity search = openSearch();
        // Precondition: the table holds the word before it is wiped.
        assertFalse(historyWords().isEmpty());
        tap(search.findViewById(R.id.recent_search_wiper));
        // The wiper asks first; the latest dialog is that confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // clickText taps the view showing 确定 inside the dialog, with the usual pause before it.
        clickText(confirm.getWindow().getDecorView(), "确定");
        // Confirming empties the table and hides the history block at once, with no settle needed.
        assertTrue(historyWords().isEmpty());
        assertEquals(View.GONE, search.findViewById(R.id.layout_search_history).getVisibility());
    }

    @Test
    public void resultPageListsTheCoursesOfOneCategory() {
        // The result screen is opened straight from an intent carrying the keyword and the type
        // extra, and it lists the matching course.
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSearchResultActivity.class)
                .putExtra("keyword", "重疾险").putExtra("type", "3");
        CommonSearchResultActivity result = open(CommonSearchResultActivity.class, intent);
        AppHost.settle(2000);
        // texts walks the whole window, so the title may sit anywhere on the screen.
        assertTrue(texts(result.getWindow().getDecorView()).contains("重疾险讲解技巧"));
    }

    /* ===== Me: profile ===== */

    @Test
    public void editedNicknameIsSavedAndShownOnTheMeTab() {
        // A nickname typed on the profile screen is saved to the server, closes the screen and is
        // then shown on the home's Me tab.
        AppHost.signedIn("u1001");
        UserInfoActivity info = openProfile();
        // The name field is found by the seeded name it shows, not by id; fieldWithText returns
        // null when no field shows that text.
        EditText name = fieldWithText(info.getWindow().getDecorView(), "张晓明");
        name.setText("晓明说保险");
        tap(info.findViewById(R.id.saveInfo));
        AppHost.settle(1500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("晓明说保险", SalesServer.store().userById("u1001").get("username").getAsString());
        // isFinishing shows the screen closed itself after the save.
        assertTrue(info.isFinishing());

        // The home is opened with the same upStep extra openHome uses, here without openHome's
        // settle; the tab tap and the 2 s settle that follows load the Me tab.
        HomePageActivity home = open(HomePageActivity.class, new Intent().putExtra("upStep", "guidePage"));
        tap(home.findViewById(R.id.tab_me));
        AppHost.settle(2000);
        assertEquals("晓明说保险", ((TextView) home.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        // An empty nickname is refused with a toast; the server keeps the old name and the screen
        // stays open.
        AppHost.signedIn("u1001");
        // The old name is read from the store twice over: it finds the field, and it is compared
        // after the refused save.
        String before = SalesServer.store().userById("u1001").get("username").getAsString();
        UserInfoActivity info = openProfile();
        fieldWithText(info.getWindow().getDecorView(), before).setText("");
        tap(info.findViewById(R.id.saveInfo));
        AppHost.settle(500);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertEquals(before, SalesServer.store().userById("u1001").get("username").getAsString());
        // The screen stays open, so the user can fix the name.
        assertFalse(info.isFinishing());
    }

    /* ===== settings ===== */

    @Test
    public void clearingTheCacheDeletesTheFilesAndShowsZero() throws Exception {
        // A picture file in the app's pictures directory counts toward the cache total; cleaning
        // deletes it and shows 0K.
        AppHost.signedIn("u1001");
        File picture = new File(ImageStoreKt.getPicturesDirectory(RuntimeEnvironment.getApplication()), "poster.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // 20 * 1024 = 20480 zero bytes, enough that the total cannot read 0K before the
            // cleaning.
            out.write(new byte[20 * 1024]);
        }
        CleanCacheActivity clean = open(CleanCacheActivity.class, null);
        TextView total = clean.findViewById(R.id.total_cache);
        assertFalse("0K".equals(total.getText().toString()));
        // No settle follows the tap: the total and the file are checked right after it returns.
        tap(clean.findViewById(R.id.clean_allcache));
        assertEquals("0K", total.getText().toString());
        assertFalse(picture.exists());
    }

    @Test
    public void pushSwitchTurnsPushOffAndOnAndIsKeptPerUser() {
        // The push switch turns push off and on in the push SDK and stores the closed state under
        // a key made from the user id.
        AppHost.signedIn("u1001");
        Context app = RuntimeEnvironment.getApplication();
        // Push is turned on first, so the switch starts from a known on state whatever earlier
        // tests left.
        PushManager.getInstance().turnOnPush(app);
        SettingActivity setting = open(SettingActivity.class, null);
        // The settings screen shows the version with a lower-case v and a space.
        assertEquals("v 1.0.0", ((TextView) setting.findViewById(R.id.version)).getText().toString());
        ImageView toggle = setting.findViewById(R.id.iv_close_push);
        // getCreatedFromResId tells which drawable resource the toggle was set from; while push is
        // on it is user_set_close.
        assertEquals(R.drawable.user_set_close, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        tap(toggle);
        assertFalse(PushManager.getInstance().isPushTurnedOn(app));
        // The key is the user id followed by pushClosed; the default false means a true result
        // must have been written.
        assertEquals(true, AppCacheStore.getShareData("u1001pushClosed", false));
        assertEquals(R.drawable.user_set_open, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // the next visit shows the stored state, and a second tap turns push back on
        SettingActivity again = open(SettingActivity.class, null);
        // The second screen reads the stored flag, so its toggle starts on user_set_open.
        ImageView toggle2 = again.findViewById(R.id.iv_close_push);
        assertEquals(R.drawable.user_set_open, shadowOf(toggle2.getDrawable()).getCreatedFromResId());
        tap(toggle2);
        assertTrue(PushManager.getInstance().isPushTurnedOn(app));
        // Here the default is true, the opposite of the expected false, so the assertion again
        // reads a written value.
        assertEquals(false, AppCacheStore.getShareData("u1001pushClosed", true));
    }

    @Test
    public void aboutUsOpensFromSettingsAndCopiesTheServiceAccount() {
        // The about entry in settings starts AboutUsActivity; tapping the service account label
        // there copies it and toasts, and the close button finishes the screen.
        AppHost.signedIn("u1001");
        SettingActivity setting = open(SettingActivity.class, null);
        tap(setting.findViewById(R.id.aboutus));
        // getNextStartedActivity gives the intent the tap started without launching it; the test
        // opens that intent itself.
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());

        AboutUsActivity about = open(AboutUsActivity.class, next);
        // The about screen writes its version with a capital V, unlike the settings screen.
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().startsWith("V "));
        TextView qq = about.findViewById(R.id.kefuQQ);
        tap(qq);
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        // The clipboard holds the label's text with its surrounding blanks trimmed.
        assertEquals(qq.getText().toString().trim(), clipboard());
        tap(about.findViewById(R.id.aboutus_close));
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackCopiesTheWechatAccountWithoutItsLabel() {
        // The feedback screen copies the account under wx_text without that label's own wording,
        // and copies the email label's text as it is.
        AppHost.signedIn("u1001");
        FeedBackActivity feedback = open(FeedBackActivity.class, null);
        assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.title_tv)).getText().toString());
        tap(feedback.findViewById(R.id.wx_text));
        // Only the account goes to the clipboard, not the label's full text.
        assertEquals("saleshelper_kf", clipboard());
        TextView email = feedback.findViewById(R.id.email_text);
        tap(email);
        // The email label's whole text is copied, unchanged.
        assertEquals(email.getText().toString(), clipboard());
    }

    /* ===== home feed lists ===== */

    @Test
    public void hotListRanksTheCoursesByPopularity() {
        // The hot list is ranked by the server's popularity; the first three titles must come in
        // that order.
        AppHost.signedIn("u1001");
        HomeHotListActivity hot = open(HomeHotListActivity.class, null);
        // The settle lets the reply arrive; the 1 s idle lets the list lay out rows for it.
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("热听课程榜", ((TextView) hot.findViewById(R.id.top_title)).getText().toString());
        // textsOf returns only the visible item_title views, in layout order, so the list matches
        // the order on screen.
        List<String> titles = textsOf(hot.findViewById(R.id.recycleview), R.id.item_title);
        // At least three rows; the message prints the titles, so a short list shows what did come.
        assertTrue(titles.toString(), titles.size() >= 3);
        assertEquals(List.of("保险销售的第一课", "重疾险讲解技巧", "客户经营三步法"), titles.subList(0, 3));
    }

    /** Texts of the visible TextViews with the given id under root, in layout order. */
    private static List<String> textsOf(View root, int id) {
        // Gathers texts depth-first from the root, starting from an empty list.
        List<String> out = new ArrayList<>();
        collectId(root, id, out);
        return out;
    }

    /**
     * Stops at any view that is not VISIBLE, so a GONE or INVISIBLE group hides all its children
     * too.
     */
    private static void collectId(View v, int id, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with the id are kept; a matching id on another view type is passed over,
        // but its children are still walked.
        if (v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectId(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    @Test
    public void newestListShowsTheLatestCoursesFirst() {
        // The newest list shows the latest courses first; its share button toasts instead of
        // sharing because the list has no link.
        AppHost.signedIn("u1001");
        HomeRecentListActivity recent = open(HomeRecentListActivity.class, null);
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("最新课程", ((TextView) recent.findViewById(R.id.top_title)).getText().toString());
        List<String> titles = textsOf(recent.findViewById(R.id.recycleview), R.id.item_title);
        assertTrue(titles.toString(), titles.size() >= 3);
        // The first three titles in the server's newest-first order.
        assertEquals(List.of("年金险配置要点", "客户经营三步法", "高端私教：百万保单实战"), titles.subList(0, 3));
        // the list has no share link (null): sharing says so
        tap(recent.findViewById(R.id.direct_home_top_right));
        assertEquals("暂不可分享", ShadowToast.getTextOfLatestToast());
    }

    /* ===== growth ===== */

    @Test
    public void growthLevelShowsTheUsersLevelAndTheRightsOfEachLevel() {
        // The level pager opens on the user's own level page, and the rights list shows that
        // level's rights. Moving to the next page shows the rights of that level instead.
        AppHost.signedIn("u1001"); // growth 620: the second level
        GrowthLevelActivity level = open(GrowthLevelActivity.class, null);
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The pager's current item is the level index that matches the user's growth.
        ViewPager pager = level.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        View rights = level.findViewById(R.id.rv_rights);
        assertEquals(List.of("专属勋章", "课程折扣", "生日礼券"), textsOf(rights, R.id.tv_right_name));

        // the next level's page shows its rights (still locked for this user)
        pager.setCurrentItem(2, false);
        // The page change is made without smooth scrolling; the settle and idle let the rights
        // list reload for page 2.
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("直播连麦"), textsOf(rights, R.id.tv_right_name));
    }

    @Test
    public void growthDetailShowsTheScoreAndWhereItCameFrom() {
        // The detail screen shows the growth total and one row per source. 100 + 300 + 120 + 100 =
        // 620, which is the total shown at the top.
        AppHost.signedIn("u1001");
        GrowthDetailActivity detail = open(GrowthDetailActivity.class, null);
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("620", ((TextView) detail.findViewById(R.id.tv_growthnum)).getText().toString());
        View list = detail.findViewById(R.id.recyclerView);
        assertEquals(List.of("分享课程", "学习课程", "完善个人资料", "完成注册"), textsOf(list, R.id.tv_name));
        // The amounts line up with the names above, row by row.
        assertEquals(List.of("+100", "+300", "+120", "+100"), textsOf(list, R.id.tv_num));
    }

    @Test
    public void studyRankingCountsListeningHoursAndTheWeekOnlyRecentOnes() {
        // The week tab is empty because the seeded listening is older than a week. The month tab
        // ranks the users by hours, with u1001 third at 0.1 hours.
        AppHost.signedIn("u1001");
        StudyRankActivity rank = open(StudyRankActivity.class, null);
        AppHost.settle(1500);
        // the seeded listening is older than a week: nobody is on this week's list
        assertEquals("暂未上榜", ((TextView) rank.findViewById(R.id.tv_rank_num)).getText().toString());
        assertEquals("暂无", ((TextView) rank.findViewById(R.id.tv_study_time)).getText().toString());

        // tv_month switches the screen to the month ranking, which is loaded from the server.
        tap(rank.findViewById(R.id.tv_month));
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View list = rank.findViewById(R.id.xrecycleview);
        // The user's own name is read from the store so the expected list follows the seeded name.
        String me = SalesServer.store().userById("u1001").get("username").getAsString();
        assertEquals(List.of("周杰", "郑军", me), textsOf(list, R.id.tv_username));
        // Hours are shown with one decimal, highest first: 2.5, then 1.0, then 0.1 for this user,
        // who is therefore ranked 3.
        assertEquals(List.of("2.5", "1.0", "0.1"), textsOf(list, R.id.tv_time));
        assertEquals("3", ((TextView) rank.findViewById(R.id.tv_rank_num)).getText().toString());
        assertEquals("0.1小时", ((TextView) rank.findViewById(R.id.tv_study_time)).getText().toString());
    }

    /* ===== my company ===== */

    @Test
    public void choosingACompanyOnTheMeTabSavesItAndSearchFiltersTheList() {
        // The company chooser filters the dictionary list as the user types. 其他 opens a dialog
        // instead of saving, and picking a listed company saves its name and code to the server
        // and closes the screen.
        AppHost.signedIn("u1001");
        // what the splash does at start: fetch the common dictionary (companies) into MMKV
        ServerApi.updateCommonData(RuntimeEnvironment.getApplication());
        // The settle lets the dictionary arrive before the chooser reads it.
        AppHost.settle(1500);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCompanyActivity.class)
                .putExtra("type", "mefragment").putExtra("compcode", "BX00001");
        // The mefragment type and the current company code BX00001 are passed as extras, as the Me
        // tab passes them.
        ChooseCompanyActivity choose = open(ChooseCompanyActivity.class, intent);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        EditText search = choose.findViewById(R.id.et_search);
        // No settle follows the text change, so the filter works on the list already loaded; a
        // word with no match shows the empty layout.
        search.setText("火星");
        assertEquals(View.VISIBLE, choose.findViewById(R.id.ll_empty_layout).getVisibility());
        search.setText("人寿");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A matching word shows the search result block.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.ll_search_result).getVisibility());
        // Clearing the text brings back the full list used below.
        search.setText("");

        RecyclerView all = choose.findViewById(R.id.recyclerView_all);
        assertTrue(texts(all).contains("平安人寿"));
        // "其他" opens the dialog for a name of one's own; it is not saved as the company
        tap(rowWithText(all, "其他"));
        // The dialog for a company name of the user's own has the et_company field.
        Dialog add = ShadowDialog.getLatestDialog();
        assertNotNull(add.findViewById(R.id.et_company));
        // Cancelling keeps the seeded company, as the store check below shows.
        tap(add.findViewById(R.id.tv_cancel));
        AppHost.settle(1500);
        assertEquals("平安人寿", SalesServer.store().userById("u1001").get("compname").getAsString());
        // A listed row saves both the name and the code BX00002, toasts 保存成功 and finishes the
        // screen.
        tap(rowWithText(all, "中国人寿"));
        AppHost.settle(1500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("中国人寿", SalesServer.store().userById("u1001").get("compname").getAsString());
        assertEquals("BX00002", SalesServer.store().userById("u1001").get("compcode").getAsString());
        assertTrue(choose.isFinishing());
    }

    /* ===== fans and follows ===== */

    @Test
    public void fansAreListedAndFollowingOneBackIsStored() {
        // The fans list shows the user's fans. Following one fan (u1006) back writes a qaFollows
        // row and adds them to the follow list, and a tap on the follow list removes it again.
        AppHost.signedIn("u1001");
        // openAttention passes fans as the from extra, which chooses the list shown.
        AttentionAndFansActivity fans = openAttention("fans");
        RecyclerView list = fans.findViewById(R.id.recycleview);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("李雪"));
        assertTrue(shown.toString(), shown.contains("周杰"));

        // The follow button inside the row of that fan.
        tap(rowWithText(list, "周杰").findViewById(R.id.item_guanzhu));
        AppHost.settle(1000);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // follows checks the server's qaFollows rows, not the screen.
        assertTrue(follows("u1001", "u1006"));
        // the follow list now holds him too
        List<String> following = texts(openAttention("attention").findViewById(R.id.recycleview));
        assertTrue(following.toString(), following.contains("周杰"));
        assertTrue(following.toString(), following.contains("李雪"));

        // tapping again on the follow list unfollows
        AttentionAndFansActivity att = openAttention("attention");
        // A fresh follow-list screen is opened, so its row shows the stored follow; the tap there
        // unfollows and toasts 取消关注.
        tap(rowWithText(att.findViewById(R.id.recycleview), "周杰").findViewById(R.id.item_guanzhu));
        AppHost.settle(1000);
        assertEquals("取消关注", ShadowToast.getTextOfLatestToast());
        assertFalse(follows("u1001", "u1006"));
    }

    /* ===== home feed ===== */

    @Test
    public void homeFeedShowsTheServersSectionsWithoutThePlayerWhileNothingPlays() {
        // The home feed lists the server's sections. The mini player is hidden while nothing
        // plays, the visitor count is shown, and tapping the visitors opens MyVisitorActivity.
        AppHost.signedIn("u1001");
        HomePageActivity home = open(HomePageActivity.class, new Intent().putExtra("upStep", "guidePage"));
        // The settle and the idle let every section's reply arrive and lay out.
        AppHost.settle(3000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View feed = home.getWindow().getDecorView();
        List<String> shown = texts(feed);
        assertEquals(View.VISIBLE, home.findViewById(R.id.new_ad_banner).getVisibility());
        // the hot list, the user's recent study with its progress (120 of 900 s), news, short videos
        assertTrue(shown.toString(), shown.contains("保险销售的第一课"));
        // 120 of 900 s is 13.3 %, shown rounded down as 已学13%.
        int recent = shown.indexOf("已学13%");
        // texts is in layout order, so the text just before the progress must be the course title;
        // recent > 0 makes sure there is such a text.
        assertTrue(shown.toString(), recent > 0 && "重疾险讲解技巧".equals(shown.get(recent - 1)));
        assertTrue(shown.toString(), shown.contains("养老金新规解读"));
        assertTrue(shown.toString(), shown.contains("30秒讲清重疾险"));
        // nothing is playing: the mini player stays out of the feed
        assertEquals(View.GONE, home.findViewById(R.id.voice_player_layout).getVisibility());
        // the people who visited the user's card and articles (seed: 陈先生, 刘女士)
        assertEquals("新增访问记录2人", ((TextView) home.findViewById(R.id.tv_visitor_num)).getText().toString());
        View visitors = home.findViewById(R.id.rl_visitor);
        // One child view per visitor, two in the seed.
        assertEquals(2, ((ViewGroup) visitors).getChildCount());
        // The visitor block is scrolled into the home's scroll view before the tap.
        scrollTo(home, visitors);
        tap(visitors);
        assertEquals(MyVisitorActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomesEntriesAndBannerOpenTheirScreens() {
        // Each grid entry of the home starts its screen, and the points entry passes the server's
        // points page with the user id. The first banner opens the room r3001.
        AppHost.signedIn("u1001");
        HomePageActivity home = openHome();
        View grid = home.findViewById(R.id.grid_live_types);
        // Pairs of label and expected screen; the label also serves as the assertion message.
        String[][] entries = {{"获客", GetCustomerActivity.class.getName()}, {"资讯", NewsActivity.class.getName()},
                {"海报", PostListActivity.class.getName()}, {"积分", PointsActivity.class.getName()}};
        for (String[] entry : entries) {
            // findText finds the label, and cellOf climbs to the grid cell that holds it, which is
            // the view tapped.
            tap(cellOf(findText(grid, entry[0])));
            Intent next = shadowOf(home).getNextStartedActivity();
            // Reads the intent the tap started without launching the screen.
            assertEquals(entry[0], entry[1], next.getComponent().getClassName());
            if ("积分".equals(entry[0])) {
                // desurl must start with the server's base url, the points path and the userid
                // query.
                assertTrue(next.getStringExtra("desurl"), next.getStringExtra("desurl").startsWith(SalesServer.baseUrl() + "/iweb/points?userid="));
            }
        }
        // the first banner (新人专享) opens its course room
        ViewPager banners = (ViewPager) ((ViewGroup) home.findViewById(R.id.new_ad_banner)).getChildAt(0);
        // The idle lets the banner's pending setup run before it is moved.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // the banner turns on its own and the host draws no frames to end a turn: it is set at rest on
        // its first picture and laid out here
        banners.setCurrentItem(1, false);
        // A measure and layout at the pager's current exact size place the pages for item 1
        // without waiting for a frame.
        banners.measure(View.MeasureSpec.makeMeasureSpec(banners.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(banners.getHeight(), View.MeasureSpec.EXACTLY));
        banners.layout(banners.getLeft(), banners.getTop(), banners.getRight(), banners.getBottom());
        // The page on screen is the child whose left edge equals the pager's scroll offset.
        View shown = null;
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                shown = banners.getChildAt(i);
            }
        }
        // AppHost.tap is called directly, without the helper's 600 ms idle, so the banner gets no
        // time to turn before the tap.
        AppHost.tap(shown);
        Intent room = started(home, CourseRoomDetailActivity.class);
        assertEquals("r3001", room.getStringExtra("roomid"));
    }

    @Test
    public void aHotCourseOnTheHomeOpensItsCourseRoom() {
        // A hot course on the home opens its course room with that room's id, and the room then
        // shows the course.
        AppHost.signedIn("u1001");
        HomePageActivity home = openHome();
        // The course title is looked for only inside the hot list pager.
        View second = findText(home.findViewById(R.id.hotlist_viewpager), "重疾险讲解技巧");
        scrollTo(home, second);
        tap(cellOf(second));
        Intent next = started(home, CourseRoomDetailActivity.class);
        // the row's id is the room the course is in (course-19 knows it)
        assertEquals("r3002", next.getStringExtra("courseroomid"));
        // Opening the room from the started intent and settling lets it load; the 课程不存在或已下架 toast
        // would mean the id named no room.
        CourseRoomDetailActivity room = open(CourseRoomDetailActivity.class, next);
        AppHost.settle(2000);
        assertFalse(ShadowToast.showedToast("课程不存在或已下架"));
        assertTrue(texts(room.getWindow().getDecorView()).contains("重疾险讲解技巧"));
    }

    @Test
    public void meTabEntriesOpenTheirScreensAndBoughtCoursesTheStudyTab() {
        // Tabs and cells on the Me tab start their screens, and the 已购课程 cell switches the home to
        // tab 3.
        AppHost.signedIn("u1001");
        HomePageActivity home = openHome();
        tap(home.findViewById(R.id.tab_me));
        AppHost.settle(2000);
        // The notification icon starts MessageActivity.
        tap(home.findViewById(R.id.img_tongzhi));
        assertEquals(MessageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        String[][] cells = {{"钱包", MyWalletActivity.class.getName()}, {"个人名片", CardCenterActivity.class.getName()},
                {"激活码", CourseCodeActivity.class.getName()}, {"商城", PointsActivity.class.getName()}};
        for (String[] cell : cells) {
            // Each label is looked for under the Me tab's scroll view and scrolled into view
            // before its cell is tapped.
            View name = findText(home.findViewById(R.id.scrollview), cell[0]);
            scrollTo(home, name);
            tap(cellOf(name));
            // The label is the message, so a failure names the cell.
            assertEquals(cell[0], cell[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        View bought = findText(home.findViewById(R.id.recyclerView_normalService), "已购课程");
        scrollTo(home, bought);
        tap(cellOf(bought));
        // curTab shows the home switched tab in place instead of starting a screen.
        assertEquals(3, home.curTab);
    }

    @Test
    public void boughtCoursesListTheBoughtSeriesWhichOpensItsPageAndACourseRedeemedByCode() {
        // u1002 bought the series s5001; a course code redeemed on the Me tab's 激活码 page adds c2003
        AppHost.signedIn("u1002");
        // A course code redeemed on the 激活码 page is added to the bought courses. The 已购课程 cell
        // then lists the bought series, whose cell opens the series page with the id s5001.
        HomePageActivity home = openHome();
        tap(home.findViewById(R.id.tab_me));
        AppHost.settle(2000);
        View codeCell = findText(home.findViewById(R.id.scrollview), "激活码");
        scrollTo(home, codeCell);
        tap(cellOf(codeCell));
        // started returns the intent the cell started, and open launches the code screen from it.
        CourseCodeActivity codes = open(CourseCodeActivity.class, started(home, CourseCodeActivity.class));
        AppHost.settle(500);
        // The code tab's fragment exposes codeInput, activeButton and flipper, which are used
        // directly.
        com.dalronia.carrytreasure.fragment.version4.CourseCodeFragment code = codes.getCourseFragment();
        code.codeInput.setText("KC2024A0001");
        tap(code.activeButton);
        // Waits up to 30 rounds of 500 ms for the flipper to show child 1, and stops as soon as it
        // does.
        for (int i = 0; i < 30 && code.flipper.getDisplayedChild() != 1; i++) AppHost.settle(500);

        View bought = findText(home.findViewById(R.id.recyclerView_normalService), "已购课程");
        scrollTo(home, bought);
        tap(cellOf(bought));
        // The bought list lives in the viewPager of the home's fragment tagged tab2.
        View list = home.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.viewPager);
        // Waits up to 30 rounds of 200 ms until the series title appears in that pager.
        for (int i = 0; i < 30 && findText(list, "重疾险进阶系列") == null; i++) AppHost.settle(200);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // isShown needs the course and all its parents visible, so the redeemed course is on
        // screen, not only in the tree.
        assertTrue(findText(list, "客户经营三步法").isShown());
        tap(cellOf(findText(list, "重疾险进阶系列")));
        // The series cell passes its id in the seriesid extra.
        Intent series = started(home, com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class);
        assertEquals("s5001", series.getStringExtra("seriesid"));
        Activity page = open(com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class, series);
        AppHost.settle(1500);
        assertTrue(texts(page.getWindow().getDecorView()).contains("重疾险进阶系列"));
    }

    @Test
    public void aGrowthRightWithAButtonIsReceivedOnceAndGivesItsCoupon() {
        // A level right with a button gives its coupon once, writes one coupon row and turns its
        // button to 已领取. The birthday right asks for a birthday first and gives no coupon.
        AppHost.signedIn("u1001");
        GrowthLevelActivity level = open(GrowthLevelActivity.class, null);
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View rights = level.findViewById(R.id.rv_rights);
        // Counts the coupons before the tap, so the check is relative to the seed.
        int coupons = SalesServer.store().rows("coupons", "userid", "u1001").size();
        // The right's row, found by its name, holds the tv_button that is tapped.
        View discount = cellOf(findText(rights, "课程折扣"));
        tap(discount.findViewById(R.id.tv_button));
        AppHost.settle(1500);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("领取成功，可到“我的-优惠券”中查看"));
        // Exactly one coupon was added.
        assertEquals(coupons + 1, SalesServer.store().rows("coupons", "userid", "u1001").size());
        assertEquals("已领取", ((TextView) discount.findViewById(R.id.tv_button)).getText().toString());

        // the birthday gift asks for the birthday first
        View birthday = cellOf(findText(rights, "生日礼券"));
        tap(birthday.findViewById(R.id.tv_button));
        AppHost.settle(1500);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("需要完善生日信息后才能领取"));
        // The count is still one above the seed, so the birthday right added none.
        assertEquals(coupons + 1, SalesServer.store().rows("coupons", "userid", "u1001").size());
    }

    /** The row or cell of a list that holds the view. */
    private static View cellOf(View view) {
        // Climbs from the view until its parent is a RecyclerView; a label inside a row returns
        // that row, and a direct child of the list returns itself. The view must sit inside a
        // RecyclerView.
        View v = view;
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Scrolls the screen's own scroll view so that the view is at its top. */
    private static void scrollTo(Activity screen, View view) {
        // Climbs to the nearest ScrollView or NestedScrollView ancestor; if there is none, the
        // climb stops at the root view of the window.
        View v = view;
        while (v.getParent() instanceof View && !(v instanceof android.widget.ScrollView)
                && !(v instanceof androidx.core.widget.NestedScrollView)) {
            v = (View) v.getParent();
        }
        android.graphics.Rect r = new android.graphics.Rect();
        // The view's drawing rect is in its own coordinates, and the offset moves it into the
        // scroller's coordinates, so r.top is the view's top inside the scrolled content.
        view.getDrawingRect(r);
        ((ViewGroup) v).offsetDescendantRectToMyCoords(view, r);
        // ScrollView and NestedScrollView clamp scrollTo to their content, so a view near the end
        // stays below the top.
        v.scrollTo(0, r.top);
        // Runs anything posted by the scroll before the next step.
        ShadowLooper.idleMainLooper();
    }

    /* ===== recent visits ===== */

    @Test
    public void recentVisitsListTheLatestProductFirstAndClearAll() {
        // Two products written into the local recentlist table are listed newest first. The wiper
        // and its confirmation clear the list and empty the table.
        AppHost.signedIn("u1001");
        // MyDataHelper opens the app's own database, so the rows are the ones the screen reads.
        SQLiteDatabase db = new MySQLiteUtils.MyDataHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // what the product page (PrdsDetailActivity.addRecent) stores for each product seen
        for (String[] p : new String[][]{{"安享一生重疾险", "p1", "重疾,终身"}, {"福满堂年金险", "p2", "年金,养老"}}) {
            // Each array binds name, key and tags to the three placeholders; prodtype is left
            // empty.
            db.execSQL("insert into recentlist(prodname,prodkey,prodtags,prodtype) values (?,?,?,'')", p);
        }
        // Closed before the screen opens its own connection.
        db.close();
        RecentVisitActivity recent = open(RecentVisitActivity.class, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View list = recent.findViewById(R.id.recent_list);
        // The second insert is listed first, so the order is the reverse of insertion.
        assertEquals(List.of("福满堂年金险", "安享一生重疾险"), textsOf(list, R.id.prodname_text_id));
        assertEquals(View.VISIBLE, recent.findViewById(R.id.title_wiper).getVisibility());

        // The wiper asks first; 确定 in the latest dialog clears the list.
        tap(recent.findViewById(R.id.title_wiper));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals(View.VISIBLE, recent.findViewById(R.id.recent_blank).getVisibility());
        // With nothing left, the blank view shows and the wiper hides.
        assertEquals(View.GONE, recent.findViewById(R.id.title_wiper).getVisibility());
        // A new connection counts the rows, so the check reads the table and not the screen.
        SQLiteDatabase check = new MySQLiteUtils.MyDataHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = check.rawQuery("select count(*) from recentlist", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        } finally {
            check.close();
        }
    }

    /* ===== card: awards and experience (old screens) ===== */

    @Test
    public void awardsAreSavedWithTheirYearAndAWrongYearIsRefused() {
        // An award with a two-digit year is refused with a toast. With a four-digit year it is
        // saved to the user's honours, and the screen closes.
        AppHost.signedIn("u1001");
        // The old card screens also need the user id in the GetDevice preferences.
        oldScreensUser("u1001");
        AwardsActivity awards = open(AwardsActivity.class, null);
        tap(awards.findViewById(R.id.addAwards));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The add tap and the idle put an empty row at the top of the awards list.
        View row = ((ViewGroup) awards.findViewById(R.id.awardsListView)).getChildAt(0);
        EditText year = row.findViewById(R.id.awards_year);
        ((EditText) row.findViewById(R.id.awards_name)).setText("MDRT会员");
        year.setText("23");
        tap(awards.findViewById(R.id.saveAwards));
        // The refused save keeps the screen open, so the same row is fixed and saved again.
        assertEquals("请输入正确的年份", ShadowToast.getTextOfLatestToast());

        year.setText("2023");
        tap(awards.findViewById(R.id.saveAwards));
        AppHost.settle(1500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(awards.isFinishing());
        JsonObject user = SalesServer.store().userById("u1001");
        // The stored honour joins the year, the character 年, a full-width space and the award
        // name.
        assertEquals("2023年　MDRT会员", user.getAsJsonArray("honours").get(0).getAsJsonObject().get("honourname").getAsString());
    }

    @Test
    public void experienceTextIsSaved() {
        // The experience text is saved to the user's attainment field with the 修改成功 toast.
        AppHost.signedIn("u1001");
        oldScreensUser("u1001");
        AttainmentActivity attain = open(AttainmentActivity.class, null);
        ((EditText) attain.findViewById(R.id.editAttain)).setText("从业八年，专注家庭保障规划");
        tap(attain.findViewById(R.id.saveAttain));
        AppHost.settle(1500);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("从业八年，专注家庭保障规划", SalesServer.store().userById("u1001").get("attainment").getAsString());
    }

    /** The old card screens read the signed-in user from the "GetDevice" preferences. */
    private static void oldScreensUser(String userId) {
        // commit writes at once, so the screen opened next reads the id.
        RuntimeEnvironment.getApplication().getSharedPreferences("GetDevice", Context.MODE_PRIVATE)
                .edit().putString("userid", userId).commit();
    }

    /* ===== listening history ===== */

    @Test
    public void listeningHistoryShowsWhenAndHowFarOpensARoomAndDeletesAChosenRecord() {
        // The listening history shows each course with its share listened and its time. A row
        // opens its course room, and edit mode deletes a marked record on the server.
        AppHost.signedIn("u1001");
        ListenerHistoryActivity history = open(ListenerHistoryActivity.class, null);
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = history.findViewById(R.id.recycleview);
        // Most recent listening first.
        assertEquals(List.of("重疾险讲解技巧", "保险销售的第一课"), textsOf(list, R.id.listen_title));
        // seed: 120 of 900 s, 320 of 600 s listened; the time as the app shows a past year
        assertEquals(List.of("已听13%", "已听53%"), textsOf(list, R.id.tv_ratio));
        assertEquals(List.of("2024-03-03 09:40", "2024-03-02 20:15"), textsOf(list, R.id.tv_coursetime));

        // a row opens the course room of its course
        tap(rowWithText(list, "重疾险讲解技巧").findViewById(R.id.ll_content));
        // The row's courseid extra holds the room id r3002.
        assertEquals("r3002", started(history, CourseRoomDetailActivity.class).getStringExtra("courseid"));

        // The edit button turns on the row marks; the row's collect_delete marks it and delete_btn
        // sends the deletion.
        tap(history.findViewById(R.id.commit_btn)); // 编辑
        tap(rowWithText(list, "重疾险讲解技巧").findViewById(R.id.collect_delete));
        tap(history.findViewById(R.id.delete_btn));
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // showedToast checks every toast of this test, not only the latest.
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertEquals(List.of("保险销售的第一课"), textsOf(list, R.id.listen_title));
        // No listens row of the user keeps littleid l7.
        for (JsonObject l : SalesServer.store().rows("listens", "userid", "u1001")) {
            assertFalse("l7".equals(l.get("littleid").getAsString()));
        }
    }

    /* ===== collections ===== */

    @Test
    public void collectedCoursesAreListedAndAChosenOneIsDeleted() {
        // The collections screen lists the collected courses. In edit mode a marked course is
        // deleted on the server, and the edit button reads 编辑 again.
        AppHost.signedIn("u1001");
        MyCollectionNewActivity mine = open(MyCollectionNewActivity.class, null);
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("我的收藏", ((TextView) mine.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.collect_edit).getVisibility());
        RecyclerView page = mine.findViewById(R.id.rv_common);
        // Listed in the server's order.
        assertEquals(List.of("年金险配置要点", "重疾险讲解技巧"), textsOf(page, R.id.item_zhibo_title));
        // The finally block puts the deleted favourite back even when an assertion fails.
        try {
            tap(mine.findViewById(R.id.collect_edit));
            tap(rowWithText(page, "重疾险讲解技巧").findViewById(R.id.collect_delete));
            tap(mine.findViewById(R.id.collect_delete));
            AppHost.settle(1500);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(ShadowToast.showedToast("删除成功"));
            assertEquals(List.of("年金险配置要点"), textsOf(page, R.id.item_zhibo_title));
            // After the deletion the screen leaves edit mode.
            assertEquals("编辑", ((TextView) mine.findViewById(R.id.collect_edit)).getText().toString());
            for (JsonObject c : SalesServer.store().rows("collects", "userid", "u1001")) {
                // The server keeps no collect row with target c2002 for the user.
                assertFalse("c2002".equals(c.get("targetid").getAsString()));
            }
        } finally {
            // the other tests of this class read the seeded favourites
            if (SalesServer.store().rows("collects", "targetid", "c2002").isEmpty()) {
                JsonObject row = new JsonObject();
                row.addProperty("userid", "u1001");
                row.addProperty("kind", "course");
                row.addProperty("targetid", "c2002");
                SalesServer.store().insert("collects", row);
            }
        }
    }

    /* ===== my company: earnings and invited people ===== */

    @Test
    public void myCompanyShowsTheEarningsAndTheInvitedPeopleByFilter() {
        // The company header sums the earnings of the invited people. The earnings page lists them
        // newest first, the invite page lists the invited people, and a filter keeps only those
        // who bought a VIP.
        AppHost.signedIn("u1001");
        MyCompanyActivity company = open(MyCompanyActivity.class, null);
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the header: two people invited, one bought a VIP (59.80) and a course (9.90)
        assertEquals(StringUtils.formatMoney("69.70"), ((TextView) company.findViewById(R.id.head_total_money)).getText().toString());
        assertEquals(StringUtils.formatMoney("59.80"), ((TextView) company.findViewById(R.id.profit_vip)).getText().toString());
        assertEquals(StringUtils.formatMoney("9.90"), ((TextView) company.findViewById(R.id.profit_course)).getText().toString());
        // Two people invited, one of them a VIP buyer.
        assertEquals("2/1", ((TextView) company.findViewById(R.id.profit_rigest)).getText().toString());

        ViewPager pager = company.findViewById(R.id.viewpager);
        // pageView finds the earnings fragment by class in the screen's fragment manager.
        View profits = pageView(company, ProfitFragment.class);
        assertEquals(List.of("课程收益", "VIP收益"), textsOf(profits, R.id.title));
        assertEquals(List.of("+9.90", "+59.80"), textsOf(profits, R.id.money));
        // Each content line names the buyer and the item, in the same order as the amounts.
        assertEquals(List.of("周杰 | 重疾险讲解技巧", "周杰 | 畅学会员年卡"), textsOf(profits, R.id.content));

        // right_layout moves the pager to the invite page.
        tap(company.findViewById(R.id.right_layout));
        assertEquals(1, pager.getCurrentItem());
        View invites = pageView(company, InviteFragment.class);
        assertEquals(List.of("郑军", "周杰"), textsOf(invites, R.id.username));
        // The mobiles are shown with their middle digits masked.
        assertEquals(List.of("138****1008", "138****1006"), textsOf(invites, R.id.usermobile));

        // the filter: only the people who bought a VIP
        tap(company.findViewById(R.id.filter_left_tv));
        // The left filter opens a popup; its option is tapped by text.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickText(popup.getContentView(), "购VIP人数");
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The filter label shows the chosen option.
        assertEquals("购VIP人数", ((TextView) company.findViewById(R.id.filter_left_tv)).getText().toString());
        assertEquals(List.of("周杰"), textsOf(invites, R.id.username));
        // The remaining row also shows the buyer's WeChat nickname line.
        assertEquals(List.of("微信昵称：周杰说保险"), textsOf(invites, R.id.wx_username));
    }

    /**
     * The view of the first fragment of the given class in the screen's fragment manager; it is
     * null if that fragment has no view yet, and there is an AssertionError if no such fragment
     * exists.
     */
    private static View pageView(MyCompanyActivity company, Class<? extends Fragment> type) {
        for (Fragment f : company.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * True when any of the user's searchLogs rows has the word in its search field.
     */
    private static boolean searchLogged(String userId, String word) {
        for (JsonObject row : SalesServer.store().rows("searchLogs", "userid", userId)) {
            if (word.equals(row.get("search").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the fans or follow list named by the from extra and waits for its rows.
     */
    private static AttentionAndFansActivity openAttention(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttentionAndFansActivity.class)
                .putExtra("from", from);
        AttentionAndFansActivity a = open(AttentionAndFansActivity.class, intent);
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return a;
    }

    /**
     * True when any of the user's qaFollows rows has the other user in careuserid.
     */
    private static boolean follows(String userId, String otherId) {
        for (JsonObject f : SalesServer.store().rows("qaFollows", "userid", userId)) {
            if (otherId.equals(f.get("careuserid").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The list row (direct child of the list) that shows the text. */
    private static View rowWithText(RecyclerView list, String text) {
        // Only the list's attached children are searched, so a row not laid out cannot be found;
        // the error lists the texts the list shows.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /**
     * The text of the first item of the primary clip, so a copy must have happened before the
     * call.
     */
    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /* ===== helpers ===== */

    /** A tap after a pause, as a user taps (the app drops taps closer than 500 ms). */
    private static void tap(View v) {
        // The idle also runs whatever the previous step posted before the next tap arrives.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        AppHost.tap(v);
    }

    /**
     * Opens the profile screen and waits for its data and layout.
     */
    private static UserInfoActivity openProfile() {
        UserInfoActivity info = open(UserInfoActivity.class, null);
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the list's layout pass after its data came
        return info;
    }


    private static EditText fieldWithText(View v, String text) {
        // contentEquals compares the field's characters with the string; the first match
        // depth-first wins, and null means no field shows the text.
        if (v instanceof EditText && text.contentEquals(((EditText) v).getText())) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText f = fieldWithText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Opens the search screen and waits for the hot words and the first layout.
     */
    private static KotlinCommonSearchActivity openSearch() {
        KotlinCommonSearchActivity search = open(KotlinCommonSearchActivity.class, null);
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the first layout pass creates the pages
        return search;
    }

    /** Types the word and presses the keyboard's search key, as the user does. */
    private static void searchFor(KotlinCommonSearchActivity search, String word) {
        EditText box = search.findViewById(R.id.et_search);
        box.setText(word);
        // onEditorAction with IME_ACTION_SEARCH fires the box's editor listener, as the keyboard's
        // search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Leaves 2 s for the search replies.
        AppHost.settle(2000);
    }

    /** The "全部" page (SearchAllFragment) of the search screen. */
    private static View allResults(KotlinCommonSearchActivity search) {
        // Up to 20 rounds, each 200 ms of settle plus a 1 s idle, until the 全部 fragment has a
        // view.
        for (int round = 0; round < 20; round++) {
            for (Fragment f : search.getSupportFragmentManager().getFragments()) {
                if (f instanceof SearchAllFragment && f.getView() != null) {
                    return f.getView();
                }
            }
            AppHost.settle(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the pages come with a layout pass
        }
        // The message lists the fragments that were there.
        throw new AssertionError("no SearchAllFragment in " + search.getSupportFragmentManager().getFragments());
    }

    /**
     * Every keyword in the local search history table, in the order the table returns them; an
     * empty list means no history.
     */
    private static List<String> historyWords() {
        List<String> words = new ArrayList<>();
        SQLiteDatabase db = new MySQLiteUtils.MyDataHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.query("commsearchrecord", new String[]{"keyword"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                words.add(c.getString(0));
            }
        } finally {
            // Closed in finally so a failed query still releases the database.
            db.close();
        }
        return words;
    }

    /**
     * Every visible TextView's text under root, depth-first; Buttons and EditTexts count too,
     * since they extend TextView.
     */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Fails with the missing text in the message, then taps with the usual pause.
     */
    static void clickText(View root, String text) {
        View found = findText(root, text);
        assertNotNull("no view with text " + text, found);
        tap(found);
    }

    /**
     * The first TextView depth-first whose text equals the string, or null; visibility is not
     * checked, so a hidden view can be returned.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /* ===== more of my company, the home and Me ===== */

    @Test
    public void myCompanyOtherTimeListsOnlyTheEarningsOfThePickedMonths() {
        // An extra earning row is inserted for the user. The other-time filter, set to a range of
        // months through the picker, leaves only that earning on the earnings page.
        AppHost.signedIn("u1001");
        JsonObject april = new JsonObject();
        for (String[] f : new String[][]{{"userid", "u1001"}, {"inviteeid", "u1006"}, {"kind", "course"},
                {"item", "年金险配置要点"}, {"money", "19.90"}, {"createtime", "2024-04-02 09:00:00"}}) {
            april.addProperty(f[0], f[1]);
        }
        // The row's fields match the seeded earnings, so it is listed with them.
        SalesServer.store().insert("companyEarnings", april);
        MyCompanyActivity company = open(MyCompanyActivity.class, null);
        AppHost.settle(1500);
        View profits = pageView(company, ProfitFragment.class);
        // Three amounts, with the added earning first.
        assertEquals(List.of("+19.90", "+9.90", "+59.80"), textsOf(profits, R.id.money));

        // The right filter's popup offers 其他时间, which opens the month picker.
        tap(company.findViewById(R.id.filter_right_tv));
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "其他时间");
        // Two pickers follow each other: the first sets the start of the range, the second its
        // end.
        pickMonth(2024, 3); // from March
        pickMonth(2024, 5); // to May
        // Polls up to 50 rounds, each 200 ms plus a 1 s idle, until one amount is left.
        for (int i = 0; i < 50 && textsOf(profits, R.id.money).size() != 1; i++) {
            AppHost.settle(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // The label shows the two picked month starts joined by 至.
        assertEquals("2024-03-01 00:00至2024-05-01 00:00",
                ((TextView) company.findViewById(R.id.filter_right_tv)).getText().toString());
        assertEquals(List.of("周杰 | 年金险配置要点"), textsOf(profits, R.id.content));
    }

    /** Turns the open month picker's columns to the year and month, as a user scrolls them, and confirms. */
    private static void pickMonth(int year, int month) {
        // Idles first so the newly opened picker dialog is showing.
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        List<android.widget.NumberPicker> columns = new ArrayList<>();
        // Columns in layout order: year first, then month.
        collectPickers(picker.getWindow().getDecorView(), columns);
        turnTo(columns.get(0), String.valueOf(year));
        // The month is written with two digits, so 3 becomes 03, as the column shows it.
        turnTo(columns.get(1), String.format(java.util.Locale.ROOT, "%02d", month));
        clickText(picker.getWindow().getDecorView(), "确定");
    }

    /**
     * Visible NumberPickers in depth-first order; the search does not go inside a picker, and
     * groups are walked whatever their visibility.
     */
    static void collectPickers(View v, List<android.widget.NumberPicker> out) {
        if (v instanceof android.widget.NumberPicker && v.getVisibility() == View.VISIBLE) {
            out.add((android.widget.NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectPickers(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Scrolls the column to the entry showing the label. */
    static void turnTo(android.widget.NumberPicker column, String label) {
        // The value is the column's minimum plus the label's index; with displayed values 01, 02,
        // 03 and minimum 1, the label 03 gives 3. The label must be among the displayed values.
        int value = column.getMinValue() + List.of(column.getDisplayedValues()).indexOf(label);
        int old = column.getValue();
        // setValue does not call the change listener, so the listener is called through the shadow
        // with the old and the new value, as a scroll would call it.
        column.setValue(value);
        shadowOf(column).getOnValueChangeListener().onValueChange(column, old, value);
    }

    @Test
    public void signingInOnTheHomeIsKeptForTheDayAndASecondSignInTheSameDayIsRefused() throws Exception {
        // A sign-in from the home swaps its icon for the signed text and writes one signins row. A
        // second sign-in the same day is refused by the points page and writes none.
        AppHost.signedIn("u1001");
        HomePageActivity home = openHome();
        // Before the sign-in, the icon shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_qiandao).getVisibility());
        tap(home.findViewById(R.id.title_qiandao));
        assertEquals(View.GONE, home.findViewById(R.id.iv_qiandao).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_qiandao).getVisibility());
        // the points page the sign-in opens, as its web view loads it
        assertEquals("签到成功", page(started(home, PointsActivity.class).getStringExtra("desurl")));
        // Exactly one sign-in row.
        assertEquals(1, SalesServer.store().rows("signins", "userid", "u1001").size());

        // later the same day: the home shows the day's sign-in, and the page refuses a second one
        HomePageActivity again = openHome();
        assertEquals(View.GONE, again.findViewById(R.id.iv_qiandao).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_qiandao).getVisibility());
        tap(again.findViewById(R.id.title_qiandao));
        // The second page says 今日已签到, and the count stays at one.
        assertEquals("今日已签到", page(started(again, PointsActivity.class).getStringExtra("desurl")));
        assertEquals(1, SalesServer.store().rows("signins", "userid", "u1001").size());
    }

    @Test
    public void aNewUserIsShownTheGiftPopupOnceAndItsLinkOpens() {
        // A new user gets the gift dialog on the first home visit. Its link closes it and starts
        // the web screen on the gift page, and a second visit shows no dialog.
        JsonObject fresh = new JsonObject();
        for (String[] f : new String[][]{{"userid", "u1999"}, {"mobile", "13800009999"}, {"username", "用户9999"},
                {"headurl", "{host}/files/avatar.png"}, {"isvip", "N"}}) {
            fresh.addProperty(f[0], f[1]);
        }
        // The user exists only in this test.
        SalesServer.store().insert("users", fresh);
        AppHost.signedIn("u1999");
        // Dialogs shown so far, so the check counts only the home's new dialog.
        int before = ShadowDialog.getShownDialogs().size();
        HomePageActivity home = openHome();
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift.isShowing());
        tap(gift.findViewById(R.id.tv_tourl));
        // The link dismisses the dialog before starting the page.
        assertFalse(gift.isShowing());
        assertTrue(started(home, BBWebActivity.class).getStringExtra("url").endsWith("/web/newuser/gift"));

        // the gift is shown once only
        openHome();
        // Still one dialog more than before, so the second home showed none.
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theHomesExamAreaShowsTheAreaTheUserChose() {
        // The exam area stored for the user on the server is shown on the home and kept in
        // AppCacheStore.
        AppHost.signedIn("u1001");
        JsonObject chosen = new JsonObject();
        chosen.addProperty("qualifyarea", "2"); // chosen earlier on the exam list (train-03)
        // The user row is updated in place with the area code 2.
        SalesServer.store().update("users", "userid", "u1001", chosen);
        HomePageActivity home = openHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.qualify_layout).getVisibility());
        assertEquals("广东", ((TextView) home.findViewById(R.id.tv_qualify_area)).getText().toString());
        // The home also caches the code it received.
        assertEquals(2, AppCacheStore.getUserQualifyArea());
    }

    @Test
    public void theHomesSectionLinksOpenTheirScreensWithData() {
        // Each section link of the home starts its screen, and the screens given a text show it.
        // The exam area opens a list of areas, and the free-class picture switches to tab 2.
        AppHost.signedIn("u1001");
        HomePageActivity home = openHome();
        // the home's data is in: no loading text stays under the title
        assertFalse(texts(home.findViewById(R.id.product_content)).contains("加载中…"));
        // Each entry holds a view id, the screen class expected, and a text to find on that
        // screen, or null to check only that it started.
        Object[][] links = {{R.id.hotlist_more, HomeHotListActivity.class, null}, {R.id.hotlist_all, HomeHotListActivity.class, null},
                {R.id.hot_checkmore, HomeHotListActivity.class, "保险销售的第一课"},
                {R.id.recently_more, ListenerHistoryActivity.class, null}, {R.id.recently_all, ListenerHistoryActivity.class, null},
                {R.id.listenRecord_all, ListenerHistoryActivity.class, null},
                {R.id.recently_checkmore, ListenerHistoryActivity.class, "重疾险讲解技巧"},
                {R.id.iv_qualify_left, QualifyListActivity.class, "初级保险规划师"},
                {R.id.iv_qualify_right, QualifyListActivity.class, "中级保险规划师"}, {R.id.cl_visitors, MyVisitorActivity.class, "陈先生"},
                {R.id.tv_postall, PostListActivity.class, null}, {R.id.infor_checkmore, NewsActivity.class, "养老金新规解读"},
                {R.id.sv_all, GetCustomerActivity.class, null}};
        for (Object[] link : links) {
            View v = home.findViewById((Integer) link[0]);
            // Each link is scrolled into view before its tap.
            scrollTo(home, v);
            tap(v);
            // started drains the started intents until it finds this class, and fails if none.
            Intent next = started(home, (Class<? extends Activity>) link[1]);
            if (link[2] != null) {
                // Only entries with a text open the screen and wait for its data.
                Activity screen = open((Class<? extends Activity>) link[1], next);
                AppHost.settle(2000);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                assertTrue(link[2] + " on " + screen, texts(screen.getWindow().getDecorView()).contains((String) link[2]));
            }
        }
        // the area of the exam card lists the areas to choose from
        scrollTo(home, home.findViewById(R.id.tv_qualify_area));
        tap(home.findViewById(R.id.tv_qualify_area));
        AppHost.settle(1500);
        // The area popup lists the areas to choose from.
        assertTrue(texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).contains("广东"));
        // the free-class picture opens the course tab
        scrollTo(home, home.findViewById(R.id.iv_free_class));
        tap(home.findViewById(R.id.iv_free_class));
        // curTab shows the tab switch in place.
        assertEquals(2, home.curTab);
    }

    @Test
    public void choosingAnAreaOnTheHomeChangesItsLabelAndQualificationList() {
        // The home starts on the national area with two qualification pictures. Picking an area in
        // the popup relabels the card, shows one picture, and that picture opens a list of the
        // area's own qualification.
        AppHost.signedIn("u1001");
        HomePageActivity home = openHome();
        assertEquals("全国", ((TextView) home.findViewById(R.id.tv_qualify_area)).getText().toString());
        // The right picture belongs to the national card.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_qualify_right).getVisibility());
        scrollTo(home, home.findViewById(R.id.tv_qualify_area));
        tap(home.findViewById(R.id.tv_qualify_area));
        AppHost.settle(1500);
        PopupWindow areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(findText(areas.getContentView(), "广东"));
        AppHost.settle(1000);
        // The popup closes after the pick.
        assertFalse(areas.isShowing());
        assertEquals("广东", ((TextView) home.findViewById(R.id.tv_qualify_area)).getText().toString());
        // 广东 has one picture in place of the two kinds of 全国, and its own qualification
        assertEquals(View.GONE, home.findViewById(R.id.cl_qualify).getVisibility());
        scrollTo(home, home.findViewById(R.id.iv_qualify));
        tap(home.findViewById(R.id.iv_qualify));
        // The list opened from the single picture.
        QualifyListActivity list = open(QualifyListActivity.class, started(home, QualifyListActivity.class));
        AppHost.settle(2000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<String> shown = texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("广东保险代理人资格"));
        // The national qualification is not listed for the picked area.
        assertFalse(shown.toString(), shown.contains("初级保险规划师"));
    }

    @Test
    public void theHomesRecommendedCourseFloatAdCheapAndPublicClassesShowAndOpen() {
        // The recommended course opens its room and its close asks first. The floating ad opens a
        // room and hides on close, a cheap class opens its room, and the public class and its 查看全部
        // both open the same web page.
        AppHost.signedIn("u1001");
        HomePageActivity home = openHome();
        // the recommended course opens its room; its close asks first
        assertEquals("陈老师推荐：年金险配置要点", ((TextView) home.findViewById(R.id.tv_home_recom)).getText().toString());
        scrollTo(home, home.findViewById(R.id.recom_layout));
        tap(home.findViewById(R.id.recom_layout));
        assertEquals("r3004", started(home, CourseRoomDetailActivity.class).getStringExtra("courseroomid"));
        tap(home.findViewById(R.id.recom_close));
        // The close asks in a dialog, which is dismissed directly so the recommendation stays.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("关闭推荐课程"));
        ShadowDialog.getLatestDialog().dismiss();
        // the floating ad opens its course room, and its close hides it
        scrollTo(home, home.findViewById(R.id.ll_float_ad));
        tap(home.findViewById(R.id.iv_floatad));
        assertEquals("r3002", started(home, CourseRoomDetailActivity.class).getStringExtra("roomid"));
        tap(home.findViewById(R.id.iv_floatad_close));
        // The close hides the whole ad block.
        assertEquals(View.GONE, home.findViewById(R.id.ll_float_ad).getVisibility());
        // a cheap class opens its room
        View cheap = findText(home.findViewById(R.id.cheapClass_recyclerView), "年金险配置要点");
        // The cheap-class section is scrolled into view, then its course cell is tapped.
        scrollTo(home, home.findViewById(R.id.cl_cheapClass));
        tap(cellOf(cheap));
        assertEquals("r3004", started(home, CourseRoomDetailActivity.class).getStringExtra("courseroomid"));
        // the public class still to come, with its time; it and 查看全部 open its page
        View pager = home.findViewById(R.id.publicPager);
        assertTrue(texts(pager).contains("保险销售的第一课"));
        assertTrue(texts(pager).contains("立即预约"));
        // The time label of the public class still to come.
        assertEquals("03-20 19:30 开讲", ((TextView) home.findViewById(R.id.public_time)).getText().toString());
        // The web page for the public class, with the user id as its query.
        String publicPage = SalesServer.baseUrl() + "/files/public/c2001.html?userid=u1001";
        scrollTo(home, home.findViewById(R.id.public_layout));
        // The title's parent, the pager item, is the view tapped.
        tap((View) findText(pager, "保险销售的第一课").getParent());
        assertEquals(publicPage, started(home, BBWebActivity.class).getStringExtra("url"));
        tap(home.findViewById(R.id.public_all));
        assertEquals(publicPage, started(home, BBWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void theHomesSearchIconFindsAProductAndACourse() {
        // The home's search icon starts the search screen, which finds both a product and a
        // course.
        AppHost.signedIn("u1001");
        HomePageActivity home = openHome();
        tap(home.findViewById(R.id.iv_search));
        KotlinCommonSearchActivity search = open(KotlinCommonSearchActivity.class, started(home, KotlinCommonSearchActivity.class));
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        searchFor(search, "重疾险");
        View page = allResults(search);
        assertTrue(texts(page.findViewById(R.id.products)).contains("产品类型：重疾险"));
        assertTrue(texts(page.findViewById(R.id.lives)).contains("重疾险讲解技巧"));
    }

    @Test
    public void aGuestTakingTheNewUserCourseIsAskedToSignIn() {
        // AppHost.consented with no signedIn leaves a guest. started fails unless
        // TransitionActivity was started, so that call is the assertion.
        AppHost.consented();
        HomePageActivity home = openHome();
        View take = home.findViewById(R.id.tv_course_take);
        assertEquals("限时免费领", ((TextView) take).getText().toString());
        scrollTo(home, take);
        tap(take);
        started(home, com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity.class);
    }

    @Test
    public void myCoursewareOpensItsPage() {
        // The 我的课件 cell starts the web screen on the courseware page with the user id, and that
        // screen stays open.
        AppHost.signedIn("u1001");
        HomePageActivity home = openHome();
        tap(home.findViewById(R.id.tab_me));
        AppHost.settle(2000);
        View ware = findText(home.findViewById(R.id.scrollview), "我的课件");
        scrollTo(home, ware);
        tap(cellOf(ware));
        Intent next = started(home, BBWebActivity.class);
        assertEquals(SalesServer.baseUrl() + "/iweb/courseware?userid=u1001", next.getStringExtra("url"));
        assertFalse(open(BBWebActivity.class, next).isFinishing());
    }

    @Test
    public void aUserWithNoWalletRowSeesZero() {
        // A user with no wallet row on the server sees 0.00 amounts on the wallet screen and on
        // its withdraw page.
        AppHost.signedIn("u1003");
        // Precondition: the seed gives u1003 no wallet row.
        assertTrue(SalesServer.store().rows("wallets", "userid", "u1003").isEmpty());
        HomePageActivity home = openHome();
        tap(home.findViewById(R.id.tab_me));
        AppHost.settle(2000);
        View wallet = findText(home.findViewById(R.id.scrollview), "钱包");
        scrollTo(home, wallet);
        tap(cellOf(wallet));
        MyWalletActivity screen = open(MyWalletActivity.class, started(home, MyWalletActivity.class));
        AppHost.settle(1500);
        // No sign-in toast, so the wallet screen accepted the signed-in user.
        assertFalse(ShadowToast.showedToast("请先登录"));
        for (int id : new int[]{R.id.wallet_total_income, R.id.wallet_settle_amount, R.id.wallet_withdrawn}) {
            assertEquals("0.00", ((TextView) screen.findViewById(id)).getText().toString());
        }
        // The withdraw button starts the withdraw screen, whose total also reads 0.00.
        tap(screen.findViewById(R.id.wallet_withdraw));
        Activity withdraw = open(com.dalronia.carrytreasure.activity.wallet.WithdrawApplyActivity.class,
                started(screen, com.dalronia.carrytreasure.activity.wallet.WithdrawApplyActivity.class));
        AppHost.settle(1500);
        assertEquals("0.00", ((TextView) withdraw.findViewById(R.id.withdraw_tixian_allmoney)).getText().toString());
    }

    /**
     * Opens the home with the upStep extra, then leaves 3 s for its sections and 1 s for their
     * layout.
     */
    private static HomePageActivity openHome() {
        HomePageActivity home = open(HomePageActivity.class, new Intent().putExtra("upStep", "guidePage"));
        AppHost.settle(3000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return home;
    }

    /** The screen of that class the activity started (other started screens are skipped). */
    private static Intent started(Activity from, Class<? extends Activity> screen) {
        // Each intent read is removed from the shadow's queue, so the intents skipped here are
        // gone for later calls; intents with no component are passed over.
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("no " + screen.getSimpleName() + " started");
    }

    /** The text of a server page, as a web view would load it. */
    private static String page(String url) throws Exception {
        // The body is read as UTF-8, and the regular expression keeps what lies between the last
        // <p> and the last </p>, so a body wrapping 签到成功 in a paragraph returns 签到成功; a body with
        // no paragraph is returned unchanged.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).replaceAll("(?s).*<p>(.*)</p>.*", "$1");
        }
    }

    @Test
    public void aPickedAndCroppedHeadPictureIsUploadedSavedAndShownOnTheMeTab() throws Exception {
        // A photo picked in the album and cropped is uploaded, stored as the user's head url,
        // served by the server, and kept in the GetDevice MMKV once the Me tab shows.
        Context app = RuntimeEnvironment.getApplication();
        // The provider is created by Robolectric, so the test passes it the photo through the
        // static field.
        Photos.photo = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM), "IMG_0001.jpg");
        // Seed 1 writes the album photo.
        writeJpeg(Photos.photo, 1);
        // Photos is registered under the media store's authority, so the picture selector's
        // queries reach it.
        Robolectric.setupContentProvider(Photos.class, android.provider.MediaStore.AUTHORITY);
        // the user allows the album and, in the system settings, access to all files
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // External storage is mounted and all-files access is allowed through app ops, so the
        // app's storage checks pass.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf((android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(),
                android.app.AppOpsManager.MODE_ALLOWED);
        AppHost.signedIn("u1001");
        UserInfoActivity info = openProfile();
        // The 头像 row of the profile list starts the picture selector.
        tap(rowWithText(info.findViewById(R.id.recycleview), "头像"));

        // the album: the photo (after the camera entry) is picked
        com.luck.picture.lib.basic.PictureSelectorSupporterActivity album = open(
                com.luck.picture.lib.basic.PictureSelectorSupporterActivity.class,
                started(info, com.luck.picture.lib.basic.PictureSelectorSupporterActivity.class));
        RecyclerView grid = null;
        // Up to 50 rounds of 200 ms until the grid has at least two children; the last child is
        // the photo.
        for (int i = 0; i < 50 && (grid == null || grid.getChildCount() < 2); i++) {
            AppHost.settle(200);
            grid = firstOf(album.getWindow().getDecorView(), RecyclerView.class);
        }
        assertNotNull(grid);
        tap(grid.getChildAt(grid.getChildCount() - 1));

        // the system's crop screen writes the cropped picture where the app asked
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = null;
        // Polls for the crop intent, which the profile screen starts for a result after the pick.
        for (int i = 0; i < 50 && crop == null; i++) {
            AppHost.settle(200);
            crop = shadowOf(info).getNextStartedActivityForResult();
        }
        assertNotNull(crop);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        android.net.Uri out = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("external_files", out.getPathSegments().get(0)); // the app's own files, through its FileProvider
        // The uri path after /external_files/ is the file's place under getExternalFilesDir(null);
        // a path /external_files/a/b.jpg gives a/b.jpg. Seed 2 makes the cropped picture differ
        // from the album photo.
        writeJpeg(new File(app.getExternalFilesDir(null), out.getPath().substring("/external_files/".length())), 2);
        // Delivers RESULT_OK to the profile screen, as the crop screen would on finishing.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // uploaded to the storage service, then saved as the user's head image
        String head = "";
        // Polls up to 50 rounds of 200 ms until the stored head url points at the upload folder.
        for (int i = 0; i < 50 && !head.contains("/files/headimg/"); i++) {
            AppHost.settle(200);
            head = SalesServer.store().userById("u1001").get("headurl").getAsString();
        }
        // The url ends in the head-image folder, an eight-digit folder and a numeric jpg name.
        assertTrue(head, head.matches(".*/files/headimg/\\d{8}/\\d+\\.jpg"));
        java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(head).openConnection();
        // A 200 reply shows the server serves the uploaded file.
        assertEquals(200, served.getResponseCode());

        HomePageActivity home = open(HomePageActivity.class, new Intent().putExtra("upStep", "guidePage"));
        tap(home.findViewById(R.id.tab_me));
        AppHost.settle(2000);
        // After the Me tab loads, the GetDevice MMKV holds the same url.
        assertEquals(head, unnamed.MmkvHelper.getMmkv("GetDevice").decodeString("headurl"));
    }

    /**
     * A 160 by 160 JPEG of seeded random colours, the size the provider reports; the same seed
     * gives the same pixels, and different seeds give different pictures.
     */
    static void writeJpeg(File file, int seed) throws java.io.IOException {
        file.getParentFile().mkdirs();
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(160, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(seed);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 160; y++) {
                img.setRGB(x, y, random.nextInt(0xffffff));
            }
        }
        javax.imageio.ImageIO.write(img, "jpg", file);
    }

    /**
     * The first view of the type depth-first that is shown, meaning it and all its parents are
     * visible; null if there is none.
     */
    private static <T extends View> T firstOf(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device's media store, holding one photo (the album the picture selector lists). */
    public static class Photos extends android.content.ContentProvider {
        /**
         * The photo every query and openFile serve.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, android.os.Bundle args,
                                             android.os.CancellationSignal signal) {
            // With no projection asked for, the columns are _id, _data and mime_type; a given
            // projection is copied before its names are changed.
            String[] cols = projection != null ? projection.clone() : new String[]{"_id", "_data", "mime_type"};
            for (int i = 0; i < cols.length; i++) {
                // An aliased column keeps only its alias, so count(*) AS count becomes count and
                // falls to the default value 1.
                int as = cols[i].toUpperCase(java.util.Locale.ROOT).indexOf(" AS ");
                cols[i] = as < 0 ? cols[i] : cols[i].substring(as + 4).trim();
            }
            android.database.MatrixCursor c = new android.database.MatrixCursor(cols);
            // Any page after the first is empty, so the selector sees one photo in all.
            if (args != null && args.getInt(android.content.ContentResolver.QUERY_ARG_OFFSET, 0) > 0) {
                return c; // one page holds it all
            }
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                switch (cols[i]) {
                    case "_data": row[i] = photo.getAbsolutePath(); break;
                    case "mime_type": row[i] = "image/jpeg"; break;
                    case "width": case "height": row[i] = 160; break;
                    case "_size": row[i] = photo.length(); break;
                    case "bucket_display_name": row[i] = "Camera"; break;
                    case "_display_name": row[i] = photo.getName(); break;
                    case "bucket_id": row[i] = 100L; break;
                    // date_added is in seconds, so the file's millisecond time is divided by 1000.
                    case "date_added": row[i] = photo.lastModified() / 1000; break;
                    case "duration": case "orientation": row[i] = 0; break;
                    default: row[i] = 1; // _id, count
                }
            }
            c.addRow(row);
            return c;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The older query form gives the same single-row result.
            return query(uri, projection, (android.os.Bundle) null, null);
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every uri opens the one photo, read only, whatever mode is asked.
            return android.os.ParcelFileDescriptor.open(photo, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aLoadMoreWhileTheFirstKnowledgePageLoadsLeavesTheSearchUsable() throws Exception {
        // A load-more fired while the knowledge tab's first page is still loading must leave the
        // tab out of its loading state with its refresh stopped, so the search stays usable.
        AppHost.signedIn("u1001");
        ActivityController<androidx.fragment.app.FragmentActivity> host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class);
        // Recorded so closeScreens tears the bare host down.
        OPENED.add(host);
        androidx.fragment.app.FragmentActivity page = host.setup().visible().get();
        com.dalronia.carrytreasure.fragment.commonsearch.SearchKnowledgeFragment tab = new com.dalronia.carrytreasure.fragment.commonsearch.SearchKnowledgeFragment();
        // commitNow adds the tab at once, so its views exist before the event is posted.
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The event on the default bus starts the tab's first search.
        org.greenrobot.eventbus.EventBus.getDefault().post(new unnamed.SearchEvent(true, "3", "", "重疾险"));
        // the end of the list is reached while the first page is still on its way
        java.lang.reflect.Field listener = com.dalronia.carrytreasure.xrecycleview.XRecyclerView.class.getDeclaredField("loadingListener");
        // loadingListener is private in XRecyclerView, so it is read by reflection; onLoadMore is
        // called with no settle before it, while the first request is still pending.
        listener.setAccessible(true);
        ((com.dalronia.carrytreasure.xrecycleview.XRecyclerView.LoadingListener) listener.get(tab.recyclerView)).onLoadMore();
        AppHost.settle(1500);
        // After both replies are handled, the tab is not loading and its refresh spinner is
        // stopped.
        assertFalse(tab.loading);
        assertFalse(tab.refreshLayout.isRefreshing());
    }
}
