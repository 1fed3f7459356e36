/*
 * Checks SystemHelper under Robolectric: volume set and read as a percent of the music stream,
 * screen brightness on a 0–255 scale applied to the window, launch extras, system events passed to
 * native code, and opening a package file. Each test calls launch() first, and native calls are
 * compared as the lines nativeLines() returns.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SystemHelperTest extends GameTestCase {
    @Test
    public void volumeIsSetAndReadOnZeroToHundred() {
        launch();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int steps = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        SystemHelper.setVolumn(50);

        // Integer division truncates both ways, so with 15 steps, 50 becomes 50*15/100 = 7 and
        // reads back as 7*100/15 = 46; that is why the test expects the round trip rather than 50.
        assertEquals(50 * steps / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((50 * steps / 100) * 100 / steps, SystemHelper.getVolumn());
    }

    @Test
    public void brightnessIsReadAtInitAndSetOnTheWindow() {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 200);
        launch();
        assertEquals(200, SystemHelper.getScreenBrightness());

        SystemHelper.setScreenBrightness(128);

        // 128 on the 0–255 scale becomes the window fraction 128/255 ≈ 0.502, and the tolerance
        // absorbs float rounding.
        assertEquals(128 / 255f, app.getWindow().getAttributes().screenBrightness, 0.0001f);
        assertEquals(128, SystemHelper.getScreenBrightness());
    }

    @Test
    public void launchWithoutExtrasGivesEmptyStrings() {
        launch();
        assertEquals("", SystemHelper.getComeFrom());
        assertEquals("", SystemHelper.getComeData());
    }

    @Test
    public void volumeChangeResumeAndNewIntentReachTheGame() {
        launch();
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
        controller.pause().resume();
        controller.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("from", "partner"));

        // The events are compared in order as one list, so these steps must keep their sequence.
        assertEquals(Arrays.asList("SystemHelper.nativeOnSystemEvent 1", "SystemHelper.nativeOnSystemEvent 0",
                "SystemHelper.nativeOnSystemEvent 1", "SystemHelper.nativeOnSystemEvent 2"), nativeLines());
        assertEquals("partner", app.getIntent().getStringExtra("from"));
    }

    @Test
    public void openPackageStartsTheInstallerForTheFile() {
        launch();
        SystemHelper.openPackage("/sdcard/update.apk");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("file:///sdcard/update.apk"), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());
    }
}
