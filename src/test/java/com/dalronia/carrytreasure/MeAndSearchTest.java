package com.dalronia.carrytreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalronia.carrytreasure.activity.CommonSearchResultActivity;
import com.dalronia.carrytreasure.activity.HomePageActivity;
import com.dalronia.carrytreasure.activity.KotlinCommonSearchActivity;
import com.dalronia.carrytreasure.activity.UserInfoActivity;
import com.dalronia.carrytreasure.activity.version4p3.CleanCacheActivity;
import com.dalronia.carrytreasure.fragment.commonsearch.SearchAllFragment;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.saleshelper.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import saleshelper.server.SalesServer;
import unnamed.ClickUtils;
import unnamed.ImageStoreKt;

/** Issue 8: global search, the Me tab's profile editing, settings. */
@RunWith(RobolectricTestRunner.class)
public class MeAndSearchTest {
    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    @Before
    public void freshTapGuard() {
        // the app's double-tap guard is static and Robolectric restarts the clock for each test
        ClickUtils.recordClick();
    }

    /* ===== global search ===== */

    @Test
    public void searchFindsCoursesAndNewsAndKeepsTheWordInHistory() {
        AppHost.signedIn("u1001");
        KotlinCommonSearchActivity search = openSearch();
        // the hot words come from the server
        assertTrue(texts(search.findViewById(R.id.search_hot_item)).contains("年金险"));

        searchFor(search, "重疾险");
        View page = allResults(search);
        assertEquals(View.VISIBLE, page.findViewById(R.id.liveLayout).getVisibility());
        assertTrue(texts(page.findViewById(R.id.lives)).contains("重疾险讲解技巧"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.inforLayout).getVisibility());
        assertTrue(texts(page.findViewById(R.id.infors)).contains("重疾险新定义落地一周年"));
        assertEquals(View.GONE, page.findViewById(R.id.result_not_fond).getVisibility());
        assertEquals(List.of("重疾险"), historyWords());

        // the next visit shows the word as a history chip
        KotlinCommonSearchActivity again = openSearch();
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_search_history).getVisibility());
        assertTrue(texts(again.findViewById(R.id.search_history_item)).contains("重疾险"));
    }

    @Test
    public void aWordTheServerDoesNotHoldShowsNotFound() {
        AppHost.signedIn("u1001");
        KotlinCommonSearchActivity search = openSearch();
        searchFor(search, "火星旅行险");
        View page = allResults(search);
        assertEquals(View.VISIBLE, page.findViewById(R.id.result_not_fond).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.swipelayout).getVisibility());
    }

    @Test
    public void clearingHistoryEmptiesTheTable() {
        AppHost.signedIn("u1001");
        searchFor(openSearch(), "年金险");
        KotlinCommonSearchActivity search = openSearch();
        assertFalse(historyWords().isEmpty());
        tap(search.findViewById(R.id.recent_search_wiper));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        clickText(confirm.getWindow().getDecorView(), "确定");
        assertTrue(historyWords().isEmpty());
        assertEquals(View.GONE, search.findViewById(R.id.layout_search_history).getVisibility());
    }

    @Test
    public void resultPageListsTheCoursesOfOneCategory() {
        AppHost.signedIn("u1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSearchResultActivity.class)
                .putExtra("keyword", "重疾险").putExtra("type", "3");
        CommonSearchResultActivity result = Robolectric.buildActivity(CommonSearchResultActivity.class, intent)
                .setup().visible().get();
        AppHost.settle(2000);
        assertTrue(texts(result.getWindow().getDecorView()).contains("重疾险讲解技巧"));
    }

    /* ===== Me: profile ===== */

    @Test
    public void editedNicknameIsSavedAndShownOnTheMeTab() {
        AppHost.signedIn("u1001");
        UserInfoActivity info = openProfile();
        EditText name = fieldWithText(info.getWindow().getDecorView(), "张晓明");
        name.setText("晓明说保险");
        tap(info.findViewById(R.id.saveInfo));
        AppHost.settle(1500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("晓明说保险", SalesServer.store().userById("u1001").get("username").getAsString());
        assertTrue(info.isFinishing());

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent().putExtra("upStep", "guidePage")).setup().visible().get();
        home.findViewById(R.id.tab_me).performClick();
        AppHost.settle(2000);
        assertEquals("晓明说保险", ((TextView) home.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        AppHost.signedIn("u1001");
        String before = SalesServer.store().userById("u1001").get("username").getAsString();
        UserInfoActivity info = openProfile();
        fieldWithText(info.getWindow().getDecorView(), before).setText("");
        tap(info.findViewById(R.id.saveInfo));
        AppHost.settle(500);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertEquals(before, SalesServer.store().userById("u1001").get("username").getAsString());
        assertFalse(info.isFinishing());
    }

    /* ===== settings ===== */

    @Test
    public void clearingTheCacheDeletesTheFilesAndShowsZero() throws Exception {
        AppHost.signedIn("u1001");
        File picture = new File(ImageStoreKt.getPicturesDirectory(RuntimeEnvironment.getApplication()), "poster.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[20 * 1024]);
        }
        CleanCacheActivity clean = Robolectric.buildActivity(CleanCacheActivity.class).setup().visible().get();
        TextView total = clean.findViewById(R.id.total_cache);
        assertFalse("0K".equals(total.getText().toString()));
        tap(clean.findViewById(R.id.clean_allcache));
        assertEquals("0K", total.getText().toString());
        assertFalse(picture.exists());
    }

    /* ===== helpers ===== */

    /** A tap after a pause, as a user taps (the app drops taps closer than 500 ms). */
    private static void tap(View v) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(v.performClick());
    }

    private static UserInfoActivity openProfile() {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().visible().get();
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the list's layout pass after its data came
        return info;
    }


    private static EditText fieldWithText(View v, String text) {
        if (v instanceof EditText && text.contentEquals(((EditText) v).getText())) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText f = fieldWithText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static KotlinCommonSearchActivity openSearch() {
        KotlinCommonSearchActivity search = Robolectric.buildActivity(KotlinCommonSearchActivity.class)
                .setup().visible().get();
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the first layout pass creates the pages
        return search;
    }

    /** Types the word and presses the keyboard's search key, as the user does. */
    private static void searchFor(KotlinCommonSearchActivity search, String word) {
        EditText box = search.findViewById(R.id.et_search);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle(2000);
    }

    /** The "全部" page (SearchAllFragment) of the search screen. */
    private static View allResults(KotlinCommonSearchActivity search) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchAllFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no SearchAllFragment in " + search.getSupportFragmentManager().getFragments());
    }

    private static List<String> historyWords() {
        List<String> words = new ArrayList<>();
        SQLiteDatabase db = new MySQLiteUtils.MyDataHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.query("commsearchrecord", new String[]{"keyword"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                words.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return words;
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static void clickText(View root, String text) {
        View found = findText(root, text);
        assertNotNull("no view with text " + text, found);
        tap(found);
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
