// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Courses. The course detail of a live lesson (LiveDetailActivity): intro (live-21), following
 * the lecturer (live-47), favouriting (live-49), comments (course-03). The course page and its
 * player (CourseDetailActivity, CoursePlayLauncher): detail (course-02), what the player plays
 * (course-06: the parts, all for who may hear it in full, else only the free ones), the user's
 * playable courses (course-08, also ServerApi.syncListenPurchase), favouriting (course-18).
 * The user's courses of MyBoughtActivity (livenew-149: "1" all, "2" bought, "3" free
 * subscriptions) and gift records (livenew-142). Batch download (DownloadMultActivity:
 * course-39, for who may hear the course in full). The live/replay room (LivePlayerActivity): the
 * room (live-99) and its pages and audio (live-95, from the lesson's slides: all for who may hear
 * it in full, else only the free ones). Course rooms (CourseRoomDetailActivity, which hands a room
 * of recorded video lessons on to CourseRoomNewActivity): what a room is (liveVideo-05), the room
 * with its sections and lessons (course-19 when the room is no live class: "courseRooms" and
 * "roomLessons" rows, or the "courses" rows of the room; a room lesson plays through course-02),
 * favouriting a room (course-18 with sourcetype "1": a "collects" row of kind "courseroom").
 * <p>
 * A course is a row of "courses" (seed.json) with its lecturer and intro in "liveIntros" and its
 * audio parts in "courseSlides" (seed-course.json; part files are served under /files/). Whether
 * the user bought it comes from "purchases"; a favourite is a "collects" row of kind "live" or
 * "course", a follow a "follows" row (userid, hostid); comments are "courseComments" rows,
 * ratings "courseEvaluates" rows, gifts "courseGifts" rows. A guest (empty userid) is refused
 * with "请先登录".
 */
final class CourseHandlers {

    private CourseHandlers() {
    }

    static void register() {
        SalesServer.register("live-21", CourseHandlers::liveIntro);
        SalesServer.register("live-99", CourseHandlers::liveRoom);
        SalesServer.register("live-95", CourseHandlers::liveMessages);
        SalesServer.register("live-47", CourseHandlers::follow);
        SalesServer.register("live-49", CourseHandlers::collect);
        SalesServer.register("course-03", CourseHandlers::comments);
        SalesServer.register("course-02", CourseHandlers::courseDetail);
        SalesServer.register("course-06", CourseHandlers::playerInfo);
        SalesServer.register("course-07", CourseHandlers::playerInfo);
        SalesServer.register("videolive-01", CourseHandlers::sendLiveChat);
        SalesServer.register("liveVideo-02", CourseHandlers::sendLiveChat);
        SalesServer.register("liveVideo-21", CourseHandlers::courseRoomVisit);
        SalesServer.register("coursenew-15", CourseHandlers::dataBank);
        SalesServer.register("coursenew-16", CourseHandlers::dataBankList);
        SalesServer.register("coursenew-17", CourseHandlers::saveDataBank);
        SalesServer.register("course-08", CourseHandlers::roomListens);
        SalesServer.register("course-18", CourseHandlers::collectCourse);
        SalesServer.register("course-39", CourseHandlers::downloadList);
        SalesServer.register("livenew-149", CourseHandlers::myCourses);
        SalesServer.register("livenew-142", CourseHandlers::giftRecords);
        SalesServer.register("course-25", CourseHandlers::packageRooms);
        SalesServer.register("live-53", CourseHandlers::lecturerCourses);
        SalesServer.register("live-52", CourseHandlers::lecturerCourses);
        SalesServer.register("live-36", CourseHandlers::lecturerRoom);
        SalesServer.register("live-46", CourseHandlers::hostStatus);
        SalesServer.register("livenew-37", CourseHandlers::hotRooms);
        SalesServer.register("live-11", CourseHandlers::seriesIntro);
        SalesServer.register("coursenew-04", CourseHandlers::evaluate);
        SalesServer.register("course-19", CourseHandlers::liveClass);
        SalesServer.register("liveVideo-05", CourseHandlers::roomKind);
        SalesServer.register("videolive-02", CourseHandlers::liveChatHistory);
        SalesServer.register("coursenew-06", CourseHandlers::evaluations);
        SalesServer.register("coursenew-07", CourseHandlers::likeEvaluation);
        SalesServer.register("coursenew-05", CourseHandlers::replyEvaluation);
        SalesServer.register("team-91", CourseHandlers::chatRoomHistory);
        SalesServer.register("course-30", CourseHandlers::satisfactionTerms);
        SalesServer.register("course-29", CourseHandlers::rateSatisfaction);
        SalesServer.register("livenew-41", CourseHandlers::liveCommentForm);
        SalesServer.register("livenew-06", CourseHandlers::publishLiveComment);
        SalesServer.register("livenew-07", CourseHandlers::liveCommentList);
        SalesServer.register("coursenew-08", CourseHandlers::ratingSummary);
        SalesServer.register("coursenew-12", CourseHandlers::courseWare);
        SalesServer.register("coursenew-13", CourseHandlers::saveCourseWare);
        SalesServer.register("guest-06", CourseHandlers::shortVideo);
        SalesServer.register("order/pay.do", CourseHandlers::payCourseOrder);
        SalesServer.register("livenew-03", CourseHandlers::couponCodes);
        SalesServer.register("course-16", CourseHandlers::postComment);
        SalesServer.register("live-54", CourseHandlers::seriesComments);
        SalesServer.register("course-21", CourseHandlers::lessonSeen);
        SalesServer.register("coursenew-03", CourseHandlers::cancelOrder);
        SalesServer.register("coursenew-09", CourseHandlers::deleteOrder);
        SalesServer.register("coursenew-41", CourseHandlers::danmakus);
        SalesServer.register("coursenew-42", CourseHandlers::sendDanmaku);
        SalesServer.register("live-25", CourseHandlers::checkPassword);
        SalesServer.register("train-05", CourseHandlers::qualifyRoom);
        SalesServer.register("train-18", CourseHandlers::qualifyLessonLearnt);
        SalesServer.register("course-27", CourseHandlers::packageNeedsPassword);
        SalesServer.register("course-26", CourseHandlers::packagePassword);
        SalesServer.register("course-37", CourseHandlers::auditionCourse);
        SalesServer.register("course-40", CourseHandlers::claimRoomCoupon);
        SalesServer.register("livenew-143", CourseHandlers::deleteFreeCourse);
        SalesServer.register("liveVideo-01", CourseHandlers::liveCourseInfo);
    }

    /* ===== course detail ===== */

