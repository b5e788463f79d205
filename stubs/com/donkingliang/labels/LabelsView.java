// Stand-in for the LabelsView library (not served here): a group of tappable text labels laid
// out left to right in rows that wrap, with single or multiple selection.
package com.donkingliang.labels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Selection is SINGLE unless setSelectType says otherwise: a tap selects the label (dropping
 * any other) and a tap on the selected one clears it. MULTI toggles each label on its own,
 * NONE never selects. Selected labels are orange with white text, the others light gray with
 * dark text. Every tap also calls the click listener.
 */
public class LabelsView extends ViewGroup {

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public enum SelectType { NONE, SINGLE, MULTI }

    private static final int SELECTED_BG = Color.rgb(0xFF, 0x8C, 0x00);
    private static final int NORMAL_BG = Color.rgb(0xF0, 0xF0, 0xF0);
    private static final int NORMAL_TEXT = Color.rgb(0x33, 0x33, 0x33);

    private final List<Object> datas = new ArrayList<>();
    private final TreeSet<Integer> selects = new TreeSet<>();
    private SelectType selectType = SelectType.SINGLE;
    private OnLabelClickListener onLabelClickListener;
    private final int gap;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = dp(8);
    }

    /** Replaces all labels (a null list means none) and clears the selection. */
    public <T> void setLabels(List<T> list, LabelTextProvider<T> provider) {
        removeAllViews();
        datas.clear();
        selects.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                T data = list.get(i);
                TextView label = newLabel(i);
                datas.add(data);
                addView(label);
                // The provider may call setSelects(position) for the label being made.
                label.setText(provider.getLabelText(label, i, data));
            }
        }
        refreshLabels();
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        onLabelClickListener = listener;
    }

    public void setSelectType(SelectType type) {
        selectType = type == null ? SelectType.NONE : type;
        if (selectType == SelectType.NONE) {
            selects.clear();
        } else if (selectType != SelectType.MULTI && selects.size() > 1) {
            Integer first = selects.first();
            selects.clear();
            selects.add(first);
        }
        refreshLabels();
    }

    /** Selects exactly these labels (only the first one unless the type is MULTI). */
    public void setSelects(int... positions) {
        selects.clear();
        if (positions != null && selectType != SelectType.NONE) {
            for (int p : positions) {
                if (p >= 0 && p < datas.size()) {
                    selects.add(p);
                    if (selectType != SelectType.MULTI) break;
                }
            }
        }
        refreshLabels();
    }

    public void setSelects(List<Integer> positions) {
        int[] array = new int[positions == null ? 0 : positions.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = positions.get(i);
        }
        setSelects(array);
    }

    /** The data of the selected labels, in label order. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        List<T> result = new ArrayList<>();
        for (int i : selects) {
            result.add((T) datas.get(i));
        }
        return result;
    }

    private void onLabelTapped(TextView label) {
        int position = (Integer) label.getTag();
        boolean selected = selects.contains(position);
        switch (selectType) {
            case SINGLE:
                selects.clear();
                if (!selected) selects.add(position);
                break;
            case MULTI:
                if (selected) selects.remove(position); else selects.add(position);
                break;
            default:
                break;
        }
        refreshLabels();
        if (onLabelClickListener != null) {
            onLabelClickListener.onLabelClick(label, datas.get(position), position);
        }
    }

    private TextView newLabel(int position) {
        final TextView label = new TextView(getContext());
        label.setTag(position);
        label.setTextSize(14);
        label.setPadding(dp(12), dp(6), dp(12), dp(6));
        label.setOnClickListener(v -> onLabelTapped(label));
        return label;
    }

    private void refreshLabels() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            boolean selected = selects.contains(i);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(14));
            bg.setColor(selected ? SELECTED_BG : NORMAL_BG);
            label.setBackground(bg);
            label.setTextColor(selected ? Color.WHITE : NORMAL_TEXT);
            label.setSelected(selected);
        }
    }

    // ---- wrapped rows ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        int[] size = flow(unbounded ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(), false);
        setMeasuredDimension(
                resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /** Places the labels left to right, starting a new row when one would pass maxWidth. */
    private int[] flow(int maxWidth, boolean layout) {
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + gap + w > maxWidth) {
                y += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            if (x > 0) x += gap;
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                        getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
            width = Math.max(width, x);
        }
        return new int[]{width, y + rowHeight};
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
