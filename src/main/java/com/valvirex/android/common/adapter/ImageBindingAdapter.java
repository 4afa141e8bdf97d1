package com.valvirex.android.common.adapter;

import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Binding adapters the hand-written binding classes call: visibility from a flag and images from urls.
 */
public class ImageBindingAdapter {

    public static int toVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * Loads url into view: cropped round when circle is true, else with corners rounded by radius (px) when given.
     * placeholder shows while it loads, error when it fails; either may be null.
     */
    public static void loadImage(ImageView view, String url, Float radius, Boolean circle, Integer placeholder, Integer error) {
        RequestOptions options = new RequestOptions();
        if (placeholder != null) {
            options = options.placeholder(placeholder);
        }
        if (error != null) {
            options = options.error(error);
        }
        if (Boolean.TRUE.equals(circle)) {
            options = options.circleCrop();
        } else if (radius != null && radius > 0) {
            options = options.transform(new RoundedCorners(radius.intValue()));
        }
        ImageLoader.getInstance().loadImage(url, view, options);
    }
}
