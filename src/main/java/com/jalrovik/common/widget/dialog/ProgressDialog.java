/*
 * Shows a small, centered loading dialog with a continuously spinning image and an optional
 * message. showDialog is the usual entry point: it builds the dialog through ProgressDialogBuilder
 * and removes any fragment already under the same tag. It then adds the new dialog and runs
 * pending transactions, so the dialog is attached when returned. onStart sizes the window to what
 * DensityUtil.dpToPx returns for 120 in both dimensions, sets the progress background and turns
 * off dimming. onResume applies the same size and background again.
 */
package com.jalrovik.common.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovik.common.R;
import com.jalrovik.common.util.DensityUtil;

public class ProgressDialog extends DialogFragment {
    private CharSequence message;
    /**
     * showDialog also uses this as the fragment tag, so getOwnerTag can be used to find the dialog
     * in the FragmentManager.
     */
    private String ownerTag;
    private ImageView progressImage;


    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setOwnerTag(String ownerTag) {
        this.ownerTag = ownerTag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_progress_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = view.findViewById(R.id.progress_hint_tv);
        progressImage = view.findViewById(R.id.progress_image_iv);
        // A null message keeps the layout's default hint text.
        if (message != null) {
            textView.setText(message);
        }
        // Spins the image around its own center, one full turn per second at constant speed,
        // repeating without end.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); //设置动画
        anim.setDuration(1000);      //设置动画时间
        anim.setRepeatCount(Animation.INFINITE);  //设置重复次数
        anim.setInterpolator(new LinearInterpolator());  //设置插入器
        anim.setRepeatMode(Animation.RESTART);   //设置重复模式
        progressImage.setAnimation(anim);
        progressImage.startAnimation(anim);
    }

    public static ProgressDialog showDialog(FragmentManager fm, String message, String ownerTag) {
        ProgressDialog progressDialog = new ProgressDialogBuilder().setMessage(message).setOwnerTag(ownerTag).create();
        // The removal runs immediately, so the old dialog is gone before the new one is added
        // under the same tag.
        if (fm.findFragmentByTag(ownerTag) != null) {
            fm.beginTransaction().remove(fm.findFragmentByTag(ownerTag)).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        fm.beginTransaction().add(progressDialog, ownerTag).commitAllowingStateLoss();
        // Running the add now means the returned dialog is already attached when the caller
        // receives it, so it can be dismissed right away.
        fm.executePendingTransactions();
        return progressDialog;
    }

    public String getOwnerTag() {
        return ownerTag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_progress_view);
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = DensityUtil.dpToPx(getContext(), 120.0F);
            params.height = DensityUtil.dpToPx(getContext(), 120.0F);
            // A dim amount of 0 leaves the screen behind the dialog undarkened.
            params.dimAmount = 0f;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early when there is no window or the fragment has no context, before the size
        // and background are applied again.
        if (getDialog().getWindow() == null || getContext() == null) {
            return;
        }
        int size = DensityUtil.dpToPx(getContext(), 120.0F);
        getDialog().getWindow().setLayout(size, size);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_progress_view);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static class ProgressDialogBuilder {
        private CharSequence message;
        private String ownerTag;

        public ProgressDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public ProgressDialogBuilder setOwnerTag(String ownerTag) {
            this.ownerTag = ownerTag;
            return this;
        }

        public String getOwnerTag() {
            return ownerTag;
        }

        public CharSequence getMessage() {
            return message;
        }

        /**
         * The message and tag are assigned into a new dialog, so later setter calls on the builder
         * do not reach a dialog already created.
         */
        public ProgressDialog create() {
            ProgressDialog progressDialog = new ProgressDialog();
            progressDialog.setMessage(message);
            progressDialog.setOwnerTag(ownerTag);
            return progressDialog;
        }
    }
}
