/*
 * Reply of a login, filled by parsing. The config lookups fall back to the caller's default when
 * the map is absent or lacks the key.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import java.util.List;
import java.util.Map;

/**
 * What login answers: the user, the token for later calls, the server's configs and the user's
 * paid features.
 */
public class LoginVO {
    private String userName;
    private long userId;
    private String token;
    private Map<String, String> configs;
    private List<UserFeatureVO> userFeatures;

    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getConfig(String key, String defaultValue) {
        // Checks containsKey rather than testing get for null, so a key present with a null value
        // returns null, not the default.
        return configs != null && configs.containsKey(key) ? configs.get(key) : defaultValue;
    }

    public boolean getConfigBoolean(String key, boolean defaultValue) {
        // The default goes in as "true" or "false", so a missing key gives the default back. A
        // present value other than "true" in any case gives false; for example "1" reads as false.
        return Boolean.parseBoolean(getConfig(key, String.valueOf(defaultValue)));
    }

    public List<UserFeatureVO> getUserFeatures() {
        return userFeatures;
    }

    public void setUserFeatures(List<UserFeatureVO> userFeatures) {
        this.userFeatures = userFeatures;
    }
}
