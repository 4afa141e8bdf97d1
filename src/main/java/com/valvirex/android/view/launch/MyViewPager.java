package com.valvirex.android.view.launch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The guide screen's pager. */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
