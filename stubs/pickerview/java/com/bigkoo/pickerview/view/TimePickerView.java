// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served here): one wheel per field
// the type flags turn on (year, month, day, hours, minutes, seconds); fields without a wheel keep the value of
// the time the picker starts on. The year wheel spans the range; the time read from the wheels has its day cut
// to the month's length and is kept within the range, and after each turn the wheels move to that time.
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar start;
    private final Calendar end;
    private Calendar current;

    public TimePickerView(PickerOptions options) {
        super(options);
        // The library's default range is the years 1900 to 2100.
        start = options.startDate != null ? (Calendar) options.startDate.clone() : calendar(1900, 0, 1, 0, 0, 0);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : calendar(2100, 11, 31, 23, 59, 59);
        current = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        clampToRange();
        for (int i = 0; i < FIELDS.length; i++) {
            if (i < options.type.length && options.type[i]) {
                int field = FIELDS[i];
                // A wheel's position counts from the field's first value.
                int last = field == Calendar.YEAR ? end.get(field) : current.getMaximum(field);
                String[] texts = new String[last - first(i) + 1];
                for (int k = 0; k < texts.length; k++) {
                    texts[k] = (first(i) + k + offset(i)) + LABELS[i];
                }
                NumberPicker wheel = addWheel();
                setWheelTexts(wheel, texts);
                wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                    readWheels();
                    showCurrent();
                    if (mPickerOptions.timeSelectChangeListener != null) {
                        mPickerOptions.timeSelectChangeListener.onTimeSelectChanged(current.getTime());
                    }
                });
                wheels[i] = wheel;
            }
        }
        showCurrent();
    }

    @Override
    protected void returnData() {
        readWheels();
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(current.getTime(), null);
        }
    }

    /** Sets the time from the wheels, the day cut to the month's length and the whole kept within the range. */
    private void readWheels() {
        Calendar c = (Calendar) current.clone();
        int day = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            int value = wheels[i] != null ? wheels[i].getValue() + first(i) : current.get(FIELDS[i]);
            if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                day = value;
            } else {
                c.set(FIELDS[i], value);
            }
        }
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        current = c;
        clampToRange();
    }

    private void showCurrent() {
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                wheels[i].setValue(current.get(FIELDS[i]) - first(i));
            }
        }
    }

    private void clampToRange() {
        if (current.before(start)) {
            current = (Calendar) start.clone();
        } else if (current.after(end)) {
            current = (Calendar) end.clone();
        }
    }

    /** Months show as 1 to 12. */
    private static int offset(int index) {
        return FIELDS[index] == Calendar.MONTH ? 1 : 0;
    }

    /** The field value of a wheel's first row. */
    private int first(int index) {
        return FIELDS[index] == Calendar.YEAR ? start.get(Calendar.YEAR) : current.getMinimum(FIELDS[index]);
    }

    private static Calendar calendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, second);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
