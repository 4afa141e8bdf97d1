/*
 * Describes one share-center entry as an ORMLite table row keyed by id that can also be passed
 * between Android components as a Parcelable or as a Serializable. Each persisted field is tied to
 * a column-name constant and mapped with useGetSet, so ORMLite moves values through the getters
 * and setters. writeToParcel and the protected Parcel constructor flatten and rebuild all eighteen
 * fields in one fixed order. CREATOR is how the platform reaches that constructor.
 */
package com.valvirex.android.db.po;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable()
public class ShareCenterFolder implements Parcelable, Serializable {

    /**
     * Column names referenced by the field annotations. Several differ from their constant names:
     * COLUMNNAME_NAME is "displayName", COLUMNNAME_DURATION is "vodDuration" and COLUMNNAME_TYPE
     * is "shareItemType", so check the value rather than inferring it from the constant.
     */
    public final static String COLUMNNAME_ID ="id";

    public final static String COLUMNNAME_NAME = "displayName";

    public final static String COLUMNNAME_DESCRIPTION ="description";

    public final static String COLUMNNAME_SHAREID = "shareId";

    public final static String COLUMNNAME_AUTHORNAME ="authorName";

    public final static String COLUMNNAME_ENTERPRISESHARECENTERID ="enterpriseShareCenterId";

    public final static String COLUMNNAME_THUMBNAIL="thumbnail";

    public final static String COLUMNNAME_PLAYERURL ="playerUrl";

    public final static String COLUMNNAME_DURATION ="vodDuration";

    public final static String COLUMNNAME_TYPE ="shareItemType";

    public final static String COLUMNNAME_FAVORITEVODID ="favoriteVodId";

    public final static String COLUMNNAME_AUTHORTYPE ="authorType";

    /**
     * COLUMNNAME_SHARESCOP holds "shareScope", the column backing the shareScope field.
     */
    public final static String COLUMNNAME_SHARESCOP ="shareScope";

    public final static String COLUMNNAME_AUTHOR ="author";

    public final static String COLUMNNAME_CREATETIME ="createTime";

    public final static String COLUMNNAME_ORIGINTIME ="originTime";

    public final static String COLUMNNAME_THIRDFILEUID="thirdFileUid";

    public final static String COLUMNNAME_PROFILEPICTURE="profilePicture";

    /**
     * 主键
     */
    @DatabaseField(id = true, columnName = COLUMNNAME_ID, useGetSet = true)
    private String  id;

    /**
     * Apart from id, the primary key, every field below is an ordinary column whose value ORMLite
     * moves through the matching getter and setter because of useGetSet.
     */
    @DatabaseField(columnName = COLUMNNAME_NAME, useGetSet = true)
    private String  displayName;

    @DatabaseField(columnName = COLUMNNAME_DESCRIPTION, useGetSet = true)
    private String description;


    @DatabaseField(columnName = COLUMNNAME_SHAREID, useGetSet = true)
    private String  shareId;


    @DatabaseField(columnName = COLUMNNAME_AUTHORNAME, useGetSet = true)
    private String   authorName;


    @DatabaseField(columnName = COLUMNNAME_ENTERPRISESHARECENTERID, useGetSet = true)
    private String   enterpriseShareCenterId;


    @DatabaseField(columnName = COLUMNNAME_THUMBNAIL, useGetSet = true)
    private String thumbnail;


    @DatabaseField(columnName = COLUMNNAME_PLAYERURL, useGetSet = true)
    private String  playerUrl;


    /**
     * The int and long fields from here on start at 0 on a new instance and cannot hold null,
     * unlike the String fields above them.
     */
    @DatabaseField(columnName = COLUMNNAME_DURATION, useGetSet = true)
    private int  vodDuration;


    @DatabaseField(columnName = COLUMNNAME_TYPE, useGetSet = true)
    private int shareItemType;


    @DatabaseField(columnName = COLUMNNAME_FAVORITEVODID, useGetSet = true)
    private int favoriteVodId;


    @DatabaseField(columnName = COLUMNNAME_AUTHORTYPE, useGetSet = true)
    private int authorType;


    @DatabaseField(columnName = COLUMNNAME_SHARESCOP, useGetSet = true)
    private int shareScope;


    /**
     * author is a long, unlike the String authorName and int authorType kept alongside it.
     */
    @DatabaseField(columnName = COLUMNNAME_AUTHOR, useGetSet = true)
    private long author;


    @DatabaseField(columnName = COLUMNNAME_CREATETIME, useGetSet = true)
    private long createTime;


