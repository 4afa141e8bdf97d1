// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, JCenter only): pull-up-to-load-more only, as the app uses it.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullUpToLoad,
    ReleaseToLoad,
    LoadReleased,
    Loading,
    Refreshing
}
