package com.valvirex.shared.meeting;

/**
 * Meeting settings the engine passes with a call state change (JSON "commonStr"): the meeting password
 * (mpvc) and more properties as a JSON text of their own (SigCommonPropery).
 */
public class SigCommonInfo {
    private String confAuxProperties;
    private String mpvc;

    public String getConfAuxProperties() {
        return confAuxProperties;
    }

    public String getMpvc() {
        return mpvc;
    }

    public static class SigCommonPropery {
        private boolean inoutReminder;
        private int watermark;

        public boolean isInoutReminder() {
            return inoutReminder;
        }

        public int getWatermark() {
            return watermark;
        }
    }
}
