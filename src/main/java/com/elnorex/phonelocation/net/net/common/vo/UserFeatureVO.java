/*
 * Read-only pair parsed from the userFeatures list of LoginVO; expireTime compares directly with
 * System.currentTimeMillis() because both are epoch millis.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.FeatureEnum;

/**
 * A paid feature the user holds until expireTime (epoch millis).
 */
public class UserFeatureVO {
    private FeatureEnum feature;
    private long expireTime;

    public FeatureEnum getFeature() {
        return feature;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
