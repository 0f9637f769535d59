/* Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which is not served: the refresh layout a listener is told about. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh(boolean success);
}
