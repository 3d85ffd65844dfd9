package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.customer.CusAddActivity;
import com.dalronia.carrytreasure.activity.customer.CusSearchActivity;
import com.dalronia.carrytreasure.activity.customer.CustomerActivity;
import com.dalronia.carrytreasure.activity.customer.CustomerCareActivity;
import com.dalronia.carrytreasure.activity.customer.CustomerDataNewEditActivity;
import com.dalronia.saleshelper.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import saleshelper.server.SalesServer;
import saleshelper.server.Store;

/** Customers (CRM): add, list, detail, edit, search, delete, follow-ups, merge, reminders. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
    private static final String USER = "u1001";

    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    @Before
    public void signIn() {
        SalesServer.reset();
        AppHost.signedIn(USER);
    }

    @Test
    public void addCustomerByHandIsStoredAndListedByPinyin() {
        CusAddActivity menu = Robolectric.buildActivity(CusAddActivity.class).setup().get();
        menu.findViewById(R.id.transmisssion_add_layout).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(CustomerDataNewEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("create", false));

        CustomerDataNewEditActivity edit = Robolectric.buildActivity(CustomerDataNewEditActivity.class, next).setup().get();
        ((EditText) edit.findViewById(R.id.tv_name)).setText("艾米");
        ((EditText) edit.findViewById(R.id.tv_remark)).setText("朋友介绍");
        edit.findViewById(R.id.customer_save).performClick();
        AppHost.settle(1500);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        JsonObject stored = SalesServer.store().find("customers", "custname", "艾米");
        assertNotNull(stored);
        assertEquals(USER, Store.text(stored, "userid"));
        assertEquals("朋友介绍", Store.text(stored, "memo"));

        Activity care = Robolectric.buildActivity(CustomerCareActivity.class).setup().visible().get();
        AppHost.settle(1500);
        List<String> names = listTexts(care.findViewById(R.id.smoothListView), "艾米", "陈刚", "王丽");
        assertEquals(List.of("艾米", "陈刚", "陈刚", "王丽"), names);
    }

    @Test
    public void emptyNameIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDataNewEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "").putExtra("data", "").putExtra("create", true);
        CustomerDataNewEditActivity edit = Robolectric.buildActivity(CustomerDataNewEditActivity.class, intent).setup().get();
        int before = SalesServer.store().rows("customers").size();
        edit.findViewById(R.id.customer_save).performClick();
        AppHost.settle(500);
        assertEquals("请填写客户姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(before, SalesServer.store().rows("customers").size());
    }

    @Test
    public void detailShowsTheCustomerAndEditPersists() {
        CustomerActivity detail = openDetail("c101");
        assertEquals("王丽", ((TextView) detail.findViewById(R.id.cust_name)).getText().toString());
        assertNotNull(detail.userData);

        // The detail's data tab hands its CST-02-1 reply to the edit screen.
        Intent intent = new Intent(detail, CustomerDataNewEditActivity.class).putExtra("userid", USER)
                .putExtra("custid", "c101").putExtra("data", detail.userData).putExtra("custname", "王丽");
        CustomerDataNewEditActivity edit = Robolectric.buildActivity(CustomerDataNewEditActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.tv_name);
        assertEquals("王丽", name.getText().toString());
        assertEquals("1988-3-12", ((TextView) edit.findViewById(R.id.tv_birthday)).getText().toString());
        name.setText("王丽华");
        edit.findViewById(R.id.customer_save).performClick();
        AppHost.settle(1500);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = SalesServer.store().find("customers", "custid", "c101");
        assertEquals("王丽华", Store.text(stored, "custname"));
        assertEquals("教育金", stored.getAsJsonArray("taglist").get(0).getAsJsonObject().get("tag").getAsString());

        assertEquals("王丽华", ((TextView) openDetail("c101").findViewById(R.id.cust_name)).getText().toString());
    }

    @Test
    public void searchFindsByNamePhoneOrTag() {
        CusSearchActivity search = Robolectric.buildActivity(CusSearchActivity.class).setup().visible().get();
        AppHost.settle(800);
        EditText box = search.findViewById(R.id.mEdittext);
        androidx.recyclerview.widget.RecyclerView results = search.findViewById(R.id.search_result_auto);

        type(box, "陈");
        assertEquals(List.of("陈刚", "陈刚"), rowTexts(results, "陈刚", "王丽"));

        type(box, "13900000011");
        assertEquals(List.of("王丽"), rowTexts(results, "陈刚", "王丽"));

        type(box, "养老");
        assertEquals(List.of("陈刚"), rowTexts(results, "陈刚", "王丽"));

        type(box, "赵");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_result_layout).getVisibility());
        assertTrue(((TextView) search.findViewById(R.id.tv_text_name)).getText().toString().contains("“赵”"));
    }

    @Test
    public void deleteFromTheDetailRemovesTheCustomer() {
        CustomerActivity detail = openDetail("c102");
        detail.findViewById(R.id.btn_vip).performClick();
        detail.morePopup.getContentView().findViewById(R.id.more_detele).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        clickText(confirm.getWindow().getDecorView(), "狠心删除");
        AppHost.settle(1000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertNull(SalesServer.store().find("customers", "custid", "c102"));
        assertNotNull(SalesServer.store().find("customers", "custid", "c103"));
    }

    @Test
    public void markImportantFromTheDetail() {
        CustomerActivity detail = openDetail("c102");
        detail.findViewById(R.id.btn_vip).performClick();
        detail.morePopup.getContentView().findViewById(R.id.more_vip_cus).performClick();
        AppHost.settle(1000);
        assertEquals("已标记为重要客户", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", Store.text(SalesServer.store().find("customers", "custid", "c102"), "vip"));
    }

    @Test
    public void writeAFollowUpWithText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.customer.FollowEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "c102").putExtra("custname", "陈刚");
        Activity edit = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.customer.FollowEditActivity.class, intent)
                .setup().get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("约好下周面谈养老规划");
        edit.findViewById(R.id.save).performClick();
        AppHost.settle(1500);
        assertTrue(edit.isFinishing());
        List<JsonObject> items = SalesServer.store().rows("followups", "custid", "c102");
        assertEquals(1, items.size());
        assertEquals("约好下周面谈养老规划", Store.text(items.get(0), "content"));
    }

    /** Types into the search box; the screen searches once the text stays 200 ms. */
    private static void type(EditText box, String text) {
        box.setText(text);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        AppHost.settle(1000);
    }

    private static CustomerActivity openDetail(String custId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerActivity.class)
                .putExtra("userid", USER).putExtra("custid", custId);
        CustomerActivity detail = Robolectric.buildActivity(CustomerActivity.class, intent).setup().visible().get();
        AppHost.settle(1200);
        return detail;
    }

    /** The wanted texts of every row of a RecyclerView's adapter, each row bound as on screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> rowTexts(androidx.recyclerview.widget.RecyclerView list, String... wanted) {
        List<String> out = new ArrayList<>();
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        if (list.getVisibility() != View.VISIBLE || adapter == null) {
            return out;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                    adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            collect(holder.itemView, List.of(wanted), out);
        }
        return out;
    }

    static void clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickText(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    /** The wanted texts of every row of a list, as the user sees them while scrolling it. */
    static List<String> listTexts(android.widget.ListView list, String... wanted) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null) {
                collect(row, List.of(wanted), out);
            }
        }
        return out;
    }

    /** The texts of the tree's TextViews that equal one of the given texts, in screen order. */
    static List<String> texts(View v, String... wanted) {
        List<String> out = new ArrayList<>();
        collect(v, List.of(wanted), out);
        return out;
    }

    private static void collect(View v, List<String> wanted, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && wanted.contains(((TextView) v).getText().toString())) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), wanted, out);
            }
        }
    }
}
