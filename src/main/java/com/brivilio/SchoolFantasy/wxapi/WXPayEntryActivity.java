/*
 * Handles WeChat payment callbacks. onCreate and onNewIntent pass each intent to handleIntent.
 * onResp forwards errCode and type in a Bundle to WeixinHelper.weixinPayCallback and then finishes
 * the activity.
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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	public static final String TAG = "cocos-WXEntryActivity";
	
    private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "create WXPayEntryActivity callback activity");
        
        api = WXAPIFactory.createWXAPI(this,  "WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	/**
	 * Requests are ignored, and unlike onResp this does not finish the activity.
	 */
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "on resp: wxpay");
    	//告知Helper处理回调结果
    	Bundle bundle = new Bundle();
    	bundle.putInt("errCode", resp.errCode);
    	bundle.putInt("type", resp.getType());
    	bundle.putString("extra", "");
    	// The payment result goes to the pay-specific helper callback rather than weixinCallback.
    	WeixinHelper.weixinPayCallback(bundle);
    	
    	this.finish();
	}

}
