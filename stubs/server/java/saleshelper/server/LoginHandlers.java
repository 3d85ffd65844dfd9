// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * Login and the steps right after it: SMS code (uc-02; the code stays on the server, tests read it
 * with SalesServer.store().smsCode(mobile)), code login (uc-01-1, which opens an account for a new
 * mobile), password login (uc-01), WeChat login (wx-01: a known openid logs in, an unknown one is
 * told to bind a mobile), one-click login (user-login01: the operator SDK is a stand-in, so its
 * token cannot be verified and is refused), the login report with the push client id
 * (user-login02) and the profile fetched after login (circle-13).
 */
final class LoginHandlers {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginHandlers() {
    }

    static void register() {
        SalesServer.register("uc-02", LoginHandlers::sendCode);
        SalesServer.register("uc-01-1", LoginHandlers::codeLogin);
        SalesServer.register("uc-01", LoginHandlers::passwordLogin);
        SalesServer.register("wx-01", LoginHandlers::wechatLogin);
        SalesServer.register("user-login01", LoginHandlers::oneClickLogin);
        SalesServer.register("user-login02", LoginHandlers::loginReport);
        SalesServer.register("circle-13", LoginHandlers::profile);
    }

    static JsonObject sendCode(Request r) {
        String mobile = r.str("mobile").trim();
        if (!MOBILE.matcher(mobile).matches()) {
            return Request.fail("1", "请填写正确的手机号");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        r.store.putSmsCode(mobile, code);
        JsonObject reply = Request.ok();
        reply.addProperty("msg", "验证码已发送");
        return reply;
    }

    static JsonObject codeLogin(Request r) {
        String mobile = r.str("mobile").trim();
        if (!MOBILE.matcher(mobile).matches()) {
            return Request.fail("1", "请填写正确的手机号");
        }
        if (!r.store.useSmsCode(mobile, r.str("checkcode"))) {
            return Request.fail("1", "验证码错误");
        }
        JsonObject user = r.store.userByMobile(mobile);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userid", r.store.newId("u"));
            user.addProperty("mobile", mobile);
            user.addProperty("password", "");
            user.addProperty("username", "用户" + mobile.substring(mobile.length() - 4));
            user.addProperty("sex", "");
            user.addProperty("headurl", "{host}/files/avatar.png");
            user.addProperty("isvip", "N");
            user.addProperty("sourcecode", r.str("sourcecode"));
            r.store.insert("users", user);
        }
        return loggedIn(r, user, "sms");
    }

    static JsonObject passwordLogin(Request r) {
        String mobile = r.str("mobile").trim();
        String password = r.str("password");
        if (mobile.isEmpty() || password.isEmpty()) {
            return Request.fail("1", "请输入手机号和密码");
        }
        JsonObject user = r.store.userByMobile(mobile);
        if (user == null || Store.text(user, "password").isEmpty() || !Store.text(user, "password").equals(password)) {
            return Request.fail("1", "用户名或密码错误");
        }
        return loggedIn(r, user, "password");
    }

    static JsonObject wechatLogin(Request r) {
        String openid = r.str("openid");
        if (openid.isEmpty()) {
            return Request.fail("1", "缺少openid");
        }
        JsonObject user = r.store.find("users", "openid", openid);
        if (user == null) {
            JsonObject reply = Request.ok();
            reply.addProperty("isbind", "N");
            return reply;
        }
        JsonObject reply = loggedIn(r, user, "wx");
        reply.addProperty("isbind", "Y");
        return reply;
    }

    static JsonObject oneClickLogin(Request r) {
        return Request.fail("1", "一键登录不可用，请使用验证码登录");
    }

    /** reportUserLogin sends {userid, "": push client id}. */
    static JsonObject loginReport(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "用户不存在");
        }
        r.store.updateSession(userId, "clientid", r.str(""));
        return Request.ok();
    }

    /** The profile the app caches after login (PSNS01Info). */
    static JsonObject profile(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.fail("1", "用户不存在");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("headurl", Store.text(user, "headurl"));
        reply.addProperty("username", Store.text(user, "username"));
        reply.addProperty("nickname", Store.text(user, "username"));
        reply.addProperty("mobile", Store.text(user, "mobile"));
        reply.addProperty("sex", Store.text(user, "sex"));
        reply.addProperty("isvip", Store.text(user, "isvip").isEmpty() ? "N" : Store.text(user, "isvip"));
        reply.addProperty("isbind", Store.text(user, "openid").isEmpty() ? "N" : "Y");
        return reply;
    }

    private static JsonObject loggedIn(Request r, JsonObject user, String via) {
        String userId = Store.text(user, "userid");
        r.store.login(userId, via, r.str("equipcode"));
        JsonObject reply = Request.ok();
        reply.addProperty("userid", userId);
        reply.addProperty("username", Store.text(user, "username"));
        reply.addProperty("mobile", Store.text(user, "mobile"));
        reply.addProperty("sex", Store.text(user, "sex"));
        return reply;
    }
}
