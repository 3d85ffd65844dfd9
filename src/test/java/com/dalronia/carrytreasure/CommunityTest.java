package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity;
import com.dalronia.carrytreasure.activity.community.PublishQAndAnswerActivity;
import com.dalronia.carrytreasure.activity.community.TagMoreActivity;
import com.dalronia.carrytreasure.activity.community.XuanShangActivity;
import com.dalronia.carrytreasure.activity.version4.CommunityHomeActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.AnnouncementActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.CircleCourseActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.CircleInfoActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.CircleMemberActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.CircleMyQuestionActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.CircleSearchActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.QuestionDetailActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.KnowledgeAskActivity;
import com.dalronia.carrytreasure.activity.version7.KnowledgeHomeActivity;
import com.dalronia.saleshelper.R;
import com.google.gson.JsonObject;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import saleshelper.server.SalesServer;
import unnamed.ClickUtils;

/** Community Q&A (ask, list, detail, answer) and the knowledge circles, through the real screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a tall screen: lists lay out every row the tests read
public class CommunityTest {
    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    /** The tap guard keeps its last tap across tests while each test's clock starts over. */
    @Before
    public void freshTapGuard() {
        ClickUtils.recordClick();
    }

    @Test
    public void askedQuestionIsStoredAndListed() {
        AppHost.signedIn("u1001");
        PublishQAndAnswerActivity ask = openAsk();
        pickTag(ask, "健康险");
        ((EditText) ask.findViewById(R.id.q_title)).setText("医疗险能报销门诊费用吗？");
        ((EditText) ask.findViewById(R.id.q_content)).setText("客户经常问门诊能不能报。");
        tap(ask.findViewById(R.id.publish));
        AppHost.settle(1500);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isFinishing());
        JsonObject q = question("医疗险能报销门诊费用吗？");
        assertEquals("u1001", q.get("userid").getAsString());
        assertEquals("tag05", q.getAsJsonArray("taglist").get(0).getAsJsonObject().get("tagpk").getAsString());

        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().visible().get();
        AppHost.settle(2000);
        View row = viewWithText(home.getWindow().getDecorView(), "医疗险能报销门诊费用吗？");
        assertNotNull(row);
    }

    @Test
    public void questionDetailShowsAnswersAndTakesANewOne() {
        AppHost.signedIn("u1001");
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().visible().get();
        AppHost.settle(2000);
        tap(rowOf(viewWithText(home.getWindow().getDecorView(), "重疾险的等待期一般是多久？")));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CommunityDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("q9001", open.getStringExtra("qpk"));

        CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class, open).setup().visible().get();
        AppHost.settle(1500);
        View screen = detail.getWindow().getDecorView();
        assertNotNull(viewWithText(screen, "客户问起等待期"));
        assertNotNull(viewWithText(screen, "1个回答"));
        assertNotNull(viewWithText(screen, "一般是90天到180天"));

        tap(detail.findViewById(R.id.commentlayout));
        Intent write = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("a", write.getStringExtra("upstep"));
        PublishQAndAnswerActivity answer = Robolectric.buildActivity(PublishQAndAnswerActivity.class, write).setup().visible().get();
        ((EditText) answer.findViewById(R.id.edit_answer)).setText("短");
        tap(answer.findViewById(R.id.publish));
        assertEquals("回答内容最少5个字", ShadowToast.getTextOfLatestToast());
        ((EditText) answer.findViewById(R.id.edit_answer)).setText("等待期内出险一般不赔，要提醒客户。");
        tap(answer.findViewById(R.id.publish));
        AppHost.settle(1500);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = SalesServer.store().rows("answers", "userid", "u1001").get(0);
        assertEquals("q9001", stored.get("qpk").getAsString());

        shadowOf(detail).receiveResult(write, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        AppHost.settle(500);
        assertNotNull(viewWithText(screen, "等待期内出险一般不赔"));
        assertNotNull(viewWithText(screen, "2个回答"));
    }

    @Test
    public void circleMemberAsksAndFindsItUnderMyQuestions() {
        AppHost.signedIn("u1001");
        Intent circleIntent = new Intent(RuntimeEnvironment.getApplication(), CircleMyQuestionActivity.class).putExtra("circleId", "k7001");
        CircleMyQuestionActivity circle = Robolectric.buildActivity(CircleMyQuestionActivity.class, circleIntent).setup().visible().get();
        AppHost.settle(2000);
        View screen = circle.getWindow().getDecorView();
        assertNotNull(viewWithText(screen, "重疾险答疑圈"));
        assertNotNull(viewWithText(screen, "提问请写清投保年龄和病史"));

        tap(circle.findViewById(R.id.circle_ask));
        Intent askIntent = shadowOf(circle).getNextStartedActivity();
        assertEquals(KnowledgeAskActivity.class.getName(), askIntent.getComponent().getClassName());
        KnowledgeAskActivity ask = Robolectric.buildActivity(KnowledgeAskActivity.class, askIntent).setup().visible().get();
        ((EditText) ask.findViewById(R.id.et_question)).setText("乳腺结节3级能买哪些重疾险？");
        tap(ask.findViewById(R.id.tv_commit));
        AppHost.settle(1500);
        JsonObject stored = SalesServer.store().rows("circleQuestions", "question", "乳腺结节3级能买哪些重疾险？").get(0);
        assertEquals("u1001", stored.get("userid").getAsString());
        assertEquals("k7001", stored.get("circleid").getAsString());

        KnowledgeHomeActivity mine = Robolectric.buildActivity(KnowledgeHomeActivity.class).setup().visible().get();
        AppHost.settle(2000);
        View list = mine.getWindow().getDecorView();
        assertNotNull(viewWithText(list, "共1个问题"));
        assertNotNull(viewWithText(list, "乳腺结节3级能买哪些重疾险？"));
    }

    @Test
    public void circlePageListsItsQuestions() {
        AppHost.signedIn("u1001");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CircleMyQuestionActivity.class).putExtra("circleId", "k7001");
        CircleMyQuestionActivity circle = Robolectric.buildActivity(CircleMyQuestionActivity.class, i).setup().visible().get();
        AppHost.settle(2000);
        View list = circle.findViewById(R.id.course_list);
        assertTrue("the question list has room on screen", list.getHeight() > 0);
        int asked = SalesServer.store().rows("circleQuestions", "circleid", "k7001").size();
        assertNotNull(viewWithText(list, "共" + asked + "个问题"));
        assertNotNull(viewWithText(list, "甲状腺结节还能投保重疾险吗？"));
    }

    @Test
    public void circleMembersShowCountNamesAndOwnerTools() {
        AppHost.signedIn("u1001");
        CircleInfoActivity info = Robolectric.buildActivity(CircleInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleInfoActivity.class).putExtra("circleId", "k7001")).setup().visible().get();
        AppHost.settle(1500);
        tap(info.findViewById(R.id.tv_check_member));
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(CircleMemberActivity.class.getName(), open.getComponent().getClassName());
        CircleMemberActivity members = Robolectric.buildActivity(CircleMemberActivity.class, open).setup().visible().get();
        AppHost.settle(1500);
        View screen = members.getWindow().getDecorView();
        assertEquals("圈成员(2)", ((TextView) members.findViewById(R.id.title_tv)).getText().toString());
        assertNotNull(viewWithText(screen, "李雪"));
        assertNotNull(viewWithText(screen, "张晓明"));
        assertEquals(View.GONE, members.findViewById(R.id.tv_delete_member).getVisibility()); // a plain member

        AppHost.signedIn("u1002");
        CircleMemberActivity owner = Robolectric.buildActivity(CircleMemberActivity.class, open).setup().visible().get();
        AppHost.settle(1500);
        assertEquals(View.VISIBLE, owner.findViewById(R.id.tv_delete_member).getVisibility());
    }

    @Test
    public void ownerPublishesANoticeAndChatFallbackSaysSendFailed() {
        AppHost.signedIn("u1002");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AnnouncementActivity.class)
                .putExtra("circleId", "k7001").putExtra("userRole", "1").putExtra("circleName", "重疾险答疑圈");
        AnnouncementActivity notice = Robolectric.buildActivity(AnnouncementActivity.class, i).setup().visible().get();
        TextView commit = notice.findViewById(R.id.commit_btn);
        assertEquals("发布", commit.getText().toString());
        try {
            ((EditText) notice.findViewById(R.id.et_notice)).setText("本周五晚八点直播答疑");
            tap(commit);
            tap(viewWithExactText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布"));
            AppHost.settle(1500);
            JsonObject stored = SalesServer.store().rows("circleNotices", "notice", "本周五晚八点直播答疑").get(0);
            assertEquals("u1002", stored.get("userid").getAsString());
            assertEquals("@所有人 本周五晚八点直播答疑",
                    SalesServer.store().rows("circleMessages", "circleid", "k7001").get(0).get("content").getAsString());
            // The chat stand-in is not connected: the app tells the user the message did not go out.
            assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
            assertTrue(!notice.isFinishing());

        } finally { // the circle's notice is shown by other tests
            SalesServer.store().delete("circleNotices", "notice", "本周五晚八点直播答疑");
        }
        AppHost.signedIn("u1001"); // a plain member may not set the notice
        AnnouncementActivity member = Robolectric.buildActivity(AnnouncementActivity.class, i.putExtra("userRole", "3")).setup().visible().get();
        assertEquals(View.GONE, member.findViewById(R.id.commit_btn).getVisibility());
    }

    @Test
    public void circleSearchFindsQuestionsByAnswerWordsAndOpensOne() {
        AppHost.signedIn("u1001");
        CircleMyQuestionActivity circle = Robolectric.buildActivity(CircleMyQuestionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleMyQuestionActivity.class).putExtra("circleId", "k7001")).setup().get();
        AppHost.settle(1500);
        tap(circle.findViewById(R.id.circle_search));
        Intent open = shadowOf(circle).getNextStartedActivity();
        CircleSearchActivity search = Robolectric.buildActivity(CircleSearchActivity.class, open).setup().visible().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("加费");
        AppHost.settle(1500);
        View hit = viewWithText(search.findViewById(R.id.recycleView), "甲状腺结节还能投保重疾险吗？");
        assertNotNull(viewWithText(search.findViewById(R.id.recycleView), "多数可以加费或除外承保"));
        tap(rowOf(hit));
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("kq7101", detail.getStringExtra("questionid"));

        ((EditText) search.findViewById(R.id.et_search)).setText("意外险");
        AppHost.settle(1500);
        assertEquals(View.VISIBLE, search.findViewById(R.id.result_not_fond).getVisibility());
    }

    @Test
    public void rewardQuestionsShowTheirCoinsAndCanBeFollowed() {
        AppHost.signedIn("u1001");
        XuanShangActivity rewards = Robolectric.buildActivity(XuanShangActivity.class).setup().visible().get();
        AppHost.settle(2000);
        View list = rewards.findViewById(R.id.recycler_view);
        assertNotNull(viewWithText(list, "客户说保险都是骗人的怎么回应？"));
        assertNotNull(viewWithText(list, "悬赏50金币"));
        assertTrue(viewWithText(list, "重疾险的等待期一般是多久？") == null); // no reward, not listed

        View row = rowOf(viewWithText(list, "客户说保险都是骗人的怎么回应？"));
        tap(viewWithExactText(row, "关注问题"));
        AppHost.settle(1000);
        assertNotNull(viewWithExactText(rowOf(viewWithText(list, "客户说保险都是骗人的怎么回应？")), "已关注"));
        assertEquals(1, SalesServer.store().rows("qaAttentions", "qpk", "q9002").size());
        tap(viewWithExactText(rowOf(viewWithText(list, "客户说保险都是骗人的怎么回应？")), "已关注"));
        AppHost.settle(1000);
        assertEquals(0, SalesServer.store().rows("qaAttentions", "qpk", "q9002").size());
    }

    private static PublishQAndAnswerActivity openAsk() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishQAndAnswerActivity.class).putExtra("upstep", "q");
        PublishQAndAnswerActivity ask = Robolectric.buildActivity(PublishQAndAnswerActivity.class, i).setup().visible().get();
        AppHost.settle(1500);
        return ask;
    }

    /** Taps "+ 添加", picks the tag on the tag screen, confirms, and hands the result back. */
    private static void pickTag(PublishQAndAnswerActivity ask, String tag) {
        tap(viewWithText(ask.getWindow().getDecorView(), "+ 添加"));
        Intent pick = shadowOf(ask).getNextStartedActivityForResult().intent;
        assertEquals(TagMoreActivity.class.getName(), pick.getComponent().getClassName());
        TagMoreActivity tags = Robolectric.buildActivity(TagMoreActivity.class, pick).setup().visible().get();
        tap(viewWithText(tags.getWindow().getDecorView(), tag));
        tap(tags.findViewById(R.id.comfirm));
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
    }

    private static JsonObject question(String title) {
        for (JsonObject q : SalesServer.store().rows("questions", "qtitle", title)) {
            return q;
        }
        throw new AssertionError("question not stored: " + title);
    }

    /** A user's tap: later than the app's double-tap guard (ClickUtils) allows. */
    static void tap(View v) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(v);
        v.performClick();
    }

    /** The list row (a RecyclerView child) that holds a view. */
    static View rowOf(View v) {
        assertNotNull(v);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static View viewWithExactText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithExactText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View viewWithText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = viewWithText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
