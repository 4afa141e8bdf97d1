/*
 * Represents a device bound to a user profile, stored as an ORMLite row and passed through Parcels
 * by Java serialization. Nested constant holders give the numeric device kinds and the presence
 * strings. Column-name constants let queries refer to fields without spelling the names. The
 * numeric type and the DeviceType value are kept in step only through setType. deviceType and
 * isPublicNemo live only in memory and are not columns.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.shared.DeviceType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class UserDevice implements Parcelable, Resource, Serializable {

	private static final long serialVersionUID = -5758025033263811826L;
	/**
	 * Plain int constants for the persisted type column; nothing in this class restricts type to
	 * these two values.
	 */
	public static class Type {
		public static final int SOFT = 1;
		public static final int HARD = 2;
	}

	/**
	 * Presence is stored as a free string column; these constants are the values compared against,
	 * and any other string is still accepted by setPresence.
	 */
	public static class Presence {
	    public static final String OFFLINE = "OFFLINE";
	    public static final String ONLINE = "ONLINE";
	    public static final String DND = "DND";
		public static final String BUSY = "BUSY";
		public static final String LOCAL_RECORDING = "LOCAL_RECORDING";
		public static final String EXPIRED = "EXPIRED";
		public static final String ENPERTISE_MODE = "ENPERTISE_MODE";
	}

	/**
	 * ORMLite names columns after the field by default, so each of these strings must match its
	 * field's name exactly. Renaming a field without updating its constant breaks queries built
	 * with it.
	 */
	public static final String USERPROFILEID_FIELD = "userProfileID";

	public static final String TYPE_FIELD = "type";

	public static final String NEMO_NUMBER_FIELD = "nemoNumber";

	public static final String AVATAR_FIELD = "avatar";

	public static final String PRIVILEGE_FIELD = "privilege";

    public static final String SEEN_DEVICE_FIELD = "seenDevice";

	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private int type;

	@DatabaseField
	private long userProfileID;

	@DatabaseField
	private String displayName;

	@DatabaseField
	private String deviceSN;

	/**
	 * Not a column, so it is not stored in the table; only setType and setDeviceType assign it.
	 */
	private DeviceType deviceType;

	@DatabaseField
	private String securityKey;

	@DatabaseField
	private long expirationTime;

	@DatabaseField
	private int privilege;

	@DatabaseField
	private String presence;

	@DatabaseField
	private boolean seenDevice;

	@DatabaseField
	private String nemoNumber;

	@DatabaseField
	private long bindTime;

	@DatabaseField
	private String avatar = "";

	/**
	 * With foreign set, the row stores only the related Config's id. foreignAutoRefresh makes
	 * ORMLite load the full Config when this device is queried, and canBeNull allows a device
	 * without one.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = true)
	private Config config = null;

	/**
	 * Not persisted; it travels only in the serialized form used for parcels.
	 */
	private boolean isPublicNemo;

	public UserDevice() {
	}

	public long getBindTime() {
		return bindTime;
	}

	public void setBindTime(long bindTime) {
		this.bindTime = bindTime;
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		// Keeps deviceType in step with the numeric type, so setType(2) also replaces deviceType
		// with whatever DeviceType.valueOf(2) returns.
		deviceType = DeviceType.valueOf(type);
	}

	public long getUserProfileID() {
		return userProfileID;
	}

	public void setUserProfileID(long userProfileID) {
		this.userProfileID = userProfileID;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
	}

	public String getSecurityKey() {
		return securityKey;
	}

	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public int getPrivilege() {
		return privilege;
	}

	public void setPrivilege(int privilege) {
		this.privilege = privilege;
	}

	public String getPresence() {
		return presence;
	}

	public void setPresence(String presence) {
		this.presence = presence;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public boolean isSeenDevice() {
		return seenDevice;
	}

	public void setSeenDevice(boolean seenDevice) {
		this.seenDevice = seenDevice;
	}

	public String getNemoNumber() {
		return nemoNumber;
	}

	public void setNemoNumber(String nemoNumber) {
		this.nemoNumber = nemoNumber;
	}

	public boolean isPublicNemo() {
		return isPublicNemo;
	}

	public void setPublicNemo(boolean isPublicNemo) {
		this.isPublicNemo = isPublicNemo;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Sets only deviceType and leaves type unchanged, so after this call the two can disagree.
	 */
	public void setDeviceType(DeviceType devicetype) {
		this.deviceType = devicetype;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Serializes the whole object, including config and deviceType; both must therefore be
		// serializable for parcelling to succeed.
		dest.writeSerializable(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<UserDevice> CREATOR = new Creator<UserDevice>() {
		@Override
		public UserDevice createFromParcel(Parcel in) {
			return (UserDevice) in.readSerializable();
		}

		@Override
		public UserDevice[] newArray(int size) {
			return new UserDevice[size];
		}
	};

	@Override
	public String toString() {
		// Lists most persisted fields but leaves out securityKey, deviceType and isPublicNemo.
		// config is rendered through its own toString, or as "null" when absent.
		return "NetUserDevice [id=" + id + ", type=" + type + ", userProfileID=" + userProfileID + ", displayName=" + displayName + ", deviceSN=" + deviceSN
				+ ", expirationTime=" + expirationTime + ", privilege=" + privilege + ", presence=" + presence + ", seenDevice=" + seenDevice + ", config=" + config
				+ ", nemoNumber=" + nemoNumber + ", bindTime=" + bindTime + ", avatar=" + avatar + "]";
	}
}
