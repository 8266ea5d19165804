// Stand-in for Android-PickerView's OnOptionsSelectListener (com.bigkoo.pickerview, not served here).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** The positions chosen in each column when the user confirms (0 for a column not shown); v is null. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
