/*
 * Carries folder count data from a response. At the top level are a manual count and a distributor
 * count, each paired with a version number and a changed flag, together with code and msg. A
 * DataBean holds its own version, user and shared folder file counts, and a list of counts keyed
 * by nemoId. Nothing here computes or compares these values; each accessor reads or writes one
 * field, and a default-constructed bean holds 0, false or null until filled.
 */
package com.valvirex.android.net.bean;

import java.util.List;

public class FolderCount {

    /**
     * Null when the payload is absent, so callers of getData() must check for null before reading
     * nested counts.
     */
    private DataBean data;
    private int distributorDataCount;
    private int manualCount;
    /**
     * Separate from DataBean.version; this class never syncs the two.
     */
    private int manualVersion;
    private int distributorVersion;
    /**
     * Stored exactly as given; nothing here sets it by comparing the version fields.
     */
    private boolean manualChanged;
    private boolean distributorChanged;
    private int code;
    private String msg;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getManualCount() {
        return manualCount;
    }

    public void setManualCount(int manualCount) {
        this.manualCount = manualCount;
    }

    public int getDistributorDataCount() {
        return distributorDataCount;
    }

    public void setDistributorDataCount(int distributorDataCount) {
        this.distributorDataCount = distributorDataCount;
    }

    public int getManualVersion() {
        return manualVersion;
    }

    public void setManualVersion(int manualVersion) {
        this.manualVersion = manualVersion;
    }

    public int getDistributorVersion() {
        return distributorVersion;
    }

    public void setDistributorVersion(int distributorVersion) {
        this.distributorVersion = distributorVersion;
    }

    public boolean isManualChanged() {
        return manualChanged;
    }

    public void setManualChanged(boolean manualChanged) {
        this.manualChanged = manualChanged;
    }

    public boolean isDistributorChanged() {
        return distributorChanged;
    }

    public void setDistributorChanged(boolean distributorChanged) {
        this.distributorChanged = distributorChanged;
    }

    public static class DataBean {

        private int version;
        private int userFolderFileCount;
        private int shareFolderFileCount;
        /**
         * Nothing here prevents two entries with the same nemoId or adds their counts together,
         * and the list may be null.
         */
        private List<NemosFolderBean> nemosFolder;

        public int getUserFolderFileCount() {
            return userFolderFileCount;
        }

        public void setUserFolderFileCount(int userFolderFileCount) {
            this.userFolderFileCount = userFolderFileCount;
        }

        public int getShareFolderFileCount() {
            return shareFolderFileCount;
        }

        public void setShareFolderFileCount(int shareFolderFileCount) {
            this.shareFolderFileCount = shareFolderFileCount;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public List<NemosFolderBean> getNemosFolder() {
            return nemosFolder;
        }

        public void setNemosFolder(List<NemosFolderBean> nemosFolder) {
            this.nemosFolder = nemosFolder;
        }

        public static class NemosFolderBean {

            /**
             * A long, so ids beyond the int range fit.
             */
            private long nemoId;
            private int count;

            public long getNemoId() {
                return nemoId;
            }

            public void setNemoId(long nemoId) {
                this.nemoId = nemoId;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }
    }
}
