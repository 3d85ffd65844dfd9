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
import android.widget.ListView;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.YulanActivity;
import com.dalronia.carrytreasure.activity.prod.NewSearchProdActivity;
import com.dalronia.carrytreasure.activity.prod.PlanBookListActivity;
import com.dalronia.carrytreasure.activity.prod.PrdsDetailNewActivity;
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
