/*
 * Carries what a player needs about one video, filled from one of four sources: a VOD file, a
 * guide video entry, a share-center entry, or a share record paired with its VOD file. Each
 * copyFrom method overwrites only the fields its source supplies and sets flags such as isVodFile,
 * isShareCenter, isTalkVideo and isJalrovikVideo, so values from an earlier copy survive on a
 * reused instance. The class is Parcelable: writeToParcel and the Parcel constructor handle every
 * field in one shared order, and CREATOR rebuilds instances from that stream.
 */
package com.valvirex.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.android.net.bean.GuideVideoBean;
import com.valvirex.android.net.bean.ShareFolderCenterBean;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.utils.DateUtils;
import com.valvirex.android.utils.Formatter;
import com.jalrovik.net.manager.UrlManager;

public class VideoPlayerInfo implements Parcelable {

    private String thumbnail;
    private String displayName;
    private String videoUrl;
    /**
     * The format depends on the source: the guide's day string, DateUtils.lognToStringTime output
     * for share and jalrovik entries, or an unformatted number from a VOD file. Do not parse it as
     * one fixed format.
     */
    private String videoTime;
    /**
     * The guide path stores its duration string as given, while share and jalrovik paths run it
     * through Formatter.formatDuration.
     */
    private String durtion;
    private long favoriteVodId;
    private long fileId;
    private long startTime;
    private long operator;
    private String mVideoPublicId;
    /**
     * Set to true by copyFromVoidFile and copyFromJalrovikVideo, and to false by the guide and
     * share copies.
     */
    private boolean isVodFile;
    /**
     * Only copyFromShare sets this, always to true. No copy method clears it, so only
     * setShareCenter can reset it.
     */
    private boolean isShareCenter;
    private String cryptoKey;
    private String thirdFileUid;
    private long author;
    private boolean shared;
    private String shareItemId;
    private String enterpriseShareCenterId;
    private int shareScope;
    private boolean isTalkVideo;

    /**
     * Filled only by copyFromJalrovikVideo. The three ids and jalrovikId come from the ShareModel,
     * not the VodFile, so operatorId is kept apart from operator.
     */
    private boolean isJalrovikVideo;
    private long nemoId;
    private String jalrovikId;
    private long operatorId;
    private long shareJalrovikFileId;

    /**
     * Fills the VOD-file fields and sets isVodFile. videoTime and durtion receive the raw
     * timestamp and duration as decimal strings, while copyFromShare and copyFromJalrovikVideo
     * format them. videoUrl is not touched, so any earlier value stays.
     */
    public void copyFromVoidFile(VodFile vodFile) {
        displayName = vodFile.getDisplayName();
        durtion = String.valueOf(vodFile.getDuration());
        favoriteVodId = vodFile.getFavoriteId();
        mVideoPublicId = vodFile.getPublicID();
        thumbnail = vodFile.getThumbnailUrl();
        fileId = vodFile.getFileId();
        operator = vodFile.getOperator();
        isVodFile = true;
        startTime = vodFile.getStartTime();
        videoTime = String.valueOf(vodFile.getTimestamp());
        cryptoKey = vodFile.getCryptoKey();
        author = vodFile.getAuthor();
        shared = vodFile.isShared();
    }

    /**
     * Copies day, duration, preview and data URLs as the entry's own strings without formatting,
     * records the talk flag and clears isVodFile. File ids, the crypto key and share fields keep
     * their earlier values.
     */
    public void copyFromGuideExtention(GuideVideoBean.PageBean.DataBean dataBean, boolean talk) {
        videoTime = dataBean.getDay();
        durtion = dataBean.getDuration();
        isVodFile = false;
        thumbnail = dataBean.getPreviewUrl();
        displayName = dataBean.getDataName();
        videoUrl = dataBean.getDataUrl();
        isTalkVideo = talk;
    }

