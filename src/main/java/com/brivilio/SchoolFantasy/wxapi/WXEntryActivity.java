/*
 * Receives callbacks from the WeChat app. onCreate and onNewIntent hand the launching intent to
 * the SDK's handleIntent, which calls back onReq or onResp on this activity. onResp packs the
 * error code and response type into a Bundle for WeixinHelper.weixinCallback. Both handlers then
 * call finish, so the activity closes after each callback.
 */
package com.brivilio.SchoolFantasy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.cpp.WeixinHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    
    private IWXAPI api;
    public static final String TAG = "cocos-WXEntryActivity";
    
    //这个是登录授权相关
    public static final int RESP_AUTH = 1;
    //这个是发消息相关的回调
    public static final int RESP_MESSAGE = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "create wx callback activity");
        
        api = WXAPIFactory.createWXAPI(this,  "WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent calls in step with the intent just
        // handled rather than the one that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    	Log.d(TAG, "onReq");
    	// Both listed request types are only logged, and every other type is ignored; in all cases
    	// the activity finishes below.
    	switch (req.getType()) {
        case 3: // get message from wx
        	Log.d(TAG, "onReq: get message from wx.");
            break;
        case 4: // show message from wx
        	Log.d(TAG, "onReq: show message from wx.");
            break;
        default:
            break;
        }
        this.finish();
    }

    @Override
    public void onResp(BaseResp resp) {
    	Log.d(TAG, "on resp: wx");
    	//告知Helper处理回调结果
    	Bundle bundle = new Bundle();
    	bundle.putInt("errCode", resp.errCode);
    	bundle.putInt("type", resp.getType());
    	// No extra data is sent, so the helper always gets an empty string under this key.
    	bundle.putString("extra", "");
    	WeixinHelper.weixinCallback(bundle);
    	
    	this.finish();
    }
}
