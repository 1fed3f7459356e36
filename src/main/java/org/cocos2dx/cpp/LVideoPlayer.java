/*
 * Wraps one MediaPlayer for LVideoHelper and keeps two flags the raw player lacks. mPrepared gates
 * every call that MediaPlayer allows only after preparation, and mStart records the wish to play.
 * The order is setDataSource, then prepareAsync; start may come before or after, and onPrepared
 * honours an earlier start. Times are converted from milliseconds to whole seconds, truncating. A
 * source that fails to open is passed through onError, so the listener receives EVENT_ERROR as it
 * does for player errors.
 */
package org.cocos2dx.cpp;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * One video player of LVideoHelper, on android.media.MediaPlayer. Times cross to the caller in
 * seconds. Events are reported to the listener with the EVENT_ constants.
 */
public class LVideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    public interface OnEventListener {
        void onEvent(int eventType);
    }

    public static final int EVENT_PREPARED = 0;
    public static final int EVENT_COMPLETED = 1;
    public static final int EVENT_ERROR = 2;

    /**
     * Source types, as the engine's video player numbers them: a file name (an absolute path or a
     * path inside the assets) or a URL.
     */
    public static final int SOURCE_FILE = 0;
    public static final int SOURCE_URL = 1;

    private static final String TAG = "LVideoPlayer";
    private final MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Null until setEventListener is called; sendEvent drops any event that arrives before then.
     */
    private OnEventListener mListener = null;
    private boolean mPrepared = false;
    /**
     * Started and not since paused, completed or released. A start asked before the player is
     * prepared begins playback once it is.
     */
    private boolean mStart = false;
    /**
     * Last percent given by onBufferingUpdate; it is 0 until the first report and is kept across
     * setDataSource.
     */
    private int mBufferPercent = 0;
    /**
     * MediaPlayer's what code for the last error, 0 until one occurs; a source that cannot be
     * opened records MediaPlayer.MEDIA_ERROR_IO.
     */
    private int mLastError = 0;

    public LVideoPlayer() {
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
    }

    public void setEventListener(OnEventListener listener) {
        mListener = listener;
    }

    public void setDataSource(int type, String url) {
        // reset returns the player to idle so a new source can be set at any point. mPrepared
        // falls with it, while mStart is kept so a pending start applies after the next prepare.
        mPlayer.reset();
        mPrepared = false;
        try {
            // A relative file name is opened from the APK assets as a descriptor with offset and
            // length. An absolute path and every URL go to setDataSource(String). For example,
            // "video/intro.mp4" is read from the assets and "/sdcard/intro.mp4" from the file
            // system.
            if (type == SOURCE_FILE && !url.startsWith("/")) {
                AssetFileDescriptor afd = AppActivity.getCurrentActivity().getAssets().openFd(url);
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                mPlayer.setDataSource(url);
            }
        } catch (Exception e) {
            Log.d(TAG, "setDataSource: " + url + ": " + e.getMessage());
            // Reported as an I/O error, which clears both flags and sends EVENT_ERROR.
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
        }
    }

    public void prepareAsync() {
        try {
            mPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            Log.d(TAG, "prepareAsync: " + e.getMessage());
        }
    }

    public void start() {
        mStart = true;
        if (mPrepared) {
            mPlayer.start();
        }
    }

    public void pause() {
        mStart = false;
        if (isPlaying()) {
            mPlayer.pause();
        }
    }

    public void seekTo(int second) {
        if (mPrepared) {
            // Seconds become milliseconds, so seekTo(30) seeks to 30000 ms; the call is ignored
            // before preparation.
            mPlayer.seekTo(second * 1000);
        }
    }

    public int getDuration() {
        // Integer division truncates: a video of 90500 ms reports 90.
        return mPrepared ? mPlayer.getDuration() / 1000 : 0;
    }

    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() / 1000 : 0;
    }

    public int getBufferPercent() {
        return mBufferPercent;
    }

    public int getLastError() {
        return mLastError;
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public boolean isStart() {
        return mStart;
    }

    public void release() {
        mStart = false;
        mPrepared = false;
        mPlayer.release();
    }

    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    public void removeDisplay() {
        mPlayer.setDisplay(null);
    }

    /**
     * Pauses playback and keeps isStart, so that onActivityResume resumes it.
     */
    public void onActivityPause() {
        if (isPlaying()) {
            mPlayer.pause();
        }
    }

    public void onActivityResume() {
        // Only a player that was started and not paused by the game resumes; one the game paused
        // stays paused.
        if (mStart && mPrepared) {
            mPlayer.start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // Playback begins before EVENT_PREPARED is sent, so the listener already sees isPlaying as
        // true.
        if (mStart) {
            mPlayer.start();
        }
        sendEvent(EVENT_PREPARED);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished video loses its start flag, so onActivityResume does not replay it.
        mStart = false;
        sendEvent(EVENT_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mLastError = what;
        mStart = false;
        mPrepared = false;
        sendEvent(EVENT_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // after it.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferPercent = percent;
    }

    private void sendEvent(int eventType) {
        if (mListener != null) {
            mListener.onEvent(eventType);
        }
    }
}
