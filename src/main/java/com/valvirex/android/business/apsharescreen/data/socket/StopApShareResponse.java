package com.valvirex.android.business.apsharescreen.data.socket;

import com.valvirex.android.business.apsharescreen.data.BaseResponse;

/**
 * The box's reply to the stop share request (type 3); only the error code is read.
 */
public class StopApShareResponse extends BaseResponse {
}
