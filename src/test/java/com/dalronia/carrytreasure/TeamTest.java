/*
 * Drives the team screens of the app under Robolectric against SalesServer. The server is started
 * once for the class and reset before each test, so every test begins from the same seeded teams,
 * members, groups, lessons, trainings and files. Tests sign in as seeded users through AppHost and
 * set the cached team id. They open screens with open, act on them with tap, tapItem and the
 * dialog and pop-up helpers, and wait with until. Then they check both what the screens show and
 * what the server's store holds. Screens opened through open are torn down newest first after each
 * test. Starts of further screens are read with assertNext and opened by hand from the captured
 * intent.
 */
package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.team.CommonManageActivity;
import com.dalronia.carrytreasure.activity.team.TeamDataCountMemberDetailActivity;
import com.dalronia.carrytreasure.activity.team.RankingListActivity;
import com.dalronia.carrytreasure.activity.team.RankingSingleListActivity;
import com.dalronia.carrytreasure.activity.team.RankingMultipleListActivity;
import com.dalronia.carrytreasure.activity.team.TeamChoiceAggregationActivity;
import com.dalronia.carrytreasure.activity.team.TeamChoiceCourseActivity;
import com.dalronia.carrytreasure.activity.team.CreateTeamActivity;
import com.dalronia.carrytreasure.activity.team.DisbandageTeamActivity;
import com.dalronia.carrytreasure.activity.team.TeamInfoMoreActivity;
import com.dalronia.carrytreasure.activity.team.TeamManageActivity;
import com.dalronia.carrytreasure.activity.team.DataLibActivity;
import com.dalronia.carrytreasure.activity.team.DataLibFileManageActivity;
import com.dalronia.carrytreasure.activity.team.DataLibFolderDetailActivity;
import com.dalronia.carrytreasure.activity.team.DataLibMemberActivity;
import com.dalronia.carrytreasure.activity.team.DataLibFileDetailActivity;
import com.dalronia.carrytreasure.service.downloadservice.FileUploadService;
import com.dalronia.carrytreasure.activity.team.TeamAbstractEditActivity;
import com.dalronia.carrytreasure.activity.team.MyTeamCardActivity;
import com.dalronia.carrytreasure.activity.team.TeamAddChildDepartmentActivity;
import com.dalronia.carrytreasure.activity.team.TeamDepartmentSettingActivity;
import com.dalronia.carrytreasure.activity.team.TeamEditMemberActivity;
import com.dalronia.carrytreasure.activity.team.TeamMemberDetailsActivity;
import com.dalronia.carrytreasure.activity.team.TeamMembersActivity;
import com.dalronia.carrytreasure.activity.team.TeamMyTrainActivity;
import com.dalronia.carrytreasure.activity.team.TeamMyTrainDetailActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity;
import com.dalronia.carrytreasure.fragment.team.CourseDetailFragment;
import com.dalronia.carrytreasure.activity.team.TeamNoticeActivity;
import com.dalronia.carrytreasure.activity.team.TeamNoticeEditActivity;
import com.dalronia.carrytreasure.activity.team.TeamNotifiDetailActivity;
import com.dalronia.carrytreasure.activity.team.TeamNotificationActivity;
import com.dalronia.carrytreasure.activity.team.TeamOrganizationalStructureActivity;
import com.dalronia.carrytreasure.activity.team.TeamPublishTrainActivity;
import com.dalronia.carrytreasure.activity.team.AdministratorSettingActivity;
import com.dalronia.carrytreasure.activity.team.TeamAddExternalLinkActivity;
import com.dalronia.carrytreasure.activity.team.TeamExternalLinkDetailActivity;
import com.dalronia.carrytreasure.activity.team.TeamDataCountActivity;
import com.dalronia.carrytreasure.activity.team.TeamDataCountDetailActivity;
import com.dalronia.carrytreasure.activity.team.TeamDataCountLeftActivity;
import com.dalronia.carrytreasure.activity.team.TeamPublishTrainChoiceActivity;
import com.dalronia.carrytreasure.activity.team.TeamPublishedTrainActivity;
import com.dalronia.carrytreasure.activity.team.TeamTrainDetailActivity;
import com.dalronia.carrytreasure.activity.team.TeamTrainLessonActivity;
import com.dalronia.carrytreasure.activity.team.TeamAddExcuteMemberActivity;
import com.dalronia.carrytreasure.activity.team.TeamAddExcuteMemberConfirmActivity;
import com.dalronia.carrytreasure.activity.team.TeamTrainLessonCreateActivity;
import com.dalronia.carrytreasure.activity.team.TeamTrainLessonListActivity;
import com.dalronia.carrytreasure.bean.team.FileBean;
import com.dalronia.carrytreasure.bean.team.NodeInfo;
import com.dalronia.carrytreasure.bean.team.TeamCourse;
import com.dalronia.carrytreasure.activity.team.TeamJoinActivity;
import com.dalronia.carrytreasure.activity.team.TeamJoinDetailActivity;
import com.dalronia.carrytreasure.activity.team.TeamJoinRequestActivity;
import com.dalronia.carrytreasure.activity.team.TeamRecommendActivity;
import com.dalronia.carrytreasure.activity.team.TeamRecommendDetailActivity;
import com.dalronia.carrytreasure.activity.team.TeamSwitchActivity;
import com.dalronia.carrytreasure.activity.version4.TeamHomeActivity;
import com.dalronia.carrytreasure.view.ItemView;
import com.dalronia.saleshelper.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import saleshelper.server.SalesServer;
import saleshelper.server.Store;
import unnamed.AppCacheStore;
import unnamed.ClickUtils;

