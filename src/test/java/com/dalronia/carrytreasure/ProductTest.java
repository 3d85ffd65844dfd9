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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.YulanActivity;
import com.dalronia.carrytreasure.activity.prod.NewSearchProdActivity;
import com.dalronia.carrytreasure.activity.prod.PlanBookListActivity;
import com.dalronia.carrytreasure.activity.prod.PrdsDetailNewActivity;
import com.dalronia.carrytreasure.activity.prod.ProfitClauseActivity;
import com.dalronia.carrytreasure.activity.prod.RuleDetailActivity;
import com.dalronia.carrytreasure.activity.prod.SearchResultActivity;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.saleshelper.R;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import saleshelper.server.SalesServer;
import unnamed.ServerApi;

/** Insurance products: search by company, detail with the premium computed on the server, plan books. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @BeforeClass
    public static void server() {
        SalesServer.start(0);
        // The product part of the common dictionary (companies, type tree) is kept in the
        // product seed; the dictionary the app caches at start is the "common" object.
        JsonObject common = SalesServer.store().object("common");
        JsonObject product = SalesServer.store().object("productCommon");
        for (Map.Entry<String, com.google.gson.JsonElement> e : product.entrySet()) {
            common.add(e.getKey(), e.getValue());
        }
        SalesServer.store().putObject("common", common);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    @Before
    public void signedInWithDictionary() {
        // Each test starts without plan books of its own (the server lives for the whole class).
        SalesServer.store().delete("plans", "userid", "u1001");
        AppHost.signedIn("u1001");
        // What the splash does at start: fetch the common dictionary into MMKV "Commonality".
        ServerApi.updateCommonData(RuntimeEnvironment.getApplication());
        AppHost.settle(1500);
    }

    @Test
    public void companySearchListsTheCompanysProductsAndOpensTheDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSearchProdActivity.class).putExtra("type", "company");
        NewSearchProdActivity search = Robolectric.buildActivity(NewSearchProdActivity.class, intent).setup().visible().get();
        ListView companies = search.companyFragment.listView;
        int pingan = -1;
        for (int i = 0; i < companies.getAdapter().getCount(); i++) {
            if ("平安人寿".equals(((SortModel) companies.getAdapter().getItem(i)).getName())) {
                pingan = i;
            }
        }
        assertTrue("company list from the dictionary", pingan >= 0);
        companies.performItemClick(null, pingan, pingan);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("comp01", next.getStringExtra("key_type"));

        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, next).setup().visible().get();
        AppHost.settle(2000);
        assertEquals("平安人寿", ((TextView) result.findViewById(R.id.sxgsTv)).getText().toString());
        ListView list = result.findViewById(R.id.search_result_list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(treeHasText(result.getWindow().getDecorView(), "安心一生重疾险"));
        assertTrue(treeHasText(result.getWindow().getDecorView(), "守护百万医疗险"));

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(PrdsDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p1001", detail.getStringExtra("prodkey"));
    }

    @Test
    public void premiumFromTheEnteredAgeAndAPlanBookMadeOfIt() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        enterAge(detail, "30");
        // 100000 cover / 1000 x (12.5 + 30 x 0.8)
        assertEquals("¥ 3,650", ((TextView) detail.findViewById(R.id.calculate_premium)).getText().toString());

        detail.findViewById(R.id.calculate_save).performClick();
        AppHost.settle(1500);
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertNotNull("plan book preview opened", preview);
        assertEquals(YulanActivity.class.getName(), preview.getComponent().getClassName());
        List<JsonObject> plans = SalesServer.store().rows("plans", "userid", "u1001");
        assertEquals(1, plans.size());
        assertEquals(plans.get(0).get("planid").getAsString(), preview.getStringExtra("planid"));
        assertEquals("3650.00", plans.get(0).get("fee").getAsString());
        assertEquals("30", plans.get(0).get("age").getAsString());
    }

    @Test
    public void ageOutsideTheProductsRangeGivesNoPremiumAndNoPlanBook() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        enterAge(detail, "70");
        assertEquals("— —", ((TextView) detail.findViewById(R.id.calculate_premium)).getText().toString());
        detail.findViewById(R.id.calculate_save).performClick();
        AppHost.settle(1000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("0-60"));
        assertEquals(0, SalesServer.store().rows("plans", "userid", "u1001").size());
    }

    @Test
    public void planBookListShowsTheNewPlanAndOpensItsPreview() {
        PrdsDetailNewActivity detail = openDetail("p1002");
        enterAge(detail, "40");
        detail.findViewById(R.id.calculate_save).performClick();
        AppHost.settle(1500);
        String planid = shadowOf(detail).getNextStartedActivity().getStringExtra("planid");

        PlanBookListActivity books = Robolectric.buildActivity(PlanBookListActivity.class).setup().visible().get();
        AppHost.settle(1500);
        ListView list = books.findViewById(R.id.planlistview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(treeHasText(books.getWindow().getDecorView(), "金福年金保险"));

        list.performItemClick(null, 0, 0);
        Intent preview = shadowOf(books).getNextStartedActivity();
        assertEquals(YulanActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(planid, preview.getStringExtra("planid"));
        YulanActivity yulan = Robolectric.buildActivity(YulanActivity.class, preview).setup().get();
        // The X5 web view wraps the system one, which loads the page when no X5 core is present.
        com.tencent.smtt.sdk.WebView web = yulan.findViewById(R.id.yulan_webview);
        String loaded = shadowOf((WebView) web.getView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:" + SalesServer.port() + "/files/plan/" + planid));
    }

    @Test
    public void clauseTabOpensTheProductsClausesWhoseTextOpensOnATap() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        detail.findViewById(R.id.tab_patient).performClick();
        AppHost.settle(1000);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProfitClauseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("flag", -1));

        ProfitClauseActivity clauses = Robolectric.buildActivity(ProfitClauseActivity.class, next).setup().visible().get();
        AppHost.settle(1500);
        View screen = clauses.getWindow().getDecorView();
        assertEquals("条款全文", ((TextView) clauses.findViewById(R.id.title)).getText().toString());
        ExpandableListView list = clauses.findViewById(R.id.profitView);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertTrue(treeHasText(screen, "第一条 保险责任"));
        assertTrue(treeHasText(screen, "第三条 等待期"));
        // A heading without text does not open; a clause opens onto its text.
        list.performItemClick(null, 2, 2);
        assertTrue(!list.isGroupExpanded(2));
        list.performItemClick(null, 0, 0);
        AppHost.settle(300);
        assertTrue(list.isGroupExpanded(0));
        assertTrue(treeHasText(screen, "被保险人于等待期后确诊合同约定的重大疾病，本公司按基本保额给付重大疾病保险金，本合同终止。"));
    }

    @Test
    public void benefitsTabShowsTheBenefitsForTheCover() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        detail.findViewById(R.id.tab_growth).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProfitClauseActivity.class.getName(), next.getComponent().getClassName());

        ProfitClauseActivity benefits = Robolectric.buildActivity(ProfitClauseActivity.class, next).setup().visible().get();
        AppHost.settle(1500);
        assertEquals("保险利益", ((TextView) benefits.findViewById(R.id.title)).getText().toString());
        assertTrue(treeHasText(benefits.getWindow().getDecorView(), "重大疾病保险金"));
        assertTrue(treeHasText(benefits.getWindow().getDecorView(), "100000元"));
    }

    @Test
    public void rulesTabShowsTheProductsRulesAndTheCompanysOnTheOtherTab() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        detail.findViewById(R.id.tab_longevity).performClick();
        AppHost.settle(1000);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RuleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1001", next.getStringExtra("prodkey"));

        RuleDetailActivity rules = Robolectric.buildActivity(RuleDetailActivity.class, next).setup().visible().get();
        AppHost.settle(1500);
        View screen = rules.getWindow().getDecorView();
        assertEquals("投保年龄：出生满28天至60周岁；交费期间：10年、20年。",
                ((TextView) rules.findViewById(R.id.ruleContent)).getText().toString());
        TextView companyTab = findText(screen, "公司一般投保规则");
        assertNotNull("company rules tab", companyTab);
        companyTab.performClick();
        AppHost.settle(300);
        assertEquals("一般投保规则：被保险人须如实告知健康状况；累计重疾保额超过50万元须体检。",
                ((TextView) rules.findViewById(R.id.ruleContent)).getText().toString());
    }

    @Test
    public void unknownProductGetsNoClausesAndNoRules() {
        Intent clause = new Intent(RuntimeEnvironment.getApplication(), ProfitClauseActivity.class)
                .putExtra("prodkey", "p9999").putExtra("flag", 1);
        ProfitClauseActivity clauses = Robolectric.buildActivity(ProfitClauseActivity.class, clause).setup().get();
        AppHost.settle(1000);
        ExpandableListView list = clauses.findViewById(R.id.profitView);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        Intent rule = new Intent(RuntimeEnvironment.getApplication(), RuleDetailActivity.class).putExtra("prodkey", "p9999");
        RuleDetailActivity rules = Robolectric.buildActivity(RuleDetailActivity.class, rule).setup().get();
        AppHost.settle(1000);
        assertEquals(View.VISIBLE, rules.findViewById(R.id.rule_loading_fail).getVisibility());
        assertEquals(View.GONE, rules.findViewById(R.id.replace_layout).getVisibility());
    }

    /* ===== helpers ===== */

    private static PrdsDetailNewActivity openDetail(String prodkey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrdsDetailNewActivity.class)
                .putExtra("prodkey", prodkey).putExtra("prodname", "");
        PrdsDetailNewActivity detail = Robolectric.buildActivity(PrdsDetailNewActivity.class, intent).setup().visible().get();
        AppHost.settle(1500);
        return detail;
    }

    /** Taps the age field, types the age into the dialog and confirms; the premium comes back. */
    private static void enterAge(Activity detail, String age) {
        View ageView = detail.findViewById(R.id.age_tv);
        assertNotNull("age field on screen", ageView);
        ageView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_msg)).setText(age);
        dialog.findViewById(R.id.dialog_ok).performClick();
        AppHost.settle(1500);
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean treeHasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (treeHasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
