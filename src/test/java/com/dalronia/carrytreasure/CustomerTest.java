/*
 * Robolectric tests that drive the app's customer screens against an in-process SalesServer. Each
 * test taps views, lets the main looper run, then checks toasts, activity state and the rows in
 * the server's store. Screens are chained by reading the next started intent with shadowOf and
 * building the next activity from it. Results travel back through receiveResult, the way
 * onActivityResult would deliver them. The server is static and shared by the whole class, and
 * each test begins with a store reset and USER signed in. The helpers at the end walk view trees
 * to tap views or collect texts, and three ContentProviders serve a fixed photo album and address
 * book.
 */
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

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.customer.ContactsActivity;
import com.dalronia.carrytreasure.activity.customer.CusAddActivity;
import com.dalronia.carrytreasure.activity.customer.CustomerTagActivity;
import com.dalronia.carrytreasure.activity.customer.MergeCusActivity;
import com.dalronia.carrytreasure.activity.customer.PerCusInfoActivity;
import com.dalronia.carrytreasure.activity.customer.RemindActivity;
import com.dalronia.carrytreasure.activity.version7.GetCustomerActivity;
import com.dalronia.carrytreasure.fragment.customer.BirthdayFragment;
import com.dalronia.carrytreasure.fragment.customerrecords.PlanbookRecordFragment;
import com.dalronia.carrytreasure.fragment.customerrecords.PolicyRecordFragment;
import com.dalronia.carrytreasure.fragment.version7.GuestHomeFragment;
import com.dalronia.carrytreasure.activity.customer.CusSearchActivity;
import com.dalronia.carrytreasure.activity.customer.CustomerActivity;
import com.dalronia.carrytreasure.activity.customer.CustomerCareActivity;
import com.dalronia.carrytreasure.activity.customer.CustomerDataNewEditActivity;
import com.dalronia.saleshelper.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.dalronia.carrytreasure.activity.AudioRecorderActivity;
import com.dalronia.carrytreasure.activity.customer.AddressActivity;
import com.dalronia.carrytreasure.activity.customer.FollowEditActivity;
import com.dalronia.carrytreasure.chooseLocalImg.ChooseAblumPicActivity;
import android.provider.MediaStore;
import android.view.MotionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import saleshelper.server.SalesServer;
import saleshelper.server.Store;
import unnamed.ClickUtils;
import unnamed.ServerApi;

