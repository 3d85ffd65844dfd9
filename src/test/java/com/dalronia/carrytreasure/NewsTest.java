/*
 * Robolectric tests that drive the app's news, article, greeting-card, business-card, message,
 * poster, visitor, tools and web-container screens against the in-process SalesServer, then check
 * both the views and the rows in SalesServer.store(). Each test signs a user in through AppHost
 * and opens screens with open(), which records each controller in opened so closeScreens() can
 * tear them down after the test. User actions go through tap(), which first records a click and
 * moves the clock on past the app's static double-tap guard. Network replies arrive in real time,
 * so each check on a reply is preceded by settleUntil(), a bounded poll. Some tests send the app's
 * own API requests through ServerApi, so the server holds a like or an order before a screen reads
 * it.
 */
package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;
import com.dalronia.carrytreasure.activity.NewsDetailActivity;
import com.dalronia.carrytreasure.activity.ChoiceBgAcitvity;
import com.dalronia.carrytreasure.activity.MessageRemindActivity;
import com.dalronia.carrytreasure.activity.version4.DynamicActivity;
import com.dalronia.carrytreasure.fragment.SystemMsgFragment;
import androidx.fragment.app.FragmentActivity;
import com.dalronia.carrytreasure.activity.NewsSearchActivity;
import com.dalronia.carrytreasure.activity.informations.AuthorListActivity;
import com.dalronia.carrytreasure.activity.informations.NewsBuyActivity;
import com.dalronia.carrytreasure.activity.informations.NewsPayActivity;
import com.dalronia.carrytreasure.activity.version5.MyVisitorActivity;
import com.dalronia.carrytreasure.activity.version5.MyVisitorDetailActivity;
import com.dalronia.carrytreasure.activity.version5.PostDetailActivity;
import com.dalronia.carrytreasure.activity.version5.PostListActivity;
import com.dalronia.carrytreasure.activity.version5.PosterSettingActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.saleshelper.wxapi.WXPayEntryActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.junit.After;
import saleshelper.server.Store;
import saleshelper.server.VipHandlers;
import unnamed.ApiConfig;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalronia.carrytreasure.activity.CardCenterActivity;
import com.dalronia.carrytreasure.activity.CardEditActivity;
import com.dalronia.carrytreasure.activity.GreetingCardDetailActivity;
import com.dalronia.carrytreasure.activity.MessageActivity;
import com.dalronia.carrytreasure.activity.MessageListActivity;
import com.dalronia.carrytreasure.activity.MsgDetialsActivity;
import com.dalronia.carrytreasure.activity.GreetingCardsActivity;
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity;
import com.google.gson.JsonObject;
import com.dalronia.carrytreasure.activity.version7.NewsActivity;
import com.dalronia.saleshelper.R;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import java.util.concurrent.TimeUnit;
import saleshelper.server.SalesServer;
import unnamed.ClickUtils;
import unnamed.MmkvHelper;

