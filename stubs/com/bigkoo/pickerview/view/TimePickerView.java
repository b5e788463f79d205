// Stand-in for the Android-PickerView library (not served here): a bottom dialog with year
// and month wheels, starting at the current month.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Wheels for the first two flags of the builder's type (year, month); days and times are not
 * offered. Years run 1900-2100. The submit word hands the listener 00:00 on the first day of
 * the chosen month.
 */
public class TimePickerView extends BasePickerView {

    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private NumberPicker year, month;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          String cancelText, String submitText) {
        super(context, cancelText, submitText);
        this.listener = listener;
        this.type = type;
    }

    @Override
    View createPickers() {
        Calendar now = Calendar.getInstance();
        LinearLayout row = new LinearLayout(context);
        year = wheel(row, show(0), 1900, 2100, now.get(Calendar.YEAR), "年");
        month = wheel(row, show(1), 1, 12, now.get(Calendar.MONTH) + 1, "月");
        return row;
    }

    private boolean show(int i) {
        return type == null || (i < type.length && type[i]);
    }

    private NumberPicker wheel(LinearLayout row, boolean shown, int min, int max, int value, final String unit) {
        NumberPicker p = new NumberPicker(context);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        p.setFormatter(v -> v + unit);
        p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        p.setVisibility(shown ? View.VISIBLE : View.GONE);
        row.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    @Override
    void onSubmit(View submit) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        if (listener != null) {
            listener.onTimeSelect(c.getTime(), submit);
        }
    }
}
