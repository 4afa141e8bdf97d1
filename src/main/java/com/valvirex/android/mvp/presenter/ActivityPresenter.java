/*
 * Base for presenters bound to an Activity: it holds the IServiceAidl handle that subclasses call
 * into, and reads the Activity and its launch Intent back from the context reference kept by the
 * base presenter. Both getters return null when that reference or its target is absent.
 */
package com.valvirex.android.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import api.service.IServiceAidl;

import com.jalrovik.app.base.BasePresenter;

/**
 * activity层面的presenter
 */
public abstract class ActivityPresenter extends BasePresenter {

    protected IServiceAidl callback;


    public ActivityPresenter(Context context) {
        super(context);
    }

    public IServiceAidl getCallback() {
        return callback;
    }

    public void setCallback(IServiceAidl callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public Intent getIntent() {
        if (contextRef == null || contextRef.get() == null) {
            return null;
        }
        // The cast throws ClassCastException when the presenter was built with a Context that is
        // not an Activity, and getActivity has the same limit.
        return ((Activity) contextRef.get()).getIntent();
    }

    public Activity getActivity() {
        if (contextRef == null || contextRef.get() == null) {
            return null;
        }
        return (Activity) contextRef.get();
    }
}
