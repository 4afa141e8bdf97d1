/*
 * Holds one call's data in a mutable bean: remote name and URI, rate, peer type, mode, call and
 * content state, disconnect reason, a caller flag, caller number, append text and group vc text.
 * Most members are plain accessors. setAppend is the one with logic, since storing the append text
 * may also fill callerNumber from a JSON field inside it, and the group vc text is read through
 * two methods that treat null differently.
 */
package com.valvirex.shared.call;

import android.utils.ClipboardHelper;

import com.valvirex.json.JsonHelper;

import java.io.Serializable;

public class CallInfo implements Serializable {

    /**
     * Fixed so that serialized forms keep matching across recompiles; change it only when the
     * field layout changes incompatibly.
     */
    private static final long serialVersionUID = -3102179770388270472L;

    private String remoteName;
    private String remoteURI;
    private int callRate;
    private PeerType peerType;
    private String disconnectReason;
    private CallMode callMode;
    
    private CallState callState;
    private ContentState contentState;
    

    private boolean caller;
    
    private String callerNumber;
    
    private String append;
    
    private String groupvc;

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getRemoteURI() {
        return remoteURI;
    }

    public void setRemoteURI(String remoteURI) {
        this.remoteURI = remoteURI;
    }

    public int getCallRate() {
        return callRate;
    }

    public void setCallRate(int callRate) {
        this.callRate = callRate;
    }

    public PeerType getPeerType() {
        return peerType;
    }

    public void setPeerType(PeerType peerType) {
        this.peerType = peerType;
    }

    public CallMode getCallMode() {
        return callMode;
    }

    public void setCallMode(CallMode callMode) {
        this.callMode = callMode;
    }

    public CallState getCallState() {
        return callState;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public ContentState getContentState() {
        return contentState;
    }

    public void setContentState(ContentState contentState) {
        this.contentState = contentState;
    }

	public String getDisconnectReason() {
		return disconnectReason;
	}

	public void setDisconnectReason(String disconnectReason) {
		this.disconnectReason = disconnectReason;
	}

	public boolean isCaller() {
		return caller;
	}

	public void setCaller(boolean caller) {
		this.caller = caller;
	}

	public String getCallerNumber() {
		return callerNumber;
	}

	public void setCallerNumber(String callerNumber) {
		this.callerNumber = callerNumber;
	}

	public String getAppend() {
		return append;
	}

	/**
	 * Returns "" for null so callers need no null check. isGroupVc reports false for both null and
	 * "", so an empty result here always means not a group vc.
	 */
	public String getGroupvc() {
		return groupvc == null ? "" : groupvc;
	}

	public void setGroupvc(String groupvc) {
		this.groupvc = groupvc;
	}

	public boolean isGroupVc(){
		return groupvc != null && !groupvc.isEmpty();
	}

	/**
	 * An append such as {"caller_number":"1001"} sets callerNumber before the text is stored. A
	 * null or empty append, a null parse result or a missing caller_number leave callerNumber as
	 * it was.
	 */
	public void setAppend(String append) {
		if (null != append && !append.isEmpty()) {
			CallerNumberJson callerNumberJson = JsonHelper.fromJson(append, CallerNumberJson.class);
			if (callerNumberJson != null && callerNumberJson.getCaller_number() != null) {
				this.setCallerNumber(ClipboardHelper.toStringOrDefault((Object) callerNumberJson.getCaller_number(), ""));
			}
		}
		// Stored after the parse whatever it found, so getAppend returns exactly what was passed
		// in.
		this.append = append;
	}

	public static class CallerNumberJson {
		/**
		 * Spelled the same as CallConst.KEY_CALLER_NUMBER.
		 */
		private String caller_number;

		public String getCaller_number() {
			return caller_number;
		}

		public void setCaller_number(String caller_number) {
			this.caller_number = caller_number;
		}
	}
}
