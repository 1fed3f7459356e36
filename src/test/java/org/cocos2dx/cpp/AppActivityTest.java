package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;

public class AppActivityTest extends GameTestCase {
    @Test
    public void startReadsLaunchExtrasAndTellsTheGameItResumed() {
        launch(new Intent(Intent.ACTION_MAIN).putExtra("from", "tv-store").putExtra("data", "{\"a\":1}"));

        assertSame(app, AppActivity.getCurrentActivity());
        assertEquals("tv-store", SystemHelper.getComeFrom());
        assertEquals("{\"a\":1}", SystemHelper.getComeData());
        assertEquals(Arrays.asList("SystemHelper.nativeOnSystemEvent 1"), nativeLines());

        controller.pause().stop().destroy();
        assertNull(AppActivity.getCurrentActivity());
    }
}
