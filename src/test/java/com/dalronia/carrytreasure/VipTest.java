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

import com.dalronia.carrytreasure.activity.HomePageActivity;
import com.dalronia.carrytreasure.activity.version4p3.VipRecordActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyAuthActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyDetailActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyListActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyTestActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseCodeActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity;
import com.dalronia.carrytreasure.activity.zhibo.MyCouponActivity;
import com.dalronia.carrytreasure.fragment.version4.CourseCodeFragment;
import com.dalronia.carrytreasure.fragment.version4.VipCodeFragment;
import com.dalronia.saleshelper.R;
import com.dalronia.saleshelper.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.Subscribe;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import saleshelper.server.SalesServer;
import saleshelper.server.Store;
import saleshelper.server.VipHandlers;
import unnamed.ApiConfig;
import unnamed.ClickUtils;
import unnamed.EventDispatcher;
import unnamed.IntentKeys;
import unnamed.MmkvHelper;
import unnamed.PaySuccessEvent;
import unnamed.ResponseCallback;
import unnamed.ServerApi;

/** Issue 15: redeem codes, coupons, the VIP page and the WeChat pay callback. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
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
        AppHost.signedIn("u1001");
        CourseCodeActivity page = openCodes();
        assertEquals("激活码", text(page, R.id.title_tv));
        CourseCodeFragment tab = page.getCourseFragment();
        tab.codeInput.setText("KC2024A0001");
        tap(tab.activeButton);
        AppHost.settle(1500);

        assertEquals(1, tab.flipper.getDisplayedChild());
        assertTrue(hasRow("purchases", "userid", "u1001", "courseid", "c2003"));
        assertEquals("Y", Store.text(SalesServer.store().find("redeemcodes", "code", "KC2024A0001"), "used"));

        tap(tab.courseButton);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CourseRoomDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c2003", next.getStringExtra(IntentKeys.COURSE_ID));
    }

    @Test
    public void shortUnknownAndUsedCodesAreRefused() {
        AppHost.signedIn("u1001");
        CourseCodeFragment tab = openCodes().getCourseFragment();
        tab.codeInput.setText("KC20");
        tap(tab.activeButton);
        assertEquals("请输入正确位数的激活码", ShadowToast.getTextOfLatestToast());

        tab.codeInput.setText("KC2099Z9999");
        tap(tab.activeButton);
        AppHost.settle(1500);
        assertEquals("激活码不存在", popupText());

        tab.codeInput.setText("KC2024A0002");
        tap(tab.activeButton);
        AppHost.settle(1500);
        assertEquals("激活码已被使用", popupText());
        assertEquals(0, tab.flipper.getDisplayedChild());
        assertFalse(hasRow("purchases", "userid", "u1001", "courseid", "c2003"));
    }

    @Test
    public void vipCodeMakesTheUserVipAndClosesThePage() {
        AppHost.signedIn("u1001");
        CourseCodeActivity page = openCodes();
        VipCodeFragment tab = page.getVipFragment();
        tap(page.findViewById(R.id.codeRight));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull("the VIP tab is shown", tab.getView());
        tab.codeEditText.setText("VIP2024B001");
        tap(tab.activeCodeView);
        AppHost.settle(1500);

        assertEquals("会员激活成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        JsonObject user = SalesServer.store().userById("u1001");
        assertEquals("Y", Store.text(user, "isvip"));
        assertTrue(Long.parseLong(Store.text(user, "vipendtime")) > System.currentTimeMillis() + 360L * 86400000L);
    }

    @Test
    public void aGuestIsSentToLoginFirst() {
        AppHost.consented();
        MmkvHelper.getMmkv("GetDevice").encode("userid", "");
        CourseCodeActivity page = Robolectric.buildActivity(CourseCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseCodeActivity.class)).setup().get();
        assertEquals(TransitionActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /* ===== coupons ===== */

    @Test
    public void myCouponsListTheUnusedWithGiftCardsFirstAndTheUsedOnTheirTab() {
        AppHost.signedIn("u1001");
        MyCouponActivity page = Robolectric.buildActivity(MyCouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCouponActivity.class).putExtra("flag", 1))
                .setup().visible().get();
        settle(2500);
        assertEquals("我的优惠券", text(page, R.id.item_title));

        View unused = page.getFragments().get(0).getView();
        List<String> shown = texts(unused);
        assertTrue(shown.toString(), shown.contains("好友赠送的礼品卡"));
        assertTrue(shown.toString(), shown.contains("课程满50减10"));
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
        VipActivity vip = Robolectric.buildActivity(VipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipActivity.class).putExtra(IntentKeys.CRID, "r3003"))
                .setup().get();
        Intent next = shadowOf(vip).getNextStartedActivity();
        assertEquals(BBWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ApiConfig.getIwebBaseUrl() + "/iweb/topVip?crid=r3003&userid=u1001", next.getStringExtra("url"));
        assertTrue(vip.isFinishing());

        MmkvHelper.getMmkv("GetDevice").encode("userid", "");
        VipActivity guest = Robolectric.buildActivity(VipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipActivity.class)).setup().get();
        assertEquals(TransitionActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payCallbackConfirmsOnlyAnOrderThePlatformMarkedPaid() {
        AppHost.signedIn("u1001");
        String orderId = placeVipOrder("301");
        JsonObject order = SalesServer.store().find("orders", "orderid", orderId);
        assertEquals("N", Store.text(order, "paid"));
        assertEquals("365", Store.text(order, "amount"));

        PayEvents events = new PayEvents();
        EventDispatcher.getDefault().register(events);
        try {
            // WeChat reports success, but the server has no payment: nothing is bought
            wechatReturns(0);
            assertTrue(events.success.isEmpty());
            assertEquals("N", Store.text(SalesServer.store().userById("u1001"), "isvip"));
            assertEquals(View.GONE, meTab().findViewById(R.id.head_topvip).getVisibility());

            // the pay platform tells the server the order is paid: now the same callback confirms it
            assertTrue(VipHandlers.markPaid(orderId));
            wechatReturns(0);
            // (screens of other test classes may toast on the same pay event)
            assertTrue(ShadowToast.showedToast("支付成功！"));
            assertEquals(1, events.success.size());
            assertEquals("vip", events.success.get(0).getType());
            assertEquals("Y", Store.text(SalesServer.store().userById("u1001"), "isvip"));
            // the Me tab shows the member's badge
            assertEquals(View.VISIBLE, meTab().findViewById(R.id.head_topvip).getVisibility());
            // and the VIP records list the bought year
            VipRecordActivity records = Robolectric.buildActivity(VipRecordActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), VipRecordActivity.class).putExtra("pageType", "course"))
                    .setup().visible().get();
            settleUntil(() -> withText(records.findViewById(R.id.recycleview), "1年畅学会员") != null);
            List<String> shown = texts(records.findViewById(R.id.recycleview));
            assertTrue(shown.toString(), shown.contains("1年畅学会员"));
            assertTrue(shown.toString(), shown.contains("已激活"));

            // a cancelled payment is reported as such
            wechatReturns(-2);
            assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
            assertEquals(1, events.success.size());
        } finally {
            EventDispatcher.getDefault().unregister(events);
        }
    }

    @Test
    public void anOrderOfAnotherUserOrUnknownGoodsIsRefused() {
        AppHost.signedIn("u1001");
        assertNull(placeVipOrder("999"));
        String orderId = placeVipOrder("302");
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
        QualifyListActivity list = Robolectric.buildActivity(QualifyListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QualifyListActivity.class)).setup().visible().get();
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
        assertEquals(11, next.getIntExtra("levelId", 0));
    }

    /* ===== qualification test ===== */

    @Test
    public void qualificationQuizIsScoredAndARetestCanPass() {
        AppHost.signedIn("u1001");
        QualifyTestActivity quiz = Robolectric.buildActivity(QualifyTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QualifyTestActivity.class).putExtra("courseid", 501))
                .setup().visible().get();
        settle(2000);
        assertEquals("1/2", text(quiz, R.id.tv_test_num));
        assertTrue(texts(quiz.findViewById(R.id.viewPager)).contains("保险代理人从事业务，应当取得什么？"));

        pick(quiz, "执业证书");
        assertEquals("2/2", text(quiz, R.id.tv_test_num));
        pick(quiz, "不退保费");
        assertEquals("提交", text(quiz, R.id.tv_xyg));
        tap(quiz.findViewById(R.id.ll_test_xyg));
        AppHost.settle(1500);
        assertEquals("很遗憾，测试失败!", text(quiz, R.id.tv_result_title));
        JsonObject failed = SalesServer.store().find("qualifyResults", "userid", "u1001");
        assertEquals("1", Store.text(failed, "right"));
        assertEquals("N", Store.text(failed, "passed"));

        tap(quiz.findViewById(R.id.ll_test_xyg)); // 重新测试
        settle(500);
        pick(quiz, "执业证书");
        pick(quiz, "扣除少量工本费后退还保费");
        tap(quiz.findViewById(R.id.ll_test_xyg));
        AppHost.settle(1500);
        assertEquals("恭喜您，测试成功!", text(quiz, R.id.tv_result_title));
        List<JsonObject> results = SalesServer.store().rows("qualifyResults", "userid", "u1001");
        assertEquals(2, results.size());
        assertEquals("Y", Store.text(results.get(1), "passed"));
    }

    /* ===== helpers ===== */

    /** Taps the answer option with this text (on whichever page of the quiz it is). */
    private static void pick(Activity a, String option) {
        View v = withText(a.getWindow().getDecorView(), option);
        assertNotNull("no option " + option, v);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        tap(v);
        settle(800);
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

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
        final String[] reply = new String[1];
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
        for (int i = 0; i < 60 && reply[0] == null; i++) {
            AppHost.settle(50);
        }
        try {
            org.json.JSONObject o = new org.json.JSONObject(reply[0]);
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
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent().putExtra("upStep", "guidePage")).setup().visible().get();
        home.findViewById(R.id.tab_me).performClick();
        AppHost.settle(2000);
        return home;
    }

    /** WeChat hands its pay result to the app's WXPayEntryActivity. */
    private static void wechatReturns(int errCode) {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        AppHost.settle(1500);
    }

    private static CourseCodeActivity openCodes() {
        CourseCodeActivity page = Robolectric.buildActivity(CourseCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseCodeActivity.class)
                        .putExtra("vipGrade", "00").putExtra("vipTime", ""))
                .setup().visible().get();
        settle(500);
        return page;
    }

    private static void tap(View v) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        v.performClick();
    }

    /** Runs the looper until the screen shows what the server sent (at most 8 s). */
    private static void settleUntil(java.util.function.BooleanSupplier shown) {
        for (int i = 0; i < 16 && !shown.getAsBoolean(); i++) {
            settle(500);
        }
    }

    private static void settle(long millis) {
        AppHost.settle(millis);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a message pop-up", popup);
        assertTrue(popup.isShowing());
        TextView msg = popup.getContentView().findViewById(R.id.pop_hint_msg_title);
        String s = msg.getText().toString();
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
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static boolean hasRow(String table, String f1, String v1, String f2, String v2) {
        for (JsonObject r : SalesServer.store().rows(table, f1, v1)) {
            if (v2.equals(Store.text(r, f2))) return true;
        }
        return false;
    }
}
