// Stand-in for the old WeChat SDK com.tencent.mm.sdk (libammsdk, not served): a thin adapter over the served WeChat open SDK com.tencent.mm.opensdk.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject extends com.tencent.mm.opensdk.modelmsg.WXImageObject {
    public WXImageObject(Bitmap bitmap) {
        super(bitmap);
    }
}
