/*
 * Stand-in for the Baidu panorama SDK (not served by a public registry; a renderer): the view
 * names the position it was asked for instead of drawing the street. Not the real SDK.
 */
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int error);
}
