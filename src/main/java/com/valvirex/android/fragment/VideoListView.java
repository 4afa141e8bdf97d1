/*
 * Declares one callback for switching a list between shown and empty.
 */
package com.valvirex.android.fragment;

public interface VideoListView {

    void setListVisible(boolean isVisible);

}
