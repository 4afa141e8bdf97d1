/*
 * Shows a two-button dialog with a text field and hands the trimmed input to the caller.
 * InputBuilder holds the title, content, gravity, button texts and backgrounds, default input and
 * tag as plain fields. build() creates the dialog and gives it the builder object itself, and
 * onViewCreated copies those values into the inflated layout. The primary button leaves the dialog
 * open when the trimmed text is empty, while the second button always closes it. The static
 * showInputDialog helpers build and add a non-cancelable instance in one transaction, and onStart
 * fixes the window width on each start.
 */
package com.jalrovik.common.widget.dialog;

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
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovik.common.R;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.DebouncedClickListener;

/**
 * Configuration lives in the InputBuilder field rather than in fragment arguments. setBuilder,
 * which build() calls, must run before the view is created; a dialog recreated by the system
 * without a builder is dismissed.
 */
public class DoubleButtonInputDialog extends DialogFragment {

    /**
     * Holds the same InputBuilder object that built the dialog, so changes made to that builder
     * before onViewCreated still take effect.
     */
    private InputBuilder builder;
    private OnInputDialogListener listener;

    private Button primaryButton;
    private Button secondButton;
    private EditText inputEditText;
    /**
     * Trimmed text of the most recent primary click, which is also passed to the listener.
     */
    private String inputText;

    public void setListener(OnInputDialogListener listener) {
        this.listener = listener;
    }

    public void setBuilder(InputBuilder builder) {
        this.builder = builder;
    }

