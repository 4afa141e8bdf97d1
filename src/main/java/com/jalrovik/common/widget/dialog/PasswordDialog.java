/*
 * Prompts for a password entered into a grid, inside a centered, dimmed dialog built in
 * onCreateDialog. The title, description and close-button visibility are passed as fragment
 * arguments from PasswordDialogBuilder and read back in onCreate. When the GridPasswordView calls
 * onMaxLength, the entered password goes to the PasswordDialogListener and the dialog closes. The
 * close button, and cancelling with back or an outside touch, report onCloseClicked instead.
 */
package com.jalrovik.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.log.L;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovik.common.R;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.DebouncedClickListener;
import com.jalrovik.common.widget.gridpassword.GridPasswordView;

public class PasswordDialog extends DialogFragment implements GridPasswordView.OnPasswordChangedListener {
    private static final String LOG_TAG = "SingleButtonDialog";

    private TextView titleView;
    private TextView describeView;
    private ImageView closeButton;
    private GridPasswordView passwordView;
    private PasswordDialogListener listener;
    private String title;
    private String describe;
    private boolean describeVisible;
    private boolean closeVisible;
    private boolean enabled = true;

    public PasswordDialog() {
        L.i(LOG_TAG, "SingleButtonDialog");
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
        // A dialog restored from saved state is dismissed
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
        // The keys here are literal strings that must match the builder's key constants. Without a
        // bundle, title and describe stay null and both flags stay false.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            describe = args.getString("describe");
            describeVisible = args.getBoolean("isDescribeVisible", false);
            closeVisible = args.getBoolean("closeVisible", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.i(LOG_TAG, "onCreateView");
        // Color 0 gives a transparent window background, so only what the layout draws is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return getLayoutInflater().inflate(R.layout.fragment_password_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        L.i(LOG_TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.dialog_title_tv);
        describeView = view.findViewById(R.id.dialog_title_describe);
        closeButton = view.findViewById(R.id.dialog_close_iv);
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCloseClicked(closeButton);
                }
            }
        });
        closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        passwordView = view.findViewById(R.id.dialog_pass_gpv);
        // This fragment is the grid's listener; its onMaxLength is what completes the dialog.
        passwordView.setOnPasswordChangedListener(this);
        titleView.setText(title);
        describeView.setVisibility(describeVisible ? View.VISIBLE : View.GONE);
        describeView.setText(describe);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the Dialog directly with the BottomSheetDialog style, so the window setup below
        // applies from the start instead of in onStart.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomSheetDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_password_dialog);
        // Touching outside cancels the dialog, which reaches onCancel and reports a close to the
        // listener.
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The width is fixed to what DensityUtil.dpToPx returns for 288. The dim amount of
            // 0.35, on a 0 to 1 scale, applies only together with FLAG_DIM_BEHIND, which is added
            // below.
            layoutParams.gravity = Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
            layoutParams.width = DensityUtil.dpToPx(getActivity(), 288.0F);
            layoutParams.dimAmount = 0.35f;
            window.setAttributes(layoutParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by back or an outside touch is reported as a close. The close button
        // dismisses rather than cancels, so it does not also land here.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCloseClicked(closeButton);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.i(LOG_TAG, "onActivityCreated");
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChanged(String psw) {

    }

    @Override
    public void onMaxLength(String psw) {
        // The password reaches the listener before the dialog dismisses itself.
        if (listener != null) {
            listener.onPassword(psw);
        }
        dismissAllowingStateLoss();
    }

    public interface PasswordDialogListener {

        /**
         * Also called when the dialog is cancelled; the argument is then the close button view,
         * even when it is hidden.
         */
        void onCloseClicked(ImageView imageView);

        void onPassword(String psw);
    }

    /**
     * Stores the settings in a Bundle that create() sets as the fragment's arguments. onCreate
     * reads them back under the same key strings.
     */
    public static class PasswordDialogBuilder {

        private static final String TITLE_KEY = "title";
        private static final String DESCRIBE_KEY = "describe";
        private static final String DESCRIBE_VISIBLE_KEY = "isDescribeVisible";
        private static final String CLOSE_VISIBLE_KEY = "closeVisible";
        private Bundle arguments;

        public PasswordDialogBuilder() {
            arguments = new Bundle();
        }

        public PasswordDialogBuilder setTitle(String title) {
            arguments.putString(TITLE_KEY, title);
            return this;
        }

        public PasswordDialogBuilder setDescribe(String describe) {
            arguments.putString(DESCRIBE_KEY, describe);
            return this;
        }

        public PasswordDialogBuilder setDescribeVisible(boolean visible) {
            arguments.putBoolean(DESCRIBE_VISIBLE_KEY, visible);
            return this;
        }

        public PasswordDialogBuilder setCloseVisible(boolean closeVisible) {
            arguments.putBoolean(CLOSE_VISIBLE_KEY, closeVisible);
            return this;
        }

        public PasswordDialog create() {
            PasswordDialog dialog = new PasswordDialog();
            dialog.setArguments(arguments);
            return dialog;
        }
    }
}
