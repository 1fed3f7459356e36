/*
 * Tests AppActivity's life cycle through GameTestCase. A launch must expose the instance and its
 * launch extras and report the resume to the native side. Destroying an older instance after a
 * relaunch must leave the new instance's helpers working.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AppActivityTest extends GameTestCase {
    @Test
    public void startReadsLaunchExtrasAndTellsTheGameItResumed() {
        launch(new Intent(Intent.ACTION_MAIN).putExtra("from", "tv-store").putExtra("data", "{\"a\":1}"));

        // SystemHelper reads "from" and "data" from the launch intent, and the resume reaches the
        // native side as system event 1.
        assertSame(app, AppActivity.getCurrentActivity());
        assertEquals("tv-store", SystemHelper.getComeFrom());
        assertEquals("{\"a\":1}", SystemHelper.getComeData());
        assertEquals(Arrays.asList("SystemHelper.nativeOnSystemEvent 1"), nativeLines());

        controller.pause().stop().destroy();
        assertNull(AppActivity.getCurrentActivity());
    }

    @Test
    public void aRelaunchBeforeTheOldInstanceIsDestroyedKeepsTheHelpers() {
        ActivityController<AppActivity> old = Robolectric.buildActivity(AppActivity.class).setup();
        old.pause().stop();
        launch();

        // The old instance is destroyed while the new one is current, so its onDestroy must leave
        // the helpers alone.
        old.destroy();

        assertSame(app, AppActivity.getCurrentActivity());
        ShadowLog.clear();
        // A volume broadcast must still reach the game as system event 0 and a later resume as
        // event 1, showing SystemHelper still serves the new instance.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
        controller.pause().resume();
        // Robolectric keeps the old instance's receiver, which a device unregisters at its destroy.
        List<String> lines = nativeLines();
        assertTrue(lines.contains("SystemHelper.nativeOnSystemEvent 0"));
        assertEquals("SystemHelper.nativeOnSystemEvent 1", lines.get(lines.size() - 1));
    }
}
