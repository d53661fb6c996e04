/*
 * Keeps the user name, password and last login data in the private "cache" SharedPreferences file;
 * init must run before any other method, or preferences is null. Login data is stored as JSON
 * through HttpUtils.GSON and parsed again on every read, so canUse and each request's token see
 * the latest login. Writes use apply(), which updates memory at once and the disk later.
 */
package com.elnorex.phonelocation.net.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;

/**
 * The saved credentials and login data; they survive a restart for auto-login.
 */
public class CacheUtils {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static UserPassword getUserPassword() {
        // Before anything is saved, both values are empty strings, never null.
        return new UserPassword(preferences.getString("user_name", ""), preferences.getString("password", ""));
    }

    public static void setUserNamePassword(String userName, String password) {
        preferences.edit().putString("user_name", userName).putString("password", password).apply();
    }

    /**
     * @return the last login's data, or an empty LoginVO before any login
     */
    public static LoginVO getLoginData() {
        // Before any login, "{}" gives a LoginVO with default fields; the null check covers a
        // stored JSON null, which setLoginData(null) writes as "null".
        LoginVO loginVO = HttpUtils.GSON.fromJson(preferences.getString("login_data", "{}"), LoginVO.class);
        return loginVO == null ? new LoginVO() : loginVO;
    }

    public static void setLoginData(LoginVO loginVO) {
        preferences.edit().putString("login_data", HttpUtils.GSON.toJson(loginVO)).apply();
    }

    /**
     * True while the user holds the feature and it has not expired.
     */
    public static boolean canUse(FeatureEnum feature) {
        if (getLoginData().getUserFeatures() == null) {
            return false;
        }
        // Each call to getLoginData parses the JSON again. An expired entry is skipped rather than
        // ending the loop, so a later entry for the same feature can still match.
        for (UserFeatureVO userFeature : getLoginData().getUserFeatures()) {
            // Compared in epoch milliseconds, so expireTime must use that unit: an entry that
            // expired one second ago fails, and one that expires an hour from now passes.
            if (feature == userFeature.getFeature() && userFeature.getExpireTime() > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    public static class UserPassword {
        private final String userName;
        private final String password;

        UserPassword(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }
}
