/*
 * Shows a fixed-width dialog with a title, two action buttons and two contact checkboxes,
 * configured from a Builder held by reference. Builder setters fill fields, build() creates the
 * fragment and attaches the builder, and onViewCreated copies the title, button labels, initial
 * checkbox state and optional button backgrounds onto the inflated view. Button taps request
 * dismissal and then report to the OnDialogCallback, while checkbox taps report the new pair of
 * states. The static showDialog helpers and show() add the fragment in a transaction committed
 * with state loss allowed, so they can run after the host has saved its state.
 */
package com.valvirex.android.view.dialog;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvirex.android.R;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.DebouncedClickListener;

/**
 * Two-button dialog with a pair of contact checkboxes that always leave exactly one checked. All
 * configuration comes from the Builder, which must be set before the view is created; a dialog
 * recreated by the system without a builder is dismissed.
 */
public class ShareButtonDialog extends DialogFragment {

    /**
     * Kept as fields so the click listeners can hand the exact button object back to the callback.
     */
    private Button primaryBtn;
    private Button secondBtn;
    /**
     * May be null; every use below checks it first, so the dialog still works with no listener
     * set.
     */
    private OnDialogCallback callback;
    private Builder builder;



    public void setOnDialogCallback(OnDialogCallback callback) {
        this.callback = callback;
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_button_dialog, container, true);
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (builder == null) {
            dismissAllowingStateLoss();
            return;
        }

        TextView titleTv = view.findViewById(R.id.dialog_title_tv);

        CheckBox cbCheckAll = view.findViewById(R.id.cb_contact_all);
        CheckBox cbCheckUser = view.findViewById(R.id.cb_contact_user);

        primaryBtn = view.findViewById(R.id.dialog_primary_button);
        secondBtn = view.findViewById(R.id.dialog_second_button);
        // A null label keeps the text from the layout; the second button and the title follow the
        // same rule.
        if (builder.getPrimaryButton() != null) {
            primaryBtn.setText(builder.primaryButton);
        }

        if (builder.getSecondButton() != null) {
            secondBtn.setText(builder.secondButton);
        }

        if (builder.title != null) {
            titleTv.setText(builder.title);
        }

        // The user flag is applied after the all flag, so when both are true the user box ends up
        // checked; when neither is set the layout's own checked states stay.
        if (builder.isCheckAll) {
            cbCheckAll.setChecked(true);
            cbCheckUser.setChecked(false);
        }

        if (builder.isCheckUser) {
            cbCheckAll.setChecked(false);
            cbCheckUser.setChecked(true);
        }


