/*
 * GalleryVideoPresenter reports lock changes through onLockLayoutChanged, where 0 means unlocked.
 */
package com.valvirex.android.mvp.view;

import com.jalrovik.app.base.MvpView;

public interface LayoutView extends MvpView {

    void onLockLayoutChanged(int pid);

    void setOverlayState(boolean show);
}
