/*
 * Sets up process-wide state. attachBaseContext stops the finalizer watchdog on OPPO devices, and
 * onCreate stores the singleton and initializes SharePreferenceUtils and CacheUtils. Third-party
 * SDKs are started separately through initSdks: JPush, Fresco, the Umeng pre-init, Baidu Map and
 * the ad settings. initSdks reads SharePreferenceUtils, which onCreate prepares. A static list of
 * activities lets finishAllActivities close every registered screen.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.gta.utils.thirdParty.jPush.JPushHelper;
import com.umeng.commonsdk.UMConfigure;
import com.elnorex.ad.config.AdConfig;
import com.elnorex.ad.settings.AdSettings;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.FileUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends MultiDexApplication {
    public static MyApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, the earliest point where the application object can act.
        disableFinalizerWatchdog();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        SharePreferenceUtils.initSharePreference(this);
        CacheUtils.init(this);
    }

    /**
     * Plain static ArrayList: duplicates are allowed, remove drops only the first equal entry, and
     * access is not synchronized.
     */
    private static List<Activity> activityStack = new ArrayList<>();

    public static void initSdks(Context context) {
        //极光推送初始化
        JPushHelper.getInstance().setBackgroundMode(true);
        JPushHelper.getInstance().init(context, MainActivity.class);

        Fresco.initialize(context);

        // The preference defaults to false, so the Umeng pre-init runs unless IS_FIRST_FREE has
        // been stored as true.
        if (!(Boolean) SharePreferenceUtils.get("IS_FIRST_FREE", false)) {
            UMConfigure.preInit(context, AppUtils.getMetaData("UMENG_APPKEY"), AppUtils.getMetaData("UMENG_CHANNEL"));
        }


        //百度地图
        initBaiduMap(context);

        //广告配置
        initAdConfig(context);

    }

    /**
     * 广告配置
     */
    private static void initAdConfig(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            AdSettings.appVersion = AppUtils.getVersionName();
            // Values come from the manifest meta-data. If the package lookup fails, only the trace
            // is printed, and AdSettings.config is still set below.
            AdSettings.umengAppKey = appInfo.metaData.getString("UMENG_APPKEY");
            AdSettings.umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AdSettings.config = AdConfig.current;
    }


    /**
     * 在 OPPO 设备上停止 FinalizerWatchdogDaemon
     */
    public void disableFinalizerWatchdog() {
        // toUpperCase makes the match case-insensitive, so a manufacturer string of oppo or Oppo
        // also matches.
        if ("OPPO".equals(Build.MANUFACTURER.toUpperCase())) {
            try {
                Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");

                // stop is declared on the daemon's superclass and is invoked on the object held in
                // the static INSTANCE field. Any Throwable, such as a missing class or field on
                // this Android version, is printed and ignored.
                Method method = clazz.getSuperclass().getDeclaredMethod("stop");
                method.setAccessible(true);

                Field field = clazz.getDeclaredField("INSTANCE");
                field.setAccessible(true);

                method.invoke(field.get(null));
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    private static void initBaiduMap(Context context) {
        // If the first initialize throws, the trace is printed and initialize is called once more
        // outside any try, so a second failure reaches the caller.
        try {
            SDKInitializer.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
            SDKInitializer.initialize(context);
        }

        // Coordinates exchanged with the map SDK are in the GCJ02 system.
        SDKInitializer.setCoordType(CoordType.GCJ02);

        File dir = new File(context.getExternalFilesDir(""), "Theme");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File data = new File(dir, "night_baidu.data");
        // The style file is copied from assets only when it is not already there; later starts
        // reuse the copy in the Theme folder under the external files directory.
        if (!data.exists()) {
            FileUtils.writeStream(data, FileUtils.openAsset(context, "night_baidu.data"));
        }
        // Checked again because the copy may not have produced the file; the custom night style is
        // turned on only when it exists.
        if (data.exists()) {
            MapView.setCustomMapStylePath(data.getPath());
            MapView.setMapCustomEnable(true);
        }
    }

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public static void finishAllActivities() {
        // Walks from the newest entry back to the oldest. finish only asks each activity to close,
        // and no entry is removed from the list here.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            activityStack.get(i).finish();
        }
    }
}
