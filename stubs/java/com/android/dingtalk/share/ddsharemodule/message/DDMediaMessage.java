// Stand-in for the DingTalk share SDK com.android.dingtalk.share.ddsharemodule (ddsharesdk, not served): DingTalk is never installed here.
package com.android.dingtalk.share.ddsharemodule.message;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DDMediaMessage {
    public Object mMediaObject;
    public String mTitle;
    public String mContent;
    public byte[] mThumbData;

    /** Keeps the thumbnail as PNG bytes, as the SDK sends it. */
    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        mThumbData = output.toByteArray();
    }
}
