package com.selverix.Utils;

import android.widget.Toast;

/**
 * A short Toast on the application context.
 */
public class ToastWidget {

    public static void show(String msg) {
        Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