/** News and articles, greeting cards, business card, messages: the app's screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // the start command's screen
public class NewsTest {
    /**
     * Runs once before any test in the class, so every test talks to the same server and store.
     */
    @BeforeClass
    public static void server() {
        // The store is what assertions read through SalesServer.store() to see what the app's
        // requests changed.
        SalesServer.start(0);
    }

    /**
     * Runs once after the last test in the class.
     */
    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    /**
     * The news home loads its tabs and articles from the server; tapping the first row must ask
     * for the article detail screen with that article's id.
     */
    @Test
    public void newsHomeListsArticlesAndOpensTheDetail() {
        AppHost.signedIn("u1001");
        NewsActivity news = open(NewsActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class));
        // The list fills only after the server's reply, so the test waits for a known title before
        // any assertion.
        settleUntil(() -> treeHasText(news.getWindow().getDecorView(), "养老金新规解读"));
        View root = news.getWindow().getDecorView();
        assertTrue(treeHasText(root, "行业动态"));
        assertTrue(treeHasText(root, "养老金新规解读"));
        // firstList() skips lists with no adapter or no items, so this finds the article list only
        // once it holds rows.
        RecyclerView list = firstList(root);
        assertNotNull(list);
        // findViewHolderForAdapterPosition needs a laid-out list, which visible() in open()
        // provides; position 0 is the article whose id is checked below.
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        // getNextStartedActivity returns the intent the tap asked for; Robolectric does not start
        // that screen by itself.
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(NewInforDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("i4003", next.getStringExtra("inforid"));
    }

    /**
     * One article screen takes a like, a collect and a comment in turn, and each action is checked
     * on the screen and in the server's rows.
     */
    @Test
    public void articleDetailLikesCollectsAndComments() {
        AppHost.signedIn("u1001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewInforDetailsActivity.class)
                .putExtra("inforid", "i4003").putExtra("title", "资讯详情");
        NewInforDetailsActivity detail = open(NewInforDetailsActivity.class, open);
        // The title comes from the detail request, so the wait ends once the reply has been bound
        // to R.id.infor_title.
        settleUntil(() -> "重疾险新定义落地一周年".equals(text(detail, R.id.infor_title)));
        View root = detail.getWindow().getDecorView();
        assertEquals("重疾险新定义落地一周年", text(detail, R.id.infor_title));
        assertTrue(treeHasText(root, "讲得很清楚"));

        // A like sends a request; the label changes only after the reply, hence the wait before
        // the assertion.
        tap(detail.findViewById(R.id.infor_zan));
        settleUntil(() -> "已赞 1".equals(text(detail, R.id.infor_zan)));
        assertEquals("已赞 1", text(detail, R.id.infor_zan));
        // Exactly one like row for the user shows the tap was sent once, not twice.
        assertEquals(1, SalesServer.store().rows("newsLikes", "userid", "u1001").size());

        // The collect row is matched by its targetid, the article's id, among all of the user's
        // collects.
        tap(detail.findViewById(R.id.infor_collect));
        settleUntil(() -> "已收藏".equals(text(detail, R.id.infor_collect)));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", text(detail, R.id.infor_collect));
        assertTrue(SalesServer.store().rows("collects", "userid", "u1001").stream()
                .anyMatch(c -> "i4003".equals(c.get("targetid").getAsString())));

        // Tapping the comment field opens an AlertDialog rather than editing in place;
        // getLatestAlertDialog picks it up.
        tap(detail.findViewById(R.id.infor_comment_input));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's input is the first EditText found depth-first in its window.
        EditText input = first(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("新定义更友好");
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The new comment only appears after the post is answered and the list is reloaded.
        settleUntil(() -> treeHasText(root, "新定义更友好"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SalesServer.store().rows("newsComments", "userid", "u1001").stream()
                .anyMatch(c -> "新定义更友好".equals(c.get("comment").getAsString())));
        assertTrue(treeHasText(root, "新定义更友好"));
        // The expected count is read from the store, not fixed, so earlier comments on i4003 are
        // counted too: with three rows for i4003 the label must read the prefix followed by 3.
        assertEquals("评论 " + SalesServer.store().rows("newsComments", "inforid", "i4003").size(), text(detail, R.id.infor_comment_count));
        // the new comment's time is kept and shown as the app reads it (yyyy-MM-dd HH:mm)
        String time = SalesServer.store().rows("newsComments", "userid", "u1001").stream()
                .filter(c -> "新定义更友好".equals(c.get("comment").getAsString())).findFirst().get().get("createtime").getAsString();
        // The stored time must be minute-precise, e.g. a value of the form 2024-03-07 20:10, with
        // no seconds, because the screen shows the string as stored.
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // The row must show exactly the stored string, so the server and the screen agree on the
        // format.
        assertTrue(treeHasText(root, time));
    }

    /**
     * A festival card is picked from the grid, its wish edited on the detail screen, and the share
     * stores the edited text on the server even though the share itself cannot go through.
     */
    @Test
    public void greetingCardIsPickedEditedAndSent() {
        AppHost.signedIn("u1001");
        GreetingCardsActivity cards = open(GreetingCardsActivity.class, new Intent(RuntimeEnvironment.getApplication(), GreetingCardsActivity.class));
        // Both checks are needed: the adapter is set only when the reply arrives, and the count of
        // two shows the whole list was bound.
        settleUntil(() -> ((GridView) cards.findViewById(R.id.festival_gridview)).getAdapter() != null
                && ((GridView) cards.findViewById(R.id.festival_gridview)).getAdapter().getCount() == 2);
        GridView grid = cards.findViewById(R.id.festival_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // getChildAt(0) is the first laid-out cell, which holds card gc1.
        tap(grid.getChildAt(0));
        Intent next = shadowOf(cards).getNextStartedActivity();
        assertEquals(GreetingCardDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gc1", next.getStringExtra("cardid"));

        // The detail screen is opened with the very intent the grid asked for, so its extras are
        // the ones the grid built.
        GreetingCardDetailActivity detail = open(GreetingCardDetailActivity.class, next);
        EditText wish = detail.findViewById(R.id.card_content);
        // The wish field starts with the card's default text before the user edits it.
        assertEquals("新春快乐，阖家幸福，万事如意！", wish.getText().toString());
        wish.setText("新春快乐，王姐！");
        tap(detail.findViewById(R.id.card_share));
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // Picking the WeChat target in the share sheet sends the record of the share to the server
        // first.
        tap(share.findViewById(R.id.btn_wechat));
        // The record is written by a network request, so the test waits for the row before reading
        // its first element.
        settleUntil(() -> !SalesServer.store().rows("greetingSends", "userid", "u1001").isEmpty());
        JsonObject sent = SalesServer.store().rows("greetingSends", "userid", "u1001").get(0);
        assertEquals("gc1", sent.get("cardid").getAsString());
        assertEquals("新春快乐，王姐！", sent.get("content").getAsString());
        // WeChat is not installed here: the share SDK reports that and the share sheet is gone
        assertFalse(share.isShowing());
    }

    /**
     * The business card centre shows the user's name, phone and introduction from the server;
     * editing the introduction saves it and refreshes the centre.
     */
    @Test
    public void businessCardShowsAndIsEdited() {
        AppHost.signedIn("u1001");
        CardCenterActivity center = open(CardCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(), CardCenterActivity.class));
        settleUntil(() -> "张晓明".equals(text(center, R.id.card_username)));
        assertEquals("张晓明", text(center, R.id.card_username));
        // The label is the prefix and the phone number joined in one TextView, so the whole string
        // is compared.
        assertEquals("手机：13800000001", text(center, R.id.card_mobile));
        assertEquals("十年寿险从业经验，专注家庭保障规划", text(center, R.id.card_subcribe));

        // The edit button only asks for CardEditActivity; the test opens it itself with the same
        // intent.
        tap(center.findViewById(R.id.card_edit));
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(CardEditActivity.class.getName(), next.getComponent().getClassName());
        CardEditActivity edit = open(CardEditActivity.class, next);
        assertEquals("张晓明", text(edit, R.id.card_edit_name));
        ((EditText) edit.findViewById(R.id.card_edit_sub)).setText("专注高端医疗与养老规划");
        // Saving closes the edit screen and the centre, still alive behind it, shows the new
        // introduction once its own reload returns.
        tap(edit.findViewById(R.id.card_edit_save));
        settleUntil(() -> "专注高端医疗与养老规划".equals(text(center, R.id.card_subcribe)));
        // The edit screen finishes itself as part of the save.
        assertTrue(edit.isFinishing());
        assertEquals("专注高端医疗与养老规划",
                SalesServer.store().find("cards", "userid", "u1001").get("introduce").getAsString());
        assertEquals("专注高端医疗与养老规划", text(center, R.id.card_subcribe));
    }

    /**
     * The message centre shows the unread count, the notice list opens from it, opening a message
     * marks it read on the server, and mark-all-read covers the remaining ones.
     */
    @Test
    public void messagesAreListedOpenedAndMarkedRead() {
        AppHost.signedIn("u1001");
        MessageActivity centre = open(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        // The unread label is empty until the count reply arrives, which is what the wait watches
        // for.
        settleUntil(() -> !text(centre, R.id.msg_unread_count).isEmpty());
        // The seeded data holds three unread messages for this user when this test runs.
        assertEquals("3条未读消息", text(centre, R.id.msg_unread_count));
        tap(centre.findViewById(R.id.msg_row_notice));
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());

        // The list screen is opened with the intent the notice row asked for, so it shows that
        // kind of message.
        MessageListActivity list = open(MessageListActivity.class, next);
        settleUntil(() -> treeHasText(list.getWindow().getDecorView(), "名片功能升级"));
        View root = list.getWindow().getDecorView();
        assertEquals("小典通告", text(list, R.id.msg_title));
        assertTrue(treeHasText(root, "名片功能升级"));
        assertTrue(treeHasText(root, "欢迎加入"));
        RecyclerView rows = list.findViewById(R.id.rv);
        // The first row is message m3, the newest; the tap marks it read before the detail opens.
        tap(rows.findViewHolderForAdapterPosition(0).itemView);
        // The read flag is written by a request, so the wait polls the store until m3 reads Y.
        settleUntil(() -> "Y".equals(Store.text(SalesServer.store().find("messages", "msgid", "m3"), "read")));
        assertEquals("Y", SalesServer.store().find("messages", "msgid", "m3").get("read").getAsString());
        // The detail intent is checked after the mark-read, so the detail opens only when the
        // mark-read has been sent.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MsgDetialsActivity.class.getName(), open.getComponent().getClassName());
        MsgDetialsActivity detail = open(MsgDetialsActivity.class, open);
        assertEquals("名片功能升级", text(detail, R.id.title_tv));

        // Mark-all-read also reaches m1, a message that was never opened.
        tap(list.findViewById(R.id.msg_read_all));
        settleUntil(() -> "标记成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", SalesServer.store().find("messages", "msgid", "m1").get("read").getAsString());
    }

    /**
     * A guest (no user id) can read an article but a like sends them to sign in without touching
     * the server, the card centre turns them away at once, and an unknown article id ends in a
     * toast.
     */
    @Test
    public void guestsAreSentToLoginAndMissingArticleIsReported() {
        // Consent alone is given, with no sign-in, so the screens see a guest.
        AppHost.consented();
        // An empty user id in the GetDevice MMKV store is what makes the user a guest here.
        MmkvHelper.getMmkv("GetDevice").encode("userid", "");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewInforDetailsActivity.class).putExtra("inforid", "i4004");
        NewInforDetailsActivity detail = open(NewInforDetailsActivity.class, open);
        settleUntil(() -> "三句话打开客户的心".equals(text(detail, R.id.infor_title)));
        assertEquals("三句话打开客户的心", text(detail, R.id.infor_title));
        // A guest's like opens TransitionActivity instead of sending a request, as the empty
        // newsLikes rows below show.
        tap(detail.findViewById(R.id.infor_zan));
        assertEquals(TransitionActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SalesServer.store().rows("newsLikes", "inforid", "i4004").isEmpty());

        // The card centre finishes during its own setup when no user is signed in, so isFinishing
        // is already true on return from open().
        CardCenterActivity card = open(CardCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(), CardCenterActivity.class));
        assertTrue(card.isFinishing());
        assertEquals(TransitionActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

        // Signing in again before the last part shows the missing-article toast is about the id,
        // not about a guest.
        AppHost.signedIn("u1001");
        // i9999 has no row on the server, so the detail request is answered as not found.
        Intent gone = new Intent(RuntimeEnvironment.getApplication(), NewInforDetailsActivity.class).putExtra("inforid", "i9999");
        open(NewInforDetailsActivity.class, gone);
        settleUntil(() -> "该资讯不存在或已下架".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该资讯不存在或已下架", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A second like tap removes the like, and a card wish of only spaces is refused before any
     * request is sent.
     */
    @Test
    public void likeTogglesAndAnEmptyWishIsRefused() {
        AppHost.signedIn("u1002");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewInforDetailsActivity.class).putExtra("inforid", "i4004");
        NewInforDetailsActivity detail = open(NewInforDetailsActivity.class, open);
        settleUntil(() -> "三句话打开客户的心".equals(text(detail, R.id.infor_title)));
        tap(detail.findViewById(R.id.infor_zan));
        settleUntil(() -> "已赞 1".equals(text(detail, R.id.infor_zan)));
        assertEquals("已赞 1", text(detail, R.id.infor_zan));
        // The second tap on the same button undoes the like; the label falls back to a count of
        // zero.
        tap(detail.findViewById(R.id.infor_zan));
        settleUntil(() -> "赞 0".equals(text(detail, R.id.infor_zan)));
        assertEquals("赞 0", text(detail, R.id.infor_zan));
        // No like row is left for u1002, so the undo deleted the row rather than keeping it with
        // another flag.
        assertTrue(SalesServer.store().rows("newsLikes", "userid", "u1002").isEmpty());

        // These extras are the ones the card grid puts on its intent (compare the birthday card
        // test), so the detail screen is opened as the grid would open it.
        Intent card = new Intent(RuntimeEnvironment.getApplication(), GreetingCardDetailActivity.class)
                .putExtra("cardid", "gc3").putExtra("type", "2").putExtra("name", "生日").putExtra("content", "生日快乐");
        GreetingCardDetailActivity wish = open(GreetingCardDetailActivity.class, card);
        ((EditText) wish.findViewById(R.id.card_content)).setText("  ");
        // The wish holds only two spaces, which the share check treats as empty.
        tap(wish.findViewById(R.id.card_share));
        // The refusal happens on the main thread with no request, so running the main looper is
        // enough; no wait for a reply is needed.
        ShadowLooper.idleMainLooper();
        assertEquals("请填写祝福语", ShadowToast.getTextOfLatestToast());
        // No send row for u1002 proves the refused share never reached the server.
        assertTrue(SalesServer.store().rows("greetingSends", "userid", "u1002").isEmpty());
    }

    /**
     * Collecting an article puts it on the user's collections list above articles collected
     * earlier, and its row opens that article.
     */
    @Test
    public void collectedArticlesAreListedNewestFirstAndOpen() {
        AppHost.signedIn("u1001");
        // article() builds the detail intent with only the article id, which is all the detail
        // screen needs to load.
        NewInforDetailsActivity detail = open(NewInforDetailsActivity.class, article("i4004"));
        settleUntil(() -> "三句话打开客户的心".equals(text(detail, R.id.infor_title)));
        tap(detail.findViewById(R.id.infor_collect));
        settleUntil(() -> "已收藏".equals(text(detail, R.id.infor_collect)));

        // the 资讯 tab of the user's collections
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        // The bare host activity is recorded in opened so closeScreens() destroys it with the
        // test's other screens.
        opened.add(host);
        FragmentActivity page = host.setup().visible().get();
        // commitNow attaches the fragment at once, so its view exists before the wait looks into
        // it.
        page.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.dalronia.carrytreasure.fragment.usercollections.NewsCollFragment()).commitNow();
        View root = page.getWindow().getDecorView();
        // The wait is for the older collected article, which shows the list has been bound with
        // every row.
        settleUntil(() -> rowWith(root, "养老金新规解读") != null);
        RecyclerView list = firstList(root);
        // The article just collected is the first row, so the list is ordered newest collect
        // first.
        assertTrue(treeHasText(list.getChildAt(0), "三句话打开客户的心"));
        assertTrue(treeHasText(list.getChildAt(1), "养老金新规解读"));
        // Only the row's R.id.list_item_relativelayout reacts to the tap, not the row view itself.
        tap(list.getChildAt(0).findViewById(R.id.list_item_relativelayout));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(NewInforDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("i4004", next.getStringExtra("inforid"));
    }

    /**
     * The tools page lists tools in its top, bottom and head sections from the server, and a
     * tool's row opens that tool's screen.
     */
    @Test
    public void toolsPageListsTheToolsAndOpensOne() {
        AppHost.signedIn("u1001");
        com.dalronia.carrytreasure.activity.zhanyetools.ZhanyeActivity tools = open(com.dalronia.carrytreasure.activity.zhanyetools.ZhanyeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.zhanyetools.ZhanyeActivity.class));
        View root = tools.getWindow().getDecorView();
        // The rows arrive with a reply, so the wait looks for the row that opens the news home.
        settleUntil(() -> rowWith(tools.findViewById(R.id.tool_top), "资讯") != null);
        assertTrue(treeHasText(tools.findViewById(R.id.tool_top), "我的钱包"));
        assertTrue(treeHasText(tools.findViewById(R.id.tool_bottom), "保费测算"));
        // The head list holds two entries for this user.
        assertEquals(2, ((RecyclerView) tools.findViewById(R.id.tool_head)).getAdapter().getItemCount());
        // The row found by its label is tapped, so the test does not rely on the row's position.
        tap(rowWith(tools.findViewById(R.id.tool_top), "资讯"));
        assertEquals(NewsActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        // The page's own heading stays shown after the tap, because the page was not closed.
        assertTrue(treeHasText(root, "常用工具"));
    }

    /**
     * The material tab lists only its own class's moments; forwarding a text-only one copies it,
     * asks the user to go on, counts the forward on the server and raises the row's forward count.
     */
    @Test
    public void materialTabListsItsMomentsAndAForwardIsCounted() {
        AppHost.signedIn("u1001");
        // The fragment is hosted in a plain FragmentActivity, since only the tab is under test.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        opened.add(host);
        FragmentActivity page = host.setup().visible().get();
        // as the home's 早安问候 tab hosts it
        com.dalronia.carrytreasure.fragment.version5.FriendCircleFragment tab = new com.dalronia.carrytreasure.fragment.version5.FriendCircleFragment();
        // The arguments are the class id and title the home page passes when it hosts this tab.
        android.os.Bundle args = new android.os.Bundle();
        args.putString("id", "m1");
        args.putString("title", "早安问候");
        tab.setArguments(args);
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View root = page.getWindow().getDecorView();
        settleUntil(() -> rowWith(root, "早安！新的一天，从给家人一份保障开始。") != null);
        assertNotNull(rowWith(root, "周一早安：坚持做对的事，时间会给你答案。"));
        // A moment of another class is in the store but must not be listed under m1.
        assertNull("another class's material", rowWith(root, "重疾险的三个误区，一图看懂。"));
        View row = rowWith(root, "周一早安：坚持做对的事，时间会给你答案。");
        // The forward count starts at zero for this moment.
        assertTrue(treeHasText(row, "已转发0次"));

        // a text-only material: its text is copied and the user is asked to open WeChat
        tap(row.findViewById(R.id.btn_zhuanfa));
        // The forward prompt is a PopupWindow, not a dialog, so it is fetched from the
        // application's shadow.
        android.widget.PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(prompt.isShowing());
        // Confirming the prompt sends the forward to the server before trying to open WeChat.
        tap(prompt.getContentView().findViewById(R.id.pop_hint_btn_confirm));
        // The forward is recorded under the moment's id mo2, whichever user sent it; the next line
        // checks the user.
        settleUntil(() -> !SalesServer.store().rows("momentForwards", "momentsid", "mo2").isEmpty());
        assertEquals("u1001", Store.text(SalesServer.store().find("momentForwards", "momentsid", "mo2"), "userid"));
        // The toast reports that WeChat is missing, so the forward was counted even though the app
        // could not go on.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // The row is looked up again on each poll because the list rebinds its rows after the
        // count changes.
        settleUntil(() -> treeHasText(rowWith(root, "周一早安：坚持做对的事，时间会给你答案。"), "已转发1次")); // the list's next layout pass
        assertTrue(treeHasText(rowWith(root, "周一早安：坚持做对的事，时间会给你答案。"), "已转发1次"));
    }

    /**
     * A like on an answer sent by one user appears in the other user's likes list, and opening it
     * opens the answer and marks the notice read.
     */
    @Test
    public void aLikeOfTheUsersAnswerIsListedUnderLikesAndOpensTheAnswer() {
        // another user likes 李雪's answer, as the answer page sends it
        AppHost.signedIn("u1001");
        // A one-element array lets the anonymous callback store the reply where the wait can see
        // it.
        final String[] liked = new String[1];
        // The command qa-06 is sent signed, as the answer page sends a like; its body names the
        // liking user, the answer id and Y for like.
        ServerApi.postSignedCommand("qa-06", RuntimeEnvironment.getApplication(),
                "{\"userid\":\"u1001\",\"apk\":\"a9101\",\"iszan\":\"Y\"}", new ResponseCallback() {
                    @Override
                    public void onSuccess(String s) {
                        liked[0] = s;
                    }

                    @Override
                    public void onFailure(String s) {
                        // A failure stores an empty string so the wait ends on failure too,
                        // instead of running the full eight seconds.
                        liked[0] = "";
                    }
                });
        // The like must be stored before the other user opens their messages, or the likes list
        // would be empty.
        settleUntil(() -> liked[0] != null);

        // The second user is the one whose answer was liked.
        AppHost.signedIn("u1002");
        MessageActivity centre = open(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        // The likes row of the message centre opens the list of likes.
        tap(centre.findViewById(R.id.msg_row_zan));
        Intent next = shadowOf(centre).getNextStartedActivity();
        MessageListActivity likes = open(MessageListActivity.class, next);
        View root = likes.getWindow().getDecorView();
        // The list fills from a reply, so the wait is for the like's row.
        settleUntil(() -> rowWith(root, "赞了你的回答") != null);
        View row = rowWith(root, "赞了你的回答");
        assertTrue(treeHasText(row, "张晓明"));
        // Tapping the row marks the notice read as well as opening the answer.
        tap(row);
        assertEquals(com.dalronia.carrytreasure.activity.community.AnswerDetailActivity.class.getName(),
                shadowOf(likes).getNextStartedActivity().getComponent().getClassName());
        // The isread flag is written by a request, so the store is polled until it reads Y.
        settleUntil(() -> "Y".equals(Store.text(SalesServer.store().find("followNotices", "userid", "u1002"), "isread")));
        assertEquals("Y", Store.text(SalesServer.store().find("followNotices", "userid", "u1002"), "isread"));
    }

    /**
     * Controllers of every screen a test opened, destroyed in order by closeScreens() after that
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Runs after each test so no screen or fragment host outlives it.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            // A screen that finished itself during the test is already destroyed, and driving its
            // lifecycle again throws; that must not stop the loop from closing the rest.
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the screen itself
            }
        }
        // Cleared so the next test starts with an empty list.
        opened.clear();
    }

    /** Opens a screen as the app would start it; it is closed after the test. */
    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        // The controller is recorded before setup(), so it is still closed after the test even
        // when setup() or visible() throws.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        opened.add(c);
        // setup() runs create, start, postCreate, resume and visible; the extra visible() call
        // also lays out the window, so lists and sizes exist when the test looks.
        return c.setup().visible().get();
    }

    /**
     * A paid article keeps its buy button while the order is unpaid and loses it once the server
     * has the order marked paid and the pay result has been confirmed; a second order of the
     * bought article is refused.
     */
    @Test
    public void paidArticleStaysLockedUntilThePlatformReportsTheOrderPaid() {
        AppHost.signedIn("u1001");
        NewInforDetailsActivity detail = open(NewInforDetailsActivity.class, article("i4005"));
        settleUntil(() -> "高端客户经营全攻略".equals(text(detail, R.id.infor_title)));
        TextView buy = detail.findViewById(R.id.infor_buy);
        // The buy button shows only for an article the user has not bought.
        assertEquals(View.VISIBLE, buy.getVisibility());
        // The text is passed as the failure message, so a wrong price shows what was on the
        // button.
        assertTrue(buy.getText().toString(), buy.getText().toString().contains("9.9"));
        tap(buy);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewsPayActivity.class.getName(), next.getComponent().getClassName());
        NewsPayActivity pay = open(NewsPayActivity.class, next);
        // The pay page shows the current price and the original price in separate views.
        assertEquals("9.9", text(pay, R.id.nowprice_view));
        assertEquals("19.9", text(pay, R.id.price_view));
        // WeChat is not installed here: the pay page stops before any order is placed
        tap(pay.findViewById(R.id.btn_user));
        // Without WeChat the pay page stops at this toast.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // The pay page's loading dialog must be closed again, not left open after the stop.
        assertFalse("the pay page's loading dialog is closed", ShadowDialog.getLatestDialog().isShowing());
        // No news order exists for the user, since the page stopped before its order request.
        assertTrue(newsOrders("u1001").isEmpty());

        // the order as the pay page places it and hands to WeChat: unpaid, the article stays locked
        String orderId = placeNewsOrder("i4005", "9.9");
        // The order's amount is the price sent in the request.
        assertEquals("9.9", Store.text(SalesServer.store().find("orders", "orderid", orderId), "amount"));
        // The order's kind and id are left in the GetDevice MMKV store, where they sit when
        // wechatPaid() delivers the payment result.
        MmkvHelper.getMmkv("GetDevice").encode("wxpaytype", "news");
        MmkvHelper.getMmkv("GetDevice").encode("orderid", orderId);
        // A new detail screen reads the article again; the order is placed but unpaid, so the buy
        // button still shows.
        NewInforDetailsActivity unpaid = open(NewInforDetailsActivity.class, article("i4005"));
        settleUntil(() -> "高端客户经营全攻略".equals(text(unpaid, R.id.infor_title)));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.infor_buy).getVisibility());

        // the pay platform tells the server; WeChat's result is confirmed and the pay page closes
        assertTrue(VipHandlers.markPaid(orderId));
        // The pay result is delivered only after the server has the order marked paid, so the
        // check the callback screen makes finds it paid.
        wechatPaid();
        // showedToast looks through every toast since the last reset, not only the latest one.
        assertTrue(ShadowToast.showedToast("支付成功！"));
        // The pay page opened earlier finishes once the payment is confirmed.
        assertTrue(pay.isFinishing());
        // The buy button's visibility is decided from the detail reply, so the wait polls until it
        // is GONE.
        NewInforDetailsActivity paid = open(NewInforDetailsActivity.class, article("i4005"));
        settleUntil(() -> paid.findViewById(R.id.infor_buy).getVisibility() == View.GONE);
        assertEquals(View.GONE, paid.findViewById(R.id.infor_buy).getVisibility());
        // The bought-articles list must now hold the paid article.
        NewsBuyActivity bought = open(NewsBuyActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsBuyActivity.class));
        settleUntil(() -> treeHasText(bought.getWindow().getDecorView(), "高端客户经营全攻略"));
        assertTrue(treeHasText(bought.getWindow().getDecorView(), "高端客户经营全攻略"));
        // a second order of a bought article is refused
        assertEquals(null, placeNewsOrder("i4005", "9.9"));
    }

    /**
     * Following an author changes the row's button and stores the follow; a second tap removes it.
     */
    @Test
    public void authorsAreListedAndFollowedAndUnfollowed() {
        AppHost.signedIn("u1001");
        AuthorListActivity authors = open(AuthorListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AuthorListActivity.class));
        View root = authors.getWindow().getDecorView();
        // The authors list arrives with a reply, so the wait is for the author's row.
        settleUntil(() -> rowWith(root, "王老师") != null);
        View row = rowWith(root, "王老师");
        assertTrue(treeHasText(row, "十五年寿险培训讲师"));
        // The follower count shown before the follow is zero.
        assertTrue(treeHasText(row, "0关注"));
        tap(row.findViewById(R.id.author_guanzhu));
        // The row is looked up again on each poll because the list rebinds after the follow.
        settleUntil(() -> "已关注".equals(((TextView) rowWith(root, "王老师").findViewById(R.id.author_guanzhu)).getText().toString()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // The follow row links the signed-in user to the author's id a602.
        assertEquals("u1001", Store.text(SalesServer.store().find("authorFollows", "authorid", "a602"), "userid"));

        // The row is fetched again, since the view found earlier may have been rebound to another
        // position.
        tap(rowWith(root, "王老师").findViewById(R.id.author_guanzhu));
        settleUntil(() -> "+关注".equals(((TextView) rowWith(root, "王老师").findViewById(R.id.author_guanzhu)).getText().toString()));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        // Unfollowing deletes the follow row for the author.
        assertTrue(SalesServer.store().rows("authorFollows", "authorid", "a602").isEmpty());
    }

    /**
     * Search refuses an empty keyword, finds a matching title, opens it, shows a no-result message
     * for a keyword with no match, and keeps past keywords newest first.
     */
    @Test
    public void newsSearchFindsTitlesKeepsHistoryAndReportsNoResult() {
        AppHost.signedIn("u1001");
        NewsSearchActivity search = open(NewsSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsSearchActivity.class));
        ViewGroup hot = search.findViewById(R.id.search_flowlayout);
        // The hot words come from a reply; two children means both were added to the flow layout.
        settleUntil(() -> hot.getChildCount() == 2);
        assertTrue(treeHasText(hot, "重疾险"));
        EditText box = search.findViewById(R.id.et_search);
        ListView results = search.findViewById(R.id.resultlist);

        // With an empty box the search is refused by the toast checked next, without a request.
        tap(search.findViewById(R.id.btn_do_search));
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());

        box.setText("重疾");
        tap(search.findViewById(R.id.btn_do_search));
        // One result is expected for this keyword, and the adapter is set only when the reply
        // arrives.
        settleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, results.getVisibility());
        // getView with a null convertView builds a fresh row straight from the adapter's data,
        // independent of what is laid out.
        View first = results.getAdapter().getView(0, null, results);
        assertEquals("重疾险新定义落地一周年", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // getChildAt(0) is the laid-out row that the tap must reach.
        tap(results.getChildAt(0));
        Intent next = shadowOf(search).getNextStartedActivity();
        // Search results open NewsDetailActivity, not NewInforDetailsActivity that the news home
        // opens.
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("i4003", next.getStringExtra("inforid"));

        box.setText("理赔");
        tap(search.findViewById(R.id.btn_do_search));
        // The no-result layout is shown only after the empty reply, hence the wait on its
        // visibility.
        settleUntil(() -> search.findViewById(R.id.search_no_result_layout).getVisibility() == View.VISIBLE);
        assertEquals("抱歉，没有为您找到关于“理赔”的资讯", text(search, R.id.tv_text_name));

        // clearing the box shows the history, newest first
        box.setText("");
        // Emptying the box swaps the results for the search history list.
        ListView history = search.findViewById(R.id.search_tips_list);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history).getVisibility());
        // The latest keyword is item 0 and the earlier one item 1, so history is kept newest
        // first.
        assertEquals("理赔", history.getAdapter().getItem(0));
        assertEquals("重疾", history.getAdapter().getItem(1));
    }

    /**
     * The web container loads a page URL with its title, and each bridge handler a page calls
     * changes the native screen: share, a named top-right button, a way home and going home; a
     * guest is sent to sign in.
     */
    @Test
    public void webContainerRunsTheBridgeHandlersAPageCalls() {
        AppHost.signedIn("u1001");
        // The page lives on the app's web host, whose base URL ApiConfig supplies.
        String url = ApiConfig.getIwebBaseUrl() + "/iweb/active/m4";
        BBWebActivity web = open(BBWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), BBWebActivity.class)
                .putExtra("url", url).putExtra("title", "春季开单冲刺营"));
        assertEquals("春季开单冲刺营", text(web, R.id.banner_title));
        // The WebView sits inside the R.id.webview container, so it is found depth-first under
        // that view.
        android.webkit.WebView page = first(web.findViewById(R.id.webview), android.webkit.WebView.class);
        assertNotNull(page);
        // Only the start of the URL is compared, so anything added after it still passes; the
        // loaded URL is the failure message.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(url));
        // The page reaches native code through the JavaScript interface registered as
        // NativeBridge.
        BridgeWebView.PageChannel bridge = (BridgeWebView.PageChannel) shadowOf(page).getJavascriptInterface("NativeBridge");
        assertNotNull(bridge);

        // the page offers a share: the share button appears and opens the share sheet
        assertEquals(View.GONE, web.findViewById(R.id.share_btn).getVisibility());
        // Each message is JSON naming a handler and its data, in the form a page's script posts
        // it.
        bridge.postMessage("{\"handlerName\":\"shareWeChat\",\"data\":{\"title\":\"春季开单冲刺营\",\"desc\":\"报名开始\","
                + "\"link\":\"" + url + "\",\"image\":\"\"}}");
        // The handler's work reaches the view through the main looper, so the looper runs before
        // the button is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, web.findViewById(R.id.share_btn).getVisibility());
        tap(web.findViewById(R.id.share_btn));
        // The share sheet is a plain Dialog, fetched as the latest one shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // WeChat is not installed here: the share ends where the SDK reports that
        tap(sheet.findViewById(R.id.btn_weixin));
        // Without WeChat the share ends at this toast.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // a named button at the top right and the way home
        bridge.postMessage("{\"handlerName\":\"customFunction\",\"data\":{\"buttonname\":\"活动规则\",\"buttontype\":\"\"}}");
        // Both handlers run before one looper pass; each sets a different view, so their order
        // does not matter.
        bridge.postMessage("{\"handlerName\":\"showBackHome\",\"data\":{\"ifshowhome\":\"Y\"}}");
        ShadowLooper.idleMainLooper();
        // An empty buttontype still shows the button with the given name.
        assertEquals(View.VISIBLE, web.findViewById(R.id.tv_points).getVisibility());
        assertEquals("活动规则", text(web, R.id.tv_points));
        assertEquals(View.VISIBLE, web.findViewById(R.id.iv_home).getVisibility());
        // backToHome takes an empty string as its data.
        bridge.postMessage("{\"handlerName\":\"backToHome\",\"data\":\"\"}");
        ShadowLooper.idleMainLooper();
        // Going home finishes the web container.
        assertTrue(web.isFinishing());

        // a guest is sent to sign in first
        MmkvHelper.getMmkv("GetDevice").encode("userid", "");
        // With the user id emptied, the container finishes during setup and asks for
        // TransitionActivity instead.
        BBWebActivity guest = open(BBWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), BBWebActivity.class).putExtra("url", url));
        assertTrue(guest.isFinishing());
        assertEquals(TransitionActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A saveImage whose download fails closes the busy dialog and shows exactly one error toast.
     */
    @Test
    public void pageSaveImageThatCannotBeDownloadedEndsTheBusyDialogWithOneError() {
        AppHost.signedIn("u1001");
        // the user has allowed (in the system settings) access to the phone's files
        fileAccess(android.app.AppOpsManager.MODE_ALLOWED);
        // openPage() opens the same activity page with the same title as the bridge test.
        BBWebActivity web = openPage();
        // Toasts from opening the page are cleared, so the count below counts only those caused by
        // the save.
        ShadowToast.reset();
        // nothing listens on port 1: the download fails at once
        pageBridge(web).postMessage("{\"handlerName\":\"saveImage\",\"data\":{\"imgUrl\":\"http://127.0.0.1:1/qr.png\"}}");
        // The busy dialog is up as soon as postMessage returns, before any download result.
        assertTrue(web.loadingDialog.isShowing());
        // The dialog closes only when the failed download has been handled, which takes real time.
        settleUntil(() -> !web.loadingDialog.isShowing());
        assertFalse(web.loadingDialog.isShowing());
        // Exactly one toast: a failure reported twice would show two.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("出错了~", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A saveImage while file access is off in the system settings ends with a request to allow it
     * and no download.
     */
    @Test
    public void pageSaveImageWithoutFileAccessTellsTheUserToAllowIt() {
        AppHost.signedIn("u1001");
        // the phone has storage, but access to its files is off in the system settings
        fileAccess(android.app.AppOpsManager.MODE_ERRORED);
        // File access is set before the page opens, so the handler sees the errored mode when it
        // runs.
        BBWebActivity web = openPage();
        // Only toasts caused by the save are counted after this reset.
        ShadowToast.reset();
        pageBridge(web).postMessage("{\"handlerName\":\"saveImage\",\"data\":{\"imgUrl\":\"http://127.0.0.1:1/qr.png\"}}");
        // the usage tip stays 2 s, then the access is asked for and the user does not allow it
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // After two and a half seconds of clock, the only toast is the one asking the user to
        // allow access.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("请允许开启相应权限", ShadowToast.getTextOfLatestToast());
    }

    /** The phone's storage, with access to its files set as in the system settings. */
    private static void fileAccess(int mode) {
        // Both the external storage directory and the app-op mode are set, so the handler finds
        // storage present and reads access from the mode.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Adding an external dir gives the shadowed environment a storage volume named sdcard.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        // The mode is set for this app's uid and package under MANAGE_EXTERNAL_STORAGE, the
        // setting the user changes under access to all files.
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                        app.getPackageName(), mode);
    }

    /**
     * Opens the web container on the same page as the bridge test.
     */
    private BBWebActivity openPage() {
        return open(BBWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), BBWebActivity.class)
                .putExtra("url", ApiConfig.getIwebBaseUrl() + "/iweb/active/m4").putExtra("title", "春季开单冲刺营"));
    }

    /**
     * The bridge the page calls, found through the first WebView under R.id.webview.
     */
    private static BridgeWebView.PageChannel pageBridge(BBWebActivity web) {
        android.webkit.WebView page = first(web.findViewById(R.id.webview), android.webkit.WebView.class);
        return (BridgeWebView.PageChannel) shadowOf(page).getJavascriptInterface("NativeBridge");
    }

    /**
     * Picking the second poster of a class opens it at its place, and the poster settings the user
     * saves are kept and shown again.
     */
    @Test
    public void posterIsPickedFromItsClassAndItsSettingsAreKept() {
        AppHost.signedIn("u1001");
        PostListActivity list = open(PostListActivity.class, new Intent(RuntimeEnvironment.getApplication(), PostListActivity.class));
        View root = list.getWindow().getDecorView();
        // firstList() returns null until the list holds items, so the wait ends once posters are
        // bound.
        settleUntil(() -> firstList(root) != null);
        assertTrue(treeHasText(root, "早安问候"));
        RecyclerView posters = firstList(root);
        assertEquals(2, posters.getAdapter().getItemCount());
        // The tap goes to the image inside the row, the view that opens the poster; the second row
        // is p5002.
        tap(posters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p5002", next.getStringExtra("posterid"));

        PostDetailActivity detail = open(PostDetailActivity.class, next);
        // The page number reads 2/2 once the detail has loaded both posters of the class and shows
        // the second one.
        settleUntil(() -> "2/2".equals(text(detail, R.id.pageNum)));
        assertEquals("2/2", text(detail, R.id.pageNum));
        // The commit button asks for the settings screen rather than saving the poster.
        tap(detail.findViewById(R.id.commit_btn));
        Intent settings = shadowOf(detail).getNextStartedActivity();
        assertEquals(PosterSettingActivity.class.getName(), settings.getComponent().getClassName());
        PosterSettingActivity setting = open(PosterSettingActivity.class, settings);
        // The settings screen shows its loading page until the saved settings arrive.
        settleUntil(() -> setting.findViewById(R.id.loading_page).getVisibility() == View.GONE);
        // A tap flips the QR code switch from on to off.
        tap(setting.findViewById(R.id.qr_switcher));
        tap(setting.findViewById(R.id.btn_confirm));
        // Confirming sends the settings and then finishes; isFinishing is polled because the
        // finish follows the reply.
        settleUntil(setting::isFinishing);
        assertTrue(setting.isFinishing());
        JsonObject kept = SalesServer.store().find("posterSettings", "userid", "u1001");
        // The QR code is stored off and the personal information stays on.
        assertEquals("N", Store.text(kept, "qrcode"));
        assertEquals("Y", Store.text(kept, "personinform"));

        // The same intent opens a new settings screen, which must read the values back from the
        // server.
        PosterSettingActivity again = open(PosterSettingActivity.class, settings);
        settleUntil(() -> again.findViewById(R.id.loading_page).getVisibility() == View.GONE);
        // The switches show the saved states through their drawables: the close picture for the QR
        // code and the open one for personal information.
        assertEquals(R.drawable.user_set_close, shadowOf(((ImageView) again.findViewById(R.id.qr_switcher)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.user_set_open, shadowOf(((ImageView) again.findViewById(R.id.user_switcher)).getDrawable()).getCreatedFromResId());
    }

    /**
     * The visitors screen lists visitors grouped by what they visited, and a visited article's row
     * opens that article's visitors.
     */
    @Test
    public void visitorsAreListedByKindAndAVisitedItemShowsItsVisitors() {
        AppHost.signedIn("u1001");
        // The position extra selects which kind of visit the screen opens on.
        MyVisitorActivity visitors = open(MyVisitorActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyVisitorActivity.class).putExtra("position", 1));
        View root = visitors.getWindow().getDecorView();
        settleUntil(() -> treeHasText(root, "刘女士"));
        assertTrue(treeHasText(root, "名片"));
        assertTrue(treeHasText(root, "文章"));
        View row = rowWith(root, "刘女士");
        assertTrue(treeHasText(row, "重疾险新定义落地一周年"));
        tap(row);
        Intent next = shadowOf(visitors).getNextStartedActivity();
        assertEquals(MyVisitorDetailActivity.class.getName(), next.getComponent().getClassName());
        // The article's id travels in the extra named courseid.
        assertEquals("i4003", next.getStringExtra("courseid"));

        MyVisitorDetailActivity detail = open(MyVisitorDetailActivity.class, next);
        View shown = detail.getWindow().getDecorView();
        // The detail's rows come from a reply, so the wait is for a visitor's name.
        settleUntil(() -> treeHasText(shown, "刘女士"));
        assertTrue(treeHasText(shown, "文章：重疾险新定义落地一周年"));
        assertTrue(treeHasText(shown, "刘女士"));
        // The visit time is shown in the same minute-precise form as stored.
        assertTrue(treeHasText(shown, "2024-03-07 20:10"));
    }

    /**
     * The birthday tab lists its card and a tap passes the card's id, type and text; a card
     * template picked from the template screen is kept on the server.
     */
    @Test
    public void birthdayCardsAndACardTemplateArePicked() {
        // These older screens read the user from SharedPreferences, so legacySignedIn() writes
        // both stores.
        legacySignedIn("u1001");
        GreetingCardsActivity cards = open(GreetingCardsActivity.class, new Intent(RuntimeEnvironment.getApplication(), GreetingCardsActivity.class));
        View root = cards.getWindow().getDecorView();
        settleUntil(() -> treeHasText(root, "生日祝福"));
        // withText() matches the tab's label exactly, so a longer text holding the same words is
        // not taken.
        tap(withText(cards.findViewById(R.id.indicate_tab), "生日祝福"));
        ShadowLooper.idleMainLooper();
        // The birthday grid is found through the activity's birthdayFragment field, since each
        // tab's fragment holds a grid with the same id.
        GridView birthday = cards.birthdayFragment.getView().findViewById(R.id.festival_gridview);
        // One birthday card is expected once its reply is bound.
        settleUntil(() -> birthday.getAdapter() != null && birthday.getAdapter().getCount() == 1);
        tap(birthday.getChildAt(0));
        Intent next = shadowOf(cards).getNextStartedActivity();
        assertEquals(GreetingCardDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gc3", next.getStringExtra("cardid"));
        assertEquals("2", next.getStringExtra("type"));
        // The card's text travels in the intent, so the detail screen can show it without a
        // request.
        assertEquals("生日快乐，愿你健康平安！", next.getStringExtra("content"));

        // the card template: the second one is picked, kept on the server, and the picker closes
        ChoiceBgAcitvity templates = open(ChoiceBgAcitvity.class, new Intent(RuntimeEnvironment.getApplication(), ChoiceBgAcitvity.class));
        GridView grid = templates.findViewById(R.id.temp_gridview);
        // getChildCount counts laid-out cells, so waiting for two cells makes getChildAt(1) safe.
        settleUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 2);
        assertEquals(2, grid.getAdapter().getCount());
        tap(grid.getChildAt(1));
        // The template screen finishes straight after the tap, before the server has stored the
        // choice.
        assertTrue(templates.isFinishing());
        // The choice reaches the card's row as template id 2 only after the request, hence the
        // wait.
        settleUntil(() -> "2".equals(Store.text(SalesServer.store().find("cards", "userid", "u1001"), "tempid")));
        assertEquals("2", Store.text(SalesServer.store().find("cards", "userid", "u1001"), "tempid"));
    }

    /**
     * The message reminder screen shows the unread count in its title and lists messages newest
     * first; the system notices fragment lists only notices.
     */
    @Test
    public void messageRemindersAndSystemNoticesListTheUsersMessages() {
        legacySignedIn("u1001");
        // The expected count is taken from the store, so it matches whatever read states earlier
        // actions left.
        long unread = SalesServer.store().rows("messages", "userid", "u1001").stream()
                .filter(m -> !"Y".equals(Store.text(m, "read"))).count();
        MessageRemindActivity remind = open(MessageRemindActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageRemindActivity.class));
        ListView list = remind.findViewById(R.id.msg_listview);
        settleUntil(() -> list.getAdapter() != null);
        // The title sits among the siblings of the back button, in the screen's header.
        ViewGroup screen = (ViewGroup) remind.findViewById(R.id.message_remind_back).getParent();
        TextView title = null;
        // List rows also carry R.id.msg_title (the notices rows below are read by it), so
        // findViewById might return a row's title; scanning the header's children picks the
        // header's title.
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getId() == R.id.msg_title) title = (TextView) screen.getChildAt(i);
        }
        // With 3 unread messages the title is the prefix with (3) after it; with none it is the
        // bare prefix.
        assertEquals(unread == 0 ? "我的消息" : "我的消息(" + unread + ")", title.getText().toString());
        // newest first
        assertEquals("m3", ((com.dalronia.carrytreasure.bean.MessageAllBean.MsgList) list.getAdapter().getItem(0)).getMsgid());
        // The first laid-out row is the newest message, m3.
        tap(list.getChildAt(0));
        Intent open = shadowOf(remind).getNextStartedActivity();
        assertEquals(MsgDetialsActivity.class.getName(), open.getComponent().getClassName());
        // The message title travels in the intent under msgtitle.
        assertEquals("名片功能升级", open.getStringExtra("msgtitle"));

        // the system notices fragment lists only notices
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        // The fragment host is recorded so closeScreens() destroys it.
        opened.add(host);
        FragmentActivity page = host.setup().visible().get();
        SystemMsgFragment notices = new SystemMsgFragment();
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, notices).commitNow();
        // The notices list is looked up inside the fragment's own view.
        ListView rows = notices.getView().findViewById(R.id.sys_listview);
        // The adapter is assumed set once the fragment's view exists; the wait is for its items.
        settleUntil(() -> rows.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no convertView, so every item is read, not
            // only those laid out.
            View row = rows.getAdapter().getView(i, null, rows);
            titles.add(((TextView) row.findViewById(R.id.msg_title)).getText().toString());
        }
        assertTrue(titles.toString(), titles.contains("名片功能升级"));
        // A title that belongs to another kind of message must not appear among the notices.
        assertFalse(titles.toString(), titles.contains("春季开单冲刺营"));
    }

    /**
     * The followed-news list shows the user's two items and its mark-all-read button; marking all
     * read sets the read flag of every item on the server.
     */
    @Test
    public void followedNewsAreListedAndAllMarkedRead() {
        AppHost.signedIn("u1001");
        DynamicActivity dynamic = open(DynamicActivity.class, new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class));
        // The list's fragment is found by its type among those the activity's fragment manager
        // holds.
        com.dalronia.carrytreasure.fragment.version4.DynamicLeftFragment left = null;
        for (androidx.fragment.app.Fragment f : dynamic.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.dalronia.carrytreasure.fragment.version4.DynamicLeftFragment) left = (com.dalronia.carrytreasure.fragment.version4.DynamicLeftFragment) f;
        }
        assertNotNull(left);
        // The fragment's adapter field is polled directly, since its count changes before rows are
        // laid out.
        RecyclerView.Adapter rows = left.adapter;
        settleUntil(() -> rows.getItemCount() == 2);
        // the list has items: the "mark all read" button shows
        assertEquals(View.VISIBLE, dynamic.findViewById(R.id.message_all).getVisibility());
        // the row shows on screen in the page's own list
        View page = left.getView();
        // The row must also be on screen in the fragment's own list, not only in the adapter.
        settleUntil(() -> rowWith(page.findViewById(R.id.xrecycler_view), "王老师开始直播：高端客户经营") != null);
        assertNotNull(rowWith(page.findViewById(R.id.xrecycler_view), "王老师开始直播：高端客户经营"));
        // The button is shown only while the list holds items, which the earlier check confirmed.
        tap(dynamic.findViewById(R.id.message_all));
        settleUntil(() -> "标记成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
        // Each of the user's followed items must now have ifread 1.
        for (JsonObject d : SalesServer.store().rows("dynamics", "userid", "u1001")) {
            assertEquals("1", Store.text(d, "ifread"));
        }
    }

    /**
     * A signed-in user as the older screens (MessageRemindActivity, ChoiceBgAcitvity,
     * SystemMsgFragment) see one: they read the user id from the SharedPreferences "GetDevice"
     * that the register flow (UserRegisterActivity) writes, not from the MMKV store of the login.
     */
    private static void legacySignedIn(String userid) {
        // The MMKV sign-in is still made, so the screens that read the newer store see the user
        // too.
        AppHost.signedIn(userid);
        // commit() writes synchronously, so the next screen opened reads the user id at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("GetDevice", android.content.Context.MODE_PRIVATE)
                .edit().putString("userid", userid).commit();
    }

    /** The view under root whose text is exactly text. */
    static View withText(View v, String text) {
        // Unlike treeHasText(), this needs an exact match and does not ask whether the view is
        // shown.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = withText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /**
     * The detail intent with only the article id.
     */
    private static Intent article(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), NewInforDetailsActivity.class).putExtra("inforid", id);
    }

    /**
     * The user's orders kept only where their kind is news, so orders of other kinds are not
     * counted.
     */
    private static List<JsonObject> newsOrders(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : SalesServer.store().rows("orders", "userid", userId)) {
            if ("news".equals(Store.text(o, "kind"))) out.add(o);
        }
        return out;
    }

    /** The order request of the pay page (NewsPayActivity.createOrder), sent through the app's ServerApi; the order id, or null when refused. */
    private static String placeNewsOrder(String inforId, String price) {
        // A one-element array so the callback can hand back the reply.
        final String[] reply = new String[1];
        // The body is built by concatenation from the user id in the GetDevice MMKV store, the
        // article, order type 4 and the price.
        String option = "{\"userid\":\"" + MmkvHelper.getMmkv("GetDevice").decodeString("userid", "")
                + "\",\"inforid\":\"" + inforId + "\",\"ordertype\":\"4\",\"price\":\"" + price + "\"}";
        // The request goes to the news order path through the same ServerApi the pay page uses.
        ServerApi.postToPath(ApiConfig.NEWS_ORDER_URL, RuntimeEnvironment.getApplication(), option, new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                reply[0] = s;
            }

            @Override
            public void onFailure(String s) {
                // An empty reply on failure makes the JSON parse below throw, and the
                // AssertionError then carries the reply.
                reply[0] = "";
            }
        });
        // Waits for either callback before parsing.
        settleUntil(() -> reply[0] != null);
        try {
            org.json.JSONObject o = new org.json.JSONObject(reply[0]);
            // Status 0 means the order was placed and the order id is returned; any other status
            // gives null, as for a second order of a bought article.
            return "0".equals(o.optString("status")) ? o.getString("orderid") : null;
        } catch (org.json.JSONException e) {
            throw new AssertionError(reply[0], e);
        }
    }

    /** WeChat hands its "paid" result to the app's pay callback screen, which asks the server. */
    private static void wechatPaid() {
        // setup() brings the pay callback screen up to resumed, the state in which it gets
        // results.
        ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)).setup();
        // Toasts are cleared first, so the wait below ends on the toast this result causes.
        ShadowToast.reset();
        PayResp resp = new PayResp();
        // errCode 0 is the success code of the payment response.
        resp.errCode = 0;
        c.get().onResp(resp);
        // The screen's check with the server is a request, so the toast that ends it is awaited.
        settleUntil(() -> ShadowToast.shownToastCount() > 0);
        // The callback screen is destroyed here because it was never recorded in opened.
        c.pause().stop().destroy();
    }

    /** Runs the looper until the condition holds (at most 8 s). */
    static void settleUntil(BooleanSupplier shown) {
        // At most 40 rounds of 200 ms, eight seconds in all; if the condition never holds it
        // returns without failing, and the assertion after it reports the failure.
        for (int i = 0; i < 40 && !shown.getAsBoolean(); i++) {
            AppHost.settle(200);
        }
    }

    /** The row of a list (a RecyclerView child) that shows the text. */
    static View rowWith(View v, String text) {
        // A RecyclerView's direct children are its rows, so the first row holding the text is
        // returned.
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (treeHasText(list.getChildAt(i), text)) return list.getChildAt(i);
            }
        }
        // The recursion also enters the RecyclerView's rows, so a list nested in a row is searched
        // too when no outer row matched.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = rowWith(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** A user's tap on a view shown with a size: after the app's double-tap guard (ClickUtils, static across tests) has passed. */
    static void tap(View v) {
        // A click is recorded and the main looper's clock moved on by one second, so the tap
        // follows that known click instead of whatever an earlier test left in the static guard.
        ClickUtils.recordClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHost.tap(v);
    }

    /**
     * Throws ClassCastException when the view with that id is not a TextView, and
     * NullPointerException when there is none.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T first(View v, Class<T> type) {
        // The view itself counts, then its children depth-first, so the outermost match in tree
        // order is returned.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static RecyclerView firstList(View v) {
        // A RecyclerView counts only with an adapter holding at least one item, so empty or
        // unbound lists are passed over.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getAdapter().getItemCount() > 0) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = firstList(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    static boolean treeHasText(View v, String text) {
        // Only shown TextViews count, and a substring match is enough.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (treeHasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * A news home banner of type 36 opens the web container on the app's base URL joined with the
     * banner's path.
     */
    @Test
    public void aNewsBannerLinkingToAPageOpensThatPage() {
        AppHost.signedIn("u1001");
        // the news home's banner leads to a web page (type 36), named by its path on the app's host
        JsonObject toPage = new JsonObject();
        // The banner row nb1 is turned into a web-page banner for this test only.
        toPage.addProperty("bannertype", "36");
        toPage.addProperty("value", "/iweb/news/i4003");
        // update returns the number of rows changed, so 1 shows nb1 was there to change.
        assertEquals(1, SalesServer.store().update("newsBanners", "activeid", "nb1", toPage));
        // The finally block puts the banner back as a news banner even when an assertion fails, so
        // tests after this one see it as before.
        try {
            NewsActivity news = open(NewsActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class));
            // The pager's first child holds the banner pictures.
            ViewGroup pictures = (ViewGroup) ((ViewGroup) news.findViewById(R.id.mBannerPager)).getChildAt(0);
            settleUntil(() -> pictures.getChildCount() > 0);
            View picture = pictures.getChildAt(0);
            // A picture that is shown with a size can receive the tap.
            assertTrue(picture.isShown() && picture.getWidth() > 0 && picture.getHeight() > 0);
            // Screens the news home asked for on its own are drained, so the next intent read is
            // the one from the tap.
            while (shadowOf(news).getNextStartedActivity() != null) {
                // what the news home opened by itself
            }
            tap(picture);
            ShadowLooper.idleMainLooper();
            Intent page = shadowOf(news).getNextStartedActivity();
            assertNotNull("a page is opened", page);
            assertEquals(BBWebActivity.class.getName(), page.getComponent().getClassName());
            // The URL is the app's base URL followed by the banner's path.
            assertEquals(ApiConfig.getBaseUrl() + "/iweb/news/i4003", page.getStringExtra("url"));
        } finally {
            // The banner is restored as a news banner pointing at article i4003.
            JsonObject back = new JsonObject();
            back.addProperty("bannertype", "news");
            back.addProperty("value", "i4003");
            SalesServer.store().update("newsBanners", "activeid", "nb1", back);
        }
    }

    /**
     * A saveImage from a host that accepts the connection but never sends the picture still ends
     * with the busy dialog closed and an error toast.
     */
    @Test
    public void pageSaveImageFromAHostThatNeverAnswersEndsTheBusyDialogWithAnError() throws Exception {
        // File access is allowed so the handler starts the download.
        AppHost.signedIn("u1001");
        fileAccess(android.app.AppOpsManager.MODE_ALLOWED);
        // a host that takes the connection and never sends the picture, as on a stalled network
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 10, java.net.InetAddress.getByName("127.0.0.1"))) {
            // The listening socket is open before the page asks for the picture, so the connection
            // is accepted without an answer and closed when the block ends.
            BBWebActivity web = openPage();
            ShadowToast.reset();
            // The URL points at the silent socket's own port on loopback.
            pageBridge(web).postMessage("{\"handlerName\":\"saveImage\",\"data\":{\"imgUrl\":\"http://127.0.0.1:"
                    + silent.getLocalPort() + "/qr.png\"}}");
            assertTrue(web.loadingDialog.isShowing());
            // The app's own timeout must end the download within settleUntil's eight seconds, or
            // the dialog is still up at the check below.
            settleUntil(() -> !web.loadingDialog.isShowing());
            assertFalse(web.loadingDialog.isShowing());
            assertEquals("出错了~", ShadowToast.getTextOfLatestToast());
        }
    }
}
