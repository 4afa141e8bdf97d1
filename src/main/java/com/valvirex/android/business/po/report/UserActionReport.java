package com.valvirex.android.business.po.report;

/**
 * A user action on a screen: the page, the view acted on and the action.
 */
public class UserActionReport extends BaseContent {
    private String page;
    private String viewId;
    private String viewDesc;
    private String action;

    public void setPage(String page) {
        this.page = page;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public void setViewDesc(String viewDesc) {
        this.viewDesc = viewDesc;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