/** Customers (CRM): add, list, detail, edit, search, delete, follow-ups, merge, reminders. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
    /**
     * Sent as the "userid" extra to every screen built by hand, and expected back as the owner of
     * rows the app stores.
     */
    private static final String USER = "u1001";

    /**
     * The server is static, so it is started once for the class and stopped once after the last
     * test, not per test.
     */
    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    /**
     * Runs before every test. Several tests delete or rewrite seeded rows (c102, c103, policy
     * G202611010001, the svClasses entries) that other tests read unchanged, so each test depends
     * on this reset.
     */
    @Before
    public void signIn() {
        SalesServer.reset();
        AppHost.signedIn(USER);
        ClickUtils.recordClick();
    }

    @Test
    public void addCustomerByHandIsStoredAndListedByPinyin() {
        // setup() runs the menu through create, start and resume. The add tap is expected to start
        // the edit screen with create=true, and that captured intent is what builds the edit
        // screen next.
        ActivityController<CusAddActivity> mc = Robolectric.buildActivity(CusAddActivity.class).setup();
        CusAddActivity menu = mc.get();
        AppHost.tap(menu.findViewById(R.id.transmisssion_add_layout));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(CustomerDataNewEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("create", false));

        ActivityController<CustomerDataNewEditActivity> ec = Robolectric.buildActivity(CustomerDataNewEditActivity.class, next).setup();
        CustomerDataNewEditActivity edit = ec.get();
        ((EditText) edit.findViewById(R.id.tv_name)).setText("艾米");
        ((EditText) edit.findViewById(R.id.tv_remark)).setText("朋友介绍");
        AppHost.tap(edit.findViewById(R.id.customer_save));
        // Polls in up to 100 settle(100) steps until the save finishes the screen, so a slow round
        // trip does not fail early. The asserts after it still demand the finish and the toast.
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) {
            AppHost.settle(100);
        }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // The new row is looked up by name. It must exist and carry USER as owner and the remark
        // typed into tv_remark as "memo".
        JsonObject stored = SalesServer.store().find("customers", "custname", "艾米");
        assertNotNull(stored);
        assertEquals(USER, Store.text(stored, "userid"));
        assertEquals("朋友介绍", Store.text(stored, "memo"));

        ActivityController<CustomerCareActivity> cc = Robolectric.buildActivity(CustomerCareActivity.class).setup().visible();
        ListView list = cc.get().findViewById(R.id.smoothListView);
        List<String> names = new ArrayList<>();
        // Polls until the new name appears in the customer list, keeping the previous result while
        // the adapter is still null. listTexts builds every row from the adapter, so rows below
        // the fold count too.
        for (int i = 0; i < 100 && !names.contains("艾米"); i++) {
            AppHost.settle(100);
            names = list.getAdapter() == null ? names : listTexts(list, "艾米", "陈刚", "王丽");
        }
        // Pinyin order: the new name (ai) sorts before the two seeded customers that share one
        // name (chen, c102 and c103, hence the repeat), which sort before c101 (wang).
        assertEquals(List.of("艾米", "陈刚", "陈刚", "王丽"), names);
        // Destroyed in reverse order of creation, so each activity is torn down before the one
        // that started it.
        cc.pause().stop().destroy();
        ec.pause().stop().destroy();
        mc.pause().stop().destroy();
    }

    @Test
    public void emptyNameIsRefused() {
        // Built directly, skipping the menu, with an empty custid and empty data plus create=true,
        // the extras an add from scratch carries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDataNewEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "").putExtra("data", "").putExtra("create", true);
        CustomerDataNewEditActivity edit = Robolectric.buildActivity(CustomerDataNewEditActivity.class, intent).setup().get();
        // The row count is taken before the tap, so the final assert proves the refused save
        // stored nothing.
        int before = SalesServer.store().rows("customers").size();
        AppHost.tap(edit.findViewById(R.id.customer_save));
        AppHost.settle(500);
        assertEquals("请填写客户姓名", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the screen open for the user to fill in the name.
        assertFalse(edit.isFinishing());
        assertEquals(before, SalesServer.store().rows("customers").size());
    }

    @Test
    public void detailShowsTheCustomerAndEditPersists() {
        CustomerActivity detail = openDetail("c101");
        assertEquals("王丽", ((TextView) detail.findViewById(R.id.cust_name)).getText().toString());
        // userData is the detail's kept reply. The edit screen below receives it as its "data"
        // extra to prefill the form.
        assertNotNull(detail.userData);

        // The detail's data tab hands its CST-02-1 reply to the edit screen.
        Intent intent = new Intent(detail, CustomerDataNewEditActivity.class).putExtra("userid", USER)
                .putExtra("custid", "c101").putExtra("data", detail.userData).putExtra("custname", "王丽");
        CustomerDataNewEditActivity edit = Robolectric.buildActivity(CustomerDataNewEditActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.tv_name);
        assertEquals("王丽", name.getText().toString());
        // The birthday is shown with a month that is not zero-padded, as kept in the seed.
        assertEquals("1988-3-12", ((TextView) edit.findViewById(R.id.tv_birthday)).getText().toString());
        name.setText("王丽华");
        AppHost.tap(edit.findViewById(R.id.customer_save));
        AppHost.settle(1500);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = SalesServer.store().find("customers", "custid", "c101");
        assertEquals("王丽华", Store.text(stored, "custname"));
        // Changing only the name must keep the customer's existing tag list in the saved row; the
        // first tag is checked.
        assertEquals("教育金", stored.getAsJsonArray("taglist").get(0).getAsJsonObject().get("tag").getAsString());

        // A fresh detail reads the customer from the server again, so the new name proves the save
        // reached the store.
        assertEquals("王丽华", ((TextView) openDetail("c101").findViewById(R.id.cust_name)).getText().toString());
    }

    @Test
    public void searchFindsByNamePhoneOrTag() {
        CusSearchActivity search = Robolectric.buildActivity(CusSearchActivity.class).setup().visible().get();
        AppHost.settle(800);
        EditText box = search.findViewById(R.id.mEdittext);
        androidx.recyclerview.widget.RecyclerView results = search.findViewById(R.id.search_result_auto);

        // A one-character name query matches both customers that share the name, so that name is
        // listed twice.
        type(box, "陈");
        assertEquals(List.of("陈刚", "陈刚"), rowTexts(results, "陈刚", "王丽"));

        // A full mobile number matches only the customer holding it, c101 here; c102 and c103 hold
        // the numbers ending 12 and 13.
        type(box, "13900000011");
        assertEquals(List.of("王丽"), rowTexts(results, "陈刚", "王丽"));

        // A tag query matches by tag: only c102 carries this tag (see the tag tests), so only one
        // of the same-name pair is listed.
        type(box, "养老");
        assertEquals(List.of("陈刚"), rowTexts(results, "陈刚", "王丽"));

        // With no match, the no-result layout becomes visible and its message quotes the query in
        // full-width quotes.
        type(box, "赵");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_result_layout).getVisibility());
        assertTrue(((TextView) search.findViewById(R.id.tv_text_name)).getText().toString().contains("“赵”"));
    }

    @Test
    public void deleteFromTheDetailRemovesTheCustomer() {
        CustomerActivity detail = openDetail("c102");
        // btn_vip opens morePopup. Its delete item then opens a confirmation dialog whose button
        // is found by its text.
        AppHost.tap(detail.findViewById(R.id.btn_vip));
        AppHost.tap(detail.morePopup.getContentView().findViewById(R.id.more_detele));
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        clickText(confirm.getWindow().getDecorView(), "狠心删除");
        AppHost.settle(1000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A successful delete closes the detail screen.
        assertTrue(detail.isFinishing());
        assertNull(SalesServer.store().find("customers", "custid", "c102"));
        // c103 shares c102's name. Its survival shows the delete removed one row by id, not every
        // row with that name.
        assertNotNull(SalesServer.store().find("customers", "custid", "c103"));
    }

    @Test
    public void markImportantFromTheDetail() {
        CustomerActivity detail = openDetail("c102");
        AppHost.tap(detail.findViewById(R.id.btn_vip));
        AppHost.tap(detail.morePopup.getContentView().findViewById(R.id.more_vip_cus));
        AppHost.settle(1000);
        assertEquals("已标记为重要客户", ShadowToast.getTextOfLatestToast());
        // The important flag is kept on the customer row as "Y", the same value the gift-policy
        // test reads back as "isvip".
        assertEquals("Y", Store.text(SalesServer.store().find("customers", "custid", "c102"), "vip"));
    }

    @Test
    public void writeAFollowUpWithText() {
        // The screen is opened with a linked customer (custid and custname), so saving needs only
        // the text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalronia.carrytreasure.activity.customer.FollowEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "c102").putExtra("custname", "陈刚");
        Activity edit = Robolectric.buildActivity(com.dalronia.carrytreasure.activity.customer.FollowEditActivity.class, intent)
                .setup().get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("约好下周面谈养老规划");
        AppHost.tap(edit.findViewById(R.id.save));
        AppHost.settle(1500);
        assertTrue(edit.isFinishing());
        // Exactly one row afterwards, so c102 has no seeded follow-ups and the save stored the
        // note once.
        List<JsonObject> items = SalesServer.store().rows("followups", "custid", "c102");
        assertEquals(1, items.size());
        assertEquals("约好下周面谈养老规划", Store.text(items.get(0), "content"));
    }

    @Test
    public void mergeTheTwoSameNameCustomersIntoOne() {
        MergeCusActivity groups = Robolectric.buildActivity(MergeCusActivity.class).setup().visible().get();
        AppHost.settle(1200);
        RecyclerView list = groups.findViewById(R.id.recyclerview);
        // Exactly one group: the two customers that share a name (c102, c103). c101's name is
        // unique.
        assertEquals(1, list.getAdapter().getItemCount());
        View group = list.getChildAt(0);
        // texts walks the group row in screen order: each customer's name followed by its mobile.
        assertEquals(List.of("陈刚", "13900000012", "陈刚", "13900000013"),
                texts(group, "陈刚", "13900000012", "13900000013"));
        AppHost.tap(group.findViewById(R.id.merge_tv));
        Intent next = shadowOf(groups).getNextStartedActivity();
        assertEquals(PerCusInfoActivity.class.getName(), next.getComponent().getClassName());

        PerCusInfoActivity merge = Robolectric.buildActivity(PerCusInfoActivity.class, next).setup().visible().get();
        AppHost.settle(1200);
        GridView phones = merge.findViewById(R.id.gridview);
        // Both customers' mobiles are offered. Index 0 is selected already, so tapping row 1 keeps
        // both.
        assertEquals(2, phones.getAdapter().getCount());
        tapRow(phones, 1); // keep the second phone too (the first is preselected)
        AppHost.tap(merge.findViewById(R.id.btn_merge_tv));
        // The merge button asks for confirmation, and the dialog's button is clicked by its text.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "合并");
        AppHost.settle(1500);
        assertTrue(merge.isFinishing());
        // Both screens finish: the merge screen, and the group list because its only group is
        // gone.
        assertTrue("the group list closes once its last group is merged", groups.isFinishing());

        // One row with the name remains, and neither old id survives, so the merged customer is
        // stored under a new id.
        List<JsonObject> chen = SalesServer.store().rows("customers", "custname", "陈刚");
        assertEquals(1, chen.size());
        assertNull(SalesServer.store().find("customers", "custid", "c102"));
        assertNull(SalesServer.store().find("customers", "custid", "c103"));
        assertEquals("1979-11-2", Store.text(chen.get(0), "birthday"));
        assertEquals("展会认识", Store.text(chen.get(0), "memo")); // the one memo, preselected
        // Both kept mobiles end up in the merged row's mobilelist, in the order of the grid.
        assertEquals("[{\"mobile\":\"13900000012\"},{\"mobile\":\"13900000013\"}]",
                chen.get(0).get("mobilelist").toString());
    }

    @Test
    public void tagsPickedAndTypedAreSavedWithTheCustomer() {
        // The common tags come with the dictionary the splash caches at start.
        ServerApi.updateCommonData(RuntimeEnvironment.getApplication());
        // Lets the common-data request finish and be cached before any screen reads the common
        // tags.
        AppHost.settle(1000);

        CustomerActivity detail = openDetail("c102");
        Intent intent = new Intent(detail, CustomerDataNewEditActivity.class).putExtra("userid", USER)
                .putExtra("custid", "c102").putExtra("data", detail.userData).putExtra("custname", "陈刚");
        CustomerDataNewEditActivity edit = Robolectric.buildActivity(CustomerDataNewEditActivity.class, intent).setup().visible().get();
        // Tapping the tag area starts CustomerTagActivity, and that intent builds the tag screen
        // so it gets the customer's current tags.
        AppHost.tap(edit.findViewById(R.id.tagArea));
        Intent toTags = shadowOf(edit).getNextStartedActivity();
        assertEquals(CustomerTagActivity.class.getName(), toTags.getComponent().getClassName());

        CustomerTagActivity tags = Robolectric.buildActivity(CustomerTagActivity.class, toTags).setup().visible().get();
        // userAdapter holds the customer's tags (c102 has one); otherAdapter holds the common tags
        // still available to pick.
        assertEquals(List.of("养老"), tagNames(tags.userAdapter.getChannelList()));
        int rich = tagNames(tags.otherAdapter.getChannelList()).indexOf("高净值");
        // Tapping a common tag moves it into the customer's list, after the existing tag.
        tapRow(tags.otherGridView, rich);
        EditText typed = tags.findViewById(R.id.mainprod_edit);
        // Three typed tags cover the three add rules: one the customer has is refused, one in the
        // common list is refused with a hint to tap it above, and a new one is appended.
        typed.setText("养老");
        AppHost.tap(tags.findViewById(R.id.mainprod_add));
        assertEquals("该标签已经添加过了", ShadowToast.getTextOfLatestToast());
        typed.setText("教育金");
        AppHost.tap(tags.findViewById(R.id.mainprod_add));
        assertEquals("该标签可在上方列表点击添加", ShadowToast.getTextOfLatestToast());
        typed.setText("退休规划");
        AppHost.tap(tags.findViewById(R.id.mainprod_add));
        // Order follows the adding order: existing tag, tapped common tag, typed tag.
        assertEquals(List.of("养老", "高净值", "退休规划"), tagNames(tags.userAdapter.getChannelList()));
        AppHost.tap(tags.findViewById(R.id.mainprod_save));
        assertTrue(tags.isFinishing());

        // Hands the tag screen's result intent to the edit screen under the same request intent,
        // as onActivityResult would receive it.
        shadowOf(edit).receiveResult(toTags, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        AppHost.tap(edit.findViewById(R.id.customer_save));
        AppHost.settle(1500);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the tags as a JSON array of {"tag": ...} objects in the same order.
        assertEquals("[{\"tag\":\"养老\"},{\"tag\":\"高净值\"},{\"tag\":\"退休规划\"}]",
                SalesServer.store().find("customers", "custid", "c102").get("taglist").toString());
    }

    @Test
    public void theCustomersTagsStayWhenNoCommonTagsAreCached() {
        // Overwrites the cached common data, so the tag screen has no common tags to list while
        // the customer's own tag must still appear and be returned.
        unnamed.KvStore.instance.get("Commonality").encode("Common", "");
        CustomerActivity detail = openDetail("c102");
        Intent intent = new Intent(detail, CustomerDataNewEditActivity.class).putExtra("userid", USER)
                .putExtra("custid", "c102").putExtra("data", detail.userData).putExtra("custname", "陈刚");
        CustomerDataNewEditActivity edit = Robolectric.buildActivity(CustomerDataNewEditActivity.class, intent).setup().visible().get();
        AppHost.tap(edit.findViewById(R.id.tagArea));
        Intent toTags = shadowOf(edit).getNextStartedActivity();
        CustomerTagActivity tags = Robolectric.buildActivity(CustomerTagActivity.class, toTags).setup().visible().get();
        assertEquals(List.of("养老"), tagNames(tags.userAdapter.getChannelList()));
        AppHost.tap(tags.findViewById(R.id.mainprod_save));
        // The tag screen returns the list in the "taglist" extra as a serializable list of Taglist
        // beans.
        List<?> saved = (List<?>) shadowOf(tags).getResultIntent().getSerializableExtra("taglist");
        assertEquals(1, saved.size());
        assertEquals("养老", ((com.dalronia.carrytreasure.bean.Customer_data_param.Taglist) saved.get(0)).tag);
    }

    @Test
    public void importFromTheDeviceContactsSkipsKnownAndInvalidOnes() {
        // DeviceContacts answers for the contacts authority, and the read permission is granted so
        // the screen can query it.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().visible().get();
        AppHost.settle(1500);
        ListView list = contacts.findViewById(R.id.sortlist);
        // by pinyin; 陈刚 shares a phone with a customer, the others lack a name or a mobile
        assertEquals(List.of("孙悦", "赵敏"), listTexts(list, "孙悦", "赵敏", "陈刚", "周杰", "李雷", "Tom&Jerry"));

        // Importing with nothing selected is refused with a toast and leaves the screen open.
        AppHost.tap(contacts.findViewById(R.id.leading_layout));
        assertEquals("请选择要添加的客户", ShadowToast.getTextOfLatestToast());
        // check_buttom selects every offered contact, so the count label reads the number of
        // offered rows, 2.
        AppHost.tap(contacts.findViewById(R.id.check_buttom));
        AppHost.settle(300);
        assertEquals("2", ((TextView) contacts.findViewById(R.id.leading_count)).getText().toString());
        AppHost.tap(contacts.findViewById(R.id.leading_layout));
        AppHost.settle(1500);
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        assertTrue(contacts.isFinishing());
        // The phone "+86 138 0000 0021" is stored as "13800000021": the country prefix and spaces
        // are dropped before saving.
        assertEquals("[{\"mobile\":\"13800000021\"}]",
                SalesServer.store().find("customers", "custname", "赵敏").get("mobilelist").toString());
        assertNotNull(SalesServer.store().find("customers", "custname", "孙悦"));
        // The contact whose number matches c102 was not imported, so the name still has only its
        // two seeded rows.
        assertEquals(2, SalesServer.store().rows("customers", "custname", "陈刚").size());
    }

    @Test
    public void birthdaysComingSoonAreReminded() {
        // 陈刚 (c103) turns a year older in 3 days; the others' birthdays are months away.
        Calendar soon = bornDaysAhead("c103", 3);
        // c101 and c102 are moved 100 and 200 days ahead, so only c103 falls in the reminder
        // window.
        bornDaysAhead("c101", 100);
        bornDaysAhead("c102", 200);

        Activity home = Robolectric.buildActivity(CustomerCareActivity.class).setup().visible().get();
        AppHost.settle(1500);
        // The tile is found by its label. Its first child holds the count, which must be 1, and
        // tapping the tile opens RemindActivity.
        TextView label = findText(home.getWindow().getDecorView(), "生日提醒");
        ViewGroup tile = (ViewGroup) label.getParent();
        assertEquals("1", ((TextView) tile.getChildAt(0)).getText().toString());
        AppHost.tap(tile);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RemindActivity.class.getName(), next.getComponent().getClassName());

        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, next).setup().visible().get();
        BirthdayFragment birthdays = null;
        // Keeps the last BirthdayFragment among the fragments, or null if there is none, which
        // would fail on the row read below.
        for (Fragment f : remind.getSupportFragmentManager().getFragments()) {
            birthdays = f instanceof BirthdayFragment ? (BirthdayFragment) f : birthdays;
        }
        // The reminder shows the date zero-padded (yyyy-MM-dd), while bornDaysAhead stores it
        // unpadded. Locale.ROOT keeps the digits ASCII on any host.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(soon.getTime());
        // Only c103's row is listed, with the days count and date, for example "3天后（2025-02-02）"
        // when today is 2025-01-30.
        assertEquals(List.of("陈刚", "3天后（" + date + "）"),
                rowTexts(birthdays.xRecyclerView, "陈刚", "王丽", "3天后（" + date + "）"));
    }

    @Test
    public void policiesEndingSoonAreReminded() {
        JsonObject end = new JsonObject();
        // LocalDate.toString gives ISO yyyy-MM-dd. The seeded policy is made to end in five days
        // so it falls in the reminder window.
        end.addProperty("enddate", java.time.LocalDate.now().plusDays(5).toString());
        SalesServer.store().update("policies", "billno", "G202611010001", end);

        Activity home = Robolectric.buildActivity(CustomerCareActivity.class).setup().visible().get();
        AppHost.settle(1500);
        ViewGroup tile = (ViewGroup) findText(home.getWindow().getDecorView(), "保单提醒").getParent();
        assertEquals("1", ((TextView) tile.getChildAt(0)).getText().toString());
        AppHost.tap(tile);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The policy tile starts RemindActivity with type "policy", which selects the policy
        // fragment used below.
        assertEquals("policy", next.getStringExtra("type"));

        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, next).setup().visible().get();
        com.dalronia.carrytreasure.fragment.customer.PolicyFragment policies = null;
        for (Fragment f : remind.getSupportFragmentManager().getFragments()) {
            policies = f instanceof com.dalronia.carrytreasure.fragment.customer.PolicyFragment
                    ? (com.dalronia.carrytreasure.fragment.customer.PolicyFragment) f : policies;
        }
        // One row: the policy's holder, c101, with the policy name and the ending notice. c102's
        // name must not appear.
        assertEquals(List.of("王丽", "出行意外险（赠险）即将到期"),
                rowTexts(policies.recyclerView, "王丽", "陈刚", "出行意外险（赠险）即将到期"));
    }

    @Test
    public void planBookAndPolicyTabsOfACustomer() {
        // 王丽's plan book (seed: made from a product, as PLNS-01 saves it).
        CustomerActivity detail = openDetail("c101");
        // The detail builds its plan-book and policy tabs at start, so their recycler views can be
        // read right after openDetail.
        PlanbookRecordFragment plans = (PlanbookRecordFragment) detail.planbookRecordFragment;
        assertEquals(List.of("安心一生重疾险", "女 38岁 年交保费3650.00元", "2026-12-01"),
                rowTexts(plans.recyclerView, "安心一生重疾险", "女 38岁 年交保费3650.00元", "2026-12-01"));
        PolicyRecordFragment policies = (PolicyRecordFragment) detail.policyRecordFragment;
        assertEquals(List.of("G202611010001", "出行意外险（赠险）", "P880001"),
                rowTexts(policies.recyclerView, "G202611010001", "出行意外险（赠险）", "P880001"));

        // Deleting the plan book from its row.
        AppHost.tap(plans.recyclerView.getChildAt(0).findViewById(R.id.btn_delete));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppHost.settle(1000);
        // After deleting the only plan book, the adapter is empty, the empty layout shows and
        // plan9001 is gone from the store.
        assertEquals(0, plans.adapter.getItemCount());
        assertEquals(View.VISIBLE, plans.emptyLayout.getVisibility());
        assertNull(SalesServer.store().find("plans", "planid", "plan9001"));

        CustomerActivity other = openDetail("c102");
        // c102 has no plan books and no policies, so both tabs show their empty layouts.
        assertEquals(View.VISIBLE, ((PlanbookRecordFragment) other.planbookRecordFragment).emptyLayout.getVisibility());
        assertEquals(View.VISIBLE, ((PolicyRecordFragment) other.policyRecordFragment).emptyLayout.getVisibility());
    }

    @Test
    public void leadAcquisitionListsTheClassVideosNewestOrMostLiked() {
        GetCustomerActivity leads = Robolectric.buildActivity(GetCustomerActivity.class).setup().visible().get();
        AppHost.settle(1500);
        View screen = leads.getWindow().getDecorView();
        assertNotNull(findText(screen, "获客短视频"));
        assertNotNull(findText(screen, "节日祝福"));
        // classVideos finds the page of class gk01 among the child fragments. Its list starts
        // newest first.
        RecyclerView videos = classVideos(leads, "gk01").getView().findViewById(R.id.xrecycleview);
        assertEquals(List.of("张晓明", "李雪"), rowTexts(videos, "张晓明", "李雪"));

        // Idles past the app's double-tap guard, as tapNow does, before tapping the hot-sort tab.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        AppHost.tap(leads.findViewById(R.id.tv_hot));
        AppHost.settle(1000);
        // Sorting by likes reverses the two seeded videos.
        assertEquals(List.of("李雪", "张晓明"), rowTexts(videos, "张晓明", "李雪"));

        // with no classes of videos published, 最热 is still picked
        SalesServer.store().delete("svClasses", "classid", "gk01");
        SalesServer.store().delete("svClasses", "classid", "gk02");
        GetCustomerActivity empty = Robolectric.buildActivity(GetCustomerActivity.class).setup().visible().get();
        AppHost.settle(1500);
        assertNull(findText(empty.getWindow().getDecorView(), "获客短视频"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        TextView hot = empty.findViewById(R.id.tv_hot);
        AppHost.tap(hot);
        // The hot tab is still selected when there are no classes: its text colour becomes #ff5b28
        // after the tap.
        assertEquals(android.graphics.Color.parseColor("#ff5b28"), hot.getCurrentTextColor());
    }

    @Test
    public void aFollowUpTakesAtMostFourPicturesAndARecordedVoiceNote() throws Exception {
        // Gallery answers for the media authority with five JPEG files, the album's source.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The user allows the microphone and, in the system settings, access to all files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // An external storage directory and the all-files app op are set up so the app's storage
        // checks pass on the host.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        shadowOf((android.app.AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                        RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "c101").putExtra("custname", "王丽");
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, intent).setup().visible();
        FollowEditActivity edit = c.get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("送去教育金计划书");

        // Pictures from the album: five picked, the note keeps four and refuses a fifth.
        tapNow(edit, R.id.iv_pic);
        AppHost.tap(edit.uploadPopup.getContentView().findViewById(R.id.dialog_mycard_pickPhoto));
        Intent toAlbum = shadowOf(edit).getNextStartedActivity();
        assertEquals(ChooseAblumPicActivity.class.getName(), toAlbum.getComponent().getClassName());
        ActivityController<ChooseAblumPicActivity> ac = Robolectric.buildActivity(ChooseAblumPicActivity.class, toAlbum).setup().visible();
        ChooseAblumPicActivity album = ac.get();
        GridView grid = album.findViewById(R.id.pic_grid);
        // Polls up to 50 settle(100) steps until the album has loaded all five photos.
        for (int i = 0; i < 50 && grid.getAdapter().getCount() < 5; i++) {
            AppHost.settle(100);
        }
        for (int i = 0; i < 5; i++) {
            tapRow(grid, i);
        }
        AppHost.tap(album.findViewById(R.id.choose_done));
        shadowOf(edit).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        ac.pause().stop().destroy();
        // Five photos were returned but the note keeps four, and a further tap on the picture
        // button is refused with a toast.
        assertEquals(4, edit.picAdapter.getPics().size());
        tapNow(edit, R.id.iv_pic);
        assertEquals("最多可上传4张图片", ShadowToast.getTextOfLatestToast());

        // A voice note: held down on the recorder for two seconds, then let go.
        tapNow(edit, R.id.iv_voice);
        Intent toRecorder = shadowOf(edit).getNextStartedActivity();
        assertEquals(AudioRecorderActivity.class.getName(), toRecorder.getComponent().getClassName());
        ActivityController<AudioRecorderActivity> rc = Robolectric.buildActivity(AudioRecorderActivity.class, toRecorder).setup();
        AudioRecorderActivity recorder = rc.get();
        // The button pulses while held; frames then follow the test's clock only, so the looper can go idle.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        View button = recorder.findViewById(R.id.chat_record);
        // ACTION_DOWN at (50, 50) with downTime and eventTime 0 starts recording.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // 3000 bytes from Random(7) are written to the recorder's output path, so the later save
        // has a non-empty audio file to upload.
        byte[] voice = new byte[3000]; // what the microphone recorded (the host has none)
        new Random(7).nextBytes(voice);
        Files.write(new File(recorder.audioFilePath).toPath(), voice);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // The recorder counts the seconds on its own thread; the clock moves on too, so the paused
        // frames come and the pulse's layout pass lets the count through.
        for (int i = 0; i < 120 && recorder.recordSeconds > 58; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // On failure the message shows the length and notice texts, to tell whether recording ever
        // started.
        assertTrue("recording: " + ((TextView) recorder.findViewById(R.id.chat_tv_sound_length)).getText()
                + " " + ((TextView) recorder.findViewById(R.id.chat_tv_sound_notice)).getText(), recorder.recordSeconds <= 58);
        // ACTION_UP with eventTime 2000 ends a two-second press, and the recorder is then expected
        // to finish.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 50, 50, 0));
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertTrue(recorder.isFinishing());
        // Stops the recorder's counting thread before the activity is destroyed.
        recorder.executor.shutdownNow();
        rc.pause().stop().destroy();
        AppHost.settle(200);
        // The finished recorder leaves one voice note for the edit screen, which is read after a
        // short settle.
        assertEquals(1, edit.audioAdapter.getAudios().size());

        // Frames follow the looper again (a paused frame would hold back every posted reply).
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // Saved: the note, then its pictures and its voice note, each kept by the storage service.
        tapNow(edit, R.id.save);
        for (int i = 0; i < 150 && !edit.isFinishing(); i++) {
            AppHost.settle(100);
        }
        assertTrue(edit.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The follow-up is found by its text, since c101 already has seeded follow-ups.
        JsonObject kept = SalesServer.store().rows("followups", "custid", "c101").stream()
                .filter(f -> "送去教育金计划书".equals(Store.text(f, "content"))).findFirst().get();
        JsonArray pics = kept.getAsJsonArray("piclist");
        assertEquals(4, pics.size());
        assertEquals(1, kept.getAsJsonArray("audiolist").size());
        // Each kept picture URL is fetched over HTTP and must answer 200 with image/jpeg, proving
        // the upload reached the storage service.
        for (JsonElement pic : pics) {
            java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(
                    Store.text(pic.getAsJsonObject(), "picurl")).openConnection();
            assertEquals(200, served.getResponseCode());
            assertEquals("image/jpeg", served.getContentType());
            served.disconnect();
        }
        c.pause().stop().destroy();
    }

    @Test
    public void customerPicturesFromTheAlbumAreUploadedAndKept() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        CustomerActivity detail = openDetail("c101");
        Intent intent = new Intent(detail, CustomerDataNewEditActivity.class).putExtra("userid", USER)
                .putExtra("custid", "c101").putExtra("data", detail.userData).putExtra("custname", "王丽");
        ActivityController<CustomerDataNewEditActivity> c = Robolectric.buildActivity(CustomerDataNewEditActivity.class, intent).setup().visible();
        CustomerDataNewEditActivity edit = c.get();
        GridView pictures = edit.findViewById(R.id.customerPic);
        // The first grid cell is the add tile. Its dialog offers the album option, clicked by its
        // text.
        AppHost.tap(pictures.getChildAt(0)); // the add tile
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent toAlbum = shadowOf(edit).getNextStartedActivity();
        ActivityController<ChooseAblumPicActivity> ac = Robolectric.buildActivity(ChooseAblumPicActivity.class, toAlbum).setup().visible();
        GridView grid = ac.get().findViewById(R.id.pic_grid);
        for (int i = 0; i < 50 && grid.getAdapter().getCount() < 5; i++) {
            AppHost.settle(100);
        }
        // Two of the five album photos are picked, and spicurllist then holds both.
        tapRow(grid, 0);
        tapRow(grid, 1);
        AppHost.tap(ac.get().findViewById(R.id.choose_done));
        shadowOf(edit).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(ac.get()).getResultIntent());
        ac.pause().stop().destroy();
        assertEquals(2, edit.spicurllist.size());

        AppHost.tap(edit.findViewById(R.id.customer_save));
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) {
            AppHost.settle(100);
        }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The saved row keeps both pictures in spicurllist, and each URL is fetched to check it is
        // served as a JPEG.
        JsonArray kept = SalesServer.store().find("customers", "custid", "c101").getAsJsonArray("spicurllist");
        assertEquals(2, kept.size());
        for (JsonElement pic : kept) {
            java.net.HttpURLConnection served = (java.net.HttpURLConnection) new java.net.URL(
                    Store.text(pic.getAsJsonObject(), "picurl")).openConnection();
            assertEquals(200, served.getResponseCode());
            assertEquals("image/jpeg", served.getContentType());
            served.disconnect();
        }
        c.pause().stop().destroy();
    }

    @Test
    public void pickTheCustomerOfAFollowUpFromTheList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowEditActivity.class).putExtra("userid", USER);
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, intent).setup();
        FollowEditActivity edit = c.get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("电话回访");
        // Without a linked customer the save is refused with a toast before anything is sent.
        tapNow(edit, R.id.save);
        assertEquals("您还没有关联客户", ShadowToast.getTextOfLatestToast());

        // btn_relate starts ChooseCustActivity, built from that intent to pick the customer.
        tapNow(edit, R.id.btn_relate);
        Intent toPick = shadowOf(edit).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.customer.ChooseCustActivity.class.getName(),
                toPick.getComponent().getClassName());
        ActivityController<com.dalronia.carrytreasure.activity.customer.ChooseCustActivity> pc =
                Robolectric.buildActivity(com.dalronia.carrytreasure.activity.customer.ChooseCustActivity.class, toPick).setup().visible();
        AppHost.settle(1200);
        RecyclerView list = pc.get().findViewById(R.id.recycler);
        // each customer once, by pinyin
        assertEquals(List.of("陈刚", "陈刚", "王丽"), rowTexts(list, "陈刚", "王丽"));
        // Position 2 is the last row by pinyin, c101. Tapping its item_swipe_layout picks it and
        // finishes the chooser.
        AppHost.tap(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_swipe_layout));
        assertTrue(pc.get().isFinishing());
        shadowOf(edit).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pc.get()).getResultIntent());
        pc.pause().stop().destroy();
        // The chosen name fills tv_name. Saving then stores the note under c101's id, read back as
        // the newest c101 row.
        assertEquals("王丽", ((TextView) edit.findViewById(R.id.tv_name)).getText().toString());

        tapNow(edit, R.id.save);
        AppHost.settle(1500);
        assertTrue(edit.isFinishing());
        c.pause().stop().destroy();
        List<JsonObject> notes = SalesServer.store().rows("followups", "custid", "c101");
        assertEquals("电话回访", Store.text(notes.get(notes.size() - 1), "content"));
    }

    @Test
    public void aRefusedFollowUpSaveLeavesTheScreenUsable() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "c103").putExtra("custname", "陈刚");
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, intent).setup();
        FollowEditActivity edit = c.get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("电话回访");
        // the customer was deleted on another device meanwhile: the server refuses the note
        SalesServer.store().delete("customers", "custid", "c103");
        tapNow(edit, R.id.save);
        AppHost.settle(1500);
        assertEquals("您还没有关联客户", ShadowToast.getTextOfLatestToast());
        // The saving overlay is hidden again, so the screen is left usable after the refusal.
        assertEquals(View.GONE, edit.findViewById(R.id.saving_view).getVisibility());
        c.pause().stop().destroy();
    }

    @Test
    public void customerTabsListAllOrOnlyTheImportantOnes() {
        // opened from a customer's 客户资料 → 送赠险给其他客户
        CustomerActivity detail = openDetail("c102");
        // The data tab is selected by its label, then its grandparent ScrollView is scrolled far
        // down so the gift-policy button lies on screen before the tap.
        AppHost.tap(findText(detail.getWindow().getDecorView(), "客户资料"));
        AppHost.settle(800);
        View data = detail.customerRecordFragment.getView();
        ((android.widget.ScrollView) data.findViewById(R.id.presentinse).getParent().getParent()).scrollTo(0, 10000);
        AppHost.tap(data.findViewById(R.id.presentinse));
        ActivityController<com.dalronia.carrytreasure.activity.customer.TabCusActivity> c = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.customer.TabCusActivity.class, shadowOf(detail).getNextStartedActivity()).setup().visible();
        AppHost.settle(1200);
        com.dalronia.carrytreasure.activity.customer.TabCusActivity tabs = c.get();
        RecyclerView all = tabs.allFragment.getView().findViewById(R.id.recycler_view);
        // everyone but the customer the screen was opened for, each once
        assertEquals(List.of("陈刚", "王丽"), rowTexts(all, "陈刚", "王丽"));

        tapNow(tabs, R.id.btn_major_custom);
        AppHost.settle(1200);
        RecyclerView major = tabs.majorFragment.getView().findViewById(R.id.recycler_view);
        // The important tab lists only c101, the seeded important customer.
        assertEquals(List.of("王丽"), rowTexts(major, "陈刚", "王丽"));
        // turned: the restored tabs are used again, none is added twice
        c.recreate();
        AppHost.settle(1200);
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.framelayout).count());
        c.pause().stop().destroy();
    }

    @Test
    public void aVoiceNoteOfAFollowUpPlaysOnItsCustomersFollowUpTab() {
        CustomerActivity detail = openDetail("c101");
        AppHost.tap(findText(detail.getWindow().getDecorView(), "跟踪记录"));
        AppHost.settle(800);
        // voiceNotes returns the first voice-note list that has rows, ignoring empty ones
        // elsewhere in the follow-up tab.
        ListView notes = voiceNotes(detail.followRecordFragment.getView());
        assertEquals(1, notes.getAdapter().getCount());
        tapRow(notes, 0);
        // Tapping the row starts playback, shown by the row's AnimationDrawable background
        // running.
        android.graphics.drawable.Drawable anim = notes.getChildAt(0).findViewById(R.id.recorder_anim).getBackground();
        assertTrue(anim instanceof android.graphics.drawable.AnimationDrawable
                && ((android.graphics.drawable.AnimationDrawable) anim).isRunning());
    }

    @Test
    public void editingAFollowUpKeepsItsTimeAndVoiceNoteAndDeletesItsPictureAndVoiceOnTheServer() {
        // The intent comes from tapping 编辑 on c101's seeded follow-up f102, so the edit screen
        // opens with its stored data.
        Intent toEdit = editOfSeededFollowUp();
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, toEdit).setup().visible();
        FollowEditActivity edit = c.get();
        // The seeded time is shown as is, not replaced by the current time, and the voice note is
        // listed.
        assertEquals("2026-11-22 15:05", ((TextView) edit.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(1, edit.audioAdapter.getAudios().size());
        tapNow(edit, R.id.save);
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) {
            AppHost.settle(100);
        }
        assertTrue(edit.isFinishing());
        JsonObject kept = SalesServer.store().find("followups", "itemid", "f102");
        // Saving unchanged must keep createtime and the one voice note and picture on the server.
        assertEquals("2026-11-22 15:05", Store.text(kept, "createtime"));
        assertEquals(1, kept.getAsJsonArray("audiolist").size());
        assertEquals(1, kept.getAsJsonArray("piclist").size());
        c.pause().stop().destroy();

        // Opened again: its voice note and its picture are deleted on the server.
        edit = Robolectric.buildActivity(FollowEditActivity.class, toEdit).setup().visible().get();
        ListView voice = edit.findViewById(R.id.voiceNotesListView);
        // Deleting the voice note acts on the server at once with a toast; the picture asks for
        // confirmation first.
        AppHost.tap(voice.getChildAt(0).findViewById(R.id.recorder_delete));
        AppHost.settle(800);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        GridView pictures = edit.findViewById(R.id.gridview);
        AppHost.tap(pictures.getChildAt(0).findViewById(R.id.icon_delete));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        AppHost.settle(800);
        kept = SalesServer.store().find("followups", "itemid", "f102");
        assertEquals(0, kept.getAsJsonArray("audiolist").size());
        // Both lists are empty on the server without any further save tap.
        assertEquals(0, kept.getAsJsonArray("piclist").size());
    }

    /** The edit screen's start that the 编辑 of c101's follow-up f102 (its 跟踪记录 tab) asks for. */
    private Intent editOfSeededFollowUp() {
        CustomerActivity detail = openDetail("c101");
        AppHost.tap(findText(detail.getWindow().getDecorView(), "跟踪记录"));
        AppHost.settle(800);
        // Climbs from the follow-up's text to its enclosing contentlayout row, where its edit
        // button is.
        View record = findText(detail.followRecordFragment.getView(), "面谈后发来语音和照片");
        while (record.getId() != R.id.contentlayout) {
            record = (View) record.getParent();
        }
        AppHost.tap(record.findViewById(R.id.btn_edit));
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void aFollowUpsPlaceIsTypedAndSavedWithATap() {
        Intent toEdit = editOfSeededFollowUp();
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, toEdit).setup().visible();
        FollowEditActivity edit = c.get();
        tapNow(edit, R.id.btn_relate_address);
        // getNextStartedActivityForResult keeps the request with the intent, so the result goes
        // back under the same request.
        org.robolectric.shadows.ShadowActivity.IntentForResult toPlace = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(AddressActivity.class.getName(), toPlace.intent.getComponent().getClassName());
        ActivityController<AddressActivity> a = Robolectric.buildActivity(AddressActivity.class, toPlace.intent).setup().visible();
        AddressActivity place = a.get();
        ((EditText) place.findViewById(R.id.et_record)).setText("深圳南山科技园");
        tapNow(place, R.id.save);
        assertTrue(place.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
        // Passes the address screen's own result code and data, as onActivityResult would receive
        // them.
        shadowOf(edit).receiveResult(toPlace.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        assertEquals("深圳南山科技园", ((TextView) edit.findViewById(R.id.tv_address)).getText().toString());
        tapNow(edit, R.id.save);
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) {
            AppHost.settle(100);
        }
        assertTrue(edit.isFinishing());
        // The typed place is kept on the follow-up as "location".
        assertEquals("深圳南山科技园", Store.text(SalesServer.store().find("followups", "itemid", "f102"), "location"));
        a.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    @Test
    public void aPlanBookIsMadeFromTheCustomersPlanBookTabThroughTheProductSearch() {
        CustomerActivity detail = openDetail("c101");
        // The plan tab's make button starts ExactSearchActivity from the detail.
        AppHost.tap(detail.planbookRecordFragment.getView().findViewById(R.id.btn_make_planbook));
        Intent toSearch = shadowOf(detail).getNextStartedActivity();
        com.dalronia.carrytreasure.activity.prod.ExactSearchActivity search = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.prod.ExactSearchActivity.class, toSearch).setup().visible().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("安心");
        AppHost.settle(1000);
        // The first tip row for the typed query opens the product detail.
        tapRow(search.findViewById(R.id.search_tips_list), 0);
        Intent toDetail = shadowOf(search).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.prod.PrdsDetailNewActivity.class.getName(), toDetail.getComponent().getClassName());
        // The product detail receives the picked product's key plus the customer's id and name,
        // carried from the detail through the search.
        assertEquals("p1001", toDetail.getStringExtra("prodkey"));
        assertEquals("c101", toDetail.getStringExtra("custid"));
        assertEquals("王丽", toDetail.getStringExtra("custname"));
    }

    @Test
    public void theGiftPolicyButtonOfAnImportantCustomerOpensTheImportantCustomers() {
        CustomerActivity detail = openDetail("c101");
        AppHost.tap(findText(detail.getWindow().getDecorView(), "客户资料"));
        AppHost.settle(800);
        View data = detail.customerRecordFragment.getView();
        ((android.widget.ScrollView) data.findViewById(R.id.presentinse).getParent().getParent()).scrollTo(0, 10000);
        AppHost.tap(data.findViewById(R.id.presentinse));
        Intent toTabs = shadowOf(detail).getNextStartedActivity();
        // c101 is important, so the gift-policy button starts the tab screen with isvip "Y" and
        // the important tab selected.
        assertEquals("Y", toTabs.getStringExtra("isvip"));
        com.dalronia.carrytreasure.activity.customer.TabCusActivity tabs = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.customer.TabCusActivity.class, toTabs).setup().visible().get();
        AppHost.settle(1200);
        assertTrue(tabs.majorFragment.isVisible());
    }

    /** The first list of voice notes with notes in the tree. */
    private static ListView voiceNotes(View v) {
        // Depth-first: a node matches only with the voice-note list id and a non-empty adapter, so
        // an empty list is passed over for a later one.
        if (v.getId() == R.id.voiceNotesListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = voiceNotes(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no voice-note list in the tree has rows.
        return null;
    }

    /** A user's tap on the row at position of a list on screen. */
    static void tapRow(android.widget.AdapterView<?> list, int position) {
        // Idles the main looper first so pending layout and adapter changes have made the rows
        // children.
        ShadowLooper.idleMainLooper();
        // Children only cover visible rows, so the position is shifted by the first visible one:
        // position 3 with row 2 first is child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // A row scrolled out of view yields null, and the assert names the position.
        assertNotNull("row " + position + " is on screen", row);
        AppHost.tap(row);
    }

    /** A tap past the app's double-tap guard. */
    private static void tapNow(Activity a, int id) {
        // 600 ms of looper time passes first, so a tap right after another is not swallowed.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        AppHost.tap(a.findViewById(id));
    }

    /** The phone's picture album as the media provider serves it: five photos on the card. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has the DATA column only, one absolute file path per row, whatever URI,
            // projection or selection is asked.
            MatrixCursor photos = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Files go under the app's external files DCIM folder, created when missing.
            File dir = new File(getContext().getExternalFilesDir(null), "DCIM");
            dir.mkdirs();
            // Each query writes IMG_0001.jpg to IMG_0005.jpg again, 120×90 pixels, each filled
            // from Random(i), so a file has the same pixels every time.
            for (int i = 1; i <= 5; i++) {
                File photo = new File(dir, "IMG_000" + i + ".jpg");
                try {
                    java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(120, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
                    Random random = new Random(i);
                    for (int x = 0; x < 120; x++) {
                        for (int y = 0; y < 90; y++) {
                            img.setRGB(x, y, random.nextInt(0xffffff));
                        }
                    }
                    javax.imageio.ImageIO.write(img, "jpg", photo);
                } catch (IOException e) {
                    // A failed write stops the query with an unchecked exception rather than
                    // serving a path with no file.
                    throw new IllegalStateException(e);
                }
                photos.addRow(new Object[]{photo.getAbsolutePath()});
            }
            return photos;
        }

        @Override
        public String getType(Uri uri) {
            // The album only reads, so type, insert, delete and update do nothing and return null
            // or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Sets the customer's birthday (born 1992, a leap year) to the day that many days from today; returns that day. */
    private static Calendar bornDaysAhead(String custId, int days) {
        // Calendar.add rolls over months and years: 3 days from January 30 gives February 2.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        JsonObject birthday = new JsonObject();
        // MONTH is zero-based, hence the +1. Fields are not padded, so February 2 is stored as
        // "1992-2-2".
        birthday.addProperty("birthday", "1992-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH));
        SalesServer.store().update("customers", "custid", custId, birthday);
        return day;
    }

    private static GuestHomeFragment classVideos(GetCustomerActivity leads, String classId) {
        // Searches the child fragments of each top-level fragment, where the class pages live.
        for (Fragment f : leads.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                // A page matches when its "id" argument equals the class id.
                if (page instanceof GuestHomeFragment && classId.equals(page.getArguments().getString("id"))) {
                    return (GuestHomeFragment) page;
                }
            }
        }
        // Fails the test when no page has the class.
        throw new AssertionError("no page for class " + classId);
    }

    /**
     * Maps tag items to their names, keeping the adapter's order for comparison with a list.
     */
    private static List<String> tagNames(List<com.dalronia.carrytreasure.bean.ChannelItem> tags) {
        List<String> out = new ArrayList<>();
        for (com.dalronia.carrytreasure.bean.ChannelItem tag : tags) {
            out.add(tag.getName());
        }
        return out;
    }

    /**
     * Depth-first search for the first TextView whose full text equals the given text; null if
     * none.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The phone's address book as the contacts provider serves it: name, has-phone flag, number. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Each row: contact id, display name, has-phone flag (1 or 0), phone number or null.
         */
        private static final Object[][] PEOPLE = {
            {1L, "赵敏", 1, "+86 138 0000 0021"},
            {2L, "孙悦", 1, "137 0000 0022"},
            {3L, "陈刚", 1, "13900000012"},
            {4L, "Tom&Jerry", 1, "13600000024"},
            {5L, "李雷", 0, null},
            {6L, "周杰", 1, "010 12345678"},
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone queries select one contact: the id is read after '=' in the selection, so
            // "contact_id = 3" gives "3".
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                String id = selection.substring(selection.indexOf('=') + 1).trim();
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                for (Object[] p : PEOPLE) {
                    // Matched against the id as text. A contact with a null number yields no phone
                    // row.
                    if (String.valueOf(p[0]).equals(id) && p[3] != null) {
                        phones.addRow(new Object[]{p[3]});
                    }
                }
                return phones;
            }
            // Any other URI lists all six contacts with id, name and has-phone flag, ignoring
            // projection and selection.
            MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (Object[] p : PEOPLE) {
                people.addRow(new Object[]{p[0], p[1], p[2]});
            }
            return people;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Types into the search box; the screen searches once the text stays 200 ms. */
    private static void type(EditText box, String text) {
        box.setText(text);
        // 250 ms of looper time moves past the box's 200 ms wait so the search fires, then settle
        // lets its reply arrive.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        AppHost.settle(1000);
    }

    private static CustomerActivity openDetail(String custId) {
        // Opens the detail for USER and the customer id, made visible so its tabs and fragments
        // are laid out.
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
        // A hidden list or one with no adapter yields an empty list, the same as no matches.
        if (list.getVisibility() != View.VISIBLE || adapter == null) {
            return out;
        }
        // A fresh holder is created and bound for every position, so rows scrolled off screen are
        // counted as well.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                    adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Matches from each row are appended in row order; a row showing two wanted texts adds
            // both.
            collect(holder.itemView, List.of(wanted), out);
        }
        return out;
    }

    /**
     * Taps every TextView with that exact text, not only the first, and keeps walking after a
     * match.
     */
    static void clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            AppHost.tap(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickText(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    /** The wanted texts of every row of a list, as the user sees them while scrolling it. */
    static List<String> listTexts(android.widget.ListView list, String... wanted) {
        List<String> out = new ArrayList<>();
        // Builds each row with a null convertView, so every row is new and the whole adapter is
        // read; null rows are skipped.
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

    /**
     * Pre-order walk: a view that is GONE or INVISIBLE is skipped along with its whole subtree.
     */
    private static void collect(View v, List<String> wanted, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only exact text matches are added, duplicates kept, in child-index order.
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

    @Test
    public void thePlanCountOfTheCustomerListIsTheNumberOfPlanBooksAfterADelete() {
        com.dalronia.carrytreasure.activity.customer.AllCustomerActivity all = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.customer.AllCustomerActivity.class).setup().visible().get();
        AppHost.settle(1500);
        // 王丽 (c101) has the one plan book; a 陈刚 (first by pinyin) is deleted from its row's button
        all.showAlertDialog(0);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "狠心删除");
        AppHost.settle(1500);
        assertEquals("计划书:1", all.planCountText.getText().toString());
    }

    @Test
    public void importWithNoDeviceContactsStillAsksTheServerAndEndsTheWait() {
        // NoContacts returns no rows, so the import finds an empty address book.
        Robolectric.setupContentProvider(NoContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().visible().get();
        AppHost.settle(1500);
        // The loading view is hidden and a toast explains, so the wait ends even with nothing to
        // import.
        assertEquals(View.GONE, contacts.loadingView.getVisibility());
        assertEquals("您还没有联系人或您已经禁止读取通讯录的权限", ShadowToast.getTextOfLatestToast());
    }

    /** An address book with no one in it. */
    public static class NoContacts extends DeviceContacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
        }
    }

    @Test
    public void aCustomerSaveWhoseNetworkDropsBeforeThePictureUploadLeavesTheFormUsable() {
        CustomerActivity detail = openDetail("c101");
        Intent intent = new Intent(detail, CustomerDataNewEditActivity.class).putExtra("userid", USER)
                .putExtra("custid", "c101").putExtra("data", detail.userData).putExtra("custname", "王丽");
        ActivityController<CustomerDataNewEditActivity> c = Robolectric.buildActivity(CustomerDataNewEditActivity.class, intent).setup().visible();
        CustomerDataNewEditActivity edit = c.get();
        com.dalronia.carrytreasure.bean.Follow_Record_Params.Piclist pic = new com.dalronia.carrytreasure.bean.Follow_Record_Params.Piclist();
        // A local photo path is added to spicurllist so the save has a picture upload after the
        // fields are sent.
        pic.picurl = "/sdcard/DCIM/IMG_0001.jpg";
        edit.spicurllist.add(pic);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on any thread during the save; the earlier handler is
        // restored before the asserts.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        AppHost.tap(edit.findViewById(R.id.customer_save));
        // the network drops once the customer's fields are sent
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppHost.settle(2000);
        Thread.setDefaultUncaughtExceptionHandler(before);
        // No thread crashed, the loading view is hidden and the name field can be edited again.
        assertEquals("[]", crashes.toString());
        assertEquals(View.GONE, edit.uploadLoading.getVisibility());
        assertTrue(edit.nameEdit.isEnabled());
        c.pause().stop().destroy();
    }

    @Test
    public void aFollowUpWithAPictureAndAVoiceNoteIsSavedNotDeletedWhenItsTextIsCleared() {
        Intent toEdit = editOfSeededFollowUp();
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, toEdit).setup().visible();
        FollowEditActivity edit = c.get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("");
        tapNow(edit, R.id.save);
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) {
            AppHost.settle(100);
        }
        JsonObject kept = SalesServer.store().find("followups", "itemid", "f102");
        // The row still exists with its media, so clearing the text saved the follow-up rather
        // than deleting it.
        assertNotNull(kept);
        assertEquals(1, kept.getAsJsonArray("piclist").size());
        assertEquals(1, kept.getAsJsonArray("audiolist").size());
        c.pause().stop().destroy();
    }

    @Test
    public void theCustomerListShowsEachCustomerOnceAfterARefresh() {
        com.dalronia.carrytreasure.activity.customer.AllCustomerActivity all = Robolectric.buildActivity(
                com.dalronia.carrytreasure.activity.customer.AllCustomerActivity.class).setup().visible().get();
        AppHost.settle(1500);
        // Before the refresh, the adapter's item count equals its list of sort models.
        int shown = all.adapter.getItemCount();
        assertEquals(all.adapter.getSortModels().size(), shown);
        // a customer saved elsewhere asks the list to load again
        org.greenrobot.eventbus.EventBus.getDefault().post(new unnamed.LoadStateEvent(true));
        AppHost.settle(1500);
        assertEquals(shown, all.adapter.getItemCount());
    }

    @Test
    public void aCustomerPictureUnderAThousandBytesIsUploadedAndTheSaveEnds() {
        // SmallPhoto serves one small file, so the upload of a picture under 1000 bytes is
        // covered.
        Robolectric.setupContentProvider(SmallPhoto.class, MediaStore.AUTHORITY);
        CustomerActivity detail = openDetail("c101");
        Intent intent = new Intent(detail, CustomerDataNewEditActivity.class).putExtra("userid", USER)
                .putExtra("custid", "c101").putExtra("data", detail.userData).putExtra("custname", "王丽");
        ActivityController<CustomerDataNewEditActivity> c = Robolectric.buildActivity(CustomerDataNewEditActivity.class, intent).setup().visible();
        CustomerDataNewEditActivity edit = c.get();
        GridView pictures = edit.findViewById(R.id.customerPic);
        AppHost.tap(pictures.getChildAt(0)); // the add tile
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent toAlbum = shadowOf(edit).getNextStartedActivity();
        ActivityController<ChooseAblumPicActivity> ac = Robolectric.buildActivity(ChooseAblumPicActivity.class, toAlbum).setup().visible();
        GridView grid = ac.get().findViewById(R.id.pic_grid);
        for (int i = 0; i < 50 && grid.getAdapter().getCount() < 1; i++) {
            AppHost.settle(100);
        }
        tapRow(grid, 0);
        AppHost.tap(ac.get().findViewById(R.id.choose_done));
        shadowOf(edit).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(ac.get()).getResultIntent());
        ac.pause().stop().destroy();
        assertEquals(1, edit.spicurllist.size());
        // The picked file is really under 1000 bytes on disk.
        assertTrue(new File(edit.spicurllist.get(0).picurl).length() < 1000);

        AppHost.tap(edit.findViewById(R.id.customer_save));
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) {
            AppHost.settle(100);
        }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The save ends with the success toast and one picture kept.
        assertEquals(1, SalesServer.store().find("customers", "custid", "c101").getAsJsonArray("spicurllist").size());
        c.pause().stop().destroy();
    }

    /** An album with one small photo on the card (a plain 8x8 picture, a few hundred bytes). */
    public static class SmallPhoto extends Gallery {
        /**
         * A single 8×8 picture. A new TYPE_INT_RGB image has all pixels 0, so it is plain black
         * and encodes small.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor photos = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            File dir = new File(getContext().getExternalFilesDir(null), "DCIM");
            dir.mkdirs();
            File photo = new File(dir, "IMG_0100.jpg");
            try {
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            photos.addRow(new Object[]{photo.getAbsolutePath()});
            return photos;
        }
    }

    @Test
    public void aFollowUpSaveThatFindsNoNetworkLeavesTheScreenUsableAndSavesOnceItIsBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "c103").putExtra("custname", "陈刚");
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, intent).setup();
        FollowEditActivity edit = c.get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("电话回访");
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        // The current network is saved so it can be restored for the second save.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tapNow(edit, R.id.save);
        AppHost.settle(1500);
        // With no network the save stops with a toast, hides the saving overlay and keeps the text
        // field enabled.
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.findViewById(R.id.saving_view).getVisibility());
        assertTrue(edit.findViewById(R.id.et_record).isEnabled());

        // With the network back, the same screen saves, and the note is the newest row of c103.
        shadowOf(cm).setActiveNetworkInfo(online);
        tapNow(edit, R.id.save);
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) {
            AppHost.settle(100);
        }
        assertTrue(edit.isFinishing());
        List<JsonObject> notes = SalesServer.store().rows("followups", "custid", "c103");
        assertEquals("电话回访", Store.text(notes.get(notes.size() - 1), "content"));
        c.pause().stop().destroy();
    }

    @Test
    public void aCustomerSaveThatFindsNoNetworkLeavesTheFormUsableAndSavesOnceItIsBack() {
        CustomerActivity detail = openDetail("c101");
        Intent intent = new Intent(detail, CustomerDataNewEditActivity.class).putExtra("userid", USER)
                .putExtra("custid", "c101").putExtra("data", detail.userData).putExtra("custname", "王丽");
        ActivityController<CustomerDataNewEditActivity> c = Robolectric.buildActivity(CustomerDataNewEditActivity.class, intent).setup().visible();
        CustomerDataNewEditActivity edit = c.get();
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // No network before the tap, so the customer save is refused right away and the form stays
        // editable.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.tap(edit.findViewById(R.id.customer_save));
        AppHost.settle(1500);
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.uploadLoading.getVisibility());
        assertTrue(edit.nameEdit.isEnabled());

        shadowOf(cm).setActiveNetworkInfo(online);
        AppHost.tap(edit.findViewById(R.id.customer_save));
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) {
            AppHost.settle(100);
        }
        // With the network back, the same form saves.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }

    @Test
    public void aCustomerPictureSaveThatFailedOnceIsUploadedWhenSavedAgain() {
        Robolectric.setupContentProvider(SmallPhoto.class, MediaStore.AUTHORITY);
        CustomerActivity detail = openDetail("c101");
        Intent intent = new Intent(detail, CustomerDataNewEditActivity.class).putExtra("userid", USER)
                .putExtra("custid", "c101").putExtra("data", detail.userData).putExtra("custname", "王丽");
        ActivityController<CustomerDataNewEditActivity> c = Robolectric.buildActivity(CustomerDataNewEditActivity.class, intent).setup().visible();
        CustomerDataNewEditActivity edit = c.get();
        GridView pictures = edit.findViewById(R.id.customerPic);
        AppHost.tap(pictures.getChildAt(0)); // the add tile
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent toAlbum = shadowOf(edit).getNextStartedActivity();
        ActivityController<ChooseAblumPicActivity> ac = Robolectric.buildActivity(ChooseAblumPicActivity.class, toAlbum).setup().visible();
        GridView grid = ac.get().findViewById(R.id.pic_grid);
        for (int i = 0; i < 50 && grid.getAdapter().getCount() < 1; i++) {
            AppHost.settle(100);
        }
        tapRow(grid, 0);
        AppHost.tap(ac.get().findViewById(R.id.choose_done));
        shadowOf(edit).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(ac.get()).getResultIntent());
        ac.pause().stop().destroy();

        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The fields go out on the tap, and the network is dropped right after, so the picture
        // upload fails.
        AppHost.tap(edit.findViewById(R.id.customer_save));
        // the network drops once the customer's fields are sent, so the picture is not uploaded
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.settle(2000);
        assertTrue(edit.nameEdit.isEnabled());

        // With the network back, a second save still uploads the picture; one picture is then
        // kept.
        shadowOf(cm).setActiveNetworkInfo(online);
        AppHost.tap(edit.findViewById(R.id.customer_save));
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) {
            AppHost.settle(100);
        }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SalesServer.store().find("customers", "custid", "c101").getAsJsonArray("spicurllist").size());
        c.pause().stop().destroy();
    }

    @Test
    public void aCustomerSaveTheServerRefusesLeavesTheFormUsableAndSaysWhy() {
        CustomerActivity detail = openDetail("c101");
        Intent intent = new Intent(detail, CustomerDataNewEditActivity.class).putExtra("userid", USER)
                .putExtra("custid", "c101").putExtra("data", detail.userData).putExtra("custname", "王丽");
        ActivityController<CustomerDataNewEditActivity> c = Robolectric.buildActivity(CustomerDataNewEditActivity.class, intent).setup().visible();
        CustomerDataNewEditActivity edit = c.get();
        // the customer was handed to another agent meanwhile: the server refuses the save
        JsonObject handedOn = new JsonObject();
        handedOn.addProperty("userid", "u1002");
        // Moving c101 to another owner before the tap makes the server refuse this USER's save.
        SalesServer.store().update("customers", "custid", "c101", handedOn);
        AppHost.tap(edit.findViewById(R.id.customer_save));
        AppHost.settle(1500);
        // The refusal shows its toast, the loading view is hidden and the name field stays
        // editable.
        assertEquals("客户不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.uploadLoading.getVisibility());
        assertTrue(edit.nameEdit.isEnabled());
        c.pause().stop().destroy();
    }

    @Test
    public void aFollowUpSaveWhoseNetworkDropsBeforeThePictureUploadLeavesTheScreenUsable() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "c101").putExtra("custname", "王丽");
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, intent).setup().visible();
        FollowEditActivity edit = c.get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("送去保单照片");
        // One album photo is picked so the save has a picture upload after the text.
        pickTheAlbumsFirstPhoto(edit);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        tapNow(edit, R.id.save);
        // the network drops once the note's text is sent
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppHost.settle(2000);
        Thread.setDefaultUncaughtExceptionHandler(before);
        // No thread crashed, and the saving overlay is hidden with the text still editable.
        assertEquals("[]", crashes.toString());
        assertEquals(View.GONE, edit.findViewById(R.id.saving_view).getVisibility());
        assertTrue(edit.findViewById(R.id.et_record).isEnabled());
        c.pause().stop().destroy();
    }

    /** Picks the first photo of the album (Gallery) through a follow-up's picture button. */
    private static void pickTheAlbumsFirstPhoto(FollowEditActivity edit) {
        // Registers Gallery itself, so callers need no provider setup of their own.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        tapNow(edit, R.id.iv_pic);
        AppHost.tap(edit.uploadPopup.getContentView().findViewById(R.id.dialog_mycard_pickPhoto));
        Intent toAlbum = shadowOf(edit).getNextStartedActivity();
        ActivityController<ChooseAblumPicActivity> ac = Robolectric.buildActivity(ChooseAblumPicActivity.class, toAlbum).setup().visible();
        GridView grid = ac.get().findViewById(R.id.pic_grid);
        // Polls up to 50 settle(100) steps for the first photo to load, then picks it.
        for (int i = 0; i < 50 && grid.getAdapter().getCount() < 1; i++) {
            AppHost.settle(100);
        }
        tapRow(grid, 0);
        AppHost.tap(ac.get().findViewById(R.id.choose_done));
        shadowOf(edit).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(ac.get()).getResultIntent());
        ac.pause().stop().destroy();
        // The picked photo is listed on the follow-up.
        assertEquals(1, edit.picAdapter.getPics().size());
    }

    @Test
    public void aFollowUpSaveWhosePictureTokenIsRefusedLeavesTheScreenUsable() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "c101").putExtra("custname", "王丽");
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, intent).setup().visible();
        FollowEditActivity edit = c.get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("送去保单照片");
        pickTheAlbumsFirstPhoto(edit);
        // the picture token service is busy for a moment
        SalesServer.PathHandler busy = (method, path, query, headers, body, store) -> path.startsWith("/upload/picToken/")
                ? new SalesServer.Reply(503, "text/plain", new byte[0]) : null;
        // Put first in the server's shared list; the finally removes it even when the save throws,
        // so no other test sees it.
        serverPathsFirst().add(0, busy);
        try {
            tapNow(edit, R.id.save);
            AppHost.settle(1500);
        } finally {
            serverPathsFirst().remove(busy);
        }
        // A refused picture token is reported as a network problem, and the screen is left usable.
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.findViewById(R.id.saving_view).getVisibility());
        assertTrue(edit.findViewById(R.id.et_record).isEnabled());
        c.pause().stop().destroy();
    }

    @Test
    public void aFollowUpSaveWhoseVoiceTokenRequestTimesOutLeavesTheScreenUsable() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "c101").putExtra("custname", "王丽");
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, intent).setup().visible();
        FollowEditActivity edit = c.get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("留言说明保障");
        leaveAVoiceNoteAsTheRecorderDoes(edit);
        // the voice token service is too slow to answer: the request times out
        SalesServer.PathHandler slow = (method, path, query, headers, body, store) -> {
            if (path.startsWith("/upload/audioToken/")) {
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return null;
        };
        serverPathsFirst().add(0, slow);
        try {
            tapNow(edit, R.id.save);
            // 4500 ms of settling outlasts the 4000 ms delay, so the app's request times out
            // before the asserts.
            AppHost.settle(4500);
        } finally {
            serverPathsFirst().remove(slow);
        }
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.findViewById(R.id.saving_view).getVisibility());
        assertTrue(edit.findViewById(R.id.et_record).isEnabled());
        c.pause().stop().destroy();
    }

    /**
     * A two-second voice note left for a follow-up as the recorder screen leaves it on release: its
     * file, the note in the cache and the broadcast that it was added.
     */
    private static void leaveAVoiceNoteAsTheRecorderDoes(FollowEditActivity edit) throws IOException {
        // The file goes in the cache dir, filled with 3000 bytes from Random(7).
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice_note.amr");
        byte[] voice = new byte[3000];
        new Random(7).nextBytes(voice);
        Files.write(file.toPath(), voice);
        com.dalronia.carrytreasure.bean.Follow_Record_Params.Audiolist note = new com.dalronia.carrytreasure.bean.Follow_Record_Params.Audiolist();
        // Marked as not a network URL, with a length of "2" seconds, as a newly recorded note.
        note.setNetAudioUrl(false);
        note.audiourl = file.getAbsolutePath();
        note.audiolength = "2";
        // The note is written to the cache list first, then the broadcast tells the edit screen to
        // read it; the edit screen must then list one note.
        unnamed.UserUtil.saveAudioList(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(note)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(unnamed.UrlConfig.ACTION_AUDIO_ADDED));
        AppHost.settle(200);
        assertEquals(1, edit.audioAdapter.getAudios().size());
    }

    @Test
    public void aFollowUpSavedAgainAfterItsPictureUploadFoundNoNetworkKeepsThePicture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "c101").putExtra("custname", "王丽");
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, intent).setup().visible();
        FollowEditActivity edit = c.get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("补发体检报告");
        pickTheAlbumsFirstPhoto(edit);
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        tapNow(edit, R.id.save);
        // the network drops once the note's text is sent, and comes back
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.settle(2000);
        assertEquals(View.GONE, edit.findViewById(R.id.saving_view).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);

        tapNow(edit, R.id.save);
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) {
            AppHost.settle(100);
        }
        assertTrue(edit.isFinishing());
        JsonObject kept = SalesServer.store().rows("followups", "custid", "c101").stream()
                .filter(f -> "补发体检报告".equals(Store.text(f, "content"))).findFirst().get();
        // The second save keeps exactly one picture on the note.
        assertEquals(1, kept.getAsJsonArray("piclist").size());
        c.pause().stop().destroy();
    }

    /** The server replacement's plain-path handlers, asked in order (a test's one first answers before the uploads'). */
    @SuppressWarnings("unchecked")
    private static List<SalesServer.PathHandler> serverPathsFirst() throws ReflectiveOperationException {
        // Reads the private static PATH_HANDLERS by reflection. The live list is returned, so
        // handlers added at index 0 are asked first until removed.
        java.lang.reflect.Field handlers = SalesServer.class.getDeclaredField("PATH_HANDLERS");
        handlers.setAccessible(true);
        return (List<SalesServer.PathHandler>) handlers.get(null);
    }

    @Test
    public void aCustomerPictureSaveWhoseKeyTokenReplyLacksTheKeysLeavesTheFormUsable() throws Exception {
        Robolectric.setupContentProvider(SmallPhoto.class, MediaStore.AUTHORITY);
        CustomerActivity detail = openDetail("c101");
        Intent intent = new Intent(detail, CustomerDataNewEditActivity.class).putExtra("userid", USER)
                .putExtra("custid", "c101").putExtra("data", detail.userData).putExtra("custname", "王丽");
        ActivityController<CustomerDataNewEditActivity> c = Robolectric.buildActivity(CustomerDataNewEditActivity.class, intent).setup().visible();
        CustomerDataNewEditActivity edit = c.get();
        GridView pictures = edit.findViewById(R.id.customerPic);
        AppHost.tap(pictures.getChildAt(0)); // the add tile
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent toAlbum = shadowOf(edit).getNextStartedActivity();
        ActivityController<ChooseAblumPicActivity> ac = Robolectric.buildActivity(ChooseAblumPicActivity.class, toAlbum).setup().visible();
        GridView grid = ac.get().findViewById(R.id.pic_grid);
        for (int i = 0; i < 50 && grid.getAdapter().getCount() < 1; i++) {
            AppHost.settle(100);
        }
        tapRow(grid, 0);
        AppHost.tap(ac.get().findViewById(R.id.choose_done));
        shadowOf(edit).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(ac.get()).getResultIntent());
        ac.pause().stop().destroy();
        // the token service answers, but with no token for the picture's key
        SalesServer.PathHandler noKeys = (method, path, query, headers, body, store) -> path.startsWith("/upload/keyTokens/")
                ? new SalesServer.Reply(200, "text/plain", unnamed.CryptoUtil.encrypt("{}", unnamed.Constants.CRYPTO_KEY).getBytes()) : null;
        serverPathsFirst().add(0, noKeys);
        try {
            AppHost.tap(edit.findViewById(R.id.customer_save));
            AppHost.settle(1500);
        } finally {
            serverPathsFirst().remove(noKeys);
        }
        // The missing key is reported as a network problem, and the form is left usable.
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.uploadLoading.getVisibility());
        assertTrue(edit.nameEdit.isEnabled());
        c.pause().stop().destroy();
    }

    @Test
    public void anImportOfContactsThatFindsNoNetworkEndsTheWait() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().visible().get();
        AppHost.settle(1500);
        // Selects every offered contact, then drops the network before the import tap.
        AppHost.tap(contacts.findViewById(R.id.check_buttom));
        AppHost.settle(300);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppHost.tap(contacts.findViewById(R.id.leading_layout));
        AppHost.settle(1500);
        // The import reports the missing network, hides the loading view and stays open for
        // another try.
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, contacts.loadingView.getVisibility());
        assertFalse(contacts.isFinishing());
    }

    @Test
    public void aFollowUpLeftWithChangesAsksWhetherToDiscardThemAndSavesThemOnConfirm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "c101").putExtra("custname", "王丽");
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, intent).setup().visible();
        FollowEditActivity edit = c.get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("约了周五签单");
        // Back with typed text shows hintPopup with the discard question instead of leaving.
        edit.onBackPressed();
        assertTrue(edit.hintPopup.isShowing());
        assertEquals("是否放弃本次修改？", ((TextView) edit.hintPopup.getContentView().findViewById(R.id.pop_hint_msg_content)).getText().toString());
        // Confirming saves the follow-up and finishes, so the typed text ends up as a c101 row.
        AppHost.tap(edit.hintPopup.getContentView().findViewById(R.id.confirm));
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) {
            AppHost.settle(100);
        }
        assertTrue(edit.isFinishing());
        assertTrue(SalesServer.store().rows("followups", "custid", "c101").stream()
                .anyMatch(f -> "约了周五签单".equals(Store.text(f, "content"))));
        c.pause().stop().destroy();
    }

    @Test
    public void aFollowUpWithoutACustomerOrContentIsNotSavedFromTheDiscardPrompt() {
        int notesBefore = SalesServer.store().rows("followups", "custid", "c101").size();
        // no customer linked yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowEditActivity.class).putExtra("userid", USER);
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, intent).setup().visible();
        FollowEditActivity edit = c.get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("电话回访");
        edit.onBackPressed();
        AppHost.tap(edit.hintPopup.getContentView().findViewById(R.id.confirm));
        assertEquals("您还没有关联客户", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.findViewById(R.id.saving_view).getVisibility());
        assertFalse(edit.isFinishing());
        c.pause().stop().destroy();

        // a customer, but the text typed was cleared again
        intent = new Intent(RuntimeEnvironment.getApplication(), FollowEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "c101").putExtra("custname", "王丽");
        c = Robolectric.buildActivity(FollowEditActivity.class, intent).setup().visible();
        edit = c.get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("电话回访");
        ((EditText) edit.findViewById(R.id.et_record)).setText("");
        edit.onBackPressed();
        AppHost.tap(edit.hintPopup.getContentView().findViewById(R.id.confirm));
        AppHost.settle(1500);
        assertEquals("您还没有添加保存的内容", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(notesBefore, SalesServer.store().rows("followups", "custid", "c101").size());
        c.pause().stop().destroy();
    }

    @Test
    public void aFollowUpSavedAgainAfterItsVoiceNoteListFoundNoNetworkKeepsTheVoiceNoteOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowEditActivity.class)
                .putExtra("userid", USER).putExtra("custid", "c101").putExtra("custname", "王丽");
        ActivityController<FollowEditActivity> c = Robolectric.buildActivity(FollowEditActivity.class, intent).setup().visible();
        FollowEditActivity edit = c.get();
        ((EditText) edit.findViewById(R.id.et_record)).setText("留言说明理赔流程");
        leaveAVoiceNoteAsTheRecorderDoes(edit);
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // the network drops while the voice note uploads, so its list is not posted
        SalesServer.PathHandler drop = (method, path, query, headers, body, store) -> {
            if ("POST".equals(method) && path.equals("/")) {
                shadowOf(cm).setActiveNetworkInfo(null);
            }
            return null;
        };
        // Added first to the shared handlers and removed in the finally, so later requests and
        // tests run without it.
        serverPathsFirst().add(0, drop);
        try {
            tapNow(edit, R.id.save);
            AppHost.settle(2000);
        } finally {
            serverPathsFirst().remove(drop);
        }
        // The save ends with the network toast and the saving overlay hidden.
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.findViewById(R.id.saving_view).getVisibility());

        // the network is back and the user saves again
        shadowOf(cm).setActiveNetworkInfo(online);
        tapNow(edit, R.id.save);
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) {
            AppHost.settle(100);
        }
        assertTrue(edit.isFinishing());
        JsonObject kept = SalesServer.store().rows("followups", "custid", "c101").stream()
                .filter(f -> "留言说明理赔流程".equals(Store.text(f, "content"))).findFirst().get();
        assertEquals(1, kept.getAsJsonArray("audiolist").size());
        c.pause().stop().destroy();
    }
}
