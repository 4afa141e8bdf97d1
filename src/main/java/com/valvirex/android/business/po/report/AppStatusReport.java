package com.valvirex.android.business.po.report;

/**
 * The app's status (foreground, background...) as reported.
 */
public class AppStatusReport extends BaseContent {
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }
}
