/*
 * Stand-in for the Baidu panorama SDK (not served by a public registry; a renderer): the view
 * names the position it was asked for instead of drawing the street. Not the real SDK.
 */
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onDescriptionLoadEnd(String json);

    void onCustomMarkerClick(String key);

    void onMessage(String message, int type);

    void onMoveStart();

    void onMoveEnd();
}
