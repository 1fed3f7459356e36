/*
 * Tests LVideoHelper's integer action protocol against ShadowMediaPlayer. Each call passes a
 * player id, an Action ordinal, four ints and a string, and returns an int. A 90-second movie is
 * registered at MOVIE, and every MediaPlayer created is kept in players so a test can reach the
 * listener set on it. Player events reach the native side as nativeExecuteVideoCallback lines
 * carrying the id and an LVideoPlayer EVENT_ constant.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.LVideoHelper.Action;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class LVideoHelperTest extends GameTestCase {
    private static final String MOVIE = "/sdcard/intro.mp4";
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void media() {
        // MediaInfo(90_000, 0) gives a 90000 ms movie with no preparation delay, so a prepare
        // completes on the next idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MOVIE), new ShadowMediaPlayer.MediaInfo(90_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static int call(int id, Action action, int p1, int p2, int p3, int p4, String str) {
        // Actions cross as ordinals, so reordering Action's constants changes what each number
        // means.
        return LVideoHelper.callAction(id, action.ordinal(), p1, p2, p3, p4, str);
    }

    private static int call(int id, Action action) {
        return call(id, action, 0, 0, 0, 0, null);
    }

    private int createPlaying() {
        int id = call(0, Action.CREATE);
        call(id, Action.SET_DATA_SOURCE, LVideoPlayer.SOURCE_FILE, 0, 0, 0, MOVIE);
        // START comes before PREPARE, so playback here relies on the pending start that onPrepared
        // honours.
        call(id, Action.START);
        call(id, Action.PREPARE);
        idle();
        return id;
    }

    private String event(int id, int event) {
        return "LVideoHelper.nativeExecuteVideoCallback " + id + " " + event;
    }

    @Test
    public void playerLivesFromCreateToRemove() {
        launch();
        FrameLayout frame = (FrameLayout) ((FrameLayout) app.findViewById(android.R.id.content)).getChildAt(0);
        int id = call(0, Action.CREATE);
        // CREATE hands out consecutive ids: the second player gets id + 1 and is removed straight
        // away.
        assertEquals(call(0, Action.CREATE) - 1, id);
        call(id + 1, Action.REMOVE);
        SurfaceView surface = (SurfaceView) frame.getChildAt(frame.getChildCount() - 1);
        // With the second player removed, this frame holds only the first player's surface.
        assertEquals(1, frame.getChildCount());

        call(id, Action.SET_DATA_SOURCE, LVideoPlayer.SOURCE_FILE, 0, 0, 0, MOVIE);
        // The first two ints become the surface's left and top margins.
        call(id, Action.SET_VIDEO_RECT, 10, 20, 320, 180, null);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surface.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        call(id, Action.PREPARE);
        idle();
        // 90000 ms is reported as 90 seconds.
        assertEquals(90, call(id, Action.GET_DURATION));
        call(id, Action.START);
        assertEquals(1, call(id, Action.IS_PLAYING));
        // SEEK_TO takes seconds: 30 becomes a seek to 30000 ms and reads back as 30.
        call(id, Action.SEEK_TO, 30, 0, 0, 0, null);
        idle();
        assertEquals(30, call(id, Action.GET_CURRENT_POSITION));
        MediaPlayer.OnBufferingUpdateListener buffering =
                ReflectionHelpers.getField(players.get(0), "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(players.get(0), 40);
        assertEquals(40, call(id, Action.GET_BUFFER_PERCENT));
        call(id, Action.PAUSE);
        assertEquals(0, call(id, Action.IS_PLAYING));
        assertEquals(0, call(id, Action.IS_START));
        call(id, Action.START);
        // Sixty seconds of looper time carry the movie from 30 s past its 90 s end, and completion
        // clears IS_START.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(0, call(id, Action.IS_START));
        call(id, Action.SET_VISIBLE, 0, 0, 0, 0, null);
        call(id, Action.REMOVE);

        // After REMOVE the surface is gone from the frame and GET_DURATION answers 0.
        assertEquals(0, frame.getChildCount());
        assertEquals(0, call(id, Action.GET_DURATION));
        assertTrue(nativeLines().containsAll(Arrays.asList(event(id, LVideoPlayer.EVENT_PREPARED),
                event(id, LVideoPlayer.EVENT_COMPLETED))));
    }

    @Test
    public void startBeforePreparedPlaysOncePrepared() {
        launch();
        int id = createPlaying();

        assertEquals(1, call(id, Action.IS_PLAYING));
        call(id, Action.REMOVE);
    }

    @Test
    public void visibleActionShowsAndHidesTheSurface() {
        launch();
        FrameLayout frame = (FrameLayout) ((FrameLayout) app.findViewById(android.R.id.content)).getChildAt(0);
        int id = createPlaying();
        SurfaceView surface = (SurfaceView) frame.getChildAt(frame.getChildCount() - 1);

        // Showing a player that is already visible leaves playback running.
        call(id, Action.SET_VISIBLE, 1, 0, 0, 0, null);
        assertEquals(1, call(id, Action.IS_PLAYING));
        call(id, Action.SET_VISIBLE, 0, 0, 0, 0, null);
        assertEquals(View.INVISIBLE, surface.getVisibility());
        call(id, Action.SET_VISIBLE, 1, 0, 0, 0, null);
        assertEquals(View.VISIBLE, surface.getVisibility());
        call(id, Action.REMOVE);
    }

    @Test
    public void activityPauseAndResumeOnlyResumeStartedPlayers() {
        launch();
        int started = createPlaying();
        int paused = createPlaying();
        call(paused, Action.PAUSE);

        // The activity pause stops both players but keeps the started one's start flag, and resume
        // restarts only that player.
        controller.pause();
        assertEquals(0, call(started, Action.IS_PLAYING));
        assertEquals(1, call(started, Action.IS_START));
        controller.resume();

        assertEquals(1, call(started, Action.IS_PLAYING));
        assertEquals(0, call(paused, Action.IS_PLAYING));
        call(started, Action.REMOVE);
        call(paused, Action.REMOVE);
    }

    @Test
    public void sourceThatFailsToOpenIsAnErrorEvent() {
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/broken.mp4"), new IOException("unreadable"));
        launch();
        int id = call(0, Action.CREATE);
        assertEquals(0, call(id, Action.GET_LAST_ERROR));

        call(id, Action.SET_DATA_SOURCE, LVideoPlayer.SOURCE_FILE, 0, 0, 0, "/sdcard/broken.mp4");

        // -1004 is MediaPlayer.MEDIA_ERROR_IO, which LVideoPlayer records when a source cannot be
        // opened.
        assertEquals(-1004, call(id, Action.GET_LAST_ERROR));
        assertTrue(nativeLines().contains(event(id, LVideoPlayer.EVENT_ERROR)));
        call(id, Action.REMOVE);
    }
}
