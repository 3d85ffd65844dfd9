/*
 * Drives the app's community Q&A screens and knowledge-circle screens under Robolectric, against
 * one SalesServer started for the whole class and reset before each test. A test signs a user in
 * through AppHost, builds screens from intents, and taps views found by their text. It then lets
 * pending work run with AppHost.settle or waitUntil and checks both what the screen shows and the
 * rows the server stored. Intents a screen starts are read back with getNextStartedActivity and
 * built by the test itself, and results are handed back with receiveResult. Screens built through
 * open() are torn down after each test. The nested Photos provider is registered as the media
 * store when a test needs the gallery.
 */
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
import android.app.Dialog;
import com.dalronia.carrytreasure.activity.community.AnswerDetailActivity;
import com.dalronia.carrytreasure.activity.community.AnswerMoreCommentActivity;
import com.dalronia.carrytreasure.activity.community.CommunityChooseTagsActivity;
import com.dalronia.carrytreasure.activity.community.ChooseFileActivity;
import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity;
import com.dalronia.carrytreasure.activity.community.CommunityInviteActivity;
import com.dalronia.carrytreasure.activity.MessageListActivity;
import com.dalronia.carrytreasure.activity.community.CommunitySetActivity;
import com.dalronia.carrytreasure.activity.community.MyAnswerActivity;
import com.dalronia.carrytreasure.activity.community.MyAskActivity;
import com.dalronia.carrytreasure.activity.community.MyCollectActivity;
import com.dalronia.carrytreasure.activity.community.TakeOrSendShangActivity;
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.activity.community.ProductCircleActivity;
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
import com.dalronia.carrytreasure.activity.version5.knowledge.KnowledgeAnswerActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.KnowledgeAskActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.KnowledgeAudioRecordActivity;
import com.dalronia.carrytreasure.activity.version7.KnowledgeHomeActivity;
import com.dalronia.saleshelper.R;
import com.google.gson.JsonObject;
import java.util.concurrent.TimeUnit;
import org.junit.After;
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
@Config(qualifiers = "w360dp-h640dp") // the phone the start command shows
public class CommunityTest {
    /**
     * Runs once before any test in the class. Port 0 is passed, and every test reads the address
     * back through SalesServer.baseUrl() instead of assuming a port.
     */
    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    /**
     * Runs once after the last test, so every test in the class shares the one server instance
     * started in server().
     */
    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    /**
     * Controllers of the screens built through open(), in the order they were opened. Screens
     * built directly with Robolectric.buildActivity are not added here, so closeScreens never
     * pauses or destroys them.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /** The tap guard keeps its last tap across tests while each test's clock starts over. */
    @Before
    public void freshTapGuard() {
        // The reset runs at the start of every test rather than at the end. A test that fails
        // midway therefore still hands the next test a freshly reset server.
        SalesServer.reset();
        // Records a click at the current clock. Because tap() advances the looper one second
        // before every tap, even the first tap of a test lands past the guard's window.
        ClickUtils.recordClick();
    }

    @After
    public void closeScreens() {
        // Walks the list backwards, so the most recently opened screen, usually the one on top, is
        // destroyed before the screens that started it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                // The full pause, stop and destroy chain runs for each screen. A screen the app
                // has already finished throws here, and the exception is swallowed below.
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        opened.clear();
        ShadowLooper.idleMainLooper(); // a closed screen's last frame is drawn here, not left in the next test's queue
    }

    /**
     * Builds a screen from the given intent, drives it through setup, and makes its window visible
     * so that its views get measured and laid out.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        // The controller is recorded before setup runs, so a screen whose setup throws partway is
        // still torn down by closeScreens.
        opened.add(c);
        return c.setup().visible().get();
    }

    @Test
    public void askedQuestionIsStoredAndListed() {
        // The user id passed here is the one the server later records as the question's userid, as
        // the assertion further down checks.
        AppHost.signedIn("u1001");
        PublishQAndAnswerActivity ask = openAsk();
        // A tag can only be attached through the tag screen that pickTag drives. Picking this
        // topic makes the stored question's taglist start with tag05.
        pickTag(ask, "健康险");
        ((EditText) ask.findViewById(R.id.q_title)).setText("医疗险能报销门诊费用吗？");
        ((EditText) ask.findViewById(R.id.q_content)).setText("客户经常问门诊能不能报。");
        // tap() advances the looper one second before tapping, so the app's double-tap guard
        // accepts the publish tap.
        tap(ask.findViewById(R.id.publish));
        AppHost.settle(1500);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isFinishing());
        // question() fails the test with an AssertionError if no stored question has this exact
        // title.
        JsonObject q = question("医疗险能报销门诊费用吗？");
        assertEquals("u1001", q.get("userid").getAsString());
        assertEquals("tag05", q.getAsJsonArray("taglist").get(0).getAsJsonObject().get("tagpk").getAsString());

        // Built directly rather than through open(), so this home screen is not torn down in
        // closeScreens. The new question must show up in its list after loading.
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().visible().get();
        AppHost.settle(2000);
        // viewWithText matches a substring of any TextView, so a row whose text merely contains
        // the title also counts.
        View row = viewWithText(home.getWindow().getDecorView(), "医疗险能报销门诊费用吗？");
        assertNotNull(row);
    }

    @Test
    public void questionDetailShowsAnswersAndTakesANewOne() {
        AppHost.signedIn("u1001");
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().visible().get();
        AppHost.settle(2000);
        // rowOf climbs from the matching TextView up to the RecyclerView child, so the tap reaches
        // the row's own click handling instead of the inner label.
        tap(rowOf(viewWithText(home.getWindow().getDecorView(), "重疾险的等待期一般是多久？")));
        // Robolectric records the intent but does not launch the screen. The test builds the
        // detail screen itself from that intent, after checking its target class and its qpk
        // extra.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CommunityDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("q9001", open.getStringExtra("qpk"));

        CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class, open).setup().visible().get();
        AppHost.settle(1500);
        View screen = detail.getWindow().getDecorView();
        assertNotNull(viewWithText(screen, "客户问起等待期"));
        // The seeded question q9001 starts with exactly one answer. After the new answer is handed
        // back below, the count reads two.
        assertNotNull(viewWithText(screen, "1个回答"));
        assertNotNull(viewWithText(screen, "一般是90天到180天"));

        // Tapping the comment bar starts the answer screen for a result. Its intent carries upstep
        // "a", the same extra the answer() helper uses to open the answer form directly.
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
        // rows() filters the answers table by userid. Only one answer by u1001 exists at this
        // point, so get(0) is the one just submitted.
        JsonObject stored = SalesServer.store().rows("answers", "userid", "u1001").get(0);
        assertEquals("q9001", stored.get("qpk").getAsString());

        // Robolectric does not route results between activities the test built separately. The
        // answer screen's result code and intent are delivered to the detail screen by hand, and
        // the detail screen then reloads its answer list.
        shadowOf(detail).receiveResult(write, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        AppHost.settle(500);
        assertNotNull(viewWithText(screen, "等待期内出险一般不赔"));
        assertNotNull(viewWithText(screen, "2个回答"));
    }

    @Test
    public void circleMemberAsksTwiceAndEachQuestionGoesOutAsAChatMessage() {
        AppHost.signedIn("u1001");
        Intent circleIntent = new Intent(RuntimeEnvironment.getApplication(), CircleMyQuestionActivity.class).putExtra("circleId", "k7001");
        // Opened through open() so it is torn down after the test; the circle id k7001 is the
        // circle most tests in this class use.
        CircleMyQuestionActivity circle = open(CircleMyQuestionActivity.class, circleIntent);
        AppHost.settle(2000);
        View screen = circle.getWindow().getDecorView();
        assertNotNull(viewWithText(screen, "重疾险答疑圈"));
        assertNotNull(viewWithText(screen, "提问请写清投保年龄和病史"));

        // The first ask screen is only a draft. Cancelling it with text typed brings up a popup,
        // and tapping its yes button keeps the text for the next ask screen.
        KnowledgeAskActivity draft = openAsk(circle);
        ((EditText) draft.findViewById(R.id.et_question)).setText("乳腺结节3级能买哪些重疾险？");
        tap(draft.findViewById(R.id.tv_cancel));
        // The confirmation is a PopupWindow, not a Dialog, so it is found through the application
        // shadow's latest popup rather than ShadowDialog.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yes));
        assertTrue(draft.isFinishing());
        // The first entry is the same string object as the saved draft. The identity test in the
        // loop below picks that entry: on the first pass the field must show the draft, and on the
        // second pass it must be empty.
        String[] questions = {"乳腺结节3级能买哪些重疾险？", "甲减吃药期间能投保医疗险吗？"};
        for (String question : questions) {
            KnowledgeAskActivity ask = openAsk(circle);
            EditText text = ask.findViewById(R.id.et_question);
            // the saved draft comes back once; after its question went out it is gone
            assertEquals(question == questions[0] ? question : "", text.getText().toString());
            text.setText(question);
            // Each commit must finish the ask screen, store exactly one row for that question
            // under u1001, and reload the circle page that is still open, all checked below.
            tap(ask.findViewById(R.id.tv_commit));
            AppHost.settle(1500);
            assertTrue(ask.isFinishing());
            // This check only rules out the failure toast; it still passes when no toast appeared
            // at all.
            assertTrue(!"发送失败".equals(ShadowToast.getTextOfLatestToast()));
            java.util.List<JsonObject> stored = SalesServer.store().rows("circleQuestions", "question", question);
            assertEquals(1, stored.size());
            assertEquals("u1001", stored.get(0).get("userid").getAsString());
            assertTrue(!stored.get(0).get("messageuid").getAsString().isEmpty()); // the chat message it went out as
            assertNotNull(viewWithText(currentPage(circle), question)); // the open circle page reloaded
        }

        // The user's knowledge home counts both questions just asked, so the header must read two
        // questions.
        KnowledgeHomeActivity mine = Robolectric.buildActivity(KnowledgeHomeActivity.class).setup().visible().get();
        AppHost.settle(2000);
        View list = mine.getWindow().getDecorView();
        assertNotNull(viewWithText(list, "共2个问题"));
        assertNotNull(viewWithText(list, "乳腺结节3级能买哪些重疾险？"));
    }

    /**
     * Taps the circle's ask button, checks that the started intent targets the ask screen, and
     * opens that screen through open() so it is torn down later.
     */
    private KnowledgeAskActivity openAsk(CircleMyQuestionActivity circle) {
        tap(circle.findViewById(R.id.circle_ask));
        Intent askIntent = shadowOf(circle).getNextStartedActivity();
        assertEquals(KnowledgeAskActivity.class.getName(), askIntent.getComponent().getClassName());
        return open(KnowledgeAskActivity.class, askIntent);
    }

