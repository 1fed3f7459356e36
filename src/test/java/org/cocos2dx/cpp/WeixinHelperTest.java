package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivilio.SchoolFantasy.wxapi.WXEntryActivity;
import com.brivilio.SchoolFantasy.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class WeixinHelperTest extends GameTestCase {
    private static final String RESUMED = "SystemHelper.nativeOnSystemEvent 1";

    private void installWeChat() throws Exception {
        installApp("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
    }

    private String writeImage() throws Exception {
        // Writes a real 8×8 PNG into the cache dir, so the helper has a file it can decode for a
        // thumbnail or an image.
        File file = new File(app.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The request handed to WeChat, checked for its type; answers its transaction. */
    private String sentToWeChat(int type) {
        // Each call takes one recorded started intent off the queue, so it pairs with exactly one
        // share or pay; the -1 default makes a missing type fail the check.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(type, sent.getIntExtra("wx_req_type", -1));
        return sent.getStringExtra("wx_transaction");
    }

    /**
     * The extras are the ones WXApi.handleIntent reads as a response; create() runs onCreate,
     * where the entry activity is expected to pass the reply on and finish.
     */
    private static <T extends Activity> T replyTo(Class<T> entry, int type, int errCode) {
        Intent reply = new Intent().putExtra("wx_resp_type", type).putExtra("wx_resp_errcode", errCode);
        return Robolectric.buildActivity(entry, reply).create().get();
    }

    @Test
    public void webPageShareGoesToWeChatAndItsReplyReachesTheGame() throws Exception {
        installWeChat();
        launch();

        WeixinHelper.share(WeixinHelper.WXSceneTimeline, WeixinHelper.WXShareWebpage,
                "http://127.0.0.1/event", "Event", "Come", writeImage());

        // Type 2 is SendMessageToWX.Req.TYPE, and the transaction tag's prefix is expected to name
        // the kind of message: "webpage" here, "img" below.
        assertTrue(sentToWeChat(2).startsWith("webpage"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2d-WeixinHelper")) {
            assertFalse("thumbnail not read", item.msg.contains("bmp is null"));
        }
        assertTrue(replyTo(WXEntryActivity.class, 2, 0).isFinishing());
        // The reply's errCode 0 and type 2 are expected to reach native code as "0 2" with an
        // empty extra.
        assertEquals(Arrays.asList(RESUMED, "WeixinHelper.nativeExecuteCallback 0 2 "), nativeLines());
    }

    @Test
    public void webPageShareWithoutWeChatOnlyShowsAToast() {
        launch();

        WeixinHelper.share(0, WeixinHelper.WXShareWebpage, "http://127.0.0.1/", "t", "d", "");

        // Without WeChat, a web-page share only shows the not-installed toast and makes no native
        // callback, unlike the image share tested below.
        assertEquals("微信尚未安装", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(RESUMED), nativeLines());
    }

    @Test
    public void imageShareGoesToWeChat() throws Exception {
        installWeChat();
        launch();

        WeixinHelper.share(0, WeixinHelper.WXShareImage, "", "", "", writeImage());

        assertTrue(sentToWeChat(2).startsWith("img"));
        assertEquals(Arrays.asList(RESUMED), nativeLines());
    }

    @Test
    public void imageShareErrorsReachTheGame() throws Exception {
        launch();
        // This first share runs before WeChat exists and is expected to report -1 with the
        // not-installed text. The second runs with WeChat installed but a missing file and reports
        // -101. Neither starts an activity.
        WeixinHelper.share(0, WeixinHelper.WXShareImage, "", "", "", writeImage());
        installWeChat();
        WeixinHelper.share(0, WeixinHelper.WXShareImage, "", "", "", new File(app.getCacheDir(), "none.png").getPath());

        assertEquals(Arrays.asList(RESUMED, "WeixinHelper.nativeExecuteCallback -1 2 微信尚未安装",
                "WeixinHelper.nativeExecuteCallback -101 2 "), nativeLines());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payGoesToWeChatAndItsReplyReachesTheGame() throws Exception {
        installWeChat();
        launch();

        WeixinHelper.wxpay("{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}");

        sentToWeChat(5);
        // The pay reply of -2 is expected to come through nativeExecutePayCallback, not
        // nativeExecuteCallback.
        assertTrue(replyTo(WXPayEntryActivity.class, 5, -2).isFinishing());
        assertEquals(Arrays.asList(RESUMED, "WeixinHelper.nativeExecutePayCallback -2 5 "), nativeLines());
    }

    @Test
    public void payWithoutAKeySendsNothing() throws Exception {
        installWeChat();
        launch();

        // An order holding only appid is expected to send no request and report nothing to native
        // code.
        WeixinHelper.wxpay("{\"appid\":\"wx1\"}");

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList(RESUMED), nativeLines());
    }

    @Test
    public void requestFromWeChatClosesTheEntryActivity() {
        launch();
        // Request extras (type 4) make WXApi.handleIntent call onReq instead of onResp; the entry
        // activity must still finish, with no native callback.
        Intent request = new Intent().putExtra("wx_req_type", 4);

        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, request).create().get().isFinishing());
        assertEquals(Arrays.asList(RESUMED), nativeLines());
    }
}
