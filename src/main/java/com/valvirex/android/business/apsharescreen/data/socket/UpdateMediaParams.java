package com.valvirex.android.business.apsharescreen.data.socket;

import com.valvirex.android.business.apsharescreen.data.BaseParams;

/**
 * The update media acknowledgement request, type 5.
 */
public class UpdateMediaParams extends BaseParams {

    public UpdateMediaParams() {
        type = 5;
    }
}
