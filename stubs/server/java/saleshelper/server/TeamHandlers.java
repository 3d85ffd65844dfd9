// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Teams (activity/team, TeamHomeActivity). A team (table "teams": teamid, teamname, area codes,
 * introduce, cover, creator, status "0" active / "2" disbanded) has members ("teamMembers": one
 * row per user and team with memberid, roleid "1" creator / "2" admin / "3" member, groupid of
 * the department, jobname, status "0" in the team / "1" removed), departments ("teamGroups":
 * groupid, groupname, parentid, "" = top level) and join requests ("teamApplies": type "0"
 * waiting / "1" agreed / "2" ignored).
 * <p>
 * Team home: the user's team ids (team-18), its hot courses (liveVideo-12), the team header with
 * its node grids (team-02, the grids come from the seed object "teamNodes"; admins get the admin
 * grid), my and recommended teams (team-20), create (team-01; the area names come from the common
 * data's area list), recommended list and search (team-21, team-22), team
 * introduction (team-23), apply to join (team-24), hide a team from my list (team-25), cancel an
 * application (team-65); join requests (team-33 list, team-34 detail, team-47 agree or ignore);
 * admins (team-28 list, team-29 revoke).
 * <p>
 * Members and org chart: departments and members under a department (team-04), member lists and
 * search (team-26, team-31), hand over the team, add sub-admins, remove members, place members in
 * a department (team-27, 30, 46, 71), add, rename and delete a department (team-57, 58, 59), take a
 * member out of one, set his position (team-60, 61), one's card name (team-10). Team info: edit
 * (team-36), disband (team-45), leave (team-48). Notices ("teamNotices", read marks in
 * "teamNoticeReads"): publish, admin list, recall/delete/edit (team-50, 51, 56), members' list and
 * detail (team-37, 38). Training: lessons of courses ("teamLessons": team-07 create, 09 list, 11
 * detail, 12 edit, 63 delete) and trainings sent to members ("teamTrains": team-06 publish, 39 my
 * trainings, 40 their courses; a member opening one of its courses is a "teamStudies" row, see
 * recordStudy), the pickers' course popup (team-19), a training's lessons with their courses for its
 * admins (team-42). Data library ("teamFiles": type "1" folder / "0" file, folderid ""
 * = root): list (team-84), md5 check (team-80: a file the server already holds needs no upload),
 * save uploaded files (team-81), folders (team-82 create, 83 delete, 89 rename), search (team-85),
 * move and delete files (team-86, 87).
 * <p>
 * A caller who is not an active member of the team gets status "1" "你不是该团队成员"; an admin-only
 * code called by a plain member gets "1" "没有操作权限".
 */
final class TeamHandlers {
    static final String NOT_MEMBER = "你不是该团队成员";
    static final String NO_RIGHT = "没有操作权限";

    private TeamHandlers() {
    }

    static void register() {
        SalesServer.register("team-18", TeamHandlers::myTeamIds);
        SalesServer.register("liveVideo-12", TeamHandlers::hotCourses);
        SalesServer.register("team-02", TeamHandlers::teamHome);
        SalesServer.register("team-20", TeamHandlers::myAndRecommendedTeams);
        SalesServer.register("team-01", TeamHandlers::createTeam);
        SalesServer.register("team-21", TeamHandlers::recommendedTeams);
        SalesServer.register("team-22", TeamHandlers::searchTeams);
        SalesServer.register("team-23", TeamHandlers::teamIntroduction);
        SalesServer.register("team-24", TeamHandlers::applyToJoin);
        SalesServer.register("team-25", TeamHandlers::hideTeam);
        SalesServer.register("team-65", TeamHandlers::cancelApply);
        SalesServer.register("team-33", TeamHandlers::joinRequests);
        SalesServer.register("team-34", TeamHandlers::joinRequestDetail);
        SalesServer.register("team-47", TeamHandlers::handleJoinRequest);
        SalesServer.register("team-28", TeamHandlers::admins);
        SalesServer.register("team-29", TeamHandlers::revokeAdmin);
        // members, org chart and departments
        SalesServer.register("team-04", TeamHandlers::orgNodes);
        SalesServer.register("team-26", TeamHandlers::memberList);
        SalesServer.register("team-31", TeamHandlers::searchMembers);
        SalesServer.register("team-27", TeamHandlers::handOverCreator);
        SalesServer.register("team-30", TeamHandlers::addAdmins);
        SalesServer.register("team-46", TeamHandlers::removeMembers);
        SalesServer.register("team-71", TeamHandlers::moveMembersToGroup);
        SalesServer.register("team-57", TeamHandlers::addGroup);
        SalesServer.register("team-58", TeamHandlers::renameGroup);
        SalesServer.register("team-59", TeamHandlers::deleteGroup);
        SalesServer.register("team-60", TeamHandlers::takeOutOfGroup);
        SalesServer.register("team-61", TeamHandlers::setPosition);
        SalesServer.register("team-10", TeamHandlers::setCardName);
        // team info and notices
        SalesServer.register("team-36", TeamHandlers::editTeam);
        SalesServer.register("team-45", TeamHandlers::disbandTeam);
        SalesServer.register("team-48", TeamHandlers::quitTeam);
        SalesServer.register("team-32", TeamHandlers::manageInfo);
        SalesServer.register("team-67", TeamHandlers::setCarousel);
        SalesServer.register("team-68", TeamHandlers::commonNodes);
        SalesServer.register("team-69", TeamHandlers::showCommonNode);
        SalesServer.register("team-50", TeamHandlers::publishNotice);
        SalesServer.register("team-51", TeamHandlers::publishedNotices);
        SalesServer.register("team-56", TeamHandlers::changeNotice);
        SalesServer.register("team-37", TeamHandlers::memberNotices);
        SalesServer.register("team-38", TeamHandlers::noticeDetail);
        // training: lessons and trainings
        SalesServer.register("team-07", TeamHandlers::createLesson);
        SalesServer.register("team-09", TeamHandlers::lessons);
        SalesServer.register("team-11", TeamHandlers::lessonDetail);
        SalesServer.register("team-12", TeamHandlers::editLesson);
        SalesServer.register("team-63", TeamHandlers::deleteLesson);
        SalesServer.register("team-06", TeamHandlers::publishTrain);
        SalesServer.register("team-39", TeamHandlers::myTrains);
        SalesServer.register("team-40", TeamHandlers::trainLessons);
        SalesServer.register("team-03", TeamHandlers::lessonChoices);
        SalesServer.register("team-08", TeamHandlers::courseChoices);
        SalesServer.register("team-90", TeamHandlers::coursePackages);
        SalesServer.register("team-19", TeamHandlers::courseInfo);
        // course rankings ("courseRanks": each rank's lists of courses by popularity)
        SalesServer.register("livenew-71", TeamHandlers::ranks);
        SalesServer.register("livenew-72", TeamHandlers::rankDetail);
        SalesServer.register("team-41", TeamHandlers::publishedTrains);
        SalesServer.register("team-43", TeamHandlers::trainDetail);
        SalesServer.register("team-42", TeamHandlers::trainLessonGroups);
        SalesServer.register("team-44", TeamHandlers::revokeTrain);
        SalesServer.register("team-70", TeamHandlers::resubmitTrain);
        SalesServer.register("team-66", TeamHandlers::deleteTrain);
        SalesServer.register("team-64", TeamHandlers::groupMembers);
        SalesServer.register("team-13", TeamHandlers::trainStatistics);
        SalesServer.register("team-14", TeamHandlers::trainCourseStatistics);
        SalesServer.register("team-15", TeamHandlers::trainCourseTypeListeners);
        SalesServer.register("team-16", TeamHandlers::trainMemberProgress);
        SalesServer.register("team-17", TeamHandlers::memberCourseProgress);
        // external links ("teamLinks": nodeid, teamid, nodename, nodepic, nodecolor, desurl, type, positionlist)
        SalesServer.register("team-35", TeamHandlers::covers);
        SalesServer.register("team-52", TeamHandlers::saveLink);
        SalesServer.register("team-53", TeamHandlers::links);
        SalesServer.register("team-54", TeamHandlers::linkDetail);
        SalesServer.register("team-55", TeamHandlers::deleteLink);
        // data library
        SalesServer.register("team-84", TeamHandlers::libraryFiles);
        SalesServer.register("team-80", TeamHandlers::knownFiles);
        SalesServer.register("team-81", TeamHandlers::saveFiles);
        SalesServer.register("team-82", TeamHandlers::createFolder);
        SalesServer.register("team-83", TeamHandlers::deleteFolder);
        SalesServer.register("team-85", TeamHandlers::searchFiles);
        SalesServer.register("team-86", TeamHandlers::moveFiles);
        SalesServer.register("team-87", TeamHandlers::deleteFiles);
        SalesServer.register("team-89", TeamHandlers::renameFolder);
    }

    /**
     * The team home's hot courses (liveVideo-12, LiveNew91Info): hotClassList = the "courses" rows by
     * popularity (renqi) highest first, the screen shows the first twelve in pages of three; ifTopVip
     * of the caller as the hot ranking (livenew-92) answers it.
     */
    static JsonObject hotCourses(Request r) {
        List<JsonObject> courses = r.store.rows("courses");
        courses.sort((a, b) -> Integer.compare(Store.toInt(b, "renqi"), Store.toInt(a, "renqi")));
        JsonObject user = r.store.userById(r.userId());
        boolean vip = user != null && HomeHandlers.isVip(user);
        JsonObject reply = Request.ok();
        reply.add("hotClassList", Store.array(courses));
        reply.addProperty("ifTopVip", vip && "Y".equals(Store.text(user, "topvip")) ? "Y" : "N");
        return reply;
    }

    /* ===== helpers ===== */

    /** The user's active member row of an active team, or null. */
    static JsonObject member(Store store, String teamId, String userId) {
        JsonObject team = store.find("teams", "teamid", teamId);
        if (team == null || !"0".equals(Store.text(team, "status"))) {
            return null;
        }
        for (JsonObject m : store.rows("teamMembers", "teamid", teamId)) {
            if (userId.equals(Store.text(m, "userid")) && "0".equals(Store.text(m, "status"))) {
                return m;
            }
        }
        return null;
    }

    static boolean isAdmin(JsonObject member) {
        String role = Store.text(member, "roleid");
        return "1".equals(role) || "2".equals(role);
    }

    /** Active members of a team. */
    static List<JsonObject> members(Store store, String teamId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : store.rows("teamMembers", "teamid", teamId)) {
            if ("0".equals(Store.text(m, "status"))) {
                out.add(m);
            }
        }
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** A "yyyy-MM-dd[ HH:mm:ss]" time as epoch milliseconds ("0" when unreadable), for the lists that read it so. */
    static String millis(String time) {
        try {
            return String.valueOf(new SimpleDateFormat(time.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.CHINA)
                    .parse(time).getTime());
        } catch (java.text.ParseException e) {
            return "0";
        }
    }

    static JsonObject field(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }

    /** A team as the lists show it (TeamInfo). */
    static JsonObject teamInfo(Store store, JsonObject team, String status) {
        JsonObject t = new JsonObject();
        t.addProperty("teamid", Store.text(team, "teamid"));
        t.addProperty("teamname", Store.text(team, "teamname"));
        t.addProperty("listimg", Store.text(team, "listimg"));
        t.addProperty("introduce", Store.text(team, "introduce"));
        t.addProperty("membernum", String.valueOf(members(store, Store.text(team, "teamid")).size()));
        t.addProperty("isnew", "N");
        t.addProperty("status", status);
        return t;
    }

    /** Refusal for a caller who is not a member (null when a member: use {@link #member}). */
    static JsonObject notMember() {
        return Request.fail("1", NOT_MEMBER);
    }

    /* ===== team home ===== */

    /** {teamidlist: teams the user is an active member of, isaudit: Y when the user has teams to switch to or requests}. */
    static JsonObject myTeamIds(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonArray ids = new JsonArray();
        for (JsonObject m : r.store.rows("teamMembers", "userid", userId)) {
            if (member(r.store, Store.text(m, "teamid"), userId) != null) {
                ids.add(Store.text(m, "teamid"));
            }
        }
        boolean other = false;
        for (JsonObject a : r.store.rows("teamApplies", "userid", userId)) {
            other |= !"Y".equals(Store.text(a, "hidden"));
        }
        JsonObject reply = Request.ok();
        reply.add("teamidlist", ids);
        reply.addProperty("isaudit", other || ids.size() > 0 ? "Y" : "N");
        return reply;
    }

    /** Team02Info: the header of a team the user belongs to. */
    static JsonObject teamHome(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        JsonObject team = r.store.find("teams", "teamid", teamId);
        JsonObject nodes = r.store.object("teamNodes");
        JsonObject reply = Request.ok();
        reply.addProperty("teamid", teamId);
        reply.addProperty("teamname", Store.text(team, "teamname"));
        reply.addProperty("coverimg", Store.text(team, "coverimg"));
        reply.addProperty("memberid", Store.text(m, "memberid"));
        // the data library (the one screen the home hands it to) compares roles as "01"/"02"/"03"
        reply.addProperty("roleid", "0" + Store.text(m, "roleid"));
        boolean waiting = false;
        for (JsonObject a : r.store.rows("teamApplies", "teamid", teamId)) {
            waiting |= "0".equals(Store.text(a, "type"));
        }
        reply.addProperty("myteamnew", isAdmin(m) && waiting ? "1" : "0");
        JsonArray adminNodes = isAdmin(m) && nodes.has("adminnode") ? nodes.getAsJsonArray("adminnode").deepCopy() : new JsonArray();
        JsonArray commonNodes = new JsonArray();
        if (nodes.has("commonnode")) {
            List<String> closed = closedNodes(r.store, teamId);
            nodes.getAsJsonArray("commonnode").forEach(e -> {
                if (!closed.contains(Store.text(e.getAsJsonObject(), "nodeid"))) {
                    commonNodes.add(e.deepCopy());
                }
            });
        }
        // the team's external links, in the grid of each position they were given ("1" admins, "2" members)
        for (JsonObject link : r.store.rows("teamLinks", "teamid", teamId)) {
            String positions = String.valueOf(link.get("positionlist"));
            if (isAdmin(m) && positions.contains("\"1\"")) {
                adminNodes.add(linkNode(link));
            }
            if (positions.contains("\"2\"")) {
                commonNodes.add(linkNode(link));
            }
        }
        reply.add("adminnode", adminNodes);
        reply.add("commonnode", commonNodes);
        return reply;
    }

    /**
     * Team20Info plus the switch screen's lists: mylist/joinlist (the user's teams with status
     * "0" member, "1" removed, "2" disbanded, "3" waiting, "4" refused; hidden ones left out) and
     * recommendlist/commendlist (recommended active teams the user has no part in).
     */
    static JsonObject myAndRecommendedTeams(Request r) {
        String userId = r.userId();
        if (!r.signedIn()) {
            return Request.notSignedIn();
        }
        JsonArray mine = new JsonArray();
        List<String> involved = new ArrayList<>();
        for (JsonObject m : r.store.rows("teamMembers", "userid", userId)) {
            JsonObject team = r.store.find("teams", "teamid", Store.text(m, "teamid"));
            if (team == null || "Y".equals(Store.text(m, "hidden"))) {
                continue;
            }
            involved.add(Store.text(team, "teamid"));
            String status = "2".equals(Store.text(team, "status")) ? "2" : ("1".equals(Store.text(m, "status")) ? "1" : "0");
            mine.add(teamInfo(r.store, team, status));
        }
        for (JsonObject a : r.store.rows("teamApplies", "userid", userId)) {
            JsonObject team = r.store.find("teams", "teamid", Store.text(a, "teamid"));
            String type = Store.text(a, "type");
            if (team == null || "Y".equals(Store.text(a, "hidden")) || "1".equals(type)
                    || involved.contains(Store.text(team, "teamid"))) {
                continue;
            }
            involved.add(Store.text(team, "teamid"));
            mine.add(teamInfo(r.store, team, "0".equals(type) ? "3" : "4"));
        }
        JsonArray recommended = new JsonArray();
        for (JsonObject team : r.store.rows("teams")) {
            if ("0".equals(Store.text(team, "status")) && "Y".equals(Store.text(team, "iscommend"))
                    && !involved.contains(Store.text(team, "teamid"))) {
                recommended.add(teamInfo(r.store, team, ""));
            }
        }
        JsonObject reply = Request.ok();
        reply.add("mylist", mine);
        reply.add("joinlist", mine);
        reply.add("recommendlist", recommended);
        reply.add("commendlist", recommended);
        return reply;
    }

    /** Creates a team with the caller as its creator: {teamid, shareurl, sharetitle, sharecontent, shareimg}. */
    static JsonObject createTeam(Request r) {
        String userId = r.userId();
        JsonObject user = r.store.userById(userId);
        if (user == null) {
            return Request.notSignedIn();
        }
        String name = r.str("teamname").trim();
        if (name.isEmpty()) {
            return Request.fail("1", "请填写团队名称");
        }
        if (name.length() > 20) {
            return Request.fail("1", "团队名称不能超过20个字");
        }
        if (r.str("province").isEmpty() && r.str("city").isEmpty()) {
            return Request.fail("1", "请选择所在地区");
        }
        for (JsonObject t : r.store.rows("teams")) {
            if (name.equals(Store.text(t, "teamname")) && "0".equals(Store.text(t, "status"))) {
                return Request.fail("1", "团队名称已存在");
            }
        }
        String teamId = r.store.newId("t");
        JsonObject team = new JsonObject();
        team.addProperty("teamid", teamId);
        team.addProperty("teamname", name);
        team.addProperty("provincecode", r.str("province"));
        team.addProperty("citycode", r.str("city"));
        team.addProperty("province", areaName(r.store, r.str("province")));
        team.addProperty("city", areaName(r.store, r.str("city")));
        team.addProperty("introduce", "");
        team.addProperty("coverimg", "{host}/files/teamcover.png");
        team.addProperty("listimg", "{host}/files/teamlogo.png");
        team.addProperty("createtime", today());
        team.addProperty("creator", userId);
        team.addProperty("status", "0");
        team.addProperty("iscommend", "Y");
        r.store.insert("teams", team);
        r.store.insert("teamMembers", newMember(r.store, teamId, user, "1", "团队长"));
        JsonObject reply = Request.ok();
        reply.addProperty("teamid", teamId);
        reply.addProperty("shareurl", "{host}/iweb/team/join.html?teamid=" + teamId);
        reply.addProperty("sharetitle", Store.text(user, "username") + "邀请你加入" + name);
        reply.addProperty("sharecontent", "加入团队，一起学习");
        reply.addProperty("shareimg", "{host}/files/teamlogo.png");
        return reply;
    }

    /** The name of an area code in the common data's area list ("city" rows), or the code when it is none. */
    static String areaName(Store store, String code) {
        for (com.google.gson.JsonElement e : store.object("common").getAsJsonArray("city")) {
            if (code.equals(Store.text(e.getAsJsonObject(), "citycode"))) {
                return Store.text(e.getAsJsonObject(), "cityname");
            }
        }
        return code;
    }

    static JsonObject newMember(Store store, String teamId, JsonObject user, String roleid, String jobname) {
        JsonObject m = new JsonObject();
        m.addProperty("memberid", store.newId("m"));
        m.addProperty("teamid", teamId);
        m.addProperty("userid", Store.text(user, "userid"));
        m.addProperty("username", Store.text(user, "username"));
        m.addProperty("mobile", Store.text(user, "mobile"));
        m.addProperty("headurl", Store.text(user, "headurl"));
        m.addProperty("roleid", roleid);
        m.addProperty("groupid", "");
        m.addProperty("jobname", jobname);
        m.addProperty("status", "0");
        m.addProperty("hidden", "N");
        m.addProperty("jointime", today());
        return m;
    }

    /** {data: recommended teams the user is not in}, paged. */
    static JsonObject recommendedTeams(Request r) {
        return teamList(r, "");
    }

    /** {data: active teams whose name contains searchkey}, paged. */
    static JsonObject searchTeams(Request r) {
        String key = r.str("searchkey").trim();
        if (key.isEmpty()) {
            return Request.fail("1", "请输入搜索内容");
        }
        return teamList(r, key);
    }

    private static JsonObject teamList(Request r, String key) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject team : r.store.rows("teams")) {
            if (!"0".equals(Store.text(team, "status"))) {
                continue;
            }
            boolean mine = member(r.store, Store.text(team, "teamid"), r.userId()) != null;
            if (key.isEmpty() ? ("Y".equals(Store.text(team, "iscommend")) && !mine)
                    : Store.text(team, "teamname").contains(key)) {
                found.add(teamInfo(r.store, team, mine ? "0" : ""));
            }
        }
        JsonObject reply = Request.ok();
        reply.add("data", Store.array(Store.page(found, r.num("pagenum", 0))));
        return reply;
    }

    /** Team23Info. */
    static JsonObject teamIntroduction(Request r) {
        JsonObject team = r.store.find("teams", "teamid", r.str("teamid"));
        if (team == null || !"0".equals(Store.text(team, "status"))) {
            return Request.fail("1", "团队不存在或已解散");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("teamid", Store.text(team, "teamid"));
        reply.addProperty("teamname", Store.text(team, "teamname"));
        reply.addProperty("teamsize", members(r.store, Store.text(team, "teamid")).size() + "人");
        reply.addProperty("area", (Store.text(team, "province") + " " + Store.text(team, "city")).trim());
        reply.addProperty("introduce", Store.text(team, "introduce"));
        reply.addProperty("createtime", Store.text(team, "createtime"));
        return reply;
    }

    /** Files a join request {teamid, userid, name, mobile, reason}. */
    static JsonObject applyToJoin(Request r) {
        String userId = r.userId();
        JsonObject user = r.store.userById(userId);
        if (user == null) {
            return Request.notSignedIn();
        }
        String teamId = r.str("teamid");
        JsonObject team = r.store.find("teams", "teamid", teamId);
        if (team == null || !"0".equals(Store.text(team, "status"))) {
            return Request.fail("1", "团队不存在或已解散");
        }
        if (r.str("name").trim().isEmpty()) {
            return Request.fail("1", "请填写姓名");
        }
        if (member(r.store, teamId, userId) != null) {
            return Request.fail("1", "你已是该团队成员");
        }
        for (JsonObject a : r.store.rows("teamApplies", "teamid", teamId)) {
            if (userId.equals(Store.text(a, "userid")) && "0".equals(Store.text(a, "type"))) {
                return Request.fail("1", "你已提交申请，请等待审核");
            }
        }
        for (JsonObject old : r.store.rows("teamApplies", "teamid", teamId)) {
            if (userId.equals(Store.text(old, "userid"))) {
                r.store.delete("teamApplies", "applyid", Store.text(old, "applyid"));
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("applyid", r.store.newId("a"));
        a.addProperty("teamid", teamId);
        a.addProperty("userid", userId);
        a.addProperty("username", r.str("name").trim());
        a.addProperty("mobile", r.str("mobile").isEmpty() ? Store.text(user, "mobile") : r.str("mobile"));
        a.addProperty("headurl", Store.text(user, "headurl"));
        a.addProperty("reason", r.str("reason"));
        a.addProperty("type", "0");
        a.addProperty("handleuserid", "");
        a.addProperty("createtime", now());
        a.addProperty("hidden", "N");
        r.store.insert("teamApplies", a);
        return Request.ok();
    }

    /** Hides a removed, disbanded or refused team from the user's list {teamid, userid, status}. */
    static JsonObject hideTeam(Request r) {
        String userId = r.userId();
        String teamId = r.str("teamid");
        int n = 0;
        for (JsonObject m : r.store.rows("teamMembers", "teamid", teamId)) {
            if (userId.equals(Store.text(m, "userid")) && member(r.store, teamId, userId) == null) {
                n += r.store.update("teamMembers", "memberid", Store.text(m, "memberid"), field("hidden", "Y"));
            }
        }
        for (JsonObject a : r.store.rows("teamApplies", "teamid", teamId)) {
            if (userId.equals(Store.text(a, "userid")) && "2".equals(Store.text(a, "type"))) {
                n += r.store.update("teamApplies", "applyid", Store.text(a, "applyid"), field("hidden", "Y"));
            }
        }
        return n > 0 ? Request.ok() : Request.fail("1", "该团队无法移除");
    }

    /** Withdraws the user's waiting request {teamid, userid}. */
    static JsonObject cancelApply(Request r) {
        String userId = r.userId();
        for (JsonObject a : r.store.rows("teamApplies", "teamid", r.str("teamid"))) {
            if (userId.equals(Store.text(a, "userid")) && "0".equals(Store.text(a, "type"))) {
                r.store.delete("teamApplies", "applyid", Store.text(a, "applyid"));
                return Request.ok();
            }
        }
        return Request.fail("1", "没有待审核的申请");
    }

    /* ===== join requests ===== */

    static JsonObject applyRow(Store store, JsonObject a) {
        JsonObject u = new JsonObject();
        u.addProperty("applyid", Store.text(a, "applyid"));
        u.addProperty("userid", Store.text(a, "userid"));
        u.addProperty("username", Store.text(a, "username"));
        u.addProperty("mobile", Store.text(a, "mobile"));
        u.addProperty("headurl", Store.text(a, "headurl"));
        u.addProperty("reason", Store.text(a, "reason"));
        u.addProperty("type", Store.text(a, "type"));
        JsonObject handler = store.userById(Store.text(a, "handleuserid"));
        u.addProperty("handleusername", handler == null ? "" : Store.text(handler, "username"));
        u.addProperty("inviteusername", "");
        u.addProperty("showtext", "申请加入团队");
        return u;
    }

    /** Team32Info {userlist: the team's join requests, latest first}, admins only. */
    static JsonObject joinRequests(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        if (!isAdmin(m)) {
            return Request.fail("1", NO_RIGHT);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : r.store.rows("teamApplies", "teamid", teamId)) {
            rows.add(0, applyRow(r.store, a));
        }
        JsonObject team = r.store.find("teams", "teamid", teamId);
        JsonObject reply = Request.ok();
        reply.addProperty("teamid", teamId);
        reply.addProperty("teamname", Store.text(team, "teamname"));
        reply.add("userlist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /** UserList of one request. */
    static JsonObject joinRequestDetail(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        JsonObject a = r.store.find("teamApplies", "applyid", r.str("applyid"));
        if (a == null || !teamId.equals(Store.text(a, "teamid"))) {
            return Request.fail("1", "申请不存在");
        }
        JsonObject reply = applyRow(r.store, a);
        reply.addProperty("status", "0");
        reply.addProperty("msg", "成功");
        return reply;
    }

    /** Agrees (type "1": the applicant becomes a member) or ignores (any other type) a waiting request. */
    static JsonObject handleJoinRequest(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        if (!isAdmin(m)) {
            return Request.fail("1", NO_RIGHT);
        }
        JsonObject a = r.store.find("teamApplies", "applyid", r.str("applyid"));
        if (a == null || !teamId.equals(Store.text(a, "teamid"))) {
            return Request.fail("1", "申请不存在");
        }
        if (!"0".equals(Store.text(a, "type"))) {
            return Request.fail("1", "该申请已处理");
        }
        boolean agree = "1".equals(r.str("type"));
        JsonObject change = field("type", agree ? "1" : "2");
        change.addProperty("handleuserid", r.userId());
        r.store.update("teamApplies", "applyid", Store.text(a, "applyid"), change);
        if (agree) {
            String userId = Store.text(a, "userid");
            for (JsonObject old : r.store.rows("teamMembers", "teamid", teamId)) {
                if (userId.equals(Store.text(old, "userid"))) {
                    r.store.delete("teamMembers", "memberid", Store.text(old, "memberid"));
                }
            }
            JsonObject user = r.store.userById(userId);
            JsonObject row = newMember(r.store, teamId, user == null ? a : user, "3", "");
            row.addProperty("username", Store.text(a, "username"));
            r.store.insert("teamMembers", row);
        }
        return Request.ok();
    }

    /* ===== admins ===== */

    static JsonObject userInfo(JsonObject m) {
        JsonObject u = new JsonObject();
        u.addProperty("memberid", Store.text(m, "memberid"));
        u.addProperty("userid", Store.text(m, "userid"));
        u.addProperty("username", Store.text(m, "username"));
        u.addProperty("headurl", Store.text(m, "headurl"));
        u.addProperty("mobile", Store.text(m, "mobile"));
        u.addProperty("role", Store.text(m, "roleid"));
        u.addProperty("groupid", Store.text(m, "groupid"));
        u.addProperty("type", "1");
        return u;
    }

    /** TEAM26Info {userlist: the admins (role "2")}. */
    static JsonObject admins(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : members(r.store, teamId)) {
            if ("2".equals(Store.text(x, "roleid"))) {
                rows.add(userInfo(x));
            }
        }
        JsonObject reply = Request.ok();
        reply.addProperty("teamid", teamId);
        reply.addProperty("role", Store.text(m, "roleid"));
        reply.add("userlist", Store.array(rows));
        return reply;
    }

    /** The creator takes the admin role back from a member {teamid, adminid = memberid or userid}. */
    static JsonObject revokeAdmin(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        if (!"1".equals(Store.text(m, "roleid"))) {
            return Request.fail("1", NO_RIGHT);
        }
        String adminId = r.str("adminid");
        for (JsonObject x : members(r.store, teamId)) {
            if ("2".equals(Store.text(x, "roleid"))
                    && (adminId.equals(Store.text(x, "memberid")) || adminId.equals(Store.text(x, "userid")))) {
                r.store.update("teamMembers", "memberid", Store.text(x, "memberid"), field("roleid", "3"));
                return Request.ok();
            }
        }
        return Request.fail("1", "该成员不是管理员");
    }

    /* ===== members, org chart and departments ===== */

    /** The refusal for a caller who is not a member, or not an admin when adminOnly; null when allowed. */
    static JsonObject refusal(JsonObject m, boolean adminOnly) {
        if (m == null) {
            return notMember();
        }
        return adminOnly && !isAdmin(m) ? Request.fail("1", NO_RIGHT) : null;
    }

    static JsonObject group(Store store, String teamId, String groupId) {
        JsonObject g = store.find("teamGroups", "groupid", groupId);
        return g != null && teamId.equals(Store.text(g, "teamid")) ? g : null;
    }

    /** The group and every department below it. */
    static List<String> subtree(Store store, String teamId, String groupId) {
        List<String> ids = new ArrayList<>();
        ids.add(groupId);
        for (int i = 0; i < ids.size(); i++) {
            for (JsonObject g : store.rows("teamGroups", "parentid", ids.get(i))) {
                if (teamId.equals(Store.text(g, "teamid"))) {
                    ids.add(Store.text(g, "groupid"));
                }
            }
        }
        return ids;
    }

    /** Ids of the departments above a group, outermost first. */
    static JsonArray parents(Store store, String teamId, String groupId) {
        List<String> up = new ArrayList<>();
        JsonObject g = group(store, teamId, groupId);
        while (g != null && !Store.text(g, "parentid").isEmpty() && up.size() < 50) {
            up.add(0, Store.text(g, "parentid"));
            g = group(store, teamId, Store.text(g, "parentid"));
        }
        JsonArray a = new JsonArray();
        up.forEach(a::add);
        return a;
    }

    /** A member as the org chart and member lists show it (NodeInfo / TeamUserInfo). */
    static JsonObject memberNode(Store store, JsonObject m) {
        JsonObject n = userInfo(m);
        String teamId = Store.text(m, "teamid");
        String groupId = Store.text(m, "groupid");
        JsonObject g = groupId.isEmpty() ? null : group(store, teamId, groupId);
        n.addProperty("type", "member");
        n.addProperty("position", Store.text(m, "jobname"));
        n.addProperty("parentid", groupId);
        n.addProperty("groupname", g == null ? "" : Store.text(g, "groupname"));
        JsonArray all = parents(store, teamId, groupId);
        if (!groupId.isEmpty()) {
            all.add(groupId);
        }
        n.add("allparentidlist", all);
        return n;
    }

    /**
     * Team04Info: the departments right under groupid ("" = top level) with their head counts and
     * the members placed in it; type "6" (or a keyword: the add-member search) lists every member
     * instead, to pick from.
     */
    static JsonObject orgNodes(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        String key = r.str("keyword").trim();
        JsonArray nodes = new JsonArray();
        if ("6".equals(r.str("type")) || !key.isEmpty()) {
            for (JsonObject x : members(r.store, teamId)) {
                if (key.isEmpty() || Store.text(x, "username").contains(key) || Store.text(x, "mobile").contains(key)) {
                    nodes.add(memberNode(r.store, x));
                }
            }
        } else {
            String groupId = r.str("groupid");
            if (!groupId.isEmpty() && group(r.store, teamId, groupId) == null) {
                return Request.fail("1", "部门不存在");
            }
            for (JsonObject g : r.store.rows("teamGroups", "teamid", teamId)) {
                if (groupId.equals(Store.text(g, "parentid"))) {
                    List<String> inside = subtree(r.store, teamId, Store.text(g, "groupid"));
                    int count = 0;
                    for (JsonObject x : members(r.store, teamId)) {
                        count += inside.contains(Store.text(x, "groupid")) ? 1 : 0;
                    }
                    JsonObject n = new JsonObject();
                    n.addProperty("type", "group");
                    n.addProperty("groupid", Store.text(g, "groupid"));
                    n.addProperty("groupname", Store.text(g, "groupname"));
                    n.addProperty("membernum", String.valueOf(count));
                    n.add("allparentidlist", parents(r.store, teamId, Store.text(g, "groupid")));
                    nodes.add(n);
                }
            }
            for (JsonObject x : members(r.store, teamId)) {
                if (groupId.equals(Store.text(x, "groupid"))) {
                    nodes.add(memberNode(r.store, x));
                }
            }
        }
        JsonObject team = r.store.find("teams", "teamid", teamId);
        JsonObject reply = Request.ok();
        reply.addProperty("role", Store.text(m, "roleid"));
        reply.addProperty("sharetitle", "邀请你加入" + Store.text(team, "teamname"));
        reply.addProperty("sharecontent", "加入团队，一起学习");
        reply.addProperty("shareurl", "{host}/iweb/team/join.html?teamid=" + teamId);
        reply.addProperty("shareimg", Store.text(team, "listimg"));
        reply.add("nodelist", nodes);
        return reply;
    }

    /**
     * TEAM26Info {userlist}: the members (type "2", adding sub-admins: the plain members; type "3",
     * handing over: everyone but the caller), with the team's name and the caller's role.
     */
    static JsonObject memberList(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        String type = r.str("type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : members(r.store, teamId)) {
            boolean skip = ("2".equals(type) && !"3".equals(Store.text(x, "roleid")))
                    || ("3".equals(type) && Store.text(x, "memberid").equals(Store.text(m, "memberid")));
            if (!skip) {
                rows.add(memberNode(r.store, x));
            }
        }
        return teamMembersReply(r.store, teamId, m, rows);
    }

    static JsonObject teamMembersReply(Store store, String teamId, JsonObject m, List<JsonObject> rows) {
        JsonObject team = store.find("teams", "teamid", teamId);
        JsonObject reply = Request.ok();
        reply.addProperty("teamid", teamId);
        reply.addProperty("teamname", Store.text(team, "teamname"));
        reply.addProperty("introduce", Store.text(team, "introduce"));
        reply.addProperty("createtime", Store.text(team, "createtime"));
        reply.addProperty("role", Store.text(m, "roleid"));
        reply.addProperty("memberid", Store.text(m, "memberid"));
        reply.addProperty("userid", Store.text(m, "userid"));
        reply.addProperty("username", Store.text(m, "username"));
        reply.add("userlist", Store.array(rows));
        return reply;
    }

    /** TEAM26Info {userlist: members whose name or mobile contains keyword}. */
    static JsonObject searchMembers(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        String key = r.str("keyword").trim();
        if (key.isEmpty()) {
            return Request.fail("1", "请输入搜索内容");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : members(r.store, teamId)) {
            if (Store.text(x, "username").contains(key) || Store.text(x, "mobile").contains(key)) {
                rows.add(memberNode(r.store, x));
            }
        }
        return teamMembersReply(r.store, teamId, m, rows);
    }

    /** An active member of the team by memberid, or null. */
    static JsonObject teamMember(Store store, String teamId, String memberId) {
        JsonObject x = store.find("teamMembers", "memberid", memberId);
        return x != null && teamId.equals(Store.text(x, "teamid")) && "0".equals(Store.text(x, "status")) ? x : null;
    }

    /** The memberids of a list of plain ids or of {memberid} objects. */
    static List<String> memberIds(Request r, String field) {
        List<String> ids = new ArrayList<>();
        if (r.option.has(field) && r.option.get(field).isJsonArray()) {
            for (com.google.gson.JsonElement e : r.option.getAsJsonArray(field)) {
                if (e.isJsonObject()) {
                    ids.add(Store.text(e.getAsJsonObject(), "memberid"));
                } else if (e.isJsonPrimitive()) {
                    ids.add(e.getAsString());
                }
            }
        }
        return ids;
    }

    /** The creator hands the team over to another member (adminid) and becomes a plain member. */
    static JsonObject handOverCreator(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        if (!"1".equals(Store.text(m, "roleid"))) {
            return Request.fail("1", NO_RIGHT);
        }
        JsonObject to = teamMember(r.store, teamId, r.str("adminid"));
        if (to == null || Store.text(to, "memberid").equals(Store.text(m, "memberid"))) {
            return Request.fail("1", "请选择主管理员");
        }
        r.store.update("teamMembers", "memberid", Store.text(to, "memberid"), field("roleid", "1"));
        r.store.update("teamMembers", "memberid", Store.text(m, "memberid"), field("roleid", "3"));
        r.store.update("teams", "teamid", teamId, field("creator", Store.text(to, "userid")));
        return Request.ok();
    }

    /** The creator makes plain members (adminlist) sub-admins. */
    static JsonObject addAdmins(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        if (!"1".equals(Store.text(m, "roleid"))) {
            return Request.fail("1", NO_RIGHT);
        }
        List<String> ids = memberIds(r, "adminlist");
        if (ids.isEmpty()) {
            return Request.fail("1", "请添加子管理员");
        }
        for (String id : ids) {
            JsonObject x = teamMember(r.store, teamId, id);
            if (x == null || !"3".equals(Store.text(x, "roleid"))) {
                return Request.fail("1", "只能把普通成员设为子管理员");
            }
        }
        ids.forEach(id -> r.store.update("teamMembers", "memberid", id, field("roleid", "2")));
        return Request.ok();
    }

    /** Admins remove members (personlist); nobody removes himself, sub-admins remove no admin. */
    static JsonObject removeMembers(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        JsonObject refused = refusal(m, true);
        if (refused != null) {
            return refused;
        }
        List<String> ids = memberIds(r, "personlist");
        if (ids.isEmpty()) {
            return Request.fail("1", "请选择成员");
        }
        for (String id : ids) {
            JsonObject x = teamMember(r.store, teamId, id);
            if (x == null) {
                return Request.fail("1", "成员不存在");
            }
            if (id.equals(Store.text(m, "memberid"))) {
                return Request.fail("1", "不允许删除自己");
            }
            if ("1".equals(Store.text(x, "roleid")) || ("2".equals(Store.text(m, "roleid")) && isAdmin(x))) {
                return Request.fail("1", "不允许删除其他管理员");
            }
        }
        ids.forEach(id -> r.store.update("teamMembers", "memberid", id, field("status", "1")));
        return Request.ok();
    }

    /** Admins place members (memberlist of {parentid, memberid}, or memberidlist) in department groupid. */
    static JsonObject moveMembersToGroup(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        String groupId = r.str("groupid");
        if (!groupId.isEmpty() && group(r.store, teamId, groupId) == null) {
            return Request.fail("1", "部门不存在");
        }
        List<String> ids = memberIds(r, "memberlist");
        ids.addAll(memberIds(r, "memberidlist"));
        if (ids.isEmpty()) {
            return Request.fail("1", "请选择成员");
        }
        for (String id : ids) {
            if (teamMember(r.store, teamId, id) == null) {
                return Request.fail("1", "成员不存在");
            }
        }
        ids.forEach(id -> r.store.update("teamMembers", "memberid", id, field("groupid", groupId)));
        return Request.ok();
    }

    /** The refusal for a bad department name under parentId (other than groupId itself), or null. */
    static JsonObject badGroupName(Store store, String teamId, String parentId, String name, String groupId) {
        if (name.isEmpty()) {
            return Request.fail("1", "部门名称不能为空");
        }
        if (name.length() > 20) {
            return Request.fail("1", "部门名称最多20个字");
        }
        for (JsonObject g : store.rows("teamGroups", "teamid", teamId)) {
            if (parentId.equals(Store.text(g, "parentid")) && name.equals(Store.text(g, "groupname"))
                    && !groupId.equals(Store.text(g, "groupid"))) {
                return Request.fail("1", "该部门已存在");
            }
        }
        return null;
    }

    /** Admins add a department {groupname, parentid} ("" = top level): {groupid}. */
    static JsonObject addGroup(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        String parentId = r.str("parentid");
        if (!parentId.isEmpty() && group(r.store, teamId, parentId) == null) {
            return Request.fail("1", "上级部门不存在");
        }
        String name = r.str("groupname").trim();
        JsonObject bad = badGroupName(r.store, teamId, parentId, name, "");
        if (bad != null) {
            return bad;
        }
        JsonObject g = new JsonObject();
        g.addProperty("groupid", r.store.newId("g"));
        g.addProperty("teamid", teamId);
        g.addProperty("groupname", name);
        g.addProperty("parentid", parentId);
        r.store.insert("teamGroups", g);
        JsonObject reply = Request.ok();
        reply.addProperty("groupid", Store.text(g, "groupid"));
        return reply;
    }

    static JsonObject renameGroup(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        JsonObject g = group(r.store, teamId, r.str("groupid"));
        if (g == null) {
            return Request.fail("1", "部门不存在");
        }
        String name = r.str("groupname").trim();
        JsonObject bad = badGroupName(r.store, teamId, Store.text(g, "parentid"), name, Store.text(g, "groupid"));
        if (bad != null) {
            return bad;
        }
        r.store.update("teamGroups", "groupid", Store.text(g, "groupid"), field("groupname", name));
        return Request.ok();
    }

    /** Admins delete an empty department (no members, no departments under it). */
    static JsonObject deleteGroup(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        JsonObject g = group(r.store, teamId, r.str("groupid"));
        if (g == null) {
            return Request.fail("1", "部门不存在");
        }
        String groupId = Store.text(g, "groupid");
        boolean used = !r.store.rows("teamGroups", "parentid", groupId).isEmpty();
        for (JsonObject x : members(r.store, teamId)) {
            used |= groupId.equals(Store.text(x, "groupid"));
        }
        if (used) {
            return Request.fail("1", "请先移出该部门的成员和子部门");
        }
        r.store.delete("teamGroups", "groupid", groupId);
        return Request.ok();
    }

    /** Admins take a member (pmemberid) out of department groupid: he moves up to its parent. */
    static JsonObject takeOutOfGroup(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        JsonObject x = teamMember(r.store, teamId, r.str("pmemberid"));
        JsonObject g = group(r.store, teamId, r.str("groupid"));
        if (x == null || g == null || !Store.text(g, "groupid").equals(Store.text(x, "groupid"))) {
            return Request.fail("1", "该成员不在此部门");
        }
        r.store.update("teamMembers", "memberid", Store.text(x, "memberid"), field("groupid", Store.text(g, "parentid")));
        return Request.ok();
    }

    /** Admins set a member's (pmemberid) position. */
    static JsonObject setPosition(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        JsonObject x = teamMember(r.store, teamId, r.str("pmemberid"));
        if (x == null) {
            return Request.fail("1", "成员不存在");
        }
        String position = r.str("position").trim();
        if (position.isEmpty()) {
            return Request.fail("1", "职位名称不能为空");
        }
        if (position.length() > 20) {
            return Request.fail("1", "职位名称最多20个字");
        }
        r.store.update("teamMembers", "memberid", Store.text(x, "memberid"), field("jobname", position));
        return Request.ok();
    }

    /** The caller's name on his team card {username}. */
    static JsonObject setCardName(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        String name = r.str("username").trim();
        if (name.isEmpty()) {
            return Request.fail("1", "请输入名称");
        }
        if (name.length() > 20) {
            return Request.fail("1", "名称最多20个字");
        }
        r.store.update("teamMembers", "memberid", Store.text(m, "memberid"), field("username", name));
        return Request.ok();
    }

    /* ===== team info ===== */

    /** Admins change the team's introduce, teamname, coverimg or logo (the fields sent). */
    static JsonObject editTeam(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        JsonObject change = new JsonObject();
        if (r.has("introduce")) {
            String introduce = r.str("introduce").trim();
            if (introduce.length() > 1000) {
                return Request.fail("1", "团队简介最多1000字");
            }
            change.addProperty("introduce", introduce);
        }
        if (r.has("teamname")) {
            String name = r.str("teamname").trim();
            if (name.isEmpty()) {
                return Request.fail("1", "请填写团队名称");
            }
            if (name.length() > 20) {
                return Request.fail("1", "团队名称不能超过20个字");
            }
            change.addProperty("teamname", name);
        }
        if (!r.str("coverimg").isEmpty()) {
            change.addProperty("coverimg", r.str("coverimg"));
        }
        if (!r.str("logo").isEmpty()) {
            change.addProperty("listimg", r.str("logo"));
        }
        if (change.size() == 0) {
            return Request.fail("1", "没有要修改的内容");
        }
        r.store.update("teams", "teamid", teamId, change);
        return Request.ok();
    }

    /** The creator disbands the team. */
    static JsonObject disbandTeam(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        if (!"1".equals(Store.text(m, "roleid"))) {
            return Request.fail("1", NO_RIGHT);
        }
        JsonObject user = r.store.userById(r.userId());
        if (!r.store.useSmsCode(user == null ? "" : Store.text(user, "mobile"), r.str("code"))) {
            return Request.fail("1", "验证码错误");
        }
        r.store.update("teams", "teamid", teamId, field("status", "2"));
        JsonObject reply = Request.ok();
        reply.addProperty("teamid", otherTeam(r.store, r.userId()));
        return reply;
    }

    /** Another active team of the user ("" when none). */
    static String otherTeam(Store store, String userId) {
        for (JsonObject x : store.rows("teamMembers", "userid", userId)) {
            if (member(store, Store.text(x, "teamid"), userId) != null) {
                return Store.text(x, "teamid");
            }
        }
        return "";
    }

    /**
     * Team32Info for the management screen (admins): the team, its sub-admins (userlist), head
     * count, the caller's role, waiting requests, the creator's mobile (disbanding is confirmed
     * by a code sent to it) and whether the team shows in the recommended carousel.
     */
    static JsonObject manageInfo(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        JsonObject refused = refusal(m, true);
        if (refused != null) {
            return refused;
        }
        JsonObject team = r.store.find("teams", "teamid", teamId);
        JsonObject reply = Request.ok();
        reply.addProperty("teamid", teamId);
        for (String k : new String[]{"teamname", "introduce", "coverimg", "iscommend"}) {
            reply.addProperty(k, Store.text(team, k));
        }
        reply.addProperty("logo", Store.text(team, "listimg"));
        reply.addProperty("role", Store.text(m, "roleid"));
        JsonArray admins = new JsonArray();
        int count = 0;
        for (JsonObject x : members(r.store, teamId)) {
            count++;
            if ("2".equals(Store.text(x, "roleid"))) {
                JsonObject u = field("userid", Store.text(x, "userid"));
                u.addProperty("memberid", Store.text(x, "memberid"));
                u.addProperty("username", Store.text(x, "username"));
                u.addProperty("headurl", Store.text(x, "headurl"));
                admins.add(u);
            }
            if ("1".equals(Store.text(x, "roleid"))) {
                JsonObject creator = r.store.userById(Store.text(x, "userid"));
                reply.addProperty("sumobile", creator != null ? Store.text(creator, "mobile") : Store.text(x, "mobile"));
            }
        }
        reply.add("userlist", admins);
        reply.addProperty("personnum", String.valueOf(count));
        int waiting = 0;
        for (JsonObject a : r.store.rows("teamApplies", "teamid", teamId)) {
            waiting += "0".equals(Store.text(a, "type")) ? 1 : 0;
        }
        reply.addProperty("applynum", String.valueOf(waiting));
        reply.addProperty("sharetitle", Store.text(team, "teamname"));
        reply.addProperty("sharecontent", Store.text(team, "introduce"));
        reply.addProperty("shareurl", SalesServer.baseUrl() + "/team/" + teamId);
        reply.addProperty("shareimg", Store.text(team, "listimg"));
        return reply;
    }

    /** Admins show ("1") or hide ("0") the team in the recommended carousel. */
    static JsonObject setCarousel(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        r.store.update("teams", "teamid", teamId, field("iscommend", "0".equals(r.str("iscommend")) ? "0" : "1"));
        return Request.ok();
    }

    /** The node ids of the team's common grid its admins have closed (team-69). */
    static List<String> closedNodes(Store store, String teamId) {
        List<String> closed = new ArrayList<>();
        JsonObject team = store.find("teams", "teamid", teamId);
        if (team != null && team.has("closednodes")) {
            team.getAsJsonArray("closednodes").forEach(e -> closed.add(e.getAsString()));
        }
        return closed;
    }

    /** Team53Info {nodelist: the common grid's nodes with isshow Y/N}, for admins. */
    static JsonObject commonNodes(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        List<String> closed = closedNodes(r.store, teamId);
        JsonObject nodes = r.store.object("teamNodes");
        JsonArray list = new JsonArray();
        if (nodes.has("commonnode")) {
            for (com.google.gson.JsonElement e : nodes.getAsJsonArray("commonnode")) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                n.addProperty("isshow", closed.contains(Store.text(n, "nodeid")) ? "N" : "Y");
                list.add(n);
            }
        }
        JsonObject reply = Request.ok();
        reply.add("nodelist", list);
        return reply;
    }

    /** Admins open (isshow Y) or close (N) a node of the members' common grid. */
    static JsonObject showCommonNode(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        String nodeId = r.str("nodeid");
        List<String> closed = closedNodes(r.store, teamId);
        closed.remove(nodeId);
        if ("N".equals(r.str("isshow"))) {
            closed.add(nodeId);
        }
        JsonArray ids = new JsonArray();
        closed.forEach(ids::add);
        JsonObject change = new JsonObject();
        change.add("closednodes", ids);
        r.store.update("teams", "teamid", teamId, change);
        return Request.ok();
    }

    /** A member leaves the team (the creator hands it over first): {teamid: another team of his, or ""}. */
    static JsonObject quitTeam(Request r) {
        String teamId = r.str("teamid");
        String userId = r.userId();
        JsonObject m = member(r.store, teamId, userId);
        if (m == null) {
            return notMember();
        }
        if ("1".equals(Store.text(m, "roleid"))) {
            return Request.fail("1", "请先更换主管理员再退出团队");
        }
        r.store.update("teamMembers", "memberid", Store.text(m, "memberid"), field("status", "1"));
        String next = "";
        for (JsonObject x : r.store.rows("teamMembers", "userid", userId)) {
            if (next.isEmpty() && member(r.store, Store.text(x, "teamid"), userId) != null) {
                next = Store.text(x, "teamid");
            }
        }
        JsonObject reply = Request.ok();
        reply.addProperty("teamid", next);
        return reply;
    }

    /* ===== notices ===== */

    static JsonObject badNotice(String title, String content) {
        if (title.isEmpty() || content.isEmpty()) {
            return Request.fail("1", "通知标题和内容不能为空~");
        }
        if (title.length() > 30) {
            return Request.fail("1", "通知标题最多30字");
        }
        return content.length() > 2000 ? Request.fail("1", "通知内容最多2000字") : null;
    }

    /** Admins publish a notice {title, content} to the team. */
    static JsonObject publishNotice(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        String title = r.str("title").trim();
        String content = r.str("content").trim();
        JsonObject bad = badNotice(title, content);
        if (bad != null) {
            return bad;
        }
        JsonObject n = new JsonObject();
        n.addProperty("noticeid", r.store.newId("n"));
        n.addProperty("teamid", teamId);
        n.addProperty("userid", r.userId());
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("createtime", now());
        n.addProperty("isrecall", "N");
        r.store.insert("teamNotices", n);
        JsonObject reply = Request.ok();
        reply.addProperty("noticeid", Store.text(n, "noticeid"));
        return reply;
    }

    static JsonObject noticeRow(Store store, JsonObject n, String userId) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"noticeid", "title", "content", "createtime", "isrecall"}) {
            o.addProperty(f, Store.text(n, f));
        }
        boolean read = false;
        for (JsonObject x : store.rows("teamNoticeReads", "noticeid", Store.text(n, "noticeid"))) {
            read |= userId.equals(Store.text(x, "userid"));
        }
        o.addProperty("isnew", read ? "N" : "Y");
        return o;
    }

    static List<JsonObject> notices(Store store, String teamId, String userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : store.rows("teamNotices", "teamid", teamId)) {
            rows.add(0, noticeRow(store, n, userId));
        }
        return rows;
    }

    /** {list: the team's notices, latest first}, for admins. */
    static JsonObject publishedNotices(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        JsonObject reply = Request.ok();
        reply.add("list", Store.array(Store.page(notices(r.store, teamId, r.userId()), r.num("pagenum", 0))));
        return reply;
    }

    /** Admins recall (type "1"), delete ("2") or edit ("3": title, content) a notice. */
    static JsonObject changeNotice(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        JsonObject n = r.store.find("teamNotices", "noticeid", r.str("noticeid"));
        if (n == null || !teamId.equals(Store.text(n, "teamid"))) {
            return Request.fail("1", "通知不存在");
        }
        String id = Store.text(n, "noticeid");
        switch (r.str("type")) {
            case "1":
                r.store.update("teamNotices", "noticeid", id, field("isrecall", "Y"));
                return Request.ok();
            case "2":
                r.store.delete("teamNotices", "noticeid", id);
                return Request.ok();
            case "3":
                String title = r.str("title").trim();
                String content = r.str("content").trim();
                JsonObject bad = badNotice(title, content);
                if (bad != null) {
                    return bad;
                }
                JsonObject change = field("title", title);
                change.addProperty("content", content);
                r.store.update("teamNotices", "noticeid", id, change);
                return Request.ok();
            default:
                return Request.fail("1", "不支持的操作");
        }
    }

    /** Team37Info {noticelist: the team's notices, latest first, isnew for unread ones}. */
    static JsonObject memberNotices(Request r) {
        String teamId = r.str("teamid");
        if (member(r.store, teamId, r.userId()) == null) {
            return notMember();
        }
        JsonObject reply = Request.ok();
        reply.add("noticelist", Store.array(Store.page(notices(r.store, teamId, r.userId()), r.num("pagenum", 0))));
        return reply;
    }

    /** Team38Info: a notice with its author; reading it marks it read. */
    static JsonObject noticeDetail(Request r) {
        JsonObject n = r.store.find("teamNotices", "noticeid", r.str("noticeid"));
        if (n == null) {
            return Request.fail("1", "通知不存在");
        }
        String teamId = Store.text(n, "teamid");
        if (member(r.store, teamId, r.userId()) == null) {
            return notMember();
        }
        if ("Y".equals(Store.text(n, "isrecall"))) {
            return Request.fail("1", "该通知已撤回");
        }
        boolean read = false;
        for (JsonObject x : r.store.rows("teamNoticeReads", "noticeid", Store.text(n, "noticeid"))) {
            read |= r.userId().equals(Store.text(x, "userid"));
        }
        if (!read) {
            JsonObject x = field("noticeid", Store.text(n, "noticeid"));
            x.addProperty("userid", r.userId());
            r.store.insert("teamNoticeReads", x);
        }
        JsonObject author = null;
        for (JsonObject x : r.store.rows("teamMembers", "teamid", teamId)) {
            if (Store.text(n, "userid").equals(Store.text(x, "userid"))) {
                author = x;
            }
        }
        JsonObject reply = Request.ok();
        reply.addProperty("title", Store.text(n, "title"));
        reply.addProperty("content", Store.text(n, "content"));
        reply.addProperty("createtime", Store.text(n, "createtime"));
        reply.addProperty("username", Store.text(author, "username"));
        reply.addProperty("headurl", Store.text(author, "headurl"));
        return reply;
    }

    /* ===== training: lessons ===== */

    /** The courses of a lesson request ({type, courseid, order}), checked against the course table; null when one is unknown. */
    static JsonArray lessonCourses(Request r) {
        JsonArray out = new JsonArray();
        if (!r.option.has("list") || !r.option.get("list").isJsonArray()) {
            return out;
        }
        for (com.google.gson.JsonElement e : r.option.getAsJsonArray("list")) {
            if (!e.isJsonObject()) {
                return null;
            }
            JsonObject c = e.getAsJsonObject();
            if (r.store.find("courses", "courseid", Store.text(c, "courseid")) == null) {
                return null;
            }
            JsonObject x = field("courseid", Store.text(c, "courseid"));
            x.addProperty("type", Store.text(c, "type"));
            x.addProperty("order", Store.text(c, "order"));
            out.add(x);
        }
        return out;
    }

    static JsonObject badLesson(Request r, String name, JsonArray courses) {
        if (name.isEmpty()) {
            return Request.fail("1", "课程名称不能为空");
        }
        if (name.length() > 20) {
            return Request.fail("1", "课程名称最多20个字");
        }
        if (courses == null) {
            return Request.fail("1", "课程不存在");
        }
        return courses.size() == 0 ? Request.fail("1", "请选择课程") : null;
    }

    /** Admins make a training lesson {lessonname, list: courses}: {lessonid, lessonname}. */
    static JsonObject createLesson(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        String name = r.str("lessonname").trim();
        JsonArray courses = lessonCourses(r);
        JsonObject bad = badLesson(r, name, courses);
        if (bad != null) {
            return bad;
        }
        JsonObject l = new JsonObject();
        l.addProperty("lessonid", r.store.newId("l"));
        l.addProperty("teamid", teamId);
        l.addProperty("lessonname", name);
        l.addProperty("createtime", today());
        l.addProperty("creator", r.userId());
        l.add("courses", courses);
        r.store.insert("teamLessons", l);
        JsonObject reply = Request.ok();
        reply.addProperty("lessonid", Store.text(l, "lessonid"));
        reply.addProperty("lessonname", name);
        return reply;
    }

    /** {lessonlist: the team's lessons, latest first}. */
    static JsonObject lessons(Request r) {
        String teamId = r.str("teamid");
        if (member(r.store, teamId, r.userId()) == null) {
            return notMember();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : r.store.rows("teamLessons", "teamid", teamId)) {
            JsonObject o = field("lessonid", Store.text(l, "lessonid"));
            o.addProperty("lessonname", Store.text(l, "lessonname"));
            o.addProperty("createtime", Store.text(l, "createtime"));
            o.addProperty("lessonnum", String.valueOf(l.getAsJsonArray("courses").size()));
            rows.add(0, o);
        }
        JsonObject reply = Request.ok();
        reply.add("lessonlist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /** A lesson of a team the caller belongs to, or null. */
    static JsonObject lesson(Request r, String lessonId) {
        JsonObject l = r.store.find("teamLessons", "lessonid", lessonId);
        return l != null && member(r.store, Store.text(l, "teamid"), r.userId()) != null ? l : null;
    }

    /** The courses of a lesson as TeamCourse rows, in their order. */
    static JsonArray courseRows(Store store, JsonObject l) {
        List<JsonObject> rows = new ArrayList<>();
        for (com.google.gson.JsonElement e : l.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject course = store.find("courses", "courseid", Store.text(c, "courseid"));
            JsonObject o = field("courseid", Store.text(c, "courseid"));
            o.addProperty("type", Store.text(c, "type"));
            o.addProperty("order", Store.text(c, "order"));
            o.addProperty("title", Store.text(course, "title"));
            o.addProperty("lecturername", Store.text(course, "username"));
            o.addProperty("listimg", Store.text(course, "listimg"));
            o.addProperty("price", Store.text(course, "price"));
            o.addProperty("nowprice", Store.text(course, "nowprice"));
            rows.add(o);
        }
        rows.sort((a, b) -> Integer.compare(Store.toInt(a, "order"), Store.toInt(b, "order")));
        return Store.array(rows);
    }

    /**
     * Team08Info {courselist: the platform's courses to build a lesson from, as TeamCourse}: those
     * of a package (packageid, in the package's order), or the free ("ispay" "0") or paid ("1")
     * ones, narrowed by a keyword.
     */
    static JsonObject courseChoices(Request r) {
        List<JsonObject> courses = new ArrayList<>();
        String packageId = r.str("packageid");
        if (!packageId.isEmpty()) {
            List<JsonObject> rooms = new ArrayList<>(r.store.rows("packageRooms", "packageid", packageId));
            rooms.sort((a, b) -> Integer.compare(Store.toInt(a, "sortweight"), Store.toInt(b, "sortweight")));
            for (JsonObject room : rooms) {
                courses.addAll(r.store.rows("courses", "courseroomid", Store.text(room, "courseroomid")));
            }
        } else {
            String pay = r.str("ispay");
            for (JsonObject c : r.store.rows("courses")) {
                boolean free = "Y".equals(Store.text(c, "isfree"));
                if (pay.isEmpty() || ("0".equals(pay) == free)) {
                    courses.add(c);
                }
            }
        }
        String keyword = r.str("keyword").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : courses) {
            if (!keyword.isEmpty() && !Store.text(c, "title").contains(keyword)) {
                continue;
            }
            JsonObject o = field("courseid", Store.text(c, "courseid"));
            // "3": a course of a course room, as the training screens open it (the course page)
            o.addProperty("type", "3");
            o.addProperty("title", Store.text(c, "title"));
            o.addProperty("lecturername", Store.text(c, "username"));
            o.addProperty("price", Store.text(c, "price"));
            o.addProperty("nowprice", Store.text(c, "nowprice"));
            o.addProperty("renqi", Store.text(c, "renqi"));
            o.addProperty("isofficial", Store.text(c, "isofficial"));
            rows.add(o);
        }
        JsonObject reply = Request.ok();
        reply.add("courselist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /** Team90Info {packagelist: the course packages (aggregations) with their course counts}. */
    static JsonObject coursePackages(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject p : r.store.rows("coursePackages")) {
            int count = 0;
            for (JsonObject room : r.store.rows("packageRooms", "packageid", Store.text(p, "packageid"))) {
                count += r.store.rows("courses", "courseroomid", Store.text(room, "courseroomid")).size();
            }
            JsonObject o = field("packageid", Store.text(p, "packageid"));
            o.addProperty("packagename", Store.text(p, "packagetitle"));
            o.addProperty("listimg", Store.text(p, "listimg"));
            o.addProperty("topimg", Store.text(p, "topimg"));
            o.addProperty("coursenum", String.valueOf(count));
            list.add(o);
        }
        JsonObject reply = Request.ok();
        reply.add("packagelist", list);
        return reply;
    }

    /** One text item ({type "1", content}) of an introduction, none for an empty text. */
    static JsonArray textItems(String text) {
        JsonArray out = new JsonArray();
        if (!text.isEmpty()) {
            JsonObject o = field("type", "1");
            o.addProperty("content", text);
            o.addProperty("sort", "0");
            out.add(o);
        }
        return out;
    }

    /** A group of the course-room introduction (CourseRoomIntroducesInfo) with rows of one kind ("text", "img"). */
    static JsonObject introGroup(String title, String kind, List<String> values) {
        JsonArray rows = new JsonArray();
        for (String v : values) {
            if (!v.isEmpty()) {
                JsonObject o = field("type", kind);
                o.addProperty("value", v);
                rows.add(o);
            }
        }
        JsonObject g = field("title", title);
        g.add("courseRoomIntroduceDetails", rows);
        return g;
    }

    /**
     * Team19Info, the course popup of the course pickers {id, type} as their lists name a course:
     * "1" a lesson ("courses" row; its outline items or intro, speaker items or lecturer, suitable
     * people), "2" a series (its summary items or intro, speaker items, suitable people), "3" a
     * course room (the room of the course id names, or the room id: courseRoomIntroduces of its
     * intro and its lessons); renqi the popularity. An unknown one is refused.
     */
    static JsonObject courseInfo(Request r) {
        String id = r.str("id");
        String type = r.str("type");
        JsonObject reply = Request.ok();
        reply.addProperty("coursetype", type);
        reply.addProperty("ismicro", "N");
        reply.addProperty("outline", "");
        if ("1".equals(type)) {
            JsonObject c = r.store.find("courses", "courseid", id);
            if (c == null) {
                return Request.fail("1", "课程不存在或已下架");
            }
            JsonObject intro = r.store.find("liveIntros", "courseid", id);
            JsonObject outline = r.store.find("liveOutlines", "courseid", id);
            JsonObject people = r.store.find("livePeople", "courseid", id);
            reply.addProperty("renqi", Store.text(c, "renqi"));
            reply.addProperty("introduction", Store.text(intro, "intro"));
            reply.addProperty("lecturer", Store.text(c, "username"));
            reply.addProperty("suitable", Store.text(intro, "suitable"));
            reply.add("introducelist", outline != null ? outline.get("items") : textItems(Store.text(intro, "intro")));
            reply.add("peoplelist", people != null ? people.get("items") : textItems(Store.text(c, "username")));
        } else if ("2".equals(type)) {
            JsonObject s = r.store.find("series", "seriesid", id);
            if (s == null) {
                return Request.fail("1", "系列课不存在或已下架");
            }
            reply.addProperty("renqi", Store.text(s, "firedegree"));
            reply.addProperty("introduction", Store.text(s, "intro"));
            reply.addProperty("suitable", Store.text(s, "suitable"));
            reply.add("introducelist", s.has("summarylist") ? s.get("summarylist") : textItems(Store.text(s, "intro")));
            reply.add("peoplelist", s.has("peoplelist") ? s.get("peoplelist") : new JsonArray());
        } else if ("3".equals(type)) {
            JsonObject c = r.store.find("courses", "courseid", id);
            List<JsonObject> courses = r.store.rows("courses", "courseroomid", c != null ? Store.text(c, "courseroomid") : id);
            if (courses.isEmpty()) {
                return Request.fail("1", "课程不存在或已下架");
            }
            courses.sort((a, b) -> Store.text(a, "createtime").compareTo(Store.text(b, "createtime")));
            int renqi = 0;
            List<String> titles = new ArrayList<>();
            for (JsonObject x : courses) {
                renqi += Store.toInt(x, "renqi");
                titles.add(Store.text(x, "title"));
            }
            JsonObject first = courses.get(0);
            reply.addProperty("renqi", String.valueOf(renqi));
            reply.addProperty("lecturer", Store.text(first, "username"));
            JsonArray groups = new JsonArray();
            groups.add(introGroup("课程介绍", "text", List.of(Store.text(first, "subtitle"),
                    Store.text(r.store.find("liveIntros", "courseid", Store.text(first, "courseid")), "intro"))));
            JsonObject intro = r.store.find("liveIntros", "courseid", Store.text(first, "courseid"));
            String hostId = Store.text(intro, "personid");
            JsonObject lecturer = field("type", "user");
            lecturer.addProperty("value", Store.text(first, "username"));
            lecturer.addProperty("personid", hostId);
            lecturer.addProperty("personidName", Store.text(first, "username"));
            lecturer.addProperty("personidHeadurl", Store.text(intro, "headurl"));
            lecturer.addProperty("personidFans", String.valueOf(Store.toInt(intro, "fansbase")
                    + r.store.rows("follows", "hostid", hostId).size()));
            lecturer.addProperty("personidRenqi", Store.text(intro, "userrenqi"));
            boolean following = false;
            for (JsonObject f : r.store.rows("follows", "hostid", hostId)) {
                following |= r.userId().equals(Store.text(f, "userid"));
            }
            lecturer.addProperty("ifAttention", following ? "Y" : "N");
            JsonObject host = introGroup("讲师", "user", List.of());
            host.getAsJsonArray("courseRoomIntroduceDetails").add(lecturer);
            groups.add(host);
            groups.add(introGroup("课程目录", "text", titles));
            reply.add("courseRoomIntroduces", groups);
        } else {
            return Request.fail("1", "课程不存在或已下架");
        }
        return reply;
    }

    /** The courses of one list of a rank (isfree "Y"/"N", "" all), most popular first. */
    static List<JsonObject> rankedCourses(Store store, JsonObject list) {
        String free = Store.text(list, "isfree");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : store.rows("courses")) {
            if (free.isEmpty() || free.equals(Store.text(c, "isfree"))) {
                rows.add(c);
            }
        }
        // a period list (周榜/月榜/年榜: "days") ranks by the courses' listens in its last days first
        java.util.Map<String, Integer> listened = new java.util.HashMap<>();
        int days = Store.toInt(list, "days");
        if (days > 0) {
            String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    .format(new Date(System.currentTimeMillis() - days * 86400000L));
            for (JsonObject l : store.rows("listens")) {
                if (Store.text(l, "lastlistentime").compareTo(since) >= 0) {
                    listened.merge(Store.text(l, "courseid"), 1, Integer::sum);
                }
            }
        }
        rows.sort((a, b) -> {
            int byListens = Integer.compare(listened.getOrDefault(Store.text(b, "courseid"), 0),
                    listened.getOrDefault(Store.text(a, "courseid"), 0));
            return byListens != 0 ? byListens : Integer.compare(Store.toInt(b, "renqi"), Store.toInt(a, "renqi"));
        });
        return rows;
    }

    /** LIVENEW71 {ranklist: the ranks, each with the titles of its first three courses}. */
    static JsonObject ranks(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject rank : r.store.rows("courseRanks")) {
            JsonObject o = field("rankid", Store.text(rank, "rankid"));
            for (String k : new String[]{"rankname", "rankimg", "ranktype"}) {
                o.addProperty(k, Store.text(rank, k));
            }
            JsonArray titles = new JsonArray();
            JsonArray lists = rank.getAsJsonArray("lists");
            for (JsonObject c : rankedCourses(r.store, lists.get(0).getAsJsonObject())) {
                if (titles.size() < 3) {
                    titles.add(Store.text(c, "title"));
                }
            }
            o.add("courselist", titles);
            list.add(o);
        }
        JsonObject reply = Request.ok();
        reply.add("ranklist", list);
        return reply;
    }

    /** LIVENEW72 of one rank: {rankname, ranktopimg, updatetime, famouslist: its lists of RankingInfo}. */
    static JsonObject rankDetail(Request r) {
        JsonObject rank = r.store.find("courseRanks", "rankid", r.str("rankid"));
        if (rank == null) {
            return Request.fail("1", "榜单不存在");
        }
        JsonArray famous = new JsonArray();
        for (com.google.gson.JsonElement e : rank.getAsJsonArray("lists")) {
            JsonArray courses = new JsonArray();
            for (JsonObject c : rankedCourses(r.store, e.getAsJsonObject())) {
                if (courses.size() < 10) {
                    JsonObject o = field("courseid", Store.text(c, "courseid"));
                    o.addProperty("title", Store.text(c, "title"));
                    o.addProperty("memo", Store.text(c, "subtitle"));
                    o.addProperty("renqi", Store.text(c, "renqi"));
                    o.addProperty("type", "2"); // a course: the row opens its course page (CourseDetailActivity)
                    o.addProperty("listimg", Store.text(c, "listimg"));
                    courses.add(o);
                }
            }
            JsonObject l = field("listname", Store.text(e.getAsJsonObject(), "listname"));
            l.add("courselist", courses);
            famous.add(l);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("rankname", Store.text(rank, "rankname"));
        reply.addProperty("ranktopimg", Store.text(rank, "ranktopimg"));
        reply.addProperty("updatetime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        reply.add("famouslist", famous);
        return reply;
    }

    /** {lessonname, list: its courses}. */
    static JsonObject lessonDetail(Request r) {
        JsonObject l = lesson(r, r.str("lessonid"));
        if (l == null) {
            return Request.fail("1", "课程不存在");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("lessonid", Store.text(l, "lessonid"));
        reply.addProperty("lessonname", Store.text(l, "lessonname"));
        reply.add("list", courseRows(r.store, l));
        return reply;
    }

    static JsonObject editLesson(Request r) {
        JsonObject l = lesson(r, r.str("lessonid"));
        if (l == null) {
            return Request.fail("1", "课程不存在");
        }
        JsonObject refused = refusal(member(r.store, Store.text(l, "teamid"), r.userId()), true);
        if (refused != null) {
            return refused;
        }
        String name = r.str("lessonname").trim();
        JsonArray courses = lessonCourses(r);
        JsonObject bad = badLesson(r, name, courses);
        if (bad != null) {
            return bad;
        }
        JsonObject change = field("lessonname", name);
        change.add("courses", courses);
        r.store.update("teamLessons", "lessonid", Store.text(l, "lessonid"), change);
        return Request.ok();
    }

    static JsonObject deleteLesson(Request r) {
        JsonObject l = lesson(r, r.str("lessonid"));
        if (l == null) {
            return Request.fail("1", "课程不存在");
        }
        JsonObject refused = refusal(member(r.store, Store.text(l, "teamid"), r.userId()), true);
        if (refused != null) {
            return refused;
        }
        r.store.delete("teamLessons", "lessonid", Store.text(l, "lessonid"));
        return Request.ok();
    }

    /* ===== training: trainings ===== */

    /**
     * Admins publish a training {trainname, lessonidlist, allmember "Y" or memberlist of
     * {type "member" memberid | type "group" groupid}}: the members it reaches get it in their list.
     */
    static JsonObject publishTrain(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        String name = r.str("trainname").trim();
        if (name.isEmpty()) {
            return Request.fail("1", "培训名称不能为空");
        }
        JsonArray lessonIds = new JsonArray();
        if (r.option.has("lessonidlist") && r.option.get("lessonidlist").isJsonArray()) {
            for (com.google.gson.JsonElement e : r.option.getAsJsonArray("lessonidlist")) {
                JsonObject l = r.store.find("teamLessons", "lessonid", e.isJsonPrimitive() ? e.getAsString() : "");
                if (l == null || !teamId.equals(Store.text(l, "teamid"))) {
                    return Request.fail("1", "培训课程不存在");
                }
                lessonIds.add(Store.text(l, "lessonid"));
            }
        }
        if (lessonIds.size() == 0) {
            return Request.fail("1", "您还未选择培训课程");
        }
        List<String> reached = new ArrayList<>();
        if ("Y".equals(r.str("allmember"))) {
            members(r.store, teamId).forEach(x -> reached.add(Store.text(x, "memberid")));
        } else if (r.option.has("memberlist") && r.option.get("memberlist").isJsonArray()) {
            for (com.google.gson.JsonElement e : r.option.getAsJsonArray("memberlist")) {
                JsonObject node = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                if ("group".equals(Store.text(node, "type"))) {
                    List<String> inside = subtree(r.store, teamId, Store.text(node, "groupid"));
                    for (JsonObject x : members(r.store, teamId)) {
                        if (inside.contains(Store.text(x, "groupid")) && !reached.contains(Store.text(x, "memberid"))) {
                            reached.add(Store.text(x, "memberid"));
                        }
                    }
                } else if (teamMember(r.store, teamId, Store.text(node, "memberid")) != null
                        && !reached.contains(Store.text(node, "memberid"))) {
                    reached.add(Store.text(node, "memberid"));
                }
            }
        }
        if (reached.isEmpty()) {
            return Request.fail("1", "您还未添加执行成员");
        }
        JsonArray memberIds = new JsonArray();
        reached.forEach(memberIds::add);
        JsonObject t = new JsonObject();
        t.addProperty("trainid", r.store.newId("tr"));
        t.addProperty("teamid", teamId);
        t.addProperty("trainname", name);
        t.addProperty("creator", r.userId());
        t.addProperty("sendtime", now());
        t.addProperty("isrecall", "N");
        t.add("lessonids", lessonIds);
        t.add("memberids", memberIds);
        r.store.insert("teamTrains", t);
        JsonObject reply = Request.ok();
        reply.addProperty("trainid", Store.text(t, "trainid"));
        return reply;
    }

    static int courseCount(Store store, JsonObject t) {
        int n = 0;
        for (com.google.gson.JsonElement e : t.getAsJsonArray("lessonids")) {
            JsonObject l = store.find("teamLessons", "lessonid", e.getAsString());
            n += l == null ? 0 : l.getAsJsonArray("courses").size();
        }
        return n;
    }

    /** Team64Info {memberlist: the members in the departments of groupidlist and below them, as member nodes}. */
    static JsonObject groupMembers(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        List<String> inside = new ArrayList<>();
        if (r.option.has("groupidlist") && r.option.get("groupidlist").isJsonArray()) {
            for (com.google.gson.JsonElement e : r.option.getAsJsonArray("groupidlist")) {
                String groupId = e.isJsonPrimitive() ? e.getAsString() : "";
                if (group(r.store, teamId, groupId) == null) {
                    return Request.fail("1", "部门不存在");
                }
                inside.addAll(subtree(r.store, teamId, groupId));
            }
        }
        JsonArray nodes = new JsonArray();
        for (JsonObject x : members(r.store, teamId)) {
            if (inside.contains(Store.text(x, "groupid"))) {
                nodes.add(memberNode(r.store, x));
            }
        }
        JsonObject reply = Request.ok();
        reply.add("memberlist", nodes);
        return reply;
    }

    /** Team03Info {lessonlist: the team's lessons to pick for a training, latest first}. */
    static JsonObject lessonChoices(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : r.store.rows("teamLessons", "teamid", teamId)) {
            JsonObject o = field("lessonid", Store.text(l, "lessonid"));
            o.addProperty("lessonname", Store.text(l, "lessonname"));
            // this picker reads the creation day as epoch milliseconds
            o.addProperty("createtime", millis(Store.text(l, "createtime")));
            rows.add(0, o);
        }
        JsonObject reply = Request.ok();
        reply.add("lessonlist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /** A training as the published list and its detail show it (TrainInfo). */
    static JsonObject trainRow(Store store, JsonObject t) {
        JsonObject o = field("trainid", Store.text(t, "trainid"));
        o.addProperty("trainname", Store.text(t, "trainname"));
        o.addProperty("sendtime", Store.text(t, "sendtime"));
        o.addProperty("createtime", Store.text(t, "sendtime"));
        o.addProperty("membernum", String.valueOf(t.getAsJsonArray("memberids").size()));
        o.addProperty("isrecall", "Y".equals(Store.text(t, "isrecall")) ? "1" : "0");
        o.addProperty("allcoursenum", String.valueOf(courseCount(store, t)));
        return o;
    }

    /** {datalist: the trainings published in the team, latest first}, for admins. */
    static JsonObject publishedTrains(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : r.store.rows("teamTrains", "teamid", teamId)) {
            rows.add(0, trainRow(r.store, t));
        }
        JsonObject reply = Request.ok();
        reply.add("datalist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /** TrainInfo of one training with its executing members (memberlist of member nodes); admins only. */
    static JsonObject trainDetail(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        JsonObject t = r.store.find("teamTrains", "trainid", r.str("trainid"));
        if (t == null || !teamId.equals(Store.text(t, "teamid"))) {
            return Request.fail("1", "培训不存在");
        }
        JsonObject reply = Request.ok();
        reply.addProperty("code", "0");
        trainRow(r.store, t).entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
        JsonArray nodes = new JsonArray();
        for (com.google.gson.JsonElement e : t.getAsJsonArray("memberids")) {
            JsonObject m = teamMember(r.store, teamId, e.getAsString());
            JsonObject o = field("type", "member");
            o.addProperty("memberid", e.getAsString());
            o.addProperty("username", m == null ? "" : Store.text(m, "username"));
            o.addProperty("headurl", m == null ? "" : Store.text(m, "headurl"));
            nodes.add(o);
        }
        reply.add("memberlist", nodes);
        return reply;
    }

    /** An admin's training of the team (null with the refusal put in out[0]). */
    static JsonObject adminsTrain(Request r, JsonObject[] out) {
        String teamId = r.str("teamid");
        out[0] = refusal(member(r.store, teamId, r.userId()), true);
        if (out[0] != null) {
            return null;
        }
        JsonObject t = r.store.find("teamTrains", "trainid", r.str("trainid"));
        if (t == null || !teamId.equals(Store.text(t, "teamid"))) {
            out[0] = Request.fail("1", "培训不存在");
            return null;
        }
        return t;
    }

    /** Admins recall a training: it leaves the members' lists and the statistics. */
    static JsonObject revokeTrain(Request r) {
        JsonObject[] refused = new JsonObject[1];
        JsonObject t = adminsTrain(r, refused);
        if (t == null) {
            return refused[0];
        }
        r.store.update("teamTrains", "trainid", Store.text(t, "trainid"), field("isrecall", "Y"));
        JsonObject reply = Request.ok();
        reply.addProperty("code", "0");
        return reply;
    }

    /** Admins send a training again {trainname, memberlist of {memberid}}: it is no longer recalled. */
    static JsonObject resubmitTrain(Request r) {
        JsonObject[] refused = new JsonObject[1];
        JsonObject t = adminsTrain(r, refused);
        if (t == null) {
            return refused[0];
        }
        String name = r.str("trainname").trim();
        if (name.isEmpty()) {
            return Request.fail("1", "培训名称不能为空");
        }
        JsonArray memberIds = new JsonArray();
        for (String id : memberIds(r, "memberlist")) {
            if (teamMember(r.store, r.str("teamid"), id) != null && !memberIds.contains(new com.google.gson.JsonPrimitive(id))) {
                memberIds.add(id);
            }
        }
        JsonObject change = field("trainname", name);
        change.addProperty("isrecall", "N");
        change.addProperty("sendtime", now());
        if (memberIds.size() > 0) {
            change.add("memberids", memberIds);
        }
        r.store.update("teamTrains", "trainid", Store.text(t, "trainid"), change);
        JsonObject reply = Request.ok();
        reply.addProperty("code", "0");
        return reply;
    }

    /** Admins delete a training. */
    static JsonObject deleteTrain(Request r) {
        JsonObject[] refused = new JsonObject[1];
        JsonObject t = adminsTrain(r, refused);
        if (t == null) {
            return refused[0];
        }
        r.store.delete("teamTrains", "trainid", Store.text(t, "trainid"));
        return Request.ok();
    }

    /**
     * Team39Info for the statistics screen {trainlist: the team's trainings, latest first, each
     * with the members it reaches and its course count}, for admins.
     */
    static JsonObject trainStatistics(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : r.store.rows("teamTrains", "teamid", teamId)) {
            if (!"Y".equals(Store.text(t, "isrecall"))) {
                rows.add(0, trainRow(r.store, t));
            }
        }
        JsonObject reply = Request.ok();
        reply.add("trainlist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /** Team14Info {courselist: the courses of a training, one CourseInfo each}, for the team's admins. */
    static JsonObject trainCourseStatistics(Request r) {
        JsonObject t = r.store.find("teamTrains", "trainid", r.str("trainid"));
        JsonObject m = t == null ? null : member(r.store, Store.text(t, "teamid"), r.userId());
        if (t == null || m == null) {
            return Request.fail("1", "培训不存在");
        }
        if (!isAdmin(m)) {
            return Request.fail("1", NO_RIGHT);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (com.google.gson.JsonElement e : t.getAsJsonArray("lessonids")) {
            JsonObject l = r.store.find("teamLessons", "lessonid", e.getAsString());
            if (l == null) {
                continue;
            }
            for (com.google.gson.JsonElement c : courseRows(r.store, l)) {
                JsonObject o = c.getAsJsonObject();
                // the list shows it as "执行成员：N": the members the training reaches
                o.addProperty("showtext", String.valueOf(t.getAsJsonArray("memberids").size()));
                o.addProperty("createtime", millis(Store.text(t, "sendtime")));
                rows.add(o);
            }
        }
        JsonObject reply = Request.ok();
        reply.add("courselist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /** A training of a team the caller administers (null when it is not one). */
    static JsonObject administeredTrain(Request r) {
        JsonObject t = r.store.find("teamTrains", "trainid", r.str("trainid"));
        JsonObject m = t == null ? null : member(r.store, Store.text(t, "teamid"), r.userId());
        return m != null && isAdmin(m) ? t : null;
    }

    /** The courses of a training a member has studied ("teamStudies": trainid, memberid, courseid, playratio). */
    static List<JsonObject> studies(Store store, String trainId, String memberId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : store.rows("teamStudies", "trainid", trainId)) {
            if (memberId.equals(Store.text(x, "memberid"))) {
                out.add(x);
            }
        }
        return out;
    }

    /**
     * A member opening a course of a training sent to him (CourseDetailActivity's course-02 and
     * course-06 carry trainid and memberid when opened from "my trainings"): the training, not
     * recalled, reaches memberid, who is the caller, and holds the course; a "teamStudies" row
     * for it, once. Anything else records nothing.
     */
    static void recordStudy(Request r, String courseId) {
        JsonObject t = r.store.find("teamTrains", "trainid", r.str("trainid"));
        String memberId = r.str("memberid");
        if (t == null || "Y".equals(Store.text(t, "isrecall"))
                || !t.getAsJsonArray("memberids").contains(new com.google.gson.JsonPrimitive(memberId))) {
            return;
        }
        JsonObject m = teamMember(r.store, Store.text(t, "teamid"), memberId);
        boolean held = false;
        for (com.google.gson.JsonElement e : t.getAsJsonArray("lessonids")) {
            JsonObject l = r.store.find("teamLessons", "lessonid", e.getAsString());
            for (com.google.gson.JsonElement c : l == null ? new JsonArray() : l.getAsJsonArray("courses")) {
                held |= courseId.equals(Store.text(c.getAsJsonObject(), "courseid"));
            }
        }
        if (m == null || !r.userId().equals(Store.text(m, "userid")) || !held) {
            return;
        }
        for (JsonObject x : studies(r.store, Store.text(t, "trainid"), memberId)) {
            if (courseId.equals(Store.text(x, "courseid"))) {
                return;
            }
        }
        JsonObject x = field("trainid", Store.text(t, "trainid"));
        x.addProperty("memberid", memberId);
        x.addProperty("courseid", courseId);
        x.addProperty("playratio", "0%");
        r.store.insert("teamStudies", x);
    }

    /**
     * Team15Info of a training's executing members {allmembernum, memberlist}: option "1" all,
     * "2" those who have studied its courses, "3" those who have not; admins only.
     */
    static JsonObject trainMemberProgress(Request r) {
        JsonObject t = administeredTrain(r);
        if (t == null) {
            return Request.fail("1", NO_RIGHT);
        }
        String option = r.str("option");
        int courses = courseCount(r.store, t);
        List<JsonObject> rows = new ArrayList<>();
        for (com.google.gson.JsonElement e : t.getAsJsonArray("memberids")) {
            JsonObject m = teamMember(r.store, Store.text(t, "teamid"), e.getAsString());
            if (m == null) {
                continue;
            }
            int studied = studies(r.store, Store.text(t, "trainid"), e.getAsString()).size();
            if ("2".equals(option) && studied == 0 || "3".equals(option) && studied > 0) {
                continue;
            }
            JsonObject o = field("memberid", Store.text(m, "memberid"));
            o.addProperty("userid", Store.text(m, "userid"));
            o.addProperty("username", Store.text(m, "username"));
            o.addProperty("headpic", Store.text(m, "headurl"));
            o.addProperty("showtext", "已学" + studied + "/" + courses + "节");
            rows.add(o);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("allmembernum", String.valueOf(rows.size()));
        reply.add("memberlist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /**
     * Team15Info of a training's executing members for its courses of one type ("type", as the
     * statistics' course row carries it; the screen sends no course id) {allmembernum,
     * memberlist}: option "1" all, "2" those who have listened to one of them, "3" those who have
     * not, "4" those who have answered their test (none: no course of a training carries a test
     * here); each with how long he has listened (playratio of each course's audio time), ordered by
     * it ("orderby" "desc" or "asc"); admins only.
     */
    static JsonObject trainCourseTypeListeners(Request r) {
        JsonObject t = administeredTrain(r);
        if (t == null) {
            return Request.fail("1", NO_RIGHT);
        }
        String option = r.str("option");
        String order = r.str("orderby");
        if (!java.util.Arrays.asList("1", "2", "3", "4").contains(option) || !"asc".equals(order) && !"desc".equals(order)) {
            return Request.fail("1", "参数错误");
        }
        // the training's courses of that type, with their audio time in seconds
        java.util.Map<String, Integer> audio = new java.util.HashMap<>();
        for (com.google.gson.JsonElement e : t.getAsJsonArray("lessonids")) {
            JsonObject l = r.store.find("teamLessons", "lessonid", e.getAsString());
            for (com.google.gson.JsonElement c : l == null ? new JsonArray() : courseRows(r.store, l)) {
                String courseId = Store.text(c.getAsJsonObject(), "courseid");
                if (r.str("type").equals(Store.text(c.getAsJsonObject(), "type"))) {
                    int seconds = 0;
                    for (JsonObject s : r.store.rows("courseSlides", "courseid", courseId)) {
                        seconds += Store.toInt(s, "audiotime");
                    }
                    audio.put(courseId, seconds);
                }
            }
        }
        if (audio.isEmpty()) {
            return Request.fail("1", "课程不存在");
        }
        java.util.Map<JsonObject, Integer> heard = new java.util.IdentityHashMap<>();
        List<JsonObject> rows = new ArrayList<>();
        for (com.google.gson.JsonElement e : t.getAsJsonArray("memberids")) {
            JsonObject m = teamMember(r.store, Store.text(t, "teamid"), e.getAsString());
            if (m == null) {
                continue;
            }
            boolean listened = false;
            double seconds = 0;
            for (JsonObject x : studies(r.store, Store.text(t, "trainid"), e.getAsString())) {
                Integer length = audio.get(Store.text(x, "courseid"));
                if (length != null) {
                    listened = true;
                    seconds += Store.toDouble(Store.text(x, "playratio").replace("%", "")) / 100 * length;
                }
            }
            if ("2".equals(option) && !listened || "3".equals(option) && listened || "4".equals(option)) {
                continue;
            }
            JsonObject o = field("memberid", Store.text(m, "memberid"));
            o.addProperty("userid", Store.text(m, "userid"));
            o.addProperty("username", Store.text(m, "username"));
            o.addProperty("headpic", Store.text(m, "headurl"));
            int s = (int) Math.round(seconds);
            o.addProperty("showtext", "收听时长" + s / 60 + "分" + s % 60 + "秒");
            heard.put(o, s);
            rows.add(o);
        }
        rows.sort((a, b) -> "asc".equals(order) ? Integer.compare(heard.get(a), heard.get(b)) : Integer.compare(heard.get(b), heard.get(a)));
        JsonObject reply = Request.ok();
        reply.addProperty("allmembernum", String.valueOf(rows.size()));
        reply.add("memberlist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /** Team14Info {courselist: a training's courses with how far one member has played each}; admins only. */
    static JsonObject memberCourseProgress(Request r) {
        JsonObject t = administeredTrain(r);
        if (t == null) {
            return Request.fail("1", NO_RIGHT);
        }
        List<JsonObject> done = studies(r.store, Store.text(t, "trainid"), r.str("memberid"));
        List<JsonObject> rows = new ArrayList<>();
        for (com.google.gson.JsonElement e : t.getAsJsonArray("lessonids")) {
            JsonObject l = r.store.find("teamLessons", "lessonid", e.getAsString());
            if (l == null) {
                continue;
            }
            for (com.google.gson.JsonElement c : courseRows(r.store, l)) {
                JsonObject o = c.getAsJsonObject();
                String ratio = "0%";
                for (JsonObject x : done) {
                    if (Store.text(o, "courseid").equals(Store.text(x, "courseid"))) {
                        ratio = Store.text(x, "playratio");
                    }
                }
                o.addProperty("hasplayratio", ratio);
                o.addProperty("showtext", ratio);
                rows.add(o);
            }
        }
        JsonObject reply = Request.ok();
        reply.add("courselist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /** Team39Info {trainlist: the trainings sent to the caller, latest first}. */
    static JsonObject myTrains(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : r.store.rows("teamTrains", "teamid", teamId)) {
            if ("Y".equals(Store.text(t, "isrecall"))
                    || !t.getAsJsonArray("memberids").contains(new com.google.gson.JsonPrimitive(Store.text(m, "memberid")))) {
                continue;
            }
            JsonObject o = field("trainid", Store.text(t, "trainid"));
            o.addProperty("trainname", Store.text(t, "trainname"));
            o.addProperty("sendtime", Store.text(t, "sendtime"));
            o.addProperty("createtime", Store.text(t, "sendtime"));
            o.addProperty("membernum", String.valueOf(t.getAsJsonArray("memberids").size()));
            o.addProperty("isrecall", "N");
            o.addProperty("hasplayratio", "0%");
            o.addProperty("dotestnum", "0");
            o.addProperty("testnum", "0");
            o.addProperty("truenum", "0");
            o.addProperty("allcoursenum", String.valueOf(courseCount(r.store, t)));
            rows.add(0, o);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("teamid", teamId);
        reply.addProperty("finishtrainnum", "0");
        reply.addProperty("totalplaytime", "0");
        reply.add("trainlist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /**
     * Team03Info {lessonlist: the courses of a training, one LessonInfo each}: a course of type
     * "3" stands in its course room (courseid the room) with itself as the room's one live row
     * (liveid the course, hasplayratio how far the caller has studied it).
     */
    static JsonObject trainLessons(Request r) {
        JsonObject t = r.store.find("teamTrains", "trainid", r.str("trainid"));
        JsonObject m = t == null ? null : member(r.store, Store.text(t, "teamid"), r.userId());
        if (m == null) {
            return Request.fail("1", "培训不存在");
        }
        List<JsonObject> done = studies(r.store, Store.text(t, "trainid"), Store.text(m, "memberid"));
        List<JsonObject> rows = new ArrayList<>();
        for (com.google.gson.JsonElement e : t.getAsJsonArray("lessonids")) {
            JsonObject l = r.store.find("teamLessons", "lessonid", e.getAsString());
            if (l == null) {
                continue;
            }
            for (com.google.gson.JsonElement c : courseRows(r.store, l)) {
                JsonObject o = c.getAsJsonObject();
                String courseId = Store.text(o, "courseid");
                JsonObject course = r.store.find("courses", "courseid", courseId);
                o.addProperty("lessonid", Store.text(l, "lessonid"));
                o.addProperty("lessonname", Store.text(l, "lessonname"));
                o.addProperty("hasplayratio", "0%");
                o.addProperty("isfree", Store.text(course, "isfree"));
                boolean bought = false;
                for (JsonObject p : r.store.rows("purchases", "userid", r.userId())) {
                    bought |= courseId.equals(Store.text(p, "courseid"));
                }
                o.addProperty("isbuy", bought ? "Y" : "N");
                if ("3".equals(Store.text(o, "type"))) {
                    o.addProperty("courseid", Store.text(course, "courseroomid"));
                }
                JsonObject live = field("liveid", courseId);
                live.addProperty("courseid", courseId);
                live.addProperty("title", Store.text(course, "title"));
                live.addProperty("isofficial", Store.text(course, "isofficial"));
                int seconds = 0;
                for (JsonObject s : r.store.rows("courseSlides", "courseid", courseId)) {
                    seconds += Store.toInt(s, "audiotime");
                }
                live.addProperty("audiotime", String.valueOf(seconds));
                for (JsonObject x : done) {
                    if (courseId.equals(Store.text(x, "courseid"))) {
                        live.addProperty("hasplayratio", Store.text(x, "playratio"));
                    }
                }
                JsonArray lives = new JsonArray();
                lives.add(live);
                JsonObject section = field("sectiontitle", "");
                section.add("livelist", lives);
                JsonArray sections = new JsonArray();
                sections.add(section);
                o.add("sectionlist", sections);
                rows.add(o);
            }
        }
        JsonObject reply = Request.ok();
        reply.add("lessonlist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /**
     * Team42Info {traincourselist: a training's lessons (lessonid, lessonname, sendtime the
     * training's), each with its courses as LessonInfo (lessonlist: lessonid the course id and type
     * as the course popup team-19 takes them, lecturer, classes, price or special price, istest
     * when the course has in-class tests)}; option id the training, for the admins of its team.
     */
    static JsonObject trainLessonGroups(Request r) {
        JsonObject t = r.store.find("teamTrains", "trainid", r.str("id"));
        String teamId = r.str("teamid");
        if (t == null || !teamId.isEmpty() && !teamId.equals(Store.text(t, "teamid"))) {
            return Request.fail("1", "培训不存在");
        }
        JsonObject refused = refusal(member(r.store, Store.text(t, "teamid"), r.userId()), true);
        if (refused != null) {
            return refused;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (com.google.gson.JsonElement e : t.getAsJsonArray("lessonids")) {
            JsonObject l = r.store.find("teamLessons", "lessonid", e.getAsString());
            if (l == null) {
                continue;
            }
            JsonArray courses = new JsonArray();
            for (com.google.gson.JsonElement c : courseRows(r.store, l)) {
                String courseId = Store.text(c.getAsJsonObject(), "courseid");
                JsonObject course = r.store.find("courses", "courseid", courseId);
                boolean free = "Y".equals(Store.text(course, "isfree"));
                double price = Store.toDouble(course, "price");
                double now = Store.toDouble(course, "nowprice");
                JsonObject o = field("lessonid", courseId);
                o.addProperty("courseid", courseId);
                o.addProperty("type", Store.text(c.getAsJsonObject(), "type"));
                o.addProperty("title", Store.text(course, "title"));
                o.addProperty("username", Store.text(course, "username"));
                o.addProperty("lessonnum", Store.text(course, "classnum"));
                o.addProperty("isofficial", Store.text(course, "isofficial"));
                o.addProperty("isfree", free ? "1" : "0");
                o.addProperty("price", free ? "" : Store.text(course, "price"));
                o.addProperty("specialprice", !free && now < price ? Store.text(course, "nowprice") : "");
                o.addProperty("istest", r.store.find("classroomTests", "courseid", courseId) != null ? "Y" : "N");
                courses.add(o);
            }
            JsonObject g = field("lessonid", Store.text(l, "lessonid"));
            g.addProperty("lessonname", Store.text(l, "lessonname"));
            g.addProperty("sendtime", Store.text(t, "sendtime"));
            g.add("lessonlist", courses);
            rows.add(g);
        }
        JsonObject reply = Request.ok();
        reply.add("traincourselist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /** {imglist: the cover pictures an admin may pick (seed object "teamCovers")}. */
    static JsonObject covers(Request r) {
        JsonObject refused = refusal(member(r.store, r.str("teamid"), r.userId()), true);
        if (refused != null) {
            return refused;
        }
        JsonObject covers = r.store.object("teamCovers");
        JsonObject reply = Request.ok();
        reply.add("imglist", covers != null && covers.has("imglist") ? covers.get("imglist") : new JsonArray());
        return reply;
    }

    /* ===== external links ===== */

    /** A link as the home grid and the link list show it (Team02Bean). */
    static JsonObject linkNode(JsonObject link) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"nodeid", "nodename", "nodepic", "nodecolor", "desurl", "type"}) {
            o.addProperty(k, Store.text(link, k));
        }
        o.addProperty("value", Store.text(link, "desurl"));
        return o;
    }

    /** A link of the team, or null. */
    static JsonObject link(Store store, String teamId, String nodeId) {
        JsonObject l = store.find("teamLinks", "nodeid", nodeId);
        return l != null && teamId.equals(Store.text(l, "teamid")) ? l : null;
    }

    /** Admins add (no nodeid) or change a link {nodename, nodepic or nodecolor, desurl, type "1"/"3", positionlist}. */
    static JsonObject saveLink(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        String name = r.str("nodename").trim();
        String url = r.str("desurl").trim();
        JsonArray positions = r.option.has("positionlist") && r.option.get("positionlist").isJsonArray()
                ? r.option.getAsJsonArray("positionlist") : new JsonArray();
        if (name.isEmpty()) {
            return Request.fail("1", "请填写链接名称");
        }
        if (name.length() > 7) {
            return Request.fail("1", "链接名称不能超过7个字");
        }
        if (!url.matches("(?i)https?://\\S+")) {
            return Request.fail("1", "请填写正确的链接地址");
        }
        if (positions.size() == 0) {
            return Request.fail("1", "请选择显示位置");
        }
        String nodeId = r.str("nodeid");
        JsonObject l = new JsonObject();
        l.addProperty("teamid", teamId);
        l.addProperty("nodename", name);
        l.addProperty("nodepic", r.str("nodepic"));
        l.addProperty("nodecolor", r.str("nodecolor"));
        l.addProperty("desurl", url);
        l.addProperty("type", "1".equals(r.str("type")) ? "1" : "3");
        l.add("positionlist", positions);
        if (nodeId.isEmpty() || "null".equals(nodeId)) {
            nodeId = r.store.newId("lk");
            l.addProperty("nodeid", nodeId);
            r.store.insert("teamLinks", l);
        } else if (link(r.store, teamId, nodeId) == null) {
            return Request.fail("1", "链接不存在");
        } else {
            r.store.update("teamLinks", "nodeid", nodeId, l);
        }
        JsonObject reply = Request.ok();
        reply.addProperty("nodeid", nodeId);
        return reply;
    }

    /** Team53Info {nodelist: the team's links, earliest first}, for admins. */
    static JsonObject links(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        List<JsonObject> rows = new ArrayList<>();
        r.store.rows("teamLinks", "teamid", teamId).forEach(l -> rows.add(linkNode(l)));
        JsonObject reply = Request.ok();
        reply.add("nodelist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    /** A link with its positionlist, for the edit form. */
    static JsonObject linkDetail(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        JsonObject l = link(r.store, teamId, r.str("nodeid"));
        if (l == null) {
            return Request.fail("1", "链接不存在");
        }
        JsonObject reply = Request.ok();
        linkNode(l).entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
        reply.add("positionlist", l.get("positionlist"));
        return reply;
    }

    /** Admins remove a link. */
    static JsonObject deleteLink(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        if (link(r.store, teamId, r.str("nodeid")) == null) {
            return Request.fail("1", "链接不存在");
        }
        r.store.delete("teamLinks", "nodeid", r.str("nodeid"));
        return Request.ok();
    }

    /* ===== data library ===== */

    static JsonObject fileRow(Store store, JsonObject f, JsonObject caller) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"fileid", "folderid", "type", "filename", "filesize", "filemd5", "qnurl", "userid",
                "username", "uploadtime", "fileimg"}) {
            o.addProperty(k, Store.text(f, k));
        }
        if ("1".equals(Store.text(f, "type"))) {
            o.addProperty("folderid", Store.text(f, "fileid"));
            o.addProperty("filenum", String.valueOf(store.rows("teamFiles", "folderid", Store.text(f, "fileid")).size()));
        }
        o.addProperty("showdelete", isAdmin(caller) || Store.text(caller, "userid").equals(Store.text(f, "userid")));
        return o;
    }

    /** A folder of the team ("" = the root, always there), or null. */
    static boolean folderExists(Store store, String teamId, String folderId) {
        if (folderId.isEmpty()) {
            return true;
        }
        JsonObject f = store.find("teamFiles", "fileid", folderId);
        return f != null && teamId.equals(Store.text(f, "teamid")) && "1".equals(Store.text(f, "type"));
    }

    /**
     * Team84Info {filelist}: in folder folderid ("" = root) its folders first (type "1", with filenum;
     * left out when showfolder is "N"), then its files (type "0"), latest first; personid keeps the
     * files one member uploaded.
     */
    static JsonObject libraryFiles(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        String folderId = r.str("folderid");
        if (!folderExists(r.store, teamId, folderId)) {
            return Request.fail("1", "文件夹不存在");
        }
        String person = r.str("personid");
        List<JsonObject> folders = new ArrayList<>();
        List<JsonObject> files = new ArrayList<>();
        for (JsonObject f : r.store.rows("teamFiles", "teamid", teamId)) {
            boolean folder = "1".equals(Store.text(f, "type"));
            if (!folderId.equals(Store.text(f, "folderid")) || (folder && "N".equals(r.str("showfolder")))
                    || (!folder && !person.isEmpty() && !person.equals(Store.text(f, "userid")))) {
                continue;
            }
            (folder ? folders : files).add(0, fileRow(r.store, f, m));
        }
        folders.addAll(files);
        JsonObject reply = Request.ok();
        reply.add("filelist", Store.array(Store.page(folders, r.num("pagenum", 0))));
        return reply;
    }

    /** {filelist: for each md5 sent, isexist "1" and its qnurl when the server already holds that file}. */
    static JsonObject knownFiles(Request r) {
        JsonArray out = new JsonArray();
        if (r.option.has("filelist") && r.option.get("filelist").isJsonArray()) {
            for (com.google.gson.JsonElement e : r.option.getAsJsonArray("filelist")) {
                String md5 = e.isJsonPrimitive() ? e.getAsString() : "";
                JsonObject known = md5.isEmpty() ? null : r.store.find("teamFiles", "filemd5", md5);
                JsonObject o = field("filemd5", md5);
                o.addProperty("isexist", known == null ? "0" : "1");
                o.addProperty("qnurl", known == null ? "" : Store.text(known, "qnurl"));
                out.add(o);
            }
        }
        JsonObject reply = Request.ok();
        reply.add("filelist", out);
        return reply;
    }

    /** Saves uploaded files {folderid, filelist: {filename, filemd5, filesize, qnurl, filetype}} in a folder. */
    static JsonObject saveFiles(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        String folderId = r.str("folderid");
        if (!folderExists(r.store, teamId, folderId)) {
            return Request.fail("1", "文件夹不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        if (r.option.has("filelist") && r.option.get("filelist").isJsonArray()) {
            for (com.google.gson.JsonElement e : r.option.getAsJsonArray("filelist")) {
                JsonObject in = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                String name = Store.text(in, "filename").trim();
                String url = Store.text(in, "qnurl");
                if (name.isEmpty() || !url.startsWith("http")) {
                    return Request.fail("1", "文件未上传完成");
                }
                JsonObject f = new JsonObject();
                f.addProperty("fileid", r.store.newId("f"));
                f.addProperty("teamid", teamId);
                f.addProperty("folderid", folderId);
                f.addProperty("type", "0");
                f.addProperty("filename", name);
                f.addProperty("filesize", Store.text(in, "filesize"));
                f.addProperty("filemd5", Store.text(in, "filemd5"));
                f.addProperty("qnurl", url);
                f.addProperty("userid", r.userId());
                f.addProperty("username", Store.text(m, "username"));
                f.addProperty("uploadtime", today());
                f.addProperty("fileimg", "");
                rows.add(f);
            }
        }
        if (rows.isEmpty()) {
            return Request.fail("1", "请选择文件");
        }
        rows.forEach(f -> r.store.insert("teamFiles", f));
        return Request.ok();
    }

    static JsonObject badFolderName(Store store, String teamId, String parent, String name) {
        if (name.isEmpty()) {
            return Request.fail("1", "文件夹名称不能为空");
        }
        if (name.length() > 15) {
            return Request.fail("1", "文件夹名称不能超过15个字");
        }
        for (JsonObject f : store.rows("teamFiles", "teamid", teamId)) {
            if ("1".equals(Store.text(f, "type")) && parent.equals(Store.text(f, "folderid")) && name.equals(Store.text(f, "filename"))) {
                return Request.fail("1", "文件夹名称已存在");
            }
        }
        return null;
    }

    /** Admins create a folder {foldername, parentfolderid}: {folderid}. */
    static JsonObject createFolder(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        JsonObject refused = refusal(m, true);
        if (refused != null) {
            return refused;
        }
        String parent = r.str("parentfolderid");
        String name = r.str("foldername").trim();
        JsonObject bad = !folderExists(r.store, teamId, parent) ? Request.fail("1", "文件夹不存在")
                : badFolderName(r.store, teamId, parent, name);
        if (bad != null) {
            return bad;
        }
        JsonObject f = new JsonObject();
        f.addProperty("fileid", r.store.newId("fd"));
        f.addProperty("teamid", teamId);
        f.addProperty("folderid", parent);
        f.addProperty("type", "1");
        f.addProperty("filename", name);
        f.addProperty("userid", r.userId());
        f.addProperty("username", Store.text(m, "username"));
        f.addProperty("uploadtime", today());
        f.addProperty("fileimg", "");
        r.store.insert("teamFiles", f);
        JsonObject reply = Request.ok();
        reply.addProperty("folderid", Store.text(f, "fileid"));
        return reply;
    }

    /** Admins delete a folder with the files in it. */
    static JsonObject deleteFolder(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        String folderId = r.str("folderid");
        if (folderId.isEmpty() || !folderExists(r.store, teamId, folderId)) {
            return Request.fail("1", "文件夹不存在");
        }
        r.store.delete("teamFiles", "folderid", folderId);
        r.store.delete("teamFiles", "fileid", folderId);
        return Request.ok();
    }

    /** Admins rename a folder {fileid, rename}. */
    static JsonObject renameFolder(Request r) {
        String teamId = r.str("teamid");
        JsonObject refused = refusal(member(r.store, teamId, r.userId()), true);
        if (refused != null) {
            return refused;
        }
        String folderId = r.str("fileid");
        if (folderId.isEmpty() || !folderExists(r.store, teamId, folderId)) {
            return Request.fail("1", "文件夹不存在");
        }
        JsonObject f = r.store.find("teamFiles", "fileid", folderId);
        String name = r.str("rename").trim();
        JsonObject bad = name.equals(Store.text(f, "filename")) ? null : badFolderName(r.store, teamId, Store.text(f, "folderid"), name);
        if (bad != null) {
            return bad;
        }
        r.store.update("teamFiles", "fileid", folderId, field("filename", name));
        return Request.ok();
    }

    /** The files of the team named by fileid in filelist; null when one is not a file of the team. */
    static List<JsonObject> teamFiles(Request r, String teamId) {
        List<JsonObject> out = new ArrayList<>();
        if (r.option.has("filelist") && r.option.get("filelist").isJsonArray()) {
            for (com.google.gson.JsonElement e : r.option.getAsJsonArray("filelist")) {
                JsonObject f = r.store.find("teamFiles", "fileid", e.isJsonPrimitive() ? e.getAsString() : "");
                if (f == null || !teamId.equals(Store.text(f, "teamid")) || !"0".equals(Store.text(f, "type"))) {
                    return null;
                }
                out.add(f);
            }
        }
        return out;
    }

    /** Moves files (filelist of fileids) to folder folderid ("" = root). */
    static JsonObject moveFiles(Request r) {
        String teamId = r.str("teamid");
        if (member(r.store, teamId, r.userId()) == null) {
            return notMember();
        }
        String folderId = r.str("folderid");
        List<JsonObject> files = teamFiles(r, teamId);
        if (files == null || files.isEmpty() || !folderExists(r.store, teamId, folderId)) {
            return Request.fail("1", "文件不存在");
        }
        files.forEach(f -> r.store.update("teamFiles", "fileid", Store.text(f, "fileid"), field("folderid", folderId)));
        return Request.ok();
    }

    /** Deletes files (filelist of fileids): one's own, or any as an admin. */
    static JsonObject deleteFiles(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        List<JsonObject> files = teamFiles(r, teamId);
        if (files == null || files.isEmpty()) {
            return Request.fail("1", "文件不存在");
        }
        for (JsonObject f : files) {
            if (!isAdmin(m) && !r.userId().equals(Store.text(f, "userid"))) {
                return Request.fail("1", NO_RIGHT);
            }
        }
        files.forEach(f -> r.store.delete("teamFiles", "fileid", Store.text(f, "fileid")));
        return Request.ok();
    }

    /** {filelist: the team's files whose name contains keyword, of filetype (by name ending) when given}. */
    static JsonObject searchFiles(Request r) {
        String teamId = r.str("teamid");
        JsonObject m = member(r.store, teamId, r.userId());
        if (m == null) {
            return notMember();
        }
        String key = r.str("keyword").trim();
        String type = r.str("filetype").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : r.store.rows("teamFiles", "teamid", teamId)) {
            String name = Store.text(f, "filename");
            if ("0".equals(Store.text(f, "type")) && name.contains(key)
                    && (type.isEmpty() || name.toLowerCase(Locale.ROOT).matches(".*\\.(" + java.util.regex.Pattern.quote(type) + ")$")
                    || type.equals(extensionKind(name)))) {
                rows.add(0, fileRow(r.store, f, m));
            }
        }
        JsonObject reply = Request.ok();
        reply.add("filelist", Store.array(Store.page(rows, r.num("pagenum", 0))));
        return reply;
    }

    static String extensionKind(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.matches(".*\\.(doc|docx|pdf|txt)$")) {
            return "doc";
        }
        if (n.matches(".*\\.(xls|xlsx)$")) {
            return "xls";
        }
        if (n.matches(".*\\.(ppt|pptx)$")) {
            return "ppt";
        }
        if (n.matches(".*\\.(jpg|jpeg|png|gif)$")) {
            return "image";
        }
        return n.matches(".*\\.(mp4|mov|avi)$") ? "video" : "";
    }
}
