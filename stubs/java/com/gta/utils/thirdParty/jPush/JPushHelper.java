/*
 * Stand-in for the in-house JPush wrapper (no public artifact; a push service): keeps the alias,
 * the enabled flag and the callbacks, and hands a pushed message to them through
 * receiveMessage, the one member the push service calls. Not the real library.
 */
package com.gta.utils.thirdParty.jPush;

import android.content.Context;

public class JPushHelper {
    private static final JPushHelper INSTANCE = new JPushHelper();
    private String alias;
    private boolean pushEnabled;
    private PushCallback messageCallback;
    private PushCallback notificationCallback;

    public static JPushHelper getInstance() {
        return INSTANCE;
    }

    public void setBackgroundMode(boolean backgroundMode) {
    }

    public void init(Context context, Class<?> notifyActivity) {
    }

    public void reset() {
        alias = null;
        pushEnabled = false;
        messageCallback = null;
        notificationCallback = null;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public void setMessageCallback(PushCallback callback) {
        messageCallback = callback;
    }

    public void setNotificationCallback(PushCallback callback) {
        notificationCallback = callback;
    }

    /**
     * A message pushed to this device's alias; dropped while push is disabled or for another alias.
     */
    public void receiveMessage(String targetAlias, String message) {
        if (pushEnabled && targetAlias != null && targetAlias.equals(alias) && messageCallback != null) {
            messageCallback.onReceive("message", 0, message, null);
        }
    }

    public interface PushCallback {
        void onReceive(String type, int code, String message, String description);
    }
}
