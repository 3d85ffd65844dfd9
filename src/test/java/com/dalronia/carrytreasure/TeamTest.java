package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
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

import com.dalronia.carrytreasure.activity.team.CreateTeamActivity;
import com.dalronia.carrytreasure.activity.team.DataLibActivity;
import com.dalronia.carrytreasure.activity.team.DataLibFileManageActivity;
import com.dalronia.carrytreasure.activity.team.DataLibFolderDetailActivity;
import com.dalronia.carrytreasure.activity.team.TeamAbstractEditActivity;
import com.dalronia.carrytreasure.activity.team.TeamAddChildDepartmentActivity;
import com.dalronia.carrytreasure.activity.team.TeamMembersActivity;
import com.dalronia.carrytreasure.activity.team.TeamMyTrainActivity;
import com.dalronia.carrytreasure.activity.team.TeamNoticeActivity;
import com.dalronia.carrytreasure.activity.team.TeamNoticeEditActivity;
import com.dalronia.carrytreasure.activity.team.TeamNotifiDetailActivity;
import com.dalronia.carrytreasure.activity.team.TeamNotificationActivity;
import com.dalronia.carrytreasure.activity.team.TeamOrganizationalStructureActivity;
import com.dalronia.carrytreasure.activity.team.TeamPublishTrainActivity;
import com.dalronia.carrytreasure.activity.team.TeamTrainLessonCreateActivity;
import com.dalronia.carrytreasure.activity.team.TeamTrainLessonListActivity;
import com.dalronia.carrytreasure.bean.team.FileBean;
import com.dalronia.carrytreasure.bean.team.LessonInfo;
import com.dalronia.carrytreasure.bean.team.NodeInfo;
import com.dalronia.carrytreasure.bean.team.TeamCourse;
import com.dalronia.carrytreasure.activity.team.TeamJoinActivity;
import com.dalronia.carrytreasure.activity.team.TeamJoinDetailActivity;
import com.dalronia.carrytreasure.activity.team.TeamJoinRequestActivity;
import com.dalronia.carrytreasure.activity.team.TeamRecommendActivity;
import com.dalronia.carrytreasure.activity.team.TeamRecommendDetailActivity;
import com.dalronia.carrytreasure.activity.team.TeamSwitchActivity;
import com.dalronia.carrytreasure.activity.version4.TeamHomeActivity;
import com.dalronia.carrytreasure.bean.team.AddressBean;
import com.dalronia.carrytreasure.view.ItemView;
import com.dalronia.saleshelper.R;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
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
import unnamed.EventCenter;

