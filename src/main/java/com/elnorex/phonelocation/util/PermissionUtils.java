/*
 * True only when there is at least one result and every one is PERMISSION_GRANTED. An empty array,
 * as a cancelled request gives, counts as not granted.
 */
package com.elnorex.phonelocation.util;

import android.content.pm.PackageManager;

public class PermissionUtils {

    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
