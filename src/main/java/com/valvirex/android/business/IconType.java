/*
 * Picks the drawable icon for a contact or device from its DeviceType value, using small
 * predicates that each test that value against one or more DeviceType entries. The int constants
 * are separate category codes and are not what the predicates or getIcon compare against.
 */
package com.valvirex.android.business;

import android.support.annotation.DrawableRes;

import com.valvirex.android.R;
import com.valvirex.shared.DeviceType;

public class IconType {

    public static final int USER = 1;

    public static final int NEMO = 0;

    public static final int H323 = 2;

    public static final int BRUCE = 3;

    public static final int TVBOX = 4;

    public static final int CONFERENCE = 5;

    public static final int GROUP = 6;

    /**
     * Matches five DeviceType values; getIcon does not call it, so these types get the default
     * icon.
     */
    public static boolean isNemo(int nemoType) {
        return nemoType == DeviceType.HARD.getValue() || nemoType == DeviceType.BROWSER.getValue()

                || nemoType == DeviceType.PSTN.getValue() || nemoType == DeviceType.SHTL.getValue()
                || nemoType == DeviceType.NEMONO.getValue();
    }

    public static boolean isUser(int nemoType) {
        // Matches four DeviceType values that getIcon shows with the user picture icon.
        return nemoType == DeviceType.SOFT.getValue() || nemoType == DeviceType.PEOPLE.getValue()
                || nemoType == DeviceType.DESK.getValue() || nemoType == DeviceType.WECHAT.getValue();
    }

    public static boolean isH323(int nemoType) {
        return nemoType == DeviceType.H323.getValue();
    }

    public static boolean isBruce(int nemoType) {
        return nemoType == DeviceType.BRUCE.getValue();
    }


    public static boolean isTVBox(int nemotype) {
        return nemotype == DeviceType.TVBOX.getValue();
    }

    public static boolean isConference(int nemoType) {
        return nemoType == DeviceType.CONFNO.getValue();
    }

    public static boolean isGroup(int nemoType) {
        return nemoType == DeviceType.GROUP.getValue();
    }


    @DrawableRes
    public static int getIcon(int nemoType) {
        if (isUser(nemoType)) {
            return R.drawable.ic_contact_detail_user_capture;
        }
        if (isBruce(nemoType)) {
            return R.drawable.ic_me_small;
        }
        if (isTVBox(nemoType)) {
            return R.drawable.ic_ce_small;
        }
        if (isConference(nemoType)) {
            return R.drawable.ic_conference_pic;
        }
        if (isGroup(nemoType)) {
            return R.drawable.ic_nemo_group;
        }
        if (isH323(nemoType)) {
            return R.drawable.ic_h323_small;
        }
        return R.drawable.ic_nemo_circle_nemo;
    }
}
