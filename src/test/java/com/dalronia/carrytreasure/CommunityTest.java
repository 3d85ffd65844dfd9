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
import com.dalronia.carrytreasure.activity.version4.CommunityHomeActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.CircleMyQuestionActivity;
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
