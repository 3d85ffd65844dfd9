// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The four home tabs. Home (FindFragment): the home data of StartHandlers plus short videos, the
 * user's recently studied courses and the category tiles (liveVideo-14), and the recent listening
 * with the study tab's state (livenew-150). Courses (LiveHomeNewFragment, GJSJFragment): category
 * tree (livenew-100), course count (livenew-101), course list of a category (livenew-103), the
 * senior private-teaching list (livenew-210). Study (BuyHomeFragment, CourseBuyChildFragment):
 * the pop-up ad (livenew-207), the bought / partner / free courses (coursenew-01) and the exam
 * courses (coursenew-38). Me (MeFragment): profile (liveVideo-08), VIP, rank, coupons, study time
 * and banners (livenew-96), unread messages (qar-37).
 * <p>
 * Lists come from the store and are paged by "pagenum" (0-based, {@value #PAGE_SIZE} a page).
 * What belongs to a user (purchases, listens, coupons, messages, VIP) follows the userid the app
 * sends; a guest (empty userid) owns nothing. A user is VIP when the row says isvip "Y" and its
 * vipendtime (ms), if any, lies ahead.
 * <p>
 * Daily sign-in (FindFragment's sign-in entry opens PointsActivity on this page): GET
 * /points/signin.do?userid=&lt;the user id, AesUtil with AesKeyConfig.KEY, URL-encoded&gt; keeps one
 * "signins" row (userid, day yyyy-MM-dd) a day and answers an HTML page "签到成功"; a second
 * sign-in the same day is refused ("今日已签到"), an unknown user gets "请先登录".
 * <p>
 * New-user gift pop-up (FindFragment shows DialogManager.showGuideDialog when newregisterimg is
 * sent): liveVideo-14 sends the "newUserGift" picture and link once to a signed-in user who has
 * neither bought nor listened to anything, and marks the users row ("newgiftshown" "Y").
 * <p>
 * The home's exam area (考证专区, FindFragment.updateQualifyArea): liveVideo-14 carries trainArea,
 * the "qualifyAreas" row the user chose (the users row's "qualifyarea", as train-03 keeps it;
 * area 1 when none).
 * <p>
 * liveVideo-14 and livenew-150 are registered here only; their replies start from
 * StartHandlers.homeData and StartHandlers.recentListening (lastlistentime in ms, speed 0..1).
 */
final class HomeHandlers {
    static final int PAGE_SIZE = 10;

    private HomeHandlers() {
    }

    static void register() {
        SalesServer.register("liveVideo-14", HomeHandlers::homeFeed);
        SalesServer.register("livenew-150", HomeHandlers::studyRecords);
        SalesServer.register("livenew-100", HomeHandlers::classTree);
        SalesServer.register("livenew-101", HomeHandlers::courseCount);
        SalesServer.register("livenew-103", HomeHandlers::courseList);
        SalesServer.register("livenew-210", HomeHandlers::privateTeachList);
        SalesServer.register("livenew-207", HomeHandlers::studyTabAd);
        SalesServer.register("livenew-208", HomeHandlers::studyTabAdClick);
        SalesServer.register("coursenew-01", HomeHandlers::boughtCourses);
        SalesServer.register("coursenew-38", HomeHandlers::examCourses);
        SalesServer.register("liveVideo-08", HomeHandlers::meProfile);
        SalesServer.register("livenew-96", HomeHandlers::meHome);
        SalesServer.register("qar-37", HomeHandlers::unreadMessages);
        SalesServer.registerPaths(HomeHandlers::signInPage);
    }

    /** GET /points/signin.do: the day's sign-in of the user the link names. */
    static SalesServer.Reply signInPage(String method, String path, String query, Map<String, String> headers,
                                        byte[] body, Store store) {
        if (!"GET".equals(method) || !"/points/signin.do".equals(path.replaceAll("/+", "/"))) {
            return null;
        }
        String userId = "";
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("userid=")) {
                userId = userIdOfLink(java.net.URLDecoder.decode(pair.substring(7), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        String text;
        if (store.userById(userId) == null) {
            text = "请先登录";
        } else {
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new java.util.Date());
            boolean signed = false;
            for (JsonObject row : store.rows("signins", "userid", userId)) {
                signed |= day.equals(Store.text(row, "day"));
            }
            if (signed) {
                text = "今日已签到";
            } else {
                JsonObject row = new JsonObject();
                row.addProperty("userid", userId);
                row.addProperty("day", day);
                store.insert("signins", row);
                text = "签到成功";
            }
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>签到</title></head><body><p>" + text + "</p></body></html>";
        return new SalesServer.Reply(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The user id of an H5 link: AesUtil (AES/CBC, key = IV = AesKeyConfig.KEY), Base64; "" when it fails. */
    private static String userIdOfLink(String text) {
        try {
            byte[] k = new byte[16];
            byte[] raw = UploadHandlers.USER_KEY.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            System.arraycopy(raw, 0, k, 0, Math.min(raw.length, 16));
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(k, "AES"),
                    new javax.crypto.spec.IvParameterSpec(k));
            return new String(c.doFinal(java.util.Base64.getDecoder().decode(text.trim())), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /* ===== Home tab ===== */

    /**
     * StartHandlers.homeData, plus shortVideoList (ShortVideoInfo, ifzan from svLikes),
     * recentlyCsList (the courses the user listened to, latest first, as LiveBean) and
     * classOneList (SeriesClass: the categories but the recommend one, each with its courses as
     * courseRoomList; the free zone last).
     */
    static JsonObject homeFeed(Request r) {
        JsonObject reply = StartHandlers.homeData(r);
        if (!"0".equals(Store.text(reply, "status"))) {
            return reply;
        }
        String userId = r.userId();
        JsonObject user = r.store.userById(userId);
        Set<String> liked = new HashSet<>();
        if (user != null) {
            for (JsonObject like : r.store.rows("svLikes", "userid", userId)) {
                liked.add(Store.text(like, "svid"));
            }
        }
        JsonArray videos = new JsonArray();
        for (JsonObject sv : r.store.rows("shortVideos")) {
            sv.addProperty("ifzan", liked.contains(Store.text(sv, "svid")) ? "Y" : "N");
            videos.add(sv);
        }
        reply.add("shortVideoList", videos);

        JsonArray recent = new JsonArray();
        if (user != null) {
            Set<String> owned = ownedCourseIds(r.store, userId);
            Set<String> seen = new HashSet<>();
            for (JsonObject listen : listensLatestFirst(r.store, userId)) {
                String courseId = Store.text(listen, "courseid");
                JsonObject course = r.store.find("courses", "courseid", courseId);
                if (course != null && seen.add(courseId)) {
                    course.addProperty("ifbuy", owned.contains(courseId) ? "Y" : "N");
                    recent.add(StartHandlers.roomRows(List.of(course)).get(0));
                }
            }
        }
        reply.add("recentlyCsList", recent);

        if (user != null && recent.size() == 0 && ownedCourseIds(r.store, userId).isEmpty()
                && !"Y".equals(Store.text(user, "newgiftshown"))) {
            JsonObject gift = r.store.object("newUserGift");
            reply.addProperty("newregisterimg", Store.text(gift, "newregisterimg"));
            reply.addProperty("newregisterurl", Store.text(gift, "newregisterurl"));
            JsonObject shown = new JsonObject();
            shown.addProperty("newgiftshown", "Y");
            r.store.update("users", "userid", userId, shown);
        }

        String areaId = user == null ? "" : Store.text(user, "qualifyarea");
        JsonObject area = r.store.find("qualifyAreas", "areaId", areaId.isEmpty() ? "1" : areaId);
        if (area != null) {
            reply.add("trainArea", area);
        }

        JsonArray tiles = new JsonArray();
        JsonObject freeZone = null;
        for (JsonObject one : r.store.rows("classOnes")) {
            String type = Store.text(one, "classtype");
            if ("recommend".equals(type)) {
                continue;
            }
            JsonObject tile = new JsonObject();
            tile.addProperty("classoneid", Store.text(one, "classoneid"));
            tile.addProperty("title", Store.text(one, "title"));
            tile.addProperty("appfirstpic", Store.text(one, "appfirstpic"));
            JsonArray rooms = new JsonArray();
            for (JsonObject course : coursesOf(r.store, one, "")) {
                JsonObject room = new JsonObject();
                room.addProperty("courseroomid", Store.text(course, "courseid"));
                room.addProperty("title", Store.text(course, "title"));
                room.addProperty("roomusername", Store.text(course, "username"));
                room.addProperty("ifnew", Store.orNo(Store.text(course, "isnew")));
                rooms.add(room);
            }
            tile.add("courseRoomList", rooms);
            if ("isfree".equals(type)) {
                freeZone = tile;
            } else {
                tiles.add(tile);
            }
        }
        if (freeZone != null) {
            tiles.add(freeZone);
        }
        reply.add("classOneList", tiles);
        return reply;
    }

    /**
     * StartHandlers.recentListening paged by pagenum, plus what the study tab reads from the same
     * reply (LIVENEW56): ifBuyPrivateTeach, midBanner, vipFailureTime, ifOldVip, ifTestTopVip.
     */
    static JsonObject studyRecords(Request r) {
        JsonObject reply = StartHandlers.recentListening(r);
        if (!"0".equals(Store.text(reply, "status"))) {
            return reply;
        }
        List<JsonObject> listens = new ArrayList<>();
        reply.getAsJsonArray("courselist").forEach(e -> listens.add(e.getAsJsonObject()));
        for (JsonObject l : listens) {
            // the history list reads the time as milliseconds and the progress as a fraction
            l.addProperty("lastlistentime", String.valueOf(time(Store.text(l, "lastlistentime"))));
            int length = Store.toInt(l, "timelength");
            l.addProperty("speed", length <= 0 ? "0" : String.format(Locale.ROOT, "%.2f",
                    Math.min(1.0, Store.toInt(l, "listentime") / (double) length)));
        }
        reply.add("courselist", Store.array(Store.page(listens, r.num("pagenum", 0))));

        JsonObject user = r.store.userById(r.userId());
        boolean privateTeach = false;
        for (JsonObject p : r.store.rows("purchases", "userid", r.userId())) {
            JsonObject course = r.store.find("courses", "courseid", Store.text(p, "courseid"));
            privateTeach |= ("buy".equals(Store.text(p, "kind")) || "code".equals(Store.text(p, "kind"))) && isPrivateTeach(course);
        }
        reply.addProperty("ifBuyPrivateTeach", privateTeach ? "Y" : "N");
        JsonObject midBanner = r.store.object("buyPage").getAsJsonObject("midBanner");
        if (midBanner != null) {
            reply.add("midBanner", midBanner);
        }
        String end = Store.text(user, "vipendtime");
        reply.addProperty("vipFailureTime", end);
        reply.addProperty("ifOldVip", !end.isEmpty() && !isVip(user) ? "Y" : "N");
        reply.addProperty("ifTestTopVip", "Y".equals(Store.text(user, "testtopvip")));
        return reply;
    }

    /* ===== Courses tab ===== */

    /**
     * The category tree (LiveNew100Info.classonelist of ClassOneBean): every classone with its
     * classtwos (hasclasstwo "Y" when it has some) and its banners (activelist); only the one
     * asked for when the app sends classoneid; vipPrice is the price of the year's VIP card.
     */
    static JsonObject classTree(Request r) {
        String only = r.str("classoneid");
        JsonArray list = new JsonArray();
        for (JsonObject one : r.store.rows("classOnes")) {
            String id = Store.text(one, "classoneid");
            if (!only.isEmpty() && !only.equals(id)) {
                continue;
            }
            JsonArray twos = new JsonArray();
            for (JsonObject two : r.store.rows("classTwos", "classoneid", id)) {
                JsonObject t = new JsonObject();
                t.addProperty("classtwoid", Store.text(two, "classtwoid"));
                t.addProperty("title", Store.text(two, "title"));
                twos.add(t);
            }
            one.addProperty("hasclasstwo", twos.size() > 0 ? "Y" : "N");
            one.add("classtwolist", twos);
            one.add("activelist", Store.array(r.store.rows("classBanners", "classoneid", id)));
            list.add(one);
        }
        if (!only.isEmpty() && list.size() == 0) {
            return Request.fail("1", "分类不存在");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("ifTopVip", isVip(r.store.userById(r.userId())) ? "Y" : "N");
        JsonObject yearCard = r.store.find("vipgoods", "days", "365");
        reply.addProperty("vipPrice", yearCard == null ? 0 : Double.parseDouble(Store.text(yearCard, "price")));
        reply.add("classonelist", list);
        return reply;
    }

    /** How many courses the list of the same filter holds; seniorprivateteaching "Y" counts those. */
    static JsonObject courseCount(Request r) {
        List<JsonObject> courses;
        if ("Y".equals(r.str("seniorprivateteaching"))) {
            courses = privateTeachCourses(r.store);
        } else {
            JsonObject one = null;
            if (!r.str("classoneid").isEmpty()) {
                one = r.store.find("classOnes", "classoneid", r.str("classoneid"));
                if (one == null) {
                    return Request.fail("1", "分类不存在");
                }
            }
            courses = coursesOf(r.store, one, r.str("classtwoid"));
        }
        JsonObject reply = Request.ok();
        reply.addProperty("coursenum", String.valueOf(courses.size()));
        return reply;
    }

    /**
     * One page of the courses of a category (ZhiBoInfo): the recommend category holds the hot
     * courses, the free zone the free ones, any other its own (of the classtwo, when sent);
     * ordertype hot / new / priceasc / pricedesc; ifbuy per user.
     */
    static JsonObject courseList(Request r) {
        JsonObject one = null;
        if (!r.str("classoneid").isEmpty()) {
            one = r.store.find("classOnes", "classoneid", r.str("classoneid"));
            if (one == null) {
                return Request.fail("1", "分类不存在");
            }
        }
        List<JsonObject> courses = coursesOf(r.store, one, r.str("classtwoid"));
        return courseReply(r, courses);
    }

    /** One page of the senior private-teaching courses (ZhiBoInfo), by ordertype. */
    static JsonObject privateTeachList(Request r) {
        return courseReply(r, privateTeachCourses(r.store));
    }

    /* ===== Study tab ===== */

    /**
     * The study tab's pop-up ad (Advlist; code empty = none): the first ad of buyAds this user
     * (or guest) has not been shown yet; each is shown once.
     */
    static JsonObject studyTabAd(Request r) {
        String userId = r.userId();
        Set<String> shown = new HashSet<>();
        for (JsonObject s : r.store.rows("adShows", "userid", userId)) {
            shown.add(Store.text(s, "code"));
        }
        JsonObject reply = Request.ok();
        for (JsonObject ad : r.store.rows("buyAds")) {
            String code = Store.text(ad, "code");
            if (!shown.contains(code)) {
                JsonObject seen = new JsonObject();
                seen.addProperty("userid", userId);
                seen.addProperty("code", code);
                seen.addProperty("time", System.currentTimeMillis());
                r.store.insert("adShows", seen);
                for (String f : ad.keySet()) {
                    reply.add(f, ad.get(f));
                }
                return reply;
            }
        }
        reply.addProperty("code", "");
        return reply;
    }

    /**
     * livenew-208: the study tab's pop-up ad was tapped (DialogManager.onHomeAdClick, ServerApi.verifyCode
     * with the ad's code): an "adClicks" row for an ad of buyAds.
     */
    static JsonObject studyTabAdClick(Request r) {
        if (r.store.find("buyAds", "code", r.str("code")) == null) {
            return Request.fail("1", "活动不存在");
        }
        JsonObject click = new JsonObject();
        click.addProperty("userid", r.userId());
        click.addProperty("code", r.str("code"));
        click.addProperty("time", System.currentTimeMillis());
        r.store.insert("adClicks", click);
        return Request.ok();
    }

    /**
     * The user's courses (CourseBuyInfo.courselist of CourseBuyItem) by type: "5"/"2" bought
     * (or redeemed by a code; a bought series as coursetype "2", a bought course room as "3"), "7"/"6" bought private teaching, "8"/"3" free subscriptions, "4" all of them whose title
     * holds keyword. "5", "7", "8" put the latest studied first, the others the latest bought.
     * vipShowText for a user who is not VIP.
     */
    static JsonObject boughtCourses(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        String type = r.str("type");
        String keyword = r.str("keyword").trim();
        boolean byStudy = "5".equals(type) || "7".equals(type) || "8".equals(type);
        Map<String, String> lastStudy = lastStudyTimes(r.store, r.userId());
        List<JsonObject[]> picked = new ArrayList<>();
        for (JsonObject p : r.store.rows("purchases", "userid", r.userId())) {
            String kind = Store.text(p, "kind");
            JsonObject course = r.store.find("courses", "courseid", Store.text(p, "courseid"));
            if (course == null) {
                course = seriesAsCourse(r.store, Store.text(p, "courseid"));
            }
            if (course == null && "room".equals(kind)) {
                course = roomAsCourse(r.store, Store.text(p, "courseroomid"));
            }
            if (course == null) {
                continue;
            }
            // a course redeemed by a code (course-31) is owned as a bought one
            boolean owned = "buy".equals(kind) || "code".equals(kind) || "room".equals(kind);
            boolean take;
            switch (type) {
                case "5":
                case "2":
                    take = owned && !isPrivateTeach(course);
                    break;
                case "7":
                case "6":
                    take = owned && isPrivateTeach(course);
                    break;
                case "8":
                case "3":
                    take = "free".equals(kind);
                    break;
                case "4":
                    take = (owned || "free".equals(kind))
                            && Store.text(course, "title").contains(keyword);
                    break;
                default:
                    return Request.fail("1", "类型错误");
            }
            if (take) {
                picked.add(new JsonObject[]{p, course});
            }
        }
        // an unpaid course order waits among the bought courses with the offer to pay it
        for (JsonObject o : ("5".equals(type) || "2".equals(type)) ? r.store.rows("orders", "userid", r.userId()) : new ArrayList<JsonObject>()) {
            JsonObject course = r.store.find("courses", "courseid", Store.text(o, "courseid"));
            if ("course".equals(Store.text(o, "kind")) && !"Y".equals(Store.text(o, "paid")) && course != null && !isPrivateTeach(course)) {
                JsonObject pending = new JsonObject();
                pending.addProperty("orderid", Store.text(o, "orderid"));
                pending.addProperty("paymoney", Store.text(o, "amount"));
                pending.addProperty("paytime", Store.text(o, "createtime"));
                pending.addProperty("obligation", "Y");
                picked.add(new JsonObject[]{pending, course});
            }
        }
        Comparator<JsonObject[]> byPay = (a, b) -> Store.text(b[0], "paytime").compareTo(Store.text(a[0], "paytime"));
        if (byStudy) {
            Comparator<JsonObject[]> study = (a, b) -> lastStudy.getOrDefault(Store.text(b[1], "courseid"), "")
                    .compareTo(lastStudy.getOrDefault(Store.text(a[1], "courseid"), ""));
            picked.sort(study.thenComparing(byPay));
        } else {
            picked.sort(byPay);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject[] pc : picked) {
            items.add(boughtItem(r.store, pc[0], pc[1], r.userId()));
        }
        JsonObject reply = Request.ok();
        reply.addProperty("vipShowText", isVip(user) ? "" : Store.text(r.store.object("buyPage"), "vipShowText"));
        reply.add("courselist", Store.array(Store.page(items, r.num("pagenum", 0))));
        return reply;
    }

    /** The user's exam courses (CourseBuyInfo.data of CourseBuyItem), latest bought first. */
    static JsonObject examCourses(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        List<JsonObject> purchases = r.store.rows("purchases", "userid", r.userId());
        purchases.sort((a, b) -> Store.text(b, "paytime").compareTo(Store.text(a, "paytime")));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : purchases) {
            JsonObject course = r.store.find("qualifyCourses", "courseid", Store.text(p, "courseid"));
            if ("kz".equals(Store.text(p, "kind")) && course != null) {
                items.add(boughtItem(r.store, p, course, r.userId()));
            }
        }
        JsonObject reply = Request.ok();
        reply.add("data", Store.array(Store.page(items, r.num("pagenum", 0))));
        return reply;
    }

    /* ===== Me tab ===== */

    /** The Me tab's profile (PSNS01Info): names, bind state, VIP, listen and collection counts, the courseware page. */
    static JsonObject meProfile(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.fail("1", "用户不存在");
        }
        boolean bound = !Store.text(user, "openid").isEmpty();
        JsonObject reply = Request.ok();
        for (String f : new String[]{"headurl", "username", "mobile", "sex", "realname", "compname", "idcardcode", "auditstatus", "coursewareurl"}) {
            reply.addProperty(f, Store.text(user, f));
        }
        reply.addProperty("nickname", bound ? Store.text(user, "wxnickname") : "");
        reply.addProperty("isbind", bound ? "Y" : "N");
        reply.addProperty("isvip", isVip(user));
        reply.addProperty("studynum", String.valueOf(r.store.rows("listens", "userid", r.userId()).size()));
        reply.addProperty("collectnum", r.store.rows("collects", "userid", r.userId()).size());
        reply.addProperty("showCompleteInfoPopup", false);
        reply.addProperty("showVipDistribution", false);
        reply.addProperty("showVipDistributionRed", false);
        return reply;
    }

    /**
     * The Me tab's home info (LiveNew96Info): banners for everyone; for a user also VIP state,
     * growth rank (ifprompt 0 once when the rank rose), unused coupons, this week's study minutes,
     * profile completeness and the invite and points links.
     */
    static JsonObject meHome(Request r) {
        String userId = r.userId();
        JsonObject user = r.store.userById(userId);
        if (!userId.isEmpty() && user == null) {
            return Request.fail("1", "用户不存在");
        }
        JsonObject page = r.store.object("mePage");
        JsonObject reply = Request.ok();
        reply.add("bannerList", Store.array(r.store.rows("meBanners")));
        reply.addProperty("viptext", Store.text(page, "viptext"));
        reply.addProperty("invitetext", Store.text(page, "invitetext"));
        reply.addProperty("invitetag", Store.text(page, "invitetag"));
        reply.addProperty("inviteicon", Store.text(page, "inviteicon"));
        if (user == null) {
            reply.addProperty("classVip", "N");
            reply.addProperty("ifTopVip", "N");
            return reply;
        }
        String query = "?userid=" + userId;
        reply.addProperty("shareweburl", Store.text(page, "shareweburl") + query);
        reply.addProperty("mypointsurlNew", Store.text(page, "mypointsurlNew") + query);

        boolean vip = isVip(user);
        String end = Store.text(user, "vipendtime");
        reply.addProperty("vipGrade", vip ? "01" : "00");
        reply.addProperty("classVip", vip ? "Y" : "N");
        reply.addProperty("knowledgeVip", "N");
        reply.addProperty("ifTopVip", "Y".equals(Store.text(user, "topvip")) && vip ? "Y" : "N");
        reply.addProperty("ifTestTopVip", "Y".equals(Store.text(user, "testtopvip")) ? "Y" : "N");
        reply.addProperty("viptime", vip && !end.isEmpty()
                ? new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Store.toLong(end)) : "");
        reply.addProperty("willexpire", vip && !end.isEmpty()
                && Store.toLong(end) - System.currentTimeMillis() < 30L * 24 * 3600 * 1000 ? "Y" : "N");
        reply.addProperty("ifPerfect", Store.text(user, "realname").isEmpty() || Store.text(user, "compname").isEmpty() ? "N" : "Y");

        int score = Store.toInt(user, "growth");
        JsonObject rank = null;
        for (JsonObject row : r.store.rows("ranks")) {
            if (score >= Store.toInt(row, "minscore")
                    && (rank == null || Store.toInt(row, "minscore") >= Store.toInt(rank, "minscore"))) {
                rank = row;
            }
        }
        String rankNo = rank == null ? "1" : Store.text(rank, "rank");
        reply.addProperty("rank", rankNo);
        reply.addProperty("rankName", Store.text(rank, "rankName"));
        reply.addProperty("rankStr", Store.text(rank, "rankName") + " 成长值" + score);
        reply.addProperty("rankScore", String.valueOf(score));
        boolean rose = Store.toInt(rankNo) > Math.max(1, Store.toInt(user, "promptedrank"));
        reply.addProperty("ifprompt", rose ? 0 : 1);
        if (rose) {
            JsonObject seen = new JsonObject();
            seen.addProperty("promptedrank", rankNo);
            r.store.update("users", "userid", userId, seen);
        }

        long latest = 0;
        int unused = 0;
        for (JsonObject c : r.store.rows("coupons", "userid", userId)) {
            if (!"Y".equals(Store.text(c, "used"))) {
                unused++;
                latest = Math.max(latest, Store.toLong(c, "gettime"));
            }
        }
        reply.addProperty("couponnum", String.valueOf(unused));
        reply.addProperty("coupontime", latest);

        Calendar week = Calendar.getInstance();
        week.setFirstDayOfWeek(Calendar.MONDAY);
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        week.set(Calendar.HOUR_OF_DAY, 0);
        week.set(Calendar.MINUTE, 0);
        week.set(Calendar.SECOND, 0);
        week.set(Calendar.MILLISECOND, 0);
        long seconds = 0;
        for (JsonObject l : r.store.rows("listens", "userid", userId)) {
            if (time(Store.text(l, "lastlistentime")) >= week.getTimeInMillis()) {
                seconds += Store.toInt(l, "listentime");
            }
        }
        reply.addProperty("learnTime", String.valueOf(seconds / 60));
        return reply;
    }

    /** The count of the user's unread messages (num). */
    static JsonObject unreadMessages(Request r) {
        if (r.store.userById(r.userId()) == null) {
            return Request.fail("1", "用户不存在");
        }
        int unread = 0;
        for (JsonObject m : r.store.rows("messages", "userid", r.userId())) {
            if (!"Y".equals(Store.text(m, "read"))) {
                unread++;
            }
        }
        JsonObject reply = Request.ok();
        reply.addProperty("num", String.valueOf(unread));
        return reply;
    }

    /* ===== helpers ===== */

    /** VIP: isvip "Y" and no vipendtime (ms) or one still ahead. */
    static boolean isVip(JsonObject user) {
        if (user == null || !"Y".equals(Store.text(user, "isvip"))) {
            return false;
        }
        String end = Store.text(user, "vipendtime");
        return end.isEmpty() || Store.toLong(end) > System.currentTimeMillis();
    }

    private static boolean isPrivateTeach(JsonObject course) {
        return "Y".equals(Store.text(course, "seniorprivateteaching"));
    }

    private static List<JsonObject> privateTeachCourses(Store store) {
        return store.rows("courses", "seniorprivateteaching", "Y");
    }

    /**
     * The courses of a category: no category = all public courses; recommend = hot ones;
     * isfree = free ones; else the category's own, of the classtwo when one is given.
     */
    private static List<JsonObject> coursesOf(Store store, JsonObject classOne, String classTwoId) {
        List<JsonObject> out = new ArrayList<>();
        String type = Store.text(classOne, "classtype");
        for (JsonObject c : store.rows("courses")) {
            boolean take;
            if (classOne == null) {
                take = !isPrivateTeach(c);
            } else if ("recommend".equals(type)) {
                take = "Y".equals(Store.text(c, "hot"));
            } else if ("isfree".equals(type)) {
                take = "Y".equals(Store.text(c, "isfree"));
            } else {
                take = Store.text(classOne, "classoneid").equals(Store.text(c, "classoneid"))
                        && (classTwoId.isEmpty() || classTwoId.equals(Store.text(c, "classtwoid")));
            }
            if (take) {
                out.add(c);
            }
        }
        return out;
    }

    /** A page of courses as ZhiBoInfo, sorted by ordertype, with ifbuy and the user's ifTopVip. */
    private static JsonObject courseReply(Request r, List<JsonObject> courses) {
        String order = r.str("ordertype");
        Comparator<JsonObject> cmp;
        switch (order) {
            case "new":
                cmp = (a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime"));
                break;
            case "priceasc":
                cmp = Comparator.comparingDouble(c -> Store.toDouble(c, "nowprice"));
                break;
            case "pricedesc":
                cmp = Comparator.comparingDouble((JsonObject c) -> Store.toDouble(c, "nowprice")).reversed();
                break;
            default:
                cmp = Comparator.comparingInt((JsonObject c) -> Store.toInt(c, "renqi")).reversed();
                break;
        }
        courses.sort(cmp);
        JsonObject user = r.store.userById(r.userId());
        Set<String> owned = user == null ? new HashSet<>() : ownedCourseIds(r.store, r.userId());
        JsonArray list = new JsonArray();
        for (JsonObject c : Store.page(courses, r.num("pagenum", 0))) {
            c.addProperty("nickname", Store.text(c, "username"));
            c.addProperty("roompic", Store.text(c, "picurl"));
            c.addProperty("ifbuy", owned.contains(Store.text(c, "courseid")) ? "Y" : "N");
            list.add(c);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("ifTopVip", isVip(user) ? "Y" : "N");
        reply.add("courselist", list);
        return reply;
    }

    /** Ids of the courses the user bought or subscribed to. */
    private static Set<String> ownedCourseIds(Store store, String userId) {
        Set<String> ids = new HashSet<>();
        for (JsonObject p : store.rows("purchases", "userid", userId)) {
            ids.add(Store.text(p, "courseid"));
        }
        return ids;
    }

    private static List<JsonObject> listensLatestFirst(Store store, String userId) {
        List<JsonObject> rows = store.rows("listens", "userid", userId);
        rows.sort((a, b) -> Store.text(b, "lastlistentime").compareTo(Store.text(a, "lastlistentime")));
        return rows;
    }

    /** courseid -> the user's last listen time of it. */
    private static Map<String, String> lastStudyTimes(Store store, String userId) {
        Map<String, String> out = new HashMap<>();
        for (JsonObject l : store.rows("listens", "userid", userId)) {
            String t = Store.text(l, "lastlistentime");
            out.merge(Store.text(l, "courseid"), t, (a, b) -> a.compareTo(b) >= 0 ? a : b);
        }
        return out;
    }

    /**
     * A bought series (its "series" row) in the fields boughtItem reads of a course: type "2",
     * which the 已购 row opens as a series (SeriesDetailActivity); its lecturer is the personid's user.
     */
    private static JsonObject seriesAsCourse(Store store, String seriesId) {
        JsonObject series = store.find("series", "seriesid", seriesId);
        if (series == null) {
            return null;
        }
        JsonObject course = new JsonObject();
        course.addProperty("courseid", seriesId);
        course.addProperty("title", Store.text(series, "title"));
        course.addProperty("listimg", Store.text(series, "listpic"));
        course.addProperty("username", Store.text(store.userById(Store.text(series, "personid")), "username"));
        course.addProperty("classnum", Store.text(series, "seriesnum"));
        course.addProperty("type", "2");
        course.addProperty("price", Store.text(series, "price"));
        return course;
    }

    /**
     * A bought course room (its "courseRooms" row, else its "liveClasses" row) in the fields boughtItem
     * reads of a course: type "3", which the 已购 row opens as a room (CourseRoomDetailActivity);
     * its lessons are its "roomLessons" rows, a live class is its one lesson.
     */
    private static JsonObject roomAsCourse(Store store, String roomId) {
        JsonObject room = store.find("courseRooms", "courseroomid", roomId);
        JsonObject own = room != null ? room : store.find("liveClasses", "courseroomid", roomId);
        if (own == null) {
            return null;
        }
        JsonObject course = new JsonObject();
        course.addProperty("courseid", roomId);
        course.addProperty("title", Store.text(own, "title"));
        course.addProperty("listimg", Store.text(own, "topimg"));
        course.addProperty("username", Store.text(own, "personidName"));
        course.addProperty("classnum", room != null ? store.rows("roomLessons", "courseroomid", roomId).size() : 1);
        course.addProperty("type", "3");
        course.addProperty("price", Store.text(own, "price"));
        return course;
    }

    /** One CourseBuyItem: the purchase and its course, speed = lessons listened / lessons. */
    private static JsonObject boughtItem(Store store, JsonObject purchase, JsonObject course, String userId) {
        String courseId = Store.text(course, "courseid");
        int lessons = Store.toInt(course, "classnum");
        Set<String> heard = new HashSet<>();
        for (JsonObject l : store.rows("listens", "userid", userId)) {
            if (courseId.equals(Store.text(l, "courseid"))) {
                heard.add(Store.text(l, "littleid"));
            }
        }
        double speed = lessons <= 0 ? 0 : Math.min(1.0, heard.size() / (double) lessons);
        String lecturer = Store.text(course, "lecturername");
        JsonObject item = new JsonObject();
        item.addProperty("orderid", Store.text(purchase, "orderid"));
        item.addProperty("courseid", courseId);
        item.addProperty("title", Store.text(course, "title"));
        item.addProperty("listimg", Store.text(course, "listimg"));
        item.addProperty("lecturername", lecturer.isEmpty() ? Store.text(course, "username") : lecturer);
        item.addProperty("coursenum", Store.text(course, "classnum"));
        item.addProperty("coursetype", Store.text(course, "type"));
        item.addProperty("isofficial", Store.orNo(Store.text(course, "isofficial")));
        item.addProperty("speed", String.format(Locale.ROOT, "%.2f", speed));
        item.addProperty("mytype", "1");
        item.addProperty("price", Store.text(course, "price"));
        item.addProperty("paymoney", Store.text(purchase, "paymoney"));
        item.addProperty("actualpay", Store.text(purchase, "paymoney"));
        item.addProperty("timetitle", Store.text(purchase, "paytime"));
        item.addProperty("obligation", "Y".equals(Store.text(purchase, "obligation")) ? "Y" : "N");
        item.addProperty("refundstatus", "N");
        // a free subscription may be deleted from the list (livenew-143); a paid course stays
        item.addProperty("candelete", "free".equals(Store.text(purchase, "kind")) ? "Y" : "N");
        JsonArray pay = new JsonArray();
        JsonObject paid = new JsonObject();
        paid.addProperty("paytitle", "实付款");
        paid.addProperty("paydetail", "¥" + Store.text(purchase, "paymoney"));
        paid.addProperty("showcolor", "#f93b00");
        pay.add(paid);
        item.add("payinfolist", pay);
        return item;
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
