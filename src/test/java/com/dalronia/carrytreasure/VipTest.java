/*
 * Robolectric tests that drive the app's redeem-code, coupon, VIP, WeChat pay, mall, wallet,
 * qualification and classroom-test screens against a SalesServer that the class starts once and
 * resets before each test. A test usually signs a user in through AppHost, opens a screen through
 * build(), which records it for teardown, and then acts on it with tap() and the settle helpers.
 * Those helpers advance the main looper so the server's answers reach the views. Assertions check
 * what the user sees (texts, toasts, pop-ups, dialogs, started intents) and the rows the server's
 * Store kept. The helpers share the static OPENED list, so each test must open its screens through
 * build() for close() to tear them down.
 */
package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.dalronia.carrytreasure.activity.version4p3.VipChooseCourseActivity;
import com.dalronia.carrytreasure.activity.wallet.BankInfoActivity;
import com.dalronia.carrytreasure.activity.wallet.ChangeBankActivity;
import com.dalronia.carrytreasure.activity.wallet.ElectronicContractActivity;
import com.dalronia.carrytreasure.activity.wallet.MoneyDetailActivity;
import com.dalronia.carrytreasure.activity.wallet.MyWalletActivity;
import com.dalronia.carrytreasure.activity.wallet.WithdrawApplyActivity;
import com.dalronia.carrytreasure.event.DiscountEvent;
import com.dalronia.carrytreasure.bean.zhibo.Course01;
import com.dalronia.carrytreasure.fragment.discount.DiscountFragment;
import com.dalronia.carrytreasure.fragment.discount.GiftDiscountFragment;
import com.dalronia.carrytreasure.fragment.version7.StoreFragment;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import org.robolectric.shadows.ShadowDialog;
import com.dalronia.carrytreasure.activity.HomePageActivity;
import com.dalronia.carrytreasure.activity.PointsActivity;
import com.dalronia.carrytreasure.activity.version4p3.VipRecordActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyAuthActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyCertifiedActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyDetailActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyPlayActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyListActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyTestActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.carrytreasure.activity.zhibo.AssessmentWarningActivity;
import com.dalronia.carrytreasure.activity.zhibo.ClassroomTestActivity;
import com.dalronia.carrytreasure.activity.zhibo.ClassroomTestResultActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseCodeActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity;
import com.dalronia.carrytreasure.activity.zhibo.MyCouponActivity;
import com.dalronia.carrytreasure.fragment.version4.CourseCodeFragment;
import com.dalronia.carrytreasure.fragment.version4.VipCodeFragment;
import com.dalronia.saleshelper.R;
import com.dalronia.saleshelper.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import saleshelper.server.Store;
import saleshelper.server.VipHandlers;
import unnamed.ApiConfig;
import unnamed.ClickUtils;
import unnamed.IntentKeys;
import unnamed.MmkvHelper;
import unnamed.PaySuccessEvent;
import unnamed.ResponseCallback;
import unnamed.ServerApi;

