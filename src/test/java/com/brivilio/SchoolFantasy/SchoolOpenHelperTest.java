/*
 * Tests SchoolOpenHelper's login and pay hand-offs to a partner TV app, through GameTestCase
 * launches and the native call lines. The launch extras "from" and "data" carry what the partner
 * sent back. In the first test login answers the game directly from them; otherwise an installed
 * partner app is started with "from" set to SchoolFantasy, and a missing app leads to failure
 * callbacks.
 */
package com.brivilio.SchoolFantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Arrays;

import org.cocos2dx.cpp.GameTestCase;
import org.junit.Test;

public class SchoolOpenHelperTest extends GameTestCase {
    private static final String PARTNER = "com.partner.tv";
    private static final String PARTNER_ACTIVITY = "com.partner.tv.AuthActivity";

    @Test
    public void loginReplyFromThePartnerReachesTheGameWithStatus() {
        launch(new Intent(Intent.ACTION_MAIN).putExtra("from", "partner").putExtra("data", "{\"token\":\"t1\"}"));

        SchoolOpenHelper.login("partner", PARTNER, PARTNER_ACTIVITY);

        assertEquals(Arrays.asList("SystemHelper.nativeOnSystemEvent 1",
                "SchoolOpenHelper.nativeExecuteLoginCallback 0 partner {\"token\":\"t1\",\"status\":0}"), nativeLines());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginStartsTheInstalledPartnerApp() throws Exception {
        installApp(PARTNER, PARTNER_ACTIVITY);
        // The sender matches as in the first test, but this data holds status 1, and here login
        // starts the partner app instead of answering.
        launch(new Intent(Intent.ACTION_MAIN).putExtra("from", "partner").putExtra("data", "{\"status\":1}"));

        SchoolOpenHelper.login("partner", PARTNER, PARTNER_ACTIVITY);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(PARTNER, PARTNER_ACTIVITY), started.getComponent());
        assertEquals("SchoolFantasy", started.getStringExtra("from"));
        assertEquals(Arrays.asList("SystemHelper.nativeOnSystemEvent 1"), nativeLines());
    }

    @Test
    public void payStartsTheInstalledPartnerAppWithTheOrder() throws Exception {
        installApp(PARTNER, PARTNER_ACTIVITY);
        launch();

        SchoolOpenHelper.pay(PARTNER, PARTNER_ACTIVITY, "{\"order\":\"o1\"}");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(PARTNER, PARTNER_ACTIVITY), started.getComponent());
        assertEquals("{\"order\":\"o1\"}", started.getStringExtra("data"));
        assertEquals("SchoolFantasy", started.getStringExtra("from"));
    }

    @Test
    public void missingPartnerAppFailsLoginAndPay() {
        launch();

        SchoolOpenHelper.login("partner", PARTNER, PARTNER_ACTIVITY);
        SchoolOpenHelper.pay(PARTNER, PARTNER_ACTIVITY, "{}");

        // Each failure still answers the game with status 1 and no data, and the login answer
        // carries a fixed message in place of the name.
        assertEquals(Arrays.asList("SystemHelper.nativeOnSystemEvent 1",
                "SchoolOpenHelper.nativeExecuteLoginCallback 1 类名不存在 ",
                "SchoolOpenHelper.nativeExecutePayCallback 1 "), nativeLines());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
