package com.valvirex.android.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * The items and listener are kept only in fields and set before show(). onCreateDialog reads them
 * from there, not from arguments, so a picker the system recreates (a rotation, a restarted
 * process) has neither and closes.
 */
public class ListPickerDialog extends DialogFragment {
    String []list;
    DialogInterface.OnClickListener listener;

    String tag="listPicker";

    public void show(String []list, FragmentManager fragmentManager, DialogInterface.OnClickListener listener) {
        this.list=list;
        this.listener=listener;
        show(fragmentManager,tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (list == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(list, listener);
        return builder.create();
    }
}
