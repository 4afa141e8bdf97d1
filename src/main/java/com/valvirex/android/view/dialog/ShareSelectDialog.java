/*
 * Offers three choices, FAVORITY_ONLY, WEIXIN_FRIEND and WEIXIN_CIRCLE, as buttons in a layout set
 * as the view of an alert dialog. newInstance replaces any fragment already under FLAG, puts the
 * show on the back stack and stores the callback on the new instance. Each button then goes
 * through sendResult, which reports the chosen ShareType and dismisses.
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

public class ShareSelectDialog extends DialogFragment {
    private InputCallback callback;
    private volatile boolean needDestroy = false;
    /**
     * ShareWebViewSelectDialog uses the same tag string, so either newInstance also removes a
     * showing instance of the other.
     */
    public static final String FLAG = "ShareSelectDialog";


    public static DialogFragment newInstance(FragmentManager fm, InputCallback callback) {
        // Removing the old dialog and the add done by show() share one transaction, so the old one
        // goes away in the same commit that shows the new one.
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(FLAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Because the show is on the back stack, a back press pops it, and dismiss() pops that
        // entry too.
        ft.addToBackStack(null);
        ShareSelectDialog dialog = new ShareSelectDialog();
        // Set directly on the instance rather than through arguments.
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
     * The callback runs before dismissal; after recreation it is no longer set and is skipped.
     */
    public void sendResult(ShareType type) {
        if (callback != null) {
            callback.onCallback(type);
        }
        dismiss();

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is passed because the alert dialog takes the view as its content.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_select_layout, null);
        view.findViewById(R.id.button_set_favority_only).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendResult(ShareType.FAVORITY_ONLY);
            }
        });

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
        FAVORITY_ONLY,WEIXIN_FRIEND,WEIXIN_CIRCLE
    }

    public interface InputCallback {
        void onCallback(ShareType type);
    }
}
