// Stand-in for the ycuwq DatePicker library (com.ycuwq.datepicker, JCenter only, with the app's own week/duration/industry pickers).
package com.ycuwq.datepicker.duration;

import android.widget.NumberPicker;

import com.ycuwq.datepicker.PickerDialogFragment;

/** Picks a duration: hours 0..maxHour and minutes 0..59. */
public class DurationDialogFragment extends PickerDialogFragment {
    public interface OnDurationChooseListener {
        void onDurationChoose(int hour, int minute);

        default void onDurationCancel() {
        }
    }

    private OnDurationChooseListener listener;
    private int maxHour = 23;

    public void setOnDurationChooseListener(OnDurationChooseListener listener) {
        this.listener = listener;
    }

    public void setMaxHour(int maxHour) {
        this.maxHour = maxHour;
    }

    public void setSelectedDuration(int hour, int minute) {
        if (wheels != null) {
            wheels[0].setValue(hour);
            wheels[1].setValue(minute);
        }
    }

    @Override
    protected NumberPicker[] createWheels() {
        return new NumberPicker[]{wheel(getActivity(), 0, maxHour, null), wheel(getActivity(), 0, 59, null)};
    }

    @Override
    protected void onConfirm() {
        if (listener != null) {
            listener.onDurationChoose(wheels[0].getValue(), wheels[1].getValue());
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onDurationCancel();
        }
    }
}
