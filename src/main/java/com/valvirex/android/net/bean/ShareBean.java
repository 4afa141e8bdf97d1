package com.valvirex.android.net.bean;

import com.valvirex.android.data.ShareContent;

/**
 * What an H5 page asks the app to share (JSON): where it comes from, the channel form and the content.
 * The content's params and desc are JSON strings themselves, read as ParamsBean and ShareDes.
 */
public class ShareBean {

    private String from;
    private String shareType;
    private ContentBean content;

    public String getFrom() {
        return from;
    }

    public String getShareType() {
        return shareType;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {

        private String params;
        private String url;
        private String desc;
        private String title;
        private String img;

        public String getParams() {
            return params;
        }

        public String getUrl() {
            return url;
        }

        public String getDesc() {
            return desc;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }
    }

    public static class ParamsBean {

        private String type;
        private String mergeId;
        private String shareCode;
        private String dispenseRecordId;
        private String md5;
        private String voucherId;
        private String moneyAmount;
        private String dispenseUserId;
        private String typeName;
        private String dispenseEnterpriseId;
        private String dispenseNum;
        private String endTime;
        private int typeGroup;
        private String topic;
        private String time;
        private String meetingNumber;
        private String url;
        private String expiredTimeStr;

        public String getType() {
            return type;
        }

        public String getMergeId() {
            return mergeId;
        }

        public String getShareCode() {
            return shareCode;
        }

        public String getDispenseRecordId() {
            return dispenseRecordId;
        }

        public String getMd5() {
            return md5;
        }

        public String getVoucherId() {
            return voucherId;
        }

        public String getMoneyAmount() {
            return moneyAmount;
        }

        public String getDispenseUserId() {
            return dispenseUserId;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getDispenseEnterpriseId() {
            return dispenseEnterpriseId;
        }

        public String getDispenseNum() {
            return dispenseNum;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getTypeGroup() {
            return typeGroup;
        }

        public String getTopic() {
            return topic;
        }

        public String getTime() {
            return time;
        }

        public String getMeetingNumber() {
            return meetingNumber;
        }

        public String getUrl() {
            return url;
        }

        public String getExpiredTimeStr() {
            return expiredTimeStr;
        }
    }

    /**
     * The content's desc: the shared meeting, and for an enterprise merge who applies and who receives.
     */
    public static class ShareDes extends ShareContent {

        private String applyName;
        private String receiveName;

        public String getApplyName() {
            return applyName;
        }

        public String getReceiveName() {
            return receiveName;
        }
    }
}
