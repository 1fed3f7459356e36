package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.pro.bx;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.FeedbackActivity;
import org.cocos2dx.cpp.GameTestCase;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class Cocos2dxUMengHelperTest extends GameTestCase {
    private static final String RESUMED = "SystemHelper.nativeOnSystemEvent 1";

    @After
    public void noRelease() {
        // Publishing nulls after every test keeps one test's release from reaching the next.
        UmengUpdateAgent.publishRelease(null, null);
    }

    @Test
    public void eventsPagesAndSessionsReachTheAnalyticsSdk() throws Exception {
        // The time is taken before launch(), so a session start stamped during launch can be no
        // earlier than it.
        long launched = System.currentTimeMillis();
        launch();
        // The session is recorded on the SDK's worker threads, so the preferences are read only
        // after those threads drain.
        awaitAnalytics();
        Object agent = MobclickAgent.getAgent();
        SharedPreferences sessions = ((Context) field(agent, "a")).getSharedPreferences("umeng_general_config", 0);
        assertNotNull(sessions.getString("session_id", null));
        assertTrue(sessions.getLong("a_start_time", 0) >= launched);

        Cocos2dxUMengHelper.setOnEvent("level_up", "level", "3");
        for (String page : Arrays.asList("shop", "map")) {
            Cocos2dxUMengHelper.onPageStart(page);
            // The 120 ms sleep means each ended page record must show a duration of at least 120.
            // The loop also checks that "map" replaces "shop" as the page ended last.
            Thread.sleep(120);
            Cocos2dxUMengHelper.onPageEnd(page);

            JSONObject ended = (JSONObject) field(field(agent, "d"), "b");
            assertEquals(page, ended.getString("page_name"));
            assertTrue(ended.getLong("duration") >= 120);
        }

        awaitAnalytics();
        JSONArray events = (JSONArray) field(field(field(field(agent, "f"), "i"), "a"), "l");
        JSONObject event = events.getJSONObject(events.length() - 1);
        assertEquals("level_up", event.getString("id"));
        assertEquals("3", event.getString("level"));

        // Destroying the activity ends the session; once the workers drain, the end time must be
        // set and no earlier than launch.
        controller.pause().stop().destroy();
        awaitAnalytics();
        assertTrue(sessions.getLong("a_end_time", 0) >= launched);
    }

    @Test
    public void stateUserAgentNamesAppVersionAndDevice() {
        launch();

        // A fixed app-and-version prefix, then the Android release and the brand/model that Build
        // reports.
        assertEquals("SchoolFantasyTvDangBei/1.0.0 Webkit/1.0(Android " + Build.VERSION.RELEASE + "; "
                + Build.BRAND + "/" + Build.MODEL + ")", Cocos2dxUMengHelper.getStateUserAgent());
    }

    @Test
    public void onlyANewerReleaseReachesTheGame() {
        launch();
        // The user-agent test expects version 1.0.0 here. So neither "no release" nor 1.0 is
        // expected to call back, while 1.0.10 calls back with true, its log and its version.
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

        // The update agent's first log line must name the published version as the one being
        // downloaded.
        assertEquals("startDownload hasUpdate=true version=2.0.0",
                ShadowLog.getLogsForTag("UmengUpdateAgent").get(0).msg);
    }

    @Test
    public void feedbackIsSentAndListed() {
        launch();
        // Robolectric only records the started intent, so that intent is used to build
        // FeedbackActivity by hand.
        Cocos2dxUMengHelper.showFeedback();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        View feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get().getWindow().getDecorView();
        EditText content = (EditText) view(feedback, "feedback_send_content");
        ListView list = (ListView) view(feedback, "feedback_reply_list");
        int before = list.getAdapter().getCount();

        view(feedback, "feedback_send").performClick();
        // Sending with an empty field is expected to add no row.
        assertEquals(before, list.getAdapter().getCount());
        content.setText("Level 3 is too hard");
        view(feedback, "feedback_send").performClick();

        // After text is entered, a send must clear the field and append one row whose content is
        // that text.
        assertEquals("", content.getText().toString());
        assertEquals(before + 1, list.getAdapter().getCount());
        TextView row = (TextView) view(list.getAdapter().getView(before, null, list), "fb_reply_content");
        assertEquals("Level 3 is too hard", row.getText().toString());
        List<Reply> unsent = new ArrayList<Reply>();
        // FeedbackAgent shares one default conversation across instances, so a new agent's sync
        // finds the reply; an empty unsent list means the send already synced it.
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

    /**
     * Resolves an id by name in the app's package at run time; getIdentifier gives 0 for an
     * unknown name.
     */
    private static View view(View root, String name) {
        Context context = root.getContext();
        return root.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    /**
     * The analytics SDK (pinned at 6.1.4) keeps its state in obfuscated fields. Its agent holds the
     * application context of its first start in "a" (a later test's launch does not replace it),
     * its page tracker in "d", which keeps the page ended last in "b", and its event tracker in "f",
     * which queues events through "i" and "a" into "l".
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Waits until the analytics SDK's two worker threads have run what was handed to them. */
    private static void awaitAnalytics() throws InterruptedException {
        // One count per worker: a worker that never runs its task makes the await time out after 5
        // seconds and fail the test.
        CountDownLatch done = new CountDownLatch(2);
        bx.a(done::countDown);
        bx.b(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
