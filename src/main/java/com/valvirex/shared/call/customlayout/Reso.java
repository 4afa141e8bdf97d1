package com.valvirex.shared.call.customlayout;

/**
 * Resolution asked for a participant in a custom layout.
 */
public enum Reso {
    RESO_1080P,
    RESO_720P_HIGH,
    RESO_720P_NORMAL,
    RESO_360P_NORMAL,
    RESO_180P_NORMAL;
}
