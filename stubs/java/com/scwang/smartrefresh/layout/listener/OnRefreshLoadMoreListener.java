/*
 * Stands for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which is not served: its refresh and
 * load-more listener.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {
    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
