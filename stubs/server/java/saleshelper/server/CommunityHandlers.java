// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The community (Q&A) and the knowledge circles.
 * <p>
 * Q&A: the tags (qar-38 to pick for a question, qar-41 to follow as home tabs), the user's coins (qar-sys01), asking (qa-03: title of 5+ characters, at
 * least one tag, an optional reward in coins that the asker must have and that is taken from
 * them), the feeds of the community home tabs (qar-07 recommend / newest, qar-31 one tag, qar-05
 * followed questions, qar-10 open rewards), the question detail with its answers (qa-04, pages by
 * qa-04-1), following a question (qa-05), answering or editing one's answer (qa-09: 5+
 * characters), the answer detail (qar-26), its comments (qar-08), liking an answer (qa-06) or a
 * comment (qar-12), commenting (qar-13) and replying (qar-14), collecting an answer (qa-07).
 * Tipping an answer with coins (qar-23: not one's own answer, once per answer, the coins go from
 * the giver to the answerer), the tips a user received (qar-18) or gave (qar-19), a user's answers
 * page (qa-13: the user and the tags of the answered questions; qa-13-1: a page of the answers,
 * "全部" or one tag), the community notice switches (qar-35: msgtype 0 new messages, 1 tips, 2
 * invites; isreceive Y/N, table qaNoticeSettings), a user's (personid) followed questions (qa-12),
 * asked questions (qa-14: anonymous ones only to the asker) and collected answers (qa-15), and the
 * user's community page (qa-11: the counts of all these, the likes, collections and follows, from
 * the viewer userid; follows of users are MeHandlers' qaFollows rows {userid, careuserid}), the
 * product circle (questions about one product, qar-15 prodkey, or about the products of one
 * company, qar-16 compkey, as the question's qprodlist names them). Inviting users to answer a
 * question (qar-06 the users one may invite and those one invited, qar-36 the invite: at most
 * INVITES_PER_DAY a day, never oneself, each user once per question; table qaInvites) and the
 * invites a user received (qar-29). Reporting an answer (qa-sys01 the categories, qa-10 the report, table qaReports).
 * The experts (qar-34, MoreDakaActivity, QAR34Info; their first page also as the recommend feed's
 * personlist, whose "查看全部" opens MoreDakaActivity): the users who answered questions or are
 * authenticated (auditstatus "1"), most answers first, PAGE_SIZE a page by pagenum, with whether
 * the caller follows them (MeHandlers' qaFollows; qar-17 follows).
 * Tables: qaTags, questions, answers, qaComments, qaReplies, qaAttentions, qaZans, qaCommentZans,
 * qaCollects, qaCoins, qaTips. Times are epoch milliseconds as text, as the app formats them.
 * <p>
 * Knowledge circles: the circles and their members (circles, circleMembers, circleNotices), the
 * questions asked in a circle (circleQuestions): a circle's question lists or, without a circle,
 * the user's own questions (circle-05), the question counts (circle-10), the circle info
 * (circle-07), joining (circle-03), asking in a circle (circle-01, members only; circle-11 records
 * the chat message it went out as), a question's detail (knowledge-02), the members (circle-08
 * pages of "count", circle-09 the number and the caller's role), the notice (circle-15: owner and
 * lecturers only), the chat messages sent to a circle (news-01, table circleMessages) and the
 * search of circle questions and answers (circle-06: type "02" one circle, "01" the user's circles).
 * The lecturers' Q&A circles (circle-16: type "01" still answering, "02" ended; a page by pagenum).
 * Circle roles are the app's: "1" owner, "2" lecturer, "3" member.
 */
final class CommunityHandlers {
    static final int PAGE_SIZE = 10;
    /** A reward question stays open this long after it is asked. */
    static final long REWARD_OPEN_MS = 7L * 24 * 3600 * 1000;
    /** How many users one may invite to answer in a day. */
    static final int INVITES_PER_DAY = 5;

    private CommunityHandlers() {
    }

    static void register() {
        SalesServer.register("qar-38", CommunityHandlers::tags);
        SalesServer.register("qar-41", CommunityHandlers::tags);
        SalesServer.register("qar-sys01", CommunityHandlers::coins);
        SalesServer.register("qa-03", CommunityHandlers::ask);
        SalesServer.register("qar-07", CommunityHandlers::feed);
        SalesServer.register("qar-31", CommunityHandlers::tagFeed);
        SalesServer.register("qar-05", CommunityHandlers::followedFeed);
        SalesServer.register("qar-10", CommunityHandlers::rewardFeed);
        SalesServer.register("qa-04", CommunityHandlers::questionDetail);
        SalesServer.register("qa-04-1", CommunityHandlers::answerPage);
        SalesServer.register("qa-05", CommunityHandlers::followQuestion);
        SalesServer.register("qa-09", CommunityHandlers::answer);
        SalesServer.register("qar-26", CommunityHandlers::answerDetail);
        SalesServer.register("qar-08", CommunityHandlers::comments);
        SalesServer.register("qa-06", CommunityHandlers::likeAnswer);
        SalesServer.register("qar-12", CommunityHandlers::likeComment);
        SalesServer.register("qar-13", CommunityHandlers::comment);
        SalesServer.register("qar-14", CommunityHandlers::reply);
        SalesServer.register("qa-07", CommunityHandlers::collectAnswer);
        SalesServer.register("qar-23", CommunityHandlers::tip);
        SalesServer.register("qar-18", r -> tipList(r, true));
        SalesServer.register("qar-19", r -> tipList(r, false));
        SalesServer.register("qar-35", CommunityHandlers::noticeSetting);
        SalesServer.register("qa-11", CommunityHandlers::userCenter);
        SalesServer.register("qar-15", r -> productCircle(r, "prodkey"));
        SalesServer.register("qar-16", r -> productCircle(r, "compkey"));
        SalesServer.register("qa-12", r -> personQuestions(r, true));
        SalesServer.register("qa-14", r -> personQuestions(r, false));
        SalesServer.register("qa-15", CommunityHandlers::personCollects);
        SalesServer.register("qa-13", CommunityHandlers::myAnswersHead);
        SalesServer.register("qa-13-1", CommunityHandlers::myAnswersPage);
        SalesServer.register("qar-06", CommunityHandlers::inviteCandidates);
        SalesServer.register("qar-36", CommunityHandlers::invite);
        SalesServer.register("qar-29", CommunityHandlers::invitesReceived);
        SalesServer.register("qa-sys01", CommunityHandlers::reportTypes);
        SalesServer.register("qa-10", CommunityHandlers::reportAnswer);
        SalesServer.register("qar-34", CommunityHandlers::experts);
        SalesServer.register("qar-11", CommunityHandlers::acceptAnswer);
        SalesServer.register("qar-42", CommunityHandlers::deleteAnswer);
        SalesServer.register("qar-09", CommunityHandlers::commentDetail);
        SalesServer.register("qar-33", CommunityHandlers::deleteComment);
        SalesServer.register("qar-32", CommunityHandlers::reportComment);
        SalesServer.register("qar-25", CommunityHandlers::answerTips);
        SalesServer.register("qa-22", CommunityHandlers::shareAnswer);
        SalesServer.register("reads-20", CommunityHandlers::submitArticle);
        SalesServer.register("reads-22", CommunityHandlers::authorArticles);
        SalesServer.register("guest-08", CommunityHandlers::personVideos);

        SalesServer.register("circle-05", CommunityHandlers::myCircleQuestions);
        SalesServer.register("circle-10", CommunityHandlers::circleQuestionCounts);
        SalesServer.register("circle-07", CommunityHandlers::circleInfo);
        SalesServer.register("circle-03", CommunityHandlers::joinCircle);
        SalesServer.register("circle-01", CommunityHandlers::circleAsk);
        SalesServer.register("circle-11", CommunityHandlers::circleAskSent);
        SalesServer.register("knowledge-02", CommunityHandlers::circleQuestionDetail);
        SalesServer.register("circle-08", CommunityHandlers::circleMembers);
        SalesServer.register("circle-09", CommunityHandlers::circleMemberSummary);
        SalesServer.register("circle-15", CommunityHandlers::circleNotice);
        SalesServer.register("news-01", CommunityHandlers::circleMessage);
        SalesServer.register("circle-06", CommunityHandlers::circleSearch);
        SalesServer.register("circle-16", CommunityHandlers::lecturerCircles);
        SalesServer.register("circle-04", CommunityHandlers::deleteCircleMembers);
        SalesServer.register("knowledge-04", CommunityHandlers::collectCircleQuestion);
        SalesServer.register("knowledge-05", CommunityHandlers::uncollectCircleQuestions);
        SalesServer.register("knowledge-06", CommunityHandlers::collectedCircleQuestions);
        SalesServer.register("knowledge-08", CommunityHandlers::circleQuestionAccess);
    }

    /* ===== Q&A: tags, coins, asking ===== */

    /** All tags (QaTagListInfo: tagpk, tagname, tagcolor, isselect "N"). */
    static JsonObject tags(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject t : r.store.rows("qaTags")) {
            t.addProperty("isselect", "N");
            list.add(t);
        }
        JsonObject reply = Request.ok();
        reply.add("taglist", list);
        return reply;
    }

    /** The user's coins (points), which rewards are paid from. */
    static JsonObject coins(Request r) {
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject reply = Request.ok();
        reply.addProperty("points", String.valueOf(coinsOf(r.store, r.userId())));
        return reply;
    }

    /**
     * A new question: qtitle (5+ characters), qcontent, qisanonymous, taglist [{tagpk, tagname}]
     * (1 to 6 known tags), qpiclist, appendixlist, personlist (invited user ids), qshangpoint
     * (empty or a reward in coins the asker holds; it is taken from them).
     */
    static JsonObject ask(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String title = r.str("qtitle").trim();
        if (title.isEmpty()) {
            return Request.fail("1", "请输入问题");
        }
        if (title.length() < 5) {
            return Request.fail("1", "问题至少5个字");
        }
        JsonArray tags = new JsonArray();
        if (r.option.has("taglist") && r.option.get("taglist").isJsonArray()) {
            for (JsonElement e : r.option.getAsJsonArray("taglist")) {
                String pk = e.isJsonObject() ? Store.text(e.getAsJsonObject(), "tagpk") : "";
                JsonObject tag = r.store.find("qaTags", "tagpk", pk);
                if (tag == null) {
                    return Request.fail("1", "标签不存在");
                }
                tags.add(tag);
            }
        }
        if (tags.size() == 0) {
            return Request.fail("1", "您还没有选择标签");
        }
        if (tags.size() > 6) {
            return Request.fail("1", "最多选择6个标签");
        }
        int reward = 0;
        String point = r.str("qshangpoint").trim();
        if (!point.isEmpty()) {
            reward = Store.toInt(point);
            if (reward <= 0) {
                return Request.fail("1", "悬赏金币不正确");
            }
            int coins = coinsOf(r.store, userId);
            if (reward > coins) {
                return Request.fail("1", "金币不足");
            }
            setCoins(r.store, userId, coins - reward);
        }
        long now = System.currentTimeMillis();
        JsonObject q = new JsonObject();
        q.addProperty("qpk", r.store.newId("q"));
        q.addProperty("userid", userId);
        q.addProperty("qtitle", title);
        q.addProperty("qcontent", r.str("qcontent").trim());
        q.addProperty("isanonymous", "Y".equals(r.str("qisanonymous")) ? "Y" : "N");
        q.add("taglist", tags);
        q.add("qpiclist", Store.array(r.option, "qpiclist"));
        q.add("appendixlist", Store.array(r.option, "appendixlist"));
        q.add("personlist", Store.array(r.option, "personlist"));
        q.addProperty("qpoint", String.valueOf(reward));
        q.addProperty("createtime", String.valueOf(now));
        q.addProperty("endtime", reward > 0 ? String.valueOf(now + REWARD_OPEN_MS) : "");
        q.addProperty("isjing", "N");
        q.addProperty("issolved", "N");
        r.store.insert("questions", q);
        JsonObject reply = Request.ok();
        reply.addProperty("msg", "发布成功");
        reply.addProperty("qpk", Store.text(q, "qpk"));
        return reply;
    }

    /* ===== Q&A: the home tabs ===== */

    /** Recommend (orderby 1: most answered first, then newest) or newest (orderby 4) questions. */
    static JsonObject feed(Request r) {
        List<JsonObject> questions = r.store.rows("questions");
        Comparator<JsonObject> newest = (a, b) -> Long.compare(Store.toLong(b, "createtime"), Store.toLong(a, "createtime"));
        if ("1".equals(r.str("orderby"))) {
            questions.sort(Comparator.comparingInt((JsonObject q) -> answersOf(r.store, Store.text(q, "qpk")).size())
                    .reversed().thenComparing(newest));
        } else {
            questions.sort(newest);
        }
        JsonObject reply = listReply(r, "qalist", questions);
        if ("1".equals(r.str("orderby")) && r.num("pagenum", 0) == 0) {
            reply.add("personlist", experts(r).get("personlist")); // the recommend tab's experts row
        }
        return reply;
    }

    /** The questions of one tag (tagpk), newest first. */
    static JsonObject tagFeed(Request r) {
        String tagPk = r.str("tagpk");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : newestQuestions(r.store)) {
            if (hasTag(q, tagPk)) {
                out.add(q);
            }
        }
        return listReply(r, "qalist", out);
    }

    /** The questions the user follows, newest first, as "attention" rows. */
    static JsonObject followedFeed(Request r) {
        JsonObject user = r.store.userById(r.userId());
        if (user == null) {
            return Request.notSignedIn();
        }
        Set<String> followed = followedQuestions(r.store, r.userId());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : newestQuestions(r.store)) {
            if (followed.contains(Store.text(q, "qpk"))) {
                out.add(q);
            }
        }
        JsonObject reply = listReply(r, "qalist", out);
        for (JsonElement e : reply.getAsJsonArray("qalist")) {
            JsonObject row = e.getAsJsonObject();
            row.addProperty("type", "attention");
            row.addProperty("memo", "关注了问题");
            row.addProperty("guserid", r.userId());
            row.addProperty("gusername", Store.text(user, "username"));
            row.addProperty("guserheadpic", Store.text(user, "headurl"));
            row.addProperty("answernum", row.get("qanswernum").getAsString());
        }
        return reply;
    }

    /** Open reward questions (a reward, not solved, still in time), the newest first. */
    static JsonObject rewardFeed(Request r) {
        long now = System.currentTimeMillis();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : newestQuestions(r.store)) {
            if (Store.toInt(q, "qpoint") > 0 && !"Y".equals(Store.text(q, "issolved"))
                    && Store.toLong(q, "endtime") > now) {
                out.add(q);
            }
        }
        return listReply(r, "awardlist", out);
    }

    /* ===== Q&A: question detail, following, answering ===== */

    /** The question (Qa04Info) with the first page of its answers (alist). */
    static JsonObject questionDetail(Request r) {
        JsonObject q = r.store.find("questions", "qpk", r.str("qpk"));
        if (q == null) {
            return Request.fail("1", "问题不存在或已删除");
        }
        String qpk = Store.text(q, "qpk");
        String userId = r.userId();
        boolean anonymous = "Y".equals(Store.text(q, "isanonymous"));
        JsonObject asker = r.store.userById(Store.text(q, "userid"));
        JsonObject reply = Request.ok();
        reply.addProperty("qpk", qpk);
        reply.addProperty("qtitle", Store.text(q, "qtitle"));
        reply.addProperty("qcontent", Store.text(q, "qcontent"));
        reply.addProperty("richtext", "N");
        reply.addProperty("quserid", anonymous ? "" : Store.text(q, "userid"));
        reply.addProperty("qusername", anonymous ? "匿名用户" : Store.text(asker, "username"));
        reply.addProperty("quserheadpic", anonymous ? "" : Store.text(asker, "headurl"));
        reply.addProperty("isopenuser", anonymous ? "N" : "Y");
        reply.addProperty("qcreatetime", Store.text(q, "createtime"));
        reply.addProperty("qpoint", Store.text(q, "qpoint"));
        reply.addProperty("usershang", userShang(q, userId));
        reply.addProperty("qlefttime", String.valueOf(leftTime(q)));
        reply.addProperty("qisjing", Store.text(q, "isjing"));
        reply.addProperty("qpic", "");
        reply.addProperty("issolved", Store.text(q, "issolved"));
        reply.addProperty("qanswernum", String.valueOf(answersOf(r.store, qpk).size()));
        reply.addProperty("qattentionnum", String.valueOf(r.store.rows("qaAttentions", "qpk", qpk).size()));
        reply.addProperty("qisattention", followedQuestions(r.store, userId).contains(qpk) ? "Y" : "N");
        reply.addProperty("isreply", answeredBy(r.store, qpk, userId) ? "Y" : "N");
        reply.add("taglist", q.has("taglist") ? q.get("taglist") : new JsonArray());
        reply.add("qpiclist", q.has("qpiclist") ? q.get("qpiclist") : new JsonArray());
        reply.add("appendixlist", q.has("appendixlist") ? q.get("appendixlist") : new JsonArray());
        reply.add("qprodlist", q.has("qprodlist") ? q.get("qprodlist") : new JsonArray());
        reply.add("alist", answerList(r, qpk, 0));
        if (!userId.isEmpty() && userId.equals(Store.text(q, "userid"))) {
            JsonObject seen = new JsonObject(); // the asker has now seen the answers
            seen.addProperty("askerseen", "Y");
            r.store.update("answers", "qpk", qpk, seen);
        }
        return reply;
    }

    /** A later page of a question's answers (alist), pagenum 0-based. */
    static JsonObject answerPage(Request r) {
        JsonObject q = r.store.find("questions", "qpk", r.str("qpk"));
        if (q == null) {
            return Request.fail("1", "问题不存在或已删除");
        }
        JsonObject reply = Request.ok();
        reply.add("alist", answerList(r, Store.text(q, "qpk"), r.num("pagenum", 0)));
        return reply;
    }

    /** Follows (isattention Y) or unfollows (N) a question. */
    static JsonObject followQuestion(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String qpk = r.str("qpk");
        if (r.store.find("questions", "qpk", qpk) == null) {
            return Request.fail("1", "问题不存在或已删除");
        }
        String flag = r.str("isattention");
        if (!"Y".equals(flag) && !"N".equals(flag)) {
            return Request.fail("1", "参数错误");
        }
        if (toggle(r.store, "qaAttentions", "qpk", qpk, userId, "Y".equals(flag))) {
            JsonObject q = r.store.find("questions", "qpk", qpk);
            notice(r.store, Store.text(q, "userid"), userId, false, "attenn", "att-02", "关注了你的问题",
                    Store.text(q, "qtitle"), ids("qpk", qpk));
        }
        return Request.ok();
    }

    /**
     * A new answer to qpk, or (apk given) an edit of the user's own answer: acontent (5+
     * characters), aisanonymous, apiclist, appendixlist. The reply carries the answer as
     * answermodel.
     */
    static JsonObject answer(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String content = r.str("acontent").trim();
        if (content.isEmpty()) {
            return Request.fail("1", "您还没填回答内容");
        }
        if (content.length() < 5) {
            return Request.fail("1", "回答内容最少5个字");
        }
        String apk = r.str("apk");
        JsonObject a;
        if (!apk.isEmpty()) {
            a = r.store.find("answers", "apk", apk);
            if (a == null) {
                return Request.fail("1", "回答不存在或已删除");
            }
            if (!userId.equals(Store.text(a, "userid"))) {
                return Request.fail("1", "只能修改自己的回答");
            }
        } else {
            JsonObject q = r.store.find("questions", "qpk", r.str("qpk"));
            if (q == null) {
                return Request.fail("1", "问题不存在或已删除");
            }
            a = new JsonObject();
            a.addProperty("apk", r.store.newId("a"));
            a.addProperty("qpk", Store.text(q, "qpk"));
            a.addProperty("userid", userId);
            a.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        }
        a.addProperty("acontent", content);
        a.addProperty("isanonymous", "Y".equals(r.str("aisanonymous")) ? "Y" : "N");
        a.add("apiclist", Store.array(r.option, "apiclist"));
        a.add("appendixlist", Store.array(r.option, "appendixlist"));
        if (apk.isEmpty()) {
            r.store.insert("answers", a);
            JsonObject q = r.store.find("questions", "qpk", Store.text(a, "qpk"));
            notice(r.store, Store.text(q, "userid"), userId, "Y".equals(Store.text(a, "isanonymous")), "ansn", "pa-02",
                    "回答了你的问题", content, ids("apk", Store.text(a, "apk"), "qpk", Store.text(a, "qpk")));
        } else {
            r.store.update("answers", "apk", apk, a);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("msg", "提交成功");
        reply.add("answermodel", answerModel(r.store, r.store.find("answers", "apk", Store.text(a, "apk")), userId));
        return reply;
    }

    /* ===== Q&A: answer detail, comments, likes ===== */

    /** One answer (Answer) with its question's title and the caller's like / collect state. */
    static JsonObject answerDetail(Request r) {
        JsonObject a = r.store.find("answers", "apk", r.str("apk"));
        if (a == null) {
            return Request.fail("1", "回答不存在或已删除");
        }
        JsonObject reply = answerModel(r.store, a, r.userId());
        reply.addProperty("status", "0");
        reply.addProperty("msg", "成功");
        return reply;
    }

    /** The comments of an answer (clist of CommentInfo with rlist), newest first, paged. */
    static JsonObject comments(Request r) {
        String apk = r.str("apk");
        if (r.store.find("answers", "apk", apk) == null) {
            return Request.fail("1", "回答不存在或已删除");
        }
        List<JsonObject> rows = r.store.rows("qaComments", "apk", apk);
        rows.sort((a, b) -> Long.compare(Store.toLong(b, "createtime"), Store.toLong(a, "createtime")));
        JsonArray list = new JsonArray();
        for (JsonObject c : Store.page(rows, r.num("pagenum", 0))) {
            list.add(commentModel(r.store, c, r.userId()));
        }
        JsonObject reply = Request.ok();
        reply.add("clist", list);
        return reply;
    }

    /** Likes (iszan Y) or unlikes (N) an answer. */
    static JsonObject likeAnswer(Request r) {
        JsonObject reply = like(r, "answers", "apk", r.str("apk"), "qaZans", "回答不存在或已删除");
        if (reply.has("liked")) {
            reply.remove("liked");
            JsonObject a = r.store.find("answers", "apk", r.str("apk"));
            notice(r.store, Store.text(a, "userid"), r.userId(), false, "zann", "zan-02", "赞了你的回答",
                    Store.text(a, "acontent"), ids("apk", Store.text(a, "apk"), "qpk", Store.text(a, "qpk")));
        }
        return reply;
    }

    /** Likes (iszan Y) or unlikes (N) a comment (commentid). */
    static JsonObject likeComment(Request r) {
        JsonObject reply = like(r, "qaComments", "cpk", r.str("commentid"), "qaCommentZans", "评论不存在或已删除");
        if (reply.has("liked")) {
            reply.remove("liked");
            JsonObject c = r.store.find("qaComments", "cpk", r.str("commentid"));
            notice(r.store, Store.text(c, "userid"), r.userId(), false, "zann", "zan-03", "赞了你的评论",
                    Store.text(c, "content"), ids("apk", Store.text(c, "apk"), "anscid", Store.text(c, "cpk")));
        }
        return reply;
    }

    /** Collects (iscollection Y) or drops (N) an answer. */
    static JsonObject collectAnswer(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String apk = r.str("apk");
        if (r.store.find("answers", "apk", apk) == null) {
            return Request.fail("1", "回答不存在或已删除");
        }
        String flag = r.str("iscollection");
        if (!"Y".equals(flag) && !"N".equals(flag)) {
            return Request.fail("1", "参数错误");
        }
        toggle(r.store, "qaCollects", "apk", apk, userId, "Y".equals(flag));
        return Request.ok();
    }

    /** A comment (mcontent) on an answer (apk); the reply carries it as comment. */
    static JsonObject comment(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.find("answers", "apk", r.str("apk")) == null) {
            return Request.fail("1", "回答不存在或已删除");
        }
        String content = r.str("mcontent").trim();
        if (content.isEmpty()) {
            return Request.fail("1", "请输入评论内容");
        }
        JsonObject c = new JsonObject();
        c.addProperty("cpk", r.store.newId("c"));
        c.addProperty("apk", r.str("apk"));
        c.addProperty("userid", userId);
        c.addProperty("content", content);
        c.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        r.store.insert("qaComments", c);
        notice(r.store, Store.text(r.store.find("answers", "apk", r.str("apk")), "userid"), userId, false, "ansn", "pa-02",
                "评论了你的回答", content, ids("apk", r.str("apk"), "anscid", Store.text(c, "cpk")));
        JsonObject reply = Request.ok();
        reply.add("comment", commentModel(r.store, c, userId));
        return reply;
    }

    /** A reply (rcontent) to a comment (cpk), addressed to reuserid (may be empty). */
    static JsonObject reply(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.find("qaComments", "cpk", r.str("cpk")) == null) {
            return Request.fail("1", "评论不存在或已删除");
        }
        String content = r.str("rcontent").trim();
        if (content.isEmpty()) {
            return Request.fail("1", "请输入回复内容");
        }
        JsonObject row = new JsonObject();
        row.addProperty("replyid", r.store.newId("r"));
        row.addProperty("cpk", r.str("cpk"));
        row.addProperty("userid", userId);
        row.addProperty("touserid", r.str("reuserid"));
        row.addProperty("content", content);
        row.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        r.store.insert("qaReplies", row);
        JsonObject comment = r.store.find("qaComments", "cpk", r.str("cpk"));
        String to = r.str("reuserid").isEmpty() ? Store.text(comment, "userid") : r.str("reuserid");
        notice(r.store, to, userId, false, "ansn", "pa-03", "回复了你的评论", content,
                ids("apk", Store.text(comment, "apk"), "anscid", r.str("cpk"), "infreplayid", Store.text(row, "replyid")));
        JsonObject reply = Request.ok();
        reply.addProperty("replyid", Store.text(row, "replyid"));
        return reply;
    }

    /* ===== Q&A: tips, a user's answers ===== */

    /** Tips an answer (apk) with apoints coins of the caller; they go to the answer's author. */
    static JsonObject tip(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject a = r.store.find("answers", "apk", r.str("apk"));
        if (a == null) {
            return Request.fail("1", "回答不存在或已删除");
        }
        String author = Store.text(a, "userid");
        if (userId.equals(author)) {
            return Request.fail("1", "不能赞赏自己的回答");
        }
        String apk = Store.text(a, "apk");
        if (has(r.store, "qaTips", "apk", apk, userId)) {
            return Request.fail("1", "您已赞赏过该回答");
        }
        int points = Store.toInt(r.str("apoints"));
        if (points <= 0) {
            return Request.fail("1", "赞赏金币不正确");
        }
        int coins = coinsOf(r.store, userId);
        if (points > coins) {
            return Request.fail("1", "您的金币不足哦");
        }
        setCoins(r.store, userId, coins - points);
        setCoins(r.store, author, coinsOf(r.store, author) + points);
        JsonObject t = new JsonObject();
        t.addProperty("apk", apk);
        t.addProperty("userid", userId);
        t.addProperty("link", apk + "|" + userId);
        t.addProperty("touserid", author);
        t.addProperty("points", String.valueOf(points));
        t.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        r.store.insert("qaTips", t);
        notice(r.store, author, userId, false, "shangn", "shang", "赞赏了你", Store.text(a, "acontent"),
                ids("apk", apk, "qpk", Store.text(a, "qpk"), "shangpoint", String.valueOf(points)));
        return Request.ok();
    }

    /** The questions about a product (key "prodkey") or a company's products ("compkey"), newest first (qaList). */
    static JsonObject productCircle(Request r, String key) {
        String value = r.str(key);
        if (value.isEmpty()) {
            return Request.fail("1", "产品不存在");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : newestQuestions(r.store)) {
            boolean about = false;
            if (q.has("qprodlist") && q.get("qprodlist").isJsonArray()) {
                for (JsonElement p : q.getAsJsonArray("qprodlist")) {
                    about |= p.isJsonObject() && value.equals(Store.text(p.getAsJsonObject(), key));
                }
            }
            if (about) {
                out.add(q);
            }
        }
        JsonObject reply = listReply(r, "qaList", out);
        for (JsonElement e : reply.getAsJsonArray("qaList")) {
            JsonObject row = e.getAsJsonObject();
            JsonObject q = r.store.find("questions", "qpk", Store.text(row, "qpk"));
            boolean anonymous = "Y".equals(Store.text(q, "isanonymous"));
            JsonObject asker = r.store.userById(Store.text(q, "userid"));
            row.addProperty("personid", anonymous ? "" : Store.text(q, "userid"));
            row.addProperty("personname", anonymous ? "匿名用户" : Store.text(asker, "username"));
            row.addProperty("personpic", anonymous ? "" : Store.text(asker, "headurl"));
            row.addProperty("isopenuser", anonymous ? "N" : "Y");
            row.addProperty("isreply", answeredBy(r.store, Store.text(q, "qpk"), r.userId()) ? "Y" : "N");
        }
        return reply;
    }

    /** A user's (personid) community page as QA11Info, seen by userid. */
    static JsonObject userCenter(Request r) {
        String personId = r.str("personid");
        JsonObject user = r.store.userById(personId);
        if (user == null) {
            return Request.fail("1", "用户不存在");
        }
        int zans = 0;
        int collected = 0;
        int shares = 0;
        List<JsonObject> answers = r.store.rows("answers", "userid", personId);
        for (JsonObject a : answers) {
            zans += r.store.rows("qaZans", "apk", Store.text(a, "apk")).size();
            collected += r.store.rows("qaCollects", "apk", Store.text(a, "apk")).size();
            shares += r.store.rows("qaShares", "apk", Store.text(a, "apk")).size();
        }
        int asked = 0;
        int invites = 0;
        int newAnswers = 0;
        for (JsonObject q : r.store.rows("questions")) {
            asked += personId.equals(Store.text(q, "userid")) ? 1 : 0;
            newAnswers += personId.equals(Store.text(q, "userid")) ? unseenAnswers(r.store, q) : 0;
            if (q.has("personlist") && q.get("personlist").toString().contains("\"" + personId + "\"")) {
                invites++;
            }
        }
        boolean followed = false;
        for (JsonObject f : r.store.rows("qaFollows", "userid", r.userId())) {
            followed |= personId.equals(Store.text(f, "careuserid"));
        }
        JsonObject reply = Request.ok();
        reply.addProperty("userid", personId);
        reply.addProperty("username", Store.text(user, "username"));
        reply.addProperty("userheadpic", Store.text(user, "headurl"));
        reply.addProperty("sex", Store.text(user, "sex"));
        reply.addProperty("compname", Store.text(user, "compname"));
        reply.addProperty("userdescrib", Store.text(user, "usersign"));
        reply.addProperty("ifVip", "Y".equals(Store.text(user, "isvip")) ? "Y" : "N");
        reply.addProperty("isattention", followed ? "Y" : "N");
        reply.addProperty("zannum", String.valueOf(zans));
        reply.addProperty("collectionnum", String.valueOf(collected));
        reply.addProperty("sharenum", String.valueOf(shares));
        reply.addProperty("myanswernum", String.valueOf(answers.size()));
        reply.addProperty("myquestionnum", String.valueOf(asked));
        reply.addProperty("myquestionsanswernum", String.valueOf(newAnswers));
        reply.addProperty("myattentionnum", String.valueOf(followedQuestions(r.store, personId).size()));
        reply.addProperty("mycollectionnum", String.valueOf(r.store.rows("qaCollects", "userid", personId).size()));
        reply.addProperty("invitenum", String.valueOf(invites));
        reply.addProperty("newinvitenum", "");
        reply.addProperty("attentionothersnum", String.valueOf(r.store.rows("qaFollows", "userid", personId).size()));
        reply.addProperty("attentionmenum", String.valueOf(r.store.rows("qaFollows", "careuserid", personId).size()));
        List<JsonObject> articles = r.store.rows("news", "authorid", personId);
        int articleZans = 0;
        int articleReads = 0;
        for (JsonObject n : articles) {
            articleZans += r.store.rows("newsLikes", "inforid", Store.text(n, "inforid")).size();
            articleReads += Store.toInt(n, "readnum");
        }
        reply.addProperty("articlenum", String.valueOf(articles.size()));
        reply.addProperty("articleZanNum", String.valueOf(articleZans));
        reply.addProperty("articleReadNum", String.valueOf(articleReads));
        reply.addProperty("zanshangnum", String.valueOf(r.store.rows("qaTips", "touserid", personId).size()));
        return reply;
    }

    /** A page of the questions personid follows (followed) or asked, newest first (qalist). */
    static JsonObject personQuestions(Request r, boolean followed) {
        String personId = r.str("personid");
        if (r.store.userById(personId) == null) {
            return Request.fail("1", "用户不存在");
        }
        Set<String> follows = followedQuestions(r.store, personId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : newestQuestions(r.store)) {
            boolean take = followed ? follows.contains(Store.text(q, "qpk"))
                    : personId.equals(Store.text(q, "userid"))
                    && (!"Y".equals(Store.text(q, "isanonymous")) || personId.equals(r.userId()));
            if (take) {
                out.add(q);
            }
        }
        JsonObject reply = listReply(r, "qalist", out);
        for (JsonElement e : reply.getAsJsonArray("qalist")) {
            JsonObject row = e.getAsJsonObject();
            row.addProperty("qcreatetime", row.get("createtime").getAsString());
            JsonObject q = r.store.find("questions", "qpk", Store.text(row, "qpk"));
            row.addProperty("qnewansernum", personId.equals(r.userId()) ? String.valueOf(unseenAnswers(r.store, q)) : "0");
        }
        return reply;
    }

    /** A page of the answers personid collected (answerlist of Answer), newest collected first. */
    static JsonObject personCollects(Request r) {
        String personId = r.str("personid");
        if (r.store.userById(personId) == null) {
            return Request.fail("1", "用户不存在");
        }
        List<JsonObject> rows = r.store.rows("qaCollects", "userid", personId);
        java.util.Collections.reverse(rows);
        JsonArray list = new JsonArray();
        for (JsonObject c : Store.page(rows, r.num("pagenum", 0))) {
            JsonObject a = r.store.find("answers", "apk", Store.text(c, "apk"));
            if (a != null) {
                list.add(answerModel(r.store, a, r.userId()));
            }
        }
        JsonObject reply = Request.ok();
        reply.add("answerlist", list);
        return reply;
    }

    /** Turns one kind of community notice (msgtype 0, 1 or 2) on (isreceive Y) or off (N) for the user. */
    static JsonObject noticeSetting(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String type = r.str("msgtype");
        String flag = r.str("isreceive");
        if (!type.matches("[012]") || (!"Y".equals(flag) && !"N".equals(flag))) {
            return Request.fail("1", "参数错误");
        }
        JsonObject f = new JsonObject();
        f.addProperty("isreceive", flag);
        if (r.store.update("qaNoticeSettings", "link", type + "|" + userId, f) == 0) {
            f.addProperty("userid", userId);
            f.addProperty("msgtype", type);
            f.addProperty("link", type + "|" + userId);
            r.store.insert("qaNoticeSettings", f);
        }
        return Request.ok();
    }

    /** The tips userid received (or gave): count, coin total and a page of the other users (ShangBean). */
    static JsonObject tipList(Request r, boolean received) {
        String userId = r.str("userid");
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "用户不存在");
        }
        List<JsonObject> rows = r.store.rows("qaTips", received ? "touserid" : "userid", userId);
        rows.sort((a, b) -> Long.compare(Store.toLong(b, "createtime"), Store.toLong(a, "createtime")));
        int total = 0;
        for (JsonObject t : rows) {
            total += Store.toInt(t, "points");
        }
        JsonArray list = new JsonArray();
        for (JsonObject t : Store.page(rows, r.num("pagenum", 0))) {
            String other = Store.text(t, received ? "userid" : "touserid");
            JsonObject user = r.store.userById(other);
            JsonObject u = new JsonObject();
            u.addProperty("answerid", Store.text(t, "apk"));
            u.addProperty("isanonymous", "N");
            u.addProperty("shangpoints", Store.text(t, "points"));
            u.addProperty("shangtime", Store.text(t, "createtime"));
            u.addProperty("userid", other);
            u.addProperty("username", Store.text(user, "username"));
            u.addProperty("userheadurl", Store.text(user, "headurl"));
            u.addProperty("usersign", Store.text(user, "usersign"));
            u.addProperty("userlevelpic", "");
            u.addProperty("isauthentication", "N");
            list.add(u);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("shangnum", String.valueOf(rows.size()));
        reply.addProperty("shangpointsnum", String.valueOf(total));
        reply.add("userList", list);
        return reply;
    }

    /**
     * The head of a user's answers page (QA13Info): the user (personid) and the tags to filter by,
     * "全部" (tagpk "") first, then the tags of the questions the user answered.
     */
    static JsonObject myAnswersHead(Request r) {
        String personId = r.str("personid");
        JsonObject user = r.store.userById(personId);
        if (user == null) {
            return Request.fail("1", "用户不存在");
        }
        JsonArray tags = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("tagpk", "");
        all.addProperty("tagname", "全部");
        tags.add(all);
        Set<String> seen = new HashSet<>();
        for (JsonObject a : r.store.rows("answers", "userid", personId)) {
            JsonObject q = r.store.find("questions", "qpk", Store.text(a, "qpk"));
            if (q != null && q.has("taglist") && q.get("taglist").isJsonArray()) {
                for (JsonElement t : q.getAsJsonArray("taglist")) {
                    if (t.isJsonObject() && seen.add(Store.text(t.getAsJsonObject(), "tagpk"))) {
                        tags.add(t);
                    }
                }
            }
        }
        JsonObject reply = Request.ok();
        reply.addProperty("userid", personId);
        reply.addProperty("username", Store.text(user, "username"));
        reply.addProperty("userheadpic", Store.text(user, "headurl"));
        reply.addProperty("userlevelpic", "");
        reply.addProperty("userachievement", "");
        reply.addProperty("isauthentication", "N");
        reply.addProperty("levelisopen", "N");
        reply.add("taglist", tags);
        reply.add("levellist", new JsonArray());
        reply.add("levelnamelist", new JsonArray());
        reply.add("answerlist", new JsonArray());
        return reply;
    }

    /** A page of personid's answers (answerlist of Qa13_1Info), newest first, all or one tag (tagid). */
    static JsonObject myAnswersPage(Request r) {
        String personId = r.str("personid");
        if (r.store.userById(personId) == null) {
            return Request.fail("1", "用户不存在");
        }
        String tag = r.str("tagid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : r.store.rows("answers", "userid", personId)) {
            JsonObject q = r.store.find("questions", "qpk", Store.text(a, "qpk"));
            boolean anonymousToOthers = "Y".equals(Store.text(a, "isanonymous")) && !personId.equals(r.userId());
            if (q != null && !anonymousToOthers && (tag.isEmpty() || hasTag(q, tag))) {
                rows.add(a);
            }
        }
        rows.sort((a, b) -> Long.compare(Store.toLong(b, "createtime"), Store.toLong(a, "createtime")));
        JsonArray list = new JsonArray();
        for (JsonObject a : Store.page(rows, r.num("pagenum", 0))) {
            JsonObject m = answerModel(r.store, a, r.userId());
            m.addProperty("qisjing", Store.text(r.store.find("questions", "qpk", Store.text(a, "qpk")), "isjing"));
            m.addProperty("qpic", "");
            list.add(m);
        }
        JsonObject reply = Request.ok();
        reply.add("answerlist", list);
        return reply;
    }

    /* ===== knowledge circles ===== */

    /**
     * A page of questions (asklist of QuestionBean), newest first. Without circleid: the user's
     * own questions in all circles. With one (members only): type 01 the user's, 02 featured, 03
     * all, 04 not yet answered (the app's CircleQuestionItemFragment reads the counts so).
     */
    static JsonObject myCircleQuestions(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String circleId = r.str("circleid");
        String type = r.str("type");
        if (!circleId.isEmpty() && roleIn(r.store, circleId, userId).isEmpty()) {
            return Request.fail("1", "加入圈子后才能查看");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : r.store.rows("circleQuestions")) {
            boolean take;
            if (circleId.isEmpty()) {
                take = userId.equals(Store.text(q, "userid"));
            } else if (!circleId.equals(Store.text(q, "circleid"))) {
                take = false;
            } else if ("01".equals(type)) {
                take = userId.equals(Store.text(q, "userid"));
            } else if ("02".equals(type)) {
                take = "Y".equals(Store.text(q, "isjing"));
            } else if ("04".equals(type)) {
                take = !answered(q);
            } else {
                take = true;
            }
            if (take) {
                rows.add(q);
            }
        }
        rows.sort((a, b) -> Long.compare(Store.toLong(b, "createtime"), Store.toLong(a, "createtime")));
        JsonArray list = new JsonArray();
        for (JsonObject q : Store.page(rows, r.num("pagenum", 0))) {
            list.add(circleQuestionModel(r.store, q));
        }
        JsonObject reply = Request.ok();
        reply.add("asklist", list);
        return reply;
    }

    /**
     * Question counts (CircleQNumInfo): myasknum (the user's questions in the circle, or in all
     * circles when circleid is empty), asknum, jingnum and noansnum of the circle.
     */
    static JsonObject circleQuestionCounts(Request r) {
        String circleId = r.str("circleid");
        if (!circleId.isEmpty() && r.store.find("circles", "circleid", circleId) == null) {
            return Request.fail("1", "圈子不存在");
        }
        int mine = 0;
        int all = 0;
        int jing = 0;
        int open = 0;
        for (JsonObject q : r.store.rows("circleQuestions")) {
            if (!circleId.isEmpty() && !circleId.equals(Store.text(q, "circleid"))) {
                continue;
            }
            all++;
            mine += r.userId().equals(Store.text(q, "userid")) ? 1 : 0;
            jing += "Y".equals(Store.text(q, "isjing")) ? 1 : 0;
            open += answered(q) ? 0 : 1;
        }
        JsonObject reply = Request.ok();
        reply.addProperty("myasknum", String.valueOf(mine));
        reply.addProperty("asknum", String.valueOf(all));
        reply.addProperty("jingnum", String.valueOf(jing));
        reply.addProperty("noansnum", String.valueOf(open));
        return reply;
    }

    /**
     * A circle as CircleInfo: name, picture, words, the caller's role (userrole, incircle), the
     * question counts, members (usernum, headurllist) and the latest notice (noticemodel).
     */
    static JsonObject circleInfo(Request r) {
        JsonObject c = r.store.find("circles", "circleid", r.str("circleid"));
        if (c == null) {
            return Request.fail("1", "圈子不存在");
        }
        String circleId = Store.text(c, "circleid");
        String role = roleIn(r.store, circleId, r.userId());
        JsonObject counts = circleQuestionCounts(r);
        JsonObject reply = Request.ok();
        reply.addProperty("name", Store.text(c, "circlename"));
        reply.addProperty("picurl", Store.text(c, "circlepic"));
        reply.addProperty("subtitle", Store.text(c, "circledesc"));
        reply.addProperty("type", Store.text(c, "circletype"));
        reply.addProperty("isend", Store.orNo(Store.text(c, "isend")));
        reply.addProperty("userrole", role);
        reply.addProperty("incircle", role.isEmpty() ? "N" : "Y");
        reply.addProperty("caninto", role.isEmpty() ? "N" : "Y");
        reply.addProperty("ifvip", HomeHandlers.isVip(r.store.userById(r.userId())) ? "Y" : "N");
        reply.addProperty("asknum", Store.text(counts, "asknum"));
        reply.addProperty("jingnum", Store.text(counts, "jingnum"));
        reply.addProperty("myasknum", Store.text(counts, "myasknum"));
        int answeredNum = 0;
        for (JsonObject q : r.store.rows("circleQuestions", "circleid", circleId)) {
            answeredNum += answered(q) ? 1 : 0;
        }
        reply.addProperty("ansnum", String.valueOf(answeredNum));
        List<JsonObject> members = r.store.rows("circleMembers", "circleid", circleId);
        reply.addProperty("usernum", String.valueOf(members.size()));
        JsonArray heads = new JsonArray();
        for (JsonObject m : members) {
            heads.add(Store.text(r.store.userById(Store.text(m, "userid")), "headurl"));
        }
        reply.add("headurllist", heads);
        List<JsonObject> notices = r.store.rows("circleNotices", "circleid", circleId);
        if (!notices.isEmpty()) {
            JsonObject n = notices.get(notices.size() - 1);
            JsonObject by = r.store.userById(Store.text(n, "userid"));
            JsonObject notice = new JsonObject();
            notice.addProperty("notice", Store.text(n, "notice"));
            notice.addProperty("sendtime", dateTime(Store.text(n, "sendtime"))); // shown as it comes
            notice.addProperty("personid", Store.text(n, "userid"));
            notice.addProperty("username", Store.text(by, "username"));
            notice.addProperty("headurl", Store.text(by, "headurl"));
            reply.add("noticemodel", notice);
        }
        reply.add("courselist", new JsonArray());
        return reply;
    }

    /**
     * The lecturers' circles (SpecialModel): type "01" those still answering (isend N), "02" the
     * ended ones; the owner's name, the lecturer's title, the answering time, whether the caller
     * may join (caninto) and has joined (ifinto).
     */
    static JsonObject lecturerCircles(Request r) {
        boolean ended = "02".equals(r.str("type"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : r.store.rows("circles")) {
            if ("Y".equals(Store.text(c, "isend")) != ended) {
                continue;
            }
            String circleId = Store.text(c, "circleid");
            JsonObject m = new JsonObject();
            m.addProperty("circleid", circleId);
            m.addProperty("picurl", Store.text(c, "circlepic"));
            m.addProperty("name", Store.text(c, "circlename"));
            m.addProperty("username", Store.text(r.store.userById(Store.text(c, "createuserid")), "username"));
            m.addProperty("lecturer", Store.text(c, "lecturer"));
            m.addProperty("starttime", String.valueOf(Store.toLong(c, "starttime")));
            m.addProperty("endtime", String.valueOf(Store.toLong(c, "endtime")));
            m.addProperty("isend", Store.orNo(Store.text(c, "isend")));
            m.addProperty("type", Store.text(c, "circletype"));
            m.addProperty("caninto", Store.orNo(Store.text(c, "caninto")));
            m.addProperty("ifinto", roleIn(r.store, circleId, r.userId()).isEmpty() ? "N" : "Y");
            rows.add(m);
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : Store.page(rows, r.num("pagenum", 0))) {
            list.add(m);
        }
        JsonObject reply = Request.ok();
        reply.add("circlelist", list);
        return reply;
    }

    /** Joins a circle as a member (role 3); a VIP circle (type "01") takes VIP users only. */
    static JsonObject joinCircle(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String circleId = r.str("circleid");
        if (r.store.find("circles", "circleid", circleId) == null) {
            return Request.fail("1", "圈子不存在");
        }
        if (roleIn(r.store, circleId, userId).isEmpty()) {
            if ("01".equals(Store.text(r.store.find("circles", "circleid", circleId), "circletype"))
                    && !HomeHandlers.isVip(r.store.userById(userId))) {
                return Request.fail("1", "开通VIP会员后才能加入");
            }
            JsonObject m = new JsonObject();
            m.addProperty("circleid", circleId);
            m.addProperty("userid", userId);
            m.addProperty("role", "3");
            r.store.insert("circleMembers", m);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("role", roleIn(r.store, circleId, userId));
        reply.add("tipslist", new JsonArray());
        return reply;
    }

    /**
     * A question asked in a circle (the circle message JSON: circleid, msgtype 02, content,
     * piclist, ifanonym); only members may ask. The reply carries its msgid and sendtime.
     */
    static JsonObject circleAsk(Request r) {
        String userId = r.userId();
        JsonObject user = r.store.userById(userId);
        if (user == null) {
            return Request.notSignedIn();
        }
        String circleId = r.str("circleid");
        JsonObject circle = r.store.find("circles", "circleid", circleId);
        if (circle == null) {
            return Request.fail("1", "圈子不存在");
        }
        if (roleIn(r.store, circleId, userId).isEmpty()) {
            return Request.fail("1", "加入圈子后才能提问");
        }
        if ("03".equals(r.str("msgtype"))) {
            return circleAnswer(r, circleId, userId);
        }
        String content = r.str("content").trim();
        if (content.isEmpty()) {
            return Request.fail("1", "请输入问题内容");
        }
        long now = System.currentTimeMillis();
        JsonObject q = new JsonObject();
        q.addProperty("questionid", r.store.newId("kq"));
        q.addProperty("circleid", circleId);
        q.addProperty("userid", userId);
        q.addProperty("question", content);
        q.addProperty("anonymous", r.num("ifanonym", 0) == 1 ? "Y" : "N");
        q.add("piclist", Store.array(r.option, "piclist"));
        q.addProperty("createtime", String.valueOf(now));
        q.addProperty("isjing", "N");
        r.store.insert("circleQuestions", q);
        JsonObject reply = Request.ok();
        reply.addProperty("msgid", Store.text(q, "questionid"));
        reply.addProperty("questionid", Store.text(q, "questionid"));
        reply.addProperty("sendtime", String.valueOf(now));
        return reply;
    }

    /**
     * An answer (msgtype 03) to the circle question askmodel.msgid, by the owner or a lecturer:
     * datatype 01 text (content) or 03 audio (content = the uploaded audio URL, audiotime in
     * seconds), with optional pictures (piclist of {picurl, imgw, imgh}). One answer a question.
     */
    private static JsonObject circleAnswer(Request r, String circleId, String userId) {
        String role = roleIn(r.store, circleId, userId);
        if (!"1".equals(role) && !"2".equals(role)) {
            return Request.fail("1", "只有圈主和讲师可以回答");
        }
        JsonObject ask = r.option.has("askmodel") && r.option.get("askmodel").isJsonObject()
                ? r.option.getAsJsonObject("askmodel") : new JsonObject();
        JsonObject q = r.store.find("circleQuestions", "questionid", Store.text(ask, "msgid"));
        if (q == null || !circleId.equals(Store.text(q, "circleid"))) {
            return Request.fail("1", "问题不存在或已删除");
        }
        if (answered(q)) {
            return Request.fail("1", "该问题已有回答");
        }
        String type = r.str("datatype");
        String content = r.str("content").trim();
        if (!"01".equals(type) && !"03".equals(type) || content.isEmpty()) {
            return Request.fail("1", "请填写回答内容");
        }
        long now = System.currentTimeMillis();
        JsonObject f = new JsonObject();
        f.addProperty("answertype", type);
        f.addProperty("answer", "01".equals(type) ? content : "");
        f.addProperty("audiourl", "03".equals(type) ? content : "");
        f.addProperty("audiotime", "03".equals(type) ? String.valueOf(r.num("audiotime", 0)) : "0");
        f.addProperty("answeruserid", userId);
        f.addProperty("answertime", String.valueOf(now));
        f.add("answerpics", Store.array(r.option, "piclist"));
        r.store.update("circleQuestions", "questionid", Store.text(q, "questionid"), f);
        JsonObject reply = Request.ok();
        reply.addProperty("msgid", Store.text(q, "questionid"));
        reply.addProperty("sendtime", String.valueOf(now));
        return reply;
    }

    /** Records the chat message uid (messageuid) a circle question (msgid) went out as. */
    static JsonObject circleAskSent(Request r) {
        JsonObject f = new JsonObject();
        f.addProperty("messageuid", r.str("messageuid"));
        if (r.str("msgid").isEmpty() || r.store.update("circleQuestions", "questionid", r.str("msgid"), f) == 0) {
            return Request.fail("1", "问题不存在");
        }
        return Request.ok();
    }

    /**
     * One circle question (knowledgeQuestion of KnowledgeInfo); members and the asker only, each
     * read kept once a month as a "circleReads" row.
     */
    static JsonObject circleQuestionDetail(Request r) {
        JsonObject q = r.store.find("circleQuestions", "questionid", r.str("questionId"));
        if (q == null) {
            return Request.fail("1", "问题不存在或已删除");
        }
        String role = roleIn(r.store, Store.text(q, "circleid"), r.userId());
        if (role.isEmpty() && !r.userId().equals(Store.text(q, "userid"))) {
            return Request.fail("1", "加入圈子后才能查看");
        }
        // the user's read of the month ("circleReads": userid, questionid, month), counted by knowledge-08
        String month = TeamHandlers.now().substring(0, 7);
        boolean readBefore = r.store.rows("circleReads", "userid", r.userId()).stream().anyMatch(x ->
                month.equals(Store.text(x, "month")) && Store.text(q, "questionid").equals(Store.text(x, "questionid")));
        if (!readBefore) {
            JsonObject read = new JsonObject();
            read.addProperty("userid", r.userId());
            read.addProperty("questionid", Store.text(q, "questionid"));
            read.addProperty("month", month);
            r.store.insert("circleReads", read);
        }
        JsonObject reply = Request.ok();
        JsonObject m = circleQuestionModel(r.store, q);
        m.addProperty("iscollection", has(r.store, "knowledgeCollects", "questionid", Store.text(q, "questionid"), r.userId()) ? "Y" : "N");
        reply.add("knowledgeQuestion", m);
        reply.addProperty("role", role);
        // members and VIPs hear and read the whole answer; others get the VIP bar
        reply.addProperty("ifKnowledgeVip", !role.isEmpty() || HomeHandlers.isVip(r.store.userById(r.userId())) ? "Y" : "N");
        reply.addProperty("buttontext", "开通VIP会员，畅学所有问答");
        return reply;
    }

    /** A page of a circle's members (KnowledgeInfo.userlist: userid, username, headurl), owner first. */
    static JsonObject circleMembers(Request r) {
        String circleId = r.str("circleid");
        if (roleIn(r.store, circleId, r.userId()).isEmpty()) {
            return Request.fail("1", "加入圈子后才能查看");
        }
        List<JsonObject> members = new ArrayList<>(r.store.rows("circleMembers", "circleid", circleId));
        members.sort(Comparator.comparing(m -> Store.text(m, "role")));
        int count = Math.max(1, r.num("count", PAGE_SIZE));
        int from = r.num("pagenum", 0) * count;
        JsonArray list = new JsonArray();
        for (int i = from; i >= 0 && i < members.size() && i < from + count; i++) {
            JsonObject user = r.store.userById(Store.text(members.get(i), "userid"));
            JsonObject u = new JsonObject();
            u.addProperty("userid", Store.text(members.get(i), "userid"));
            u.addProperty("username", Store.text(user, "username"));
            u.addProperty("headurl", Store.text(user, "headurl"));
            list.add(u);
        }
        JsonObject reply = Request.ok();
        reply.add("userlist", list);
        return reply;
    }

    /** The member count (usernum) and the caller's role (CircleCommonInfo). */
    static JsonObject circleMemberSummary(Request r) {
        String circleId = r.str("circleid");
        if (r.store.find("circles", "circleid", circleId) == null) {
            return Request.fail("1", "圈子不存在");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("usernum", String.valueOf(r.store.rows("circleMembers", "circleid", circleId).size()));
        reply.addProperty("role", roleIn(r.store, circleId, r.userId()));
        return reply;
    }

    /** Sets the circle's notice (the latest row of circleNotices); owner and lecturers only. */
    static JsonObject circleNotice(Request r) {
        String circleId = r.str("circleid");
        String role = roleIn(r.store, circleId, r.userId());
        if (!"1".equals(role) && !"2".equals(role)) {
            return Request.fail("1", "只有圈主和讲师可以发布公告");
        }
        String notice = r.str("notice").trim();
        if (notice.isEmpty()) {
            return Request.fail("1", "请输入公告内容");
        }
        JsonObject n = new JsonObject();
        n.addProperty("circleid", circleId);
        n.addProperty("userid", r.userId());
        n.addProperty("notice", notice);
        n.addProperty("sendtime", String.valueOf(System.currentTimeMillis()));
        r.store.insert("circleNotices", n);
        return Request.ok();
    }

    /** Keeps a chat message sent to a circle (the circle message JSON); members only. */
    static JsonObject circleMessage(Request r) {
        String circleId = r.str("circleid");
        if (roleIn(r.store, circleId, r.userId()).isEmpty()) {
            return Request.fail("1", "加入圈子后才能发言");
        }
        long now = System.currentTimeMillis();
        JsonObject m = new JsonObject();
        m.addProperty("msgid", r.store.newId("m"));
        m.addProperty("circleid", circleId);
        m.addProperty("userid", r.userId());
        m.addProperty("msgtype", r.str("msgtype"));
        m.addProperty("datatype", r.str("datatype"));
        m.addProperty("content", r.str("content"));
        m.addProperty("courseid", r.str("courseid"));
        m.addProperty("sendtime", String.valueOf(now));
        r.store.insert("circleMessages", m);
        JsonObject reply = Request.ok();
        reply.addProperty("msgid", Store.text(m, "msgid"));
        reply.addProperty("sendtime", String.valueOf(now));
        return reply;
    }

    /**
     * Circle questions whose question or answer holds the search word (KnowledgeInfo.qalist: qaid,
     * qcontent, acontent, audioans), newest first; type "02" searches one circle (members only),
     * otherwise the circles the user is in.
     */
    static JsonObject circleSearch(Request r) {
        String word = r.str("searchword").trim();
        if (word.isEmpty()) {
            return Request.fail("1", "请输入搜索内容");
        }
        String circleId = r.str("circleid");
        boolean one = "02".equals(r.str("type"));
        if (one && roleIn(r.store, circleId, r.userId()).isEmpty()) {
            return Request.fail("1", "加入圈子后才能搜索");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : r.store.rows("circleQuestions")) {
            String in = Store.text(q, "circleid");
            boolean inScope = one ? circleId.equals(in) : !roleIn(r.store, in, r.userId()).isEmpty();
            if (inScope && (Store.text(q, "question").contains(word) || Store.text(q, "answer").contains(word))) {
                rows.add(q);
            }
        }
        rows.sort((a, b) -> Long.compare(Store.toLong(b, "createtime"), Store.toLong(a, "createtime")));
        JsonArray list = new JsonArray();
        for (JsonObject q : Store.page(rows, r.num("pagenum", 0))) {
            JsonObject m = new JsonObject();
            m.addProperty("qaid", Store.text(q, "questionid"));
            m.addProperty("qcontent", Store.text(q, "question"));
            m.addProperty("acontent", Store.text(q, "answer"));
            m.addProperty("audioans", Store.text(q, "audiourl"));
            list.add(m);
        }
        JsonObject reply = Request.ok();
        reply.add("qalist", list);
        return reply;
    }

    /* ===== Q&A: reports ===== */

    /** The report categories (qaReportTypes: reportpk, reportname). */
    static JsonObject reportTypes(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject t : r.store.rows("qaReportTypes")) {
            list.add(t);
        }
        JsonObject reply = Request.ok();
        reply.add("reportlist", list);
        return reply;
    }

    /** A report of an answer (answerid) in a known category; "其他" needs a reason (reportcontent). Table qaReports. */
    static JsonObject reportAnswer(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.find("answers", "apk", r.str("answerid")) == null) {
            return Request.fail("1", "回答不存在或已删除");
        }
        JsonObject type = r.store.find("qaReportTypes", "reportpk", r.str("reporttypepk"));
        if (type == null) {
            return Request.fail("1", "请选择举报类型");
        }
        if ("其他".equals(Store.text(type, "reportname")) && r.str("reportcontent").trim().isEmpty()) {
            return Request.fail("1", "请填写举报原因");
        }
        JsonObject row = new JsonObject();
        row.addProperty("reportid", r.store.newId("rp"));
        row.addProperty("userid", userId);
        row.addProperty("answerid", r.str("answerid"));
        row.addProperty("reporttypepk", Store.text(type, "reportpk"));
        row.addProperty("reportcontent", r.str("reportcontent").trim());
        row.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        r.store.insert("qaReports", row);
        return Request.ok();
    }

    /* ===== Q&A: inviting users to answer ===== */

    /** The users the caller may invite to answer qpk (all but the caller), the ones they invited, and how many invites are left today. */
    static JsonObject inviteCandidates(Request r) {
        String userId = r.userId();
        String qpk = r.str("qpk");
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.find("questions", "qpk", qpk) == null) {
            return Request.fail("1", "问题不存在");
        }
        Set<String> invited = new HashSet<>();
        JsonArray mine = new JsonArray();
        for (JsonObject i : r.store.rows("qaInvites", "qpk", qpk)) {
            invited.add(Store.text(i, "personid"));
            if (userId.equals(Store.text(i, "userid"))) {
                mine.add(invitee(r.store, Store.text(i, "personid"), true));
            }
        }
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject u : r.store.rows("users")) {
            if (!userId.equals(Store.text(u, "userid"))) {
                users.add(u);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject u : Store.page(users, r.num("pagenum", 0))) {
            String id = Store.text(u, "userid");
            list.add(invitee(r.store, id, invited.contains(id)));
        }
        JsonObject reply = Request.ok();
        reply.add("qauserinvitelist", list);
        reply.add("invitedlist", mine);
        reply.addProperty("restinvinum", String.valueOf(Math.max(0, INVITES_PER_DAY - invitesToday(r.store, userId))));
        return reply;
    }

    /** Invites the users of personlist to answer qpk. */
    static JsonObject invite(Request r) {
        String userId = r.userId();
        String qpk = r.str("qpk");
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.find("questions", "qpk", qpk) == null) {
            return Request.fail("1", "问题不存在");
        }
        JsonArray persons = Store.array(r.option, "personlist");
        if (persons.size() == 0) {
            return Request.fail("1", "请选择邀请的人");
        }
        if (invitesToday(r.store, userId) + persons.size() > INVITES_PER_DAY) {
            return Request.fail("1", "每天只能邀请" + INVITES_PER_DAY + "人为您解答");
        }
        for (JsonElement p : persons) {
            String personId = p.getAsString();
            if (personId.equals(userId) || r.store.userById(personId) == null) {
                return Request.fail("1", "邀请的用户不存在");
            }
        }
        for (JsonElement p : persons) {
            String personId = p.getAsString();
            if (r.store.find("qaInvites", "link", qpk + "|" + personId) != null) {
                continue; // already invited to this question
            }
            JsonObject row = new JsonObject();
            row.addProperty("informid", r.store.newId("inv"));
            row.addProperty("qpk", qpk);
            row.addProperty("userid", userId);
            row.addProperty("personid", personId);
            row.addProperty("link", qpk + "|" + personId);
            row.addProperty("isread", "N");
            row.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
            r.store.insert("qaInvites", row);
        }
        return Request.ok();
    }

    /** The invites the caller received, newest first (MessageAllBean.QAList rows in qlist). */
    static JsonObject invitesReceived(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> rows = r.store.rows("qaInvites", "personid", userId);
        rows.sort((a, b) -> Long.compare(Store.toLong(b, "createtime"), Store.toLong(a, "createtime")));
        JsonArray list = new JsonArray();
        for (JsonObject i : Store.page(rows, r.num("pagenum", 0))) {
            String qpk = Store.text(i, "qpk");
            JsonObject q = r.store.find("questions", "qpk", qpk);
            JsonObject inviter = r.store.userById(Store.text(i, "userid"));
            JsonObject row = new JsonObject();
            row.addProperty("informid", Store.text(i, "informid"));
            row.addProperty("qpk", qpk);
            row.addProperty("qtitle", Store.text(q, "qtitle"));
            row.addProperty("qpoint", Store.text(q, "qpoint"));
            row.addProperty("qlefttime", String.valueOf(q == null ? 0 : leftTime(q)));
            row.addProperty("qpic", "");
            row.addProperty("usershang", userShang(q, userId));
            row.addProperty("answernum", String.valueOf(answersOf(r.store, qpk).size()));
            row.addProperty("userid", Store.text(i, "userid"));
            row.addProperty("username", Store.text(inviter, "username"));
            row.addProperty("userheadpic", Store.text(inviter, "headurl"));
            row.addProperty("userlevelpic", "");
            row.addProperty("isauthentication", "N");
            row.addProperty("createtime", Store.text(i, "createtime"));
            row.addProperty("isread", Store.orNo(Store.text(i, "isread")));
            for (JsonObject a : answersOf(r.store, qpk)) {
                if (userId.equals(Store.text(a, "userid"))) {
                    row.addProperty("apk", Store.text(a, "apk"));
                }
            }
            row.addProperty("isanswer", answeredBy(r.store, qpk, userId) ? "Y" : "N");
            list.add(row);
        }
        JsonObject reply = Request.ok();
        reply.add("qlist", list);
        return reply;
    }

    private static JsonObject invitee(Store store, String personId, boolean invited) {
        JsonObject u = store.userById(personId);
        JsonObject row = new JsonObject();
        row.addProperty("personid", personId);
        row.addProperty("personname", Store.text(u, "username"));
        row.addProperty("personpic", Store.text(u, "headurl"));
        row.addProperty("personmemo", "回答了" + store.rows("answers", "userid", personId).size() + "个问题");
        row.addProperty("personlevelpic", "");
        row.addProperty("isrz", "N");
        row.addProperty("isinvited", invited ? "Y" : "N");
        return row;
    }

    /** The invites userId sent since the start of today. */
    private static int invitesToday(Store store, String userId) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        int n = 0;
        for (JsonObject i : store.rows("qaInvites", "userid", userId)) {
            if (Store.toLong(i, "createtime") >= day.getTimeInMillis()) {
                n++;
            }
        }
        return n;
    }

    /* ===== models ===== */

    /** A question as a feed row (QalistInfo). */
    private static JsonObject questionRow(Store store, JsonObject q, String userId) {
        String qpk = Store.text(q, "qpk");
        JsonObject row = new JsonObject();
        row.addProperty("qpk", qpk);
        row.addProperty("type", "question");
        row.addProperty("qtitle", Store.text(q, "qtitle"));
        row.addProperty("qpoint", Store.text(q, "qpoint"));
        row.addProperty("qlefttime", String.valueOf(leftTime(q)));
        row.addProperty("endtime", Store.toLong(q, "endtime"));
        row.addProperty("qisjing", Store.text(q, "isjing"));
        row.addProperty("qpic", "");
        row.addProperty("issolved", Store.text(q, "issolved"));
        row.addProperty("usershang", userShang(q, userId));
        row.addProperty("createtime", Store.text(q, "createtime"));
        row.addProperty("qanswernum", String.valueOf(answersOf(store, qpk).size()));
        row.addProperty("qattentionnum", String.valueOf(store.rows("qaAttentions", "qpk", qpk).size()));
        row.addProperty("qisattention", followedQuestions(store, userId).contains(qpk) ? "Y" : "N");
        row.add("qpiclist", q.has("qpiclist") ? q.get("qpiclist") : new JsonArray());
        return row;
    }

    /** An answer as the app's Answer bean, for the caller userId. */
    private static JsonObject answerModel(Store store, JsonObject a, String userId) {
        String apk = Store.text(a, "apk");
        JsonObject q = store.find("questions", "qpk", Store.text(a, "qpk"));
        boolean anonymous = "Y".equals(Store.text(a, "isanonymous"));
        JsonObject author = store.userById(Store.text(a, "userid"));
        JsonObject m = new JsonObject();
        m.addProperty("apk", apk);
        m.addProperty("qpk", Store.text(a, "qpk"));
        m.addProperty("qtitle", Store.text(q, "qtitle"));
        m.addProperty("qpoint", Store.text(q, "qpoint"));
        m.addProperty("quserid", Store.text(q, "userid"));
        m.addProperty("qlefttime", String.valueOf(leftTime(q)));
        m.addProperty("issolved", Store.text(q, "issolved"));
        m.addProperty("acontent", Store.text(a, "acontent"));
        m.addProperty("acreatetime", Store.text(a, "createtime"));
        m.addProperty("acreatetimelong", Store.text(a, "createtime"));
        m.addProperty("auserid", anonymous ? "" : Store.text(a, "userid"));
        m.addProperty("ausername", anonymous ? "匿名用户" : Store.text(author, "username"));
        m.addProperty("auserheadpic", anonymous ? "" : Store.text(author, "headurl"));
        m.addProperty("isopenuser", anonymous ? "N" : "Y");
        m.addProperty("azannum", String.valueOf(store.rows("qaZans", "apk", apk).size()));
        m.addProperty("aiszan", has(store, "qaZans", "apk", apk, userId) ? "Y" : "N");
        m.addProperty("collectionnum", String.valueOf(store.rows("qaCollects", "apk", apk).size()));
        m.addProperty("aiscollection", has(store, "qaCollects", "apk", apk, userId) ? "Y" : "N");
        m.addProperty("commentnum", String.valueOf(store.rows("qaComments", "apk", apk).size()));
        m.addProperty("sharenum", String.valueOf(store.rows("qaShares", "apk", apk).size()));
        m.addProperty("shangnum", String.valueOf(store.rows("qaTips", "apk", apk).size()));
        m.addProperty("adashang", has(store, "qaTips", "apk", apk, userId) ? "Y" : "N");
        m.addProperty("aisshang", store.rows("qaTips", "apk", apk).isEmpty() ? "N" : "Y");
        m.addProperty("usershang", userShang(q, userId));
        m.addProperty("aiscaina", Store.orNo(Store.text(a, "accepted")));
        boolean reported = false;
        for (JsonObject rp : store.rows("qaReports", "answerid", apk)) {
            reported |= Store.text(rp, "userid").equals(userId);
        }
        m.addProperty("isreport", reported ? "Y" : "N");
        m.addProperty("isattentionuser", !anonymous && MeHandlers.follows(store, userId, Store.text(a, "userid")) ? "Y" : "N");
        m.add("apiclist", a.has("apiclist") ? a.get("apiclist") : new JsonArray());
        m.add("appendixlist", a.has("appendixlist") ? a.get("appendixlist") : new JsonArray());
        List<JsonObject> tips = store.rows("qaTips", "apk", apk);
        tips.sort((x, y) -> Long.compare(Store.toLong(y, "createtime"), Store.toLong(x, "createtime")));
        JsonArray tippers = new JsonArray(); // the latest five who tipped (the screen shows "等N人赞赏过" beyond)
        for (JsonObject t : tips.subList(0, Math.min(5, tips.size()))) {
            JsonObject who = store.userById(Store.text(t, "userid"));
            JsonObject u = new JsonObject();
            u.addProperty("userid", Store.text(t, "userid"));
            u.addProperty("username", Store.text(who, "username"));
            u.addProperty("userheadurl", Store.text(who, "headurl"));
            u.addProperty("headurl", Store.text(who, "headurl"));
            u.addProperty("shangpoints", Store.text(t, "points"));
            u.addProperty("shangtime", Store.text(t, "createtime"));
            tippers.add(u);
        }
        m.add("shanglist", tippers);
        m.add("aprodlist", new JsonArray());
        return m;
    }

    /** A comment as CommentInfo with its replies (rlist), for the caller userId. */
    private static JsonObject commentModel(Store store, JsonObject c, String userId) {
        String cpk = Store.text(c, "cpk");
        JsonObject author = store.userById(Store.text(c, "userid"));
        JsonObject m = new JsonObject();
        m.addProperty("cpk", cpk);
        m.addProperty("cuserid", Store.text(c, "userid"));
        m.addProperty("cusername", Store.text(author, "username"));
        m.addProperty("cuserheadpic", Store.text(author, "headurl"));
        m.addProperty("ccompname", Store.text(author, "compname"));
        m.addProperty("ccontent", Store.text(c, "content"));
        m.addProperty("ccreatetime", Store.text(c, "createtime"));
        m.addProperty("czannum", String.valueOf(store.rows("qaCommentZans", "cpk", cpk).size()));
        m.addProperty("ciszan", has(store, "qaCommentZans", "cpk", cpk, userId) ? "Y" : "N");
        JsonArray replies = new JsonArray();
        for (JsonObject rr : store.rows("qaReplies", "cpk", cpk)) {
            JsonObject who = store.userById(Store.text(rr, "userid"));
            JsonObject to = store.userById(Store.text(rr, "touserid"));
            JsonObject m2 = new JsonObject();
            m2.addProperty("replyid", Store.text(rr, "replyid"));
            m2.addProperty("rcontent", Store.text(rr, "content"));
            m2.addProperty("replytime", Store.text(rr, "createtime"));
            m2.addProperty("ruserid", Store.text(rr, "userid"));
            m2.addProperty("rusername", Store.text(who, "username"));
            m2.addProperty("rpeopleid", Store.text(rr, "touserid"));
            m2.addProperty("rpeoplename", Store.text(to, "username"));
            replies.add(m2);
        }
        m.addProperty("replynum", String.valueOf(replies.size()));
        m.addProperty("cismorereply", replies.size() > 2 ? "Y" : "N");
        m.add("rlist", replies);
        return m;
    }

    /** A circle question as QuestionBean. */
    private static JsonObject circleQuestionModel(Store store, JsonObject q) {
        JsonObject circle = store.find("circles", "circleid", Store.text(q, "circleid"));
        boolean anonymous = "Y".equals(Store.text(q, "anonymous"));
        JsonObject asker = store.userById(Store.text(q, "userid"));
        JsonObject answerer = store.userById(Store.text(q, "answeruserid"));
        JsonObject m = new JsonObject();
        m.addProperty("questionid", Store.text(q, "questionid"));
        m.addProperty("qaid", Store.text(q, "questionid"));
        m.addProperty("msgid", Store.text(q, "questionid"));
        m.addProperty("circleid", Store.text(q, "circleid"));
        m.addProperty("circlename", Store.text(circle, "circlename"));
        m.addProperty("circletype", Store.text(circle, "circletype"));
        m.addProperty("question", Store.text(q, "question"));
        m.addProperty("content", Store.text(q, "question"));
        m.addProperty("userid", anonymous ? "" : Store.text(q, "userid"));
        m.addProperty("username", anonymous ? "匿名用户" : Store.text(asker, "username"));
        m.addProperty("questionUserName", anonymous ? "匿名用户" : Store.text(asker, "username"));
        m.addProperty("headurl", anonymous ? "" : Store.text(asker, "headurl"));
        m.addProperty("createtime", dateTime(Store.text(q, "createtime"))); // shown as it comes
        m.addProperty("questionCreatetime", dateTime(Store.text(q, "createtime")));
        m.addProperty("sendtime", Store.text(q, "createtime"));
        m.addProperty("isjing", Store.orNo(Store.text(q, "isjing")));
        m.addProperty("answer", Store.text(q, "answer"));
        // the detail's answer kinds: "3" text, "1" voice (the chat message kept "01" / "03")
        m.addProperty("answertype", "03".equals(Store.text(q, "answertype")) ? "1" : answered(q) ? "3" : "");
        m.addProperty("audiourl", Store.text(q, "audiourl"));
        m.addProperty("audiotime", Store.text(q, "audiotime").isEmpty() ? "0" : Store.text(q, "audiotime"));
        m.addProperty("answername", Store.text(answerer, "username"));
        m.addProperty("answerheadurl", Store.text(answerer, "headurl"));
        m.addProperty("renqi", Store.text(q, "renqi").isEmpty() ? "0" : Store.text(q, "renqi"));
        JsonArray pics = new JsonArray();
        if (q.has("piclist") && q.get("piclist").isJsonArray()) {
            for (JsonElement p : q.getAsJsonArray("piclist")) {
                pics.add(p.isJsonObject() ? new com.google.gson.JsonPrimitive(Store.text(p.getAsJsonObject(), "picurl")) : p);
            }
        }
        m.add("questionPicList", pics);
        m.add("piclist", groupPics(q, "piclist"));
        m.addProperty("datatype", "01");
        m.addProperty("msgtype", "02");
        JsonArray answerPics = new JsonArray();
        for (JsonElement p : groupPics(q, "answerpics")) {
            answerPics.add(Store.text(p.getAsJsonObject(), "picurl"));
        }
        m.add("answerPicList", answerPics);
        if (answered(q)) {
            JsonObject ans = new JsonObject();
            ans.addProperty("userid", Store.text(q, "answeruserid"));
            ans.addProperty("username", Store.text(answerer, "username"));
            ans.addProperty("headurl", Store.text(answerer, "headurl"));
            ans.addProperty("datatype", Store.text(q, "answertype").isEmpty() ? "01" : Store.text(q, "answertype"));
            ans.addProperty("msgtype", "03");
            ans.addProperty("content", "03".equals(Store.text(q, "answertype")) ? Store.text(q, "audiourl") : Store.text(q, "answer"));
            ans.addProperty("audiotime", Store.text(q, "audiotime").isEmpty() ? "0" : Store.text(q, "audiotime"));
            ans.addProperty("sendtime", Store.text(q, "answertime").isEmpty() ? Store.text(q, "createtime") : Store.text(q, "answertime"));
            ans.add("piclist", groupPics(q, "answerpics"));
            m.add("ansmodel", ans);
        }
        return m;
    }

    /* ===== helpers ===== */

    /** Pictures kept as {picurl, imgw, imgh} (or bare URLs) as the app's GroupPic list. */
    private static JsonArray groupPics(JsonObject row, String field) {
        JsonArray out = new JsonArray();
        if (row.has(field) && row.get(field).isJsonArray()) {
            for (JsonElement p : row.getAsJsonArray(field)) {
                JsonObject g = new JsonObject();
                g.addProperty("picurl", p.isJsonObject() ? Store.text(p.getAsJsonObject(), "picurl") : p.getAsString());
                g.addProperty("imgw", p.isJsonObject() ? Store.text(p.getAsJsonObject(), "imgw") : "0");
                g.addProperty("imgh", p.isJsonObject() ? Store.text(p.getAsJsonObject(), "imgh") : "0");
                out.add(g);
            }
        }
        return out;
    }

    private static JsonObject listReply(Request r, String key, List<JsonObject> questions) {
        JsonArray list = new JsonArray();
        for (JsonObject q : Store.page(questions, r.num("pagenum", 0))) {
            list.add(questionRow(r.store, q, r.userId()));
        }
        JsonObject reply = Request.ok();
        reply.add(key, list);
        return reply;
    }

    private static JsonArray answerList(Request r, String qpk, int pageNum) {
        List<JsonObject> rows = answersOf(r.store, qpk);
        if ("按时间倒序".equals(r.str("orderby"))) {
            rows.sort((a, b) -> Long.compare(Store.toLong(b, "createtime"), Store.toLong(a, "createtime")));
        } else {
            rows.sort(Comparator.comparingInt((JsonObject a) -> r.store.rows("qaZans", "apk", Store.text(a, "apk")).size())
                    .reversed().thenComparing((a, b) -> Long.compare(Store.toLong(b, "createtime"), Store.toLong(a, "createtime"))));
        }
        JsonArray list = new JsonArray();
        for (JsonObject a : Store.page(rows, pageNum)) {
            list.add(answerModel(r.store, a, r.userId()));
        }
        return list;
    }

    private static JsonObject like(Request r, String table, String key, String id, String likes, String missing) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        if (r.store.find(table, key, id) == null) {
            return Request.fail("1", missing);
        }
        String flag = r.str("iszan");
        if (!"Y".equals(flag) && !"N".equals(flag)) {
            return Request.fail("1", "参数错误");
        }
        JsonObject reply = Request.ok();
        if (toggle(r.store, likes, key, id, userId, "Y".equals(flag))) {
            reply.addProperty("liked", "Y"); // taken off again by the caller, which records the notice
        }
        return reply;
    }

    /** Adds (on) or removes (off) the row {key: id, userid} of a user-to-item table; true when a row was added. */
    private static boolean toggle(Store store, String table, String key, String id, String userId, boolean on) {
        boolean present = has(store, table, key, id, userId);
        if (on && !present) {
            JsonObject row = new JsonObject();
            row.addProperty(key, id);
            row.addProperty("userid", userId);
            row.addProperty("link", id + "|" + userId);
            store.insert(table, row);
            return true;
        } else if (!on && present) {
            store.delete(table, "link", id + "|" + userId);
        }
        return false;
    }

    private static boolean has(Store store, String table, String key, String id, String userId) {
        return userId != null && !userId.isEmpty() && store.find(table, "link", id + "|" + userId) != null;
    }

    private static Set<String> followedQuestions(Store store, String userId) {
        Set<String> out = new HashSet<>();
        for (JsonObject row : store.rows("qaAttentions", "userid", userId)) {
            out.add(Store.text(row, "qpk"));
        }
        return out;
    }

    private static List<JsonObject> answersOf(Store store, String qpk) {
        return store.rows("answers", "qpk", qpk);
    }

    private static boolean answeredBy(Store store, String qpk, String userId) {
        for (JsonObject a : answersOf(store, qpk)) {
            if (userId.equals(Store.text(a, "userid"))) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> newestQuestions(Store store) {
        List<JsonObject> rows = store.rows("questions");
        rows.sort((a, b) -> Long.compare(Store.toLong(b, "createtime"), Store.toLong(a, "createtime")));
        return rows;
    }

    private static boolean hasTag(JsonObject q, String tagPk) {
        if (q.has("taglist") && q.get("taglist").isJsonArray()) {
            for (JsonElement t : q.getAsJsonArray("taglist")) {
                if (t.isJsonObject() && tagPk.equals(Store.text(t.getAsJsonObject(), "tagpk"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * usershang "Y": the question carries a reward of its asker's coins and the viewer is that
     * asker, who may accept (采纳) an answer while it is unsolved.
     */
    private static String userShang(JsonObject q, String viewerId) {
        return q != null && Store.toInt(q, "qpoint") > 0 && viewerId != null && !viewerId.isEmpty()
                && viewerId.equals(Store.text(q, "userid")) ? "Y" : "N";
    }

    /** Answers of others to a question that its asker has not seen yet (qa-04 by the asker marks them seen). */
    private static int unseenAnswers(Store store, JsonObject q) {
        int n = 0;
        for (JsonObject a : answersOf(store, Store.text(q, "qpk"))) {
            n += !"Y".equals(Store.text(a, "askerseen")) && !Store.text(q, "userid").equals(Store.text(a, "userid")) ? 1 : 0;
        }
        return n;
    }

    /** The ms left of an open reward question, 0 when none or over. */
    private static long leftTime(JsonObject q) {
        long end = Store.toLong(q, "endtime");
        return end <= 0 ? 0 : Math.max(0, end - System.currentTimeMillis());
    }

    private static boolean answered(JsonObject q) {
        return !Store.text(q, "answer").isEmpty() || !Store.text(q, "audiourl").isEmpty();
    }

    /** The user's role in a circle ("1" owner, "2" lecturer, "3" member) or "" for none. */
    private static String roleIn(Store store, String circleId, String userId) {
        for (JsonObject m : store.rows("circleMembers", "circleid", circleId)) {
            if (!userId.isEmpty() && userId.equals(Store.text(m, "userid"))) {
                return Store.text(m, "role");
            }
        }
        return "";
    }

    private static int coinsOf(Store store, String userId) {
        return Store.toInt(store.find("qaCoins", "userid", userId), "points");
    }

    private static void setCoins(Store store, String userId, int coins) {
        JsonObject f = new JsonObject();
        f.addProperty("points", String.valueOf(coins));
        if (store.update("qaCoins", "userid", userId, f) == 0) {
            f.addProperty("userid", userId);
            store.insert("qaCoins", f);
        }
    }


    /* ===== experts, news comment detail ===== */

    /** qar-34: a page of the experts as QAR34Info personlist rows. */
    static JsonObject experts(Request r) {
        List<JsonObject> people = new ArrayList<>();
        for (JsonObject u : r.store.rows("users")) {
            int answered = r.store.rows("answers", "userid", Store.text(u, "userid")).size();
            if (answered > 0 || "1".equals(Store.text(u, "auditstatus"))) {
                u.addProperty("answered", answered);
                people.add(u);
            }
        }
        people.sort(Comparator.comparingInt((JsonObject u) -> u.get("answered").getAsInt()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject u : Store.page(people, r.num("pagenum", 0))) {
            String id = Store.text(u, "userid");
            String memo = Store.text(u, "describe");
            JsonObject p = new JsonObject();
            p.addProperty("personid", id);
            p.addProperty("personname", Store.text(u, "username"));
            p.addProperty("personpic", Store.text(u, "headurl"));
            p.addProperty("personmemo", memo.isEmpty() ? Store.text(u, "compname") : memo);
            p.addProperty("personlevelpic", "");
            p.addProperty("isauthentication", "1".equals(Store.text(u, "auditstatus")) ? "Y" : "N");
            p.addProperty("isattention", MeHandlers.follows(r.store, r.userId(), id) ? "Y" : "N");
            list.add(p);
        }
        JsonObject reply = Request.ok();
        reply.add("personlist", list);
        return reply;
    }

    /* ===== Q&A: accepting, deleting, comment detail, comment reports, tips of an answer, shares ===== */

    /**
     * qar-11 ({userid, apk, qpk}): the asker accepts (采纳) an answer of another user to an unsolved
     * question; the question is solved and its reward (the coins taken from the asker) goes to the
     * answer's author.
     */
    static JsonObject acceptAnswer(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject a = r.store.find("answers", "apk", r.str("apk"));
        JsonObject q = a == null ? null : r.store.find("questions", "qpk", Store.text(a, "qpk"));
        if (q == null) {
            return Request.fail("1", "回答不存在或已删除");
        }
        if (!userId.equals(Store.text(q, "userid"))) {
            return Request.fail("1", "只有提问者可以采纳回答");
        }
        if (userId.equals(Store.text(a, "userid"))) {
            return Request.fail("1", "不能采纳自己的回答");
        }
        if ("Y".equals(Store.text(q, "issolved"))) {
            return Request.fail("1", "该问题已采纳过回答");
        }
        JsonObject accepted = new JsonObject();
        accepted.addProperty("accepted", "Y");
        r.store.update("answers", "apk", Store.text(a, "apk"), accepted);
        JsonObject solved = new JsonObject();
        solved.addProperty("issolved", "Y");
        r.store.update("questions", "qpk", Store.text(q, "qpk"), solved);
        int reward = Store.toInt(q, "qpoint");
        if (reward > 0) {
            String author = Store.text(a, "userid");
            setCoins(r.store, author, coinsOf(r.store, author) + reward);
        }
        return Request.ok();
    }

    /** qar-42 ({userid, apk}): the author deletes their answer with its comments, replies, likes, collections and shares. */
    static JsonObject deleteAnswer(Request r) {
        String userId = r.userId();
        JsonObject a = r.store.find("answers", "apk", r.str("apk"));
        if (a == null) {
            return Request.fail("1", "回答不存在或已删除");
        }
        if (userId.isEmpty() || !userId.equals(Store.text(a, "userid"))) {
            return Request.fail("1", "只能删除自己的回答");
        }
        String apk = Store.text(a, "apk");
        for (JsonObject c : r.store.rows("qaComments", "apk", apk)) {
            r.store.delete("qaReplies", "cpk", Store.text(c, "cpk"));
            r.store.delete("qaCommentZans", "cpk", Store.text(c, "cpk"));
        }
        r.store.delete("qaComments", "apk", apk);
        r.store.delete("qaZans", "apk", apk);
        r.store.delete("qaCollects", "apk", apk);
        r.store.delete("qaShares", "apk", apk);
        r.store.delete("answers", "apk", apk);
        return Request.ok();
    }

    /** qar-09 ({userid, cpk, pagenum}): a comment (CommentInfo) with a page of its replies (rlist), oldest first. */
    static JsonObject commentDetail(Request r) {
        JsonObject c = r.store.find("qaComments", "cpk", r.str("cpk"));
        if (c == null) {
            return Request.fail("1", "评论不存在或已删除");
        }
        JsonObject reply = commentModel(r.store, c, r.userId());
        JsonArray page = new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : reply.getAsJsonArray("rlist")) {
            all.add(e.getAsJsonObject());
        }
        for (JsonObject rr : Store.page(all, r.num("pagenum", 0))) {
            page.add(rr);
        }
        reply.add("rlist", page);
        reply.addProperty("status", "0");
        reply.addProperty("msg", "成功");
        return reply;
    }

    /**
     * qar-33 ({userid, commentid, replyid}): the author deletes a reply (replyid given; the reply
     * carries the comment's remaining replies, rlist and cismorereply) or a whole comment with its
     * replies.
     */
    static JsonObject deleteComment(Request r) {
        String userId = r.userId();
        JsonObject c = r.store.find("qaComments", "cpk", r.str("commentid"));
        if (c == null) {
            return Request.fail("1", "评论不存在或已删除");
        }
        String cpk = Store.text(c, "cpk");
        String replyId = r.str("replyid");
        if (!replyId.isEmpty()) {
            JsonObject rr = r.store.find("qaReplies", "replyid", replyId);
            if (rr == null || !cpk.equals(Store.text(rr, "cpk"))) {
                return Request.fail("1", "回复不存在或已删除");
            }
            if (userId.isEmpty() || !userId.equals(Store.text(rr, "userid"))) {
                return Request.fail("1", "只能删除自己的回复");
            }
            r.store.delete("qaReplies", "replyid", replyId);
            JsonObject m = commentModel(r.store, r.store.find("qaComments", "cpk", cpk), userId);
            JsonObject reply = Request.ok();
            reply.add("rlist", m.get("rlist"));
            reply.add("cismorereply", m.get("cismorereply"));
            return reply;
        }
        if (userId.isEmpty() || !userId.equals(Store.text(c, "userid"))) {
            return Request.fail("1", "只能删除自己的评论");
        }
        r.store.delete("qaReplies", "cpk", cpk);
        r.store.delete("qaCommentZans", "cpk", cpk);
        r.store.delete("qaComments", "cpk", cpk);
        return Request.ok();
    }

    /**
     * qar-32 ({userid, commentid, replyid, reporttypepk, reportcontent}): a report of a comment (or
     * of one of its replies) in a known category; "其他" needs a reason. Table qaReports.
     */
    static JsonObject reportComment(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String replyId = r.str("replyid");
        JsonObject c = r.store.find("qaComments", "cpk", r.str("commentid"));
        JsonObject rr = replyId.isEmpty() ? null : r.store.find("qaReplies", "replyid", replyId);
        if (c == null && rr == null || !replyId.isEmpty() && rr == null) {
            return Request.fail("1", "评论不存在或已删除");
        }
        JsonObject type = r.store.find("qaReportTypes", "reportpk", r.str("reporttypepk"));
        if (type == null) {
            return Request.fail("1", "请选择举报类型");
        }
        if ("其他".equals(Store.text(type, "reportname")) && r.str("reportcontent").trim().isEmpty()) {
            return Request.fail("1", "请填写举报原因");
        }
        JsonObject row = new JsonObject();
        row.addProperty("reportid", r.store.newId("rp"));
        row.addProperty("userid", userId);
        row.addProperty("commentid", rr != null ? Store.text(rr, "cpk") : Store.text(c, "cpk"));
        row.addProperty("replyid", replyId);
        row.addProperty("reporttypepk", Store.text(type, "reportpk"));
        row.addProperty("reportcontent", r.str("reportcontent").trim());
        row.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        r.store.insert("qaReports", row);
        return Request.ok();
    }

    /** qar-25 ({userid, apk, pagenum}): the users who tipped an answer (Qar25Info userlist of ShangInfo), newest first, with the count. */
    static JsonObject answerTips(Request r) {
        String apk = r.str("apk");
        if (r.store.find("answers", "apk", apk) == null) {
            return Request.fail("1", "回答不存在或已删除");
        }
        List<JsonObject> rows = r.store.rows("qaTips", "apk", apk);
        rows.sort((a, b) -> Long.compare(Store.toLong(b, "createtime"), Store.toLong(a, "createtime")));
        int total = 0;
        for (JsonObject t : rows) {
            total += Store.toInt(t, "points");
        }
        JsonArray list = new JsonArray();
        for (JsonObject t : Store.page(rows, r.num("pagenum", 0))) {
            JsonObject user = r.store.userById(Store.text(t, "userid"));
            JsonObject u = new JsonObject();
            u.addProperty("apk", apk);
            u.addProperty("userid", Store.text(t, "userid"));
            u.addProperty("username", Store.text(user, "username"));
            u.addProperty("userheadurl", Store.text(user, "headurl"));
            u.addProperty("usersign", Store.text(user, "usersign"));
            u.addProperty("userlevelpic", "");
            u.addProperty("isauthentication", "1".equals(Store.text(user, "auditstatus")) ? "Y" : "N");
            u.addProperty("shangpoints", Store.text(t, "points"));
            u.addProperty("shangtime", Store.text(t, "createtime"));
            list.add(u);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("shangnum", String.valueOf(rows.size()));
        reply.addProperty("usernum", String.valueOf(rows.size()));
        reply.addProperty("allincome", String.valueOf(total));
        reply.add("userlist", list);
        return reply;
    }

    /**
     * qa-22 ({userid, qpk, apk}): what sharing an answer (or, without apk, its question) shows:
     * sharetitle, sharecontent, shareimg, shareurl; each such share is counted (qaShares) in the
     * answer's sharenum and its author's.
     */
    static JsonObject shareAnswer(Request r) {
        JsonObject q = r.store.find("questions", "qpk", r.str("qpk"));
        if (q == null) {
            return Request.fail("1", "问题不存在或已删除");
        }
        JsonObject a = r.str("apk").isEmpty() ? null : r.store.find("answers", "apk", r.str("apk"));
        if (!r.str("apk").isEmpty() && a == null) {
            return Request.fail("1", "回答不存在或已删除");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("sharetitle", Store.text(q, "qtitle"));
        String content = a != null ? Store.text(a, "acontent") : Store.text(q, "qcontent");
        reply.addProperty("sharecontent", content.length() > 60 ? content.substring(0, 60) : content);
        reply.addProperty("shareimg", "{host}/files/share-qa.png");
        reply.addProperty("shareurl", "{host}/iweb/qa/" + (a != null ? "answer?apk=" + Store.text(a, "apk") : "question?qpk=" + Store.text(q, "qpk")));
        if (a != null) {
            JsonObject share = new JsonObject();
            share.addProperty("apk", Store.text(a, "apk"));
            share.addProperty("userid", r.userId());
            share.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
            r.store.insert("qaShares", share);
        }
        return reply;
    }

    /* ===== a user's articles and short videos (the user page's tabs) ===== */

    /**
     * reads-20 ({userid, title, url, content}): an article sent in for review (投稿): a title and a
     * link (http/https) or a text. Kept in "articleSubmissions" as pending; once published it is a
     * "news" row with the user as authorid.
     */
    static JsonObject submitArticle(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        String title = r.str("title").trim();
        String url = r.str("url").trim();
        String content = r.str("content").trim();
        if (title.isEmpty()) {
            return Request.fail("1", "请输入文章标题");
        }
        if (url.isEmpty() && content.isEmpty()) {
            return Request.fail("1", "请填写文章链接或正文");
        }
        if (!url.isEmpty() && !url.startsWith("http://") && !url.startsWith("https://")) {
            return Request.fail("1", "请输入正确的文章链接");
        }
        JsonObject row = new JsonObject();
        row.addProperty("submissionid", r.store.newId("sub"));
        row.addProperty("userid", userId);
        row.addProperty("title", title);
        row.addProperty("url", url);
        row.addProperty("content", content);
        row.addProperty("status", "review");
        row.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        r.store.insert("articleSubmissions", row);
        return Request.ok();
    }

    /** reads-22 ({userid, authorid, pagenum}): the published articles of a user (news rows with that authorid), newest first, as inforlist. */
    static JsonObject authorArticles(Request r) {
        List<JsonObject> rows = r.store.rows("news", "authorid", r.str("authorid"));
        rows.sort((a, b) -> Long.compare(Store.toLong(b, "createtime"), Store.toLong(a, "createtime")));
        JsonArray list = new JsonArray();
        for (JsonObject n : Store.page(rows, r.num("pagenum", 0))) {
            list.add(NewsHandlers.model(r, n));
        }
        JsonObject reply = Request.ok();
        reply.add("inforlist", list);
        return reply;
    }

    /**
     * guest-08 ({userid, personid, pageNum, sort new|hot}): the short videos of a user
     * (shortVideos rows with that svuserid), with the count (shortvideonum) and their likes
     * (renqi); ifzan from the caller's svLikes.
     */
    static JsonObject personVideos(Request r) {
        String personId = r.str("personid");
        if (r.store.userById(personId) == null) {
            return Request.fail("1", "用户不存在");
        }
        Set<String> liked = new HashSet<>();
        for (JsonObject like : r.store.rows("svLikes", "userid", r.userId())) {
            liked.add(Store.text(like, "svid"));
        }
        List<JsonObject> videos = r.store.rows("shortVideos", "svuserid", personId);
        int likes = 0;
        for (JsonObject sv : videos) {
            sv.addProperty("ifzan", liked.contains(Store.text(sv, "svid")) ? "Y" : "N");
            likes += Store.toInt(sv, "zannum");
        }
        if ("hot".equals(r.str("sort"))) {
            videos.sort(Comparator.comparingInt((JsonObject sv) -> Store.toInt(sv, "zannum")).reversed());
        } else {
            java.util.Collections.reverse(videos); // the latest added first
        }
        JsonArray list = new JsonArray();
        for (JsonObject sv : Store.page(videos, r.num("pageNum", 0))) {
            list.add(sv);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("shortvideonum", String.valueOf(videos.size()));
        reply.addProperty("renqi", String.valueOf(likes));
        reply.add("shortvideolist", list);
        return reply;
    }

    /* ===== circles: removing members, collected circle questions, access ===== */

    /** circle-04 ({userid, circleid, deluseridlist}): the owner removes members (not the owner) from the circle. */
    static JsonObject deleteCircleMembers(Request r) {
        String circleId = r.str("circleid");
        if (r.store.find("circles", "circleid", circleId) == null) {
            return Request.fail("1", "圈子不存在");
        }
        if (!"1".equals(roleIn(r.store, circleId, r.userId()))) {
            return Request.fail("1", "只有圈主可以删除成员");
        }
        JsonArray ids = Store.array(r.option, "deluseridlist");
        if (ids.size() == 0) {
            return Request.fail("1", "请选择要删除的成员");
        }
        for (JsonElement e : ids) {
            String role = roleIn(r.store, circleId, e.getAsString());
            if (role.isEmpty() || "1".equals(role)) {
                return Request.fail("1", "不能删除该成员");
            }
        }
        for (JsonElement e : ids) {
            List<JsonObject> members = r.store.rows("circleMembers", "circleid", circleId);
            r.store.delete("circleMembers", "circleid", circleId);
            for (JsonObject m : members) {
                if (!e.getAsString().equals(Store.text(m, "userid"))) {
                    r.store.insert("circleMembers", m);
                }
            }
        }
        return Request.ok();
    }

    /** knowledge-04 ({userId, questionId}): collects a circle question the user may read (table knowledgeCollects). */
    static JsonObject collectCircleQuestion(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonObject q = r.store.find("circleQuestions", "questionid", r.str("questionId"));
        if (q == null) {
            return Request.fail("1", "问题不存在或已删除");
        }
        if (!mayRead(r.store, q, userId)) {
            return Request.fail("1", "加入圈子后才能收藏");
        }
        toggle(r.store, "knowledgeCollects", "questionid", Store.text(q, "questionid"), userId, true);
        return Request.ok();
    }

    /** knowledge-05 ({userId, questionIdList}): drops the user's collections of these circle questions. */
    static JsonObject uncollectCircleQuestions(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonArray ids = Store.array(r.option, "questionIdList");
        if (ids.size() == 0) {
            return Request.fail("1", "请选择要取消收藏的问题");
        }
        for (JsonElement e : ids) {
            toggle(r.store, "knowledgeCollects", "questionid", e.getAsString(), userId, false);
        }
        return Request.ok();
    }

    /** knowledge-06 ({userId, pagenum}): the circle questions the user collected, the latest first (asklist of QuestionBean). */
    static JsonObject collectedCircleQuestions(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        List<JsonObject> rows = r.store.rows("knowledgeCollects", "userid", userId);
        java.util.Collections.reverse(rows);
        JsonArray list = new JsonArray();
        for (JsonObject c : Store.page(rows, r.num("pagenum", 0))) {
            JsonObject q = r.store.find("circleQuestions", "questionid", Store.text(c, "questionid"));
            if (q != null) {
                JsonObject m = circleQuestionModel(r.store, q);
                m.addProperty("iscollection", "Y");
                list.add(m);
            }
        }
        JsonObject reply = Request.ok();
        reply.add("asklist", list);
        return reply;
    }

    /**
     * knowledge-08 ({userId, questionId}): whether the user may open a circle question
     * (CircleCommonInfo): usenum "" for the asker, a member of its circle or a VIP; otherwise "0"
     * (no free reading left: the app offers VIP) with num, the questions the user read this month
     * (the "circleReads" rows knowledge-02 keeps).
     */
    static JsonObject circleQuestionAccess(Request r) {
        JsonObject q = r.store.find("circleQuestions", "questionid", r.str("questionId"));
        if (q == null) {
            return Request.fail("1", "问题不存在或已删除");
        }
        JsonObject reply = Request.ok();
        boolean may = mayRead(r.store, q, r.userId()) || HomeHandlers.isVip(r.store.userById(r.userId()));
        reply.addProperty("usenum", may ? "" : "0");
        String month = TeamHandlers.now().substring(0, 7);
        reply.addProperty("num", String.valueOf(r.store.rows("circleReads", "userid", r.userId()).stream()
                .filter(x -> month.equals(Store.text(x, "month"))).count()));
        return reply;
    }

    /** A circle question may be read by its asker and the members of its circle. */
    private static boolean mayRead(Store store, JsonObject q, String userId) {
        return !userId.isEmpty() && (userId.equals(Store.text(q, "userid"))
                || !roleIn(store, Store.text(q, "circleid"), userId).isEmpty());
    }

    /* ===== notices of the message lists (qar-27 reads them: "followNotices") ===== */

    /**
     * Records a notice for owner about an act of triggerId (anonymous acts show no user): kind is
     * the message list it belongs to ("ansn" 评论和回答, "zann" 赞, "attenn" 关注, "shangn" 赞赏),
     * memotype what a tap opens (pa-02 the answer, pa-03 the comment, zan-02 / zan-03 the liked
     * answer / comment, att-01 / att-02 the follower / followed question). None for one's own acts,
     * nor of a kind the owner switched off (qar-35: 1 tips, 0 the others).
     */
    static void notice(Store store, String owner, String triggerId, boolean anonymous, String kind, String memotype,
                       String memo, String content, JsonObject ids) {
        if (owner.isEmpty() || owner.equals(triggerId) || store.userById(owner) == null) {
            return;
        }
        String setting = ("shangn".equals(kind) ? "1" : "0") + "|" + owner;
        if ("N".equals(Store.text(store.find("qaNoticeSettings", "link", setting), "isreceive"))) {
            return;
        }
        JsonObject who = anonymous ? null : store.userById(triggerId);
        JsonObject n = new JsonObject();
        n.addProperty("informid", store.newId("nt"));
        n.addProperty("userid", owner);
        n.addProperty("kind", kind);
        n.addProperty("memotype", memotype);
        n.addProperty("memo", memo);
        n.addProperty("content", content);
        n.addProperty("triggeruserid", anonymous ? "" : triggerId);
        n.addProperty("username", anonymous ? "匿名用户" : Store.text(who, "username"));
        n.addProperty("userheadurl", anonymous ? "" : Store.text(who, "headurl"));
        n.addProperty("isauthentication", !anonymous && "1".equals(Store.text(who, "auditstatus")) ? "Y" : "N");
        n.addProperty("userlevelpic", "");
        n.addProperty("isopenuser", anonymous ? "N" : "Y");
        n.addProperty("isattention", !anonymous && MeHandlers.follows(store, owner, triggerId) ? "Y" : "N");
        n.addProperty("isread", "N");
        n.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        for (java.util.Map.Entry<String, JsonElement> e : ids.entrySet()) {
            n.add(e.getKey(), e.getValue());
        }
        store.insert("followNotices", n);
    }

    /** A follow of user careUserId by userId as a notice to the followed user (att-01, "关注了你"). */
    static void noticeFollow(Store store, String userId, String careUserId) {
        notice(store, careUserId, userId, false, "attenn", "att-01", "关注了你", "", new JsonObject());
    }

    private static JsonObject ids(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    /** Epoch milliseconds as the "yyyy-MM-dd HH:mm" text that screens show as they get it. */
    private static String dateTime(String millis) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(Long.parseLong(millis.trim())));
        } catch (NumberFormatException e) {
            return millis;
        }
    }
}
