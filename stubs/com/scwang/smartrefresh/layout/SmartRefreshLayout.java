/* Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which is not served: a pull-to-refresh
 * layout handed on to androidx SwipeRefreshLayout (one child, the scrolling content). */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // qualified: SwipeRefreshLayout's own nested OnRefreshListener would shadow an import here
    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(() -> listener.onRefresh(this));
    }

    /** Ends the refresh animation; a failed refresh ends it the same way. */
    @Override
    public void finishRefresh(boolean success) {
        setRefreshing(false);
    }
}
