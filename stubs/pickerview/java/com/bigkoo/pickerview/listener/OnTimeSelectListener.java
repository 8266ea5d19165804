// Stand-in for Android-PickerView's OnTimeSelectListener (com.bigkoo.pickerview, not served here).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** The time chosen when the user confirms; v is the view given to show, here none (null). */
    void onTimeSelect(Date date, View v);
}
