/*
 * Stand-in for the maker's ad library (not served by a public registry): the settings the app
 * fills in at start. Not the real library.
 */
package com.elnorex.ad.settings;

import com.elnorex.ad.config.AdConfig;

public class AdSettings {
    public static String appVersion;
    public static String umengAppKey;
    public static String umengChannel;
    public static AdConfig config;
}
