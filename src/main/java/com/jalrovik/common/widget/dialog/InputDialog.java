/*
 * Shows a single-field text input dialog whose title, texts, buttons, filters and input behaviour
 * all come from an InputDialogBuilder handed over by setConfig, usually through the builder's
 * create(). onViewCreated reads that builder once to bind the views and wire the listeners. After
 * that, onStart sizes the window, onActivityCreated asks for the soft keyboard and onResume
 * selects the preset text. Clicks on the buttons and the SMS send view go to the listener set with
 * setListener. Both buttons dismiss the dialog before reporting, and the primary button also
 * passes the current input text.
 */
package com.jalrovik.common.widget.dialog;

import android.app.Dialog;
import android.log.L;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jalrovik.common.R;
import com.jalrovik.common.widget.DebouncedClickListener;
import com.jalrovik.common.widget.InputView;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.common.util.DensityUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Single-input dialog whose views are all set up from an InputDialogBuilder. setConfig must be
 * called before the view is created; a dialog recreated by the system without it is dismissed.
 */
public class InputDialog extends DialogFragment {
    private static final String LOG_TAG = "InputDialog";

    private TextView titleView;
    private TextView contentView;
    private InputView inputView;
    private Button primaryButton;
    private Button secondButton;
    private ImageView clearView;
    private EmptyInputDialogListener listener;
    /**
     * Holds the builder itself, not a copy, so setter calls made on it after create() still take
     * effect if they happen before onViewCreated reads it.
     */
    private InputDialogBuilder config;
    private TextView smsSendView;
    /**
     * Scratch list used only to assemble the filter array in onViewCreated. It is emptied right
     * after, so a second view creation does not stack duplicate filters.
     */
    private List<InputFilter> filters = new ArrayList<>();

