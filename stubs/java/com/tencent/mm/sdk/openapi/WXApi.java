// Stand-in for the WeChat SDK (WeChat itself cannot be had here): only the members the project calls.
// Requests go to WeChat's package as an intent; WeChat replies by starting the app's entry
// activity with the extras that handleIntent reads.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

class WXApi implements IWXAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String ACTION_REQUEST = "com.tencent.mm.sdk.REQUEST";
    static final String EXTRA_APP_ID = "wx_app_id";
    static final String EXTRA_TRANSACTION = "wx_transaction";
    static final String EXTRA_REQ_TYPE = "wx_req_type";
    static final String EXTRA_RESP_TYPE = "wx_resp_type";
    static final String EXTRA_RESP_ERRCODE = "wx_resp_errcode";

    private final Context mContext;
    private String mAppId;

    WXApi(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean registerApp(String appId) {
        mAppId = appId;
        return true;
    }

    /**
     * The WeChat SDK rejects a request whose checkArgs fails, but this stub sends any request once
     * WeChat is installed.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled()) {
            return false;
        }
        Intent intent = new Intent(ACTION_REQUEST);
        intent.setPackage(WECHAT_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_APP_ID, mAppId);
        intent.putExtra(EXTRA_REQ_TYPE, req.getType());
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        mContext.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent.hasExtra(EXTRA_RESP_TYPE)) {
            final int type = intent.getIntExtra(EXTRA_RESP_TYPE, 0);
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, 0);
            handler.onResp(resp);
            return true;
        }
        if (intent.hasExtra(EXTRA_REQ_TYPE)) {
            final int type = intent.getIntExtra(EXTRA_REQ_TYPE, 0);
            BaseReq req = new BaseReq() {
                @Override
                public int getType() {
                    return type;
                }
            };
            req.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onReq(req);
            return true;
        }
        return false;
    }
}
