/*
 * Shows and removes a loading overlay on a given view, building the overlay from a layout resource
 * through a factory that LoadingBar calls when it needs the view.
 */
package com.valvirex.android.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dyhdyh.widget.loading.bar.LoadingBar;

public class LoadingHelper {

    public static void showLoading(View v, int resId) {
        LoadingBar.make(v, new LoadingViewFactory(resId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    public static void hideLoading(View v) {
        LoadingBar.cancel(v);
    }

    static class LoadingViewFactory implements com.dyhdyh.widget.loading.factory.LoadingFactory {

        private int layoutId;

        public LoadingViewFactory(int layoutId) {
            this.layoutId = layoutId;
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            // Inflating with the parent but attachToRoot false gives the layout root its layout
            // params from the parent without adding it, so LoadingBar receives an unattached view.
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return view;
        }
    }
}
