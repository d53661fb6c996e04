/*
 * Stand-in for SmartRefreshLayout 1.x (its 1.x artifact is not served; 2.x is androidx-only): a
 * small working layout with the 1.x names. Not the real library.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A drag down with the content at its top refreshes; a drag up with the content at its end loads
 * more, while load-more is enabled. Each waits for its finish call before it can start again.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            View content = getChildAt(0);
            // Refresh starts once the drag passes the touch slop, with no header drawn; the real
            // library pulls out a header and refreshes on release past its trigger height.
            if (dy > touchSlop && !refreshing && !loading && refreshListener != null
                    && (content == null || !content.canScrollVertically(-1))) {
                refreshing = true;
                refreshListener.onRefresh(this);
                return true;
            }
            // Load-more fires mid-drag in the same way, with no footer shown.
            if (dy < -touchSlop && enableLoadMore && !loading && !refreshing && loadMoreListener != null
                    && (content == null || !content.canScrollVertically(1))) {
                loading = true;
                loadMoreListener.onLoadMore(this);
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
