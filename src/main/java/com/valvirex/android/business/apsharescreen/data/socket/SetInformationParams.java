package com.valvirex.android.business.apsharescreen.data.socket;

import com.valvirex.android.business.apsharescreen.data.BaseParams;

/**
 * The set information request, type 6: tells the box the name of the user who shares.
 */
public class SetInformationParams extends BaseParams {
    private String name;

    public SetInformationParams(String name) {
        type = 6;
        this.name = name;
    }
}
