/*
 * Stores latitude and longitude in the "location" preferences as raw double bits inside longs,
 * because SharedPreferences has no double type. doubleToLongBits and longBitsToDouble round-trip
 * every value exactly.
 */
package com.elnorex.phonelocation.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device's last known position, kept across restarts.
 */
public class LocationProvider {
    private final SharedPreferences preferences;

    public LocationProvider(Context context) {
        preferences = context.getSharedPreferences("location", Context.MODE_PRIVATE);
    }

    public double getLatitude() {
        // The default long 0 has the bit pattern of 0.0, so an unset coordinate reads as 0.0.
        return Double.longBitsToDouble(preferences.getLong("latitude", 0));
    }

    public void setLatitude(double latitude) {
        // Each setter is its own asynchronous apply, so a reader between the two calls can see one
        // new and one old coordinate.
        preferences.edit().putLong("latitude", Double.doubleToLongBits(latitude)).apply();
    }

    public double getLongitude() {
        return Double.longBitsToDouble(preferences.getLong("longitude", 0));
    }

    public void setLongitude(double longitude) {
        preferences.edit().putLong("longitude", Double.doubleToLongBits(longitude)).apply();
    }
}
