/*
 * Bean holding one message's fields (sendOrAccept, category, text, profile picture, user name,
 * chat target, privateOrGroup, private and merge flags, time) together with an ImMessage. It can
 * be passed between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The class also declares Serializable.
 */
package com.valvirex.android.chat.enity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MessageInfo implements Parcelable, Serializable{
    private int sendOrAccept;

    private String msgCategory;

    private String textMessage;

    private String userProfilePicture;

    private String userName;

    private String chatTarget;

    private String privateOrGroup;

    private boolean isPrivateChat;

    private long time;

    private boolean isMergeMessage;

    private ImMessage mImMessage;

    public MessageInfo() {
    }

    public int getSendOrAccept() {
        return sendOrAccept;
    }

    public void setSendOrAccept(int sendOrAccept) {
        this.sendOrAccept = sendOrAccept;
    }

    public String getMsgCategory() {
        return msgCategory;
    }

    public void setMsgCategory(String msgCategory) {
        this.msgCategory = msgCategory;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public String getUserProfilePicture() {
        return userProfilePicture;
    }

    public void setUserProfilePicture(String userProfilePicture) {
        this.userProfilePicture = userProfilePicture;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getChatTarget() {
        return chatTarget;
    }

    public void setChatTarget(String chatTarget) {
        this.chatTarget = chatTarget;
    }

    public String getPrivateOrGroup() {
        return privateOrGroup;
    }

    public void setPrivateOrGroup(String privateOrGroup) {
        this.privateOrGroup = privateOrGroup;
    }

    public boolean isPrivateChat() {
        return isPrivateChat;
    }

    public void setPrivateChat(boolean privateChat) {
        isPrivateChat = privateChat;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isMergeMessage() {
        return isMergeMessage;
    }

    public void setMergeMessage(boolean mergeMessage) {
        isMergeMessage = mergeMessage;
    }

    public ImMessage getImMessage() {
        return mImMessage;
    }

    public void setImMessage(ImMessage mImMessage) {
        this.mImMessage = mImMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sendOrAccept);
        dest.writeString(this.msgCategory);
        dest.writeString(this.textMessage);
        dest.writeString(this.userProfilePicture);
        dest.writeString(this.userName);
        dest.writeString(this.chatTarget);
        dest.writeString(this.privateOrGroup);
        dest.writeByte(this.isPrivateChat ? (byte) 1 : (byte) 0);
        dest.writeLong(this.time);
        dest.writeByte(this.isMergeMessage ? (byte) 1 : (byte) 0);
        // The nested ImMessage is written along with its class name so readParcelable can rebuild
        // it, and a null reference is allowed.
        dest.writeParcelable(this.mImMessage, flags);
    }

    /**
     * Mirror of writeToParcel. Reading any field out of order would shift every later value, for
     * example putting the time bytes into a flag.
     */
    protected MessageInfo(Parcel in) {
        this.sendOrAccept = in.readInt();
        this.msgCategory = in.readString();
        this.textMessage = in.readString();
        this.userProfilePicture = in.readString();
        this.userName = in.readString();
        this.chatTarget = in.readString();
        this.privateOrGroup = in.readString();
        this.isPrivateChat = in.readByte() != 0;
        this.time = in.readLong();
        this.isMergeMessage = in.readByte() != 0;
        // ImMessage's class loader is passed so the nested object's class can be resolved while
        // unparcelling.
        this.mImMessage = in.readParcelable(ImMessage.class.getClassLoader());
    }

    /**
     * Parcelable needs this to recreate instances. newArray only allocates an empty array of the
     * requested size.
     */
    public static final Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {
        @Override
        public MessageInfo createFromParcel(Parcel source) {
            return new MessageInfo(source);
        }

        @Override
        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
        }
    };
}
