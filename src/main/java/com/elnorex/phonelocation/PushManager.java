/*
 * Links JPush to the logged-in user. init resets JPush, turns push on, and sets the cached user
 * name as the alias, turning push off again when no name is cached. Incoming custom messages are
 * parsed as JSON, and their sendType and raw text go to MessageListenerManager.dispatch.
 */
package com.elnorex.phonelocation;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.gta.utils.thirdParty.jPush.JPushHelper;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.message.MessageListenerManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送管理对象，目前只用于极光推送
 */
public class PushManager {
    private static WeakReference<Context> contextRef;

    public static void init(Context context) {
        // Held weakly so this static field does not keep the context alive.
        contextRef = new WeakReference<>(context);
        //先重置下
        JPushHelper.getInstance().reset();

        // Enabled first so a user with a cached name gets push back after any earlier disable; the
        // else branch below switches it off again.
        setPushEnabled(true);
        //使用用户名作为别名
        String userName = CacheUtils.getUserPassword().getUserName();
        // TextUtils.isEmpty treats a null name and an empty name alike; both clear the alias.
        if (!TextUtils.isEmpty(userName)) {
            JPushHelper.getInstance().setAlias(userName);
        } else {
            JPushHelper.getInstance().setAlias((String) null);
            setPushEnabled(false);
        }

        JPushHelper.getInstance().setMessageCallback(new JPushHelper.PushCallback() {
            @Override
            public void onReceive(String type, int code, String message, String description) {
                try {
                    JSONObject jsonData = new JSONObject(message);
                    // getLong and getString throw JSONException when a key is missing or has the
                    // wrong type, so a message lacking sendType or detailId is only logged and
                    // never dispatched.
                    long sendType = jsonData.getLong("sendType");
                    String detailId = jsonData.getString("detailId");
                    // The raw JSON string is passed on rather than the parsed object, so each
                    // listener parses it again.
                    MessageListenerManager.getInstance().dispatch(sendType, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        JPushHelper.getInstance().setNotificationCallback(new JPushHelper.PushCallback() {
            @Override
            public void onReceive(String type, int code, String message, String description) {
                if (message != null) {
                    try {
                        Gson gson = new Gson();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //关闭或打开推送
    public static void setPushEnabled(boolean enabled) {
        JPushHelper.getInstance().setPushEnabled(enabled);
    }


}
