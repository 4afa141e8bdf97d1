package com.jalrovik.common.widget.dialog;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovik.common.R;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.DebouncedClickListener;

/**
 * One-button dialog: a title, a content text, one button and an optional close icon. Texts travel
 * in the fragment arguments built by Builder; the listener is a plain field, as in
 * DoubleButtonDialog. Both the button and the close icon dismiss the dialog, then call the listener.
 */
public class SingleButtonDialog extends DialogFragment {

    private OnButtonClickListener listener;

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance has lost its listener, so it leaves at once.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_button_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arg = getArguments() != null ? getArguments() : new Bundle();
        TextView titleView = view.findViewById(R.id.dialog_title_tv);
        TextView contentView = view.findViewById(R.id.dialog_content_tv);
        ImageView closeView = view.findViewById(R.id.dialog_close_iv);
        Button primaryButton = view.findViewById(R.id.dialog_primary_button);

        titleView.setText(arg.getString(Builder.KEY_TITLE));
        titleView.setVisibility(arg.getBoolean(Builder.KEY_SHOW_TITLE, true) ? View.VISIBLE : View.GONE);
        contentView.setText(arg.getCharSequence(Builder.KEY_CONTENT));
        contentView.setVisibility(arg.getBoolean(Builder.KEY_CONTENT_VISIBLE, true) ? View.VISIBLE : View.GONE);
        // A null or empty text keeps the label defined in the layout.
        String buttonText = arg.getString(Builder.KEY_BUTTON_TEXT);
        if (!TextUtils.isEmpty(buttonText)) {
            primaryButton.setText(buttonText);
        }
        primaryButton.setVisibility(arg.getBoolean(Builder.KEY_PRIMARY_VISIBLE, true) ? View.VISIBLE : View.GONE);
        closeView.setVisibility(arg.getBoolean(Builder.KEY_CLOSE_VISIBLE, false) ? View.VISIBLE : View.GONE);
        int closeIconRes = arg.getInt(Builder.KEY_CLOSE_ICON, 0);
        if (closeIconRes != 0) {
            closeView.setImageResource(closeIconRes);
        }

        primaryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onButtonClicked(primaryButton);
                }
            }
        });
        closeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCloseClicked(closeView);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(getArguments() != null
                && getArguments().getBoolean(Builder.KEY_CANCELED_ON_TOUCH_OUTSIDE, false));
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = DensityUtil.dpToPx(getContext(), 288f);
            window.setAttributes(wlp);
        }
    }

    /**
     * Removes any fragment already under this tag in the same transaction, so one tag holds at
     * most one dialog. Not cancelable: only the button closes it.
     */
    public static void showDialog(FragmentManager manager, String title, String content, String button,
                                  OnButtonClickListener listener, String tag) {
        showDialog(manager, false, title, content, button, listener, tag);
    }

    public static void showDialog(FragmentManager manager, boolean cancelable, String title, String content,
                                  String button, OnButtonClickListener listener, String tag) {
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        if (manager.findFragmentByTag(tag) != null) {
            fragmentTransaction.remove(manager.findFragmentByTag(tag));
        }
        SingleButtonDialog dialog = new Builder()
                .setTitle(title)
                .setContent(content)
                .setButtonText(button)
                .build();
        dialog.setListener(listener);
        dialog.setCancelable(cancelable);
        fragmentTransaction.add(dialog, tag).commitAllowingStateLoss();
    }

    public interface OnButtonClickListener {
        void onButtonClicked(Button button);

        void onCloseClicked(ImageView closeView);
    }

    /**
     * Stores every value in a Bundle that becomes the fragment arguments. The title, the content
     * and the button show unless hidden; the close icon shows only when asked for.
     */
    public static class Builder {
        private static final String KEY_TITLE = "title";
        private static final String KEY_SHOW_TITLE = "showTitle";
        private static final String KEY_CONTENT = "content";
        private static final String KEY_CONTENT_VISIBLE = "contentVisible";
        private static final String KEY_BUTTON_TEXT = "buttonText";
        private static final String KEY_PRIMARY_VISIBLE = "primaryVisible";
        private static final String KEY_CLOSE_VISIBLE = "closeVisible";
        private static final String KEY_CLOSE_ICON = "closeIcon";
        private static final String KEY_CANCELED_ON_TOUCH_OUTSIDE = "canceledOnTouchOutside";
        private final Bundle arguments = new Bundle();
        private boolean cancelable = true;

        public Builder setTitle(String title) {
            arguments.putString(KEY_TITLE, title);
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            arguments.putBoolean(KEY_SHOW_TITLE, showTitle);
            return this;
        }

        public Builder setContent(CharSequence content) {
            arguments.putCharSequence(KEY_CONTENT, content);
            return this;
        }

        public Builder setContentVisible(boolean visible) {
            arguments.putBoolean(KEY_CONTENT_VISIBLE, visible);
            return this;
        }

        public Builder setButtonText(String buttonText) {
            arguments.putString(KEY_BUTTON_TEXT, buttonText);
            return this;
        }

        public Builder setPrimaryVisible(boolean visible) {
            arguments.putBoolean(KEY_PRIMARY_VISIBLE, visible);
            return this;
        }

        public Builder setCloseVisible(boolean visible) {
            arguments.putBoolean(KEY_CLOSE_VISIBLE, visible);
            return this;
        }

        public Builder setCloseIconRes(@DrawableRes int closeIconRes) {
            arguments.putInt(KEY_CLOSE_ICON, closeIconRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            arguments.putBoolean(KEY_CANCELED_ON_TOUCH_OUTSIDE, cancel);
            return this;
        }

        public SingleButtonDialog build() {
            SingleButtonDialog dialog = new SingleButtonDialog();
            dialog.setArguments(arguments);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
