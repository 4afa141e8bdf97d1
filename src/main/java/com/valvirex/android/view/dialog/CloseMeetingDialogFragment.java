/*
 * Builds the close-meeting dialog, whose three text buttons pass leave, end and cancel clicks to a
 * listener set by the caller. onCreateDialog chooses window gravity, size and dim from the current
 * orientation. onCreateView inflates the matching portrait or landscape layout and looks up the
 * buttons, which onViewCreated then wires. Cancelling by back press or outside touch goes through
 * onCancel, which records it in user preferences. showAnimation only has an effect if it is called
 * before the dialog is created.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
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
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.jalrovik.common.util.DensityUtil;

/**
 * Use when close meeting.
 *
 */
public class CloseMeetingDialogFragment extends DialogFragment {
    /**
     * Bound in onCreateView and used in onViewCreated, so both layouts must contain all three ids.
     */
    private TextView tvLeave, tvOver, tvCancel;
    private boolean mIsShowAnimation = true;

    public void showAnimation(boolean mIsShowAnimation) {
        this.mIsShowAnimation = mIsShowAnimation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view returned here becomes the dialog's content in place of the layout set in
        // onCreateDialog, so its orientation check must agree with the one there.
        View view;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = inflater.inflate(R.layout.dialog_close_meeting, container);
        } else {
            view = inflater.inflate(R.layout.dialog_close_full_screen_meeting, container);
        }
        tvLeave = (TextView) view.findViewById(R.id.tv_leave_meeting);
        tvOver = (TextView) view.findViewById(R.id.tv_over_meeting);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each listener reads mListener at click time, so a listener set after showing still gets
        // clicks; with none set, the buttons do nothing.
        tvLeave.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.leaveMeeting();
            }
        });
        tvOver.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.overMeeting();
            }
        });
        tvCancel.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.cancelDialog();
            }
        });
    }

    private OnCloseMeetingListener mListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.shareCenterDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog.setContentView(R.layout.dialog_close_meeting);
        } else {
            dialog.setContentView(R.layout.dialog_close_full_screen_meeting);
        }
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // 消除dialog的灰色背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
        if (window != null) {
            if (mIsShowAnimation) {
                // The animation style is applied only when animation is enabled; otherwise no
                // window animation style is set here.
                window.getAttributes().windowAnimations = R.style.shareCenterDialog;
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            // Portrait gives a full-width sheet at the bottom; landscape gives a centered box 375
            // by 197 dp.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                lp.gravity = Gravity.CENTER;
                lp.width = DensityUtil.dpToPx(getContext(), 375f);
                lp.height = DensityUtil.dpToPx(getContext(), 197f);
            }
            // With FLAG_DIM_BEHIND added below, content behind the dialog is dimmed at 0.35 on the
            // 0 to 1 scale.
            lp.dimAmount = 0.35f;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only back-press or outside-touch cancellation reaches this; the cancel button just
        // notifies the listener.
        UserConfigPreferences.getInstance().setCancelDialog(true);
    }

    public void setOnCloseMeetingListener(OnCloseMeetingListener listener) {
        this.mListener = listener;
    }

    /**
     * The fragment never dismisses itself on any of these clicks, so implementations decide
     * whether to close it.
     */
    public interface OnCloseMeetingListener {
        void leaveMeeting();

        void overMeeting();

        void cancelDialog();
    }
}
