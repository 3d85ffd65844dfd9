/*
 * Robolectric tests drive the app's product screens against an in-process sales server that is
 * started once for the whole class: company and category search, the product detail with premiums
 * priced by the server, riders, clauses and rules, plan books, Hong Kong and medical product
 * lists, the underwriting purchase and several web pages. Each screen is opened through open(),
 * which records its controller in OPENED so that closeScreens can take the screens down in reverse
 * order after each test. Server replies arrive asynchronously, so until() pumps the paused main
 * looper until a condition holds. What the app sent is then checked by reading rows from
 * SalesServer.store(). signedInWithDictionary runs before every test: it clears the user's plan
 * books, signs the user in and waits until the common dictionary, which the search screens read,
 * has been fetched.
 */
package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import saleshelper.server.SalesServer;
import unnamed.ServerApi;

/** Insurance products: search by company, detail with the premium computed on the server, plan books. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @BeforeClass
    public static void server() {
        // Every expected address below is built from SalesServer.port(), not from this argument,
        // so the tests hold whatever port the server actually listens on.
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        // Runs after the last test of the class, once the @After teardown of each test has already
        // taken its screens down.
        SalesServer.stop();
    }

    /** The screens a test opened; each is taken down after the test. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * Takes the screens down newest first, so a screen opened from another one is destroyed before
     * the screen that opened it.
     */
    @After
    public void closeScreens() {
        // Works on a copy, so OPENED can be emptied before any teardown runs and a failing
        // teardown still leaves it empty for the next test.
        List<ActivityController<?>> open = new ArrayList<>(OPENED);
        // OPENED is in opening order, so reversing it puts the most recently opened controller
        // first.
        Collections.reverse(open);
        OPENED.clear();
        for (ActivityController<?> c : open) {
            try {
                // Pause, stop and destroy are chained in lifecycle order. A screen that the test
                // already finished or destroyed may throw partway through the chain, and the catch
                // below absorbs that.
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen the test finished through the app is taken down as far as it still goes
            }
        }
    }

    /**
     * The order of steps matters: the user's plan rows are deleted, the user is signed in, and
     * then the dictionary fetch is started and awaited, so the test body starts with the
     * dictionary in place.
     */
    @Before
    public void signedInWithDictionary() {
        // Each test starts without plan books of its own (the server lives for the whole class).
        SalesServer.store().delete("plans", "userid", "u1001");
        AppHost.signedIn("u1001");
        // What the splash does at start: fetch the common dictionary into MMKV "Commonality".
        unnamed.MmkvHelper.getMmkv("Commonality").encode("updatetime", "");
        // Starts the same dictionary fetch that the app runs at start. The fetch completes in the
        // background, which is why the next line waits for it.
        ServerApi.updateCommonData(RuntimeEnvironment.getApplication());
        // updatetime was set to empty just above, so this wait ends only after this fetch has
        // written a fresh value. A value left over from an earlier test cannot satisfy it.
        until("common dictionary", () -> !unnamed.MmkvHelper.getMmkv("Commonality").decodeString("updatetime", "").isEmpty());
        unnamed.ClickUtils.recordClick();
    }

    /**
     * The company search with type "company" lists companies from the dictionary; tapping one
     * starts the result screen, whose rows come from the server.
     */
    @Test
    public void companySearchListsTheCompanysProductsAndOpensTheDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSearchProdActivity.class).putExtra("type", "company");
        NewSearchProdActivity search = open(NewSearchProdActivity.class, intent);
        ListView companies = search.companyFragment.listView;
        // -1 means the name was not found; the assertion below then fails the test instead of
        // tapping a row that does not exist.
        int pingan = -1;
        // The loop has no break, so if the name appears more than once, the last matching row is
        // the one tapped.
        for (int i = 0; i < companies.getAdapter().getCount(); i++) {
            if ("平安人寿".equals(((SortModel) companies.getAdapter().getItem(i)).getName())) {
                pingan = i;
            }
        }
        assertTrue("company list from the dictionary", pingan >= 0);
        CustomerTest.tapRow(companies, pingan);
        // getNextStartedActivity takes the recorded intent off the queue without launching
        // anything; the test opens the result screen itself from this intent.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        // The company row hands the search the company's code in key_type, here BX00001.
        assertEquals("BX00001", next.getStringExtra("key_type"));

        // Opening the screen from the captured intent gives the result screen exactly the extras
        // that the search sent.
        SearchResultActivity result = open(SearchResultActivity.class, next);
        ListView list = result.findViewById(R.id.search_result_list);
        // Waits until the server's reply has set the adapter and it holds this company's two
        // products; the assertion two lines down then checks the count exactly.
        until("search result", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("平安人寿", ((TextView) result.findViewById(R.id.sxgsTv)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(treeHasText(result.getWindow().getDecorView(), "安心一生重疾险"));
        assertTrue(treeHasText(result.getWindow().getDecorView(), "守护百万医疗险"));

        // Row 0 is the first product returned, and its key p1001 must reach the detail screen in
        // the prodkey extra.
        CustomerTest.tapRow(list, 0);
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(PrdsDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p1001", detail.getStringExtra("prodkey"));
    }

    /**
     * Uses a company that appears in the dictionary but has no products on the server, so the
     * result screen falls back to its empty layout.
     */
    @Test
    public void companySearchWithoutProductsSaysSoLeadsToTheCommunityAndItsBackReturns() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSearchProdActivity.class).putExtra("type", "company");
        NewSearchProdActivity search = open(NewSearchProdActivity.class, intent);
        ListView companies = search.companyFragment.listView;
        int none = -1;
        for (int i = 0; i < companies.getAdapter().getCount(); i++) {
            // Unlike the previous test, the none < 0 guard keeps the first matching row when the
            // name appears more than once.
            if (none < 0 && "太平洋人寿".equals(((SortModel) companies.getAdapter().getItem(i)).getName())) {
                none = i;
            }
        }
        assertTrue("a company without products in the dictionary", none >= 0);
        // setSelection brings the row into the list's visible range before it is tapped.
        companies.setSelection(none);
        CustomerTest.tapRow(companies, none);
        SearchResultActivity result = open(SearchResultActivity.class, shadowOf(search).getNextStartedActivity());
        View empty = result.findViewById(R.id.layout_empty);
        // The empty layout becomes visible only after the server answers with no rows, so
        // visibility is the thing polled.
        until("no result", () -> empty.getVisibility() == View.VISIBLE);
        TextView words = findText(empty, "没有找到相关产品");
        assertNotNull("the no-result words", words);
        // Requires the words to be laid out with a height and shown, not merely present somewhere
        // in the view tree.
        assertTrue(words.isShown() && words.getHeight() > 0);

        // The back layout finishes the result screen; the controller stays in OPENED, and the
        // teardown tolerates that the screen is already finishing.
        AppHost.tap(result.findViewById(R.id.backLayout));
        assertTrue(result.isFinishing());

        // the same search again; its no-result words lead to the community
        CustomerTest.tapRow(companies, none);
        // The search screen is still alive, so tapping the same company row again starts a new
        // result screen, which is opened here.
        SearchResultActivity again = open(SearchResultActivity.class, shadowOf(search).getNextStartedActivity());
        until("no result", () -> again.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals("去社区问问", text(again, R.id.goToCommunity));
        // The "ask the community" button under the no-result words starts the community home
        // screen.
        AppHost.tap(again.findViewById(R.id.goToCommunity));
        assertEquals(com.dalronia.carrytreasure.activity.version4.CommunityHomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Confirming the category picker with the 终身 option of 保障期限 must narrow the results to the
     * single lifelong product.
     */
    @Test
    public void categoryAllWithLifelongListsOnlyTheLifelongProducts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSearchProdActivity.class).putExtra("type", "category");
        NewSearchProdActivity search = open(NewSearchProdActivity.class, intent);
        // 人身险 with its kind 全部, as the picker opens; the option 终身 of 保障期限, then 确定
        com.dalronia.carrytreasure.view.stickygridheaders.ValuePicker picker = search.categoryFragment.valuePicker;
        // tapEntry searches only the grid's laid-out children, so the option must be on screen
        // with the kind that the picker opens on.
        tapEntry(picker.bottomGrid, "终身");
        // The confirm view starts the result screen directly, so its intent is taken from the
        // search screen right after the tap.
        AppHost.tap(picker.confirmView);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());

        SearchResultActivity result = open(SearchResultActivity.class, next);
        ListView list = result.findViewById(R.id.search_result_list);
        until("search result", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // After the first rows appear, another 300 ms is allowed to pass before the exact count of
        // one is asserted.
        AppHost.settle(300);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(treeHasText(result.getWindow().getDecorView(), "安心一生重疾险"));
    }

    /**
     * The medical entry switches the picker to a separate page whose products are loaded from the
     * server.
     */
    @Test
    public void theMedicalEntryOfTheCategorySearchShowsTheMedicalProducts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSearchProdActivity.class).putExtra("type", "category");
        NewSearchProdActivity search = open(NewSearchProdActivity.class, intent);
        // 医疗保险, appended after the dictionary's kinds (人身险), shows its own page, not the 人身险 grids
        com.dalronia.carrytreasure.view.stickygridheaders.ValuePicker picker = search.categoryFragment.valuePicker;
        // The entry is found by its text among the left list's laid-out rows.
        tapEntry(picker.leftList, "医疗保险");
        // The medical page hides the kind grids and shows the header grid in their place.
        assertEquals(View.GONE, picker.gridLayout.getVisibility());
        assertEquals(View.VISIBLE, picker.headerGrid.getVisibility());
        // The medical products reach the right list asynchronously, so the list is polled until
        // the expected product appears.
        until("medical products", () -> treeHasText(picker.rightList, "全家安心医疗险"));
        assertTrue(treeHasText(picker.headerGrid, "高端医疗"));
    }

    /**
     * The kind picked on the first screen must survive into the results screen's own category
     * filter and be sent again when that filter is confirmed unchanged.
     */
    @Test
    public void aKindPickedInTheCategorySearchIsKeptWhenTheResultsFilterIsConfirmedAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSearchProdActivity.class).putExtra("type", "category");
        NewSearchProdActivity search = open(NewSearchProdActivity.class, intent);
        com.dalronia.carrytreasure.view.stickygridheaders.ValuePicker picker = search.categoryFragment.valuePicker;
        tapEntry(picker.topGrid, "重疾险");
        // tap() first idles 600 ms, so this confirm is not dropped by the double-tap guard right
        // after the grid tap.
        tap(picker.confirmView);
        Intent next = shadowOf(search).getNextStartedActivity();
        // Picking 重疾险 sends the kind code zj in key_type.
        assertEquals("zj", next.getStringExtra("key_type"));

        // the results' category filter opens on 重疾险; confirmed as it stands, it searches 重疾险 again
        SearchResultActivity result = open(SearchResultActivity.class, next);
        // The results' category button shows a NewCategorySearchActivity, which is a Fragment
        // despite its name; idling the looper commits the fragment transaction before the fragment
        // list is read.
        tap(result.findViewById(R.id.sxlbLayout));
        ShadowLooper.idleMainLooper();
        com.dalronia.carrytreasure.view.stickygridheaders.ValuePicker again = null;
        // If several fragments of that type exist, the last one in the manager's list supplies the
        // picker.
        for (androidx.fragment.app.Fragment f : result.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.dalronia.carrytreasure.activity.prod.NewCategorySearchActivity) {
                again = ((com.dalronia.carrytreasure.activity.prod.NewCategorySearchActivity) f).valuePicker;
            }
        }
        assertNotNull("the category filter", again);
        // Confirms without changing anything, so the intent that follows shows what the filter
        // kept from the first search.
        tap(again.confirmView);
        Intent repeated = shadowOf(result).getNextStartedActivity();
        // Both the kind's name and its code must be carried into the repeated search.
        assertEquals("重疾险", repeated.getStringExtra("rightTopName"));
        assertEquals("zj", repeated.getStringExtra("key_type"));
        SearchResultActivity second = open(SearchResultActivity.class, repeated);
        ListView list = second.findViewById(R.id.search_result_list);
        until("search result", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        AppHost.settle(300);
        // Only one product is expected under the kind zj.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(treeHasText(second.getWindow().getDecorView(), "安心一生重疾险"));
    }

    /**
     * A plan book saved with a customer attached must appear in that customer's plan-book records.
     */
    @Test
    public void aPlanBookMadeForACustomerShowsUnreadOnTheCustomersPage() {
        // The custid and custname extras tie the new plan book to that customer instead of an
        // unnamed one.
        PrdsDetailNewActivity detail = open(PrdsDetailNewActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrdsDetailNewActivity.class)
                .putExtra("prodkey", "p1002").putExtra("prodname", "").putExtra("custid", "c101").putExtra("custname", "王丽"));
        // This is the same product wait as in openDetail, written out here because this intent
        // carries customer extras.
        until("product", () -> detail.findViewById(R.id.age_tv) != null && detail.findViewById(R.id.age_tv).getTag() != null);
        enterAge(detail, "40");
        AppHost.tap(detail.findViewById(R.id.calculate_save));
        // peek leaves the started intent queued; this test only needs to know that the preview was
        // started.
        until("plan book made", () -> shadowOf(detail).peekNextStartedActivity() != null);

        com.dalronia.carrytreasure.activity.customer.CustomerActivity customer = open(com.dalronia.carrytreasure.activity.customer.CustomerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.customer.CustomerActivity.class)
                        .putExtra("userid", "u1001").putExtra("custid", "c101"));
        // The records fragment's RecyclerView is read directly; its rows arrive from the server
        // after the screen opens.
        androidx.recyclerview.widget.RecyclerView plans = ((com.dalronia.carrytreasure.fragment.customerrecords.PlanbookRecordFragment)
                customer.planbookRecordFragment).recyclerView;
        // Polls until a row exists and the first row shows the annuity just saved for this
        // customer.
        until("the customer's plan books", () -> plans.getChildCount() > 0 && treeHasText(plans.getChildAt(0), "金福年金保险"));
        assertEquals(View.GONE, plans.getChildAt(0).findViewById(R.id.isread).getVisibility());
    }

    /**
     * An age typed in the detail is priced by the server, and saving stores a plan book with that
     * fee and age, then opens its preview.
     */
    @Test
    public void premiumFromTheEnteredAgeAndAPlanBookMadeOfIt() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        // Age 30 enters the premium formula written below: 100 x (12.5 + 24) = 100 x 36.5 = 3650,
        // shown as ¥ 3,650 with a grouping comma.
        enterAge(detail, "30");
        // 100000 cover / 1000 x (12.5 + 30 x 0.8)
        assertEquals("¥ 3,650", ((TextView) detail.findViewById(R.id.calculate_premium)).getText().toString());

        AppHost.tap(detail.findViewById(R.id.calculate_save));
        until("plan book made", () -> shadowOf(detail).peekNextStartedActivity() != null);
        // This consumes the intent that the wait above only peeked at.
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertNotNull("plan book preview opened", preview);
        assertEquals(YulanActivity.class.getName(), preview.getComponent().getClassName());
        // The @Before step deleted this user's plans, so exactly one row means the save wrote
        // exactly one plan.
        List<JsonObject> plans = SalesServer.store().rows("plans", "userid", "u1001");
        assertEquals(1, plans.size());
        assertEquals(plans.get(0).get("planid").getAsString(), preview.getStringExtra("planid"));
        // The server keeps the fee with two decimals, while the page shows it rounded and grouped.
        assertEquals("3650.00", plans.get(0).get("fee").getAsString());
        assertEquals("30", plans.get(0).get("age").getAsString());

        // Sending it from the preview: the share sheet carries the plan book; the share SDK is
        // not available here, so no share is logged.
        String planid = preview.getStringExtra("planid");
        // The preview is opened from the intent captured above, so it receives the planid that the
        // detail passed.
        YulanActivity yulan = open(YulanActivity.class, preview);
        AppHost.tap(yulan.findViewById(R.id.btn_send_planbook));
        assertEquals("安心一生终身重大疾病保险投保方案演示", yulan.planBookShareHelper.shareTitle);
        // Only the prefix is checked: the server's plan file path for this planid. Anything after
        // it, such as a query, may vary.
        assertTrue(yulan.planBookShareHelper.shareUrl, yulan.planBookShareHelper.shareUrl
                .startsWith("http://127.0.0.1:" + SalesServer.port() + "/files/plan/" + planid));
        // The send button opens a share dialog, which is found as the most recent dialog.
        View wechat = ShadowDialog.getLatestDialog().findViewById(R.id.btn_weixin);
        assertNotNull("share to WeChat", wechat);
        AppHost.tap(wechat);
        AppHost.settle(300);
        // The plan row is read fresh after the tap and a 300 ms settle; a count other than "0"
        // would mean that a share had been logged.
        assertEquals("0", SalesServer.store().find("plans", "planid", planid).get("sharecount").getAsString());
    }

    /**
     * A name with no existing customer is typed before saving, so the save must create the
     * customer and then attach the plan to it.
     */
    @Test
    public void aPlanBookMadeWithANewCustomersNameIsSavedForThatCustomer() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        enterAge(detail, "30");
        ((TextView) detail.findViewById(R.id.cust_name)).setText("赵新客");
        // The name was set on the field directly, without its dialog, just before saving.
        AppHost.tap(detail.findViewById(R.id.calculate_save));
        until("plan book made", () -> shadowOf(detail).peekNextStartedActivity() != null);
        // The lookup is by name, so it expects that no other customer with this name exists in the
        // store.
        JsonObject customer = SalesServer.store().find("customers", "custname", "赵新客");
        assertNotNull("the customer is made", customer);
        List<JsonObject> plans = SalesServer.store().rows("plans", "userid", "u1001");
        assertEquals(1, plans.size());
        // The plan's custid must equal the custid of the customer that was just created.
        assertEquals(customer.get("custid").getAsString(), plans.get(0).get("custid").getAsString());
    }

    /**
     * An age outside 0-60 is refused in the age dialog, and saving afterwards writes no plan.
     */
    @Test
    public void ageOutsideTheProductsRangeIsRefusedAndMakesNoPlanBook() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        // 70 is above the range, so the dialog stays open and enterAge returns at once through its
        // dialog.isShowing() branch.
        enterAge(detail, "70");
        assertEquals("请填写正确的年龄0-60", ShadowToast.getTextOfLatestToast());
        assertTrue("the age dialog stays open", ShadowDialog.getLatestDialog().isShowing());
        // The dialog is dismissed so that the save tap reaches the page behind it.
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.tap(detail.findViewById(R.id.calculate_save));
        // Nothing is expected to arrive here, so there is no condition to poll; a fixed 500 ms
        // gives any request time before the store is read.
        AppHost.settle(500);
        assertEquals(0, SalesServer.store().rows("plans", "userid", "u1001").size());
    }

    /**
     * A plan book made through the detail must be the only entry in the plan-book list and must
     * open its preview with its planid.
     */
    @Test
    public void planBookListShowsTheNewPlanAndOpensItsPreview() {
        // makePlan leaves its detail screen open in OPENED; the list is opened on top of it.
        String planid = makePlan("p1002", "40");

        PlanBookListActivity books = open(PlanBookListActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlanBookListActivity.class));
        ListView list = books.findViewById(R.id.planlistview);
        until("plan book list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Exactly one entry, because @Before cleared this user's plans and only one was made.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(treeHasText(books.getWindow().getDecorView(), "金福年金保险"));

        CustomerTest.tapRow(list, 0);
        Intent preview = shadowOf(books).getNextStartedActivity();
        assertEquals(YulanActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(planid, preview.getStringExtra("planid"));
        YulanActivity yulan = open(YulanActivity.class, preview);
        // The X5 web view wraps the system one, which loads the page when no X5 core is present.
        com.tencent.smtt.sdk.WebView web = yulan.findViewById(R.id.yulan_webview);
        // getView() returns the system WebView underneath, whose shadow records the last URL
        // passed to loadUrl.
        String loaded = shadowOf((WebView) web.getView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:" + SalesServer.port() + "/files/plan/" + planid));
    }

    /**
     * The clause tab opens the clause list; a heading row stays closed, while a clause row expands
     * onto its text.
     */
    @Test
    public void clauseTabOpensTheProductsClausesWhoseTextOpensOnATap() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        AppHost.tap(detail.findViewById(R.id.tab_patient));
        // The tab starts the clause screen only after a server reply, so the started intent is
        // polled with peek.
        until("clause page", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProfitClauseActivity.class.getName(), next.getComponent().getClassName());
        // The clause screen is started with flag 1 in this case; -1 is only the default returned
        // when the extra is missing.
        assertEquals(1, next.getIntExtra("flag", -1));

        ProfitClauseActivity clauses = open(ProfitClauseActivity.class, next);
        View screen = clauses.getWindow().getDecorView();
        ExpandableListView list = clauses.findViewById(R.id.profitView);
        until("clauses", () -> list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals("条款全文", ((TextView) clauses.findViewById(R.id.title)).getText().toString());
        // The product has four clause groups; group 2 is a heading with no text, and group 0
        // carries the text checked below.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertTrue(treeHasText(screen, "第一条 保险责任"));
        assertTrue(treeHasText(screen, "第三条 等待期"));
        // A heading without text does not open; a clause opens onto its text.
        CustomerTest.tapRow(list, 2);
        assertTrue(!list.isGroupExpanded(2));
        CustomerTest.tapRow(list, 0);
        // Idling the looper lets the expansion lay out its child row, so its text can be found in
        // the tree.
        ShadowLooper.idleMainLooper();
        assertTrue(list.isGroupExpanded(0));
        assertTrue(treeHasText(screen, "被保险人于等待期后确诊合同约定的重大疾病，本公司按基本保额给付重大疾病保险金，本合同终止。"));
    }

    /**
     * The benefits tab starts the same clause screen, which then shows the benefit rows under a
     * different title.
     */
    @Test
    public void benefitsTabShowsTheBenefitsForTheCover() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        // This tab starts its screen without waiting for a server reply, so the intent is taken
        // immediately.
        AppHost.tap(detail.findViewById(R.id.tab_growth));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProfitClauseActivity.class.getName(), next.getComponent().getClassName());

        ProfitClauseActivity benefits = open(ProfitClauseActivity.class, next);
        until("benefits", () -> treeHasText(benefits.getWindow().getDecorView(), "重大疾病保险金"));
        assertEquals("保险利益", ((TextView) benefits.findViewById(R.id.title)).getText().toString());
        assertTrue(treeHasText(benefits.getWindow().getDecorView(), "重大疾病保险金"));
        // 100000元 is the product's default cover, the same one used in the default premium of ¥
        // 3,650.
        assertTrue(treeHasText(benefits.getWindow().getDecorView(), "100000元"));
    }

    /**
     * The rules screen first shows the product's own rules; the company tab then replaces the same
     * text view with the company's general rules.
     */
    @Test
    public void rulesTabShowsTheProductsRulesAndTheCompanysOnTheOtherTab() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        AppHost.tap(detail.findViewById(R.id.tab_longevity));
        until("rule page", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RuleDetailActivity.class.getName(), next.getComponent().getClassName());
        // The rule screen receives the product key so it can fetch that product's rules.
        assertEquals("p1001", next.getStringExtra("prodkey"));

        RuleDetailActivity rules = open(RuleDetailActivity.class, next);
        until("rules", () -> rules.findViewById(R.id.ruleContent) != null);
        View screen = rules.getWindow().getDecorView();
        assertEquals("投保年龄：出生满28天至60周岁；交费期间：10年、20年。",
                ((TextView) rules.findViewById(R.id.ruleContent)).getText().toString());
        // The company tab has no id used here, so it is located by its label text.
        TextView companyTab = findText(screen, "公司一般投保规则");
        assertNotNull("company rules tab", companyTab);
        AppHost.tap(companyTab);
        // The tab switch sets the new text through the main looper, so the looper is idled before
        // the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("一般投保规则：被保险人须如实告知健康状况；累计重疾保额超过50万元须体检。",
                ((TextView) rules.findViewById(R.id.ruleContent)).getText().toString());
    }

    /**
     * A product key unknown to the server yields an empty clause list and the rule screen's
     * failure view.
     */
    @Test
    public void unknownProductGetsNoClausesAndNoRules() {
        Intent clause = new Intent(RuntimeEnvironment.getApplication(), ProfitClauseActivity.class)
                .putExtra("prodkey", "p9999").putExtra("flag", 1);
        ProfitClauseActivity clauses = open(ProfitClauseActivity.class, clause);
        // An empty reply changes nothing that can be polled, so a fixed second is allowed before
        // the group count of zero is checked.
        AppHost.settle(1000);
        ExpandableListView list = clauses.findViewById(R.id.profitView);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        Intent rule = new Intent(RuntimeEnvironment.getApplication(), RuleDetailActivity.class).putExtra("prodkey", "p9999");
        RuleDetailActivity rules = open(RuleDetailActivity.class, rule);
        // Polls until the failure view shows; the replacement layout must then be hidden.
        until("refused", () -> rules.findViewById(R.id.rule_loading_fail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rules.findViewById(R.id.replace_layout).getVisibility());
    }

    /**
     * The sex button and the cover parameter are both sent to the server, and each change reprices
     * the page.
     */
    @Test
    public void premiumFollowsTheSexAndCoverSentFromThePage() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        enterAge(detail, "30");
        assertEquals("¥ 3,650", text(detail, R.id.calculate_premium));

        // The woman button reprices at 3650 x 0.9 = 3285.
        AppHost.tap(detail.findViewById(R.id.btn_woman_txt));
        // x 0.9 for a woman
        until("premium for a woman", () -> "¥ 3,285".equals(text(detail, R.id.calculate_premium)));

        // The cover row of the product's parameters; a cover outside the range is refused in the dialog.
        editParam(detail, "基本保额", "5000");
        // 5000 is refused with a toast; only the toast's opening words are checked, not the range
        // that follows them.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("请填写正确的基本保额"));
        // The refused value leaves its dialog open, and it must be closed before the next
        // parameter dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // Doubling the cover doubles the woman's premium: 3285 x 2 = 6570.
        editParam(detail, "基本保额", "200000");
        until("premium for the new cover", () -> "¥ 6,570".equals(text(detail, R.id.calculate_premium)));
        // The newest calculation page stored for p1001 holds what the page sent: a is the age 30,
        // s is 2 after the woman button, and c is the cover 200000.
        JsonObject page = lastPage("p1001");
        assertEquals("30", page.get("a").getAsString());
        assertEquals("2", page.get("s").getAsString());
        assertEquals("200000", page.get("c").getAsString());
        assertEquals("6570.00", page.get("fee").getAsString());
    }

    /**
     * A rider picked for the main product gets a calculation page of its own, priced at the main
     * insured's age and added to the total.
     */
    @Test
    public void ridersPickedForTheMainProductAreAddedAndPricedForTheSameInsured() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        enterAge(detail, "30");
        // With the rider's 50 x 1.2 = 60 added to the 3650 main premium, the total becomes 3710.
        addRider(detail, "附加意外伤害保险");
        // 3650 main + 50000 / 1000 x 1.2 rider
        until("total with the rider", () -> "¥ 3,710".equals(text(detail, R.id.calculate_premium)));
        assertTrue(treeHasText(detail.getWindow().getDecorView(), "附加意外伤害保险"));
        // The rider's page is stored under its own key r2001 and is linked to the main product
        // through parentprodkey.
        JsonObject rider = lastPage("r2001");
        assertEquals("30", rider.get("a").getAsString());
        assertEquals("p1001", rider.get("parentprodkey").getAsString());
        assertEquals("60.00", rider.get("fee").getAsString());
    }

    /**
     * A second main product added from the recommendation list is priced at the same age and added
     * to the total.
     */
    @Test
    public void anotherMainProductPickedFromTheRecommendedIsPricedIntoTheTotal() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        enterAge(detail, "30");
        AppHost.tap(detail.findViewById(R.id.comp_prod));
        // This is taken right after the tap, so the recommendation screen is started without
        // waiting for a reply.
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.prod.AddMainProdActivity.class.getName(), pick.getComponent().getClassName());
        com.dalronia.carrytreasure.activity.prod.AddMainProdActivity add =
                open(com.dalronia.carrytreasure.activity.prod.AddMainProdActivity.class, pick);
        View list = add.findViewById(R.id.recyclerView);
        // The recommended main products, without the one already on the page.
        until("recommended", () -> findText(list, "守护百万医疗险") != null);
        // The product already on the page must not be offered again.
        assertNull(findText(list, "安心一生重疾险"));
        // The selector of that product's row.
        View row = findText(list, "守护百万医疗险");
        // Climbs from the product's text view up to the RecyclerView's direct child, which is the
        // whole row holding the selector.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        AppHost.tap(row.findViewById(R.id.select_layout_item));
        AppHost.tap(add.findViewById(R.id.btn_append_complet));
        until("added", add::isFinishing);
        // The picker was opened by hand rather than through the detail, so its result is handed
        // back to the detail together with the original request intent.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // 3650 + 1000000 / 1000 x (0.3 + 30 x 0.02)
        until("total with both main products", () -> "¥ 4,550".equals(text(detail, R.id.calculate_premium)));
        // The added product's page is priced at the same age of 30: 1000 x (0.3 + 0.6) = 900,
        // which gives the total of 3650 + 900 = 4550.
        assertEquals("30", lastPage("p1003").get("a").getAsString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h320dp-land") // a small phone held sideways: an opened group overflows the list
    public void scrollingBackUpToTheOpenedGroupOfTheRiderPickerLeavesTheListWhereTheUserPutIt() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        enterAge(detail, "30");
        androidx.recyclerview.widget.RecyclerView page = detail.findViewById(R.id.recyclerView);
        // Scrolls the detail's list 5000 px down before the buttons lower on the page are tapped.
        page.scrollBy(0, 5000);
        AppHost.tap(detail.findViewById(R.id.comp_prod));
        Intent pick = shadowOf(detail).getNextStartedActivity();
        com.dalronia.carrytreasure.activity.prod.AddMainProdActivity add =
                open(com.dalronia.carrytreasure.activity.prod.AddMainProdActivity.class, pick);
        View list = add.findViewById(R.id.recyclerView);
        until("recommended", () -> findText(list, "守护百万医疗险") != null);
        View row = findText(list, "守护百万医疗险");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        AppHost.tap(row.findViewById(R.id.select_layout_item));
        AppHost.tap(add.findViewById(R.id.btn_append_complet));
        until("added", add::isFinishing);
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // The same total as in the previous test, so both main products are on the page before the
        // rider picker opens.
        until("total with both main products", () -> "¥ 4,550".equals(text(detail, R.id.calculate_premium)));
        // Scrolled down again before other_prod is tapped.
        page.scrollBy(0, 5000);
        tap(detail.findViewById(R.id.other_prod));
        com.dalronia.carrytreasure.activity.prod.NewChooseAddActivity choose =
                open(com.dalronia.carrytreasure.activity.prod.NewChooseAddActivity.class, shadowOf(detail).getNextStartedActivity());
        // one group per main product; the first (with its two riders) opened
        ExpandableListView groups = choose.findViewById(R.id.add_view);
        // Two groups are expected, one per main product.
        until("groups", () -> groups.getVisibility() == View.VISIBLE && groups.getChildCount() == 2);
        // Opens the first group, the one with two riders, and idles a second so the expansion
        // finishes.
        CustomerTest.tapRow(groups, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // scrolled down past its header, then back up until the header shows again in part
        groups.scrollListBy(80);
        // The list moves 80 px down and then 20 px back, 60 px in all, which leaves the first
        // group's header partly above the list's top edge.
        groups.scrollListBy(-20);
        // The header's top is recorded before any pending work runs, so any later jump of the list
        // can be detected.
        int top = groups.getChildAt(0).getTop();
        assertTrue("the group's header is partly above the list", groups.getFirstVisiblePosition() == 0 && top < 0);
        // A second one-second idle lets any posted scroll run; the header's top must still be
        // where the user left it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("the list stays where the user scrolled it", top, groups.getChildAt(0).getTop());
    }

    /**
     * Once a rider is on the page, the clause tab lists both products. The rider's clauses open as
     * a file, while the main product's open as a clause list.
     */
    @Test
    public void withARiderTheClauseTabListsBothProductsAndOpensEachOnesClauses() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        enterAge(detail, "30");
        addRider(detail, "附加意外伤害保险");
        AppHost.tap(detail.findViewById(R.id.tab_patient));
        Intent next = shadowOf(detail).getNextStartedActivity();
        // With more than one product, the clause tab starts the middle page instead of the clause
        // screen.
        assertEquals(com.dalronia.carrytreasure.activity.prod.MiddlePageActivity.class.getName(), next.getComponent().getClassName());

        com.dalronia.carrytreasure.activity.prod.MiddlePageActivity middle =
                open(com.dalronia.carrytreasure.activity.prod.MiddlePageActivity.class, next);
        assertEquals("条款全文", text(middle, R.id.title));
        ListView list = middle.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // The rows are found by product key rather than by position, because the order of the rows
        // is not assumed.
        int riderRow = -1;
        int mainRow = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String key = ((com.dalronia.carrytreasure.bean.CachePrdsList) list.getAdapter().getItem(i)).getProdkey();
            if ("r2001".equals(key)) {
                riderRow = i;
            } else if ("p1001".equals(key)) {
                mainRow = i;
            }
        }
        // The rider's clauses are a file: the file viewer opens on it.
        CustomerTest.tapRow(list, riderRow);
        until("file viewer", () -> shadowOf(middle).peekNextStartedActivity() != null);
        Intent file = shadowOf(middle).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.OpenFileActivity.class.getName(), file.getComponent().getClassName());
        // The rider's clause file is served from the local server under a name made from its key.
        assertEquals("http://127.0.0.1:" + SalesServer.port() + "/files/clause-r2001.pdf", file.getStringExtra("url"));
        // The main product's clauses are text: the clause list opens.
        CustomerTest.tapRow(list, mainRow);
        until("clause list", () -> shadowOf(middle).peekNextStartedActivity() != null);
        Intent clauses = shadowOf(middle).getNextStartedActivity();
        assertEquals(ProfitClauseActivity.class.getName(), clauses.getComponent().getClassName());
        assertEquals("p1001", clauses.getStringExtra("prodkey"));
        // The main product reaches the same clause screen, with the same flag, as the clause tab
        // of a product without riders.
        assertEquals(1, clauses.getIntExtra("flag", -1));
    }

    /**
     * A table named inside a clause's text is a clickable span, and clicking it opens the table as
     * HTML.
     */
    @Test
    public void aTableNamedInAClauseOpensOnATapOfItsName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfitClauseActivity.class)
                .putExtra("prodkey", "p1001").putExtra("flag", 1);
        ProfitClauseActivity clauses = open(ProfitClauseActivity.class, intent);
        ExpandableListView list = clauses.findViewById(R.id.profitView);
        // All four groups must be present before group 3 is opened.
        until("clauses", () -> list.getExpandableListAdapter().getGroupCount() == 4);
        // Group 3 is the clause whose text names the table.
        CustomerTest.tapRow(list, 3);
        ShadowLooper.idleMainLooper();
        TextView clause = findText(clauses.getWindow().getDecorView(), "重大疾病指合同所附重大疾病列表中的疾病。");
        assertNotNull("clause text with the table's name", clause);
        android.text.Spanned spanned = (android.text.Spanned) clause.getText();
        // Exactly one ClickableSpan must exist in the clause text, and it must cover only the
        // table's name.
        android.text.style.ClickableSpan[] links = spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("重大疾病列表", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // The span's onClick is called directly, because a tap on the text view alone would not
        // resolve which span it hit.
        links[0].onClick(clause);
        until("table page", () -> shadowOf(clauses).peekNextStartedActivity() != null);
        Intent next = shadowOf(clauses).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.prod.CheckProdRuleActivity.class.getName(), next.getComponent().getClassName());

        com.dalronia.carrytreasure.activity.prod.CheckProdRuleActivity table =
                open(com.dalronia.carrytreasure.activity.prod.CheckProdRuleActivity.class, next);
        com.tencent.smtt.sdk.WebView content = table.findViewById(R.id.content);
        WebView web = (WebView) content.getView();
        // The table is loaded as HTML data with a base URL rather than by address, so the HTML is
        // read from loadDataWithBaseURL.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<td>恶性肿瘤</td>"));
    }

    /**
     * The benefits screen lists the benefits of a calculation page that has been priced, here one
     * with the cover raised to 200000.
     */
    @Test
    public void benefitsPageListsTheBenefitsOfThePricedPage() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        enterAge(detail, "30");
        editParam(detail, "基本保额", "200000");
        // A man aged 30 with 200000 cover: 200 x 36.5 = 7300.
        until("priced", () -> "¥ 7,300".equals(text(detail, R.id.calculate_premium)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.prod.PrdsProfitActivity.class)
                .putExtra("prodkey", "p1001").putExtra("pageid", lastPage("p1001").get("pageid").getAsString());
        com.dalronia.carrytreasure.activity.prod.PrdsProfitActivity profit =
                open(com.dalronia.carrytreasure.activity.prod.PrdsProfitActivity.class, intent);
        ListView list = profit.findViewById(R.id.profit_listview);
        until("benefits", () -> list.getAdapter().getCount() == 2);
        // The loading view is hidden on the main looper after the rows arrive, so the looper is
        // idled before the visibility checks.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, profit.findViewById(R.id.prds_profit_loading).getVisibility());
        assertTrue(treeHasText(list, "重大疾病保险金"));
        assertTrue(treeHasText(list, "200000元"));
    }

    /**
     * When a rider has no rules of its own, the rule text shows the company's general rules, and
     * the product section is hidden.
     */
    @Test
    public void aRiderWithoutRulesOfItsOwnShowsItsCompanysRulesAlone() {
        Intent rule = new Intent(RuntimeEnvironment.getApplication(), RuleDetailActivity.class).putExtra("prodkey", "r2002");
        RuleDetailActivity rules = open(RuleDetailActivity.class, rule);
        until("rules", () -> rules.findViewById(R.id.ruleContent) != null
                && "一般投保规则：被保险人须如实告知健康状况；累计重疾保额超过50万元须体检。".equals(text(rules, R.id.ruleContent)));
        // contentLayout is GONE, which hides the product rules section while the company rules
        // stay shown.
        assertEquals(View.GONE, rules.contentLayout.getVisibility());
    }

    /**
     * The plan-book search filters the user's plan books by typed text and shows a no-result
     * message that quotes the query.
     */
    @Test
    public void planBookSearchFindsByProductOrCustomerAndOpensThePreview() {
        String annuity = makePlan("p1002", "40");
        // A second plan of another product must be filtered out by the text 金福.
        makePlan("p1001", "30");
        com.dalronia.carrytreasure.activity.prod.PlanBookSearchActivity search = open(
                com.dalronia.carrytreasure.activity.prod.PlanBookSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.prod.PlanBookSearchActivity.class));
        ((EditText) search.findViewById(R.id.et_search_input)).setText("金福");
        ListView found = search.findViewById(R.id.autoplanlistview);
        // The search runs as text is typed, so the wait lasts until the list is shown with an
        // adapter.
        until("search result", () -> found.getVisibility() == View.VISIBLE && found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(treeHasText(found, "金福年金保险"));
        CustomerTest.tapRow(found, 0);
        Intent preview = shadowOf(search).getNextStartedActivity();
        assertEquals(YulanActivity.class.getName(), preview.getComponent().getClassName());
        // The row opens the preview of the annuity plan, not of the other plan.
        assertEquals(annuity, preview.getStringExtra("planid"));

        ((EditText) search.findViewById(R.id.et_search_input)).setText("没有的");
        // The no-result text is filled in only once the search answers, so the wait lasts until it
        // has content.
        until("no result", () -> text(search, R.id.tv_text_name).length() > 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_result_layout).getVisibility());
        // The message quotes the typed text between Chinese quotation marks.
        assertEquals("抱歉，没有为您找到关于“没有的”的计划书", text(search, R.id.tv_text_name));

    }

    /**
     * The left page of the plan screen shows the recommended products and a link to my plan books;
     * the family-plan tab loads a web page carrying the user id.
     */
    @Test
    public void planScreenRecommendsProductsLeadsToMyPlanBooksAndShowsTheFamilyPlan() {
        com.dalronia.carrytreasure.activity.version5.PlanActivity plan = open(
                com.dalronia.carrytreasure.activity.version5.PlanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.version5.PlanActivity.class));
        // The fragments are reached through the activity's getters, and their views are read
        // directly.
        com.dalronia.carrytreasure.fragment.version4.PlanFragmentLeft left = plan.getLeftFragment();
        // At least two recommended rows are expected; the list may hold more.
        until("recommended products", () -> left.recommendList.getAdapter() != null && left.recommendList.getAdapter().getCount() >= 2);
        assertTrue(treeHasText(left.recommendList, "安心一生重疾险"));
        assertTrue(treeHasText(left.recommendList, "守护百万医疗险"));
        CustomerTest.tapRow(left.recommendList, 0);
        Intent detail = shadowOf(plan).getNextStartedActivity();
        assertEquals(PrdsDetailNewActivity.class.getName(), detail.getComponent().getClassName());

        // tap() clears the double-tap guard after the row tap above.
        tap(left.myPlanView);
        assertEquals(PlanBookListActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());

        AppHost.tap(plan.findViewById(R.id.home_plan_family));
        com.dalronia.carrytreasure.fragment.version4.PlanFragmentRight right = plan.getRightFragment();
        // The right fragment's web view may not exist until the tab is shown, so it is
        // null-checked on every poll.
        until("family plan page", () -> right.webView != null
                && shadowOf((WebView) right.webView.getView()).getLastLoadedUrl() != null);
        // The family plan address carries the signed-in user and type=1.
        assertEquals("http://127.0.0.1:" + SalesServer.port() + "/files/familyplan.html?userid=u1001&type=1",
                shadowOf((WebView) right.webView.getView()).getLastLoadedUrl());
    }

    /**
     * The Hong Kong list opens a detail shown in traditional characters, which offers a plan
     * button because there is no calculation, and whose clauses are loaded in turn.
     */
    @Test
    public void hongKongProductsListOpensTheProductDetail() {
        com.dalronia.carrytreasure.activity.hkprod.HKListActivity hk = open(
                com.dalronia.carrytreasure.activity.hkprod.HKListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.hkprod.HKListActivity.class));
        ListView list = hk.findViewById(R.id.hklist_view);
        // The list becomes visible once its rows have arrived.
        until("HK list", () -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(treeHasText(list, "环宇盈活储蓄计划"));
        CustomerTest.tapRow(list, 0);
        Intent next = shadowOf(hk).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.HKProdDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hk01", next.getStringExtra("prodkey"));

        com.dalronia.carrytreasure.activity.HKProdDetailActivity detail = open(com.dalronia.carrytreasure.activity.HKProdDetailActivity.class, next);
        // The detail opens in traditional Chinese.
        until("HK detail", () -> "環宇盈活儲蓄計劃".equals(text(detail, R.id.prodname)));
        // A product without a calculation offers the plan button instead of a price.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.make_hk_plan).getVisibility());
        // The result area is hidden because the product has no calculation.
        assertEquals(View.GONE, detail.findViewById(R.id.result).getVisibility());

        AppHost.tap(detail.findViewById(R.id.btn_clause));
        Intent clause = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.HKProfitClauseActivity.class.getName(), clause.getComponent().getClassName());
        com.dalronia.carrytreasure.activity.HKProfitClauseActivity clauses = open(com.dalronia.carrytreasure.activity.HKProfitClauseActivity.class, clause);
        ExpandableListView groups = clauses.findViewById(R.id.profitView);
        // The two clause groups arrive asynchronously, and the count is polled until it is exact.
        until("HK clauses", () -> groups.getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(treeHasText(groups, "第二條 冷靜期"));
    }

    /**
     * The same medical list opens the product page for a signed-in user but sends a guest to
     * login.
     */
    @Test
    public void medicalProductsOpenTheirPageForAUserAndLoginForAGuest() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.mdprod.MedicalListActivity.class);
        com.dalronia.carrytreasure.activity.mdprod.MedicalListActivity md = open(com.dalronia.carrytreasure.activity.mdprod.MedicalListActivity.class, intent);
        ListView list = md.findViewById(R.id.hklist_view);
        until("medical list", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        assertTrue(treeHasText(list, "全家安心医疗险"));
        CustomerTest.tapRow(list, 0);
        Intent next = shadowOf(md).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.mdprod.MedicalDetailActivity.class.getName(), next.getComponent().getClassName());
        com.dalronia.carrytreasure.activity.mdprod.MedicalDetailActivity page = open(com.dalronia.carrytreasure.activity.mdprod.MedicalDetailActivity.class, next);
        com.tencent.smtt.sdk.WebView web = page.findViewById(R.id.webView);
        // The medical page is loaded with the product id and the signed-in user in its query.
        assertEquals("http://127.0.0.1:" + SalesServer.port() + "/files/medical/md1.html?mdid=md1&userid=u1001", shadowOf((WebView) web.getView()).getLastLoadedUrl());

        // Clearing the stored userid in the GetDevice store makes the next tap act as a guest.
        unnamed.MmkvHelper.getMmkv("GetDevice").encode("userid", "");
        CustomerTest.tapRow(list, 1);
        Intent login = shadowOf(md).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /**
     * The underwriting service stays offered for sale while its order is unpaid; only a pay check
     * that the server confirms switches the screen to the check.
     */
    @Test
    public void underwritingIsOfferedUntilItsOrderIsPaid() {
        com.dalronia.carrytreasure.activity.version4.UnderWritingActivity uw = openUnderwriting();
        TextView open = uw.findViewById(R.id.open_experience);
        assertEquals("开通使用权限", open.getText().toString());
        // tap() waits out the double-tap guard before tapping the open button.
        tap(open);
        Intent next = shadowOf(uw).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.version4.UnderWritingBuyActivity.class.getName(), next.getComponent().getClassName());

        com.dalronia.carrytreasure.activity.version4.UnderWritingBuyActivity buy =
                open(com.dalronia.carrytreasure.activity.version4.UnderWritingBuyActivity.class, next);
        // The prices have loaded once the year button's text begins with 单独购买.
        until("prices", () -> text(buy, R.id.year_button).startsWith("单独购买"));
        assertEquals("¥99.00", text(buy, R.id.group_price));
        // Counting the rows before and after isolates the order made by this tap from orders left
        // by other tests.
        int before = SalesServer.store().rows("orders", "kind", "hbb").size();
        tap(buy.findViewById(R.id.year_button));
        until("order", () -> SalesServer.store().rows("orders", "kind", "hbb").size() > before);
        List<JsonObject> orders = SalesServer.store().rows("orders", "kind", "hbb");
        // The newest order is taken to be the last row of the kind hbb.
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals("u1001", order.get("userid").getAsString());
        // The year button makes an order of 199, while 99 is the separate price shown as the group
        // price.
        assertEquals("199", order.get("amount").getAsString());
        // WeChat is not installed on the test device, so the payment stops with a toast and the
        // order stays unpaid.
        until("pay refused", () -> "未安装微信".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("N", order.get("paid").getAsString());

        // Still unpaid: the service is still offered for sale.
        assertEquals("开通使用权限", ((TextView) openUnderwriting().findViewById(R.id.open_experience)).getText().toString());
        // WeChat's result is checked with the server (hbb/payCheck.do): the order is unpaid, nothing is confirmed.
        unnamed.MmkvHelper.getMmkv("GetDevice").encode("wxpaytype", "hbb");
        // wxpaytype and orderid are stored before wechatPaid, so that the check it triggers
        // concerns this order.
        unnamed.MmkvHelper.getMmkv("GetDevice").encode("orderid", order.get("orderid").getAsString());
        // Resetting clears the recorded toasts, so showedToast below sees only the toasts that
        // appear after this point.
        ShadowToast.reset();
        wechatPaid();
        // The server still holds the order as unpaid, so no success toast may appear.
        assertTrue(!ShadowToast.showedToast("支付成功！"));
        // The pay platform's notice marks it paid: the check confirms it, the service opens onto the check page.
        assertTrue(saleshelper.server.VipHandlers.markPaid(order.get("orderid").getAsString()));
        wechatPaid();
        assertTrue(ShadowToast.showedToast("支付成功！"));
        // A freshly opened screen reads the paid state and offers the check.
        com.dalronia.carrytreasure.activity.version4.UnderWritingActivity paid = openUnderwriting();
        assertEquals("点击查核保", ((TextView) paid.findViewById(R.id.open_experience)).getText().toString());
    }

    /** WeChat hands its pay result (success) to the app's WXPayEntryActivity, which asks the server to confirm it. */
    private void wechatPaid() {
        // Builds the pay result that WeChat would deliver, with error code 0.
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = 0;
        // The server's call count is taken before the result is handed in, so the wait below sees
        // the check request this result causes.
        int calls = SalesServer.store().calls().size();
        // The entry screen is opened and onResp is called directly, standing in for the call that
        // WeChat would make.
        open(com.dalronia.saleshelper.wxapi.WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.saleshelper.wxapi.WXPayEntryActivity.class)).onResp(resp);
        // Polls until at least one new server call has been recorded.
        until("pay check", () -> SalesServer.store().calls().size() > calls);
        // A 300 ms settle lets the reply to the check show its toast before the caller looks for
        // it.
        AppHost.settle(300);
    }

    /**
     * A gift policy page is loaded from relative addresses, and once it reports loaded, it
     * receives the user through a JavaScript call.
     */
    @Test
    public void giftPolicyOpensItsPageAndHandsTheUserToIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.presentins.GiftWebViewActivity.class)
                .putExtra("url", "/files/gift/G202611010001.html").putExtra("sharetitle", "出行意外险（赠险）")
                .putExtra("sharepicurl", "/files/gift01.png").putExtra("itemcode", "G202611010001");
        com.dalronia.carrytreasure.activity.presentins.GiftWebViewActivity gift =
                open(com.dalronia.carrytreasure.activity.presentins.GiftWebViewActivity.class, intent);
        // Relative addresses are read against the server's base address (which ends in "/").
        String base = "http://127.0.0.1:" + SalesServer.port() + "/";
        WebView web = (WebView) gift.webView.getView();
        // The server's base ends in "/" and the path starts with "/", so the expected address
        // contains a double slash.
        assertEquals(base + "/files/gift/G202611010001.html", shadowOf(web).getLastLoadedUrl());
        // The share picture's address is resolved against the same base address.
        assertEquals(base + "/files/gift01.png", gift.sharePicUrl);
        // When the page has loaded (reported by the web view), the app hands it the user.
        shadowOf(web).getWebViewClient().onPageFinished(web, base + "/files/gift/G202611010001.html");
        // onPageFinished posts its work to the main looper, so the looper is idled before the
        // loading view and the last URL are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, gift.loadingView.getVisibility());
        // The last URL loaded is the JavaScript call that carries the user id and the platform.
        assertEquals("javascript:setvalue('u1001','android')", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * A favourite product opens from my collections; on its detail, the favourite button removes
     * it and then adds it back.
     */
    @Test
    public void aFavouriteProductOpensFromMyCollectionsAndIsTakenAwayOnItsDetail() {
        com.dalronia.carrytreasure.activity.MyCollectionNewActivity mine = open(
                com.dalronia.carrytreasure.activity.MyCollectionNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.MyCollectionNewActivity.class));
        // The collections screen has no reply to poll before its tabs are in place, so it is given
        // 800 ms.
        AppHost.settle(800);
        // The product tab is found by its label and tapped past the double-tap guard.
        tap(findText(mine.getWindow().getDecorView(), "产品"));
        until("favourite products", () -> findText(mine.getWindow().getDecorView(), "安心一生重疾险") != null);
        View row = findText(mine.getWindow().getDecorView(), "安心一生重疾险");
        // Climbs to the RecyclerView's direct child, so the whole row receives the tap.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        tap(row);
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(PrdsDetailNewActivity.class.getName(), next.getComponent().getClassName());
        // The detail receives the favourite's own key fvskey together with the product.
        assertEquals("fvs101", next.getStringExtra("fvskey"));

        PrdsDetailNewActivity detail = open(PrdsDetailNewActivity.class, next);
        // This waits for the product just as openDetail does.
        until("product", () -> detail.findViewById(R.id.age_tv) != null && detail.findViewById(R.id.age_tv).getTag() != null);
        tap(detail.findViewById(R.id.collect_prod));
        until("taken away", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // Favourites are keyed by the user and the product joined with a colon.
        assertNull(SalesServer.store().find("favorites", "key", "u1001:p1001"));
        // The second tap also goes through tap(), because it follows the first tap within the
        // guard window.
        tap(detail.findViewById(R.id.collect_prod));
        until("added again", () -> "已添加至收藏列表".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(SalesServer.store().find("favorites", "key", "u1001:p1001"));
    }

    /**
     * A birth date picked on today's month and day gives an age equal to the whole difference in
     * years.
     */
    @Test
    public void aBirthDatePickedOnTheBirthdayInALeapYearGivesTheFullAge() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        // Born on today's month and day in a leap year some 30 years back: the birthday is today,
        // so the age is the full count of years.
        java.util.Calendar today = java.util.Calendar.getInstance();
        int born = today.get(java.util.Calendar.YEAR) - 30;
        // Rounds the year down to a multiple of 4. Subtracting the remainder (0 to 3) makes the
        // expected age 30 to 33.
        born -= born % 4;
        tap(detail.findViewById(R.id.birthday_img));
        // Calendar months count from 0, so 1 is added; the month and day are zero-padded to match
        // the picker's labels.
        pickInPicker(String.valueOf(born), String.format("%02d", today.get(java.util.Calendar.MONTH) + 1),
                String.format("%02d", today.get(java.util.Calendar.DAY_OF_MONTH)));
        // Polls until the loading view is no longer shown, the sign that the age has been applied.
        until("age applied", () -> detail.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        // The birthday is today, so the age is the plain difference between the years.
        String age = String.valueOf(today.get(java.util.Calendar.YEAR) - born);
        assertEquals(age, text(detail, R.id.age_tv));
        // The same age must reach the server in the page's a field.
        assertEquals(age, lastPage("p1001").get("a").getAsString());
    }

    /**
     * Leaving the detail removes its calculation page from the server.
     */
    @Test
    public void leavingTheDetailDropsItsCalculationPages() {
        PrdsDetailNewActivity detail = openDetail("p1001");
        enterAge(detail, "30");
        // The pageid is read while the page is still open, so its removal can be checked after
        // leaving.
        String pageid = lastPage("p1001").get("pageid").getAsString();
        tap(detail.findViewById(R.id.prod_back));
        // The removal request completes asynchronously, so the store is polled until the row has
        // gone.
        until("page dropped", () -> SalesServer.store().find("productPages", "pageid", pageid) == null);
        assertTrue(detail.isFinishing());
    }

    /**
     * A product found by the general keyword search opens its page in the web screen.
     */
    @Test
    public void aProductFoundByTheSearchOpensItsPage() {
        com.dalronia.carrytreasure.activity.CommonSearchResultActivity result = open(
                com.dalronia.carrytreasure.activity.CommonSearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.CommonSearchResultActivity.class)
                        .putExtra("keyword", "安心").putExtra("type", "1"));
        until("product found", () -> findText(result.getWindow().getDecorView(), "安心一生重疾险") != null);
        View row = findText(result.getWindow().getDecorView(), "安心一生重疾险");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        // Tapping the row, not only its text, opens the product; the page's intent comes after a
        // reply, so it is polled.
        tap(row);
        until("product page", () -> shadowOf(result).peekNextStartedActivity() != null);
        Intent page = shadowOf(result).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity.class.getName(), page.getComponent().getClassName());
        // Only the prefix is fixed; the page address may carry a query after the product path.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url")
                .startsWith("http://127.0.0.1:" + SalesServer.port() + "/files/product/p1001.html"));
    }

    /**
     * The product's 宝典 button opens the web tool screen at an address that the local server
     * actually serves.
     */
    @Test
    public void aProductsBaodianOpensThePageTheServerServes() throws Exception {
        PrdsDetailNewActivity detail = openDetail("p1001");
        View baodian = detail.findViewById(R.id.baodian_btn);
        assertEquals("宝典", ((TextView) baodian).getText().toString());
        tap(baodian);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhanyetools.ZhanyeWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The address comes inside a serializable Tool extra, not a plain string extra.
        String url = ((com.dalronia.carrytreasure.bean.Tool) next.getSerializableExtra("tool")).getToolurl();
        assertEquals("http://127.0.0.1:" + SalesServer.port() + "/files/product/p1001.html?prodkey=p1001", url);
        // A real HTTP request to the local server must return 200 for that address.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
        // The tool screen must stay open after setup.
        assertFalse(open(com.dalronia.carrytreasure.activity.zhanyetools.ZhanyeWebViewActivity.class, next).isFinishing());
    }

    /**
     * The plan-book route of a push notification opens the user's plan-book page in the web
     * screen, and the forwarding screen closes.
     */
    @Test
    public void thePlanBookRouteOfAPushOpensTheUsersPlanBookPage() {
        // The route intent is built by the app's own navigator, with an empty second and third
        // argument.
        com.dalronia.carrytreasure.activity.version5.JumpActivity jump = open(
                com.dalronia.carrytreasure.activity.version5.JumpActivity.class,
                unnamed.AppLinkNavigator.buildRouteIntent(RuntimeEnvironment.getApplication(), "jhsDetail", "", ""));
        until("plan book page", () -> shadowOf(jump).peekNextStartedActivity() != null);
        Intent page = shadowOf(jump).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity.class.getName(), page.getComponent().getClassName());
        // The page address carries the signed-in user.
        assertEquals("http://127.0.0.1:" + SalesServer.port() + "/files/planbook/new.html?userid=u1001", page.getStringExtra("url"));
        // The forwarding screen finishes once it has started the page.
        assertTrue(jump.isFinishing());
    }

    /**
     * The category search shows the dictionary's type names and options without any tap.
     */
    @Test
    public void categorySearchShowsTheTypeTreeOfTheDictionary() {
        com.dalronia.carrytreasure.activity.prod.NewSearchProdActivity search = open(NewSearchProdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewSearchProdActivity.class).putExtra("type", "category"));
        // The tree is built from the dictionary with no reply to poll, so a fixed 800 ms settle is
        // used.
        AppHost.settle(800);
        View screen = search.getWindow().getDecorView();
        assertNotNull("type of the dictionary", findText(screen, "重疾险"));
        assertNotNull("option of the type", findText(screen, "终身"));
    }

    /* ===== helpers ===== */

    private static JsonObject lastPage(String prodkey) {
        // Takes the last stored page of the product as the newest one; the assertion below fails
        // if no page exists.
        List<JsonObject> pages = SalesServer.store().rows("productPages", "prodkey", prodkey);
        assertTrue("a calculation page of " + prodkey, !pages.isEmpty());
        return pages.get(pages.size() - 1);
    }

    /** Taps the named row of the product's parameter list and enters the value in its dialog. */
    private static void editParam(Activity detail, String name, String value) {
        // Finds the parameter list that contains the named row anywhere in the screen's tree.
        com.dalronia.carrytreasure.view.MyListView params = paramList(detail.getWindow().getDecorView(), name);
        assertNotNull("parameter row " + name, params);
        int row = -1;
        // There is no break, so the last row with the name is tapped; row stays -1 if none
        // matches.
        for (int i = 0; i < params.getAdapter().getCount(); i++) {
            Object item = params.getAdapter().getItem(i);
            if (item instanceof com.dalronia.carrytreasure.bean.Params
                    && name.equals(((com.dalronia.carrytreasure.bean.Params) item).getParamname())) {
                row = i;
            }
        }
        CustomerTest.tapRow(params, row);
        // The tap opens the parameter dialog, which is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_msg)).setText(value);
        AppHost.tap(dialog.findViewById(R.id.dialog_ok));
        // Idling the looper sends the change. A refused value leaves the dialog open with a toast,
        // and callers handle that.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth first for a MyListView whose adapter holds a Params row with the name; a view
     * that does not match is still searched through its children.
     */
    private static com.dalronia.carrytreasure.view.MyListView paramList(View view, String name) {
        if (view instanceof com.dalronia.carrytreasure.view.MyListView) {
            android.widget.ListAdapter adapter = ((ListView) view).getAdapter();
            // The adapter is null-checked because the list may not have one yet.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof com.dalronia.carrytreasure.bean.Params
                        && name.equals(((com.dalronia.carrytreasure.bean.Params) item).getParamname())) {
                    return (com.dalronia.carrytreasure.view.MyListView) view;
                }
            }
        }
        // MyListView is a ListView and so also a ViewGroup, so even a list that does not match is
        // descended into.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                com.dalronia.carrytreasure.view.MyListView found = paramList(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the rider picker of the detail, picks the named rider and brings the result back. */
    private static void addRider(PrdsDetailNewActivity detail, String name) {
        // Opens the rider picker, selects the named rider and hands the picker's result back to
        // the detail.
        AppHost.tap(detail.findViewById(R.id.other_prod));
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.prod.NewChooseAddActivity.class.getName(), pick.getComponent().getClassName());
        com.dalronia.carrytreasure.activity.prod.NewChooseAddActivity choose =
                open(com.dalronia.carrytreasure.activity.prod.NewChooseAddActivity.class, pick);
        ListView riders = choose.findViewById(R.id.listview);
        // Waits until exactly two rider rows are laid out, not only until the adapter has items.
        until("riders", () -> riders.getVisibility() == View.VISIBLE && riders.getChildCount() == 2);
        assertEquals(2, riders.getAdapter().getCount());
        TextView row = findText(riders, name);
        assertNotNull("rider " + name, row);
        View parent = row;
        // Climbs from the rider's text view to the ancestor with id select_layout, which takes the
        // tap.
        while (parent.getId() != R.id.select_layout) {
            parent = (View) parent.getParent();
        }
        AppHost.tap(parent);
        AppHost.tap(choose.findViewById(R.id.operate_done));
        // Done finishes the picker once the selection has been saved.
        until("riders saved", choose::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // Delivers the result to the detail with the original request intent, since the picker was
        // opened by hand.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Makes a plan book of the product for the age through the detail; returns its planid. */
    private static String makePlan(String prodkey, String age) {
        PrdsDetailNewActivity detail = openDetail(prodkey);
        enterAge(detail, age);
        AppHost.tap(detail.findViewById(R.id.calculate_save));
        until("plan book made", () -> shadowOf(detail).peekNextStartedActivity() != null);
        // Consumes the preview intent, so a later read on this detail does not see it.
        return shadowOf(detail).getNextStartedActivity().getStringExtra("planid");
    }

    /**
     * Opens the underwriting screen, waits for its service page, and then reports the page as
     * loaded so the bottom bar is set up.
     */
    private static com.dalronia.carrytreasure.activity.version4.UnderWritingActivity openUnderwriting() {
        com.dalronia.carrytreasure.activity.version4.UnderWritingActivity uw = open(
                com.dalronia.carrytreasure.activity.version4.UnderWritingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.version4.UnderWritingActivity.class));
        com.tencent.smtt.sdk.WebView web = uw.findViewById(R.id.webView);
        WebView system = (WebView) web.getView();
        // Polls until the web view has loaded any address, and then checks that address exactly.
        until("service page", () -> shadowOf(system).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:" + SalesServer.port() + "//files/hbb/index.html", shadowOf(system).getLastLoadedUrl());
        // The page reports it has loaded; the app then sets up its bottom bar.
        shadowOf(system).getWebChromeClient().onProgressChanged(system, 100);
        // The bottom bar must be visible once progress 100 has been reported.
        assertEquals(View.VISIBLE, uw.findViewById(R.id.bottom_layout).getVisibility());
        return uw;
    }

    /**
     * Each screen is built with its intent and registered in OPENED before setup, so it is torn
     * down after the test even if setup throws.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        OPENED.add(c);
        // setup runs the screen through creation to resumed; visible then attaches its window, so
        // the views have laid-out children.
        return c.setup().visible().get();
    }

    /** Runs the main looper until the condition holds (the app's requests come back), at most 10 s. */
    private static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before each idle, so one that already holds returns after a
        // single final idle.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for: " + what);
            }
            // Runs the tasks queued on the paused main looper, so that replies posted from
            // background threads are delivered.
            ShadowLooper.idleMainLooper();
            try {
                // The sleep gives the server's and the app's background threads time to post their
                // replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before returning.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // A last idle runs any work posted in the same step that made the condition true.
        ShadowLooper.idleMainLooper();
    }

    /** A tap past the app's double-tap guard (ClickUtils: 500 ms on the paused clock). */
    private static void tap(View view) {
        // 600 ms on the paused clock is 100 ms more than the guard's window.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        AppHost.tap(view);
    }

    /**
     * The id must refer to a TextView that is on screen, or the cast or the call fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the detail for a product key with an empty name and waits for the product reply.
     */
    private static PrdsDetailNewActivity openDetail(String prodkey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrdsDetailNewActivity.class)
                .putExtra("prodkey", prodkey).putExtra("prodname", "");
        PrdsDetailNewActivity detail = open(PrdsDetailNewActivity.class, intent);
        // The age field takes its parameter (range) when the product has come back.
        until("product " + prodkey, () -> detail.findViewById(R.id.age_tv) != null && detail.findViewById(R.id.age_tv).getTag() != null);
        return detail;
    }

    /** Taps the age field, types the age into the dialog and confirms; the premium comes back. */
    private static void enterAge(Activity detail, String age) {
        View ageView = detail.findViewById(R.id.age_tv);
        assertNotNull("age field on screen", ageView);
        AppHost.tap(ageView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_msg)).setText(age);
        // The premium text is read before OK, so a change can be detected; an age that gives the
        // same premium text would wait until the timeout.
        String before = text(detail, R.id.calculate_premium);
        AppHost.tap(dialog.findViewById(R.id.dialog_ok));
        // Refused in the dialog (it stays open), or priced by the server.
        until("age " + age, () -> dialog.isShowing() || !before.equals(text(detail, R.id.calculate_premium)));
    }

    /** Turns the open picker's shown columns to the labels, as a user scrolls them, and confirms. */
    private static void pickInPicker(String... labels) {
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<android.widget.NumberPicker> columns = new ArrayList<>();
        // Collects the dialog's NumberPickers in tree order; more labels than columns fails with
        // an index error.
        MeAndSearchTest.collectPickers(picker, columns);
        for (int i = 0; i < labels.length; i++) {
            MeAndSearchTest.turnTo(columns.get(i), labels[i]);
        }
        tap(findText(picker, "确定"));
    }

    /** Taps the entry of the picker's list that shows the text. */
    private static void tapEntry(android.widget.AdapterView<?> list, String text) {
        int at = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            // at keeps its previous value on a miss, so it stays -1 if no child shows the text.
            at = treeHasText(list.getChildAt(i), text) ? i : at;
        }
        CustomerTest.tapRow(list, at);
    }

    /**
     * Depth first: returns the first TextView whose whole text equals the string exactly, and null
     * when none does.
     */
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

    /**
     * Uses the same exact whole-text match as findText, returning only whether any view matches.
     */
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

    /**
     * A user who has never used the service claims one free trial. The screen then offers the
     * check beside the purchase, and no longer offers the trial.
     */
    @Test
    public void underwritingGivesOneFreeTrialThatOpensTheCheck() {
        // A second user is signed in, and the later openUnderwriting calls read this user's state.
        AppHost.signedIn("u1002"); // a user without the service (u1001 buys it in another test)
        com.dalronia.carrytreasure.activity.version4.UnderWritingActivity uw = openUnderwriting();
        // Each tap goes through tap(), so the guard window from the previous tap has passed.
        tap(uw.findViewById(R.id.free_experience));
        Dialog trial = ShadowDialog.getLatestDialog();
        tap(trial.findViewById(R.id.tv_confirm));
        // A toast confirms the claim once the server has answered.
        until("trial claimed", () -> "领取成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The server stores exactly one trial row for the user.
        assertEquals(1, SalesServer.store().rows("hbbTrials", "userid", "u1002").size());

        // During the trial the check opens beside the offer to buy; the free trial is not offered again.
        com.dalronia.carrytreasure.activity.version4.UnderWritingActivity again = openUnderwriting();
        assertEquals("点击查核保", text(again, R.id.to_experience));
        assertEquals(View.VISIBLE, again.findViewById(R.id.to_experience).getVisibility());
        assertEquals("开通使用权限", text(again, R.id.open_experience));
        // The free trial button is hidden after it has been claimed.
        assertEquals(View.GONE, again.findViewById(R.id.free_experience).getVisibility());
    }

    /**
     * A view link opens a server page with the user appended, but a page carried inside the link
     * itself closes the screen without loading anything.
     */
    @Test
    public void aViewLinkOpensOnlyAnAppPage() {
        String page = "http://127.0.0.1:" + SalesServer.port() + "/files/hk/hk01.html";
        com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity app = openLink(page);
        // The page is loaded with the signed-in user added as its query.
        assertEquals(page + "?userid=u1001", shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) app.findViewById(R.id.webview)).getView()).getLastLoadedUrl());
        // a page carried in the link itself is no page of the app: the screen closes without it
        com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity other = openLink("data:text/html,<p>plan</p>");
        // The screen finishes and no URL is ever loaded into its web view.
        assertTrue(other.isFinishing());
        assertNull(shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) other.findViewById(R.id.webview)).getView()).getLastLoadedUrl());
    }

    /**
     * Builds a VIEW intent for the app's scheme with the page encoded into openurl, so its own ":"
     * and "?" survive as one query value.
     */
    private static com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity openLink(String page) {
        return open(com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("saleshelper://bbweb?openurl=" + android.net.Uri.encode(page))));
    }

    /**
     * The plan screen titles the plan with the customer's name and loads the plan file with the
     * language and isapp=Y added.
     */
    @Test
    public void hongKongPlanShowsTheMadePlan() {
        // hongKongPlan returns a controller that has not been started; it is set up here.
        com.dalronia.carrytreasure.activity.HKPlanActivity plan = hongKongPlan().setup().visible().get();
        assertEquals("给张三的计划书", text(plan, R.id.hk_plan_title));
        // The relative planurl is resolved against the server and extended with lang and isapp.
        assertEquals("http://127.0.0.1:" + SalesServer.port() + "/files/plan/hk1.html?planid=hk1&lang=zh&isapp=Y",
                shadowOf(hongKongPlanPage(plan)).getLastLoadedUrl());
    }

    /**
     * Returns the controller unstarted, so a test can drive the lifecycle itself; it is already in
     * OPENED for teardown.
     */
    private static ActivityController<com.dalronia.carrytreasure.activity.HKPlanActivity> hongKongPlan() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.HKPlanActivity.class)
                .putExtra("custname", "张三").putExtra("planurl", "/files/plan/hk1.html?planid=hk1").putExtra("lang", "zh");
        ActivityController<com.dalronia.carrytreasure.activity.HKPlanActivity> c =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.HKPlanActivity.class, intent);
        OPENED.add(c);
        return c;
    }

    /**
     * Returns the system WebView underneath the plan's web view, so its shadow can report what was
     * loaded.
     */
    private static WebView hongKongPlanPage(Activity plan) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) plan.findViewById(R.id.hk_plan)).getView();
    }

    /**
     * A link followed inside the plan must still be the loaded page after the screen goes to the
     * background and comes back.
     */
    @Test
    public void hongKongPlanKeepsTheUsersPageWhenTheScreenComesBack() {
        ActivityController<com.dalronia.carrytreasure.activity.HKPlanActivity> c = hongKongPlan();
        WebView web = hongKongPlanPage(c.setup().visible().get());
        // the user follows a link in the plan, shares it (the share app comes up) and comes back
        String link = "http://127.0.0.1:" + SalesServer.port() + "/files/plan/hk1-cash.html";
        // Reports a link tap to the web client, as the page would when the user follows the link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        // Moves the screen through the background and back, as happens when a share app comes up
        // and is then left.
        c.pause().stop().restart().start().resume();
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Leaving the detail must clear the player service's single static listener that the detail
     * set.
     */
    @Test
    public void leavingTheDetailTakesItOffThePlayersListener() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrdsDetailNewActivity.class)
                .putExtra("prodkey", "p1001").putExtra("prodname", "");
        // This controller is not added to OPENED, because the test destroys it itself below.
        ActivityController<PrdsDetailNewActivity> c = Robolectric.buildActivity(PrdsDetailNewActivity.class, intent).setup().visible();
        PrdsDetailNewActivity detail = c.get();
        until("product p1001", () -> detail.findViewById(R.id.age_tv) != null && detail.findViewById(R.id.age_tv).getTag() != null);
        // the player service reports play progress to the one listener it holds
        java.lang.reflect.Field held = com.dalronia.carrytreasure.service.audiocontrol.PlayService.class.getDeclaredField("listeners");
        // The field is private and static, so it is opened by reflection and read with a null
        // owner.
        held.setAccessible(true);
        // Compared by identity: the listener must be this exact detail instance.
        assertTrue(held.get(null) == detail);
        tap(detail.findViewById(R.id.prod_back));
        assertTrue(detail.isFinishing());
        // The full teardown runs here, after which the listener must have been released.
        c.pause().stop().destroy();
        assertNull(held.get(null));
    }
}
