/*
 * Gson fills content and totalPages from the server's page; content stays null and totalPages 0
 * when the reply leaves them out.
 */
package com.elnorex.phonelocation.net.net;

import java.util.List;

/**
 * One page of a list the server pages. Not a List itself: EventBus would deliver it to List
 * subscribers too.
 */
public class PagedList<T> {
    private List<T> content;
    private int totalPages;

    public List<T> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
