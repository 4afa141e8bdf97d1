package com.valvirex.android.data;

/**
 * The meeting an H5 page shares (its desc JSON): topic, start and end time, meeting number.
 */
public class ShareContent {

    private String topic;

    private String startTime;

    private String endTime;

    private String conferenceNumber;

    public String getTopic() {
        return topic;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getConferenceNumber() {
        return conferenceNumber;
    }
}
