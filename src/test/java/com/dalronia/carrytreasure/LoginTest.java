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
import com.dalronia.carrytreasure.activity.HomePageActivity;
import com.dalronia.carrytreasure.activity.LoginActivity;
import com.dalronia.carrytreasure.activity.ResetPwdActivity;
import com.dalronia.carrytreasure.activity.SettingActivity;
import com.dalronia.saleshelper.R;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import saleshelper.server.SalesServer;
import saleshelper.server.Store;
import unnamed.AppCacheStore;
import unnamed.ClickUtils;

/** Login and account: code and password login, reset password, settings (new password, log out, delete). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginTest.NoImNativeLibrary.class)
public class LoginTest {
    /**
     * The Tencent IM SDK's native library does not load in the host JVM; the app never signed in
     * to IM here, so it reports no IM user (what the SDK reports before any IM login), and the
     * log-out paths' ImFacade.logoutIm() finds no one to log out.
     */
    @Implements(className = "com.tencent.imsdk.manager.NativeManager", isInAndroidSdk = false)
    public static class NoImNativeLibrary {
        @Implementation
        protected static String nativeGetIdentifier() {
            return "";
        }
    }

    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    /** The tap guard keeps its last tap across tests while each test's clock starts over. */
    @Before
    public void freshTapGuard() {
        ClickUtils.recordClick();
    }

    private static LoginActivity login() {
        AppHost.consented();
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
    }

    /** A tap past the app's double-tap guard (ClickUtils: 500 ms on the paused clock). */
    private static void tap(Activity a, int id) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        a.findViewById(id).performClick();
    }

    /** Taps the button with this text in the latest dialog. */
    private static void tapInDialog(String text) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View button = viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
    }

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

    private static String field(String userid, String name) {
        return Store.text(SalesServer.store().userById(userid), name);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void codeLoginStoresTheUserAndWrongCodeIsRefused() {
        LoginActivity a = login();
        tap(a, R.id.select_img);
        type(a, R.id.fast_input_mobile, "13800000001");
        tap(a, R.id.btn_getCode);
        AppHost.settle(1500);
        String code = SalesServer.store().smsCode("13800000001");
        assertNotNull(code);
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(a, R.id.register_code, wrong);
        AppHost.settle(1500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(AppCacheStore.getUserId().isEmpty());

        type(a, R.id.register_code, code);
        AppHost.settle(2000);
        assertEquals("u1001", AppCacheStore.getUserId());
        assertTrue(SalesServer.store().isLoggedIn("u1001"));
        assertTrue(a.isFinishing());
    }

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

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        LoginActivity a = login();
        type(a, R.id.fast_input_mobile, "13800000003");
        tap(a, R.id.login_change);
        tap(a, R.id.forget_pwd);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AgainSetPwdActivity.class.getName(), next.getComponent().getClassName());
        AgainSetPwdActivity reset = Robolectric.buildActivity(AgainSetPwdActivity.class, next).setup().get();
        assertEquals("13800000003", ((EditText) reset.findViewById(R.id.reset_phoneNumber)).getText().toString());
        tap(reset, R.id.reset_getCode);
        AppHost.settle(1500);
        String code = SalesServer.store().smsCode("13800000003");
        type(reset, R.id.reset_code, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.reset_pwd1, "reset1003");
        tap(reset, R.id.txt_resetPwd);
        AppHost.settle(1500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("pass1003", field("u1003", "password"));

        type(reset, R.id.reset_code, code);
        tap(reset, R.id.txt_resetPwd);
        AppHost.settle(2000);
        assertEquals("reset1003", field("u1003", "password"));
        assertEquals("u1003", AppCacheStore.getUserId());
        assertTrue(reset.isFinishing());
    }

    @Test
    public void settingsSetANewPasswordAndRefuseAMismatch() {
        AppHost.signedIn("u1002");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.resetpwd_layout);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ResetPwdActivity.class.getName(), next.getComponent().getClassName());
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().get();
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
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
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
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.deleteAccount);
        tapInDialog("我已知悉");
        tapInDialog("确定");
        AppHost.settle(1500);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertNull(SalesServer.store().userById("u1005"));
        assertTrue(AppCacheStore.getUserId().isEmpty());
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void realNameCheckKeepsNameAndIdCard() {
        AppHost.signedIn("u1003");
        AttesteActivity attest = Robolectric.buildActivity(AttesteActivity.class).setup().get();
        type(attest, R.id.attest_name, "王强");
        type(attest, R.id.attest_code, "1101051949123100");
        ShadowLooper.idleMainLooper();
        assertFalse(attest.findViewById(R.id.attest_btn).hasOnClickListeners());
        type(attest, R.id.attest_code, "110105194912310021");
        ShadowLooper.idleMainLooper();
        tap(attest, R.id.attest_btn);
        AppHost.settle(1500);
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
}
