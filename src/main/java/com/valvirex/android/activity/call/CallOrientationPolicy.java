package com.valvirex.android.activity.call;

/**
 * How the call screen turns: locked as the system orientation lock says, or following the device.
 * Stored by its ordinal (AppVersionPreference.getCallOrientationIndex).
 */
public enum CallOrientationPolicy {
    SYSTEM_ORIENTATION_LOCK,
    AUTO_ORIENTATION
}
