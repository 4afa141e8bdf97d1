/*
 * Shows a two-button message dialog as a support DialogFragment. Builder writes the title,
 * content, gravity, button texts, tag and button backgrounds into the fragment's arguments Bundle;
 * onCreate reads them back and onViewCreated pushes them into the inflated layout. The click
 * listener is held only in a field set through setListener, not in the arguments. Either button
 * requests dismissal before calling the listener. The static showDialog helpers build, configure
 * and add an instance in one transaction, and onStart sizes the window each time the dialog
 * starts.
 */
package com.jalrovik.common.widget.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalrovik.common.R;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.DebouncedClickListener;

public class DoubleButtonDialog extends DialogFragment{

    private String title;
    private CharSequence content;
    /**
     * Defaults to CENTER_HORIZONTAL; onCreate uses the same default when the arguments carry no
     * gravity.
     */
    private int contentGravity = Gravity.CENTER_HORIZONTAL;
    private String primaryButtonText;
    private String secondButtonText;
    /**
     * Only showIn uses this tag; the static showDialog helpers pass their tag straight to the
     * transaction and never put it in the arguments.
     */
    private String tag;
    /**
     * Zero, the value when the Builder never set it, keeps the layout's own background for the
     * primary button.
     */
    @DrawableRes
    private int sureButtonBg;
    /**
     * Zero keeps the layout's own background for the second button.
     */
    @DrawableRes
    private int cancelButtonBg;


    private DoubleButtonDialog.OnDialogButtonClickListener listener;
    private Button primaryButton;
    private Button secondButton;

    public void setListener(DoubleButtonDialog.OnDialogButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * A non-null savedInstanceState means the system recreated this fragment. The listener lives
     * only in a field, so a restored dialog would have none; it is therefore dismissed at once,
     * although the arguments are still read below.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
        // Arguments are null when the dialog was created with new rather than Builder.build();
        // every field then keeps its default.
        Bundle arg = getArguments();
        if (arg != null) {
            title = arg.getString(Builder.KEY_TITLE);
            content = arg.getCharSequence(Builder.KEY_CONTENT);
            contentGravity = arg.getInt(Builder.KEY_CONTENT_GRAVITY, Gravity.CENTER_HORIZONTAL);
            primaryButtonText = arg.getString(Builder.KEY_PRIMARY_BUTTON);
            secondButtonText = arg.getString(Builder.KEY_SECOND_BUTTON);
            tag = arg.getString(Builder.KEY_TAG);
            sureButtonBg = arg.getInt(Builder.KEY_SURE_BUTTON_BG, 0);
            cancelButtonBg = arg.getInt(Builder.KEY_CANCEL_BUTTON_BG, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_double_button_dialog, container, true);
    }

    /**
     * Binds views by id from fragment_double_button_dialog. Null or empty button texts keep the
     * text the layout defines, while the title and content are always set, so a null title shows
     * no text.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = view.findViewById(R.id.dialog_title_tv);
        TextView contentView = view.findViewById(R.id.dialog_content_tv);
        primaryButton = view.findViewById(R.id.dialog_primary_button);
        secondButton = view.findViewById(R.id.dialog_second_button);

        if (!TextUtils.isEmpty(primaryButtonText)) {
            primaryButton.setText(primaryButtonText);
        }

        if (!TextUtils.isEmpty(secondButtonText)) {
            secondButton.setText(secondButtonText);
        }

        titleView.setText(title);
        contentView.setText(content);
        contentView.setGravity(contentGravity);

        // Each button gets its own DebouncedClickListener, so the two buttons are debounced
        // independently. Dismissal is requested before the listener runs, and with no listener a
        // click only closes the dialog.
        primaryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onPrimaryButtonClicked(primaryButton);
                }
            }
        });

        secondButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onSecondButtonClicked(secondButton);
                }
            }
        });

        // Backgrounds are applied last; a zero id means none was set through the Builder.
        if (sureButtonBg != 0) {
            primaryButton.setBackgroundResource(sureButtonBg);
        }
        if (cancelButtonBg != 0) {
            secondButton.setBackgroundResource(cancelButtonBg);
        }

    }

    /**
     * Replaces any fragment already registered under tag: the old one is removed and the new one
     * added in the same transaction. setCancelable(false) stops back press and outside touches
     * from closing it, so only a button can. commitAllowingStateLoss lets this run even after the
     * activity has saved its state, but the change can then be lost if the activity is recreated.
     */
    public static void showDialog(FragmentManager manager, String title, String content,
                                  String primaryButton,
                                  String secondButton,
                                  DoubleButtonDialog.OnDialogButtonClickListener listener,
                                  String tag) {

        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        if (manager.findFragmentByTag(tag) != null) {
            fragmentTransaction.remove(manager.findFragmentByTag(tag));
        }
        DoubleButtonDialog dialog = new DoubleButtonDialog.Builder()
                .setTitle(title)
                .setContent(content)
                .setPrimaryButton(primaryButton)
                .setSecondButton(secondButton)
                .build();
        dialog.setListener(listener);
        dialog.setCancelable(false);
        fragmentTransaction.add(dialog, tag).commitAllowingStateLoss();
    }

    /**
     * Same as the overload above but also sets the content gravity, for example Gravity.START for
     * left-aligned multi-line text.
     */
    public static void showDialog(FragmentManager manager, String title, String content,
                                  int contentGravity,
                                  String primaryButton,
                                  String secondButton,
                                  DoubleButtonDialog.OnDialogButtonClickListener listener,
                                  String tag) {

        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        if (manager.findFragmentByTag(tag) != null) {
            fragmentTransaction.remove(manager.findFragmentByTag(tag));
        }
        DoubleButtonDialog dialog = new DoubleButtonDialog.Builder()
                .setTitle(title)
                .setContent(content)
                .setContentGravity(contentGravity)
                .setPrimaryButton(primaryButton)
                .setSecondButton(secondButton)
                .build();
        dialog.setListener(listener);
        dialog.setCancelable(false);
        fragmentTransaction.add(dialog, tag).commitAllowingStateLoss();
    }

    /**
     * Adds this instance under the tag stored through Builder.setTag. Unlike showDialog it does
     * not first remove a fragment with that tag, and it leaves cancelability as it is, which is
     * cancelable unless setCancelable was called.
     */
    public void showIn(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs on every start: replaces the window background and fixes the window width. Two specific
     * device models get 310dp and 300dp, every other model gets 288dp, each converted through
     * DensityUtil.dpToPx.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Build.MODEL is compared as an exact string, so any other model name, including
            // variants of these, falls through to the 288dp default.
            if ("Pixel 3 XL".equals(Build.MODEL)) {
                wlp.width = DensityUtil.dpToPx(getContext(), 310f);
            } else if ("Pixel 2 XL".equals(Build.MODEL)) {
                wlp.width = DensityUtil.dpToPx(getContext(), 300f);
            } else {
                wlp.width = DensityUtil.dpToPx(getContext(), 288f);
            }
            window.setAttributes(wlp);
        }
    }

