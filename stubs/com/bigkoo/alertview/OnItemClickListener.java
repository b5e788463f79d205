// Stand-in for the Android-AlertView library (not served here): told which AlertView button
// was pressed.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /**
     * @param o        the AlertView whose button was pressed
     * @param position AlertView.CANCELPOSITION (-1) for the cancel button; otherwise the
     *                 destructive buttons count from 0, then the other buttons continue
     */
    void onItemClick(Object o, int position);
}