    @Test
    public void circlePageListsItsQuestions() {
        AppHost.signedIn("u1001");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CircleMyQuestionActivity.class).putExtra("circleId", "k7001");
        // The qualifiers on the class fix a 360 by 640 dp screen. The list must get a non-zero
        // height inside it, or its rows would never be laid out.
        CircleMyQuestionActivity circle = Robolectric.buildActivity(CircleMyQuestionActivity.class, i).setup().visible().get();
        AppHost.settle(2000);
        View list = circle.findViewById(R.id.course_list);
        assertTrue("the question list has room on screen", list.getHeight() > 0);
        // The expected header count is read from the server rather than fixed. It therefore
        // follows whatever questions the store holds for k7001 at this point.
        int asked = SalesServer.store().rows("circleQuestions", "circleid", "k7001").size();
        assertNotNull(viewWithText(list, "共" + asked + "个问题"));
        assertNotNull(viewWithText(list, "甲状腺结节还能投保重疾险吗？"));
    }

    @Test
    public void openTabHeaderCountsTheCirclesOpenQuestions() {
        AppHost.signedIn("u1001");
        CircleMyQuestionActivity circle = openCircleTab("待答");
        View page = currentPage(circle);
        // Matched exactly, so that a longer header which merely contains this text, for example a
        // count of twelve, would not satisfy the check.
        assertNotNull(viewWithExactText(page, "共2个问题")); // k7001's two unanswered questions
        assertNotNull(viewWithText(page, "高血压患者投保要注意什么？"));
        assertNotNull(viewWithText(page, "糖尿病人还能买医疗险吗？"));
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
        // The title embeds the member count that the server holds for k7001, which is three here.
        assertEquals("圈成员(3)", ((TextView) members.findViewById(R.id.title_tv)).getText().toString());
        assertNotNull(viewWithText(screen, "李雪"));
        assertNotNull(viewWithText(screen, "张晓明"));
        // A signed-in member who does not own the circle gets no delete-member entry.
        assertEquals(View.GONE, members.findViewById(R.id.tv_delete_member).getVisibility()); // a plain member

        // The same intent is reused after switching users. Only the signed-in user changes, and
        // that alone turns the delete entry visible for u1002.
        AppHost.signedIn("u1002");
        CircleMemberActivity owner = Robolectric.buildActivity(CircleMemberActivity.class, open).setup().visible().get();
        AppHost.settle(1500);
        assertEquals(View.VISIBLE, owner.findViewById(R.id.tv_delete_member).getVisibility());
    }

    @Test
    public void ownerPublishesANoticeThatGoesOutToTheCircle() {
        AppHost.signedIn("u1002");
        CircleInfoActivity info = open(CircleInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleInfoActivity.class).putExtra("circleId", "k7001"));
        AppHost.settle(1500);
        tap(info.findViewById(R.id.rl_announcement));
        Intent i = shadowOf(info).getNextStartedActivity();
        AnnouncementActivity notice = open(AnnouncementActivity.class, i);
        TextView commit = notice.findViewById(R.id.commit_btn);
        // The button first reads as the edit label. The first tap below enters editing, the second
        // tap submits, and the latest dialog's publish button confirms.
        assertEquals("编辑", commit.getText().toString()); // the circle's current notice
        try {
            tap(commit);
            ((EditText) notice.findViewById(R.id.et_notice)).setText("本周五晚八点直播答疑");
            tap(commit);
            tap(viewWithExactText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布"));
            AppHost.settle(1500);
            JsonObject stored = SalesServer.store().rows("circleNotices", "notice", "本周五晚八点直播答疑").get(0);
            assertEquals("u1002", stored.get("userid").getAsString());
            // Publishing also posts a circle chat message whose content is the notice prefixed
            // with a mention of everyone.
            assertEquals("@所有人 本周五晚八点直播答疑",
                    SalesServer.store().rows("circleMessages", "circleid", "k7001").get(0).get("content").getAsString());
            assertTrue(!"发送失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(notice.isFinishing());
            assertEquals("本周五晚八点直播答疑", ((TextView) info.findViewById(R.id.tv_announcement)).getText().toString());
        } finally { // the circle's notice is shown by other tests
            // Runs even when an assertion above fails, so that later tests reading k7001's notice
            // do not see this one.
            SalesServer.store().delete("circleNotices", "notice", "本周五晚八点直播答疑");
        }
        AppHost.signedIn("u1001"); // a plain member may not set the notice
        // putExtra modifies the same intent object i. The screen is rebuilt with userRole "3", the
        // role the join test later stores for a newly joined member, and that role hides the
        // commit button.
        AnnouncementActivity member = Robolectric.buildActivity(AnnouncementActivity.class, i.putExtra("userRole", "3")).setup().visible().get();
        assertEquals(View.GONE, member.findViewById(R.id.commit_btn).getVisibility());
    }

    @Test
    public void circleSearchFindsQuestionsByAnswerWordsAndOpensOne() {
        AppHost.signedIn("u1001");
        CircleMyQuestionActivity circle = Robolectric.buildActivity(CircleMyQuestionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleMyQuestionActivity.class).putExtra("circleId", "k7001")).setup().visible().get();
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
        // kq7101 is the seeded circle question id that the search hit must pass to the detail
        // screen.
        assertEquals("kq7101", detail.getStringExtra("questionid"));
        QuestionDetailActivity question = open(QuestionDetailActivity.class, detail);
        // The detail loads its content asynchronously, so the test polls until the content view
        // has text before comparing it.
        waitUntil(() -> ((TextView) question.findViewById(R.id.tv_content)).getText().length() > 0);
        assertEquals("要看结节分级，3级以下多数可以加费或除外承保。", ((TextView) question.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("2024-03-01 08:00", ((TextView) question.findViewById(R.id.tv_asktime)).getText().toString());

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
        // The reward label is built from the question's offered coins, here fifty.
        assertNotNull(viewWithText(list, "悬赏50金币"));
        // A question with no reward must be left out of this list entirely.
        assertTrue(viewWithText(list, "重疾险的等待期一般是多久？") == null); // no reward, not listed

        View row = rowOf(viewWithText(list, "客户说保险都是骗人的怎么回应？"));
        // The row is looked up again after each settle instead of reusing the earlier row view,
        // because the list may rebind its rows once the follow state changes.
        tap(viewWithExactText(row, "关注问题"));
        AppHost.settle(1000);
        assertNotNull(viewWithExactText(rowOf(viewWithText(list, "客户说保险都是骗人的怎么回应？")), "已关注"));
        // Following stores one qaAttentions row for q9002; tapping the followed label again
        // removes that row.
        assertEquals(1, SalesServer.store().rows("qaAttentions", "qpk", "q9002").size());
        tap(viewWithExactText(rowOf(viewWithText(list, "客户说保险都是骗人的怎么回应？")), "已关注"));
        AppHost.settle(1000);
        assertEquals(0, SalesServer.store().rows("qaAttentions", "qpk", "q9002").size());
    }

    @Test
    public void tippingAnAnswerPaysItsAuthorInCoinsAndShowsInTheTipLists() {
        AppHost.signedIn("u1001");
        // Both balances are read before tipping, so the checks below compare differences and hold
        // whatever the seeded amounts are.
        int giverCoins = coins("u1001");
        int authorCoins = coins("u1002");
        AnswerDetailActivity detail = Robolectric.buildActivity(AnswerDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnswerDetailActivity.class).putExtra("apk", "a9101")).setup().visible().get();
        AppHost.settle(1500);
        // The tip button is found through the decor view rather than the activity, as its id may
        // sit in a header outside the activity's content tree.
        tap(detail.getWindow().getDecorView().findViewById(R.id.item_shangimg));
        AppHost.settle(1000);
        Dialog tip = ShadowDialog.getLatestDialog();
        // The tip dialog shows the giver's current balance; it must match the coins read from the
        // server above.
        assertEquals(String.valueOf(giverCoins), ((TextView) tip.findViewById(R.id.answer_header_jifen)).getText().toString());
        // The second amount exceeds the balance. The tap only shows the shortfall toast, and the
        // first amount stays picked.
        tap(tip.findViewById(R.id.two_container)); // more than the user holds
        assertEquals("您的金币不足哦", ShadowToast.getTextOfLatestToast());
        tap(tip.findViewById(R.id.answer_shang_btn)); // the first choice (200) is picked for the user
        AppHost.settle(1500);
        assertEquals("赞赏成功", ShadowToast.getTextOfLatestToast());
        // With 200 coins picked, for example a giver holding 300 ends with 100 and the author
        // gains exactly 200.
        assertEquals(giverCoins - 200, coins("u1001"));
        assertEquals(authorCoins + 200, coins("u1002"));
        assertTrue(!tip.isShowing());
        // After one tip the button loses its click listener, so a second tap cannot open the
        // dialog again.
        assertTrue("tipped once: the button no longer opens the dialog",
                !detail.getWindow().getDecorView().findViewById(R.id.item_shangimg).hasOnClickListeners());
        detail.finish();

        // Switching to u1002, the author who received the tip, whose tip screen must show one
        // received tip worth 200 coins.
        AppHost.signedIn("u1002");
        TakeOrSendShangActivity mine = Robolectric.buildActivity(TakeOrSendShangActivity.class).setup().visible().get();
        AppHost.settle(2000);
        View screen = mine.getWindow().getDecorView();
        assertNotNull(viewWithText(screen, "收到：1次赞赏"));
        assertNotNull(viewWithText(screen, "累计：200金币"));
        assertNotNull(viewWithExactText(screen, "张晓明"));
        assertNotNull(viewWithExactText(screen, "+200"));

        // the answer's page lists who tipped it
        AnswerDetailActivity again = Robolectric.buildActivity(AnswerDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnswerDetailActivity.class).putExtra("apk", "a9101")).setup().visible().get();
        // The tipper count view may be inflated late, so both its presence and its visibility are
        // polled.
        waitUntil(() -> again.findViewById(R.id.item_shangnum) != null && again.findViewById(R.id.item_shangnum).isShown());
        assertEquals("1人赞赏过 >", ((TextView) again.findViewById(R.id.item_shangnum)).getText().toString());
        tap(again.findViewById(R.id.item_shangnum));
        // The tipper list is opened through open() from the intent the count view started, so it
        // is torn down later.
        Activity tippers = open(com.dalronia.carrytreasure.activity.community.ShangListActivity.class, shadowOf(again).getNextStartedActivity());
        waitUntil(() -> viewWithExactText(tippers.findViewById(R.id.shang_list), "张晓明") != null);
        assertEquals("1人赞赏过", ((TextView) tippers.findViewById(R.id.shang_list_count)).getText().toString());
    }

    @Test
    public void myAnswersListsTheUsersAnswersUnderItsTags() {
        AppHost.signedIn("u1002");
        MyAnswerActivity mine = Robolectric.buildActivity(MyAnswerActivity.class).setup().visible().get();
        AppHost.settle(2000);
        View screen = mine.getWindow().getDecorView();
        assertNotNull(viewWithExactText(screen, "全部"));
        assertNotNull(viewWithExactText(screen, "健康险"));
        assertNotNull(viewWithText(screen, "一般是90天到180天"));
        assertNotNull(viewWithText(screen, "重疾险的等待期一般是多久？"));

        // The page is opened for u1006 while u1001 is signed in. The txt extra supplies the
        // pronoun that starts the empty-state text checked below.
        AppHost.signedIn("u1001"); // the same page of another user, who has not answered
        MyAnswerActivity other = Robolectric.buildActivity(MyAnswerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAnswerActivity.class).putExtra("userid", "u1006").putExtra("txt", "他")).setup().visible().get();
        AppHost.settle(2000);
        assertNotNull(viewWithExactText(other.getWindow().getDecorView(), "他还没有回答过问题"));
    }

    @Test
    public void circleCourseSearchShowsMatchingCoursesInARoomyList() {
        AppHost.signedIn("u1001");
        CircleCourseActivity courses = Robolectric.buildActivity(CircleCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleCourseActivity.class).putExtra("circleId", "k7001").putExtra("userRole", "3")).setup().visible().get();
        ((EditText) courses.findViewById(R.id.et_search)).setText("重疾险");
        AppHost.settle(1500);
        View list = courses.findViewById(R.id.recyclerView);
        // The list must get more than 200 pixels of height on this screen, so that matching
        // courses have room to show.
        assertTrue("the course list has room on screen", list.getHeight() > 200);
        assertNotNull(viewWithText(list, "重疾险讲解技巧"));
        assertTrue(viewWithText(list, "年金险配置要点") == null);
        ((EditText) courses.findViewById(R.id.et_search)).setText("没有这门课");
        AppHost.settle(1500);
        // A title matching no course shows the not-found view.
        assertEquals(View.VISIBLE, courses.findViewById(R.id.result_not_fond).getVisibility());
    }

    @Test
    public void followedTagBecomesAHomeTabWithItsQuestions() {
        AppHost.signedIn("u1001");
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().visible().get();
        AppHost.settle(1500);
        // Before the tag is followed, the tab strip has no tab with this topic's name.
        assertTrue(viewWithExactText(home.findViewById(R.id.indicator_layout), "健康险") == null);
        tap(home.findViewById(R.id.shequ_tag_add_btn));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CommunityChooseTagsActivity.class.getName(), open.getComponent().getClassName());
        CommunityChooseTagsActivity choose = Robolectric.buildActivity(CommunityChooseTagsActivity.class, open).setup().visible().get();
        AppHost.settle(1500);
        tap(viewWithExactText(choose.findViewById(R.id.rel_taglist), "健康险"));
        // Leaving through the back button is what stores the picked tags. The local database is
        // checked for the new row right after the screen finishes.
        tap(choose.findViewById(R.id.iv_Access_back));
        assertTrue(choose.isFinishing());
        // The followed tags are kept in the app's own SQLite table user_communitytag, keyed by
        // user id and tag id, not on the server.
        android.database.Cursor c = new com.dalronia.carrytreasure.utils.MySQLiteUtils.MyDataHelper(choose).getReadableDatabase()
                .query("user_communitytag", null, "userid=? and tagpk=?", new String[]{"u1001", "tag05"}, null, null, null);
        try {
            assertEquals(1, c.getCount());
        } finally {
            // The cursor is closed in the finally block so it is released even when the count
            // check fails.
            c.close();
        }
        // The home screen picks up the new tab while resuming. After tapping that tab, its page
        // lists questions under the tag.
        AppHost.settle(1000);
        tap(viewWithExactText(home.getWindow().getDecorView(), "健康险"));
        AppHost.settle(1500);
        assertNotNull(viewWithText(home.getWindow().getDecorView(), "重疾险的等待期一般是多久？"));
    }

    @Test
    public void tipNoticeSwitchedOffIsSentAndKeptForTheNextVisit() {
        AppHost.signedIn("u1001");
        CommunitySetActivity set = Robolectric.buildActivity(CommunitySetActivity.class).setup().visible().get();
        // One tap switches the tip-notice setting off and sends it to the server, which keys it by
        // link "1|u1001".
        tap(set.findViewById(R.id.reciveshangmsg));
        AppHost.settle(1000);
        JsonObject stored = SalesServer.store().find("qaNoticeSettings", "link", "1|u1001");
        assertEquals("N", stored.get("isreceive").getAsString());
        set.finish();
        // A fresh screen must show the tip switch off from the stored setting. The other switch
        // keeps its open image, because only one setting changed.
        CommunitySetActivity again = Robolectric.buildActivity(CommunitySetActivity.class).setup().visible().get();
        assertEquals(R.drawable.user_set_close, shadowOf(((android.widget.ImageView) again.findViewById(R.id.reciveshangmsg)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.user_set_open, shadowOf(((android.widget.ImageView) again.findViewById(R.id.recivenewmsg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void myAsksFollowsAndCollectionsListWhatTheUserDid() {
        AppHost.signedIn("u1002");
        MyAskActivity asked = Robolectric.buildActivity(MyAskActivity.class).setup().visible().get();
        AppHost.settle(1500);
        assertNotNull(viewWithText(asked.getWindow().getDecorView(), "重疾险的等待期一般是多久？"));
        assertNotNull(viewWithText(asked.getWindow().getDecorView(), "客户说保险都是骗人的怎么回应？"));

        // u1006 follows no questions, so the followed list opened with upStep "concert" shows its
        // empty-state text.
        AppHost.signedIn("u1006");
        MyAskActivity followed = Robolectric.buildActivity(MyAskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAskActivity.class).putExtra("upStep", "concert")).setup().visible().get();
        AppHost.settle(1500);
        assertNotNull(viewWithExactText(followed.getWindow().getDecorView(), "您还没有关注过问题"));
        // The collection is written straight to the server rather than through the app, so the
        // collections screen only has to list it.
        SalesServer.store().insert("qaCollects", collect("a9101", "u1006"));
        MyCollectActivity collected = Robolectric.buildActivity(MyCollectActivity.class).setup().visible().get();
        AppHost.settle(1500);
        assertNotNull(viewWithText(collected.getWindow().getDecorView(), "一般是90天到180天"));
    }

    /**
     * Builds a qaCollects row whose link is apk and user id joined by a bar, for example a9101 and
     * u1006 give "a9101|u1006", the same composite shape as other link keys in these tests.
     */
    private static JsonObject collect(String apk, String userId) {
        JsonObject row = new JsonObject();
        row.addProperty("apk", apk);
        row.addProperty("userid", userId);
        row.addProperty("link", apk + "|" + userId);
        return row;
    }

    @Test
    public void lecturerAnswersAnOpenCircleQuestionAndMembersSeeTheAnswer() {
        AppHost.signedIn("u1001"); // a plain member gets no answer button
        CircleMyQuestionActivity asMember = openCircleTab("待答");
        View open = rowOf(viewWithText(currentPage(asMember), "高血压患者投保要注意什么？"));
        // On the open-questions tab a plain member's row keeps its answer button hidden.
        assertEquals(View.GONE, open.findViewById(R.id.tv_toanswer).getVisibility());
        // A question that already has an answer is missing from the open tab.
        assertTrue(viewWithText(currentPage(asMember), "甲状腺结节还能投保重疾险吗？") == null); // answered

        AppHost.signedIn("u1002");
        CircleMyQuestionActivity asOwner = openCircleTab("待答");
        // The owner's row shows the answer button. It opens the answer screen, which takes the
        // question text through its intent.
        tap(rowOf(viewWithText(currentPage(asOwner), "高血压患者投保要注意什么？")).findViewById(R.id.tv_toanswer));
        Intent answerIntent = shadowOf(asOwner).getNextStartedActivity();
        assertEquals(KnowledgeAnswerActivity.class.getName(), answerIntent.getComponent().getClassName());
        KnowledgeAnswerActivity answer = Robolectric.buildActivity(KnowledgeAnswerActivity.class, answerIntent).setup().visible().get();
        assertEquals("高血压患者投保要注意什么？", ((TextView) answer.findViewById(R.id.tv_question)).getText().toString());
        // Committing with an empty answer is refused with a toast before anything is sent.
        tap(answer.findViewById(R.id.tv_commit));
        assertEquals("请填写回答内容", ShadowToast.getTextOfLatestToast());
        ((EditText) answer.findViewById(R.id.et_answer)).setText("血压控制稳定的可以如实告知后核保。");
        tap(answer.findViewById(R.id.tv_commit));
        AppHost.settle(1500);
        // kq7102 is the seeded id of the question being answered. The stored row gains the answer
        // text and the answering user's id.
        JsonObject stored = SalesServer.store().find("circleQuestions", "questionid", "kq7102");
        assertEquals("血压控制稳定的可以如实告知后核保。", stored.get("answer").getAsString());
        assertEquals("u1002", stored.get("answeruserid").getAsString());
        assertEquals("回答成功", ShadowToast.getTextOfLatestToast());

        AppHost.signedIn("u1001");
        // On the latest tab, any member sees the answer in the question's row together with a
        // label naming who answered.
        CircleMyQuestionActivity later = openCircleTab("最新");
        View row = rowOf(viewWithText(currentPage(later), "高血压患者投保要注意什么？"));
        assertNotNull(viewWithText(row, "血压控制稳定的可以如实告知后核保。"));
        assertNotNull(viewWithText(row, "李雪 回答"));
    }

    @Test
    public void invitedUserFindsTheInviteInTheirInvitesList() {
        AppHost.signedIn("u1002");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommunityInviteActivity.class).putExtra("qpk", "q9003");
        CommunityInviteActivity invite = Robolectric.buildActivity(CommunityInviteActivity.class, i).setup().visible().get();
        AppHost.settle(1500);
        try {
            // The daily invite budget starts at five. One invite tap marks the row invited and
            // lowers the budget to four before anything is sent.
            assertEquals("今日还可邀请5人", ((TextView) invite.findViewById(R.id.total_invite)).getText().toString());
            View row = rowOf(viewWithExactText(invite.findViewById(R.id.list_view), "张晓明"));
            tap(row.findViewById(R.id.invite_tag));
            AppHost.settle(200);
            assertEquals("已邀请", ((TextView) row.findViewById(R.id.tv_invite)).getText().toString());
            assertEquals("今日还可邀请4人", ((TextView) invite.findViewById(R.id.total_invite)).getText().toString());
            tap(invite.findViewById(R.id.confirm_tag));
            AppHost.settle(1500);
            assertTrue(invite.isFinishing());
            // The invite is stored under link "q9003|u1001", the question id and the invited user,
            // and records the inviting user as userid.
            assertEquals("u1002", SalesServer.store().find("qaInvites", "link", "q9003|u1001").get("userid").getAsString());

            // Signed in as the invited user, message list type "7" lists received invites, showing
            // the question, the inviter and an answer button.
            AppHost.signedIn("u1001");
            Intent mine = new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
                    .putExtra("type", "7").putExtra("title", "收到的邀请");
            MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, mine).setup().visible().get();
            AppHost.settle(1500);
            View got = rowOf(viewWithText(list.findViewById(R.id.rv), "安心一生重疾险的轻症赔几次？"));
            assertNotNull(viewWithExactText(got, "李雪"));
            assertNotNull(viewWithExactText(got, "回答"));
        } finally {
            // Always removes the q9003 invites, so that later tests see the question without them.
            SalesServer.store().delete("qaInvites", "qpk", "q9003");
        }
    }

    @Test
    public void lecturerAnswersByVoiceAndTheRecordingIsUploadedWithTheAnswer() throws Exception {
        AppHost.signedIn("u1002");
        // Recording needs RECORD_AUDIO granted before the answer screen asks for it, and writing
        // the audio file needs allowStorage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        allowStorage();
        CircleMyQuestionActivity circle = openCircleTab("待答");
        tap(rowOf(viewWithText(currentPage(circle), "糖尿病人还能买医疗险吗？")).findViewById(R.id.tv_toanswer));
        Intent answerIntent = shadowOf(circle).getNextStartedActivity();
        KnowledgeAnswerActivity answer = Robolectric.buildActivity(KnowledgeAnswerActivity.class, answerIntent).setup().visible().get();
        tap(answer.findViewById(R.id.iv_add_audio));
        // The recorder is started for a result. It is built from that intent below and its result
        // is handed back to the answer screen by hand.
        Intent toRecorder = shadowOf(answer).getNextStartedActivityForResult().intent;
        assertEquals(KnowledgeAudioRecordActivity.class.getName(), toRecorder.getComponent().getClassName());
        // The controller is kept rather than just the activity, so the finally block can tear the
        // recorder down even if a check fails.
        org.robolectric.android.controller.ActivityController<KnowledgeAudioRecordActivity> rc =
                Robolectric.buildActivity(KnowledgeAudioRecordActivity.class, toRecorder).setup().visible();
        KnowledgeAudioRecordActivity recorder = rc.get();
        // The image pulses while recording; frames then follow the test's clock only, so the looper can go idle.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        byte[] voice = new byte[2400]; // what the microphone recorded (the host has none)
        String seconds;
        // A fixed seed gives the same bytes on every run. Their length, 2400, is what the uploaded
        // file's size is compared with at the end.
        new java.util.Random(11).nextBytes(voice);
        try {
            tap(recorder.findViewById(R.id.btn_voice_record)); // start
            // The recorder's private audioPath field names the file it records into. Writing the
            // bytes there gives the upload real content, since no microphone output exists.
            java.lang.reflect.Field path = KnowledgeAudioRecordActivity.class.getDeclaredField("audioPath");
            path.setAccessible(true);
            java.nio.file.Files.write(new java.io.File((String) path.get(recorder)).toPath(), voice);
            TextView length = recorder.findViewById(R.id.tv_voice_length);
            // Polls at most 50 rounds until the length label leaves "0s". Each round settles and
            // then advances the looper by one second, which moves the shown seconds on.
            for (int i = 0; i < 50 && "0s".equals(length.getText().toString()); i++) {
                AppHost.settle(100); // the recorder shows seconds of the wall clock, once a (looper) second
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            // Strips the unit, for example "2s" gives "2". The same string must come back as the
            // stored audiotime.
            seconds = length.getText().toString().replace("s", "");
            assertTrue("recorded for " + seconds + "s", Integer.parseInt(seconds) > 0);
            // These two taps call AppHost.tap directly and skip tap()'s one-second looper advance.
            // The first tap stops the recording and the second sends it, which finishes the
            // recorder.
            AppHost.tap(recorder.findViewById(R.id.btn_voice_record)); // stop
            AppHost.tap(recorder.findViewById(R.id.btn_voice_record)); // send
            assertTrue(recorder.isFinishing());
            shadowOf(answer).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        } finally {
            // Always tears the recorder down and unpauses the choreographer, so that later screens
            // draw frames again.
            rc.pause().stop().destroy();
            org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        }
        // The returned recording shows up as the audio block on the answer screen.
        assertEquals(View.VISIBLE, answer.findViewById(R.id.ll_audio).getVisibility());
        // one picture as well: it is uploaded after the recording and goes with the answer
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the Photos provider under the media store authority, so the gallery lists the
        // two photos it serves.
        Robolectric.setupContentProvider(Photos.class, android.provider.MediaStore.AUTHORITY);
        tap(answer.findViewById(R.id.iv_add_image));
        pickPhotos(answer, 1);
        tap(answer.findViewById(R.id.tv_commit));
        JsonObject stored = null;
        // Polls up to 50 rounds until the stored row has a non-empty audiourl. The row may be
        // found before the recording upload has been attached to it.
        for (int i = 0; i < 50 && (stored == null || storedText(stored, "audiourl").isEmpty()); i++) {
            AppHost.settle(100);
            stored = SalesServer.store().find("circleQuestions", "questionid", "kq7103");
        }
        assertEquals("03", stored.get("answertype").getAsString());
        assertEquals(seconds, stored.get("audiotime").getAsString());
        // For a url made of the server's base address, "/files/" and a key, this leaves just the
        // key that the uploads table is searched by.
        String key = stored.get("audiourl").getAsString().substring((SalesServer.baseUrl() + "/files/").length());
        // The stored upload size must equal the 2400 bytes written into the recording file.
        assertEquals(voice.length, Integer.parseInt(SalesServer.store().find("uploads", "key", key).get("size").getAsString()));
        assertUploaded(stored.getAsJsonArray("answerpics"), 1);
    }

    /**
     * Reads a field as text, giving an empty string when the field is missing. The polling loop
     * above can then treat an absent url and an empty url alike.
     */
    private static String storedText(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsString() : "";
    }

    @Test
    public void reportingAnAnswerPicksACategoryAndReachesTheServer() {
        AppHost.signedIn("u1001");
        AnswerDetailActivity detail = Robolectric.buildActivity(AnswerDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnswerDetailActivity.class).putExtra("apk", "a9101")).setup().visible().get();
        AppHost.settle(1500);
        try {
            // The report button opens a dialog listing report categories. Tapping a category's row
            // sends the report at once.
            tap(detail.findViewById(R.id.jubao));
            Dialog report = ShadowDialog.getLatestDialog();
            assertTrue(report != null && report.isShowing());
            AppHost.settle(300);
            tap(rowOf(viewWithExactText(report.getWindow().getDecorView(), "内容不实")));
            AppHost.settle(1000);
            assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
            JsonObject stored = SalesServer.store().find("qaReports", "userid", "u1001");
            assertEquals("a9101", stored.get("answerid").getAsString());
            // rt02 is the report type id the server stores for the category tapped above.
            assertEquals("rt02", stored.get("reporttypepk").getAsString());
        } finally {
            // Always removes u1001's report, so later tests that find reports by user start
            // without it.
            SalesServer.store().delete("qaReports", "userid", "u1001");
        }
    }

    /** The question list on screen: the circle pager's current page. */
    private static View currentPage(CircleMyQuestionActivity circle) {
        // ViewPager2 keeps its pages in an internal RecyclerView, which is its first child.
        androidx.viewpager2.widget.ViewPager2 pager = circle.findViewById(R.id.circle_pager);
        androidx.recyclerview.widget.RecyclerView pages = (androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0);
        // The page at the pager's current item is asked from that RecyclerView's layout manager.
        // It is null until the page has been laid out, which the assertion below reports.
        View page = pages.getLayoutManager().findViewByPosition(pager.getCurrentItem());
        assertNotNull(page);
        return page;
    }

    /** Opens circle k7001's page on the tab with the given title. */
    private static CircleMyQuestionActivity openCircleTab(String title) {
        CircleMyQuestionActivity circle = Robolectric.buildActivity(CircleMyQuestionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleMyQuestionActivity.class).putExtra("circleId", "k7001")).setup().visible().get();
        AppHost.settle(1500);
        tap(viewWithExactText(circle.findViewById(R.id.circle_tabs), title));
        AppHost.settle(1500);
        return circle;
    }

    @Test
    public void userPageShowsTheUserAndFollowingThemCountsAsAFan() {
        AppHost.signedIn("u1006");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), NewOtherPersonCenterActivity.class).putExtra("userid", "u1002");
        NewOtherPersonCenterActivity other = Robolectric.buildActivity(NewOtherPersonCenterActivity.class, page).setup().visible().get();
        AppHost.settle(1500);
        assertEquals("李雪", ((TextView) other.findViewById(R.id.person_name)).getText().toString());
        assertEquals("+ 关注", ((TextView) other.findViewById(R.id.person_guanzhu)).getText().toString());
        // The label is the two-character fans prefix followed by the count. For example "粉丝12"
        // gives 12 after substring(2), so the reopened page must read "粉丝13".
        String fans = ((TextView) other.findViewById(R.id.fensi_number)).getText().toString();
        tap(other.findViewById(R.id.person_guanzhu));
        AppHost.settle(1000);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        try {
            NewOtherPersonCenterActivity again = Robolectric.buildActivity(NewOtherPersonCenterActivity.class, page).setup().visible().get();
            AppHost.settle(1500);
            assertEquals("已关注", ((TextView) again.findViewById(R.id.person_guanzhu)).getText().toString());
            assertEquals("粉丝" + (Integer.parseInt(fans.substring(2)) + 1), ((TextView) again.findViewById(R.id.fensi_number)).getText().toString());
        } finally {
            // Always removes u1006's follows, so other tests see the followed user's fan count
            // unchanged.
            SalesServer.store().delete("qaFollows", "userid", "u1006");
        }
    }

    @Test
    public void productCircleListsOnlyQuestionsAboutTheProductAndItsCompany() {
        AppHost.signedIn("u1001");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductCircleActivity.class)
                .putExtra("prodkey", "p1001").putExtra("compkey", "comp01").putExtra("compname", "平安人寿");
        ProductCircleActivity circle = Robolectric.buildActivity(ProductCircleActivity.class, i).setup().visible().get();
        AppHost.settle(2000);
        View pages = circle.findViewById(R.id.product_viewPager);
        assertEquals("平安人寿", ((TextView) circle.findViewById(R.id.circle_about_tv)).getText().toString());
        assertEquals(2, countText(pages, "安心一生重疾险的轻症赔几次？")); // the product tab and the company tab
        // A question that belongs to neither the product nor the company must be absent from both
        // tabs.
        assertTrue(viewWithText(pages, "重疾险的等待期一般是多久？") == null);
    }

    /**
     * Unlike viewWithText, which stops at the first hit, this counts every TextView in the subtree
     * whose text contains the string, so one hit per tab page adds up. Views that are neither
     * TextViews nor groups count 0.
     */
    private static int countText(View v, String text) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().contains(text) ? 1 : 0;
        }
        int n = 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += countText(((ViewGroup) v).getChildAt(i), text);
            }
        }
        return n;
    }

    @Test
    public void questionWithAnAttachedFileUploadsItAndShowsItInTheDetail() throws Exception {
        AppHost.signedIn("u1001");
        allowStorage();
        // The empty name gives the root of the external storage, where the file picker is expected
        // to list the PDF.
        java.io.File dir = android.os.Environment.getExternalStoragePublicDirectory("");
        dir.mkdirs();
        byte[] pdf = new byte[4096];
        // Seeded random bytes give the file a known length of 4096, which the stored upload size
        // is compared with.
        new java.util.Random(7).nextBytes(pdf);
        java.nio.file.Files.write(new java.io.File(dir, "重疾险条款.pdf").toPath(), pdf);

        PublishQAndAnswerActivity ask = openAsk();
        pickTag(ask, "健康险");
        ((EditText) ask.findViewById(R.id.q_title)).setText("这份条款里的轻症怎么理解？");
        View file = ask.findViewById(R.id.file_layout);
        // The file entry is driven by raw down and up touch events at (5,5), 50 ms apart in event
        // time, instead of through tap().
        file.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        file.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Intent choose = shadowOf(ask).getNextStartedActivityForResult().intent;
        assertEquals(ChooseFileActivity.class.getName(), choose.getComponent().getClassName());
        ChooseFileActivity files = Robolectric.buildActivity(ChooseFileActivity.class, choose).setup().visible().get();
        View pick = null;
        // Polls up to 50 rounds until the picker's list shows the file, since the list fills
        // asynchronously.
        for (int i = 0; i < 50 && pick == null; i++) {
            AppHost.settle(100);
            pick = viewWithText(files.findViewById(R.id.file_listview), "重疾险条款.pdf");
        }
        tap(rowOf(pick));
        assertTrue(files.isFinishing());
        // RESULT_OK is passed explicitly, along with the picker's own result intent, so the ask
        // screen attaches the file.
        shadowOf(ask).receiveResult(choose, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        assertNotNull(viewWithText(ask.getWindow().getDecorView(), "重疾险条款.pdf"));

        tap(ask.findViewById(R.id.publish));
        JsonObject q = null;
        // Polls up to 50 rounds until a question with this title is stored. Publishing with an
        // attachment first uploads the file.
        for (int i = 0; i < 50 && q == null; i++) {
            AppHost.settle(100);
            java.util.List<JsonObject> rows = SalesServer.store().rows("questions", "qtitle", "这份条款里的轻症怎么理解？");
            q = rows.isEmpty() ? null : rows.get(0);
        }
        assertNotNull("the question was sent", q);
        JsonObject attached = q.getAsJsonArray("appendixlist").get(0).getAsJsonObject();
        assertEquals("重疾险条款.pdf", attached.get("fname").getAsString());
        // Strips the base address and "/files/" from the attachment url to get the upload key. The
        // stored size must then equal the 4096 bytes written.
        String key = attached.get("furl").getAsString().substring((SalesServer.baseUrl() + "/files/").length());
        JsonObject kept = SalesServer.store().find("uploads", "key", key);
        assertNotNull("the file is kept by the storage service: " + key, kept);
        assertEquals(pdf.length, Integer.parseInt(kept.get("size").getAsString()));

        CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityDetailActivity.class).putExtra("qpk", q.get("qpk").getAsString())).setup().visible().get();
        AppHost.settle(1500);
        assertEquals("重疾险条款.pdf", ((TextView) detail.getWindow().getDecorView().findViewById(R.id.item_file_title)).getText().toString());
    }

    @Test
    public void browsingTopicsOpensATagWithItsQuestions() {
        AppHost.signedIn("u1001");
        // The topic screen takes its topics from the entity extra. It is given a home bean whose
        // taglist is parsed from the server's qaTags rows.
        com.dalronia.carrytreasure.bean.Community.CommunityHomeBean home = new com.dalronia.carrytreasure.bean.Community.CommunityHomeBean();
        home.taglist = unnamed.JsonParser.parseArray(SalesServer.store().rows("qaTags").toString(),
                com.dalronia.carrytreasure.bean.Community.QaTagListInfo.class); // the home's topics
        TagMoreActivity topics = open(TagMoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TagMoreActivity.class).putExtra("entity", home));
        assertEquals("更多话题", ((TextView) topics.findViewById(R.id.more)).getText().toString());
        tap(viewWithExactText(topics.getWindow().getDecorView(), "健康险"));
        Intent tagIntent = shadowOf(topics).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.community.TagActivity.class.getName(), tagIntent.getComponent().getClassName());
        com.dalronia.carrytreasure.activity.community.TagActivity tag = open(com.dalronia.carrytreasure.activity.community.TagActivity.class, tagIntent);
        View list = tag.findViewById(R.id.question_list_view);
        // Polls up to 50 rounds until the tag's list shows its question, since the list loads
        // after the screen opens.
        for (int i = 0; i < 50 && viewWithText(list, "重疾险的等待期一般是多久？") == null; i++) {
            AppHost.settle(100);
        }
        assertEquals("健康险", ((TextView) tag.findViewById(R.id.title)).getText().toString());
        assertNotNull(viewWithText(list, "重疾险的等待期一般是多久？"));
        assertTrue(viewWithText(list, "客户说保险都是骗人的怎么回应？") == null); // another topic
    }

    @Test
    public void moreLecturersListsAnsweringAndEndedCirclesAndOpensAJoinedOne() {
        AppHost.signedIn("u1001");
        com.dalronia.carrytreasure.activity.version5.knowledge.MoreLectureActivity more = open(
                com.dalronia.carrytreasure.activity.version5.knowledge.MoreLectureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.version5.knowledge.MoreLectureActivity.class).putExtra("ifVip", "N"));
        // Polls up to 50 rounds until both the answering fragment and the ended fragment have
        // items. Only then are their rows inspected.
        for (int i = 0; i < 50 && (more.getInAnsweringFragment().adapter.getItemCount() == 0 || more.getEndAnsweringFragment().adapter.getItemCount() == 0); i++) {
            AppHost.settle(100);
        }
        View answering = more.getInAnsweringFragment().getView();
        View row = rowOf(viewWithExactText(answering, "重疾险答疑圈"));
        assertNotNull(viewWithExactText(row, "李雪 | 资深核保讲师"));
        // The join button stays hidden on a circle the user already belongs to, and on ended
        // circles as checked below.
        assertEquals(View.GONE, row.findViewById(R.id.btv_view).getVisibility()); // already a member
        assertTrue(viewWithText(answering, "养老年金答疑圈") == null);

        // Tapping the ended entry moves the pager to page 1, the ended circles.
        tap(more.findViewById(R.id.has_use_layout));
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) more.findViewById(R.id.viewpager)).getCurrentItem());
        View ended = rowOf(viewWithExactText(more.getEndAnsweringFragment().getView(), "养老年金答疑圈"));
        assertEquals(View.GONE, ended.findViewById(R.id.btv_view).getVisibility()); // over: no joining

        // Tapping the joined circle's row opens that circle's page with circleId k7001.
        tap(row);
        Intent circle = shadowOf(more).getNextStartedActivity();
        assertEquals(CircleMyQuestionActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals("k7001", circle.getStringExtra("circleId"));
    }

    @Test
    public void mentionPicksACircleMemberFoundByName() {
        AppHost.signedIn("u1001");
        com.dalronia.carrytreasure.activity.version5.knowledge.MentionActivity mention = open(
                com.dalronia.carrytreasure.activity.version5.knowledge.MentionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.version5.knowledge.MentionActivity.class).putExtra("circleId", "k7001"));
        View members = mention.findViewById(R.id.contact_member);
        // Polls up to 50 rounds until the member list shows the owner, since members load after
        // the screen opens.
        for (int i = 0; i < 50 && viewWithExactText(members, "李雪") == null; i++) {
            AppHost.settle(100);
        }
        assertNotNull(viewWithExactText(members, "张晓明"));
        ((EditText) mention.findViewById(R.id.et_search)).setText("李");
        AppHost.settle(300);
        assertTrue(viewWithExactText(members, "张晓明") == null);
        // Tapping a member finishes the screen with RESULT_OK and that member's userid and
        // username as extras.
        tap(rowOf(viewWithExactText(members, "李雪")).findViewById(R.id.itemViewLayout));
        assertTrue(mention.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mention).getResultCode());
        assertEquals("u1002", shadowOf(mention).getResultIntent().getStringExtra("userid"));
        assertEquals("李雪", shadowOf(mention).getResultIntent().getStringExtra("username"));
    }

    @Test
    public void questionPicturesPickedInTheGalleryAreUploadedAndShownInTheDetail() throws Exception {
        AppHost.signedIn("u1001");
        allowStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Photos.class, android.provider.MediaStore.AUTHORITY);
        PublishQAndAnswerActivity ask = openAsk();
        pickTag(ask, "健康险");
        ((EditText) ask.findViewById(R.id.q_title)).setText("这两张体检报告能投保吗？");
        View img = ask.findViewById(R.id.img_layout);
        // The picture entry takes raw touch events like the file entry above. Here the gallery is
        // started without asking for a result.
        img.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        img.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Intent toGallery = shadowOf(ask).getNextStartedActivity();
        assertNotNull("the gallery opens", toGallery);
        Activity gallery = open(com.luck.picture.lib.basic.PictureSelectorSupporterActivity.class, toGallery);
        java.util.List<View> checks = photoChecks(gallery);
        // The two boxes are tapped with AppHost.tap directly, so no looper second passes between
        // them.
        AppHost.tap(checks.get(0));
        AppHost.tap(checks.get(1));
        tap(gallery.findViewById(R.id.ps_complete_select));
        android.widget.GridView pics = ask.findViewById(R.id.pics_gridview);
        // Polls up to 100 rounds until the ask screen's picture grid holds two entries.
        for (int i = 0; i < 100 && (pics.getAdapter() == null || pics.getAdapter().getCount() < 2); i++) {
            AppHost.settle(100);
        }
        assertTrue(gallery.isFinishing());

        tap(ask.findViewById(R.id.publish));
        JsonObject q = null;
        for (int i = 0; i < 100 && q == null; i++) {
            // Polls up to 100 rounds until the question is stored, since both pictures are
            // uploaded before it is sent.
            AppHost.settle(100);
            java.util.List<JsonObject> rows = SalesServer.store().rows("questions", "qtitle", "这两张体检报告能投保吗？");
            q = rows.isEmpty() ? null : rows.get(0);
        }
        assertNotNull("the question was sent", q);
        com.google.gson.JsonArray sent = q.getAsJsonArray("qpiclist");
        // qpiclist holds plain url strings, unlike the picurl objects that assertUploaded reads,
        // so each key is cut out and looked up here.
        assertEquals(2, sent.size());
        for (com.google.gson.JsonElement pic : sent) {
            String key = pic.getAsString().substring((SalesServer.baseUrl() + "/files/").length());
            assertNotNull("kept by the storage service: " + key, SalesServer.store().find("uploads", "key", key));
        }

        CommunityDetailActivity detail = open(CommunityDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityDetailActivity.class).putExtra("qpk", q.get("qpk").getAsString()));
        AppHost.settle(1500);
        // The detail screen shows the question's pictures in a visible grid with the same count of
        // two.
        android.widget.GridView shown = detail.getWindow().getDecorView().findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(2, shown.getAdapter().getCount());
    }

    @Test
    public void circleMemberAsksWithTwoPicturesAndTheLecturerAnswersWithOne() {
        AppHost.signedIn("u1001");
        allowStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Photos.class, android.provider.MediaStore.AUTHORITY);
        String question = "这两张体检单能投保重疾险吗？";
        CircleMyQuestionActivity circle = open(CircleMyQuestionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleMyQuestionActivity.class).putExtra("circleId", "k7001"));
        AppHost.settle(2000);
        KnowledgeAskActivity ask = openAsk(circle);
        ((EditText) ask.findViewById(R.id.et_question)).setText(question);
        tap(ask.findViewById(R.id.iv_knowledge_image));
        // Picks the first two photos that Photos serves and hands the gallery's result to the ask
        // screen.
        pickPhotos(ask, 2);
        androidx.recyclerview.widget.RecyclerView picked = ask.findViewById(R.id.recycler_image);
        waitUntil(() -> picked.getAdapter().getItemCount() == 3); // the two pictures and the add entry
        tap(ask.findViewById(R.id.tv_commit));
        waitUntil(ask::isFinishing);
        java.util.List<JsonObject> stored = SalesServer.store().rows("circleQuestions", "question", question);
        assertEquals(1, stored.size());
        // The stored question carries two picture rows, each pointing to an upload the server
        // kept.
        assertUploaded(stored.get(0).getAsJsonArray("piclist"), 2);

        waitUntil(() -> viewWithText(currentPage(circle), question) != null); // the open circle page reloaded
        tap(rowOf(viewWithText(currentPage(circle), question)));
        Intent toDetail = shadowOf(circle).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        QuestionDetailActivity detail = open(QuestionDetailActivity.class, toDetail);
        androidx.recyclerview.widget.RecyclerView shown = detail.findViewById(R.id.recyclerView);
        // The detail's picture list fills asynchronously, so the test waits until it holds the two
        // question pictures before checking that it is shown.
        waitUntil(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2);
        assertTrue(shown.isShown());

        AppHost.signedIn("u1002");
        // Switching to u1002 gives the open tab's answer button, used below to answer with one
        // picture.
        CircleMyQuestionActivity asOwner = openCircleTab("待答");
        tap(rowOf(viewWithText(currentPage(asOwner), question)).findViewById(R.id.tv_toanswer));
        KnowledgeAnswerActivity answer = open(KnowledgeAnswerActivity.class, shadowOf(asOwner).getNextStartedActivity());
        tap(answer.findViewById(R.id.iv_add_image));
        pickPhotos(answer, 1);
        ((EditText) answer.findViewById(R.id.et_answer)).setText("报告里的指标正常，可以正常投保。");
        tap(answer.findViewById(R.id.tv_commit));
        // The row gains answertime only once the answer has been stored, so waiting for that field
        // ensures the answer and its pictures are in place.
        waitUntil(() -> SalesServer.store().find("circleQuestions", "question", question).has("answertime"));
        JsonObject answered = SalesServer.store().find("circleQuestions", "question", question);
        assertEquals("报告里的指标正常，可以正常投保。", answered.get("answer").getAsString());
        assertUploaded(answered.getAsJsonArray("answerpics"), 1);
    }

    /** The check boxes of the gallery's two photos (the media store's), once the gallery shows them. */
    private static java.util.List<View> photoChecks(Activity gallery) {
        androidx.recyclerview.widget.RecyclerView grid = gallery.findViewById(R.id.recycler);
        java.util.List<View> checks = new java.util.ArrayList<>();
        for (int i = 0; i < 100 && checks.size() < 2; i++) {
            AppHost.settle(100);
            checks.clear();
            for (int c = 0; grid != null && c < grid.getChildCount(); c++) {
                View check = grid.getChildAt(c).findViewById(R.id.btnCheck);
                if (check != null && check.getVisibility() == View.VISIBLE) {
                    checks.add(check);
                }
            }
        }
        assertEquals(2, checks.size());
        return checks;
    }

    /** Picks the first photos of the gallery the screen opened and hands the gallery's answer back to the screen. */
    private void pickPhotos(Activity screen, int count) {
        org.robolectric.shadows.ShadowActivity.IntentForResult toGallery = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("the gallery opens", toGallery);
        Activity gallery = open(com.luck.picture.lib.basic.PictureSelectorSupporterActivity.class, toGallery.intent);
        java.util.List<View> checks = photoChecks(gallery);
        for (int i = 0; i < count; i++) {
            AppHost.tap(checks.get(i));
        }
        tap(gallery.findViewById(R.id.ps_complete_select));
        waitUntil(gallery::isFinishing);
        // The gallery's result code and intent are delivered to the screen by hand, once the
        // gallery has finished.
        shadowOf(screen).receiveResult(toGallery.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** The pictures a screen sent ({picurl} rows), each kept by the storage service. */
    private static void assertUploaded(com.google.gson.JsonArray pics, int count) {
        // The array must hold exactly count entries, each a JSON object with a picurl field whose
        // key the uploads table contains.
        assertEquals(count, pics.size());
        for (com.google.gson.JsonElement pic : pics) {
            String url = pic.getAsJsonObject().get("picurl").getAsString();
            String key = url.substring((SalesServer.baseUrl() + "/files/").length());
            assertNotNull("kept by the storage service: " + key, SalesServer.store().find("uploads", "key", key));
        }
    }

    /* ===== circles: joining, removing members ===== */

    @Test
    public void aVipJoinsTheCircleFromItsInfoAndANonVipIsSentToVip() {
        AppHost.signedIn("u1003"); // in no circle, not VIP
        Intent info = new Intent(RuntimeEnvironment.getApplication(), CircleInfoActivity.class).putExtra("circleId", "k7001");
        CircleInfoActivity page = open(CircleInfoActivity.class, info);
        // The join button appears only after the circle info loads, so its visibility is polled
        // before tapping.
        waitUntil(() -> page.findViewById(R.id.btv_join).getVisibility() == View.VISIBLE);
        // A user who is not VIP is sent to the VIP screen instead of joining, and no membership
        // row is stored.
        tap(page.findViewById(R.id.btv_join));
        assertEquals(com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SalesServer.store().rows("circleMembers", "userid", "u1003").isEmpty());

        // the user becomes VIP with a VIP code (激活码)
        com.dalronia.carrytreasure.activity.zhibo.CourseCodeActivity codes = open(com.dalronia.carrytreasure.activity.zhibo.CourseCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.zhibo.CourseCodeActivity.class)
                        .putExtra("vipGrade", "00").putExtra("vipTime", ""));
        AppHost.settle(500);
        tap(codes.findViewById(R.id.codeRight));
        // One looper second passes before the fragment's code field is used, after the tap that
        // switched to it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        codes.getVipFragment().codeEditText.setText("VIP2024B001");
        tap(codes.getVipFragment().activeCodeView);
        // Activating the code finishes the code screen. The same info intent is then opened again
        // below.
        waitUntil(codes::isFinishing);

        CircleInfoActivity again = open(CircleInfoActivity.class, info);
        waitUntil(() -> again.findViewById(R.id.btv_join).getVisibility() == View.VISIBLE);
        tap(again.findViewById(R.id.btv_join));
        // For a VIP the join tap stores membership, finishes the info page and opens the circle
        // page.
        waitUntil(again::isFinishing);
        assertEquals(CircleMyQuestionActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // A newly joined member is stored with role "3".
        assertEquals("3", SalesServer.store().find("circleMembers", "userid", "u1003").get("role").getAsString());
    }

    @Test
    public void theOwnerRemovesAMemberFromTheCircle() {
        AppHost.signedIn("u1002");
        CircleMemberActivity members = open(CircleMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleMemberActivity.class).putExtra("circleId", "k7001"));
        // The delete entry appears only once the owner's role has loaded, so its visibility is
        // polled.
        waitUntil(() -> members.findViewById(R.id.tv_delete_member).getVisibility() == View.VISIBLE);
        tap(members.findViewById(R.id.tv_delete_member));
        com.dalronia.carrytreasure.activity.version5.knowledge.CircleMemberDeleteActivity pick = open(
                com.dalronia.carrytreasure.activity.version5.knowledge.CircleMemberDeleteActivity.class, shadowOf(members).getNextStartedActivity());
        View list = pick.findViewById(R.id.contact_member);
        waitUntil(() -> viewWithExactText(list, "张晓明") != null);
        // Each member row is picked through its check layout, and done sends the removal.
        tap(rowOf(viewWithExactText(list, "张晓明")).findViewById(R.id.check_layout));
        tap(pick.findViewById(R.id.tv_done));
        waitUntil(pick::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        java.util.List<String> left = new java.util.ArrayList<>();
        SalesServer.store().rows("circleMembers", "circleid", "k7001").forEach(m -> left.add(m.get("userid").getAsString()));
        // After the removal exactly these two member ids remain for k7001, in the order the store
        // returns them.
        assertEquals(java.util.List.of("u1002", "u1006"), left);
    }

    /* ===== Q&A: accepting, deleting, comments, notices, rewards ===== */

    @Test
    public void theAskerAcceptsAnAnswerToTheRewardQuestionAndItsAuthorGetsTheCoins() {
        AppHost.signedIn("u1001");
        // The answer is written by u1001 through the answer form. This user's balance is read
        // right after, so the reward is the only later change.
        answer("q9002", "先认同客户的顾虑，再讲清理赔条款和真实案例。");
        int coins = coins("u1001");

        AppHost.signedIn("u1002"); // the asker, who put up 50 coins
        CommunityDetailActivity detail = open(CommunityDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityDetailActivity.class).putExtra("qpk", "q9002"));
        View list = detail.findViewById(R.id.xrecyclerview);
        waitUntil(() -> viewWithText(list, "先认同客户的顾虑") != null);
        // In the asker's view the answer row's item_shangnum view carries the accept label rather
        // than a tip count.
        TextView accept = rowOf(viewWithText(list, "先认同客户的顾虑")).findViewById(R.id.item_shangnum);
        assertEquals("采纳", accept.getText().toString());
        tap(accept);
        android.widget.PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("采纳该回答？", ((TextView) ask.getContentView().findViewById(R.id.pop_hint_msg_content)).getText().toString());
        tap(ask.getContentView().findViewById(R.id.txtPositive));
        AppHost.settle(1000);
        assertEquals("采纳成功", ShadowToast.getTextOfLatestToast());
        // Accepting moves the fifty coins the asker put up to the answer's author, so the author's
        // balance rises by exactly fifty.
        assertEquals(coins + 50, coins("u1001"));
        // The question is marked solved with issolved "Y".
        assertEquals("Y", question("客户说保险都是骗人的怎么回应？").get("issolved").getAsString());
    }

    @Test
    public void theAuthorDeletesTheirAnswerFromTheQuestion() {
        AppHost.signedIn("u1002");
        CommunityDetailActivity detail = open(CommunityDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityDetailActivity.class).putExtra("qpk", "q9001"));
        View list = detail.findViewById(R.id.xrecyclerview);
        waitUntil(() -> viewWithText(list, "一般是90天到180天") != null);
        // The author's edit button opens a dialog whose delete entry removes the answer.
        tap(rowOf(viewWithText(list, "一般是90天到180天")).findViewById(R.id.item_edit));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete));
        AppHost.settle(1000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SalesServer.store().rows("answers", "qpk", "q9001").isEmpty());
        // With its only answer gone, q9001's answer count shows the no-answers text.
        assertEquals("暂无回答", ((TextView) detail.findViewById(R.id.detail_answernum)).getText().toString());
    }

    @Test
    public void anotherUserReportsAComment() {
        AppHost.signedIn("u1001");
        // The comment is posted as u1001. The menu then offers reporting to u1006, while on one's
        // own comment the same button deletes, as the next test shows.
        comment("a9101", "等待期的天数各家不一样吗？");
        AppHost.signedIn("u1006");
        AnswerDetailActivity detail = openAnswer("a9101");
        View list = detail.findViewById(R.id.recyclerview);
        waitUntil(() -> viewWithText(list, "等待期的天数各家不一样吗？") != null);
        tap(rowOf(viewWithText(list, "等待期的天数各家不一样吗？")).findViewById(R.id.comment));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("举报", ((TextView) menu.findViewById(R.id.tv_jubao)).getText().toString());
        tap(menu.findViewById(R.id.btn_jubao));
        AppHost.settle(300);
        tap(rowOf(viewWithExactText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "内容不实")));
        AppHost.settle(1000);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        JsonObject report = SalesServer.store().find("qaReports", "userid", "u1006");
        // The report stores the comment's cpk as commentid and rt02 as its report type.
        assertEquals(SalesServer.store().find("qaComments", "content", "等待期的天数各家不一样吗？").get("cpk").getAsString(),
                report.get("commentid").getAsString());
        assertEquals("rt02", report.get("reporttypepk").getAsString());
    }

    @Test
    public void theCommenterDeletesTheirComment() {
        AppHost.signedIn("u1001");
        AnswerDetailActivity detail = comment("a9101", "这个要看具体产品条款。");
        View list = detail.findViewById(R.id.recyclerview);
        // The comment's id is read before deletion, so it can be opened again afterwards as a
        // stale notice would.
        String cpk = SalesServer.store().rows("qaComments", "apk", "a9101").get(0).get("cpk").getAsString();
        tap(rowOf(viewWithText(list, "这个要看具体产品条款。")).findViewById(R.id.comment));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("删除", ((TextView) menu.findViewById(R.id.tv_jubao)).getText().toString());
        tap(menu.findViewById(R.id.btn_jubao));
        AppHost.settle(1000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SalesServer.store().rows("qaComments", "apk", "a9101").isEmpty());
        assertTrue(viewWithText(list, "这个要看具体产品条款。") == null);

        // an older notice still opens the deleted comment; its reply bar must not crash the screen
        AnswerMoreCommentActivity more = open(AnswerMoreCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnswerMoreCommentActivity.class).putExtra("cpk", cpk));
        // Opening the deleted comment shows a not-found toast. The test waits for that toast
        // before tapping the reply bar.
        waitUntil(() -> "评论不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        // On a deleted comment the reply bar tap must not open the input layout.
        tap(more.findViewById(R.id.commentlayout));
        assertEquals(View.GONE, more.findViewById(R.id.inputlayout).getVisibility());
    }

    @Test
    public void anAnswerReachesTheAskerAsANoticeThatOpensIt() {
        AppHost.signedIn("u1001");
        answer("q9001", "等待期内确诊的一般只退已交保费。");
        AppHost.signedIn("u1002");
        // Message list type "3" is the comments and answers list. Its row for the new answer names
        // the answerer and opens that answer.
        MessageListActivity notices = open(MessageListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
                .putExtra("type", "3").putExtra("title", "评论和回答"));
        View list = notices.findViewById(R.id.rv);
        waitUntil(() -> viewWithText(list, "等待期内确诊的一般只退已交保费。") != null);
        View row = rowOf(viewWithText(list, "等待期内确诊的一般只退已交保费。"));
        assertNotNull(viewWithExactText(row, "张晓明"));
        assertNotNull(viewWithExactText(row, "回答了你的问题"));
        tap(row);
        Intent open = shadowOf(notices).getNextStartedActivity();
        assertEquals(AnswerDetailActivity.class.getName(), open.getComponent().getClassName());
        // The opened answer's apk must be the one the server stored for u1001's answer.
        assertEquals(SalesServer.store().find("answers", "userid", "u1001").get("apk").getAsString(), open.getStringExtra("apk"));
    }

    @Test
    public void aRewardPicksOneOfTheOfferedAmountsAndIsTakenFromTheAsker() {
        AppHost.signedIn("u1001"); // 300 coins
        PublishQAndAnswerActivity ask = openAsk();
        pickTag(ask, "健康险");
        ((EditText) ask.findViewById(R.id.q_title)).setText("甲状腺结节能买哪些重疾险？");
        tap(ask.findViewById(R.id.shang_layout));
        // The reward panel opens only after the keyboard hides. Each poll advances the looper 200
        // ms, and the panel must be shown with the 300-coin balance.
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the panel opens after the keyboard hides
            return ask.findViewById(R.id.bottom_shang_layout).isShown()
                    && "300".equals(((TextView) ask.findViewById(R.id.sum_jifen)).getText().toString());
        });
        assertEquals("200", ((TextView) ask.findViewById(R.id.jifen1)).getText().toString());
        tap(ask.findViewById(R.id.jifen2_layout)); // 500: more than the user holds
        assertEquals("您的金币不足", ShadowToast.getTextOfLatestToast());
        tap(ask.findViewById(R.id.comfirm_shang)); // the first amount the user can pay stays picked
        // The picked amount, 200, is shown in the reward field before publishing.
        assertEquals("200", ((TextView) ask.findViewById(R.id.shang_txt)).getText().toString());
        tap(ask.findViewById(R.id.publish));
        AppHost.settle(1500);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("200", question("甲状腺结节能买哪些重疾险？").get("qpoint").getAsString());
        // Publishing takes the reward from the asker: 300 coins minus 200 leaves 100.
        assertEquals(100, coins("u1001"));
    }

    /* ===== user pages and articles ===== */

    @Test
    public void aUserFoundBySearchOpensThatUsersPage() {
        AppHost.signedIn("u1006");
        com.dalronia.carrytreasure.activity.CommonSearchResultActivity result = open(com.dalronia.carrytreasure.activity.CommonSearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.CommonSearchResultActivity.class)
                        .putExtra("keyword", "李雪").putExtra("type", "2"));
        View users = result.findViewById(R.id.recycleview);
        waitUntil(() -> viewWithExactText(users, "李雪") != null);
        tap(rowOf(viewWithExactText(users, "李雪")).findViewById(R.id.item_view));
        NewOtherPersonCenterActivity page = open(NewOtherPersonCenterActivity.class, shadowOf(result).getNextStartedActivity());
        waitUntil(() -> "李雪".equals(((TextView) page.findViewById(R.id.person_name)).getText().toString()));
        // On another user's page the follow button is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.person_guanzhu).getVisibility()); // another user's page
    }

    @Test
    public void myArticlesListTheArticlesTheUserWrote() {
        AppHost.signedIn("u1001");
        // For u1001, who wrote one article, the entry opens the article list with num "1".
        Intent next = openMyArticles();
        assertEquals(com.dalronia.carrytreasure.activity.community.MyArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("num"));
        Activity mine = open(com.dalronia.carrytreasure.activity.community.MyArticleActivity.class, next);
        waitUntil(() -> viewWithText(mine.findViewById(R.id.my_article_list), "客户回访的七个细节") != null);
        assertEquals("我的文章(1)", ((TextView) mine.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void aUserWithoutArticlesSendsOneInForReview() {
        AppHost.signedIn("u1002");
        // For u1002, who wrote none, the same entry opens the submission screen instead.
        Intent next = openMyArticles();
        assertEquals(com.dalronia.carrytreasure.activity.community.SubmissionActivity.class.getName(), next.getComponent().getClassName());
        Activity send = open(com.dalronia.carrytreasure.activity.community.SubmissionActivity.class, next);
        ((EditText) send.findViewById(R.id.submission_title)).setText("重疾险理赔的三个误区");
        ((EditText) send.findViewById(R.id.submission_content)).setText("误区一：只要确诊就能赔。");
        tap(send.findViewById(R.id.submission_submit));
        waitUntil(send::isFinishing);
        assertEquals("投稿成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals("u1002", SalesServer.store().find("articleSubmissions", "title", "重疾险理赔的三个误区").get("userid").getAsString());
    }

    /** Taps "我的文章" on the signed-in user's community centre; the screen it opens. */
    private Intent openMyArticles() {
        com.dalronia.carrytreasure.activity.community.CommunityUserCenterActivity centre = open(
                com.dalronia.carrytreasure.activity.community.CommunityUserCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.community.CommunityUserCenterActivity.class));
        waitUntil(() -> centre.findViewById(R.id.loadingpage).getVisibility() == View.GONE);
        View article = centre.findViewById(R.id.myArticle);
        ((android.widget.ScrollView) article.getParent().getParent()).scrollTo(0, article.getTop()); // the last row, below the window
        tap(article);
        return shadowOf(centre).getNextStartedActivity();
    }

    @Test
    public void aReplyReachesTheCommenterAndOpensTheCommentWithAllItsReplies() {
        AppHost.signedIn("u1001");
        comment("a9101", "等待期从哪天开始算？");
        AppHost.signedIn("u1006");
        AnswerDetailActivity detail = openAnswer("a9101");
        View list = detail.findViewById(R.id.recyclerview);
        waitUntil(() -> viewWithText(list, "等待期从哪天开始算？") != null);
        // The reply icon on the comment's row opens the reply input, which is filled and sent like
        // a comment.
        tap(rowOf(viewWithText(list, "等待期从哪天开始算？")).findViewById(R.id.comment_icon));
        ((EditText) detail.findViewById(R.id.edit_reply)).setText("从合同生效日起算。");
        tap(detail.findViewById(R.id.btnSubmit));
        waitUntil(() -> viewWithText(list, "从合同生效日起算。") != null);

        AppHost.signedIn("u1001");
        MessageListActivity notices = open(MessageListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
                .putExtra("type", "3").putExtra("title", "评论和回答"));
        View rows = notices.findViewById(R.id.rv);
        waitUntil(() -> viewWithText(rows, "从合同生效日起算。") != null);
        View row = rowOf(viewWithText(rows, "从合同生效日起算。"));
        assertNotNull(viewWithExactText(row, "回复了你的评论"));
        // The reply notice opens the comment page with the comment's cpk.
        tap(row);
        Intent open = shadowOf(notices).getNextStartedActivity();
        assertEquals(AnswerMoreCommentActivity.class.getName(), open.getComponent().getClassName());
        AnswerMoreCommentActivity more = open(AnswerMoreCommentActivity.class, open);
        View replies = more.findViewById(R.id.xrecycleview_answerquestionnews);
        waitUntil(() -> viewWithText(replies, "从合同生效日起算。") != null);
        // The comment page shows the original comment above its replies, with a count of one
        // reply.
        assertTrue(viewWithText(replies, "等待期从哪天开始算？").isShown());
        assertEquals("1个回复", ((TextView) more.findViewById(R.id.answer_comment_number)).getText().toString());

        tap(more.findViewById(R.id.commentlayout));
        ((EditText) more.findViewById(R.id.et_sendmessage)).setText("明白了，谢谢。");
        // A second reply raises both the shown count and the stored qaReplies rows for that cpk to
        // two.
        tap(more.findViewById(R.id.btn_sendmsg));
        waitUntil(() -> viewWithText(replies, "明白了，谢谢。") != null);
        assertEquals("2个回复", ((TextView) more.findViewById(R.id.answer_comment_number)).getText().toString());
        assertEquals(2, SalesServer.store().rows("qaReplies", "cpk", open.getStringExtra("cpk")).size());
    }

    @Test
    public void leavingAnUnfinishedQuestionKeepsItAsADraftForNextTime() {
        AppHost.signedIn("u1001");
        PublishQAndAnswerActivity ask = openAsk();
        ((EditText) ask.findViewById(R.id.q_title)).setText("退保能退回多少钱？");
        // Backing out with a title typed brings up a save-draft popup showing both yes and no.
        tap(ask.findViewById(R.id.back));
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View box = popup.getContentView();
        assertEquals("是否保存草稿？", ((TextView) box.findViewById(R.id.pop_hint_msg_content)).getText().toString());
        assertTrue(box.findViewById(R.id.no).isShown());
        // Yes keeps the draft and finishes the screen. The next ask screen starts with the title
        // restored.
        tap(box.findViewById(R.id.yes));
        assertTrue(ask.isFinishing());

        PublishQAndAnswerActivity again = openAsk();
        assertEquals("退保能退回多少钱？", ((EditText) again.findViewById(R.id.q_title)).getText().toString());
    }

    /** Answers question qpk as the signed-in user through the answer screen. */
    private void answer(String qpk, String text) {
        // upstep "a" together with a qpk opens the answer form for that question. The helper then
        // asserts the submit toast.
        PublishQAndAnswerActivity write = open(PublishQAndAnswerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishQAndAnswerActivity.class).putExtra("upstep", "a").putExtra("qpk", qpk));
        AppHost.settle(500);
        ((EditText) write.findViewById(R.id.edit_answer)).setText(text);
        tap(write.findViewById(R.id.publish));
        AppHost.settle(1500);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens an answer's detail through open(), so it is torn down after the test.
     */
    private AnswerDetailActivity openAnswer(String apk) {
        return open(AnswerDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), AnswerDetailActivity.class).putExtra("apk", apk));
    }

    /** Comments on answer apk as the signed-in user; the answer's screen, with the comment shown. */
    private AnswerDetailActivity comment(String apk, String text) {
        AnswerDetailActivity detail = openAnswer(apk);
        waitUntil(() -> detail.findViewById(R.id.answer_comment).isShown());
        tap(detail.findViewById(R.id.answer_comment));
        ((EditText) detail.findViewById(R.id.edit_reply)).setText(text);
        tap(detail.findViewById(R.id.btnSubmit));
        waitUntil(() -> viewWithText(detail.findViewById(R.id.recyclerview), text) != null);
        return detail;
    }

    /** The phone's media store: two photos on the card. */
    public static class Photos extends android.content.ContentProvider {
        /**
         * Makes a 200 by 150 JPEG named IMG_100 followed by the id in DCIM/Camera; id 1 gives
         * IMG_1001.jpg. A file already present is kept, which is how the large-photo test's own
         * picture becomes photo 1. It is synchronized so concurrent calls do not write the same
         * file twice.
         */
        private synchronized java.io.File photo(long id) {
            java.io.File dir = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory("DCIM"), "Camera");
            dir.mkdirs();
            java.io.File f = new java.io.File(dir, "IMG_100" + id + ".jpg");
            if (!f.exists()) {
                java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 150, java.awt.image.BufferedImage.TYPE_INT_RGB);
                // Seeding with the id gives each photo the same pixels on every run, and different
                // pixels from the other photo.
                java.util.Random random = new java.util.Random(id);
                for (int x = 0; x < 200; x++) {
                    for (int y = 0; y < 150; y++) {
                        img.setRGB(x, y, random.nextInt(0xffffff));
                    }
                }
                try {
                    javax.imageio.ImageIO.write(img, "jpg", f);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return f;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The gallery pages with a SQL limit argument. For example "60 offset 1" gives offset 1,
         * since seven characters are skipped after "offset", so rows start from id 2.
         */
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, android.os.Bundle queryArgs, android.os.CancellationSignal signal) {
            String limit = queryArgs == null ? null : queryArgs.getString(android.content.ContentResolver.QUERY_ARG_SQL_LIMIT);
            return rows(projection, limit != null && limit.contains("offset ") ? Integer.parseInt(limit.substring(limit.indexOf("offset ") + 7).trim()) : 0);
        }

        /**
         * The older query form has no paging, so it always starts at the first photo.
         */
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            return rows(projection, 0);
        }

        /** The photos from the offset on (the gallery asks page by page). */
        private android.database.Cursor rows(String[] projection, int offset) {
            // Without a projection the cursor gets id, data path and mime type.
            String[] columns = projection != null ? projection : new String[]{"_id", "_data", "mime_type"};
            android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
            // Rows run from id 1 plus the offset up to 2, so offset 0 gives both photos and any
            // offset of 2 or more gives an empty cursor.
            for (long id = 1 + offset; id <= 2; id++) {
                java.io.File f = photo(id);
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // A projected "expr AS name" column is matched by its alias, the word after
                    // the last space. An unknown column is filled with 0.
                    String col = columns[c].contains(" AS ") ? columns[c].substring(columns[c].lastIndexOf(' ') + 1) : columns[c];
                    switch (col) {
                        case "_id": row[c] = id; break;
                        case "_data": row[c] = f.getAbsolutePath(); break;
                        case "mime_type": row[c] = "image/jpeg"; break;
                        case "width": row[c] = 200; break;
                        case "height": row[c] = 150; break;
                        case "_size": row[c] = f.length(); break;
                        case "bucket_display_name": row[c] = "Camera"; break;
                        case "_display_name": row[c] = f.getName(); break;
                        case "bucket_id": row[c] = 7L; break;
                        case "date_added": row[c] = 1700000000L + id; break;
                        case "count": row[c] = 2; break;
                        default: row[c] = 0;
                    }
                }
                rows.addRow(row);
            }
            return rows;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(photo(Long.parseLong(uri.getLastPathSegment())), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's card, which the user lets the app manage (the app asks before it reads files or records). */
    private static void allowStorage() {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        shadowOf((android.app.AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                        RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Reads the user's coin balance from qaCoins. A user without a row makes find return no row,
     * and the get then fails.
     */
    private static int coins(String userId) {
        return Integer.parseInt(SalesServer.store().find("qaCoins", "userid", userId).get("points").getAsString());
    }

    /**
     * upstep "q" opens the form as a new question. Built directly, this screen is not torn down
     * after the test.
     */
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

    /**
     * Returns the first stored question with this exact title, and fails the test when there is
     * none.
     */
    private static JsonObject question(String title) {
        for (JsonObject q : SalesServer.store().rows("questions", "qtitle", title)) {
            return q;
        }
        throw new AssertionError("question not stored: " + title);
    }

    /** A user's tap on a view on screen, later than the app's double-tap guard (ClickUtils) allows. */
    static void tap(View v) {
        // One second of looper time passes first, so any earlier tap falls outside the guard's
        // window. Pending work posted by the previous step runs as well.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(v);
        AppHost.tap(v);
    }

    /** The list row (a RecyclerView child) that holds a view. */
    static View rowOf(View v) {
        // Expects a view inside a RecyclerView: the climb casts each parent to View until it
        // reaches a RecyclerView's direct child.
        assertNotNull(v);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Depth-first in child order, returning the first TextView whose whole text equals the string,
     * or the view itself when it matches.
     */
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

    /**
     * Same walk as viewWithExactText, but a TextView matches when its text merely contains the
     * string.
     */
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

    /** The user scrolls every list on screen down to its end. */
    static void scrollToEnd(View v) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() != null) {
            androidx.recyclerview.widget.RecyclerView rv = (androidx.recyclerview.widget.RecyclerView) v;
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollToEnd(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Runs the main looper until the condition holds (at most ~10 s). */
    private static void waitUntil(java.util.function.BooleanSupplier done) {
        // Checks the condition before each settle of 100 ms, for at most 100 rounds. The final
        // assertion checks it once more after the last round.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppHost.settle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void expertsListShowsThePeopleAndFollowingOneIsStored() {
        AppHost.signedIn("u1006");
        CommunityHomeActivity home = open(CommunityHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommunityHomeActivity.class));
        // Each round scrolls every list to its end, because the experts block sits low on the home
        // screen and its view-all row is only bound once scrolled in.
        waitUntil(() -> {
            scrollToEnd(home.getWindow().getDecorView());
            return viewWithExactText(home.getWindow().getDecorView(), "查看全部") != null;
        });
        View all = viewWithExactText(home.getWindow().getDecorView(), "查看全部");
        // Climbs to the direct child of the experts layout, which is taken here as the row that
        // handles the tap.
        while (((View) all.getParent()).getId() != R.id.community_daka_layout) {
            all = (View) all.getParent();
        }
        tap(all);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(com.dalronia.carrytreasure.activity.community.MoreDakaActivity.class.getName(), open.getComponent().getClassName());
        com.dalronia.carrytreasure.activity.community.MoreDakaActivity more = open(com.dalronia.carrytreasure.activity.community.MoreDakaActivity.class, open);
        View list = more.findViewById(R.id.mallRecycleView);
        waitUntil(() -> viewWithExactText(list, "李雪") != null);
        assertNotNull(viewWithExactText(list, "张晓明"));
        tap(rowOf(viewWithExactText(list, "李雪")).findViewById(R.id.item_zhuanfa));
        // Waits until u1006 has a follow row whose careuserid is u1002, the person whose follow
        // button was tapped.
        waitUntil(() -> SalesServer.store().rows("qaFollows", "userid", "u1006").stream()
                .anyMatch(f -> "u1002".equals(f.get("careuserid").getAsString())));
        AppHost.settle(300);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentDetailShowsTheCommentWithItsReplies() {
        AppHost.signedIn("u1001");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.CommentDetailActivity.class)
                .putExtra("userid", "u1001").putExtra("inforid", "i4003").putExtra("commentid", "nc1");
        Activity detail = open(com.dalronia.carrytreasure.activity.CommentDetailActivity.class, i);
        waitUntil(() -> viewWithText(detail.findViewById(R.id.recycler_comments_list), "张晓明回复李雪:谢谢，有问题随时问我") != null);
        assertEquals("讲得很清楚", ((TextView) detail.findViewById(R.id.comment)).getText().toString());
        assertEquals("李雪", ((TextView) detail.findViewById(R.id.username)).getText().toString());
        assertEquals("共1条回复", ((TextView) detail.findViewById(R.id.bottom_count)).getText().toString());
    }

    @Test
    public void aCommentRefusedAsEmptyLeavesItsInputOnScreen() {
        AppHost.signedIn("u1001");
        com.dalronia.carrytreasure.activity.SendCommentActivity send = open(com.dalronia.carrytreasure.activity.SendCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.SendCommentActivity.class));
        // An empty comment is refused with a toast. The input stays visible, so the user can still
        // type.
        tap(send.findViewById(R.id.btn_send));
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, send.findViewById(R.id.input_comment).getVisibility());
    }

    @Test
    public void anotherUsersCommunityCentreCountsThatUsersAnswers() {
        AppHost.signedIn("u1001");
        com.dalronia.carrytreasure.activity.community.CommunityUserCenterActivity centre = open(
                com.dalronia.carrytreasure.activity.community.CommunityUserCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.community.CommunityUserCenterActivity.class)
                        .putExtra("userid", "u1002"));
        waitUntil(() -> centre.findViewById(R.id.loadingpage).getVisibility() == View.GONE);
        tap(centre.findViewById(R.id.myAnswer));
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals("u1002", next.getStringExtra("userid"));
        // num "1" is the answer count that the other user's centre passes to the answers screen.
        assertEquals("1", next.getStringExtra("num")); // u1002 wrote the answer a9101
    }

    @Test
    public void aLargePhotoAskedWithIsUploadedScaledToTheUploadSize() throws Exception {
        AppHost.signedIn("u1001");
        allowStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Photos.class, android.provider.MediaStore.AUTHORITY);
        // the gallery's first photo is a 2400 x 1800 picture, its file well under the 5 MB the upload allows
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory("DCIM"), "Camera");
        dir.mkdirs();
        // A 2400 by 1800 JPEG is written as IMG_1001.jpg before Photos makes its own. Because
        // photo() keeps existing files, this picture is served as the gallery's first photo.
        java.awt.image.BufferedImage big = new java.awt.image.BufferedImage(2400, 1800, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = big.createGraphics();
        g.setColor(new java.awt.Color(0x3a7bd5));
        g.fillRect(0, 0, 2400, 1800);
        g.dispose();
        javax.imageio.ImageIO.write(big, "jpg", new java.io.File(dir, "IMG_1001.jpg"));
        String question = "这张保单照片上的保额看得清吗？";
        CircleMyQuestionActivity circle = open(CircleMyQuestionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleMyQuestionActivity.class).putExtra("circleId", "k7001"));
        AppHost.settle(2000);
        KnowledgeAskActivity ask = openAsk(circle);
        ((EditText) ask.findViewById(R.id.et_question)).setText(question);
        tap(ask.findViewById(R.id.iv_knowledge_image));
        pickPhotos(ask, 1);
        androidx.recyclerview.widget.RecyclerView picked = ask.findViewById(R.id.recycler_image);
        waitUntil(() -> picked.getAdapter().getItemCount() == 2); // the picture and the add entry
        tap(ask.findViewById(R.id.tv_commit));
        waitUntil(ask::isFinishing);
        com.google.gson.JsonArray pics = SalesServer.store().find("circleQuestions", "question", question).getAsJsonArray("piclist");
        assertUploaded(pics, 1);
        String key = pics.get(0).getAsJsonObject().get("picurl").getAsString().substring((SalesServer.baseUrl() + "/files/").length());
        // The upload row keeps the sent bytes base64-encoded in its data field. They are decoded
        // and read back as an image.
        byte[] sent = java.util.Base64.getDecoder().decode(SalesServer.store().find("uploads", "key", key).get("data").getAsString());
        java.awt.image.BufferedImage uploaded = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(sent));
        // scaled to fit 1080 x 1920, as the upload asks
        assertEquals(1080, uploaded.getWidth());
        assertEquals(810, uploaded.getHeight());
    }

    @Test
    public void aCollectionPageThatFailedToLoadComesWithTheNextScroll() {
        AppHost.signedIn("u1006");
        // Twelve answers to q9001, a851 to a8512, each collected by u1006. That is enough for the
        // list to need a second page.
        for (int i = 1; i <= 12; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("apk", "a85" + i);
            a.addProperty("qpk", "q9001");
            a.addProperty("userid", "u1002");
            a.addProperty("acontent", "第" + i + "条收藏的回答");
            a.addProperty("createtime", "1709283600000");
            SalesServer.store().insert("answers", a);
            SalesServer.store().insert("qaCollects", collect("a85" + i, "u1006"));
        }
        MyCollectActivity collected = open(MyCollectActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class));
        androidx.recyclerview.widget.RecyclerView list = collected.findViewById(R.id.ask_recycleview);
        waitUntil(() -> viewWithExactText(list, "第12条收藏的回答") != null);
        // The active network is saved, then cleared, so the next page load fails. It is restored
        // before scrolling again, which must load the missing page.
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollDownToTheEnd(list); // the next page fails: no network
        shadowOf(cm).setActiveNetworkInfo(online);
        scrollDownToTheEnd(list);
        // Scrolls to the end on every poll, so the retried page's entries get bound until the
        // first collected answer shows.
        waitUntil(() -> {
            scrollToEnd(list);
            return viewWithExactText(list, "第1条收藏的回答") != null;
        });
    }

    @Test
    public void anAskedQuestionsPageThatFailedToLoadComesWithTheNextScroll() {
        AppHost.signedIn("u1006");
        for (int i = 1; i <= 12; i++) {
            // Each new question is a deep copy of q9002 with a new id, owner u1006 and title.
            // Copying keeps the stored q9002 row untouched.
            JsonObject q = SalesServer.store().find("questions", "qpk", "q9002").deepCopy();
            q.addProperty("qpk", "q86" + i);
            q.addProperty("userid", "u1006");
            q.addProperty("qtitle", "第" + i + "个提的问题");
            // Creation times rise by one per question, so every question has a distinct time and
            // the pages have a defined order.
            q.addProperty("createtime", String.valueOf(1709283600000L + i));
            SalesServer.store().insert("questions", q);
        }
        MyAskActivity asked = open(MyAskActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyAskActivity.class));
        androidx.recyclerview.widget.RecyclerView list = asked.findViewById(R.id.ask_recycleview);
        waitUntil(() -> viewWithText(list, "第12个提的问题") != null);
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollDownToTheEnd(list); // the next page fails: no network
        shadowOf(cm).setActiveNetworkInfo(online);
        scrollDownToTheEnd(list);
        waitUntil(() -> {
            scrollToEnd(list);
            return viewWithText(list, "第1个提的问题") != null;
        });
    }

    /** The user scrolls a list down to its end and lets go (a scroll past the end reaches an androidx.core method the host lacks). */
    private static void scrollDownToTheEnd(androidx.recyclerview.widget.RecyclerView list) {
        // Scrolls 5000 pixels down, back 100, then smooth-scrolls the last 100, ending at the
        // bottom through a smooth scroll.
        list.scrollBy(0, 5000);
        list.scrollBy(0, -100);
        list.smoothScrollBy(0, 100);
        // Two looper seconds let the smooth scroll run out before the app's load runs in the
        // settle.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppHost.settle(500);
    }

    @Test
    public void aCommunityCentreOpenedWithoutNetworkSaysSoInsteadOfLoadingOn() {
        AppHost.signedIn("u1001");
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        // With no active network the centre must show the network toast and hide its loading page
        // instead of waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        com.dalronia.carrytreasure.activity.community.CommunityUserCenterActivity centre = open(
                com.dalronia.carrytreasure.activity.community.CommunityUserCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.dalronia.carrytreasure.activity.community.CommunityUserCenterActivity.class));
        AppHost.settle(500);
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, centre.findViewById(R.id.loadingpage).getVisibility());
    }

    @Test
    public void anOpenQuestionPageListensForTheShake() {
        AppHost.signedIn("u1001");
        android.hardware.SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(android.hardware.SensorManager.class);
        // An accelerometer is added before the screen opens, so the detail screen has a sensor to
        // register its listener on.
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        CircleMyQuestionActivity circle = open(CircleMyQuestionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleMyQuestionActivity.class).putExtra("circleId", "k7001"));
        AppHost.settle(1500);
        tap(rowOf(viewWithText(currentPage(circle), "甲状腺结节还能投保重疾险吗？")));
        QuestionDetailActivity question = open(QuestionDetailActivity.class, shadowOf(circle).getNextStartedActivity());
        waitUntil(() -> ((TextView) question.findViewById(R.id.tv_content)).getText().length() > 0);
        // The open question detail must have registered JzvdKnow's SensorListener with the sensor
        // manager.
        assertTrue(shadowOf(sensors).getListeners().stream()
                .anyMatch(l -> l instanceof com.dalronia.carrytreasure.view.courselive.jzvd.knowledge.JzvdKnow.SensorListener));
    }
}
