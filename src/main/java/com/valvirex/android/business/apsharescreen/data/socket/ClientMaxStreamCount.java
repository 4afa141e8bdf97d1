package com.valvirex.android.business.apsharescreen.data.socket;

import com.valvirex.android.business.apsharescreen.data.BaseParams;

/**
 * The client max stream count request, type 12: the app encodes one screen stream (the box's
 * streams are merged into one before encoding).
 */
public class ClientMaxStreamCount extends BaseParams {
    private int maxStreamCount = 1;

    public ClientMaxStreamCount() {
        type = 12;
    }
}
