package com.valvirex.android.business.apsharescreen.data.socket;

import com.valvirex.android.business.apsharescreen.data.BaseResponse;

/**
 * The box's reply to the client max stream count request (type 13); only the error code is read.
 */
public class ClientMaxStreamCountResponse extends BaseResponse {
}
