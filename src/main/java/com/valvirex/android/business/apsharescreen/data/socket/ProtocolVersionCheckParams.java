package com.valvirex.android.business.apsharescreen.data.socket;

import com.valvirex.android.business.apsharescreen.data.BaseParams;

/**
 * The protocol version check request, type 10, carrying the version this app speaks (the box
 * answers with its dockVersion in a ProtocolVersionCheckResponse).
 */
public class ProtocolVersionCheckParams extends BaseParams {
    private String version = "1.0.0";

    public ProtocolVersionCheckParams() {
        type = 10;
    }
}
