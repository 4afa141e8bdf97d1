package com.valvirex.android.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds the app's alert dialogs, optionally in a given theme.
 */
public class NemoAlertDialogBuilder extends AlertDialog.Builder {

    public NemoAlertDialogBuilder(Context context) {
        super(context);
    }

    public NemoAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
