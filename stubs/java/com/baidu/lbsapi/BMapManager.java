/*
 * Stand-in for the Baidu panorama SDK (not served by a public registry; a renderer): the view
 * names the position it was asked for instead of drawing the street. Not the real SDK.
 */
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        return true;
    }
}
