/*
 * Represents an address of the form value@type, keeping the full string, the part before the
 * separator and a DeviceType for the part after it. Instances come either from splitting a full
 * uri or from joining a value and a type with generateUri. Static helpers parse raw strings
 * without building an object, falling back to null or DeviceType.SOFT on bad input. Equality and
 * hashing use all three fields, and Parcel transport goes through Java serialization.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.shared.DeviceType;

import java.io.Serializable;

public final class RemoteUri implements Parcelable, Serializable {
	
	private static final long serialVersionUID = -2299030547953697247L;

	public static final String SEPARATOR = "@";
	
	/**
	 * 完整的uri，格式为 uriValue@remoteType
	 */
	private String uri;
	
	private DeviceType remoteType;
	
	/**
	 * uri中@之前的部分
	 */
	private String uriValue;
	
	
	/**
	 * Requires an "@": "1001@SOFT" gives uriValue "1001" and the type from
	 * DeviceType.nameOf("SOFT"). A string with no "@" or ending in "@" makes ret[1] throw
	 * ArrayIndexOutOfBoundsException, and a null uri throws NullPointerException.
	 */
	public RemoteUri(String uri){
		String[] ret=uri.split("@");
		this.uri=uri;
		this.uriValue=ret[0];		
		this.remoteType=DeviceType.nameOf(ret[1]);
	}
	
	public RemoteUri(String value,DeviceType terminalType){
		this.uriValue=value;
		this.remoteType=terminalType;		
		this.uri= generateUri(value,terminalType);
	}
	
	public RemoteUri(String value,int term){
		this.uriValue=value;
		this.remoteType=DeviceType.valueOf(term);		
		this.uri= generateUri(value,remoteType);
	}
	
	
	/**
	 * Returns the text before the first "@", or the whole string when there is none. A null uri
	 * lands in the catch and returns null.
	 */
	public static String getUriValue(String uri) {
		try {
			String[] ret = uri.split("@");
			return ret[0];
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Joins as value + "@" + terminalType.toString(). A null value returns null, and a null type
	 * throws.
	 */
	public static String generateUri(String value,DeviceType terminalType){
		if(value==null || value.concat(SEPARATOR)==null){
			return null;
		}
		return value.concat(SEPARATOR).concat(terminalType.toString());
	}
	
	/**
	 * Compares the text after the first "@" with each DeviceType name, ignoring case. No "@", a
	 * null uri or no matching name all end at the SOFT fallback.
	 */
	public static DeviceType getRemoteTypeByUri(String uri){
		try{
			String[] ret=uri.split("@");
			DeviceType[] remoteTypes= DeviceType.values();
			for(int index_remote=0;index_remote<remoteTypes.length;++index_remote){
				if(ret[1].equalsIgnoreCase(remoteTypes[index_remote].name())){
					return remoteTypes[index_remote];
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return DeviceType.SOFT;
	}
	
	/**
	 * Also true for any uri that getRemoteTypeByUri cannot parse.
	 */
	public static boolean isSoft(String uri){
		return getRemoteTypeByUri(uri)==DeviceType.SOFT;
	}

	public DeviceType getRemoteType() {
		return remoteType;
	}

	/**
	 * Neither this setter nor setUriValue rebuilds uri, so afterwards getUri still returns the old
	 * full string, and equals compares against it.
	 */
	public void setRemoteType(DeviceType remoteType) {
		this.remoteType = remoteType;
	}


	public String getUriValue() {
		return uriValue;
	}


	public void setUriValue(String uriValue) {
		this.uriValue = uriValue;
	}

	public String getUri() {
		return uri;
	}

	@Override
	public String toString() {
		return "RemoteUri [uri=" + uri + ", remoteType=" + remoteType
				+ ", uriValue=" + uriValue + "]";
	}
	
	

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RemoteUri other = (RemoteUri) obj;
		if (remoteType != other.remoteType)
			return false;
		if (uri == null) {
			if (other.uri != null)
				return false;
		} else if (!uri.equals(other.uri))
			return false;
		return uriValue == null ? other.uriValue == null : uriValue.equals(other.uriValue);
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + (remoteType == null ? 0 : remoteType.hashCode());
		result = 31 * result + (uri == null ? 0 : uri.hashCode());
		result = 31 * result + (uriValue == null ? 0 : uriValue.hashCode());
		return result;
	}

	public static final Creator<RemoteUri> CREATOR = new Creator<RemoteUri>() {
        @Override
        public RemoteUri createFromParcel(Parcel source) {
            return (RemoteUri) source.readSerializable();
        }

        @Override
        public RemoteUri[] newArray(int size) {
            return new RemoteUri[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
