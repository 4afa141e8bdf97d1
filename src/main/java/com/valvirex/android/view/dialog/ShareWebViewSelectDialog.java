/*
 * Offers two choices, WEIXIN_FRIEND and WEIXIN_CIRCLE, as buttons in a layout set as the view of
 * an alert dialog. newInstance removes any fragment already under FLAG, puts the new show on the
 * back stack and stores the callback on the new instance. Each button goes through sendResult,
 * which reports the chosen ShareType and then dismisses.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.utils.NemoAlertDialogBuilder;

public class ShareWebViewSelectDialog extends DialogFragment {
    private InputCallback callback;
    private volatile boolean needDestroy = false;
    /**
     * Same string as ShareSelectDialog.FLAG, so showing either dialog through newInstance removes
     * a showing instance of the other.
     */
    public static final String FLAG = "ShareSelectDialog";


    public static DialogFragment newInstance(FragmentManager fm, InputCallback callback) {
        // Removing the old dialog and the add done by show() share one transaction, so the swap
        // happens in a single commit.
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(FLAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Because the show is on the back stack, dismiss() and the back key both pop that entry.
        ft.addToBackStack(null);
        ShareWebViewSelectDialog dialog = new ShareWebViewSelectDialog();
        // Assigned directly rather than through arguments, so it exists only on this instance.
        dialog.callback = callback;
        dialog.show(ft, FLAG);
        return dialog;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (needDestroy) {
            close();
        }
    }

    private void close() {
        dismiss();
        getFragmentManager().beginTransaction().remove(this).commit();
    }


    /**
     * The callback is invoked before dismissal when it is still set; it is lost on recreation.
     */
    public void sendResult(ShareType type) {
        if (callback != null) {
            callback.onCallback(type);
        }
        dismiss();

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the alert dialog takes the view as its content.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_webview_select_dialog, null);

        view.findViewById(R.id.button_share_webchat_friend).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendResult(ShareType.WEIXIN_FRIEND);
            }
        });

        view.findViewById(R.id.button_share_webchat_circle).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendResult(ShareType.WEIXIN_CIRCLE);
            }
        });


        Dialog dialog = new NemoAlertDialogBuilder(getActivity(), R.style.NemoDialogStyle)
                .setView(view)
                .create();
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public enum ShareType {
        WEIXIN_FRIEND,WEIXIN_CIRCLE
    }

    public interface InputCallback {
        void onCallback(ShareType type);
    }
}
