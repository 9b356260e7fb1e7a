// Stand-in for the SmartRefreshLayout 1.x library (outside code that can't be had here): only the members this app calls.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    Refreshing
}
