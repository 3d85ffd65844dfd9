package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
public class NewsTest {
    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    @Test
    public void newsHomeListsArticlesAndOpensTheDetail() {
        AppHost.signedIn("u1001");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().visible().get();
        AppHost.settle(3000);
        View root = news.getWindow().getDecorView();
        assertTrue(treeHasText(root, "行业动态"));
        assertTrue(treeHasText(root, "养老金新规解读"));
        RecyclerView list = firstList(root);
        assertNotNull(list);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(NewInforDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("i4003", next.getStringExtra("inforid"));
    }

    @Test
    public void articleDetailLikesCollectsAndComments() {
        AppHost.signedIn("u1001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewInforDetailsActivity.class)
                .putExtra("inforid", "i4003").putExtra("title", "资讯详情");
        NewInforDetailsActivity detail = Robolectric.buildActivity(NewInforDetailsActivity.class, open).setup().visible().get();
        AppHost.settle(2000);
        View root = detail.getWindow().getDecorView();
        assertEquals("重疾险新定义落地一周年", text(detail, R.id.infor_title));
        assertTrue(treeHasText(root, "讲得很清楚"));

        tap(detail.findViewById(R.id.infor_zan));
        AppHost.settle(1500);
        assertEquals("已赞 1", text(detail, R.id.infor_zan));
        assertEquals(1, SalesServer.store().rows("newsLikes", "userid", "u1001").size());

        tap(detail.findViewById(R.id.infor_collect));
        AppHost.settle(1500);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", text(detail, R.id.infor_collect));
        assertTrue(SalesServer.store().rows("collects", "userid", "u1001").stream()
                .anyMatch(c -> "i4003".equals(c.get("targetid").getAsString())));

        tap(detail.findViewById(R.id.infor_comment_input));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = first(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("新定义更友好");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(2000);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新定义更友好", SalesServer.store().rows("newsComments", "userid", "u1001").get(0).get("comment").getAsString());
        assertTrue(treeHasText(root, "新定义更友好"));
        assertEquals("评论 2", text(detail, R.id.infor_comment_count));
    }

    @Test
    public void greetingCardIsPickedEditedAndSent() {
        AppHost.signedIn("u1001");
        GreetingCardsActivity cards = Robolectric.buildActivity(GreetingCardsActivity.class).setup().visible().get();
        AppHost.settle(2000);
        GridView grid = cards.findViewById(R.id.festival_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent next = shadowOf(cards).getNextStartedActivity();
        assertEquals(GreetingCardDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gc1", next.getStringExtra("cardid"));

        GreetingCardDetailActivity detail = Robolectric.buildActivity(GreetingCardDetailActivity.class, next).setup().visible().get();
        EditText wish = detail.findViewById(R.id.card_content);
        assertEquals("新春快乐，阖家幸福，万事如意！", wish.getText().toString());
        wish.setText("新春快乐，王姐！");
        tap(detail.findViewById(R.id.card_share));
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        share.findViewById(R.id.btn_wechat).performClick();
        AppHost.settle(1500);
        JsonObject sent = SalesServer.store().rows("greetingSends", "userid", "u1001").get(0);
        assertEquals("gc1", sent.get("cardid").getAsString());
        assertEquals("新春快乐，王姐！", sent.get("content").getAsString());
        // WeChat is not installed here: the share SDK reports that and the share sheet is gone
        assertFalse(share.isShowing());
    }

    @Test
    public void businessCardShowsAndIsEdited() {
        AppHost.signedIn("u1001");
        CardCenterActivity center = Robolectric.buildActivity(CardCenterActivity.class).setup().visible().get();
        AppHost.settle(2000);
        assertEquals("张晓明", text(center, R.id.card_username));
        assertEquals("手机：13800000001", text(center, R.id.card_mobile));
        assertEquals("十年寿险从业经验，专注家庭保障规划", text(center, R.id.card_subcribe));

        tap(center.findViewById(R.id.card_edit));
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(CardEditActivity.class.getName(), next.getComponent().getClassName());
        CardEditActivity edit = Robolectric.buildActivity(CardEditActivity.class, next).setup().visible().get();
        assertEquals("张晓明", text(edit, R.id.card_edit_name));
        ((EditText) edit.findViewById(R.id.card_edit_sub)).setText("专注高端医疗与养老规划");
        tap(edit.findViewById(R.id.card_edit_save));
        AppHost.settle(1500);
        assertTrue(edit.isFinishing());
        assertEquals("专注高端医疗与养老规划",
                SalesServer.store().find("cards", "userid", "u1001").get("introduce").getAsString());
        assertEquals("专注高端医疗与养老规划", text(center, R.id.card_subcribe));
    }

    @Test
    public void messagesAreListedOpenedAndMarkedRead() {
        AppHost.signedIn("u1001");
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
        AppHost.settle(1500);
        assertEquals("3条未读消息", text(centre, R.id.msg_unread_count));
        tap(centre.findViewById(R.id.msg_row_notice));
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());

        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, next).setup().visible().get();
        AppHost.settle(1500);
        View root = list.getWindow().getDecorView();
        assertEquals("小典通告", text(list, R.id.msg_title));
        assertTrue(treeHasText(root, "名片功能升级"));
        assertTrue(treeHasText(root, "欢迎加入"));
        RecyclerView rows = list.findViewById(R.id.rv);
        tap(rows.findViewHolderForAdapterPosition(0).itemView);
        AppHost.settle(1000);
        assertEquals("Y", SalesServer.store().find("messages", "msgid", "m3").get("read").getAsString());
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MsgDetialsActivity.class.getName(), open.getComponent().getClassName());
        MsgDetialsActivity detail = Robolectric.buildActivity(MsgDetialsActivity.class, open).setup().get();
        assertEquals("名片功能升级", text(detail, R.id.title_tv));

        tap(list.findViewById(R.id.msg_read_all));
        AppHost.settle(1000);
        assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", SalesServer.store().find("messages", "msgid", "m1").get("read").getAsString());
    }

    @Test
    public void guestsAreSentToLoginAndMissingArticleIsReported() {
        AppHost.consented();
        MmkvHelper.getMmkv("GetDevice").encode("userid", "");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewInforDetailsActivity.class).putExtra("inforid", "i4004");
        NewInforDetailsActivity detail = Robolectric.buildActivity(NewInforDetailsActivity.class, open).setup().get();
        AppHost.settle(1500);
        assertEquals("三句话打开客户的心", text(detail, R.id.infor_title));
        tap(detail.findViewById(R.id.infor_zan));
        assertEquals(TransitionActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SalesServer.store().rows("newsLikes", "inforid", "i4004").isEmpty());

        CardCenterActivity card = Robolectric.buildActivity(CardCenterActivity.class).setup().get();
        assertTrue(card.isFinishing());
        assertEquals(TransitionActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

        AppHost.signedIn("u1001");
        Intent gone = new Intent(RuntimeEnvironment.getApplication(), NewInforDetailsActivity.class).putExtra("inforid", "i9999");
        Robolectric.buildActivity(NewInforDetailsActivity.class, gone).setup();
        AppHost.settle(1500);
        assertEquals("该资讯不存在或已下架", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeTogglesAndAnEmptyWishIsRefused() {
        AppHost.signedIn("u1002");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewInforDetailsActivity.class).putExtra("inforid", "i4004");
        NewInforDetailsActivity detail = Robolectric.buildActivity(NewInforDetailsActivity.class, open).setup().get();
        AppHost.settle(1500);
        tap(detail.findViewById(R.id.infor_zan));
        AppHost.settle(1500);
        assertEquals("已赞 1", text(detail, R.id.infor_zan));
        tap(detail.findViewById(R.id.infor_zan));
        AppHost.settle(1500);
        assertEquals("赞 0", text(detail, R.id.infor_zan));
        assertTrue(SalesServer.store().rows("newsLikes", "userid", "u1002").isEmpty());

        Intent card = new Intent(RuntimeEnvironment.getApplication(), GreetingCardDetailActivity.class)
                .putExtra("cardid", "gc3").putExtra("type", "2").putExtra("name", "生日").putExtra("content", "生日快乐");
        GreetingCardDetailActivity wish = Robolectric.buildActivity(GreetingCardDetailActivity.class, card).setup().visible().get();
        ((EditText) wish.findViewById(R.id.card_content)).setText("  ");
        tap(wish.findViewById(R.id.card_share));
        AppHost.settle(300);
        assertEquals("请填写祝福语", ShadowToast.getTextOfLatestToast());
        assertTrue(SalesServer.store().rows("greetingSends", "userid", "u1002").isEmpty());
    }

    /** A user's tap: after the app's double-tap guard (ClickUtils, static across tests) has passed. */
    static void tap(View v) {
        ClickUtils.recordClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        v.performClick();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T first(View v, Class<T> type) {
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
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (treeHasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
