// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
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
    }

    /* ===== course detail ===== */

    /**
     * The intro of one course (ZhiBoIntroBean): title, lecturer (personid, name, head, fans =
     * the seed's base plus the follows), price with the special price when nowprice is lower,
     * livetype "1" free / "3" paid, isbuy, iscollection, roomattention, the rating (score is
     * the mean of courseEvaluates, scorenum their count) and the latest joiners.
     */
    static JsonObject liveIntro(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.fail("1", "请先登录");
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
        double price = num(Store.text(course, "price"));
        double now = num(Store.text(course, "nowprice"));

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
        reply.addProperty("userfensi", String.valueOf((int) num(Store.text(intro, "fansbase"))
                + r.store.rows("follows", "hostid", hostId).size()));
        reply.addProperty("livetype", free ? "1" : "3");
        reply.addProperty("needinputpassword", "N");
        reply.addProperty("price", free ? "0" : Store.text(course, "price"));
        boolean special = !free && now < price;
        reply.addProperty("isspecial", special ? "Y" : "N");
        reply.addProperty("allspecial", special ? "Y" : "N");
        reply.addProperty("specialprice", special ? Store.text(course, "nowprice") : "");
        reply.addProperty("singlefree", "N");
        reply.addProperty("seriesid", "");
        reply.addProperty("ismember", "N");
        reply.addProperty("isadmin", "N");
        reply.addProperty("isbuy", owns(r.store, userId, liveId) ? "Y" : "N");
        reply.addProperty("iscollection", collected(r.store, userId, liveId) ? "Y" : "N");
        reply.addProperty("roomattention", follows(r.store, userId, hostId) ? "Y" : "N");

        List<JsonObject> evaluates = r.store.rows("courseEvaluates", "courseid", liveId);
        double sum = 0;
        for (JsonObject e : evaluates) {
            sum += num(Store.text(e, "score"));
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
        CourseHostHandlers.addIntroPage(r, reply);
        return reply;
    }

    /** Follows (type "Y") or unfollows (any other type) the lecturer hostid (or personid, attentionid). */
    static JsonObject follow(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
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
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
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
        reply.add("commentlist", StartHandlers.array(HomeHandlers.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /* ===== course detail and player (CourseDetailActivity; its replies carry "code" beside "status") ===== */

    /**
     * One course's detail (Course02): titles, lecturer, prices of its room, isbuy (bought,
     * subscribed, or free), iscollection (a "collects" row of kind "course"), audio length.
     */
    static JsonObject courseDetail(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return coded(Request.fail("1", "请先登录"));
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
            seconds += (int) num(Store.text(s, "audiotime"));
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
        reply.addProperty("isbuy", canListen(r.store, userId, course) ? "Y" : "N");
        reply.addProperty("iscollection", collectedAs(r.store, userId, "course", courseId) ? "Y" : "N");
        reply.addProperty("courseroomprice", Store.text(course, "price"));
        reply.addProperty("courseroomnowprice", Store.text(course, "nowprice"));
        reply.addProperty("canreply", "Y");
        reply.addProperty("ifreceive", "N");
        reply.addProperty("ifusergive", "0");
        reply.addProperty("ifTopVip", "N");
        reply.addProperty("ifOldVip", "N");
        reply.addProperty("ifTestTopVip", false);
        reply.addProperty("vipFailureTime", "");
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
        if (r.store.userById(userId) == null) {
            return coded(Request.fail("1", "请先登录"));
        }
        String courseId = r.str("courseid");
        JsonObject course = r.store.find("courses", "courseid", courseId);
        if (course == null) {
            return coded(Request.fail("1", "课程不存在或已下架"));
        }
        TeamHandlers.recordStudy(r, courseId);
        List<JsonObject> slides = r.store.rows("courseSlides", "courseid", courseId);
        slides.sort((a, b) -> Double.compare(num(Store.text(a, "sortweight")), num(Store.text(b, "sortweight"))));
        JsonArray ppt = new JsonArray();
        int seconds = 0;
        for (JsonObject s : slides) {
            s.remove("courseid");
            s.addProperty("msguid", courseId + "-" + Store.text(s, "audioid"));
            seconds += (int) num(Store.text(s, "audiotime"));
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
     */
    static JsonObject roomListens(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return coded(Request.fail("1", "请先登录"));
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
        return coded(reply);
    }

    /** Adds (iscollection "Y") or removes the course to/from the user's favourites (kind "course"). */
    static JsonObject collectCourse(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return coded(Request.fail("1", "请先登录"));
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
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        String roomId = r.str("courseroomid");
        List<JsonObject> courses = r.store.rows("courses", "courseroomid", roomId);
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
                seconds += (int) num(Store.text(s, "audiotime"));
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

    /** CourseDetailActivity reads the outcome from "code" (IntentKeys.CODE); the same as status. */
    private static JsonObject coded(JsonObject reply) {
        reply.addProperty("code", Store.text(reply, "status"));
        return reply;
    }

    /** Free courses, and those the user bought or subscribed to, can be heard in full. */
    private static boolean canListen(Store store, String userId, JsonObject course) {
        return "Y".equals(Store.text(course, "isfree")) || owns(store, userId, Store.text(course, "courseid"));
    }

    /* ===== my courses ===== */

    /**
     * The user's courses (Live68.courselist): type "2" the bought ones, "3" the free
     * subscriptions, "1" (or none) both; latest first.
     */
    static JsonObject myCourses(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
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
        reply.add("courselist", StartHandlers.array(HomeHandlers.page(items, r.num("pagenum", 0))));
        return reply;
    }

    /** The courses the user gave away (Live68.courselist), latest first. */
    static JsonObject giftRecords(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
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
        reply.add("courselist", StartHandlers.array(HomeHandlers.page(items, r.num("pagenum", 0))));
        return reply;
    }

    /* ===== ratings ===== */

    /**
     * Rates a course room (EvaluationActivity): score 1 to 5, an optional text of at least 10
     * characters; only who may hear the room's courses in full; a new rating replaces the user's
     * earlier one of that room (a "courseEvaluates" row per course of the room).
     */
    static JsonObject evaluate(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        String roomId = r.str("courseroomid");
        List<JsonObject> courses = r.store.rows("courses", "courseroomid", roomId);
        if (roomId.isEmpty() || courses.isEmpty()) {
            return Request.fail("1", "课程不存在或已下架");
        }
        int score = (int) num(r.str("score"));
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
        if (r.store.userById(r.userId()) == null) {
            return Request.fail("1", "请先登录");
        }
        List<JsonObject> terms = r.store.rows("satisfactionTerms");
        terms.sort((a, b) -> Double.compare(num(Store.text(a, "sortweight")), num(Store.text(b, "sortweight"))));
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
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        String roomId = r.str("sourceid");
        if (roomId.isEmpty() || r.store.rows("courses", "courseroomid", roomId).isEmpty()
                && r.store.find("liveClasses", "courseroomid", roomId) == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        JsonArray grades = r.option.has("grades") && r.option.get("grades").isJsonArray() ? r.option.getAsJsonArray("grades") : new JsonArray();
        for (JsonObject t : r.store.rows("satisfactionTerms")) {
            String term = Store.text(t, "term");
            boolean graded = false;
            for (com.google.gson.JsonElement g : grades) {
                if (g.isJsonObject() && term.equals(Store.text(g.getAsJsonObject(), "term"))) {
                    int grade = (int) num(Store.text(g.getAsJsonObject(), "grade"));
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
            return Request.fail("1", "请先登录");
        }
        String liveUid = r.str("liveuid");
        if (r.store.find("courses", "courseid", liveUid) == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        double score = num(r.str("score"));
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
            sum += num(Store.text(c, "score"));
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : HomeHandlers.page(rows, r.num("pagenum", 0))) {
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
            sum += num(Store.text(e, "score"));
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
        reply.addProperty("courseNum", (int) num(Store.text(ware, "coursenum")));
        reply.addProperty("ifSaved", saved ? "Y" : "N");
        reply.addProperty("coursewareUrl", saved ? Store.text(ware, "coursewareurl") : "");
        return reply;
    }

    /** Saves a room's courseware (id: the room) for a user who may hear its courses in full; answers its file. */
    static JsonObject saveCourseWare(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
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
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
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
        int total = (int) num(Store.text(group, "codenum"));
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
            return Request.fail("1", "请先登录");
        }
        String liveId = r.str("liveuid");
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
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
        }
        String liveId = r.str("liveid");
        JsonObject course = r.store.find("courses", "courseid", liveId);
        JsonObject intro = r.store.find("liveIntros", "courseid", liveId);
        if (course == null || intro == null) {
            return Request.fail("1", "课程不存在或已下架");
        }
        boolean all = canListen(r.store, userId, course);
        List<JsonObject> slides = r.store.rows("courseSlides", "courseid", liveId);
        slides.sort((a, b) -> Double.compare(num(Store.text(a, "sortweight")), num(Store.text(b, "sortweight"))));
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
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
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
        boolean free = num(Store.text(live, "nowprice")) <= 0 && num(Store.text(live, "price")) <= 0;
        boolean bought = free || !r.store.rows("purchases", "courseroomid", roomId).stream()
                .filter(p -> userId.equals(Store.text(p, "userid"))).findFirst().isEmpty();
        reply.addProperty("isbuy", bought ? "Y" : "N");
        reply.addProperty("iscollection", collectedAs(r.store, userId, "courseroom", roomId) ? "Y" : "N");
        reply.addProperty("userrole", userId.equals(Store.text(live, "personid")) ? "1" : "0");
        JsonArray goods = new JsonArray();
        for (JsonObject g : r.store.rows("liveGoods", "courseroomid", roomId)) {
            g.remove("courseroomid");
            g.addProperty("type", (int) num(Store.text(g, "type")));
            goods.add(g);
        }
        reply.add("goodslist", goods);
        return reply;
    }

    /**
     * A course room that is no live class (Course01 of "course-19"): its header is its
     * "courseRooms" row, else the first "courses" row of the room; its lessons (sectionlist) are
     * the "courses" rows of the room and its "roomLessons" rows (grouped by sectiontitle, in
     * "sort" order). isbuy: a free room, a "purchases" row of the room, or a bought lesson of it;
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
                    {"seniorprivateteaching", "seniorprivateteaching"}, {"isofficial", "isofficial"}}) {
                reply.addProperty(f[0], Store.text(first, f[1]));
            }
        }
        List<JsonObject> lessons = new ArrayList<>(courses);
        List<JsonObject> extra = r.store.rows("roomLessons", "courseroomid", roomId);
        extra.sort((a, b) -> Double.compare(num(Store.text(a, "sort")), num(Store.text(b, "sort"))));
        lessons.addAll(extra);
        boolean bought = roomBought(r.store, userId, roomId);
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
            section.getAsJsonArray("courselist").add(item);
        }
        reply.add("sectionlist", sections);
        reply.addProperty("coursenum", String.valueOf(lessons.size()));
        reply.addProperty("onCoursenum", String.valueOf(lessons.size()));
        reply.addProperty("buynum", String.valueOf(r.store.rows("purchases", "courseroomid", roomId).size()));
        reply.addProperty("isbuy", bought ? "Y" : "N");
        reply.addProperty("iscollection", collectedAs(r.store, userId, "courseroom", roomId) ? "Y" : "N");
        reply.addProperty("finishNum", 0);
        return reply;
    }

    /** Free rooms, and those of which the user bought the room or one of its courses. */
    private static boolean roomBought(Store store, String userId, String roomId) {
        JsonObject room = store.find("courseRooms", "courseroomid", roomId);
        List<JsonObject> courses = store.rows("courses", "courseroomid", roomId);
        JsonObject priced = room != null ? room : courses.isEmpty() ? null : courses.get(0);
        if (priced != null && num(Store.text(priced, "price")) <= 0 && num(Store.text(priced, "nowprice")) <= 0) {
            return true;
        }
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
        if (r.store.userById(r.userId()) == null) {
            return Request.fail("1", "请先登录");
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
        reply.addProperty("isbuy", "Y");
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
        if (r.store.userById(r.userId()) == null) {
            return Request.fail("1", "请先登录");
        }
        List<JsonObject> rows = r.store.rows("liveChats", "courseroomid", r.str("courseroomid"));
        rows.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
        int max = (int) num(r.str("number"));
        JsonObject reply = Request.ok();
        reply.add("msglist", StartHandlers.array(max > 0 && rows.size() > max ? rows.subList(0, max) : rows));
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
            rows = HomeHandlers.page(rows, r.num("pagenum", 0));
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
            item.add("replylist", StartHandlers.array(r.store.rows("evaluateReplies", "evaluateid", Store.text(e, "evaluateid"))));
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
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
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
        e.addProperty("zannum", String.valueOf(Math.max(0, (int) num(Store.text(e, "zannum")) + (like ? 1 : -1))));
        r.store.delete("courseEvaluates", "evaluateid", id);
        r.store.insert("courseEvaluates", e);
        return Request.ok();
    }

    /** A reply to a rating (or to a reply of it, replyid): kept as an "evaluateReplies" row. */
    static JsonObject replyEvaluation(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.fail("1", "请先登录");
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
        if (r.store.userById(r.userId()) == null) {
            return Request.fail("1", "请先登录");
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
        reply.add("newslist", StartHandlers.array(rows.size() > 20 ? rows.subList(rows.size() - 20, rows.size()) : rows));
        return reply;
    }

    /* ===== series ===== */

    /**
     * A series (SeriesDetailActivity, SeriesIntroBean): a "series" row with its lessons
     * ("seriesLessons" rows, in their order, as livelist), opennum = the lessons out, seriesnum
     * the planned total; the lecturer of personid as on a course; the special price when nowprice
     * is lower (needpay = what the user pays); isbuy when the user bought the series; the
     * follow and favourite marks. An unknown series is refused.
     */
    static JsonObject seriesIntro(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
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
        links.sort((a, b) -> Double.compare(num(Store.text(a, "sortweight")), num(Store.text(b, "sortweight"))));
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
            lesson.addProperty("livetype", "Y".equals(Store.text(course, "isfree")) ? "1" : "3");
            lesson.addProperty("ifbuy", bought || owns(r.store, userId, courseId) ? "Y" : "N");
            lesson.addProperty("online", "0");
            lessons.add(lesson);
        }
        double price = num(Store.text(series, "price"));
        double now = num(Store.text(series, "nowprice"));
        boolean special = now < price;
        JsonObject reply = Request.ok();
        for (String f : new String[]{"seriesid", "title", "personid", "price", "seriesnum", "seriestype", "listpic",
                "backgroundpic", "intro", "firedegree", "shareurl"}) {
            reply.addProperty(f, Store.text(series, f));
        }
        reply.addProperty("username", hostCourse == null ? "" : Store.text(hostCourse, "username"));
        reply.addProperty("headurl", Store.text(intro, "headurl"));
        reply.addProperty("userrenqi", Store.text(intro, "userrenqi"));
        reply.addProperty("userfensi", String.valueOf((int) num(Store.text(intro, "fansbase"))
                + r.store.rows("follows", "hostid", hostId).size()));
        reply.addProperty("opennum", String.valueOf(lessons.size()));
        reply.addProperty("isspecial", special ? "Y" : "N");
        reply.addProperty("specialprice", special ? Store.text(series, "nowprice") : "");
        reply.addProperty("needpay", special ? Store.text(series, "nowprice") : Store.text(series, "price"));
        reply.addProperty("paymonth", "0");
        reply.addProperty("discount", "10");
        reply.addProperty("codeid", "");
        reply.addProperty("needinputpassword", "N");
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
        links.sort((a, b) -> Double.compare(num(Store.text(a, "sortweight")), num(Store.text(b, "sortweight"))));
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
        reply.add("courseroomlist", StartHandlers.array(HomeHandlers.page(rooms, r.num("pagenum", 0))));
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
            renqi += (int) num(Store.text(course, "renqi"));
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
            live.addProperty("singlefree", "N");
            live.addProperty("vipchoice", "N");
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
                room.addProperty("vipchoice", "N");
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
            item.addProperty("vipchoice", "N");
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
            renqi += (int) num(Store.text(r.store.find("courses", "courseid", Store.text(i, "courseid")), "renqi"));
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
        reply.addProperty("roomattentionnum", String.valueOf((int) num(Store.text(intro, "fansbase"))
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
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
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
            room.addProperty("attentionnum", String.valueOf((int) num(Store.text(intro, "fansbase"))
                    + r.store.rows("follows", "hostid", hostId).size()));
            room.addProperty("isattention", follows(r.store, userId, hostId) ? "Y" : "N");
            rooms.add(room);
        }
        rooms.sort((a, b) -> Double.compare(num(Store.text(b, "attentionnum")), num(Store.text(a, "attentionnum"))));
        JsonObject reply = Request.ok();
        reply.add("roomlist", StartHandlers.array(HomeHandlers.page(rooms, r.num("pagenum", 0))));
        return reply;
    }

    /* ===== helpers ===== */

    /** A number of the store's text, 0 when empty or not a number. */
    static double num(String text) {
        try {
            return text == null || text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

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
}