    /**
     * Formats createTime and vodDuration, then marks the entry as share-center and non-VOD. It
     * copies the share identifiers (id, enterprise center id, scope) along with author and
     * favoriteVodId, while fileId, cryptoKey and startTime stay unchanged.
     */
    public void copyFromShare(ShareFolderCenterBean.DataBeanX.DataBean shareBean) {
        videoTime = DateUtils.lognToStringTime(shareBean.getCreateTime());
        durtion = Formatter.formatDuration(shareBean.getVodDuration());
        isVodFile = false;
        isShareCenter = true;
        thumbnail = shareBean.getThumbnailUrl();
        displayName = shareBean.getDisplayName();
        videoUrl = shareBean.getPlayerUrl();
        thirdFileUid = shareBean.getThirdFileUid();
        favoriteVodId = shareBean.getFavoriteVodId();

        author = shareBean.getAuthor();
        shareItemId = shareBean.getId();
        enterpriseShareCenterId = shareBean.getEnterpriseShareCenterId();
        shareScope = shareBean.getShareScope();

    }

    /**
     * Combines a share record with its VOD file. Media fields come from jalrovikModel and share
     * identifiers from shareModel. videoUrl is cleared explicitly so that no URL from an earlier
     * copy survives.
     */
    public void copyFromJalrovikVideo(ShareModel shareModel, VodFile jalrovikModel) {
        // Uses the VOD file's own HTTP thumbnail when it has one. Only a null value makes
        // getVodHttpThumbNail build one, so an empty string still counts as present.
        if (jalrovikModel.getHttpThumbnail() == null) {
            thumbnail = getVodHttpThumbNail(jalrovikModel);
        } else {
            thumbnail = jalrovikModel.getHttpThumbnail();
        }

        displayName = jalrovikModel.getDisplayName();
        durtion = Formatter.formatDuration(jalrovikModel.getDuration());
        favoriteVodId = jalrovikModel.getFavoriteId();
        fileId = jalrovikModel.getFileId();
        startTime = jalrovikModel.getStartTime();
        operator = jalrovikModel.getOperator();
        mVideoPublicId = jalrovikModel.getPublicID();
        videoUrl = null;
        isVodFile = true;
        isJalrovikVideo = true;
        // The crypto key comes from the VOD file. author and shared are not copied on this path.
        cryptoKey = jalrovikModel.getCryptoKey();

        nemoId = shareModel.getNemoId();
        operatorId = shareModel.getOperatorId();
        shareJalrovikFileId = shareModel.getFileId();
        jalrovikId = shareModel.getId();

        videoTime = DateUtils.lognToStringTime(jalrovikModel.getTimestamp());
    }

    public boolean isShareCenter() {
        return isShareCenter;
    }

