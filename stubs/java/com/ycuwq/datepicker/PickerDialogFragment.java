// Stand-in for the ycuwq DatePicker library (com.ycuwq.datepicker, JCenter only, with the app's own week/duration/industry pickers).
package com.ycuwq.datepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/** A dialog of side-by-side wheels with cancel and OK; the pickers below say what the wheels hold. */
public abstract class PickerDialogFragment extends DialogFragment {
    protected NumberPicker[] wheels;

    protected abstract NumberPicker[] createWheels();

    protected abstract void onConfirm();

    protected void onCancelled() {
    }

    protected static NumberPicker wheel(android.content.Context context, int min, int max, String[] labels) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(Math.max(min, max));
        if (labels != null) {
            picker.setDisplayedValues(labels);
        }
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        wheels = createWheels();
        for (NumberPicker wheel : wheels) {
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        return new AlertDialog.Builder(getActivity())
                .setView(row)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancelled())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm())
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancelled();
    }
}
