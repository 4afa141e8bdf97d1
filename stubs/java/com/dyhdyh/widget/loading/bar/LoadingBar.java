// Stand-in for the dyhdyh LoadingBar library (com.dyhdyh.widget.loading, JCenter only): a loading view laid over a parent view.
package com.dyhdyh.widget.loading.bar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dyhdyh.widget.loading.factory.LoadingFactory;

public class LoadingBar {
    private final ViewGroup parent;
    private final View loadingView;

    private LoadingBar(ViewGroup parent, View loadingView) {
        this.parent = parent;
        this.loadingView = loadingView;
    }

    /** The bar shows inside the nearest FrameLayout at or above the given view (the content frame at worst). */
    public static LoadingBar make(View parent, LoadingFactory factory) {
        ViewGroup container = findSuitableParent(parent);
        cancel(parent);
        View view = factory.onCreateView(container);
        view.setTag(LoadingBar.class.getName());
        return new LoadingBar(container, view);
    }

    public LoadingBar setOnClickListener(View.OnClickListener listener) {
        loadingView.setOnClickListener(listener);
        return this;
    }

    public void show() {
        parent.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void cancel(View parent) {
        ViewGroup container = findSuitableParent(parent);
        View shown = container.findViewWithTag(LoadingBar.class.getName());
        if (shown != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
    }

    private static ViewGroup findSuitableParent(View view) {
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout) {
                return (ViewGroup) current;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getRootView();
    }
}
