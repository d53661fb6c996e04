/*
 * Static helpers over MyApplication.instance, so that instance must be set before any call.
 * Package lookups turn NameNotFoundException into null or "". getConfigValue loads the asset file
 * into a cached Properties on its first call, under the class lock.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elnorex.phonelocation.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * App name, version, manifest meta-data and the app settings shipped in assets/config.properties.
 * A JVM system property of the same name overrides a setting.
 */
public class AppUtils {
    /**
     * Set on the first getConfigValue call even if reading the asset fails, so a failed read is
     * never retried. Every setting then reads as "" unless a system property supplies it.
     */
    private static Properties config;

    public static String getAppName() {
        Context context = MyApplication.instance;
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static PackageInfo getPackageInfo() {
        try {
            return MyApplication.instance.getPackageManager().getPackageInfo(MyApplication.instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // A failed lookup gives "" rather than null.
        return info == null ? "" : info.versionName;
    }

    public static String getMetaData(String key) {
        try {
            ApplicationInfo info = MyApplication.instance.getPackageManager()
                    .getApplicationInfo(MyApplication.instance.getPackageName(), PackageManager.GET_META_DATA);
            // null when the manifest has no meta-data or no string under key; Bundle.getString
            // also gives null for a value of another type.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static synchronized String getConfigValue(String key) {
        if (config == null) {
            config = new Properties();
            // Read as UTF-8 through a Reader, because Properties.load(InputStream) reads
            // ISO-8859-1 and would garble non-Latin values.
            try (InputStream in = MyApplication.instance.getAssets().open("config.properties")) {
                config.load(new java.io.InputStreamReader(in, "UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Lookup order: system property, then the file's value, then "" when neither has the key.
        return System.getProperty(key, config.getProperty(key, ""));
    }
}
