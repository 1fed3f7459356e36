/*
 * Bridges native game code to the WeChat SDK for sharing and payment. share and wxpay move to the
 * Android UI thread, build SDK requests and send them. weixinCallback and weixinPayCallback take
 * result Bundles and move to the GL thread to hand errCode, type and extra to native methods.
 * Failures found before the SDK is reached go through triggerShareError into the same share-result
 * path. Each request builds its own IWXAPI instance, and no SDK state is kept between calls.
 */
package org.cocos2dx.cpp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brivilio.SchoolFantasy.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.json.JSONObject;

public class WeixinHelper {
	private static final String TAG = "cocos2d-WeixinHelper";

	/**
	 * Scene values go straight into SendMessageToWX.Req.scene; the caller's int is passed through
	 * unchecked.
	 */
	public static final int WXSceneSession = 0; // 聊天界面
	public static final int WXSceneTimeline = 1; // 朋友圈
	public static final int WXSceneFavorite = 2; // 收藏
	
	/**
	 * Share kinds that share() uses to choose between shareWebpage and shareLocalImage; any other
	 * value is dropped without a callback.
	 */
	public static final int WXShareWebpage = 0;
	public static final int WXShareImage = 1;
	
	/**
	 * Reports failures detected here, before WeChat is reached, through the same path as SDK
	 * results, tagged with the type of a share's reply, WXEntryActivity.RESP_MESSAGE (2).
	 */
	public static void triggerShareError(final int errcode, final String extra)
	{
		Bundle msg = new Bundle();
		msg.putInt("type", WXEntryActivity.RESP_MESSAGE);
		msg.putInt("errCode", errcode);
		msg.putString("extra", extra);

		weixinCallback(msg);
	}
	
