package com.valvirex.shared.call;

import java.io.Serializable;

/**
 * Result of inviting one more party into a call, as the engine reports it (JSON).
 */
public class CalleeStateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean isSuccess;
    private String remoteURI;
    private String reason;

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public String getRemoteURI() {
        return remoteURI;
    }

    public String getReason() {
        return reason;
    }
}
