// Stand-in for the com.lcodecore.extextview library (not served here): ExpandTextView, used by
// the app only as a TextView (layout inflation and setText) for the feedback text.
package com.lcodecore.extextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpandTextView extends TextView {

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
