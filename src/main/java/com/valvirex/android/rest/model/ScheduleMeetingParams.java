/*
 * Holds the parameters of a scheduled meeting and moves them through an Android Parcel, with two
 * nested Parcelable holders for extra settings and for participants. writeToParcel writes the
 * scalar fields first, then the extras object, then the participant and calendar lists. The Parcel
 * constructor reads them back in exactly that order: first through the eleven-argument
 * constructor, then field by field. A change to any field's type or position must be made in both
 * methods together, or every later read lands on the wrong bytes. The nested classes follow the
 * same write-then-read-in-order pattern on their own.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ScheduleMeetingParams implements Parcelable {

    private String id;
    private String conferenceNumber;
    private long startTime;
    private long endTime;
    private String title;
    private String address;
    private String details;
    private String customizedkey;
    private ExtrasBean extras;
    /**
     * periodStartTime is parcelled with writeLong/readLong and periodEndTime with
     * writeInt/readInt. Changing either width means changing both parcel methods, or the
     * periodContent string read after them is misaligned.
     */
    private long periodStartTime;
    private int periodEndTime;
    private String periodContent;
    private List<ParticipantsBean> participants;
    /**
     * Elements of this list are written one by one through Parcel's generic value writer. Every
     * element must be a type Parcel can write, or writeToParcel throws at runtime.
     */
    private List<?> calendars;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConferenceNumber() {
        return conferenceNumber;
    }

    public void setConferenceNumber(String conferenceNumber) {
        this.conferenceNumber = conferenceNumber;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCustomizedkey() {
        return customizedkey;
    }

    public void setCustomizedkey(String customizedkey) {
        this.customizedkey = customizedkey;
    }

    public ExtrasBean getExtras() {
        return extras;
    }

    public void setExtras(ExtrasBean extras) {
        this.extras = extras;
    }

    public long getPeriodStartTime() {
        return periodStartTime;
    }

    public void setPeriodStartTime(long periodStartTime) {
        this.periodStartTime = periodStartTime;
    }

    public int getPeriodEndTime() {
        return periodEndTime;
    }

    public void setPeriodEndTime(int periodEndTime) {
        this.periodEndTime = periodEndTime;
    }

    public String getPeriodContent() {
        return periodContent;
    }

    public void setPeriodContent(String periodContent) {
        this.periodContent = periodContent;
    }

    public List<ParticipantsBean> getParticipants() {
        return participants;
    }

    public void setParticipants(List<ParticipantsBean> participants) {
        this.participants = participants;
    }

    public List<?> getCalendars() {
        return calendars;
    }

    public void setCalendars(List<?> calendars) {
        this.calendars = calendars;
    }

    /**
     * Seven optional strings that ride inside the parent parcel as a nested Parcelable. Each may
     * be null, since writeString and readString carry null through.
     */
    public static class ExtrasBean implements Parcelable {
        private String mainImage;
        private String autoInvite;
        private String autoRecord;
        private String randomConferenceType;
        private String conferencePWD;
        private String conferenceControlPWD;
        private String enterpriseMeetingName;

        public String getMainImage() {
            return mainImage;
        }

        public void setMainImage(String mainImage) {
            this.mainImage = mainImage;
        }

        public String getAutoInvite() {
            return autoInvite;
        }

        public void setAutoInvite(String autoInvite) {
            this.autoInvite = autoInvite;
        }

        public String getAutoRecord() {
            return autoRecord;
        }

        public void setAutoRecord(String autoRecord) {
            this.autoRecord = autoRecord;
        }

        public String getRandomConferenceType() {
            return randomConferenceType;
        }

        public void setRandomConferenceType(String randomConferenceType) {
            this.randomConferenceType = randomConferenceType;
        }

        public String getConferencePWD() {
            return conferencePWD;
        }

        public void setConferencePWD(String conferencePWD) {
            this.conferencePWD = conferencePWD;
        }

        public String getConferenceControlPWD() {
            return conferenceControlPWD;
        }

        public void setConferenceControlPWD(String conferenceControlPWD) {
            this.conferenceControlPWD = conferenceControlPWD;
        }

        public String getEnterpriseMeetingName() {
            return enterpriseMeetingName;
        }

        public void setEnterpriseMeetingName(String enterpriseMeetingName) {
            this.enterpriseMeetingName = enterpriseMeetingName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Order here is the wire format: the Parcel constructor below reads the same seven
            // strings in the same sequence.
            parcel.writeString(mainImage);
            parcel.writeString(autoInvite);
            parcel.writeString(autoRecord);
            parcel.writeString(randomConferenceType);
            parcel.writeString(conferencePWD);
            parcel.writeString(conferenceControlPWD);
            parcel.writeString(enterpriseMeetingName);
        }

        public ExtrasBean() {
        }

        /**
         * Reads must mirror writeToParcel exactly; swapping two lines would silently exchange
         * values, because every field is a string and no type check would catch it.
         */
        protected ExtrasBean(Parcel in) {
            mainImage = in.readString();
            autoInvite = in.readString();
            autoRecord = in.readString();
            randomConferenceType = in.readString();
            conferencePWD = in.readString();
            conferenceControlPWD = in.readString();
            enterpriseMeetingName = in.readString();
        }

        /**
         * The Parcel framework finds this factory by the exact name CREATOR. readParcelable in the
         * outer class uses it to rebuild the extras object.
         */
        public static final Creator<ExtrasBean> CREATOR = new Creator<ExtrasBean>() {
            @Override
            public ExtrasBean createFromParcel(Parcel in) {
                return new ExtrasBean(in);
            }

            @Override
            public ExtrasBean[] newArray(int size) {
                return new ExtrasBean[size];
            }
        };
    }

    public static class ParticipantsBean implements Parcelable {

        /**
         * The id is parcelled as a long, unlike the outer class's String id, so the two are not
         * interchangeable in parcel order.
         */
        private long id;
        private String number;
        private String name;
        private int type;
        private int deviceType;
        private String di;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public String getDi() {
            return di;
        }

        public void setDi(String di) {
            this.di = di;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Wire order is long, string, string, int, int, string. The reading constructor must
            // use the matching read call for each position, since a readInt where a readLong is
            // expected shifts everything after it.
            parcel.writeLong(id);
            parcel.writeString(number);
            parcel.writeString(name);
            parcel.writeInt(type);
            parcel.writeInt(deviceType);
            parcel.writeString(di);
        }

        public ParticipantsBean() {
        }

        protected ParticipantsBean(Parcel in) {
            id = in.readLong();
            number = in.readString();
            name = in.readString();
            type = in.readInt();
            deviceType = in.readInt();
            di = in.readString();
        }

        /**
         * Used by readList in the outer Parcel constructor: the ParticipantsBean class loader
         * passed there lets Parcel locate this CREATOR for each list element.
         */
        public static final Creator<ParticipantsBean> CREATOR = new Creator<ParticipantsBean>() {
            @Override
            public ParticipantsBean createFromParcel(Parcel in) {
                return new ParticipantsBean(in);
            }

            @Override
            public ParticipantsBean[] newArray(int size) {
                return new ParticipantsBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        // Zero because none of the fields carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The first eleven writes must line up with the eleven constructor arguments read in the
        // Parcel constructor: string, string, long, long, four strings, long, int, string.
        parcel.writeString(id);
        parcel.writeString(conferenceNumber);
        parcel.writeLong(startTime);
        parcel.writeLong(endTime);
        parcel.writeString(title);
        parcel.writeString(address);
        parcel.writeString(details);
        parcel.writeString(customizedkey);
        parcel.writeLong(periodStartTime);
        parcel.writeInt(periodEndTime);
        parcel.writeString(periodContent);
        // writeParcelable records the object's class before its contents, so readParcelable can
        // pick ExtrasBean's CREATOR. A null extras is written as null and read back as null.
        parcel.writeParcelable(extras,i);
        // writeList stores the element count and then each element. Participants are
        // ParticipantsBean instances, which Parcel writes as Parcelables.
        parcel.writeList(participants);
        parcel.writeList(calendars);
    }

    public ScheduleMeetingParams() {

    }

    protected ScheduleMeetingParams(Parcel in) {
        // Java evaluates these arguments left to right, so the read calls run in written order.
        // For example, the first readString yields id, the third call (readLong) yields startTime,
        // and the tenth (readInt) yields periodEndTime.
        this(in.readString(),in.readString(),in.readLong(),
                in.readLong(),in.readString(),in.readString(),in.readString(),in.readString(),
                in.readLong(),in.readInt(),in.readString());
        // read the remaining fields written by writeToParcel so the parcel stays aligned
        extras = in.readParcelable(ExtrasBean.class.getClassLoader());
        // A fresh list is always created before filling, so after unparcelling participants is a
        // non-null list, even if the sender had none.
        participants = new ArrayList<>();
        in.readList(participants, ParticipantsBean.class.getClassLoader());
        List<Object> calendarList = new ArrayList<>();
        // Calendar elements are resolved with this class's loader, because List<?> gives no
        // element type to pick a loader from.
        in.readList(calendarList, ScheduleMeetingParams.class.getClassLoader());
        calendars = calendarList;
    }

    public static final Creator<ScheduleMeetingParams> CREATOR = new Creator<ScheduleMeetingParams>() {
        @Override
        public ScheduleMeetingParams createFromParcel(Parcel in) {
            return new ScheduleMeetingParams(in);
        }

        @Override
        public ScheduleMeetingParams[] newArray(int size) {
            return new ScheduleMeetingParams[size];
        }
    };

    /**
     * Sets only the scalar fields; extras, participants and calendars stay null. The Parcel
     * constructor relies on this and fills those three afterwards.
     */
    public ScheduleMeetingParams(String id, String conferenceNumber, long startTime, long endTime, String title,
                                 String address, String details, String customizedkey, long periodStartTime, int periodEndTime,
                                 String periodContent) {
        this.id = id;
        this.conferenceNumber = conferenceNumber;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.address = address;
        this.details = details;
        this.customizedkey = customizedkey;
        this.periodStartTime = periodStartTime;
        this.periodEndTime = periodEndTime;
        this.periodContent = periodContent;
    }

    /**
     * Stores the given list references as they are, so later changes the caller makes to those
     * lists are visible through this object and in what it parcels.
     */
    public ScheduleMeetingParams(String id, String conferenceNumber, long startTime, long endTime, String title,
            String address, String details, String customizedkey, ExtrasBean extras, long periodStartTime, int periodEndTime,
            String periodContent, List<ParticipantsBean> participants, List<?> calendars) {
        this.id = id;
        this.conferenceNumber = conferenceNumber;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.address = address;
        this.details = details;
        this.customizedkey = customizedkey;
        this.extras = extras;
        this.periodStartTime = periodStartTime;
        this.periodEndTime = periodEndTime;
        this.periodContent = periodContent;
        this.participants = participants;
        this.calendars = calendars;
    }
}
