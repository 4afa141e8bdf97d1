package com.valvirex.android.business.po.report;

/**
 * An app upgrade event of the given type.
 */
public class UpgradeReport extends BaseContent {
    private String type;

    public void setType(String type) {
        this.type = type;
    }
}
