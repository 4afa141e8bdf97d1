package com.valvirex.android.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the people who praised the user (crm/praise/{uid}/praisers).
 */
public class PraisersResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pageIndex;

    private int pageSize;

    private int totalPages;

    private List<PraiseBean> data;

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<PraiseBean> getData() {
        return data;
    }

    public static class PraiseBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;

        private String avatar;

        private long praiseTime;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public long getPraiseTime() {
            return praiseTime;
        }
    }
}
