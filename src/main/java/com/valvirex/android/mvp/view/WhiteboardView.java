/*
 * Declares no methods; it only marks a type as an MvpView.
 */
package com.valvirex.android.mvp.view;

import com.jalrovik.app.base.MvpView;

public interface WhiteboardView extends MvpView {
}
