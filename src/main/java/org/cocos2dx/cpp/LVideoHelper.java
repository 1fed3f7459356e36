/*
 * Manages video players for native code. Each player has an int id and is paired with a
 * SurfaceView placed in the activity's FrameLayout. Native code calls callAction with an op number
 * that picks an Action by ordinal. Commands are posted to the UI thread and do nothing without an
 * activity, while getters read the player map on the caller's thread and return 0 or false for an
 * unknown id. One static instance holds the maps keyed by id: players, surfaces and the last rect
 * set. detach drops the activity and surfaces but keeps players, and a later attachActivity
 * rebuilds a surface for each.
 */
package org.cocos2dx.cpp;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public class LVideoHelper {

    /**
     * Called on the GL thread for each player event; playerId is the id that createVideoView
     * returned.
     */
    public static native void nativeExecuteVideoCallback(int playerId, int eventType);

    /**
     * callAction picks a constant by its ordinal, so this order is shared with the native caller.
     * Inserting or reordering constants changes which action an op number runs.
     */
    public enum Action {
        CREATE,
        REMOVE,
        PREPARE,
        START,
        PAUSE,
        SET_DATA_SOURCE,
        GET_BUFFER_PERCENT,
        GET_DURATION,
        GET_CURRENT_POSITION,
        SET_VIDEO_RECT,
        SEEK_TO,
        IS_PLAYING,
        SET_VISIBLE,
        IS_START,
        GET_LAST_ERROR
    }

    /**
     * The one instance the static entry points use. It is created by the first attachActivity and
     * never reset, so players outlive a detach and reattach.
     */
    private static LVideoHelper mCurrentInstance = null;
    /**
     * Next id to hand out. It only grows, so a released id is never reused.
     */
    private int mIndex = 0;
    private AppActivity mActivity = null;
    private FrameLayout mLayout = null;
    private SparseArray<LVideoPlayer> mVideoPlayers = null;
    private SparseArray<SurfaceView> mSurfaceViews = null;
    /**
     * Last rect given to setVideoRect for each id. surfaceChanged reapplies it when a surface is
     * rebuilt.
     */
    private SparseArray<Rect> mSurfaceViewRects = null;
    private static String TAG = "LVideoHelper";

    public LVideoHelper() {
        mVideoPlayers = new SparseArray<LVideoPlayer>();
        mSurfaceViews = new SparseArray<SurfaceView>();
        mSurfaceViewRects = new SparseArray<Rect>();
    }

    /**
     * Reuses the existing instance, so a new activity and layout pick up the players that are
     * still open.
     */
    public static void attachActivity(AppActivity thisActivity, FrameLayout layout) {
        if (mCurrentInstance == null) {
            mCurrentInstance = new LVideoHelper();
        }
        mCurrentInstance.initHelper(thisActivity, layout);
    }

    public static void detachActivity() {
        if (mCurrentInstance != null) {
            mCurrentInstance.detach();
        }
    }

    protected void initHelper(AppActivity thisActivity, FrameLayout layout) {
        mActivity = thisActivity;
        mLayout = layout;

        // 重置surface
        mSurfaceViews.clear();
        // The map was cleared without removing views. This keeps reloadSurface from calling
        // removeView on the new layout with views from the old one, and each player gets a fresh
        // surface in the new layout.
        for (int i = 0; i < mVideoPlayers.size(); ++i) {
            reloadSurface(mVideoPlayers.keyAt(i));
        }
    }

    /**
     * 重载surface
     * @param index
     */
    protected void reloadSurface(final int index) {
        // With no activity or layout there is nowhere to put a surface. The player stays without
        // one until attachActivity or doChange rebuilds it.
        if (mActivity == null || mLayout == null) {
            return;
        }

        // 移除旧surface
        if (mSurfaceViews.get(index) != null) {
            mLayout.removeView(mSurfaceViews.get(index));
        }

        // 创建新surface
        SurfaceView surface = new SurfaceView(mActivity);
        mSurfaceViews.put(index, surface);
        // The player is bound to the holder only once the surface reports a size in
        // surfaceChanged, and is unbound in surfaceDestroyed. This way it drops the holder when
        // its surface goes away.
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // LVideoPlayer
                LVideoPlayer player = mVideoPlayers.get(index);
                if (player != null) {
                    player.setDisplay(holder);
                }

                // 重新设置视频尺寸
                Rect rect = mSurfaceViewRects.get(index);
                if (rect != null) {
                    // Runs setVideoRect again with the stored rect, which stores it again and
                    // posts the fixed size and margins to the UI thread.
                    setVideoRect(index, rect.left, rect.top, rect.width(), rect.height());
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LVideoPlayer player = mVideoPlayers.get(index);
                if (player != null) {
                    // 解除绑定
                    player.removeDisplay();
                }
            }
        });

        surface.setFocusable(false);
        surface.setFocusableInTouchMode(false);
        surface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The callback is registered before the view is added, so it is in place when the surface
        // is first created.
        mLayout.addView(surface);
    }

    /**
     * Returns the id at once, but the player and surface are created later on the UI thread. Until
     * then, setters for this id do nothing and getters return defaults. Without an activity it
     * returns -1, which no player has.
     */
    protected int createVideoView() {
        int index = -1;
        if (mActivity != null) {
            // The id is taken on the calling thread so it can be returned at once. The player
            // itself is only put in the map later, inside the posted runnable.
            final int i = mIndex++;
            index = i;
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LVideoPlayer player = new LVideoPlayer();
                    player.setEventListener(new LVideoPlayer.OnEventListener() {

                        @Override
                        public void onEvent(final int eventType) {
                            // Player events are handed to the GL thread, where the native callback
                            // runs, tagged with the captured id i.
                            mActivity.runOnGLThread(new Runnable() {

                                @Override
                                public void run() {
                                    nativeExecuteVideoCallback(i, eventType);
                                }
                            });
                        }
                    });
                    mVideoPlayers.put(i, player);

                    // The surface is created after the player is in the map, so surfaceChanged
                    // finds the player and sets its display.
                    reloadSurface(i);
                }
            });
        }

        return index;
    }

    /**
     * Does nothing when no activity is attached, when the id has no player yet, or when it was
     * released. type and url reach the player unchanged.
     */
    protected void setDataSource(final int index, final int type, final String url) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LVideoPlayer player = mVideoPlayers.get(index);
                    if (player != null) {
                        player.setDataSource(type, url);
                    }
                }
            });
        }
    }

    protected void prepare(final int index) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LVideoPlayer player = mVideoPlayers.get(index);

                    if (player != null) {
                        player.prepareAsync();
                    }
                }
            });
        }
    }

    protected void start(final int index) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LVideoPlayer player = mVideoPlayers.get(index);

                    if (player != null) {
                        player.start();
                    }
                }
            });
        }
    }

    protected void pause(final int index) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LVideoPlayer player = mVideoPlayers.get(index);

                    if (player != null) {
                        player.pause();
                    }
                }
            });
        }
    }

    /**
     * 获取缓冲区域
     *
     * @param index
     */
    protected int getBufferPercent(int index) {
        // Getters read the map on the caller's thread instead of posting, so they can return at
        // once. An unknown id, or a player not yet created, gives 0.
        int result = 0;

        LVideoPlayer player = mVideoPlayers.get(index);

        if (player != null) {
            result = player.getBufferPercent();
        }

        return result;
    }

    protected int getLastError(int index) {
        int result = 0;

        LVideoPlayer player = mVideoPlayers.get(index);

        if (player != null) {
            result = player.getLastError();
        }

        return result;
    }

    protected int getDuration(int index) {
        int result = 0;

        LVideoPlayer player = mVideoPlayers.get(index);

        if (player != null) {
            result = player.getDuration();
        }

        return result;
    }

    protected int getCurrentPosition(int index) {
        int result = 0;

        LVideoPlayer player = mVideoPlayers.get(index);

        if (player != null) {
            result = player.getCurrentPosition();
        }

        return result;
    }

    protected void seekTo(final int index, final int second) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LVideoPlayer player = mVideoPlayers.get(index);

                    if (player != null) {
                        player.seekTo(second);
                    }
                }
            });
        }
    }

    protected boolean isPlaying(int index) {
        boolean result = false;

        LVideoPlayer player = mVideoPlayers.get(index);

        if (player != null) {
            result = player.isPlaying();
        }

        return result;
    }

    protected boolean isStart(int index) {
        boolean result = false;

        LVideoPlayer player = mVideoPlayers.get(index);

        if (player != null) {
            result = player.isStart();
        }

        return result;
    }

    protected void setVisible(final int index, final boolean visible) {
        if (mActivity != null) {
            // 移动到ui线程中
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SurfaceView view = mSurfaceViews.get(index);
                    if (view != null) {
                        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    }

                    LVideoPlayer player = mVideoPlayers.get(index);

                    // Hiding also pauses the player. Showing it again does not restart it, so a
                    // start must follow.
                    if (player != null && !visible) {
                        player.pause();
                    }
                }
            });
        }
    }

    protected void release(final int index) {
        // With no activity there is nothing to post through, so the player is released here
        // directly. Surfaces were already dropped by detach, and the stored rect is left in place.
        if (mActivity == null) {
            LVideoPlayer player = mVideoPlayers.get(index);

            if (player != null) {
                player.release();
                mVideoPlayers.remove(index);
            }
        } else {
            // 移动到ui线程中
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LVideoPlayer player = mVideoPlayers.get(index);

                    if (player != null) {
                        player.release();
                        mVideoPlayers.remove(index);
                    }

                    SurfaceView view = mSurfaceViews.get(index);
                    if (view != null) {
                        mLayout.removeView(view);
                        mSurfaceViews.remove(index);
                    }

                    // Drops the stored rect, so no map keeps an entry for this id.
                    if (mSurfaceViewRects.get(index) != null) {
                        mSurfaceViewRects.remove(index);
                    }
                }
            });
        }
    }

    /**
     * 设置视频显示区域
     *
     * @param index
     * @param x
     * @param y
     * @param width
     * @param height
     */
    protected void setVideoRect(final int index, final int x, final int y, final int width, final int height) {
        // The rect is stored before posting, even with no activity, so it is reapplied when the
        // surface is next rebuilt. Example: x=10, y=20, width=320 and height=180 give Rect(10, 20,
        // 330, 200), whose width() and height() return 320 and 180.
        mSurfaceViewRects.put(index, new Rect(x, y, x + width, y + height));
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SurfaceView surfaceView = mSurfaceViews.get(index);
                    if (surfaceView != null) {
                        // 设置大小
                        surfaceView.getHolder().setFixedSize(width, height);

                        // 位置设置
                        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // Position is set as left and top margins measured from the FrameLayout's
                        // top-left corner.
                        lParams.leftMargin = x;
                        lParams.topMargin = y;
                        lParams.gravity = Gravity.LEFT | Gravity.TOP;
                        surfaceView.setLayoutParams(lParams);
                    }
                }
            });
        }
    }

    /**
     * 处理activity onPause消息
     */
    public static void onActivityPause() {
        if (mCurrentInstance != null) {
            mCurrentInstance.doPause();
        }
    }

    /**
     * Forwards to every player in the map, including players whose surface was dropped by a
     * detach.
     */
    public void doPause() {
        for (int i = 0; i < mVideoPlayers.size(); ++i) {
            mVideoPlayers.valueAt(i).onActivityPause();
        }
    }

    /**
     * 处理activity onResume消息
     */
    public static void onActivityResume() {
        if (mCurrentInstance != null) {
            mCurrentInstance.doResume();
        }
    }

    public void doResume() {
        for (int i = 0; i < mVideoPlayers.size(); ++i) {
            mVideoPlayers.valueAt(i).onActivityResume();
        }
    }

    public static void onActivityChange() {
        if (mCurrentInstance != null) {
            mCurrentInstance.doChange();
        }
    }

    /**
     * Rebuilds the surface of every player in the current layout. Each rebuild does nothing while
     * no activity is attached.
     */
    public void doChange() {
        for (int i = 0; i < mVideoPlayers.size(); ++i) {
            reloadSurface(mVideoPlayers.keyAt(i));
        }
    }

    /**
     * Players and stored rects are kept so a later attachActivity can rebuild surfaces for them.
     * Views are forgotten without being removed from the old layout.
     */
    public void detach() {
        mActivity = null;
        mLayout = null;
        mSurfaceViews.clear();
    }

    public static int callAction(final int index, final int op, final int param1,
            final int param2, final int param3, final int param4,
            final String str) {
        // Commands return 1 because their work is only posted and its outcome is not known here.
        // With no instance the result is -1.
        int result = 1;
        if (mCurrentInstance == null) {
            result = -1;
        } else {
            // op must be a valid Action ordinal, or values()[op] throws
            // ArrayIndexOutOfBoundsException. SET_DATA_SOURCE uses param1 as the type and str as
            // the url. SET_VIDEO_RECT uses param1 to param4 as x, y, width and height. SET_VISIBLE
            // treats any nonzero param1 as visible.
            Action act = Action.values()[op];

            switch (act) {
            case CREATE:
                result = mCurrentInstance.createVideoView();
                break;
            case REMOVE:
                mCurrentInstance.release(index);
                break;
            case PREPARE:
                mCurrentInstance.prepare(index);
                break;
            case START:
                mCurrentInstance.start(index);
                break;
            case PAUSE:
                mCurrentInstance.pause(index);
                break;
            case SET_DATA_SOURCE:
                mCurrentInstance.setDataSource(index, param1, str);
                break;
            case SET_VIDEO_RECT:
                mCurrentInstance.setVideoRect(index, param1, param2, param3, param4);
                break;
            case SEEK_TO:
                mCurrentInstance.seekTo(index, param1);
                break;
            case GET_BUFFER_PERCENT:
                result = mCurrentInstance.getBufferPercent(index);
                break;
            case GET_CURRENT_POSITION:
                result = mCurrentInstance.getCurrentPosition(index);
                break;
            case GET_DURATION:
                result = mCurrentInstance.getDuration(index);
                break;
            case IS_PLAYING:
                // Boolean getters are turned into 1 or 0 for native code, and CREATE returns the
                // new id.
                result = mCurrentInstance.isPlaying(index) ? 1 : 0;
                break;
            case SET_VISIBLE:
                mCurrentInstance.setVisible(index, param1 != 0);
                break;
            case IS_START:
                result = mCurrentInstance.isStart(index) ? 1 : 0;
                break;
            case GET_LAST_ERROR:
                result = mCurrentInstance.getLastError(index);
                break;
            default:
                result = -1;
                break;
            }
        }

        return result;
    }
}
