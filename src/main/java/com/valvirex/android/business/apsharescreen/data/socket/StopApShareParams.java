package com.valvirex.android.business.apsharescreen.data.socket;

import com.valvirex.android.business.apsharescreen.data.BaseParams;

/**
 * The stop share request, type 2.
 */
public class StopApShareParams extends BaseParams {

    public StopApShareParams() {
        type = 2;
    }
}
