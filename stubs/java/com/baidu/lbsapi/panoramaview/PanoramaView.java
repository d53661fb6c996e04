/*
 * Stand-in for the Baidu panorama SDK (not served by a public registry; a renderer): the view
 * names the position it was asked for instead of drawing the street. Not the real SDK.
 */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class PanoramaView extends TextView {
    private PanoramaViewListener listener;

    public enum ImageDefinition {
        ImageDefinitionMiddle
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaImageLevel(ImageDefinition definition) {
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks fire synchronously within this call, and the error callback never fires. The
     * real view loads imagery over the network.
     */
    public void setPanorama(double longitude, double latitude) {
        if (listener != null) {
            listener.onLoadPanoramaBegin();
        }
        setText(String.format(Locale.US, "街景 %.6f, %.6f", latitude, longitude));
        if (listener != null) {
            listener.onLoadPanoramaEnd(String.format(Locale.US, "{\"x\":%f,\"y\":%f}", longitude, latitude));
        }
    }

    public void destroy() {
        listener = null;
    }
}
