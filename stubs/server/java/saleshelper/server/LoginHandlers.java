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
 * <p>
 * The account screens: reset a forgotten password with an SMS code (uc-04, which logs in), set a
 * new password when logged in (uc-041), log out (uc-05), delete the account (sys-07), change the
 * bound mobile in three steps (livenew-137 may I, livenew-138 send a code to the old or new
 * number, livenew-139 check the old number's code, livenew-140 bind the new number; once a year),
 * complete the profile (course-33), real-name checks (uc-08, train-08), and WeChat binding of a
 * new WeChat user to a mobile (wx-03).
 * <p>
 * wx-01 with the userid of a signed-in user binds that WeChat account to the user (WxMentionActivity,
 * the Me tab); when another account holds it, the reply names that account (hadbinduserid) and
 * nothing changes until wx-02 unbinds it.
 * <p>
 * The old registration screen (UserRegisterActivity): SMS code (STYLE-06, as uc-02), register
 * with mobile, code, password (6-16), name, sex and company (PSN-05; a wrong code is refused with
 * "验证码输入不正确", a registered mobile with "该手机号已注册"), then password login (STYLE-05,
 * which also replies the session's "authentication").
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
        SalesServer.register("uc-04", LoginHandlers::resetPassword);
        SalesServer.register("uc-041", LoginHandlers::changePassword);
        SalesServer.register("uc-05", LoginHandlers::logout);
        SalesServer.register("sys-07", LoginHandlers::deleteAccount);
        SalesServer.register("livenew-137", LoginHandlers::mayChangeMobile);
        SalesServer.register("livenew-138", LoginHandlers::sendChangeMobileCode);
        SalesServer.register("livenew-139", LoginHandlers::checkOldMobileCode);
        SalesServer.register("livenew-140", LoginHandlers::changeMobile);
        SalesServer.register("course-33", LoginHandlers::completeProfile);
        SalesServer.register("uc-08", LoginHandlers::realName);
        SalesServer.register("train-08", LoginHandlers::qualifyAuth);
        SalesServer.register("wx-03", LoginHandlers::bindWechatMobile);
        SalesServer.register("wx-02", LoginHandlers::unbindWechat);
        SalesServer.register("STYLE-06", LoginHandlers::sendCode);
        SalesServer.register("PSN-05", LoginHandlers::register);
        SalesServer.register("STYLE-05", LoginHandlers::oldPasswordLogin);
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

    /** PSN-05: a new account for a mobile not registered yet, after its SMS code. */
    static JsonObject register(Request r) {
        String mobile = r.str("mobile").trim();
        String password = r.str("password");
        if (!MOBILE.matcher(mobile).matches()) {
            return Request.fail("1", "请输入正确的手机号码");
        }
        if (password.length() < 6 || password.length() > 16) {
            return Request.fail("1", "密码长度为6-16位");
        }
        if (!r.store.useSmsCode(mobile, r.str("checkcode"))) {
            return Request.fail("1", "验证码输入不正确");
        }
        if (r.store.userByMobile(mobile) != null) {
            return Request.fail("1", "该手机号已注册");
        }
        JsonObject user = new JsonObject();
        String name = r.str("username").trim();
        user.addProperty("userid", r.store.newId("u"));
        user.addProperty("mobile", mobile);
        user.addProperty("password", password);
        user.addProperty("username", name.isEmpty() ? "用户" + mobile.substring(mobile.length() - 4) : name);
        user.addProperty("sex", r.str("sex"));
        user.addProperty("headurl", "{host}/files/avatar.png");
        user.addProperty("isvip", "N");
        user.addProperty("sourcecode", r.str("sourcecode"));
        user.addProperty("compcode", r.str("compcode"));
        user.addProperty("compname", r.str("compname").trim());
        r.store.insert("users", user);
        JsonObject reply = Request.ok();
        reply.addProperty("msg", "注册成功");
        reply.addProperty("userid", Store.text(user, "userid"));
        return reply;
    }

    /** STYLE-05: the old screens' password login; the reply adds the session's authentication. */
    static JsonObject oldPasswordLogin(Request r) {
        JsonObject reply = passwordLogin(r);
        if ("0".equals(Store.text(reply, "status"))) {
            String auth = Long.toHexString(RANDOM.nextLong());
            r.store.updateSession(Store.text(reply, "userid"), "authentication", auth);
            reply.addProperty("authentication", auth);
        }
        return reply;
    }

    static JsonObject wechatLogin(Request r) {
        String openid = r.str("openid");
        if (openid.isEmpty()) {
            return Request.fail("1", "缺少openid");
        }
        JsonObject user = r.store.find("users", "openid", openid);
        JsonObject signedIn = r.store.userById(r.userId());
        if (signedIn != null) {
            return bindWechat(r, signedIn, user);
        }
        if (user == null) {
            JsonObject reply = Request.ok();
            reply.addProperty("isbind", "N");
            return reply;
        }
        JsonObject reply = loggedIn(r, user, "wx");
        reply.addProperty("isbind", "Y");
        return reply;
    }

    /** wx-01 of a signed-in user: binds the WeChat account unless another account holds it. */
    private static JsonObject bindWechat(Request r, JsonObject user, JsonObject holder) {
        String userId = Store.text(user, "userid");
        JsonObject reply = Request.ok();
        if (holder != null && !userId.equals(Store.text(holder, "userid"))) {
            reply.addProperty("hadbinduserid", Store.text(holder, "userid"));
            return reply;
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("openid", r.str("openid"));
        fields.addProperty("unionid", r.str("unionid"));
        fields.addProperty("wxnickname", r.str("nickname"));
        r.store.update("users", "userid", userId, fields);
        reply.addProperty("isbind", "Y");
        // no other holder: MeFragment keeps the holder of an earlier answer until one names none
        reply.addProperty("hadbinduserid", "");
        reply.addProperty("nickname", r.str("nickname"));
        return reply;
    }

    /** wx-02: the user's WeChat binding is released. */
    static JsonObject unbindWechat(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.fail("1", "用户不存在");
        }
        if (Store.text(user, "openid").isEmpty()) {
            return Request.fail("1", "该账号未绑定微信");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("openid", "");
        fields.addProperty("unionid", "");
        fields.addProperty("wxnickname", "");
        r.store.update("users", "userid", Store.text(user, "userid"), fields);
        return Request.ok();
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

    /** Forgotten password: mobile + SMS code + new password (6-16); logs the user in. */
    static JsonObject resetPassword(Request r) {
        String mobile = r.str("mobile").trim();
        String password = r.str("newpassword");
        JsonObject user = r.store.userByMobile(mobile);
        if (user == null) {
            return Request.fail("1", "该手机号尚未注册");
        }
        if (password.length() < 6 || password.length() > 16) {
            return Request.fail("1", "密码长度为6-16位");
        }
        if (!r.store.useSmsCode(mobile, r.str("checkcode"))) {
            return Request.fail("1", "验证码错误");
        }
        setField(r, user, "password", password);
        return loggedIn(r, user, "reset");
    }

    /** A logged-in user sets a new password (6-16). */
    static JsonObject changePassword(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        String password = r.str("newpassword");
        if (password.length() < 6 || password.length() > 16) {
            return Request.fail("1", "密码长度为6-16位");
        }
        setField(r, user, "password", password);
        return Request.ok();
    }

    static JsonObject logout(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "用户不存在");
        }
        r.store.updateSession(userId, "logout", String.valueOf(System.currentTimeMillis()));
        return Request.ok();
    }

    /** Deletes the account: the user row goes, so the mobile can register anew. */
    static JsonObject deleteAccount(Request r) {
        String userId = r.userId();
        if (r.store.delete("users", "userid", userId) == 0) {
            return Request.fail("1", "用户不存在");
        }
        r.store.updateSession(userId, "logout", String.valueOf(System.currentTimeMillis()));
        return Request.ok();
    }

    /** Step 1 of changing the mobile: allowed once a calendar year. */
    static JsonObject mayChangeMobile(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        JsonObject reply = Request.ok();
        boolean changedThisYear = thisYear().equals(Store.text(user, "mobilechangedyear"));
        reply.addProperty("canreplacemobile", changedThisYear ? "N" : "Y");
        return reply;
    }

    /** A code for the current mobile (type 01) or for the new one (type 02, must be free). */
    static JsonObject sendChangeMobileCode(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        String mobile = r.str("mobile").trim();
        if ("01".equals(r.str("type"))) {
            mobile = Store.text(user, "mobile");
        } else if (!MOBILE.matcher(mobile).matches()) {
            return Request.fail("1", "请填写正确的手机号");
        } else if (r.store.userByMobile(mobile) != null) {
            return Request.fail("1", "该手机号已被其他账号绑定");
        }
        r.store.putSmsCode(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
        JsonObject reply = Request.ok();
        reply.addProperty("msg", "验证码已发送");
        return reply;
    }

    /** Step 2: the code sent to the current mobile; remembered for step 3. */
    static JsonObject checkOldMobileCode(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        if (!r.store.useSmsCode(Store.text(user, "mobile"), r.str("checkcode"))) {
            return Request.fail("1", "验证码错误");
        }
        setField(r, user, "oldmobileverified", "Y");
        return Request.ok();
    }

    /** Step 3: binds the new mobile with its code, after step 2. */
    static JsonObject changeMobile(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        if (!"Y".equals(Store.text(user, "oldmobileverified"))) {
            return Request.fail("1", "请先验证原手机号");
        }
        String mobile = r.str("newmobile").trim();
        if (!MOBILE.matcher(mobile).matches()) {
            return Request.fail("1", "请填写正确的手机号");
        }
        if (r.store.userByMobile(mobile) != null) {
            return Request.fail("1", "该手机号已被其他账号绑定");
        }
        if (!r.store.useSmsCode(mobile, r.str("checkcode"))) {
            return Request.fail("1", "验证码错误");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("mobile", mobile);
        fields.addProperty("oldmobileverified", "");
        fields.addProperty("mobilechangedyear", thisYear());
        r.store.update("users", "userid", Store.text(user, "userid"), fields);
        return Request.ok();
    }

    /** Profile after first login: company, years in the trade, province/city, birthday. */
    static JsonObject completeProfile(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        if (r.str("compcode").isEmpty() || r.str("compname").trim().isEmpty()) {
            return Request.fail("1", "请选择所属公司");
        }
        JsonObject fields = new JsonObject();
        for (String f : new String[] {"compcode", "compname", "job", "engagedyear", "province", "city", "bornyear", "birthday"}) {
            fields.addProperty(f, r.str(f).trim());
        }
        fields.addProperty("profilecompleted", "Y");
        r.store.update("users", "userid", Store.text(user, "userid"), fields);
        return Request.ok();
    }

    /** Real-name check of the old screen: name + 18-digit ID card number. */
    static JsonObject realName(Request r) {
        return verifyIdentity(r, r.str("username"), r.str("idcardcode"), null);
    }

    /** Identity check of the qualification screen: realName, idCard, company. */
    static JsonObject qualifyAuth(Request r) {
        return verifyIdentity(r, r.str("realName"), r.str("idCard"), r.str("company"));
    }

    private static JsonObject verifyIdentity(Request r, String name, String idCard, String company) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        if (name.trim().isEmpty()) {
            return Request.fail("1", "请输入真实姓名");
        }
        if (!validIdCard(idCard.trim())) {
            return Request.fail("1", "身份证号码有误");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("realname", name.trim());
        fields.addProperty("idcardcode", idCard.trim().toUpperCase());
        fields.addProperty("auditstatus", "1");
        if (company != null) {
            fields.addProperty("compname", company.trim());
        }
        r.store.update("users", "userid", Store.text(user, "userid"), fields);
        return Request.ok();
    }

    /** 18 characters, birth date digits, and the ISO 7064 check character of the mainland ID card. */
    static boolean validIdCard(String id) {
        if (!id.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(id.charAt(17)) == checks.charAt(sum % 11);
    }

    /** A new WeChat user binds a mobile (SMS code): an existing account gets the openid, else a new one. */
    static JsonObject bindWechatMobile(Request r) {
        String mobile = r.str("mobile").trim();
        String openid = r.str("openid");
        if (openid.isEmpty()) {
            return Request.fail("1", "缺少openid");
        }
        if (!MOBILE.matcher(mobile).matches()) {
            return Request.fail("1", "请填写正确的手机号");
        }
        if (r.store.find("users", "openid", openid) != null) {
            return Request.fail("1", "该微信已绑定其他账号");
        }
        if (!r.store.useSmsCode(mobile, r.str("checkcode"))) {
            return Request.fail("1", "验证码错误");
        }
        JsonObject user = r.store.userByMobile(mobile);
        if (user != null && !Store.text(user, "openid").isEmpty()) {
            return Request.fail("1", "该手机号已绑定其他微信");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("openid", openid);
        fields.addProperty("unionid", r.str("unionid"));
        fields.addProperty("wxnickname", r.str("nickname"));
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userid", r.store.newId("u"));
            user.addProperty("mobile", mobile);
            user.addProperty("password", "");
            user.addProperty("username", r.str("nickname").isEmpty() ? "用户" + mobile.substring(7) : r.str("nickname"));
            user.addProperty("sex", r.str("sex"));
            user.addProperty("headurl", r.str("headimgurl").isEmpty() ? "{host}/files/avatar.png" : r.str("headimgurl"));
            user.addProperty("isvip", "N");
            user.addProperty("sourcecode", r.str("sourcecode"));
            r.store.insert("users", user);
        }
        r.store.update("users", "userid", Store.text(user, "userid"), fields);
        JsonObject reply = loggedIn(r, r.store.userById(Store.text(user, "userid")), "wx");
        reply.addProperty("isbind", "Y");
        return reply;
    }

    private static void setField(Request r, JsonObject user, String field, String value) {
        JsonObject fields = new JsonObject();
        fields.addProperty(field, value);
        r.store.update("users", "userid", Store.text(user, "userid"), fields);
    }

    private static String thisYear() {
        return String.valueOf(java.time.Year.now().getValue());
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
