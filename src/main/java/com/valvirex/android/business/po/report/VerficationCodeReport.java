package com.valvirex.android.business.po.report;

/**
 * A verification code event: the business kind, how it was asked for, the action and the phone.
 */
public class VerficationCodeReport extends BaseContent {
    private String biztype;
    private String promotedway;
    private String action;
    private String phonenumber;

    public void setBiztype(String biztype) {
        this.biztype = biztype;
    }

    public void setPromotedway(String promotedway) {
        this.promotedway = promotedway;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }
}
