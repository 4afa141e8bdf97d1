/*
 * Holds client configuration in a schedule section and a live section. Both start as fresh
 * instances, so getSchedule and getLive return non-null objects unless a setter is given null.
 */
package com.valvirex.android.bean;

import java.util.List;

public class CustomConfigInfo {

    private ScheduleConfig schedule = new ScheduleConfig();

    private LiveConfig live = new LiveConfig();

    public ScheduleConfig getSchedule() {
        return schedule;
    }

    public void setSchedule(ScheduleConfig schedule) {
        this.schedule = schedule;
    }

    public LiveConfig getLive() {
        return live;
    }

    public void setLive(LiveConfig live) {
        this.live = live;
    }

    public static class ScheduleConfig {
        /**
         * Stays null until setHideInviteTypeConfig is called. The accessors use a different name
         * from this field.
         */
        private List<String> hideInvite;

        public List<String> getHideInviteTypeConfig() {
            return hideInvite;
        }

        public void setHideInviteTypeConfig(List<String> hideInvite) {
            this.hideInvite = hideInvite;
        }
    }

    public static class LiveConfig {

    }


}