    @DatabaseField(columnName = COLUMNNAME_ORIGINTIME, useGetSet = true)
    private long originTime;


    @DatabaseField(columnName = COLUMNNAME_THIRDFILEUID, useGetSet = true)
    private String thirdFileUid;

    @DatabaseField(columnName = COLUMNNAME_PROFILEPICTURE, useGetSet = true)
    private String profilePicture;

    /**
     * ORMLite calls these accessors for every mapped column because of useGetSet, so their names
     * must keep matching the field names.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getEnterpriseShareCenterId() {
        return enterpriseShareCenterId;
    }

    public void setEnterpriseShareCenterId(String enterpriseShareCenterId) {
        this.enterpriseShareCenterId = enterpriseShareCenterId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPlayerUrl() {
        return playerUrl;
    }

    public void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }

    public int getVodDuration() {
        return vodDuration;
    }

    public void setVodDuration(int vodDuration) {
        this.vodDuration = vodDuration;
    }

    public int getShareItemType() {
        return shareItemType;
    }

    public void setShareItemType(int shareItemType) {
        this.shareItemType = shareItemType;
    }

    public int getFavoriteVodId() {
        return favoriteVodId;
    }

    public void setFavoriteVodId(int favoriteVodId) {
        this.favoriteVodId = favoriteVodId;
    }

    public int getAuthorType() {
        return authorType;
    }

    public void setAuthorType(int authorType) {
        this.authorType = authorType;
    }

    public int getShareScope() {
        return shareScope;
    }

    public void setShareScope(int shareScope) {
        this.shareScope = shareScope;
    }

    public long getAuthor() {
        return author;
    }

    public void setAuthor(long author) {
        this.author = author;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getOriginTime() {
        return originTime;
    }

    public void setOriginTime(long originTime) {
        this.originTime = originTime;
    }

    public String getThirdFileUid() {
        return thirdFileUid;
    }

    public void setThirdFileUid(String thirdFileUid) {
        this.thirdFileUid = thirdFileUid;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    /**
     * Explicit no-argument constructor for ORMLite and other callers; without it, the protected
     * Parcel constructor would leave the class with no default constructor.
     */
    public ShareCenterFolder() {
    }

    /**
     * Writes eight strings, five ints, three longs and then two more strings, in that order. The
     * Parcel carries no field names or tags, so the reading side depends entirely on this
     * sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.displayName);
        dest.writeString(this.description);
        dest.writeString(this.shareId);
        dest.writeString(this.authorName);
        dest.writeString(this.enterpriseShareCenterId);
        dest.writeString(this.thumbnail);
        dest.writeString(this.playerUrl);
        dest.writeInt(this.vodDuration);
        dest.writeInt(this.shareItemType);
        dest.writeInt(this.favoriteVodId);
        dest.writeInt(this.authorType);
        dest.writeInt(this.shareScope);
        dest.writeLong(this.author);
        dest.writeLong(this.createTime);
        dest.writeLong(this.originTime);
        // thirdFileUid and profilePicture come last, after the longs. A new field can be appended
        // here only if the Parcel constructor reads it at the same point.
        dest.writeString(this.thirdFileUid);
        dest.writeString(this.profilePicture);

    }

    /**
     * Reads back the same eighteen values in the same order. For instance, reading vodDuration
     * before playerUrl would misread that slot and shift every value after it.
     */
    protected ShareCenterFolder(Parcel in) {
        this.id = in.readString();
        this.displayName = in.readString();
        this.description = in.readString();
        this.shareId = in.readString();
        this.authorName = in.readString();
        this.enterpriseShareCenterId = in.readString();
        this.thumbnail = in.readString();
        this.playerUrl = in.readString();
        this.vodDuration = in.readInt();
        this.shareItemType = in.readInt();
        this.favoriteVodId = in.readInt();
        this.authorType = in.readInt();
        this.shareScope = in.readInt();
        // The longs are read with readLong to match writeLong. Using readInt here would consume
        // only part of each written value and misalign everything that follows.
        this.author = in.readLong();
        this.createTime = in.readLong();
        this.originTime = in.readLong();
        this.thirdFileUid = in.readString();
        this.profilePicture = in.readString();
    }

    /**
     * Used by the platform to rebuild instances. createFromParcel delegates to the protected
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<ShareCenterFolder> CREATOR = new Creator<ShareCenterFolder>() {
        @Override
        public ShareCenterFolder createFromParcel(Parcel source) {
            return new ShareCenterFolder(source);
        }

        @Override
        public ShareCenterFolder[] newArray(int size) {
            return new ShareCenterFolder[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
