/*
 * Declares no methods; ExtensionFolderPresenter casts its attached view to this type.
 */
package com.valvirex.android.mvp.view;

import com.jalrovik.app.base.MvpView;

public interface DestroyView extends MvpView {
}
