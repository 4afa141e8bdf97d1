package com.valvirex.android.activity.call.view.content;

/**
 * metadata.txt of a content zip: the kind of content ("frames" is the only one shown) and, for
 * frames, the frame metadata as JSON text (parsed into ContentFrameMetadata).
 */
public class Metadata {
    private String type;
    private String content;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
