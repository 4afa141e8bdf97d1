// Stand-in for the ycuwq DatePicker library (com.ycuwq.datepicker, JCenter only, with the app's own week/duration/industry pickers).
package com.ycuwq.datepicker.industry;

import android.widget.NumberPicker;

import com.ycuwq.datepicker.PickerDialogFragment;

import java.util.ArrayList;

/** Picks one item of the list given as the "data" argument once setPickerFlag(true) says to use it. */
public class IndustryPickerDialogFragment extends PickerDialogFragment {
    public interface OnItemSelectedListener {
        void onItemSelected(String item, int position);
    }

    private OnItemSelectedListener listener;
    private boolean useArgumentData;
    private ArrayList<String> items = new ArrayList<>();

    public void setPickerFlag(boolean useArgumentData) {
        this.useArgumentData = useArgumentData;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected NumberPicker[] createWheels() {
        if (useArgumentData && getArguments() != null && getArguments().getStringArrayList("data") != null) {
            items = getArguments().getStringArrayList("data");
        }
        String[] labels = items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        return new NumberPicker[]{wheel(getActivity(), 0, labels.length - 1, labels)};
    }

    @Override
    protected void onConfirm() {
        int position = wheels[0].getValue();
        if (listener != null && position < items.size()) {
            listener.onItemSelected(items.get(position), position);
        }
    }
}
