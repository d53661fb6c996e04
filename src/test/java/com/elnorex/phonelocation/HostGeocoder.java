/*
 * Replaces Geocoder under Robolectric. isPresent always reports true, and getFromLocation returns
 * whatever answer last set, whatever the coordinates or maxResults. The answer is static, so it
 * lasts across screens until it is changed, and it starts as an empty list.
 */
package com.elnorex.phonelocation;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The host's geocoder backend (a device's location service): answers every position with the
 * address a test gives.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    private static List<Address> answer = Collections.emptyList();

    /**
     * Builds a single Address in the China locale with a province, a city and its first address
     * line.
     */
    public static void answer(String province, String city, String line) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setAddressLine(0, line);
        answer = Collections.singletonList(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return answer;
    }
}