    /**
     * The intro of one course (ZhiBoIntroBean): title, lecturer (personid, name, head, fans =
     * the seed's base plus the follows), price with the special price when nowprice is lower,
     * livetype "1" free / "2" with a password (needinputpassword until given, live-25) / "3" paid, isbuy, iscollection, roomattention, the rating (score is
     * the mean of the lesson's "liveComments", scorenum their count) and the latest joiners.
     */
    static JsonObject liveIntro(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        String liveId = r.str("liveid");
        JsonObject course = r.store.find("courses", "courseid", liveId);
        JsonObject intro = r.store.find("liveIntros", "courseid", liveId);
        if (course == null || intro == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        String userId = r.userId();
        String hostId = Store.text(intro, "personid");
        boolean free = "Y".equals(Store.text(course, "isfree"));
        double price = Store.toDouble(course, "price");
        double now = Store.toDouble(course, "nowprice");

        JsonObject reply = Request.ok();
        reply.addProperty("liveuid", liveId);
        reply.addProperty("title", Store.text(course, "title"));
        reply.addProperty("listpic", Store.text(course, "listimg"));
        reply.addProperty("firedegree", Store.text(course, "renqi"));
        reply.addProperty("username", Store.text(course, "username"));
        for (String f : new String[]{"personid", "headurl", "begintime", "isover", "intro", "backgroundpic",
                "shareurl", "userrenqi", "inforid", "voiceurl", "voicelength"}) {
            reply.addProperty(f, Store.text(intro, f));
        }
        reply.addProperty("userfensi", String.valueOf((int) Store.toDouble(intro, "fansbase")
                + r.store.rows("follows", "hostid", hostId).size()));
        String liveType = Store.text(course, "livetype");
        reply.addProperty("livetype", "2".equals(liveType) ? "2" : free ? "1" : "3");
        reply.addProperty("needinputpassword", needsPassword(r.store, userId, course, liveType, hostId) ? "Y" : "N");
        reply.addProperty("price", free ? "0" : Store.text(course, "price"));
        boolean special = !free && now < price;
        reply.addProperty("isspecial", special ? "Y" : "N");
        reply.addProperty("allspecial", special ? "Y" : "N");
        reply.addProperty("specialprice", special ? Store.text(course, "nowprice") : "");
        reply.addProperty("singlefree", singleFree(r.store, liveId) ? "Y" : "N");
        reply.addProperty("seriesid", "");
        reply.addProperty("ismember", "N");
        reply.addProperty("isadmin", "N");
        reply.addProperty("isbuy", owns(r.store, userId, liveId) ? "Y" : "N");
        reply.addProperty("iscollection", collected(r.store, userId, liveId) ? "Y" : "N");
        reply.addProperty("roomattention", follows(r.store, userId, hostId) ? "Y" : "N");

        List<JsonObject> evaluates = r.store.rows("liveComments", "liveuid", liveId); // as 查看评价 (livenew-07) lists them
        double sum = 0;
        for (JsonObject e : evaluates) {
            sum += Store.toDouble(e, "score");
        }
        reply.addProperty("scorenum", String.valueOf(evaluates.size()));
        reply.addProperty("score", evaluates.isEmpty() ? "" : String.format(Locale.ROOT, "%.1f", sum / evaluates.size()));

        JsonArray joiners = new JsonArray();
        for (JsonObject p : r.store.rows("purchases", "courseid", liveId)) {
            JsonObject buyer = r.store.userById(Store.text(p, "userid"));
            if (buyer != null && joiners.size() < 5) {
                JsonObject person = new JsonObject();
                person.addProperty("personid", Store.text(buyer, "userid"));
                person.addProperty("personpic", Store.text(buyer, "headurl"));
                joiners.add(person);
            }
        }
        reply.add("joinlist", joiners);
        reply.addProperty("joinnum", String.valueOf(joiners.size()));
        // the intro page: the course's intro text, unless the lecturer wrote an outline
        JsonArray outline = new JsonArray();
        if (!Store.text(intro, "intro").isEmpty()) {
            JsonObject text = new JsonObject();
            text.addProperty("type", "1");
            text.addProperty("content", Store.text(intro, "intro"));
            outline.add(text);
        }
        reply.add("liveoutlinelist", outline);
        CourseHostHandlers.addIntroPage(r, reply);
        return reply;
    }

    /** Follows (type "Y") or unfollows (any other type) the lecturer hostid (or personid, attentionid). */
    static JsonObject follow(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String hostId = !r.str("hostid").isEmpty() ? r.str("hostid")
                : !r.str("personid").isEmpty() ? r.str("personid") : r.str("attentionid");
        if (hostId.isEmpty() || r.store.find("liveIntros", "personid", hostId) == null) {
            return Request.fail("1", "讲师不存在");
        }
        if (hostId.equals(userId)) {
            return Request.fail("1", "不能关注自己");
        }
        removeRows(r.store, "follows", userId, "hostid", hostId);
        if ("Y".equals(r.str("type"))) {
            JsonObject row = new JsonObject();
            row.addProperty("userid", userId);
            row.addProperty("hostid", hostId);
            row.addProperty("time", System.currentTimeMillis());
            r.store.insert("follows", row);
        }
        return Request.ok();
    }

    /** Adds (iscollection "Y") or removes the course liveid (or liveuid) to/from the user's favourites. */
    static JsonObject collect(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String liveId = r.str("liveid").isEmpty() ? r.str("liveuid") : r.str("liveid");
        if (r.store.find("courses", "courseid", liveId) == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        removeCollect(r.store, userId, liveId);
        if ("Y".equals(r.str("iscollection"))) {
            JsonObject row = new JsonObject();
            row.addProperty("userid", userId);
            row.addProperty("kind", "live");
            row.addProperty("targetid", liveId);
            row.addProperty("time", System.currentTimeMillis());
            r.store.insert("collects", row);
        }
        return Request.ok();
    }

    /** The comments of a course (Course03Info.commentlist), latest first, paged; commentnum = all. */
    static JsonObject comments(Request r) {
        String liveUid = r.str("liveuid");
        if (r.store.find("courses", "courseid", liveUid) == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        List<JsonObject> rows = r.store.rows("courseComments", "liveuid", liveUid);
        rows.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
        JsonObject reply = Request.ok();
        reply.addProperty("commentnum", String.valueOf(rows.size()));
        JsonArray list = new JsonArray();
        for (JsonObject c : Store.page(rows, r.num("pagenum", 0))) {
            JsonObject item = c.deepCopy();
            item.addProperty("commenttime", Store.text(c, "createtime")); // the course comment's time (CommentInfo)
            list.add(item);
        }
        reply.add("commentlist", list);
        return reply;
    }

    /* ===== course detail and player (CourseDetailActivity; its replies carry "code" beside "status") ===== */

    /**
     * One course's detail (Course02): titles, lecturer, prices of its room, isbuy (the user holds
     * it: bought or subscribed, a "purchases" row; a free course is heard in full without it,
     * course-06), iscollection (a "collects" row of kind "course"), audio length, and the caller's
     * membership: ifTopVip a running VIP, ifOldVip one that ended, vipFailureTime its end.
     */
    static JsonObject courseDetail(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return coded(Request.notSignedIn());
        }
        String courseId = r.str("courseid");
        JsonObject course = r.store.find("courses", "courseid", courseId);
        if (course == null && r.store.find("roomLessons", "courseid", courseId) != null) {
            return coded(roomLesson(r, r.store.find("roomLessons", "courseid", courseId)));
        }
        if (course == null) {
            return coded(Request.fail("1", "课程不存在或已下架"));
        }
        TeamHandlers.recordStudy(r, courseId);
        JsonObject intro = r.store.find("liveIntros", "courseid", courseId);
        List<JsonObject> slides = r.store.rows("courseSlides", "courseid", courseId);
        int seconds = 0;
        for (JsonObject s : slides) {
            seconds += (int) Store.toDouble(s, "audiotime");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("courseid", courseId);
        reply.addProperty("courseroomid", Store.text(course, "courseroomid"));
        reply.addProperty("coursetitle", Store.text(course, "title"));
        reply.addProperty("courseroomtitle", Store.text(course, "title"));
        reply.addProperty("courseroomname", Store.text(course, "username"));
        reply.addProperty("coursepic", Store.text(course, "picurl"));
        reply.addProperty("username", Store.text(course, "username"));
        reply.addProperty("personid", Store.text(intro, "personid"));
        reply.addProperty("headurl", Store.text(intro, "headurl"));
        reply.addProperty("renqi", Store.text(course, "renqi"));
        reply.addProperty("coursetype", "audio");
        reply.addProperty("audiotime", String.valueOf(seconds));
        reply.addProperty("audiourl", slides.isEmpty() ? "" : Store.text(slides.get(0), "audiourl"));
        reply.addProperty("isfree", Store.text(course, "isfree"));
        reply.addProperty("isbuy", owns(r.store, userId, courseId) ? "Y" : "N");
        reply.addProperty("iscollection", collectedAs(r.store, userId, "course", courseId) ? "Y" : "N");
        reply.addProperty("courseroomprice", Store.text(course, "price"));
        reply.addProperty("courseroomnowprice", Store.text(course, "nowprice"));
        reply.addProperty("canreply", "Y");
        reply.addProperty("ifreceive", "N");
        reply.addProperty("ifusergive", "0");
        JsonObject user = r.store.userById(userId);
        reply.addProperty("ifTopVip", HomeHandlers.isVip(user) ? "Y" : "N");
        reply.addProperty("onlyForTopVip", "N");
        reply.addProperty("ifActivity", "N");
        reply.addProperty("ifOldVip", !Store.text(user, "vipendtime").isEmpty() && !HomeHandlers.isVip(user) ? "Y" : "N");
        reply.addProperty("ifTestTopVip", false);
        reply.addProperty("vipFailureTime", Store.text(user, "vipendtime"));
        reply.addProperty("sharetitle", Store.text(course, "title"));
        reply.addProperty("sharecontent", Store.text(course, "subtitle"));
        reply.addProperty("shareimg", Store.text(course, "listimg"));
        reply.addProperty("shareurl", Store.text(intro, "shareurl"));
        reply.addProperty("isofficial", Store.text(course, "isofficial"));
        return coded(reply);
    }

    /**
     * What the player plays (LivePlayerInfo): the course's slides with their audio
     * (showtype "ppt"); alllisten "Y" for who may hear all of it, else only the free slides.
     */
    static JsonObject playerInfo(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return coded(Request.notSignedIn());
        }
        String courseId = r.str("courseid");
        JsonObject course = r.store.find("courses", "courseid", courseId);
        if (course == null) {
            return coded(Request.fail("1", "课程不存在或已下架"));
        }
        TeamHandlers.recordStudy(r, courseId);
        List<JsonObject> slides = r.store.rows("courseSlides", "courseid", courseId);
        slides.sort((a, b) -> Double.compare(Store.toDouble(a, "sortweight"), Store.toDouble(b, "sortweight")));
        JsonArray ppt = new JsonArray();
        int seconds = 0;
        for (JsonObject s : slides) {
            s.remove("courseid");
            s.addProperty("msguid", courseId + "-" + Store.text(s, "audioid"));
            seconds += (int) Store.toDouble(s, "audiotime");
            ppt.add(s);
        }
        boolean all = canListen(r.store, userId, course);
        JsonObject reply = Request.ok();
        reply.addProperty("liveuid", courseId);
        reply.addProperty("showtype", ppt.size() > 0 ? "ppt" : "voice");
        reply.addProperty("title", Store.text(course, "title"));
        reply.addProperty("courseroomid", Store.text(course, "courseroomid"));
        reply.addProperty("courseroomname", Store.text(course, "username"));
        reply.addProperty("courseroomimg", Store.text(course, "picurl"));
        reply.addProperty("shareimg", Store.text(course, "listimg"));
        reply.addProperty("voicelength", String.valueOf(seconds));
        reply.addProperty("audiourl", slides.isEmpty() ? "" : Store.text(slides.get(0), "audiourl"));
        reply.addProperty("alllisten", all ? "Y" : "N");
        reply.addProperty("bought", all ? "Y" : "N");
        reply.addProperty("iscollection", collectedAs(r.store, userId, "course", courseId) ? "Y" : "N");
        reply.add("pptlist", ppt);
        return coded(reply);
    }

    /**
     * The courses the user may play in full (LIVENEW56.listenlist of BuyInfo: bought or
     * subscribed ones, with the user's listen progress), which the app keeps as its "zhuanqu"
     * list; sent by the course page and by ServerApi.syncListenPurchase when a course starts.
     * With a lesson's "id" (the course's list of lessons, LiveListenListActivity) the reply also
     * carries the sectionlist of the lesson's course room, as course-19 gives it.
     */
    static JsonObject roomListens(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return coded(Request.notSignedIn());
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : r.store.rows("purchases", "userid", userId)) {
            JsonObject course = r.store.find("courses", "courseid", Store.text(p, "courseid"));
            if (course == null) {
                continue;
            }
            String courseId = Store.text(course, "courseid");
            JsonObject item = new JsonObject();
            item.addProperty("liveuid", courseId);
            item.addProperty("courseid", courseId);
            item.addProperty("courseroomid", Store.text(course, "courseroomid"));
            item.addProperty("title", Store.text(course, "title"));
            item.addProperty("listimg", Store.text(course, "listimg"));
            item.addProperty("isfree", Store.text(course, "isfree"));
            item.addProperty("bought", "Y");
            for (JsonObject l : r.store.rows("listens", "userid", userId)) {
                if (courseId.equals(Store.text(l, "courseid"))) {
                    item.addProperty("listentime", Store.text(l, "listentime"));
                    item.addProperty("timelength", Store.text(l, "timelength"));
                    item.addProperty("lastlistentime", Store.text(l, "lastlistentime"));
                }
            }
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("listenlist", list);
        JsonObject lesson = r.store.find("courses", "courseid", r.str("id"));
        if (lesson == null) {
            lesson = r.store.find("roomLessons", "courseid", r.str("id"));
        }
        JsonElement sections = lesson == null ? null : courseRoom(r, Store.text(lesson, "courseroomid")).get("sectionlist");
        reply.add("sectionlist", sections == null ? new JsonArray() : sections);
        return coded(reply);
    }

    /** Adds (iscollection "Y") or removes the course to/from the user's favourites (kind "course"). */
    static JsonObject collectCourse(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return coded(Request.notSignedIn());
        }
        if ("1".equals(r.str("sourcetype"))) {
            return coded(collectRoom(r));
        }
        String courseId = r.str("courseid");
        if (r.store.find("courses", "courseid", courseId) == null) {
            return coded(Request.fail("1", "课程不存在或已下架"));
        }
        removeCollectAs(r.store, userId, "course", courseId);
        if ("Y".equals(r.str("iscollection"))) {
            JsonObject row = new JsonObject();
            row.addProperty("userid", userId);
            row.addProperty("kind", "course");
            row.addProperty("targetid", courseId);
            row.addProperty("time", System.currentTimeMillis());
            r.store.insert("collects", row);
        }
        return coded(Request.ok());
    }

    /**
     * What the user may download of a course room (DownlaodInfo): one section with the room's
     * lessons, each with its parts (pptlist: audioid, fileurl, filesize); only for who may hear
     * the course in full.
     */
    static JsonObject downloadList(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String roomId = r.str("courseroomid");
        List<JsonObject> courses = r.store.rows("courses", "courseroomid", roomId);
        if (courses.isEmpty() && !roomId.isEmpty() && r.store.find("courseRooms", "courseroomid", roomId) != null) {
            return roomDownloadList(r, roomId);
        }
        if (roomId.isEmpty() || courses.isEmpty()) {
            return Request.fail("1", "课程不存在或已下架");
        }
        JsonArray lessons = new JsonArray();
        for (JsonObject course : courses) {
            if (!canListen(r.store, userId, course)) {
                return Request.fail("1", "购买课程后才能下载");
            }
            String courseId = Store.text(course, "courseid");
            JsonArray parts = new JsonArray();
            int seconds = 0;
            for (JsonObject s : r.store.rows("courseSlides", "courseid", courseId)) {
                s.remove("courseid");
                seconds += (int) Store.toDouble(s, "audiotime");
                parts.add(s);
            }
            JsonObject lesson = new JsonObject();
            lesson.addProperty("courseid", courseId);
            lesson.addProperty("title", Store.text(course, "title"));
            lesson.addProperty("coursetype", "audio");
            lesson.addProperty("filetype", "mp3");
            lesson.addProperty("audiotime", String.valueOf(seconds));
            lesson.addProperty("roomusername", Store.text(course, "username"));
            lesson.add("pptlist", parts);
            lessons.add(lesson);
        }
        JsonObject section = new JsonObject();
        section.addProperty("sectiontitle", "全部课程");
        section.add("courselist", lessons);
        JsonArray sections = new JsonArray();
        sections.add(section);
        JsonObject reply = Request.ok();
        reply.addProperty("courseroomid", roomId);
        reply.addProperty("title", Store.text(courses.get(0), "title"));
        reply.addProperty("shareimg", Store.text(courses.get(0), "listimg"));
        reply.add("sectionList", sections);
        return reply;
    }

    /**
     * The lessons of a course room of recorded lessons ("roomLessons" rows, grouped by
     * sectiontitle in "sort" order) to download, for a user who bought the room: a video lesson
     * as its MP4 (filetype mp4), else its MP3.
     */
    private static JsonObject roomDownloadList(Request r, String roomId) {
        if (!roomBought(r.store, r.userId(), roomId)) {
            return Request.fail("1", "购买课程后才能下载");
        }
        JsonObject room = r.store.find("courseRooms", "courseroomid", roomId);
        List<JsonObject> rows = r.store.rows("roomLessons", "courseroomid", roomId);
        rows.sort((a, b) -> Double.compare(Store.toDouble(a, "sort"), Store.toDouble(b, "sort")));
        JsonArray sections = new JsonArray();
        JsonObject section = null;
        for (JsonObject l : rows) {
            if (section == null || !Store.text(l, "sectiontitle").equals(Store.text(section, "sectiontitle"))) {
                section = new JsonObject();
                section.addProperty("sectiontitle", Store.text(l, "sectiontitle"));
                section.add("courselist", new JsonArray());
                sections.add(section);
            }
            boolean video = !Store.text(l, "videourl").isEmpty();
            JsonObject lesson = new JsonObject();
            lesson.addProperty("courseid", Store.text(l, "courseid"));
            lesson.addProperty("title", Store.text(l, "title"));
            lesson.addProperty("coursetype", Store.text(l, "coursetype"));
            lesson.addProperty("filetype", video ? "mp4" : "mp3");
            lesson.addProperty("fileurl", Store.text(l, video ? "videourl" : "audiourl"));
            lesson.addProperty("filesize", Store.text(l, "filesize"));
            lesson.addProperty("audiotime", Store.text(l, "audiotime"));
            lesson.addProperty("roomusername", Store.text(room, "personidName"));
            section.getAsJsonArray("courselist").add(lesson);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("courseroomid", roomId);
        reply.addProperty("title", Store.text(room, "title"));
        reply.addProperty("shareimg", Store.text(room, "shareimg"));
        reply.add("sectionList", sections);
        return reply;
    }

    /** CourseDetailActivity reads the outcome from "code" (IntentKeys.CODE); the same as status. */
    private static JsonObject coded(JsonObject reply) {
        reply.addProperty("code", Store.text(reply, "status"));
        return reply;
    }

    /** Free courses, and those the user bought or subscribed to, can be heard in full. */
    private static boolean canListen(Store store, String userId, JsonObject course) {
        return "Y".equals(Store.text(course, "isfree")) || singleFree(store, Store.text(course, "courseid"))
                || owns(store, userId, Store.text(course, "courseid")) || auditioned(store, userId, Store.text(course, "courseid"));
    }

    /** A lesson its lecturer made free on its own within its series (livenew-04, "seriesLessons" singlefree). */
    private static boolean singleFree(Store store, String courseId) {
        JsonObject link = courseId.isEmpty() ? null : store.find("seriesLessons", "courseid", courseId);
        return link != null && "Y".equals(Store.text(link, "singlefree"));
    }

    /* ===== my courses ===== */

    /**
     * The user's courses (Live68.courselist): type "2" the bought ones, "3" the free
     * subscriptions, "1" (or none) both; latest first.
     */
    static JsonObject myCourses(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String type = r.str("type").isEmpty() ? "1" : r.str("type");
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
            return Request.fail("1", "类型错误");
        }
        List<JsonObject> purchases = r.store.rows("purchases", "userid", userId);
        purchases.sort((a, b) -> Store.text(b, "paytime").compareTo(Store.text(a, "paytime")));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : purchases) {
            String kind = Store.text(p, "kind");
            boolean take = "1".equals(type) ? "buy".equals(kind) || "free".equals(kind)
                    : "2".equals(type) ? "buy".equals(kind) : "free".equals(kind);
            JsonObject course = r.store.find("courses", "courseid", Store.text(p, "courseid"));
            if (take && course != null) {
                JsonObject item = courseItem(course);
                item.addProperty("paytime", Store.text(p, "paytime"));
                item.addProperty("actualpay", Store.text(p, "paymoney"));
                item.addProperty("isbuy", "Y");
                item.addProperty("ifusergive", "0");
                items.add(item);
            }
        }
        JsonObject reply = Request.ok();
        reply.add("courselist", Store.array(Store.page(items, r.num("pagenum", 0))));
        return reply;
    }

