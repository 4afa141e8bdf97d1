package com.valvirex.android.net.bean;

import java.io.Serializable;

/**
 * The reply of inviteIpc: {code, msg}.
 */
public class IpcResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;

    private String msg;

}