    public void setShareCenter(boolean shareCenter) {
        isShareCenter = shareCenter;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getVideoPublicId() {
        return mVideoPublicId;
    }

    public void setVideoPublicId(String videoPublicId) {
        mVideoPublicId = videoPublicId;
    }

    public boolean isVodFile() {
        return isVodFile;
    }

    public void setVodFile(boolean vodFile) {
        isVodFile = vodFile;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String getDurtion() {
        return durtion;
    }

    public void setDurtion(String durtion) {
        this.durtion = durtion;
    }

    public long getFavoriteVodId() {
        return favoriteVodId;
    }

    public void setFavoriteVodId(long favoriteVodId) {
        this.favoriteVodId = favoriteVodId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getOperator() {
        return operator;
    }

    public void setOperator(long operator) {
        this.operator = operator;
    }

    public String getCryptoKey() {
        return cryptoKey;
    }

    public void setCryptoKey(String cryptoKey) {
        this.cryptoKey = cryptoKey;
    }

    public String getThirdFileUid() {
        return thirdFileUid;
    }

    public void setThirdFileUid(String thirdFileUid) {
        this.thirdFileUid = thirdFileUid;
    }

    public long getAuthor() {
        return author;
    }

    public void setAuthor(long author) {
        this.author = author;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getShareItemId() {
        return shareItemId;
    }

    public void setShareItemId(String shareItemId) {
        this.shareItemId = shareItemId;
    }

    public String getEnterpriseShareCenterId() {
        return enterpriseShareCenterId;
    }

    public void setEnterpriseShareCenterId(String enterpriseShareCenterId) {
        this.enterpriseShareCenterId = enterpriseShareCenterId;
    }

    public int getShareScope() {
        return shareScope;
    }

    public void setShareScope(int shareScope) {
        this.shareScope = shareScope;
    }

    public boolean isJalrovikVideo() {
        return isJalrovikVideo;
    }

    public void setJalrovikVideo(boolean jalrovikVideo) {
        isJalrovikVideo = jalrovikVideo;
    }

    public long getNemoId() {
        return nemoId;
    }

    public void setNemoId(long nemoId) {
        this.nemoId = nemoId;
    }

    public String getJalrovikId() {
        return jalrovikId;
    }

    public void setJalrovikId(String jalrovikId) {
        this.jalrovikId = jalrovikId;
    }

    public long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(long operatorId) {
        this.operatorId = operatorId;
    }

    public long getShareJalrovikFileId() {
        return shareJalrovikFileId;
    }

    public void setShareJalrovikFileId(long shareJalrovikFileId) {
        this.shareJalrovikFileId = shareJalrovikFileId;
    }

    public boolean isTalkVideo() {
        return isTalkVideo;
    }

    public void setTalkVideo(boolean talkVideo) {
        isTalkVideo = talkVideo;
    }

    /**
     * Leaves every field at its default (null, 0 or false) for a copyFrom method or the setters to
     * fill.
     */
    public VideoPlayerInfo() {
    }

    /**
     * Asks the UrlManager singleton for an HTTP thumbnail URL built from the file's raw thumbnail
     * value and fileId.
     */
    private String getVodHttpThumbNail(VodFile vodFile) {
        return UrlManager.getInstance().getThumbnailHttpUrl(vodFile.getThumbnail(), vodFile.getFileId());
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 25 fields in a fixed order that differs from the declaration order; for example,
     * shareItemId follows videoTime. Booleans are written as one byte, 1 or 0, which the reader
     * turns back with != 0. Any new field must be added at the same position here and in the
     * Parcel constructor, or every later read falls out of step.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumbnail);
        dest.writeString(this.displayName);
        dest.writeString(this.videoUrl);
        dest.writeString(this.videoTime);
        dest.writeString(this.shareItemId);
        dest.writeString(this.durtion);
        dest.writeLong(this.favoriteVodId);
        dest.writeLong(this.fileId);
        dest.writeLong(this.operator);
        dest.writeString(this.mVideoPublicId);
        dest.writeByte(this.isVodFile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShareCenter ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTalkVideo ? (byte) 1 : (byte) 0);
        dest.writeLong(this.startTime);
        dest.writeString(this.cryptoKey);
        dest.writeString(this.thirdFileUid);
        dest.writeString(this.enterpriseShareCenterId);
        dest.writeInt(this.shareScope);
        dest.writeLong(this.author);
        dest.writeByte(this.shared ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isJalrovikVideo ? (byte) 1 : (byte) 0);
        dest.writeLong(this.nemoId);
        dest.writeString(this.jalrovikId);
        dest.writeLong(this.operatorId);
        dest.writeLong(this.shareJalrovikFileId);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. A mismatch in position or type
     * would put values into the wrong fields rather than fail.
     */
    protected VideoPlayerInfo(Parcel in) {
        this.thumbnail = in.readString();
        this.displayName = in.readString();
        this.videoUrl = in.readString();
        this.videoTime = in.readString();
        this.shareItemId = in.readString();
        this.durtion = in.readString();
        this.favoriteVodId = in.readLong();
        this.fileId = in.readLong();
        this.operator = in.readLong();
        this.mVideoPublicId = in.readString();
        this.isVodFile = in.readByte() != 0;
        this.isShareCenter = in.readByte() != 0;
        this.isTalkVideo = in.readByte() != 0;
        this.startTime = in.readLong();
        this.cryptoKey = in.readString();
        this.thirdFileUid = in.readString();
        this.enterpriseShareCenterId = in.readString();
        this.shareScope = in.readInt();
        this.author = in.readLong();
        this.shared = in.readByte() != 0;
        this.isJalrovikVideo = in.readByte() != 0;
        this.nemoId = in.readLong();
        this.jalrovikId = in.readString();
        this.operatorId = in.readLong();
        this.shareJalrovikFileId = in.readLong();
    }

    /**
     * Parcelable requires this. createFromParcel delegates to the Parcel constructor, and newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<VideoPlayerInfo> CREATOR = new Creator<VideoPlayerInfo>() {
        public VideoPlayerInfo createFromParcel(Parcel source) {
            return new VideoPlayerInfo(source);
        }

        public VideoPlayerInfo[] newArray(int size) {
            return new VideoPlayerInfo[size];
        }
    };
}
