/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the intent to IWXAPI.handleIntent
 * with this as the handler, which then calls onReq or onResp. api is built in onCreate with the
 * WECHAT_APP_ID setting from AppUtils, so onNewIntent relies on onCreate having run first.
 */
package com.elnorex.phonelocation.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnorex.phonelocation.util.AppUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this with its answer to a payment. The order's outcome itself is polled from the
 * server by PayActivity, so it only takes the answer and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppUtils.getConfigValue("WECHAT_APP_ID"));
        if (!api.handleIntent(getIntent(), this)) {
            // An intent the SDK cannot handle closes the activity at once, since no onResp will
            // come to close it.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that a later getIntent sees the newest answer.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Closes on any answer, whether success, failure or cancel, without reading resp.
        finish();
    }
}