	/**
	 * Reads the three keys with Bundle defaults, so a missing errCode or type reads as 0 and a
	 * missing extra as null. The native call is queued on the GL thread and runs after this method
	 * returns. The returned text only says whether it was queued; "app is null" means the result
	 * is dropped.
	 */
	public static String weixinCallback(final Bundle msg) {
		final int errCode = msg.getInt("errCode");
		final int type = msg.getInt("type");
		final String extra = msg.getString("extra");
		Log.d(TAG, "weixinCallback, errcode:" + errCode + ", type:" + type + ", extra:" + extra);
		
		String res = "";
		
		AppActivity app = AppActivity.getCurrentActivity();
		if(app != null) {
			res += "app is not null";
			app.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeExecuteCallback(errCode, type, extra);
				}
			});
			
		} else {
			res += "app is null";
			Log.d(TAG, "weixinCallback: AppActivity is null");
		}
		
		return res;
	}

	/**
	 * Implemented in native code; share results and pay results arrive at separate entry points.
	 */
	public static native void nativeExecuteCallback(int errCode, int type, String extra);
	public static native void nativeExecutePayCallback(int errCode, int type, String extra);

	/**
	 * Checks in order that WeChat is installed (else ERR_COMM), that the image decodes (else
	 * ERR_CONTENT_ERROR, -101) and that sendReq accepts the request (else ERR_SEND_API_FAILED,
	 * -100). Each failure reports through triggerShareError. A true from sendReq only means the
	 * request was handed off; the user's outcome comes later through weixinCallback.
	 */
	public static void shareLocalImage(int scene, String path) {
		AppActivity curActivity = AppActivity.getCurrentActivity();
		if(curActivity != null)
		{
			IWXAPI api = WXAPIFactory.createWXAPI(curActivity, "YOUR_WX_APP_ID");
			boolean isAppInstalled = api.isWXAppInstalled();

			if(!isAppInstalled)
			{
				triggerShareError(ErrCode.ERR_COMM, "微信尚未安装");
			}
			else
			{
				Bitmap bmp = null;
				// A missing or unreadable file throws and is logged, and a file that is not an
				// image makes decodeStream return null; both leave bmp null and reach the
				// content-error branch.
				try (FileInputStream fis = new FileInputStream(path)) {
					bmp = BitmapFactory.decodeStream(fis);
				}catch(Exception e) {
					Log.e(TAG, "shareLocalImage: " + e.getMessage());
				}

				if(bmp == null)
				{
					Log.d(TAG, "shareLocalImage: bmp is null.");
					triggerShareError(ErrCode.ERR_CONTENT_ERROR, "");
				}
				else
				{
					Log.d(TAG, "shareLocalImage: " + path);
					// The full-size bitmap is sent as is; unlike shareWebpage, no thumbnail is
					// built and the bitmap is not recycled.
					WXImageObject imgObj = new WXImageObject(bmp);
	
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
	
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = scene;
	
					boolean res = api.sendReq(req);
					if(!res)
						triggerShareError(ErrCode.ERR_SEND_API_FAILED, "");
				}
			}
		}
	}

	/**
	 * Unlike shareLocalImage, a missing WeChat app only shows a toast and sends no result to
	 * native code. A thumbnail that fails to load is logged and skipped, so the page is still
	 * shared without it.
	 */
	public static void shareWebpage(int scene, String url, String title,
			String description, String img) {
		AppActivity curActivity = AppActivity.getCurrentActivity();
		if(curActivity != null)
		{
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			IWXAPI api = WXAPIFactory.createWXAPI(curActivity,
					"YOUR_WX_APP_ID");
			boolean isAppInstalled = api.isWXAppInstalled();
			if (!isAppInstalled) // 判断微信是否安装
			{
				Toast.makeText(curActivity, "微信尚未安装", Toast.LENGTH_LONG).show();
			} else {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url; // 设置url
	
				WXMediaMessage msg = new WXMediaMessage(); // 初始化一个WXMediaMessage对象
				msg.mediaObject = webpage;
				msg.title = title;
				msg.description = description;
				// An empty path means no thumbnail. A null path passes this test, but
				// FileInputStream then throws NullPointerException, which the catch below logs, so
				// it also ends with no thumbnail.
				if(!"".equals(img)) {
					Bitmap bmp = null;
					try (FileInputStream fis = new FileInputStream(img)) {
						bmp = BitmapFactory.decodeStream(fis);
					}catch(Exception e) {
						Log.e(TAG, "shareWebpage: " + e.getMessage());
					}
					if(bmp != null) {
						// Passing true recycles bmp after it is encoded, so it must not be used
						// again here.
						msg.thumbData = bmpToByteArray(bmp, true);
					}else
					{
						Log.d(TAG, "shareWebpage: bmp is null.");
					}
				}
	
				Log.d(TAG, "shareWebpage: url:" + url + ",title:" + title + ",desc"
						+ description + ",image:" + img);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = scene;
	
				boolean res = api.sendReq(req);
				Log.d(TAG, "res:" + res);
				if(!res)
				{
					triggerShareError(ErrCode.ERR_SEND_API_FAILED, "");
				}
			}
		}
	}

	/**
	 * Moves to the UI thread, where the SDK calls and toasts in shareWebpage and shareLocalImage
	 * run. With no current activity, the share is dropped and no callback is made.
	 */
	public static void share(final int scene, final int type, final String url,
			final String title, final String description,
			final String imagePath) {

		final AppActivity activity = AppActivity.getCurrentActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (type == WXShareWebpage)
						shareWebpage(scene, url, title, description, imagePath);
					else if (type == WXShareImage)
						shareLocalImage(scene, imagePath);
				}
			});
		}
	}

	/**
	 * Tags a request with the type plus the current time in ms. For example, "img" at 12345 gives
	 * "img12345"; two requests of one type in the same millisecond get the same tag.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * Encodes as PNG, which is lossless, so the quality argument 100 does not change the output.
	 * The bytes are copied out before closing; closing a ByteArrayOutputStream has no effect, and
	 * the catch only covers its declared exception.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	
	// 支付相关
	
	public static void wxpay(final String data) {

		final AppActivity activity = AppActivity.getCurrentActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					realPay(data);
				}
			});
		}
	}
	
	/**
	 * Registers the app id with WeChat before sending, then expects content to be a JSON object
	 * holding the seven keys below as strings. Bad JSON or any missing key throws JSONException,
	 * which is logged; then no request is sent and no callback is made. The sendReq result is not
	 * checked; the pay outcome arrives later through weixinPayCallback.
	 */
	public static void realPay(String content) {
		AppActivity app = AppActivity.getCurrentActivity();
		if(app != null) {
			IWXAPI api = WXAPIFactory.createWXAPI(app, "YOUR_WX_APP_ID");
			boolean isAppInstalled = api.isWXAppInstalled();
	
			if (!isAppInstalled) // 判断微信是否安装
			{
				Toast.makeText(app, "微信尚未安装", Toast.LENGTH_LONG).show();
			} else {
				api.registerApp("YOUR_WX_APP_ID"); // 将该app注册到微信
	
				Log.d(TAG, "pay: content:" + content);
				try {
					JSONObject json = new JSONObject(content);
							
					if (null != json) {
						PayReq req = new PayReq();
	
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("sign");
						api.sendReq(req);
					} else {
						Log.d(TAG, "pay json is null.");
					}
				} catch (Exception e) {
					Log.d(TAG, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Same steps as weixinCallback, but it ends in nativeExecutePayCallback, so native code
	 * receives pay results apart from share results.
	 */
	public static String weixinPayCallback(final Bundle msg) {
		final int errCode = msg.getInt("errCode");
		final int type = msg.getInt("type");
		final String extra = msg.getString("extra");
		Log.d(TAG, "weixinPayCallback, errcode:" + errCode + ", type:" + type + ", extra:" + extra);
		
		String res = "";
		
		AppActivity app = AppActivity.getCurrentActivity();
		if(app != null) {
			res += "app is not null";
			app.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeExecutePayCallback(errCode, type, extra);
				}
			});
			
		} else {
			res += "app is null";
			Log.d(TAG, "weixinCallback: AppActivity is null");
		}
		
		return res;
	}
	
	// 错误码定义
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
		
		/**
		 * The codes -100 and -101 are raised in this file only through triggerShareError, for
		 * requests that fail before or at sendReq, and they lie outside the 0 to -5 range above.
		 */
		int ERR_SEND_API_FAILED = -100;
		int ERR_CONTENT_ERROR = -101;
	}
}
