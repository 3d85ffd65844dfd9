// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Global search (KotlinCommonSearchActivity with SearchAllFragment / SearchCommonFragment, and
 * CommonSearchResultActivity): the hot words (livenew-49, the "hotWords" rows in order), the
 * search itself (livenew-09) and the search log the app sends after a search (livenew-133, kept
 * as "searchLogs" rows).
 * <p>
 * livenew-09 looks for the keyword (case-insensitive, in titles, names and descriptions) in what
 * the store holds: courses and course rooms ("courseRooms", type "4" rows) (live section:
 * "jingpinlist" the official ones, "zhibolist" the others, "livelist" all), sales talks
 * (talkList, "talks"; opened through coursenew-14), users (personlist, with the caller's follow
 * state from "follows", Y/N), news (inforauthorlist: the "newsAuthors" of that name as
 * "inforauthor" rows with the caller's follow from "authorFollows", Y/N, then the articles as
 * "infor" rows), community questions (questionlist), products (newProdList) and short videos
 * (shortvideoList). The "type" picks the section: "0" all sections, {@value #ALL_PREVIEW} rows
 * each, with their counts; "11" (secondary mode) news and short videos; "1" products, "2" users,
 * "3" live, "4" questions, "5" news, "9" talks, "10" short videos, paged by "pagenum" (0-based,
 * {@value Store#PAGE_SIZE} a page). Sections the store has no data for come back empty.
 */
final class SearchHandlers {
    static final int ALL_PREVIEW = 3;

    private SearchHandlers() {
    }

    static void register() {
        SalesServer.register("livenew-49", SearchHandlers::hotWords);
        SalesServer.register("livenew-09", SearchHandlers::search);
        SalesServer.register("livenew-133", SearchHandlers::logSearch);
        SalesServer.register("coursenew-14", SearchHandlers::talkAccess);
    }

    static JsonObject hotWords(Request r) {
        JsonArray words = new JsonArray();
        for (JsonObject row : r.store.rows("hotWords")) {
            words.add(Store.text(row, "word"));
        }
        JsonObject reply = Request.ok();
        reply.add("allwordlist", words);
        return reply;
    }

    static JsonObject logSearch(Request r) {
        String search = r.str("search").trim();
        if (search.isEmpty()) {
            return Request.fail("1", "请输入搜索内容");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userid", r.userId());
        row.addProperty("search", search);
        row.addProperty("type", r.str("type"));
        row.addProperty("time", System.currentTimeMillis());
        r.store.insert("searchLogs", row);
        return Request.ok();
    }

    static JsonObject search(Request r) {
        String keyword = r.str("search").trim();
        if (keyword.isEmpty()) {
            return Request.fail("1", "请输入搜索内容");
        }
        String type = r.str("type").isEmpty() ? "0" : r.str("type");
        int page = Math.max(0, r.num("pagenum", 0));
        boolean all = "0".equals(type);
        boolean secondary = "11".equals(type);
        String userId = r.userId();
        JsonObject reply = Request.ok();

        if (all || "3".equals(type)) {
            List<JsonObject> official = new ArrayList<>();
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject c : matches(r.store.rows("courses"), keyword, "title", "subtitle", "username")) {
                JsonObject live = liveRow(r.store, c, userId);
                ("Y".equals(Store.text(c, "isofficial")) ? official : others).add(live);
            }
            for (JsonObject room : matches(r.store.rows("courseRooms"), keyword, "title", "subtitle", "personidName")) {
                others.add(roomRow(r.store, room, userId));
            }
            List<JsonObject> lives = new ArrayList<>(official);
            lives.addAll(others);
            reply.addProperty("liveNum", String.valueOf(lives.size()));
            if (all) {
                reply.add("livelist", Store.array(Store.page(lives, 0, ALL_PREVIEW)));
            } else {
                // the live tab has no paging: the featured and replay lists come whole
                reply.add("jingpinlist", Store.array(official));
                reply.add("zhibolist", Store.array(others));
                // the circle's course picker reads the same results as one paged list
                reply.add("livelist", Store.array(Store.page(lives, page)));
            }
        }
        if (all || "2".equals(type)) {
            List<JsonObject> persons = new ArrayList<>();
            for (JsonObject u : matches(r.store.rows("users"), keyword, "username")) {
                JsonObject p = new JsonObject();
                String id = Store.text(u, "userid");
                p.addProperty("personid", id);
                p.addProperty("personpic", Store.text(u, "headurl"));
                p.addProperty("personname", Store.text(u, "username"));
                p.addProperty("memo", Store.text(u, "compname"));
                p.addProperty("isattention", follows(r.store, userId, id) ? "Y" : "N");
                persons.add(p);
            }
            reply.addProperty("personNum", String.valueOf(persons.size()));
            reply.add("personlist", Store.array(all ? Store.page(persons, 0, ALL_PREVIEW) : Store.page(persons, page)));
        }
        if (all || secondary || "5".equals(type)) {
            List<JsonObject> infos = new ArrayList<>();
            // the news authors of that name first (type "inforauthor", with the caller's follow of
            // reads-23), then the articles
            for (JsonObject a : matches(r.store.rows("newsAuthors"), keyword, "username")) {
                JsonObject i = new JsonObject();
                String id = Store.text(a, "userid");
                i.addProperty("type", "inforauthor");
                i.addProperty("userid", id);
                i.addProperty("username", Store.text(a, "username"));
                i.addProperty("headurl", Store.text(a, "headurl"));
                i.addProperty("isattention", !userId.isEmpty() && r.store.rows("authorFollows", "authorid", id).stream()
                        .anyMatch(f -> userId.equals(Store.text(f, "userid"))) ? "Y" : "N");
                infos.add(i);
            }
            for (JsonObject n : matches(r.store.rows("news"), keyword, "infortitle", "infordesc", "author")) {
                JsonObject i = new JsonObject();
                i.addProperty("inforid", Store.text(n, "inforid"));
                i.addProperty("infortitle", Store.text(n, "infortitle"));
                i.addProperty("type", "infor");
                i.addProperty("userid", Store.text(n, "authorid"));
                i.addProperty("username", Store.text(n, "author"));
                i.addProperty("headurl", Store.text(n, "headurl"));
                i.addProperty("titlepic", Store.text(n, "titlepic"));
                i.addProperty("readnum", Store.text(n, "readnum"));
                infos.add(i);
            }
            reply.addProperty("inforauthorNum", String.valueOf(infos.size()));
            reply.add("inforauthorlist", Store.array(all || secondary ? Store.page(infos, 0, ALL_PREVIEW) : Store.page(infos, page)));
        }
        if (all || "4".equals(type)) {
            List<JsonObject> questions = new ArrayList<>();
            for (JsonObject q : matches(r.store.rows("questions"), keyword, "qtitle", "qcontent")) {
                JsonObject o = new JsonObject();
                String qpk = Store.text(q, "qpk");
                List<JsonObject> answers = r.store.rows("answers", "qpk", qpk);
                o.addProperty("qpk", qpk);
                o.addProperty("qtitle", Store.text(q, "qtitle"));
                o.addProperty("acontent", answers.isEmpty() ? "" : Store.text(answers.get(0), "acontent"));
                o.addProperty("qanswernum", String.valueOf(answers.size()));
                questions.add(o);
            }
            reply.addProperty("questionNum", String.valueOf(questions.size()));
            reply.add("questionlist", Store.array(all ? Store.page(questions, 0, ALL_PREVIEW) : Store.page(questions, page)));
        }
        if (all || "1".equals(type)) {
            List<JsonObject> prods = new ArrayList<>();
            for (JsonObject p : matches(r.store.rows("products"), keyword, "prodname", "fullname", "compname", "prodtags")) {
                JsonObject o = new JsonObject();
                o.addProperty("productId", Store.text(p, "prodkey"));
                o.addProperty("productName", Store.text(p, "prodname"));
                o.addProperty("productKindSecondName", kindName(r.store, Store.text(p, "prodtype")));
                JsonArray tags = new JsonArray();
                for (String t : Store.text(p, "prodtags").split(",")) {
                    if (!t.trim().isEmpty()) {
                        tags.add(t.trim());
                    }
                }
                o.add("tags", tags);
                prods.add(o);
            }
            reply.addProperty("newProdNum", String.valueOf(prods.size()));
            reply.add("newProdList", Store.array(all ? Store.page(prods, 0, ALL_PREVIEW) : Store.page(prods, page)));
        }
        if (secondary || "10".equals(type)) {
            List<JsonObject> videos = new ArrayList<>();
            for (JsonObject sv : matches(r.store.rows("shortVideos"), keyword, "introduce", "svusername")) {
                boolean liked = !userId.isEmpty() && r.store.rows("svLikes", "userid", userId).stream()
                        .anyMatch(l -> Store.text(l, "svid").equals(Store.text(sv, "svid")));
                sv.addProperty("ifzan", liked ? "Y" : "N");
                videos.add(sv);
            }
            reply.add("shortvideoList", Store.array(secondary ? Store.page(videos, 0, ALL_PREVIEW) : Store.page(videos, page)));
        }
        // sections this server keeps no searchable data for are answered empty, never left out
        // (the app counts a missing list as a hit)
        if (all || "9".equals(type)) {
            List<JsonObject> talks = new ArrayList<>();
            for (JsonObject t : matches(r.store.rows("talks"), keyword, "question", "answer")) {
                JsonObject o = new JsonObject();
                o.addProperty("talkid", Store.toInt(t, "talkid"));
                o.addProperty("question", Store.text(t, "question"));
                o.addProperty("answer", Store.text(t, "answer"));
                o.addProperty("studynum", Store.toInt(t, "studynum") + talkLearners(r.store, Store.text(t, "talkid")));
                talks.add(o);
            }
            reply.add("talkList", Store.array(all ? Store.page(talks, 0, ALL_PREVIEW) : Store.page(talks, page)));
        }
        for (String list : new String[]{"knowledgelist", "pointsItemList", "momentsList", "dataBankList"}) {
            reply.add(list, new JsonArray());
        }
        return reply;
    }

    /** A course as the search's Livelist: isfree/isbuy are "0"/"1" (free / bought). */
    private static JsonObject liveRow(Store store, JsonObject c, String userId) {
        String courseId = Store.text(c, "courseid");
        boolean free = "Y".equals(Store.text(c, "isfree"));
        boolean bought = false;
        if (!userId.isEmpty()) {
            for (JsonObject p : store.rows("purchases", "userid", userId)) {
                bought |= courseId.equals(Store.text(p, "courseid"));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("liveuid", Store.text(c, "courseroomid"));
        o.addProperty("userid", Store.text(c, "courseroomid"));
        o.addProperty("cid", courseId);
        o.addProperty("title", Store.text(c, "title"));
        o.addProperty("coursetitle", Store.text(c, "subtitle"));
        o.addProperty("nickname", Store.text(c, "username"));
        o.addProperty("roompic", Store.text(c, "picurl"));
        o.addProperty("renqi", Store.text(c, "renqi"));
        o.addProperty("tag", Store.text(c, "tag"));
        o.addProperty("isofficial", Store.text(c, "isofficial"));
        o.addProperty("type", Store.text(c, "type"));
        o.addProperty("seriesid", "0");
        o.addProperty("packageid", "");
        o.addProperty("isfree", free ? "0" : "1");
        o.addProperty("isbuy", bought ? "1" : "0");
        o.addProperty("needpassword", "0");
        o.addProperty("ismingya", "0");
        o.addProperty("begintime", Store.text(c, "createtime"));
        return o;
    }

    /**
     * A course room of recorded lessons as the search's Livelist (type "4", cid the room): a room
     * of a course package with a password carries its packageid and ismingya "Y" (the app then
     * asks course-27 whether the user still has to give it).
     */
    private static JsonObject roomRow(Store store, JsonObject room, String userId) {
        String roomId = Store.text(room, "courseroomid");
        JsonObject link = store.find("packageRooms", "courseroomid", roomId);
        JsonObject pack = link == null ? null : store.find("coursePackages", "packageid", Store.text(link, "packageid"));
        boolean locked = pack != null && !Store.text(pack, "password").isEmpty();
        boolean free = Store.toDouble(room, "price") <= 0 && Store.toDouble(room, "nowprice") <= 0;
        boolean bought = !userId.isEmpty() && store.rows("purchases", "userid", userId).stream()
                .anyMatch(p -> roomId.equals(Store.text(p, "courseroomid")));
        JsonObject o = new JsonObject();
        o.addProperty("liveuid", roomId);
        o.addProperty("userid", roomId);
        o.addProperty("cid", roomId);
        o.addProperty("title", Store.text(room, "title"));
        o.addProperty("coursetitle", Store.text(room, "subtitle"));
        o.addProperty("nickname", Store.text(room, "personidName"));
        o.addProperty("roompic", Store.text(room, "topimg"));
        o.addProperty("renqi", Store.text(room, "renqi"));
        o.addProperty("tag", "");
        o.addProperty("isofficial", Store.orNo(Store.text(room, "isofficial")));
        o.addProperty("type", "4");
        o.addProperty("seriesid", "0");
        o.addProperty("packageid", pack == null ? "" : Store.text(pack, "packageid"));
        o.addProperty("isfree", free ? "0" : "1");
        o.addProperty("isbuy", bought ? "1" : "0");
        o.addProperty("needpassword", locked ? "1" : "0");
        o.addProperty("ismingya", locked ? "Y" : "N");
        o.addProperty("begintime", "");
        return o;
    }

    /** How many users studied a talk ("talkViews" rows). */
    private static int talkLearners(Store store, String talkId) {
        return (int) store.rows("talkViews", "talkid", talkId).stream().map(v -> Store.text(v, "userid")).distinct().count();
    }

    /**
     * Opening a sales talk found by the search (coursenew-14, SearchSpeechAdapter; TalkPermInfo):
     * a VIP always gets in (canin "Y"), others may study "talkPage".freenum talks a day
     * (canfreenum) and always those they studied today; url is the talk's page. Each talk opened
     * is a "talkViews" row of the day.
     */
    static JsonObject talkAccess(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        String talkId = r.str("talkid");
        JsonObject talk = talkId.isEmpty() ? null : r.store.find("talks", "talkid", talkId);
        if (talk == null) {
            return Request.fail("1", "话术不存在");
        }
        String today = java.time.LocalDate.now().toString();
        List<String> seen = new ArrayList<>();
        for (JsonObject v : r.store.rows("talkViews", "userid", r.userId())) {
            if (today.equals(Store.text(v, "day"))) {
                seen.add(Store.text(v, "talkid"));
            }
        }
        int free = Store.toInt(r.store.object("talkPage"), "freenum");
        boolean in = HomeHandlers.isVip(user) || seen.contains(talkId) || seen.size() < free;
        if (in && !seen.contains(talkId)) {
            JsonObject view = new JsonObject();
            view.addProperty("userid", r.userId());
            view.addProperty("talkid", talkId);
            view.addProperty("day", today);
            r.store.insert("talkViews", view);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("canin", in ? "Y" : "N");
        reply.addProperty("canfreenum", free);
        reply.addProperty("url", Store.text(talk, "url"));
        return reply;
    }

    private static boolean follows(Store store, String userId, String hostId) {
        if (userId.isEmpty() || hostId.isEmpty()) {
            return false;
        }
        for (JsonObject f : store.rows("follows", "userid", userId)) {
            if (hostId.equals(Store.text(f, "hostid"))) {
                return true;
            }
        }
        return false;
    }

    /** The rows one of whose fields holds the keyword, ignoring case. */
    private static List<JsonObject> matches(List<JsonObject> rows, String keyword, String... fields) {
        String k = keyword.toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            for (String f : fields) {
                if (Store.text(row, f).toLowerCase(Locale.ROOT).contains(k)) {
                    out.add(row);
                    break;
                }
            }
        }
        return out;
    }

    /** The name of a product kind (prodtype) in the common dictionary's product types (levelone typename). */
    static String kindName(Store store, String code) {
        com.google.gson.JsonElement types = store.object("common").get("prodtype");
        if (types != null && types.isJsonArray()) {
            for (com.google.gson.JsonElement t : types.getAsJsonArray()) {
                com.google.gson.JsonElement ones = t.getAsJsonObject().get("levelone");
                if (ones != null && ones.isJsonArray()) {
                    for (com.google.gson.JsonElement one : ones.getAsJsonArray()) {
                        if (!code.isEmpty() && code.equals(Store.text(one.getAsJsonObject(), "typecode"))) {
                            return Store.text(one.getAsJsonObject(), "typename");
                        }
                    }
                }
            }
        }
        return "";
    }
}
