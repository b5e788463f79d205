// Stand-in for the Android-AlertView library (not served here): the dismiss callback type the
// app's screens implement.
package com.bigkoo.alertview;

public interface OnDismissListener {
    void onDismiss(Object o);
}
