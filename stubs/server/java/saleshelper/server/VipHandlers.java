// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP, pay and coupon codes of issue 15 (seed-vip.json):
 * <ul>
 * <li>course-31 (CourseCodeFragment / VipCodeFragment, {userid, code}): redeems a code of the
 * "redeemcodes" table once. A course code adds a "purchases" row (kind "code") and answers its
 * courseid; a VIP code makes the user VIP for a year more (isvip, topvip, vipendtime). An unknown
 * or used code is refused with the message the app shows in its dialog.</li>
 * <li>livenew-111 (VipRecordActivity): the user's VIP terms ("viprecords", written when a VIP
 * order is paid or a VIP code redeemed).</li>
 * <li>livenew-134 / livenew-52 (CouponFragment, {userid, pagenum, qtype L1|L2|L3}): the user's gift
 * cards ("giftcards") and coupons ("coupons"): L1 unused and valid, L2 used, L3 expired.</li>
 * <li>vip/orderPay.do (VipDiscountFragment, H5 vipgroup: {userid, goodsid, ...}): creates an unpaid
 * order of a "vipgoods" row in "orders" at the goods' own price and answers the WeChat pay fields
 * (code and status "0", orderid, isfree "N").</li>
 * <li>the pay checks (WXPayEntryActivity: vip/payCheck.do, common/payCheck.do, ...; {userid,
 * orderid}): ispay "Y" only for an order the pay platform reported paid. Payment is a stand-in:
 * nothing in the app marks an order paid; a test does it with {@link #markPaid(String)}, as the
 * platform's notification would, and only then does a VIP order make its user VIP.</li>
 * <li>train-01..04 and train-07 (QualifyListActivity, QualifyDetailActivity): the levels of
 * the user's area ("qualifyLevels", "qualifyAreas"; the chosen area is kept as the user's
 * "qualifyarea"), a level's detail with trainRights true only when the user holds a paid
 * "qualify" order of that level, and the real-name state asked before buying: status "0" when
 * the user's identity (idcardcode) is on file, otherwise "2" with the name and company held.</li>
 * <li>train-09 / train-10 (QualifyTestActivity): the questions of a course's test
 * ("qualifyTests", {courseId}; data = the list), and the submitted answers ({courseId,
 * answerList [{testId, userAnswer}]}) scored against the answers the server holds; the result is
 * kept in "qualifyResults" (userid, courseId, right, total, passed) and answered.</li>
 * </ul>
 */
public final class VipHandlers {
    static final int PAGE_SIZE = 10;
    static final long YEAR_MS = 365L * 24 * 3600 * 1000;
    static final long WEEK_MS = 7L * 24 * 3600 * 1000;

    /** The pay-check paths the app's WXPayEntryActivity picks from (ApiConfig.TYPE_*). */
    private static final String[] PAY_CHECKS = {"vip/payCheck.do", "knowledgevip/payCheck.do",
            "qualify/payCheck.do", "goods/payCheck.do", "common/payCheck.do"};

    private VipHandlers() {
    }

    static void register() {
        SalesServer.register("course-31", VipHandlers::redeemCode);
        SalesServer.register("livenew-134", VipHandlers::giftCards);
        SalesServer.register("livenew-52", VipHandlers::coupons);
        SalesServer.register("vip/orderPay.do", VipHandlers::vipOrder);
        SalesServer.register("livenew-111", VipHandlers::vipRecords);
        SalesServer.register("train-01", VipHandlers::qualifyLevels);
        SalesServer.register("train-02", VipHandlers::qualifyAreas);
        SalesServer.register("train-03", VipHandlers::chooseArea);
        SalesServer.register("train-04", VipHandlers::qualifyDetail);
        SalesServer.register("train-07", VipHandlers::qualifyAuthState);
        SalesServer.register("train-09", VipHandlers::quiz);
        SalesServer.register("train-10", VipHandlers::submitQuiz);
        for (String path : PAY_CHECKS) {
            SalesServer.register(path, VipHandlers::payCheck);
        }
    }

    /* ===== redeem codes ===== */

