/*
 * Stand-in for the Umeng SDK (analytics; not served by a public registry): takes the calls and
 * sends nothing. Not the real SDK.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    /**
     * Does nothing; Umeng's init starts the SDK and its reporting.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
