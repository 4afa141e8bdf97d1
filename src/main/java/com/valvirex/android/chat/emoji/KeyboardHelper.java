package com.valvirex.android.chat.emoji;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Watches an activity's window and tells when the soft keyboard comes up or goes away, with its
 * height (the visible frame shrinking by more than a fifth of the window counts as a keyboard).
 */
public class KeyboardHelper {

    private final View rootView;
    private int visibleHeight;
    private KeyBoardListener listener;

    public KeyboardHelper(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int height = r.height();
            if (visibleHeight == 0) {
                visibleHeight = height;
                return;
            }
            if (visibleHeight == height) {
                return;
            }
            int change = visibleHeight - height;
            int threshold = rootView.getHeight() / 5;
            if (change > threshold) {
                visibleHeight = height;
                if (listener != null) {
                    listener.keyBoardShow(change);
                }
            } else if (-change > threshold) {
                visibleHeight = height;
                if (listener != null) {
                    listener.keyBoardHide(-change);
                }
            }
        });
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        this.listener = listener;
    }

    public interface KeyBoardListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
