/*
 * Stand-in for the Baidu map SDK (not served by a public registry): a plain map that keeps what the
 * app puts on it, so the app runs in its host. Not the real SDK.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Converts GCJ-02 (COMMON) coordinates into the map's BD-09 ones.
 */
public class CoordinateConverter {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private LatLng source;

    /**
     * Only COMMON is offered; the Baidu SDK's CoordType also has GPS, for WGS-84 input.
     */
    public enum CoordType {
        COMMON
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        source = latLng;
        return this;
    }

    public LatLng convert() {
        double x = source.longitude;
        double y = source.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