/** Redeem codes, coupons, the VIP page and the WeChat pay callback. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // the start command's screen
public class VipTest {
    /**
     * The server runs once for the whole class, and fresh() resets its data before each test, so
     * tests must not depend on the order they run in.
     */
    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    /** Every screen a test opens, closed in {@link #close()}. */
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    /**
     * The controller is recorded before it is returned. A screen left open by a failed assertion
     * is then still torn down by close() and does not leak into the next test.
     */
    private static <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        OPENED.add(c);
        return c;
    }

    @After
    public void close() {
        // Walks the list backwards, so a screen opened from another one (the contract form after
        // the withdraw page, say) is closed before the screen that opened it.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                // Drives each recorded screen through the rest of its lifecycle. A screen that was
                // only created, or that finished itself, can throw here, which the catch absorbs.
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished in onCreate has nothing left to close
            }
        }
        // OPENED is static and outlives the test instance, so it must be emptied, or the next test
        // would close these screens a second time.
        OPENED.clear();
    }

    @Before
    public void fresh() {
        // codes are used up and orders paid: each test starts from the seed
        SalesServer.reset();
        // the app's double-tap guard is static and Robolectric restarts the clock for each test
        ClickUtils.recordClick();
    }

    /* ===== redeem codes ===== */

    @Test
    public void courseCodeUnlocksTheCourseAndOpensIt() {
        // Each test signs its user in before opening a screen, because the screens read the user
        // when they are created.
        AppHost.signedIn("u1001");
        CourseCodeActivity page = openCodes();
        assertEquals("激活码", text(page, R.id.title_tv));
        CourseCodeFragment tab = page.getCourseFragment();
        // The seed holds this code unused, and fresh() restores it for every test. The next test
        // shows that the neighbouring code ending in 0002 is seeded as already used.
        tab.codeInput.setText("KC2024A0001");
        tap(tab.activeButton);
        // Child 1 of the flipper is the success view; child 0 is the input view, which the refusal
        // test expects to stay shown.
        settleUntil(() -> tab.flipper.getDisplayedChild() == 1);
        assertEquals(1, tab.flipper.getDisplayedChild());
        // Activation has two effects on the server: a purchase row for the user and course c2003,
        // and the code's "used" flag set to "Y".
        assertTrue(hasRow("purchases", "userid", "u1001", "courseid", "c2003"));
        assertEquals("Y", Store.text(SalesServer.store().find("redeemcodes", "code", "KC2024A0001"), "used"));

        tap(tab.courseButton);
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next screen the page started.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CourseRoomDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c2003", next.getStringExtra(IntentKeys.COURSE_ID));
    }

    @Test
    public void shortUnknownAndUsedCodesAreRefused() {
        AppHost.signedIn("u1001");
        CourseCodeFragment tab = openCodes().getCourseFragment();
        // A code of four characters is refused before any request is made: the toast is asserted
        // without settling, so it must be raised in the tap itself.
        tab.codeInput.setText("KC20");
        tap(tab.activeButton);
        assertEquals("请输入正确位数的激活码", ShadowToast.getTextOfLatestToast());

        tab.codeInput.setText("KC2099Z9999");
        tap(tab.activeButton);
        // Server-side refusals arrive as a pop-up rather than a toast, so the test waits for the
        // pop-up before reading its message.
        settleUntil(VipTest::popupShown);
        assertEquals("激活码不存在", popupText());

        // popupText() dismissed the previous pop-up, so this wait only ends when the answer for
        // the used code shows a new one.
        tab.codeInput.setText("KC2024A0002");
        tap(tab.activeButton);
        settleUntil(VipTest::popupShown);
        assertEquals("激活码已被使用", popupText());
        // A refused code leaves the input view shown and adds no purchase.
        assertEquals(0, tab.flipper.getDisplayedChild());
        assertFalse(hasRow("purchases", "userid", "u1001", "courseid", "c2003"));
    }

    @Test
    public void vipCodeMakesTheUserVipAndClosesThePage() {
        AppHost.signedIn("u1001");
        CourseCodeActivity page = openCodes();
        VipCodeFragment tab = page.getVipFragment();
        // Switches to the VIP tab. The one-second idle lets the fragment create its view before
        // its fields are used.
        tap(page.findViewById(R.id.codeRight));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull("the VIP tab is shown", tab.getView());
        tab.codeEditText.setText("VIP2024B001");
        tap(tab.activeCodeView);
        // The page finishing is the sign that activation succeeded, so the wait ends there.
        settleUntil(page::isFinishing);

        assertEquals("会员激活成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        JsonObject user = SalesServer.store().userById("u1001");
        assertEquals("Y", Store.text(user, "isvip"));
        // The end time must lie more than 360 days ahead. 360L * 86400000L is 31,104,000,000 ms,
        // beyond the int range, so the long literal keeps the product from overflowing.
        assertTrue(Long.parseLong(Store.text(user, "vipendtime")) > System.currentTimeMillis() + 360L * 86400000L);
    }

    @Test
    public void aVipByCodeStudiesAPaidCourseAsAVip() {
        // First makes u1001 a VIP through a code, exactly as the previous test does, so the course
        // page below sees a member.
        AppHost.signedIn("u1001");
        CourseCodeActivity codes = openCodes();
        tap(codes.findViewById(R.id.codeRight));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        VipCodeFragment tab = codes.getVipFragment();
        tab.codeEditText.setText("VIP2024B001");
        tap(tab.activeCodeView);
        settleUntil(codes::isFinishing);

        // the paid course c2004 (订阅：29.00 for a non-VIP): the VIP icon, studied as bought
        CourseDetailActivity page = build(CourseDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CourseDetailActivity.class).putExtra("courseid", "c2004")).setup().visible().get();
        View icon = page.findViewById(R.id.iv_topvip);
        // Waits for both the VIP icon and the part titled "P2", which only appears once the
        // course's parts have loaded.
        settleUntil(() -> icon.isShown() && withText(page.getWindow().getDecorView(), "P2") != null);
        // A shown view can still have zero width before layout, so the width check proves the icon
        // was actually laid out.
        assertTrue(icon.isShown() && icon.getWidth() > 0);
        assertTrue(page.findViewById(R.id.comment_layout).isShown());
        assertFalse(page.findViewById(R.id.common_layout).isShown());
        assertFalse(texts(page.getWindow().getDecorView()).contains("订阅：29.00"));
        // a year's term is far from its end: no expiry tip
        assertFalse(page.findViewById(R.id.include_topvip_tip).isShown());
        // the whole course plays: its first part starts and its second (not free) plays on a tap
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Opening the course starts the player service for its first part, addressed by the
        // "liveuid" extra "courseid:c2004".
        assertEquals("action_start", play.getAction());
        assertEquals("courseid:c2004", play.getStringExtra("liveuid"));
        // Drains every other service start queued while the page loaded, so the next read sees
        // only the start caused by tapping P2.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        settle(1000);
        tap(withText(page.getWindow().getDecorView(), "P2"));
        // A paid part tapped by a non-buyer would bring up a pop-up. Its absence, together with a
        // new action_start, shows P2 plays for the VIP.
        assertFalse(popupShown());
        assertEquals("action_start", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void aGuestIsSentToLoginFirst() {
        // Consent alone, with the stored user id blanked, makes a guest, which the page sends to
        // TransitionActivity before finishing.
        AppHost.consented();
        MmkvHelper.getMmkv("GetDevice").encode("userid", "");
        CourseCodeActivity page = build(CourseCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseCodeActivity.class)).setup().get();
        assertEquals(TransitionActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /* ===== coupons ===== */

    @Test
    public void myCouponsListTheUnusedWithGiftCardsFirstAndTheUsedOnTheirTab() {
        AppHost.signedIn("u1001");
        // Opens the coupon list with the extra flag 1. The wait below needs all three tabs built,
        // because each tab loads its own list.
        MyCouponActivity page = build(MyCouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCouponActivity.class).putExtra("flag", 1))
                .setup().visible().get();
        // Tab 0 holds unused coupons, tab 1 used ones and tab 2 expired ones; the assertions below
        // check each list against the others.
        settleUntil(() -> page.getFragments().size() == 3 && page.getFragments().get(0).getView() != null
                && page.getFragments().get(2).getView() != null
                && texts(page.getFragments().get(2).getView()).contains("系列课满100减20")
                && texts(page.getFragments().get(0).getView()).contains("课程满50减10"));
        assertEquals("我的优惠券", text(page, R.id.item_title));

        View unused = page.getFragments().get(0).getView();
        List<String> shown = texts(unused);
        assertTrue(shown.toString(), shown.contains("好友赠送的礼品卡"));
        assertTrue(shown.toString(), shown.contains("课程满50减10"));
        // That coupon's label carries text in front of the amount, so only its ending is matched.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.endsWith("畅学会员立减50元")));
        assertFalse(shown.contains("单节课代金券"));
        assertFalse(shown.contains("系列课满100减20"));
        // the usage notes link of the unused tab
        assertEquals(SalesServer.baseUrl() + "/iweb/couponExplain", page.getUsageUrl());

        List<String> used = texts(page.getFragments().get(1).getView());
        assertTrue(used.toString(), used.contains("单节课代金券"));
        assertFalse(used.contains("课程满50减10"));
        List<String> expired = texts(page.getFragments().get(2).getView());
        assertTrue(expired.toString(), expired.contains("系列课满100减20"));
    }

    /* ===== VIP page and WeChat pay ===== */

    @Test
    public void vipPageOpensTheMembersH5PageForTheUserAndLoginForAGuest() {
        AppHost.signedIn("u1001");
        // VipActivity shows nothing of its own. For a signed-in user it starts BBWebActivity and
        // finishes; for room r3003 and user u1001 the url ends in
        // "/iweb/topVip?crid=r3003&userid=u1001".
        VipActivity vip = build(VipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipActivity.class).putExtra(IntentKeys.COURSE_ROOM_ID, "r3003"))
                .setup().get();
        Intent next = shadowOf(vip).getNextStartedActivity();
        assertEquals(BBWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ApiConfig.getIwebBaseUrl() + "/iweb/topVip?crid=r3003&userid=u1001", next.getStringExtra("url"));
        assertTrue(vip.isFinishing());

        // Blanking the stored user id turns the same run into a guest, who is sent to login
        // instead.
        MmkvHelper.getMmkv("GetDevice").encode("userid", "");
        VipActivity guest = build(VipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipActivity.class)).setup().get();
        assertEquals(TransitionActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payCallbackConfirmsOnlyAnOrderThePlatformMarkedPaid() {
        AppHost.signedIn("u1001");
        // placeVipOrder places the order as the app's checkout would and stores wxpaytype "vip"
        // and the order id for the callback. The server keeps the order unpaid, with the amount
        // "365".
        String orderId = placeVipOrder("301");
        JsonObject order = SalesServer.store().find("orders", "orderid", orderId);
        assertEquals("N", Store.text(order, "paid"));
        assertEquals("365", Store.text(order, "amount"));

        // The subscriber is registered on the shared default EventBus, so the finally block must
        // unregister it, or it would keep counting events in later tests.
        PayEvents events = new PayEvents();
        EventBus.getDefault().register(events);
        try {
            // WeChat reports success, but the server has no payment: nothing is bought
            wechatReturns(0);
            // No PaySuccessEvent is posted yet: the client only announces success after the server
            // confirms the order.
            assertTrue(events.success.isEmpty());
            assertEquals("N", Store.text(SalesServer.store().userById("u1001"), "isvip"));
            // meTab() builds a fresh home screen each time, so the badge reflects the user's state
            // at that moment.
            assertEquals(View.GONE, meTab().findViewById(R.id.head_topvip).getVisibility());

            // the pay platform tells the server the order is paid: now the same callback confirms it
            assertTrue(VipHandlers.markPaid(orderId));
            wechatReturns(0);
            // (screens of other test classes may toast on the same pay event)
            assertTrue(ShadowToast.showedToast("支付成功！"));
            assertEquals(1, events.success.size());
            // The event's type "vip" comes from the wxpaytype that placeVipOrder stored.
            assertEquals("vip", events.success.get(0).getType());
            assertEquals("Y", Store.text(SalesServer.store().userById("u1001"), "isvip"));
            // the Me tab shows the member's badge
            assertEquals(View.VISIBLE, meTab().findViewById(R.id.head_topvip).getVisibility());
            // and the VIP records list the bought year
            VipRecordActivity records = build(VipRecordActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), VipRecordActivity.class).putExtra("pageType", "course"))
                    .setup().visible().get();
            // The records list loads asynchronously, so the test waits for the bought term before
            // collecting the visible texts.
            settleUntil(() -> withText(records.findViewById(R.id.recycleview), "1年畅学会员") != null);
            List<String> shown = texts(records.findViewById(R.id.recycleview));
            assertTrue(shown.toString(), shown.contains("1年畅学会员"));
            assertTrue(shown.toString(), shown.contains("已激活"));

            // a cancelled payment is reported as such
            wechatReturns(-2);
            assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
            assertEquals(1, events.success.size());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void anOrderOfAnotherUserOrUnknownGoodsIsRefused() {
        AppHost.signedIn("u1001");
        // The server refuses goods "999", so placeVipOrder returns null and stores nothing.
        assertNull(placeVipOrder("999"));
        String orderId = placeVipOrder("302");
        // The order belongs to u1001 and is marked paid, but u1002 reports it. The server answers
        // with the not-found toast and leaves u1002 without VIP.
        AppHost.signedIn("u1002");
        MmkvHelper.getMmkv("GetDevice").encode("orderid", orderId);
        VipHandlers.markPaid(orderId);
        wechatReturns(0);
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("N", Store.text(SalesServer.store().userById("u1002"), "isvip"));
    }

    /* ===== qualification ===== */

    @Test
    public void qualificationListShowsTheLevelsOfTheAreaAndOpensADetail() {
        AppHost.signedIn("u1001");
        QualifyListActivity list = build(QualifyListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QualifyListActivity.class)).setup().visible().get();
        // The level list loads from the server; its title and price only appear once the answer is
        // bound.
        settleUntil(() -> withText(list.findViewById(R.id.xrecycleview), "初级保险规划师") != null);
        assertEquals("资格认证专区", text(list, R.id.title_tv));
        assertEquals("全国", text(list, R.id.tv_qualify_area));
        View level = withText(list.findViewById(R.id.xrecycleview), "初级保险规划师");
        assertNotNull(level);
        assertNotNull(withText(list.findViewById(R.id.xrecycleview), "¥199"));
        while (!(level.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) level = (View) level.getParent();
        tap(level);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(QualifyDetailActivity.class.getName(), next.getComponent().getClassName());
        // The level id travels as an int extra, so getIntExtra with default 0 would give 0 if it
        // were missing or sent as a string.
        assertEquals(11, next.getIntExtra("levelId", 0));
    }

    @Test
    public void qualificationLessonsPlayOnlyForAPaidLevelAndOfferTheTest() {
        // u1002's order for level 11 is unpaid in the seed, so the first player refuses with a
        // toast and starts no playback service.
        AppHost.signedIn("u1002");
        Intent lesson = new Intent(RuntimeEnvironment.getApplication(), QualifyPlayActivity.class)
                .putExtra("courseid", 501).putExtra("levelId", 11).putExtra("title", "初级保险规划师");
        QualifyPlayActivity locked = build(QualifyPlayActivity.class, lesson).setup().visible().get();
        settleUntil(() -> ShadowToast.showedToast("请先购买该认证培训"));
        assertTrue(ShadowToast.showedToast("请先购买该认证培训"));
        assertNull(shadowOf(locked).getNextStartedService());

        // the pay platform reports the level's order paid: the lesson loads and plays
        assertTrue(VipHandlers.markPaid("qo2001"));
        // A new player is opened because the first one already took its refusal. This one loads
        // the lesson after markPaid("qo2001").
        QualifyPlayActivity player = build(QualifyPlayActivity.class, lesson).setup().visible().get();
        settleUntil(() -> "保险代理人执业规范".equals(text(player, R.id.qualify_lesson_title)));
        assertEquals("保险代理人执业规范", text(player, R.id.title_tv));
        // The service intent uses the key "courseId" (capital I), while the screens' extras use
        // "courseid"; the assertions follow each key as the app sends it.
        Intent play = shadowOf(player).getNextStartedService();
        assertNotNull(play);
        assertEquals("action_qualify", play.getAction());
        assertEquals(501, play.getIntExtra("courseId", 0));
        assertEquals(View.VISIBLE, player.findViewById(R.id.qualify_test_button).getVisibility());
        tap(player.findViewById(R.id.qualify_test_button));
        Intent test = shadowOf(player).getNextStartedActivity();
        assertEquals(QualifyTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(501, test.getIntExtra("courseid", 0));
    }

    /* ===== qualification test ===== */

    @Test
    public void qualificationQuizIsScoredAndARetestCanPass() {
        AppHost.signedIn("u1001");
        QualifyTestActivity quiz = build(QualifyTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QualifyTestActivity.class).putExtra("courseid", 501))
                .setup().visible().get();
        // Waits for the counter "1/2", which shows two questions loaded and the first one
        // displayed.
        settleUntil(() -> "1/2".equals(text(quiz, R.id.tv_test_num)));
        assertEquals("1/2", text(quiz, R.id.tv_test_num));
        assertTrue(texts(quiz.findViewById(R.id.viewPager)).contains("保险代理人从事业务，应当取得什么？"));

        // Picking an answer moves the quiz on by itself: no next button is tapped, yet the counter
        // reads 2/2.
        pick(quiz, "执业证书");
        assertEquals("2/2", text(quiz, R.id.tv_test_num));
        pick(quiz, "不退保费");
        // On the last question the bottom button turns into submit; the same ll_test_xyg view
        // later serves as retest.
        assertEquals("提交", text(quiz, R.id.tv_xyg));
        tap(quiz.findViewById(R.id.ll_test_xyg));
        // Waits for both the stored result and the result title, since the row and the screen
        // update at different times. One right answer of two gives right=1 and passed=N.
        settleUntil(() -> SalesServer.store().rows("qualifyResults", "userid", "u1001").size() == 1
                && "很遗憾，测试失败!".equals(text(quiz, R.id.tv_result_title)));
        assertEquals("很遗憾，测试失败!", text(quiz, R.id.tv_result_title));
        JsonObject failed = SalesServer.store().find("qualifyResults", "userid", "u1001");
        assertEquals("1", Store.text(failed, "right"));
        assertEquals("N", Store.text(failed, "passed"));

        // The result page's button restarts the quiz on the same screen; the half-second settle
        // lets the first page come back before picking.
        tap(quiz.findViewById(R.id.ll_test_xyg)); // 重新测试
        settle(500);
        pick(quiz, "执业证书");
        pick(quiz, "扣除少量工本费后退还保费");
        tap(quiz.findViewById(R.id.ll_test_xyg));
        // The retest adds a second row rather than replacing the first, so the wait counts two
        // rows for u1001.
        settleUntil(() -> SalesServer.store().rows("qualifyResults", "userid", "u1001").size() == 2
                && "恭喜您，测试成功!".equals(text(quiz, R.id.tv_result_title)));
        assertEquals("恭喜您，测试成功!", text(quiz, R.id.tv_result_title));
        List<JsonObject> results = SalesServer.store().rows("qualifyResults", "userid", "u1001");
        assertEquals(2, results.size());
        assertEquals("Y", Store.text(results.get(1), "passed"));
    }

    /* ===== VIP centre and trial courses ===== */

    @Test
    public void aBoughtCourseCannotBePickedAndOnlyATrialMemberMayTakeThePicks() {
        AppHost.signedIn("u1001");
        VipChooseCourseActivity choose = build(VipChooseCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipChooseCourseActivity.class)).setup().visible().get();
        View list = choose.findViewById(R.id.recyclerView);
        settleUntil(() -> withText(list, "重疾险讲解技巧") != null);
        // c2003 is already bought by u1001 in the seed data, so marking it is refused with a toast
        // and adds no pick.
        choose(list, "重疾险讲解技巧");
        assertEquals("不可选择已购课程", ShadowToast.getTextOfLatestToast());
        choose(list, "年金险配置要点");
        // The header counter shows one of two picks taken after the second course.
        assertNotNull(withText(list, "以下课程任选两节，VIP会员体验期内免费听(1/2)"));
        // Taking the courses with one pick still free opens a dialog saying one more can be
        // chosen; confirming it sends the picks anyway.
        tap(choose.findViewById(R.id.bottom_takecourse));
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(withText(prompt.getWindow().getDecorView(), "您还可以再选择1节课程"));
        tap(withText(prompt.getWindow().getDecorView(), "立即体验"));
        // The server refuses because u1001 is not a trial member. The screen stays open and no
        // purchase of c2004 is added.
        settleUntil(() -> ShadowToast.showedToast("仅体验会员可领取"));
        assertTrue(ShadowToast.showedToast("仅体验会员可领取"));
        assertFalse(choose.isFinishing());
        assertFalse(hasRow("purchases", "userid", "u1001", "courseid", "c2004"));
    }

    /* ===== checkout sheet and mall ===== */

    @Test
    public void courseCheckoutTakesTheGiftCardAndTheCouponTheUserPicksOffThePrice() {
        AppHost.signedIn("u1001");
        // A bare FragmentActivity hosts the checkout sheet, so the sheet can be tested without the
        // course page that normally shows it.
        FragmentActivity host = build(FragmentActivity.class, new Intent()).setup().visible().get();
        DiscountFragment sheet = new DiscountFragment();
        Course01 course = new Course01();
        course.setTitle("重疾险讲解技巧");
        course.setNowprice("99");
        // The arguments hold the user, type "C", the room and the course with price 99. Their
        // detail says the user has one gift card, which the sheet applies by itself.
        sheet.setArguments(checkoutArgs(course, "r3002"));
        sheet.show(host.getSupportFragmentManager(), "DISCOUNT");
        settle(300);
        View v = sheet.requireView();
        // the user's valid gift card (30) is taken first; the course coupon is offered
        settleUntil(() -> paid(v).equals("实付：69.00"));
        assertEquals("实付：69.00", paid(v));
        assertEquals("-¥30.00", ((TextView) v.findViewById(R.id.tv_pay_gift_price)).getText().toString());
        assertEquals("1张可用", ((TextView) v.findViewById(R.id.tv_pay_coupon_price)).getText().toString());

        tap(v.findViewById(R.id.rl_pay_coupon_price));
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(R.id.recycler_select_discount);
        settle(300);
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out; fixing it at
        // 1080 by 1920 makes getChildAt(0) return the coupon row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        tap(list.getChildAt(0));
        tap(v.findViewById(R.id.tv_select_confirm));
        assertEquals("-¥10.00", ((TextView) v.findViewById(R.id.tv_pay_coupon_price)).getText().toString());
        // With the picked coupon the price becomes 99 − 30 − 10 = 59.00.
        assertEquals("实付：59.00", paid(v));
        // Dismissing and settling lets the sheet finish its exit before close() destroys the host.
        sheet.dismiss();
        settle(300);
    }

    @Test
    public void groupCheckoutOfAnUnknownCourseIsRefused() {
        AppHost.signedIn("u1001");
        FragmentActivity host = build(FragmentActivity.class, new Intent()).setup().visible().get();
        GiftDiscountFragment sheet = new GiftDiscountFragment();
        Course01 course = new Course01();
        course.setGroupbuymoney("99");
        // Room r9999 is unknown to the server, so the group checkout answers with the
        // course-not-found toast. The gift label still reads as available rather than as an amount
        // taken off.
        sheet.setArguments(checkoutArgs(course, "r9999"));
        sheet.show(host.getSupportFragmentManager(), "DISCOUNT");
        settleUntil(() -> ShadowToast.showedToast("课程不存在"));
        assertTrue(ShadowToast.showedToast("课程不存在"));
        assertEquals("1张可用", ((TextView) sheet.requireView().findViewById(R.id.tv_pay_gift_price)).getText().toString());
        sheet.dismiss();
        settle(300);
    }

    /**
     * The user id is fixed to u1001, which both callers have signed in; the detail carries
     * original price 99 and one gift card.
     */
    private static Bundle checkoutArgs(Course01 course, String roomId) {
        Bundle args = new Bundle();
        args.putString("userid", "u1001");
        args.putString("type", "C");
        args.putString("courseroomid", roomId);
        args.putSerializable("info", course);
        DiscountEvent detail = new DiscountEvent();
        detail.setOriginalPrice("99");
        detail.setMystatus("1");
        detail.setGiftnum("1");
        args.putSerializable("detail", detail);
        return args;
    }

    private static String paid(View sheet) {
        return ((TextView) sheet.findViewById(R.id.tv_pay_paid_price)).getText().toString();
    }

    @Test
    public void mallPayHandsTheOrderToWechatAndItStaysUnpaidUntilThePlatformSaysSo() {
        AppHost.signedIn("u1001");
        // hostOf adds the mall fragment to a bare activity. The page's bridge object is then read
        // from the platform WebView nested inside the app's web view.
        FragmentActivity host = hostOf(new StoreFragment());
        BridgeWebView web = host.findViewById(R.id.webView);
        BridgeWebView.PageChannel bridge = (BridgeWebView.PageChannel) shadowOf(androidWebView(web)).getJavascriptInterface("NativeBridge");
        assertNotNull(bridge);
        // wxpaytype is blanked first, so reading "goods" afterwards proves the bridge handler
        // wrote it.
        MmkvHelper.getMmkv("GetDevice").encode("wxpaytype", "");
        // the mall page hands over the prepaid order it placed (go1001, unpaid)
        bridge.postMessage("{\"handlerName\":\"exchangeConsumePay\",\"data\":{\"appid\":\"wx-app\",\"partnerid\":\"1900000000\","
                + "\"prepayid\":\"wx-prepay-go1001\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\","
                + "\"sign\":\"s\",\"orderid\":\"go1001\"}}");
        settle(300);
        assertEquals("goods", MmkvHelper.getMmkv("GetDevice").decodeString("wxpaytype", ""));
        assertEquals("go1001", MmkvHelper.getMmkv("GetDevice").decodeString("orderid", ""));

        PayEvents events = new PayEvents();
        EventBus.getDefault().register(events);
        try {
            wechatReturns(0);
            // The mall order is still unpaid on the server, so WeChat's success code alone posts
            // no event and leaves paid at "N".
            assertTrue(events.success.isEmpty());
            assertEquals("N", Store.text(SalesServer.store().find("orders", "orderid", "go1001"), "paid"));
            assertTrue(VipHandlers.markPaid("go1001"));
            wechatReturns(0);
            assertEquals(1, events.success.size());
            // After markPaid, the same success callback confirms the order, and the event's type
            // comes from the stored wxpaytype.
            assertEquals("goods", events.success.get(0).getType());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void mallOrderSearchListsTheUsersOrdersHoldingTheKeyword() {
        AppHost.signedIn("u1001");
        FragmentActivity host = hostOf(new com.dalronia.carrytreasure.fragment.version7.SearchStoreFragment());
        // The search fragment listens on the default EventBus; posting a SearchEvent of kind
        // "orderSearch" with the keyword stands in for its search box.
        org.greenrobot.eventbus.EventBus.getDefault().post(new unnamed.SearchEvent(true, "orderSearch", "", "保温杯"));
        settleUntil(() -> texts(host.getWindow().getDecorView()).contains("不锈钢保温杯"));
        List<String> shown = texts(host.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("不锈钢保温杯"));
        assertTrue(shown.toString(), shown.contains("500金币"));
        assertFalse(shown.contains("重疾险讲解技巧 课程兑换券"));
        // u1002 bought the same cup: only the user's own order is listed
        assertEquals(1, shown.stream().filter("不锈钢保温杯"::equals).count());
    }

    @Test
    public void anUnpaidMallOrderIsCancelledWithItsReason() {
        AppHost.signedIn("u1001");
        FragmentActivity host = hostOf(new com.dalronia.carrytreasure.fragment.version7.SearchStoreFragment());
        org.greenrobot.eventbus.EventBus.getDefault().post(new unnamed.SearchEvent(true, "orderSearch", "", "充电宝"));
        settleUntil(() -> withText(host.getWindow().getDecorView(), "便携充电宝") != null);
        View row = withText(host.getWindow().getDecorView(), "便携充电宝");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        tap(row.findViewById(R.id.buy_tvcancelpay));
        android.app.Dialog reasons = ShadowDialog.getLatestDialog();
        // The reason dialog's tv_cancel submits the cancellation, and the server stores the reason
        // with the cancelled order.
        tap(reasons.findViewById(R.id.tv_cancel));
        settleUntil(() -> withText(host.getWindow().getDecorView(), "便携充电宝") == null);
        assertTrue(ShadowToast.showedToast("订单取消成功"));
        assertNull(withText(host.getWindow().getDecorView(), "便携充电宝"));
        // A cancelled order moves from pointsOrders to cancelledPointsOrders, keeping its exchange
        // order id po4.
        assertNull(SalesServer.store().find("pointsOrders", "exchangeorderid", "po4"));
        assertEquals("暂时不需要", Store.text(SalesServer.store().find("cancelledPointsOrders", "exchangeorderid", "po4"), "cancelreason"));
    }

    /* ===== wallet ===== */

    @Test
    public void walletShowsTheAmountsAndAWithdrawalIsAppliedWithTheSmsCode() {
        AppHost.signedIn("u1001");
        // The seed may already hold applications for u1001, so the count is taken first and later
        // checks compare against it.
        int withdrawn = SalesServer.store().rows("withdrawals", "userid", "u1001").size();
        MyWalletActivity wallet = build(MyWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)).setup().visible().get();
        // Seed amounts: a total of 1280.50 split into 320.00 still to settle and 960.50 already
        // withdrawn, and 320.00 + 960.50 = 1280.50.
        settleUntil(() -> "1280.50".equals(text(wallet, R.id.wallet_total_income)));
        assertEquals("1280.50", text(wallet, R.id.wallet_total_income));
        assertEquals("320.00", text(wallet, R.id.wallet_settle_amount));
        assertEquals("960.50", text(wallet, R.id.wallet_withdrawn));
        View earnings = wallet.findViewById(R.id.wallet_list_container);
        settleUntil(() -> withText(earnings, "重疾险讲解技巧") != null);
        assertNotNull(withText(earnings, "待结算金额：120.00"));
        // the course's pending sales
        View course = withText(earnings, "重疾险讲解技巧");
        while (!(course.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) course = (View) course.getParent();
        tap(course.findViewById(R.id.detail_textView));
        Intent detailIntent = shadowOf(wallet).getNextStartedActivity();
        assertEquals(MoneyDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // The detail screen is opened with the exact intent the wallet started, so its extras are
        // the ones the wallet chose.
        MoneyDetailActivity detail = build(MoneyDetailActivity.class, detailIntent).setup().visible().get();
        View buyers = detail.findViewById(R.id.recycleview);
        settleUntil(() -> withText(buyers, "王芳") != null);
        assertNotNull(withText(buyers, "购买人数：2"));
        assertNotNull(withText(buyers, "待结算金额：120.00"));
        // (the newest sale is settled: listed first if it were still pending)
        assertNull("a settled sale is no longer pending", withText(buyers, "周强"));

        tap(wallet.findViewById(R.id.wallet_withdraw));
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WithdrawApplyActivity.class.getName(), next.getComponent().getClassName());

        WithdrawApplyActivity apply = build(WithdrawApplyActivity.class, next).setup().visible().get();
        // The available amount 320.00 appears once the wallet answer arrives, which is what the
        // amount checks below need.
        settleUntil(() -> "320.00".equals(text(apply, R.id.withdraw_tixian_allmoney)));
        assertEquals("工商银行 尾号1234", text(apply, R.id.withdraw_tixian_bankcard));
        EditText amount = apply.findViewById(R.id.withdraw_tixian_money);
        // Both checks are made locally: 3 is below the minimum and gets a pop-up, and 500 exceeds
        // the 320.00 available and gets a toast, neither asserted after any settling.
        amount.setText("3");
        tap(apply.findViewById(R.id.withdraw_tixian_confirm));
        assertEquals("每笔提现金额需大于5元才可提现", popupText());
        amount.setText("500");
        tap(apply.findViewById(R.id.withdraw_tixian_confirm));
        assertEquals("金额不足提现", ShadowToast.getTextOfLatestToast());

        // A valid amount of 100 opens the SMS code dialog showing the phone number the code goes
        // to.
        amount.setText("100");
        tap(apply.findViewById(R.id.withdraw_tixian_confirm));
        android.app.Dialog codeDialog = ShadowDialog.getLatestDialog();
        assertNotNull(codeDialog);
        assertEquals("发送至手机13800000001", ((TextView) codeDialog.findViewById(R.id.item_tixian_phone)).getText().toString());
        tap(codeDialog.findViewById(R.id.item_tixian_getcode));
        // The server keeps the code it sent per phone number, so the test can read it instead of
        // receiving a message.
        settleUntil(() -> SalesServer.store().smsCode("13800000001") != null);
        ((EditText) codeDialog.findViewById(R.id.item_tixian_code)).setText("000000".equals(SalesServer.store().smsCode("13800000001")) ? "111111" : "000000");
        tap(codeDialog.findViewById(R.id.item_tixian_code_confirm));
        settleUntil(() -> ShadowToast.showedToast("验证码错误"));
        assertTrue(ShadowToast.showedToast("验证码错误"));
        // A wrong code adds no withdrawal row.
        assertEquals(withdrawn, SalesServer.store().rows("withdrawals", "userid", "u1001").size());

        ((EditText) codeDialog.findViewById(R.id.item_tixian_code)).setText(SalesServer.store().smsCode("13800000001"));
        tap(codeDialog.findViewById(R.id.item_tixian_code_confirm));
        settleUntil(() -> "提现申请中".equals(text(apply, R.id.withdraw_tixian_confirm)));
        assertTrue(ShadowToast.showedToast("申请成功"));
        List<JsonObject> applications = SalesServer.store().rows("withdrawals", "userid", "u1001");
        assertEquals(withdrawn + 1, applications.size());
        JsonObject applied = applications.get(applications.size() - 1);
        assertEquals("100.00", Store.text(applied, "amount"));
        assertEquals("IN", Store.text(applied, "state"));
        // A successful application lowers the available amount from 320.00 by 100 to 220.00, and
        // the row is stored with state "IN".
        assertEquals("220.00", text(apply, R.id.withdraw_tixian_allmoney));
        // a second application waits for the first
        amount.setText("50");
        tap(apply.findViewById(R.id.withdraw_tixian_confirm));
        assertEquals("提现申请中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void totalEarningsListEachKindFromTheSalesPromotionsAndRewards() {
        AppHost.signedIn("u1001");
        MyWalletActivity wallet = build(MyWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)).setup().visible().get();
        settleUntil(() -> "1280.50".equals(text(wallet, R.id.wallet_total_income)));
        // The total-income block opens the earnings screen, which lists each kind of earning in
        // pager tabs.
        tap(wallet.findViewById(R.id.wallet_total_income_layout));
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.wallet.TotalProfitActivity.class.getName(), next.getComponent().getClassName());
        Activity total = build(com.dalronia.carrytreasure.activity.wallet.TotalProfitActivity.class, next).setup().visible().get();
        View pager = total.findViewById(R.id.profit_pager);
        // Waits for both the total and a reward row, since the pager's pages load separately.
        settleUntil(() -> withText(pager, "总收益：1280.50") != null && withText(pager, "开单冲刺营奖励金") != null);
        assertNotNull(withText(pager, "累计收益：169.00"));
        assertNotNull(withText(pager, "总奖励金：70.00"));
        assertNotNull(withText(pager, "发放时间：2024-01-31 12:00"));

        // Tabs are found by their label, since the tab views have no ids of their own.
        tap(withText(total.findViewById(R.id.profit_tabs), "推广"));
        settleUntil(() -> withText(pager, "总收益：70.00") != null);
        assertNotNull(withText(pager, "推广单数：3单"));
        assertNull(withText(pager, "重疾险讲解技巧"));
    }

    @Test
    public void promotionEarningsDetailListsTheUnsettledBuyers() {
        AppHost.signedIn("u1001");
        MyWalletActivity wallet = build(MyWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)).setup().visible().get();
        // The earnings list sits in a RecyclerView nested in the wallet's list container.
        androidx.recyclerview.widget.RecyclerView earnings = wallet.findViewById(R.id.wallet_list_container).findViewById(R.id.recyclerView);
        settleUntil(() -> withText(earnings, "畅学会员推广") != null);
        View row = null;
        // Scans the rows that are laid out and keeps the last one containing the promotion label;
        // its detail button opens the promotion view.
        for (int i = 0; i < earnings.getChildCount(); i++) {
            if (withText(earnings.getChildAt(i), "畅学会员推广") != null) row = earnings.getChildAt(i);
        }
        tap(row.findViewById(R.id.detail_textView));
        Intent next = shadowOf(wallet).getNextStartedActivity();
        // The promotion row passes pagetype "extension", which makes the same MoneyDetailActivity
        // list promotion buyers.
        assertEquals("extension", next.getStringExtra("pagetype"));
        MoneyDetailActivity detail = build(MoneyDetailActivity.class, next).setup().visible().get();
        View list = detail.findViewById(R.id.recycleview);
        settleUntil(() -> withText(list, "赵敏") != null);
        assertNotNull(withText(list, "推广单数：2单"));
        assertNotNull(withText(list, "待结算金额：40.00"));
        assertNotNull(withText(list, "刘洋"));
        assertNotNull(withText(list, "分成比例：10%"));
        assertNull("a settled promotion is no longer pending", withText(list, "陈晨"));
    }

    @Test
    public void withdrawalRecordsShowTheSumPaidOutAndEachApplication() {
        AppHost.signedIn("u1001");
        MyWalletActivity wallet = build(MyWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)).setup().visible().get();
        tap(wallet.findViewById(R.id.wallet_withdraw_records));
        Intent next = shadowOf(wallet).getNextStartedActivity();
        // The records screen is built from the started intent without checking its class, so this
        // test relies on the wallet starting WithdrawaledActivity.
        Activity records = build(com.dalronia.carrytreasure.activity.wallet.WithdrawaledActivity.class, next).setup().visible().get();
        View list = records.findViewById(R.id.recycleview);
        // Waits for both the sum header and a failed row, since the header and the list rows come
        // from the same load.
        settleUntil(() -> withText(list, "已提现总金额：960.50") != null && withText(list, "失败原因：银行卡信息有误") != null);
        assertNotNull(withText(list, "提现金额：460.50"));
        assertNotNull(withText(list, "提现失败"));
        assertNotNull(withText(list, "工商银行：尾号1234"));
        // A list with records keeps the empty layout hidden.
        assertEquals(View.GONE, records.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void aSavedBankCardIsChangedAfterTheSmsCheckAndShowsAgain() {
        AppHost.signedIn("u1001");
        // Stores the phone number the change screen sends the SMS code to; the store keeps the
        // code under that same number.
        MmkvHelper.getMmkv("GetDevice").encode("usernumber", "13800000001");
        BankInfoActivity bound = build(BankInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BankInfoActivity.class)).setup().visible().get();
        // bind_layout becomes visible when a card is bound; unbind_layout is the editable form.
        settleUntil(() -> bound.findViewById(R.id.bind_layout).getVisibility() == View.VISIBLE);
        assertEquals("工商银行", text(bound, R.id.bank_name));
        assertTrue(text(bound, R.id.bank_number).endsWith("1234"));
        tap(bound.findViewById(R.id.exchange_bank));
        Intent next = shadowOf(bound).getNextStartedActivity();
        assertEquals(ChangeBankActivity.class.getName(), next.getComponent().getClassName());

        ChangeBankActivity change = build(ChangeBankActivity.class, next).setup().visible().get();
        tap(change.findViewById(R.id.get_code));
        settleUntil(() -> SalesServer.store().smsCode("13800000001") != null);
        String sms = SalesServer.store().smsCode("13800000001");
        ((EditText) change.findViewById(R.id.input_code)).setText("12345");
        tap(change.findViewById(R.id.commit_bankinfo));
        settleUntil(() -> ShadowToast.showedToast("验证码错误"));
        assertTrue(ShadowToast.showedToast("验证码错误"));
        assertFalse(change.isFinishing());
        ((EditText) change.findViewById(R.id.input_code)).setText(sms);
        tap(change.findViewById(R.id.commit_bankinfo));
        // A correct code finishes the change screen and, through its event, the bound-card page as
        // well.
        settleUntil(() -> change.isFinishing() && bound.isFinishing());
        assertTrue(change.isFinishing());
        // the bound-card page closes on the change event
        assertTrue(bound.isFinishing());
        Intent edit = shadowOf(change).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("pagetype"));

        // The change screen starts the card page in edit mode, which shows the form prefilled with
        // the user's bank.
        BankInfoActivity form = build(BankInfoActivity.class, edit).setup().visible().get();
        settleUntil(() -> form.findViewById(R.id.unbind_layout).getVisibility() == View.VISIBLE
                && text(form, R.id.bankname_tv).equals("工商银行"));
        EditText card = form.findViewById(R.id.bankcard_tv);
        // The first number is refused in the tap itself, with no server round trip; the second,
        // differing in one digit, is sent and saved.
        card.setText("6217001234567818");
        tap(form.findViewById(R.id.bankinfo_commit_btn));
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        card.setText("6217001234567828");
        tap(form.findViewById(R.id.bankinfo_commit_btn));
        settleUntil(() -> form.findViewById(R.id.bind_layout).getVisibility() == View.VISIBLE);
        assertTrue(text(form, R.id.bank_number).endsWith("7828"));
        // The server replaced only the card number; the wallet's sub-branch kept its seeded value
        // through the change.
        JsonObject wallet = SalesServer.store().find("wallets", "userid", "u1001");
        assertEquals("6217001234567828", Store.text(wallet, "bankcardno"));
        assertEquals("深圳科技园支行", Store.text(wallet, "subbranch"));
    }

    @Test
    public void aSavedCardIsNotReplacedWithoutTheSmsCheck() {
        AppHost.signedIn("u1001");
        // Opens the edit form directly, skipping the SMS step, so the server refuses the save and
        // the seeded card number stays.
        BankInfoActivity form = build(BankInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BankInfoActivity.class).putExtra("pagetype", "edit"))
                .setup().visible().get();
        settleUntil(() -> text(form, R.id.bankname_tv).equals("工商银行"));
        ((EditText) form.findViewById(R.id.bankcard_tv)).setText("6217001234567828");
        tap(form.findViewById(R.id.bankinfo_commit_btn));
        settleUntil(() -> ShadowToast.showedToast("请先验证手机号"));
        assertTrue(ShadowToast.showedToast("请先验证手机号"));
        assertEquals("6222020202021234", Store.text(SalesServer.store().find("wallets", "userid", "u1001"), "bankcardno"));
    }

    @Test
    public void withdrawingWithoutAContractAsksToSignFirst() {
        // u1002 has no approved contract and no card, so the screen shows the bind-card label and
        // hints that there is not enough to withdraw.
        AppHost.signedIn("u1002");
        WithdrawApplyActivity apply = build(WithdrawApplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WithdrawApplyActivity.class)).setup().visible().get();
        settleUntil(() -> "去绑卡".equals(text(apply, R.id.withdraw_tixian_bankcard)));
        assertEquals("金额不足提现", ((EditText) apply.findViewById(R.id.withdraw_tixian_money)).getHint().toString());
        ((EditText) apply.findViewById(R.id.withdraw_tixian_money)).setText("10");
        tap(apply.findViewById(R.id.withdraw_tixian_confirm));
        // Without a contract and a card, any amount is refused with a pop-up, and no withdrawal
        // row is stored.
        assertEquals("提现需进行电子签约并绑定银行卡，才可进行提现", popupText());
        assertTrue(SalesServer.store().rows("withdrawals", "userid", "u1002").isEmpty());
    }

    @Test
    public void aSignedUserWithNoCardGoesFromTheWithdrawScreenToAnEmptyCardForm() {
        AppHost.signedIn("u1002");
        // the user's contract has been approved; no card is bound yet
        JsonObject approved = new JsonObject();
        approved.addProperty("signstatus", "Y");
        SalesServer.store().update("wallets", "userid", "u1002", approved);
        WithdrawApplyActivity apply = build(WithdrawApplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WithdrawApplyActivity.class)).setup().visible().get();
        settleUntil(() -> "去绑卡".equals(text(apply, R.id.withdraw_tixian_bankcard)));
        // The bank card label doubles as the way to the card form when no card is bound.
        tap(apply.findViewById(R.id.withdraw_tixian_bankcard));
        Intent next = shadowOf(apply).getNextStartedActivity();
        assertEquals(BankInfoActivity.class.getName(), next.getComponent().getClassName());

        BankInfoActivity form = build(BankInfoActivity.class, next).setup().visible().get();
        com.dalronia.carrytreasure.view.MultiStateView state = form.findViewById(R.id.multiStateView);
        // The form's multi-state view reaches the content state once its data has loaded; the
        // extra half-second lets the views bind.
        settleUntil(() -> state.getViewState() == com.dalronia.carrytreasure.view.MultiStateView.VIEW_STATE_CONTENT);
        settle(500);
        assertEquals(View.VISIBLE, form.findViewById(R.id.unbind_layout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.bind_layout).getVisibility());
        // With no card on file both fields stay empty, and the form (unbind_layout) is shown
        // instead of a bound card.
        assertEquals("", text(form, R.id.bankcard_tv));
        assertEquals("", text(form, R.id.bankaddr_detail_tv));
    }

    @Test
    public void signingTheContractWithIdPhotosKeepsItAndWithdrawingThenWaitsForTheReview() throws Exception {
        AppHost.signedIn("u1002");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // the user allows the camera and (in the system settings) access to the phone's files
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // Registers an external storage directory so the app has a place for the camera's output
        // file.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                        app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        WithdrawApplyActivity apply = build(WithdrawApplyActivity.class,
                new Intent(app, WithdrawApplyActivity.class)).setup().visible().get();
        settleUntil(() -> "去绑卡".equals(text(apply, R.id.withdraw_tixian_bankcard)));
        // Without a contract the confirm button raises a pop-up; its confirm button opens the
        // electronic contract screen.
        tap(apply.findViewById(R.id.withdraw_tixian_confirm));
        settleUntil(VipTest::popupShown);
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_hint_btn_confirm));
        Intent toContract = shadowOf(apply).getNextStartedActivity();
        assertEquals(ElectronicContractActivity.class.getName(), toContract.getComponent().getClassName());

        ElectronicContractActivity contract = build(ElectronicContractActivity.class, toContract).setup().visible().get();
        // Waits until the contract screen's first server call, "livenew-112", has been made,
        // before the form is filled in.
        settleUntil(() -> SalesServer.store().calls().toString().contains("livenew-112"));
        ((EditText) contract.findViewById(R.id.name_tv)).setText("李雪");
        ((EditText) contract.findViewById(R.id.idcard_tv)).setText("11010519491231002X");
        photograph(contract, R.id.qianyue_sfz_1);
        photograph(contract, R.id.qianyue_sfz_2);
        // Submitting without agreeing to the service agreement is refused locally with a toast.
        tap(contract.findViewById(R.id.electronic_commit_btn));
        assertEquals("签约需同意并接受服务协议", ShadowToast.getTextOfLatestToast());
        tap(contract.findViewById(R.id.protocol_btn));
        tap(contract.findViewById(R.id.electronic_commit_btn));
        settleUntil(contract::isFinishing);
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        JsonObject kept = SalesServer.store().find("contracts", "userid", "u1002");
        assertNotNull(kept);
        assertEquals("11010519491231002X", Store.text(kept, "certificateno"));
        // Strips the server's file prefix from the image url to get the upload key, so
        // "<base>/files/v2/shenfenzheng/<name>" becomes "v2/shenfenzheng/<name>".
        String front = Store.text(kept, "certificateimage").substring((SalesServer.baseUrl() + "/files/").length());
        assertTrue(front, front.startsWith("v2/shenfenzheng/"));
        assertNotNull(SalesServer.store().find("uploads", "key", front));
        // Submitting puts u1002's wallet into signstatus "IN", meaning under review.
        assertEquals("IN", Store.text(SalesServer.store().find("wallets", "userid", "u1002"), "signstatus"));

        // back on the withdraw page: no more asking to sign, the contract is in review
        shadowOf(apply).receiveResult(toContract, shadowOf(contract).getResultCode(), shadowOf(contract).getResultIntent());
        tap(apply.findViewById(R.id.withdraw_tixian_confirm));
        // With the contract in review, withdrawing is refused with a pop-up asking the user to
        // wait.
        assertEquals("电子签约审核中，请等待审核完成再进行提现", popupText());
    }

    /** Takes an ID photo: the app opens the camera screen, the camera writes the picture and returns. */
    private static void photograph(ElectronicContractActivity contract, int frame) throws Exception {
        // Counts uploads first, so exactly one new upload per photo can be checked.
        int kept = SalesServer.store().rows("uploads").size();
        // Tapping the ID frame makes the contract screen start the camera screen, possibly after a
        // permission check, hence the wait for a started activity.
        tap(contract.findViewById(frame));
        settleUntil(() -> shadowOf(contract).peekNextStartedActivity() != null);
        Intent camera = shadowOf(contract).getNextStartedActivity();
        assertEquals(com.gamerole.orcameralib.CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Writes bytes to the path the app gave the camera, because the app reads the picture from
        // that file after the camera returns.
        java.nio.file.Files.write(new java.io.File(camera.getStringExtra("outputFilePath")).toPath(),
                "JPEG id card photo".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // RESULT_OK with no data intent is how the camera reports success; the app then uploads
        // the file it named.
        shadowOf(contract).receiveResult(camera, Activity.RESULT_OK, null);
        settleUntil(() -> SalesServer.store().rows("uploads").size() > kept);
        // Exactly one upload per photo; the server's call list is the failure message, to show
        // what was sent.
        assertEquals(SalesServer.store().calls().toString(), kept + 1, SalesServer.store().rows("uploads").size());
        // the upload's answer reaches the screen, which closes its busy dialog
        settleUntil(() -> !contract.loadingDialog.isShowing());
        assertFalse(contract.loadingDialog.isShowing());
    }

    /* ===== buying a qualification ===== */

    @Test
    public void buyingAQualificationAsksForTheRealNameFirstThenNeedsWechat() {
        AppHost.signedIn("u1001");
        QualifyDetailActivity detail = build(QualifyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QualifyDetailActivity.class).putExtra("levelId", 11))
                .setup().visible().get();
        // Waits for the price button and the level title, which both depend on the detail answer.
        settleUntil(() -> detail.findViewById(R.id.btv_price).getVisibility() == View.VISIBLE
                && withText(detail.getWindow().getDecorView(), "初级保险规划师认证") != null);
        // With no identity on file, the buy button opens QualifyAuthActivity, prefilled with the
        // user's name and company from the server.
        tap(detail.findViewById(R.id.btv_price));
        settleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent auth = shadowOf(detail).getNextStartedActivity();
        assertEquals(QualifyAuthActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("张晓明", auth.getStringExtra("name"));
        assertEquals("平安人寿", auth.getStringExtra("company"));

        QualifyAuthActivity identity = build(QualifyAuthActivity.class, auth).setup().visible().get();
        ((EditText) identity.findViewById(R.id.et_auth_idcardnum)).setText("11010519491231002X");
        tap(identity.findViewById(R.id.tv_auth_commit));
        // Submitting the ID number finishes the auth screen after the server accepts it.
        settleUntil(identity::isFinishing);
        assertEquals("身份认证成功", ShadowToast.getTextOfLatestToast());
        // the certificate page now shows the identity on file
        QualifyCertifiedActivity certificate = build(QualifyCertifiedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QualifyCertifiedActivity.class).putExtra("levelId", 11))
                .setup().visible().get();
        settleUntil(() -> "张晓明".equals(text(certificate, R.id.tv_certified_name)));
        // The certificate shows the ID with its first six and last four characters kept and eight
        // asterisks between, matching the 18-character number entered.
        assertEquals("110105********002X", text(certificate, R.id.tv_certified_cardnum));
        assertEquals("平安人寿", text(certificate, R.id.tv_certified_company));
        assertEquals("未上传", text(certificate, R.id.tv_certified_careernum));

        // with the identity on file the purchase goes on to WeChat pay, which this device lacks
        tap(detail.findViewById(R.id.btv_price));
        settleUntil(() -> ShadowToast.showedToast("未安装微信"));
        assertTrue(ShadowToast.showedToast("未安装微信"));
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(SalesServer.store().rows("orders", "userid", "u1001").stream()
                .noneMatch(o -> "qualify".equals(Store.text(o, "kind"))));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btv_price).getVisibility());
    }

    /* ===== classroom tests ===== */

    @Test
    public void classroomTestTakesOneAnswerPerQuestionAndRanksTheResult() {
        AppHost.signedIn("u1001");
        ClassroomTestActivity test = build(ClassroomTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassroomTestActivity.class).putExtra(IntentKeys.COURSE_ID, "c2002"))
                .setup().visible().get();
        // Waits for "当前1/2", which shows the two questions loaded and the first one on screen.
        settleUntil(() -> "当前1/2".equals(text(test, R.id.progress_value)));
        assertEquals("当前1/2", text(test, R.id.progress_value));
        // Next is refused until the current question has an answer.
        tap(test.findViewById(R.id.next));
        assertEquals("请先回答本问题", ShadowToast.getTextOfLatestToast());

        // After answering, the page shows the user's answer and the right one and reveals
        // answer_layout; the first option is the wrong choice here.
        answer(test, 0, 0); // 30天: wrong
        View first = test.getList().get(0).getView();
        assertEquals("我的答案A", ((TextView) first.findViewById(R.id.classroom_my)).getText().toString());
        assertEquals("正确答案B", ((TextView) first.findViewById(R.id.classroom_right)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.answer_layout).getVisibility());
        tap(test.findViewById(R.id.next));
        assertEquals("当前2/2", text(test, R.id.progress_value));
        answer(test, 1, 0); // 一般不减少: right
        // Next on the last question saves both answers on the server and starts the result screen.
        tap(test.findViewById(R.id.next));
        Intent next = shadowOf(test).getNextStartedActivity();
        assertEquals(ClassroomTestResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, SalesServer.store().rows("classroomAnswers", "userid", "u1001").size());

        ClassroomTestResultActivity result = build(ClassroomTestResultActivity.class, next).setup().visible().get();
        // One right answer of two gives a 50% rate; the ranking comes from the server.
        settleUntil(() -> "50%".equals(text(result, R.id.correctrate_tv)));
        assertEquals("50%", text(result, R.id.correctrate_tv));
        assertEquals("2", text(result, R.id.ranking_tv));

        // coming back, the answered test opens on its first page with the answers shown
        ClassroomTestActivity again = build(ClassroomTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassroomTestActivity.class).putExtra(IntentKeys.COURSE_ID, "c2002"))
                .setup().visible().get();
        settleUntil(() -> "当前1/2".equals(text(again, R.id.progress_value)) && again.getList().size() == 2
                && again.getList().get(0).getView() != null);
        assertEquals("我的答案A", ((TextView) again.getList().get(0).getView().findViewById(R.id.classroom_my)).getText().toString());
        assertFalse(again.getList().get(0).getView().findViewById(R.id.classroom_listview).isEnabled());
    }

    @Test
    public void gradeWarningShowsTheLecturersCountsAgainstTheLimitsAndARefusalForOthers() {
        AppHost.signedIn("u1001");
        AssessmentWarningActivity warning = build(AssessmentWarningActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AssessmentWarningActivity.class)).setup().visible().get();
        // The grade label appears once the lecturer's data arrives; the counts below are shown
        // with their units appended.
        settleUntil(() -> "银牌讲师".equals(text(warning, R.id.assessment_grade_tv)));
        assertEquals("2024-01-01至2024-06-30", text(warning, R.id.kaohe_time));
        assertEquals("12节课", text(warning, R.id.livenum));
        assertEquals("860次", text(warning, R.id.studynum));
        assertEquals("35小时", text(warning, R.id.listentime));
        assertEquals(View.GONE, warning.findViewById(R.id.mingke_layout).getVisibility());
        // The grade description opens BBWebActivity on the server's lecturer-grade page.
        tap(warning.findViewById(R.id.assessment_grade_describe_tv));
        Intent next = shadowOf(warning).getNextStartedActivity();
        assertEquals(BBWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SalesServer.baseUrl() + "/iweb/lecturerGrade", next.getStringExtra("url"));

        // u1002 is not a lecturer: the screen toasts and leaves the grade label empty.
        AppHost.signedIn("u1002");
        AssessmentWarningActivity other = build(AssessmentWarningActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AssessmentWarningActivity.class)).setup().visible().get();
        settleUntil(() -> ShadowToast.showedToast("您还不是讲师"));
        assertTrue(ShadowToast.showedToast("您还不是讲师"));
        assertEquals("", text(other, R.id.assessment_grade_tv));
    }

    /* ===== points mall (H5) ===== */

    @Test
    public void pointsPageLoadsTheMallForTheUserAndFollowsThePagesBridgeCalls() {
        AppHost.signedIn("u1001");
        // The mall url already has a query, so the app joins the user id with "&": "...?from=me"
        // becomes "...?from=me&userid=u1001".
        String mall = ApiConfig.getBaseUrl() + "/iweb/pointsMall?from=me";
        PointsActivity points = build(PointsActivity.class, new Intent(RuntimeEnvironment.getApplication(), PointsActivity.class)
                .putExtra("desurl", mall).putExtra("ifSplicing", true).putExtra("ifEncrypt", false))
                .setup().visible().get();
        android.webkit.WebView web = androidWebView(points.findViewById(R.id.webview));
        assertNotNull(web);
        assertEquals(mall + "&userid=u1001", shadowOf(web).getLastLoadedUrl());
        BridgeWebView.PageChannel bridge = (BridgeWebView.PageChannel) shadowOf(web).getJavascriptInterface("NativeBridge");
        // The top-right button stays hidden until the page asks for one through the bridge.
        assertEquals(View.GONE, points.findViewById(R.id.tv_points).getVisibility());

        // the page asks for its top-right button: a rules page in a new H5 screen
        String rules = ApiConfig.getBaseUrl() + "/iweb/pointsRule";
        // A customFunction message with buttontype "newh5" shows the button with the given name;
        // tapping it opens the link in BBWebActivity.
        bridge.postMessage("{\"handlerName\":\"customFunction\",\"data\":{\"buttonname\":\"积分规则\",\"buttontype\":\"newh5\",\"link\":\"" + rules + "\"}}");
        settle(300);
        assertEquals(View.VISIBLE, points.findViewById(R.id.tv_points).getVisibility());
        assertEquals("积分规则", text(points, R.id.tv_points));
        tap(points.findViewById(R.id.tv_points));
        Intent next = shadowOf(points).getNextStartedActivity();
        assertEquals(BBWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(rules, next.getStringExtra("url"));

        // showBackHome with ifshowhome "Y" reveals the home icon, and backToHome closes the points
        // screen.
        bridge.postMessage("{\"handlerName\":\"showBackHome\",\"data\":{\"ifshowhome\":\"Y\"}}");
        settle(300);
        assertEquals(View.VISIBLE, points.findViewById(R.id.iv_home).getVisibility());
        bridge.postMessage("{\"handlerName\":\"backToHome\",\"data\":\"\"}");
        settle(300);
        assertTrue(points.isFinishing());
    }

    /* ===== helpers ===== */

    /** Taps answer option of the question on page (0-based) of the classroom test. */
    private static void answer(ClassroomTestActivity test, int page, int option) {
        // Waits until the question's page fragment exists and has a view, since pager pages are
        // created lazily.
        settleUntil(() -> test.getList().size() > page && test.getList().get(page).getView() != null);
        android.widget.ListView options = test.getList().get(page).getView().findViewById(R.id.classroom_listview);
        // getChildAt needs the ListView to have laid out its rows; the wait above makes sure the
        // page has been created first.
        tap(options.getChildAt(option));
        settleUntil(() -> test.getList().get(page).getView().findViewById(R.id.answer_layout).getVisibility() == View.VISIBLE);
    }

    /** Shows the fragment in a bare activity, as its hosting tab would. */
    private static FragmentActivity hostOf(androidx.fragment.app.Fragment fragment) {
        FragmentActivity host = build(FragmentActivity.class, new Intent()).setup().visible().get();
        // commitNow attaches the fragment at once, so its view exists when the settle starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle(300);
        return host;
    }

    /** The platform web view inside the app's (X5) web view. */
    private static android.webkit.WebView androidWebView(View v) {
        // A depth-first search that returns the first platform WebView found in the tree, or null
        // if there is none.
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = androidWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** Taps the choose mark of the course row with this title. */
    private static void choose(View list, String title) {
        View row = withText(list, title);
        assertNotNull("no course " + title + " in " + texts(list) + " calls " + SalesServer.store().calls(), row);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        tap(row.findViewById(R.id.item_choose));
        settle(300);
    }

    /** Taps the answer option with this text (on whichever page of the quiz it is). */
    private static void pick(Activity a, String option) {
        // Searches the whole window, because withText ignores visibility and the option may be on
        // any page.
        View v = withText(a.getWindow().getDecorView(), option);
        assertNotNull("no option " + option, v);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        tap(v);
        // The long settle lets the quiz move to the next page after a pick.
        settle(800);
    }

    private static View withText(View v, String text) {
        // Exact text match, depth first, first hit wins. Unlike texts(), it also finds views that
        // are hidden.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * EventBus can only call public subscriber methods on an accessible class, so the class and
     * method are public.
     */
    public static class PayEvents {
        final List<PaySuccessEvent> success = new ArrayList<>();

        @Subscribe
        public void paid(PaySuccessEvent e) {
            success.add(e);
        }
    }

    /**
     * What the VIP checkout sends (VipDiscountFragment: vip/orderPay.do through the app's client)
     * and keeps for the pay callback after handing the order to WeChat ("GetDevice": wxpaytype
     * "vip", orderid). Returns the order id, or null when the server refused.
     */
    private static String placeVipOrder(String goodsId) {
        // A one-element array lets the anonymous callback hand back its answer: null means no
        // answer yet, and "" means the request failed.
        final String[] reply = new String[1];
        // The user id is read from the same MMKV entry that the guest tests blank, so the order is
        // placed for whoever is signed in.
        String option = "{\"userid\":\"" + MmkvHelper.getMmkv("GetDevice").decodeString("userid", "")
                + "\",\"goodsid\":\"" + goodsId + "\",\"amount\":\"365.0\",\"groupbuy\":\"N\",\"usemyjifen\":\"N\"}";
        ServerApi.requestByUrl(ApiConfig.ORDERPAY_Vip_APP, RuntimeEnvironment.getApplication(), option,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String s) {
                        reply[0] = s;
                    }

                    @Override
                    public void onFailure(String s) {
                        reply[0] = "";
                    }
                });
        // Settles in 50 ms steps, at most 60 times (3 s), until the callback has answered.
        for (int i = 0; i < 60 && reply[0] == null; i++) {
            AppHost.settle(50);
        }
        try {
            // A failed request leaves "" here, which org.json cannot parse, so the test fails with
            // an AssertionError carrying the raw reply.
            org.json.JSONObject o = new org.json.JSONObject(reply[0]);
            // Any code other than "0" is a refusal, for example unknown goods "999", and nothing
            // is stored for the pay callback.
            if (!"0".equals(o.optString("code"))) {
                return null;
            }
            MmkvHelper.getMmkv("GetDevice").encode("wxpaytype", "vip");
            MmkvHelper.getMmkv("GetDevice").encode("orderid", o.getString("orderid"));
            return o.getString("orderid");
        } catch (org.json.JSONException e) {
            throw new AssertionError(reply[0], e);
        }
    }

    private static HomePageActivity meTab() {
        // The guidePage step is passed so the home screen opens directly, and tapping the Me tab
        // then loads the user's profile, given two seconds.
        HomePageActivity home = build(HomePageActivity.class,
                new Intent().putExtra("upStep", "guidePage")).setup().visible().get();
        tap(home.findViewById(R.id.tab_me));
        AppHost.settle(2000);
        return home;
    }

    /** WeChat hands its pay result to the app's WXPayEntryActivity. */
    private static void wechatReturns(int errCode) {
        WXPayEntryActivity entry = build(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)).setup().get();
        // errCode follows the WeChat SDK: 0 is success and -2 is a cancel by the user.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // Counts server calls before the callback, so the wait can tell when the app has asked the
        // server about the order.
        int calls = SalesServer.store().calls().size();
        entry.onResp(resp);
        // The entry screen finishes itself once it has handled the result.
        assertTrue(entry.isFinishing());
        if (errCode == 0) {
            // the app asks the server to confirm the order; its answer is handled on the main thread
            settleUntil(() -> SalesServer.store().calls().size() > calls);
        }
        settle(300);
    }

    private static CourseCodeActivity openCodes() {
        // The code page is opened with the extras vipGrade "00" and an empty vipTime; the
        // half-second settle lets its tabs get their views.
        CourseCodeActivity page = build(CourseCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseCodeActivity.class)
                        .putExtra("vipGrade", "00").putExtra("vipTime", ""))
                .setup().visible().get();
        settle(500);
        return page;
    }

    private static void tap(View v) {
        // Advances the main looper's clock 600 ms and runs what falls due before each tap, so
        // consecutive taps are apart in time and pending posts have run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        AppHost.tap(v);
    }

    /** Runs the looper until the screen shows what the server sent (at most 15 s). */
    private static void settleUntil(java.util.function.BooleanSupplier shown) {
        // Tries up to 30 times, each round being settle(500). It gives up quietly, leaving the
        // assertion that follows to report the failure.
        for (int i = 0; i < 30 && !shown.getAsBoolean(); i++) {
            settle(500);
        }
    }

    private static void settle(long millis) {
        AppHost.settle(millis);
        // After AppHost.settle, a further second of main-looper time runs the callbacks the server
        // answers posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static boolean popupShown() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest pop-up may be an older one already dismissed, so it also has to be showing.
        return popup != null && popup.isShowing();
    }

    private static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a message pop-up", popup);
        assertTrue(popup.isShowing());
        // the message view of the pop-up (ConfirmPopup keeps the title view for a title)
        TextView msg = popup.getContentView().findViewById(R.id.pop_hint_msg_content);
        // Some pop-ups put their text in the title view and leave the message view empty, so the
        // title is read instead.
        if (msg == null || msg.getText().length() == 0) msg = popup.getContentView().findViewById(R.id.pop_hint_msg_title);
        String s = msg.getText().toString();
        // The pop-up is dismissed, so a later wait for a pop-up only ends when a new one shows.
        popup.dismiss();
        return s;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Skips views that are not VISIBLE, together with their children, so texts() lists only
        // what the user can see; asserting a text is absent therefore also passes when it is
        // hidden.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static boolean hasRow(String table, String f1, String v1, String f2, String v2) {
        // True when any row matching f1 = v1 also has f2 = v2, for example a purchase with userid
        // u1001 and courseid c2003.
        for (JsonObject r : SalesServer.store().rows(table, f1, v1)) {
            if (v2.equals(Store.text(r, f2))) return true;
        }
        return false;
    }

    /* ===== VIP records, mall orders page (helper vip2) ===== */

    @Test
    public void vipRecordsListTheUsersEndedTermAndAUserWithoutAnyGetsTheEmptyPage() {
        // u1002 holds one ended term in the seed; the list shows it as expired with its end date.
        AppHost.signedIn("u1002");
        VipRecordActivity records = build(VipRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VipRecordActivity.class).putExtra("pageType", "course")).setup().visible().get();
        settleUntil(() -> withText(records.findViewById(R.id.recycleview), "已到期") != null);
        List<String> shown = texts(records.findViewById(R.id.recycleview));
        assertTrue(shown.toString(), shown.contains("1年畅学会员"));
        assertTrue(shown.toString(), shown.contains("已到期"));
        assertTrue(shown.toString(), shown.contains("到期时间：2024-01-01"));

        // u1001 holds no term: the empty page, not the error page
        AppHost.signedIn("u1001");
        VipRecordActivity none = build(VipRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VipRecordActivity.class)).setup().visible().get();
        com.dalronia.carrytreasure.view.MultiStateView state = none.findViewById(R.id.multiStateView);
        settleUntil(() -> state.getViewState() == com.dalronia.carrytreasure.view.MultiStateView.VIEW_STATE_EMPTY);
        assertEquals(com.dalronia.carrytreasure.view.MultiStateView.VIEW_STATE_EMPTY, state.getViewState());
    }

    @Test
    public void aGiftCardShowsTheCoursesItPaidFor() {
        AppHost.signedIn("u1001");
        MyCouponActivity page = build(MyCouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCouponActivity.class).putExtra("flag", 1))
                .setup().visible().get();
        settleUntil(() -> page.getFragments().size() == 3 && page.getFragments().get(0).getView() != null
                && withText(page.getFragments().get(0).getView(), "2099-12-31到期") != null);
        // Tapping the gift card's expiry label opens a dialog that loads the courses the card paid
        // for.
        tap(withText(page.getFragments().get(0).getView(), "2099-12-31到期"));
        android.app.Dialog records = ShadowDialog.getLatestDialog();
        settleUntil(() -> texts(records.getWindow().getDecorView()).contains("购课：重疾险讲解技巧"));
        List<String> shown = texts(records.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("购买记录："));
        assertTrue(shown.toString(), shown.contains("购课：重疾险讲解技巧"));
    }

    @Test
    public void goingBackFromTheClassroomResultClosesTheTestToo() {
        AppHost.signedIn("u1001");
        ClassroomTestActivity test = build(ClassroomTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassroomTestActivity.class).putExtra(IntentKeys.COURSE_ID, "c2002"))
                .setup().visible().get();
        settleUntil(() -> "当前1/2".equals(text(test, R.id.progress_value)));
        answer(test, 0, 0);
        tap(test.findViewById(R.id.next));
        answer(test, 1, 0);
        tap(test.findViewById(R.id.next));
        // only a screen started for a result (request code 0 or more) sends its result back
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(test).getNextStartedActivityForResult();
        assertTrue(next.requestCode >= 0);
        ClassroomTestResultActivity result = build(ClassroomTestResultActivity.class, next.intent).setup().visible().get();
        tap(result.findViewById(R.id.goback));
        assertTrue(result.isFinishing());
        // Passes the result screen's result code back to the test screen, which finishes on it.
        shadowOf(test).receiveResult(next.intent, shadowOf(result).getResultCode(), null);
        assertTrue(test.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aQualificationAreaPickedWhileItsSaveIsSlowStaysChosen() throws Exception {
        AppHost.signedIn("u1001");
        // Reads the server's private HANDLERS map by reflection to keep the real "train-03"
        // handler, which the finally block puts back.
        java.lang.reflect.Field handlers = SalesServer.class.getDeclaredField("HANDLERS");
        handlers.setAccessible(true);
        saleshelper.server.Handler save = ((java.util.Map<String, saleshelper.server.Handler>) handlers.get(null)).get("train-03");
        // the server keeps the chosen area only after a moment, as over a slow network
        SalesServer.register("train-03", r -> {
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return save.handle(r);
        });
        try {
            QualifyListActivity list = build(QualifyListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), QualifyListActivity.class)).setup().visible().get();
            View levels = list.findViewById(R.id.xrecycleview);
            settleUntil(() -> withText(levels, "初级保险规划师") != null);
            tap(list.findViewById(R.id.tv_qualify_area));
            settleUntil(VipTest::popupShown);
            // Picks an area from the pop-up; the server stores it for u1001 as qualifyarea "2"
            // once the slow save completes.
            tap(withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "广东"));
            settleUntil(() -> "2".equals(Store.text(SalesServer.store().userById("u1001"), "qualifyarea")));
            // Settles 1.5 s, longer than the 800 ms delay, so the late answer has arrived. The
            // picked area must still be shown, and the list must hold that area's levels.
            settle(1500);
            assertEquals("广东", text(list, R.id.tv_qualify_area));
            assertNotNull(withText(levels, "广东保险代理人资格"));
            assertNull(withText(levels, "初级保险规划师"));
        } finally {
            // Restores the real handler even if an assertion failed, so later tests get an
            // undelayed save.
            SalesServer.register("train-03", save);
        }
    }
}
