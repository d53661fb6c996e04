/*
 * Stand-in for the Alipay SDK (billing; not served by a public registry): every payment answers
 * unpaid ("6001", cancelled) unless a test itself sets nextResultStatus. Not the real SDK.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /**
     * Only a test sets this; the app never does.
     */
    public static String nextResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * orderInfo is ignored; the real SDK runs a payment for it.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", nextResultStatus);
        return result;
    }
}
