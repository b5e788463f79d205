package com.selverix.Utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the sign-in screens so that they can all be closed at once after login.
 */
public class CacheActivity {

    public static List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Finishes every recorded activity and empties the list.
     */
    public static void finishActivity() {
        for (Activity activity : activityList) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
