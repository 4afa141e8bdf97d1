/*
 * Presents share targets in a dialog whose layout and window placement depend on orientation: a
 * full-width sheet at the bottom in portrait and a 400 dp box centred otherwise. onCreateDialog
 * sets up the window, onCreateView inflates the matching layout and finds the rows, and
 * onViewCreated binds each row to the OnShareListener. Each row tap calls one listener method and
 * then PlayerUtils.onShareDialogAction with the host activity; none of these handlers calls
 * dismiss. showAnimation and setVideoInfo are read only during creation, while the listener is
 * read at tap time, so it can be set later.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.bean.VideoPlayerInfo;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.player.PlayerUtils;

public class ShareDialogFragment extends DialogFragment {
    private OnShareListener mListener;
    /**
     * Read only in onCreateDialog, so changing it after the dialog is built has no effect.
     */
    private boolean mIsShowAnimation = true;
    private VideoPlayerInfo mVideoPlayerInfo;
    private LinearLayout linearWx, linearWxCircle, linearShareEnterprise;
    private Button btCancle;
    private RelativeLayout relaOperate;


    public void setOnShareListener(OnShareListener listener) {
        mListener = listener;
    }

    /**
     * set animation
     */
    public void showAnimation(boolean isShow) {
        this.mIsShowAnimation = isShow;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Uses the same orientation test as onCreateDialog, so the inflated rows match the window
        // placement chosen there.
        View v;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            v = inflater.inflate(R.layout.pop_video_share, container);
        } else {
            v = inflater.inflate(R.layout.pop_video_share_video_fullscreen, container);
        }
        linearShareEnterprise = (LinearLayout) v.findViewById(R.id.ll_share_company);
        linearWxCircle = (LinearLayout) v.findViewById(R.id.ll_share_wechat_circle);
        linearWx = (LinearLayout) v.findViewById(R.id.ll_share_wechat);
        btCancle = (Button) v.findViewById(R.id.btn_share_cancel);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mVideoPlayerInfo != null && mVideoPlayerInfo.isVodFile()) {//录播分享
            linearShareEnterprise.setVisibility(View.GONE);
        } else {//直播分享
            linearShareEnterprise.setVisibility(View.GONE);
        }
        // With no listener a tap does nothing, not even the PlayerUtils call; the same holds for
        // every row below.
        linearWx.setOnClickListener(view1 -> {
            if (mListener != null) {
                mListener.shareWx();
                PlayerUtils.onShareDialogAction(getActivity());
            }
        });
        linearWxCircle.setOnClickListener(view1 -> {
            if (mListener != null) {
                mListener.shareWxCircle();
                PlayerUtils.onShareDialogAction(getActivity());

            }
        });
        linearShareEnterprise.setOnClickListener(view1 -> {
            if (mListener != null) {
                mListener.shareToshareFolder();
                PlayerUtils.onShareDialogAction(getActivity());

            }
        });
        // Reaches cancelDialog like onCancel does, but only this path also calls PlayerUtils.
        btCancle.setOnClickListener(view1 -> {
            if (mListener != null) {
                mListener.cancelDialog();
                PlayerUtils.onShareDialogAction(getActivity());

            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.shareCenterDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog.setContentView(R.layout.pop_video_share);
        } else {
            dialog.setContentView(R.layout.pop_video_share_video_fullscreen);
        }


        // An outside tap cancels the dialog, which runs onCancel and so the listener's
        // cancelDialog.
        dialog.setCanceledOnTouchOutside(true);
        Window mWindow = dialog.getWindow();
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        if (mWindow != null) {
            // The dialog style resource also serves as the window animation; it is left out when
            // showAnimation(false) was called before creation.
            if (mIsShowAnimation) {
                mWindow.getAttributes().windowAnimations = R.style.shareCenterDialog;
            }
            WindowManager.LayoutParams params = mWindow.getAttributes();
            // Portrait pins the window to the bottom at full width; landscape centres it at 400
            // dp, converted to pixels for the screen density.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                params.gravity = Gravity.CENTER;
                params.width = DensityUtil.dpToPx(getContext(), 400.0f);
            }
            // Darkens what lies behind by 35%; the dim shows only because FLAG_DIM_BEHIND is added
            // next.
            params.dimAmount = 0.35f;
            mWindow.setAttributes(params);
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.cancelDialog();
        }
    }

    /**
     * Read only in onViewCreated, so it must be set before the dialog is shown.
     */
    public void setVideoInfo(VideoPlayerInfo videoInfo) {
        this.mVideoPlayerInfo = videoInfo;
    }

    public interface OnShareListener {
        void shareWx();

        void shareWxCircle();

        void shareToshareFolder();

        void cancelDialog();
    }
}
