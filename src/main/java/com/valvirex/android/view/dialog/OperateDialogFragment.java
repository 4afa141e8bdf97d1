/*
 * Shows a small operations menu for a video with Rename, Delete and Cancel entries and reports the
 * user's choice to an OnOperateListener. The layout and window placement depend on the current
 * orientation: portrait docks a full-width panel at the bottom, and landscape centres a
 * fixed-width box. onCreateDialog configures the window first, onCreateView inflates the matching
 * layout and keeps the three labels, and onViewCreated attaches their click handlers. The listener
 * and the animation flag are plain fields, so they must be set before the dialog is shown.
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
import com.valvirex.android.bean.VideoPlayerInfo;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.player.PlayerUtils;

public class OperateDialogFragment extends DialogFragment {

    private TextView tvRename;
    private TextView tvDelete;
    private TextView tvCancel;
    private OnOperateListener mListener;
    /**
     * Read only in onCreateDialog, so showAnimation has an effect only when it is called before
     * the dialog is shown.
     */
    private boolean mIsShowAnimation = true;
    private VideoPlayerInfo mVideoPlayerInfo;

    public void setOnOperateListener(OnOperateListener listener) {
        this.mListener = listener;
    }

    public void showAnimation(boolean isShowAnimation) {
        this.mIsShowAnimation = isShowAnimation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // The portrait and landscape layouts must both provide tv_rename, tv_delete and tv_cancel,
        // because onViewCreated sets click listeners on them without null checks.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView = inflater.inflate(R.layout.dialog_delete_item, container);
        } else {
            rootView = inflater.inflate(R.layout.pop_video_operate_edit_fullscreen, container);
        }
        tvRename = (TextView) rootView.findViewById(R.id.tv_rename);
        tvDelete = (TextView) rootView.findViewById(R.id.tv_delete);
        tvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each button forwards the click to the listener and then calls PlayerUtils.refreshScreen.
        // The fragment never dismisses itself, so closing the dialog is left to the listener. When
        // no listener is set, clicks do nothing.
        tvRename.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.rename();
                PlayerUtils.refreshScreen(getActivity());
            }
        });
        tvDelete.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.deleteVideo();
                PlayerUtils.refreshScreen(getActivity());
            }
        });
        tvCancel.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.cancelDialog();
                PlayerUtils.refreshScreen(getActivity());
            }
        });

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment builds the dialog before it calls onCreateView, so the orientation read
        // here matches the layout that onCreateView picks for the same configuration.
        Dialog dialog = new Dialog(getActivity(), R.style.shareCenterDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog.setContentView(R.layout.dialog_delete_item);

        } else {
            dialog.setContentView(R.layout.pop_video_operate_edit_fullscreen);
        }
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        if (null != window) {
            if (mIsShowAnimation) {
                // The same style serves as the dialog theme and as the window enter and exit
                // animation.
                window.getAttributes().windowAnimations = R.style.shareCenterDialog;
            }
            WindowManager.LayoutParams params = window.getAttributes();
            // In portrait the window is pinned to the bottom at full width. In landscape it is
            // centred and 300 dp wide, for example 600 px when the density factor is 2.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                params.gravity = Gravity.CENTER; //居中显示
                params.width = DensityUtil.dpToPx(getContext(), 300);
            }

            // This takes effect only together with FLAG_DIM_BEHIND, which is added after the
            // attributes are applied. Content behind the dialog is dimmed by 35 percent.
            params.dimAmount = 0.35f; // 背景透明度在这里实现
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (null != mListener) {
            mListener.cancelDialog();
        }
    }

    public void setVideoInfo(VideoPlayerInfo info) {
        this.mVideoPlayerInfo = info;
    }

    public interface OnOperateListener {
        void rename();

        void deleteVideo();

        void cancelDialog();
    }
}
