package com.valvirex.android.bean;

/**
 * A notice an H5 page sends the app (JSON): its type and content; "createEntp" carries the new
 * enterprise's id.
 */
public class H5NoticeNative {

    private String type;

    private ContentBean content;

    public String getType() {
        return type;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {

        private String enterpriseId;

        public String getEnterpriseId() {
            return enterpriseId;
        }
    }
}
