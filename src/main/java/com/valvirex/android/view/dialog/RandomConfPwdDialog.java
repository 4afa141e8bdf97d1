/*
 * Shows a bottom sheet for choosing whether a meeting has a password. Two checkboxes act as a
 * mutually exclusive pair, and picking set-password reveals the password field. The confirm button
 * sends the entered password, or an empty string when no password is chosen, through
 * OnRandomConfListener. Every constructor builds the views, so updateCheckState can preset the
 * choice before dialogShow displays the sheet at a fixed height.
 */
package com.valvirex.android.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valvirex.android.R;
import com.jalrovik.common.util.DensityUtil;

public class RandomConfPwdDialog extends BottomSheetDialog {

    private LinearLayout layoutPwd;
    private CheckBox checkNoPwd;
    private CheckBox checkSetPwd;
    private EditText etMeetingPwd;
    private Context mContext;
    private OnRandomConfListener mListener;
    /**
     * Holds the value sent in the last confirm click, already trimmed.
     */
    private String randomConfPwd;

    public RandomConfPwdDialog(@NonNull Context context) {
        super(context);
        initDialogView(context);
    }

    public RandomConfPwdDialog(@NonNull Context context, int theme) {
        super(context, theme);
        initDialogView(context);
    }

    protected RandomConfPwdDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialogView(context);
    }


    private void initDialogView(Context context) {
        mContext = context;
        View inflate = View.inflate(context, R.layout.dialog_meeting_pwd_dialog, null);
        checkNoPwd = (CheckBox) inflate.findViewById(R.id.check_no_pwd);
        checkSetPwd = (CheckBox) inflate.findViewById(R.id.check_set_pwd);
        etMeetingPwd = (EditText) inflate.findViewById(R.id.et_pwd);
        this.layoutPwd = (LinearLayout) inflate.findViewById(R.id.linear_pwd);
        setContentView(inflate);

        // The starting state comes from the layout's checked attribute. When no-password starts
        // checked, the field is hidden and the other box is cleared.
        if (checkNoPwd.isChecked()) {
            layoutPwd.setVisibility(View.GONE);
            checkSetPwd.setChecked(false);
        }

        // Each box forces itself checked and the other unchecked, so a second tap on the selected
        // box cannot leave both unchecked. Choosing no-password also hides the keyboard, because
        // the field it was typing into becomes hidden.
        checkNoPwd.setOnClickListener((v -> {
            checkSetPwd.setChecked(false);
            checkNoPwd.setChecked(true);
            layoutPwd.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            //隐藏软键盘
            imm.hideSoftInputFromWindow(etMeetingPwd.getWindowToken(), 0);
        }));

        checkSetPwd.setOnClickListener((v -> {
            checkNoPwd.setChecked(false);
            checkSetPwd.setChecked(true);
            layoutPwd.setVisibility(View.VISIBLE);
        }));

        inflate.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            // With no-password chosen, the field is cleared first, so sureClick receives "" even
            // if text was typed earlier. In set-password mode, " 1234 " is sent as "1234".
            if (checkNoPwd.isChecked()) {
                etMeetingPwd.setText("");
            }
            randomConfPwd = etMeetingPwd.getText().toString().trim();
            if (null != mListener) {
                mListener.sureClick(randomConfPwd);
            }

        });

        // Cancel only notifies the listener; the sheet stays open unless the listener closes it.
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            if (null != mListener) {
                mListener.cancelDialog();
            }
        });
    }

    /**
     * Use this instead of show. super.show must run first because the design_bottom_sheet
     * container exists only after the dialog is shown. The container is then set to 236 dp and
     * expanded, so the whole sheet appears at once instead of at its peek height.
     */
    public void dialogShow() {
        super.show();
        FrameLayout bottomSheet = (FrameLayout) findViewById(android.support.design.R.id.design_bottom_sheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        layoutParams.height = DensityUtil.dpToPx(236);
        bottomSheet.setLayoutParams(layoutParams);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    /**
     * Null or empty selects no-password and clears the field. Any other value selects
     * set-password, fills the field and places the cursor after the last character, for example at
     * index 4 for "abcd".
     */
    public void updateCheckState(String currentPwd) {
        if (TextUtils.isEmpty(currentPwd)) {
            checkNoPwd.setChecked(true);
            checkSetPwd.setChecked(false);
            layoutPwd.setVisibility(View.GONE);
            etMeetingPwd.setText("");
        } else {
            checkSetPwd.setChecked(true);
            checkNoPwd.setChecked(false);
            layoutPwd.setVisibility(View.VISIBLE);
            etMeetingPwd.setText(currentPwd);
            etMeetingPwd.setSelection(currentPwd.length());
        }
    }

    public void setOnRandomConfListener(OnRandomConfListener listener) {
        this.mListener = listener;
    }

    public interface OnRandomConfListener {
        void cancelDialog();

        void sureClick(String pwd);
    }
}
