/*
 * Acts as a process-wide helper that builds the app's shared alert dialogs and shows them on a
 * given FragmentManager. Each method configures a builder from the library dialog classes and
 * takes titles and texts from string resources through the application context. It then makes the
 * dialog non-cancelable, attaches the caller's listener and adds the dialog under a fixed or
 * caller-given tag, in a transaction committed with state loss allowed. Four of the five methods
 * return the dialog so the caller can dismiss it later; the password dialog instead first removes
 * any fragment already using its tag.
 */
package com.valvirex.android.view.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.jalrovik.common.widget.dialog.NC20MettingDialog;
import com.jalrovik.common.widget.dialog.PasswordDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;

/**
 * Shows the app's common dialogs.
 */

public class DialogManager {
    private static final String TAG = "DialogManager";

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class, and class
     * initialization runs once, so every caller gets the same instance.
     */
    private static class InstanceHolder {
        private static final DialogManager INSTANCE = new DialogManager();
    }

    public static DialogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DialogFragment showEchoCancellation(FragmentManager fragmentManager, String content, boolean
            isStopCallDialog, SingleButtonDialog.OnButtonClickListener listener) {
        SingleButtonDialog.Builder builder = new SingleButtonDialog.Builder();
        // isStopCallDialog only toggles the close icon; setCancelable(false) below still blocks
        // back-press and outside-touch dismissal.
        builder.setCloseVisible(isStopCallDialog);
        builder.setCloseIconRes(R.drawable.ic_dialog_close_grey);
        builder.setContent(content);
        // The primary button is hidden here, unlike in the two upgrade dialogs.
        builder.setPrimaryVisible(false);
        String title = MobileApplication.getAppContext().getString(R.string.dialog_alert_title);
        builder.setTitle(title);
        String text = MobileApplication.getAppContext().getString(R.string.button_text_enable_voice);
        builder.setButtonText(text);
        // The tag is fixed and nothing checks for an existing fragment under it, so each call adds
        // another dialog.
        String tag = "EchoCancellation";
        SingleButtonDialog dialog = builder.build();
        dialog.setCancelable(false);
        dialog.setListener(listener);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, tag);
        // Allowing state loss lets this commit run after the activity has saved its state without
        // throwing, but the added dialog may then be lost when that state is restored.
        transaction.commitAllowingStateLoss();
        return dialog;
    }

    /**
     * Follows the same flow as showEchoCancellation but with the primary button visible, the white
     * close icon and the upgrade title; showAppUpgradeDownload differs only in its button text and
     * tag.
     */
    public DialogFragment showAppUpgradeInstall(FragmentManager fragmentManager, String content, boolean
            isStopCallDialog, SingleButtonDialog.OnButtonClickListener listener) {
        SingleButtonDialog.Builder builder = new SingleButtonDialog.Builder();
        String primaryText = MobileApplication.getAppContext().getString(R.string.new_version_sure);
        builder.setButtonText(primaryText);
        builder.setCloseVisible(isStopCallDialog);
        builder.setCloseIconRes(R.drawable.ic_dialog_close_white);
        builder.setContent(content);
        builder.setPrimaryVisible(true);
        String title = MobileApplication.getAppContext().getString(R.string.dialog_alert_upgrade);
        builder.setTitle(title);
        String text = MobileApplication.getAppContext().getString(R.string.dialog_alert_upgrade_install);
        builder.setButtonText(text);
        String tag = "AppUpgradeInstall";
        SingleButtonDialog dialog = builder.build();
        dialog.setCancelable(false);
        dialog.setListener(listener);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, tag);
        transaction.commitAllowingStateLoss();
        return dialog;
    }

    public DialogFragment showAppUpgradeDownload(FragmentManager fragmentManager, String content, boolean
            isStopCallDialog, SingleButtonDialog.OnButtonClickListener listener) {
        SingleButtonDialog.Builder builder = new SingleButtonDialog.Builder();
        String primaryText = MobileApplication.getAppContext().getString(R.string.new_version_sure);
        builder.setButtonText(primaryText);
        builder.setCloseVisible(isStopCallDialog);
        builder.setCloseIconRes(R.drawable.ic_dialog_close_white);
        builder.setContent(content);
        builder.setPrimaryVisible(true);
        String title = MobileApplication.getAppContext().getString(R.string.dialog_alert_upgrade);
        builder.setTitle(title);
        String text = MobileApplication.getAppContext().getString(R.string.dialog_alert_upgrade_download);
        builder.setButtonText(text);
        String tag = "AppUpgradeDownload";
        SingleButtonDialog dialog = builder.build();
        dialog.setCancelable(false);
        dialog.setListener(listener);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, tag);
        transaction.commitAllowingStateLoss();
        return dialog;
    }


    public void showPasswordDialog(FragmentManager fragmentManager, String title, boolean describeVisible,
                                   String describe, PasswordDialog.PasswordDialogListener listener, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removing an earlier dialog with the same tag in the same transaction leaves only the new
        // one attached under that tag.
        if (fragmentManager.findFragmentByTag(tag) != null) {
            transaction.remove(fragmentManager.findFragmentByTag(tag));
        }

        PasswordDialog.PasswordDialogBuilder builder = new PasswordDialog.PasswordDialogBuilder();

        // The close icon is always shown here; only the visibility of the describe line comes from
        // the caller.
        PasswordDialog createDailog = builder.setTitle(title)
                .setDescribe(describe)
                .setDescribeVisible(describeVisible)
                .setCloseVisible(true)
                .create();
        createDailog.setListener(listener);
        createDailog.setCancelable(false);
        transaction.add(createDailog, tag);
        transaction.commitAllowingStateLoss();
    }


    /**
     * nemoName becomes the dialog title, the content is a fixed tip string, and the listener goes
     * to the builder rather than to the built dialog.
     */
    public DialogFragment showNC20MeetingDialog(FragmentManager fragmentManager, String nemoName, boolean
            isStopCallDialog, NC20MettingDialog.NC20ClickListener listener) {
        NC20MettingDialog.NC20MettingDialogBuilder builder = new NC20MettingDialog.NC20MettingDialogBuilder();
        builder.setCloseVisible(isStopCallDialog);
        builder.setCloseIconRes(R.drawable.ic_dialog_close_white);
        String content = MobileApplication.getAppContext().getString(R.string.terminal_metting_tip);
        builder.setContent(content);
        builder.setIconVisible(true);
        builder.setTitle(nemoName);
        builder.setPrimaryVisible(false);
        builder.setListener(listener);
        String tag = "NC20MeetingDialog";
        NC20MettingDialog dialog = builder.create();
        dialog.setCancelable(false);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, tag);
        transaction.commitAllowingStateLoss();
        return dialog;
    }
}