    static JsonObject redeemCode(Request r) {
        String userId = r.userId();
        JsonObject user = r.store.userById(userId);
        if (user == null) {
            return Request.fail("1", "请先登录");
        }
        String code = r.str("code").trim();
        JsonObject row = r.store.find("redeemcodes", "code", code);
        if (row == null) {
            return Request.fail("1", "激活码不存在");
        }
        if ("Y".equals(Store.text(row, "used"))) {
            return Request.fail("1", "激活码已被使用");
        }
        JsonObject used = new JsonObject();
        used.addProperty("used", "Y");
        used.addProperty("usedby", userId);
        r.store.update("redeemcodes", "code", code, used);
        JsonObject reply = Request.ok();
        if ("vip".equals(Store.text(row, "kind"))) {
            grantVip(r.store, userId, YEAR_MS, "激活码开通1年畅学会员", "0");
        } else {
            String courseId = Store.text(row, "courseid");
            JsonObject p = new JsonObject();
            p.addProperty("userid", userId);
            p.addProperty("orderid", "");
            p.addProperty("courseid", courseId);
            p.addProperty("kind", "code");
            p.addProperty("paymoney", "0");
            p.addProperty("paytime", String.valueOf(System.currentTimeMillis()));
            r.store.insert("purchases", p);
            reply.addProperty("courseid", courseId);
        }
        return reply;
    }

    /**
     * Makes the user VIP for span more, from the end of a running membership or from now, and
     * keeps the term in "viprecords" (livenew-111).
     */
    static void grantVip(Store store, String userId, long span, String title, String paid) {
        JsonObject user = store.userById(userId);
        long now = System.currentTimeMillis();
        long end = now;
        if (HomeHandlers.isVip(user)) {
            String current = Store.text(user, "vipendtime");
            end = current.isEmpty() ? now : Math.max(now, Long.parseLong(current));
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("isvip", "Y");
        fields.addProperty("topvip", "Y");
        fields.addProperty("vipendtime", String.valueOf(end + span));
        store.update("users", "userid", userId, fields);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA);
        JsonObject record = new JsonObject();
        record.addProperty("userid", userId);
        record.addProperty("title", title);
        record.addProperty("starttime", day.format(new java.util.Date(end)));
        record.addProperty("endtime", day.format(new java.util.Date(end + span)));
        record.addProperty("paymoney", paid);
        record.addProperty("myjifen", "0");
        record.addProperty("endms", String.valueOf(end + span));
        store.insert("viprecords", record);
    }

    /** The user's VIP terms, newest first: vipstatus 1 running, 2 ended. */
    static JsonObject vipRecords(Request r) {
        List<JsonObject> rows = r.store.rows("viprecords", "userid", r.userId());
        JsonArray list = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject item = rows.get(i);
            item.addProperty("vipstatus", Long.parseLong(Store.text(item, "endms")) > System.currentTimeMillis() ? "1" : "2");
            item.remove("endms");
            item.remove("userid");
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("recordlist", list);
        return reply;
    }

    /* ===== coupons ===== */

    static JsonObject giftCards(Request r) {
        JsonObject reply = Request.ok();
        JsonArray list = new JsonArray();
        if (r.num("pagenum", 0) == 0) {
            for (JsonObject g : r.store.rows("giftcards", "userid", r.userId())) {
                if (r.str("qtype").equals(couponState(g))) {
                    JsonObject item = new JsonObject();
                    for (String f : new String[]{"giftid", "unusedmoney", "failtime", "title"}) {
                        item.addProperty(f, Store.text(g, f));
                    }
                    list.add(item);
                }
            }
        }
        reply.add("giftlist", list);
        return reply;
    }

