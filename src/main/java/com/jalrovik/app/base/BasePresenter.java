/*
 * Presenter base that holds the context, view and model only through weak references, so it does
 * not keep them alive. attachView and attachModel replace the current references. detach clears
 * the context and view references and then calls the subclass hook release.
 */
package com.jalrovik.app.base;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends MvpView, M extends MvpModel> implements MvpPresenter<V, M> {

    protected WeakReference<Context> contextRef;
    protected WeakReference<V> viewRef;
    protected WeakReference<M> modelRef;


    public BasePresenter(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void attachView(V v) {
        this.viewRef = new WeakReference<>(v);

    }

    @Override
    public void attachModel(M m) {
        this.modelRef = new WeakReference<>(m);
    }

    @Override
    public void detach() {
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }

        release();
    }

    /**
     * Subclass cleanup hook; it runs last in detach, after the context and view references are
     * already null.
     */
    protected abstract void release();

}
