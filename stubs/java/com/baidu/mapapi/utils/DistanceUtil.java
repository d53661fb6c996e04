/*
 * Stand-in for the Baidu map SDK (not served by a public registry): a plain map that keeps what the
 * app puts on it, so the app runs in its host. Not the real SDK.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Great-circle distance in metres (haversine).
     */
    public static double getDistance(LatLng from, LatLng to) {
        // A null point throws NullPointerException here, where the Baidu SDK returns -1.
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}
