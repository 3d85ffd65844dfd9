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

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import saleshelper.server.SalesServer;
import saleshelper.server.Store;
import unnamed.AppCacheStore;
import unnamed.ClickUtils;
import unnamed.EventCenter;

/** Team management (issue 11): team home, create and join a team, join requests, switch team. */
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
