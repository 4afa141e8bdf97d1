// Stand-in for the WeCom (WeWork) share SDK com.tencent.wework.api (not on any registry): WeCom is never installed here.
package com.tencent.wework.api.model;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class WWMediaMessage extends WWBaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
    public String title;
    public String description;
    public byte[] thumbData;

    /** Keeps the thumbnail as PNG bytes, as the SDK sends it. */
    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        thumbData = output.toByteArray();
    }
}
