/*
 * Wraps one UpdateMediaResponse reference, not a copy, as its own type; the setter swaps it and
 * the getter returns it unchanged.
 */
package com.valvirex.android.business.apsharescreen.data.media;

import com.valvirex.android.business.apsharescreen.data.socket.UpdateMediaResponse;

public class UpdateEncoderGroupParams {


    private UpdateMediaResponse encoderGroupParam;

    public UpdateEncoderGroupParams(UpdateMediaResponse encoderGroupParam) {
        this.encoderGroupParam = encoderGroupParam;
    }

    public UpdateMediaResponse getEncoderGroupParam() {
        return encoderGroupParam;
    }

    public void setEncoderGroupParam(UpdateMediaResponse encoderGroupParam) {
        this.encoderGroupParam = encoderGroupParam;
    }
}
