package com.valvirex.android.business.po.report;

/**
 * A share event; the user goes in uid and what was shared in detail.
 */
public class ShareReport extends BaseContent {
    private long uid;
    private Detail detail;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public static class Detail {
        private String share_type;
        private String share_url;

        public void setShare_type(String share_type) {
            this.share_type = share_type;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }
    }
}