    /** The courses the user gave away (Live68.courselist), latest first. */
    static JsonObject giftRecords(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> gifts = r.store.rows("courseGifts", "userid", userId);
        gifts.sort((a, b) -> Store.text(b, "paytime").compareTo(Store.text(a, "paytime")));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject g : gifts) {
            JsonObject course = r.store.find("courses", "courseid", Store.text(g, "courseid"));
            if (course != null) {
                JsonObject item = courseItem(course);
                item.addProperty("paytime", Store.text(g, "paytime"));
                item.addProperty("actualpay", Store.text(g, "paymoney"));
                item.addProperty("ifusergive", "1");
                item.addProperty("source", Store.text(g, "touser"));
                items.add(item);
            }
        }
        JsonObject reply = Request.ok();
        reply.add("courselist", Store.array(Store.page(items, r.num("pagenum", 0))));
        return reply;
    }

    /* ===== ratings ===== */

    /**
     * Rates a course room (EvaluationActivity): score 1 to 5, an optional text of at least 10
     * characters; only who may hear the room's courses in full; a new rating replaces the user's
     * earlier one of that room (a "courseEvaluates" row per course of the room; one row for the
     * room itself when it is a room of recorded lessons or a live class).
     */
    static JsonObject evaluate(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String roomId = r.str("courseroomid");
        List<JsonObject> courses = r.store.rows("courses", "courseroomid", roomId);
        boolean room = courses.isEmpty() && (r.store.find("courseRooms", "courseroomid", roomId) != null
                || r.store.find("liveClasses", "courseroomid", roomId) != null);
        if (roomId.isEmpty() || (courses.isEmpty() && !room)) {
            return Request.fail("1", "课程不存在或已下架");
        }
        if (room) {
            // a room of recorded lessons or a live class is rated as a whole, by its buyers
            if (!roomBought(r.store, userId, roomId)) {
                return Request.fail("1", "购买课程后才能评价");
            }
            JsonObject whole = new JsonObject();
            whole.addProperty("courseid", roomId);
            whole.addProperty("isfree", "Y"); // its buyer, checked above
            courses = List.of(whole);
        }
        int score = (int) Store.toDouble(r.str("score"));
        if (score < 1 || score > 5) {
            return Request.fail("1", "请打分");
        }
        String content = r.str("evaluationcontent").trim();
        if (!content.isEmpty() && content.length() < 10) {
            return Request.fail("1", "评论最少10个字");
        }
        for (JsonObject course : courses) {
            if (!canListen(r.store, userId, course)) {
                return Request.fail("1", "购买课程后才能评价");
            }
        }
        for (JsonObject course : courses) {
            String courseId = Store.text(course, "courseid");
            List<JsonObject> keep = new ArrayList<>();
            for (JsonObject row : r.store.rows("courseEvaluates", "userid", userId)) {
                if (!courseId.equals(Store.text(row, "courseid"))) {
                    keep.add(row);
                }
            }
            r.store.delete("courseEvaluates", "userid", userId);
            for (JsonObject row : keep) {
                r.store.insert("courseEvaluates", row);
            }
            JsonObject row = new JsonObject();
            row.addProperty("evaluateid", "ev" + courseId + userId);
            row.addProperty("courseid", courseId);
            row.addProperty("courseroomid", roomId);
            row.addProperty("userid", userId);
            row.addProperty("score", String.valueOf(score));
            row.addProperty("content", content);
            row.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date()));
            r.store.insert("courseEvaluates", row);
        }
        return Request.ok();
    }

    /** The terms a course is graded on (CourseSatisfactionActivity): "satisfactionTerms" rows, in order. */
    static JsonObject satisfactionTerms(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> terms = r.store.rows("satisfactionTerms");
        terms.sort((a, b) -> Double.compare(Store.toDouble(a, "sortweight"), Store.toDouble(b, "sortweight")));
        JsonArray list = new JsonArray();
        for (JsonObject t : terms) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.text(t, "id"));
            item.addProperty("term", Store.text(t, "term"));
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("terms", list);
        return reply;
    }

    /**
     * A satisfaction rating of a course room (sourceid: a room of "courses" or a live class):
     * every term graded 1 to 5, with the comment and the wished-for course; kept as a
     * "satisfactions" row per user and room (a new one replaces the earlier).
     */
    static JsonObject rateSatisfaction(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String roomId = r.str("sourceid");
        if (roomId.isEmpty() || r.store.rows("courses", "courseroomid", roomId).isEmpty()
                && r.store.find("liveClasses", "courseroomid", roomId) == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        JsonArray grades = Store.array(r.option, "grades");
        for (JsonObject t : r.store.rows("satisfactionTerms")) {
            String term = Store.text(t, "term");
            boolean graded = false;
            for (com.google.gson.JsonElement g : grades) {
                if (g.isJsonObject() && term.equals(Store.text(g.getAsJsonObject(), "term"))) {
                    int grade = (int) Store.toDouble(g.getAsJsonObject(), "grade");
                    graded = grade >= 1 && grade <= 5;
                }
            }
            if (!graded) {
                return Request.fail("1", "请给" + term + "评分");
            }
        }
        removeRows(r.store, "satisfactions", userId, "courseroomid", roomId);
        JsonObject row = new JsonObject();
        row.addProperty("userid", userId);
        row.addProperty("courseroomid", roomId);
        row.add("grades", grades);
        row.addProperty("comment", r.str("comment").trim());
        row.addProperty("idealcourse", r.str("idealcourse").trim());
        row.addProperty("time", System.currentTimeMillis());
        r.store.insert("satisfactions", row);
        return Request.ok();
    }

    private static final String[] GRADE_TEXTS = {"很差", "较差", "一般", "满意", "非常满意"};
    private static final String[] COMMENT_TAGS = {"干货满满", "案例实用", "讲解清晰"};

    /** The comment form of a live lesson (LiveNew41Info): its picture and title, a text per star level and the tags. */
    static JsonObject liveCommentForm(Request r) {
        JsonObject course = r.store.find("courses", "courseid", r.str("liveuid"));
        if (course == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("listpic", Store.text(course, "listimg"));
        reply.addProperty("title", Store.text(course, "title"));
        JsonArray grades = new JsonArray();
        for (int i = 0; i < GRADE_TEXTS.length; i++) {
            JsonObject g = new JsonObject();
            g.addProperty("grade", String.valueOf(i + 1));
            g.addProperty("detailed", GRADE_TEXTS[i]);
            grades.add(g);
        }
        reply.add("gradelist", grades);
        JsonArray options = new JsonArray();
        for (int i = 0; i < COMMENT_TAGS.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("sort", String.valueOf(i + 1));
            o.addProperty("title", COMMENT_TAGS[i]);
            options.add(o);
        }
        reply.add("optionlist", options);
        return reply;
    }

    /** A user's comment on a live lesson: score 1 to 5 and tags or a text of 2 characters or more; a "liveComments" row. */
    static JsonObject publishLiveComment(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        String liveUid = r.str("liveuid");
        if (r.store.find("courses", "courseid", liveUid) == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        double score = Store.toDouble(r.str("score"));
        if (score < 1 || score > 5) {
            return Request.fail("1", "评价最少一颗星哦");
        }
        String content = r.str("content").trim();
        if (content.isEmpty() && r.str("title").trim().isEmpty()) {
            return Request.fail("1", "您还没有填选任何内容");
        }
        if (!content.isEmpty() && content.length() < 2) {
            return Request.fail("1", "评价内容最少2个字");
        }
        JsonObject row = new JsonObject();
        row.addProperty("evaluateid", "le" + System.nanoTime());
        row.addProperty("liveuid", liveUid);
        row.addProperty("userid", r.userId());
        row.addProperty("score", String.valueOf((int) score));
        row.addProperty("title", r.str("title").trim());
        row.addProperty("content", content);
        row.addProperty("evaluatetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date()));
        r.store.insert("liveComments", row);
        return Request.ok();
    }

    /** The comments of a live lesson (LiveCommentBean), latest first, paged; totalscore is their mean. */
    static JsonObject liveCommentList(Request r) {
        String liveUid = r.str("liveuid");
        JsonObject course = r.store.find("courses", "courseid", liveUid);
        if (course == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        List<JsonObject> rows = r.store.rows("liveComments", "liveuid", liveUid);
        rows.sort((a, b) -> Store.text(b, "evaluatetime").compareTo(Store.text(a, "evaluatetime")));
        double sum = 0;
        for (JsonObject c : rows) {
            sum += Store.toDouble(c, "score");
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : Store.page(rows, r.num("pagenum", 0))) {
            JsonObject user = r.store.userById(Store.text(c, "userid"));
            c.addProperty("personid", Store.text(c, "userid"));
            c.addProperty("personname", Store.text(user, "username"));
            c.addProperty("personpic", Store.text(user, "headurl"));
            c.addProperty("livetitle", Store.text(course, "title"));
            list.add(c);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("listpic", Store.text(course, "listimg"));
        reply.addProperty("title", Store.text(course, "title"));
        reply.addProperty("evaluatenum", String.valueOf(rows.size()));
        reply.addProperty("totalscore", rows.isEmpty() ? "0.0" : String.format(Locale.ROOT, "%.1f", sum / rows.size()));
        reply.add("evaluatelist", list);
        return reply;
    }

    /* ===== rating summary and courseware ===== */

    /**
     * The rating summary of a course room or course (CourseComInfo): the ratings whose courseroomid
     * or courseid is roomid (when sent) or courseid; evnum their count, coursescore their mean,
     * isscore whether there is any; isevaluate, score and content the user's own rating.
     */
    static JsonObject ratingSummary(Request r) {
        String id = r.str("roomid").isEmpty() ? r.str("courseid") : r.str("roomid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : r.store.rows("courseEvaluates")) {
            if (!id.isEmpty() && (id.equals(Store.text(e, "courseroomid")) || id.equals(Store.text(e, "courseid")))) {
                rows.add(e);
            }
        }
        double sum = 0;
        JsonObject mine = null;
        for (JsonObject e : rows) {
            sum += Store.toDouble(e, "score");
            if (!r.userId().isEmpty() && r.userId().equals(Store.text(e, "userid"))) {
                mine = e;
            }
        }
        JsonObject reply = Request.ok();
        reply.addProperty("evnum", String.valueOf(rows.size()));
        reply.addProperty("isscore", rows.isEmpty() ? "N" : "Y");
        reply.addProperty("coursescore", rows.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / rows.size()));
        reply.addProperty("isevaluate", mine == null ? "N" : "Y");
        reply.addProperty("score", mine == null ? "0" : Store.text(mine, "score"));
        reply.addProperty("content", mine == null ? "" : Store.text(mine, "content"));
        return reply;
    }

    /**
     * The courseware of a course room (WareModel; the app sends the room as courseid): a
     * "courseWares" row with its title, page count (courseNum) and file, ifSaved whether the user
     * saved it ("savedWares" rows); courseNum 0 when the room has none.
     */
    static JsonObject courseWare(Request r) {
        String roomId = r.str("courseid");
        JsonObject ware = r.store.find("courseWares", "courseroomid", roomId);
        JsonObject reply = Request.ok();
        if (ware == null) {
            reply.addProperty("courseNum", 0);
            return reply;
        }
        boolean saved = savedWare(r.store, r.userId(), roomId);
        reply.addProperty("title", Store.text(ware, "title"));
        reply.addProperty("courseNum", (int) Store.toDouble(ware, "coursenum"));
        reply.addProperty("ifSaved", saved ? "Y" : "N");
        reply.addProperty("coursewareUrl", saved ? Store.text(ware, "coursewareurl") : "");
        return reply;
    }

    /** Saves a room's courseware (id: the room) for a user who may hear its courses in full; answers its file. */
    static JsonObject saveCourseWare(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String roomId = r.str("id");
        JsonObject ware = r.store.find("courseWares", "courseroomid", roomId);
        if (ware == null) {
            return Request.fail("1", "本节课程暂无课件");
        }
        for (JsonObject course : r.store.rows("courses", "courseroomid", roomId)) {
            if (!canListen(r.store, userId, course)) {
                return Request.fail("1", "购买课程后才能保存课件");
            }
        }
        if (!savedWare(r.store, userId, roomId)) {
            JsonObject row = new JsonObject();
            row.addProperty("userid", userId);
            row.addProperty("courseroomid", roomId);
            r.store.insert("savedWares", row);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("coursewareUrl", Store.text(ware, "coursewareurl"));
        return reply;
    }

    /**
     * One short video (ShortVideo.shortvideomodel; ShortVideoDetailActivity): a "shortVideos" row
     * by svid with ifzan (an "svLikes" row of the user) and the card the page shows beside it, the
     * requesting user's name, mobile, head and QR code.
     */
    static JsonObject shortVideo(Request r) {
        JsonObject sv = r.store.find("shortVideos", "svid", r.str("svid"));
        if (sv == null) {
            return Request.fail("1", "视频不存在或已下架");
        }
        JsonObject user = r.store.userById(r.userId());
        boolean liked = r.store.rows("svLikes", "userid", r.userId()).stream()
                .anyMatch(l -> r.str("svid").equals(Store.text(l, "svid")));
        sv.addProperty("ifzan", liked ? "Y" : "N");
        for (String f : new String[]{"username", "mobile", "headurl", "qrcode"}) {
            sv.addProperty(f, user == null ? "" : Store.text(user, f));
        }
        JsonObject reply = Request.ok();
        reply.add("shortvideomodel", sv);
        return reply;
    }

    /**
     * order/pay.do (the bought list's "去付款", {userid, orderid}): the WeChat pay fields of the
     * user's unpaid course order ("orders" row of kind "course"); the order stays unpaid until the
     * pay platform reports it (VipHandlers.markPaid in tests).
     */
    static JsonObject payCourseOrder(Request r) {
        JsonObject order = r.store.find("orders", "orderid", r.str("orderid"));
        if (order == null || !"course".equals(Store.text(order, "kind")) || !Store.text(order, "userid").equals(r.userId())) {
            return Request.fail("1", "订单不存在");
        }
        if ("Y".equals(Store.text(order, "paid"))) {
            return Request.fail("1", "订单已支付");
        }
        String orderId = Store.text(order, "orderid");
        JsonObject reply = Request.ok();
        reply.addProperty("orderid", orderId);
        return VipHandlers.wxPay(reply, orderId);
    }

    private static boolean savedWare(Store store, String userId, String roomId) {
        for (JsonObject w : store.rows("savedWares", "userid", userId)) {
            if (roomId.equals(Store.text(w, "courseroomid"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The codes of one of the lecturer's coupon groups (DiscountDetailActivity, livenew-03,
     * {userid, groupid}): the "hostCoupons" row by couponid, seen only by its maker. The codes taken
     * are the "coupons" rows of the group (groupid): usestate "3" used, "2" taken, with the taker's
     * name and head; the rest of codenum are not taken yet ("1", code groupid-n). couponstatus "Y"
     * while the group is in effect (isover "N"); unclaimed how many are not taken; the share texts
     * of the coupon.
     */
    static JsonObject couponCodes(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject group = r.store.find("hostCoupons", "couponid", r.str("groupid"));
        if (group == null || !userId.equals(Store.text(group, "userid"))) {
            return Request.fail("1", "优惠券不存在");
        }
        String groupId = Store.text(group, "couponid");
        JsonObject intro = r.store.find("liveIntros", "courseid", Store.text(group, "liveuid"));
        String shareUrl = intro == null ? "" : Store.text(intro, "shareurl");
        JsonArray codes = new JsonArray();
        for (JsonObject c : r.store.rows("coupons", "groupid", groupId)) {
            JsonObject taker = r.store.userById(Store.text(c, "userid"));
            JsonObject code = new JsonObject();
            code.addProperty("codeid", Store.text(c, "couponid"));
            code.addProperty("code", Store.text(c, "couponid"));
            code.addProperty("usestate", "Y".equals(Store.text(c, "used")) ? "3" : "2");
            code.addProperty("usetime", Store.text(c, "usetime"));
            code.addProperty("jointime", Store.text(c, "gettime"));
            code.addProperty("personid", Store.text(c, "userid"));
            code.addProperty("personname", taker == null ? "" : Store.text(taker, "username"));
            code.addProperty("personpic", taker == null ? "" : Store.text(taker, "headurl"));
            codes.add(code);
        }
        int taken = codes.size();
        int total = (int) Store.toDouble(group, "codenum");
        for (int n = taken + 1; n <= total; n++) {
            JsonObject code = new JsonObject();
            code.addProperty("codeid", groupId + "-" + n);
            code.addProperty("code", groupId + "-" + n);
            code.addProperty("usestate", "1");
            code.addProperty("shareurl", shareUrl);
            code.addProperty("sharetitle", Store.text(group, "title"));
            code.addProperty("sharedesc", Store.text(group, "content"));
            codes.add(code);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("unclaimed", String.valueOf(Math.max(0, total - taken)));
        reply.addProperty("couponstatus", "N".equals(Store.text(group, "isover")) ? "Y" : "N");
        reply.addProperty("sharetitle", Store.text(group, "title"));
        reply.addProperty("sharedesc", Store.text(group, "content"));
        reply.addProperty("shareurl", shareUrl);
        reply.addProperty("sharepic", "");
        reply.add("codelist", codes);
        return reply;
    }

    /* ===== the live/replay room (LivePlayerActivity) ===== */

    /**
     * The room of a live lesson (ZhiboActivityInfo): title, lecturer (adminid, adminname,
     * adminheadimg), the caller's name and role (rolecode "1" for the lecturer), whether the caller
     * favourited it (collectionlive: a "collects" row of kind "live"), the series the lesson is in
     * ("seriesLessons"), renqi, pictures and share texts; liveform "2" (pages beside the audio).
     */
    static JsonObject liveRoom(Request r) {
        String userId = r.userId();
        JsonObject user = r.store.userById(userId);
        if (user == null) {
            return Request.notSignedIn();
        }
        // the live is named liveuid (the players) or liveid (my trainings' play button)
        String liveId = r.str("liveuid").isEmpty() ? r.str("liveid") : r.str("liveuid");
        JsonObject course = r.store.find("courses", "courseid", liveId);
        JsonObject intro = r.store.find("liveIntros", "courseid", liveId);
        if (course == null || intro == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        String hostId = Store.text(intro, "personid");
        JsonObject lesson = r.store.find("seriesLessons", "courseid", liveId);
        JsonObject reply = Request.ok();
        reply.addProperty("liveid", liveId);
        reply.addProperty("livetitle", Store.text(course, "title"));
        reply.addProperty("adminid", hostId);
        reply.addProperty("adminname", Store.text(course, "username"));
        reply.addProperty("adminheadimg", Store.text(intro, "headurl"));
        reply.addProperty("userid", userId);
        reply.addProperty("username", Store.text(user, "username"));
        reply.addProperty("userheadimg", Store.text(user, "headurl"));
        reply.addProperty("rolecode", userId.equals(hostId) ? "1" : "6");
        reply.addProperty("rolename", "");
        reply.addProperty("collectionlive", collected(r.store, userId, liveId) ? "Y" : "N");
        reply.addProperty("livetype", "Y".equals(Store.text(course, "isfree")) ? "24" : "25");
        reply.addProperty("liveform", "2");
        reply.addProperty("livebegintime", Store.text(intro, "begintime"));
        reply.addProperty("liverenqi", Store.text(course, "renqi"));
        reply.addProperty("seriesid", lesson == null ? "" : Store.text(lesson, "seriesid"));
        reply.addProperty("topimg", Store.text(intro, "backgroundpic"));
        reply.addProperty("roompic", Store.text(course, "picurl"));
        reply.addProperty("introduce", Store.text(intro, "intro"));
        reply.addProperty("livesharetitle", Store.text(course, "title"));
        reply.addProperty("livesharecontent", Store.text(course, "subtitle"));
        reply.addProperty("liveshareimg", Store.text(course, "listimg"));
        reply.addProperty("liveshareurl", Store.text(intro, "shareurl"));
        reply.addProperty("usershutup", "N");
        reply.addProperty("usershutupall", "N");
        return reply;
    }

    /**
     * The messages of a live lesson (livemsglist of ZhiboMessageBean) from its "courseSlides":
     * each slide's page (areatype "P", img, latest first) and its audio (areatype "M", in order,
     * bound to its page by bindmsguid); all of them for who may hear the lesson in full, else only
     * the free slides.
     */
    static JsonObject liveMessages(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String liveId = r.str("liveid");
        // the live may be named by its id without dashes (the players' short id)
        for (JsonObject c : r.store.rows("courses")) {
            if (!liveId.isEmpty() && r.store.find("courses", "courseid", liveId) == null
                    && liveId.equals(Store.text(c, "courseid").replace("-", ""))) {
                liveId = Store.text(c, "courseid");
            }
        }
        JsonObject course = r.store.find("courses", "courseid", liveId);
        JsonObject intro = r.store.find("liveIntros", "courseid", liveId);
        if (course == null || intro == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        boolean all = canListen(r.store, userId, course);
        List<JsonObject> slides = r.store.rows("courseSlides", "courseid", liveId);
        slides.sort((a, b) -> Double.compare(Store.toDouble(a, "sortweight"), Store.toDouble(b, "sortweight")));
        JsonArray audios = new JsonArray();
        JsonArray pages = new JsonArray();
        for (JsonObject s : slides) {
            if (!all && !"Y".equals(Store.text(s, "isfree"))) {
                continue;
            }
            String pageId = liveId + "-p-" + Store.text(s, "audioid");
            JsonObject page = new JsonObject();
            page.addProperty("msguid", pageId);
            page.addProperty("msgtype", "img");
            page.addProperty("msg", Store.text(s, "imgurl"));
            page.addProperty("areatype", "P");
            page.addProperty("sortweight", Store.text(s, "sortweight"));
            page.addProperty("liveid", liveId);
            pages.add(page);
            JsonObject audio = new JsonObject();
            audio.addProperty("msguid", liveId + "-" + Store.text(s, "audioid"));
            audio.addProperty("msgtype", "audio");
            audio.addProperty("msg", Store.text(s, "audiourl"));
            audio.addProperty("audiotime", Store.text(s, "audiotime"));
            audio.addProperty("audioid", Store.text(s, "audioid"));
            audio.addProperty("bindmsguid", pageId);
            audio.addProperty("areatype", "M");
            audio.addProperty("isfree", Store.text(s, "isfree"));
            audio.addProperty("alllisten", all ? "Y" : "N");
            audio.addProperty("sortweight", Store.text(s, "sortweight"));
            audio.addProperty("liveid", liveId);
            audio.addProperty("userid", Store.text(intro, "personid"));
            audio.addProperty("username", Store.text(course, "username"));
            audio.addProperty("userheadimg", Store.text(intro, "headurl"));
            audios.add(audio);
        }
        JsonArray list = new JsonArray();
        for (int i = pages.size() - 1; i >= 0; i--) {
            list.add(pages.get(i));
        }
        list.addAll(audios);
        JsonObject reply = Request.ok();
        reply.add("livemsglist", list);
        return reply;
    }

    /* ===== live class room (LiveCourseActivity) and chat histories ===== */

    /**
     * A live class (Course01 of "course-19"): a "liveClasses" row by courseroomid with its
     * streams or recording (livestate "0" ended, "1" live, "2" not started), its goods
     * ("liveGoods" rows), isbuy (a "purchases" row of the room, or a free class) and
     * iscollection (a "collects" row of kind "courseroom").
     */
    static JsonObject liveClass(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String roomId = r.str("courseroomid");
        JsonObject live = r.store.find("liveClasses", "courseroomid", roomId);
        if (live == null) {
            return courseRoom(r, roomId);
        }
        JsonObject reply = Request.ok();
        for (String f : live.keySet()) {
            reply.add(f, live.get(f));
        }
        boolean free = Store.toDouble(live, "nowprice") <= 0 && Store.toDouble(live, "price") <= 0;
        boolean bought = free || !r.store.rows("purchases", "courseroomid", roomId).stream()
                .filter(p -> userId.equals(Store.text(p, "userid"))).findFirst().isEmpty();
        reply.addProperty("isbuy", bought ? "Y" : "N");
        reply.addProperty("iscollection", collectedAs(r.store, userId, "courseroom", roomId) ? "Y" : "N");
        reply.addProperty("userrole", userId.equals(Store.text(live, "personid")) ? "1" : "0");
        addLecturerCounts(r.store, reply);
        JsonArray goods = new JsonArray();
        for (JsonObject g : r.store.rows("liveGoods", "courseroomid", roomId)) {
            g.remove("courseroomid");
            g.addProperty("type", (int) Store.toDouble(g, "type"));
            goods.add(g);
        }
        reply.add("goodslist", goods);
        return reply;
    }

    /**
     * A course room that is no live class (Course01 of "course-19"): its header is its
     * "courseRooms" row, else the first "courses" row of the room (ifcangetcourseware "Y": the
     * room has courseware to save); its lessons (sectionlist) are
     * the "courses" rows of the room and its "roomLessons" rows (grouped by sectiontitle, in
     * "sort" order). isbuy: the user holds the room (roomHeld; a free room is subscribed to first);
     * iscollection: a "collects" row of kind "courseroom".
     */
    static JsonObject courseRoom(Request r, String roomId) {
        String userId = r.userId();
        JsonObject room = r.store.find("courseRooms", "courseroomid", roomId);
        List<JsonObject> courses = r.store.rows("courses", "courseroomid", roomId);
        if (room == null && courses.isEmpty()) {
            return Request.fail("1", "课程不存在或已下架");
        }
        JsonObject reply = Request.ok();
        if (room != null) {
            for (String f : room.keySet()) {
                reply.add(f, room.get(f));
            }
        } else {
            JsonObject first = courses.get(0);
            reply.addProperty("courseroomid", roomId);
            for (String[] f : new String[][]{{"title", "title"}, {"subtitle", "subtitle"}, {"topimg", "picurl"},
                    {"shareimg", "listimg"}, {"sharetitle", "title"}, {"personidName", "username"},
                    {"price", "price"}, {"nowprice", "nowprice"}, {"renqi", "renqi"},
                    {"seniorprivateteaching", "seniorprivateteaching"}, {"isofficial", "isofficial"},
                    {"ifcangetcourseware", "ifcangetcourseware"}}) {
                reply.addProperty(f[0], Store.text(first, f[1]));
            }
        }
        List<JsonObject> lessons = new ArrayList<>(courses);
        List<JsonObject> extra = r.store.rows("roomLessons", "courseroomid", roomId);
        extra.sort((a, b) -> Double.compare(Store.toDouble(a, "sort"), Store.toDouble(b, "sort")));
        lessons.addAll(extra);
        boolean bought = roomHeld(r.store, userId, roomId);
        JsonArray sections = new JsonArray();
        JsonObject section = null;
        for (JsonObject l : lessons) {
            String sectionTitle = Store.text(l, "sectiontitle");
            if (section == null || !sectionTitle.equals(Store.text(section, "sectiontitle"))) {
                section = new JsonObject();
                section.addProperty("sectiontitle", sectionTitle);
                section.add("courselist", new JsonArray());
                sections.add(section);
            }
            JsonObject item = new JsonObject();
            item.addProperty("courseid", Store.text(l, "courseid"));
            item.addProperty("title", Store.text(l, "title"));
            item.addProperty("introduction", Store.text(l, "subtitle"));
            item.addProperty("audiotime", Store.text(l, "audiotime"));
            item.addProperty("coursetime", Store.text(l, "createtime"));
            item.addProperty("coursetype", Store.text(l, "coursetype"));
            item.addProperty("isfree", "Y".equals(Store.text(l, "isfree")) ? "1" : "2");
            item.addProperty("iscourseaudition", "N");
            item.addProperty("lastListen", "0");
            item.addProperty("isnew", newToUser(r.store, userId, l) ? "Y" : "N");
            section.getAsJsonArray("courselist").add(item);
        }
        reply.add("sectionlist", sections);
        if (room == null) {
            reply.addProperty("personid", Store.text(r.store.find("liveIntros", "courseid", Store.text(courses.get(0), "courseid")), "personid"));
        }
        addLecturerCounts(r.store, reply);
        reply.addProperty("coursenum", String.valueOf(lessons.size()));
        reply.addProperty("onCoursenum", String.valueOf(lessons.size()));
        reply.addProperty("buynum", String.valueOf(r.store.rows("purchases", "courseroomid", roomId).size()));
        reply.addProperty("isbuy", bought ? "Y" : "N");
        reply.addProperty("iscollection", collectedAs(r.store, userId, "courseroom", roomId) ? "Y" : "N");
        reply.addProperty("finishNum", 0);
        addRoomOffer(r.store, userId, roomId, reply);
        return reply;
    }

    /** The lecturer's fans (the seed's base plus the follows) and popularity, as a room shows them (Course01). */
    private static void addLecturerCounts(Store store, JsonObject room) {
        String hostId = Store.text(room, "personid");
        List<JsonObject> intros = store.rows("liveIntros", "personid", hostId);
        JsonObject intro = intros.isEmpty() ? null : intros.get(0);
        room.addProperty("personidFans", String.valueOf((int) Store.toDouble(intro, "fansbase") + store.rows("follows", "hostid", hostId).size()));
        room.addProperty("personidRenqi", Store.text(intro, "userrenqi"));
        if (!room.has("personidHeadurl")) {
            room.addProperty("personidHeadurl", Store.text(intro, "headurl"));
        }
    }

    /** Free rooms, and those the user holds (roomHeld): whose lessons the user may hear. */
    private static boolean roomBought(Store store, String userId, String roomId) {
        JsonObject priced = pricedRoom(store, roomId);
        return priced != null && Store.toDouble(priced, "price") <= 0 && Store.toDouble(priced, "nowprice") <= 0
                || roomHeld(store, userId, roomId);
    }

    /** What prices a room that is no live class: its "courseRooms" row, else the first "courses" row of the room (null: none). */
    static JsonObject pricedRoom(Store store, String roomId) {
        JsonObject room = store.find("courseRooms", "courseroomid", roomId);
        List<JsonObject> courses = store.rows("courses", "courseroomid", roomId);
        return room != null ? room : courses.isEmpty() ? null : courses.get(0);
    }

    /** Rooms the user holds: bought or subscribed to the room or one of its courses (a "purchases" row). */
    static boolean roomHeld(Store store, String userId, String roomId) {
        List<JsonObject> courses = store.rows("courses", "courseroomid", roomId);
        for (JsonObject p : store.rows("purchases", "userid", userId)) {
            if (roomId.equals(Store.text(p, "courseroomid"))) {
                return true;
            }
            for (JsonObject c : courses) {
                if (Store.text(c, "courseid").equals(Store.text(p, "courseid"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * What a course room is ("liveVideo-05", CourseRoomDetailActivity): isvideolive "Y" for a
     * live class, ifAllVideoCourse "Y" for a room of recorded video lessons (its "courseRooms" row
     * says so), else neither.
     */
    static JsonObject roomKind(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String roomId = r.str("courseroomid");
        JsonObject room = r.store.find("courseRooms", "courseroomid", roomId);
        JsonObject reply = Request.ok();
        reply.addProperty("isvideolive", r.store.find("liveClasses", "courseroomid", roomId) != null ? "Y" : "N");
        reply.addProperty("ifAllVideoCourse", "Y".equals(Store.text(room, "ifAllVideoCourse")) ? "Y" : "N");
        return reply;
    }

    /** A recorded lesson of a course room ("roomLessons" row) as course-02 answers it (Course02). */
    private static JsonObject roomLesson(Request r, JsonObject lesson) {
        String roomId = Store.text(lesson, "courseroomid");
        JsonObject room = r.store.find("courseRooms", "courseroomid", roomId);
        if (!roomBought(r.store, r.userId(), roomId)) {
            return Request.fail("1", "请先订阅课程");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("courseid", Store.text(lesson, "courseid"));
        reply.addProperty("courseroomid", roomId);
        reply.addProperty("coursetitle", Store.text(lesson, "title"));
        reply.addProperty("courseroomtitle", Store.text(room, "title"));
        reply.addProperty("courseroomname", Store.text(room, "personidName"));
        reply.addProperty("coursetype", Store.text(lesson, "coursetype"));
        reply.addProperty("audiotime", Store.text(lesson, "audiotime"));
        reply.addProperty("audiourl", Store.text(lesson, "audiourl"));
        reply.addProperty("videourl", Store.text(lesson, "videourl"));
        reply.addProperty("isbuy", roomHeld(r.store, r.userId(), roomId) ? "Y" : "N");
        reply.addProperty("iscollection", collectedAs(r.store, r.userId(), "course", Store.text(lesson, "courseid")) ? "Y" : "N");
        reply.addProperty("speed", "1");
        return reply;
    }

    /** Adds (iscollection "Y") or removes a course room to/from the user's favourites (kind "courseroom"). */
    private static JsonObject collectRoom(Request r) {
        String roomId = r.str("courseroomid");
        if (r.store.find("liveClasses", "courseroomid", roomId) == null
                && r.store.find("courseRooms", "courseroomid", roomId) == null
                && r.store.rows("courses", "courseroomid", roomId).isEmpty()) {
            return Request.fail("1", "课程不存在或已下架");
        }
        removeCollectAs(r.store, r.userId(), "courseroom", roomId);
        if ("Y".equals(r.str("iscollection"))) {
            JsonObject row = new JsonObject();
            row.addProperty("userid", r.userId());
            row.addProperty("kind", "courseroom");
            row.addProperty("targetid", roomId);
            row.addProperty("time", System.currentTimeMillis());
            r.store.insert("collects", row);
        }
        return Request.ok();
    }

    /** The chat of a live class ("liveChats" rows of the room), newest first, at most number. */
    static JsonObject liveChatHistory(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> rows = r.store.rows("liveChats", "courseroomid", r.str("courseroomid"));
        rows.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
        int max = (int) Store.toDouble(r.str("number"));
        JsonObject reply = Request.ok();
        reply.add("msglist", Store.array(max > 0 && rows.size() > max ? rows.subList(0, max) : rows));
        return reply;
    }

    /**
     * Ratings (Course03Info.evaluatelist): one by evaluateid (EvaluateAllActivity), else those of
     * a course room (type "2", roomid) or of the courses of the room courseid (type "1"),
     * latest first, paged; with the rater's name and head and the replies ("evaluateReplies").
     */
    static JsonObject evaluations(Request r) {
        List<JsonObject> rows;
        if (!r.str("evaluateid").isEmpty()) {
            rows = r.store.rows("courseEvaluates", "evaluateid", r.str("evaluateid"));
            if (rows.isEmpty()) {
                return Request.fail("1", "评价不存在或已删除");
            }
        } else {
            String roomId = "2".equals(r.str("type")) ? r.str("roomid") : r.str("courseid");
            rows = r.store.rows("courseEvaluates", "courseroomid", roomId);
            rows.sort((a, b) -> Store.text(b, "time").compareTo(Store.text(a, "time")));
            rows = Store.page(rows, r.num("pagenum", 0));
        }
        JsonArray list = new JsonArray();
        for (JsonObject e : rows) {
            JsonObject user = r.store.userById(Store.text(e, "userid"));
            JsonObject course = r.store.find("courses", "courseid", Store.text(e, "courseid"));
            JsonObject item = new JsonObject();
            item.addProperty("evaluateid", Store.text(e, "evaluateid"));
            item.addProperty("userid", Store.text(e, "userid"));
            item.addProperty("username", Store.text(user, "username"));
            item.addProperty("headurl", Store.text(user, "headurl"));
            item.addProperty("score", Store.text(e, "score"));
            item.addProperty("content", Store.text(e, "content"));
            item.addProperty("createtime", Store.text(e, "time"));
            item.addProperty("coursetitle", Store.text(course, "title"));
            item.addProperty("zannum", Store.text(e, "zannum"));
            item.addProperty("iszan", r.store.rows("evaluateZans", "evaluateid", Store.text(e, "evaluateid")).stream()
                    .anyMatch(z -> r.userId().equals(Store.text(z, "userid"))) ? "Y" : "N");
            item.add("replylist", Store.array(r.store.rows("evaluateReplies", "evaluateid", Store.text(e, "evaluateid"))));
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("evaluatelist", list);
        if (!r.str("evaluateid").isEmpty()) {
            JsonObject course = r.store.find("courses", "courseid", Store.text(rows.get(0), "courseid"));
            reply.addProperty("courseroomid", Store.text(rows.get(0), "courseroomid"));
            reply.addProperty("courseroomtitle", Store.text(course, "title"));
        }
        return reply;
    }

    /** Likes (iszan "Y") or unlikes a rating: an "evaluateZans" row per user, zannum counts them. */
    static JsonObject likeEvaluation(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String id = r.str("evaluateid");
        JsonObject e = r.store.find("courseEvaluates", "evaluateid", id);
        if (e == null) {
            return Request.fail("1", "评价不存在或已删除");
        }
        boolean had = r.store.rows("evaluateZans", "evaluateid", id).stream().anyMatch(z -> userId.equals(Store.text(z, "userid")));
        boolean like = "Y".equals(r.str("iszan"));
        if (like == had) {
            return Request.fail("1", like ? "已经赞过了" : "还没有赞过");
        }
        removeRows(r.store, "evaluateZans", userId, "evaluateid", id);
        if (like) {
            JsonObject z = new JsonObject();
            z.addProperty("userid", userId);
            z.addProperty("evaluateid", id);
            r.store.insert("evaluateZans", z);
        }
        e.addProperty("zannum", String.valueOf(Math.max(0, (int) Store.toDouble(e, "zannum") + (like ? 1 : -1))));
        r.store.delete("courseEvaluates", "evaluateid", id);
        r.store.insert("courseEvaluates", e);
        return Request.ok();
    }

    /** A reply to a rating (or to a reply of it, replyid): kept as an "evaluateReplies" row. */
    static JsonObject replyEvaluation(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        String id = r.str("evaluateid");
        if (r.store.find("courseEvaluates", "evaluateid", id) == null) {
            return Request.fail("1", "评价不存在或已删除");
        }
        String content = r.str("content").trim();
        if (content.isEmpty()) {
            return Request.fail("1", "请输入回复内容");
        }
        JsonObject reply = new JsonObject();
        String replyId = "rp" + System.nanoTime();
        reply.addProperty("evaluateid", id);
        reply.addProperty("replyid", replyId);
        reply.addProperty("userid", r.userId());
        reply.addProperty("username", Store.text(user, "username"));
        reply.addProperty("headurl", Store.text(user, "headurl"));
        reply.addProperty("replyuserid", r.str("replyuserid"));
        reply.addProperty("content", content);
        reply.addProperty("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date()));
        r.store.insert("evaluateReplies", reply);
        JsonObject ok = Request.ok();
        ok.addProperty("replyid", replyId);
        return ok;
    }

    /**
     * The history of a team's chat room (Team91Info.newslist, "teamChats" rows): the messages
     * sent before sendtime (all when empty), the 20 latest of them, oldest first.
     */
    static JsonObject chatRoomHistory(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String before = r.str("sendtime");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : r.store.rows("teamChats", "teamid", r.str("teamid"))) {
            if (before.isEmpty() || Store.text(m, "sendtime").compareTo(before) < 0) {
                rows.add(m);
            }
        }
        rows.sort((a, b) -> Store.text(a, "sendtime").compareTo(Store.text(b, "sendtime")));
        JsonObject reply = Request.ok();
        reply.add("newslist", Store.array(rows.size() > 20 ? rows.subList(rows.size() - 20, rows.size()) : rows));
        return reply;
    }

    /* ===== series ===== */

    /**
     * A series (SeriesDetailActivity, SeriesIntroBean): a "series" row with its lessons
     * ("seriesLessons" rows, in their order, as livelist, each with its singlefree, its course's price,
     * nowprice as specialprice (0 for a free one) and vipchoice), opennum = the lessons out, seriesnum
     * the planned total; the lecturer of personid as on a course; the special price when nowprice
     * is lower (needpay = what the user pays); isbuy when the user bought the series; the
     * follow and favourite marks. An unknown series is refused.
     */
    static JsonObject seriesIntro(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String seriesId = r.str("seriesid");
        JsonObject series = r.store.find("series", "seriesid", seriesId);
        if (series == null) {
            return Request.fail("1", "系列课不存在或已下架");
        }
        String hostId = Store.text(series, "personid");
        List<JsonObject> intros = r.store.rows("liveIntros", "personid", hostId);
        JsonObject intro = intros.isEmpty() ? new JsonObject() : intros.get(0);
        JsonObject hostCourse = r.store.find("courses", "courseid", Store.text(intro, "courseid"));
        List<JsonObject> links = r.store.rows("seriesLessons", "seriesid", seriesId);
        links.sort((a, b) -> Double.compare(Store.toDouble(a, "sortweight"), Store.toDouble(b, "sortweight")));
        boolean bought = owns(r.store, userId, seriesId);
        JsonArray lessons = new JsonArray();
        for (JsonObject link : links) {
            JsonObject course = r.store.find("courses", "courseid", Store.text(link, "courseid"));
            if (course == null) {
                continue;
            }
            String courseId = Store.text(course, "courseid");
            JsonObject lesson = new JsonObject();
            lesson.addProperty("liveuid", courseId);
            lesson.addProperty("courseid", courseId);
            lesson.addProperty("title", Store.text(course, "title"));
            lesson.addProperty("listimg", Store.text(course, "listimg"));
            lesson.addProperty("begintime", Store.text(r.store.find("liveIntros", "courseid", courseId), "begintime"));
            lesson.addProperty("renqi", Store.text(course, "renqi"));
            boolean free = "Y".equals(Store.text(course, "isfree"));
            lesson.addProperty("livetype", free ? "1" : "3");
            lesson.addProperty("price", free ? "0" : Store.text(course, "price"));
            lesson.addProperty("specialprice", free ? "0" : Store.text(course, "nowprice"));
            lesson.addProperty("vipchoice", Store.orNo(Store.text(course, "vipchoice")));
            lesson.addProperty("ifbuy", bought || owns(r.store, userId, courseId) ? "Y" : "N");
            lesson.addProperty("online", "0");
            // free on its own when the lecturer made it so (livenew-04)
            lesson.addProperty("singlefree", "Y".equals(Store.text(link, "singlefree")) ? "Y" : "N");
            lessons.add(lesson);
        }
        double price = Store.toDouble(series, "price");
        double now = Store.toDouble(series, "nowprice");
        boolean special = now < price;
        JsonObject reply = Request.ok();
        for (String f : new String[]{"seriesid", "title", "personid", "price", "seriesnum", "seriestype", "listpic",
                "backgroundpic", "intro", "firedegree", "shareurl"}) {
            reply.addProperty(f, Store.text(series, f));
        }
        reply.addProperty("username", hostCourse == null ? "" : Store.text(hostCourse, "username"));
        reply.addProperty("headurl", Store.text(intro, "headurl"));
        reply.addProperty("userrenqi", Store.text(intro, "userrenqi"));
        reply.addProperty("userfensi", String.valueOf((int) Store.toDouble(intro, "fansbase")
                + r.store.rows("follows", "hostid", hostId).size()));
        reply.addProperty("opennum", String.valueOf(lessons.size()));
        reply.addProperty("isspecial", special ? "Y" : "N");
        reply.addProperty("specialprice", special ? Store.text(series, "nowprice") : "");
        reply.addProperty("needpay", special ? Store.text(series, "nowprice") : Store.text(series, "price"));
        reply.addProperty("paymonth", "0");
        reply.addProperty("discount", "10");
        reply.addProperty("codeid", "");
        reply.addProperty("needinputpassword", needsPassword(r.store, userId, series, Store.text(series, "seriestype"), hostId) ? "Y" : "N");
        reply.addProperty("isbuy", bought ? "Y" : "N");
        reply.addProperty("roomattention", follows(r.store, userId, hostId) ? "Y" : "N");
        reply.addProperty("iscollection", collectedAs(r.store, userId, "series", seriesId) ? "Y" : "N");
        reply.addProperty("scorenum", "0");
        reply.addProperty("score", "");
        reply.addProperty("joinnum", "0");
        reply.add("joinlist", new JsonArray());
        reply.add("livelist", lessons);
        return reply;
    }

    /* ===== course lists ===== */

    /**
     * The course rooms of a zone (MorningActivity without a title): packagetitle and
     * courseroomlist (CourseRoomInfo) of the "packageRooms" rows of packageid in their order,
     * each room with its lecturer, popularity, lesson count and the date of its latest lesson;
     * advlist the zone's banners (none kept). An unknown zone is refused.
     */
    static JsonObject packageRooms(Request r) {
        String packageId = r.str("packageid");
        JsonObject pack = r.store.find("coursePackages", "packageid", packageId);
        if (pack == null) {
            return Request.fail("1", "专区不存在");
        }
        List<JsonObject> links = r.store.rows("packageRooms", "packageid", packageId);
        links.sort((a, b) -> Double.compare(Store.toDouble(a, "sortweight"), Store.toDouble(b, "sortweight")));
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonObject link : links) {
            List<JsonObject> courses = r.store.rows("courses", "courseroomid", Store.text(link, "courseroomid"));
            if (courses.isEmpty()) {
                continue;
            }
            courses.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
            JsonObject latest = courses.get(0);
            JsonObject room = new JsonObject();
            room.addProperty("courseroomid", Store.text(link, "courseroomid"));
            room.addProperty("title", Store.text(latest, "title"));
            room.addProperty("subtitle", Store.text(latest, "subtitle"));
            room.addProperty("roomheadpic", Store.text(latest, "listimg"));
            room.addProperty("roomusername", Store.text(latest, "username"));
            room.addProperty("renqi", Store.text(latest, "renqi"));
            room.addProperty("price", Store.text(latest, "price"));
            room.addProperty("nowprice", Store.text(latest, "nowprice"));
            room.addProperty("coursenum", String.valueOf(courses.size()));
            String time = Store.text(latest, "createtime");
            room.addProperty("newupdatetime", time.length() >= 10 ? time.substring(0, 10) : time);
            room.addProperty("newupdatetitle", Store.text(latest, "title"));
            room.addProperty("isnew", Store.text(latest, "isnew"));
            room.addProperty("tag", Store.text(latest, "tag"));
            room.addProperty("needpassword", "N");
            rooms.add(room);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("packagetitle", Store.text(pack, "packagetitle"));
        reply.add("courseroomlist", Store.array(Store.page(rooms, r.num("pagenum", 0))));
        reply.add("advlist", new JsonArray());
        return reply;
    }

    /**
     * A lecturer's courses (DirectMoreActivity live-53 by type, the lecturer's home live-52 all
     * of them; Live52Info): the single lessons (liveList, type "1"), series (seriesList, type
     * "2", the "series" rows of personid) and course rooms (courseroomList, type "3") of the
     * courses whose intro names personid as lecturer, latest first, ifbuy for the user. The
     * counts cover all three kinds. A single lesson's online flag ("1" offline) and livestatus come from its
     * intro: "已下线" when offline, "回放" when over, "直播中" once begun, else "未开始". An unknown lecturer
     * is refused.
     */
    static JsonObject lecturerCourses(Request r) {
        String personId = r.str("personid");
        List<JsonObject> intros = r.store.rows("liveIntros", "personid", personId);
        // a user without courses yet has an empty room
        if (personId.isEmpty() || intros.isEmpty() && r.store.userById(personId) == null) {
            return Request.fail("1", "讲师不存在");
        }
        String userId = r.userId();
        String type = r.str("type");
        List<JsonObject> courses = new ArrayList<>();
        java.util.Map<String, JsonObject> introOf = new java.util.HashMap<>();
        for (JsonObject intro : intros) {
            JsonObject course = r.store.find("courses", "courseid", Store.text(intro, "courseid"));
            if (course != null) {
                course.addProperty("begintime", Store.text(intro, "begintime"));
                courses.add(course);
                introOf.put(Store.text(intro, "courseid"), intro);
            }
        }
        courses.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
        JsonArray lives = new JsonArray();
        JsonArray rooms = new JsonArray();
        List<String> roomIds = new ArrayList<>();
        int renqi = 0;
        for (JsonObject course : courses) {
            boolean free = "Y".equals(Store.text(course, "isfree"));
            String bought = owns(r.store, userId, Store.text(course, "courseid")) ? "Y" : "N";
            renqi += (int) Store.toDouble(course, "renqi");
            JsonObject live = new JsonObject();
            live.addProperty("liveuid", Store.text(course, "courseid"));
            live.addProperty("title", Store.text(course, "title"));
            live.addProperty("listimg", Store.text(course, "listimg"));
            live.addProperty("begintime", Store.text(course, "begintime"));
            live.addProperty("renqi", Store.text(course, "renqi"));
            JsonObject intro = introOf.get(Store.text(course, "courseid"));
            String online = Store.text(intro, "online").isEmpty() ? "0" : Store.text(intro, "online");
            live.addProperty("online", online);
            live.addProperty("livetype", free ? "1" : "3");
            live.addProperty("price", free ? "0" : Store.text(course, "price"));
            live.addProperty("nowprice", free ? "0" : Store.text(course, "nowprice"));
            live.addProperty("ifbuy", bought);
            live.addProperty("tag", Store.text(course, "tag"));
            live.addProperty("livestatus", "1".equals(online) ? "已下线" : "Y".equals(Store.text(intro, "isover")) ? "回放"
                    : Store.text(intro, "begintime").compareTo(TeamHandlers.now()) <= 0 ? "直播中" : "未开始");
            live.addProperty("singlefree", singleFree(r.store, Store.text(course, "courseid")) ? "Y" : "N");
            live.addProperty("vipchoice", Store.orNo(Store.text(course, "vipchoice")));
            lives.add(live);
            String roomId = Store.text(course, "courseroomid");
            if (!roomId.isEmpty() && !roomIds.contains(roomId)) {
                roomIds.add(roomId);
                JsonObject room = new JsonObject();
                room.addProperty("courseroomid", roomId);
                room.addProperty("title", Store.text(course, "title"));
                room.addProperty("subtitle", Store.text(course, "subtitle"));
                room.addProperty("roomheadpic", Store.text(course, "listimg"));
                room.addProperty("renqi", Store.text(course, "renqi"));
                room.addProperty("price", free ? "0" : Store.text(course, "price"));
                room.addProperty("nowprice", free ? "0" : Store.text(course, "nowprice"));
                String lessons = String.valueOf(r.store.rows("courses", "courseroomid", roomId).size());
                room.addProperty("coursenum", lessons);
                room.addProperty("num", lessons);
                room.addProperty("ifbuy", bought);
                room.addProperty("vipchoice", Store.orNo(Store.text(course, "vipchoice")));
                room.addProperty("onlyForTopVip", "N");
                rooms.add(room);
            }
        }
        JsonArray seriesList = new JsonArray();
        for (JsonObject series : r.store.rows("series", "personid", personId)) {
            String seriesId = Store.text(series, "seriesid");
            JsonObject item = new JsonObject();
            item.addProperty("seriesid", seriesId);
            item.addProperty("title", Store.text(series, "title"));
            item.addProperty("listpic", Store.text(series, "listpic"));
            item.addProperty("price", Store.text(series, "price"));
            item.addProperty("nowprice", Store.text(series, "nowprice"));
            item.addProperty("seriesnum", Store.text(series, "seriesnum"));
            item.addProperty("num", String.valueOf(r.store.rows("seriesLessons", "seriesid", seriesId).size()));
            item.addProperty("seriestype", Store.text(series, "seriestype"));
            item.addProperty("renqi", Store.text(series, "firedegree"));
            item.addProperty("ifbuy", owns(r.store, userId, seriesId) ? "Y" : "N");
            item.addProperty("vipchoice", Store.orNo(Store.text(series, "vipchoice")));
            item.addProperty("livestatus", "2");
            item.addProperty("singlefree", "N");
            item.addProperty("tag", "");
            seriesList.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("liveList", "1".equals(type) || type.isEmpty() ? lives : new JsonArray());
        reply.add("seriesList", "2".equals(type) || type.isEmpty() ? seriesList : new JsonArray());
        reply.add("courseroomList", "3".equals(type) || type.isEmpty() ? rooms : new JsonArray());
        reply.addProperty("liveNum", String.valueOf(lives.size()));
        reply.addProperty("seriesNum", String.valueOf(seriesList.size()));
        reply.addProperty("courseroomNum", String.valueOf(rooms.size()));
        reply.addProperty("allRenqi", String.valueOf(renqi));
        return reply;
    }

    /**
     * A lecturer's room header (DirectHomeNewActivity, LIVE36Info): name, head, background,
     * description, followers (the seed's base plus the follows), whether the user follows, and
     * the popularity of the lecturer's courses. An unknown lecturer is refused.
     */
    static JsonObject lecturerRoom(Request r) {
        String personId = r.str("personid");
        List<JsonObject> intros = r.store.rows("liveIntros", "personid", personId);
        // a user without courses yet has a room of their own: their name and head
        if (personId.isEmpty() || intros.isEmpty() && r.store.userById(personId) == null) {
            return Request.fail("1", "讲师不存在");
        }
        JsonObject intro = intros.isEmpty() ? r.store.userById(personId) : intros.get(0);
        JsonObject course = intros.isEmpty() ? intro : r.store.find("courses", "courseid", Store.text(intro, "courseid"));
        int renqi = 0;
        for (JsonObject i : intros) {
            renqi += (int) Store.toDouble(r.store.find("courses", "courseid", Store.text(i, "courseid")), "renqi");
        }
        String name = Store.text(course, "username");
        JsonObject reply = Request.ok();
        reply.addProperty("roomname", name);
        reply.addProperty("username", name);
        reply.addProperty("roompic", Store.text(intro, "headurl"));
        reply.addProperty("picurl", Store.text(intro, "headurl"));
        reply.addProperty("backgroundpic", Store.text(intro, "backgroundpic"));
        reply.addProperty("liveroomdesc", Store.text(intro, "intro"));
        reply.addProperty("roomattention", follows(r.store, r.userId(), personId) ? "Y" : "N");
        reply.addProperty("roomattentionnum", String.valueOf((int) Store.toDouble(intro, "fansbase")
                + r.store.rows("follows", "hostid", personId).size()));
        reply.addProperty("sumrenqi", String.valueOf(renqi));
        reply.addProperty("isauthentication", "Y");
        reply.addProperty("shareurl", Store.text(intro, "shareurl"));
        reply.addProperty("sharepic", Store.text(intro, "headurl"));
        return reply;
    }

    /** Whether the user is a verified lecturer (isauthentication "Y": has a liveIntros row). */
    static JsonObject hostStatus(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject reply = Request.ok();
        reply.addProperty("isauthentication", r.store.rows("liveIntros", "personid", userId).isEmpty() ? "N" : "Y");
        return reply;
    }

    /**
     * The hot live rooms (LiveJingAndSubjectAndRoomActivity "liveroom", RoomList): one per
     * lecturer of a liveIntros row, with the lecturer's name and head, the number of courses,
     * the followers (the seed's base plus the follows) and whether the user follows; most
     * followed first, paged.
     */
    static JsonObject hotRooms(Request r) {
        String userId = r.userId();
        List<String> hosts = new ArrayList<>();
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonObject intro : r.store.rows("liveIntros")) {
            String hostId = Store.text(intro, "personid");
            if (hostId.isEmpty() || hosts.contains(hostId)) {
                continue;
            }
            hosts.add(hostId);
            List<JsonObject> intros = r.store.rows("liveIntros", "personid", hostId);
            JsonObject course = r.store.find("courses", "courseid", Store.text(intro, "courseid"));
            JsonObject room = new JsonObject();
            room.addProperty("adminuserid", hostId);
            room.addProperty("roomname", course == null ? "" : Store.text(course, "username"));
            room.addProperty("roompic", Store.text(intro, "headurl"));
            room.addProperty("livenum", String.valueOf(intros.size()));
            room.addProperty("attentionnum", String.valueOf((int) Store.toDouble(intro, "fansbase")
                    + r.store.rows("follows", "hostid", hostId).size()));
            room.addProperty("isattention", follows(r.store, userId, hostId) ? "Y" : "N");
            rooms.add(room);
        }
        rooms.sort((a, b) -> Double.compare(Store.toDouble(b, "attentionnum"), Store.toDouble(a, "attentionnum")));
        JsonObject reply = Request.ok();
        reply.add("roomlist", Store.array(Store.page(rooms, r.num("pagenum", 0))));
        return reply;
    }

    /* ===== helpers ===== */

    private static JsonObject courseItem(JsonObject course) {
        JsonObject item = new JsonObject();
        item.addProperty("courseid", Store.text(course, "courseid"));
        item.addProperty("title", Store.text(course, "title"));
        item.addProperty("listimg", Store.text(course, "listimg"));
        item.addProperty("author", Store.text(course, "username"));
        item.addProperty("coursenum", Store.text(course, "classnum"));
        item.addProperty("isfree", Store.text(course, "isfree"));
        item.addProperty("isofficial", "Y".equals(Store.text(course, "isofficial")) ? "1" : "0");
        item.addProperty("coursetype", "1");
        item.addProperty("type", Store.text(course, "type"));
        return item;
    }

    private static boolean owns(Store store, String userId, String courseId) {
        for (JsonObject p : store.rows("purchases", "userid", userId)) {
            if (courseId.equals(Store.text(p, "courseid"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean collected(Store store, String userId, String courseId) {
        return collectedAs(store, userId, "live", courseId);
    }

    private static boolean collectedAs(Store store, String userId, String kind, String courseId) {
        for (JsonObject c : store.rows("collects", "userid", userId)) {
            if (kind.equals(Store.text(c, "kind")) && courseId.equals(Store.text(c, "targetid"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean follows(Store store, String userId, String hostId) {
        for (JsonObject f : store.rows("follows", "userid", userId)) {
            if (hostId.equals(Store.text(f, "hostid"))) {
                return true;
            }
        }
        return false;
    }

    /** Drops the user's rows of a table whose field equals value (keeps everyone else's). */
    private static void removeRows(Store store, String table, String userId, String field, String value) {
        List<JsonObject> keep = new ArrayList<>();
        for (JsonObject row : store.rows(table, "userid", userId)) {
            if (!value.equals(Store.text(row, field))) {
                keep.add(row);
            }
        }
        store.delete(table, "userid", userId);
        for (JsonObject row : keep) {
            store.insert(table, row);
        }
    }

    private static void removeCollect(Store store, String userId, String courseId) {
        removeCollectAs(store, userId, "live", courseId);
    }

    private static void removeCollectAs(Store store, String userId, String kind, String courseId) {
        List<JsonObject> keep = new ArrayList<>();
        for (JsonObject row : store.rows("collects", "userid", userId)) {
            if (!(kind.equals(Store.text(row, "kind")) && courseId.equals(Store.text(row, "targetid")))) {
                keep.add(row);
            }
        }
        store.delete("collects", "userid", userId);
        for (JsonObject row : keep) {
            store.insert("collects", row);
        }
    }

    /* ===== comments on a live or a series, lessons seen, course orders ===== */

    /**
     * A comment (course-16, the comment box of a live or series page) on the live liveuid, or on
     * the series seriesid when no live is named, by a user who may hear it in full: a
     * "courseComments" row (the live's comments, course-03, and the series' ones, live-54).
     */
    static JsonObject postComment(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        String liveUid = r.str("liveuid");
        String seriesId = r.str("seriesid");
        JsonObject course = liveUid.isEmpty() ? null : r.store.find("courses", "courseid", liveUid);
        if (course == null && (!liveUid.isEmpty() || r.store.find("series", "seriesid", seriesId) == null)) {
            return Request.fail("1", "课程不存在或已下架");
        }
        String content = r.str("content").trim();
        if (content.isEmpty()) {
            return Request.fail("1", "请输入评论内容");
        }
        boolean may = course != null ? canListen(r.store, r.userId(), course) : owns(r.store, r.userId(), seriesId);
        if (!may) {
            return Request.fail("1", "购买课程后才能评论");
        }
        insertComment(r, user, liveUid, course == null ? seriesId : "", content);
        return Request.ok();
    }

    /** Stores the user's comment on the live liveUid or the series seriesId as a "courseComments" row. */
    static void insertComment(Request r, JsonObject user, String liveUid, String seriesId, String content) {
        JsonObject row = new JsonObject();
        row.addProperty("commentid", "cm" + System.nanoTime());
        row.addProperty("liveuid", liveUid);
        row.addProperty("seriesid", seriesId);
        row.addProperty("userid", r.userId());
        row.addProperty("username", Store.text(user, "username"));
        row.addProperty("headurl", Store.text(user, "headurl"));
        row.addProperty("ccontent", content);
        row.addProperty("createtime", TeamHandlers.now());
        row.addProperty("zannum", "0");
        r.store.insert("courseComments", row);
    }

    /**
     * The comments of a series (live-54, Course03Info.seriesComments): those on the series and on
     * its lessons, latest first, paged; a lesson's comment names the lesson (title and liveid),
     * msguid is the comment's id, canreply "Y" for the series' lecturer, rComments the lecturer's
     * answers ("commentReplies" rows, live-98).
     */
    static JsonObject seriesComments(Request r) {
        String seriesId = r.str("seriesid");
        JsonObject series = r.store.find("series", "seriesid", seriesId);
        if (series == null) {
            return Request.fail("1", "系列课不存在或已下架");
        }
        List<String> lessons = new ArrayList<>();
        for (JsonObject link : r.store.rows("seriesLessons", "seriesid", seriesId)) {
            lessons.add(Store.text(link, "courseid"));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : r.store.rows("courseComments")) {
            if (seriesId.equals(Store.text(c, "seriesid")) || lessons.contains(Store.text(c, "liveuid"))) {
                rows.add(c);
            }
        }
        rows.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
        JsonArray list = new JsonArray();
        for (JsonObject c : Store.page(rows, r.num("pagenum", 0))) {
            JsonObject item = new JsonObject();
            item.addProperty("commentid", Store.text(c, "commentid"));
            item.addProperty("userid", Store.text(c, "userid"));
            item.addProperty("username", Store.text(c, "username"));
            item.addProperty("headpic", Store.text(c, "headurl"));
            item.addProperty("msg", Store.text(c, "ccontent"));
            item.addProperty("createtime", Store.text(c, "createtime"));
            item.addProperty("title", Store.text(r.store.find("courses", "courseid", Store.text(c, "liveuid")), "title"));
            item.addProperty("liveid", Store.text(c, "liveuid"));
            item.addProperty("msguid", Store.text(c, "commentid"));
            // the series' lecturer answers its comments (live-98 keeps the answer)
            item.addProperty("canreply", r.userId().equals(Store.text(series, "personid")) ? "Y" : "N");
            JsonArray replies = new JsonArray();
            for (JsonObject a : r.store.rows("commentReplies", "commentid", Store.text(c, "commentid"))) {
                JsonObject reply = new JsonObject();
                reply.addProperty("rusename", Store.text(a, "username"));
                reply.addProperty("rmsg", Store.text(a, "msg"));
                replies.add(reply);
            }
            item.add("rComments", replies);
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("seriesComments", list);
        return reply;
    }

    /** A new lesson of a room seen by the user (course-21): a "lessonViews" row, so it is no longer new. */
    static JsonObject lessonSeen(Request r) {
        String courseId = r.str("courseid");
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.find("courses", "courseid", courseId) == null && r.store.find("roomLessons", "courseid", courseId) == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        removeRows(r.store, "lessonViews", r.userId(), "courseid", courseId);
        JsonObject row = new JsonObject();
        row.addProperty("userid", r.userId());
        row.addProperty("courseid", courseId);
        r.store.insert("lessonViews", row);
        return Request.ok();
    }

    /** Whether a lesson is new to the user: marked new ("isnew" Y) and not yet seen (course-21). */
    private static boolean newToUser(Store store, String userId, JsonObject lesson) {
        return "Y".equals(Store.text(lesson, "isnew")) && store.rows("lessonViews", "userid", userId).stream()
                .noneMatch(v -> Store.text(lesson, "courseid").equals(Store.text(v, "courseid")));
    }

    /** The user's unpaid course order orderid ("orders" row of kind "course"), or null. */
    private static JsonObject unpaidOrder(Request r) {
        JsonObject order = r.store.find("orders", "orderid", r.str("orderid"));
        if (order == null || !"course".equals(Store.text(order, "kind")) || !r.userId().equals(Store.text(order, "userid"))
                || "Y".equals(Store.text(order, "paid"))) {
            return null;
        }
        return order;
    }

    /** Cancels the user's unpaid course order (coursenew-03, the bought list's 取消订单): it is gone, with its reason kept. */
    static JsonObject cancelOrder(Request r) {
        JsonObject order = unpaidOrder(r);
        if (order == null) {
            return Request.fail("1", "订单不存在或已支付");
        }
        r.store.delete("orders", "orderid", Store.text(order, "orderid"));
        order.addProperty("cancelreason", r.str("cancelreason"));
        order.addProperty("canceltime", TeamHandlers.now());
        r.store.insert("cancelledOrders", order);
        return Request.ok();
    }

    /** Deletes the user's course order that was not paid (coursenew-09, 删除订单). */
    static JsonObject deleteOrder(Request r) {
        JsonObject order = unpaidOrder(r);
        if (order == null) {
            return Request.fail("1", "订单不存在或已支付");
        }
        r.store.delete("orders", "orderid", Store.text(order, "orderid"));
        return Request.ok();
    }

    /* ===== bullet comments on a room's video lessons (CourseVideoView) ===== */

    /** The bullet comments of a lesson (coursenew-41, DMResultInfo.danmuList): those after endtime, oldest first. */
    static JsonObject danmakus(Request r) {
        String courseId = r.str("courseid");
        String after = r.str("endtime");
        List<JsonObject> rows = r.store.rows("danmakus", "courseid", courseId);
        rows.removeIf(d -> Store.text(d, "createtime").compareTo(after) <= 0);
        rows.sort((a, b) -> Store.text(a, "createtime").compareTo(Store.text(b, "createtime")));
        JsonObject reply = Request.ok();
        reply.add("danmuList", Store.array(rows));
        return reply;
    }

    /** A bullet comment on a lesson at vtime seconds (coursenew-42): a "danmakus" row. */
    static JsonObject sendDanmaku(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String courseId = r.str("courseid");
        String content = r.str("content").trim();
        if (r.store.find("roomLessons", "courseid", courseId) == null && r.store.find("courses", "courseid", courseId) == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        if (content.isEmpty()) {
            return Request.fail("1", "请输入弹幕内容");
        }
        JsonObject row = new JsonObject();
        row.addProperty("danmuid", r.store.rows("danmakus").size() + 1);
        row.addProperty("courseid", courseId);
        row.addProperty("userid", r.userId());
        row.addProperty("content", content);
        row.addProperty("vtime", Store.toDouble(r.str("vtime")));
        row.addProperty("createtime", TeamHandlers.now());
        r.store.insert("danmakus", row);
        return Request.ok();
    }

    /* ===== a live or series with a password ===== */

    /**
     * Whether the user still has to give the password of a live ("courses" row) or series of
     * livetype / seriestype "2" with a password: not its lecturer, and no right password given yet.
     */
    private static boolean needsPassword(Store store, String userId, JsonObject item, String type, String lecturer) {
        return "2".equals(type) && !Store.text(item, "password").isEmpty() && !userId.equals(lecturer)
                && store.rows("passwordPasses", "userid", userId).stream()
                .noneMatch(p -> Store.text(p, "targetid").equals(Store.text(item, item.has("seriesid") ? "seriesid" : "courseid")));
    }

    /**
     * The password of a live (liveid) or series (seriesid) with a password (live-25): isright "Y"
     * when it matches, and then a "passwordPasses" row lets the user in; "N" otherwise.
     */
    static JsonObject checkPassword(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String seriesId = r.str("seriesid");
        JsonObject item = seriesId.isEmpty() ? r.store.find("courses", "courseid", r.str("liveid"))
                : r.store.find("series", "seriesid", seriesId);
        if (item == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        String target = seriesId.isEmpty() ? r.str("liveid") : seriesId;
        boolean right = !Store.text(item, "password").isEmpty() && Store.text(item, "password").equals(r.str("password").trim());
        if (right) {
            removeRows(r.store, "passwordPasses", r.userId(), "targetid", target);
            JsonObject pass = new JsonObject();
            pass.addProperty("userid", r.userId());
            pass.addProperty("targetid", target);
            r.store.insert("passwordPasses", pass);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("isright", right ? "Y" : "N");
        return reply;
    }

    /* ===== a qualification level's course room (QualifyCourseActivity) ===== */

    /**
     * A course room of a qualification level (train-05, QualifyCourseDetailInfo): the room as the
     * level's courseRoomList names it, its lessons ("qualifyLessons" of the level and room) with
     * ifListened (a "qualifyProgress" row, train-18) and ifTested (a passed test); the lessons open
     * (hasPermission "Y") to a holder of the level's rights (trainRights).
     */
    static JsonObject qualifyRoom(Request r) {
        JsonObject level = r.store.find("qualifyLevels", "levelId", r.str("levelId"));
        JsonObject room = null;
        if (level != null && level.has("courseRoomList")) {
            for (com.google.gson.JsonElement e : level.getAsJsonArray("courseRoomList")) {
                if (Store.text(e.getAsJsonObject(), "courseRoomId").equals(r.str("courseRoomId"))) {
                    room = e.getAsJsonObject();
                }
            }
        }
        if (room == null) {
            return Request.fail("1", "课程不存在");
        }
        String userId = r.userId();
        boolean rights = VipHandlers.hasQualifyRights(r.store, userId, Store.text(level, "levelId"));
        JsonArray lessons = new JsonArray();
        int learnt = 0;
        for (JsonObject l : r.store.rows("qualifyLessons", "levelId", Store.text(level, "levelId"))) {
            if (!Store.text(l, "courseRoomId").equals(r.str("courseRoomId"))) {
                continue;
            }
            String courseId = Store.text(l, "courseId");
            boolean listened = r.store.rows("qualifyProgress", "userid", userId).stream()
                    .anyMatch(p -> courseId.equals(Store.text(p, "courseId")));
            boolean tested = r.store.rows("qualifyResults", "userid", userId).stream()
                    .anyMatch(t -> courseId.equals(Store.text(t, "courseId")) && "Y".equals(Store.text(t, "passed")));
            learnt += listened ? 1 : 0;
            JsonObject item = new JsonObject();
            item.addProperty("title", Store.text(l, "title"));
            item.addProperty("type", Store.text(l, "type"));
            item.addProperty("videourl", Store.text(l, "videoUrl"));
            item.addProperty("ifListened", listened ? "Y" : "N");
            item.addProperty("ifTested", tested ? "Y" : "N");
            item.addProperty("ifHasTest", Store.text(l, "ifHasTest"));
            item.add("courseRoomId", l.get("courseRoomId"));
            item.add("courseId", l.get("courseId"));
            lessons.add(item);
        }
        JsonObject section = new JsonObject();
        section.addProperty("title", Store.text(room, "title"));
        section.addProperty("sumNum", lessons.size());
        section.addProperty("learnedNum", learnt);
        section.addProperty("ifLearned", learnt == lessons.size() ? "Y" : "N");
        section.add("trainCourseList", lessons);
        JsonArray sections = new JsonArray();
        sections.add(section);
        JsonObject model = new JsonObject();
        model.addProperty("title", Store.text(room, "title"));
        model.addProperty("topImg", Store.text(room, "listImg"));
        model.add("courseRoomId", room.get("courseRoomId"));
        model.addProperty("introduction", Store.text(room, "introduction"));
        model.addProperty("tips", Store.text(level, "tips"));
        model.addProperty("progress", String.valueOf(lessons.size() == 0 ? 0 : learnt * 100 / lessons.size())); // percent
        model.addProperty("classHour", (int) Store.toDouble(level, "learnTime"));
        model.addProperty("sectionNum", lessons.size());
        model.addProperty("learnedNum", learnt);
        model.addProperty("courseNum", lessons.size());
        model.addProperty("price", Store.toDouble(level, "price"));
        model.addProperty("oldprice", Store.toDouble(level, "oldprice"));
        model.addProperty("buttonText", rights ? "已获得" : "未获得");
        JsonObject data = new JsonObject();
        data.addProperty("hasPermission", rights ? "Y" : "N");
        data.addProperty("permissionMsg", rights ? "" : "请先购买该认证培训");
        data.add("trainCourseroomModel", model);
        data.add("trainCourseList", sections);
        JsonObject reply = Request.ok();
        reply.addProperty("trainRights", rights);
        reply.add("data", data);
        return reply;
    }

    /** A lesson of a level learnt to its end (train-18): a "qualifyProgress" row for a holder of the level's rights. */
    static JsonObject qualifyLessonLearnt(Request r) {
        JsonObject lesson = r.store.find("qualifyLessons", "courseId", r.str("courseId"));
        if (lesson == null) {
            return Request.fail("1", "课程不存在");
        }
        if (!VipHandlers.hasQualifyRights(r.store, r.userId(), Store.text(lesson, "levelId"))) {
            return Request.fail("1", "请先购买该认证培训");
        }
        removeRows(r.store, "qualifyProgress", r.userId(), "courseId", Store.text(lesson, "courseId"));
        JsonObject row = new JsonObject();
        row.addProperty("userid", r.userId());
        row.addProperty("courseId", Store.text(lesson, "courseId"));
        row.addProperty("levelId", Store.text(lesson, "levelId"));
        r.store.insert("qualifyProgress", row);
        return Request.ok();
    }

    /* ===== live class chat and course room visits (codes the app sends that were unserved) ===== */

    /**
     * A chat message sent into a live class (LiveCourseChatFragment / MyCourseLivePlayer): a text
     * (videolive-01) or any other kind, or a lecturer's goods recommendation "tjke..."
     * (liveVideo-02). It becomes a "liveChats" row of the room (as videolive-02 reads them) with a
     * new msgid, which the reply carries (LiveNew152Info); a recommendation by the room's lecturer
     * carries the room's goods ("liveGoods" rows) as goodslist.
     */
    static JsonObject sendLiveChat(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        String roomId = r.str("courseroomid");
        JsonObject live = r.store.find("liveClasses", "courseroomid", roomId);
        if (live == null) {
            return Request.fail("1", "直播不存在");
        }
        if (r.str("msg").trim().isEmpty()) {
            return Request.fail("1", "请输入内容");
        }
        boolean lecturer = r.userId().equals(Store.text(live, "personid"));
        JsonObject row = new JsonObject();
        row.addProperty("courseroomid", roomId);
        row.addProperty("msgid", r.store.newId("m"));
        row.addProperty("msgtype", r.str("msgtype").isEmpty() ? "txt" : r.str("msgtype"));
        row.addProperty("msg", r.str("msg"));
        row.addProperty("userid", r.userId());
        row.addProperty("userrole", lecturer ? "1" : "0");
        row.addProperty("username", Store.text(user, "username"));
        row.addProperty("headurl", Store.text(user, "headurl"));
        row.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        r.store.insert("liveChats", row);
        JsonObject reply = Request.ok();
        reply.addProperty("msgid", Store.text(row, "msgid"));
        JsonArray goods = new JsonArray();
        if ("liveVideo-02".equals(r.code) && lecturer && r.str("msg").startsWith("tjke")) {
            for (JsonObject g : r.store.rows("liveGoods", "courseroomid", roomId)) {
                g.remove("courseroomid");
                g.addProperty("type", (int) Store.toDouble(g, "type"));
                goods.add(g);
            }
        }
        reply.add("goodslist", goods);
        return reply;
    }

    /** liveVideo-21: the user left a course room (CourseRoomTracker): a "courseRoomVisits" row. */
    static JsonObject courseRoomVisit(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String roomId = r.str("courseroomid");
        if (r.store.find("courseRooms", "courseroomid", roomId) == null && r.store.find("courses", "courseroomid", roomId) == null) {
            return Request.fail("1", "课程不存在");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userid", r.userId());
        row.addProperty("courseroomid", roomId);
        row.addProperty("time", System.currentTimeMillis());
        r.store.insert("courseRoomVisits", row);
        return Request.ok();
    }

    /* ===== the data bank (DataBaseActivity, push route "databank") ===== */

    /**
     * coursenew-15 (DbInfo): the data bank's tabs ("dataBankClassifies"), its page (dataBankUrl of
     * "dataBankPage") and the caller's VIP state: ifTopVip a running VIP, ifOldVip one that ended.
     */
    static JsonObject dataBank(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        JsonObject reply = Request.ok();
        reply.add("classifyList", Store.array(r.store.rows("dataBankClassifies")));
        reply.addProperty("dataBankUrl", Store.text(r.store.object("dataBankPage"), "dataBankUrl"));
        reply.addProperty("ifTopVip", HomeHandlers.isVip(user) ? "Y" : "N");
        reply.addProperty("ifOldVip", !Store.text(user, "vipendtime").isEmpty() && !HomeHandlers.isVip(user) ? "Y" : "N");
        return reply;
    }

    /**
     * coursenew-16 (DbInfo.dataBankList of DbList): one tab's materials, orderBy "new" (latest
     * first) or "hot" (most saved first), paged by pageNum; downloads counts the "dataBankSaves"
     * rows, ifSaved whether the caller saved it (then with the page of the saved material).
     */
    static JsonObject dataBankList(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> rows = r.store.rows("dataBank", "classifyId", r.str("classifyId"));
        List<JsonObject> saves = r.store.rows("dataBankSaves");
        for (JsonObject row : rows) {
            String dbId = Store.text(row, "dbId");
            row.addProperty("downloads", saves.stream().filter(s -> dbId.equals(Store.text(s, "dbId"))).count());
            boolean saved = saves.stream().anyMatch(s -> dbId.equals(Store.text(s, "dbId")) && r.userId().equals(Store.text(s, "userid")));
            row.addProperty("ifSaved", saved ? "Y" : "N");
            row.addProperty("dataBankUrl", saved ? dataBankUrl(r.store, dbId) : "");
        }
        if ("hot".equals(r.str("orderBy"))) {
            rows.sort((a, b) -> Long.compare(Store.toLong(b, "downloads"), Store.toLong(a, "downloads")));
        } else {
            rows.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
        }
        JsonObject reply = Request.ok();
        reply.add("dataBankList", Store.array(Store.page(rows, r.num("pageNum", 0))));
        return reply;
    }

    /**
     * coursenew-17: the caller saves material dbId to their data bank (a "dataBankSaves" row) and
     * gets its page; material for VIPs only (receiveType "1") is refused to others with status
     * "2" (open VIP) or, for a VIP that ended, "3" (renew), which the app answers with its
     * upgrade dialog.
     */
    static JsonObject saveDataBank(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        String dbId = r.str("dbId");
        JsonObject item = r.store.find("dataBank", "dbId", dbId);
        if (item == null) {
            return Request.fail("1", "资料不存在");
        }
        if ("1".equals(Store.text(item, "receiveType")) && !HomeHandlers.isVip(user)) {
            boolean ended = !Store.text(user, "vipendtime").isEmpty();
            return Request.fail(ended ? "3" : "2", ended ? "会员已过期，续费后即可保存" : "开通会员后即可保存该资料");
        }
        boolean saved = r.store.rows("dataBankSaves", "dbId", dbId).stream().anyMatch(s -> r.userId().equals(Store.text(s, "userid")));
        if (!saved) {
            JsonObject row = new JsonObject();
            row.addProperty("userid", r.userId());
            row.addProperty("dbId", dbId);
            row.addProperty("time", String.valueOf(System.currentTimeMillis()));
            r.store.insert("dataBankSaves", row);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("dataBankUrl", dataBankUrl(r.store, dbId));
        return reply;
    }

    private static String dataBankUrl(Store store, String dbId) {
        return Store.text(store.object("dataBankPage"), "dataBankUrl") + "?dbId=" + dbId;
    }

    /* ===== course packages with a password, auditions and coupons of a room, free courses, live classes ===== */

    /**
     * Whether a course package still asks the user for its password (course-27, the search's rows
     * with ismingya "Y"): needpassword "Y" while its "coursePackages" row has a password the user
     * has not given yet (a "passwordPasses" row of the package).
     */
    static JsonObject packageNeedsPassword(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject pack = r.store.find("coursePackages", "packageid", r.str("packageid"));
        if (pack == null) {
            return Request.fail("1", "专区不存在");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("needpassword", packageLocked(r.store, r.userId(), pack) ? "Y" : "N");
        return reply;
    }

    /** The password of a course package (course-26): the right one is kept as given ("passwordPasses"), a wrong one refused. */
    static JsonObject packagePassword(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String packageId = r.str("packageid");
        JsonObject pack = r.store.find("coursePackages", "packageid", packageId);
        if (pack == null) {
            return Request.fail("1", "专区不存在");
        }
        if (!packageLocked(r.store, r.userId(), pack)) {
            return Request.ok();
        }
        if (!Store.text(pack, "password").equals(r.str("password").trim())) {
            return Request.fail("1", "密码错误");
        }
        JsonObject pass = new JsonObject();
        pass.addProperty("userid", r.userId());
        pass.addProperty("targetid", packageId);
        r.store.insert("passwordPasses", pass);
        return Request.ok();
    }

    static boolean packageLocked(Store store, String userId, JsonObject pack) {
        String packageId = Store.text(pack, "packageid");
        return !Store.text(pack, "password").isEmpty() && store.rows("passwordPasses", "userid", userId).stream()
                .noneMatch(p -> packageId.equals(Store.text(p, "targetid")));
    }

    /**
     * What a room offers a user who has not bought it (its "roomOffers" row): auditionnum free
     * lessons (hadauditionnum of them taken, those lessons iscourseaudition "Y"), and a coupon
     * (ifshowauditioncoupon "Y" with its amount while the user has not claimed it).
     */
    private static void addRoomOffer(Store store, String userId, String roomId, JsonObject reply) {
        JsonObject offer = store.find("roomOffers", "courseroomid", roomId);
        if (offer == null) {
            return;
        }
        List<String> heard = new ArrayList<>();
        for (JsonObject a : store.rows("auditions", "userid", userId)) {
            if (roomId.equals(Store.text(a, "courseroomid"))) {
                heard.add(Store.text(a, "courseid"));
            }
        }
        reply.addProperty("auditionnum", String.valueOf(Store.toInt(offer, "auditionnum")));
        reply.addProperty("hadauditionnum", String.valueOf(heard.size()));
        for (com.google.gson.JsonElement section : Store.array(reply, "sectionlist")) {
            for (com.google.gson.JsonElement item : Store.array(section.getAsJsonObject(), "courselist")) {
                JsonObject lesson = item.getAsJsonObject();
                lesson.addProperty("iscourseaudition", heard.contains(Store.text(lesson, "courseid")) ? "Y" : "N");
            }
        }
        boolean offered = !Store.text(offer, "couponamount").isEmpty() && !"Y".equals(Store.text(reply, "isbuy"))
                && !roomCouponClaimed(store, userId, roomId);
        reply.addProperty("ifshowauditioncoupon", offered ? "Y" : "N");
        reply.addProperty("auditioncouponprice", Store.text(offer, "couponamount") + "元");
    }

    private static boolean auditioned(Store store, String userId, String courseId) {
        return !courseId.isEmpty() && store.rows("auditions", "userid", userId).stream()
                .anyMatch(a -> courseId.equals(Store.text(a, "courseid")));
    }

    private static boolean roomCouponClaimed(Store store, String userId, String roomId) {
        return store.rows("coupons", "userid", userId).stream()
                .anyMatch(c -> "room".equals(Store.text(c, "source")) && roomId.equals(Store.text(c, "productid")));
    }

    /**
     * An audition of a room's lesson (course-37, CourseListFragment): "0" granted (an "auditions"
     * row), "2" the lesson was auditioned already, "3" the room's audition places are used up.
     */
    static JsonObject auditionCourse(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String roomId = r.str("courseroomid");
        String courseId = r.str("courseid");
        boolean inRoom = r.store.rows("courses", "courseroomid", roomId).stream().anyMatch(c -> courseId.equals(Store.text(c, "courseid")))
                || r.store.rows("roomLessons", "courseroomid", roomId).stream().anyMatch(c -> courseId.equals(Store.text(c, "courseid")));
        if (courseId.isEmpty() || !inRoom) {
            return Request.fail("1", "课程不存在或已下架");
        }
        if (auditioned(r.store, r.userId(), courseId)) {
            return Request.fail("2", "已试听该课程");
        }
        JsonObject offer = r.store.find("roomOffers", "courseroomid", roomId);
        long taken = r.store.rows("auditions", "userid", r.userId()).stream().filter(a -> roomId.equals(Store.text(a, "courseroomid"))).count();
        if (offer == null || taken >= Store.toInt(offer, "auditionnum")) {
            return Request.fail("3", "试听名额已用完");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userid", r.userId());
        row.addProperty("courseroomid", roomId);
        row.addProperty("courseid", courseId);
        row.addProperty("time", String.valueOf(System.currentTimeMillis()));
        r.store.insert("auditions", row);
        return Request.ok();
    }

    /** Claims a room's coupon (course-40, the "coursecoupon" dialog): once, by who has not bought the room; it goes to the user's "coupons". */
    static JsonObject claimRoomCoupon(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String roomId = r.str("courseroomid");
        JsonObject offer = r.store.find("roomOffers", "courseroomid", roomId);
        if (offer == null || Store.text(offer, "couponamount").isEmpty()) {
            return Request.fail("1", "该课程没有优惠券");
        }
        if (roomBought(r.store, r.userId(), roomId)) {
            return Request.fail("1", "你已订阅该课程");
        }
        if (roomCouponClaimed(r.store, r.userId(), roomId)) {
            return Request.fail("1", "你已领取过该优惠券");
        }
        JsonObject room = r.store.find("courseRooms", "courseroomid", roomId);
        JsonObject titled = room != null ? room : r.store.find("courses", "courseroomid", roomId);
        JsonObject coupon = new JsonObject();
        coupon.addProperty("couponid", r.store.newId("rc"));
        coupon.addProperty("userid", r.userId());
        coupon.addProperty("source", "room");
        coupon.addProperty("type", "2");
        coupon.addProperty("productid", roomId);
        coupon.addProperty("title", Store.text(titled, "title") + "专属优惠券");
        coupon.addProperty("amount", Store.text(offer, "couponamount"));
        coupon.addProperty("used", "N");
        coupon.addProperty("expiredate", Store.text(offer, "couponexpire"));
        coupon.addProperty("ifnew", "Y");
        coupon.addProperty("gettime", String.valueOf(System.currentTimeMillis()));
        r.store.insert("coupons", coupon);
        return Request.ok();
    }

    /**
     * Deletes a course from the user's bought list (livenew-143, CourseBuyChildAdapter's rows with
     * candelete "Y"): only a free subscription (a "purchases" row of kind "free") goes; paid ones stay.
     */
    static JsonObject deleteFreeCourse(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String courseId = r.str("courseid");
        List<JsonObject> keep = new ArrayList<>();
        boolean found = false;
        for (JsonObject p : r.store.rows("purchases", "userid", r.userId())) {
            if (!found && "free".equals(Store.text(p, "kind")) && courseId.equals(Store.text(p, "courseid"))) {
                found = true;
            } else {
                keep.add(p);
            }
        }
        if (!found) {
            return Request.fail("1", "该课程不能删除");
        }
        r.store.delete("purchases", "userid", r.userId());
        keep.forEach(p -> r.store.insert("purchases", p));
        return Request.ok();
    }

    /**
     * A live class as the course player starts it (liveVideo-01, CoursePlayLauncher's room lessons
     * of coursetype "courseroom"; LiveInfo.livemodel): livestate "1" not started (the player
     * opens the class), "2" live with its streams, "3" over with its recording (hasplayback "0"
     * when there is one); the streams and recording only for who bought the class or when it is free.
     */
    static JsonObject liveCourseInfo(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String roomId = r.str("livecourseid");
        JsonObject live = r.store.find("liveClasses", "courseroomid", roomId);
        if (live == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        boolean free = Store.toDouble(live, "nowprice") <= 0 && Store.toDouble(live, "price") <= 0;
        boolean bought = free || r.store.rows("purchases", "courseroomid", roomId).stream().anyMatch(p -> r.userId().equals(Store.text(p, "userid")));
        String state = Store.text(live, "livestate");
        JsonObject model = new JsonObject();
        for (String f : new String[]{"courseroomid", "title", "shareimg", "adminusername"}) {
            model.addProperty(f, Store.text(live, f));
        }
        model.addProperty("livestate", "1".equals(state) ? "2" : "0".equals(state) ? "3" : "1");
        boolean recorded = !Store.text(live, "videourlsd").isEmpty() || !Store.text(live, "videourlhd").isEmpty() || !Store.text(live, "audiourl").isEmpty();
        model.addProperty("hasplayback", recorded ? "0" : "1");
        if (bought) {
            for (String f : new String[]{"playurlsd", "playurlhd", "playurlaudio", "videourlsd", "videourlhd", "audiourl"}) {
                model.addProperty(f, Store.text(live, f));
            }
        }
        JsonObject reply = Request.ok();
        reply.add("livemodel", model);
        return reply;
    }
}
