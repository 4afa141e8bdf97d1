/*
 * Carries one snapshot of statistics as four maps. people and content each map a key to a list of
 * entry maps, while networkInfo and encryptType are flat maps. The KEY_ constants name entries
 * inside those maps. The object crosses Parcel boundaries by writing itself as one Serializable
 * object and reading that object back, so everything in the maps must survive Java serialization.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewStatisticsInfo implements Parcelable,Serializable {


    public static final String KEY_VIDEO_RX_INFO = "videoRxInfo";

    public static final String KEY_AUDIO_RX_INFO = "audioRxInfo";

    public static final String KEY_FRAME_RATE = "frameRate";

    public static final String KEY_DIS_NAME = "disName";

    public static final String KEY_AUDIO_TX_INFO = "audioTxInfo";

    public static final String KEY_ACT_BW = "actBw";
    
    public static final String KEY_CA_ENCRPT = "cAEncrypt";

    public static final String KEY_CV_ENCRPT = "cVEncrypt";

    public static final String KEY_PV_ENCRPT = "pVEncrypt";

    public static final String KEY_PA_ENCRPT = "pAEncrypt";

    public static final String KEY_VIDEO_TX_INFO = "videoTxInfo";

    public static final String KEY_RTT = "rtt";

    public static final String KEY_TX_LOST = "txLost";

    public static final String KEY_RX_JITTER = "rxJitter";

    public static final String KEY_TX_JITTER = "txJitter";

    public static final String KEY_RX_DETECT_BW = "rxDetectBw";

    public static final String KEY_TX_DETECT_BW = "txDetectBw";

    public static final String KEY_CODEC_TYPE="codecType";

    public static final String KEY_RESOLUTION = "resolution";

    public static final String KEY_MEDIA_SECURITY = "encryptType";

    public static final String RX_LOST = "rxLost";

    /**
     * The fields are final, but the constructor keeps the caller's map references without copying,
     * so later changes to those maps show through here; null maps are accepted.
     */
    final public Map<String, List<Map<String, Object>>> people;
    
    final public Map<String, List<Map<String, Object>>> content;

    final public Map<String, Object> networkInfo;
    
    final public Map<String, Object> encryptType;

	public NewStatisticsInfo(Map<String, List<Map<String, Object>>> people,
			Map<String, List<Map<String, Object>>> content,
			Map<String, Object> networkInfo, Map<String, Object> encryptType) {
        this.people = people;
        this.content = content;
        this.networkInfo = networkInfo;
        this.encryptType = encryptType;
	}
    
    /**
     * Returns true at the first key whose list is non-empty. For example, {"a":[], "b":[{...}]}
     * gives true, while {"a":[]}, an empty map or a null content gives false.
     */
    public boolean hasContent() {
        if(content != null) {
            Set<String> keys = content.keySet();
            for(String key:keys) {
                if(!content.get(key).isEmpty()) {
                    return true;
                }
            }
        }
        
        return false;
    }

    public static final Creator<NewStatisticsInfo> CREATOR = new Creator<NewStatisticsInfo>() {
        @Override
        public NewStatisticsInfo createFromParcel(Parcel source) {
            // Mirrors writeToParcel, which stores the whole object with writeSerializable; the
            // cast assumes that object is next in the parcel.
            return (NewStatisticsInfo) source.readSerializable();
        }

        @Override
        public NewStatisticsInfo[] newArray(int size) {
            return new NewStatisticsInfo[size];
        }
    };
    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every value held in the four maps must itself be serializable, or this write fails.
        dest.writeSerializable(this);
    }
}
