/*
 * Stand-in for the Umeng SDK (analytics; not served by a public registry): takes the calls and
 * sends nothing. Not the real SDK.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    /**
     * Ignored here; Umeng uses it to choose how page views are collected.
     */
    public static void setPageCollectionMode(PageMode mode) {
    }
}
