/*
 * Stand-in for the maker's ad library (not served by a public registry): the configuration the app
 * hands to it. Not the real library.
 */
package com.elnorex.ad.config;

public class AdConfig {
    public static AdConfig current = new AdConfig();
}
