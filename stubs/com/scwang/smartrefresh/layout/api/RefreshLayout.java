// Stand-in for the SmartRefreshLayout library (not served here): the layout handed to
// OnRefreshListener.onRefresh, implemented by SmartRefreshLayout.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** Ends the refresh started by a pull: the header closes and a new pull can start. */
    RefreshLayout finishRefresh();
}
