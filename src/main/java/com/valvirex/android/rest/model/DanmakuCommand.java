package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A bullet-screen (danmaku) message pushed in a meeting and how to show it.
 */
public class DanmakuCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    private String action;

    private String content;

    private String location;

    private int scroll;

    private String fontSize;

    private String fontRGB;

    private String scrollSpeed;

    private String backgroundRGB;

    private String backgroundAlpha;

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }

    public String getLocation() {
        return location;
    }

    public int getScroll() {
        return scroll;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getFontRGB() {
        return fontRGB;
    }

    public String getScrollSpeed() {
        return scrollSpeed;
    }

    public String getBackgroundRGB() {
        return backgroundRGB;
    }

    public String getBackgroundAlpha() {
        return backgroundAlpha;
    }
}
