// Stand-in for the Android-PickerView library (not served here): told the indexes chosen in
// an OptionsPickerView when its submit button is pressed (one column here: options2 and
// options3 are always 0).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
