/*
 * The setter returns this, so the event can be built inline; head is null until it is set, and its
 * code is "0" on success.
 */
package com.elnorex.phonelocation.net;

/**
 * Event with the outcome of Register. Kept apart from the other response beans: EventBus
 * also delivers to supertypes, and LoginActivity stays registered under RegisterActivity.
 */
public class RegisterResponseBean {
    private ResponseHeadBean head;

    public ResponseHeadBean getHead() {
        return head;
    }

    public RegisterResponseBean setHead(ResponseHeadBean head) {
        this.head = head;
        return this;
    }
}
