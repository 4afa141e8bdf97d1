package com.valvirex.android.business.apsharescreen.data.socket;

import com.valvirex.android.business.apsharescreen.data.BaseResponse;

/**
 * The box's reply to the set information request (type 7); only the error code is read.
 */
public class SetInformationResponse extends BaseResponse {
}
