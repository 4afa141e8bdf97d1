package com.valvirex.android.chat.emoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keeps a screen's soft keyboard in order beside its input field. Built with the chat views, it
 * also swaps the soft keyboard for the emoji panel when the emoji button is pressed.
 */
public class ChatHelper {

    private static final String PREFS = "chat_helper";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";

    private final Activity activity;
    private EditText editText;
    private View emojiPanel;
    private View contentView;
    private EmojiPanelListener emojiPanelListener;

    public ChatHelper(Activity activity) {
        this.activity = activity;
    }

    public ChatHelper(Activity activity, EditText editText, View emojiPanel, View emojiButton, View contentView) {
        this(activity);
        this.editText = editText;
        this.emojiPanel = emojiPanel;
        this.contentView = contentView;
        emojiButton.setOnClickListener(v -> {
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                hideEmojiPanel();
                showSoftInput();
            } else {
                showEmojiPanel();
            }
        });
    }

    /**
     * Back to the plain soft keyboard: the window resizes for it and shows it when the field asks.
     */
    public void resetKeyboard() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    public void setEmojiPanelListener(EmojiPanelListener listener) {
        this.emojiPanelListener = listener;
    }

    private void showEmojiPanel() {
        updateKeyboardHeight();
        int height = getKeyboardHeight();
        if (height > 0) {
            emojiPanel.getLayoutParams().height = height;
        }
        hideSoftInput();
        emojiPanel.setVisibility(View.VISIBLE);
        if (emojiPanelListener != null) {
            emojiPanelListener.onShowEmojiPanel();
        }
    }

    public void hideEmojiPanel() {
        if (emojiPanel == null || emojiPanel.getVisibility() != View.VISIBLE) {
            return;
        }
        emojiPanel.setVisibility(View.GONE);
        if (emojiPanelListener != null) {
            emojiPanelListener.onHideEmojiPanel();
        }
    }

    private void showSoftInput() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow((editText != null ? editText : contentView).getWindowToken(), 0);
    }

    /**
     * The last soft keyboard height measured on this device, or -1 if none was yet.
     */
    public int getKeyboardHeight() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_KEYBOARD_HEIGHT, -1);
    }

    /**
     * Measures the soft keyboard now on screen (the window's height below its visible frame) and
     * keeps it when there is one.
     */
    public void updateKeyboardHeight() {
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int height = decor.getRootView().getHeight() - visible.bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && decor.getRootWindowInsets() != null) {
            height -= decor.getRootWindowInsets().getStableInsetBottom();
        }
        if (height > 0) {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
        }
    }

    public interface EmojiPanelListener {
        void onShowEmojiPanel();

        void onHideEmojiPanel();
    }
}
