// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The lecturer's side of courses. Creating a live (CreateDirectActivity, live-20): the new course
 * becomes a "courses" row with its lecturer's "liveIntros" row (as CourseHandlers reads them, so
 * the lecturer's home lists it with live-52) and its outline in "liveOutlines"; asking to delete
 * a room (DirectDeleteActivity, live-31) keeps a "roomDeleteRequests" row; the reward settings of
 * a lecturer's room (ShangSettingActivity, livenew-10 read / livenew-11 save) are a
 * "shangSettings" row per lecturer. The master classes page (MasterClassActivity, livenew-94:
 * its tabs, the "masterTypes" rows of groupId, the share texts of the "masterPage" object and the
 * caller's VIP grade) and one tab's course rooms (MasterClassFragment, livenew-203: the
 * "masterRooms" rows of typeid joined with their latest "courses" row). The lecturer's backstage
 * (KotlinDirectBackstageActivity, livenew-45) and its listening statistics (HallstestActivity,
 * course-12: the "listens" rows of the lecturer's courses).
 * <p>
 * A lecturer is a user with a "liveIntros" row (as live-46 answers); other users are refused
 * what only a lecturer may do. A guest (empty userid) is refused with "请先登录".
 */
final class CourseHostHandlers {

    /** The reward introduction the app treats as "not written" (ShangSettingActivity). */
    static final String DEFAULT_SHANG_INTRO = "您的鼓励是对我最大的支持！";

    private CourseHostHandlers() {
    }

    static void register() {
        SalesServer.register("live-20", CourseHostHandlers::createLive);
        SalesServer.register("live-31", CourseHostHandlers::deleteRoom);
        SalesServer.register("livenew-77", CourseHostHandlers::courseOnline);
        SalesServer.register("live-45", CourseHostHandlers::backgrounds);
        SalesServer.register("live-16", CourseHostHandlers::moveLesson);
        SalesServer.register("livenew-50", r -> voiceIntro(r, true));
        SalesServer.register("livenew-51", r -> voiceIntro(r, false));
        SalesServer.register("live-10", CourseHostHandlers::createSeries);
        SalesServer.register("live-42", CourseHostHandlers::seriesLessons);
        SalesServer.register("live-15", CourseHostHandlers::sortSeries);
        SalesServer.register("live-33", CourseHostHandlers::roomSettings);
        SalesServer.register("live-22", CourseHostHandlers::editIntroPage);
        SalesServer.register("live-23", CourseHostHandlers::saveOutline);
        SalesServer.register("live-30", CourseHostHandlers::savePeopleIntro);
        SalesServer.register("livenew-02", CourseHostHandlers::addCoupons);
        SalesServer.register("livenew-54", CourseHostHandlers::courseCoupons);
        SalesServer.register("live-38", CourseHostHandlers::liveGuests);
        SalesServer.register("live-39", CourseHostHandlers::guestRoles);
        SalesServer.register("live-40", CourseHostHandlers::changeGuest);
        SalesServer.register("livenew-10", CourseHostHandlers::shangSettings);
        SalesServer.register("livenew-11", CourseHostHandlers::saveShangSettings);
        SalesServer.register("livenew-94", CourseHostHandlers::masterPage);
        SalesServer.register("livenew-203", CourseHostHandlers::masterRooms);
        SalesServer.register("livenew-45", CourseHostHandlers::backstage);
        SalesServer.register("course-12", CourseHostHandlers::listenStatistics);
    }

    /* ===== creating a live ===== */

    /**
     * Creates a live of the lecturer: title (1 to 30 characters), begintime ("yyyy-MM-dd HH:mm",
     * not in the past), the outline items (at least one with content), livetype "1" public, "2"
     * with a password, "3" paid (price above 0, the special price when isspecial "Y" and lower),
     * "4" a test live; within a series when seriesid names one of the lecturer's series. Answers
     * the new liveid.
     */
    static JsonObject createLive(Request r) {
        String userId = r.userId();
        JsonObject user = r.store.userById(userId);
        if (user == null) {
            return Request.fail("1", "请先登录");
        }
        List<JsonObject> intros = r.store.rows("liveIntros", "personid", userId);
        if (intros.isEmpty()) {
            return Request.fail("1", "创建直播需要实名认证");
        }
        String title = r.str("title").trim();
        if (title.isEmpty()) {
            return Request.fail("1", "直播主题不能为空");
        }
        if (title.length() > 30) {
            return Request.fail("1", "直播主题不能超过30个字");
        }
        Date begin = parseTime(r.str("begintime").trim());
        if (begin == null) {
            return Request.fail("1", "开始时间不能为空");
        }
        if (begin.getTime() < System.currentTimeMillis() - 300_000L) {
            return Request.fail("1", "开始时间不能早于当前时间");
        }
        String outline = "";
        JsonArray items = new JsonArray();
        JsonElement sent = r.option.get("items");
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray()) {
                if (e.isJsonObject() && !Store.text(e.getAsJsonObject(), "content").trim().isEmpty()) {
                    items.add(e.getAsJsonObject());
                    if (outline.isEmpty() && "1".equals(Store.text(e.getAsJsonObject(), "type"))) {
                        outline = Store.text(e.getAsJsonObject(), "content").trim();
                    }
                }
            }
        }
        if (items.size() == 0) {
            return Request.fail("1", "直播概要不能为空");
        }
        String type = r.str("livetype");
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type) && !"4".equals(type)) {
            return Request.fail("1", "请选择直播类型");
        }
        if ("2".equals(type) && r.str("password").trim().isEmpty()) {
            return Request.fail("1", "请设置密码");
        }
        double price = num(r.str("price"));
        if ("3".equals(type) && price <= 0) {
            return Request.fail("1", "请设置金额");
        }
        double special = num(r.str("specialprice"));
        boolean isSpecial = "3".equals(type) && "Y".equals(r.str("isspecial")) && special > 0 && special < price;
        String seriesId = r.str("seriesid");
        if (!seriesId.isEmpty()) {
            JsonObject series = r.store.find("series", "seriesid", seriesId);
            if (series == null || !userId.equals(Store.text(series, "personid"))) {
                return Request.fail("1", "系列课不存在或已下架");
            }
        }

        JsonObject hostIntro = intros.get(0);
        JsonObject hostCourse = r.store.find("courses", "courseid", Store.text(hostIntro, "courseid"));
        String name = hostCourse == null ? Store.text(user, "username") : Store.text(hostCourse, "username");
        String liveId = r.store.newId("c");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        String paid = "3".equals(type) ? plain(price) : "0";

        JsonObject course = new JsonObject();
        course.addProperty("id", liveId);
        course.addProperty("courseid", liveId);
        course.addProperty("courseroomid", "");
        course.addProperty("title", title);
        course.addProperty("subtitle", outline);
        course.addProperty("username", name);
        course.addProperty("picurl", Store.text(hostIntro, "headurl"));
        course.addProperty("listimg", Store.text(hostIntro, "headurl"));
        course.addProperty("price", paid);
        course.addProperty("nowprice", isSpecial ? plain(special) : paid);
        course.addProperty("isfree", "3".equals(type) ? "N" : "Y");
        course.addProperty("hot", "N");
        course.addProperty("renqi", "0");
        course.addProperty("type", "1");
        course.addProperty("classnum", "1");
        course.addProperty("classoneid", "");
        course.addProperty("classtwoid", "");
        course.addProperty("seniorprivateteaching", "N");
        course.addProperty("createtime", now);
        course.addProperty("isnew", "Y");
        course.addProperty("isofficial", "N");
        course.addProperty("tag", "");
        course.addProperty("livetype", type);
        course.addProperty("liveform", r.str("liveform"));
        course.addProperty("password", "2".equals(type) ? r.str("password").trim() : "");
        course.addProperty("personid", userId);
        r.store.insert("courses", course);

        JsonObject intro = new JsonObject();
        intro.addProperty("courseid", liveId);
        intro.addProperty("personid", userId);
        intro.addProperty("headurl", Store.text(hostIntro, "headurl"));
        intro.addProperty("begintime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(begin));
        intro.addProperty("isover", "N");
        intro.addProperty("intro", outline);
        intro.addProperty("backgroundpic", r.str("scalurl").isEmpty() ? Store.text(hostIntro, "backgroundpic") : r.str("scalurl"));
        intro.addProperty("shareurl", "{host}/web/live/" + liveId);
        intro.addProperty("fansbase", Store.text(hostIntro, "fansbase"));
        intro.addProperty("userrenqi", Store.text(hostIntro, "userrenqi"));
        intro.addProperty("inforid", "");
        intro.addProperty("voiceurl", "");
        r.store.insert("liveIntros", intro);

        JsonObject outlineRow = new JsonObject();
        outlineRow.addProperty("courseid", liveId);
        outlineRow.add("items", items);
        r.store.insert("liveOutlines", outlineRow);

        if (!seriesId.isEmpty()) {
            JsonObject link = new JsonObject();
            link.addProperty("seriesid", seriesId);
            link.addProperty("courseid", liveId);
            link.addProperty("sortweight", String.valueOf(r.store.rows("seriesLessons", "seriesid", seriesId).size() + 1));
            r.store.insert("seriesLessons", link);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("liveid", liveId);
        return reply;
    }

    /** Asks to delete one of the lecturer's rooms (a live of theirs); needs a reason. */
    static JsonObject deleteRoom(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        String roomId = r.str("roomid");
        JsonObject intro = r.store.find("liveIntros", "courseid", roomId);
        if (roomId.isEmpty() || intro == null || !userId.equals(Store.text(intro, "personid"))) {
            return Request.fail("1", "直播间不存在");
        }
        String reason = r.str("reason").trim();
        if (reason.isEmpty()) {
            return Request.fail("1", "请填写删除原因");
        }
        if (r.store.find("roomDeleteRequests", "roomid", roomId) != null) {
            return Request.fail("1", "已提交过删除申请，请等待审核");
        }
        JsonObject row = new JsonObject();
        row.addProperty("roomid", roomId);
        row.addProperty("userid", userId);
        row.addProperty("reason", reason);
        row.addProperty("time", System.currentTimeMillis());
        r.store.insert("roomDeleteRequests", row);
        return Request.ok();
    }

    /**
     * Puts a live of the lecturer online or offline (CourseStartActivity, livenew-77): liveuid,
     * online "0" (online from onlinetime, "yyyy-MM-dd HH:mm") or "1" (offline), the flag the
     * lecturer's course list reads. Kept on the live's "liveIntros" row as online and onlinetime.
     */
    static JsonObject courseOnline(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        String liveId = r.str("liveuid");
        JsonObject intro = r.store.find("liveIntros", "courseid", liveId);
        if (liveId.isEmpty() || intro == null || !userId.equals(Store.text(intro, "personid"))) {
            return Request.fail("1", "直播间不存在");
        }
        String online = r.str("online");
        if (!"0".equals(online) && !"1".equals(online)) {
            return Request.fail("1", "参数错误");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("online", online);
        if ("0".equals(online)) {
            Date at = parseTime(r.str("onlinetime").trim());
            if (at == null) {
                return Request.fail("1", "请选择时间");
            }
            fields.addProperty("onlinetime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(at));
        }
        r.store.update("liveIntros", "courseid", liveId, fields);
        return Request.ok();
    }

    /**
     * The backgrounds a lecturer can choose (DirectBackgroundActivity, live-45): type "1" the
     * room's, "2" a live's, "3" a series'; bgimglist and listimglist the "roomBackgrounds" rows
     * (the picture and its list cover) in their order; backgroundpic the current one (of the
     * lecturer's live roomid when given, else of the lecturer's room); the room's picture, name
     * and followers. Only a lecturer is answered.
     */
    static JsonObject backgrounds(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        String type = r.str("type");
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
            return Request.fail("1", "参数错误");
        }
        List<JsonObject> intros = r.store.rows("liveIntros", "personid", userId);
        if (intros.isEmpty()) {
            return Request.fail("1", "您还不是讲师");
        }
        JsonObject current = intros.get(0);
        JsonObject live = r.store.find("liveIntros", "courseid", r.str("roomid"));
        if (live != null && userId.equals(Store.text(live, "personid"))) {
            current = live;
        }
        List<JsonObject> rows = r.store.rows("roomBackgrounds");
        rows.sort((a, b) -> Double.compare(num(Store.text(a, "sortweight")), num(Store.text(b, "sortweight"))));
        JsonArray pictures = new JsonArray();
        JsonArray covers = new JsonArray();
        for (JsonObject row : rows) {
            pictures.add(Store.text(row, "url"));
            covers.add(Store.text(row, "listurl"));
        }
        JsonObject hostCourse = r.store.find("courses", "courseid", Store.text(intros.get(0), "courseid"));
        JsonObject reply = Request.ok();
        reply.addProperty("backgroundpic", Store.text(current, "backgroundpic"));
        reply.addProperty("roompic", Store.text(intros.get(0), "headurl"));
        reply.addProperty("roomname", hostCourse == null ? Store.text(r.store.userById(userId), "username")
                : Store.text(hostCourse, "username"));
        reply.addProperty("roomattentionnum", String.valueOf((int) num(Store.text(intros.get(0), "fansbase"))
                + r.store.rows("follows", "hostid", userId).size()));
        reply.add("bgimglist", pictures);
        reply.add("listimglist", covers);
        return reply;
    }

    /**
     * Moves a live of the lecturer into one of their series or out of it (DirectMoveActivity and
     * the lesson menus, live-16): liveid, seriesid, type "add" (the live leaves any other series
     * and becomes the series' last lesson) or "remove". Kept as "seriesLessons" rows.
     */
    static JsonObject moveLesson(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        String liveId = r.str("liveid");
        JsonObject intro = r.store.find("liveIntros", "courseid", liveId);
        if (liveId.isEmpty() || intro == null || !userId.equals(Store.text(intro, "personid"))) {
            return Request.fail("1", "直播间不存在");
        }
        String seriesId = r.str("seriesid");
        JsonObject series = r.store.find("series", "seriesid", seriesId);
        if (series == null || !userId.equals(Store.text(series, "personid"))) {
            return Request.fail("1", "系列课不存在或已下架");
        }
        JsonObject link = r.store.find("seriesLessons", "courseid", liveId);
        boolean inSeries = link != null && seriesId.equals(Store.text(link, "seriesid"));
        if ("add".equals(r.str("type"))) {
            if (inSeries) {
                return Request.fail("1", "该课程已在此系列课中");
            }
            double last = 0;
            for (JsonObject lesson : r.store.rows("seriesLessons", "seriesid", seriesId)) {
                last = Math.max(last, num(Store.text(lesson, "sortweight")));
            }
            r.store.delete("seriesLessons", "courseid", liveId);
            JsonObject row = new JsonObject();
            row.addProperty("seriesid", seriesId);
            row.addProperty("courseid", liveId);
            row.addProperty("sortweight", plain(last + 1));
            r.store.insert("seriesLessons", row);
            return Request.ok();
        }
        if ("remove".equals(r.str("type"))) {
            if (!inSeries) {
                return Request.fail("1", "该课程不在此系列课中");
            }
            r.store.delete("seriesLessons", "courseid", liveId);
            return Request.ok();
        }
        return Request.fail("1", "参数错误");
    }

    /**
     * The voice introduction of a lecturer's live (type "1", roomid: its "liveIntros" row) or
     * series (type "2", seriesid: its "series" row) (ZhiBoVoiceActivity): livenew-50 keeps
     * voiceurl and voicelength (1 to 120 seconds), livenew-51 removes them.
     */
    static JsonObject voiceIntro(Request r, boolean save) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        String table;
        String key;
        String id;
        if ("1".equals(r.str("type"))) {
            table = "liveIntros";
            key = "courseid";
            id = r.str("roomid");
        } else if ("2".equals(r.str("type"))) {
            table = "series";
            key = "seriesid";
            id = r.str("seriesid");
        } else {
            return Request.fail("1", "参数错误");
        }
        JsonObject row = r.store.find(table, key, id);
        if (id.isEmpty() || row == null || !userId.equals(Store.text(row, "personid"))) {
            return Request.fail("1", "直播间不存在");
        }
        JsonObject fields = new JsonObject();
        if (save) {
            String url = r.str("voiceurl").trim();
            int seconds = (int) num(r.str("voicelength"));
            if (!url.startsWith("http") || seconds < 1 || seconds > 120) {
                return Request.fail("1", "语音不能为空");
            }
            fields.addProperty("voiceurl", url);
            fields.addProperty("voicelength", String.valueOf(seconds));
        } else {
            if (Store.text(row, "voiceurl").isEmpty()) {
                return Request.fail("1", "没有语音介绍");
            }
            fields.addProperty("voiceurl", "");
            fields.addProperty("voicelength", "");
        }
        r.store.update(table, key, id, fields);
        return Request.ok();
    }

    /* ===== series ===== */

    /**
     * Creates a series of the lecturer (ZhiBoCreateSeriesActivity, live-10): title (1 to 30
     * characters), summarylist (at least one item with content; the first text is its intro),
     * peoplelist, seriesnum (the planned lessons), suitable, livetype "1" public, "2" with a
     * password, "3" paid (price above 0; the special price when isspecial "Y" and lower), "4" a
     * test series. Kept as a "series" row as CourseHandlers reads it; answers the new seriesid.
     */
    static JsonObject createSeries(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        List<JsonObject> intros = r.store.rows("liveIntros", "personid", userId);
        if (intros.isEmpty()) {
            return Request.fail("1", "创建系列课需要实名认证");
        }
        String title = r.str("title").trim();
        if (title.isEmpty()) {
            return Request.fail("1", "请输入系列课名称");
        }
        if (title.length() > 30) {
            return Request.fail("1", "系列课名称不能超过30个字");
        }
        JsonArray summary = contentItems(r.option.get("summarylist"));
        if (summary.size() == 0) {
            return Request.fail("1", "系列课介绍不能为空");
        }
        String type = r.str("livetype");
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type) && !"4".equals(type)) {
            return Request.fail("1", "请选择系列课类型");
        }
        if ("2".equals(type) && r.str("password").trim().isEmpty()) {
            return Request.fail("1", "请设置系列课密码");
        }
        double price = num(r.str("price"));
        if ("3".equals(type) && price <= 0) {
            return Request.fail("1", "请设置系列课金额");
        }
        String planned = r.str("seriesnum").trim();
        if (!planned.isEmpty() && num(planned) <= 0) {
            return Request.fail("1", "课程计划不能为0");
        }
        double special = num(r.str("specialprice"));
        boolean isSpecial = "3".equals(type) && "Y".equals(r.str("isspecial")) && special > 0 && special < price;
        String intro = "";
        for (JsonElement e : summary) {
            if (intro.isEmpty() && "1".equals(Store.text(e.getAsJsonObject(), "type"))) {
                intro = Store.text(e.getAsJsonObject(), "content").trim();
            }
        }
        String seriesId = r.store.newId("s");
        while (r.store.find("series", "seriesid", seriesId) != null) {
            seriesId = r.store.newId("s");
        }
        String paid = "3".equals(type) ? plain(price) : "0";
        JsonObject series = new JsonObject();
        series.addProperty("seriesid", seriesId);
        series.addProperty("title", title);
        series.addProperty("personid", userId);
        series.addProperty("price", paid);
        series.addProperty("nowprice", isSpecial ? plain(special) : paid);
        series.addProperty("seriesnum", planned.isEmpty() ? "0" : planned);
        series.addProperty("seriestype", type);
        series.addProperty("listpic", r.str("listpic").isEmpty() ? Store.text(intros.get(0), "headurl") : r.str("listpic"));
        series.addProperty("backgroundpic", r.str("backgroundpic"));
        series.addProperty("intro", intro);
        series.addProperty("firedegree", "0");
        series.addProperty("shareurl", "{host}/web/series/" + seriesId);
        series.addProperty("suitable", r.str("suitable").trim());
        series.addProperty("password", "2".equals(type) ? r.str("password").trim() : "");
        series.add("summarylist", summary);
        series.add("peoplelist", contentItems(r.option.get("peoplelist")));
        r.store.insert("series", series);
        JsonObject reply = Request.ok();
        reply.addProperty("seriesid", seriesId);
        return reply;
    }

    /** The lessons of one of the lecturer's series in their order (ZhiBoSeriesSortActivity, live-42). */
    static JsonObject seriesLessons(Request r) {
        JsonObject series = ownSeries(r);
        if (series == null || !series.has("seriesid")) {
            return series == null ? Request.fail("1", "请先登录") : Request.fail("1", "系列课不存在或已下架");
        }
        JsonArray list = new JsonArray();
        for (JsonObject link : orderedLessons(r.store, Store.text(series, "seriesid"))) {
            JsonObject course = r.store.find("courses", "courseid", Store.text(link, "courseid"));
            if (course == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("liveuid", Store.text(course, "courseid"));
            item.addProperty("liveid", Store.text(course, "courseid"));
            item.addProperty("title", Store.text(course, "title"));
            item.addProperty("listimg", Store.text(course, "listimg"));
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("list", list);
        return reply;
    }

    /**
     * Saves a new order of a series' lessons (live-15): list = {liveid, sort} naming each of the
     * series' lessons exactly once; the lessons then come in the order of sort.
     */
    static JsonObject sortSeries(Request r) {
        JsonObject series = ownSeries(r);
        if (series == null || !series.has("seriesid")) {
            return series == null ? Request.fail("1", "请先登录") : Request.fail("1", "系列课不存在或已下架");
        }
        String seriesId = Store.text(series, "seriesid");
        List<JsonObject> lessons = orderedLessons(r.store, seriesId);
        JsonElement sent = r.option.get("list");
        if (sent == null || !sent.isJsonArray() || sent.getAsJsonArray().size() != lessons.size() || lessons.isEmpty()) {
            return Request.fail("1", "排序的课程与系列课不符");
        }
        java.util.Map<String, String> sorts = new java.util.HashMap<>();
        for (JsonElement e : sent.getAsJsonArray()) {
            String liveId = e.isJsonObject() ? Store.text(e.getAsJsonObject(), "liveid") : "";
            sorts.put(liveId, e.isJsonObject() ? Store.text(e.getAsJsonObject(), "sort") : "");
        }
        for (JsonObject link : lessons) {
            if (!sorts.containsKey(Store.text(link, "courseid"))) {
                return Request.fail("1", "排序的课程与系列课不符");
            }
        }
        r.store.delete("seriesLessons", "seriesid", seriesId);
        for (JsonObject link : lessons) {
            link.addProperty("sortweight", plain(num(sorts.get(Store.text(link, "courseid"))) + 1));
            r.store.insert("seriesLessons", link);
        }
        return Request.ok();
    }

    /** The caller's series of seriesid; null for a guest, an empty object when not theirs. */
    private static JsonObject ownSeries(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return null;
        }
        JsonObject series = r.store.find("series", "seriesid", r.str("seriesid"));
        return series != null && userId.equals(Store.text(series, "personid")) ? series : new JsonObject();
    }

    private static List<JsonObject> orderedLessons(Store store, String seriesId) {
        List<JsonObject> links = store.rows("seriesLessons", "seriesid", seriesId);
        links.sort((a, b) -> Double.compare(num(Store.text(a, "sortweight")), num(Store.text(b, "sortweight"))));
        return links;
    }

    /** The items of an introduction list that have content. */
    private static JsonArray contentItems(JsonElement sent) {
        JsonArray items = new JsonArray();
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray()) {
                if (e.isJsonObject() && !Store.text(e.getAsJsonObject(), "content").trim().isEmpty()) {
                    items.add(e.getAsJsonObject());
                }
            }
        }
        return items;
    }

    /* ===== a live's intro page ===== */

    /** The caller's live of liveid (its "liveIntros" row); null for a guest, an empty object when not theirs. */
    private static JsonObject ownLive(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return null;
        }
        JsonObject intro = r.store.find("liveIntros", "courseid", r.str("liveid"));
        return intro != null && userId.equals(Store.text(intro, "personid")) ? intro : new JsonObject();
    }

    private static JsonObject refuseLive(JsonObject intro) {
        return intro == null ? Request.fail("1", "请先登录") : Request.fail("1", "直播不存在");
    }

    /**
     * Saves a live's outline (ZhiboIntroduceActivity, live-23): liveoutlinelist, the items with
     * content in their order (at least one); its first text becomes the live's intro.
     */
    static JsonObject saveOutline(Request r) {
        JsonObject intro = ownLive(r);
        if (intro == null || !intro.has("courseid")) {
            return refuseLive(intro);
        }
        JsonArray items = numbered(contentItems(r.option.get("liveoutlinelist")));
        if (items.size() == 0) {
            return Request.fail("1", "直播概要不能为空");
        }
        String liveId = Store.text(intro, "courseid");
        r.store.delete("liveOutlines", "courseid", liveId);
        JsonObject row = new JsonObject();
        row.addProperty("courseid", liveId);
        row.add("items", items);
        r.store.insert("liveOutlines", row);
        for (JsonElement e : items) {
            if ("1".equals(Store.text(e.getAsJsonObject(), "type"))) {
                JsonObject fields = new JsonObject();
                fields.addProperty("intro", Store.text(e.getAsJsonObject(), "content").trim());
                r.store.update("liveIntros", "courseid", liveId, fields);
                break;
            }
        }
        return Request.ok();
    }

    /** Saves the introduction of a live's speaker (live-30): peopleintrolist, the items with content. */
    static JsonObject savePeopleIntro(Request r) {
        JsonObject intro = ownLive(r);
        if (intro == null || !intro.has("courseid")) {
            return refuseLive(intro);
        }
        String liveId = Store.text(intro, "courseid");
        r.store.delete("livePeople", "courseid", liveId);
        JsonObject row = new JsonObject();
        row.addProperty("courseid", liveId);
        row.add("items", numbered(contentItems(r.option.get("peopleintrolist"))));
        r.store.insert("livePeople", row);
        return Request.ok();
    }

    /**
     * Saves a live's intro page (ZhiBoCreateSeriesActivity in mode 3, live-22): title (1 to 30
     * characters), the speaker's nickname, suitable (at most 300 characters), the password of a
     * live with a password, the background and cover when sent; online "0" with its begintime;
     * for a paid live the price (above 0), the special price (isspecial "Y", above 0 and below
     * the price; allspecial "Y" or an end time specialtime) and the distribution (isdistribution
     * "Y" with a share distributionproportion above 0 and below 1).
     */
    static JsonObject editIntroPage(Request r) {
        JsonObject intro = ownLive(r);
        if (intro == null || !intro.has("courseid")) {
            return refuseLive(intro);
        }
        String liveId = Store.text(intro, "courseid");
        JsonObject course = r.store.find("courses", "courseid", liveId);
        String title = r.str("title").trim();
        if (title.isEmpty()) {
            return Request.fail("1", "直播主题不能为空");
        }
        if (title.length() > 30) {
            return Request.fail("1", "直播主题不能超过30个字");
        }
        String suitable = r.str("suitable").trim();
        if (suitable.length() > 300) {
            return Request.fail("1", "适合人群不能超过300个字");
        }
        boolean withPassword = "2".equals(Store.text(course, "livetype"));
        if (withPassword && r.str("password").trim().isEmpty()) {
            return Request.fail("1", "请设置密码");
        }
        JsonObject introFields = new JsonObject();
        JsonObject courseFields = new JsonObject();
        if ("0".equals(r.str("online"))) {
            Date begin = parseTime(r.str("begintime").trim());
            if (begin == null) {
                return Request.fail("1", "开始时间不能为空");
            }
            introFields.addProperty("online", "0");
            introFields.addProperty("begintime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(begin));
        }
        if (r.has("price") && !"Y".equals(Store.text(course, "isfree"))) {
            double price = num(r.str("price"));
            if (price <= 0) {
                return Request.fail("1", "请设置金额");
            }
            double special = num(r.str("specialprice"));
            boolean isSpecial = "Y".equals(r.str("isspecial"));
            if (isSpecial && (special <= 0 || special >= price)) {
                return Request.fail("1", "特价须低于原价");
            }
            boolean allDay = "Y".equals(r.str("allspecial"));
            Date until = parseTime(r.str("specialtime").trim());
            if (isSpecial && !allDay && until == null) {
                return Request.fail("1", "请设置特价截止时间");
            }
            courseFields.addProperty("price", plain(price));
            courseFields.addProperty("nowprice", isSpecial ? plain(special) : plain(price));
            introFields.addProperty("allspecial", isSpecial && allDay ? "Y" : "N");
            introFields.addProperty("specialtime", isSpecial && !allDay ? String.valueOf(until.getTime()) : "");
            boolean distribution = "Y".equals(r.str("isdistribution"));
            double share = num(r.str("distributionproportion"));
            if (distribution && (share <= 0 || share >= 1)) {
                return Request.fail("1", "分销比例错误");
            }
            introFields.addProperty("isdistribution", distribution ? "Y" : "N");
            introFields.addProperty("distributionproportion", distribution ? r.str("distributionproportion") : "");
        }
        courseFields.addProperty("title", title);
        if (!r.str("listpic").isEmpty()) {
            courseFields.addProperty("listimg", r.str("listpic"));
        }
        if (withPassword) {
            courseFields.addProperty("password", r.str("password").trim());
        }
        introFields.addProperty("nickname", r.str("nickname").trim());
        introFields.addProperty("suitable", suitable);
        if (!r.str("backgroundpic").isEmpty()) {
            introFields.addProperty("backgroundpic", r.str("backgroundpic"));
        }
        r.store.update("courses", "courseid", liveId, courseFields);
        r.store.update("liveIntros", "courseid", liveId, introFields);
        return Request.ok();
    }

    /**
     * What a live's intro page adds to its detail (live-21, CourseHandlers.liveIntro): the
     * outline and speaker items, the nickname, the suitable people, the online state, the
     * lecturer's own password, and the special time and distribution the lecturer set.
     */
    static void addIntroPage(Request r, JsonObject reply) {
        String liveId = r.str("liveid");
        JsonObject intro = r.store.find("liveIntros", "courseid", liveId);
        JsonObject outline = r.store.find("liveOutlines", "courseid", liveId);
        JsonObject people = r.store.find("livePeople", "courseid", liveId);
        if (intro == null) {
            return;
        }
        if (outline != null) {
            reply.add("liveoutlinelist", outline.get("items"));
        }
        if (people != null) {
            reply.add("peoplelist", people.get("items"));
        }
        for (String f : new String[]{"nickname", "suitable", "online", "isdistribution", "distributionproportion"}) {
            if (intro.has(f)) {
                reply.addProperty(f, Store.text(intro, f));
            }
        }
        if ("Y".equals(Store.text(reply, "isspecial")) && intro.has("allspecial")) {
            reply.addProperty("allspecial", Store.text(intro, "allspecial"));
            reply.addProperty("specialtime", Store.text(intro, "specialtime"));
        }
        if (r.userId().equals(Store.text(intro, "personid"))) {
            reply.addProperty("password", Store.text(r.store.find("courses", "courseid", liveId), "password"));
        }
    }

    /** The items with their introduceid (kept, or a new one) and sort in their order. */
    private static JsonArray numbered(JsonArray items) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject().deepCopy();
            if (Store.text(item, "introduceid").isEmpty()) {
                item.addProperty("introduceid", "i" + Long.toString(System.nanoTime(), 36) + i);
            }
            item.addProperty("sort", String.valueOf(i));
            out.add(item);
        }
        return out;
    }

    /* ===== coupons of a lecturer's course ===== */

    /**
     * Makes coupons for one of the lecturer's courses (DiscountSettingActivity, livenew-02):
     * livetype "1" a series (seriecourseid), "2" a live (zhibocourseid), "3" the whole room; the
     * amount coursediscountprice above 0 and at most the course's current price (3000 for the
     * room); coursediscountcount 1 to 500; coursediscountvalidtime the validity ("永久有效" or
     * an end). Kept as one "hostCoupons" row.
     */
    static JsonObject addCoupons(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        if (r.store.rows("liveIntros", "personid", userId).isEmpty()) {
            return Request.fail("1", "您还不是讲师");
        }
        String type = r.str("livetype");
        String title;
        double limit;
        String targetId = "";
        if ("1".equals(type)) {
            targetId = r.str("seriecourseid");
            JsonObject series = r.store.find("series", "seriesid", targetId);
            if (series == null || !userId.equals(Store.text(series, "personid"))) {
                return Request.fail("1", "系列课不存在或已下架");
            }
            title = Store.text(series, "title");
            limit = num(Store.text(series, "nowprice"));
        } else if ("2".equals(type)) {
            targetId = r.str("zhibocourseid");
            JsonObject intro = r.store.find("liveIntros", "courseid", targetId);
            JsonObject course = r.store.find("courses", "courseid", targetId);
            if (intro == null || course == null || !userId.equals(Store.text(intro, "personid"))) {
                return Request.fail("1", "直播不存在");
            }
            title = Store.text(course, "title");
            limit = num(Store.text(course, "nowprice"));
        } else if ("3".equals(type)) {
            title = "直播间通用";
            limit = 3000;
        } else {
            return Request.fail("1", "参数错误");
        }
        double amount = num(r.str("coursediscountprice"));
        if (amount <= 0) {
            return Request.fail("1", "优惠金额不能为0");
        }
        if (amount > limit) {
            return Request.fail("1", "优惠金额不能大于课程金额");
        }
        int count = (int) num(r.str("coursediscountcount"));
        if (count < 1 || count > 500) {
            return Request.fail("1", "优惠券数量在1-500个之内");
        }
        String valid = r.str("coursediscountvalidtime").trim();
        if (valid.isEmpty()) {
            return Request.fail("1", "请设置有效时间");
        }
        JsonObject row = new JsonObject();
        row.addProperty("couponid", r.store.newId("cp"));
        row.addProperty("userid", userId);
        row.addProperty("type", type);
        row.addProperty("seriesid", "1".equals(type) ? targetId : "");
        row.addProperty("liveuid", "2".equals(type) ? targetId : "");
        row.addProperty("title", title);
        row.addProperty("price", plain(amount));
        row.addProperty("codenum", String.valueOf(count));
        row.addProperty("isnumused", "0");
        row.addProperty("effectivenotes", valid);
        row.addProperty("expiredate", valid);
        row.addProperty("isover", "N");
        row.addProperty("coupontype", "现金券");
        row.addProperty("content", "仅限《" + title + "》使用");
        row.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        r.store.insert("hostCoupons", row);
        return Request.ok();
    }

    /**
     * The coupons the lecturer made for a course (CouponFragment, livenew-54): type "1" those of
     * the series seriesid, otherwise those of the live liveuid; newest first, 10 a page (pagenum
     * from 0). Only the course's lecturer sees them.
     */
    static JsonObject courseCoupons(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        boolean series = "1".equals(r.str("type"));
        String targetId = series ? r.str("seriesid") : r.str("liveuid");
        JsonObject owner = series ? r.store.find("series", "seriesid", targetId) : r.store.find("liveIntros", "courseid", targetId);
        if (targetId.isEmpty() || owner == null || !userId.equals(Store.text(owner, "personid"))) {
            return Request.fail("1", series ? "系列课不存在或已下架" : "直播不存在");
        }
        List<JsonObject> rows = r.store.rows("hostCoupons", series ? "seriesid" : "liveuid", targetId);
        java.util.Collections.reverse(rows);
        int page = r.num("pagenum", 0);
        JsonArray list = new JsonArray();
        for (int i = page * 10; i < rows.size() && i < page * 10 + 10; i++) {
            list.add(rows.get(i));
        }
        JsonObject reply = Request.ok();
        reply.add("couponlist", list);
        return reply;
    }

    /* ===== guests of a live ===== */

    /**
     * The guests of one of the lecturer's lives (InviteGuestActivity, live-38): peoplelist, the
     * "liveGuests" rows of the live (the lecturer may remove them); historylist, the people who
     * were guests of the lecturer's other lives, isinvited "Y" when already a guest of this one.
     */
    static JsonObject liveGuests(Request r) {
        JsonObject intro = ownLive(r);
        if (intro == null || !intro.has("courseid")) {
            return refuseLive(intro);
        }
        String liveId = Store.text(intro, "courseid");
        JsonArray guests = new JsonArray();
        List<String> guestIds = new java.util.ArrayList<>();
        for (JsonObject g : r.store.rows("liveGuests", "liveid", liveId)) {
            guests.add(person(g, "Y"));
            guestIds.add(Store.text(g, "personid"));
        }
        JsonArray history = new JsonArray();
        List<String> seen = new java.util.ArrayList<>();
        for (JsonObject other : r.store.rows("liveIntros", "personid", r.userId())) {
            for (JsonObject g : r.store.rows("liveGuests", "liveid", Store.text(other, "courseid"))) {
                String personId = Store.text(g, "personid");
                if (!Store.text(other, "courseid").equals(liveId) && !seen.contains(personId)) {
                    seen.add(personId);
                    history.add(person(g, guestIds.contains(personId) ? "Y" : "N"));
                }
            }
        }
        JsonObject reply = Request.ok();
        reply.add("peoplelist", guests);
        reply.add("historylist", history);
        return reply;
    }

    private static JsonObject person(JsonObject guest, String invited) {
        JsonObject p = new JsonObject();
        for (String f : new String[]{"personid", "personpic", "personname", "personmemo"}) {
            p.addProperty(f, Store.text(guest, f));
        }
        p.addProperty("candelete", "Y");
        p.addProperty("isinvited", invited);
        return p;
    }

    /** The roles a guest may have (live-39): the "guestRoles" rows. */
    static JsonObject guestRoles(Request r) {
        if (r.store.userById(r.userId()) == null) {
            return Request.fail("1", "请先登录");
        }
        JsonArray roles = new JsonArray();
        for (JsonObject role : r.store.rows("guestRoles")) {
            roles.add(role);
        }
        JsonObject reply = Request.ok();
        reply.add("rolelist", roles);
        return reply;
    }

    /**
     * Changes the guests of one of the lecturer's lives (live-40): type "add" makes the user
     * personid a guest with the role rolecode, "update" gives a guest another role, "delete"
     * removes a guest.
     */
    static JsonObject changeGuest(Request r) {
        JsonObject intro = ownLive(r);
        if (intro == null || !intro.has("courseid")) {
            return refuseLive(intro);
        }
        String liveId = Store.text(intro, "courseid");
        String personId = r.str("personid");
        String type = r.str("type");
        List<JsonObject> guests = r.store.rows("liveGuests", "liveid", liveId);
        JsonObject guest = null;
        for (JsonObject g : guests) {
            if (personId.equals(Store.text(g, "personid"))) {
                guest = g;
            }
        }
        JsonObject role = r.store.find("guestRoles", "rolecode", r.str("rolecode"));
        if ("add".equals(type)) {
            JsonObject user = r.store.userById(personId);
            if (user == null || personId.equals(r.userId())) {
                return Request.fail("1", "用户不存在");
            }
            if (guest != null) {
                return Request.fail("1", "已是本直播的嘉宾");
            }
            if (role == null) {
                return Request.fail("1", "请选择嘉宾角色");
            }
            JsonObject row = new JsonObject();
            row.addProperty("liveid", liveId);
            row.addProperty("personid", personId);
            row.addProperty("personpic", Store.text(user, "headurl"));
            row.addProperty("personname", Store.text(user, "username"));
            row.addProperty("personmemo", Store.text(role, "rolename"));
            row.addProperty("rolecode", Store.text(role, "rolecode"));
            r.store.insert("liveGuests", row);
            return Request.ok();
        }
        if (guest == null) {
            return Request.fail("1", "嘉宾不存在");
        }
        if ("update".equals(type) && role == null) {
            return Request.fail("1", "请选择嘉宾角色");
        }
        if (!"update".equals(type) && !"delete".equals(type)) {
            return Request.fail("1", "参数错误");
        }
        r.store.delete("liveGuests", "liveid", liveId);
        for (JsonObject g : guests) {
            if (g == guest && "delete".equals(type)) {
                continue;
            }
            if (g == guest) {
                g.addProperty("personmemo", Store.text(role, "rolename"));
                g.addProperty("rolecode", Store.text(role, "rolecode"));
            }
            r.store.insert("liveGuests", g);
        }
        return Request.ok();
    }

    /* ===== room settings ===== */

    /**
     * A live room's settings page (ZBSettingActivity, live-33, Live33Info): the lecturer (name,
     * picture, id as inforid), the live type and its password (told only to the lecturer), the
     * people of the room (the lecturer, then the "liveGuests" rows of the live), whether the
     * caller follows the lecturer or keeps the live, the share texts, the mute mode ("N" none).
     * An unknown live is refused.
     */
    static JsonObject roomSettings(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        String liveId = r.str("liveid");
        JsonObject intro = r.store.find("liveIntros", "courseid", liveId);
        JsonObject course = r.store.find("courses", "courseid", liveId);
        if (liveId.isEmpty() || intro == null || course == null) {
            return Request.fail("1", "直播不存在");
        }
        String hostId = Store.text(intro, "personid");
        boolean owner = userId.equals(hostId);
        JsonArray people = new JsonArray();
        JsonObject host = new JsonObject();
        host.addProperty("personid", hostId);
        host.addProperty("personpic", Store.text(intro, "headurl"));
        host.addProperty("personname", Store.text(course, "username"));
        host.addProperty("personmemo", "主讲人");
        host.addProperty("candelete", "N");
        host.addProperty("isinvited", "Y");
        people.add(host);
        for (JsonObject guest : r.store.rows("liveGuests", "liveid", liveId)) {
            JsonObject g = new JsonObject();
            for (String f : new String[]{"personid", "personpic", "personname", "personmemo"}) {
                g.addProperty(f, Store.text(guest, f));
            }
            g.addProperty("candelete", owner ? "Y" : "N");
            g.addProperty("isinvited", "Y");
            people.add(g);
        }
        String type = Store.text(course, "livetype");
        boolean following = false;
        for (JsonObject f : r.store.rows("follows", "userid", userId)) {
            following |= hostId.equals(Store.text(f, "hostid"));
        }
        boolean kept = false;
        for (JsonObject c : r.store.rows("collects", "userid", userId)) {
            kept |= "live".equals(Store.text(c, "kind")) && liveId.equals(Store.text(c, "targetid"));
        }
        JsonObject reply = Request.ok();
        reply.addProperty("headurl", Store.text(intro, "headurl"));
        reply.addProperty("username", Store.text(course, "username"));
        reply.addProperty("inforid", Store.text(intro, "inforid"));
        reply.addProperty("invitecardurl", "{host}/web/invite/" + liveId);
        reply.addProperty("isattention", following ? "1" : "0");
        reply.addProperty("roomattention", following ? "Y" : "N");
        reply.addProperty("iscollection", kept ? "Y" : "N");
        reply.addProperty("isevaluate", r.store.find("liveEvaluations", "liveid", liveId) == null ? "" : "Y");
        reply.addProperty("livetype", type.isEmpty() ? "1" : type);
        reply.addProperty("password", owner ? Store.text(course, "password") : "");
        reply.add("peoplelist", people);
        reply.addProperty("sharetitle", Store.text(course, "title"));
        reply.addProperty("sharedesc", Store.text(intro, "intro"));
        reply.addProperty("sharepic", Store.text(course, "listimg"));
        reply.addProperty("shareurl", Store.text(intro, "shareurl"));
        reply.addProperty("shutupmodel", "N");
        return reply;
    }

    /* ===== reward settings ===== */

    /** The lecturer's reward settings (LIVENEW10); off, no share and the default text until saved. */
    static JsonObject shangSettings(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        if (r.store.rows("liveIntros", "personid", userId).isEmpty()) {
            return Request.fail("1", "您还不是讲师");
        }
        JsonObject saved = r.store.find("shangSettings", "userid", userId);
        JsonObject reply = Request.ok();
        reply.addProperty("isopenshang", saved == null ? "N" : Store.text(saved, "isopenshang"));
        reply.addProperty("divideproportion", saved == null ? "0" : Store.text(saved, "divideproportion"));
        reply.addProperty("introduce", saved == null ? DEFAULT_SHANG_INTRO : Store.text(saved, "introduce"));
        reply.addProperty("shangtype", saved == null ? "2,5,10,20,50,100" : Store.text(saved, "shangtype"));
        return reply;
    }

    /**
     * Saves the reward settings: isopenshang "Y"/"N"; divideproportion a fraction from 0 to
     * 0.994 (kept as it was when not sent); the six amounts of shangtype, whole yuan from 2 to
     * 1000; the introduction (the default text when empty, at most 100 characters).
     */
    static JsonObject saveShangSettings(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        if (r.store.rows("liveIntros", "personid", userId).isEmpty()) {
            return Request.fail("1", "您还不是讲师");
        }
        String open = r.str("isopenshang");
        if (!"Y".equals(open) && !"N".equals(open)) {
            return Request.fail("1", "参数错误");
        }
        JsonObject before = shangSettings(r);
        String proportion = r.has("divideproportion") ? r.str("divideproportion").trim() : Store.text(before, "divideproportion");
        double p;
        try {
            p = Double.parseDouble(proportion);
        } catch (NumberFormatException e) {
            return Request.fail("1", "分成比例错误");
        }
        if (p < 0 || p > 0.994) {
            return Request.fail("1", "分成比例错误");
        }
        String amounts = r.str("shangtype").trim();
        String[] parts = amounts.split(",");
        if (parts.length != 6) {
            return Request.fail("1", "请设置2-1000元");
        }
        for (String a : parts) {
            try {
                int yuan = Integer.parseInt(a.trim());
                if (yuan < 2 || yuan > 1000) {
                    return Request.fail("1", "请设置2-1000元");
                }
            } catch (NumberFormatException e) {
                return Request.fail("1", "请设置2-1000元");
            }
        }
        String introduce = r.str("introduce").trim();
        if (introduce.length() > 100) {
            return Request.fail("1", "介绍不能超过100个字");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userid", userId);
        row.addProperty("isopenshang", open);
        row.addProperty("divideproportion", proportion);
        row.addProperty("introduce", introduce.isEmpty() ? DEFAULT_SHANG_INTRO : introduce);
        row.addProperty("shangtype", amounts);
        r.store.delete("shangSettings", "userid", userId);
        r.store.insert("shangSettings", row);
        return Request.ok();
    }

    /* ===== master classes ===== */

    /**
     * The master classes page (LiveNew92Info): the tabs of groupId (courseRoomBestTypeList: id,
     * name, in their order), the share texts, and the caller's VIP grade ("01" VIP, "00" not).
     */
    static JsonObject masterPage(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.fail("1", "请先登录");
        }
        List<JsonObject> types = r.store.rows("masterTypes", "groupid", r.str("groupId"));
        types.sort((a, b) -> Double.compare(num(Store.text(a, "sortweight")), num(Store.text(b, "sortweight"))));
        JsonArray tabs = new JsonArray();
        for (JsonObject t : types) {
            JsonObject tab = new JsonObject();
            tab.addProperty("id", Store.text(t, "id"));
            tab.addProperty("name", Store.text(t, "name"));
            tab.addProperty("pic", Store.text(t, "pic"));
            tabs.add(tab);
        }
        JsonObject page = r.store.object("masterPage");
        boolean vip = HomeHandlers.isVip(user);
        JsonObject reply = Request.ok();
        reply.add("courseRoomBestTypeList", tabs);
        reply.addProperty("vipGrade", vip ? "01" : "00");
        reply.addProperty("ifTopVip", vip && "Y".equals(Store.text(user, "topvip")) ? "Y" : "N");
        reply.addProperty("ifCanTestTopVip", "N");
        for (String f : new String[]{"isshare", "sharetitle", "sharedesc", "shareurl", "sharepic"}) {
            reply.addProperty(f, Store.text(page, f));
        }
        return reply;
    }

    /**
     * One master class tab (LiveNew92Info.classList): its course rooms in their order, each as a
     * course room item (type "3", id = courseroomid) with the room's latest course's title,
     * lecturer, picture, popularity and prices, its lesson count and ifbuy when the user bought
     * one of its courses. An unknown tab is refused.
     */
    static JsonObject masterRooms(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.fail("1", "请先登录");
        }
        String typeId = r.str("typeid");
        if (typeId.isEmpty() || r.store.find("masterTypes", "id", typeId) == null) {
            return Request.fail("1", "分类不存在");
        }
        List<JsonObject> links = r.store.rows("masterRooms", "typeid", typeId);
        links.sort((a, b) -> Double.compare(num(Store.text(a, "sortweight")), num(Store.text(b, "sortweight"))));
        JsonArray list = new JsonArray();
        for (JsonObject link : links) {
            List<JsonObject> courses = r.store.rows("courses", "courseroomid", Store.text(link, "courseroomid"));
            if (courses.isEmpty()) {
                continue;
            }
            courses.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
            boolean bought = false;
            for (JsonObject c : courses) {
                for (JsonObject p : r.store.rows("purchases", "userid", r.userId())) {
                    bought |= Store.text(c, "courseid").equals(Store.text(p, "courseid"));
                }
            }
            JsonObject latest = courses.get(0);
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.text(link, "courseroomid"));
            item.addProperty("courseroomid", Store.text(link, "courseroomid"));
            item.addProperty("type", "3");
            item.addProperty("title", Store.text(latest, "title"));
            item.addProperty("introduce", Store.text(latest, "subtitle"));
            item.addProperty("username", Store.text(latest, "username"));
            item.addProperty("listimg", Store.text(latest, "listimg"));
            item.addProperty("picurl", Store.text(latest, "picurl"));
            item.addProperty("renqi", Store.text(latest, "renqi"));
            boolean free = "Y".equals(Store.text(latest, "isfree"));
            item.addProperty("isfree", free ? "Y" : "N");
            item.addProperty("price", free ? "0" : Store.text(latest, "price"));
            item.addProperty("nowprice", free ? "0" : Store.text(latest, "nowprice"));
            item.addProperty("classnum", courses.size());
            item.addProperty("ifbuy", bought ? "Y" : "N");
            item.addProperty("vipchoice", "N");
            item.addProperty("isnew", Store.text(latest, "isnew"));
            item.addProperty("tag", Store.text(latest, "tag"));
            String time = Store.text(latest, "createtime");
            item.addProperty("createtime", time.length() >= 10 ? time.substring(0, 10) : time);
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("classList", list);
        reply.addProperty("vipGrade", HomeHandlers.isVip(user) ? "01" : "00");
        reply.addProperty("ifTopVip", "N");
        return reply;
    }

    /* ===== the backstage and its statistics ===== */

    /**
     * The lecturer's backstage (KotlinDirectBackstageActivity, livenew-45, LIVENEW45): showtest
     * "Y" (the in-class tests entry) when one of the lecturer's courses has "classroomTests" rows.
     */
    static JsonObject backstage(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        List<JsonObject> intros = r.store.rows("liveIntros", "personid", userId);
        if (intros.isEmpty()) {
            return Request.fail("1", "您还不是讲师");
        }
        boolean tests = false;
        for (JsonObject intro : intros) {
            tests |= r.store.find("classroomTests", "courseid", Store.text(intro, "courseid")) != null;
        }
        JsonObject reply = Request.ok();
        reply.addProperty("showtest", tests ? "Y" : "N");
        return reply;
    }

    /**
     * The lecturer's listening statistics (HallstestActivity, course-12, Course14) from the
     * "listens" rows of the lecturer's courses (listentime the seconds heard of a lesson
     * timelength long): personnum the distinct listeners, timelength all the seconds heard,
     * alleffectivetime the same capped at each lesson's length; listenlist one item per course,
     * newest first, paged: listennum its distinct listeners, alllistennum those who heard a
     * lesson to its end, listentime and effectivetime as above.
     */
    static JsonObject listenStatistics(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        List<JsonObject> courses = new ArrayList<>();
        for (JsonObject intro : r.store.rows("liveIntros", "personid", userId)) {
            JsonObject course = r.store.find("courses", "courseid", Store.text(intro, "courseid"));
            if (course != null) {
                courses.add(course);
            }
        }
        courses.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
        Set<String> everyone = new HashSet<>();
        double heardAll = 0;
        double effectiveAll = 0;
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject course : courses) {
            String courseId = Store.text(course, "courseid");
            Set<String> listeners = new HashSet<>();
            Set<String> finished = new HashSet<>();
            double heard = 0;
            double effective = 0;
            for (JsonObject l : r.store.rows("listens", "courseid", courseId)) {
                double time = num(Store.text(l, "listentime"));
                double length = num(Store.text(l, "timelength"));
                listeners.add(Store.text(l, "userid"));
                if (length > 0 && time >= length) {
                    finished.add(Store.text(l, "userid"));
                }
                heard += time;
                effective += length > 0 ? Math.min(time, length) : time;
            }
            everyone.addAll(listeners);
            heardAll += heard;
            effectiveAll += effective;
            String type = Store.text(course, "livetype");
            JsonObject item = new JsonObject();
            item.addProperty("courseid", courseId);
            item.addProperty("liveuid", courseId);
            item.addProperty("title", Store.text(course, "title"));
            item.addProperty("type", type.isEmpty() ? "1" : type);
            item.addProperty("listennum", String.valueOf(listeners.size()));
            item.addProperty("alllistennum", String.valueOf(finished.size()));
            item.addProperty("listentime", plain(heard));
            item.addProperty("effectivetime", plain(effective));
            item.addProperty("isofficial", "Y".equals(Store.text(course, "isofficial")) ? "Y" : "N");
            items.add(item);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("personnum", String.valueOf(everyone.size()));
        reply.addProperty("timelength", plain(heardAll));
        reply.addProperty("alleffectivetime", plain(effectiveAll));
        reply.add("listenlist", StartHandlers.array(HomeHandlers.page(items, r.num("pagenum", 0))));
        return reply;
    }

    /* ===== helpers ===== */

    private static Date parseTime(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
            f.setLenient(false);
            try {
                if (!text.isEmpty()) {
                    return f.parse(text);
                }
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    private static double num(String text) {
        try {
            return text == null || text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 29.0 -> "29", 9.9 -> "9.9". */
    private static String plain(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
