package com.valvirex.android.business.po.report;

/**
 * A promotion notice event: what happened to it (type) and which notice (msgid).
 */
public class PromotionReport extends BaseContent {
    private String type;
    private String msgid;

    public void setType(String type) {
        this.type = type;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }
}
