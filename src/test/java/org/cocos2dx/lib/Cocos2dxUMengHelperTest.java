package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.FeedbackActivity;
import org.cocos2dx.cpp.GameTestCase;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@Config(shadows = Cocos2dxUMengHelperTest.ShadowMobclickAgent.class)
public class Cocos2dxUMengHelperTest extends GameTestCase {
    private static final String RESUMED = "SystemHelper.nativeOnSystemEvent 1";

    /** What reaches the analytics SDK: the real one keeps it in memory until it can send. */
    @Implements(value = MobclickAgent.class, isInAndroidSdk = false)
    public static class ShadowMobclickAgent {
        static final List<Object> calls = new ArrayList<Object>();

        @Implementation
        protected static void onEvent(Context context, String id, Map<String, String> map) {
            calls.addAll(Arrays.asList(context, id, map));
        }

        @Implementation
        protected static void onPageStart(String page) {
            calls.addAll(Arrays.asList("start", page));
        }

        @Implementation
        protected static void onPageEnd(String page) {
            calls.addAll(Arrays.asList("end", page));
        }
    }

    @After
    public void noRelease() {
        UmengUpdateAgent.publishRelease(null, null);
        ShadowMobclickAgent.calls.clear();
    }

    @Test
    public void eventsAndPagesGoToTheAnalyticsSdk() {
        launch();

        Cocos2dxUMengHelper.setOnEvent("level_up", "level", "3");
        Cocos2dxUMengHelper.onPageStart("shop");
        Cocos2dxUMengHelper.onPageEnd("shop");

        List<Object> calls = ShadowMobclickAgent.calls;
        assertSame(app, calls.get(0));
        assertEquals(Arrays.asList("level_up", Map.of("level", "3"), "start", "shop", "end", "shop"),
                calls.subList(1, calls.size()));
    }

    @Test
    public void stateUserAgentNamesAppVersionAndDevice() {
        launch();

        assertEquals("SchoolFantasyTvDangBei/1.0.0 Webkit/1.0(Android " + Build.VERSION.RELEASE + "; "
                + Build.BRAND + "/" + Build.MODEL + ")", Cocos2dxUMengHelper.getStateUserAgent());
    }

    @Test
    public void onlyANewerReleaseReachesTheGame() {
        launch();
        Cocos2dxUMengHelper.checkUpdate();
        UmengUpdateAgent.publishRelease("1.0", "same");
        Cocos2dxUMengHelper.checkUpdate();
        assertEquals(Arrays.asList(RESUMED), nativeLines());

        UmengUpdateAgent.publishRelease("1.0.10", "Fixes");
        Cocos2dxUMengHelper.checkUpdate();

        assertEquals(Arrays.asList(RESUMED, "Cocos2dxUMengHelper.checkUpdateCallback true Fixes 1.0.10"), nativeLines());
    }

    @Test
    public void doUpdateDownloadsTheRelease() {
        launch();
        UmengUpdateAgent.publishRelease("2.0.0", "New season");

        Cocos2dxUMengHelper.doUpdate();

        assertEquals("startDownload hasUpdate=true version=2.0.0",
                ShadowLog.getLogsForTag("UmengUpdateAgent").get(0).msg);
    }

    @Test
    public void feedbackIsSentAndListed() {
        launch();
        Cocos2dxUMengHelper.showFeedback();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        View feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get().getWindow().getDecorView();
        EditText content = (EditText) view(feedback, "feedback_send_content");
        ListView list = (ListView) view(feedback, "feedback_reply_list");
        int before = list.getAdapter().getCount();

        view(feedback, "feedback_send").performClick();
        assertEquals(before, list.getAdapter().getCount());
        content.setText("Level 3 is too hard");
        view(feedback, "feedback_send").performClick();

        assertEquals("", content.getText().toString());
        assertEquals(before + 1, list.getAdapter().getCount());
        TextView row = (TextView) view(list.getAdapter().getView(before, null, list), "fb_reply_content");
        assertEquals("Level 3 is too hard", row.getText().toString());
        List<Reply> unsent = new ArrayList<Reply>();
        new FeedbackAgent(app).getDefaultConversation().sync(new SyncListener() {
            @Override
            public void onReceiveDevReply(List<Reply> replies) {
            }

            @Override
            public void onSendUserReply(List<Reply> replies) {
                unsent.addAll(replies);
            }
        });
        assertTrue(unsent.isEmpty());
    }

    private static View view(View root, String name) {
        Context context = root.getContext();
        return root.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }
}
