/*
 * Stand-in for the Baidu location SDK (not served by a public registry): the fix comes from
 * Android's LocationManager and the province, city and address from android.location.Geocoder.
 * Not the real SDK.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
