/*
 * An EventBus signal with no fields; subscribers react to its type alone.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class RequestFriendEvent {
}
