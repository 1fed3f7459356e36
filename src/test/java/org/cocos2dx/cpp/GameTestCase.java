/*
 * Base for the game's Robolectric tests. launch builds AppActivity with a given intent and drains
 * the main looper, and closeApp destroys the activity after each test unless it is already gone.
 * Native calls are read as log lines under the tag "native". nativeLines collects them in order
 * after idling, so calls posted to the looper are included.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/** Launches AppActivity as the device would and reads what the game's native side got. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity app;

    protected AppActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    protected AppActivity launch(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the game has already
        // resumed when idle drains the looper.
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        app = controller.get();
        idle();
        return app;
    }

    @After
    public void closeApp() {
        // When a test has already destroyed the current activity, no second destroy is run.
        if (controller != null && AppActivity.getCurrentActivity() != null) {
            controller.pause().stop().destroy();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs another app on the device, with its launcher activity. */
    protected static void installApp(String pkg, String activity) throws Exception {
        ComponentName component = new ComponentName(pkg, activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The launcher filter lets a MAIN/LAUNCHER lookup for this package find the component, as
        // it would for an installed app.
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** The game's native calls so far, e.g. "SystemHelper.nativeOnSystemEvent 1". */
    protected static List<String> nativeLines() {
        // Idles first so calls still queued on the main looper show up among the lines.
        idle();
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("native")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
