// Stand-in for the ycuwq DatePicker library (com.ycuwq.datepicker, JCenter only, with the app's own week/duration/industry pickers).
package com.ycuwq.datepicker.week;

import android.widget.NumberPicker;

import com.ycuwq.datepicker.PickerDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Picks a day (today and the following year, shown with its weekday), an hour and a minute. */
public class DateWeekDialogFragment extends PickerDialogFragment {
    private static final int DAYS = 366;

    public interface OnDateTimeChooseListener {
        /** month is 1-based. */
        void onDateTimeChoose(int year, int month, int day, int hour, int minute);

        default void onSelectTimeCancel() {
        }
    }

    private OnDateTimeChooseListener listener;
    private final Calendar firstDay = Calendar.getInstance();

    public void setOnDateTimeChooseListener(OnDateTimeChooseListener listener) {
        this.listener = listener;
    }

    /** month is 1-based; a date outside the offered days keeps today; year 0 (nothing chosen yet) keeps today and the current time. */
    public void setSelectedDateTime(int year, int month, int day, int hour, int minute) {
        if (wheels == null || year == 0) {
            return;
        }
        Calendar wanted = Calendar.getInstance();
        wanted.clear();
        wanted.set(year, month - 1, day);
        long days = (wanted.getTimeInMillis() - startOfDay(firstDay).getTimeInMillis()) / (24L * 3600 * 1000);
        if (days >= 0 && days < DAYS) {
            wheels[0].setValue((int) days);
        }
        wheels[1].setValue(hour);
        wheels[2].setValue(minute);
    }

    @Override
    protected NumberPicker[] createWheels() {
        firstDay.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("MM-dd EEE", Locale.getDefault());
        String[] labels = new String[DAYS];
        Calendar day = startOfDay(firstDay);
        for (int i = 0; i < DAYS; i++) {
            labels[i] = format.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        NumberPicker hour = wheel(getActivity(), 0, 23, null);
        hour.setValue(firstDay.get(Calendar.HOUR_OF_DAY));
        NumberPicker minute = wheel(getActivity(), 0, 59, null);
        minute.setValue(firstDay.get(Calendar.MINUTE));
        return new NumberPicker[]{wheel(getActivity(), 0, DAYS - 1, labels), hour, minute};
    }

    @Override
    protected void onConfirm() {
        if (listener == null) {
            return;
        }
        Calendar day = startOfDay(firstDay);
        day.add(Calendar.DAY_OF_MONTH, wheels[0].getValue());
        listener.onDateTimeChoose(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH),
                wheels[1].getValue(), wheels[2].getValue());
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onSelectTimeCancel();
        }
    }

    private static Calendar startOfDay(Calendar from) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        return day;
    }
}
