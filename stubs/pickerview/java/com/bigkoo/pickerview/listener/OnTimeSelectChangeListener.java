// Stand-in for Android-PickerView's OnTimeSelectChangeListener (com.bigkoo.pickerview, not served here).
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    /** The time the wheels show, after each turn of a wheel. */
    void onTimeSelectChanged(Date date);
}
