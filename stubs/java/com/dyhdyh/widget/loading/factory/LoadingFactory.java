// Stand-in for the dyhdyh LoadingBar library (com.dyhdyh.widget.loading, JCenter only): the factory of the loading view.
package com.dyhdyh.widget.loading.factory;

import android.view.View;
import android.view.ViewGroup;

public interface LoadingFactory {
    View onCreateView(ViewGroup parent);
}