        // Dismissal is requested before the callback is told, and the second button below keeps
        // the same order.
        primaryBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onPrimaryButtonClicked(primaryBtn);
                }
            }
        });

        secondBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onSecondButtonClicked(secondBtn);
                }
            }
        });

        // A CheckBox toggles itself before its click listener runs, so tapping the box that is
        // already checked would uncheck it; forcing both states here keeps exactly one box
        // checked, and the callback fires on every tap, even one that changes nothing.
        cbCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbCheckAll.setChecked(true);
                cbCheckUser.setChecked(false);
                if (callback != null) {
                    callback.onCheckContactState(true, false);
                }
            }
        });

        cbCheckUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbCheckAll.setChecked(false);
                cbCheckUser.setChecked(true);
                if (callback != null) {
                    callback.onCheckContactState(false, true);
                }
            }
        });



        // Zero means no background was given to the builder, since 0 is never a valid resource id;
        // the layout's background is then kept, and the same holds for the second button.
        if (builder.sureButtonBg != 0) {
            primaryBtn.setBackgroundResource(builder.sureButtonBg);
        }

        if (builder.cancelButtonBg != 0) {
            secondBtn.setBackgroundResource(builder.cancelButtonBg);
        }
    }

    /**
     * setCancelable(false) stops back presses and outside taps from closing the dialog, so the two
     * buttons are the way out.
     */
    public static void showDialog(FragmentManager fragmentManager, String title, String
            message, String primaryButton, String secondButton, OnDialogCallback callback, String tag) {


        ShareButtonDialog dialog = new Builder().setTitle(title).setPrimaryButton(primaryButton).setSecondButton(secondButton).build();
        dialog.setOnDialogCallback(callback);
        dialog.setCancelable(false);
        fragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();

    }

    /**
     * Same as the overload above, but the gravity is also recorded in the builder.
     */
    public static void showDialog(FragmentManager fragmentManager, String title, String
            message, int gravity, String primaryButton, String secondButton, OnDialogCallback callback, String tag) {


        ShareButtonDialog dialog = new Builder().setTitle(title)
                .setContentGravity(gravity).setPrimaryButton(primaryButton)
                .setSecondButton(secondButton).build();
        dialog.setOnDialogCallback(callback);
        dialog.setCancelable(false);
        fragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();

    }

    /**
     * Adds this fragment under the builder's tag, so a builder must already be attached, as
     * build() does.
     */
    public void show(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, builder.tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs at each start, after the dialog exists, so the background and the 288 dp width
        // override whatever the dialog theme set; dpToPx scales by screen density.
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.drawable.bg_dialog);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width =  DensityUtil.dpToPx(getContext(), 288.0f);  // 设置宽度
            dialogWindow.setAttributes(lp);
        }
    }


    /**
     * Implemented by the host; the two button methods run after dismissal is requested, and
     * onCheckContactState always receives exactly one true argument.
     */
    public interface OnDialogCallback {
        void onPrimaryButtonClicked(Button primaryBtn);
        void onSecondButtonClicked(Button secondBtn);
        void onCheckContactState(boolean isCheckAll, boolean isCheckUser);
    }

    /**
     * Plain holder of display options; the dialog keeps this same object, so changes made before
     * the view is created still show.
     */
    public static class Builder {

        private String title;

        private String primaryButton;

        /**
         * Used when no gravity is given; it is only stored and returned here.
         */
        private int contentGravity = Gravity.CENTER_HORIZONTAL;

        private String secondButton;

        /**
         * Read once in onViewCreated; later checkbox taps do not write back to these flags.
         */
        private boolean isCheckAll;

        private boolean isCheckUser;

        /**
         * Tag passed to the transaction in show(FragmentActivity); it may stay null.
         */
        private String tag;

        @DrawableRes
        private int sureButtonBg;
        @DrawableRes private int cancelButtonBg;


        public Builder setSureButtonBg(int sureButtonBg) {
            this.sureButtonBg = sureButtonBg;
            return this;
        }

        public Builder setCancelButtonBg(int cancelButtonBg) {
            this.cancelButtonBg = cancelButtonBg;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }



        /**
         * Unlike most setters this one and setCheckUser return nothing, so they cannot be chained.
         */
        public void setCheckAll(boolean checkAll) {
            isCheckAll = checkAll;
        }

        public void setCheckUser(boolean checkUser) {
            isCheckUser = checkUser;
        }

        public String getPrimaryButton() {
            return primaryButton;
        }

        public Builder setPrimaryButton(String primaryButton) {
            this.primaryButton = primaryButton;
            return this;
        }

        public Builder setContentGravity(int contentGravity) {
            this.contentGravity = contentGravity;
            return this;
        }

        public int getContentGravity() {
            return contentGravity;
        }

        public String getSecondButton() {
            return secondButton;
        }

        public Builder setSecondButton(String secondButton) {
            this.secondButton = secondButton;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public  String getTag() {
            return this.tag;
        }


        /**
         * The builder is attached by reference, not copied, so the dialog and its caller share it.
         */
        public ShareButtonDialog build() {
            ShareButtonDialog dialog = new ShareButtonDialog();
            dialog.setBuilder(this);
            return dialog;
        }
    }
}
