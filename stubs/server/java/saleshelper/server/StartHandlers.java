// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The start of the app: splash ad (sys-01), common data dictionary (sys-03, and the blank code
 * updateCommonData sends), statistics events (the blank code of logEvent), and the home feed of
 * FindFragment (liveVideo-14 home data, livenew-150 recent listening, tool-03 material classes,
 * tool-07 posters of a class); HomeHandlers registers liveVideo-14 and livenew-150 and builds on
 * homeData and recentListening.
 */
final class StartHandlers {

    private StartHandlers() {
    }

    static void register() {
        SalesServer.register("sys-01", StartHandlers::splash);
        SalesServer.register("sys-03", StartHandlers::commonData);
        SalesServer.register("", StartHandlers::blankCode);
        SalesServer.register("tool-03", StartHandlers::materialClasses);
        SalesServer.register("tool-07", StartHandlers::posters);
    }

    /** The splash ad: whether to show it, its picture and where a tap leads. */
    static JsonObject splash(Request r) {
        JsonObject reply = Request.ok();
        JsonObject ad = r.store.object("splash");
        for (String f : new String[]{"isshow", "picurl", "desurl", "bannertype", "needlogin", "value", "isShare", "sharevalue"}) {
            reply.addProperty(f, Store.text(ad, f));
        }
        return reply;
    }

