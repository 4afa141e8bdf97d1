/*
 * Holds per-user configuration, partly persisted through ORMLite and partly only in memory, and
 * exposes a bundle of audio settings as a string map. Only fields annotated with DatabaseField
 * become table columns. Parcelling serializes the whole object, so all non-transient fields travel
 * in a parcel, stored or not. getAudioConfigs reads the current field values through the getters
 * each time it is called.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class UserConfig implements Parcelable, Resource{

	private static final long serialVersionUID = 385846773760613157L;

	/**
	 * Only the six annotated fields are columns; everything else in this class is lost when the
	 * row is reloaded from the database.
	 */
	@DatabaseField
	private boolean watermarkClearable;
	@DatabaseField
	private long storageInMinutes;
	/**
	 * Primary key of the table: saving a second config with the same id overwrites the stored row
	 * instead of adding one.
	 */
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private boolean vodDownloadable;

	/**
	 * Empty-string defaults mean these getters return "" rather than null until a setter stores
	 * null.
	 */
	@DatabaseField
	private String embedAEC = "";
	@DatabaseField
	private String audioSource = "";

	/**
	 * These fields have no DatabaseField annotation and start as null, unlike the fields
	 * initialized to "".
	 */
	private String enableFaceDetect, audioConfig, audioMode;
	private String enableSetFaceInfo;
	private String enableOpus;
	private String streamType = "";
	private String captureSampleRate = "";
	private String renderSampleRate = "";
	private String outDRCGain = "";
	private String flowControl;


	public String getAudioMode() {
		return audioMode;
	}

	public void setAudioMode(String audioMode) {
		this.audioMode = audioMode;
	}

	public String getAudioConfig() {
		return audioConfig;
	}

	public void setAudioConfig(String audioConfig) {
		this.audioConfig = audioConfig;
	}

	public String getEnableFaceDetect() {
		return enableFaceDetect;
	}

	public void setEnableFaceDetect(String enableFaceDetect) {
		this.enableFaceDetect = enableFaceDetect;
	}

	public static final long STATIC_ID = 1L;

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getStorageInMinutes() {
		return storageInMinutes;
	}

	public void setStorageInMinutes(long storageInMinutes) {
		this.storageInMinutes = storageInMinutes;
	}

	public boolean isWatermarkClearable() {
		return watermarkClearable;
	}

	public void setWatermarkClearable(boolean watermarkClearable) {
		this.watermarkClearable = watermarkClearable;
	}

	public boolean isVodDownloadable() {
		return vodDownloadable;
	}

	public void setVodDownloadable(boolean vodDownloadable) {
		this.vodDownloadable = vodDownloadable;
	}

	public String getFlowControl() {
		return flowControl;
	}

	public void setFlowControl(String flowControl) {
		this.flowControl = flowControl;
	}

	public String getEmbedAEC() {
		return embedAEC;
	}

	public void setEmbedAEC(String embedAEC) {
		this.embedAEC = embedAEC;
	}

	public String getAudioSource() {
		return audioSource;
	}

	public void setAudioSource(String audioSource) {
		this.audioSource = audioSource;
	}

	public String getEnableOpus() {
		return enableOpus;
	}

	public void setEnableOpus(String enableOpus) {
		this.enableOpus = enableOpus;
	}

	public String getStreamType() {
		return streamType;
	}

	public void setStreamType(String streamType) {
		this.streamType = streamType;
	}

	public String getCaptureSampleRate() {
		return captureSampleRate;
	}

	public void setCaptureSampleRate(String captureSampleRate) {
		this.captureSampleRate = captureSampleRate;
	}

	public String getRenderSampleRate() {
		return renderSampleRate;
	}

	public void setRenderSampleRate(String renderSampleRate) {
		this.renderSampleRate = renderSampleRate;
	}

	public String getOutDRCGain() {
		return outDRCGain;
	}

	public void setOutDRCGain(String outDRCGain) {
		this.outDRCGain = outDRCGain;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeSerializable needs this type to be Serializable, which can only come through
		// Resource here. Every non-transient field is written, including the unpersisted ones.
		dest.writeSerializable(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<UserConfig> CREATOR = new Creator<UserConfig>() {
		@Override
		public UserConfig createFromParcel(Parcel in) {
			// Relies on writeToParcel having written this same class through Java serialization.
			return (UserConfig) in.readSerializable();
		}

		@Override
		public UserConfig[] newArray(int size) {
			return new UserConfig[size];
		}
	};

	private String mediaConfig;
	private String RemoteSDKConfig;

	public String getMediaConfig() {
		return mediaConfig;
	}

	public void setMediaConfig(String mediaConfig) {
		this.mediaConfig = mediaConfig;
	}

	public String getRemoteSDKConfig() {
		return RemoteSDKConfig;
	}

	public void setRemoteSDKConfig(String remoteSDKConfig) {
		RemoteSDKConfig = remoteSDKConfig;
	}

	public Map<String, String> getAudioConfigs() {
		// HashMap rounds the requested capacity of 10 up to 16, so the seven entries below never
		// trigger a resize.
		Map<String, String> audioConfigs = new HashMap<>(10);

		// Exactly these seven keys are put, always; enableOpus, audioConfig and the other settings
		// are not included. audioMode can map to null, because it has no default, and HashMap
		// accepts null values.
		audioConfigs.put("embedAEC", getEmbedAEC());
		audioConfigs.put("audioSource", getAudioSource());
		audioConfigs.put("audioMode", getAudioMode());
		audioConfigs.put("streamType", getStreamType());
		audioConfigs.put("captureSampleRate", getCaptureSampleRate());
		audioConfigs.put("renderSampleRate", getRenderSampleRate());
		audioConfigs.put("outDRCGain", getOutDRCGain());

		// A new map is built on each call, so callers can change it without affecting this object.
		return audioConfigs;
	}
}
