package com.valvirex.android.business.po.report;

/**
 * An operation activity notice event: the business kind, what happened and which notice.
 */
public class OperationActivityReport extends PromotionReport {
    private String biztype;

    public void setBiztype(String biztype) {
        this.biztype = biztype;
    }
}
