package com.selverix.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values in the SharedPreferences file "buy", where MineFragment also stores "user_code".
 */
public class SpConstants {

    private static final String NAME = "buy";

    /**
     * The invite code MineFragment stored, or "" before it has.
     */
    public static String getUserCode(Context context) {
        return getSp(context).getString("user_code", "");
    }

    public static void setuser_icon(Context context, String user_icon) {
        getSp(context).edit().putString("user_icon", user_icon).commit();
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
