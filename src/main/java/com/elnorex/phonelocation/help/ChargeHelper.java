/*
 * Derives two flags from the login config and the stored cityFree preference; missing values
 * default to ischarge false, cityFree true and the tip flag true. Charging is on only when
 * ischarge is true and cityFree is false; the add-friend tip shows whenever its own flag is set or
 * charging is off.
 */
package com.elnorex.phonelocation.help;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

public class ChargeHelper {

    public static boolean isChargeEnabled() {
        return CacheUtils.getLoginData().getConfigBoolean("ischarge", false)
                && !(Boolean) SharePreferenceUtils.get("cityFree", true);
    }

    public static boolean shouldShowAddFriendTip() {
        return CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", true)
                || !isChargeEnabled()
                || (Boolean) SharePreferenceUtils.get("cityFree", true);
    }
}