    static JsonObject coupons(Request r) {
        String qtype = r.str("qtype");
        if (!qtype.matches("L[123]")) {
            return Request.fail("1", "参数错误");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : r.store.rows("coupons", "userid", r.userId())) {
            if (qtype.equals(couponState(c))) {
                mine.add(c);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : HomeHandlers.page(mine, r.num("pagenum", 0))) {
            JsonObject item = new JsonObject();
            item.addProperty("codeid", Store.text(c, "couponid"));
            item.addProperty("couponid", Store.text(c, "couponid"));
            item.addProperty("type", Store.text(c, "type").isEmpty() ? "1" : Store.text(c, "type"));
            item.addProperty("title", Store.text(c, "title"));
            item.addProperty("price", Store.text(c, "amount"));
            item.addProperty("discount", Store.text(c, "discount"));
            item.addProperty("coupontype", Store.text(c, "coupontype"));
            item.addProperty("expiredate", Store.text(c, "expiredate"));
            item.addProperty("expire", "L3".equals(qtype) ? "Y" : "N");
            item.addProperty("canuse", "L1".equals(qtype) ? "Y" : "N");
            item.addProperty("ifnew", Store.text(c, "ifnew"));
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("couponlist", list);
        reply.addProperty("couponexplain", Store.text(r.store.object("couponPage"), "couponexplain"));
        return reply;
    }

    /** L1 unused and valid, L2 used, L3 expired unused (by "used" and "expire" of the row). */
    static String couponState(JsonObject row) {
        if ("Y".equals(Store.text(row, "used"))) {
            return "L2";
        }
        return "Y".equals(Store.text(row, "expire")) ? "L3" : "L1";
    }

    /* ===== orders and pay checks ===== */

    static JsonObject vipOrder(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        JsonObject goods = r.store.find("vipgoods", "goodsid", r.str("goodsid"));
        if (goods == null) {
            return Request.fail("1", "商品不存在");
        }
        String orderId = r.store.newId("vo");
        JsonObject order = new JsonObject();
        order.addProperty("orderid", orderId);
        order.addProperty("userid", userId);
        order.addProperty("kind", "vip");
        order.addProperty("goodsid", Store.text(goods, "goodsid"));
        order.addProperty("days", Store.text(goods, "days"));
        order.addProperty("amount", Store.text(goods, "price"));
        order.addProperty("couponid", r.str("couponid"));
        order.addProperty("paid", "N");
        r.store.insert("orders", order);
        JsonObject reply = Request.ok();
        reply.addProperty("code", "0");
        reply.addProperty("orderid", orderId);
        reply.addProperty("isfree", "N");
        reply.addProperty("appid", "YOUR_WX_APP_ID");
        reply.addProperty("partnerid", "1900000000");
        reply.addProperty("prepayid", "wx-prepay-" + orderId);
        reply.addProperty("package", "Sign=WXPay");
        reply.addProperty("noncestr", Long.toHexString(System.nanoTime()));
        reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        reply.addProperty("sign", "unsigned");
        return reply;
    }

    static JsonObject payCheck(Request r) {
        JsonObject order = r.store.find("orders", "orderid", r.str("orderid"));
        if (order == null || !Store.text(order, "userid").equals(r.userId())) {
            return Request.fail("1", "订单不存在");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("ispay", "Y".equals(Store.text(order, "paid")) ? "Y" : "N");
        reply.addProperty("groupid", Store.text(order, "groupid"));
        return reply;
    }

    /**
     * The pay platform's notice that an order was paid (tests only; the app never calls it): marks
     * the order of the running server paid and, for a VIP order, makes its user VIP. Returns false
     * for an unknown or already paid order.
     */
    public static boolean markPaid(String orderId) {
        Store store = SalesServer.store();
        JsonObject order = store.find("orders", "orderid", orderId);
        if (order == null || "Y".equals(Store.text(order, "paid"))) {
            return false;
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("paid", "Y");
        fields.addProperty("paytime", String.valueOf(System.currentTimeMillis()));
        store.update("orders", "orderid", orderId, fields);
        if ("vip".equals(Store.text(order, "kind"))) {
            JsonObject goods = store.find("vipgoods", "goodsid", Store.text(order, "goodsid"));
            grantVip(store, Store.text(order, "userid"), "7".equals(Store.text(order, "days")) ? WEEK_MS : YEAR_MS,
                    Store.text(goods, "title"), Store.text(order, "amount"));
        }
        return true;
    }

    /* ===== qualification tests ===== */

    static JsonObject quiz(Request r) {
        JsonArray data = new JsonArray();
        for (JsonObject q : r.store.rows("qualifyTests", "courseId", r.str("courseId"))) {
            data.add(q);
        }
        JsonObject reply = Request.ok();
        reply.add("data", data);
        return reply;
    }

    static JsonObject submitQuiz(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        List<JsonObject> questions = r.store.rows("qualifyTests", "courseId", r.str("courseId"));
        if (questions.isEmpty()) {
            return Request.fail("1", "暂无测试题");
        }
        JsonArray answers = r.option.has("answerList") && r.option.get("answerList").isJsonArray()
                ? r.option.getAsJsonArray("answerList") : new JsonArray();
        int right = 0;
        for (JsonObject q : questions) {
            for (int i = 0; i < answers.size(); i++) {
                JsonObject a = answers.get(i).getAsJsonObject();
                if (Store.text(q, "testId").equals(Store.text(a, "testId"))
                        && Store.text(q, "trueAnswer").equals(Store.text(a, "userAnswer"))) {
                    right++;
                    break;
                }
            }
        }
        boolean passed = right == questions.size();
        JsonObject result = new JsonObject();
        result.addProperty("userid", userId);
        result.addProperty("courseId", r.str("courseId"));
        result.addProperty("right", right);
        result.addProperty("total", questions.size());
        result.addProperty("passed", passed ? "Y" : "N");
        r.store.insert("qualifyResults", result);
        JsonObject reply = Request.ok();
        reply.addProperty("right", right);
        reply.addProperty("total", questions.size());
        reply.addProperty("passed", passed ? "Y" : "N");
        return reply;
    }

    static JsonObject qualifyAreas(Request r) {
        JsonArray data = new JsonArray();
        for (JsonObject a : r.store.rows("qualifyAreas")) {
            data.add(a);
        }
        JsonObject reply = Request.ok();
        reply.add("data", data);
        return reply;
    }

    static JsonObject chooseArea(Request r) {
        if (r.store.find("qualifyAreas", "areaId", r.str("areaId")) == null) {
            return Request.fail("1", "地区不存在");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("qualifyarea", r.str("areaId"));
        r.store.update("users", "userid", r.userId(), fields);
        return Request.ok();
    }

    static JsonObject qualifyLevels(Request r) {
        JsonObject user = r.store.userById(r.userId());
        String areaId = Store.text(user, "qualifyarea");
        JsonObject area = r.store.find("qualifyAreas", "areaId", areaId.isEmpty() ? "1" : areaId);
        JsonArray levels = new JsonArray();
        for (JsonObject l : r.store.rows("qualifyLevels", "areaId", Store.text(area, "areaId"))) {
            JsonObject item = new JsonObject();
            for (String f : new String[]{"levelId", "title", "desc", "listImg", "picUrl", "toType", "classNum",
                    "learnTime", "price"}) {
                if (l.has(f)) {
                    item.add(f, l.get(f));
                }
            }
            item.addProperty("trainRights", hasQualifyRights(r.store, r.userId(), Store.text(l, "levelId")));
            levels.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", Store.text(r.store.object("qualifyPage"), "title"));
        data.add("trainArea", area);
        data.add("levelList", levels);
        JsonObject reply = Request.ok();
        reply.add("data", data);
        return reply;
    }

    static JsonObject qualifyDetail(Request r) {
        JsonObject level = r.store.find("qualifyLevels", "levelId", r.str("levelId"));
        if (level == null) {
            return Request.fail("1", "培训不存在");
        }
        boolean rights = hasQualifyRights(r.store, r.userId(), Store.text(level, "levelId"));
        JsonObject data = level.deepCopy();
        data.addProperty("ifCertified", !Store.text(r.store.userById(r.userId()), "idcardcode").isEmpty() ? "Y" : "N");
        JsonObject reply = Request.ok();
        reply.addProperty("trainRights", rights);
        reply.add("data", data);
        return reply;
    }

    /** A paid "qualify" order of this level. */
    static boolean hasQualifyRights(Store store, String userId, String levelId) {
        for (JsonObject o : store.rows("orders", "userid", userId)) {
            if ("qualify".equals(Store.text(o, "kind")) && levelId.equals(Store.text(o, "levelid"))
                    && "Y".equals(Store.text(o, "paid"))) {
                return true;
            }
        }
        return false;
    }

    static JsonObject qualifyAuthState(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.fail("1", "请先登录");
        }
        if (!Store.text(user, "idcardcode").isEmpty()) {
            return Request.ok();
        }
        JsonObject reply = Request.fail("2", "请先完成实名认证");
        reply.addProperty("realName", Store.text(user, "realname"));
        reply.addProperty("idCard", "");
        reply.addProperty("company", Store.text(user, "compname"));
        return reply;
    }
}
