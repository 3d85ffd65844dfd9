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
 * course-12: the "listens" rows of the lecturer's courses; course-13 one course's listeners),
 * the in-class tests (course-14 / course-15: the "classroomAnswers" rows), the lives they give
 * (livenew-47). The room's menus: ending a live (live-19, its "isover"), deleting a series
 * (live-35), a series lesson free on its own (livenew-04). The room settings
 * (ZBSettingActivity): content times (live-100), password (live-97), reports (live-34, live-44
 * as "liveReports" / "liveMessageReports" rows), the room's messages (live-98,
 * "liveRoomMessages"; a comment on a series, "courseComments"; the lecturer's answer to a series
 * comment, "commentReplies"), the guest
 * invite link (live-41). Editing a series (live-12, live-13, live-14), the grade page offered when
 * creating one (livenew-63, with what the lecturer's rank allows, "hostGrades"), the people who
 * joined a live or series (livenew-05: their "purchases").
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
        SalesServer.register("course-13", CourseHostHandlers::courseListeners);
        SalesServer.register("course-14", CourseHostHandlers::testStatistics);
        SalesServer.register("course-15", CourseHostHandlers::testAnswerers);
        SalesServer.register("livenew-47", CourseHostHandlers::myLives);
        SalesServer.register("live-19", CourseHostHandlers::endLive);
        SalesServer.register("live-35", CourseHostHandlers::deleteSeries);
        SalesServer.register("livenew-04", CourseHostHandlers::singleFree);
        SalesServer.register("live-100", CourseHostHandlers::showTime);
        SalesServer.register("live-97", CourseHostHandlers::livePassword);
        SalesServer.register("live-34", CourseHostHandlers::reportLive);
        SalesServer.register("live-98", CourseHostHandlers::saveRoomMessage);
        SalesServer.register("live-44", CourseHostHandlers::reportRoomMessage);
        SalesServer.register("live-41", CourseHostHandlers::guestInvite);
        SalesServer.register("live-12", CourseHostHandlers::editSeries);
        SalesServer.register("live-13", r -> seriesIntroList(r, "seriesintrolist", "summarylist"));
        SalesServer.register("live-14", r -> seriesIntroList(r, "peopleintrolist", "peoplelist"));
        SalesServer.register("livenew-63", CourseHostHandlers::hostGrade);
        SalesServer.register("livenew-05", CourseHostHandlers::joiners);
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
            return Request.notSignedIn();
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
        double price = Store.toDouble(r.str("price"));
        if ("3".equals(type) && price <= 0) {
            return Request.fail("1", "请设置金额");
        }
        double special = Store.toDouble(r.str("specialprice"));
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
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
     * lecturer's live, or for type "3" series, roomid when given, else of the lecturer's room); the
     * room's picture, name and followers. Only a lecturer is answered.
     */
    static JsonObject backgrounds(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
        JsonObject live = "3".equals(type) ? r.store.find("series", "seriesid", r.str("roomid"))
                : r.store.find("liveIntros", "courseid", r.str("roomid"));
        if (live != null && userId.equals(Store.text(live, "personid"))) {
            current = live;
        }
        List<JsonObject> rows = r.store.rows("roomBackgrounds");
        rows.sort((a, b) -> Double.compare(Store.toDouble(a, "sortweight"), Store.toDouble(b, "sortweight")));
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
        reply.addProperty("roomattentionnum", String.valueOf((int) Store.toDouble(intros.get(0), "fansbase")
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
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
                last = Math.max(last, Store.toDouble(lesson, "sortweight"));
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
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
            int seconds = (int) Store.toDouble(r.str("voicelength"));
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
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
        double price = Store.toDouble(r.str("price"));
        if ("3".equals(type) && price <= 0) {
            return Request.fail("1", "请设置系列课金额");
        }
        String planned = r.str("seriesnum").trim();
        if (!planned.isEmpty() && Store.toDouble(planned) <= 0) {
            return Request.fail("1", "课程计划不能为0");
        }
        double special = Store.toDouble(r.str("specialprice"));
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
            return series == null ? Request.notSignedIn() : Request.fail("1", "系列课不存在或已下架");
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
            return series == null ? Request.notSignedIn() : Request.fail("1", "系列课不存在或已下架");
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
            link.addProperty("sortweight", plain(Store.toDouble(sorts.get(Store.text(link, "courseid"))) + 1));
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
        links.sort((a, b) -> Double.compare(Store.toDouble(a, "sortweight"), Store.toDouble(b, "sortweight")));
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
        return intro == null ? Request.notSignedIn() : Request.fail("1", "直播不存在");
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
            double price = Store.toDouble(r.str("price"));
            if (price <= 0) {
                return Request.fail("1", "请设置金额");
            }
            double special = Store.toDouble(r.str("specialprice"));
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
            double share = Store.toDouble(r.str("distributionproportion"));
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
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
            limit = Store.toDouble(series, "nowprice");
        } else if ("2".equals(type)) {
            targetId = r.str("zhibocourseid");
            JsonObject intro = r.store.find("liveIntros", "courseid", targetId);
            JsonObject course = r.store.find("courses", "courseid", targetId);
            if (intro == null || course == null || !userId.equals(Store.text(intro, "personid"))) {
                return Request.fail("1", "直播不存在");
            }
            title = Store.text(course, "title");
            limit = Store.toDouble(course, "nowprice");
        } else if ("3".equals(type)) {
            title = "直播间通用";
            limit = 3000;
        } else {
            return Request.fail("1", "参数错误");
        }
        double amount = Store.toDouble(r.str("coursediscountprice"));
        if (amount <= 0) {
            return Request.fail("1", "优惠金额不能为0");
        }
        if (amount > limit) {
            return Request.fail("1", "优惠金额不能大于课程金额");
        }
        int count = (int) Store.toDouble(r.str("coursediscountcount"));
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
     * the series seriesid, otherwise those of the live liveuid; without a course (the coupon
     * settings of the backstage) all the lecturer's coupons of the type ("2" lives, "1" series,
     * "3" the room); newest first, 10 a page (pagenum from 0). Only the course's lecturer sees
     * them.
     */
    static JsonObject courseCoupons(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        boolean series = "1".equals(r.str("type"));
        String targetId = series ? r.str("seriesid") : r.str("liveuid");
        JsonObject owner = series ? r.store.find("series", "seriesid", targetId) : r.store.find("liveIntros", "courseid", targetId);
        List<JsonObject> rows;
        if (targetId.isEmpty()) {
            // the lecturer's coupon settings (MyCouponActivity): all their coupons of the type
            rows = new ArrayList<>();
            for (JsonObject c : r.store.rows("hostCoupons", "userid", userId)) {
                if (r.str("type").equals(Store.text(c, "type"))) {
                    rows.add(c);
                }
            }
        } else if (owner == null || !userId.equals(Store.text(owner, "personid"))) {
            return Request.fail("1", series ? "系列课不存在或已下架" : "直播不存在");
        } else {
            rows = r.store.rows("hostCoupons", series ? "seriesid" : "liveuid", targetId);
        }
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
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
            return Request.notSignedIn();
        }
        List<JsonObject> types = r.store.rows("masterTypes", "groupid", r.str("groupId"));
        types.sort((a, b) -> Double.compare(Store.toDouble(a, "sortweight"), Store.toDouble(b, "sortweight")));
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
        JsonObject pack = r.store.find("coursePackages", "packageid", r.str("groupId"));
        if (pack != null) {
            return packageClasses(r, pack, reply);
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
            return Request.notSignedIn();
        }
        String typeId = r.str("typeid");
        if (typeId.isEmpty() || r.store.find("masterTypes", "id", typeId) == null) {
            return Request.fail("1", "分类不存在");
        }
        List<JsonObject> links = r.store.rows("masterRooms", "typeid", typeId);
        links.sort((a, b) -> Double.compare(Store.toDouble(a, "sortweight"), Store.toDouble(b, "sortweight")));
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
            item.addProperty("vipchoice", Store.orNo(Store.text(latest, "vipchoice")));
            item.addProperty("isnew", Store.text(latest, "isnew"));
            item.addProperty("tag", Store.text(latest, "tag"));
            String time = Store.text(latest, "createtime");
            item.addProperty("createtime", time.length() >= 10 ? time.substring(0, 10) : time);
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("classList", list);
        reply.addProperty("vipGrade", HomeHandlers.isVip(user) ? "01" : "00");
        reply.addProperty("ifTopVip", HomeHandlers.isVip(user) && "Y".equals(Store.text(user, "topvip")) ? "Y" : "N");
        return reply;
    }

    /* ===== the backstage and its statistics ===== */

    /**
     * The lecturer's backstage (KotlinDirectBackstageActivity, livenew-45, LIVENEW45): showtest
     * "Y" (the in-class tests entry) when one of the lecturer's courses has "classroomTests" rows;
     * the live whose room settings the backstage opens (liveid, livestate "2" when over, "1"
     * otherwise, ifshowtime): the lecturer's latest live that is not over, else the latest.
     */
    static JsonObject backstage(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> intros = r.store.rows("liveIntros", "personid", userId);
        if (intros.isEmpty()) {
            return Request.fail("1", "您还不是讲师");
        }
        boolean tests = false;
        JsonObject current = intros.get(0);
        for (JsonObject intro : intros) {
            tests |= r.store.find("classroomTests", "courseid", Store.text(intro, "courseid")) != null;
            boolean over = "Y".equals(Store.text(intro, "isover"));
            boolean currentOver = "Y".equals(Store.text(current, "isover"));
            if (currentOver && !over || over == currentOver && Store.text(intro, "begintime").compareTo(Store.text(current, "begintime")) > 0) {
                current = intro;
            }
        }
        JsonObject reply = Request.ok();
        reply.addProperty("showtest", tests ? "Y" : "N");
        reply.addProperty("liveid", Store.text(current, "courseid"));
        reply.addProperty("livestate", "Y".equals(Store.text(current, "isover")) ? "2" : "1");
        reply.addProperty("ifshowtime", Store.text(current, "ifshowtime").isEmpty() ? "1" : Store.text(current, "ifshowtime"));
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
        if (!r.signedIn()) {
            return Request.notSignedIn();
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
                double time = Store.toDouble(l, "listentime");
                double length = Store.toDouble(l, "timelength");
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
        reply.add("listenlist", Store.array(Store.page(items, r.num("pagenum", 0))));
        return reply;
    }

    /* ===== a lecturer's lives and series: the room's menus ===== */

    /**
     * The lives the lecturer gives (DirectMoreActivity "我讲的课", livenew-47, QAR41Info): the
     * lecturer's live rows as the room lists them (live-52), each with its type and lecturer, 10
     * a page.
     */
    static JsonObject myLives(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject room = CourseHandlers.lecturerCourses(r);
        if (!"0".equals(Store.text(room, "status"))) {
            return room;
        }
        List<JsonObject> lives = new ArrayList<>();
        for (JsonElement e : room.getAsJsonArray("liveList")) {
            JsonObject live = e.getAsJsonObject();
            live.addProperty("type", Store.text(live, "livetype"));
            live.addProperty("personid", r.str("personid"));
            lives.add(live);
        }
        JsonObject reply = Request.ok();
        reply.add("livelist", Store.array(Store.page(lives, r.num("pagenum", 0))));
        return reply;
    }

    /** Ends a live of the lecturer that is not over yet (live-19): it becomes a replay. */
    static JsonObject endLive(Request r) {
        JsonObject intro = ownLive(r);
        if (intro == null || !intro.has("courseid")) {
            return refuseLive(intro);
        }
        if ("Y".equals(Store.text(intro, "isover"))) {
            return Request.fail("1", "直播已结束");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("isover", "Y");
        r.store.update("liveIntros", "courseid", Store.text(intro, "courseid"), fields);
        return Request.ok();
    }

    /** Deletes a series of the lecturer (live-35); its lessons stay as single lives. */
    static JsonObject deleteSeries(Request r) {
        JsonObject series = ownSeries(r);
        if (series == null || !series.has("seriesid")) {
            return series == null ? Request.notSignedIn() : Request.fail("1", "系列课不存在或已下架");
        }
        r.store.delete("seriesLessons", "seriesid", Store.text(series, "seriesid"));
        r.store.delete("series", "seriesid", Store.text(series, "seriesid"));
        return Request.ok();
    }

    /**
     * Makes a lesson of the lecturer's series free on its own or not (livenew-04): liveid,
     * seriesid, singlefree "Y"/"N", kept on the lesson's "seriesLessons" row.
     */
    static JsonObject singleFree(Request r) {
        JsonObject series = ownSeries(r);
        if (series == null || !series.has("seriesid")) {
            return series == null ? Request.notSignedIn() : Request.fail("1", "系列课不存在或已下架");
        }
        String liveId = r.str("liveid");
        JsonObject link = r.store.find("seriesLessons", "courseid", liveId);
        if (liveId.isEmpty() || link == null || !Store.text(series, "seriesid").equals(Store.text(link, "seriesid"))) {
            return Request.fail("1", "该课程不在此系列课中");
        }
        String free = r.str("singlefree");
        if (!"Y".equals(free) && !"N".equals(free)) {
            return Request.fail("1", "参数错误");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("singlefree", free);
        r.store.update("seriesLessons", "courseid", liveId, fields);
        return Request.ok();
    }

    /* ===== the live room's settings (ZBSettingActivity) ===== */

    /** Shows ("1") or hides ("0") the content times of a live of the lecturer (live-100, type "1"). */
    static JsonObject showTime(Request r) {
        JsonObject intro = ownLive(r);
        if (intro == null || !intro.has("courseid")) {
            return refuseLive(intro);
        }
        String flag = r.str("ifshowtime");
        if (!"1".equals(r.str("type")) || !"0".equals(flag) && !"1".equals(flag)) {
            return Request.fail("1", "参数错误");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("ifshowtime", flag);
        r.store.update("liveIntros", "courseid", Store.text(intro, "courseid"), fields);
        return Request.ok();
    }

    /** A new password for a live of the lecturer that has one (live-97, livetype "2"). */
    static JsonObject livePassword(Request r) {
        JsonObject intro = ownLive(r);
        if (intro == null || !intro.has("courseid")) {
            return refuseLive(intro);
        }
        String liveId = Store.text(intro, "courseid");
        if (!"2".equals(Store.text(r.store.find("courses", "courseid", liveId), "livetype"))) {
            return Request.fail("1", "该直播不是加密直播");
        }
        String password = r.str("password").trim();
        if (password.isEmpty()) {
            return Request.fail("1", "密码不能为空");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("password", password);
        r.store.update("courses", "courseid", liveId, fields);
        return Request.ok();
    }

    /** A listener's report of a live (live-34): the reason desc, kept as a "liveReports" row. */
    static JsonObject reportLive(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String liveId = r.str("liveid");
        if (liveId.isEmpty() || r.store.find("liveIntros", "courseid", liveId) == null) {
            return Request.fail("1", "直播不存在");
        }
        String desc = r.str("desc").trim();
        if (desc.isEmpty()) {
            return Request.fail("1", "请输入举报原因");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userid", userId);
        row.addProperty("liveid", liveId);
        row.addProperty("desc", desc);
        row.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        r.store.insert("liveReports", row);
        return Request.ok();
    }

    /**
     * Keeps a message of a live room after it went out to the room's IM group (live-98): the
     * message as sent (liveid, userid, msguid, msgtype, msg, areatype "M" content / "S"
     * discussion, ...), as a "liveRoomMessages" row; "del" takes the message msg names out again.
     * A message with no liveid on a series is a comment of the series (commentOnSeries).
     */
    static JsonObject saveRoomMessage(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String liveId = r.str("liveid");
        JsonObject comment = "Y".equals(r.str("isreply")) ? r.store.find("courseComments", "commentid", r.str("replymsguid")) : null;
        if (comment != null) {
            return replyToSeriesComment(r, comment);
        }
        JsonObject series = liveId.isEmpty() ? r.store.find("series", "seriesid", r.str("seriesid")) : null;
        if (series != null) {
            return commentOnSeries(r, series);
        }
        if (liveId.isEmpty() || r.store.find("liveIntros", "courseid", liveId) == null) {
            return Request.fail("1", "直播不存在");
        }
        if ("del".equals(r.str("msgtype"))) {
            r.store.delete("liveRoomMessages", "msguid", r.str("msg"));
            return Request.ok();
        }
        if (r.str("msguid").isEmpty()) {
            return Request.fail("1", "参数错误");
        }
        r.store.insert("liveRoomMessages", r.option.deepCopy());
        return Request.ok();
    }

    /**
     * A comment on a series (live-98 from SeriesDetailActivity's 写评论: no liveid, seriesid, msg)
     * by its buyer or its lecturer: a "courseComments" row of the series, as live-54 lists them.
     */
    private static JsonObject commentOnSeries(Request r, JsonObject series) {
        String seriesId = Store.text(series, "seriesid");
        if (!r.userId().equals(Store.text(series, "personid")) && !VipHandlers.hasPurchase(r.store, r.userId(), seriesId)) {
            return Request.fail("1", "购买课程后才能评论");
        }
        String msg = r.str("msg").trim();
        if (msg.isEmpty()) {
            return Request.fail("1", "请输入评论内容");
        }
        CourseHandlers.insertComment(r, r.store.userById(r.userId()), "", seriesId, msg);
        return Request.ok();
    }

    /**
     * The lecturer's answer to a comment of their series (live-98 from the series' comments,
     * LivePlayerAdapter: isreply "Y", replymsguid the comment): a "commentReplies" row (commentid,
     * userid, username, msg, createtime) that live-54 shows under the comment. Only the lecturer of
     * the series that holds the comment (on the series or on one of its lessons) may answer.
     */
    private static JsonObject replyToSeriesComment(Request r, JsonObject comment) {
        String seriesId = Store.text(comment, "seriesid");
        if (seriesId.isEmpty()) {
            JsonObject link = r.store.find("seriesLessons", "courseid", Store.text(comment, "liveuid"));
            seriesId = Store.text(link, "seriesid");
        }
        JsonObject series = r.store.find("series", "seriesid", seriesId);
        if (series == null || !r.userId().equals(Store.text(series, "personid"))) {
            return Request.fail("1", "只有系列课的讲师可以回复");
        }
        String msg = r.str("msg").trim();
        if (msg.isEmpty()) {
            return Request.fail("1", "请输入回复内容");
        }
        JsonObject row = new JsonObject();
        row.addProperty("commentid", Store.text(comment, "commentid"));
        row.addProperty("userid", r.userId());
        row.addProperty("username", Store.text(r.store.userById(r.userId()), "username"));
        row.addProperty("msg", msg);
        row.addProperty("createtime", TeamHandlers.now());
        r.store.insert("commentReplies", row);
        return Request.ok();
    }

    /**
     * The lecturer's report of a message in the room's discussion (TaolunquAdapter, live-44):
     * msguid, the speaker personid, the message content and the reason, kept as a
     * "liveMessageReports" row.
     */
    static JsonObject reportRoomMessage(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String reason = r.str("reason").trim();
        if (reason.isEmpty()) {
            return Request.fail("1", "请输入举报原因");
        }
        if (r.str("msguid").isEmpty()) {
            return Request.fail("1", "参数错误");
        }
        JsonObject row = new JsonObject();
        for (String f : new String[]{"msguid", "personid", "content"}) {
            row.addProperty(f, r.str(f));
        }
        row.addProperty("userid", userId);
        row.addProperty("reason", reason);
        r.store.insert("liveMessageReports", row);
        return Request.ok();
    }

    /** The link that invites a new guest to a live of the lecturer (InviteGuestTipActivity, live-41). */
    static JsonObject guestInvite(Request r) {
        JsonObject intro = ownLive(r);
        if (intro == null || !intro.has("courseid")) {
            return refuseLive(intro);
        }
        String liveId = Store.text(intro, "courseid");
        JsonObject course = r.store.find("courses", "courseid", liveId);
        JsonObject reply = Request.ok();
        reply.addProperty("inviteurl", "{host}/web/live/" + liveId + "/guest?inviter=" + r.userId());
        reply.addProperty("sharetitle", Store.text(course, "username") + "邀请您做《" + Store.text(course, "title") + "》的嘉宾");
        reply.addProperty("sharecontent", Store.text(intro, "intro"));
        reply.addProperty("sharepic", Store.text(course, "listimg"));
        return reply;
    }

    /* ===== editing a series ===== */

    /**
     * Saves the lecturer's changes to a series (ZhiBoCreateSeriesActivity in mode 2, live-12):
     * title (1 to 30 characters), the planned lessons, suitable, a new password of a series with
     * a password (kept when none is sent), the background and cover when sent; with a price
     * (above 0) the special price (isspecial "Y", above 0 and below it) and the distribution share
     * (isdistribution "Y", above 0 and below 1).
     */
    static JsonObject editSeries(Request r) {
        JsonObject series = ownSeries(r);
        if (series == null || !series.has("seriesid")) {
            return series == null ? Request.notSignedIn() : Request.fail("1", "系列课不存在或已下架");
        }
        String title = r.str("title").trim();
        if (title.isEmpty()) {
            return Request.fail("1", "请输入系列课名称");
        }
        if (title.length() > 30) {
            return Request.fail("1", "系列课名称不能超过30个字");
        }
        String planned = r.str("seriesnum").trim();
        if (!planned.isEmpty() && Store.toDouble(planned) <= 0) {
            return Request.fail("1", "课程计划不能为0");
        }
        boolean withPassword = "2".equals(Store.text(series, "seriestype"));
        JsonObject fields = new JsonObject();
        if (!r.str("price").isEmpty()) {
            double price = Store.toDouble(r.str("price"));
            if (price <= 0) {
                return Request.fail("1", "请设置系列课金额");
            }
            double special = Store.toDouble(r.str("specialprice"));
            boolean isSpecial = "Y".equals(r.str("isspecial"));
            if (isSpecial && (special <= 0 || special >= price)) {
                return Request.fail("1", "特价须低于原价");
            }
            double share = Store.toDouble(r.str("distributionproportion"));
            boolean distribution = "Y".equals(r.str("isdistribution"));
            if (distribution && (share <= 0 || share >= 1)) {
                return Request.fail("1", "分销比例错误");
            }
            fields.addProperty("price", plain(price));
            fields.addProperty("nowprice", isSpecial ? plain(special) : plain(price));
            fields.addProperty("isdistribution", distribution ? "Y" : "N");
            fields.addProperty("distributionproportion", distribution ? r.str("distributionproportion") : "");
        }
        fields.addProperty("title", title);
        fields.addProperty("seriesnum", planned.isEmpty() ? "0" : planned);
        fields.addProperty("suitable", r.str("suitable").trim());
        if (withPassword && !r.str("password").trim().isEmpty()) {
            fields.addProperty("password", r.str("password").trim());
        }
        for (String f : new String[]{"backgroundpic", "listpic"}) {
            if (!r.str(f).isEmpty()) {
                fields.addProperty(f, r.str(f));
            }
        }
        r.store.update("series", "seriesid", Store.text(series, "seriesid"), fields);
        return Request.ok();
    }

    /**
     * Saves one introduction list of the lecturer's series (ZhiboIntroduceActivity): live-13 the
     * series' introduction (seriesintrolist, at least one item; its first text becomes the intro),
     * live-14 its speakers (peopleintrolist).
     */
    static JsonObject seriesIntroList(Request r, String sentList, String keptList) {
        JsonObject series = ownSeries(r);
        if (series == null || !series.has("seriesid")) {
            return series == null ? Request.notSignedIn() : Request.fail("1", "系列课不存在或已下架");
        }
        JsonArray items = numbered(contentItems(r.option.get(sentList)));
        if (items.size() == 0 && "summarylist".equals(keptList)) {
            return Request.fail("1", "系列课介绍不能为空");
        }
        JsonObject fields = new JsonObject();
        fields.add(keptList, items);
        for (JsonElement e : items) {
            if ("summarylist".equals(keptList) && "1".equals(Store.text(e.getAsJsonObject(), "type"))) {
                fields.addProperty("intro", Store.text(e.getAsJsonObject(), "content").trim());
                break;
            }
        }
        r.store.update("series", "seriesid", Store.text(series, "seriesid"), fields);
        return Request.ok();
    }

    /**
     * The lecturer's grade page offered when creating a series (ZhiBoCreateSeriesActivity,
     * livenew-63, LIVENEW63): the user's growth rank and the link of the grade page; canopenpay
     * and pricelist (the price steps a paid series may take) of that rank's "hostGrades" row.
     */
    static JsonObject hostGrade(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        JsonObject reply = Request.ok();
        reply.addProperty("grademember", Store.text(user, "promptedrank"));
        reply.addProperty("gradeurl", "{host}/web/grade?userid=" + r.userId());
        // what the lecturer's growth rank allows: the "hostGrades" row of that rank
        JsonObject grade = r.store.find("hostGrades", "rank", Store.text(user, "promptedrank"));
        reply.addProperty("canopenpay", "1".equals(Store.text(grade, "canopenpay")) ? "1" : "0");
        reply.add("pricelist", grade != null && grade.has("pricelist") ? grade.get("pricelist").deepCopy() : new JsonArray());
        return reply;
    }

    /**
     * The people who joined a live (type "2", liveuid) or a series (type "1", seriesid)
     * (JoinPeopleActivity, livenew-05): their "purchases" rows, newest first, 10 a page, as
     * {personid, personpic, personname, jointime}; code "0" and the list as data.
     */
    static JsonObject joiners(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String type = r.str("type");
        String id = "1".equals(type) ? r.str("seriesid") : "2".equals(type) ? r.str("liveuid") : "";
        if (id.isEmpty() || ("1".equals(type) ? r.store.find("series", "seriesid", id) : r.store.find("liveIntros", "courseid", id)) == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        List<JsonObject> bought = r.store.rows("purchases", "courseid", id);
        bought.sort((a, b) -> Store.text(b, "paytime").compareTo(Store.text(a, "paytime")));
        List<JsonObject> people = new ArrayList<>();
        for (JsonObject p : bought) {
            JsonObject user = r.store.userById(Store.text(p, "userid"));
            if (user == null) {
                continue;
            }
            JsonObject person = new JsonObject();
            person.addProperty("personid", Store.text(user, "userid"));
            person.addProperty("personpic", Store.text(user, "headurl"));
            person.addProperty("personname", Store.text(user, "username"));
            person.addProperty("jointime", Store.text(p, "paytime"));
            people.add(person);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("code", "0");
        reply.add("data", Store.array(Store.page(people, r.num("pagenum", 0))));
        return reply;
    }

    /* ===== the backstage: one course's listeners and the in-class tests ===== */

    /**
     * The listeners of one of the lecturer's courses (HallstestDetailActivity, course-13,
     * Course15): personnum, alllistennum (heard a lesson to its end), timelength and
     * alleffectivetime as in course-12; personlist one item per listener (name, head, isrz "Y"
     * for a verified user, listentime "已听完" or the seconds heard), 10 a page.
     */
    static JsonObject courseListeners(Request r) {
        JsonObject course = ownCourse(r);
        if (course == null || !course.has("courseid")) {
            return course == null ? Request.notSignedIn() : Request.fail("1", "课程不存在或已下架");
        }
        java.util.Map<String, double[]> heard = new java.util.LinkedHashMap<>();
        double all = 0;
        double effective = 0;
        for (JsonObject l : r.store.rows("listens", "courseid", Store.text(course, "courseid"))) {
            double time = Store.toDouble(l, "listentime");
            double length = Store.toDouble(l, "timelength");
            double[] h = heard.computeIfAbsent(Store.text(l, "userid"), k -> new double[2]);
            h[0] += time;
            if (length > 0 && time >= length) {
                h[1] = 1;
            }
            all += time;
            effective += length > 0 ? Math.min(time, length) : time;
        }
        List<JsonObject> people = new ArrayList<>();
        int finished = 0;
        for (java.util.Map.Entry<String, double[]> e : heard.entrySet()) {
            JsonObject user = r.store.userById(e.getKey());
            JsonObject person = new JsonObject();
            person.addProperty("personid", e.getKey());
            person.addProperty("username", Store.text(user, "username"));
            person.addProperty("headurl", Store.text(user, "headurl"));
            person.addProperty("isrz", "1".equals(Store.text(user, "auditstatus")) ? "Y" : "N");
            person.addProperty("listentime", e.getValue()[1] > 0 ? "已听完" : plain(e.getValue()[0]));
            finished += e.getValue()[1] > 0 ? 1 : 0;
            people.add(person);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("personnum", String.valueOf(heard.size()));
        reply.addProperty("alllistennum", String.valueOf(finished));
        reply.addProperty("timelength", plain(all));
        reply.addProperty("alleffectivetime", plain(effective));
        reply.add("personlist", Store.array(Store.page(people, r.num("pagenum", 0))));
        return reply;
    }

    /**
     * The in-class tests of the lecturer's courses (HallstestActivity in its tests mode,
     * course-14, Course14.courselist): one item per course with "classroomTests" rows, answernum
     * the users who answered, allrightnum those who answered every question right.
     */
    static JsonObject testStatistics(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject intro : r.store.rows("liveIntros", "personid", userId)) {
            String courseId = Store.text(intro, "courseid");
            List<JsonObject> questions = r.store.rows("classroomTests", "courseid", courseId);
            JsonObject course = r.store.find("courses", "courseid", courseId);
            if (questions.isEmpty() || course == null) {
                continue;
            }
            Set<String> users = new java.util.LinkedHashSet<>();
            for (JsonObject a : r.store.rows("classroomAnswers", "courseid", courseId)) {
                users.add(Store.text(a, "userid"));
            }
            int allRight = 0;
            for (String u : users) {
                allRight += VipHandlers.rightAnswers(r.store, u, questions) == questions.size() ? 1 : 0;
            }
            JsonObject item = new JsonObject();
            item.addProperty("courseid", courseId);
            item.addProperty("title", Store.text(course, "title"));
            item.addProperty("answernum", "答题人数:" + users.size() + "人");
            item.addProperty("allrightnum", "全部答对:" + allRight + "人");
            items.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("courselist", Store.array(Store.page(items, r.num("pagenum", 0))));
        return reply;
    }

    /**
     * Who answered the in-class test of one of the lecturer's courses (HallstestDetailActivity,
     * course-15): personlist one item per user, answered "答题n/m" and right "全部正确" or
     * "答对k题", 10 a page.
     */
    static JsonObject testAnswerers(Request r) {
        JsonObject course = ownCourse(r);
        if (course == null || !course.has("courseid")) {
            return course == null ? Request.notSignedIn() : Request.fail("1", "课程不存在或已下架");
        }
        String courseId = Store.text(course, "courseid");
        List<JsonObject> questions = r.store.rows("classroomTests", "courseid", courseId);
        java.util.Map<String, int[]> answers = new java.util.LinkedHashMap<>();
        for (JsonObject a : r.store.rows("classroomAnswers", "courseid", courseId)) {
            int[] n = answers.computeIfAbsent(Store.text(a, "userid"), k -> new int[2]);
            n[0]++;
            n[1] += "Y".equals(Store.text(a, "right")) ? 1 : 0;
        }
        List<JsonObject> people = new ArrayList<>();
        for (java.util.Map.Entry<String, int[]> e : answers.entrySet()) {
            JsonObject user = r.store.userById(e.getKey());
            JsonObject person = new JsonObject();
            person.addProperty("personid", e.getKey());
            person.addProperty("username", Store.text(user, "username"));
            person.addProperty("headurl", Store.text(user, "headurl"));
            person.addProperty("isrz", "1".equals(Store.text(user, "auditstatus")) ? "Y" : "N");
            person.addProperty("answered", "答题" + e.getValue()[0] + "/" + questions.size());
            person.addProperty("right", e.getValue()[1] == questions.size() ? "全部正确" : "答对" + e.getValue()[1] + "题");
            people.add(person);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("personnum", String.valueOf(answers.size()));
        reply.add("personlist", Store.array(Store.page(people, r.num("pagenum", 0))));
        return reply;
    }

    /** The caller's course of courseid; null for a guest, an empty object when not theirs. */
    private static JsonObject ownCourse(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return null;
        }
        JsonObject intro = r.store.find("liveIntros", "courseid", r.str("courseid"));
        JsonObject course = r.store.find("courses", "courseid", r.str("courseid"));
        return intro != null && course != null && userId.equals(Store.text(intro, "personid")) ? course : new JsonObject();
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

    /** 29.0 -> "29", 9.9 -> "9.9". */
    private static String plain(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * A course package as MorningActivity shows it (livenew-94 with the package as groupId):
     * classList, its rooms ("packageRooms" in their order) as course room items (type "3") with
     * the room's title, lecturer, picture, prices, lesson count, ifbuy and vipchoice; the package's
     * bannerList and isshare.
     * A package with a password is refused until the user gave it (course-26).
     */
    private static JsonObject packageClasses(Request r, JsonObject pack, JsonObject reply) {
        if (CourseHandlers.packageLocked(r.store, r.userId(), pack)) {
            return Request.fail("1", "请先输入专区密码");
        }
        List<JsonObject> links = r.store.rows("packageRooms", "packageid", Store.text(pack, "packageid"));
        links.sort((a, b) -> Double.compare(Store.toDouble(a, "sortweight"), Store.toDouble(b, "sortweight")));
        JsonArray list = new JsonArray();
        for (JsonObject link : links) {
            String roomId = Store.text(link, "courseroomid");
            JsonObject room = r.store.find("courseRooms", "courseroomid", roomId);
            List<JsonObject> courses = r.store.rows("courses", "courseroomid", roomId);
            if (room == null && courses.isEmpty()) {
                continue;
            }
            boolean bought = r.store.rows("purchases", "userid", r.userId()).stream().anyMatch(p -> roomId.equals(Store.text(p, "courseroomid"))
                    || courses.stream().anyMatch(c -> Store.text(c, "courseid").equals(Store.text(p, "courseid"))));
            JsonObject item = new JsonObject();
            item.addProperty("id", roomId);
            item.addProperty("courseroomid", roomId);
            item.addProperty("type", "3");
            if (room != null) {
                item.addProperty("title", Store.text(room, "title"));
                item.addProperty("introduce", Store.text(room, "subtitle"));
                item.addProperty("username", Store.text(room, "personidName"));
                item.addProperty("listimg", Store.text(room, "topimg"));
                item.addProperty("picurl", Store.text(room, "topimg"));
                item.addProperty("classnum", r.store.rows("roomLessons", "courseroomid", roomId).size());
            } else {
                JsonObject first = courses.get(0);
                for (String f : new String[]{"title", "username", "listimg", "picurl", "renqi", "isnew", "tag"}) {
                    item.addProperty(f, Store.text(first, f));
                }
                item.addProperty("introduce", Store.text(first, "subtitle"));
                item.addProperty("classnum", courses.size());
            }
            JsonObject priced = room != null ? room : courses.get(0);
            boolean free = Store.toDouble(priced, "price") <= 0 && Store.toDouble(priced, "nowprice") <= 0;
            item.addProperty("isfree", free ? "Y" : "N");
            item.addProperty("price", free ? "0" : Store.text(priced, "price"));
            item.addProperty("nowprice", free ? "0" : Store.text(priced, "nowprice"));
            item.addProperty("ifbuy", bought ? "Y" : "N");
            item.addProperty("vipchoice", Store.orNo(Store.text(priced, "vipchoice")));
            list.add(item);
        }
        reply.add("classList", list);
        reply.add("bannerList", pack.has("bannerList") ? pack.get("bannerList").deepCopy() : new JsonArray());
        reply.addProperty("isshare", Store.orNo(Store.text(pack, "isshare")));
        return reply;
    }
}
