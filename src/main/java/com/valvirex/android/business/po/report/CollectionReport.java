package com.valvirex.android.business.po.report;

/**
 * What is posted to the event report URL: the collection the report belongs to and the report.
 */
public class CollectionReport {
    private String collection;
    private BaseContent content;

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setContent(BaseContent content) {
        this.content = content;
    }
}
