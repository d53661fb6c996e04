/*
 * Shows a toast on the given context; the two-argument form uses LENGTH_SHORT, and Toast.makeText
 * needs a thread with a Looper.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
