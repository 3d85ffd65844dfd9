// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP, pay and coupon codes (seed-vip.json):
 * <ul>
 * <li>course-31 (CourseCodeFragment / VipCodeFragment, {userid, code}): redeems a code of the
 * "redeemcodes" table once. A course code adds a "purchases" row (kind "code") and answers its
 * courseid; a VIP code makes the user VIP for a year more (isvip, topvip, vipendtime). An unknown
 * or used code is refused with the message the app shows in its dialog.</li>
 * <li>livenew-111 (VipRecordActivity): the user's VIP terms ("viprecords", written when a VIP
 * order is paid or a VIP code redeemed).</li>
 * <li>livenew-134 / livenew-52 (CouponFragment, {userid, pagenum, qtype L1|L2|L3}): the user's gift
 * cards ("giftcards") and coupons ("coupons"): L1 unused and valid, L2 used, L3 expired.</li>
 * <li>livenew-53 / livenew-135 (DiscountFragment, GiftDiscountFragment: {userid, qtype C|X|L,
 * courseid (a course room id)|seriesid|liveid}): the coupons the user can use on a product (unused,
 * valid, no VIP coupon (types 20-29), "productid" empty or the product's or its course's) and the
 * user's valid gift cards for a course; an unknown course is refused.</li>
 * <li>vip/orderPay.do (VipDiscountFragment, H5 vipgroup: {userid, goodsid, ...}): creates an unpaid
 * order of a "vipgoods" row in "orders" at the goods' own price and answers the WeChat pay fields
 * (code and status "0", orderid, isfree "N").</li>
 * <li>the pay checks (WXPayEntryActivity: vip/payCheck.do, common/payCheck.do, ...; {userid,
 * orderid}): ispay "Y" only for an order the pay platform reported paid. Payment is a stand-in:
 * nothing in the app marks an order paid; a test does it with {@link #markPaid(String)}, as the
 * platform's notification would, and only then does a VIP order make its user VIP.</li>
 * <li>train-01..04 and train-07 (QualifyListActivity, QualifyDetailActivity): the levels of
 * the user's area ("qualifyLevels", "qualifyAreas"; the chosen area is kept as the user's
 * "qualifyarea"; an areaType other than 0, as the home's exam card sends it, keeps the levels of
 * that type), a level's detail with trainRights true only when the user holds a paid
 * "qualify" order of that level, and the real-name state asked before buying: status "0" when
 * the user's identity (idcardcode) is on file, otherwise "2" with the name and company held.</li>
 * <li>train-06 (QualifyPlayActivity, PlayService, {userid, courseId, levelId}): a lesson of a level
 * ("qualifyLessons") for a user holding the level's rights (a paid "qualify" order); ifGotScore "Y"
 * once the user passed the lesson's test ("qualifyResults").</li>
 * <li>train-19 (QualifyCertifiedActivity): the certification data of the user (real name, masked
 * identity number, company, area), refused until the identity is on file.</li>
 * <li>course-09 / course-10 / course-11 (ClassroomTestActivity, ClassroomTestFragment,
 * ClassroomTestResultActivity, {userid, courseid, testid, myanswer}): the in-class test of a course
 * ("classroomTests") with the user's answers so far ("classroomAnswers"), one answer per question
 * (a second one is refused), and the result: the share of right answers and the user's rank among
 * the users who answered every question.</li>
 * <li>livenew-78 (AssessmentWarningActivity): the lecturer's grade check ("lecturerGrades": grade,
 * check period, the counts so far and the counts to keep and to rise); refused for a user who is no
 * lecturer.</li>
 * <li>train-09 / train-10 (QualifyTestActivity): the questions of a course's test
 * ("qualifyTests", {courseId}; data = the list), and the submitted answers ({courseId,
 * answerList [{testId, userAnswer}]}) scored against the answers the server holds; the result is
 * kept in "qualifyResults" (userid, courseId, right, total, passed) and answered.</li>
 * <li>vip-01 (CourseVipFragment): the VIP centre of the user: name, head, VIP state (vipGrade "00"
 * unless VIP; istestVip for a user of "vipTrials"), the course pictures and circles of "vipCentre".</li>
 * <li>course-34 / livenew-110 (VipChooseCourseActivity): the courses of a choice group
 * ("vipChoiceCourses" joined with "courses"), and a trial member's pick of at most two of them,
 * kept as "purchases" rows (kind "viptrial"); refused for a user who is no trial member or has
 * already picked.</li>
 * <li>livenew-12 / livenew-124 (MyWalletActivity, WalletFragment): the wallet of "wallets"
 * (total income, withdrawable, withdrawn; 0.00 each for a user with no row there) and the pending
 * earnings ("walletEarnings").</li>
 * <li>livenew-118 / livenew-119 (MoneyDetailActivity, {userid, courseid, iswait}): the sales of one
 * of the user's courses ("walletSales"; iswait "Y": the ones not yet settled): counts and sums by
 * kind, and the buyers, newest first.</li>
 * <li>livenew-120 / livenew-121 (MoneyDetailActivity, pagetype "extension"): the same for the user's
 * promotion sales ("walletExtensions": price, share, reward).</li>
 * <li>livenew-122 / livenew-123 (TotalProfitActivity's WalletFragment, {userid, type all|course|
 * extension|activity}): the sum and the rows of the user's earnings: one row a course sold
 * ("walletSales"), one a promoted item ("walletExtensions"), the activity rewards ("walletActivities").</li>
 * <li>livenew-128 / livenew-129 (WithdrawaledActivity, {userid, time yyyy-MM or ""}): the sum paid
 * out and the user's withdrawals ("withdrawals": state IN / Y / N with a reason) of that month.</li>
 * <li>livenew-115 / livenew-116 (WithdrawApplyActivity): the withdraw state (withdrawable, bank card,
 * contract state, a pending application) and a withdrawal application checked against the SMS code
 * (uc-02), the 5 yuan minimum, the withdrawable amount and a pending application; kept in
 * "withdrawals" and taken off the withdrawable amount.</li>
 * <li>livenew-127 / livenew-125 / livenew-126 (BankInfoActivity): the banks ("banks"), the user's
 * withdraw card kept in "wallets" (with the real name and identity of "users"), and saving a card:
 * refused for a card number failing the Luhn check, an unknown bank, no address, a pending
 * withdrawal, or (a card already saved) before the change was confirmed by SMS.</li>
 * <li>livenew-131 / livenew-132 (ChangeBankActivity): an SMS code to the user's own number and its
 * check, which allows the next livenew-126 of the user to replace the saved card.</li>
 * <li>livenew-112 / livenew-113 (ElectronicContractActivity): the signing form (the real name and
 * masked identity number on file, or of the user's last contract) and a signed contract: name, a
 * valid identity number and both identity photos, which must be files kept by the upload service;
 * kept in "contracts" and the wallet's signstatus set to "IN" (in review); refused while a contract
 * is in review or signed.</li>
 * <li>points-01 (SearchStoreFragment, {userid, keyword, pagenum}): the user's points-mall orders
 * ("pointsOrders") whose item name holds the keyword, newest first, a page at a time.</li>
 * <li>PLNS-02 (PointsActivity's share sheet): a share of the points page, kept in "pointsShares".</li>
 * <li>GET /web/points/myorder.do?isapp=Y&amp;userId=&lt;the user id, the app's CipherUtil&gt;
 * (StoreBuyFragment): an HTML page of the user's points-mall orders, newest first, one
 * &lt;li&gt; each (item name, points, pay time); "请先登录" for an unknown user.</li>
 * </ul>
 */
public final class VipHandlers {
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
        SalesServer.register("livenew-151", VipHandlers::giftCardUses);
        SalesServer.register("livenew-52", VipHandlers::coupons);
        SalesServer.register("livenew-53", VipHandlers::usableCoupons);
        SalesServer.register("livenew-135", VipHandlers::usableGiftCards);
        SalesServer.register("vip/orderPay.do", VipHandlers::vipOrder);
        SalesServer.register("livenew-111", VipHandlers::vipRecords);
        SalesServer.register("train-01", VipHandlers::qualifyLevels);
        SalesServer.register("train-02", VipHandlers::qualifyAreas);
        SalesServer.register("train-03", VipHandlers::chooseArea);
        SalesServer.register("train-04", VipHandlers::qualifyDetail);
        SalesServer.register("train-07", VipHandlers::qualifyAuthState);
        SalesServer.register("train-19", VipHandlers::certificate);
        SalesServer.register("train-06", VipHandlers::qualifyLesson);
        SalesServer.register("livenew-78", VipHandlers::gradeWarning);
        SalesServer.register("course-09", VipHandlers::classroomTest);
        SalesServer.register("course-10", VipHandlers::classroomAnswer);
        SalesServer.register("course-11", VipHandlers::classroomResult);
        SalesServer.register("train-09", VipHandlers::quiz);
        SalesServer.register("train-10", VipHandlers::submitQuiz);
        SalesServer.register("vip-01", VipHandlers::vipCentre);
        SalesServer.register("course-34", VipHandlers::choiceCourses);
        SalesServer.register("livenew-110", VipHandlers::pickTrialCourses);
        SalesServer.register("livenew-12", VipHandlers::wallet);
        SalesServer.register("livenew-124", VipHandlers::pendingEarnings);
        SalesServer.register("livenew-118", VipHandlers::earningDetail);
        SalesServer.register("livenew-119", VipHandlers::earningBuyers);
        SalesServer.register("livenew-120", VipHandlers::extensionDetail);
        SalesServer.register("livenew-121", VipHandlers::extensionBuyers);
        SalesServer.register("livenew-122", VipHandlers::totalProfit);
        SalesServer.register("livenew-123", VipHandlers::profits);
        SalesServer.register("livenew-128", VipHandlers::withdrawnTotal);
        SalesServer.register("livenew-129", VipHandlers::withdrawnList);
        SalesServer.register("livenew-115", VipHandlers::withdrawState);
        SalesServer.register("livenew-116", VipHandlers::withdraw);
        SalesServer.register("livenew-127", VipHandlers::banks);
        SalesServer.register("points-01", VipHandlers::pointsOrders);
        SalesServer.register("PLNS-02", VipHandlers::pointsShare);
        SalesServer.registerPaths(VipHandlers::pointsOrdersPage);
        SalesServer.register("livenew-125", VipHandlers::bankInfo);
        SalesServer.register("livenew-126", VipHandlers::saveBank);
        SalesServer.register("livenew-131", VipHandlers::sendBankChangeCode);
        SalesServer.register("livenew-132", VipHandlers::checkBankChangeCode);
        SalesServer.register("livenew-112", VipHandlers::contractForm);
        SalesServer.register("livenew-113", VipHandlers::signContract);
        for (String path : PAY_CHECKS) {
            SalesServer.register(path, VipHandlers::payCheck);
        }
    }

    /* ===== redeem codes ===== */

    static JsonObject redeemCode(Request r) {
        String userId = r.userId();
        JsonObject user = r.store.userById(userId);
        if (user == null) {
            return Request.notSignedIn();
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
            p.addProperty("paytime", TeamHandlers.now());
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

    /**
     * livenew-151 (DialogManager.showGiftDetailDialog, "查看详情" of a gift card in MyCouponActivity):
     * the purchases paid with the caller's gift card giftid (LiveNew136Info.recordlist of
     * GiftRecord: its "giftUses" rows, latest first, with the course room's title), paged.
     */
    static JsonObject giftCardUses(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String giftId = r.str("giftid");
        boolean mine = r.store.rows("giftcards", "userid", r.userId()).stream()
                .anyMatch(g -> giftId.equals(Store.text(g, "giftid")));
        if (!mine) {
            return Request.fail("1", "礼品卡不存在");
        }
        List<JsonObject> uses = r.store.rows("giftUses", "giftid", giftId);
        uses.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
        JsonArray list = new JsonArray();
        for (JsonObject u : Store.page(uses, r.num("pagenum", 0))) {
            JsonObject room = checkoutCourse(r.store, Store.text(u, "courseroomid"));
            JsonObject item = new JsonObject();
            for (String f : new String[]{"usedmoney", "unusedmoney", "createtime", "refundtime", "isrefund"}) {
                item.addProperty(f, Store.text(u, f));
            }
            item.addProperty("courseroomtitle", Store.text(room, "title"));
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("recordlist", list);
        return reply;
    }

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
        for (JsonObject c : Store.page(mine, r.num("pagenum", 0))) {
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

    static JsonObject usableCoupons(Request r) {
        String qtype = r.str("qtype");
        String product = "C".equals(qtype) ? r.str("courseid") : "X".equals(qtype) ? r.str("seriesid")
                : "L".equals(qtype) ? r.str("liveid") : "";
        if (product.isEmpty()) {
            return Request.fail("1", "参数错误");
        }
        JsonObject course = "C".equals(qtype) ? checkoutCourse(r.store, product) : null;
        String courseId = course == null ? product : Store.text(course, "courseid");
        JsonArray list = new JsonArray();
        for (JsonObject c : r.store.rows("coupons", "userid", r.userId())) {
            String type = Store.text(c, "type").isEmpty() ? "1" : Store.text(c, "type");
            String scope = Store.text(c, "productid");
            if (!"L1".equals(couponState(c)) || type.matches("2[0-9]") || !(scope.isEmpty() || scope.equals(product) || scope.equals(courseId))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("codeid", Store.text(c, "couponid"));
            item.addProperty("type", type);
            item.addProperty("title", Store.text(c, "title"));
            item.addProperty("price", Store.text(c, "amount"));
            item.addProperty("discount", Store.text(c, "discount"));
            item.addProperty("expiredate", Store.text(c, "expiredate"));
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("usablelist", list);
        return reply;
    }

    /** The course the checkout sheets send under "courseid": its course room id (a room's course, or a room of video lessons). */
    static JsonObject checkoutCourse(Store store, String roomId) {
        JsonObject course = roomId.isEmpty() ? null : store.find("courses", "courseroomid", roomId);
        return course != null || roomId.isEmpty() ? course : store.find("courseRooms", "courseroomid", roomId);
    }

    static JsonObject usableGiftCards(Request r) {
        if (checkoutCourse(r.store, r.str("courseid")) == null) {
            return Request.fail("1", "课程不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : r.store.rows("giftcards", "userid", r.userId())) {
            if ("L1".equals(couponState(g))) {
                JsonObject item = new JsonObject();
                for (String f : new String[]{"giftid", "unusedmoney", "failtime", "title"}) {
                    item.addProperty(f, Store.text(g, f));
                }
                list.add(item);
            }
        }
        JsonObject reply = Request.ok();
        reply.add("giftlist", list);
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
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
        return wxPay(reply, orderId);
    }

    /** An unpaid order's answer: isfree "N" and the fields the app hands to the WeChat SDK's PayReq (a stand-in: nothing here signs or pays). */
    static JsonObject wxPay(JsonObject reply, String orderId) {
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

    /* ===== VIP centre and trial courses ===== */

    static JsonObject vipCentre(Request r) {
        JsonObject user = r.store.userById(r.userId());
        JsonObject page = r.store.object("vipCentre");
        JsonObject reply = Request.ok();
        boolean vip = HomeHandlers.isVip(user);
        boolean trial = user != null && r.store.find("vipTrials", "userid", r.userId()) != null;
        reply.addProperty("username", Store.text(user, "username"));
        reply.addProperty("headurl", Store.text(user, "headurl"));
        reply.addProperty("vipGrade", vip ? "01" : "00");
        reply.addProperty("ifTopVip", vip ? "Y" : "N");
        reply.addProperty("ifTestTopVip", "N");
        reply.addProperty("ifCanTestTopVip", "N");
        reply.addProperty("istestVip", trial);
        if (vip) {
            reply.addProperty("failuretime", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
                    .format(new java.util.Date(Long.parseLong(Store.text(user, "vipendtime").isEmpty() ? "0"
                            : Store.text(user, "vipendtime")))) + "到期");
        }
        for (String list : new String[]{"notVipClassPicList", "knowledgelist", "couponlist"}) {
            reply.add(list, page != null && page.has(list) ? page.get(list) : new JsonArray());
        }
        return reply;
    }

    static JsonObject choiceCourses(Request r) {
        JsonArray list = new JsonArray();
        List<JsonObject> courses = new ArrayList<>();
        for (JsonObject c : r.store.rows("vipChoiceCourses", "groupId", r.str("groupId"))) {
            JsonObject course = r.store.find("courses", "id", Store.text(c, "courseid"));
            if (course != null) {
                JsonObject item = course.deepCopy();
                item.addProperty("vipchoice", "Y");
                item.addProperty("isherald", Store.text(c, "isherald"));
                item.addProperty("ifbuy", hasPurchase(r.store, r.userId(), Store.text(course, "id")) ? "Y" : "N");
                courses.add(item);
            }
        }
        courses.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
        courses.forEach(list::add);
        JsonObject reply = Request.ok();
        reply.add("classList", list);
        return reply;
    }

    static boolean hasPurchase(Store store, String userId, String courseId) {
        for (JsonObject p : store.rows("purchases", "userid", userId)) {
            if (courseId.equals(Store.text(p, "courseid"))) {
                return true;
            }
        }
        return false;
    }

    static JsonObject pickTrialCourses(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.find("vipTrials", "userid", userId) == null) {
            return Request.fail("1", "仅体验会员可领取");
        }
        for (JsonObject p : r.store.rows("purchases", "userid", userId)) {
            if ("viptrial".equals(Store.text(p, "kind"))) {
                return Request.fail("1", "您已领取过体验课程");
            }
        }
        JsonArray ids = r.option.has("courseroomidlist") && r.option.get("courseroomidlist").isJsonArray()
                ? r.option.getAsJsonArray("courseroomidlist") : new JsonArray();
        if (ids.size() > 2) {
            return Request.fail("1", "最多只能选择2节课免费听");
        }
        for (int i = 0; i < ids.size(); i++) {
            if (r.store.find("vipChoiceCourses", "courseid", ids.get(i).getAsString()) == null) {
                return Request.fail("1", "课程不可选");
            }
        }
        for (int i = 0; i < ids.size(); i++) {
            JsonObject p = new JsonObject();
            p.addProperty("userid", userId);
            p.addProperty("orderid", "");
            p.addProperty("courseid", ids.get(i).getAsString());
            p.addProperty("kind", "viptrial");
            p.addProperty("paymoney", "0");
            p.addProperty("paytime", TeamHandlers.now());
            r.store.insert("purchases", p);
        }
        return Request.ok();
    }

    /* ===== wallet and withdrawals ===== */

    static java.math.BigDecimal money(JsonObject row, String field) {
        String v = Store.text(row, field);
        return v.isEmpty() ? java.math.BigDecimal.ZERO : new java.math.BigDecimal(v);
    }

    static String text(java.math.BigDecimal v) {
        return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** The user's row of "wallets"; a user who has none yet has an empty one (nothing earned); null for no user. */
    static JsonObject walletOf(Request r) {
        JsonObject w = r.store.find("wallets", "userid", r.userId());
        return w != null || r.store.userById(r.userId()) == null ? w : new JsonObject();
    }

    static JsonObject wallet(Request r) {
        JsonObject w = walletOf(r);
        if (w == null) {
            return Request.notSignedIn();
        }
        JsonObject reply = Request.ok();
        reply.addProperty("allincome", text(money(w, "allincome")));
        reply.addProperty("settleamount", text(money(w, "settleamount")));
        reply.addProperty("withdrawal", text(money(w, "withdrawn")));
        return reply;
    }

    static JsonObject pendingEarnings(Request r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject e : r.store.rows("walletEarnings", "userid", r.userId())) {
            if ("all".equals(r.str("type")) || r.str("type").equals(Store.text(e, "listtype"))) {
                JsonObject item = e.deepCopy();
                item.remove("userid");
                mine.add(item);
            }
        }
        JsonArray list = new JsonArray();
        Store.page(mine, r.num("pagenum", 0)).forEach(list::add);
        JsonObject reply = Request.ok();
        reply.add("showlist", list);
        return reply;
    }

    /** The sales of the user's course courseid; only the unsettled ones when wait. */
    static List<JsonObject> sales(Request r) {
        boolean wait = "Y".equals(r.str("iswait"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sale : r.store.rows("walletSales", "userid", r.userId())) {
            if (r.str("courseid").equals(Store.text(sale, "courseid")) && (!wait || !"Y".equals(Store.text(sale, "settled")))) {
                out.add(sale);
            }
        }
        return out;
    }

    static JsonObject earningDetail(Request r) {
        int buys = 0;
        int shangs = 0;
        java.math.BigDecimal buyMoney = java.math.BigDecimal.ZERO;
        java.math.BigDecimal shangMoney = java.math.BigDecimal.ZERO;
        for (JsonObject sale : sales(r)) {
            if ("shang".equals(Store.text(sale, "type"))) {
                shangs++;
                shangMoney = shangMoney.add(money(sale, "money"));
            } else {
                buys++;
                buyMoney = buyMoney.add(money(sale, "money"));
            }
        }
        JsonObject reply = Request.ok();
        reply.addProperty("allnum", String.valueOf(buys + shangs));
        reply.addProperty("allmoney", text(buyMoney.add(shangMoney)));
        reply.addProperty("buynum", String.valueOf(buys));
        reply.addProperty("buymoney", text(buyMoney));
        reply.addProperty("shangnum", String.valueOf(shangs));
        reply.addProperty("shangmoney", text(shangMoney));
        reply.add("showlist", new JsonArray());
        return reply;
    }

    static JsonObject earningBuyers(Request r) {
        List<JsonObject> rows = sales(r);
        rows.sort((a, b) -> Store.text(b, "paytime").compareTo(Store.text(a, "paytime")));
        JsonArray list = new JsonArray();
        for (JsonObject sale : Store.page(rows, r.num("pagenum", 0))) {
            JsonObject item = new JsonObject();
            for (String f : new String[]{"username", "headurl", "paytime", "type"}) {
                item.addProperty(f, Store.text(sale, f));
            }
            item.addProperty("money", text(money(sale, "money")));
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("userlist", list);
        return reply;
    }

    /** The user's promotion sales ("walletExtensions") of the promoted item courseid; only the unsettled ones when iswait "Y". */
    static List<JsonObject> extensions(Request r) {
        boolean wait = "Y".equals(r.str("iswait"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : r.store.rows("walletExtensions", "userid", r.userId())) {
            if (r.str("courseid").equals(Store.text(e, "courseid")) && (!wait || !"Y".equals(Store.text(e, "settled")))) {
                out.add(e);
            }
        }
        return out;
    }

    /** livenew-120 (MoneyDetailActivity, pagetype "extension"): the count and sum of the promotion sales. */
    static JsonObject extensionDetail(Request r) {
        java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
        List<JsonObject> rows = extensions(r);
        for (JsonObject e : rows) {
            sum = sum.add(money(e, "extensionmoney"));
        }
        JsonObject reply = Request.ok();
        reply.addProperty("allnum", String.valueOf(rows.size()));
        reply.addProperty("allmoney", text(sum));
        reply.add("showlist", new JsonArray());
        return reply;
    }

    /** livenew-121: the buyers of the promotion sales (MoneyUser), newest first. */
    static JsonObject extensionBuyers(Request r) {
        List<JsonObject> rows = extensions(r);
        rows.sort((a, b) -> Store.text(b, "paytime").compareTo(Store.text(a, "paytime")));
        JsonArray list = new JsonArray();
        for (JsonObject e : Store.page(rows, r.num("pagenum", 0))) {
            JsonObject item = new JsonObject();
            for (String f : new String[]{"username", "headurl", "paytime", "percentage"}) {
                item.addProperty(f, Store.text(e, f));
            }
            item.addProperty("price", text(money(e, "price")));
            item.addProperty("extensionmoney", text(money(e, "extensionmoney")));
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("userlist", list);
        return reply;
    }

    /**
     * The user's earnings of a kind (ProfitBean rows): "course" one row a course sold
     * ("walletSales"), "extension" one row a promoted item ("walletExtensions"), "activity" the
     * activity rewards ("walletActivities"); "all" every row.
     */
    static List<JsonObject> profitRows(Request r, String type) {
        List<JsonObject> out = new ArrayList<>();
        java.util.Map<String, JsonObject> byKey = new java.util.LinkedHashMap<>();
        if ("all".equals(type) || "course".equals(type)) {
            for (JsonObject sale : r.store.rows("walletSales", "userid", r.userId())) {
                String id = Store.text(sale, "courseid");
                JsonObject row = byKey.computeIfAbsent("c" + id, k -> {
                    JsonObject p = new JsonObject();
                    p.addProperty("listtype", "course");
                    p.addProperty("type", "3");
                    p.addProperty("courseid", id);
                    p.addProperty("title", Store.text(r.store.find("courses", "courseroomid", id), "title"));
                    p.addProperty("isguest", "N");
                    return p;
                });
                String kind = "shang".equals(Store.text(sale, "type")) ? "shang" : "buy";
                row.addProperty(kind + "num", String.valueOf(Store.toLong(row, kind + "num") + 1));
                row.addProperty(kind + "money", text(money(row, kind + "money").add(money(sale, "money"))));
                row.addProperty("allmoney", text(money(row, "allmoney").add(money(sale, "money"))));
                row.addProperty("allnum", String.valueOf(Store.toLong(row, "allnum") + 1));
                if (Store.text(sale, "paytime").compareTo(Store.text(row, "paytime")) > 0) {
                    row.addProperty("paytime", Store.text(sale, "paytime"));
                }
            }
        }
        if ("all".equals(type) || "extension".equals(type)) {
            for (JsonObject e : r.store.rows("walletExtensions", "userid", r.userId())) {
                JsonObject row = byKey.computeIfAbsent("e" + Store.text(e, "courseid"), k -> {
                    JsonObject p = new JsonObject();
                    p.addProperty("listtype", "extension");
                    p.addProperty("type", "0");
                    p.addProperty("courseid", Store.text(e, "courseid"));
                    p.addProperty("title", Store.text(e, "title"));
                    return p;
                });
                row.addProperty("allmoney", text(money(row, "allmoney").add(money(e, "extensionmoney"))));
                row.addProperty("allnum", String.valueOf(Store.toLong(row, "allnum") + 1));
                if (Store.text(e, "paytime").compareTo(Store.text(row, "paytime")) > 0) {
                    row.addProperty("paytime", Store.text(e, "paytime"));
                }
            }
        }
        out.addAll(byKey.values());
        if ("all".equals(type) || "activity".equals(type)) {
            for (JsonObject a : r.store.rows("walletActivities", "userid", r.userId())) {
                JsonObject p = new JsonObject();
                p.addProperty("listtype", "activity");
                p.addProperty("type", "");
                p.addProperty("title", Store.text(a, "title"));
                p.addProperty("paytime", Store.text(a, "paytime"));
                p.addProperty("allmoney", text(money(a, "money")));
                out.add(p);
            }
        }
        return out;
    }

    /** livenew-122 (WalletFragment of TotalProfitActivity, {userid, type}): allmoney, the sum of the earnings of the kind. */
    static JsonObject totalProfit(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
        for (JsonObject p : profitRows(r, r.str("type"))) {
            sum = sum.add(money(p, "allmoney"));
        }
        JsonObject reply = Request.ok();
        reply.addProperty("allmoney", text(sum));
        return reply;
    }

    /** livenew-123 ({userid, type, pagenum, orderby new|buynum}): showlist, the earnings of the kind, latest (or most bought) first. */
    static JsonObject profits(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> rows = profitRows(r, r.str("type"));
        if ("buynum".equals(r.str("orderby"))) {
            rows.sort((a, b) -> Long.compare(Store.toLong(b, "buynum"), Store.toLong(a, "buynum")));
        } else {
            rows.sort((a, b) -> Store.text(b, "paytime").compareTo(Store.text(a, "paytime")));
        }
        JsonArray list = new JsonArray();
        Store.page(rows, r.num("pagenum", 0)).forEach(list::add);
        JsonObject reply = Request.ok();
        reply.add("showlist", list);
        return reply;
    }

    /** The user's withdrawals made in the month time ("yyyy-MM"; every one when empty), newest first. */
    static List<JsonObject> withdrawals(Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : r.store.rows("withdrawals", "userid", r.userId())) {
            if (Store.text(w, "time").startsWith(r.str("time"))) {
                out.add(w);
            }
        }
        out.sort((a, b) -> Store.text(b, "time").compareTo(Store.text(a, "time")));
        return out;
    }

    /** livenew-128 (WithdrawaledActivity, {userid, time}): allmoney, the sum paid out ("Y") in that time. */
    static JsonObject withdrawnTotal(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
        for (JsonObject w : withdrawals(r)) {
            if ("Y".equals(Store.text(w, "state"))) {
                sum = sum.add(money(w, "amount"));
            }
        }
        JsonObject reply = Request.ok();
        reply.addProperty("allmoney", text(sum));
        return reply;
    }

    /** livenew-129 ({userid, time, pagenum}): drawlist (WithDrawaledBean) of the withdrawals with their state and card. */
    static JsonObject withdrawnList(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonArray list = new JsonArray();
        for (JsonObject w : Store.page(withdrawals(r), r.num("pagenum", 0))) {
            String card = Store.text(w, "bankcardno");
            JsonObject item = new JsonObject();
            item.addProperty("money", text(money(w, "amount")));
            item.addProperty("createtime", Store.text(w, "time"));
            item.addProperty("status", Store.text(w, "state"));
            item.addProperty("accountfrom", Store.text(w, "bankname"));
            item.addProperty("account", card.length() > 4 ? "尾号" + card.substring(card.length() - 4) : card);
            item.addProperty("reason", Store.text(w, "reason"));
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("drawlist", list);
        return reply;
    }

    static JsonObject pendingWithdrawal(Store store, String userId) {
        for (JsonObject w : store.rows("withdrawals", "userid", userId)) {
            if ("IN".equals(Store.text(w, "state"))) {
                return w;
            }
        }
        return null;
    }

    static JsonObject withdrawState(Request r) {
        JsonObject w = walletOf(r);
        JsonObject user = r.store.userById(r.userId());
        if (w == null || user == null) {
            return Request.notSignedIn();
        }
        JsonObject reply = Request.ok();
        reply.addProperty("withdrawal", text(money(w, "settleamount")));
        reply.addProperty("mobile", Store.text(user, "mobile"));
        // no card bound: the card fields are sent as null
        for (String f : new String[]{"bankcardno", "bankname"}) {
            reply.addProperty(f, Store.text(w, f).isEmpty() ? SalesServer.NULL : Store.text(w, f));
        }
        reply.addProperty("signstatus", Store.text(w, "signstatus"));
        reply.addProperty("withdrawalurl", Store.text(w, "withdrawalurl"));
        reply.addProperty("settlestatus", Store.text(w, "settlestatus"));
        reply.addProperty("hascashin", pendingWithdrawal(r.store, r.userId()) != null ? "Y" : "N");
        return reply;
    }

    static JsonObject withdraw(Request r) {
        String userId = r.userId();
        JsonObject w = r.store.find("wallets", "userid", userId);
        JsonObject user = r.store.userById(userId);
        if (w == null || user == null) {
            return Request.notSignedIn();
        }
        if (!"Y".equals(Store.text(w, "signstatus")) || Store.text(w, "bankcardno").isEmpty()) {
            return Request.fail("1", "提现需进行电子签约并绑定银行卡，才可进行提现");
        }
        if (pendingWithdrawal(r.store, userId) != null) {
            return Request.fail("1", "提现申请中");
        }
        java.math.BigDecimal amount;
        try {
            amount = new java.math.BigDecimal(r.str("amount").trim());
        } catch (NumberFormatException e) {
            return Request.fail("1", "请输入提现金额");
        }
        if (amount.compareTo(new java.math.BigDecimal(5)) < 0) {
            return Request.fail("1", "每笔提现金额需大于5元才可提现");
        }
        java.math.BigDecimal left = money(w, "settleamount");
        if (amount.compareTo(left) > 0) {
            return Request.fail("1", "金额不足提现");
        }
        if (!r.str("mobile").equals(Store.text(user, "mobile")) || !r.store.useSmsCode(r.str("mobile"), r.str("checkcode"))) {
            return Request.fail("1", "验证码错误");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userid", userId);
        row.addProperty("amount", text(amount));
        row.addProperty("bankcardno", Store.text(w, "bankcardno"));
        row.addProperty("bankname", Store.text(w, "bankname"));
        row.addProperty("state", "IN");
        row.addProperty("time", TeamHandlers.now());
        r.store.insert("withdrawals", row);
        JsonObject fields = new JsonObject();
        fields.addProperty("settleamount", text(left.subtract(amount)));
        r.store.update("wallets", "userid", userId, fields);
        return Request.ok();
    }

    /* ===== electronic contract ===== */

    static JsonObject contractForm(Request r) {
        JsonObject user = r.store.userById(r.userId());
        JsonObject w = r.store.find("wallets", "userid", r.userId());
        if (user == null || w == null) {
            return Request.notSignedIn();
        }
        List<JsonObject> signed = r.store.rows("contracts", "userid", r.userId());
        String name = Store.text(user, "realname");
        String id = Store.text(user, "idcardcode");
        if (!signed.isEmpty()) {
            name = Store.text(signed.get(signed.size() - 1), "name");
            id = Store.text(signed.get(signed.size() - 1), "certificateno");
        }
        String state = Store.text(w, "signstatus");
        JsonObject reply = Request.ok();
        reply.addProperty("signstatus", "Y".equals(state) ? "1" : "IN".equals(state) ? "0" : "N".equals(state) ? "2" : "-1");
        reply.addProperty("name", name);
        reply.addProperty("certificateno", id.length() > 10 ? id.substring(0, 6) + "********" + id.substring(id.length() - 4) : id);
        return reply;
    }

    static JsonObject signContract(Request r) {
        String userId = r.userId();
        JsonObject w = r.store.find("wallets", "userid", userId);
        if (!r.signedIn() || w == null) {
            return Request.notSignedIn();
        }
        String state = Store.text(w, "signstatus");
        if ("IN".equals(state) || "Y".equals(state)) {
            return Request.fail("1", "IN".equals(state) ? "电子签约审核中" : "您已完成电子签约");
        }
        String name = r.str("name").trim();
        String id = r.str("certificateno").trim();
        if (name.isEmpty() || !id.matches("\\d{17}[0-9Xx]|\\d{15}")) {
            return Request.fail("1", "请输入正确的姓名和身份证号");
        }
        for (String photo : new String[]{"certificateimage", "certificateimagebackground"}) {
            String url = r.str(photo);
            String prefix = SalesServer.baseUrl() + "/files/";
            if (!url.startsWith(prefix) || r.store.find("uploads", "key", url.substring(prefix.length())) == null) {
                return Request.fail("1", "请上传身份证照片");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("userid", userId);
        row.addProperty("name", name);
        row.addProperty("certificateno", id);
        row.addProperty("certificateimage", r.str("certificateimage"));
        row.addProperty("certificateimagebackground", r.str("certificateimagebackground"));
        row.addProperty("time", String.valueOf(System.currentTimeMillis()));
        r.store.insert("contracts", row);
        JsonObject fields = new JsonObject();
        fields.addProperty("signstatus", "IN");
        r.store.update("wallets", "userid", userId, fields);
        return Request.ok();
    }

    /* ===== lecturer grade ===== */

    static JsonObject gradeWarning(Request r) {
        JsonObject user = r.store.userById(r.userId());
        JsonObject grade = r.store.find("lecturerGrades", "userid", r.userId());
        if (user == null || grade == null) {
            return Request.fail("1", "您还不是讲师");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("headurl", Store.text(user, "headurl"));
        for (String f : new String[]{"nowgradetitle", "checktime", "speed", "isfamous", "gradeurl"}) {
            reply.addProperty(f, Store.text(grade, f));
        }
        for (String f : new String[]{"keep", "up", "livedata"}) {
            reply.add(f, grade.get(f));
        }
        return reply;
    }

    /* ===== classroom tests ===== */

    static JsonObject myAnswer(Store store, String userId, String testId) {
        for (JsonObject a : store.rows("classroomAnswers", "userid", userId)) {
            if (testId.equals(Store.text(a, "testid"))) {
                return a;
            }
        }
        return null;
    }

    static JsonObject classroomTest(Request r) {
        List<JsonObject> questions = r.store.rows("classroomTests", "courseid", r.str("courseid"));
        if (questions.isEmpty()) {
            return Request.fail("1", "本课暂无课堂测试");
        }
        JsonArray list = new JsonArray();
        int done = 0;
        for (JsonObject q : questions) {
            JsonObject item = q.deepCopy();
            item.remove("courseid");
            JsonObject mine = myAnswer(r.store, r.userId(), Store.text(q, "testid"));
            item.addProperty("isanswer", mine != null ? "Y" : "N");
            item.addProperty("useranswer", mine != null ? Store.text(mine, "myanswer") : "");
            if (mine != null) {
                done++;
            }
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("questionlist", list);
        reply.addProperty("questionnum", String.valueOf(questions.size()));
        reply.addProperty("currentfinish", String.valueOf(done));
        return reply;
    }

    static JsonObject classroomAnswer(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject q = r.store.find("classroomTests", "testid", r.str("testid"));
        if (q == null) {
            return Request.fail("1", "题目不存在");
        }
        if (!r.str("myanswer").matches("[A-D]")) {
            return Request.fail("1", "请选择答案");
        }
        if (myAnswer(r.store, userId, r.str("testid")) != null) {
            return Request.fail("1", "本题已作答");
        }
        JsonObject a = new JsonObject();
        a.addProperty("userid", userId);
        a.addProperty("courseid", Store.text(q, "courseid"));
        a.addProperty("testid", r.str("testid"));
        a.addProperty("myanswer", r.str("myanswer"));
        a.addProperty("right", Store.text(q, "trueanswer").equals(r.str("myanswer")) ? "Y" : "N");
        r.store.insert("classroomAnswers", a);
        return Request.ok();
    }

    /** Right answers of userId in the course, or -1 when not every question is answered. */
    static int rightAnswers(Store store, String userId, List<JsonObject> questions) {
        int right = 0;
        for (JsonObject q : questions) {
            JsonObject a = myAnswer(store, userId, Store.text(q, "testid"));
            if (a == null) {
                return -1;
            }
            if ("Y".equals(Store.text(a, "right"))) {
                right++;
            }
        }
        return right;
    }

    static JsonObject classroomResult(Request r) {
        List<JsonObject> questions = r.store.rows("classroomTests", "courseid", r.str("courseid"));
        int mine = rightAnswers(r.store, r.userId(), questions);
        if (questions.isEmpty() || mine < 0) {
            return Request.fail("1", "请先完成全部题目");
        }
        java.util.Set<String> users = new java.util.HashSet<>();
        for (JsonObject a : r.store.rows("classroomAnswers", "courseid", r.str("courseid"))) {
            users.add(Store.text(a, "userid"));
        }
        int rank = 1;
        for (String u : users) {
            if (rightAnswers(r.store, u, questions) > mine) {
                rank++;
            }
        }
        JsonObject reply = Request.ok();
        reply.addProperty("correctrate", Math.round(100.0 * mine / questions.size()) + "%");
        reply.addProperty("ranking", String.valueOf(rank));
        return reply;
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
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
        String type = r.str("areaType");
        JsonArray levels = new JsonArray();
        for (JsonObject l : r.store.rows("qualifyLevels", "areaId", Store.text(area, "areaId"))) {
            if (!type.isEmpty() && !"0".equals(type) && !type.equals(Store.text(l, "areaType"))) {
                continue;
            }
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

    static JsonObject qualifyLesson(Request r) {
        JsonObject lesson = r.store.find("qualifyLessons", "courseId", r.str("courseId"));
        if (lesson == null) {
            return Request.fail("1", "课程不存在");
        }
        if (!hasQualifyRights(r.store, r.userId(), Store.text(lesson, "levelId"))) {
            return Request.fail("1", "请先购买该认证培训");
        }
        boolean passed = false;
        for (JsonObject res : r.store.rows("qualifyResults", "userid", r.userId())) {
            passed |= Store.text(lesson, "courseId").equals(Store.text(res, "courseId")) && "Y".equals(Store.text(res, "passed"));
        }
        JsonObject model = lesson.deepCopy();
        model.remove("pptList");
        model.addProperty("ifGotScore", passed ? "Y" : "N");
        JsonObject data = new JsonObject();
        data.add("trainCourseModel", model);
        data.add("trainCoursePptList", lesson.has("pptList") ? lesson.get("pptList") : new JsonArray());
        JsonObject reply = Request.ok();
        reply.add("data", data);
        return reply;
    }

    static JsonObject certificate(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        String id = Store.text(user, "idcardcode");
        if (id.isEmpty()) {
            return Request.fail("1", "请先完成实名认证");
        }
        String areaId = Store.text(user, "qualifyarea");
        JsonObject area = r.store.find("qualifyAreas", "areaId", areaId.isEmpty() ? "1" : areaId);
        JsonObject data = new JsonObject();
        data.addProperty("userName", Store.text(user, "realname"));
        data.addProperty("licenseNum", Store.text(user, "licensenum"));
        data.addProperty("idType", "身份证");
        data.addProperty("idCard", id.length() > 10 ? id.substring(0, 6) + "********" + id.substring(id.length() - 4) : id);
        data.addProperty("area", Store.text(area, "areaName"));
        data.addProperty("company", Store.text(user, "compname"));
        JsonObject reply = Request.ok();
        reply.add("data", data);
        return reply;
    }

    static JsonObject qualifyAuthState(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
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

    /* ===== bank card ===== */

    static JsonObject banks(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject b : r.store.rows("banks")) {
            list.add(b);
        }
        JsonObject reply = Request.ok();
        reply.add("banklist", list);
        return reply;
    }

    static JsonObject bankInfo(Request r) {
        JsonObject w = r.store.find("wallets", "userid", r.userId());
        JsonObject user = r.store.userById(r.userId());
        if (w == null || user == null) {
            return Request.notSignedIn();
        }
        JsonObject reply = Request.ok();
        reply.addProperty("realname", Store.text(user, "realname"));
        reply.addProperty("idcardcode", Store.text(user, "idcardcode"));
        // no card saved: the card fields are sent as null
        for (String f : new String[]{"bankcardno", "bankid", "bankname", "province", "city", "subbranch"}) {
            reply.addProperty(f, Store.text(w, f).isEmpty() ? SalesServer.NULL : Store.text(w, f));
        }
        JsonObject bank = r.store.find("banks", "bankid", Store.text(w, "bankid"));
        reply.addProperty("bankimg", bank == null ? "" : Store.text(bank, "bankimg"));
        reply.addProperty("hassavedbank", Store.text(w, "bankcardno").isEmpty() ? "N" : "Y");
        reply.addProperty("hascashin", pendingWithdrawal(r.store, r.userId()) == null ? "N" : "Y");
        return reply;
    }

    static JsonObject saveBank(Request r) {
        String userId = r.userId();
        JsonObject w = r.store.find("wallets", "userid", userId);
        if (w == null) {
            return Request.notSignedIn();
        }
        String card = r.str("bankcardno").replace(" ", "");
        if (!luhn(card)) {
            return Request.fail("1", "请输入正确的银行卡号");
        }
        JsonObject bank = r.store.find("banks", "bankid", r.str("bankid"));
        if (bank == null) {
            return Request.fail("1", "请选择开户行");
        }
        String name = "011".equals(r.str("bankid")) ? r.str("bankname").trim() : Store.text(bank, "bankname");
        if (name.isEmpty()) {
            return Request.fail("1", "请输入银行名称");
        }
        if (r.str("province").isEmpty()) {
            return Request.fail("1", "请选择开户地址");
        }
        if (pendingWithdrawal(r.store, userId) != null) {
            return Request.fail("1", "存在审核中的提现申请，无法更换");
        }
        if (!Store.text(w, "bankcardno").isEmpty() && !"Y".equals(Store.text(w, "bankchangeok"))) {
            return Request.fail("1", "请先验证手机号");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("bankcardno", card);
        fields.addProperty("bankid", r.str("bankid"));
        fields.addProperty("bankname", name);
        fields.addProperty("province", r.str("province"));
        fields.addProperty("city", r.str("city"));
        fields.addProperty("subbranch", r.str("subbranch"));
        fields.addProperty("bankchangeok", "N");
        r.store.update("wallets", "userid", userId, fields);
        return Request.ok();
    }

    static boolean luhn(String card) {
        if (!card.matches("[0-9]{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    static JsonObject sendBankChangeCode(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        if (!r.str("mobile").trim().equals(Store.text(user, "mobile"))) {
            return Request.fail("1", "请使用绑定的手机号");
        }
        r.store.putSmsCode(Store.text(user, "mobile"), String.format("%06d", new java.util.Random().nextInt(1000000)));
        JsonObject reply = Request.ok();
        reply.addProperty("msg", "验证码已发送");
        return reply;
    }

    static JsonObject checkBankChangeCode(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null || r.store.find("wallets", "userid", r.userId()) == null) {
            return Request.notSignedIn();
        }
        if (!r.store.useSmsCode(Store.text(user, "mobile"), r.str("checkcode").trim())) {
            return Request.fail("1", "验证码错误");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("bankchangeok", "Y");
        r.store.update("wallets", "userid", r.userId(), fields);
        return Request.ok();
    }

    /* ===== points mall orders ===== */

    static JsonObject pointsOrders(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String keyword = r.str("keyword").trim();
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> mine = r.store.rows("pointsOrders", "userid", r.userId());
        for (int i = mine.size() - 1; i >= 0; i--) {
            if (Store.text(mine.get(i), "itemname").contains(keyword)) {
                mine.get(i).remove("userid");
                found.add(mine.get(i));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : Store.page(found, r.num("pagenum", 0))) {
            list.add(o);
        }
        JsonObject reply = Request.ok();
        reply.add("pointsOrderList", list);
        return reply;
    }

    /** PLNS-02 (PointsActivity, the share sheet of the points page: {userid, planid, issuccess Y|N}): the share is recorded ("pointsShares"). */
    static JsonObject pointsShare(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (!"Y".equals(r.str("issuccess")) && !"N".equals(r.str("issuccess"))) {
            return Request.fail("1", "参数错误");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userid", r.userId());
        row.addProperty("planid", r.str("planid"));
        row.addProperty("issuccess", r.str("issuccess"));
        row.addProperty("time", TeamHandlers.now());
        r.store.insert("pointsShares", row);
        return Request.ok();
    }

    /** GET /web/points/myorder.do: the orders page of the user the link names. */
    static SalesServer.Reply pointsOrdersPage(String method, String path, String query,
                                              java.util.Map<String, String> headers, byte[] body, Store store) {
        if (!"GET".equals(method) || !"/web/points/myorder.do".equals(path.replaceAll("/+", "/"))) {
            return null;
        }
        String userId = "";
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("userId=")) {
                userId = Crypto.decrypt(Crypto.Kind.CIPHER, pair.substring(7));
            }
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>我的订单</title></head><body>");
        if (userId == null || store.userById(userId) == null) {
            html.append("<p>请先登录</p>");
        } else {
            html.append("<ul>");
            List<JsonObject> mine = store.rows("pointsOrders", "userid", userId);
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonObject o = mine.get(i);
                html.append("<li>").append(Store.text(o, "itemname")).append(" ").append(Store.text(o, "costpoints"))
                        .append("金币 ").append(Store.text(o, "paytime")).append("</li>");
            }
            html.append("</ul>");
        }
        html.append("</body></html>");
        return new SalesServer.Reply(200, "text/html; charset=utf-8",
                html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
