package com.valvirex.android.bean;

/**
 * A meeting duration passed between the H5 page and the duration picker (JSON): the chosen hour and
 * minute, and the largest hour the picker offers.
 */
public class DurationInfo {

    private int hour;

    private int minute;

    private int maxHour;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getMaxHour() {
        return maxHour;
    }

    public void setMaxHour(int maxHour) {
        this.maxHour = maxHour;
    }
}
