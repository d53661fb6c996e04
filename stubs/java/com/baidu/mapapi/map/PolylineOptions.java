/*
 * Stand-in for the Baidu map SDK (not served by a public registry): a plain map that keeps what the
 * app puts on it, so the app runs in its host. Not the real SDK.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private int width;
    private int color;
    private List<LatLng> points;

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * Accepts null or fewer than two points, which the Baidu SDK refuses with an
     * IllegalArgumentException.
     */
    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    @Override
    Overlay create() {
        return new Polyline(points, width, color);
    }
}
