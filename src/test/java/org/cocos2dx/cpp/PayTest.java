/*
 * Tests both pay paths: MipayHelper with the Mi TV pay proxy, and ThirdPayHelper with the DangBei
 * pay activity. The test versions of both succeed or fail according to setPays. Every result ends
 * as a native callback line with status 0 for paid and 1 for failed. An order missing a field is
 * refused before any pay screen starts, with a toast naming the missing key.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivilio.SchoolFantasy.ThirdPayHelper;
import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Mi TV pay and DangBei pay. */
public class PayTest extends GameTestCase {
    /**
     * Each launch reports one resume, so this line heads every expected list.
     */
    private static final String RESUMED = "SystemHelper.nativeOnSystemEvent 1";

    @After
    public void unpaid() {
        // The pay switches are static, so they are reset after each test to keep a success from
        // carrying into the next.
        ThirdPayProxy.setPays(false);
        DangBeiPayActivity.setPays(false);
    }

    @Test
    public void miPayResultReachesTheGame() {
        launch();
        String order = "{\"guid\":\"o1\",\"name\":\"Gems\",\"price\":600,\"description\":\"60 gems\",\"extra\":\"x\"}";

        // The first pay runs while the proxy still fails and the second after setPays(true),
        // giving callbacks 1 and then 0.
        MipayHelper.pay(order);
        ThirdPayProxy.setPays(true);
        MipayHelper.pay(order);

        assertEquals(Arrays.asList(RESUMED, "MipayHelper.nativeExecuteCallback 1 0 ",
                "MipayHelper.nativeExecuteCallback 0 0 "), nativeLines());
    }

    /** Starts the DangBei pay screen from the game's order and hands its result back. */
    private Intent payWithDangBei() {
        ThirdPayHelper.pay("{\"product_guid\":\"p1\",\"name\":\"Gems\",\"price\":600,\"description\":\"60 gems\","
                + "\"guid\":\"o1\",\"extra\":\"x\"}");
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        // 101 is AppActivity.DANGBEI_PAY, so the result goes to AppActivity.onActivityResult,
        // which turns it into the callback status.
        assertEquals(101, started.requestCode);
        Activity pay = Robolectric.buildActivity(DangBeiPayActivity.class, started.intent).create().get();
        // Only create is run, and whatever result code the pay activity has set by then is passed
        // back to the game activity.
        shadowOf(app).receiveResult(started.intent, shadowOf(pay).getResultCode(), null);
        return started.intent;
    }

    @Test
    public void dangBeiPayResultReachesTheGame() {
        launch();

        Intent order = payWithDangBei();
        DangBeiPayActivity.setPays(true);
        payWithDangBei();

        assertEquals(DangBeiPayActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("p1", order.getStringExtra("PID"));
        assertEquals("Gems", order.getStringExtra("Pname"));
        // The order's price is in cents: 600 becomes the text "6.00".
        assertEquals("6.00", order.getStringExtra("Pprice"));
        assertEquals("60 gems", order.getStringExtra("Pdesc"));
        // The channel is a fixed value, not taken from the order.
        assertEquals("schoolfantasy", order.getStringExtra("Pchannel"));
        assertEquals("o1", order.getStringExtra("order"));
        assertEquals("x", order.getStringExtra("extra"));
        assertEquals(Arrays.asList(RESUMED, "ThirdPayHelper.nativeExecuteCallback 1 0 ",
                "ThirdPayHelper.nativeExecuteCallback 0 0 "), nativeLines());
    }

    @Test
    public void orderWithoutAFieldShowsAToastAndFailsToTheGame() {
        launch();

        MipayHelper.pay("{\"guid\":\"o1\",\"name\":\"Gems\"}");
        // The toast shows the JSONException message for the missing key.
        assertEquals("No value for price", ShadowToast.getTextOfLatestToast());
        ThirdPayHelper.pay("{\"name\":\"Gems\"}");
        assertEquals("No value for product_guid", ShadowToast.getTextOfLatestToast());

        assertNull(shadowOf(app).getNextStartedActivity());
        // Both refusals still answer the game with status 1, and only ThirdPayHelper adds a
        // message.
        assertEquals(Arrays.asList(RESUMED, "MipayHelper.nativeExecuteCallback 1 0 ",
                "ThirdPayHelper.nativeExecuteCallback 1 0 支付数据出错"), nativeLines());
    }
}
