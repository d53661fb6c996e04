/*
 * Stand-in for the Baidu map SDK (not served by a public registry): a plain map that keeps what the
 * app puts on it, so the app runs in its host. Not the real SDK.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }

    /**
     * Ignored here; the SDK switches the map's coordinates to this type.
     */
    public static void setCoordType(CoordType type) {
    }
}
