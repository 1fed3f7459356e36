/*
 * Wraps the UMeng analytics, feedback and update libraries for native game code through static
 * methods. The constructor must run first, because it fills the static fields the static methods
 * read, including the activity they pass to the libraries, and it starts a feedback sync.
 * checkUpdate reports an update check back to native code on the GL thread, while doUpdate repeats
 * the check and starts a download. Both set the one library-wide update listener, so whichever ran
 * last handles the next result.
 */
package org.cocos2dx.lib;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.FeedbackActivity;

public class Cocos2dxUMengHelper {
	private static Cocos2dxActivity mActivity = null;
	static int lastIndex = -1;
	public static String UUID = null;
	public static String PackageName;
	public static String Version;
	public static String mUserAgent;
	private static Conversation mConversation;
	
	public Cocos2dxUMengHelper(final Cocos2dxActivity activity) {
		mActivity = activity;
		// mActivity must be set before this line and before sync(), since both use it.
		mConversation = new FeedbackAgent(mActivity).getDefaultConversation();	
		PackageName = mActivity.getPackageName();
		try{	
			Version = mActivity.getPackageManager().getPackageInfo(
			        PackageName, 0).versionName;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		// Builds, for example, "game/1.2 Webkit/1.0(Android 9; Brand/Model)" from package
		// "a.b.game" and version 1.2, keeping only the last package segment. If the version lookup
		// failed, Version can be null and is printed as "null".
		mUserAgent = String.format("%s/%s Webkit/1.0(%s %s; %s/%s)",
				PackageName.substring(PackageName.lastIndexOf('.') + 1),
				Version,
			    "Android",	
			    Build.VERSION.RELEASE,
			    Build.BRAND,
			    Build.MODEL);

		sync();
	}

	/**
	 * The event carries exactly one attribute, key mapped to value.
	 */
	public static void setOnEvent(final String id, final String key, final String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(mActivity, id, map);
	}

	public static void onPageStart(final String tag) {
		MobclickAgent.onPageStart(tag);
	}

	public static void onPageEnd(final String tag) {
		MobclickAgent.onPageEnd(tag);
	}

	/**
	 * Syncs the default feedback conversation on the UI thread; the listener ignores both reply
	 * lists.
	 */
	private static void sync() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mConversation.sync(new SyncListener() {
					@Override
					public void onReceiveDevReply(List<Reply> replies) {
					}

					@Override
					public void onSendUserReply(List<Reply> replies) {
					}
				});
			}
		});
	}

	public static String getStateUserAgent() {
		return mUserAgent;
	}
	
	public static void checkUpdate() {
		// Auto popup is off, so the result reaches native code instead of a library dialog. Only
		// status 0 is forwarded, on the GL thread, and only while an activity is current; other
		// statuses give native code no callback.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					final UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: {
					AppActivity app = AppActivity.getCurrentActivity();
					if(app != null) {
						app.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								checkUpdateCallback(updateInfo.hasUpdate, updateInfo.updateLog, updateInfo.version);
							}
						});
					}
				}
				break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.update(mActivity);
	}
	
	public static void doUpdate() {
		// Replaces the listener that checkUpdate set. The download starts only for status 0, when
		// there is an update to fetch.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				if (updateStatus == 0) {
					UmengUpdateAgent.startDownload(mActivity, updateInfo);// 下载新的安装包
				}
			}
		});
		UmengUpdateAgent.update(mActivity);
	}
	
	public static void showFeedback() {
		Intent intent = new Intent(mActivity, FeedbackActivity.class);
		mActivity.startActivity(intent);
		// Zero for both animations turns off the activity transition.
		mActivity.overridePendingTransition(0, 0);
	}
	
	/**
	 * Implemented in native code; it receives hasUpdate, updateLog and version from the update
	 * response in checkUpdate.
	 */
	public static native void checkUpdateCallback(final boolean hasUpdate, final String updateLog, final String version);
}
