/*
 * A singleton that turns the server's pay info into a payment through the WeChat or Alipay SDK.
 * PayHelper sets the activity on the caller's thread, and pay then runs on a worker and reads it
 * once. Every payment shares the activity field, so the screen set last is the one used.
 */
package com.elnorex.phonelocation.net;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;
import com.elnorex.phonelocation.util.AppUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Starts a payment with the provider's SDK for the screen that pays.
 */
public class PayDao {
    private static final PayDao INSTANCE = new PayDao();
    private Activity activity;

    public static PayDao getInstance() {
        return INSTANCE;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on a worker thread.
     *
     * @param payInfo the provider's order string from the server
     * @return null when the provider took the payment, else why not
     */
    public String pay(PayTypeEnum payType, String payInfo) {
        // Read once into a local, so a setActivity from another thread cannot change it between
        // the null check and its use.
        Activity current = activity;
        if (current == null) {
            return "支付已取消";
        }
        if (payType == PayTypeEnum.WXPAY_APP) {
            IWXAPI api = WXAPIFactory.createWXAPI(current, AppUtils.getConfigValue("WECHAT_APP_ID"));
            PayReq req = new PayReq();
            req.appId = AppUtils.getConfigValue("WECHAT_APP_ID");
            req.prepayId = payInfo;
            // The answer comes later to WXPayEntryActivity; sendReq fails without the WeChat app.
            return api.sendReq(req) ? null : "请先安装微信";
        }
        // payV2 blocks until Alipay's screen closes, which is why pay runs off the main thread;
        // true asks the SDK to show its loading indicator.
        Map<String, String> result = new PayTask(current).payV2(payInfo, true);
        // Only resultStatus "9000" counts as taken; any other status, or none, gives the
        // incomplete-payment message.
        return "9000".equals(result.get("resultStatus")) ? null : "支付未完成";
    }
}
