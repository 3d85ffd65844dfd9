/*
 * Runs the app's login and account screens under Robolectric against the SalesServer that this
 * class starts, and against a loopback HTTP server that answers WeChat's two OAuth paths from a
 * fixed table. Each test builds a screen with an ActivityController, types into fields and taps
 * through helpers. Those helpers first advance the paused main looper by 600 ms so that each tap
 * clears the 500 ms double-tap guard. After AppHost.settle the test reads the server's store and
 * the app's cached user id. Both servers live for the whole class. The server is reset before each
 * test, and screens recorded in the shared opened list are torn down after it.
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
import android.widget.EditText;
import android.widget.TextView;
import com.dalronia.carrytreasure.activity.AgainSetPwdActivity;
import com.dalronia.carrytreasure.activity.AttesteActivity;
import com.dalronia.carrytreasure.activity.BindMobileActivity;
import com.dalronia.carrytreasure.activity.ChangeMobile;
import com.dalronia.carrytreasure.activity.HomePageActivity;
import com.dalronia.carrytreasure.activity.LoginActivity;
import com.dalronia.carrytreasure.activity.LoginFastActivity;
import com.dalronia.carrytreasure.activity.LoginPwdActivity;
import com.dalronia.carrytreasure.activity.ResetPwdActivity;
import com.dalronia.carrytreasure.activity.SettingActivity;
import com.dalronia.carrytreasure.activity.version4p3.CompleteDataActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyAuthActivity;
import com.dalronia.carrytreasure.bean.LoginData;
import com.dalronia.carrytreasure.view.MyViewFlipper;
import com.dalronia.saleshelper.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import com.dalronia.saleshelper.R;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import saleshelper.server.SalesServer;
import saleshelper.server.Store;
import unnamed.AppCacheStore;
import unnamed.ClickUtils;
import unnamed.MmkvHelper;
import unnamed.ServerApi;

/** Login and account: code and password login, reset password, settings (new password, log out, delete). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start command's screen
public class LoginTest {
    /** WeChat's OAuth answers for the auth codes the tests hand in: code -> openid, unionid, nickname. */
    private static final String[][] WECHAT_ACCOUNTS = {
        {"code-1006", "wxo-1006", "wxu-1006", "周杰"},
        {"code-new", "wxo-new-1", "wxu-new-1", "微信新用户"},
    };
    /**
     * Shared by every test in the class; it is created in server() and stopped in stop(), so it is
     * only non-null between those two calls.
     */
    private static HttpServer wechat;

    /**
     * Binding to port 0 lets the OS pick a free loopback port. The chosen port is then published
     * under the wechat.api.standin system property, which is how the app under test finds this
     * server.
     */
    @BeforeClass
    public static void server() throws IOException {
        SalesServer.start(0);
        wechat = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        wechat.createContext("/sns/oauth2/access_token", ex -> answer(ex, token(query(ex, "code"))));
        wechat.createContext("/sns/userinfo", ex -> answer(ex, profile(query(ex, "access_token"))));
        wechat.start();
        System.setProperty("wechat.api.standin", String.valueOf(wechat.getAddress().getPort()));
    }

    /**
     * Splits the raw query on '&' and returns the value of the first pair that starts with name
     * plus '='. The value is not URL-decoded. For example, "appid=x&code=code-1006" with name
     * "code" gives "code-1006". If the name is absent, the result is "", which then matches no
     * account.
     */
    private static String query(com.sun.net.httpserver.HttpExchange ex, String name) {
        for (String pair : ex.getRequestURI().getQuery().split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    /**
     * Looks the code up in column 0 of WECHAT_ACCOUNTS. For "code-1006" it returns openid
     * "wxo-1006", unionid "wxu-1006" and access_token "at-wxo-1006". That token is what profile()
     * later matches.
     */
    private static String token(String code) {
        for (String[] a : WECHAT_ACCOUNTS) {
            if (a[0].equals(code)) {
                return "{\"access_token\":\"at-" + a[1] + "\",\"expires_in\":7200,\"openid\":\"" + a[1]
                        + "\",\"scope\":\"snsapi_userinfo\",\"unionid\":\"" + a[2] + "\"}";
            }
        }
        // An unknown code still gets HTTP 200, through answer(). The failure is carried only by
        // the errcode field in the JSON body.
        return "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
    }

    /**
     * Reverses the token format that token() builds, so only "at-" followed by a known openid
     * resolves to a profile. The nickname comes from column 3, and the unionid is the same one the
     * token call returned.
     */
    private static String profile(String accessToken) {
        for (String[] a : WECHAT_ACCOUNTS) {
            if (("at-" + a[1]).equals(accessToken)) {
                return "{\"openid\":\"" + a[1] + "\",\"nickname\":\"" + a[3] + "\",\"sex\":1,\"headimgurl\":\"\","
                        + "\"privilege\":[],\"unionid\":\"" + a[2] + "\"}";
            }
        }
        // An unknown or empty token also returns status 200, with an errcode body.
        return "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}";
    }

    /**
     * Encodes to UTF-8 before sending the headers. The declared length must be the byte count
     * rather than the character count, because the nicknames hold multibyte characters.
     */
    private static void answer(com.sun.net.httpserver.HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Sends a fixed-length response. The headers must go out before anything is written to the
        // body stream.
        ex.sendResponseHeaders(200, body.length);
        // Closing the body stream through try-with-resources is what ends the exchange. Without
        // it, the client would wait for more bytes.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Undoes server() in reverse order. Clearing the property keeps later test classes from
     * reaching a port that is now closed.
     */
    @AfterClass
    public static void stop() {
        SalesServer.stop();
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        wechat.stop(0);
        System.clearProperty("wechat.api.standin");
    }

    /** Login screens stay subscribed to the app's event bus until destroyed: close them after each test. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Walks the controllers in the order they were opened and drives each one through pause, stop
     * and destroy. The list is then emptied so that the next test does not destroy them a second
     * time.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            // The lifecycle must run in this order. Destroy without pause and stop would skip the
            // callbacks that some screens use to release their resources.
            c.pause().stop().destroy();
        }
        opened.clear();
    }

    /** The tap guard keeps its last tap across tests while each test's clock starts over. */
    @Before
    public void freshTapGuard() {
        // Runs before any screen is built, so each test starts from the server's reset store.
        SalesServer.reset();
        // Records a tap at this test's starting clock. The 600 ms idle in each tap helper then
        // always lands past the guard window.
        ClickUtils.recordClick();
    }

    /**
     * Marks consent before building the screen. setup() then drives create through resume, and
     * visible() attaches the window so that views can be found and tapped. The controller is
     * recorded for teardown.
     */
    private static LoginActivity login() {
        AppHost.consented();
        // Gives the screen an explicit intent with no extras, so it opens in its default
        // code-login mode.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().visible();
        opened.add(c);
        return c.get();
    }

    /** A tap past the app's double-tap guard (ClickUtils: 500 ms on the paused clock). */
    private static void tap(Activity a, int id) {
        // 600 ms is 100 ms more than the 500 ms guard, so a tap made right after the previous one
        // is not swallowed.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        AppHost.tap(a.findViewById(id));
    }

    /** Taps the row (the parent) of a text in a list. */
    private static void tapRow(View text) {
        // Tapping the parent reaches the row's click handler, which sits on the item view and not
        // on its text.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        AppHost.tap((View) text.getParent());
    }

    /** Taps the button with this text in the latest dialog. */
    private static void tapInDialog(String text) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Searches the decor view of the most recent dialog. A button in an older dialog still on
        // screen is not found.
        View button = viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, button);
        AppHost.tap(button);
    }

    /**
     * Depth-first, pre-order search that compares the whole text for an exact match and returns
     * the first match found, or null if nothing matches.
     */
    private static View viewWithText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Reads one named field of the server's user record, as a string, through Store.text.
     */
    private static String field(String userid, String name) {
        return Store.text(SalesServer.store().userById(userid), name);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The code is read back from the server's store, so the test does not depend on which digits
     * were sent. Typing into register_code with no button tap is what submits the code.
     */
    @Test
    public void codeLoginStoresTheUserAndWrongCodeIsRefused() {
        LoginActivity a = login();
        // select_img is tapped before the code request in each login flow of this class.
        tap(a, R.id.select_img);
        type(a, R.id.fast_input_mobile, "13800000001");
        tap(a, R.id.btn_getCode);
        AppHost.settle(1500);
        String code = SalesServer.store().smsCode("13800000001");
        assertNotNull(code);
        // Picks a code that must differ from the sent one. If the server sent "000000", the wrong
        // code is "111111"; otherwise it is "000000".
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(a, R.id.register_code, wrong);
        AppHost.settle(1500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code must leave the cached user id empty. The right code typed next signs in
        // u1001 and closes the screen.
        assertTrue(AppCacheStore.getUserId().isEmpty());

        type(a, R.id.register_code, code);
        AppHost.settle(2000);
        assertEquals("u1001", AppCacheStore.getUserId());
        assertTrue(SalesServer.store().isLoggedIn("u1001"));
        assertTrue(a.isFinishing());
    }

    /**
     * login_change switches the same screen to password mode, and its label then reads as the link
     * back to code login. A wrong password is reported in pwd_tip, not in a toast.
     */
    @Test
    public void passwordLoginAndWrongPassword() {
        LoginActivity a = login();
        tap(a, R.id.select_img);
        tap(a, R.id.login_change);
        assertEquals("快捷登录", ((TextView) a.findViewById(R.id.login_change)).getText().toString());
        type(a, R.id.pwd_input_mobile, "13800000001");
        type(a, R.id.input_pwd, "wrong99");
        tap(a, R.id.pwd_login);
        AppHost.settle(1500);
        TextView tip = a.findViewById(R.id.pwd_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("用户名或密码错误", tip.getText().toString());

        type(a, R.id.input_pwd, "pass1001");
        tap(a, R.id.pwd_login);
        AppHost.settle(2000);
        assertEquals("u1001", AppCacheStore.getUserId());
        assertTrue(a.isFinishing());
    }

    /**
     * This test enters through LoginFastActivity and not LoginActivity, so the field ids differ
     * from those in the tests above.
     */
    @Test
    public void theNewsCodeLoginSendsACodeAndSwitchesToAPasswordLoginThatSignsIn() {
        // the news screens (NewsFragment's 收藏, NewsDetailActivity's comment, like and collect) open the
        // code login with a plain intent while their own store (SharedPreferences "GetDevice") holds no user
        AppHost.consented();
        Intent toLogin = new Intent(RuntimeEnvironment.getApplication(), LoginFastActivity.class);
        ActivityController<LoginFastActivity> f = Robolectric.buildActivity(LoginFastActivity.class, toLogin).setup().visible();
        opened.add(f);
        LoginFastActivity fast = f.get();
        tap(fast, R.id.select_img);
        type(fast, R.id.input_mobile, "13800000001");
        tap(fast, R.id.btn_getCode);
        AppHost.settle(1500);
        assertNotNull(SalesServer.store().smsCode("13800000001"));
        // A resend label means the countdown started, which confirms that the request succeeded.
        assertTrue(((TextView) fast.findViewById(R.id.btn_getCode)).getText().toString().startsWith("重发("));
        // Switching to password login starts LoginPwdActivity and finishes this screen. The next
        // lines build that screen from the captured intent.
        tap(fast, R.id.login_pwd);
        Intent toPassword = shadowOf(fast).getNextStartedActivity();
        assertEquals(LoginPwdActivity.class.getName(), toPassword.getComponent().getClassName());
        assertTrue(fast.isFinishing());

        ActivityController<LoginPwdActivity> p = Robolectric.buildActivity(LoginPwdActivity.class, toPassword).setup().visible();
        opened.add(p);
        LoginPwdActivity pwd = p.get();
        // The mobile number typed on the code screen must arrive prefilled, carried by the intent.
        assertEquals("13800000001", ((EditText) pwd.findViewById(R.id.login_phone)).getText().toString());
        tap(pwd, R.id.select_prot);
        type(pwd, R.id.login_pwd, "pass1001");
        // Checked before the tap so that the sign-in below is shown to come from the login button.
        assertFalse(SalesServer.store().isLoggedIn("u1001"));
        tap(pwd, R.id.login_login);
        AppHost.settle(2000);
        assertTrue(SalesServer.store().isLoggedIn("u1001"));
        assertEquals("u1001", AppCacheStore.getUserId());
        assertTrue(pwd.isFinishing());
    }

    /**
     * The same entry point as the test above, but the sent code is typed straight into
     * register_code, and typing it alone signs the user in.
     */
    @Test
    public void theNewsCodeLoginSignsInWithTheSentCode() {
        AppHost.consented();
        ActivityController<LoginFastActivity> f = Robolectric.buildActivity(LoginFastActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginFastActivity.class)).setup().visible();
        opened.add(f);
        LoginFastActivity fast = f.get();
        tap(fast, R.id.select_img);
        type(fast, R.id.input_mobile, "13800000001");
        tap(fast, R.id.btn_getCode);
        AppHost.settle(1500);
        type(fast, R.id.register_code, SalesServer.store().smsCode("13800000001"));
        AppHost.settle(2000);
        assertTrue(SalesServer.store().isLoggedIn("u1001"));
        assertEquals("u1001", AppCacheStore.getUserId());
        assertTrue(fast.isFinishing());
    }

    /**
     * The mobile number is typed in code mode before the switch, and the reset screen must receive
     * it through the intent that forget_pwd starts.
     */
    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        LoginActivity a = login();
        type(a, R.id.fast_input_mobile, "13800000003");
        tap(a, R.id.login_change);
        tap(a, R.id.forget_pwd);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AgainSetPwdActivity.class.getName(), next.getComponent().getClassName());
        AgainSetPwdActivity reset = Robolectric.buildActivity(AgainSetPwdActivity.class, next).setup().visible().get();
        assertEquals("13800000003", ((EditText) reset.findViewById(R.id.reset_phoneNumber)).getText().toString());
        tap(reset, R.id.reset_getCode);
        AppHost.settle(1500);
        String code = SalesServer.store().smsCode("13800000003");
        // Uses the same scheme as before for a code that must be wrong. The stored password has to
        // stay at its seeded value after the refusal.
        type(reset, R.id.reset_code, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.reset_pwd1, "reset1003");
        tap(reset, R.id.txt_resetPwd);
        AppHost.settle(1500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("pass1003", field("u1003", "password"));

        type(reset, R.id.reset_code, code);
        tap(reset, R.id.txt_resetPwd);
        AppHost.settle(2000);
        // A successful reset stores the new password and also signs in u1003.
        assertEquals("reset1003", field("u1003", "password"));
        assertEquals("u1003", AppCacheStore.getUserId());
        assertTrue(reset.isFinishing());
    }

    /**
     * The mismatch is caught on the device with no settle step. The toast is there at once, and no
     * request reaches the server. again_code holds the first password entry.
     */
    @Test
    public void settingsSetANewPasswordAndRefuseAMismatch() {
        AppHost.signedIn("u1002");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        tap(settings, R.id.resetpwd_layout);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ResetPwdActivity.class.getName(), next.getComponent().getClassName());
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().visible().get();
        type(reset, R.id.again_code, "newpass22");
        type(reset, R.id.again_pwd1, "newpass23");
        tap(reset, R.id.btn_again_setPwd);
        assertEquals("两次输入的密码不同", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.again_pwd1, "newpass22");
        tap(reset, R.id.btn_again_setPwd);
        AppHost.settle(1500);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass22", field("u1002", "password"));
        assertTrue(reset.isFinishing());
    }

    @Test
    public void logOutFromSettings() {
        AppHost.signedIn("u1001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        tap(settings, R.id.exit_layout);
        tapInDialog("确定");
        AppHost.settle(1500);
        assertTrue(AppCacheStore.getUserId().isEmpty());
        assertTrue(SalesServer.store().session("u1001") == null
                || !Store.text(SalesServer.store().session("u1001"), "logout").isEmpty());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void deleteAccountAfterTwoConfirmations() {
        AppHost.signedIn("u1005");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        tap(settings, R.id.deleteAccount);
        tapInDialog("我已知悉");
        tapInDialog("确定");
        AppHost.settle(1500);
        // showedToast looks at all toasts rather than only the latest, so a later toast from the
        // home screen cannot hide the success message.
        assertTrue(ShadowToast.showedToast("注销成功"));   // screens that follow may toast after it
        assertNull(SalesServer.store().userById("u1005"));
        assertTrue(AppCacheStore.getUserId().isEmpty());
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void realNameCheckKeepsNameAndIdCard() {
        AppHost.signedIn("u1003");
        AttesteActivity attest = Robolectric.buildActivity(AttesteActivity.class).setup().visible().get();
        type(attest, R.id.attest_name, "王强");
        type(attest, R.id.attest_code, "1101051949123100");
        ShadowLooper.idleMainLooper();
        assertFalse(attest.findViewById(R.id.attest_btn).hasOnClickListeners());
        type(attest, R.id.attest_code, "110105194912310021");
        ShadowLooper.idleMainLooper();
        tap(attest, R.id.attest_btn);
        AppHost.settle(1500);
        // An 18-character number the server refuses leaves realname empty in the store. The next
        // number is accepted, and the name, number and auditstatus "1" are all stored.
        assertEquals("身份证号码有误", ShadowToast.getTextOfLatestToast());
        assertEquals("", field("u1003", "realname"));
        type(attest, R.id.attest_code, "11010519491231002X");
        ShadowLooper.idleMainLooper();
        tap(attest, R.id.attest_btn);
        AppHost.settle(1500);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("王强", field("u1003", "realname"));
        assertEquals("11010519491231002X", field("u1003", "idcardcode"));
        assertEquals("1", field("u1003", "auditstatus"));
    }

    @Test
    public void changeTheBoundMobileInThreeStepsOnceAYear() {
        AppHost.signedIn("u1007");
        MmkvHelper.getMmkv("GetDevice").encode("usernumber", "13800001007");
        ChangeMobile a = Robolectric.buildActivity(ChangeMobile.class).setup().visible().get();
        MyViewFlipper pages = a.findViewById(R.id.viewFlipper);
        assertEquals("13800001007", ((TextView) a.findViewById(R.id.curr_mobile)).getText().toString());
        tap(a, R.id.bt_verification);
        AppHost.settle(1500);
        // Pages advance one at a time. Requesting a code for the old number shows page 1, and
        // typing that code with no tap shows page 2.
        assertEquals(1, pages.getDisplayedChild());
        String oldCode = SalesServer.store().smsCode("13800001007");
        assertNotNull(oldCode);
        type(a, R.id.et_code, oldCode);
        AppHost.settle(1500);
        assertEquals(2, pages.getDisplayedChild());

        type(a, R.id.new_phonenum, "13800001007");
        tap(a, R.id.send_code);
        // A new number equal to the current one is refused on the device, before any request is
        // sent, so there is no settle step.
        assertEquals("新手机号和当前手机号相同，无需更换", ShadowToast.getTextOfLatestToast());
        type(a, R.id.new_phonenum, "13900001007");
        tap(a, R.id.send_code);
        AppHost.settle(1500);
        String newCode = SalesServer.store().smsCode("13900001007");
        assertNotNull(newCode);
        type(a, R.id.new_code, newCode.equals("000000") ? "111111" : "000000");
        tap(a, R.id.commit_newphone);
        AppHost.settle(1500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After the wrong code the stored mobile is unchanged. Only the right code moves it to the
        // new number.
        assertEquals("13800001007", field("u1007", "mobile"));
        type(a, R.id.new_code, newCode);
        tap(a, R.id.commit_newphone);
        AppHost.settle(1500);
        assertEquals("手机号更换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900001007", field("u1007", "mobile"));
        assertTrue(a.isFinishing());

        // A second change attempt the same year must be refused by the server when the code is
        // requested, leaving the flipper on page 0.
        ChangeMobile again = Robolectric.buildActivity(ChangeMobile.class).setup().visible().get();
        tap(again, R.id.bt_verification);
        AppHost.settle(1500);
        assertEquals("您今年已更换过手机号，不可再次更换", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((MyViewFlipper) again.findViewById(R.id.viewFlipper)).getDisplayedChild());
    }

    @Test
    public void completeTheProfileInFourSteps() {
        AppHost.signedIn("u1008");
        ServerApi.updateCommonData(RuntimeEnvironment.getApplication());
        AppHost.settle(1500);
        CompleteDataActivity a = Robolectric.buildActivity(CompleteDataActivity.class).setup().visible().get();
        MyViewFlipper steps = a.findViewById(R.id.step_flipper);
        tap(a, R.id.next_step);
        assertEquals("请选择所属公司", ShadowToast.getTextOfLatestToast());
        // 100 ms lets the recycler lay out its rows so that viewWithText can find them.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View other = viewWithText(a.findViewById(R.id.recycler_company), "其他");
        assertNotNull(other);
        tapRow(other);
        assertEquals(View.VISIBLE, a.findViewById(R.id.input_layout).getVisibility());
        // With the free-text input shown and still empty, next_step is refused. Picking a listed
        // company clears that path.
        tap(a, R.id.next_step);
        assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
        tapRow(viewWithText(a.findViewById(R.id.recycler_company), "平安人寿"));
        tap(a, R.id.next_step);
        assertEquals(1, steps.getDisplayedChild());
        assertEquals("2", ((TextView) a.findViewById(R.id.tv_step)).getText().toString());
        // Steps 2 and 3 are passed with their defaults. After them, next_step carries the finish
        // label, and the stored fields are those defaults.
        tap(a, R.id.next_step);
        tap(a, R.id.next_step);
        assertEquals("完成", ((TextView) a.findViewById(R.id.next_step)).getText().toString());
        tap(a, R.id.next_step);
        AppHost.settle(1500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.successPage).getVisibility());
        assertEquals("BX00001", field("u1008", "compcode"));
        assertEquals("平安人寿", field("u1008", "compname"));
        assertEquals("1~3年", field("u1008", "engagedyear"));
        assertEquals("11", field("u1008", "province"));
        assertEquals("1101", field("u1008", "city"));
        assertEquals("1920-01-01", field("u1008", "birthday"));
        // Once the profile is saved, the cached complete-data value must be empty.
        assertEquals("", AppCacheStore.getCompleteData());
    }

    /** The OpenSDK hands WXEntryActivity the answer of WeChat's auth page (SendAuth.Resp). */
    private static void weChatAnswers(int errCode, String code) {
        weChatAnswers(errCode, code, "wx_login");
    }

    /** WeChat's answer to an authorisation the app asked for with this state (login or bind). */
    private static void weChatAnswers(int errCode, String code, String state) {
        // The screen is built first, and then onResp is called on it directly with the response.
        // The test expects the screen to finish after handling it.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().visible().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        entry.onResp(resp);
        // 2500 ms, which is longer than the other waits, covers the token and profile calls to the
        // loopback server plus the app server's answer.
        AppHost.settle(2500);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatLoginOfABoundAccount() {
        LoginActivity a = login();
        tap(a, R.id.select_img);
        tap(a, R.id.iv_wx_fast_login);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        weChatAnswers(-2, null);
        assertEquals("已取消授权", ShadowToast.getTextOfLatestToast());
        assertTrue(AppCacheStore.getUserId().isEmpty());
        weChatAnswers(0, "code-1006");
        assertEquals("u1006", AppCacheStore.getUserId());
        assertTrue(SalesServer.store().isLoggedIn("u1006"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aNewWeChatUserBindsAMobile() {
        LoginActivity a = login();
        weChatAnswers(0, "code-new");
        assertTrue(AppCacheStore.getUserId().isEmpty());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BindMobileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wxo-new-1", ((LoginData) next.getSerializableExtra("loginData")).getWeixin().getOpenid());
        assertTrue(a.isFinishing());

        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, next).setup().visible().get();
        type(bind, R.id.bind_input_mobile, "13900009001");
        tap(bind, R.id.bind_get_code);
        AppHost.settle(1500);
        String code = SalesServer.store().smsCode("13900009001");
        assertNotNull(code);
        type(bind, R.id.bind_input_code, code.equals("000000") ? "111111" : "000000");
        tap(bind, R.id.bind_confirm);
        AppHost.settle(1500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After the wrong code, no user holds the new openid. After the right code, a user exists
        // with that openid, the typed mobile and the WeChat nickname as username, and is signed
        // in.
        assertNull(SalesServer.store().find("users", "openid", "wxo-new-1"));
        type(bind, R.id.bind_input_code, code);
        tap(bind, R.id.bind_confirm);
        AppHost.settle(2000);
        String userid = Store.text(SalesServer.store().find("users", "openid", "wxo-new-1"), "userid");
        assertEquals("13900009001", field(userid, "mobile"));
        assertEquals("微信新用户", field(userid, "username"));
        assertEquals(userid, AppCacheStore.getUserId());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void oneClickLoginIsUnavailableSoTheCodeLoginOpens() {
        AppHost.consented();
        TransitionActivity t = Robolectric.buildActivity(TransitionActivity.class).setup().visible().get();
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("loginData"));
        assertTrue(t.isFinishing());
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, next).setup().visible();
        opened.add(c);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.fast_input_mobile).getVisibility());
    }

    @Test
    public void qualifyAuthKeepsNameIdCardAndCompany() {
        AppHost.signedIn("u1004");
        // The company comes in through an intent extra and must end up in the user's compname. The
        // empty name extra leaves the name field for the user to fill.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), QualifyAuthActivity.class)
                .putExtra("company", "平安人寿").putExtra("name", "");
        QualifyAuthActivity q = Robolectric.buildActivity(QualifyAuthActivity.class, in).setup().visible().get();
        assertEquals("身份认证", ((TextView) q.findViewById(R.id.title_tv)).getText().toString());
        tap(q, R.id.tv_auth_commit);
        // An empty name is refused on the device, with no settle step.
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(q, R.id.et_auth_realname, "赵敏");
        type(q, R.id.et_auth_idcardnum, "110105194912310020");
        tap(q, R.id.tv_auth_commit);
        AppHost.settle(1500);
        assertEquals("身份证号码有误", ShadowToast.getTextOfLatestToast());
        assertEquals("", field("u1004", "realname"));
        type(q, R.id.et_auth_idcardnum, "11010519491231002X");
        tap(q, R.id.tv_auth_commit);
        AppHost.settle(1500);
        assertEquals("身份认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("赵敏", field("u1004", "realname"));
        assertEquals("11010519491231002X", field("u1004", "idcardcode"));
        assertEquals("平安人寿", field("u1004", "compname"));
        assertTrue(q.isFinishing());
    }

    @Test
    public void bindWeChatHeldByAnotherAccountFromTheMeTab() {
        AppHost.signedIn("u1003");
        ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class,
                new Intent().putExtra("upStep", "guidePage")).setup().visible();
        opened.add(c);
        HomePageActivity home = c.get();
        tap(home, R.id.tab_me);
        AppHost.settle(2000);
        tapMeCell(home, "未绑定");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        weChatAnswers(0, "code-1006", "wx_bind"); // the WeChat account of 周杰 (u1006)
        // u1003 must stay unbound while another account holds that WeChat. Choosing to continue in
        // the dialog releases it from u1006.
        assertEquals("", field("u1003", "openid"));
        tapInDialog("继续绑定");
        AppHost.settle(1500);
        assertEquals("", field("u1006", "openid"));

        // the user binds again once the other account let go
        tapMeCell(home, "未绑定");
        // Once u1006 has let go, the same code binds to u1003, and the success toast is shown.
        weChatAnswers(0, "code-1006", "wx_bind");
        assertEquals("wxo-1006", field("u1003", "openid"));
        assertEquals("已成功绑定微信", ShadowToast.getTextOfLatestToast());
    }

    /** Scrolls the Me tab to the service cell with this name and taps it. */
    private static void tapMeCell(HomePageActivity home, String name) {
        // Fails with the cell name when the Me tab's service list has no cell showing that text.
        View text = viewWithText(home.findViewById(R.id.recyclerView_myService), name);
        assertNotNull(name, text);
        View cell = (View) text.getParent();
        androidx.core.widget.NestedScrollView scroll = home.findViewById(R.id.scrollview);
        android.graphics.Rect r = new android.graphics.Rect();
        // getDrawingRect gives the cell's bounds in its own coordinates. Offsetting that rectangle
        // into the scroll view's coordinates gives its top edge there; a cell 900 px down scrolls
        // to 900.
        cell.getDrawingRect(r);
        scroll.offsetDescendantRectToMyCoords(cell, r);
        scroll.scrollTo(0, r.top);
        // Lets the scroll finish and also clears the 500 ms tap guard before the tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        AppHost.tap(cell);
    }
}
