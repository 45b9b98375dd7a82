// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served): the called members only.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/** A layout that asks its listeners to refresh (pulled down) or to load more (pushed up at the end). */
public interface RefreshLayout {
    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    /** After this, no more loading is asked for until it is set false again. */
    RefreshLayout setNoMoreData(boolean noMoreData);

    /** Starts a refresh after delayed ms as if pulled; false if a refresh or load is already running. */
    boolean autoRefresh(int delayed, int duration, float dragRate);

    RefreshLayout finishRefresh(int delayed, boolean success);

    RefreshLayout finishLoadMore(boolean success);

    RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData);
}
