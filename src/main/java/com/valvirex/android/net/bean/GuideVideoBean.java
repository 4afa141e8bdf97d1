package com.valvirex.android.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the training videos (crm/training/native/data): the list version and the page.
 */
public class GuideVideoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int version;

    private PageBean page;

    public int getVersion() {
        return version;
    }

    public PageBean getPage() {
        return page;
    }

    public static class PageBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private int totalRows;
        private int totalPages;
        private List<DataBean> data;

        public int getTotalPages() {
            return totalPages;
        }

        public int getTotalRows() {
            return totalRows;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String dataName;
            private String dataUrl;
            private String previewUrl;
            private String duration;
            private String day;

            public String getDataName() {
                return dataName;
            }

            public String getDataUrl() {
                return dataUrl;
            }

            public String getPreviewUrl() {
                return previewUrl;
            }

            public String getDuration() {
                return duration;
            }

            public String getDay() {
                return day;
            }
        }
    }
}
