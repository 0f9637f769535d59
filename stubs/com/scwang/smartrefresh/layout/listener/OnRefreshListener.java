/* Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which is not served: told when the user pulls to refresh. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
