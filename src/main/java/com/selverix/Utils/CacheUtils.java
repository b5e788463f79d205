package com.selverix.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps small values (user_token, user_id) in the app's SharedPreferences.
 */
public class CacheUtils {

    private static final String NAME = "selverix_cache";

    private static SharedPreferences getSp() {
        return MyApp.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never stored or has been removed.
     */
    public static String getString(String key) {
        return getSp().getString(key, null);
    }

    public static void setString(String key, String value) {
        getSp().edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        getSp().edit().remove(key).commit();
    }
}
