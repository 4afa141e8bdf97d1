package com.valvirex.android.rest.model;

import java.io.Serializable;

public class VoteStopResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private long endUtcTime;

    private int voteType;

    public long getEndUtcTime() {
        return endUtcTime;
    }

    public int getVoteType() {
        return voteType;
    }
}
