package com.valvirex.android.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dyhdyh.widget.loading.a.b_2;

public class LoadingHelper {

    public static void showLoading(View v, int resId) {
        b_2.a(v, new LoadingViewFactory(resId)).a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).a();
    }

    public static void hideLoading(View v) {
        b_2.b(v);
    }

    static class LoadingViewFactory implements com.dyhdyh.widget.loading.c.b_2 {

        private int layoutId;

        public LoadingViewFactory(int layoutId) {
            this.layoutId = layoutId;
        }

        @Override
        public View a(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return view;
        }
    }
}