/**
 * Team management (issue 11): team home, create and join a team, join requests, switch team;
 * members and org chart, team info and notices, training lessons and trainings, data library.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    @Before
    public void freshData() throws Exception {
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
        AppCacheStore.saveUserTeamId("");
        TeamHomeActivity home = Robolectric.buildActivity(TeamHomeActivity.class).setup().get();
        AppHost.settle(2000);
        View root = home.getWindow().getDecorView();
        assertTrue(hasText(root, "晓明精英团队"));
        assertEquals(2, home.getEmptyAdapter().getItemCount());
        assertEquals("星火保险学习营", home.getEmptyAdapter().getTeams().get(1).getTeamname());
        tap(root.findViewById(R.id.enterTeam));
        assertNext(home, TeamRecommendActivity.class);
    }

    @Test
    public void createdTeamBecomesTheHomeTeam() {
        AppHost.signedIn("u1002");
        AppCacheStore.saveUserTeamId("");
        CreateTeamActivity create = Robolectric.buildActivity(CreateTeamActivity.class).setup().get();
        tap(create.findViewById(R.id.team_name));
        typeInDialog("李雪销售一部");
        assertEquals("李雪销售一部", ((ItemView) create.findViewById(R.id.team_name)).getContent());
        AddressBean area = new AddressBean();
        area.setProvince("广东");
        area.setProvincecode("44");
        area.setCity("广州");
        area.setCitycode("4401");
        EventCenter.getInstance().publish(area);
        tap(create.findViewById(R.id.createbtn));
        AppHost.settle(1500);
        assertEquals(View.VISIBLE, create.findViewById(R.id.result_layout).getVisibility());
        JsonObject team = SalesServer.store().find("teams", "teamname", "李雪销售一部");
        assertNotNull(team);
        assertEquals("4401", Store.text(team, "citycode"));

        TeamHomeActivity home = Robolectric.buildActivity(TeamHomeActivity.class).setup().get();
        AppHost.settle(2000);
        assertEquals(Store.text(team, "teamid"), AppCacheStore.getUserTeamId());
        assertEquals("李雪销售一部", ((TextView) home.findViewById(R.id.pagetitle)).getText().toString());
    }

    @Test
    public void appliedUserJoinsWhenAnAdminAgrees() {
        AppHost.signedIn("u1002");
        Intent intro = new Intent().putExtra("teamid", "t3001");
        TeamRecommendDetailActivity detail = Robolectric.buildActivity(TeamRecommendDetailActivity.class, intro).setup().get();
        AppHost.settle(1500);
        assertEquals("晓明精英团队", ((ItemView) detail.findViewById(R.id.itemview_team_name)).getContent());
        tap(detail.findViewById(R.id.tv_team_join));
        Intent next = assertNext(detail, TeamJoinActivity.class);

        TeamJoinActivity join = Robolectric.buildActivity(TeamJoinActivity.class, next).setup().get();
        tap(join.findViewById(R.id.itemview_team_name));
        typeInDialog("李雪");
        tap(join.findViewById(R.id.tv_team_join));
        AppHost.settle(1500);
        List<JsonObject> applies = SalesServer.store().rows("teamApplies", "userid", "u1002");
        assertEquals(1, applies.size());
        assertEquals("0", Store.text(applies.get(0), "type"));
        String applyid = Store.text(applies.get(0), "applyid");

        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001"); // the team home keeps the current team here
        TeamJoinRequestActivity requests = Robolectric.buildActivity(TeamJoinRequestActivity.class,
                new Intent().putExtra("teamid", "t3001")).setup().get();
        AppHost.settle(1500);
        tap(row(withText(requests.getWindow().getDecorView(), "李雪")).findViewById(R.id.name_layout));
        Intent open = assertNext(requests, TeamJoinDetailActivity.class);
        assertEquals(applyid, open.getStringExtra("applyid"));
        TeamJoinDetailActivity request = Robolectric.buildActivity(TeamJoinDetailActivity.class, open).setup().get();
        AppHost.settle(1500);
        tap(request.findViewById(R.id.agree_btn));
        AppHost.settle(1500);
        assertEquals("已同意该加入请求", ShadowToast.getTextOfLatestToast());
        assertTrue(request.isFinishing());
        boolean member = false;
        for (JsonObject m : SalesServer.store().rows("teamMembers", "teamid", "t3001")) {
            member |= "u1002".equals(Store.text(m, "userid")) && "3".equals(Store.text(m, "roleid"));
        }
        assertTrue(member);
    }

    @Test
    public void switchScreenListsMyTeamsAndWithdrawsAWaitingRequest() {
        AppHost.signedIn("u1005");
        TeamSwitchActivity switcher = Robolectric.buildActivity(TeamSwitchActivity.class).setup().get();
        AppHost.settle(1500);
        View root = switcher.getWindow().getDecorView();
        assertTrue(hasText(root, "星火保险学习营"));
        assertTrue(hasText(root, "晓明精英团队"));
        android.widget.ListView mine = switcher.findViewById(R.id.list_team_my);
        int waiting = -1;
        for (int i = 0; i < mine.getAdapter().getCount(); i++) {
            if ("t3001".equals(((com.dalronia.carrytreasure.bean.team.TeamInfo) mine.getAdapter().getItem(i)).getTeamid())) {
                waiting = i;
            }
        }
        mine.performItemClick(null, waiting, waiting);
        clickPopupButton("是");
        AppHost.settle(1500);
        assertEquals("已取消申请", ShadowToast.getTextOfLatestToast());
        assertTrue(SalesServer.store().rows("teamApplies", "userid", "u1005").isEmpty());
    }

    @Test
    public void joiningTwiceOrHandlingRequestsAsMemberIsRefused() {
        AppHost.signedIn("u1005");
        TeamJoinActivity join = Robolectric.buildActivity(TeamJoinActivity.class,
                new Intent().putExtra("teamid", "t3001")).setup().get();
        tap(join.findViewById(R.id.itemview_team_name));
        typeInDialog("陈静");
        tap(join.findViewById(R.id.tv_team_join));
        AppHost.settle(1500);
        assertEquals("你已提交申请，请等待审核", ShadowToast.getTextOfLatestToast());

        AppHost.signedIn("u1004");
        Robolectric.buildActivity(TeamJoinRequestActivity.class, new Intent().putExtra("teamid", "t3001")).setup();
        AppHost.settle(1500);
        assertEquals("没有操作权限", ShadowToast.getTextOfLatestToast());
    }

    /* ===== members, org chart and departments ===== */

    /* ===== team info and notices ===== */

    @Test
    public void adminEditsTheIntroductionAndANoticeReachesMembers() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        TeamAbstractEditActivity intro = Robolectric.buildActivity(TeamAbstractEditActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("content", "专注家庭保障规划的销售团队")).setup().get();
        ((EditText) intro.findViewById(R.id.edit_abstract)).setText("专注家庭保障，每周复盘");
        tap(intro.findViewById(R.id.tv_title_save));
        AppHost.settle(1500);
        assertEquals("专注家庭保障，每周复盘", Store.text(SalesServer.store().find("teams", "teamid", "t3001"), "introduce"));

        Intent editor = new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001");
        TeamNoticeEditActivity edit = Robolectric.buildActivity(TeamNoticeEditActivity.class, editor).setup().get();
        ((EditText) edit.findViewById(R.id.edit_team_notice_title)).setText("四月考核通知");
        ((EditText) edit.findViewById(R.id.edit_team_notice_content)).setText("月底前完成两门培训课程。");
        tap(edit.findViewById(R.id.tv_title_save));
        AppHost.settle(1500);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        JsonObject notice = SalesServer.store().find("teamNotices", "title", "四月考核通知");
        assertNotNull(notice);
        TeamNoticeActivity published = Robolectric.buildActivity(TeamNoticeActivity.class, editor).setup().get();
        AppHost.settle(1500);
        assertTrue(hasText(published.findViewById(R.id.recycleview), "四月考核通知"));
        assertTrue(hasText(published.findViewById(R.id.recycleview), "三月早会安排"));

        AppHost.signedIn("u1004");
        TeamNotificationActivity inbox = Robolectric.buildActivity(TeamNotificationActivity.class,
                new Intent().putExtra("teamid", "t3001")).setup().get();
        AppHost.settle(1500);
        assertTrue(hasText(inbox.getWindow().getDecorView(), "四月考核通知"));
        TeamNotifiDetailActivity detail = Robolectric.buildActivity(TeamNotifiDetailActivity.class,
                new Intent().putExtra("noticeid", Store.text(notice, "noticeid"))).setup().get();
        AppHost.settle(1500);
        assertTrue(hasText(detail.getWindow().getDecorView(), "月底前完成两门培训课程。"));

        // a plain member cannot publish
        TeamNoticeEditActivity mine = Robolectric.buildActivity(TeamNoticeEditActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5003")).setup().get();
        ((EditText) mine.findViewById(R.id.edit_team_notice_title)).setText("私人通知");
        ((EditText) mine.findViewById(R.id.edit_team_notice_content)).setText("内容");
        tap(mine.findViewById(R.id.tv_title_save));
        AppHost.settle(1500);
        assertEquals("没有操作权限", ShadowToast.getTextOfLatestToast());
        assertEquals(null, SalesServer.store().find("teamNotices", "title", "私人通知"));
    }

    /* ===== training ===== */

    @Test
    public void lessonMadeFromCoursesIsListedAndItsTrainingReachesMembers() {
        AppHost.signedIn("u1001");
        AppCacheStore.saveUserTeamId("t3001");
        ArrayList<TeamCourse> chosen = new ArrayList<>();
        chosen.add(course("c2002", "重疾险讲解技巧"));
        chosen.add(course("c2003", "客户经营三步法"));
        TeamTrainLessonCreateActivity create = Robolectric.buildActivity(TeamTrainLessonCreateActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("list", chosen)).setup().get();
        tap(create.findViewById(R.id.item_train_create_title));
        typeInDialog("理赔实务课");
        tap(create.findViewById(R.id.tv_list_bottom));
        AppHost.settle(1500);
        assertEquals("课程创建成功", ShadowToast.getTextOfLatestToast());
        JsonObject lesson = SalesServer.store().find("teamLessons", "lessonname", "理赔实务课");
        assertNotNull(lesson);
        assertEquals(2, lesson.getAsJsonArray("courses").size());

        TeamTrainLessonListActivity lessons = Robolectric.buildActivity(TeamTrainLessonListActivity.class,
                new Intent().putExtra("teamid", "t3001")).setup().get();
        AppHost.settle(1500);
        assertTrue(hasText(lessons.findViewById(R.id.recycleview), "理赔实务课"));
        assertTrue(hasText(lessons.findViewById(R.id.recycleview), "新人入门课"));

        // publish it to everyone: the lesson comes back from the create screen, the members from the picker
        org.robolectric.android.controller.ActivityController<TeamPublishTrainActivity> publishing =
                Robolectric.buildActivity(TeamPublishTrainActivity.class,
                        new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5001")).setup();
        TeamPublishTrainActivity publish = publishing.get();
        LessonInfo made = new LessonInfo();
        made.setLessonid(Store.text(lesson, "lessonid"));
        made.setLessonname("理赔实务课");
        publishing.newIntent(new Intent().putExtra("lessoninfo", made));
        tap(publish.findViewById(R.id.item_train_people));
        Intent picker = shadowOf(publish).getNextStartedActivity();
        assertNotNull(picker);
        ArrayList<NodeInfo> everyone = new ArrayList<>();
        everyone.add(new NodeInfo());
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("data", everyone).putExtra("isall", true));
        tap(publish.findViewById(R.id.item_train_title));
        typeInDialog("四月理赔培训");
        tap(publish.findViewById(R.id.tv_revoke_class));
        AppHost.settle(1500);
        JsonObject train = SalesServer.store().find("teamTrains", "trainname", "四月理赔培训");
        assertNotNull(train);
        assertEquals(3, train.getAsJsonArray("memberids").size());

        AppHost.signedIn("u1004");
        TeamMyTrainActivity mine = Robolectric.buildActivity(TeamMyTrainActivity.class,
                new Intent().putExtra("teamid", "t3001").putExtra("memberid", "m5003")).setup().get();
        AppHost.settle(1500);
        assertTrue(hasText(mine.findViewById(R.id.recycleview), "四月理赔培训"));
    }

    static TeamCourse course(String id, String title) {
        TeamCourse c = new TeamCourse();
        c.setCourseid(id);
        c.setTitle(title);
        c.setType("class");
        return c;
    }

    /* ===== data library ===== */

    /** Taps a view of the pop-up menu on top. */
    static void clickPopupView(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no pop-up", popup);
        tap(popup.getContentView().findViewById(id));
    }

    /* ===== helpers ===== */

    /** A user's tap: later than the app's double-tap guard (ClickUtils) allows. */
    static void tap(View v) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(v);
        v.performClick();
    }

    static Intent assertNext(Activity from, Class<?> screen) {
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
        visibleEdits(root, edits);
        assertTrue(!edits.isEmpty());
        for (EditText edit : edits) edit.setText(text);
        tap(root.findViewById(R.id.tv_dialog_send));
    }

    /** Taps a button of the confirmation pop-up on top (ConfirmDialog2 shows a PopupWindow). */
    static void clickPopupButton(String label) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no pop-up", popup);
        assertTrue(popup.isShowing());
        View button = withText(popup.getContentView(), label);
        assertNotNull("no button " + label, button);
        tap(button);
    }

    static void visibleEdits(View v, List<EditText> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) visibleEdits(g.getChildAt(i), out);
        }
    }

    static View withText(View v, String text) {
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

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
