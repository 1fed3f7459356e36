/*
 * Static bridge between native code and the device: volume, screen brightness, launch intent
 * extras and opening an APK file. init must run first. It stores the activity, listens for volume
 * broadcasts, reads the music stream's maximum volume and the system brightness, and records the
 * intent's from and data extras. Volume change, app resume and open-URL events are posted to the
 * GL thread and passed to native code as SystemEvent ordinals. release undoes init, after which
 * the calls that check for an activity do nothing.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

public class SystemHelper {

    private static int mScreenBrightness = 0;
    private static int mVolumnMax = 0;
    private static AppActivity mActivity;
    private static BroadcastReceiver mVolumnReceive;
    private static AudioManager mAudioManager;

    /**
     * nativeOnSystemEvent receives ordinal(), so this order is shared with native code.
     */
    static enum SystemEvent {
        VOLUMN_CHANGE,
        APP_RESUME,
        OPEN_URL,
    }
    public static native void nativeOnSystemEvent(int event);
    private static String mComeFrom;
    private static String mComeData;
    public static void init(final AppActivity activity) {
        mActivity = activity;

        // 监听音量变化
        mVolumnReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                    Log.d("medai", "onReceive: volumn change.");
                    onVolumnChange();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        mActivity.registerReceiver(mVolumnReceive, filter);

        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        mVolumnMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // 获取屏幕亮度
        try {
            // If the read throws, mScreenBrightness keeps its earlier value, which is 0 at start.
            // The setting uses Android's 0 to 255 scale, the same scale setScreenBrightness
            // expects.
            mScreenBrightness = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
        }

        // A missing extra becomes an empty string, so the getters return non-null after init.
        // Before init they return null.
        if(mActivity.getIntent().hasExtra("from")) {
            mComeFrom = mActivity.getIntent().getStringExtra("from");
        }else {
            mComeFrom = "";
        }

        if(mActivity.getIntent().hasExtra("data")) {
            mComeData = mActivity.getIntent().getStringExtra("data");
        }else {
            mComeData = "";
        }
    }
    public static void triggerOpenUrl(){
        onSystemEvent(SystemEvent.OPEN_URL);
    }
    public static String getComeFrom(){
        return mComeFrom;
    }
    public static String getComeData(){
        return mComeData;
    }
    public static void release() {
        // Needs a prior init. If mActivity is null, as before init or after an earlier release,
        // this throws NullPointerException.
        mActivity.unregisterReceiver(mVolumnReceive);
        mActivity = null;
        mVolumnReceive = null;
        mAudioManager = null;
        mComeFrom = "";
        mComeData = "";
    }

    public static void onVolumnChange() {
        onSystemEvent(SystemEvent.VOLUMN_CHANGE);
    }

    public static void onActivityResume() {
        onSystemEvent(SystemEvent.APP_RESUME);
    }

    /**
     * 获取屏幕亮度
     *
     * @return
     */
    public static int getScreenBrightness() {
        return mScreenBrightness;
    }

    /**
     * 设置屏幕亮度
     *
     * @param brightness
     */
    public static void setScreenBrightness(final int brightness) {
        if (mActivity != null) {
            // 保存亮度
            mScreenBrightness = brightness;
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Window window = mActivity.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    // Converts 0..255 to the window's 0.0..1.0 fraction; for example, 128 gives
                    // about 0.502. This changes only this window's brightness, not the system
                    // setting.
                    layoutParams.screenBrightness = brightness / 255.0F;
                    window.setAttributes(layoutParams);
                    mScreenBrightness = brightness;
                }
            });
        }
    }

    /**
     * 获取系统音量(0~100)
     *
     * @return 音量
     */
    public static int getVolumn() {
        if (mActivity == null) {
            return 0;
        } else if (mVolumnMax > 0) {
            int curVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Scales stream steps to a percent with integer division. With max 15 and current 7,
            // 7*100/15 = 46.
            return curVolum * 100 / mVolumnMax;
        }

        // Reached only when an activity exists but the stream's maximum is 0.
        return 1;
    }

    /**
     * 设置系统音量
     *
     * @param volumn 音量(0~100)
     */
    public static void setVolumn(int volumn) {
        Log.d("SystemHelper", "setVolumn" + volumn + ":" + mVolumnMax);
        if (mActivity != null) {
            // Converts a percent back to stream steps, rounding down. 50*15/100 = 7, which
            // getVolumn then reads back as 46. No flags are passed.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumn * mVolumnMax / 100, 0);
        }
    }

    public static void onSystemEvent(final SystemEvent event) {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnSystemEvent(event.ordinal());
                }
            });
        }
    }

    /**
     * 打开apk包
     *
     * @param filepath
     */
    public static void openPackage(final String filepath) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Checked again because release may clear mActivity between posting and
                    // running.
                    if (mActivity != null) {
                        Log.d("cocos2dx", "open package-archive" + filepath);
                        File file = new File(filepath);
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        // Asks the system to view the file as an APK package.
                        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
                        intent.setDataAndType(Uri.fromFile(file),
                                "application/vnd.android.package-archive");
                        mActivity.startActivity(intent);
                    }
                }
            });
        }
    }

}
