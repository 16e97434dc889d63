/*
 * Stands for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which is not served: the calls the app makes.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    RefreshLayout setEnableLoadMore(boolean enabled);
}
