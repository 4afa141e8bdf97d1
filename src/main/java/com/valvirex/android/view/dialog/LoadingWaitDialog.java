/*
 * A transparent, undimmed dialog whose content is a spinning image, used as a loading indicator.
 * The constructor builds an endless one-second linear rotation, and showLoading and hideLoading
 * pair starting and clearing that animation with show and dismiss.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.valvirex.android.R;

/**
 *
 *        正在加载
 */

public class LoadingWaitDialog extends Dialog {

    private ImageView imageLoading;

    private RotateAnimation loadAnimation;

    public LoadingWaitDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setDimAmount(0.0f);
        setContentView(R.layout.loading_layout);
        imageLoading = (ImageView) findViewById(R.id.img_loading);
        setCanceledOnTouchOutside(true);
        // The 0.5 self-relative pivots turn the image about its centre. INFINITE repeats with
        // RESTART replay 0 to 360 degrees every 1000 ms.
        loadAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadAnimation.setDuration(1000);
        loadAnimation
                .setRepeatCount(Animation.INFINITE);
        loadAnimation.setInterpolator(new LinearInterpolator());
        loadAnimation.setRepeatMode(Animation.RESTART);
        imageLoading.setAnimation(loadAnimation);
        imageLoading.startAnimation(loadAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showLoading() {
        // Clearing and dismissing first makes each show restart the rotation from 0 degrees.
        hideLoading();
        if (imageLoading != null && loadAnimation != null)
            imageLoading.startAnimation(loadAnimation);
        show();
    }

    public void hideLoading() {
        if (imageLoading != null)
            imageLoading.clearAnimation();
        dismiss();
    }
}
