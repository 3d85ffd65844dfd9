// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The Me tab's profile editing (UserInfoActivity): the profile shown for editing (uc-06,
 * PSN02Info), the save (uc-07, UserRequestModel: a nickname, when sent, is required and at most
 * {@value #MAX_NAME} characters; the other fields are kept as sent) and the chat-name update the
 * app sends after a save through postSnut (code "snut": {userId, userName}, kept as the user's
 * "imname"). What is saved shows on the Me tab through liveVideo-08 (HomeHandlers.meProfile),
 * which reads the same "users" row.
 * <p>
 * Fans and follows (AttentionAndFansActivity, AttentionAndFansAdapter): a follow is a "qaFollows"
 * row (userid, careuserid). qar-20 lists the people the user follows, qar-21 the user's fans
 * (attentionlist rows: careuserid = the other user, username, headurl, sign, isauthentication,
 * isattention = whether the user follows them), {@value #PAGE} a page by pagenum; qar-17
 * ({userid, careuserid, isattention Y|N}) sets the follow (no self-follow, no unknown user).
 * <p>
 * Growth detail (GrowthDetailActivity, GrowthInfo): usergrow-04 gives the user's growth score
 * (allScore, the "growth" of the users row) and the "growthRecords" rows that earned it
 * (userGrowScoreDetails: source, score, createtime), newest first, {@value #PAGE} a page.
 * <p>
 * Study ranking (StudyRankActivity, StudyRankInfo): livenew-162 {userid, type "week"|"all"} sums
 * each user's listening time (the "listens" rows' listentime, seconds; for "week" only rows whose
 * lastlistentime lies in the last {@value #WEEK_DAYS} days) into hours, highest first: ranklist
 * (userid, username, headurl, time, sort) and the caller's own rankmodel (sort "" when not ranked).
 * <p>
 * Growth level (GrowthLevelActivity): usergrow-01 gives userGrowRank (rank = the highest "ranks"
 * row whose minscore the user's growth reaches, as the Me tab's liveVideo-08 ranks; basispoints =
 * the growth); usergrow-02 {rank} the rights of that level (userGrowPrerogative: the
 * "growthRights" rows of the rank, iflock "Y" while the user's own rank is below it, ifreceive "Y"
 * once received); usergrow-03 receives a right with a button (see receiveRight).
 * <p>
 * Collections, course tab (MyCollectionNewActivity, LiveCollFragment, Live68): livenew-68 lists
 * the courses among the user's "collects" rows (kind "course" or "live", as CourseHandlers keeps
 * them), latest first, {@value #PAGE} a page; livenew-70 {userid, courseidlist [{courseid,type}]}
 * removes those course favourites (an empty list is refused).
 * <p>
 * My company (MyCompanyActivity, MyCompanyBean): livenew-144 sums the user's "companyEarnings"
 * rows (userid = the earner, inviteeid, kind "register"|"vip"|"course", money): allmoney,
 * vipmoney, coursemoney (yuan, two decimals), invitenum = the people the user invited (register
 * rows), buynum = how many of them bought (vip or course rows). livenew-145 lists the vip and
 * course rows (title, username = the buyer, showword = the row's item, money, createtime) and
 * livenew-146 the invited people (register rows: headurl, username, weiusername = the row's wxname,
 * masked mobile, createtime), latest first, filtered by type and starttime/endtime, as showlist.
 * <p>
 * Head image (UserInfoActivity via HeadImageUpdater): uc-09 {userId, qnheadUrl = the address of the
 * picture just uploaded} keeps it as the user's "headurl" (shown by liveVideo-08) and answers it
 * as headurl; an empty address is refused.
 * <p>
 * Business card, old screens: CRD-03 (AwardsActivity) keeps the honours on the user's row
 * ("honours"), CRD-06 (AttainmentActivity) the experience text ("attainment").
 */
final class MeHandlers {
    static final int MAX_NAME = 15;
    /** The UserRequestModel fields uc-07 keeps on the user's row. */
    private static final String[] PROFILE_FIELDS = {"describe", "username", "compname", "compcode", "compdes",
            "job", "workingyears", "engagedyear", "province", "city", "birthday", "ifhead", "teamsize",
            "customersource", "insurancefeescale", "receptioncustomernum", "ifmdrt"};

    private MeHandlers() {
    }

    static void register() {
        SalesServer.register("uc-06", MeHandlers::profile);
        SalesServer.register("uc-07", MeHandlers::saveProfile);
        SalesServer.register("uc-09", MeHandlers::saveHeadImage);
        SalesServer.register("snut", MeHandlers::chatName);
        SalesServer.register("user-01", MeHandlers::chatProfile);
        SalesServer.register("qar-20", r -> attentionList(r, true));
        SalesServer.register("qar-21", r -> attentionList(r, false));
        SalesServer.register("qar-17", MeHandlers::follow);
        SalesServer.register("usergrow-04", MeHandlers::growthDetail);
        SalesServer.register("livenew-162", MeHandlers::studyRank);
        SalesServer.register("usergrow-01", MeHandlers::growthRank);
        SalesServer.register("livenew-68", MeHandlers::collectedCourses);
        SalesServer.register("livenew-144", MeHandlers::companySummary);
        SalesServer.register("livenew-70", MeHandlers::removeCollectedCourses);
        SalesServer.register("usergrow-02", MeHandlers::growthRights);
        SalesServer.register("usergrow-03", MeHandlers::receiveRight);
        SalesServer.register("livenew-145", MeHandlers::companyProfits);
        SalesServer.register("livenew-147", MeHandlers::companyDataByMail);
        SalesServer.register("livenew-146", MeHandlers::companyInvites);
        SalesServer.register("CRD-03", MeHandlers::saveHonours);
        SalesServer.register("CRD-06", MeHandlers::saveAttainment);
    }

    /** uc-09: the uploaded picture becomes the user's head image. */
    static JsonObject saveHeadImage(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String url = r.str("qnheadUrl").trim();
        if (url.isEmpty()) {
            return Request.fail("1", "头像地址为空");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("headurl", url);
        r.store.update("users", "userid", userId, fields);
        JsonObject reply = Request.ok();
        reply.addProperty("headurl", url);
        return reply;
    }

    static final int MAX_HONOUR = 40;
    static final int MAX_ATTAINMENT = 1000;

    /** CRD-03 (AwardsActivity): {userid, honour [{honourcode, honourname}]} replaces the user's honours. */
    static JsonObject saveHonours(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonArray honours = new JsonArray();
        if (r.option.has("honour") && r.option.get("honour").isJsonArray()) {
            for (com.google.gson.JsonElement e : r.option.getAsJsonArray("honour")) {
                String name = e.isJsonObject() ? Store.text(e.getAsJsonObject(), "honourname").trim() : "";
                if (name.isEmpty() || name.length() > MAX_HONOUR) {
                    return Request.fail("1", "奖项内容有误");
                }
                JsonObject h = new JsonObject();
                h.addProperty("honourcode", Store.text(e.getAsJsonObject(), "honourcode"));
                h.addProperty("honourname", name);
                honours.add(h);
            }
        }
        JsonObject fields = new JsonObject();
        fields.add("honours", honours);
        r.store.update("users", "userid", userId, fields);
        return Request.ok();
    }

    /** CRD-06 (AttainmentActivity): {userid, attainment} keeps the user's experience text. */
    static JsonObject saveAttainment(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String text = r.str("attainment");
        if (text.length() > MAX_ATTAINMENT) {
            return Request.fail("1", "心得最多" + MAX_ATTAINMENT + "字");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("attainment", text);
        r.store.update("users", "userid", userId, fields);
        return Request.ok();
    }

    /** The user's "companyEarnings" rows, latest first, within starttime..endtime when sent. */
    private static java.util.List<JsonObject> earnings(Request r) {
        String from = r.str("starttime");
        String to = r.str("endtime");
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonObject e : r.store.rows("companyEarnings", "userid", r.userId())) {
            String t = Store.text(e, "createtime");
            if ((from.isEmpty() || t.compareTo(from) >= 0) && (to.isEmpty() || t.compareTo(to + "\uffff") <= 0)) {
                rows.add(e);
            }
        }
        rows.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
        return rows;
    }

    private static JsonObject pageOf(Request r, java.util.List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        int from = Math.max(0, r.num("pagenum", 0)) * PAGE;
        for (int i = from; i < rows.size() && i < from + PAGE; i++) {
            list.add(rows.get(i));
        }
        JsonObject reply = Request.ok();
        reply.add("showlist", list);
        return reply;
    }

    /**
     * livenew-147 (MoreDataActivity): the user's company data of starttime..endtime (empty = no
     * limit, "yyyy-MM-dd") to be mailed to emailaddress; kept as a "companyDataMails" row with the
     * number of earnings rows it covers. A wrong address or range is refused.
     */
    static JsonObject companyDataByMail(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String mail = r.str("emailaddress").trim();
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Request.fail("1", "请输入正确的邮箱地址");
        }
        String from = r.str("starttime");
        String to = r.str("endtime");
        for (String d : new String[]{from, to}) {
            if (!d.isEmpty() && !d.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return Request.fail("1", "日期错误");
            }
        }
        if (!from.isEmpty() && !to.isEmpty() && from.compareTo(to) > 0) {
            return Request.fail("1", "开始时间不能晚于结束时间");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userid", r.userId());
        row.addProperty("emailaddress", mail);
        row.addProperty("starttime", from);
        row.addProperty("endtime", to);
        row.addProperty("rows", earnings(r).size());
        r.store.insert("companyDataMails", row);
        return Request.ok();
    }

    /** livenew-145: the earnings rows; type "0" all, "1" course, "2" VIP (the profit filter's order). */
    static JsonObject companyProfits(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String type = r.str("type").isEmpty() ? "0" : r.str("type");
        if (!type.matches("[012]")) {
            return Request.fail("1", "类型错误");
        }
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonObject e : earnings(r)) {
            String kind = Store.text(e, "kind");
            boolean course = "course".equals(kind);
            if (!(course || "vip".equals(kind)) || ("1".equals(type) && !course) || ("2".equals(type) && course)) {
                continue;
            }
            JsonObject invitee = r.store.userById(Store.text(e, "inviteeid"));
            JsonObject item = new JsonObject();
            item.addProperty("title", course ? "课程收益" : "VIP收益");
            item.addProperty("username", invitee == null ? "" : Store.text(invitee, "username"));
            item.addProperty("showword", Store.text(e, "item"));
            item.addProperty("money", Store.text(e, "money"));
            item.addProperty("createtime", Store.text(e, "createtime"));
            rows.add(item);
        }
        return pageOf(r, rows);
    }

    /**
     * livenew-146: the people the user invited; type "0" all, "1" those who bought a course, "2"
     * a VIP, "3" either (the invite filter's order). The mobile is shown masked.
     */
    static JsonObject companyInvites(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String type = r.str("type").isEmpty() ? "0" : r.str("type");
        if (!type.matches("[0-3]")) {
            return Request.fail("1", "类型错误");
        }
        java.util.Set<String> course = new java.util.HashSet<>();
        java.util.Set<String> vip = new java.util.HashSet<>();
        for (JsonObject e : r.store.rows("companyEarnings", "userid", r.userId())) {
            if ("course".equals(Store.text(e, "kind"))) {
                course.add(Store.text(e, "inviteeid"));
            } else if ("vip".equals(Store.text(e, "kind"))) {
                vip.add(Store.text(e, "inviteeid"));
            }
        }
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonObject e : earnings(r)) {
            String id = Store.text(e, "inviteeid");
            JsonObject invitee = r.store.userById(id);
            if (!"register".equals(Store.text(e, "kind")) || invitee == null
                    || ("1".equals(type) && !course.contains(id)) || ("2".equals(type) && !vip.contains(id))
                    || ("3".equals(type) && !course.contains(id) && !vip.contains(id))) {
                continue;
            }
            String mobile = Store.text(invitee, "mobile");
            JsonObject item = new JsonObject();
            item.addProperty("headurl", Store.text(invitee, "headurl"));
            item.addProperty("username", Store.text(invitee, "username"));
            item.addProperty("weiusername", Store.text(e, "wxname"));
            item.addProperty("mobile", mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile);
            item.addProperty("createtime", Store.text(e, "createtime"));
            rows.add(item);
        }
        return pageOf(r, rows);
    }

    static final int PAGE = 20;

    static boolean follows(Store store, String userId, String otherId) {
        for (JsonObject f : store.rows("qaFollows", "userid", userId)) {
            if (otherId.equals(Store.text(f, "careuserid"))) {
                return true;
            }
        }
        return false;
    }

    /** following: the people userid follows; else the people who follow userid. */
    static JsonObject attentionList(Request r, boolean following) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonArray list = new JsonArray();
        java.util.List<JsonObject> rows = following ? r.store.rows("qaFollows", "userid", userId)
                : r.store.rows("qaFollows", "careuserid", userId);
        int from = Math.max(0, r.num("pagenum", 0)) * PAGE;
        for (int i = from; i < rows.size() && i < from + PAGE; i++) {
            String other = Store.text(rows.get(i), following ? "careuserid" : "userid");
            JsonObject user = r.store.userById(other);
            if (user == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("careuserid", other);
            item.addProperty("username", Store.text(user, "username"));
            item.addProperty("headurl", Store.text(user, "headurl"));
            item.addProperty("sign", Store.text(user, "describe"));
            item.addProperty("isauthentication", "1".equals(Store.text(user, "auditstatus")) ? "Y" : "N");
            item.addProperty("isattention", following || follows(r.store, userId, other) ? "Y" : "N");
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("attentionlist", list);
        return reply;
    }

    private static boolean isCourseCollect(JsonObject row) {
        String kind = Store.text(row, "kind");
        return "course".equals(kind) || "live".equals(kind);
    }

    static JsonObject collectedCourses(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonObject c : r.store.rows("collects", "userid", userId)) {
            if (isCourseCollect(c) && r.store.find("courses", "courseid", Store.text(c, "targetid")) != null) {
                rows.add(c);
            }
        }
        java.util.Collections.reverse(rows); // rows are kept in the order they were added
        JsonArray list = new JsonArray();
        int from = Math.max(0, r.num("pagenum", 0)) * PAGE;
        for (int i = from; i < rows.size() && i < from + PAGE; i++) {
            JsonObject course = r.store.find("courses", "courseid", Store.text(rows.get(i), "targetid"));
            JsonObject item = new JsonObject();
            item.addProperty("courseid", Store.text(course, "courseid"));
            item.addProperty("coursetype", "1");
            item.addProperty("title", Store.text(course, "title"));
            item.addProperty("listimg", Store.text(course, "listimg"));
            item.addProperty("author", Store.text(course, "username"));
            item.addProperty("coursenum", Store.text(course, "classnum"));
            item.addProperty("learntime", Store.text(course, "renqi"));
            item.addProperty("isfree", Store.text(course, "isfree"));
            item.addProperty("isofficial", "Y".equals(Store.text(course, "isofficial")) ? "1" : "0");
            item.addProperty("candelete", "1");
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("courselist", list);
        return reply;
    }

    static JsonObject removeCollectedCourses(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        java.util.Set<String> ids = new java.util.HashSet<>();
        if (r.option.has("courseidlist") && r.option.get("courseidlist").isJsonArray()) {
            r.option.getAsJsonArray("courseidlist").forEach(e -> {
                if (e.isJsonObject()) {
                    ids.add(Store.text(e.getAsJsonObject(), "courseid"));
                }
            });
        }
        if (ids.isEmpty()) {
            return Request.fail("1", "请选择要删除的课程");
        }
        java.util.List<JsonObject> keep = new java.util.ArrayList<>();
        for (JsonObject c : r.store.rows("collects", "userid", userId)) {
            if (!(isCourseCollect(c) && ids.contains(Store.text(c, "targetid")))) {
                keep.add(c);
            }
        }
        r.store.delete("collects", "userid", userId);
        for (JsonObject c : keep) {
            r.store.insert("collects", c);
        }
        return Request.ok();
    }

    static JsonObject companySummary(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        java.math.BigDecimal vip = java.math.BigDecimal.ZERO;
        java.math.BigDecimal course = java.math.BigDecimal.ZERO;
        java.util.Set<String> invited = new java.util.HashSet<>();
        java.util.Set<String> buyers = new java.util.HashSet<>();
        for (JsonObject e : r.store.rows("companyEarnings", "userid", userId)) {
            String kind = Store.text(e, "kind");
            java.math.BigDecimal money;
            try {
                money = new java.math.BigDecimal(Store.text(e, "money").isEmpty() ? "0" : Store.text(e, "money"));
            } catch (NumberFormatException ex) {
                money = java.math.BigDecimal.ZERO;
            }
            if ("register".equals(kind)) {
                invited.add(Store.text(e, "inviteeid"));
            } else if ("vip".equals(kind)) {
                vip = vip.add(money);
                buyers.add(Store.text(e, "inviteeid"));
            } else if ("course".equals(kind)) {
                course = course.add(money);
                buyers.add(Store.text(e, "inviteeid"));
            }
        }
        JsonObject reply = Request.ok();
        reply.addProperty("allmoney", vip.add(course).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        reply.addProperty("vipmoney", vip.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        reply.addProperty("coursemoney", course.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        reply.addProperty("invitenum", String.valueOf(invited.size()));
        reply.addProperty("buynum", String.valueOf(buyers.size()));
        reply.addProperty("ruleurl", "");
        return reply;
    }

    static final int WEEK_DAYS = 7;

    /** The rank number of a user by growth score ("ranks" rows: rank, minscore). */
    static int rankOf(Store store, JsonObject user) {
        long score = Store.toLong(user, "growth");
        int rank = 1;
        for (JsonObject row : store.rows("ranks")) {
            if (score >= Store.toLong(row, "minscore")) {
                rank = Math.max(rank, (int) Store.toLong(row, "rank"));
            }
        }
        return rank;
    }

    static JsonObject growthRank(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        JsonObject rank = new JsonObject();
        rank.addProperty("rank", String.valueOf(rankOf(r.store, user)));
        rank.addProperty("basispoints", String.valueOf(Store.toLong(user, "growth")));
        rank.addProperty("endtime", Store.text(user, "rankendtime"));
        JsonObject reply = Request.ok();
        reply.add("userGrowRank", rank);
        reply.addProperty("allScore", String.valueOf(Store.toLong(user, "growth")));
        reply.addProperty("growintroduction", "");
        return reply;
    }

    static JsonObject growthRights(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        int asked = (int) Store.toLong(r.str("rank"));
        if (asked < 1) {
            return Request.fail("1", "等级错误");
        }
        boolean locked = rankOf(r.store, user) < asked;
        JsonArray rights = new JsonArray();
        for (JsonObject row : r.store.rows("growthRights", "rank", String.valueOf(asked))) {
            JsonObject item = row.deepCopy();
            item.remove("rank");
            item.addProperty("iflock", locked ? "Y" : "N");
            if (received(r.store, r.userId(), Store.text(row, "id"))) {
                item.addProperty("ifreceive", "Y");
            }
            rights.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("userGrowPrerogative", rights);
        return reply;
    }

    /**
     * usergrow-03 {userid, prerogativeId} (GrowthRightAdapter, a right with a button, type "4"):
     * the user's level must have reached the right's, a right is received once ("growthReceipts"),
     * one that asks for the birthday (needbirthday "Y") answers status "2" while the user's row
     * has none; the coupon it gives (coupontype, coupontitle, couponamount, couponexpire) goes to
     * the user's "coupons".
     */
    static JsonObject receiveRight(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        String id = r.str("prerogativeId");
        JsonObject right = r.store.find("growthRights", "id", id);
        if (right == null || !"4".equals(Store.text(right, "type"))) {
            return Request.fail("1", "特权不存在");
        }
        if (rankOf(r.store, user) < Store.toLong(right, "rank")) {
            return Request.fail("1", "等级未达到，暂不能领取");
        }
        if (received(r.store, r.userId(), id)) {
            return Request.fail("1", "你已领取过该特权");
        }
        if ("Y".equals(Store.text(right, "needbirthday")) && Store.text(user, "birthday").isEmpty()) {
            return Request.fail("2", "需要完善生日信息后才能领取");
        }
        JsonObject coupon = new JsonObject();
        coupon.addProperty("couponid", "grow" + id + "-" + r.userId());
        coupon.addProperty("userid", r.userId());
        coupon.addProperty("type", Store.text(right, "coupontype"));
        coupon.addProperty("title", Store.text(right, "coupontitle"));
        coupon.addProperty("amount", Store.text(right, "couponamount"));
        coupon.addProperty("used", "N");
        coupon.addProperty("expiredate", Store.text(right, "couponexpire"));
        coupon.addProperty("ifnew", "Y");
        coupon.addProperty("gettime", String.valueOf(System.currentTimeMillis()));
        r.store.insert("coupons", coupon);
        JsonObject receipt = new JsonObject();
        receipt.addProperty("userid", r.userId());
        receipt.addProperty("id", id);
        r.store.insert("growthReceipts", receipt);
        return Request.ok();
    }

    private static boolean received(Store store, String userId, String id) {
        for (JsonObject got : store.rows("growthReceipts", "userid", userId)) {
            if (id.equals(Store.text(got, "id"))) {
                return true;
            }
        }
        return false;
    }

    static JsonObject studyRank(Request r) {
        String type = r.str("type");
        if (!"week".equals(type) && !"all".equals(type)) {
            return Request.fail("1", "排行类型错误");
        }
        long since = "week".equals(type) ? System.currentTimeMillis() - WEEK_DAYS * 24L * 3600_000L : Long.MIN_VALUE;
        java.util.Map<String, Long> seconds = new java.util.LinkedHashMap<>();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonObject l : r.store.rows("listens")) {
            long when;
            try {
                when = format.parse(Store.text(l, "lastlistentime")).getTime();
            } catch (java.text.ParseException e) {
                continue;
            }
            if (when < since) {
                continue;
            }
            long s;
            try {
                s = Long.parseLong(Store.text(l, "listentime").trim());
            } catch (NumberFormatException e) {
                continue;
            }
            seconds.merge(Store.text(l, "userid"), s, Long::sum);
        }
        java.util.List<java.util.Map.Entry<String, Long>> order = new java.util.ArrayList<>(seconds.entrySet());
        order.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray list = new JsonArray();
        JsonObject mine = new JsonObject();
        JsonObject me = r.store.userById(r.userId());
        mine.addProperty("userid", r.userId());
        mine.addProperty("headurl", me == null ? "" : Store.text(me, "headurl"));
        mine.addProperty("sort", "");
        mine.addProperty("time", "");
        int sort = 0;
        for (java.util.Map.Entry<String, Long> e : order) {
            JsonObject user = r.store.userById(e.getKey());
            if (user == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("userid", e.getKey());
            row.addProperty("username", Store.text(user, "username"));
            row.addProperty("headurl", Store.text(user, "headurl"));
            row.addProperty("time", String.format(java.util.Locale.ROOT, "%.1f", e.getValue() / 3600.0));
            row.addProperty("sort", String.valueOf(++sort));
            list.add(row);
            if (e.getKey().equals(r.userId())) {
                mine = row.deepCopy();
            }
        }
        JsonObject reply = Request.ok();
        reply.add("ranklist", list);
        reply.add("rankmodel", mine);
        return reply;
    }

    static JsonObject growthDetail(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        java.util.List<JsonObject> rows = r.store.rows("growthRecords", "userid", r.userId());
        rows.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
        JsonArray details = new JsonArray();
        int from = Math.max(0, r.num("pagenum", 0)) * PAGE;
        for (int i = from; i < rows.size() && i < from + PAGE; i++) {
            JsonObject d = new JsonObject();
            for (String f : new String[]{"source", "score", "createtime"}) {
                d.addProperty(f, Store.text(rows.get(i), f));
            }
            details.add(d);
        }
        JsonObject reply = Request.ok();
        String score = Store.text(user, "growth");
        reply.addProperty("allScore", score.isEmpty() ? "0" : score);
        reply.add("userGrowScoreDetails", details);
        return reply;
    }

    static JsonObject follow(Request r) {
        String userId = r.userId();
        String other = r.str("careuserid");
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.userById(other) == null) {
            return Request.fail("1", "用户不存在");
        }
        if (userId.equals(other)) {
            return Request.fail("1", "不能关注自己");
        }
        String want = r.str("isattention");
        if (!"Y".equals(want) && !"N".equals(want)) {
            return Request.fail("1", "参数错误");
        }
        boolean now = follows(r.store, userId, other);
        if ("Y".equals(want) && !now) {
            JsonObject row = new JsonObject();
            row.addProperty("userid", userId);
            row.addProperty("careuserid", other);
            r.store.insert("qaFollows", row);
            CommunityHandlers.noticeFollow(r.store, userId, other);
        } else if ("N".equals(want) && now) {
            java.util.List<JsonObject> keep = new java.util.ArrayList<>();
            for (JsonObject f : r.store.rows("qaFollows", "userid", userId)) {
                if (!other.equals(Store.text(f, "careuserid"))) {
                    keep.add(f);
                }
            }
            r.store.delete("qaFollows", "userid", userId);
            for (JsonObject f : keep) {
                r.store.insert("qaFollows", f);
            }
        }
        return Request.ok();
    }

    static JsonObject profile(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.fail("1", "用户不存在");
        }
        JsonObject reply = Request.ok();
        for (String f : PROFILE_FIELDS) {
            reply.addProperty(f, Store.text(user, f));
        }
        for (String f : new String[]{"headurl", "mobile", "sex", "realname", "auditstatus", "bankname"}) {
            reply.addProperty(f, Store.text(user, f));
        }
        return reply;
    }

    static JsonObject saveProfile(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "用户不存在");
        }
        // the profile screen sends the whole form; the company chooser sends only the company
        String name = r.str("username").trim();
        if (r.has("username") && name.isEmpty()) {
            return Request.fail("1", "请输入昵称");
        }
        if (name.codePointCount(0, name.length()) > MAX_NAME) {
            return Request.fail("1", "昵称不能超过" + MAX_NAME + "个字");
        }
        JsonObject fields = new JsonObject();
        for (String f : PROFILE_FIELDS) {
            if (r.has(f)) {
                fields.addProperty(f, r.str(f));
            }
        }
        if (r.has("username")) {
            fields.addProperty("username", name);
        }
        r.store.update("users", "userid", userId, fields);
        return Request.ok();
    }

    static JsonObject chatName(Request r) {
        String userId = r.str("userId");
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "用户不存在");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("imname", r.str("userName"));
        r.store.update("users", "userid", userId, fields);
        return Request.ok();
    }

    /**
     * user-01 (ImFacade.registerUser, after the chat name is saved or the chat login): the chat
     * profile (USER01) of personid: its chat name (the name "snut" saved, else its user name) and head.
     */
    static JsonObject chatProfile(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject person = r.store.userById(r.str("personid"));
        if (person == null) {
            return Request.fail("1", "用户不存在");
        }
        String imName = Store.text(person, "imname");
        JsonObject reply = Request.ok();
        reply.addProperty("username", imName.isEmpty() ? Store.text(person, "username") : imName);
        reply.addProperty("headurl", Store.text(person, "headurl"));
        return reply;
    }
}
