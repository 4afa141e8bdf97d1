package com.valvirex.android.business.po;

import com.valvirex.android.business.ImageParams;

/**
 * One shared content image as the image viewer pages through it.
 */
public class ContentImageParams {

    private ImageParams imageParams;

    public ImageParams getImageParams() {
        return imageParams;
    }
}
