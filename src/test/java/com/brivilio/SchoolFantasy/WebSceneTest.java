/*
 * Tests the in-game web page. WebSceneHelper.open starts WebSceneActivity with the page name, URL
 * and user agent as extras, and the test builds that activity from the started intent. It then
 * calls the WebView's client callbacks by hand through ShadowWebView. The tests cover the progress
 * and error views, the buttons, the JavaScript prompt bridge, and the file chooser that hands an
 * image back to the page.
 */
package com.brivilio.SchoolFantasy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;

import org.cocos2dx.cpp.GameTestCase;
import org.cocos2dx.lib.Cocos2dxUMengHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebSceneTest extends GameTestCase {
    private static final String PAGE = "http://127.0.0.1:8080/event.html";
    private WebSceneActivity web;
    private WebView webView;

    private Intent open() {
        launch();
        // open answers 1 when it started the page; openWithoutTheGameAnswersZero shows the case
        // without a launched game.
        assertEquals(1, WebSceneHelper.open("活动", PAGE));
        Intent intent = shadowOf(app).getNextStartedActivity();
        web = Robolectric.buildActivity(WebSceneActivity.class, intent).setup().get();
        webView = (WebView) web.findViewById(web.getResources().getIdentifier("web", "id", web.getPackageName()));
        return intent;
    }

    private View view(String name) {
        return web.findViewById(web.getResources().getIdentifier(name, "id", web.getPackageName()));
    }

    private void click(String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Buttons are found by their visible text, so these tests depend on the layout's labels,
        // and the first match is clicked.
        web.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void pageOpensAndFollowsItsLoad() {
        Intent intent = open();
        ShadowWebView shadow = shadowOf(webView);

        assertEquals("活动", intent.getStringExtra("name"));
        String userAgent = intent.getStringExtra("user_agent");
        // The agent ends with the state agent and then " Platform/android,1", and the WebView uses
        // exactly the string from the intent.
        assertTrue(userAgent.endsWith(" " + Cocos2dxUMengHelper.getStateUserAgent() + " Platform/android,1"));
        assertEquals(userAgent, webView.getSettings().getUserAgentString());
        assertEquals(PAGE, shadow.getLastLoadedUrl());

        shadow.getWebViewClient().onPageStarted(webView, PAGE, null);
        assertEquals(View.VISIBLE, view("progress").getVisibility());
        shadow.getWebViewClient().onPageFinished(webView, PAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, view("progress").getVisibility());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error view appears, and the reload button
        // loads the same page again.
        shadow.getWebViewClient().onReceivedError(webView, -2, "unreachable", PAGE);
        assertEquals(View.VISIBLE, view("error").getVisibility());
        click("重新加载");
        assertEquals(PAGE, shadow.getLastLoadedUrl());

        // With history to go back to, the back button calls goBack once; the close button finishes
        // the activity.
        shadow.setCanGoBack(true);
        click("返回");
        assertEquals(1, shadow.getGoBackInvocations());
        click("关闭");
        assertTrue(web.isFinishing());
    }

    @Test
    public void openWithoutTheGameAnswersZero() {
        // With no AppActivity launched in this test, open starts nothing and answers 0.
        assertEquals(0, WebSceneHelper.open("活动", PAGE));
    }

    private JsPromptResult prompt(String message, String json, boolean handled) {
        // The result's listener does nothing; the answer is read back through getStringResult.
        JsPromptResult result = new JsPromptResult(r -> { });
        // true means the bridge took the prompt and set its result; false leaves the prompt to the
        // WebView's default handling.
        assertEquals(handled, shadowOf(webView).getWebChromeClient().onJsPrompt(webView, PAGE, message, json, result));
        return result;
    }

    @Test
    public void jsBridgeAnswersThePage() {
        open();

        // A bridge call is a prompt whose message is __callfunction__ and whose default text is
        // JSON with an "action". The answer returns as the prompt's result text.
        assertEquals("android", prompt("__callfunction__", "{\"action\":\"platform\"}", true).getStringResult());
        assertEquals("yes", prompt("__callfunction__", "{\"action\":\"isSupport\"}", true).getStringResult());
        assertEquals("yes", prompt("__callfunction__", "{\"action\":\"toast\",\"message\":\"hi\"}", true).getStringResult());
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promptsThatAreNotTheBridgeFallThrough() {
        open();

        // Text that is not JSON, and any other message, both fall through with no result set.
        assertNull(prompt("__callfunction__", "not json", false).getStringResult());
        assertNull(prompt("name?", "{\"action\":\"platform\"}", false).getStringResult());
    }

    private ShadowActivity.IntentForResult chooseImage(ValueCallback<Uri[]> callback) {
        // true means the callback is kept for the chooser's result, and the chooser starts for a
        // result with request code 1.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        return chooser;
    }

    @Test
    public void chosenImageReachesThePage() {
        open();
        Uri[][] got = new Uri[1][];
        ShadowActivity.IntentForResult chooser = chooseImage(uris -> got[0] = uris);

        // The chooser wraps a gallery pick of any image type and offers the camera as an extra
        // initial intent.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", pick.getType());
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri image = Uri.parse("content://media/external/images/1");
        // The picked image's URI comes back as the result's data and reaches the page's callback
        // as a one-element array.
        shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));

        assertArrayEquals(new Uri[] {image}, got[0]);
    }

    @Test
    public void cancelledChoiceGivesThePageNull() {
        open();
        boolean[] called = new boolean[1];
        // Starts non-null so the assertion below shows the callback was given null rather than
        // left uncalled.
        Uri[][] got = new Uri[][] {new Uri[0]};
        ShadowActivity.IntentForResult chooser = chooseImage(uris -> { called[0] = true; got[0] = uris; });

        shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        assertTrue(called[0]);
        assertNull(got[0]);
        // Cancelling only answers the page, and the web activity stays open.
        assertFalse(web.isFinishing());
    }
}