/**
 * Team management: team home, create and join a team, join requests, switch team;
 * members and org chart, team info and notices, training lessons and trainings, data library.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // the start command's screen
public class TeamTest {
    @BeforeClass
    public static void server() {
        // One server serves every test of the class. freshData restores its data before each test,
        // so no test sees another's writes.
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    @Before
    public void freshData() throws Exception {
        // Restores the server's seeded rows, so ids such as t3001, m5001 to m5003 and l7101 mean
        // the same thing in every test.
        SalesServer.reset();
        // the app's double-tap guard is static and the test clock starts over in every test
        Field clicked = ClickUtils.class.getDeclaredField("clicked");
        clicked.setAccessible(true);
        clicked.set(null, false);
    }

    /* ===== team home, create, join ===== */

    @Test
    public void withoutTeamHomeOffersCreateAndJoinAndListsRecommendedTeams() {
        AppHost.signedIn("u1002");
        // An empty team id puts the team home in its no-team state, which lists recommended teams
        // instead of a team's own page.
        AppCacheStore.saveUserTeamId("");
        TeamHomeActivity home = open(TeamHomeActivity.class);
        AppHost.settle(2000);
        View root = home.getWindow().getDecorView();
        assertTrue(hasText(root, "晓明精英团队"));
        // Two recommended teams come from the seed data. The second one's name is checked to pin
        // the order the server returns them in.
        assertEquals(2, home.getEmptyAdapter().getItemCount());
        assertEquals("星火保险学习营", home.getEmptyAdapter().getTeams().get(1).getTeamname());
        tap(root.findViewById(R.id.enterTeam));
        // The join entry only starts TeamRecommendActivity. assertNext checks that start without
        // opening the screen.
        assertNext(home, TeamRecommendActivity.class);
    }

    @Test
    public void createdTeamBecomesTheHomeTeam() {
        AppHost.signedIn("u1002");
        AppCacheStore.saveUserTeamId("");
        // the dictionary the app's start (splash, login) caches: the area picker lists its areas
        unnamed.ServerApi.updateCommonData(RuntimeEnvironment.getApplication());
        // Gives the dictionary request time to complete and be cached before the create screen
        // needs its areas.
        AppHost.settle(1000);
        TeamHomeActivity empty = open(TeamHomeActivity.class);
        // The create button shows only after the home has loaded its no-team state, so the test
        // waits for it instead of tapping a hidden view.
        until(() -> empty.findViewById(R.id.create_team).isShown());
        tap(empty.findViewById(R.id.create_team));
        // The intent captured from the home is the one the create screen receives, so it gets the
        // same extras the home put in.
        CreateTeamActivity create = open(CreateTeamActivity.class, assertNext(empty, CreateTeamActivity.class));
        tap(create.findViewById(R.id.team_name));
        // Tapping the name item opens the input dialog. typeInDialog fills its visible fields and
        // sends, and the ItemView then holds the name.
        typeInDialog("李雪销售一部");
        assertEquals("李雪销售一部", ((ItemView) create.findViewById(R.id.team_name)).getContent());
        tap(create.findViewById(R.id.team_area));
        AppHost.settle(300);
        // The area picker is a DialogFragment tagged AREA. Its dialog's decor view is searched for
        // the province and city labels.
        View picker = ((androidx.fragment.app.DialogFragment) create.getSupportFragmentManager().findFragmentByTag("AREA"))
                .getDialog().getWindow().getDecorView();
        AppHost.settle(300);
        // Province first, then city, since the city list depends on the province. clickable climbs
        // from the label to the view with the click listener.
        tap(clickable(withText(picker, "广东")));
        AppHost.settle(300);
        tap(clickable(withText(picker, "广州")));
        // The item shows the province and the city joined by one space.
        assertEquals("广东 广州", ((ItemView) create.findViewById(R.id.team_area)).getContent());
        tap(create.findViewById(R.id.createbtn));
        AppHost.settle(1500);
        assertEquals(View.VISIBLE, create.findViewById(R.id.result_layout).getVisibility());
        // The stored team carries the city code and city of the picked area, so the picker's
        // choice travelled with the create request.
        JsonObject team = SalesServer.store().find("teams", "teamname", "李雪销售一部");
        assertNotNull(team);
        assertEquals("4401", Store.text(team, "citycode"));
        assertEquals("广州", Store.text(team, "city"));
        // the invite link goes out through the WeChat share sheet (no WeChat on this phone)
        tap(create.findViewById(R.id.send_link));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppHost.settle(300);
        // With no sharing app on the device, the share action ends in a toast and the app stays
        // where it is.
        tap(sheet.findViewById(R.id.btn_pyq));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // the title bar's back closes the page
        tap(create.findViewById(R.id.rl_title_back));
        assertTrue(create.isFinishing());

        // A fresh team home reads the team id the create flow cached, and titles itself with the
        // new team's name.
        TeamHomeActivity home = open(TeamHomeActivity.class);
        AppHost.settle(2000);
        assertEquals(Store.text(team, "teamid"), AppCacheStore.getUserTeamId());
        assertEquals("李雪销售一部", ((TextView) home.findViewById(R.id.pagetitle)).getText().toString());
    }

    @Test
    public void appliedUserJoinsWhenAnAdminAgrees() {
        AppHost.signedIn("u1002");
        Intent intro = new Intent().putExtra("teamid", "t3001");
        // The detail of a recommended team is opened by its id alone. Its name item is then filled
        // from the server.
        TeamRecommendDetailActivity detail = open(TeamRecommendDetailActivity.class, intro);
        AppHost.settle(1500);
        assertEquals("晓明精英团队", ((ItemView) detail.findViewById(R.id.itemview_team_name)).getContent());
        tap(detail.findViewById(R.id.tv_team_join));
        Intent next = assertNext(detail, TeamJoinActivity.class);

        TeamJoinActivity join = open(TeamJoinActivity.class, next);
        tap(join.findViewById(R.id.itemview_team_name));
        // The applicant's name goes through the same input dialog as the other ItemView fields.
        typeInDialog("李雪");
        tap(join.findViewById(R.id.tv_team_join));
        AppHost.settle(1500);
        // Exactly one application row is stored for the user, and its type is 0.
        List<JsonObject> applies = SalesServer.store().rows("teamApplies", "userid", "u1002");
        assertEquals(1, applies.size());
        assertEquals("0", Store.text(applies.get(0), "type"));
        // Kept so the admin's list can be checked to open this very application.
        String applyid = Store.text(applies.get(0), "applyid");

        // The test now acts as the admin u1001 of team t3001. Its cached team id is set, since the
        // team home keeps the current team there.
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001"); // the team home keeps the current team here
        TeamJoinRequestActivity requests = open(TeamJoinRequestActivity.class,
                new Intent().putExtra("teamid", "t3001"));
        AppHost.settle(1500);
        // row climbs from the applicant's label to the list row, and the tap goes to that row's
        // name_layout, which opens the request's detail.
        tap(row(withText(requests.getWindow().getDecorView(), "李雪")).findViewById(R.id.name_layout));
        Intent open = assertNext(requests, TeamJoinDetailActivity.class);
        assertEquals(applyid, open.getStringExtra("applyid"));
        TeamJoinDetailActivity request = open(TeamJoinDetailActivity.class, open);
        AppHost.settle(1500);
        tap(request.findViewById(R.id.agree_btn));
        AppHost.settle(1500);
        // Agreeing shows a toast and closes the detail screen.
        assertEquals("已同意该加入请求", ShadowToast.getTextOfLatestToast());
        assertTrue(request.isFinishing());
        // ORs over every member row of the team, so the check passes if any row is u1002 with role
        // 3, the role the accepted join gives here.
        boolean member = false;
        for (JsonObject m : SalesServer.store().rows("teamMembers", "teamid", "t3001")) {
            member |= "u1002".equals(Store.text(m, "userid")) && "3".equals(Store.text(m, "roleid"));
        }
        assertTrue(member);
    }

    @Test
    public void switchScreenListsMyTeamsAndWithdrawsAWaitingRequest() {
        AppHost.signedIn("u2005");
        TeamSwitchActivity switcher = open(TeamSwitchActivity.class);
        AppHost.settle(1500);
        View root = switcher.getWindow().getDecorView();
        assertTrue(hasText(root, "星火保险学习营"));
        assertTrue(hasText(root, "晓明精英团队"));
        android.widget.ListView mine = switcher.findViewById(R.id.list_team_my);
        // waiting stays -1 if no row of the list is t3001. tapItem would then find no child at
        // that index and fail its assertion.
        int waiting = -1;
        for (int i = 0; i < mine.getAdapter().getCount(); i++) {
            if ("t3001".equals(((com.dalronia.carrytreasure.bean.team.TeamInfo) mine.getAdapter().getItem(i)).getTeamid())) {
                waiting = i;
            }
        }
        tapItem(mine, waiting);
        // A team whose application is still waiting asks whether to withdraw it. The confirmation
        // pop-up's yes button confirms.
        clickPopupButton("是");
        AppHost.settle(1500);
        assertEquals("已取消申请", ShadowToast.getTextOfLatestToast());
        // Withdrawing deletes the application row on the server rather than marking it.
        assertTrue(SalesServer.store().rows("teamApplies", "userid", "u2005").isEmpty());
    }

    @Test
    public void joiningTwiceOrHandlingRequestsAsMemberIsRefused() {
        AppHost.signedIn("u2005");
        TeamJoinActivity join = open(TeamJoinActivity.class,
                new Intent().putExtra("teamid", "t3001"));
        tap(join.findViewById(R.id.itemview_team_name));
        typeInDialog("陈静");
        tap(join.findViewById(R.id.tv_team_join));
        AppHost.settle(1500);
        // u2005 already has a waiting application to t3001 in the seed data, which is the same row
        // the switch test withdraws. A second application is refused with a toast.
        assertEquals("你已提交申请，请等待审核", ShadowToast.getTextOfLatestToast());

        AppHost.signedIn("u2004");
        // u2004 is a plain member of t3001. Opening the join requests screen gives a no-permission
        // toast instead of the list.
        open(TeamJoinRequestActivity.class, new Intent().putExtra("teamid", "t3001"));
        AppHost.settle(1500);
        assertEquals("没有操作权限", ShadowToast.getTextOfLatestToast());
    }

    /* ===== team management: disband, leave, carousel, common entries ===== */

    @Test
    public void creatorDisbandsTheTeamWithTheTextedCodeAndTheHomeOffersToJoinOne() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        TeamManageActivity manage = open(TeamManageActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001"));
        // Waits until the manage screen has loaded the team's name. The title then counts the
        // three members of the seeded team.
        until(() -> "晓明精英团队".equals(((ItemView) manage.findViewById(R.id.team_name)).getContent()));
        assertEquals("团队管理(3人)", ((TextView) manage.findViewById(R.id.tv_title_center)).getText().toString());
        // the team leaves the recommended carousel
        tap(manage.findViewById(R.id.show_swiper));
        // The switch reaches the server asynchronously, so the test waits on the stored iscommend
        // flag rather than on the screen.
        until(() -> "0".equals(Store.text(SalesServer.store().find("teams", "teamid", "t3001"), "iscommend")));
        assertEquals("0", Store.text(SalesServer.store().find("teams", "teamid", "t3001"), "iscommend"));

        tap(manage.findViewById(R.id.team_dissolve));
        Intent next = assertNext(manage, DisbandageTeamActivity.class);
        DisbandageTeamActivity disband = open(DisbandageTeamActivity.class, next);
        // Asks the server to text a code to the creator's phone. The store keeps that code, so the
        // test reads it there instead of from a message.
        tap(disband.findViewById(R.id.send_code));
        until(() -> SalesServer.store().smsCode("13800000001") != null);
        String code = SalesServer.store().smsCode("13800000001");
        ((EditText) disband.findViewById(R.id.code_number)).setText("x" + code);
        tap(disband.findViewById(R.id.confirm_btn));
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong code the team keeps status 0, so a failed check changes nothing.
        assertEquals("0", Store.text(SalesServer.store().find("teams", "teamid", "t3001"), "status"));
        ((EditText) disband.findViewById(R.id.code_number)).setText(code);
        // The real code succeeds: the team's status becomes 2, both the disband and the manage
        // screens finish, and the cached team id is emptied.
        tap(disband.findViewById(R.id.confirm_btn));
        until(disband::isFinishing);
        assertEquals("成功解散团队", ShadowToast.getTextOfLatestToast());
        assertEquals("2", Store.text(SalesServer.store().find("teams", "teamid", "t3001"), "status"));
        assertTrue(manage.isFinishing());
        assertEquals("", AppCacheStore.getUserTeamId());

        // With no cached team, the home falls back to the no-team layout with its join entry.
        TeamHomeActivity home = open(TeamHomeActivity.class);
        until(() -> home.getWindow().getDecorView().findViewById(R.id.enterTeam) != null);
        assertNotNull(home.getWindow().getDecorView().findViewById(R.id.enterTeam));
    }

    @Test
    public void memberLeavesTheTeamFromItsMoreScreen() {
        AppHost.signedIn("u2004");
        AppCacheStore.saveUserTeamId("t3001");
        // The more screen is opened for member m5003 with role 3, a plain member, and its name in
        // the team.
        TeamInfoMoreActivity more = open(TeamInfoMoreActivity.class, new Intent().putExtra("teamname", "晓明精英团队")
                .putExtra("memberid", "m5003").putExtra("role", "3").putExtra("lastname", "赵强"));
        tap(more.findViewById(R.id.exit_layout));
        clickPopupButton("确定");
        until(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
        // Leaving marks the member row with status 1 instead of deleting it, and empties the
        // cached team id.
        assertEquals("1", Store.text(SalesServer.store().find("teamMembers", "memberid", "m5003"), "status"));
        assertEquals("", AppCacheStore.getUserTeamId());
    }

    @Test
    public void entryClosedByAnAdminLeavesTheMembersTeamHome() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        CommonManageActivity entries = open(CommonManageActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001"));
        View list = entries.findViewById(R.id.recyclerView);
        until(() -> hasText(list, "我的培训"));
        // holding climbs from the entry's label to the nearest row that contains nodeswiper, the
        // switch of that entry, and taps it.
        tap(holding(withText(list, "我的培训"), R.id.nodeswiper));
        // closednodes is read as text, and the wait ends once it lists node n92, the entry just
        // closed.
        until(() -> String.valueOf(SalesServer.store().find("teams", "teamid", "t3001").get("closednodes")).contains("n92"));

        // As plain member u2004, the team home still shows the other entries but no longer the
        // closed one.
        AppHost.signedIn("u2004");
        TeamHomeActivity home = open(TeamHomeActivity.class);
        until(() -> hasText(home.getWindow().getDecorView(), "团队公告"));
        assertTrue(hasText(home.getWindow().getDecorView(), "团队公告"));
        assertFalse(hasText(home.getWindow().getDecorView(), "我的培训"));
    }

    /* ===== members, org chart and departments ===== */

    @Test
    public void childDepartmentAndAddedMemberShowInTheOrgChart() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        Intent chart = new Intent().putExtra("from", "1").putExtra("memberid", "m5001").putExtra("groupname", "晓明精英团队");
        // The org chart is opened at the top level for creator m5001, with the team name as the
        // group name.
        TeamOrganizationalStructureActivity org = open(TeamOrganizationalStructureActivity.class, chart);
        android.widget.ListView list = org.findViewById(R.id.listView);
        until(() -> hasText(list, "张晓明"));
        // chain lists each ancestor's class, height and visibility, so a list with no room can be
        // traced to the parent that collapsed it.
        assertTrue("the list has no room" + chain(list), list.getHeight() > 0);
        assertTrue(hasText(list, "张晓明"));
        // Tapping a department's detail drills into it: its own member shows and the top-level
        // member no longer does.
        tap(holding(withText(list, "销售二部(1)"), R.id.item_group_detail));
        until(() -> hasText(list, "赵强"));
        assertTrue(hasText(list, "赵强"));
        assertFalse(hasText(list, "张晓明"));

        tap(org.findViewById(R.id.add_child_department));
        Intent adding = assertNext(org, TeamAddChildDepartmentActivity.class);
        TeamAddChildDepartmentActivity child = open(TeamAddChildDepartmentActivity.class, adding);
        tap(child.findViewById(R.id.department_name));
        // fillDialog sets the top dialog's edittext and taps its confirm. The child screen then
        // finishes on success.
        fillDialog(R.id.edittext, R.id.confirm, "理赔小组");
        until(child::isFinishing);
        assertTrue(child.isFinishing());
        // The new group's parent is g4002, the department opened above, so a child is added under
        // the level currently shown.
        assertEquals("g4002", Store.text(SalesServer.store().find("teamGroups", "groupname", "理赔小组"), "parentid"));
        // Results are not passed between screens built by hand. The child's result code and intent
        // are handed to the chart, which then lists the new group.
        shadowOf(org).receiveResult(adding, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        assertTrue(hasText(list, "理赔小组"));

        tap(org.findViewById(R.id.add_member));
        Intent picking = assertNext(org, TeamMembersActivity.class);
        // The member picker is started with type 6.
        assertEquals(6, picking.getIntExtra("type", 0));
        TeamMembersActivity members = open(TeamMembersActivity.class, picking);
        View people = members.findViewById(R.id.contact_member);
        until(() -> hasText(people, "王芳"));
        // check_layout toggles the member's pick in the picker's row.
        tap(holding(withText(people, "王芳"), R.id.check_layout));
        tap(members.findViewById(R.id.choice_confrim));
        clickPopupButton("确定");
        until(members::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // m5002 is moved into g4002, the department the chart is showing.
        assertEquals("g4002", Store.text(SalesServer.store().find("teamMembers", "memberid", "m5002"), "groupid"));
        // As above, the picker's result is passed on by hand. After reloading, the department
        // lists the added member beside the one it had.
        shadowOf(org).receiveResult(picking, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        until(() -> hasText(list, "王芳"));
        assertTrue(hasText(list, "王芳"));
        assertTrue(hasText(list, "赵强"));
    }

    @Test
    public void departmentSettingsAndMemberEditReachTheServer() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        TeamDepartmentSettingActivity settings = open(TeamDepartmentSettingActivity.class, new Intent()
                .putExtra("groupname", "销售二部").putExtra("groupid", "g4002").putExtra("memberid", "m5001"));
        tap(settings.findViewById(R.id.department_layout));
        // The rename dialog uses nicknameEdt. The server's group row takes the new name.
        fillDialog(R.id.nicknameEdt, R.id.confirm, "理赔二部");
        until(() -> "修改完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("修改完成", ShadowToast.getTextOfLatestToast());
        assertEquals("理赔二部", Store.text(SalesServer.store().find("teamGroups", "groupid", "g4002"), "groupname"));

        // The member is passed whole as the info extra. putExtra accepts it only because NodeInfo
        // is Parcelable or Serializable.
        NodeInfo zhao = new NodeInfo();
        zhao.setMemberid("m5003");
        zhao.setUsername("赵强");
        zhao.setPosition("业务员");
        TeamEditMemberActivity edit = open(TeamEditMemberActivity.class, new Intent().putExtra("info", zhao)
                .putExtra("department", "理赔二部").putExtra("groupid", "g4002").putExtra("memberid", "m5001").putExtra("role", "1"));
        assertEquals("赵强", ((TextView) edit.findViewById(R.id.name_value)).getText().toString());
        // In this screen, department_delete_layout opens the job title dialog. The saved value
        // lands in the member's jobname.
        tap(edit.findViewById(R.id.department_delete_layout));
        fillDialog(R.id.et_department_name, R.id.tv_dialog_confirm, "资深业务员");
        until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("资深业务员", Store.text(SalesServer.store().find("teamMembers", "memberid", "m5003"), "jobname"));
        // Removing from the department empties groupid rather than deleting the member.
        tap(edit.findViewById(R.id.remove_department));
        clickPopupButton("确定");
        until(edit::isFinishing);
        assertEquals("移出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", Store.text(SalesServer.store().find("teamMembers", "memberid", "m5003"), "groupid"));
    }


    @Test
    public void memberDetailsLetTheCreatorRemoveAMemberWhoRenamesHisCardFirst() {
        AppHost.signedIn("u2004");
        AppCacheStore.saveUserTeamId("t3001");
        // The member renames his own card first, so the creator later finds him under the new
        // name. That shows the chart reads the stored username.
        MyTeamCardActivity card = open(MyTeamCardActivity.class, new Intent().putExtra("lastname", "赵强").putExtra("memberid", "m5003"));
        ((EditText) card.findViewById(R.id.team_card_name)).setText("赵强(深圳)");
        tap(card.findViewById(R.id.confirm));
        until(card::isFinishing);
        assertTrue(card.isFinishing());
        assertEquals("赵强(深圳)", Store.text(SalesServer.store().find("teamMembers", "memberid", "m5003"), "username"));

        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        TeamOrganizationalStructureActivity org = open(TeamOrganizationalStructureActivity.class, new Intent()
                .putExtra("from", "0").putExtra("memberid", "m5001").putExtra("groupname", "晓明精英团队").putExtra("groupnumber", 3));
        android.widget.ListView list = org.findViewById(R.id.listView);
        until(() -> hasText(list, "销售二部(1)"));
        tap(holding(withText(list, "销售二部(1)"), R.id.item_group_detail));
        until(() -> hasText(list, "赵强(深圳)"));
        // Tapped through the ListView's item click, at the position of the row that holds the
        // renamed member's username.
        tapItem(list, list.getPositionForView(holding(withText(list, "赵强(深圳)"), R.id.username)));
        Intent detail = assertNext(org, TeamMemberDetailsActivity.class);
        TeamMemberDetailsActivity details = open(TeamMemberDetailsActivity.class, detail);
        assertEquals("赵强(深圳)", ((TextView) details.findViewById(R.id.item_name)).getText().toString());
        tap(details.findViewById(R.id.detail_delete));
        clickPopupButton("确定");
        until(details::isFinishing);
        assertTrue(details.isFinishing());
        // Removing a member sets status 1, the same mark as leaving.
        assertEquals("1", Store.text(SalesServer.store().find("teamMembers", "memberid", "m5003"), "status"));
    }

    @Test
    public void memberRowOfTheTeamsMembersOpensThatMembersDetails() {
        AppHost.signedIn("u2004");
        AppCacheStore.saveUserTeamId("t3001");
        TeamHomeActivity home = open(TeamHomeActivity.class);
        until(() -> hasText(home.getWindow().getDecorView(), "团队成员"));
        // the team home's hot courses (liveVideo-12): the most popular first
        until(() -> hasText(home.getWindow().getDecorView().findViewById(R.id.hotlist_viewpager), "保险销售的第一课"));
        assertEquals(View.VISIBLE, home.getWindow().getDecorView().findViewById(R.id.hotlist_layout).getVisibility());
        android.widget.GridView grid = home.getWindow().getDecorView().findViewById(R.id.grid_normal_rights);
        // row finds the grid cell that holds the entry. Its index among the grid's children equals
        // its position only while the grid's first visible position is 0.
        tapItem(grid, grid.indexOfChild(row(grid, "团队成员")));
        TeamMembersActivity members = open(TeamMembersActivity.class, assertNext(home, TeamMembersActivity.class));
        View people = members.findViewById(R.id.contact_member);
        until(() -> hasText(people, "王芳"));
        // itemViewLayout is the row's body, which opens details, as against check_layout, which
        // picks the member.
        tap(holding(withText(people, "王芳"), R.id.itemViewLayout));
        TeamMemberDetailsActivity details = open(TeamMemberDetailsActivity.class, assertNext(members, TeamMemberDetailsActivity.class));
        assertEquals("王芳", ((TextView) details.findViewById(R.id.item_name)).getText().toString());
    }

    /** The cell of a grid (its direct child) that holds this text. */
    static View row(ViewGroup grid, String text) {
        View v = withText(grid, text);
        assertNotNull(v);
        while (v.getParent() != grid) v = (View) v.getParent();
        return v;
    }

    /* ===== team info and notices ===== */

    @Test
    public void adminEditsTheIntroductionAndANoticeReachesMembers() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        // The screen starts with the current introduction as its content extra. The edit replaces
        // that text.
        TeamAbstractEditActivity intro = open(TeamAbstractEditActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("content", "专注家庭保障规划的销售团队"));
        ((EditText) intro.findViewById(R.id.edit_abstract)).setText("专注家庭保障，每周复盘");
        // The title bar's save sends the edited text. The team's introduce field holds it
        // afterwards.
        tap(intro.findViewById(R.id.tv_title_save));
        AppHost.settle(1500);
        assertEquals("专注家庭保障，每周复盘", Store.text(SalesServer.store().find("teams", "teamid", "t3001"), "introduce"));

        // The same extras open the editor and later the published list.
        Intent editor = new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001");
        TeamNoticeEditActivity edit = open(TeamNoticeEditActivity.class, editor);
        ((EditText) edit.findViewById(R.id.edit_team_notice_title)).setText("四月考核通知");
        ((EditText) edit.findViewById(R.id.edit_team_notice_content)).setText("月底前完成两门培训课程。");
        tap(edit.findViewById(R.id.tv_title_save));
        AppHost.settle(1500);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        JsonObject notice = SalesServer.store().find("teamNotices", "title", "四月考核通知");
        assertNotNull(notice);
        // Reopening the list with the editor's extras shows the new notice beside a seeded one, so
        // publishing adds to the list and does not replace it.
        TeamNoticeActivity published = open(TeamNoticeActivity.class, editor);
        AppHost.settle(1500);
        assertTrue(hasText(published.findViewById(R.id.recycleview), "四月考核通知"));
        assertTrue(hasText(published.findViewById(R.id.recycleview), "三月早会安排"));

        AppHost.signedIn("u2004");
        TeamNotificationActivity inbox = open(TeamNotificationActivity.class,
                new Intent().putExtra("teamid", "t3001"));
        AppHost.settle(1500);
        assertTrue(hasText(inbox.getWindow().getDecorView(), "四月考核通知"));
        // Opened directly with the stored notice's id, as member u2004, to check the content
        // reached members.
        TeamNotifiDetailActivity detail = open(TeamNotifiDetailActivity.class,
                new Intent().putExtra("noticeid", Store.text(notice, "noticeid")));
        AppHost.settle(1500);
        assertTrue(hasText(detail.getWindow().getDecorView(), "月底前完成两门培训课程。"));

        // a plain member cannot publish
        TeamNoticeEditActivity mine = open(TeamNoticeEditActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5003"));
        ((EditText) mine.findViewById(R.id.edit_team_notice_title)).setText("私人通知");
        ((EditText) mine.findViewById(R.id.edit_team_notice_content)).setText("内容");
        tap(mine.findViewById(R.id.tv_title_save));
        AppHost.settle(1500);
        assertEquals("没有操作权限", ShadowToast.getTextOfLatestToast());
        // Nothing is stored for the refused notice, so the no-permission toast came from the
        // server refusing it.
        assertEquals(null, SalesServer.store().find("teamNotices", "title", "私人通知"));
    }

    /* ===== training ===== */

    @Test
    public void lessonMadeFromCoursesIsListedAndItsTrainingReachesMembers() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        // the training's course is made on the way: publish -> choose courses -> name the new lesson
        ActivityController<TeamPublishTrainActivity> publishing =
                Robolectric.buildActivity(TeamPublishTrainActivity.class,
                        new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001")).setup();
        opened.add(publishing);
        TeamPublishTrainActivity publish = publishing.get();
        tap(publish.findViewById(R.id.item_train_class));
        // The class item opens a pop-up menu. Its first button leads to choosing courses; the
        // second, used in another test, leads to the lesson library.
        clickPopupView(R.id.dialog_mycard_takePhoto);
        TeamChoiceCourseActivity choose = open(TeamChoiceCourseActivity.class, assertNext(publish, TeamChoiceCourseActivity.class));
        View pages = choose.findViewById(R.id.viewPager);
        until(() -> hasText(pages, "客户经营三步法"));
        // iv_choice_live is the pick mark in each course row. Two courses are picked.
        tap(holding(withText(pages, "客户经营三步法"), R.id.iv_choice_live));
        tap(holding(withText(pages, "保险销售的第一课"), R.id.iv_choice_live));
        tap(choose.findViewById(R.id.btn_append_complete));
        TeamTrainLessonCreateActivity create = open(TeamTrainLessonCreateActivity.class,
                assertNext(choose, TeamTrainLessonCreateActivity.class));
        // The new lesson gets a default title that starts with a fixed prefix until it is renamed.
        assertTrue(((ItemView) create.findViewById(R.id.item_train_create_title)).getContent().startsWith("培训课程"));
        tap(create.findViewById(R.id.item_train_create_title));
        typeInDialog("理赔实务课");
        tap(create.findViewById(R.id.tv_list_bottom));
        AppHost.settle(1500);
        assertEquals("课程创建成功", ShadowToast.getTextOfLatestToast());
        JsonObject lesson = SalesServer.store().find("teamLessons", "lessonname", "理赔实务课");
        assertNotNull(lesson);
        // Both picked courses are stored in the lesson's courses array.
        assertEquals(2, lesson.getAsJsonArray("courses").size());
        // the new lesson comes back to the publish screen
        publishing.newIntent(assertNext(create, TeamPublishTrainActivity.class));
        assertEquals("理赔实务课", ((ItemView) publish.findViewById(R.id.item_train_class)).getContent());

        TeamTrainLessonListActivity lessons = open(TeamTrainLessonListActivity.class,
                new Intent().putExtra("teamid", "t3001"));
        AppHost.settle(1500);
        assertTrue(hasText(lessons.findViewById(R.id.recycleview), "理赔实务课"));
        // The lesson list shows the new lesson beside the seeded one.
        assertTrue(hasText(lessons.findViewById(R.id.recycleview), "新人入门课"));

        // publish it to everyone: the members from the picker
        tap(publish.findViewById(R.id.item_train_people));
        Intent picker = shadowOf(publish).getNextStartedActivity();
        assertNotNull(picker);
        // The picker's result is given by hand. With isall true, the list's content does not
        // decide the members: the server stores all three of the team's members.
        ArrayList<NodeInfo> everyone = new ArrayList<>();
        everyone.add(new NodeInfo());
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("data", everyone).putExtra("isall", true));
        tap(publish.findViewById(R.id.item_train_title));
        typeInDialog("四月理赔培训");
        // tv_revoke_class is the send button on this screen.
        tap(publish.findViewById(R.id.tv_revoke_class));
        AppHost.settle(1500);
        JsonObject train = SalesServer.store().find("teamTrains", "trainname", "四月理赔培训");
        assertNotNull(train);
        assertEquals(3, train.getAsJsonArray("memberids").size());

        AppHost.signedIn("u2004");
        TeamMyTrainActivity mine = open(TeamMyTrainActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5003"));
        AppHost.settle(1500);
        // The member's own training list shows the training just published to everyone.
        assertTrue(hasText(mine.findViewById(R.id.recycleview), "四月理赔培训"));
    }

    @Test
    public void coursesChosenFromTheFreeListAndAnAggregationComeBackToTheNewLesson() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        ActivityController<TeamTrainLessonCreateActivity> creating = Robolectric.buildActivity(
                TeamTrainLessonCreateActivity.class, new Intent().putExtra("teamid", "t3001")).setup();
        opened.add(creating);
        TeamTrainLessonCreateActivity create = creating.get();
        tap(create.findViewById(R.id.item_train_create_class));
        TeamChoiceCourseActivity choose = open(TeamChoiceCourseActivity.class, assertNext(create, TeamChoiceCourseActivity.class));
        View pages = choose.findViewById(R.id.viewPager);
        until(() -> hasText(pages, "保险销售的第一课"));
        tap(holding(withText(pages, "保险销售的第一课"), R.id.iv_choice_live));
        // The counter shows one picked course.
        assertEquals("已选课程1节", ((TextView) choose.findViewById(R.id.tv_select_num)).getText().toString());

        // Switches the choice screen to the collections tab by its label.
        tap(clickable(withText(choose.findViewById(R.id.indicator_layout), "合辑")));
        until(() -> hasText(pages, "早会专区"));
        // A collection's row opens its courses on a separate screen.
        tap(row(withText(pages, "早会专区")));
        TeamChoiceAggregationActivity pack = open(TeamChoiceAggregationActivity.class,
                assertNext(choose, TeamChoiceAggregationActivity.class));
        View packed = pack.findViewById(R.id.recycler_aggregation);
        until(() -> hasText(packed, "客户经营三步法"));
        tap(holding(withText(packed, "客户经营三步法"), R.id.iv_choice_live));
        tap(pack.findViewById(R.id.tv_add_aggregation));
        // Adding from the collection closes that screen and the choice screen's count goes to 2.
        // Picks from both sources share one selection.
        assertTrue(pack.isFinishing());
        assertEquals("已选课程2节", ((TextView) choose.findViewById(R.id.tv_select_num)).getText().toString());

        tap(choose.findViewById(R.id.btn_append_complete));
        // The choice screen restarts the create screen; newIntent delivers the picked courses to
        // the one already open, which then lists both.
        creating.newIntent(assertNext(choose, TeamTrainLessonCreateActivity.class));
        View lessonCourses = create.findViewById(R.id.recycler_view_train);
        until(() -> hasText(lessonCourses, "客户经营三步法"));
        assertTrue(hasText(lessonCourses, "保险销售的第一课"));
    }

    @Test
    public void lessonOpenedOfflineShowsTheErrorViewWhoseTapLoadsIt() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        // The active network is kept for later. Setting it to null makes the app find no
        // connection when the screen loads.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TeamTrainLessonCreateActivity edit = open(TeamTrainLessonCreateActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("lessonid", "l7101"));
        com.dalronia.carrytreasure.view.MultiStateView state = edit.findViewById(R.id.multiStateView);
        // Without a network, the screen goes straight to its error state instead of requesting the
        // lesson.
        assertEquals(com.dalronia.carrytreasure.view.MultiStateView.STATE_ERROR, state.getViewState());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, a tap on the error view retries. The lesson's title fills in and
        // the view switches to content.
        tap(state.getView(com.dalronia.carrytreasure.view.MultiStateView.STATE_ERROR));
        until(() -> "新人入门课".equals(((ItemView) edit.findViewById(R.id.item_train_create_title)).getContent()));
        assertEquals(com.dalronia.carrytreasure.view.MultiStateView.STATE_CONTENT, state.getViewState());
    }

    @Test
    public void pickedCoursesPopupShowsItsRoomWithLecturerAndLessons() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        // An empty list extra means no course is picked beforehand.
        TeamChoiceCourseActivity choose = open(TeamChoiceCourseActivity.class, new Intent().putExtra("list", new ArrayList<TeamCourse>()));
        View pages = choose.findViewById(R.id.viewPager);
        until(() -> hasText(pages, "客户经营三步法"));
        tap(row(withText(pages, "客户经营三步法")));
        androidx.fragment.app.FragmentManager fm = choose.getSupportFragmentManager();
        // Waits for the fragment to exist and to hold its course, since the dialog is shown and
        // filled only once the reply is in.
        until(() -> fm.findFragmentByTag("COURSEDETAIL") != null && ((CourseDetailFragment) fm.findFragmentByTag("COURSEDETAIL")).getCourseInfo() != null);
        View popup = ((CourseDetailFragment) fm.findFragmentByTag("COURSEDETAIL")).getDialog().getWindow().getDecorView();
        until(() -> hasText(popup, "老客户转介绍的三个步骤。"));
        assertEquals("430次学习", ((TextView) popup.findViewById(R.id.tv_room_list_buynum)).getText().toString());
        assertTrue(hasText(popup, "课程介绍"));
        // scrolled down: the lecturer's card, then the room's lessons
        androidx.recyclerview.widget.RecyclerView list = popup.findViewById(R.id.xrecycleview);
        // A RecyclerView lays out only rows near the visible area, so the list is scrolled before
        // the lower sections are searched.
        list.scrollToPosition(3);
        until(() -> hasText(list, "赵老师"));
        assertTrue(hasText(list, "40粉丝"));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        until(() -> hasText(list, "课程目录"));
        assertTrue(hasText(list, "客户经营三步法"));
    }

    @Test
    public void trainingPickedFromTheLibraryForADepartmentIsPublishedAndShowsWithItsDetail() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        ActivityController<TeamPublishTrainActivity> publishing =
                Robolectric.buildActivity(TeamPublishTrainActivity.class,
                        new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001")).setup();
        opened.add(publishing);
        TeamPublishTrainActivity publish = publishing.get();
        // the course: picked from the team's lesson library
        tap(publish.findViewById(R.id.item_train_class));
        // The pop-up's second button opens the team's lesson library instead of course choice.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dialog_mycard_pickPhoto));
        Intent choosing = assertNext(publish, TeamPublishTrainChoiceActivity.class);
        TeamPublishTrainChoiceActivity choice = open(TeamPublishTrainChoiceActivity.class, choosing);
        until(() -> hasText(choice.findViewById(R.id.recycleview), "新人入门课"));
        tap(holding(withText(choice.findViewById(R.id.recycleview), "新人入门课"), R.id.itemLayout));
        tap(choice.findViewById(R.id.rl_list_bottom));
        assertTrue(choice.isFinishing());
        // The choice screen's result is handed to the publish screen by hand, which fills its
        // class item with the picked lesson.
        shadowOf(publish).receiveResult(choosing, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("新人入门课", ((ItemView) publish.findViewById(R.id.item_train_class)).getContent());

        // the executing members: the department 销售二部, expanded to its members on the confirm screen
        tap(publish.findViewById(R.id.item_train_people));
        TeamAddExcuteMemberActivity picker = open(TeamAddExcuteMemberActivity.class,
                assertNext(publish, TeamAddExcuteMemberActivity.class));
        until(() -> hasText(picker.findViewById(R.id.recycleview), "销售二部"));
        // Tapping the department's name picks the department whole.
        tap(holding(withText(picker.findViewById(R.id.recycleview), "销售二部(1人)"), R.id.team_name));
        tap(picker.findViewById(R.id.choice_confrim));
        TeamAddExcuteMemberConfirmActivity confirm = open(TeamAddExcuteMemberConfirmActivity.class,
                assertNext(picker, TeamAddExcuteMemberConfirmActivity.class));
        // The confirm screen expands the department into its members, one here. The count shows on
        // its save button.
        until(() -> "确定(1)".equals(((TextView) confirm.findViewById(R.id.tv_title_save)).getText().toString()));
        tap(confirm.findViewById(R.id.tv_title_save));
        // The publish screen's people item then reads one person in all.
        assertEquals("共1人", ((ItemView) publish.findViewById(R.id.item_train_people)).getContent());

        tap(publish.findViewById(R.id.item_train_title));
        typeInDialog("五月新人培训");
        tap(publish.findViewById(R.id.tv_revoke_class));
        until(publish::isFinishing);
        assertEquals("培训课程发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject train = SalesServer.store().find("teamTrains", "trainname", "五月新人培训");
        // The stored training lists exactly lesson l7101 and member m5003. Both arrays are
        // compared as their JSON text.
        assertEquals("[\"l7101\"]", train.get("lessonids").toString());
        assertEquals("[\"m5003\"]", train.get("memberids").toString());

        TeamPublishedTrainActivity published = open(TeamPublishedTrainActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001"));
        until(() -> hasText(published.findViewById(R.id.recycleview), "五月新人培训"));
        assertTrue(hasText(published.findViewById(R.id.recycleview), "执行成员：1人"));
        // The row's class area opens the training's detail, which loads the member count and title
        // from the server.
        tap(holding(withText(published.findViewById(R.id.recycleview), "五月新人培训"), R.id.rl_train_class));
        TeamTrainDetailActivity detail = open(TeamTrainDetailActivity.class,
                assertNext(published, TeamTrainDetailActivity.class));
        until(() -> "共1人".equals(((ItemView) detail.findViewById(R.id.item_train_people)).getContent()));
        assertEquals("五月新人培训", ((ItemView) detail.findViewById(R.id.item_train_title)).getContent());
    }

    /**
     * Inserts a training of team t3001 straight into the store, with lesson l7101 and members
     * m5002 and m5003. recalled is stored as isrecall, Y or N in these tests. The fixed send time
     * is the one the lessons screen later shows.
     */
    static void seedTrain(String id, String name, String recalled) {
        JsonObject train = new JsonObject();
        train.addProperty("trainid", id);
        train.addProperty("teamid", "t3001");
        train.addProperty("trainname", name);
        train.addProperty("sendtime", "2024-03-10 09:00:00");
        train.addProperty("isrecall", recalled);
        train.add("lessonids", com.google.gson.JsonParser.parseString("[\"l7101\"]"));
        train.add("memberids", com.google.gson.JsonParser.parseString("[\"m5002\", \"m5003\"]"));
        SalesServer.store().insert("teamTrains", train);
    }

    @Test
    public void trainingRevokedIsSentAgainAndARecalledOneIsDeleted() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        seedTrain("tr9001", "销售一部周训", "N");
        seedTrain("tr9002", "旧版产品培训", "Y");
        Intent extras = new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001");
        TeamTrainDetailActivity detail = open(TeamTrainDetailActivity.class, new Intent(extras).putExtra("trainid", "tr9001"));
        // The detail counts the two members of the seeded training.
        until(() -> "共2人".equals(((ItemView) detail.findViewById(R.id.item_train_people)).getContent()));
        // On a sent training, tv_revoke_class recalls it. After confirming, isrecall becomes Y.
        tap(detail.findViewById(R.id.tv_revoke_class));
        clickPopupButton("确定");
        until(detail::isFinishing);
        assertEquals("Y", Store.text(SalesServer.store().find("teamTrains", "trainid", "tr9001"), "isrecall"));

        TeamPublishedTrainActivity published = open(TeamPublishedTrainActivity.class, extras);
        View rows = published.findViewById(R.id.recycleview);
        until(() -> hasText(rows, "销售一部周训") && hasText(rows, "旧版产品培训"));
        // a recalled training offers its detail (to send it again) or deletion
        tap(holding(withText(rows, "销售一部周训"), R.id.rl_train_class));
        // A recalled training's row offers its detail first and deletion second.
        clickPopupView(R.id.dialog_mycard_takePhoto);
        TeamTrainDetailActivity again = open(TeamTrainDetailActivity.class, assertNext(published, TeamTrainDetailActivity.class));
        until(() -> "共2人".equals(((ItemView) again.findViewById(R.id.item_train_people)).getContent()));
        // On a recalled training the recall button is hidden. reapply sends it again, and isrecall
        // goes back to N.
        assertEquals(View.GONE, again.findViewById(R.id.tv_revoke_class).getVisibility());
        tap(again.findViewById(R.id.tv_reapply_class));
        until(again::isFinishing);
        assertEquals("N", Store.text(SalesServer.store().find("teamTrains", "trainid", "tr9001"), "isrecall"));

        // tr9002, seeded as recalled, is deleted through the second button. It leaves both the
        // store and the list, while the resent one stays.
        tap(holding(withText(rows, "旧版产品培训"), R.id.rl_train_class));
        clickPopupView(R.id.dialog_mycard_pickPhoto);
        until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, SalesServer.store().find("teamTrains", "trainid", "tr9002"));
        assertFalse(hasText(rows, "旧版产品培训"));
        assertTrue(hasText(rows, "销售一部周训"));
    }

    @Test
    public void membersPickedForATrainingWithoutMembersAreSentWithIt() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        seedTrain("tr9003", "无人周训", "N");
        // An update with an empty memberids array leaves the training with no members, so its
        // detail shows 0.
        JsonObject none = new JsonObject();
        none.add("memberids", new com.google.gson.JsonArray());
        SalesServer.store().update("teamTrains", "trainid", "tr9003", none);
        TeamTrainDetailActivity detail = open(TeamTrainDetailActivity.class, new Intent().putExtra("teamid", "t3001")
                .putExtra("memberid", "m5001").putExtra("trainid", "tr9003"));
        until(() -> "共0人".equals(((ItemView) detail.findViewById(R.id.item_train_people)).getContent()));
        tap(detail.findViewById(R.id.item_train_people));
        Intent picker = shadowOf(detail).getNextStartedActivity();
        ArrayList<NodeInfo> picked = new ArrayList<>();
        // A NodeInfo holding only a member id is enough for the detail to count and send it.
        picked.add(new NodeInfo());
        picked.get(0).setMemberid("m5003");
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        assertEquals("共1人", ((ItemView) detail.findViewById(R.id.item_train_people)).getContent());
        tap(detail.findViewById(R.id.tv_reapply_class));
        until(detail::isFinishing);
        // Sending again stores just the picked member, replacing the empty array.
        assertEquals("[\"m5003\"]", SalesServer.store().find("teamTrains", "trainid", "tr9003").get("memberids").toString());
    }

    @Test
    public void statisticsListTheTeamsTrainingsWithTheirReachAndCourses() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        // Inserted by hand without an isrecall flag, unlike seedTrain.
        JsonObject train = new JsonObject();
        train.addProperty("trainid", "tr9001");
        train.addProperty("teamid", "t3001");
        train.addProperty("trainname", "销售一部周训");
        train.addProperty("sendtime", "2024-03-10 09:00:00");
        train.add("lessonids", com.google.gson.JsonParser.parseString("[\"l7101\"]"));
        train.add("memberids", com.google.gson.JsonParser.parseString("[\"m5002\", \"m5003\"]"));
        SalesServer.store().insert("teamTrains", train);
        TeamDataCountActivity count = open(TeamDataCountActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001"));
        until(() -> hasText(count.findViewById(R.id.recycleview), "销售一部周训"));
        // The row counts two executing members, from the two ids in memberids.
        assertTrue(hasText(count.findViewById(R.id.recycleview), "执行成员：2"));
        tap(row(withText(count.findViewById(R.id.recycleview), "销售一部周训")));
        Intent next = assertNext(count, TeamDataCountDetailActivity.class);
        // The detail is started with the course count as a string extra, 1 for the one lesson.
        assertEquals("1", next.getStringExtra("coursenum"));
        TeamDataCountDetailActivity detail = open(TeamDataCountDetailActivity.class, next);
        View root = detail.getWindow().getDecorView();
        // the tabs count what the server computed: one course, two members reached
        assertTrue(hasText(root, "课程(1)"));
        assertTrue(hasText(root, "执行成员(2)"));

        // a plain member sees no statistics
        AppHost.signedIn("u2004");
        TeamDataCountActivity refused = open(TeamDataCountActivity.class, new Intent().putExtra("teamid", "t3001"));
        AppHost.settle(1500);
        assertFalse(hasText(refused.findViewById(R.id.recycleview), "销售一部周训"));
    }

    @Test
    public void progressSplitsATrainingsMembersByWhetherTheyStudiedAndShowsOnesCourses() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        seedTrain("tr9001", "销售一部周训", "N");
        JsonObject study = new JsonObject(); // 王芳 has played the training's course through
        study.addProperty("trainid", "tr9001");
        study.addProperty("memberid", "m5002");
        study.addProperty("courseid", "c2001");
        study.addProperty("playratio", "100%");
        SalesServer.store().insert("teamStudies", study);
        TeamDataCountDetailActivity detail = open(TeamDataCountDetailActivity.class, new Intent()
                .putExtra("trainid", "tr9001").putExtra("title", "销售一部周训").putExtra("coursenum", "1").putExtra("membernum", "2"));
        View root = detail.getWindow().getDecorView();
        // Switches to the members tab by its label.
        tap(clickable(withText(root, "执行成员(2)")));
        // the sub-tabs' lists sit in one container; the one on show is the tab chosen
        ViewGroup tabs = root.findViewById(R.id.fl_type);
        // With one course in the training, m5002 has studied 1 of 1 and m5003 0 of 1. The all tab
        // is the only child of fl_type so far.
        until(() -> tabs.getChildCount() == 1 && "[王芳 已学1/1节, 赵强 已学0/1节]".equals(members(shown(tabs))));
        assertEquals("[王芳 已学1/1节, 赵强 已学0/1节]", members(shown(tabs)));
        // Choosing the listened sub-tab adds a second child to the container. shown takes the
        // visible last one, which lists only the member who studied.
        tap(clickable(withText(root.findViewById(R.id.indicator_button), "已收听")));
        until(() -> tabs.getChildCount() == 2 && "[王芳 已学1/1节]".equals(members(shown(tabs))));
        assertEquals("[王芳 已学1/1节]", members(shown(tabs)));

        // a member's row opens his courses in the training (the row's tap)
        TeamDataCountMemberDetailActivity courses = open(TeamDataCountMemberDetailActivity.class, new Intent()
                .putExtra("title", "王芳").putExtra("memberid", "m5002").putExtra("trainid", "tr9001"));
        // The adapter is read directly to check the course's title and the play ratio stored for
        // it.
        com.dalronia.carrytreasure.adapter.team.TeamDataCountFragmentAdapter played =
                (com.dalronia.carrytreasure.adapter.team.TeamDataCountFragmentAdapter)
                        ((androidx.recyclerview.widget.RecyclerView) courses.findViewById(R.id.recycleview)).getAdapter();
        until(() -> played.getItemCount() == 1);
        assertEquals("保险销售的第一课", played.getCourseInfos().get(0).getTitle());
        assertEquals("100%", played.getCourseInfos().get(0).getShowtext());
    }

    @Test
    public void courseRowOfTheStatisticsListsMembersByListeningTimeInTheOrderPicked() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        seedTrain("tr9001", "销售一部周训", "N");
        // Half of the course's 600 s is 300 s, shown as 5 min 0 s. m5003 has no study row and
        // shows 0 min 0 s.
        JsonObject study = new JsonObject(); // 王芳 has played half of the course (600 s of audio)
        study.addProperty("trainid", "tr9001");
        study.addProperty("memberid", "m5002");
        study.addProperty("courseid", "c2001");
        study.addProperty("playratio", "50%");
        SalesServer.store().insert("teamStudies", study);
        TeamDataCountDetailActivity detail = open(TeamDataCountDetailActivity.class, new Intent()
                .putExtra("trainid", "tr9001").putExtra("title", "销售一部周训").putExtra("coursenum", "1").putExtra("membernum", "2"));
        // The left fragment lists the training's courses. Its row opens that course's listeners.
        until(() -> hasText(detail.getLeftFragment().getView(), "保险销售的第一课"));
        tap(row(withText(detail.getLeftFragment().getView(), "保险销售的第一课")));
        TeamDataCountLeftActivity course = open(TeamDataCountLeftActivity.class, assertNext(detail, TeamDataCountLeftActivity.class));
        View all = course.getAllFragment().getView();
        until(() -> "[王芳 收听时长5分0秒, 赵强 收听时长0分0秒]".equals(members(all)));
        assertEquals("[王芳 收听时长5分0秒, 赵强 收听时长0分0秒]", members(all));
        // The header counts both members of the training.
        assertTrue(hasText(all, "共2人"));
        // the header's sort pop-up turns the order round
        tap(all.findViewById(R.id.paixulayout));
        // shijianpaixu is the time sort in the pop-up. Choosing it reverses the order, so the
        // member with 0 s comes first.
        clickPopupView(R.id.shijianpaixu);
        until(() -> "[赵强 收听时长0分0秒, 王芳 收听时长5分0秒]".equals(members(all)));
        assertEquals("[赵强 收听时长0分0秒, 王芳 收听时长5分0秒]", members(all));
        // The unlistened tab lists only m5003, the member with no study.
        tap(clickable(withText(course.findViewById(R.id.indicator_layout), "未收听")));
        until(() -> "[赵强 收听时长0分0秒]".equals(members(course.getUnlistenedFragment().getView())));
        assertEquals("[赵强 收听时长0分0秒]", members(course.getUnlistenedFragment().getView()));
    }

    @Test
    public void courseOpenedFromMyTrainingsCountsTheMemberAsHavingStudiedIt() {
        // Seeded before signing in; the insert goes straight into the store and does not depend on
        // the current user.
        seedTrain("tr9001", "销售一部周训", "N");
        AppHost.signedIn("u2004");
        AppCacheStore.saveUserTeamId("t3001");
        TeamMyTrainActivity mine = open(TeamMyTrainActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5003"));
        until(() -> hasText(mine.findViewById(R.id.recycleview), "销售一部周训"));
        tap(row(withText(mine.findViewById(R.id.recycleview), "销售一部周训")));
        TeamMyTrainDetailActivity train = open(TeamMyTrainDetailActivity.class, assertNext(mine, TeamMyTrainDetailActivity.class));
        View courses = train.findViewById(R.id.recycleview);
        until(() -> hasText(courses, "保险销售的第一课"));
        // rl_course_class opens the course page. Building it with setup and visible lets the page
        // make its requests, as a shown screen would.
        tap(holding(withText(courses, "保险销售的第一课"), R.id.rl_course_class));
        ActivityController<CourseDetailActivity> page = Robolectric.buildActivity(CourseDetailActivity.class,
                assertNext(train, CourseDetailActivity.class)).setup().visible();
        opened.add(page);
        // Opening the page from the training is enough for a study row of that training to be
        // stored.
        until(() -> !SalesServer.store().rows("teamStudies", "trainid", "tr9001").isEmpty());

        // the admin's progress of the training now counts 赵强 among those who have studied
        AppHost.signedIn("u1001");
        TeamDataCountDetailActivity detail = open(TeamDataCountDetailActivity.class, new Intent()
                .putExtra("trainid", "tr9001").putExtra("title", "销售一部周训").putExtra("coursenum", "1").putExtra("membernum", "2"));
        View root = detail.getWindow().getDecorView();
        tap(clickable(withText(root, "执行成员(2)")));
        tap(clickable(withText(root.findViewById(R.id.indicator_button), "已收听")));
        ViewGroup tabs = root.findViewById(R.id.fl_type);
        // Listed under listened means the study came from opening the course, since the seed data
        // has none for this training.
        until(() -> tabs.getChildCount() == 2 && "[赵强 已学1/1节]".equals(members(shown(tabs))));
        assertEquals("[赵强 已学1/1节]", members(shown(tabs)));
    }

    @Test
    public void voiceLivePlayedFromMyTrainingsQueuesEachOfItsPartsOnce() {
        // a training whose lesson is a free voice live of two parts (a live's id has dashes)
        String live = "5f0c-2005";
        String files = SalesServer.baseUrl() + "/files/" + live;
        Store store = SalesServer.store();
        // The rows are written as lenient JSON, with single quotes and unquoted keys, which Gson's
        // parseString accepts.
        store.insert("courses", json("{courseid:'" + live + "', title:'电话约访话术', username:'王老师', isfree:'Y', price:'0', nowprice:'0'}"));
        store.insert("liveIntros", json("{courseid:'" + live + "', personid:'t9001', isover:'Y'}"));
        // Two slides, each with an image and an audio file under the live's path and sortweight 1
        // and 2, make the two parts.
        for (int p = 1; p <= 2; p++) {
            store.insert("courseSlides", json("{courseid:'" + live + "', audioid:'a" + p + "', imgurl:'" + files + "-p" + p
                    + ".png', audiourl:'" + files + "-p" + p + ".mp3', audiotime:'60', isfree:'Y', sortweight:'" + p + "'}"));
        }
        store.insert("teamLessons", json("{lessonid:'l7102', teamid:'t3001', lessonname:'约访课', courses:[{courseid:'" + live + "', type:'1', order:'0'}]}"));
        seedTrain("tr9002", "约访周训", "N");
        // The training is pointed at the new lesson in place of l7101.
        store.update("teamTrains", "trainid", "tr9002", json("{lessonids:['l7102']}"));

        AppHost.signedIn("u2004");
        AppCacheStore.saveUserTeamId("t3001");
        TeamMyTrainActivity mine = open(TeamMyTrainActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5003"));
        until(() -> hasText(mine.findViewById(R.id.recycleview), "约访周训"));
        tap(row(withText(mine.findViewById(R.id.recycleview), "约访周训")));
        TeamMyTrainDetailActivity train = open(TeamMyTrainDetailActivity.class, assertNext(mine, TeamMyTrainDetailActivity.class));
        View courses = train.findViewById(R.id.recycleview);
        until(() -> hasText(courses, "电话约访话术"));
        // rl_course_player plays the course instead of opening its page.
        tap(holding(withText(courses, "电话约访话术"), R.id.rl_course_player));
        // The player caches the live's message list under the live id. The wait ends once that
        // cache is non-empty.
        until(() -> !AppCacheStore.getLiveDataString(live).isEmpty());

        // the player's list of the live: its two parts, each once
        List<String> parts = new ArrayList<>();
        // Each cached entry's msg is an audio url. The list must equal both parts in order with
        // none repeated; a second copy of part 1, for instance, would make three entries.
        for (com.google.gson.JsonElement m : com.google.gson.JsonParser.parseString(AppCacheStore.getLiveDataString(live)).getAsJsonArray()) {
            parts.add(m.getAsJsonObject().get("msg").getAsString());
        }
        assertEquals(List.of(files + "-p1.mp3", files + "-p2.mp3"), parts);
    }

    static JsonObject json(String text) {
        // getAsJsonObject throws if the text is a JSON array or a primitive.
        return com.google.gson.JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void trainingsCoursesScreenListsItsLessonsAndACourseOpensItsPopup() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        seedTrain("tr9001", "销售一部周训", "N");
        TeamTrainDetailActivity detail = open(TeamTrainDetailActivity.class, new Intent()
                .putExtra("teamid", "t3001").putExtra("memberid", "m5001").putExtra("trainid", "tr9001"));
        until(() -> "共2人".equals(((ItemView) detail.findViewById(R.id.item_train_people)).getContent()));
        // The training's class item opens its lessons with their courses.
        tap(detail.findViewById(R.id.item_train_class));
        TeamTrainLessonActivity lessons = open(TeamTrainLessonActivity.class, assertNext(detail, TeamTrainLessonActivity.class));
        View list = lessons.findViewById(R.id.recycleview);
        until(() -> hasText(list, "保险销售的第一课"));
        assertTrue(hasText(list, "新人入门课"));
        assertTrue(hasText(list, "发布时间：2024-03-10 09:00:00"));
        assertTrue(hasText(list, "王老师 | 6"));
        // a course of the lesson opens the course popup: its room's introduction
        View course = withText(list, "保险销售的第一课");
        while (((View) course.getParent()).getId() != R.id.rl_class_item) course = (View) course.getParent();
        tap(course);
        androidx.fragment.app.FragmentManager fm = lessons.getSupportFragmentManager();
        // The popup is a CourseDetailFragment tagged TRAINDETAIL. The wait also requires its
        // course to be loaded.
        until(() -> fm.findFragmentByTag("TRAINDETAIL") != null && ((CourseDetailFragment) fm.findFragmentByTag("TRAINDETAIL")).getCourseInfo() != null);
        View popup = ((CourseDetailFragment) fm.findFragmentByTag("TRAINDETAIL")).getDialog().getWindow().getDecorView();
        until(() -> hasText(popup, "第一次见客户该说什么、怎么说。"));
        // The study count comes from the room's data, 1280 for this course.
        assertEquals("1280次学习", ((TextView) popup.findViewById(R.id.tv_room_list_buynum)).getText().toString());

        // a plain member gets no training's courses
        AppHost.signedIn("u2004");
        // A plain member gets no courses of the training.
        TeamTrainLessonActivity refused = open(TeamTrainLessonActivity.class, new Intent().putExtra("trainid", "tr9001"));
        AppHost.settle(1500);
        assertFalse(hasText(refused.findViewById(R.id.recycleview), "保险销售的第一课"));
    }

    /** The member rows a statistics tab shows on screen, each with its progress text. */
    static String members(View tab) {
        // null when the container has no visible child yet. That gives an empty string, which
        // never matches an expected list.
        if (tab == null) return "";
        ViewGroup list = tab.findViewById(R.id.mRecyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.name);
            // Rows recycled off screen or not yet measured are skipped, so the text lists only
            // what a user sees, in child order.
            if (name != null && row.isShown() && row.getHeight() > 0) {
                // Each entry is the name, a space, then the text of the row's mobile view, which
                // holds the progress text in these lists.
                out.add(name.getText() + " " + ((TextView) row.findViewById(R.id.mobile)).getText());
            }
        }
        return out.toString();
    }

    @Test
    public void externalLinkAddedShowsOnTheTeamHomeUntilRemoved() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        Intent extras = new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001");
        TeamAddExternalLinkActivity links = open(TeamAddExternalLinkActivity.class, extras);
        AppHost.settle(1000);
        // The bottom button opens an empty link form.
        tap(links.findViewById(R.id.tv_list_bottom));
        TeamExternalLinkDetailActivity form = open(TeamExternalLinkDetailActivity.class,
                assertNext(links, TeamExternalLinkDetailActivity.class));
        tap(form.findViewById(R.id.linkname));
        typeInDialog("公司官网");
        tap(form.findViewById(R.id.linkaddress));
        typeInDialog("https://www.example.com/team");
        // normal_rights and app_outside_open are switches on the form, tapped before saving.
        tap(form.findViewById(R.id.normal_rights));
        tap(form.findViewById(R.id.app_outside_open));
        tap(form.findViewById(R.id.rl_list_bottom));
        until(form::isFinishing);
        JsonObject link = SalesServer.store().find("teamLinks", "nodename", "公司官网");
        assertEquals("https://www.example.com/team", Store.text(link, "desurl"));
        // The links list reloads after the form finishes.
        until(() -> hasText(links.findViewById(R.id.recycleview), "公司官网"));

        AppHost.signedIn("u2004");
        TeamHomeActivity home = open(TeamHomeActivity.class);
        // Plain member u2004 sees the new link among the team home's entries.
        until(() -> hasText(home.getWindow().getDecorView(), "公司官网"));
        assertTrue(hasText(home.getWindow().getDecorView(), "公司官网"));

        AppHost.signedIn("u1001");
        // Back as u1001, the tap goes to the links screen that is still open, and the pop-up
        // offers deletion.
        tap(row(withText(links.findViewById(R.id.recycleview), "公司官网")));
        clickPopupButton("删除");
        until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, SalesServer.store().find("teamLinks", "nodename", "公司官网"));
        // Deleted, the link leaves both the store and the list.
        assertFalse(hasText(links.findViewById(R.id.recycleview), "公司官网"));
    }

    @Test
    public void creatorRevokesASubAdmin() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        AdministratorSettingActivity admins = open(AdministratorSettingActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001"));
        until(() -> hasText(admins.findViewById(R.id.recycleview), "王芳"));
        // item_revoke is the revoke button in the admin's row.
        tap(holding(withText(admins.findViewById(R.id.recycleview), "王芳"), R.id.item_revoke));
        clickPopupButton("确定");
        // Revoking sets the admin's role back to 3, a plain member's role, and the row leaves the
        // admins list.
        until(() -> "3".equals(Store.text(SalesServer.store().find("teamMembers", "memberid", "m5002"), "roleid")));
        assertEquals("3", Store.text(SalesServer.store().find("teamMembers", "memberid", "m5002"), "roleid"));
        until(() -> !hasText(admins.findViewById(R.id.recycleview), "王芳"));
        assertFalse(hasText(admins.findViewById(R.id.recycleview), "王芳"));
    }

    @Test
    public void rankingsPreviewTheirTopCoursesAndARankingListsThemByPopularity() {
        AppHost.signedIn("u1001");
        RankingListActivity ranks = open(RankingListActivity.class);
        View rows = ranks.findViewById(R.id.recycleview);
        until(() -> hasText(rows, "重疾险讲解技巧"));
        // the popularity ranking's preview: its first three courses
        View popular = row(withText(rows, "重疾险讲解技巧"));
        assertEquals("保险销售的第一课", ((TextView) popular.findViewById(R.id.lesson1_title)).getText().toString());
        assertEquals("客户经营三步法", ((TextView) popular.findViewById(R.id.lesson3_title)).getText().toString());
        tap(popular);
        Intent next = assertNext(ranks, RankingSingleListActivity.class);
        // The single list is started with the ranking's id, rk01.
        assertEquals("rk01", next.getStringExtra("rankid"));
        RankingSingleListActivity ranking = open(RankingSingleListActivity.class, next);
        View list = ranking.findViewById(R.id.recycleview);
        until(() -> hasText(list, "重疾险讲解技巧"));
        assertTrue(hasText(ranking.getWindow().getDecorView(), "人气课程榜"));
        assertTrue(hasText(list, "保险销售的第一课"));
    }

    @Test
    public void periodRankingShowsItsWeekMonthAndYearLists() {
        AppHost.signedIn("u1001");
        RankingListActivity ranks = open(RankingListActivity.class);
        androidx.recyclerview.widget.RecyclerView rows = ranks.findViewById(R.id.recycleview);
        // Waits for at least 4 adapter items, the header and the rankings.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 4);
        // the second ranking (header, then the ranks): the listening ranking in three periods
        View second = null;
        for (int i = 0; i < rows.getChildCount() && second == null; i++) {
            // Takes the child whose view holder sits at adapter position 2, the second ranking
            // after the header at 0.
            if (rows.getChildViewHolder(rows.getChildAt(i)).getAdapterPosition() == 2) second = rows.getChildAt(i);
        }
        tap(second);
        RankingMultipleListActivity ranking = open(RankingMultipleListActivity.class, assertNext(ranks, RankingMultipleListActivity.class));
        View pages = ranking.findViewById(R.id.viewpage);
        until(() -> hasText(pages, "重疾险讲解技巧"));
        assertEquals("周榜", ((TextView) ranking.findViewById(R.id.week_tv)).getText().toString());
        assertEquals("年榜", ((TextView) ranking.findViewById(R.id.year_tv)).getText().toString());
        tap(ranking.findViewById(R.id.month_layout));
        AppHost.settle(500);
        // The month tab moves the ViewPager2 to page 1, between week at 0 and year.
        assertEquals(1, ((androidx.viewpager2.widget.ViewPager2) pages).getCurrentItem());
        assertTrue(hasText(pages, "保险销售的第一课"));
    }

    @Test
    public void coverPickedFromTheAlbumIsUploadedAndSavedAsTheTeamsCover() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // A small JPEG is written into the app's DCIM folder. MeAndSearchTest.Photos is registered
        // as the MediaStore provider to list it.
        MeAndSearchTest.Photos.photo = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM), "IMG_0002.jpg");
        MeAndSearchTest.writeJpeg(MeAndSearchTest.Photos.photo, 2);
        Robolectric.setupContentProvider(MeAndSearchTest.Photos.class, android.provider.MediaStore.AUTHORITY);
        // Grants the image and storage permissions the album asks for, so no permission request
        // interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // MANAGE_EXTERNAL_STORAGE is allowed through app ops, so the app's all-files access check
        // passes.
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                        app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        TeamManageActivity manage = open(TeamManageActivity.class, new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001"));
        AppHost.settle(1000);
        tap(manage.findViewById(R.id.team_coverimage));
        // The cover pop-up's second button picks from the album.
        clickPopupView(R.id.dialog_mycard_pickPhoto);

        // the album (no camera entry here): the photo is picked
        Intent album = null;
        // Polls up to 50 times, 200 ms each, for the album's start.
        for (int i = 0; i < 50 && album == null; i++) {
            AppHost.settle(200);
            album = shadowOf(manage).getNextStartedActivity();
        }
        assertNotNull("no album", album);
        com.luck.picture.lib.basic.PictureSelectorSupporterActivity picker =
                open(com.luck.picture.lib.basic.PictureSelectorSupporterActivity.class, album);
        androidx.recyclerview.widget.RecyclerView grid = null;
        // Waits until the picker's first shown RecyclerView has at least one cell.
        for (int i = 0; i < 50 && (grid == null || grid.getChildCount() < 1); i++) {
            AppHost.settle(200);
            grid = firstShown(picker.getWindow().getDecorView());
        }
        assertNotNull(grid);
        // The last cell of the grid is taken as the photo.
        tap(grid.getChildAt(grid.getChildCount() - 1));

        // the system's crop screen writes the cropped picture where the app asked
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = null;
        for (int i = 0; i < 50 && crop == null; i++) {
            AppHost.settle(200);
            crop = shadowOf(manage).getNextStartedActivityForResult();
        }
        assertNotNull(crop);
        // The crop request asks for an aspect width of 75.
        assertEquals(75, crop.intent.getIntExtra("aspectX", 0));
        android.net.Uri out = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The output uri's path after /external_files/ names a file under the app's external files
        // folder. A JPEG is written there, as the crop screen would.
        MeAndSearchTest.writeJpeg(new File(app.getExternalFilesDir(null), out.getPath().substring("/external_files/".length())), 3);
        // Returns OK from the crop, which sets off the upload.
        shadowOf(manage).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // uploaded under the covers' folder of the storage service, then saved as the team's cover
        String cover = "";
        // Polls up to 100 times, 100 ms each, until the team's coverimg points under v2/teambg.
        for (int i = 0; i < 100 && !cover.contains("/files/v2/teambg/"); i++) {
            AppHost.settle(100);
            cover = Store.text(SalesServer.store().find("teams", "teamid", "t3001"), "coverimg");
        }
        assertTrue(cover, cover.startsWith(SalesServer.baseUrl() + "/files/v2/teambg/"));
        // An upload row exists for the key, which is the url with the base and /files/ cut off.
        assertNotNull(SalesServer.store().find("uploads", "key", cover.substring((SalesServer.baseUrl() + "/files/").length())));
        until(() -> "团队封面图保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("团队封面图保存成功", ShadowToast.getTextOfLatestToast());
    }

    static androidx.recyclerview.widget.RecyclerView firstShown(View v) {
        // Depth-first. A RecyclerView that is not shown is passed over, but its children are still
        // searched.
        if (v instanceof androidx.recyclerview.widget.RecyclerView && v.isShown()) return (androidx.recyclerview.widget.RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = firstShown(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static TeamCourse course(String id, String title) {
        // Builds a course with the given id and title, of type 3.
        TeamCourse c = new TeamCourse();
        c.setCourseid(id);
        c.setTitle(title);
        c.setType("3");
        return c;
    }

    /* ===== data library ===== */

    @Test
    public void fileUploadedFromThePhoneShowsInItsFolder() throws Exception {
        AppHost.signedIn("u2003");
        AppCacheStore.saveUserTeamId("t3001");
        // the phone: shared storage holding a document; the user has allowed access to all files
        // in the system settings (without it, Environment.isExternalStorageManager() is false and
        // the app sends the user to those settings)
        ShadowEnvironment.addExternalDir("sdcard");
        // getExternalStoragePublicDirectory with an empty name gives the shared storage's root.
        File shared = android.os.Environment.getExternalStoragePublicDirectory("");
        // Passes whether the folder already exists or can be made.
        assertTrue(shared.isDirectory() || shared.mkdirs());
        // The bytes start with the PDF header, so the file reads as a PDF by its content too.
        byte[] content = "%PDF-1.4 理赔流程：报案、提交材料、审核、赔付".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.nio.file.Files.write(new File(shared, "理赔流程.pdf").toPath(), content);
        android.content.Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                        app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);

        DataLibFolderDetailActivity folder = open(DataLibFolderDetailActivity.class, new Intent().putExtra("teamid", "t3001")
                .putExtra("memberid", "m5002").putExtra("folderid", "fd7201").putExtra("foldername", "产品资料").putExtra("role", "2"));
        AppHost.settle(1500);
        View files = folder.findViewById(R.id.recycleview);
        assertTrue(hasText(files, "重疾险条款.pdf"));
        tap(folder.findViewById(R.id.share_layout));
        // In this menu the first button opens the phone's file picker.
        clickPopupView(R.id.dialog_mycard_takePhoto);
        Intent choosing = assertNext(folder, DataLibFileManageActivity.class);
        DataLibFileManageActivity manage = open(DataLibFileManageActivity.class, choosing);
        View phone = manage.getWindow().getDecorView();
        until(() -> withText(phone, "理赔流程.pdf") != null);
        tap(clickable(withText(phone, "理赔流程.pdf")));
        tap(manage.findViewById(R.id.choice_confrim));
        assertTrue(manage.isFinishing());
        // The picker's result is handed to the folder by hand, which then starts the upload.
        shadowOf(folder).receiveResult(choosing, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        AppHost.settle(1500);

        // the picked file is new to the server: the upload service sends it, then the folder saves it
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no upload started", upload);
        org.robolectric.android.controller.ServiceController<FileUploadService> service =
                Robolectric.buildService(FileUploadService.class, upload).create().startCommand(0, 1);
        try {
            JsonObject saved = null;
            for (int i = 0; i < 100 && saved == null; i++) {
                AppHost.settle(100);
                saved = SalesServer.store().find("teamFiles", "filename", "理赔流程.pdf");
            }
            assertNotNull("not saved", saved);
            // The saved file belongs to the folder it was shared into.
            assertEquals("fd7201", Store.text(saved, "folderid"));
            String url = Store.text(saved, "qnurl");
            // Its url lies under v2/teamfile, and an upload row exists for its key.
            assertTrue(url, url.startsWith(SalesServer.baseUrl() + "/files/v2/teamfile/"));
            assertNotNull(SalesServer.store().find("uploads", "key", url.substring((SalesServer.baseUrl() + "/files/").length())));
            AppHost.settle(1500);
            // The reloaded folder lists the new file beside the seeded one.
            assertTrue(hasText(files, "理赔流程.pdf"));
            assertTrue(hasText(files, "重疾险条款.pdf"));
        } finally {
            // Destroyed in finally, so a failed check still stops the service.
            service.destroy();
        }
    }

    @Test
    public void libraryDocumentIsDownloadedAsAPdfAndOpensInTheViewer() throws Exception {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        DataLibFolderDetailActivity folder = open(DataLibFolderDetailActivity.class, new Intent().putExtra("teamid", "t3001")
                .putExtra("memberid", "m5001").putExtra("folderid", "fd7201").putExtra("foldername", "产品资料").putExtra("role", "1"));
        View files = folder.findViewById(R.id.recycleview);
        until(() -> hasText(files, "重疾险条款.pdf"));
        tap(clickable(withText(files, "重疾险条款.pdf")));
        DataLibFileDetailActivity detail = open(DataLibFileDetailActivity.class, assertNext(folder, DataLibFileDetailActivity.class));
        // a small file downloads at once (the download service), then opens in the document viewer
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no download started", download);
        org.robolectric.android.controller.ServiceController<?> service = Robolectric.buildService(
                com.dalronia.carrytreasure.service.breakpointsdownload.services.DownloadService.class, download).create().startCommand(0, 1);
        try {
            // The button reads open once the file is on disk. The detail then starts the document
            // viewer.
            until(() -> "打开".equals(((TextView) detail.findViewById(R.id.team_download)).getText().toString()));
            Intent viewer = assertNext(detail, com.dalronia.carrytreasure.activity.OpenFileActivity.class);
            com.dalronia.carrytreasure.activity.OpenFileActivity document = open(com.dalronia.carrytreasure.activity.OpenFileActivity.class, viewer);
            until(() -> document.pdfPager != null && document.pdfPager.getChildCount() > 0);
            // the served PDF's one page (300x200 pt) fills the pager's width: its coloured band is drawn, its margin stays white
            assertEquals(1, document.pdfPager.getAdapter().getCount());
            android.graphics.Bitmap page = ((android.graphics.drawable.BitmapDrawable)
                    ((android.widget.ImageView) document.pdfPager.getChildAt(0)).getDrawable()).getBitmap();
            // A 300x200 pt page scaled to the pager's width keeps its 3:2 ratio, so height = width
            // * 2 / 3. For example, 1080 wide gives 720.
            assertEquals(page.getWidth() * 2 / 3, page.getHeight());
            // Half way across and 55/200 of the way down, that is y = 55 pt of a 200 pt page, lies
            // in the page's coloured band. The pixel at (2, 2) is in the white margin.
            assertTrue("page not drawn", page.getPixel(page.getWidth() / 2, page.getHeight() * 55 / 200) != android.graphics.Color.WHITE);
            assertEquals(android.graphics.Color.WHITE, page.getPixel(2, 2));
            assertEquals("重疾险条款.pdf", ((TextView) document.findViewById(R.id.tv_title)).getText().toString());
            // The first 5 bytes of the saved file, read as ISO-8859-1, must be the PDF signature.
            byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(document.getDownloadFile().toPath()), 5);
            assertEquals("%PDF-", new String(head, java.nio.charset.StandardCharsets.ISO_8859_1));
            // whole: as long as the document the library holds
            assertEquals(Store.text(SalesServer.store().find("teamFiles", "fileid", "f7202"), "filesize"),
                    String.valueOf(document.getDownloadFile().length()));
        } finally {
            // Destroyed in finally, so a failed check still stops the service.
            service.destroy();
        }
    }

    @Test
    public void filesDeletedFromAMembersLibraryLeaveItsList() {
        AppHost.signedIn("u2005");
        AppCacheStore.saveUserTeamId("t3002");
        // a second file of the same member beside the seeded one
        JsonObject second = SalesServer.store().find("teamFiles", "fileid", "f7203").deepCopy();
        second.addProperty("fileid", "f7299");
        second.addProperty("filename", "展业话术.pdf");
        SalesServer.store().insert("teamFiles", second);
        DataLibMemberActivity lib = open(DataLibMemberActivity.class, new Intent().putExtra("teamid", "t3002")
                .putExtra("memberid", "m5004").putExtra("personid", "u2005").putExtra("role", "1").putExtra("title", "陈静"));
        View files = lib.findViewById(R.id.recyclerView);
        until(() -> hasText(files, "新人培训手册.pdf") && hasText(files, "展业话术.pdf"));
        // edit_collect switches the list into edit mode, with delete marks on its rows.
        tap(lib.findViewById(R.id.edit_collect));
        AppHost.settle(1000);
        View row = withText(files, "新人培训手册.pdf");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        // collect_delete marks that row. delete_btn then deletes the marked files.
        tap(row.findViewById(R.id.collect_delete));
        AppHost.settle(1000);
        tap(lib.findViewById(R.id.delete_btn));
        // Waits until the server has dropped the marked file.
        until(() -> SalesServer.store().find("teamFiles", "fileid", "f7203") == null);
        AppHost.settle(500);
        // the deleted file leaves the list, the other one stays
        assertFalse(hasText(files, "新人培训手册.pdf"));
        assertTrue(hasText(files, "展业话术.pdf"));
    }

    @Test
    public void aDocumentTheServerNoLongerHasIsNotOpenedAndTheViewerSaysSo() {
        AppHost.signedIn("u1001");
        com.dalronia.carrytreasure.activity.OpenFileActivity document = open(com.dalronia.carrytreasure.activity.OpenFileActivity.class,
                new Intent().putExtra("title", "旧条款.pdf").putExtra("url", SalesServer.baseUrl() + "/gone/old-clause.pdf"));
        until(() -> !document.progressDialog.isShowing());
        // the server's "not found" page is neither kept as the document nor shown as one
        assertFalse(document.progressDialog.isShowing());
        assertTrue(ShadowToast.showedToast("文件错误，尝试退出重进"));
        // No pager is built, and nothing is left at the download path.
        assertTrue(document.pdfPager == null);
        assertFalse(document.getDownloadFile().exists());
    }

    /** The nearest ancestor of v (v included) that reacts to a tap. */
    static View clickable(View v) {
        assertNotNull(v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** Taps a view of the pop-up menu on top. */
    static void clickPopupView(int id) {
        // The latest PopupWindow the app showed, as recorded by the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no pop-up", popup);
        tap(popup.getContentView().findViewById(id));
    }

    /* ===== helpers ===== */

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen as the app would (created, started, resumed) and closes it after the test. */
    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start, post-create, resume and visible on the controller.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    @After
    public void closeScreens() {
        // Newest first, the way a back stack unwinds. clear then leaves the list empty for the
        // next test.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
    }

    /** Types into the app's edit dialog (item_edit_member_dialog) on top and confirms it. */
    static void fillDialog(int field, int confirm, String text) {
        // Works on the latest dialog shown, which must still be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        ((EditText) root.findViewById(field)).setText(text);
        // Confirms by tapping the given button, with the guard-aware tap.
        tap(root.findViewById(confirm));
    }

    static String chain(View v) {
        StringBuilder b = new StringBuilder();
        // Walks from v up to the first parent that is not a View, one entry per ancestor.
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null)
            b.append(" ").append(x.getClass().getSimpleName()).append(":").append(x.getHeight()).append("/").append(x.getVisibility());
        return b.toString();
    }

    /** The view with this id inside the nearest ancestor of v (a list row) that holds one. */
    static View holding(View v, int id) {
        assertNotNull(v);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** Runs the app (its looper and the server's answers) until the condition holds, for at most 10 s. */
    static void until(java.util.function.BooleanSupplier condition) {
        // At most 100 rounds of 100 ms. It returns silently on timeout, which is why each call is
        // followed by an assertion that reports the failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) AppHost.settle(100);
    }

    /** A user's tap on a row of a list or grid (AdapterView): the row must be on screen with a size. */
    static void tapItem(android.widget.AdapterView<?> list, int position) {
        // Idles first so pending layout runs. The child index is the position minus the first
        // visible one; for example, position 5 with 3 first visible is child 2.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is not laid out", row);
        AppHost.tap(row);
    }

    /** A user's tap: later than the app's double-tap guard (ClickUtils) allows. */
    static void tap(View v) {
        // One second of looper time lets pending work run and moves the clock past the double-tap
        // guard's interval.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(v);
        AppHost.tap(v);
    }

    static Intent assertNext(Activity from, Class<?> screen) {
        // Consumes one recorded start. Two calls on the same screen see successive starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Types into the input dialog on top and sends it. */
    static void typeInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        // the dialog's one-line and multi-line fields are both in the layout: fill what shows
        List<EditText> edits = new java.util.ArrayList<>();
        // Only visible EditTexts are collected, and each of them gets the text.
        visibleEdits(root, edits);
        assertTrue(!edits.isEmpty());
        for (EditText edit : edits) edit.setText(text);
        // tv_dialog_send sends the dialog.
        tap(root.findViewById(R.id.tv_dialog_send));
    }

    /** Taps a button of the confirmation pop-up on top (ConfirmPopup shows a PopupWindow). */
    static void clickPopupButton(String label) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no pop-up", popup);
        assertTrue(popup.isShowing());
        // The label must match a TextView's text exactly.
        View button = withText(popup.getContentView(), label);
        assertNotNull("no button " + label, button);
        tap(button);
    }

    static void visibleEdits(View v, List<EditText> out) {
        // A view that is not VISIBLE stops the descent, so fields inside a hidden container are
        // skipped even if they are VISIBLE themselves.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) visibleEdits(g.getChildAt(i), out);
        }
    }

    static View withText(View v, String text) {
        // Exact match, unlike hasText's substring match. Depth-first, so the first match in child
        // order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (child of the RecyclerView) holding this view. */
    static View row(View v) {
        assertNotNull(v);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The last child of a fragment container that is not hidden. */
    static View shown(ViewGroup container) {
        View on = null;
        // Keeps the last visible child, so with several visible the one added latest wins. Returns
        // null when none is visible.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) on = container.getChildAt(i);
        }
        return on;
    }

    static boolean hasText(View v, String text) {
        // Substring match, depth-first over the whole tree under v.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void coursesChosenStayChosenWhenTheChoiceScreenIsRecreated() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        // Built by hand so the same controller can be recreated. It is added to opened for
        // teardown.
        ActivityController<TeamChoiceCourseActivity> choosing = Robolectric.buildActivity(TeamChoiceCourseActivity.class,
                new Intent().putExtra("list", new ArrayList<TeamCourse>())).setup();
        opened.add(choosing);
        View pages = choosing.get().findViewById(R.id.viewPager);
        until(() -> hasText(pages, "保险销售的第一课"));
        tap(holding(withText(pages, "保险销售的第一课"), R.id.iv_choice_live));
        // turning the phone builds the screen anew from the same intent
        choosing.recreate();
        // The count survives recreation from the same intent, whose list extra is empty.
        assertEquals("已选课程1节", ((TextView) choosing.get().findViewById(R.id.tv_select_num)).getText().toString());
    }

    @Test
    public void membersSetAgainOnTheConfirmListShowOnlyOnce() {
        com.dalronia.carrytreasure.adapter.team.TeamAddMemberConfirmAdapter adapter =
                new com.dalronia.carrytreasure.adapter.team.TeamAddMemberConfirmAdapter(RuntimeEnvironment.getApplication(), "u1001", 3, 1);
        com.dalronia.carrytreasure.sortlistview.SortModel member = new com.dalronia.carrytreasure.sortlistview.SortModel();
        member.memberid = "m5003";
        member.sortLetters = "L";
        adapter.setData(java.util.Collections.singletonList(member));
        // Setting the same single member twice must leave one row and one member, not two.
        adapter.setData(java.util.Collections.singletonList(member));
        assertEquals(1, adapter.getItemCount());
        assertEquals(1, adapter.getMemberList().size());
    }

    @Test
    public void aLibraryFileOfThreeGigabytesStartsDownloadingWhenTheUserConfirmsOnMobileData() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        // a document of 3 GB, past the largest Int
        JsonObject size = new JsonObject();
        // 3221225472 is 3 × 2^30, above Integer.MAX_VALUE (2147483647), so the size fits only a
        // long.
        size.addProperty("filesize", "3221225472");
        SalesServer.store().update("teamFiles", "fileid", "f7202", size);
        DataLibFolderDetailActivity folder = open(DataLibFolderDetailActivity.class, new Intent().putExtra("teamid", "t3001")
                .putExtra("memberid", "m5001").putExtra("folderid", "fd7201").putExtra("foldername", "产品资料").putExtra("role", "1"));
        View files = folder.findViewById(R.id.recycleview);
        until(() -> hasText(files, "重疾险条款.pdf"));
        tap(clickable(withText(files, "重疾险条款.pdf")));
        DataLibFileDetailActivity detail = open(DataLibFileDetailActivity.class, assertNext(folder, DataLibFileDetailActivity.class));
        // on mobile data the download waits for the user's tap and confirmation
        tap(detail.findViewById(R.id.team_download));
        clickPopupButton("确定");
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no download started", download);
        com.dalronia.carrytreasure.service.breakpointsdownload.bean.FileBean file =
                (com.dalronia.carrytreasure.service.breakpointsdownload.bean.FileBean) download.getSerializableExtra("fileBean");
        assertEquals("f7202", file.getFileid());
        assertEquals(3221225472L, file.getLength());
    }

    @Test
    public void membersClearedFromTheMemberListLeaveNoRows() {
        com.dalronia.carrytreasure.adapter.team.TeamMembersAdapter adapter =
                new com.dalronia.carrytreasure.adapter.team.TeamMembersAdapter(RuntimeEnvironment.getApplication(), "u1001", 5, 1);
        com.dalronia.carrytreasure.sortlistview.SortModel member = new com.dalronia.carrytreasure.sortlistview.SortModel();
        member.memberid = "m5003";
        member.sortLetters = "Z";
        adapter.setData(java.util.Collections.singletonList(member));
        // After clearMembers both the rows and the member list are empty.
        adapter.clearMembers();
        assertEquals(0, adapter.getItemCount());
        assertEquals(0, adapter.getMemberList().size());
    }

    @Test
    public void aSecondSearchOfTheTeamsMembersShowsOnlyItsOwnMatches() {
        TeamMembersActivity search = memberSearch();
        EditText input = search.findViewById(R.id.search_et_input);
        View people = search.findViewById(R.id.contact_member);
        // Two searches in a row. The second's results must drop the first's match, leaving one
        // row.
        input.setText("晓明");
        until(() -> hasText(people, "张晓明"));
        input.setText("王芳");
        until(() -> hasText(people, "王芳") && !hasText(people, "张晓明"));
        assertTrue(hasText(people, "王芳"));
        assertFalse(hasText(people, "张晓明"));
        assertEquals(1, search.getMAdapter().getItemCount());
    }

    /** The search screen that the search box of the team's members (from the team home) opens. */
    TeamMembersActivity memberSearch() {
        // Opens the members screen from the team home's grid, then taps its search box. That
        // starts the same activity with type 5, which is the search screen returned.
        AppHost.signedIn("u2004");
        AppCacheStore.saveUserTeamId("t3001");
        TeamHomeActivity home = open(TeamHomeActivity.class);
        until(() -> hasText(home.getWindow().getDecorView(), "团队成员"));
        android.widget.GridView grid = home.getWindow().getDecorView().findViewById(R.id.grid_normal_rights);
        tapItem(grid, grid.indexOfChild(row(grid, "团队成员")));
        TeamMembersActivity members = open(TeamMembersActivity.class, assertNext(home, TeamMembersActivity.class));
        until(() -> hasText(members.findViewById(R.id.contact_member), "王芳"));
        tap(members.findViewById(R.id.search_et_input));
        Intent searching = assertNext(members, TeamMembersActivity.class);
        assertEquals(5, searching.getIntExtra("type", 0));
        return open(TeamMembersActivity.class, searching);
    }

    @Test
    public void aMemberSearchThatFindsNoneAfterOneThatFoundSomeSaysNoneWereFound() {
        TeamMembersActivity search = memberSearch();
        EditText input = search.findViewById(R.id.search_et_input);
        View people = search.findViewById(R.id.contact_member);
        input.setText("王");
        until(() -> hasText(people, "王芳"));
        // The second word matches no member, after the first word matched some.
        input.setText("王大锤");
        View notFound = search.findViewById(R.id.search_empty_layout);
        until(notFound::isShown);
        assertTrue(notFound.isShown());
        assertEquals("没有找到关于“王大锤”的团队成员", ((TextView) search.findViewById(R.id.team_null_tv)).getText().toString());
        // The content is hidden and the adapter has no rows left from the earlier search.
        assertEquals(View.GONE, search.findViewById(R.id.content_layout).getVisibility());
        assertEquals(0, search.getMAdapter().getItemCount());
    }

    @Test
    public void membersClearedFromTheConfirmListLeaveNoRows() {
        com.dalronia.carrytreasure.adapter.team.TeamAddMemberConfirmAdapter adapter =
                new com.dalronia.carrytreasure.adapter.team.TeamAddMemberConfirmAdapter(RuntimeEnvironment.getApplication(), "u1001", 3, 1);
        com.dalronia.carrytreasure.sortlistview.SortModel member = new com.dalronia.carrytreasure.sortlistview.SortModel();
        member.memberid = "m5003";
        member.sortLetters = "Z";
        adapter.setData(java.util.Collections.singletonList(member));
        // Same checks as the member list's adapter, on the confirm adapter.
        adapter.clearMembers();
        assertEquals(0, adapter.getItemCount());
        assertEquals(0, adapter.getMemberList().size());
    }

    @Test
    public void rankingsLoadedByTheRankingsScreenSerializeWithTheirEntries() throws Exception {
        AppHost.signedIn("u1001");
        RankingListActivity ranks = open(RankingListActivity.class);
        until(() -> hasText(ranks.findViewById(R.id.recycleview), "重疾险讲解技巧"));
        // The rankings are loaded, so the write below covers real entries.
        assertFalse(ranks.getLivenew71().getRanklist().isEmpty());
        // LIVENEW71 is declared Serializable: writing it writes its rankings too
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(ranks.getLivenew71());
    }

    @Test
    public void pickingAllOfADepartmentKeepsThePeoplePickedInADepartmentWhoseIdBeginsWithItsId() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        // a third department, g40011, whose id begins with 销售一部's (g4001); 赵强 works there
        JsonObject third = new JsonObject();
        third.addProperty("groupid", "g40011");
        third.addProperty("teamid", "t3001");
        third.addProperty("groupname", "销售三部");
        // An empty parentid puts the department at the top level.
        third.addProperty("parentid", "");
        SalesServer.store().insert("teamGroups", third);
        JsonObject moved = new JsonObject();
        moved.addProperty("groupid", "g40011");
        // Moves m5003 into the new department g40011.
        SalesServer.store().update("teamMembers", "memberid", "m5003", moved);
        TeamAddExcuteMemberActivity picker = open(TeamAddExcuteMemberActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001"));
        View list = picker.findViewById(R.id.recycleview);
        TextView chosen = picker.findViewById(R.id.team_has_choice);
        until(() -> hasText(list, "销售三部"));
        // next_level opens the department's members.
        tap(holding(withText(list, "销售三部(1人)"), R.id.next_level));
        until(() -> hasText(list, "赵强"));
        // Picks m5003 alone, so one person is chosen.
        tap(holding(withText(list, "赵强"), R.id.team_name));
        assertEquals("已选择:1人", chosen.getText().toString());
        // Back at the top level, the other departments show again.
        tap(picker.findViewById(R.id.btn_back));
        until(() -> hasText(list, "张晓明"));
        // 销售三部's pick is not 销售一部's
        tap(holding(withText(list, "销售一部(1人)"), R.id.next_level));
        until(() -> hasText(list, "王芳"));
        // all_image picks every member of the opened department. The count goes from 1 to 2, so
        // the earlier pick in g40011 is kept beside g4001's one member.
        tap(picker.findViewById(R.id.all_image));
        assertEquals("已选择:2人", chosen.getText().toString());
    }

    @Test
    public void aLateReplyForAnEarlierSearchWordDoesNotReplaceTheCoursesFoundForTheLastOne() throws Exception {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        // HANDLERS is a static map from option code to handler. Reading it keeps the real team-08
        // handler, so it can be wrapped and put back.
        Field registered = SalesServer.class.getDeclaredField("HANDLERS");
        registered.setAccessible(true);
        // Unchecked cast of the map read by reflection.
        saleshelper.server.Handler courses =
                ((java.util.Map<String, saleshelper.server.Handler>) registered.get(null)).get("team-08");
        // the server is slow to answer the first word typed
        SalesServer.register("team-08", r -> {
            // Only the first word is delayed, by 1500 ms, so its reply arrives after the second
            // word's.
            if ("保险".equals(r.str("keyword"))) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return courses.handle(r);
        });
        try {
            TeamChoiceCourseActivity choose = open(TeamChoiceCourseActivity.class, new Intent().putExtra("list", new ArrayList<TeamCourse>()));
            EditText search = choose.findViewById(R.id.et_search);
            View found = choose.findViewById(R.id.recycler_search);
            search.setText("保险");
            search.setText("客户");
            until(() -> hasText(found, "客户经营三步法"));
            // Waits 2.5 s, past the 1.5 s delay, so the late reply has arrived before the list is
            // checked.
            AppHost.settle(2500);
            assertTrue(hasText(found, "客户经营三步法"));
            assertFalse(hasText(found, "保险销售的第一课"));
        } finally {
            // The real handler is put back even on failure, since the server stays up for the rest
            // of the class.
            SalesServer.register("team-08", courses);
        }
    }
}
