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
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.version4.DirectHomeNewActivity;
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity;
import com.dalronia.carrytreasure.activity.version5.MasterClassActivity;
import com.dalronia.carrytreasure.activity.version7.DownloadManageActivity;
import com.dalronia.carrytreasure.activity.version7.DownloadMultActivity;
import com.dalronia.carrytreasure.activity.zhibo.CreateDirectActivity;
import com.dalronia.carrytreasure.service.DownloadCourseService;
import com.dalronia.carrytreasure.activity.zhibo.ShangSettingActivity;
import com.dalronia.carrytreasure.activity.zhibo.ZhiBoCreateSeriesActivity;
import com.dalronia.carrytreasure.activity.zhibo.ZhiBoSeriesSortActivity;
import com.dalronia.carrytreasure.activity.zhibo.ZhiboIntroduceActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import saleshelper.server.SalesServer;
import saleshelper.server.Store;

/**
 * The lecturer's side of courses (the lecturer's home, creating a live, the room's reward
 * settings), the master classes page, and downloading a course's lessons to the device.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseHostTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    @Before
    public void freshData() {
        SalesServer.reset();
        // the app drops a tap that comes fast after the last one; a test's clock starts anew, the
        // app's memory of the last tap (a static) does not
        try {
            java.lang.reflect.Field clicked = unnamed.ClickUtils.class.getDeclaredField("clicked");
            clicked.setAccessible(true);
            clicked.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        opened.clear();
    }

    /* ===== the lecturer's home ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerHomeGroupsRoomsSeriesAndLessons() {
        AppHost.signedIn("u1001");
        Activity screen = open(DirectHomeNewActivity.class, new Intent().putExtra("personid", "t9002"));
        View root = screen.getWindow().getDecorView();
        assertTrue(shows(root, "专栏课（2）"));
        assertEquals("陈老师", text(screen, R.id.name_tv));
        assertTrue(hasText(root, "系列课（1）"));
        assertTrue(hasText(root, "单节课（2）"));
        assertTrue(hasText(root, "重疾险进阶系列"));
        assertTrue(hasText(root, "年金险配置要点"));
        assertFalse(hasText(root, "保险销售的第一课"));
        // someone else's room: no create buttons
        assertEquals(View.GONE, screen.findViewById(R.id.chaung_manage_layout).getVisibility());

        tap(itemOf(findText(root, "重疾险进阶系列")));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity", next.getComponent().getClassName());
        assertEquals("s5001", next.getStringExtra("seriesid"));
    }

    /* ===== hosting: create a live ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerCreatesALiveAndFindsItInTheirRoom() {
        AppHost.signedIn("t9002");
        Activity home = open(DirectHomeNewActivity.class, new Intent());
        assertTrue(shows(home.getWindow().getDecorView(), "单节课（2）"));
        assertEquals("我的直播间", text(home, R.id.top_title));
        assertEquals(View.VISIBLE, home.findViewById(R.id.chaung_manage_layout).getVisibility());
        tap(home.findViewById(R.id.live_button));
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateDirectActivity.class.getName(), create.getComponent().getClassName());

        Activity screen = open(CreateDirectActivity.class, create);
        // the title, in the input sheet
        tap(screen.findViewById(R.id.zhuti_layout));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.input_edt)).setText("开门红早会直播");
        tap(sheet.findViewById(R.id.confirm_btn));
        assertEquals("开门红早会直播", text(screen, R.id.zhuti_name));
        // the start time: the picker opens on now
        tap(screen.findViewById(R.id.time_layout));
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertFalse(text(screen, R.id.time_name).isEmpty());
        // without an outline the live is not created
        tap(screen.findViewById(R.id.btn_next));
        assertEquals("直播概要不能为空", ShadowToast.getTextOfLatestToast());

        // the outline, written on its own screen
        tap(screen.findViewById(R.id.outline_layout));
        Intent outline = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZhiboIntroduceActivity.class.getName(), outline.getComponent().getClassName());
        ActivityController<ZhiboIntroduceActivity> introController = Robolectric.buildActivity(ZhiboIntroduceActivity.class, outline).setup().visible();
        opened.add(introController);
        Activity intro = introController.get();
        settle(200);
        EditText first = (EditText) firstOfClass(intro.findViewById(R.id.rv_intro_bg), EditText.class);
        assertNotNull(first);
        first.requestFocus();
        first.setText("开门红的三个动作：早会、拜访、复盘");
        tap(intro.findViewById(R.id.tv_right));
        assertTrue(intro.isFinishing());
        shadowOf(screen).receiveResult(outline, Activity.RESULT_OK, shadowOf(intro).getResultIntent());
        assertEquals("开门红的三个动作：早会、拜访、复盘", text(screen, R.id.outline_name));

        tap(screen.findViewById(R.id.btn_next));
        assertEquals("同意直播内容规范才能创建直播", ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.view_protocol_next));
        tap(screen.findViewById(R.id.btn_next));
        settle(2000);
        Intent detail = waitForActivity(screen, LiveDetailActivity.class);
        String liveId = detail.getStringExtra("liveid");
        JsonObject course = SalesServer.store().find("courses", "courseid", liveId);
        assertEquals("开门红早会直播", Store.text(course, "title"));
        assertEquals("Y", Store.text(course, "isfree"));
        assertEquals("t9002", Store.text(SalesServer.store().find("liveIntros", "courseid", liveId), "personid"));
        assertTrue(screen.isFinishing());

        // the lecturer's room lists it with the other lessons
        Activity again = open(DirectHomeNewActivity.class, new Intent());
        View root = again.getWindow().getDecorView();
        assertTrue(shows(root, "单节课（3）"));
        assertTrue(shows(root, "开门红早会直播"));
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void aUserWhoIsNoLecturerIsAskedToVerifyBeforeCreatingALive() {
        AppHost.signedIn("u1001");
        Activity home = open(DirectHomeNewActivity.class, new Intent());
        // the room's header (a row of its list) shows once the room has loaded
        View manage = home.findViewById(R.id.chaung_manage_layout);
        for (int i = 0; i < 100 && (manage == null || !manage.isShown() || !home.findViewById(R.id.live_button).isEnabled()); i++) {
            settle(100);
            manage = home.findViewById(R.id.chaung_manage_layout);
        }
        assertEquals(View.VISIBLE, manage.getVisibility());
        tap(home.findViewById(R.id.live_button));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        android.widget.PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(ask);
        assertNotNull(findText(ask.getContentView(), "创建直播需要实名认证"));
        tap(findText(ask.getContentView(), "去认证"));
        assertEquals("com.dalronia.carrytreasure.activity.AttesteActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }


    /* ===== the backstage: listening statistics ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerOpensTheBackstageFromTheRoomAndSeesTheListeningStatistics() {
        // u1001 heard 120 s of c2002's lesson (seed); u1002 heard it to its end and on
        JsonObject heard = new JsonObject();
        heard.addProperty("userid", "u1002");
        heard.addProperty("courseid", "c2002");
        heard.addProperty("littleid", "l7");
        heard.addProperty("timelength", "900");
        heard.addProperty("listentime", "1000");
        SalesServer.store().insert("listens", heard);
        AppHost.signedIn("t9002");
        Activity home = open(DirectHomeNewActivity.class, new Intent());
        assertTrue(shows(home.getWindow().getDecorView(), "单节课（2）"));
        tap(home.findViewById(R.id.direct_home_top_right1));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.KotlinDirectBackstageActivity.class.getName(), next.getComponent().getClassName());

        Activity backstage = open(com.dalronia.carrytreasure.activity.zhibo.KotlinDirectBackstageActivity.class, next);
        View statistics = backstage.findViewById(R.id.shujutongji);
        for (int i = 0; i < 100 && !statistics.isEnabled(); i++) {
            settle(100);
        }
        // c2002 has in-class tests: their entry shows
        assertEquals(View.VISIBLE, backstage.findViewById(R.id.suitangceshi).getVisibility());
        tap(statistics);
        Intent stats = shadowOf(backstage).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.HallstestActivity.class.getName(), stats.getComponent().getClassName());

        Activity screen = open(com.dalronia.carrytreasure.activity.zhibo.HallstestActivity.class, stats);
        View root = screen.getWindow().getDecorView();
        assertTrue(shows(root, "重疾险讲解技巧"));
        assertEquals("2", text(screen, R.id.person_num));
        assertEquals("18分40秒", text(screen, R.id.item_time_length));
        assertEquals("17分0秒", text(screen, R.id.item_time_effective));
        View row = itemOf(findText(root, "重疾险讲解技巧"));
        assertTrue(hasText(row, "听课人数:2人"));
        assertTrue(hasText(row, "全部听完:1人"));
        assertTrue(hasText(row, "听课时长:18分40秒"));
        assertTrue(hasText(itemOf(findText(root, "年金险配置要点")), "听课人数:0人"));
    }

    /* ===== the course tab of the app's home ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void theCourseTabListsTheCategoriesAndTheCoursesOfTheChosenOne() {
        AppHost.signedIn("u1001");
        Activity home = open(com.dalronia.carrytreasure.activity.HomePageActivity.class, new Intent());
        tap(home.findViewById(R.id.tab_course));
        View root = home.getWindow().getDecorView();
        // the recommend category first: its hot courses
        assertTrue(shows(root, "产品知识"));
        assertTrue(shows(root, "重疾险讲解技巧"));
        assertFalse(hasText(root, "年金险配置要点"));

        tap(itemOf(findText(root, "产品知识")));
        assertTrue(shows(root, "年金险配置要点"));
        assertFalse(hasText(root, "保险销售的第一课"));

        // a category with class-two tags: the first tag's courses, then the other tag's
        tap(itemOf(findText(root, "销售技巧")));
        assertTrue(shows(root, "共1堂课"));
        assertTrue(hasText(root, "保险销售的第一课"));
        assertFalse(hasText(root, "年金险配置要点"));
        tap((View) findText(root, "客户经营").getParent());
        assertTrue(shows(root, "客户经营三步法"));
        assertFalse(hasText(root, "保险销售的第一课"));
    }

    /* ===== my company: more data by mail ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void moreDataOfMyCompanyIsSentToTheGivenMailbox() {
        AppHost.signedIn("u1001");
        Activity company = open(com.dalronia.carrytreasure.activity.version4.MyCompanyActivity.class, new Intent());
        tap(company.findViewById(R.id.more_data));
        Intent next = shadowOf(company).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.version4.MoreDataActivity.class.getName(), next.getComponent().getClassName());

        Activity screen = open(com.dalronia.carrytreasure.activity.version4.MoreDataActivity.class, next);
        assertEquals("更多数据", text(screen, R.id.title_tv));
        // the time filter lists its spans; "不限" sends no limit
        tap(screen.findViewById(R.id.time_layout));
        tapTile(screen.findViewById(R.id.gridView), "不限");
        assertEquals(5, ((android.widget.AbsListView) screen.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals("不限", text(screen, R.id.time_tv));
        ((EditText) screen.findViewById(R.id.email_edit)).setText("chen@example");
        tap(screen.findViewById(R.id.comfirm_btn));
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.email_edit)).setText("chen@example.com");
        tap(screen.findViewById(R.id.comfirm_btn));
        settle(2000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        JsonObject mail = SalesServer.store().find("companyDataMails", "userid", "u1001");
        assertEquals("chen@example.com", Store.text(mail, "emailaddress"));
        assertEquals("", Store.text(mail, "starttime"));
        assertEquals("4", Store.text(mail, "rows"));
    }

    /* ===== hosting: a series and the order of its lessons ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerCreatesASeries() {
        AppHost.signedIn("t9002");
        Activity home = open(DirectHomeNewActivity.class, new Intent());
        assertTrue(shows(home.getWindow().getDecorView(), "系列课（1）"));
        tap(home.findViewById(R.id.series_button));
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(ZhiBoCreateSeriesActivity.class.getName(), create.getComponent().getClassName());

        Activity screen = open(ZhiBoCreateSeriesActivity.class, create);
        assertEquals("创建系列课", text(screen, R.id.tv_b_title));
        // the name, in the input sheet
        tap(screen.findViewById(R.id.itemview_series_name));
        Dialog sheet = ShadowDialog.getLatestDialog();
        visibleEdit(sheet.getWindow().getDecorView()).setText("增员面谈三部曲");
        tap(sheet.findViewById(R.id.tv_dialog_send));
        tap(screen.findViewById(R.id.view_series_protocol));
        // without an introduction the series is not created
        tap(screen.findViewById(R.id.tv_create_series));
        assertEquals("系列课介绍不能为空~", ShadowToast.getTextOfLatestToast());

        // the introduction, written on its own screen
        tap(screen.findViewById(R.id.itemview_create_intro));
        Intent introIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZhiboIntroduceActivity.class.getName(), introIntent.getComponent().getClassName());
        ActivityController<ZhiboIntroduceActivity> introController = Robolectric.buildActivity(ZhiboIntroduceActivity.class, introIntent).setup().visible();
        opened.add(introController);
        Activity intro = introController.get();
        settle(200);
        EditText first = (EditText) firstOfClass(intro.findViewById(R.id.rv_intro_bg), EditText.class);
        first.requestFocus();
        first.setText("约访、面谈、促成，三讲带你增员");
        tap(intro.findViewById(R.id.tv_right));
        shadowOf(screen).receiveResult(introIntent, Activity.RESULT_OK, shadowOf(intro).getResultIntent());

        tap(screen.findViewById(R.id.tv_create_series));
        settle(2000);
        Intent detail = waitForActivity(screen, com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity.class);
        JsonObject series = SalesServer.store().find("series", "seriesid", detail.getStringExtra("seriesid"));
        assertEquals("增员面谈三部曲", Store.text(series, "title"));
        assertEquals("t9002", Store.text(series, "personid"));
        assertEquals("约访、面谈、促成，三讲带你增员", Store.text(series, "intro"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lecturerDragsALessonUpAndTheSeriesKeepsTheNewOrder() {
        AppHost.signedIn("t9002");
        // as the series' menu in the lecturer's room opens it
        ZhiBoSeriesSortActivity screen = open(ZhiBoSeriesSortActivity.class, new Intent().putExtra("seriesid", "s5001"));
        assertTrue(shows(screen.getWindow().getDecorView(), "重疾险讲解技巧"));
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // the second lesson dragged above the first (the move the drag helper reports)
        assertTrue(screen.touchCallback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0)));
        tap(screen.findViewById(R.id.save_text));
        settle(2000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        @SuppressWarnings("unchecked")
        List<com.dalronia.carrytreasure.bean.Community.ZhiBoInfo> back = (List<com.dalronia.carrytreasure.bean.Community.ZhiBoInfo>)
                shadowOf(screen).getResultIntent().getSerializableExtra("list");
        assertEquals("c2004", back.get(0).getLiveuid());
        // the series now lists c2004 first
        List<String> order = new ArrayList<>();
        List<JsonObject> links = SalesServer.store().rows("seriesLessons", "seriesid", "s5001");
        links.sort((a, b) -> Store.text(a, "sortweight").compareTo(Store.text(b, "sortweight")));
        for (JsonObject link : links) order.add(Store.text(link, "courseid"));
        assertEquals(java.util.Arrays.asList("c2004", "c2002"), order);
    }

    @Test
    public void someoneElsesSeriesCannotBeSorted() {
        AppHost.signedIn("u1001");
        ZhiBoSeriesSortActivity screen = open(ZhiBoSeriesSortActivity.class, new Intent().putExtra("seriesid", "s5001"));
        settle(2000);
        assertEquals("系列课不存在或已下架", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    /* ===== hosting: the live room's settings ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerOpensTheRoomsIntroAndCannotEndTheLiveWithoutIm() {
        AppHost.signedIn("t9002");
        Activity screen = open(com.dalronia.carrytreasure.activity.zhibo.ZBSettingActivity.class, new Intent()
                .putExtra("liveid", "c2004").putExtra("liveuserid", "t9002").putExtra("username", "陈老师")
                .putExtra("userpic", "").putExtra("ifshowtime", "0").putExtra("livestate", "1"));
        View root = screen.getWindow().getDecorView();
        assertTrue(SalesServer.store().calls().toString(), shows(root, "主讲人"));
        android.widget.AbsListView grid = screen.findViewById(R.id.operator_grid);

        // the intro: the live's detail page, opened from the settings
        tapTile(grid, "直播介绍");
        Intent intro = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("c2004", intro.getStringExtra("liveid"));

        // ending the live asks first; "cancel" keeps it running
        tapTile(grid, "结束直播");
        android.widget.PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(ask.isShowing());
        assertEquals("确认要结束直播？", ((TextView) ask.getContentView().findViewById(R.id.pop_hint_msg_content)).getText().toString());
        tap(ask.getContentView().findViewById(R.id.tip_cancel));
        assertFalse(ask.isShowing());
        tapTile(grid, "结束直播");
        android.widget.PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(confirm.isShowing());
        // "confirm" sends the end through IM first; with no IM user the live is not ended
        tap(confirm.getContentView().findViewById(R.id.tip_confirm));
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertFalse(SalesServer.store().calls().toString().contains("live-19"));
    }

    /* ===== hosting: a live's intro page ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerEditsTheLivesIntroPageAndItShowsAgain() {
        AppHost.signedIn("t9002");
        Activity detail = open(LiveDetailActivity.class, new Intent().putExtra("liveid", "c2004"));
        View page = detail.getWindow().getDecorView();
        assertTrue(shows(page, "年金险配置要点"));
        tap(detail.findViewById(R.id.tv_intro_edit));
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(ZhiBoCreateSeriesActivity.class.getName(), edit.getComponent().getClassName());

        Activity screen = open(ZhiBoCreateSeriesActivity.class, edit);
        assertEquals("编辑介绍页", text(screen, R.id.tv_b_title));
        // the title, in the input sheet
        tap(screen.findViewById(R.id.itemview_series_name));
        Dialog sheet = ShadowDialog.getLatestDialog();
        visibleEdit(sheet.getWindow().getDecorView()).setText("年金险配置三步走");
        tap(sheet.findViewById(R.id.tv_dialog_send));
        // the outline, saved from its own screen
        tap(screen.findViewById(R.id.itemview_edit_zhibo_intro));
        Intent outlineIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZhiboIntroduceActivity.class.getName(), outlineIntent.getComponent().getClassName());
        Activity outline = open(ZhiboIntroduceActivity.class, outlineIntent);
        settle(200);
        EditText first = (EditText) firstOfClass(outline.findViewById(R.id.rv_intro_bg), EditText.class);
        first.requestFocus();
        first.setText("养老、教育、传承：年金险的三种用法");
        tap(outline.findViewById(R.id.tv_right));
        for (int i = 0; i < 100 && !outline.isFinishing(); i++) settle(100);
        assertTrue(ShadowToast.getTextOfLatestToast(), outline.isFinishing());
        shadowOf(screen).receiveResult(outlineIntent, Activity.RESULT_OK, shadowOf(outline).getResultIntent());

        tap(screen.findViewById(R.id.tv_b_submit));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("年金险配置三步走", Store.text(SalesServer.store().find("courses", "courseid", "c2004"), "title"));
        // the detail page reloads and shows the edited page
        assertTrue(shows(page, "年金险配置三步走"));
        assertTrue(shows(page, "养老、教育、传承：年金险的三种用法"));
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerChangesThePriceOfAPaidLive() {
        AppHost.signedIn("t9002");
        Activity screen = openIntroPage("c2004");
        // a paid live on its own: price, coupons and distribution are offered
        assertEquals(View.VISIBLE, screen.findViewById(R.id.itemview_edit_coupon).getVisibility());
        tap(screen.findViewById(R.id.itemview_edit_price));
        Intent chargeIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.SettingChargeActivity.class.getName(), chargeIntent.getComponent().getClassName());
        Activity charge = open(com.dalronia.carrytreasure.activity.zhibo.SettingChargeActivity.class, chargeIntent);
        ((EditText) charge.findViewById(R.id.activity_setting_input_money)).setText("79");
        ((EditText) charge.findViewById(R.id.activity_setting_less_money)).setText("89");
        tap(charge.findViewById(R.id.btn_confirm));
        assertEquals("请输入比固定收费低的金额", ShadowToast.getTextOfLatestToast());
        ((EditText) charge.findViewById(R.id.activity_setting_less_money)).setText("39");
        tap(charge.findViewById(R.id.btn_confirm));
        assertTrue(charge.isFinishing());
        shadowOf(screen).receiveResult(chargeIntent, Activity.RESULT_OK, shadowOf(charge).getResultIntent());

        tap(screen.findViewById(R.id.tv_b_submit));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject course = SalesServer.store().find("courses", "courseid", "c2004");
        assertEquals("79", Store.text(course, "price"));
        assertEquals("39", Store.text(course, "nowprice"));
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerSetsADistributionShareThatTheIntroPageShowsAgain() {
        AppHost.signedIn("t9002");
        Activity screen = openIntroPage("c2004");
        assertEquals("", ((com.dalronia.carrytreasure.view.ItemView) screen.findViewById(R.id.itemview_edit_distribution)).getContent());
        tap(screen.findViewById(R.id.itemview_edit_distribution));
        Intent shareIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.SettingDistributionActivity.class.getName(), shareIntent.getComponent().getClassName());
        Activity share = open(com.dalronia.carrytreasure.activity.zhibo.SettingDistributionActivity.class, shareIntent);
        tap(share.findViewById(R.id.setting_money_fenxiaobtn));
        ((EditText) share.findViewById(R.id.activity_setting_less_bili)).setText("15");
        tap(share.findViewById(R.id.btn_confirm));
        shadowOf(screen).receiveResult(shareIntent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        assertEquals("15%", ((com.dalronia.carrytreasure.view.ItemView) screen.findViewById(R.id.itemview_edit_distribution)).getContent());

        tap(screen.findViewById(R.id.tv_b_submit));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", Store.text(SalesServer.store().find("liveIntros", "courseid", "c2004"), "isdistribution"));
        Activity again = openIntroPage("c2004");
        assertEquals("15%", ((com.dalronia.carrytreasure.view.ItemView) again.findViewById(R.id.itemview_edit_distribution)).getContent());
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerMakesCouponsForAPaidLiveAndSeesThemListed() {
        AppHost.signedIn("t9002");
        Activity page = openIntroPage("c2004");
        tap(page.findViewById(R.id.itemview_edit_coupon));
        Intent couponsIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.CouponSettingActivity.class.getName(), couponsIntent.getComponent().getClassName());
        Activity coupons = open(com.dalronia.carrytreasure.activity.zhibo.CouponSettingActivity.class, couponsIntent);
        settle(1000);
        tap(coupons.findViewById(R.id.setting_btn));
        Intent addIntent = shadowOf(coupons).getNextStartedActivity();
        Activity add = open(com.dalronia.carrytreasure.activity.zhibo.DiscountSettingActivity.class, addIntent);
        assertEquals("单节课优惠券设置", text(add, R.id.tv_title_center));
        // the amount (at most the live's price, 29) and how many
        tap(add.findViewById(R.id.itemview_discount_price));
        Dialog sheet = ShadowDialog.getLatestDialog();
        visibleEdit(sheet.getWindow().getDecorView()).setText("30");
        tap(sheet.findViewById(R.id.tv_dialog_send));
        tap(add.findViewById(R.id.itemview_discount_number));
        sheet = ShadowDialog.getLatestDialog();
        visibleEdit(sheet.getWindow().getDecorView()).setText("20");
        tap(sheet.findViewById(R.id.tv_dialog_send));
        tap(add.findViewById(R.id.tv_discount_create));
        assertEquals("优惠金额不能大于课程金额", ShadowToast.getTextOfLatestToast());
        tap(add.findViewById(R.id.itemview_discount_price));
        sheet = ShadowDialog.getLatestDialog();
        visibleEdit(sheet.getWindow().getDecorView()).setText("10");
        tap(sheet.findViewById(R.id.tv_dialog_send));
        tap(add.findViewById(R.id.tv_discount_create));
        for (int i = 0; i < 100 && !add.isFinishing(); i++) settle(100);
        assertTrue(add.isFinishing());
        JsonObject made = SalesServer.store().find("hostCoupons", "liveuid", "c2004");
        assertEquals("10", Store.text(made, "price"));
        assertEquals("20", Store.text(made, "codenum"));
        // the live's coupon list reloads with them
        assertTrue(shows(coupons.getWindow().getDecorView(), "生成个数：20个"));
    }

    /** The intro page of the lecturer's live, opened from the live's detail page. */
    private Activity openIntroPage(String liveId) {
        Activity detail = open(LiveDetailActivity.class, new Intent().putExtra("liveid", liveId));
        for (int i = 0; i < 200 && text(detail, R.id.tv_zhibo_intro_title).isEmpty(); i++) settle(100);
        tap(detail.findViewById(R.id.tv_intro_edit));
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(ZhiBoCreateSeriesActivity.class.getName(), edit.getComponent().getClassName());
        return open(ZhiBoCreateSeriesActivity.class, edit);
    }

    /* ===== hosting: guests of a live ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerInvitesAGuestOfAnEarlierLive() {
        AppHost.signedIn("t9002");
        Activity settings = open(com.dalronia.carrytreasure.activity.zhibo.ZBSettingActivity.class, new Intent()
                .putExtra("liveid", "c2004").putExtra("liveuserid", "t9002").putExtra("username", "陈老师")
                .putExtra("userpic", "").putExtra("ifshowtime", "0").putExtra("livestate", "1"));
        assertTrue(shows(settings.getWindow().getDecorView(), "主讲人"));
        tap(settings.findViewById(R.id.invite_member));
        Intent inviteIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.InviteGuestActivity.class.getName(), inviteIntent.getComponent().getClassName());
        Activity invite = open(com.dalronia.carrytreasure.activity.zhibo.InviteGuestActivity.class, inviteIntent);
        View history = invite.findViewById(R.id.invite_history_list);
        // the guest of the lecturer's other live, to be invited again with a role
        assertTrue(shows(history, "李雪"));
        tap(itemOf(findText(history, "李雪")));
        android.widget.PopupWindow roles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View role = findText(roles.getContentView(), "主持人");
        while (((View) role.getParent()).getId() != R.id.list) role = (View) role.getParent();
        tap(role);
        for (int i = 0; i < 100 && !"邀请成功".equals(ShadowToast.getTextOfLatestToast()); i++) settle(100);
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        assertEquals("主持人", Store.text(SalesServer.store().find("liveGuests", "liveid", "c2004"), "personmemo"));
        assertTrue(shows(invite.findViewById(R.id.invite_guest_list), "主持人"));
    }

    /* ===== hosting: the room's reward settings ===== */

    @Test
    public void lecturerTurnsOnRewardsAndTheRoomKeepsTheSettings() {
        AppHost.signedIn("t9002");
        Activity screen = open(ShangSettingActivity.class, new Intent());
        settle(2000);
        assertEquals(SalesServer.store().calls().toString(), "2,5,10,20,50,100", text(screen, R.id.money_tv));
        assertEquals("", text(screen, R.id.activity_setting_jieshao_edt));
        assertEquals(View.GONE, screen.findViewById(R.id.show_hide_layout).getVisibility());

        tap(screen.findViewById(R.id.zanshang_btn));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show_hide_layout).getVisibility());
        ((EditText) screen.findViewById(R.id.activity_setting_jieshao_edt)).setText("喜欢这节课就请我喝杯咖啡");
        tap(screen.findViewById(R.id.baocun_btn));
        settle(2000);
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isopenshang", false));
        JsonObject kept = SalesServer.store().find("shangSettings", "userid", "t9002");
        assertEquals("Y", Store.text(kept, "isopenshang"));
        assertEquals("喜欢这节课就请我喝杯咖啡", Store.text(kept, "introduce"));

        Activity again = open(ShangSettingActivity.class, new Intent());
        settle(2000);
        assertEquals("喜欢这节课就请我喝杯咖啡", text(again, R.id.activity_setting_jieshao_edt));
        assertEquals(View.VISIBLE, again.findViewById(R.id.show_hide_layout).getVisibility());
    }

    /* ===== hosting: deleting a live ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerAsksToDeleteALiveFromTheirRoom() {
        AppHost.signedIn("t9002");
        Activity home = open(DirectHomeNewActivity.class, new Intent());
        assertTrue(shows(home.getWindow().getDecorView(), "单节课（2）"));
        // the lesson's row (not the course room of the same title) has the lecturer's menu
        androidx.recyclerview.widget.RecyclerView list = home.findViewById(R.id.recycleview);
        View more = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View icon = row.findViewById(R.id.fenzu);
            if (icon != null && icon.isShown() && hasText(row, "年金险配置要点")) more = icon;
        }
        tap(more);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.operation3));
        Intent delete = shadowOf(home).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.DirectDeleteActivity.class.getName(), delete.getComponent().getClassName());

        Activity screen = open(com.dalronia.carrytreasure.activity.zhibo.DirectDeleteActivity.class, delete);
        ((EditText) screen.findViewById(R.id.reason_tv)).setText("课程内容已过时");
        tap(screen.findViewById(R.id.submit_btn));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        assertEquals("课程内容已过时", Store.text(SalesServer.store().find("roomDeleteRequests", "roomid", "c2004"), "reason"));
    }

    /* ===== hosting: a live's start time ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerPicksTheTimeALiveGoesOnline() {
        AppHost.signedIn("t9002");
        // an offline live: the room's lesson menu offers "开始直播"
        JsonObject offline = new JsonObject();
        offline.addProperty("online", "1");
        SalesServer.store().update("liveIntros", "courseid", "c2004", offline);
        Activity home = open(DirectHomeNewActivity.class, new Intent());
        assertTrue(shows(home.getWindow().getDecorView(), "单节课（2）"));
        androidx.recyclerview.widget.RecyclerView list = home.findViewById(R.id.recycleview);
        View more = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View icon = list.getChildAt(i).findViewById(R.id.fenzu);
            if (icon != null && icon.isShown() && hasText(list.getChildAt(i), "年金险配置要点")) more = icon;
        }
        tap(more);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.operation7));
        Activity screen = open(com.dalronia.carrytreasure.activity.zhibo.CourseStartActivity.class, shadowOf(home).getNextStartedActivity());
        tap(screen.findViewById(R.id.tv_confirm_bottom));
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.btn_cancel));
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        String picked = ((com.dalronia.carrytreasure.view.ItemView) screen.findViewById(R.id.item_start_time)).getContent();
        assertTrue(picked, picked.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        tap(screen.findViewById(R.id.tv_confirm_bottom));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertTrue(ShadowToast.getTextOfLatestToast(), screen.isFinishing());
        JsonObject intro = SalesServer.store().find("liveIntros", "courseid", "c2004");
        assertEquals("0", Store.text(intro, "online"));
        assertEquals(picked, Store.text(intro, "onlinetime"));
    }

    /* ===== hosting: a live's background ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerChoosesABackgroundForALiveAndItIsKept() {
        AppHost.signedIn("t9002");
        Activity page = openIntroPage("c2004");
        tap(page.findViewById(R.id.itemview_set_bg));
        Intent bgIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.zhibo.DirectBackgroundActivity.class.getName(), bgIntent.getComponent().getClassName());
        com.dalronia.carrytreasure.activity.zhibo.DirectBackgroundActivity bg =
                open(com.dalronia.carrytreasure.activity.zhibo.DirectBackgroundActivity.class, bgIntent);
        for (int i = 0; i < 100 && bg.gridView.getAdapter().getCount() == 0; i++) settle(100);
        assertEquals(3, bg.gridView.getAdapter().getCount());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        bg.gridView.performItemClick(bg.gridView.getAdapter().getView(1, null, bg.gridView), 1, 1);
        tap(bg.findViewById(R.id.submit_btn));
        assertTrue(bg.isFinishing());
        shadowOf(page).receiveResult(bgIntent, Activity.RESULT_OK, shadowOf(bg).getResultIntent());

        tap(page.findViewById(R.id.tv_b_submit));
        for (int i = 0; i < 100 && !page.isFinishing(); i++) settle(100);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Store.text(SalesServer.store().find("liveIntros", "courseid", "c2004"), "backgroundpic").endsWith("/files/room-bg02.png"));
        assertTrue(Store.text(SalesServer.store().find("courses", "courseid", "c2004"), "listimg").endsWith("/files/room-bg02-list.png"));
        // opened again, the kept background is the chosen one
        Activity again = openIntroPage("c2004");
        tap(again.findViewById(R.id.itemview_set_bg));
        bg = open(com.dalronia.carrytreasure.activity.zhibo.DirectBackgroundActivity.class, shadowOf(again).getNextStartedActivity());
        for (int i = 0; i < 100 && bg.gridView.getAdapter().getCount() == 0; i++) settle(100);
        assertEquals("Y", bg.backgroundAdapter.getData().get(1).getHasChoice());
    }

    /* ===== hosting: moving a lesson into a series ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerMovesALessonIntoTheirOtherSeries() {
        AppHost.signedIn("t9002");
        // a second series of the lecturer, like the first
        JsonObject other = SalesServer.store().find("series", "seriesid", "s5001");
        other.addProperty("seriesid", "s5009");
        other.addProperty("title", "年金险精讲系列");
        SalesServer.store().insert("series", other);
        Activity home = open(DirectHomeNewActivity.class, new Intent());
        assertTrue(shows(home.getWindow().getDecorView(), "单节课（2）"));
        androidx.recyclerview.widget.RecyclerView list = home.findViewById(R.id.recycleview);
        View more = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View icon = row.findViewById(R.id.fenzu);
            if (icon != null && icon.isShown() && hasText(row, "年金险配置要点")) more = icon;
        }
        tap(more);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.operation1));
        Intent move = shadowOf(home).getNextStartedActivity();
        Activity screen = open(com.dalronia.carrytreasure.activity.zhibo.DirectMoveActivity.class, move);
        assertEquals("移入系列课", text(screen, R.id.title_tv));
        View series = screen.findViewById(R.id.direct_move_list);
        assertTrue(shows(series, "年金险精讲系列"));
        // the series it is in already is refused
        tap(itemOf(findText(series, "重疾险进阶系列")));
        for (int i = 0; i < 50 && !"该课程已在此系列课中".equals(ShadowToast.getTextOfLatestToast()); i++) settle(100);
        assertEquals("该课程已在此系列课中", ShadowToast.getTextOfLatestToast());
        tap(itemOf(findText(series, "年金险精讲系列")));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertEquals("移入系列课成功", ShadowToast.getTextOfLatestToast());
        assertEquals("s5009", Store.text(SalesServer.store().find("seriesLessons", "courseid", "c2004"), "seriesid"));
        assertEquals(1, SalesServer.store().rows("seriesLessons", "seriesid", "s5001").size());
    }

    /* ===== hosting: a live's voice introduction ===== */

    /** Recording needs the device's microphone; what runs here is the kept voice and its removal. */
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void lecturerRemovesTheVoiceIntroOfALive() {
        AppHost.signedIn("t9002");
        JsonObject intro = SalesServer.store().find("liveIntros", "courseid", "c2004");
        String host = Store.text(intro, "headurl").substring(0, Store.text(intro, "headurl").indexOf("/files/"));
        JsonObject voice = new JsonObject();
        voice.addProperty("voiceurl", host + "/files/c2004-voice.mp3");
        voice.addProperty("voicelength", "35");
        SalesServer.store().update("liveIntros", "courseid", "c2004", voice);
        Activity detail = open(LiveDetailActivity.class, new Intent().putExtra("liveid", "c2004"));
        assertTrue(shows(detail.getWindow().getDecorView(), "管理语音介绍"));
        tap(detail.findViewById(R.id.ll_zhibo_voice_intro));
        Intent voiceIntent = waitForActivity(detail, com.dalronia.carrytreasure.activity.zhibo.ZhiBoVoiceActivity.class);
        Activity screen = open(com.dalronia.carrytreasure.activity.zhibo.ZhiBoVoiceActivity.class, voiceIntent);
        assertEquals("35\"", text(screen, R.id.tv_voice_length_show));
        assertTrue(screen.findViewById(R.id.tv_voice_delete).isShown());
        // a second take only after the kept one is removed
        tap(screen.findViewById(R.id.rl_voice_start));
        assertEquals("请先删除语音再进行录制~", ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.tv_voice_delete));
        assertFalse(screen.findViewById(R.id.rl_voice_layout).isShown());
        tap(screen.findViewById(R.id.tv_title_save));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) settle(100);
        assertTrue(ShadowToast.getTextOfLatestToast(), screen.isFinishing());
        assertEquals("Y", shadowOf(screen).getResultIntent().getStringExtra("flag"));
        assertEquals("", Store.text(SalesServer.store().find("liveIntros", "courseid", "c2004"), "voiceurl"));
    }

    /* ===== master classes ===== */

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void masterClassesShowTheTabsRoomsAndTheVipOffer() {
        AppHost.signedIn("u1002");
        Activity screen = open(MasterClassActivity.class, new Intent());
        View root = screen.getWindow().getDecorView();
        assertTrue(SalesServer.store().calls().toString(), shows(root, "销售心法"));
        assertTrue(hasText(root, "产品精讲"));
        assertTrue(shows(root, "保险销售的第一课"));
        // not a VIP: the offer bar shows
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_layout).getVisibility());

        tap(itemOf(findText(root, "保险销售的第一课")));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity", next.getComponent().getClassName());
        assertEquals("r3001", next.getStringExtra("courseroomid"));
    }

    /* ===== downloads ===== */

    @Test
    public void aChosenCourseDownloadsToTheDeviceAndShowsAsDownloaded() {
        AppHost.signedIn("u1001");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // the device: on Wi-Fi (on mobile data the app asks first), storage granted, room on the card
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        String userDir = unnamed.ImageStoreKt.getUserDownloadDirectory(app);
        org.robolectric.shadows.ShadowStatFs.registerStats(new java.io.File(userDir), 100000, 90000, 90000);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 90000, 90000);

        // the buyer picks the lessons of the course and downloads them
        Activity pick = open(DownloadMultActivity.class, new Intent().putExtra("courseroomid", "r3002"));
        assertTrue(shows(pick.getWindow().getDecorView(), "重疾险讲解技巧"));
        tap(pick.findViewById(R.id.tv_all_choose));
        tap(pick.findViewById(R.id.btv_download));
        Intent manage = shadowOf(pick).getNextStartedActivity();
        assertEquals(DownloadManageActivity.class.getName(), manage.getComponent().getClassName());

        // the downloading tab starts the download service
        open(DownloadManageActivity.class, manage);
        settle(500);
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        assertEquals(DownloadCourseService.class.getName(), start.getComponent().getClassName());
        org.robolectric.android.controller.ServiceController<DownloadCourseService> service =
                Robolectric.buildService(DownloadCourseService.class, start).create().startCommand(0, 1);
        try {
            List<unnamed.ContentEntity> parts = parts();
            for (int i = 0; i < 300 && !allDownloaded(parts); i++) {
                settle(100);
                parts = parts();
            }
            assertTrue(describe(parts), allDownloaded(parts));
            // each lesson part is on the device: the audio the server sent (an MPEG frame header first)
            for (unnamed.ContentEntity part : parts) {
                java.io.File file = new java.io.File(part.getFilelocal());
                assertTrue(file.getPath(), file.getPath().startsWith(userDir) && file.isFile() && file.length() > 4);
                byte[] head = new byte[2];
                try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
                    assertEquals(2, in.read(head));
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
                assertEquals(0xFFFB, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
            }
        } finally {
            service.destroy();
        }

        // the finished tab lists the course with its downloaded lesson
        androidx.fragment.app.FragmentActivity done = (androidx.fragment.app.FragmentActivity) open(DownloadManageActivity.class, new Intent().putExtra("page", 0));
        settle(500);
        View finished = null;
        for (androidx.fragment.app.Fragment f : done.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.dalronia.carrytreasure.fragment.version7.DownloadedFragment) finished = f.getView();
        }
        assertNotNull(finished);
        assertTrue(shows(finished, "重疾险讲解技巧"));
        assertTrue(describe(parts()), hasText(finished, "已下载1节"));

        // the course's own page lists the downloaded lesson
        tap(itemOf(findText(finished, "重疾险讲解技巧")));
        Intent detail = shadowOf(done).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.version7.DownloadDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("r3002", detail.getStringExtra("id"));
        Activity lessons = open(com.dalronia.carrytreasure.activity.version7.DownloadDetailActivity.class, detail);
        assertTrue(shows(lessons.getWindow().getDecorView(), "已下载1节"));
        assertEquals("重疾险讲解技巧", text(lessons, R.id.tv_title));
    }

    @Test
    public void theCourseDownloadPageListsTheRoomsLessonsAndQueuesTheChosenOnes() {
        AppHost.signedIn("u1001");
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // as the course room's lesson list opens it
        Activity screen = open(com.dalronia.carrytreasure.activity.version7.DownloadCWActivity.class,
                new Intent().putExtra(unnamed.IntentKeys.COURSE_ROOM_ID, "r3002"));
        View root = screen.getWindow().getDecorView();
        assertTrue(shows(root, "重疾险讲解技巧"));
        assertTrue(hasText(root, "共1节"));
        tap(screen.findViewById(R.id.tv_all_choose));
        tap(screen.findViewById(R.id.btv_download));
        settle(500);
        assertEquals(3, parts().size());
        assertEquals("3", parts().get(0).getDownstatus());
        assertEquals(DownloadManageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<unnamed.ContentEntity> parts() {
        return unnamed.ContentQueryHolder.queries.findContents("c2002");
    }

    private static boolean allDownloaded(List<unnamed.ContentEntity> parts) {
        for (unnamed.ContentEntity part : parts) {
            if (!"0".equals(part.getDownstatus())) return false;
        }
        return !parts.isEmpty();
    }

    private static String describe(List<unnamed.ContentEntity> parts) {
        StringBuilder b = new StringBuilder();
        for (unnamed.ContentEntity part : parts) {
            b.append(part.getFileurl()).append(" status=").append(part.getDownstatus()).append(" path=").append(part.getFilelocal()).append('\n');
        }
        return b.toString();
    }

    /* ===== helpers ===== */

    private <T extends Activity> T open(Class<T> type, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
        if (extras.getExtras() == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), type);
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(c);
        return c.get();
    }

    /** A user's tap: some time after the last one (the app drops double taps), then the click. */
    private static void tap(View v) {
        assertNotNull(v);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Intent waitForActivity(Activity from, Class<?> type) {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            settle(100);
        }
        throw new AssertionError("not started: " + type.getName() + " (last message: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /** AppHost.settle, then lets the main looper's clock run on so views lay out their new data. */
    private static void settle(long millis) {
        AppHost.settle(millis);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View itemOf(View v) {
        View item = v;
        while (item.getParent() instanceof View && !(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            item = (View) item.getParent();
        }
        return item;
    }

    /** A tap on the grid tile titled text. */
    private static void tapTile(android.widget.AbsListView grid, String text) {
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            View tile = grid.getAdapter().getView(position, null, grid);
            if (tile instanceof TextView ? ((TextView) tile).getText().toString().contains(text) : findTileText(tile, text)) {
                ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
                grid.performItemClick(tile, position, grid.getAdapter().getItemId(position));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no tile " + text);
    }

    private static boolean findTileText(View v, String text) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (findTileText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static EditText visibleEdit(View v) {
        if (v instanceof EditText && v.isShown()) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText found = visibleEdit(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View firstOfClass(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = firstOfClass(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the text shows, waiting up to 20 s for the app's replies (a busy host answers late). */
    private static boolean shows(View v, String text) {
        for (int i = 0; i < 200 && !hasText(v, text); i++) {
            settle(100);
        }
        return hasText(v, text);
    }

    private static boolean hasText(View v, String text) {
        return findText(v, text) != null;
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
