/*
 * Launcher activity that ties the game's Java helpers to its life cycle. onCreate stores the
 * instance in a static field, which helpers read through getCurrentActivity. It then initializes
 * SystemHelper, LVideoHelper (with the engine's frame layout) and the analytics helper, and each
 * later callback forwards to them. The DangBei pay screen's result returns through
 * onActivityResult as a ThirdPayHelper callback.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brivilio.SchoolFantasy.ThirdPayHelper;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxUMengHelper;

/**
 * The launcher activity. It starts the helpers that the game's native code calls and hands them
 * the activity's life cycle.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Request code of the DangBei pay activity, started by ThirdPayHelper.realPay.
     */
    public static final int DANGBEI_PAY = 101;
    /**
     * Non-null only from an instance's onCreate until that same instance's onDestroy; a later
     * instance overwrites it.
     */
    private static AppActivity mCurrentActivity = null;

    public static AppActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the helpers are set up, so any helper that calls getCurrentActivity
        // already finds this instance.
        mCurrentActivity = this;
        SystemHelper.init(this);
        LVideoHelper.attachActivity(this, mFrameLayout);
        new Cocos2dxUMengHelper(this);
        // The game reports its own pages through Cocos2dxUMengHelper.onPageStart/onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemHelper.onActivityResume();
        LVideoHelper.onActivityResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LVideoHelper.onActivityPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new launch intent from here on, and triggerOpenUrl
        // runs only after that.
        setIntent(intent);
        SystemHelper.triggerOpenUrl();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LVideoHelper.onActivityChange();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DANGBEI_PAY) {
            // RESULT_OK becomes status 0, and any other code, a cancel included, becomes 1.
            ThirdPayHelper.triggerCallback(resultCode == Activity.RESULT_OK ? 0 : 1, 0, "");
        }
    }

    @Override
    protected void onDestroy() {
        // A relaunch may create the next instance before this one is destroyed: the helpers are
        // then the next instance's.
        if (mCurrentActivity == this) {
            LVideoHelper.detachActivity();
            SystemHelper.release();
            mCurrentActivity = null;
        }
        super.onDestroy();
    }
}
