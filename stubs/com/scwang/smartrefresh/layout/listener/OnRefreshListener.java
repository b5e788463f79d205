// Stand-in for the SmartRefreshLayout library (not served here): called when the user pulls
// the list down far enough and lets go.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
