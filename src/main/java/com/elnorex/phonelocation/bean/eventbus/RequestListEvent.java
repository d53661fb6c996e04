/*
 * An immutable EventBus message wrapping a page of friend requests. Because of erasure, a bare
 * PagedList<JPushBean> would have the same runtime type as any other PagedList, and the wrapper
 * keeps them apart.
 */
package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.net.net.PagedList;

public class RequestListEvent {
    private final PagedList<JPushBean> list;

    public RequestListEvent(PagedList<JPushBean> list) {
        this.list = list;
    }

    public PagedList<JPushBean> getList() {
        return list;
    }
}