    public InputBuilder getBuilder() {
        return builder;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_double_input_dialog, container, true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning here leaves the layout's default texts in place and sets no click listeners.
        if (builder == null) {
            dismissAllowingStateLoss();
            return;
        }
        TextView titleView = view.findViewById(R.id.dialog_title_tv);
        TextView contentView = view.findViewById(R.id.dialog_content_tv);
        primaryButton = view.findViewById(R.id.dialog_primary_button);
        secondButton = view.findViewById(R.id.dialog_second_button);
        inputEditText = view.findViewById(R.id.et_input_user_name);

        // Only non-null values replace layout text, so an empty string clears a label while null
        // keeps the layout default. DoubleButtonDialog differs: it skips empty button texts and
        // always sets the title and content.
        if (builder.getPrimaryButtonText() != null) {
            primaryButton.setText(builder.primaryButtonText);
        }

        if (builder.getSecondButtonText() != null) {
            secondButton.setText(builder.secondButtonText);
        }

        if (builder.title != null) {
            titleView.setText(builder.title);
        }

        if (builder.content != null) {
            contentView.setText(builder.content);
        }

        if (builder.defaultInput != null) {
            inputEditText.setText(builder.defaultInput);
        }

        // Gravity is always applied; InputBuilder defaults it to CENTER_HORIZONTAL.
        contentView.setGravity(builder.contentGravity);

        // With no listener nothing happens, not even dismissal. Otherwise the text is trimmed, so
        // "  abc " becomes "abc" and "   " becomes empty. The dialog is dismissed only for
        // non-empty text, yet the listener is called in both cases.
        primaryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    inputText = inputEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(inputText)) {
                        dismissAllowingStateLoss();
                    }
                    listener.onPrimaryButtonClicked(primaryButton, inputText);
                }
            }
        });

        // Always requests dismissal, even with no listener, before reporting the click.
        secondButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onSecondButtonClicked(secondButton);
                }
            }
        });

        // Zero ids, the InputBuilder default, keep the layout's backgrounds.
        if (builder.primaryButtonBg != 0) {
            primaryButton.setBackgroundResource(builder.primaryButtonBg);
        }
        if (builder.secondButtonBg != 0) {
            secondButton.setBackgroundResource(builder.secondButtonBg);
        }

    }

    /**
     * Replaces any fragment with the same tag in one transaction and makes the dialog
     * non-cancelable, so only the buttons close it. The tag goes to the transaction only, not into
     * the builder.
     */
    public static void showInputDialog(FragmentManager manager, String title, String content,
                                  String primaryButton,
                                  String secondButton,
                                  OnInputDialogListener listener,
                                  String tag) {

        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        if (manager.findFragmentByTag(tag) != null) {
            fragmentTransaction.remove(manager.findFragmentByTag(tag));
        }
        DoubleButtonInputDialog dialog = new InputBuilder()
                .setTitle(title)
                .setContent(content)
                .setPrimaryButtonText(primaryButton)
                .setSecondButtonText(secondButton)
                .build();
        dialog.setListener(listener);
        dialog.setCancelable(false);
        fragmentTransaction.add(dialog, tag).commitAllowingStateLoss();
    }

    /**
     * Same as the overload above but with an explicit content gravity.
     */
    public static void showInputDialog(FragmentManager manager, String title, String content,
                                  int contentGravity,
                                  String primaryButton,
                                  String secondButton,
                                  OnInputDialogListener listener,
                                  String tag) {

        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        if (manager.findFragmentByTag(tag) != null) {
            fragmentTransaction.remove(manager.findFragmentByTag(tag));
        }
        DoubleButtonInputDialog dialog = new InputBuilder()
                .setTitle(title)
                .setContent(content)
                .setContentGravity(contentGravity)
                .setPrimaryButtonText(primaryButton)
                .setSecondButtonText(secondButton)
                .build();
        dialog.setListener(listener);
        dialog.setCancelable(false);
        fragmentTransaction.add(dialog, tag).commitAllowingStateLoss();
    }

    /**
     * Adds the dialog under the builder's tag without removing an existing fragment with that tag
     * and without changing cancelability. It reads builder directly, so the dialog must have come
     * from build() or have been given a builder first.
     */
    public void showIn(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, builder.tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Replaces the window background and sets the width to 288dp through DensityUtil.dpToPx on
     * every start; unlike DoubleButtonDialog, there is no per-model width.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = DensityUtil.dpToPx(getContext(), 288f);
            window.setAttributes(wlp);
        }
    }

    /**
     * onPrimaryButtonClicked may receive an empty string, because it fires even when the trimmed
     * input is empty and the dialog stays open.
     */
    public interface OnInputDialogListener {
        void onSecondButtonClicked(Button secondButton);

        void onPrimaryButtonClicked(Button primaryButton, String inputText);
    }


    /**
     * Plain mutable holder that the dialog's onViewCreated and showIn read directly. It is not
     * written to the fragment arguments or to saved state.
     */
    public static class InputBuilder {
        private String title;
        private CharSequence content;
        private int contentGravity = Gravity.CENTER_HORIZONTAL;
        private String primaryButtonText;
        private String secondButtonText;
        private String tag;
        @DrawableRes
        private int primaryButtonBg;
        @DrawableRes
        private int secondButtonBg;
        /**
         * Prefills the input field when non-null. The listener gets the trimmed text of the field
         * at click time, not this value.
         */
        private String defaultInput;

        public InputBuilder setDefaultInput(String defaultInput) {
            this.defaultInput = defaultInput;
            return this;
        }

        public InputBuilder setPrimaryButtonBg(int primaryButtonBg) {
            this.primaryButtonBg = primaryButtonBg;
            return this;
        }

        public InputBuilder setSecondButtonBg(int secondButtonBg) {
            this.secondButtonBg = secondButtonBg;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public InputBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CharSequence getContent() {
            return content;
        }

        public InputBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public String getPrimaryButtonText() {
            return primaryButtonText;
        }

        public InputBuilder setPrimaryButtonText(String primaryButtonText) {
            this.primaryButtonText = primaryButtonText;
            return this;
        }

        public InputBuilder setContentGravity(int contentGravity) {
            this.contentGravity = contentGravity;
            return this;
        }

        public int getContentGravity() {
            return contentGravity;
        }

        public String getSecondButtonText() {
            return secondButtonText;
        }

        public InputBuilder setSecondButtonText(String secondButtonText) {
            this.secondButtonText = secondButtonText;
            return this;
        }

        public InputBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public String getTag() {
            return tag;
        }

        /**
         * Each call makes a new dialog that references this same builder, so dialogs built from
         * one builder all see its later changes.
         */
        public DoubleButtonInputDialog build() {
            DoubleButtonInputDialog dialog = new DoubleButtonInputDialog();
            dialog.setBuilder(this);
            return dialog;
        }
    }
}
