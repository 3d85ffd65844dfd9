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
 * Team home: the user's team ids (team-18), the team header with its node grids (team-02, the
 * grids come from the seed object "teamNodes"; admins get the admin grid), my and recommended
 * teams (team-20), create (team-01), recommended list and search (team-21, team-22), team
 * introduction (team-23), apply to join (team-24), hide a team from my list (team-25), cancel an
 * application (team-65); join requests (team-33 list, team-34 detail, team-47 agree or ignore);
 * admins (team-28 list, team-29 revoke).
 * <p>
 * A caller who is not an active member of the team gets status "1" "你不是该团队成员"; an admin-only
 * code called by a plain member gets "1" "没有操作权限".
 */
final class TeamHandlers {
    static final int PAGE_SIZE = 10;
    static final String NOT_MEMBER = "你不是该团队成员";
    static final String NO_RIGHT = "没有操作权限";

    private TeamHandlers() {
    }

    static void register() {
        SalesServer.register("team-18", TeamHandlers::myTeamIds);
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

    static <T> List<T> page(List<T> rows, int pagenum) {
        int from = Math.max(0, pagenum) * PAGE_SIZE;
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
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
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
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
        reply.addProperty("roleid", Store.text(m, "roleid"));
        boolean waiting = false;
        for (JsonObject a : r.store.rows("teamApplies", "teamid", teamId)) {
            waiting |= "0".equals(Store.text(a, "type"));
        }
        reply.addProperty("myteamnew", isAdmin(m) && waiting ? "1" : "0");
        reply.add("adminnode", isAdmin(m) && nodes.has("adminnode") ? nodes.get("adminnode") : new JsonArray());
        reply.add("commonnode", nodes.has("commonnode") ? nodes.get("commonnode") : new JsonArray());
        return reply;
    }

    /**
     * Team20Info plus the switch screen's lists: mylist/joinlist (the user's teams with status
     * "0" member, "1" removed, "2" disbanded, "3" waiting, "4" refused; hidden ones left out) and
     * recommendlist/commendlist (recommended active teams the user has no part in).
     */
    static JsonObject myAndRecommendedTeams(Request r) {
        String userId = r.userId();
        if (r.store.userById(userId) == null) {
            return Request.fail("1", "请先登录");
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
            return Request.fail("1", "请先登录");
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
        team.addProperty("province", r.str("province"));
        team.addProperty("city", r.str("city"));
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
        reply.add("data", array(page(found, r.num("pagenum", 0))));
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
            return Request.fail("1", "请先登录");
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
        reply.add("userlist", array(page(rows, r.num("pagenum", 0))));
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
        reply.add("userlist", array(rows));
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
}
