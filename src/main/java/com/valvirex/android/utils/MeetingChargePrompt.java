/*
 * Shows a non-cancelable alert with a single acknowledge button when the reason code is one of two
 * session time-limit codes, compared case-insensitively; any other reason shows nothing.
 */
package com.valvirex.android.utils;

import android.content.Context;

import com.valvirex.android.R;
import com.valvirex.android.view.dialog.CustomAlertDialog;

public class MeetingChargePrompt {

    private static String REASON_HOME_NEMO_SESSION_EXCEED_LIMIT_TIME = "HOME_NEMO_SESSION_EXCEED_LIMIT_TIME";
    private static String CONF_SESSION_EXCEED_LIMIT_TIME = "CONF_SESSION_EXCEED_LIMIT_TIME";

    public static void prompt(Context context, String reason) {
        // The reason must not be null, because equalsIgnoreCase is called on it rather than on the
        // constant.
        if (reason.equalsIgnoreCase(REASON_HOME_NEMO_SESSION_EXCEED_LIMIT_TIME)) {
            new CustomAlertDialog(context).builder().setTitle(context.getString(R.string.dialog_alert_title)).setMsg
                    (context.getString(R.string.home_nemo_session_exceed_limit_time)).setPositiveButton(context.getString(R.string.guide_i_got_it), null)
                    .setCancelable(false).show();
        } else if (reason.equalsIgnoreCase(CONF_SESSION_EXCEED_LIMIT_TIME)) {
            new CustomAlertDialog(context).builder().setTitle(context.getString(R.string.dialog_alert_title)).setMsg
                    (context.getString(R.string.conf_session_exceed_limit_time)).setPositiveButton(context.getString(R.string.guide_i_got_it), null)
                    .setCancelable(false).show();
        }
    }


}
