/*
 * Stand-in for the Baidu map SDK (not served by a public registry): a plain map that keeps what the
 * app puts on it, so the app runs in its host. Not the real SDK.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus;
    private OnMapStatusChangeListener statusListener;

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setIndoorEnable(boolean enable) {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    /**
     * This map has no tiles to load: it reports loaded once the caller's current work is done.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    /**
     * Jumps to the new status at once and calls only onMapStatusChangeFinish, synchronously. The
     * real map animates and reports start and change first.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        overlays.clear();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
