/*
 * Shows a notice dialog with an optional top icon, a title, plain or styled content, a close
 * button and one primary button. All of these come from an NC20MettingDialogBuilder assigned
 * through setConfig by the builder's create(). onViewCreated binds the views and wires both
 * buttons; each button dismisses the dialog and then reports to the builder's NC20ClickListener.
 * The dialog is shown through the overridden show or the static showDialog, and both add the
 * fragment with commitAllowingStateLoss.
 */
package com.jalrovik.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spanned;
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
 * Notice dialog with an optional top icon, close button and one primary button, configured by
 * NC20MettingDialogBuilder. config must be set before onViewCreated; a dialog recreated by the
 * system without it is dismissed there.
 */
public class NC20MettingDialog extends DialogFragment {
    private static final String LOG_TAG = "NC20MettingDialog";
    private ImageView closeButton;
    private Button primaryButton;
    /**
     * Holds the builder itself, including its click listener, so everything the dialog shows and
     * reports to comes through this one reference.
     */
    private NC20MettingDialogBuilder config;

    public NC20MettingDialog() {
        L.i(LOG_TAG, "NC20MettingDialog");
    }

    public void setConfig(NC20MettingDialogBuilder config) {
        this.config = config;
    }

    @Override
    public void onAttach(Context context) {
        L.i(LOG_TAG, "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        L.i(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied after the dialog is shown: the width is fixed to what DensityUtil.dpToPx returns
        // for 288, and the height is left unchanged.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = DensityUtil.dpToPx(getContext(), 288.0F);
            window.setAttributes(params);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.i(LOG_TAG, "onCreateView");
        return getLayoutInflater().inflate(R.layout.fragment_nc20_dialog, container);
    }

    /**
     * Shortcut for a notice with a title, content and a visible primary button. The close button
     * and top icon stay hidden by the builder defaults, and owner is used as the fragment tag.
     */
    public static void showDialog(FragmentManager fm, String title, String content, String primaryText,
                                  NC20ClickListener listener, String owner) {
        NC20MettingDialog dialog = new NC20MettingDialogBuilder().setTitle(title).setContent(content).setPrimaryText(primaryText)
                .setPrimaryVisible(true).setListener(listener).create();
        // commitAllowingStateLoss lets this run after the activity has saved its state, where a
        // plain commit would throw. The transaction itself runs asynchronously.
        fm.beginTransaction().add(dialog, owner).commitAllowingStateLoss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        L.i(LOG_TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        if (config == null) {
            // Recreated by the framework without its builder settings, so it cannot be shown.
            dismissAllowingStateLoss();
            return;
        }
        ImageView topImageIv = view.findViewById(R.id.dialog_top_image_iv);
        TextView titleView = view.findViewById(R.id.dialog_title_tv);
        TextView contentView = view.findViewById(R.id.dialog_content_tv);
        closeButton = view.findViewById(R.id.dialog_close_iv);
        primaryButton = view.findViewById(R.id.dialog_primary_button);
        // The listener is read from config at click time. The dialog is dismissed before the
        // callback runs.
        primaryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (config.listener != null) {
                    config.listener.onPrimaryButtonClicked(primaryButton);
                }
            }
        });
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (config.listener != null) {
                    config.listener.onCloseButtonClicked(closeButton);
                }
            }
        });
        // The builder's booleans default to false, so the primary button, top icon and close
        // button all stay hidden unless they are explicitly enabled.
        primaryButton.setVisibility(config.primaryVisible ? View.VISIBLE : View.GONE);
        topImageIv.setVisibility(config.iconVisible ? View.VISIBLE : View.GONE);
        // A resource id of 0 means unset and keeps the layout's image. The same rule holds for the
        // close icon and the primary background below.
        if (config.iconRes != 0) {
            topImageIv.setImageResource(config.iconRes);
        }
        closeButton.setVisibility(config.closeVisible ? View.VISIBLE : View.GONE);
        if (config.closeIconRes != 0) {
            closeButton.setImageResource(config.closeIconRes);
        }
        if (config.title != null) {
            titleView.setText(config.title);
        }
        // Styled content takes precedence when set. Otherwise the plain string is used, and when
        // both are null the view shows empty text.
        contentView.setText(config.contentSpanned == null ? config.content : config.contentSpanned);
        if (config.primaryText != null) {
            primaryButton.setText(config.primaryText);
        }
        if (config.primaryBackgroundRes != 0) {
            primaryButton.setBackgroundResource(config.primaryBackgroundRes);
        }
    }

    @Override
    public void show(FragmentManager manager, @Nullable String tag) {
        // Replaces DialogFragment.show so that the add is committed with commitAllowingStateLoss,
        // avoiding the exception a plain commit raises once state has been saved.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.i(LOG_TAG, "onActivityCreated");
    }

    /**
     * Both callbacks run after the dialog has been dismissed, and each receives the view that was
     * clicked.
     */
    public interface NC20ClickListener {
        void onPrimaryButtonClicked(Button button);

        void onCloseButtonClicked(ImageView imageView);
    }

    /**
     * Mutable settings object that NC20MettingDialog reads in onViewCreated. create() passes this
     * same instance, not a copy.
     */
    public static class NC20MettingDialogBuilder {
        private String title;
        private String content;
        private Spanned contentSpanned;
        private String primaryText;
        private boolean closeVisible;
        private boolean iconVisible;
        private boolean extraFlag;
        private int extraValue;
        private boolean primaryVisible;
        private NC20ClickListener listener;
        @DrawableRes
        private int iconRes;
        private int extraIconRes;
        @DrawableRes
        private int primaryBackgroundRes;
        @DrawableRes
        private int closeIconRes;

        public NC20MettingDialogBuilder() {

        }


        public NC20MettingDialogBuilder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public NC20MettingDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public NC20MettingDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public NC20MettingDialogBuilder setContentSpanned(Spanned contentSpanned) {
            this.contentSpanned = contentSpanned;
            return this;
        }

        public NC20MettingDialogBuilder setPrimaryText(String primaryText) {
            this.primaryText = primaryText;
            return this;
        }

        public NC20MettingDialogBuilder setPrimaryBackgroundRes(int primaryBackgroundRes) {
            this.primaryBackgroundRes = primaryBackgroundRes;
            return this;
        }

        public NC20MettingDialogBuilder setCloseVisible(boolean closeVisible) {
            this.closeVisible = closeVisible;
            return this;
        }

        public NC20MettingDialogBuilder setCloseIconRes(int closeIconRes) {
            this.closeIconRes = closeIconRes;
            return this;
        }

        public NC20MettingDialogBuilder setIconVisible(boolean iconVisible) {
            this.iconVisible = iconVisible;
            return this;
        }

        public NC20MettingDialogBuilder setPrimaryVisible(boolean primaryVisible) {
            this.primaryVisible = primaryVisible;
            return this;
        }

        public NC20MettingDialogBuilder setExtraFlag(boolean extraFlag) {
            this.extraFlag = extraFlag;
            return this;
        }

        public NC20MettingDialogBuilder setExtraIconRes(int extraIconRes) {
            this.extraIconRes = extraIconRes;
            return this;
        }

        public NC20MettingDialogBuilder setExtraValue(int extraValue) {
            this.extraValue = extraValue;
            return this;
        }

        public NC20MettingDialogBuilder setListener(NC20ClickListener listener) {
            this.listener = listener;
            return this;
        }

        public NC20MettingDialog create() {
            NC20MettingDialog dialog = new NC20MettingDialog();
            dialog.setConfig(this);
            return dialog;
        }
    }
}
