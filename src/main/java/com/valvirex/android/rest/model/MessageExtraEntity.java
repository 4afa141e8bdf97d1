/*
 * Carries a message's extra attributes as a plain bean, plus a list of scheduled lessons. Android
 * parceling is written by hand: writeToParcel and the protected Parcel constructor must handle the
 * same fields in the same order, since a Parcel keeps no field names. The parcel carries only the
 * eleven fields declared before startDate; startDate, lessonList, teacherList, scheduled and
 * userPushPlanItemId come back at their Java defaults when an object is rebuilt from a parcel,
 * though Java serialization keeps them. Lesson follows the same hand-written pattern for its five
 * fields.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class MessageExtraEntity implements Parcelable,Serializable{

    private long applyUserProfileId;
    private String enterpriseId;
    private int status;
    private String userPhone;
    private int readStatus;
    private String realName;
    private String source;
    /**
     * Boxed Long rather than long so it can be null, which is why it is parceled with writeValue
     * and not writeLong.
     */
    private Long praiseUserId;
    private String praiseAvator;
    private String praiseName;
    private long praiseTime;

    private long startDate;
    /**
     * Java serialization of this list needs both the List implementation and each Lesson to be
     * Serializable; Lesson is.
     */
    private List<Lesson> lessonList;
    private String teacherList;
    private boolean scheduled;
    private String userPushPlanItemId;


    public String getTeacherList() {
        return teacherList;
    }

    public void setTeacherList(String teacherList) {
        this.teacherList = teacherList;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public List<Lesson> getLessonList() {
        return lessonList;
    }

    public void setLessonList(List<Lesson> lessonList) {
        this.lessonList = lessonList;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public long getApplyUserProfileId() {
        return applyUserProfileId;
    }

    public void setApplyUserProfileId(long applyUserProfileId) {
        this.applyUserProfileId = applyUserProfileId;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getPraiseUserId() {
        return praiseUserId;
    }

    public void setPraiseUserId(Long praiseUserId) {
        this.praiseUserId = praiseUserId;
    }

    public String getPraiseAvator() {
        return praiseAvator;
    }

    public void setPraiseAvator(String praiseAvator) {
        this.praiseAvator = praiseAvator;
    }

    public String getPraiseName() {
        return praiseName;
    }

    public void setPraiseName(String praiseName) {
        this.praiseName = praiseName;
    }

    public long getPraiseTime() {
        return praiseTime;
    }

    public void setPraiseTime(long praiseTime) {
        this.praiseTime = praiseTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: it must stay in step with the Parcel constructor, because
        // swapping two writes of the same type would silently swap their values on the reading
        // side.
        dest.writeLong(applyUserProfileId);
        dest.writeString(enterpriseId);
        dest.writeInt(status);
        dest.writeString(userPhone);
        dest.writeInt(readStatus);
        dest.writeString(realName);
        dest.writeString(source);
        // writeValue writes a type tag before the value, so a null praiseUserId comes back as
        // null, while 5L comes back as 5L.
        dest.writeValue(praiseUserId);
        dest.writeString(praiseAvator);
        dest.writeString(praiseName);
        dest.writeLong(praiseTime);
    }

    /**
     * Lets callers build an empty entity and fill it with setters, alongside the Parcel
     * constructor.
     */
    public MessageExtraEntity() {

    }

    /**
     * Reached through CREATOR; reads the fields back in exactly the order writeToParcel wrote
     * them.
     */
    protected MessageExtraEntity(Parcel in) {
        applyUserProfileId = in.readLong();
        enterpriseId = in.readString();
        status = in.readInt();
        userPhone = in.readString();
        readStatus = in.readInt();
        realName = in.readString();
        source = in.readString();
        // readValue returns Object; the cast holds because writeValue above wrote either null or a
        // Long.
        praiseUserId = (Long) in.readValue(Long.class.getClassLoader());
        praiseAvator = in.readString();
        praiseName = in.readString();
        praiseTime = in.readLong();
    }

    public static final Creator<MessageExtraEntity> CREATOR = new Creator<MessageExtraEntity>() {
        @Override
        public MessageExtraEntity createFromParcel(Parcel in) {
            return new MessageExtraEntity(in);
        }

        @Override
        public MessageExtraEntity[] newArray(int size) {
            return new MessageExtraEntity[size];
        }
    };

    public String getUserPushPlanItemId() {
        return userPushPlanItemId;
    }

    public void setUserPushPlanItemId(String userPushPlanItemId) {
        this.userPushPlanItemId = userPushPlanItemId;
    }

    @Override
    public int describeContents() {
        // Zero: nothing in the parcel is a file descriptor.
        return 0;
    }

    /**
     * Static nested, so a Lesson is not bound to an enclosing MessageExtraEntity instance.
     * Creating one needs no outer instance.
     */
    public static class Lesson implements Parcelable, Serializable{
        private String lessonName;
        private long startTime;
        private long endTime;
        private String cloudMeetingNumber;
        private String remark;

        /**
         * The only Lesson constructor, so new Lesson needs a Parcel; otherwise instances come from
         * CREATOR or from Java deserialization.
         */
        protected Lesson(Parcel in) {
            lessonName = in.readString();
            startTime = in.readLong();
            endTime = in.readLong();
            cloudMeetingNumber = in.readString();
            remark = in.readString();
        }

        public String getLessonName() {
            return lessonName;
        }

        public void setLessonName(String lessonName) {
            this.lessonName = lessonName;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getCloudMeetingNumber() {
            return cloudMeetingNumber;
        }

        public void setCloudMeetingNumber(String cloudMeetingNumber) {
            this.cloudMeetingNumber = cloudMeetingNumber;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must mirror the Lesson Parcel constructor field for field: string, long, long,
            // string, string.
            dest.writeString(lessonName);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeString(cloudMeetingNumber);
            dest.writeString(remark);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Lesson> CREATOR = new Creator<Lesson>() {
            @Override
            public Lesson createFromParcel(Parcel in) {
                return new Lesson(in);
            }

            @Override
            public Lesson[] newArray(int size) {
                return new Lesson[size];
            }
        };

        @Override
        public String toString() {
            // Also appends CREATOR, which prints the anonymous Creator's default identity string
            // rather than any lesson data.
            return "Lesson{" +
                    "lessonName='" + lessonName + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", cloudMeetingNumber='" + cloudMeetingNumber + '\'' +
                    ", remark='" + remark + '\'' +
                    ", CREATOR=" + CREATOR +
                    '}';
        }
    }

}
