package com.valvirex.android.chat.emoji;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps a screen's soft keyboard in order beside its input field.
 */
public class ChatHelper {

    private final Activity activity;

    public ChatHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Back to the plain soft keyboard: the window resizes for it and shows it when the field asks.
     */
    public void resetKeyboard() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }
}
