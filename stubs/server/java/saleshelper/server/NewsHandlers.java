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
 */
final class NewsHandlers {
    static final int PAGE_SIZE = HomeHandlers.PAGE_SIZE;

    private NewsHandlers() {
    }

    static void register() {
        SalesServer.register("reads-24", NewsHandlers::newsHome);
        SalesServer.register("reads-25", NewsHandlers::newsList);
        SalesServer.register("reads-31", NewsHandlers::newsDetail);
        SalesServer.register("READ-03", NewsHandlers::likeNews);
        SalesServer.register("READS-05", NewsHandlers::collectNews);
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
    }

    /* ===== news home and lists ===== */

    /** Live07Info: bannerlist (Advlist) and typelist (NewsTag). */
    static JsonObject newsHome(Request r) {
        JsonObject reply = Request.ok();
        reply.add("bannerlist", StartHandlers.array(r.store.rows("newsBanners")));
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
            order = order.thenComparing(n -> -num(Store.text(n, "readnum")));
        } else {
            order = order.thenComparing(n -> -num(Store.text(n, "createtime")));
        }
        rows.sort(order);
        JsonArray list = new JsonArray();
        for (JsonObject n : HomeHandlers.page(rows, r.num("pagenum", 0))) {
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
        boolean bought = Store.text(n, "nowprice").isEmpty()
                || (!userId.isEmpty() && hasRow(r, "newsPurchases", "inforid", id, userId));
        m.addProperty("isbuy", yn(bought));
        return m;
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
        read.addProperty("readnum", String.valueOf(num(Store.text(n, "readnum")) + 1));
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
        JsonObject refused = refuse(r);
        if (refused != null) {
            return refused;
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
        JsonObject refused = refuse(r);
        if (refused != null) {
            return refused;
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
                c.addProperty("time", String.valueOf(System.currentTimeMillis()));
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
        JsonObject refused = refuse(r);
        if (refused != null) {
            return refused;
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
        c.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        c.addProperty("reuserid", r.str("reuserid"));
        c.addProperty("reusername", r.str("reusername"));
        c.addProperty("parentid", parent);
        r.store.insert("newsComments", c);
        JsonObject reply = Request.ok();
        reply.addProperty("commentid", Store.text(c, "commentid"));
        return reply;
    }

    /** READS-07: likes a comment (option "0"), or takes the like back. */
    static JsonObject likeComment(Request r) {
        JsonObject refused = refuse(r);
        if (refused != null) {
            return refused;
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
        JsonObject refused = refuse(r);
        if (refused != null) {
            return refused;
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
        JsonObject refused = refuse(r);
        if (refused != null) {
            return refused;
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
        JsonObject refused = refuse(r);
        if (refused != null) {
            return refused;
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
        JsonObject refused = refuse(r);
        if (refused != null) {
            return refused;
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
        JsonObject refused = refuse(r);
        if (refused != null) {
            return refused;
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
        JsonObject refused = refuse(r);
        if (refused != null) {
            return refused;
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
        JsonObject refused = refuse(r);
        if (refused != null) {
            return refused;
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
        JsonObject refused = refuse(r);
        if (refused != null) {
            return refused;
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
        for (JsonObject m : HomeHandlers.page(rows, r.num("pagenum", 0))) {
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

    /**
     * qar-30 for the message lists: type "7" (activities) or "8" (notices) marks msgid read, or
     * every message of that kind with isall "Y". Other types belong to the community notices.
     */
    static JsonObject markRead(Request r) {
        JsonObject refused = refuse(r);
        if (refused != null) {
            return refused;
        }
        String type = r.str("type");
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

    /* ===== helpers ===== */

    /** Refusal of an action by a caller who is not a known user, or null. */
    static JsonObject refuse(Request r) {
        return r.store.userById(r.userId()) == null ? Request.fail("1", "请先登录") : null;
    }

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

    static long num(String s) {
        try {
            return s.isEmpty() ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
