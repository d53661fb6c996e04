/*
 * Singleton that routes push messages by sendType. dispatch posts to the main looper, takes the
 * most recently added listener under the instance lock, parses the JSON with Gson into the bean
 * for that type and calls the matching MessageListener method. The list is guarded by synchronized
 * methods so listeners can be added and removed from any thread. A listener stays the target until
 * it is removed.
 */
package com.elnorex.phonelocation.util.message;

import android.os.Handler;
import android.os.Looper;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.RequestAskForFriendLocationMsg;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that listen for push messages and hands each message to the newest one, on
 * the main thread.
 */
public class MessageListenerManager {
    /**
     * sendType codes: the first two both parse to JPushBean, and the two location codes parse to
     * their own message classes.
     */
    public static final long TYPE_FRIEND_REQUEST = 1;
    public static final long TYPE_REQUEST_RESULT = 2;
    public static final long TYPE_LOCATION_REQUEST = 3;
    public static final long TYPE_LOCATION_REPLY = 4;

    private static final MessageListenerManager INSTANCE = new MessageListenerManager();
    /**
     * Kept in add order; only the last entry receives messages.
     */
    private final List<MessageListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MessageListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(MessageListener listener) {
        // A listener added twice is held twice, and remove takes out only the first copy, so it
        // can remain the target.
        listeners.add(listener);
    }

    public synchronized void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * @param sendType one of the TYPE_ constants
     * @param message  the push message's JSON, which also holds the bean of its type
     */
    public void dispatch(long sendType, String message) {
        // Posting keeps parsing and listener calls on the main thread, whichever thread calls
        // dispatch.
        mainHandler.post(() -> {
            MessageListener top;
            synchronized (this) {
                if (listeners.isEmpty()) {
                    return;
                }
                // The top is read under the lock but called after the lock is released, so other
                // threads adding or removing are not held up by the callback. A listener removed
                // in between still gets this message.
                top = listeners.get(listeners.size() - 1);
            }
            Gson gson = new Gson();
            // A sendType outside the four constants matches no branch, and the message is dropped
            // after the listener is picked.
            if (sendType == TYPE_FRIEND_REQUEST) {
                top.onFriendRequest(gson.fromJson(message, JPushBean.class));
            } else if (sendType == TYPE_REQUEST_RESULT) {
                top.handleRequestResult(gson.fromJson(message, JPushBean.class));
            } else if (sendType == TYPE_LOCATION_REQUEST) {
                top.showLocationRequestDialog(gson.fromJson(message, RequestAskForFriendLocationMsg.class));
            } else if (sendType == TYPE_LOCATION_REPLY) {
                top.showLocationReplyDialog(gson.fromJson(message, ReplyAskForFriendLocationMsg.class));
            }
        });
    }

    public interface MessageListener {
        void handleRequestResult(JPushBean requestBean);

        void onFriendRequest(JPushBean requestBean);

        void showLocationRequestDialog(RequestAskForFriendLocationMsg locationMsg);

        void showLocationReplyDialog(ReplyAskForFriendLocationMsg locationMsg);
    }
}