    /**
     * The common data dictionary. hasnew "yes" with the whole dictionary when the app's copy
     * (lastupdatetime) is missing or older than the server's updatetime, else hasnew "no".
     */
    static JsonObject commonData(Request r) {
        JsonObject common = r.store.object("common");
        String serverTime = Store.text(common, "updatetime");
        String appTime = r.str("lastupdatetime");
        boolean newer = appTime.isEmpty();
        if (!newer) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            try {
                newer = df.parse(appTime).before(df.parse(serverTime));
            } catch (ParseException e) {
                newer = true;
            }
        }
        JsonObject reply = Request.ok();
        if (newer) {
            for (String f : common.keySet()) {
                reply.add(f, common.get(f));
            }
            reply.addProperty("hasnew", "yes");
        } else {
            reply.addProperty("hasnew", "no");
            reply.addProperty("updatetime", serverTime);
        }
        return reply;
    }

    /** Statistics event: {channel, userid, channelid, description} is logged. */
    static JsonObject logEvent(Request r) {
        if (r.str("channel").isEmpty()) {
            return Request.fail("1", "缺少channel");
        }
        JsonObject event = r.option.deepCopy();
        event.addProperty("time", System.currentTimeMillis());
        r.store.logEvent(event);
        return Request.ok();
    }

    /** The app sends a blank optioncode for the dictionary update and for statistics events. */
    static JsonObject blankCode(Request r) {
        if (r.has("lastupdatetime")) {
            return commonData(r);
        }
        if (r.has("channel")) {
            return logEvent(r);
        }
        return Request.fail("-1", "unknown optioncode");
    }

    /**
     * The home page: banners, entry buttons, hot courses, the public classes ("publicClasses": a
     * course with its state, time and page) and the cheap ones ("cheapClasses"), the recommended
     * course ("homeRecommend"), the floating ad ("homeFloatAd"), news, the user's VIP state.
     */
    static JsonObject homeData(Request r) {
        JsonObject user = r.store.userById(r.userId());
        JsonObject reply = Request.ok();
        reply.add("activeurllist", Store.array(r.store.rows("banners")));
        reply.add("activeurllistTwo", new JsonArray());
        reply.add("buttonList", Store.array(r.store.rows("buttons")));
        reply.add("hotClassList", Store.array(roomRows(r.store.rows("courses", "hot", "Y"))));
        reply.add("publicClassList", Store.array(roomRows(courseRows(r.store, "publicClasses"))));
        reply.add("cheapClassList", Store.array(roomRows(courseRows(r.store, "cheapClasses"))));
        JsonObject recommend = r.store.object("homeRecommend");
        if (recommend.size() > 0) {
            reply.add("recommendmodel", recommend);
        }
        JsonObject floatAd = r.store.object("homeFloatAd");
        if (floatAd.size() > 0) {
            reply.add("suspendAdModel", floatAd);
        }
        reply.add("informationList", Store.array(r.store.rows("news")));
        String vip = user == null ? "N" : Store.orNo(Store.text(user, "isvip"));
        reply.addProperty("ifVip", vip);
        reply.addProperty("ifTopVip", vip);
        // a top-VIP trial member ("vipTrials")
        reply.addProperty("ifTestTopVip", user != null && r.store.find("vipTrials", "userid", r.userId()) != null ? "Y" : "N");
        reply.addProperty("newuser", user == null ? "Y" : "N");
        reply.addProperty("newusershow", user == null ? "Y" : "N");
        if (user == null) {
            // the course the new-user gift ("newUserGift") offers, as the home's new-user card reads it
            JsonObject gift = r.store.object("newUserGift");
            JsonObject course = r.store.find("courses", "courseid", Store.text(gift, "welfarecourseid"));
            if (course != null) {
                JsonObject welfare = new JsonObject();
                welfare.addProperty("title", Store.text(course, "title"));
                welfare.addProperty("price", Store.text(course, "price"));
                welfare.addProperty("sharepic", Store.text(course, "listimg"));
                welfare.addProperty("courseroomid", Store.text(course, "courseroomid"));
                welfare.addProperty("roomusername", Store.text(course, "username"));
                welfare.addProperty("renqi", Store.text(course, "renqi"));
                welfare.addProperty("ifreceivecourse", "N");
                welfare.addProperty("newUserWelfareUrl", Store.text(gift, "newregisterurl"));
                reply.add("newUserWelfare", welfare);
            }
        }
        long reads = 0;
        for (JsonObject n : r.store.rows("news")) {
            reads += Store.toLong(n, "readnum");
        }
        reply.addProperty("inforReadNum", reads);
        // the heads of the people who visited the user's card, news and posters ("visits"), each once, latest first
        JsonArray heads = new JsonArray();
        if (user != null) {
            List<JsonObject> visits = r.store.rows("visits", "ownerid", r.userId());
            visits.sort((a, b) -> Store.text(b, "visittime").compareTo(Store.text(a, "visittime")));
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (JsonObject v : visits) {
                if (seen.add(Store.text(v, "visitorid"))) {
                    heads.add(Store.text(v, "headurl"));
                }
            }
        }
        reply.add("visitorHeadPicList", heads);
        return reply;
    }

    /** The signed-in user's recently heard lessons, latest first (LIVENEW56.courselist). */
    static JsonObject recentListening(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> rows = r.store.rows("listens", "userid", r.userId());
        rows.sort((a, b) -> Store.text(b, "lastlistentime").compareTo(Store.text(a, "lastlistentime")));
        JsonObject reply = Request.ok();
        reply.add("courselist", Store.array(rows));
        return reply;
    }

    /** The material-library classes (Tool03Info: firstclassid, classtype, mclasslist). */
    static JsonObject materialClasses(Request r) {
        List<JsonObject> classes = r.store.rows("materialClasses");
        JsonObject reply = Request.ok();
        reply.addProperty("firstclassid", classes.isEmpty() ? "" : Store.text(classes.get(0), "classid"));
        reply.addProperty("classtype", classes.isEmpty() ? "" : Store.text(classes.get(0), "classtype"));
        reply.add("mclasslist", Store.array(classes));
        return reply;
    }

    /** The posters of one material class (Tool03Info.posterlist). */
    static JsonObject posters(Request r) {
        String classId = r.str("classid");
        if (classId.isEmpty()) {
            return Request.fail("1", "缺少classid");
        }
        JsonObject reply = Request.ok();
        reply.add("posterlist", Store.array(r.store.rows("posters", "classid", classId)));
        return reply;
    }

    /** The courses a home table names (courseid), each with the table row's own fields added. */
    static List<JsonObject> courseRows(Store store, String table) {
        List<JsonObject> courses = new java.util.ArrayList<>();
        for (JsonObject row : store.rows(table)) {
            JsonObject course = store.find("courses", "courseid", Store.text(row, "courseid"));
            if (course != null) {
                for (String f : row.keySet()) {
                    course.add(f, row.get(f));
                }
                courses.add(course);
            }
        }
        return courses;
    }

    /** Course rows as the home's lists read them: a row's id is the course room it opens (HomeHotListenAdapter). */
    static List<JsonObject> roomRows(List<JsonObject> courses) {
        for (JsonObject c : courses) {
            c.addProperty("id", Store.text(c, "courseroomid"));
        }
        return courses;
    }
}
