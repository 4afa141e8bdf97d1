package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * A plain alert built in a chain: builder(), then title, message, buttons and cancelable, then
 * show(). A button shows only when set; each closes the alert, then runs its listener.
 */
public class CustomAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public CustomAlertDialog builder() {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.fragment_double_button_dialog);
        titleView = dialog.findViewById(R.id.dialog_title_tv);
        messageView = dialog.findViewById(R.id.dialog_content_tv);
        positiveButton = dialog.findViewById(R.id.dialog_primary_button);
        negativeButton = dialog.findViewById(R.id.dialog_second_button);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        return this;
    }

    public CustomAlertDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public CustomAlertDialog setMsg(String message) {
        messageView.setText(message);
        return this;
    }

    public CustomAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(positiveButton, text, listener);
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(negativeButton, text, listener);
        return this;
    }

    private void bind(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
