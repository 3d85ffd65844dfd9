/*
 * Drives the app's first launch under Robolectric on a fixed 360x640 dp screen, with SalesServer
 * running for the whole class. One test follows the real launcher intent from the guide screen's
 * consent dialog to the home screen, then checks its text from the server and its tabs. The other
 * starts the home screen directly with extras, checks which tab they select, and checks that
 * recreating the screen leaves one tab fragment visible. The local settle helper alternates idling
 * the main looper with short real sleeps, so work that finishes in real time gets posted and
 * processed.
 */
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
import android.widget.TextView;
import com.dalronia.carrytreasure.activity.GuidePageActivity;
import com.dalronia.carrytreasure.activity.HomePageActivity;
import com.dalronia.saleshelper.R;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import saleshelper.server.SalesServer;

/** The start: launcher, privacy consent, splash count-down, then the home with its four tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start command's screen
public class StartTest {
    @BeforeClass
    public static void server() {
        SalesServer.start(0);
    }

    @AfterClass
    public static void stop() {
        SalesServer.stop();
    }

    @Test
    public void launcherLeadsToHomeFilledFromTheServer() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The rest of the test depends on this entry point: the manifest's launcher activity must
        // be the guide screen.
        assertEquals(GuidePageActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<GuidePageActivity> sc = Robolectric.buildActivity(GuidePageActivity.class, launcher).setup().visible();
        GuidePageActivity splash = sc.get();
        // The consent dialog is the latest dialog shown during setup. It must already be on screen
        // before anything else happens.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        AppHost.tap(consent.findViewById(R.id.agree_btn));
        assertEquals("Y", splash.getSharedPreferences("SSBD", 0).getString("privatestatus", ""));
        // Two seconds of real time, then five seconds of looper time, let the splash count-down
        // run out and start the next screen. getNextStartedActivity only sees that start after
        // this.
        settle(2000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric records a start but does not launch it, so the home screen is built here
        // from the captured intent, with that intent's extras.
        ActivityController<HomePageActivity> hc = Robolectric.buildActivity(HomePageActivity.class, next).setup().visible();
        HomePageActivity home = hc.get();
        settle(3000);
        assertTrue(treeHasText(home.getWindow().getDecorView(), "保险销售的第一课"));
        // Tab ids in tap order. The expected curTab is i + 2 for the first three and 1 for the
        // last. For example, i = 0 (course) gives 2 and i = 3 (find) gives 1.
        int[] tabs = {R.id.tab_course, R.id.tab_buy, R.id.tab_me, R.id.tab_find};
        for (int i = 0; i < tabs.length; i++) {
            AppHost.tap(home.findViewById(tabs[i]));
            assertEquals(i == 3 ? 1 : i + 2, home.curTab);
        }
        // Home is torn down first, then the splash, in reverse order of creation.
        hc.pause().stop().destroy();
        sc.pause().stop().destroy();
    }

    @Test
    public void flagAndTabidPickTheTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)
                .putExtra("upStep", "guidePage").putExtra("flag", 6).putExtra("tabid", "01");
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, intent).setup();
        HomePageActivity home = controller.get();
        assertEquals(3, home.curTab);
        controller.newIntent(new Intent().putExtra("flag", 3));
        assertEquals(4, home.curTab);
        // a rotation recreates the screen: it takes up its tabs again, so one tab shows at a time
        AppHost.settle(1500);
        controller.recreate();
        home = controller.get();
        AppHost.tap(home.findViewById(R.id.tab_course));
        int shown = 0;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Only fragments whose tag starts with "tab" and that are not hidden are counted. A
            // count of 1 means the recreated screen has no second visible tab over the restored
            // ones.
            if (f.getTag() != null && f.getTag().startsWith("tab") && !f.isHidden()) shown++;
        }
        assertEquals(1, shown);
        controller.pause().stop().destroy();
    }

    /**
     * Runs until a real-time deadline, idling the main looper and then sleeping 50 ms each pass.
     * For example, 2000 ms gives about 40 passes. The sleeps give other threads time to post their
     * results.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first search for any TextView whose text contains the given text. It matches
     * substrings, so a longer title still counts.
     */
    private static boolean treeHasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (treeHasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
