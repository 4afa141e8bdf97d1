package com.valvirex.android.fragment;

import android.view.KeyEvent;

/**
 * A tab fragment told by its pager adapter when the page changes and asked first about key presses.
 */
public interface FragmentCallback {

    void onPageChanged(int page);

    /**
     * @return true when the fragment consumed the key
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
