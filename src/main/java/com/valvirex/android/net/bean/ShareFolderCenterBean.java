package com.valvirex.android.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the enterprise share center (vods/enterprise/sharecenter/{eid}/query).
 */
public class ShareFolderCenterBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX implements Serializable {
        private static final long serialVersionUID = 1L;
        private int version;
        private int count;
        private List<DataBean> data;

        public int getVersion() {
            return version;
        }

        public int getCount() {
            return count;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String id;
            private long author;
            private String authorName;
            private String profilePicture;
            private long createTime;
            private String displayName;
            private String enterpriseShareCenterId;
            private long favoriteVodId;
            private int shareScope;
            private String thumbnailUrl;
            private String thirdFileUid;
            private long vodDuration;
            private String playerUrl;

            public String getId() {
                return id;
            }

            public long getAuthor() {
                return author;
            }

            public String getAuthorName() {
                return authorName;
            }

            public String getProfilePicture() {
                return profilePicture;
            }

            public long getCreateTime() {
                return createTime;
            }

            public String getDisplayName() {
                return displayName;
            }

            public void setDisplayName(String displayName) {
                this.displayName = displayName;
            }

            public String getEnterpriseShareCenterId() {
                return enterpriseShareCenterId;
            }

            public long getFavoriteVodId() {
                return favoriteVodId;
            }

            public int getShareScope() {
                return shareScope;
            }

            public String getThumbnailUrl() {
                return thumbnailUrl;
            }

            public void setThumbnail(String thumbnailUrl) {
                this.thumbnailUrl = thumbnailUrl;
            }

            public String getThirdFileUid() {
                return thirdFileUid;
            }

            public long getVodDuration() {
                return vodDuration;
            }

            public String getPlayerUrl() {
                return playerUrl;
            }
        }
    }
}
