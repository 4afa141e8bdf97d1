package com.valvirex.android.bean;

/**
 * The system facts the H5 pages read (saved as JSON under "systemInfo").
 */
public class SystemInfo {

    private int statusBarHeight;

    private String language;

    private String version;

    private String system;

    private int touchbarHeight;

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public void setTouchbarHeight(int touchbarHeight) {
        this.touchbarHeight = touchbarHeight;
    }
}
