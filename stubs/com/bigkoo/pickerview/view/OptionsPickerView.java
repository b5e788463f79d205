// Stand-in for the Android-PickerView library (not served here): a bottom dialog with one
// wheel of choices (each item's toString()), starting at the first.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private List<T> items = new ArrayList<>();
    private NumberPicker wheel;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context, null, null);
        this.listener = listener;
    }

    public void setPicker(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    @Override
    View createPickers() {
        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        if (!items.isEmpty()) {
            String[] words = new String[items.size()];
            for (int i = 0; i < words.length; i++) {
                // This stub shows String.valueOf of each item, while the library shows
                // getPickerViewText() for items that implement its IPickerViewData.
                words[i] = String.valueOf(items.get(i));
            }
            wheel.setMinValue(0);
            wheel.setMaxValue(words.length - 1);
            wheel.setDisplayedValues(words);
            wheel.setValue(0);
        }
        return wheel;
    }

    @Override
    void onSubmit(View submit) {
        if (listener != null && !items.isEmpty()) {
            listener.onOptionsSelect(wheel.getValue(), 0, 0, submit);
        }
    }
}
