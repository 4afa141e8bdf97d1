/*
 * Reports whether a local save succeeded, together with the related id.
 */
package com.valvirex.android.mvp.view;

import com.jalrovik.app.base.MvpView;

public interface LocalSaveView extends MvpView {
    void onLocalSave(boolean success, String id);
}
