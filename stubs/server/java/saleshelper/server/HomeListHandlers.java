// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The home feed's full lists. livenew-92 (HomeHotListActivity, LiveNew92Info): the hot-course
 * ranking, hotClassList = the "courses" rows by popularity (renqi) highest first, with vipGrade and
 * ifTopVip of the caller (as the Me tab's
 * liveVideo-08 gives them). type "1" is the days ranking and "2" the year ranking; the store keeps
 * one popularity count per course, so both rank by it; any other type is refused.
 * coursenew-37 (HomeRecentListActivity, RecentListInfo): the newest courses, data.courseroomList =
 * the "courses" rows by createtime latest first, with the list's share texts and ifTopVip; the list
 * has no share link (shareurl null).
 * livenew-59 (ListenerHistoryActivity's delete, ListenHistoryAdapter): {userid, liveuidlist [lesson
 * ids]} removes those lessons from the user's "listens" rows; an empty list is refused.
 */
final class HomeListHandlers {
    private HomeListHandlers() {
    }

    static void register() {
        SalesServer.register("livenew-92", HomeListHandlers::hotList);
        SalesServer.register("coursenew-37", HomeListHandlers::newestList);
        SalesServer.register("livenew-59", HomeListHandlers::deleteListens);
    }

    /** Removes the user's "listens" rows whose lesson (littleid) is in liveuidlist. */
    static JsonObject deleteListens(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        java.util.Set<String> lessons = new java.util.HashSet<>();
        if (r.option.has("liveuidlist") && r.option.get("liveuidlist").isJsonArray()) {
            r.option.getAsJsonArray("liveuidlist").forEach(e -> lessons.add(e.getAsString()));
        }
        if (lessons.isEmpty()) {
            return Request.fail("1", "请选择要删除的记录");
        }
        List<JsonObject> keep = new java.util.ArrayList<>();
        for (JsonObject l : r.store.rows("listens", "userid", userId)) {
            if (!lessons.contains(Store.text(l, "littleid"))) {
                keep.add(l);
            }
        }
        r.store.delete("listens", "userid", userId);
        for (JsonObject l : keep) {
            r.store.insert("listens", l);
        }
        return Request.ok();
    }

    static JsonObject newestList(Request r) {
        List<JsonObject> courses = r.store.rows("courses");
        courses.sort((a, b) -> Store.text(b, "createtime").compareTo(Store.text(a, "createtime")));
        JsonArray list = new JsonArray();
        for (JsonObject c : courses) {
            list.add(c);
        }
        JsonObject data = new JsonObject();
        data.add("courseroomList", list);
        JsonObject reply = Request.ok();
        reply.add("data", data);
        reply.addProperty("sharetitle", "最新课程");
        reply.addProperty("sharedesc", courses.isEmpty() ? "" : Store.text(courses.get(0), "title"));
        reply.addProperty("sharepic", courses.isEmpty() ? "" : Store.text(courses.get(0), "picurl"));
        reply.addProperty("shareurl", SalesServer.NULL);
        JsonObject user = r.store.userById(r.userId());
        reply.addProperty("ifTopVip", HomeHandlers.isVip(user) && "Y".equals(Store.text(user, "topvip")) ? "1" : "0");
        return reply;
    }

    static JsonObject hotList(Request r) {
        String type = r.str("type");
        if (!"1".equals(type) && !"2".equals(type)) {
            return Request.fail("1", "榜单类型错误");
        }
        List<JsonObject> courses = r.store.rows("courses");
        courses.sort((a, b) -> Long.compare(Store.toLong(b, "renqi"), Store.toLong(a, "renqi")));
        JsonArray list = new JsonArray();
        for (JsonObject c : courses) {
            list.add(c);
        }
        JsonObject reply = Request.ok();
        reply.add("hotClassList", list);
        JsonObject user = r.store.userById(r.userId());
        boolean vip = user != null && HomeHandlers.isVip(user);
        reply.addProperty("vipGrade", vip ? "01" : "00");
        reply.addProperty("ifTopVip", vip && "Y".equals(Store.text(user, "topvip")) ? "Y" : "N");
        return reply;
    }
}
