package com.valvirex.android.net.bean;

import java.io.Serializable;

public class WeekSummaryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String callWeekLatest;

    private long duration;

    private String motto;

    private int ranking;

    public String getCallWeekLatest() {
        return callWeekLatest;
    }

    public long getDuration() {
        return duration;
    }

    public String getMotto() {
        return motto;
    }

    public int getRanking() {
        return ranking;
    }
}
