/*
 * Stand-in for SmartRefreshLayout 1.x (its 1.x artifact is not served; 2.x is androidx-only): a
 * small working layout with the 1.x names. Not the real library.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
