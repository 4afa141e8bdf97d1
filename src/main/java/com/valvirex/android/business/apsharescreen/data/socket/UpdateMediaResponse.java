/*
 * Holds a list of EncoderGroupParams streams and a flag for arbitrary resolution, both passed in
 * and out as-is through getters and setters.
 */
package com.valvirex.android.business.apsharescreen.data.socket;

import com.valvirex.android.business.apsharescreen.data.media.EncoderGroupParams;

import java.util.ArrayList;

public class UpdateMediaResponse {

    private boolean arbitraryResolution;
    /**
     * Null until setStreams is called, and getStreams returns this same list, so a caller that
     * changes the list changes this object's state.
     */
    private ArrayList<EncoderGroupParams> streams;

    public boolean isArbitraryResolution() {
        return arbitraryResolution;
    }

    public void setArbitraryResolution(boolean arbitraryResolution) {
        this.arbitraryResolution = arbitraryResolution;
    }

    public ArrayList<EncoderGroupParams> getStreams() {
        return streams;
    }

    public void setStreams(ArrayList<EncoderGroupParams> streams) {
        this.streams = streams;
    }
}
