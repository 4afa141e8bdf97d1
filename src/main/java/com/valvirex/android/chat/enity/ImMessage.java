package com.valvirex.android.chat.enity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * One envelope of the in-meeting chat socket: {"type":n,"body":{...}}, read by ChatManager with
 * gson. Parcelable so it can ride inside a MessageInfo; the body travels as its JSON.
 */
public class ImMessage implements Parcelable {

    private int type;
    private BodyBean body;

    public int getType() {
        return type;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private String from;
        private String fromName;
        private String to;
        private String avatar;
        private String content;
        private String msgId;
        private int msgType;
        private int chatType;
        private long sendtime;
        private int chatAuthority;
        private int permissionType;
        private ChatSettingBean chatSetting;
        private List<String> userIdSet;
        private List<DataBean> data;
        private List<OnlineBean> online;
        private List<OfflineBean> offline;

        public String getFrom() {
            return from;
        }

        public String getFromName() {
            return fromName;
        }

        public String getTo() {
            return to;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public String getMsgId() {
            return msgId;
        }

        public int getMsgType() {
            return msgType;
        }

        public int getChatType() {
            return chatType;
        }

        public long getSendtime() {
            return sendtime;
        }

        public int getChatAuthority() {
            return chatAuthority;
        }

        public int getPermissionType() {
            return permissionType;
        }

        public ChatSettingBean getChatSetting() {
            return chatSetting;
        }

        public List<String> getUserIdSet() {
            return userIdSet;
        }

        public List<DataBean> getData() {
            return data;
        }

        public List<OnlineBean> getOnline() {
            return online;
        }

        public List<OfflineBean> getOffline() {
            return offline;
        }

        public static class ChatSettingBean {
            private List<String> userIdList;

            public List<String> getUserIdList() {
                return userIdList;
            }
        }

        public static class OnlineBean {
            private String userId;
            private String name;
            private String avatar;

            public String getUserId() {
                return userId;
            }

            public String getName() {
                return name;
            }

            public String getAvatar() {
                return avatar;
            }
        }

        public static class OfflineBean extends OnlineBean {
        }

        /**
         * A meeting member; two entries are the same member when their user ids match.
         */
        public static class DataBean implements Parcelable {
            private String userId;
            private String name;
            private String avatar;
            private boolean check;

            public DataBean() {
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof DataBean)) return false;
                String other = ((DataBean) o).userId;
                return userId == null ? other == null : userId.equals(other);
            }

            @Override
            public int hashCode() {
                return userId == null ? 0 : userId.hashCode();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(userId);
                dest.writeString(name);
                dest.writeString(avatar);
                dest.writeByte(check ? (byte) 1 : (byte) 0);
            }

            protected DataBean(Parcel in) {
                userId = in.readString();
                name = in.readString();
                avatar = in.readString();
                check = in.readByte() != 0;
            }

            public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
                @Override
                public DataBean createFromParcel(Parcel source) {
                    return new DataBean(source);
                }

                @Override
                public DataBean[] newArray(int size) {
                    return new DataBean[size];
                }
            };
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(body == null ? null : new Gson().toJson(body));
    }

    protected ImMessage(Parcel in) {
        type = in.readInt();
        String json = in.readString();
        body = json == null ? null : new Gson().fromJson(json, BodyBean.class);
    }

    public static final Creator<ImMessage> CREATOR = new Creator<ImMessage>() {
        @Override
        public ImMessage createFromParcel(Parcel source) {
            return new ImMessage(source);
        }

        @Override
        public ImMessage[] newArray(int size) {
            return new ImMessage[size];
        }
    };
}