    /**
     * Each callback receives the button that was clicked, and runs after dismissal has been
     * requested.
     */
    public interface OnDialogButtonClickListener {
        void onPrimaryButtonClicked(Button buttonPrimary);
        void onSecondButtonClicked(Button buttonSecond);
    }

    /**
     * Collects settings in one Bundle keyed by the constants below. onCreate reads them back with
     * the same keys, and build() passes this Bundle to setArguments.
     */
    public static class Builder {
        /**
         * Keys shared by the setters here and by onCreate; renaming one side only would leave the
         * dialog with default values.
         */
        private static final String KEY_TITLE = "title";
        private static final String KEY_CONTENT = "content";
        private static final String KEY_CONTENT_GRAVITY = "contentGravity";
        private static final String KEY_PRIMARY_BUTTON = "primaryButton";
        private static final String KEY_SECOND_BUTTON = "secondButton";
        private static final String KEY_TAG = "tag";
        private static final String KEY_SURE_BUTTON_BG = "sureButtonBg";
        private static final String KEY_CANCEL_BUTTON_BG = "cancelButtonBg";
        private Bundle arguments = new Bundle();

        /**
         * Expects a drawable resource id; 0 keeps the layout background.
         */
        public Builder setSureButtonBg(int sureButtonBg) {
            arguments.putInt(KEY_SURE_BUTTON_BG, sureButtonBg);
            return this;
        }

        public Builder setCancelButtonBg(int cancelButtonBg) {
            arguments.putInt(KEY_CANCEL_BUTTON_BG, cancelButtonBg);
            return this;
        }

        public Builder setTitle(String title) {
            arguments.putString(KEY_TITLE, title);
            return this;
        }

        /**
         * Accepts any CharSequence, whereas the static showDialog helpers take only a String.
         */
        public Builder setContent(CharSequence content) {
            arguments.putCharSequence(KEY_CONTENT, content);
            return this;
        }

        public Builder setPrimaryButton(String positiveButton) {
            arguments.putString(KEY_PRIMARY_BUTTON, positiveButton);
            return this;
        }

        public Builder setContentGravity(int contentGravity) {
            arguments.putInt(KEY_CONTENT_GRAVITY, contentGravity);
            return this;
        }

        public Builder setSecondButton(String secondButton) {
            arguments.putString(KEY_SECOND_BUTTON, secondButton);
            return this;
        }

        public Builder setTag(String tag) {
            arguments.putString(KEY_TAG, tag);
            return this;
        }

        public DoubleButtonDialog build() {
            DoubleButtonDialog dialog = new DoubleButtonDialog();
            dialog.setArguments(arguments);
            return dialog;
        }
    }
}
