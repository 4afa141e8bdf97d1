package com.valvirex.android.business.apsharescreen.data.media;

/**
 * One stream the meeting box asks the encoder for (an entry of UpdateMediaResponse.streams).
 */
public class EncoderGroupParams {
    private int width;
    private int height;
    private int framerate;
    private long ssrc;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFramerate() {
        return framerate;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public long getSsrc() {
        return ssrc;
    }

    public void setSsrc(long ssrc) {
        this.ssrc = ssrc;
    }
}
