package com.valvirex.android.rest.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's meeting-room recordings (vods/meetingroom/users/getUserVods/pageList).
 */
public class CmrFolderVideo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private int totalCount;
        private List<ListBean> list;

        public int getTotalCount() {
            return totalCount;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private long id;
            private long favoriteId;
            private long author;
            private long device;
            private long operator;
            private String thumbnail;
            private String thumbnailUrl;
            private String recordingId;
            private int seqId;
            private long duration;
            private long startTime;
            private long endTime;
            private long type;
            private String fileName;
            private int state;
            private String cryptoKey;
            private String displayName;
            private String publicID;
            private long timestamp;
            private String meetingRoomId;
            private boolean shared;

            public long getId() {
                return id;
            }

            public long getFavoriteId() {
                return favoriteId;
            }

            public long getAuthor() {
                return author;
            }

            public long getDevice() {
                return device;
            }

            public long getOperator() {
                return operator;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public String getThumbnailUrl() {
                return thumbnailUrl;
            }

            public String getRecordingId() {
                return recordingId;
            }

            public int getSeqId() {
                return seqId;
            }

            public long getDuration() {
                return duration;
            }

            public long getStartTime() {
                return startTime;
            }

            public long getEndTime() {
                return endTime;
            }

            public long getType() {
                return type;
            }

            public String getFileName() {
                return fileName;
            }

            public int getState() {
                return state;
            }

            public String getCryptoKey() {
                return cryptoKey;
            }

            public String getDisplayName() {
                return displayName;
            }

            public String getPublicID() {
                return publicID;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public String getMeetingRoomId() {
                return meetingRoomId;
            }

            public boolean isShared() {
                return shared;
            }
        }
    }
}
