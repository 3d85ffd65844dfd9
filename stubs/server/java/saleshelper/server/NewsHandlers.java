// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * News and articles (资讯). News home (FriendAssistNewsFragment): banners and category tabs
 * (reads-24), visitor count (tool-11); a category's list (reads-25, NewsFragment; type "0" is the
 * hot list of every article by read count, pinned ones first); the article detail
 * (reads-31, NewInforDetailsActivity: the article as InforModel with the user's like / collect /
 * purchase state, its comments with replies, share fields) and its actions: like / unlike the
 * article (READ-03, iszan Y/N), collect / uncollect (READS-05, option "0" / "1", inforid or a
 * batch in inforlists), comment or reply (READS-08), like a comment (READS-07), report
 * (READS-09), delete one's own comment or reply (READS-10), share record (STYLE-81).
 * <p>
 * Articles are the rows of the "news" table (seed.json and seed-news.json: infortitle, inforurl,
 * author, typeid, ...); a row without typeid is listed only under the hot tab. Likes are
 * "newsLikes" rows, collections "collects" rows of kind "news", comments "newsComments" rows
 * (a reply carries its top comment's id in parentid), reports "newsReports", shares "newsShares".
 * Acting needs a known userid: otherwise status "1" with msg "请先登录".
 * <p>
 * Also: paid articles (news/createOrder.do: an unpaid "orders" row of kind "news"; the article
 * opens only once the pay platform marked that order paid, see VipHandlers.markPaid; reads-26 the
 * bought ones), authors and follows (reads-19, reads-23: "newsAuthors", "authorFollows"), news
 * search (READS-11, READS-12), poster classes and switches (tool-06, tool-09, tool-10:
 * "posterSettings"), visitors (tool-13, tool-14, tool-15: "visits" of the owner, "visitorTypes"),
 * card templates (CRD-09, CRD-08), the message lists (STYLE-44, MSGS-01) and the followed news of
 * the dynamic page (qar-43, qar-45: "dynamics"), the notice lists of the message centre (qar-27 and
 * qar-30: "followNotices" of a kind, "qaInvites"), the user's collected articles (reads-34), the
 * sales tools page (tool-16: "tools") and the moments material of a class or topic with its
 * forwards (tool-04, tool-05: "moments", "momentForwards").
 */
final class NewsHandlers {
    private NewsHandlers() {
    }

    static void register() {
        SalesServer.register("reads-24", NewsHandlers::newsHome);
        SalesServer.register("reads-25", NewsHandlers::newsList);
        SalesServer.register("reads-31", NewsHandlers::newsDetail);
        SalesServer.register("READ-03", NewsHandlers::likeNews);
        SalesServer.register("READS-05", NewsHandlers::collectNews);
        SalesServer.register("READS-02-2", NewsHandlers::commentDetail);
        SalesServer.register("READS-07", NewsHandlers::likeComment);
        SalesServer.register("READS-08", NewsHandlers::comment);
        SalesServer.register("READS-09", NewsHandlers::report);
        SalesServer.register("READS-10", NewsHandlers::deleteComment);
        SalesServer.register("STYLE-81", NewsHandlers::shareRecord);
        SalesServer.register("tool-11", NewsHandlers::visitors);
        SalesServer.register("reads-27", NewsHandlers::card);
        SalesServer.register("reads-28", NewsHandlers::saveCard);
        SalesServer.register("reads-29", NewsHandlers::cardBackgrounds);
        SalesServer.register("reads-30", NewsHandlers::saveCardBackground);
        SalesServer.register("CRD-07", NewsHandlers::cardShareRecord);
        SalesServer.register("sys-04", NewsHandlers::messages);
        SalesServer.register("qar-30", NewsHandlers::markRead);
        SalesServer.register("CST-06-1", NewsHandlers::greetingCards);
        SalesServer.register("CST-06-2", NewsHandlers::sendGreetingCard);
        SalesServer.register("CST-06-3", NewsHandlers::recordGreetingCard);
        SalesServer.register("news/createOrder.do", NewsHandlers::newsOrder);
        SalesServer.register("reads-26", NewsHandlers::boughtNews);
        SalesServer.register("reads-19", NewsHandlers::authors);
        SalesServer.register("reads-23", NewsHandlers::followAuthor);
        SalesServer.register("READS-11", NewsHandlers::searchNews);
        SalesServer.register("READS-12", NewsHandlers::searchTags);
        SalesServer.register("tool-06", NewsHandlers::posterClasses);
        SalesServer.register("tool-09", NewsHandlers::posterSetting);
        SalesServer.register("tool-10", NewsHandlers::savePosterSetting);
        SalesServer.register("tool-13", NewsHandlers::visitorList);
        SalesServer.register("tool-14", NewsHandlers::visitorTypes);
        SalesServer.register("tool-15", NewsHandlers::visitorDetail);
        SalesServer.register("CRD-09", NewsHandlers::cardTemplates);
        SalesServer.register("CRD-08", NewsHandlers::chooseCardTemplate);
        SalesServer.register("STYLE-44", r -> messageList(r, null));
        SalesServer.register("MSGS-01", r -> messageList(r, r.str("msgtype")));
        SalesServer.register("qar-43", NewsHandlers::dynamics);
        SalesServer.register("qar-45", NewsHandlers::markDynamicsRead);
        SalesServer.register("qar-27", NewsHandlers::followNotices);
        SalesServer.register("tool-16", NewsHandlers::tools);
        SalesServer.register("tool-04", NewsHandlers::moments);
        SalesServer.register("tool-17", NewsHandlers::pyqEngage);
        SalesServer.register("tool-05", NewsHandlers::forwardMoment);
        SalesServer.register("reads-34", NewsHandlers::collectedNews);
    }

    /* ===== news home and lists ===== */

    /** Live07Info: bannerlist (Advlist) and typelist (NewsTag). */
    static JsonObject newsHome(Request r) {
        JsonObject reply = Request.ok();
        reply.add("bannerlist", Store.array(r.store.rows("newsBanners")));
        JsonArray types = new JsonArray();
        for (JsonObject t : r.store.rows("newsTypes")) {
            JsonObject tag = new JsonObject();
            tag.addProperty("typeid", Store.text(t, "typeid"));
            tag.addProperty("typename", Store.text(t, "typename"));
            types.add(tag);
        }
        reply.add("typelist", types);
        return reply;
    }

    /** Reads25Info: detaillist of {type "infor", informodel} rows of the category, paged. */
    static JsonObject newsList(Request r) {
        String type = r.str("type");
        if (type.isEmpty()) {
            return Request.fail("1", "缺少资讯分类");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : r.store.rows("news")) {
            if ("0".equals(type) || type.equals(Store.text(n, "typeid"))) {
                rows.add(n);
            }
        }
        Comparator<JsonObject> order = Comparator.comparing(n -> !"Y".equals(Store.text(n, "istop")));
        if ("0".equals(type)) {
            order = order.thenComparing(n -> -Store.toLong(n, "readnum"));
        } else {
            order = order.thenComparing(n -> -Store.toLong(n, "createtime"));
        }
        rows.sort(order);
        JsonArray list = new JsonArray();
        for (JsonObject n : Store.page(rows, r.num("pagenum", 0))) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "infor");
            item.add("informodel", model(r, n));
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("detaillist", list);
        return reply;
    }

    /** An article row as the app's InforModel, with the calling user's state. */
    static JsonObject model(Request r, JsonObject n) {
        String id = Store.text(n, "inforid");
        String userId = r.userId();
        JsonObject m = new JsonObject();
        m.addProperty("inforid", id);
        m.addProperty("title", Store.text(n, "infortitle"));
        m.addProperty("titlepic", Store.text(n, "titlepic"));
        m.addProperty("username", Store.text(n, "author"));
        m.addProperty("headurl", Store.text(n, "headurl"));
        m.addProperty("authorid", Store.text(n, "authorid"));
        m.addProperty("desurl", Store.text(n, "inforurl"));
        m.addProperty("shareurl", Store.text(n, "inforurl"));
        m.addProperty("sharedesc", Store.text(n, "infordesc"));
        m.addProperty("sharepic", Store.text(n, "titlepic"));
        m.addProperty("readnum", Store.text(n, "readnum").isEmpty() ? "0" : Store.text(n, "readnum"));
        m.addProperty("istop", Store.text(n, "istop"));
        m.addProperty("sendtime", Store.text(n, "sendtime"));
        m.addProperty("createtime", Store.text(n, "createtime"));
        m.addProperty("price", Store.text(n, "price"));
        m.addProperty("nowprice", Store.text(n, "nowprice"));
        m.addProperty("zannum", String.valueOf(r.store.rows("newsLikes", "inforid", id).size()));
        m.addProperty("commentnum", String.valueOf(r.store.rows("newsComments", "inforid", id).size()));
        m.addProperty("sharenum", String.valueOf(r.store.rows("newsShares", "inforid", id).size()));
        m.addProperty("iszan", yn(!userId.isEmpty() && hasRow(r, "newsLikes", "inforid", id, userId)));
        boolean collected = false;
        for (JsonObject c : r.store.rows("collects", "userid", userId)) {
            collected |= "news".equals(Store.text(c, "kind")) && id.equals(Store.text(c, "targetid"));
        }
        m.addProperty("iscollect", yn(!userId.isEmpty() && collected));
        boolean bought = Store.text(n, "nowprice").isEmpty() || (!userId.isEmpty() && paidFor(r, id, userId));
        m.addProperty("isbuy", yn(bought));
        return m;
    }

    /** Whether the user holds a news order of the article that the pay platform reported paid. */
    static boolean paidFor(Request r, String inforId, String userId) {
        for (JsonObject o : r.store.rows("orders", "userid", userId)) {
            if ("news".equals(Store.text(o, "kind")) && inforId.equals(Store.text(o, "inforid")) && "Y".equals(Store.text(o, "paid"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * news/createOrder.do (NewsPayActivity, {userid, inforid, ordertype "4", price}): an unpaid
     * "orders" row of kind "news" at the article's own price, answered with the WeChat pay fields
     * (isfree "N"); a free article answers isfree "Y" without an order.
     */
    static JsonObject newsOrder(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject n = r.store.find("news", "inforid", r.str("inforid"));
        if (n == null) {
            return Request.fail("1", "该资讯不存在或已下架");
        }
        if (paidFor(r, r.str("inforid"), r.userId())) {
            return Request.fail("1", "您已购买过该资讯");
        }
        JsonObject reply = Request.ok();
        if (Store.text(n, "nowprice").isEmpty()) {
            reply.addProperty("isfree", "Y");
            return reply;
        }
        String orderId = r.store.newId("no");
        JsonObject order = new JsonObject();
        order.addProperty("orderid", orderId);
        order.addProperty("userid", r.userId());
        order.addProperty("kind", "news");
        order.addProperty("inforid", r.str("inforid"));
        order.addProperty("amount", Store.text(n, "nowprice"));
        order.addProperty("paid", "N");
        r.store.insert("orders", order);
        reply.addProperty("orderid", orderId);
        return VipHandlers.wxPay(reply, orderId);
    }

    /** reads-26 (NewsBuyActivity, Reads18Info): inforlist, the articles the user has paid for. */
    static JsonObject boughtNews(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : r.store.rows("news")) {
            if (!Store.text(n, "nowprice").isEmpty() && paidFor(r, Store.text(n, "inforid"), r.userId())) {
                rows.add(n);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject n : Store.page(rows, r.num("pagenum", 0))) {
            list.add(model(r, n));
        }
        JsonObject reply = Request.ok();
        reply.add("inforlist", list);
        return reply;
    }

    /* ===== authors and search ===== */

    /** reads-19 (AuthorListActivity, Reads17Info): authorlist (AuthorModel) with follower count and the caller's follow. */
    static JsonObject authors(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject a : Store.page(r.store.rows("newsAuthors"), r.num("pagenum", 0))) {
            JsonObject m = a.deepCopy();
            String id = Store.text(a, "userid");
            m.addProperty("attnum", String.valueOf(r.store.rows("authorFollows", "authorid", id).size()));
            m.addProperty("isattention", yn(hasRow(r, "authorFollows", "authorid", id, r.userId())));
            list.add(m);
        }
        JsonObject reply = Request.ok();
        reply.add("authorlist", list);
        return reply;
    }

    /** reads-23 (NewsAuthorAdapter, {userid, authorid, isatt Y|N}): follows or unfollows an author. */
    static JsonObject followAuthor(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String id = r.str("authorid");
        if (r.store.find("newsAuthors", "userid", id) == null) {
            return Request.fail("1", "作者不存在");
        }
        removeRow(r, "authorFollows", "authorid", id, r.userId());
        if ("Y".equals(r.str("isatt"))) {
            JsonObject f = new JsonObject();
            f.addProperty("authorid", id);
            f.addProperty("userid", r.userId());
            r.store.insert("authorFollows", f);
        }
        return Request.ok();
    }

    /** READS-11 (NewsSearchActivity, {keyword}): inforlist {inforid, title} of articles whose title holds the keyword. */
    static JsonObject searchNews(Request r) {
        String keyword = r.str("keyword").trim();
        JsonArray list = new JsonArray();
        for (JsonObject n : r.store.rows("news")) {
            if (!keyword.isEmpty() && Store.text(n, "infortitle").contains(keyword)) {
                JsonObject item = new JsonObject();
                item.addProperty("inforid", Store.text(n, "inforid"));
                item.addProperty("title", Store.text(n, "infortitle"));
                list.add(item);
            }
        }
        JsonObject reply = Request.ok();
        reply.add("inforlist", list);
        return reply;
    }

    /** READS-12: taglist {tagname}, the hot search words. */
    static JsonObject searchTags(Request r) {
        JsonObject reply = Request.ok();
        reply.add("taglist", Store.array(r.store.rows("newsSearchTags")));
        return reply;
    }

    /** reads-34 (NewsCollFragment, {userid, pagenum}): inforlist, the articles the user collected (READS-05), latest first. */
    static JsonObject collectedNews(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : r.store.rows("collects", "userid", r.userId())) {
            if ("news".equals(Store.text(c, "kind")) && r.store.find("news", "inforid", Store.text(c, "targetid")) != null) {
                mine.add(c);
            }
        }
        mine.sort(Comparator.comparing((JsonObject c) -> Store.text(c, "time")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject c : Store.page(mine, r.num("pagenum", 0))) {
            list.add(model(r, r.store.find("news", "inforid", Store.text(c, "targetid"))));
        }
        JsonObject reply = Request.ok();
        reply.add("inforlist", list);
        return reply;
    }

    /* ===== sales tools and moments material ===== */

    /**
     * tool-16 (ZhanyeActivity, {userid, sourcecode}): the tools of the 展业工具 page ("tools": group
     * top / common / assist) as Tool rows: toplist, commontoollist, assisttoollist; a tool whose
     * type is "1" needs a signed-in user (the app routes its tooltype as a banner type).
     */
    static JsonObject tools(Request r) {
        JsonObject reply = Request.ok();
        for (String[] g : new String[][]{{"top", "toplist"}, {"common", "commontoollist"}, {"assist", "assisttoollist"}}) {
            JsonArray list = new JsonArray();
            for (JsonObject t : r.store.rows("tools", "group", g[0])) {
                JsonObject tool = t.deepCopy();
                tool.remove("group");
                list.add(tool);
            }
            reply.add(g[1], list);
        }
        return reply;
    }

    /**
     * tool-17 (PyqEngageActivity, the tool of type "72"; PyqEngageHead): the moments material
     * classes (mclasslist, "materialClasses" of classtype "1"), news to share (inforlist, the first
     * three "news"), the short videos (shortvideolist), this month's reach of what the user shared
     * (readnum: the user's "visits" of the month, each as often as it came; invitenum: the
     * visitors among them) and postersubtitle ("pyqPage").
     */
    static JsonObject pyqEngage(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonArray classes = new JsonArray();
        for (JsonObject c : r.store.rows("materialClasses", "classtype", "1")) {
            JsonObject o = new JsonObject();
            o.addProperty("classid", Store.text(c, "classid"));
            o.addProperty("name", Store.text(c, "name"));
            classes.add(o);
        }
        String month = java.time.YearMonth.now().toString();
        int reads = 0;
        java.util.Set<String> visitors = new java.util.HashSet<>();
        for (JsonObject v : r.store.rows("visits", "ownerid", r.userId())) {
            if (Store.text(v, "visittime").startsWith(month)) {
                reads += Math.max(1, Store.toInt(v, "times"));
                visitors.add(Store.text(v, "visitorid"));
            }
        }
        JsonObject reply = Request.ok();
        reply.add("mclasslist", classes);
        reply.add("inforlist", Store.array(Store.page(r.store.rows("news"), 0, 3)));
        reply.add("shortvideolist", Store.array(r.store.rows("shortVideos")));
        reply.addProperty("readnum", reads);
        reply.addProperty("invitenum", visitors.size());
        reply.addProperty("postersubtitle", Store.text(r.store.object("pyqPage"), "postersubtitle"));
        return reply;
    }

    /**
     * tool-04 (FriendCircleFragment {userid, pagenum, classid}; PyqSubjectActivity {userid, topicid}):
     * momentslist, the moments material ("moments") of the class or topic, latest first, with how
     * often it was forwarded (tool-05).
     */
    static JsonObject moments(Request r) {
        String classId = r.str("classid");
        String topicId = r.str("topicid");
        if (classId.isEmpty() && topicId.isEmpty()) {
            return Request.fail("1", "缺少素材分类");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : r.store.rows("moments")) {
            if ((classId.isEmpty() || classId.equals(Store.text(m, "classid")))
                    && (topicId.isEmpty() || topicId.equals(Store.text(m, "topicid")))) {
                rows.add(m);
            }
        }
        rows.sort(Comparator.comparing((JsonObject m) -> Store.text(m, "createtime")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject m : Store.page(rows, r.num("pagenum", 0))) {
            JsonObject item = m.deepCopy();
            item.addProperty("forwardnum", String.valueOf(r.store.rows("momentForwards", "momentsid", Store.text(m, "momentsid")).size()));
            list.add(item);
        }
        JsonObject reply = Request.ok();
        reply.add("momentslist", list);
        return reply;
    }

    /** tool-05 (FriendCircleAdapter, ShareDialogHelper: {userid, momentsid}): a forward of the material ("momentForwards"). */
    static JsonObject forwardMoment(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.find("moments", "momentsid", r.str("momentsid")) == null) {
            return Request.fail("1", "素材不存在");
        }
        JsonObject row = new JsonObject();
        row.addProperty("momentsid", r.str("momentsid"));
        row.addProperty("userid", r.userId());
        r.store.insert("momentForwards", row);
        return Request.ok();
    }

    /* ===== posters ===== */

    /** tool-06 (FriendAssistPostFragment): classlist of the poster classes (materialClasses, no second level). */
    static JsonObject posterClasses(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : r.store.rows("materialClasses")) {
            JsonObject m = c.deepCopy();
            m.add("twolist", new JsonArray());
            list.add(m);
        }
        JsonObject reply = Request.ok();
        reply.add("classlist", list);
        return reply;
    }

    /** tool-09 ({userid, classid}): the user's poster switches of a class, both "Y" until saved. */
    static JsonObject posterSetting(Request r) {
        JsonObject row = null;
        for (JsonObject s : r.store.rows("posterSettings", "userid", r.userId())) {
            if (r.str("classid").equals(Store.text(s, "classid"))) {
                row = s;
            }
        }
        JsonObject reply = Request.ok();
        reply.addProperty("qrcode", row == null ? "Y" : Store.text(row, "qrcode"));
        reply.addProperty("personinform", row == null ? "Y" : Store.text(row, "personinform"));
        return reply;
    }

    /** tool-10 ({userid, classid, qrcode, personinform}): keeps the switches (Y/N) of a poster class. */
    static JsonObject savePosterSetting(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String classId = r.str("classid");
        if (r.store.find("materialClasses", "classid", classId) == null) {
            return Request.fail("1", "海报分类不存在");
        }
        for (String f : new String[]{"qrcode", "personinform"}) {
            if (!"Y".equals(r.str(f)) && !"N".equals(r.str(f))) {
                return Request.fail("1", "设置有误");
            }
        }
        removeRow(r, "posterSettings", "classid", classId, r.userId());
        JsonObject row = new JsonObject();
        row.addProperty("userid", r.userId());
        row.addProperty("classid", classId);
        row.addProperty("qrcode", r.str("qrcode"));
        row.addProperty("personinform", r.str("personinform"));
        r.store.insert("posterSettings", row);
        return Request.ok();
    }

    /* ===== visitors ===== */

    /** tool-14 (MyVisitorActivity): visitortypelist, the tabs of the visitor page. */
    static JsonObject visitorTypes(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject reply = Request.ok();
        reply.add("visitortypelist", Store.array(r.store.rows("visitorTypes")));
        return reply;
    }

    /**
     * tool-13 (VisitorFragment, {userid, type, pagenum}): visitlist, the user's visits of that type
     * (latest first, paged); type "1" (the card) also answers visitorlist with the card's title and
     * visitor count, other types the share / visit counts.
     */
    static JsonObject visitorList(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String type = r.str("type");
        List<JsonObject> visits = visits(r, type, null);
        JsonObject reply = Request.ok();
        if ("1".equals(type)) {
            JsonObject card = new JsonObject();
            card.addProperty("type", "1");
            card.addProperty("title", Store.text(r.store.userById(r.userId()), "username") + "的名片");
            card.addProperty("picture", Store.text(r.store.userById(r.userId()), "headurl"));
            java.util.Set<String> people = new java.util.HashSet<>();
            visits.forEach(v -> people.add(Store.text(v, "visitorid")));
            card.addProperty("personnum", String.valueOf(people.size()));
            JsonArray cards = new JsonArray();
            cards.add(card);
            reply.add("visitorlist", cards);
        } else {
            String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
            List<JsonObject> all = visits(r, null, null);
            long todayGet = all.stream().filter(v -> Store.text(v, "visittime").startsWith(today)).count();
            reply.addProperty("allGet", String.valueOf(all.size()));
            reply.addProperty("todayGet", String.valueOf(todayGet));
            reply.addProperty("allShare", String.valueOf(r.store.rows("newsShares", "userid", r.userId()).size()
                    + r.store.rows("cardShares", "userid", r.userId()).size()));
            reply.addProperty("todayShare", "0");
        }
        JsonArray list = new JsonArray();
        for (JsonObject v : Store.page(visits, r.num("pagenum", 0))) {
            list.add(v);
        }
        reply.add("visitlist", list);
        return reply;
    }

    /**
     * tool-15 (MyVisitorDetailActivity, {userid, type, courseid}): the visits of one item as the
     * detail list draws them (the app pages locally): the item's row (its type, coursetitle), then
     * per visitor, latest first, a visitor row (type "3": nickname, headurl) and that visitor's
     * visits (type "4": visittime, visittitle).
     */
    static JsonObject visitorDetail(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> visits = visits(r, r.str("type"), r.str("courseid"));
        JsonArray list = new JsonArray();
        if (!visits.isEmpty()) {
            JsonObject item = new JsonObject();
            item.addProperty("type", r.str("type"));
            item.addProperty("courseid", r.str("courseid"));
            item.addProperty("coursetitle", Store.text(visits.get(0), "coursetitle"));
            list.add(item);
        }
        java.util.LinkedHashMap<String, List<JsonObject>> byVisitor = new java.util.LinkedHashMap<>();
        for (JsonObject v : visits) {
            byVisitor.computeIfAbsent(Store.text(v, "visitorid"), k -> new ArrayList<>()).add(v);
        }
        for (List<JsonObject> mine : byVisitor.values()) {
            JsonObject who = new JsonObject();
            who.addProperty("type", "3");
            who.addProperty("nickname", Store.text(mine.get(0), "nickname"));
            who.addProperty("headurl", Store.text(mine.get(0), "headurl"));
            list.add(who);
            for (JsonObject v : mine) {
                JsonObject record = new JsonObject();
                record.addProperty("type", "4");
                record.addProperty("visittime", Store.text(v, "visittime"));
                record.addProperty("visittitle", Store.text(v, "visittitle"));
                list.add(record);
            }
        }
        JsonObject reply = Request.ok();
        reply.add("visitlist", list);
        return reply;
    }

    /** The caller's "visits" rows (ownerid), of a type and item when given, latest first. */
    private static List<JsonObject> visits(Request r, String type, String courseId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject v : r.store.rows("visits", "ownerid", r.userId())) {
            if ((type == null || type.equals(Store.text(v, "type"))) && (courseId == null || courseId.equals(Store.text(v, "courseid")))) {
                rows.add(v);
            }
        }
        rows.sort(Comparator.comparing((JsonObject v) -> Store.text(v, "visittime")).reversed());
        return rows;
    }

    /* ===== article detail ===== */

    /** Reads31Info: informodel, share fields, commentlist (tops, latest first, with replies), hotlist. */
    static JsonObject newsDetail(Request r) {
        String id = r.str("inforid");
        JsonObject n = r.store.find("news", "inforid", id);
        if (n == null) {
            return Request.fail("1", "该资讯不存在或已下架");
        }
        JsonObject read = new JsonObject();
        read.addProperty("readnum", String.valueOf(Store.toLong(n, "readnum") + 1));
        r.store.update("news", "inforid", id, read);
        n = r.store.find("news", "inforid", id);
        JsonObject reply = Request.ok();
        reply.add("informodel", model(r, n));
        reply.addProperty("shareurl", Store.text(n, "inforurl"));
        reply.addProperty("sharetitle", Store.text(n, "infortitle"));
        reply.addProperty("sharepic", Store.text(n, "titlepic"));
        reply.addProperty("sharedesc", Store.text(n, "infordesc"));
        List<JsonObject> all = r.store.rows("newsComments", "inforid", id);
        JsonArray comments = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i);
            if (!Store.text(c, "parentid").isEmpty()) {
                continue;
            }
            String cid = Store.text(c, "commentid");
            c.addProperty("zannum", String.valueOf(r.store.rows("newsCommentLikes", "commentid", cid).size()));
            c.addProperty("iszan", yn(hasRow(r, "newsCommentLikes", "commentid", cid, r.userId())));
            JsonArray replies = new JsonArray();
            for (JsonObject reply2 : all) {
                if (cid.equals(Store.text(reply2, "parentid"))) {
                    reply2.addProperty("comreid", Store.text(reply2, "commentid"));
                    reply2.addProperty("commentid", cid);
                    replies.add(reply2);
                }
            }
            c.add("currentcomments", replies);
            comments.add(c);
        }
        reply.add("commentlist", comments);
        JsonArray hot = new JsonArray();
        for (JsonObject other : r.store.rows("news")) {
            if (!id.equals(Store.text(other, "inforid")) && Store.text(other, "typeid").equals(Store.text(n, "typeid"))) {
                hot.add(model(r, other));
            }
        }
        reply.add("hotlist", hot);
        return reply;
    }

    /** READ-03: iszan "Y" likes the article, "N" takes the like back. */
    static JsonObject likeNews(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String id = r.str("inforid");
        String userId = r.userId();
        boolean liked = hasRow(r, "newsLikes", "inforid", id, userId);
        if ("N".equals(r.str("iszan"))) {
            removeRow(r, "newsLikes", "inforid", id, userId);
        } else if (!liked) {
            JsonObject like = new JsonObject();
            like.addProperty("inforid", id);
            like.addProperty("userid", userId);
            r.store.insert("newsLikes", like);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("zannum", String.valueOf(r.store.rows("newsLikes", "inforid", id).size()));
        return reply;
    }

    /** READS-05: option "0" collects inforid; "1" removes inforid or every id of inforlists. */
    static JsonObject collectNews(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String userId = r.userId();
        List<String> ids = new ArrayList<>();
        if (r.has("inforid") && !r.str("inforid").isEmpty()) {
            ids.add(r.str("inforid"));
        }
        if (r.option.has("inforlists") && r.option.get("inforlists").isJsonArray()) {
            for (JsonElement e : r.option.getAsJsonArray("inforlists")) {
                ids.add(e.isJsonObject() ? Store.text(e.getAsJsonObject(), "inforid") : e.getAsString());
            }
        }
        if (ids.isEmpty()) {
            return Request.fail("1", "请选择资讯");
        }
        boolean collect = "0".equals(r.str("option"));
        for (String id : ids) {
            if (collect && r.store.find("news", "inforid", id) == null) {
                return Request.fail("1", "该资讯不存在或已下架");
            }
            boolean had = false;
            for (JsonObject c : r.store.rows("collects", "userid", userId)) {
                had |= "news".equals(Store.text(c, "kind")) && id.equals(Store.text(c, "targetid"));
            }
            if (collect && !had) {
                JsonObject c = new JsonObject();
                c.addProperty("userid", userId);
                c.addProperty("kind", "news");
                c.addProperty("targetid", id);
                c.addProperty("title", r.str("title"));
                c.addProperty("titlepic", r.str("titlepic"));
                c.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date()));
                r.store.insert("collects", c);
            } else if (!collect && had) {
                List<JsonObject> keep = r.store.rows("collects");
                r.store.delete("collects", "userid", userId);
                for (JsonObject c : keep) {
                    boolean mine = userId.equals(Store.text(c, "userid"));
                    boolean gone = "news".equals(Store.text(c, "kind")) && id.equals(Store.text(c, "targetid"));
                    if (mine && !gone) {
                        r.store.insert("collects", c);
                    }
                }
            }
        }
        return Request.ok();
    }

    /** READS-08: a comment on the article, or (commentid set) a reply to a top comment. */
    static JsonObject comment(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String text = r.str("comment").trim();
        if (text.isEmpty()) {
            return Request.fail("1", "评论内容不能为空");
        }
        String id = r.str("inforid");
        if (r.store.find("news", "inforid", id) == null) {
            return Request.fail("1", "该资讯不存在或已下架");
        }
        String parent = r.str("commentid");
        if (!parent.isEmpty() && r.store.find("newsComments", "commentid", parent) == null) {
            return Request.fail("1", "该评论已删除");
        }
        JsonObject user = r.store.userById(r.userId());
        JsonObject c = new JsonObject();
        c.addProperty("commentid", r.store.newId("nc"));
        c.addProperty("inforid", id);
        c.addProperty("userid", r.userId());
        c.addProperty("username", Store.text(user, "username"));
        c.addProperty("headurl", Store.text(user, "headurl"));
        c.addProperty("comment", text);
        c.addProperty("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).format(new java.util.Date()));
        c.addProperty("reuserid", r.str("reuserid"));
        c.addProperty("reusername", r.str("reusername"));
        c.addProperty("parentid", parent);
        r.store.insert("newsComments", c);
        JsonObject reply = Request.ok();
        reply.addProperty("commentid", Store.text(c, "commentid"));
        return reply;
    }

    /**
     * READS-02-2 {userid, inforid, commentid} (CommentDetailActivity): the comment (Commentlist) with
     * its replies (currentcomments: rows whose parentid is the comment), zannum / iszan from newsCommentLikes.
     */
    static JsonObject commentDetail(Request r) {
        String cid = r.str("commentid");
        JsonObject c = r.store.find("newsComments", "commentid", cid);
        if (c == null || !Store.text(c, "parentid").isEmpty()) {
            return Request.fail("1", "该评论已删除");
        }
        JsonObject reply = Request.ok();
        for (String f : new String[] {"commentid", "userid", "username", "comment", "createtime"}) {
            reply.addProperty(f, Store.text(c, f));
        }
        reply.addProperty("headpic", Store.text(c, "headurl"));
        JsonObject author = r.store.userById(Store.text(c, "userid"));
        reply.addProperty("compname", author == null ? "" : Store.text(author, "compname"));
        List<JsonObject> likes = r.store.rows("newsCommentLikes", "commentid", cid);
        boolean liked = false;
        for (JsonObject l : likes) {
            liked |= r.userId().equals(Store.text(l, "userid"));
        }
        reply.addProperty("zannum", String.valueOf(likes.size()));
        reply.addProperty("iszan", liked ? "Y" : "N");
        JsonArray replies = new JsonArray();
        for (JsonObject re : r.store.rows("newsComments", "parentid", cid)) {
            re.addProperty("comreid", Store.text(re, "commentid"));
            re.addProperty("commentid", cid);
            replies.add(re);
        }
        reply.add("currentcomments", replies);
        return reply;
    }

    /** READS-07: likes a comment (option "0"), or takes the like back. */
    static JsonObject likeComment(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String cid = r.str("commentid");
        if (r.store.find("newsComments", "commentid", cid) == null) {
            return Request.fail("1", "该评论已删除");
        }
        removeRow(r, "newsCommentLikes", "commentid", cid, r.userId());
        if ("0".equals(r.str("option"))) {
            JsonObject like = new JsonObject();
            like.addProperty("commentid", cid);
            like.addProperty("userid", r.userId());
            r.store.insert("newsCommentLikes", like);
        }
        return Request.ok();
    }

    /** READS-09: a report of a comment. */
    static JsonObject report(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject report = new JsonObject();
        report.addProperty("userid", r.userId());
        report.addProperty("commentid", r.str("commentid"));
        report.addProperty("comment", r.str("comment"));
        r.store.insert("newsReports", report);
        return Request.ok();
    }

    /** READS-10: deletes the caller's own comment (commentid, with its replies) or reply (comreid). */
    static JsonObject deleteComment(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String id = r.str("comreid").isEmpty() ? r.str("commentid") : r.str("comreid");
        JsonObject c = r.store.find("newsComments", "commentid", id);
        if (c == null) {
            return Request.fail("1", "该评论已删除");
        }
        if (!r.userId().equals(Store.text(c, "userid"))) {
            return Request.fail("1", "只能删除自己的评论");
        }
        r.store.delete("newsComments", "commentid", id);
        r.store.delete("newsComments", "parentid", id);
        return Request.ok();
    }

    /** STYLE-81: records that the user shared the article. */
    static JsonObject shareRecord(Request r) {
        JsonObject share = new JsonObject();
        share.addProperty("userid", r.userId());
        share.addProperty("inforid", r.str("inforid"));
        r.store.insert("newsShares", share);
        return Request.ok();
    }

    /** tool-11 (Tool03Info): visitorlist with the user's visitors in userlist. */
    static JsonObject visitors(Request r) {
        JsonObject reply = Request.ok();
        JsonArray list = new JsonArray();
        JsonObject day = new JsonObject();
        JsonArray users = new JsonArray();
        for (JsonObject v : r.store.rows("visitors", "ownerid", r.userId())) {
            users.add(v);
        }
        day.add("userlist", users);
        list.add(day);
        reply.add("visitorlist", list);
        return reply;
    }

    /* ===== business card ===== */

    /**
     * reads-27: the card of personid (the caller's own when empty) as cardmodel (CardModel: name,
     * head and mobile from the user, introduce / wechat / bgpic from the "cards" row), with the
     * share fields of the card page.
     */
    static JsonObject card(Request r) {
        String personId = r.str("personid").isEmpty() ? r.userId() : r.str("personid");
        JsonObject user = r.store.userById(personId);
        if (user == null) {
            return Request.fail("1", "名片不存在");
        }
        JsonObject row = r.store.find("cards", "userid", personId);
        JsonObject m = new JsonObject();
        m.addProperty("userid", personId);
        m.addProperty("username", Store.text(user, "username"));
        m.addProperty("headurl", Store.text(user, "headurl"));
        m.addProperty("mobile", Store.text(user, "mobile"));
        for (String f : new String[]{"introduce", "wechatno", "wechaturl", "bgpic"}) {
            m.addProperty(f, Store.text(row, f));
        }
        JsonObject reply = Request.ok();
        reply.add("cardmodel", m);
        reply.addProperty("shareurl", "{host}/iweb/card/" + personId);
        reply.addProperty("sharetitle", Store.text(user, "username") + "的名片");
        reply.addProperty("sharedesc", Store.text(row, "introduce"));
        reply.addProperty("sharepic", Store.text(user, "headurl"));
        return reply;
    }

    /** reads-28: saves the caller's card (name, head, introduce up to 300 characters, WeChat QR when one was uploaded). */
    static JsonObject saveCard(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String name = r.str("username").trim();
        if (name.isEmpty()) {
            return Request.fail("1", "请填写姓名");
        }
        String intro = r.str("introduce");
        if (intro.codePointCount(0, intro.length()) > 300) {
            return Request.fail("1", "个人简介最多300字");
        }
        JsonObject userFields = new JsonObject();
        userFields.addProperty("username", name);
        if (!r.str("headurl").isEmpty()) {
            userFields.addProperty("headurl", r.str("headurl"));
        }
        r.store.update("users", "userid", r.userId(), userFields);
        JsonObject card = new JsonObject();
        card.addProperty("introduce", intro);
        card.addProperty("wechatno", r.str("wechatno"));
        if (!r.str("wechaturl").isEmpty()) {
            card.addProperty("wechaturl", r.str("wechaturl"));
        }
        saveCardRow(r, card);
        return Request.ok();
    }

    /** reads-29: bglist, the pictures a card background can be chosen from. */
    static JsonObject cardBackgrounds(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject bg : r.store.rows("cardBackgrounds")) {
            list.add(Store.text(bg, "picurl"));
        }
        JsonObject reply = Request.ok();
        reply.add("bglist", list);
        return reply;
    }

    /** reads-30: the caller's card background, one of the offered pictures. */
    static JsonObject saveCardBackground(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.find("cardBackgrounds", "picurl", r.str("bgpic")) == null) {
            return Request.fail("1", "背景图不存在");
        }
        JsonObject card = new JsonObject();
        card.addProperty("bgpic", r.str("bgpic"));
        saveCardRow(r, card);
        return Request.ok();
    }

    /** CRD-07: records the channel the card was shared to. */
    static JsonObject cardShareRecord(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject share = new JsonObject();
        share.addProperty("userid", r.userId());
        share.addProperty("sharechannel", r.str("sharechannel"));
        share.addProperty("sharetime", r.str("sharetime"));
        r.store.insert("cardShares", share);
        return Request.ok();
    }

    private static void saveCardRow(Request r, JsonObject fields) {
        if (r.store.update("cards", "userid", r.userId(), fields) == 0) {
            JsonObject row = fields.deepCopy();
            row.addProperty("userid", r.userId());
            r.store.insert("cards", row);
        }
    }

    /** CRD-09 (ChoiceBgAcitvity): templist (TempBean: tempid, tempurl, stempurl), isuse "Y" on the user's current one. */
    static JsonObject cardTemplates(Request r) {
        String current = Store.text(r.store.find("cards", "userid", r.userId()), "tempid");
        JsonArray list = new JsonArray();
        for (JsonObject t : r.store.rows("cardTemplates")) {
            JsonObject m = t.deepCopy();
            m.addProperty("isuse", yn(Store.text(t, "tempid").equals(current)));
            list.add(m);
        }
        JsonObject reply = Request.ok();
        reply.add("templist", list);
        return reply;
    }

    /** CRD-08 ({userid, tempid}): the card template the user picked. */
    static JsonObject chooseCardTemplate(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.find("cardTemplates", "tempid", r.str("tempid")) == null) {
            return Request.fail("1", "模板不存在");
        }
        JsonObject card = new JsonObject();
        card.addProperty("tempid", r.str("tempid"));
        saveCardRow(r, card);
        return Request.ok();
    }

    /* ===== greeting cards ===== */

    /** CST-06-1: piclist (CardBean: id, name, content, picurl) of a type ("1" festival, "2" birthday, "3" solar term), of one name when it is given. */
    static JsonObject greetingCards(Request r) {
        String type = r.str("type");
        if (type.isEmpty()) {
            return Request.fail("1", "缺少贺卡类型");
        }
        String name = r.str("name");
        JsonArray cards = new JsonArray();
        for (JsonObject c : r.store.rows("greetingCards", "type", type)) {
            if (name.isEmpty() || name.equals(Store.text(c, "name"))) {
                cards.add(c);
            }
        }
        JsonObject reply = Request.ok();
        reply.add("piclist", cards);
        return reply;
    }

    /** CST-06-2: the user sends a card with their wish text ("greetingSends"). */
    static JsonObject sendGreetingCard(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.find("greetingCards", "id", r.str("cardid")) == null) {
            return Request.fail("1", "贺卡不存在");
        }
        if (r.str("content").trim().isEmpty()) {
            return Request.fail("1", "请填写祝福语");
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("sendid", r.store.newId("gs"));
        for (String f : new String[]{"userid", "cardid", "type", "name", "content", "custid"}) {
            sent.addProperty(f, r.str(f));
        }
        sent.addProperty("time", String.valueOf(System.currentTimeMillis()));
        r.store.insert("greetingSends", sent);
        return Request.ok();
    }

    /** CST-06-3: the sent card becomes a follow-up of the user's customer ("followups"). */
    static JsonObject recordGreetingCard(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject cust = r.store.find("customers", "custid", r.str("custid"));
        if (cust == null || !r.userId().equals(Store.text(cust, "userid"))) {
            return Request.fail("1", "客户不存在");
        }
        JsonObject follow = new JsonObject();
        follow.addProperty("itemid", r.store.newId("f"));
        follow.addProperty("userid", r.userId());
        follow.addProperty("custid", r.str("custid"));
        follow.addProperty("content", "发送贺卡：" + r.str("name"));
        follow.addProperty("location", "");
        follow.addProperty("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).format(new java.util.Date()));
        follow.addProperty("isremind", "N");
        follow.add("piclist", new JsonArray());
        follow.add("audiolist", new JsonArray());
        r.store.insert("followups", follow);
        return Request.ok();
    }

    /* ===== messages ===== */

    /**
     * sys-04: msglist (MessageAllBean.MsgList) of the user's messages of msgtype "1" (activities)
     * or "2" (notices; a "messages" row without kind is a notice), latest first, paged.
     */
    static JsonObject messages(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String kind = r.str("msgtype");
        if (!"1".equals(kind) && !"2".equals(kind)) {
            return Request.fail("1", "消息类型错误");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : r.store.rows("messages", "userid", r.userId())) {
            String k = Store.text(m, "kind").isEmpty() ? "2" : Store.text(m, "kind");
            if (kind.equals(k)) {
                rows.add(m);
            }
        }
        rows.sort(Comparator.comparing((JsonObject m) -> Store.text(m, "time")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject m : Store.page(rows, r.num("pagenum", 0))) {
            JsonObject msg = new JsonObject();
            msg.addProperty("msgid", Store.text(m, "msgid"));
            msg.addProperty("msgtitle", Store.text(m, "title"));
            msg.addProperty("content", Store.text(m, "content"));
            msg.addProperty("desurl", Store.text(m, "desurl"));
            msg.addProperty("activepic", Store.text(m, "activepic"));
            msg.addProperty("ishot", Store.text(m, "ishot"));
            msg.addProperty("sendtime", Store.text(m, "time"));
            msg.addProperty("isread", yn("Y".equals(Store.text(m, "read"))));
            list.add(msg);
        }
        JsonObject reply = Request.ok();
        reply.add("msglist", list);
        return reply;
    }

    /** qar-30's type of a notice list (MessageListActivity: its list type less 2) and the kind of its notices. */
    private static final java.util.Map<String, String> NOTICE_KINDS = java.util.Map.of("1", "ansn", "3", "zann", "4", "attenn", "6", "shangn");

    /**
     * qar-30 for the message lists: type "7" (activities) or "8" (notices) marks msgid read, or
     * every message of that kind with isall "Y"; types "1", "3", "4", "6" mark the notices
     * ("followNotices") of 评论和回答, 赞, 关注, 赞赏, and "5" the received invitations
     * ("qaInvites"), by informid or all of them.
     */
    static JsonObject markRead(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String type = r.str("type");
        String noticeKind = NOTICE_KINDS.get(type);
        if (noticeKind != null || "5".equals(type)) {
            String table = noticeKind != null ? "followNotices" : "qaInvites";
            boolean everyOne = "Y".equalsIgnoreCase(r.str("isall"));
            JsonObject seen = new JsonObject();
            seen.addProperty("isread", "Y");
            int marked = 0;
            for (JsonObject n : r.store.rows(table, noticeKind != null ? "userid" : "personid", r.userId())) {
                if ((noticeKind == null || noticeKind.equals(Store.text(n, "kind")))
                        && (everyOne || r.str("informid").equals(Store.text(n, "informid")))) {
                    marked += r.store.update(table, "informid", Store.text(n, "informid"), seen);
                }
            }
            return everyOne || marked > 0 ? Request.ok() : Request.fail("1", "消息不存在");
        }
        if (!"7".equals(type) && !"8".equals(type)) {
            return Request.fail("1", "消息类型错误");
        }
        String kind = "7".equals(type) ? "1" : "2";
        boolean all = "Y".equalsIgnoreCase(r.str("isall"));
        JsonObject read = new JsonObject();
        read.addProperty("read", "Y");
        int n = 0;
        for (JsonObject m : r.store.rows("messages", "userid", r.userId())) {
            String k = Store.text(m, "kind").isEmpty() ? "2" : Store.text(m, "kind");
            if (kind.equals(k) && (all || r.str("msgid").equals(Store.text(m, "msgid")))) {
                n += r.store.update("messages", "msgid", Store.text(m, "msgid"), read);
            }
        }
        if (!all && n == 0) {
            return Request.fail("1", "消息不存在");
        }
        return Request.ok();
    }

    /**
     * STYLE-44 (MessageRemindActivity, every kind) and MSGS-01 (SystemMsgFragment, msgtype "1" or
     * "2"): msglist of the user's messages oldest first (the screens show them newest first), with
     * the unread marks of the two kinds.
     */
    static JsonObject messageList(Request r, String kind) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> rows = new ArrayList<>();
        boolean activeUnread = false;
        boolean sysUnread = false;
        for (JsonObject m : r.store.rows("messages", "userid", r.userId())) {
            String k = Store.text(m, "kind").isEmpty() ? "2" : Store.text(m, "kind");
            boolean unread = !"Y".equals(Store.text(m, "read"));
            activeUnread |= unread && "1".equals(k);
            sysUnread |= unread && "2".equals(k);
            if (kind == null || kind.equals(k)) {
                rows.add(m);
            }
        }
        rows.sort(Comparator.comparing((JsonObject m) -> Store.text(m, "time")));
        JsonArray list = new JsonArray();
        for (JsonObject m : rows) {
            JsonObject msg = new JsonObject();
            msg.addProperty("msgid", Store.text(m, "msgid"));
            msg.addProperty("msgtitle", Store.text(m, "title"));
            msg.addProperty("content", Store.text(m, "content"));
            msg.addProperty("desurl", Store.text(m, "desurl"));
            msg.addProperty("activepic", Store.text(m, "activepic"));
            msg.addProperty("sendtime", Store.text(m, "time"));
            msg.addProperty("isread", yn("Y".equals(Store.text(m, "read"))));
            list.add(msg);
        }
        JsonObject reply = Request.ok();
        reply.add("msglist", list);
        reply.addProperty("activemark", yn(activeUnread));
        reply.addProperty("sysmark", yn(sysUnread));
        reply.addProperty("commark", "N");
        return reply;
    }

    /** qar-43 (DynamicLeftFragment, {userid, pagenum}): attentionTrendsList, news of the people the user follows, latest first. */
    static JsonObject dynamics(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> rows = r.store.rows("dynamics", "userid", r.userId());
        rows.sort(Comparator.comparing((JsonObject d) -> Store.text(d, "createtime")).reversed());
        JsonObject reply = Request.ok();
        reply.add("attentionTrendsList", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /** qar-45 ({userid, ifAll Y | id}): marks the user's followed news read (ifread "1"). */
    static JsonObject markDynamicsRead(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        boolean all = "Y".equals(r.str("ifAll"));
        JsonObject read = new JsonObject();
        read.addProperty("ifread", "1");
        int n = 0;
        for (JsonObject d : r.store.rows("dynamics", "userid", r.userId())) {
            if (all || r.str("id").equals(Store.text(d, "id"))) {
                n += r.store.update("dynamics", "id", Store.text(d, "id"), read);
            }
        }
        if (!all && n == 0) {
            return Request.fail("1", "消息不存在");
        }
        return Request.ok();
    }

    /** qar-27 ({userid, pagenum, memotype: the list's kind ansn / zann / attenn / shangn}): noticeList, the user's notices of that kind ("followNotices", recorded by CommunityHandlers.notice), latest first. */
    static JsonObject followNotices(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : r.store.rows("followNotices", "userid", r.userId())) {
            if (r.str("memotype").isEmpty() || r.str("memotype").equals(Store.text(n, "kind"))) {
                rows.add(n);
            }
        }
        rows.sort(Comparator.comparing((JsonObject n) -> Store.text(n, "createtime")).reversed());
        JsonObject reply = Request.ok();
        reply.add("noticeList", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /* ===== helpers ===== */

    static boolean hasRow(Request r, String table, String field, String value, String userId) {
        for (JsonObject row : r.store.rows(table, field, value)) {
            if (userId.equals(Store.text(row, "userid"))) {
                return true;
            }
        }
        return false;
    }

    /** Removes the user's rows of a table whose field equals value. */
    static void removeRow(Request r, String table, String field, String value, String userId) {
        List<JsonObject> rows = r.store.rows(table, field, value);
        r.store.delete(table, field, value);
        for (JsonObject row : rows) {
            if (!userId.equals(Store.text(row, "userid"))) {
                r.store.insert(table, row);
            }
        }
    }

    static String yn(boolean b) {
        return b ? "Y" : "N";
    }
}
