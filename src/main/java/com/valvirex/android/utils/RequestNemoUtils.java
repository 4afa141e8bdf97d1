package com.valvirex.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentManager;

/**
 * Prompts around adding devices to a circle.
 */
public class RequestNemoUtils {

    /**
     * Tells the user the device belongs to another service region and cannot be added from here.
     */
    public static void alertDialogForCrossWorld(Activity activity, FragmentManager fragmentManager, String message) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
