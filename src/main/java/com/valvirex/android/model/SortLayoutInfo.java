/*
 * Serializable value holder that ties a meeting id to an integer sequence and a list of layout URI
 * strings, exposed through plain getters and setters with no validation or copying.
 */
package com.valvirex.android.model;

import java.io.Serializable;
import java.util.List;

public class SortLayoutInfo implements Serializable{
    private String meetingId;
    private int sequence;
    /**
     * Stored by reference as given; serializing this object succeeds only if the assigned List
     * implementation and its contents are serializable.
     */
    private List<String> layoutUriList;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public List<String> getLayoutUriList() {
        return layoutUriList;
    }

    public void setLayoutUriList(List<String> layoutUriList) {
        this.layoutUriList = layoutUriList;
    }

    @Override
    public String toString() {
        // Null fields print as the text null rather than failing.
        return "SortLayoutInfo{" +
                "meetingId='" + meetingId + '\'' +
                ", sequence=" + sequence +
                ", layoutUriList=" + layoutUriList +
                '}';
    }
}
