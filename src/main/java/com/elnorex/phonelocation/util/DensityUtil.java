/*
 * Converts dp to pixels with the display density and adds 0.5 to round; for example 10 dp at
 * density 2.75 gives 27.5 + 0.5, which casts to 28 px.
 */
package com.elnorex.phonelocation.util;

import com.elnorex.phonelocation.MyApplication;

public class DensityUtil {

    public static int dpToPx(int dp) {
        return (int) (dp * MyApplication.instance.getResources().getDisplayMetrics().density + 0.5f);
    }
}
