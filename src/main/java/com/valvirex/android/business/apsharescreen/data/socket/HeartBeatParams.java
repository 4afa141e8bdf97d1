package com.valvirex.android.business.apsharescreen.data.socket;

import com.valvirex.android.business.apsharescreen.data.BaseParams;

/**
 * The heartbeat request, type 8.
 */
public class HeartBeatParams extends BaseParams {

    public HeartBeatParams() {
        type = 8;
    }
}
