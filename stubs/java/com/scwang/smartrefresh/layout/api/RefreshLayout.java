// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, JCenter only): pull-up-to-load-more only, as the app uses it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public interface RefreshLayout {
    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setNoMoreData(boolean noMoreData);

    RefreshLayout finishLoadMore(boolean success);
}
