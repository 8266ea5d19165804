// Stand-in for Android-PickerView's PickerOptions (com.bigkoo.pickerview, not served here): what the builders
// collect for the picker views. Defaults are the library's.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;

    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public OnOptionsSelectListener optionsSelectListener;

    /** Which of year, month, day, hours, minutes, seconds have a wheel. */
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;

    public boolean isDialog;
    public String textContentTitle = "";
    public int dividerColor = 0xFFd5d5d5;
    public int textColorCenter = 0xFF2a2a2a;
    /** Wheel text size in dp. */
    public int textSizeContent = 18;
    /** Row height as a multiple of the text size. */
    public float lineSpacingMultiplier = 1.6f;
    /** Fade the rows above and below the chosen one. */
    public boolean isAlphaGradient = false;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
