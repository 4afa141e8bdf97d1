package com.valvirex.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.valvirex.android.R;

/**
 * The notice shown at the top of the screen when screen sharing starts.
 */
public class WindowHeadToast {
    private final Context context;

    public WindowHeadToast(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showCustomToast() {
        Toast toast = Toast.makeText(context, R.string.screen_share_head_toast, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