    // Rejects emoji, miscellaneous symbols and '@'
    private final InputFilter emojiFilter = new InputFilter() {
        // Matching uses find(), so a single matching character anywhere in the inserted text is
        // enough to reject the whole insertion.
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]|[@]", Pattern.UNICODE_CASE | Pattern
                .CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning an empty string replaces all of source[start, end). Pasting a long string
            // with one matching character therefore inserts nothing, and the toast explains why.
            if (pattern.matcher(source).find()) {
                ToastHelper.showToast(getContext(), R.string.no_support_emotion);
                return "";
            }
            // Returning null tells the framework to accept the source text unchanged.
            return null;
        }
    };

    /**
     * Must be called before the fragment's view is created; onViewCreated dismisses the dialog
     * when this is still null.
     */
    public void setConfig(InputDialogBuilder inputDialogConfig) {
        this.config = inputDialogConfig;
    }

    /**
     * Only this no-op base type is accepted, so callers subclass it and override just the
     * callbacks they need. The field is read at click time, so it can also be set after the view
     * exists.
     */
    public void setListener(EmptyInputDialogListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.fragment_input_dialog, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart has shown the dialog, so the window exists here. On every start
        // the width is fixed to what DensityUtil.dpToPx returns for 288, while the height keeps
        // the window's own value.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = DensityUtil.dpToPx(getContext(), 288.0F);
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before the config check, so the fields are set even when the dialog
        // dismisses itself, and onResume's selectAll still finds inputView.
        titleView = view.findViewById(R.id.dialog_title_tv);
        contentView = view.findViewById(R.id.tv_dialog_content);
        inputView = view.findViewById(R.id.dialog_input_iv);
        primaryButton = view.findViewById(R.id.dialog_primary_button);
        secondButton = view.findViewById(R.id.dialog_second_button);
        clearView = view.findViewById(R.id.iv_clear);
        smsSendView = view.findViewById(R.id.tv_sms_send);
        if (config == null) {
            // The fragment was recreated by the system without its settings, so it closes itself.
            dismissAllowingStateLoss();
            return;
        }
        if (config.isEmojiBlocked()) {
            filters.add(emojiFilter);
        }
        // A max length of 0 or less adds no length limit.
        if (config.getMaxLength() > 0) {
            filters.add(new InputFilter.LengthFilter(config.maxLength));
        }
        // This replaces any filters the layout declared. With neither option on, it installs an
        // empty array.
        inputView.setFilters(filters.toArray(new InputFilter[filters.size()]));
        filters.clear();
        if (config.getTitle() != null) {
            titleView.setText(config.getTitle());
        }
        if (config.getContent() != null) {
            contentView.setText(config.getContent());
        }
        // Visibility follows only contentVisible, so content text set without
        // setContentVisible(true) stays hidden.
        contentView.setVisibility(config.isContentVisible() ? View.VISIBLE : View.GONE);
        // Only smsMode 1 shows the send view and its tip. The default 0, and any other value,
        // hides both.
        smsSendView.setVisibility(config.getSmsMode() == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.tv_dialog_sms_tip).setVisibility(config.getSmsMode() == 1 ? View.VISIBLE : View.GONE);

        smsSendView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSmsSendOnClicked((TextView) v);
            }
        });
        if (config.getHint() != null) {
            inputView.setHint(config.getHint());
        }
        // This is applied only when set, so the builder's default of 0 keeps the layout's type.
        if (config.inputType != 0) {
            inputView.setInputType(config.inputType);
        }
        // Preset text enables the primary button up front, even when that text is blank. When
        // primaryEnabledByInput is on, the text watcher below overrides this state.
        if (config.getInputText() != null) {
            inputView.setText(config.getInputText());
            primaryButton.setEnabled(true);
        } else {
            primaryButton.setEnabled(false);
        }
        if (config.getPrimaryText() != null) {
            primaryButton.setText(config.getPrimaryText());
        }
        if (config.getSecondText() != null) {
            secondButton.setText(config.getSecondText());
        }
        if(config.singleLine) {
            inputView.setLines(1);
        }
        // The dialog is dismissed first, then the listener receives the text still held by
        // inputView.
        primaryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onPrimaryButtonClicked(primaryButton, inputView.getText().toString());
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
        // RxTextView.textChanges emits the current text as soon as it is subscribed, so this
        // recomputes the enabled state at once. For example, with preset text "  " the preset
        // branch above enables the button, and this first emission disables it again because the
        // trimmed length is 0.
        if (config.primaryEnabledByInput) {
            RxTextView.textChanges(inputView).observeOn(AndroidSchedulers.mainThread()).subscribe(charSequence ->
                    primaryButton.setEnabled(charSequence.toString().trim().length() > 0));
        }
        clearView.setOnClickListener(v -> {
            inputView.setText("");
        });
        // Unlike the primary button check, this check does not trim. Input made only of spaces
        // therefore shows the clear icon while the primary button stays disabled.
        RxTextView.textChanges(inputView).observeOn(AndroidSchedulers.mainThread()).subscribe(charSequence -> {
            if (charSequence.toString().length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.i(LOG_TAG, "onActivityCreated");
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Requests that the soft keyboard be shown when the dialog window gets focus, so the
            // user can type without first tapping the field.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selects the whole field each time the dialog resumes, so typing replaces the preset text
        // instead of appending to it.
        inputView.selectAll();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Mutable value holder for InputDialog. create() hands this same instance to the dialog, which
     * reads its fields in onViewCreated.
     */
    public static class InputDialogBuilder {

        private String title;
        private String content;
        private boolean contentVisible;
        /**
         * The default 0 hides the SMS send view and its tip; only 1 shows them.
         */
        private int smsMode = 0;
        private String primaryText;
        private String secondText;
        private String hint;
        private String inputText;
        /**
         * 0 means the layout's own input type is kept.
         */
        private int inputType;
        private String extraText;
        /**
         * 0 or less means no length filter is installed.
         */
        private int maxLength;
        private boolean singleLine;
        /**
         * Defaults to true, so unless this is turned off the primary button tracks whether the
         * trimmed input is non-empty.
         */
        private boolean primaryEnabledByInput = true;
        private boolean emojiBlocked;


        public InputDialogBuilder() {

        }

        public String getTitle() {
            return title;
        }

        public InputDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getContent() {
            return content;
        }

        public InputDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public boolean isContentVisible() {
            return contentVisible;
        }

        public InputDialogBuilder setContentVisible(boolean contentVisible) {
            this.contentVisible = contentVisible;
            return this;
        }

        public int getSmsMode() {
            return smsMode;
        }

        public InputDialogBuilder setSmsMode(int smsMode) {
            this.smsMode = smsMode;
            return this;
        }

        public String getPrimaryText() {
            return primaryText;
        }

        public InputDialogBuilder setPrimaryText(String primaryText) {
            this.primaryText = primaryText;
            return this;
        }

        public String getSecondText() {
            return secondText;
        }

        public InputDialogBuilder setSecondText(String secondText) {
            this.secondText = secondText;
            return this;
        }

        public String getHint() {
            return hint;
        }

        public InputDialogBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public String getInputText() {
            return inputText;
        }

        public InputDialogBuilder setInputText(String inputText) {
            this.inputText = inputText;
            return this;
        }

        public int getInputType() {
            return inputType;
        }

        public InputDialogBuilder setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public String getExtraText() {
            return extraText;
        }

        public InputDialogBuilder setExtraText(String extraText) {
            this.extraText = extraText;
            return this;
        }

        public InputDialogBuilder setSingleLine(boolean singleLine) {
            this.singleLine = singleLine;
            return this;
        }

        public boolean isSingleLine() {
            return singleLine;
        }

        public InputDialogBuilder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public InputDialogBuilder setPrimaryEnabledByInput(boolean primaryEnabledByInput) {
            this.primaryEnabledByInput = primaryEnabledByInput;
            return this;
        }

        public InputDialogBuilder setEmojiBlocked(boolean emojiBlocked) {
            this.emojiBlocked = emojiBlocked;
            return this;
        }

        public boolean isEmojiBlocked() {
            return emojiBlocked;
        }

        public boolean isPrimaryEnabledByInput() {
            return primaryEnabledByInput;
        }

        public int getMaxLength() {
            return maxLength;
        }

        /**
         * Every dialog created here shares this builder, so later setter calls change each such
         * dialog that has not yet reached onViewCreated.
         */
        public InputDialog create() {
            InputDialog dialog = new InputDialog();
            dialog.setConfig(this);
            return dialog;
        }
    }

    /**
     * No-op implementation of every callback. It is the type InputDialog.setListener takes.
     */
    public static class EmptyInputDialogListener implements InputDialogListener {

        @Override
        public void onPrimaryButtonClicked(Button button, String text) {

        }

        @Override
        public void onSecondButtonClicked(Button button) {

        }

        @Override
        public void onSmsSendOnClicked(TextView button) {

        }
    }

    public interface InputDialogListener {

        void onPrimaryButtonClicked(Button button, String text);

        void onSecondButtonClicked(Button button);

        /**
         * Called without dismissing the dialog, and given the send view itself, so the caller can
         * change its text or state while the dialog stays open.
         */
        void onSmsSendOnClicked(TextView button);
    }
}
