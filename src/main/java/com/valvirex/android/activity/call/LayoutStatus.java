package com.valvirex.android.activity.call;

/**
 * The call screen's orientation, handed to Toolbar.setLayoutStatus when its layout is (re)built.
 */
public enum LayoutStatus {
    PORTRAIT,
    LANDSCAPE
}
