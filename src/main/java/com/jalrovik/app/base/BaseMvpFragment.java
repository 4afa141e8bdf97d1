/*
 * Fragment base that creates its presenter in onAttach from the subclass's factory methods, gives
 * it a fresh model and view, and detaches it in onDetach.
 */
package com.jalrovik.app.base;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class BaseMvpFragment<M extends MvpModel, V extends MvpView, P extends BasePresenter> extends Fragment implements
        MvpProvider<M, V, P> {

    protected P presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A null presenter is allowed; in that case no model or view is created, and onDetach has
        // nothing to detach.
        presenter = createPresenter();

        if (presenter != null) {
            presenter.attachModel(createModel());
            presenter.attachView(createView());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (presenter != null) {
            presenter.detach();
        }
    }

}
