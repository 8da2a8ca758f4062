/*
 * Saves and reads booleans in the private SharedPreferences file named "default".
 */
package com.garmedor.translate.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private static SharedPreferences.Editor editor;

    public static void saveBoolean(Context context, String key, Boolean save) {
        SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putBoolean(key, save);//保存值
        // commit writes synchronously on the calling thread. The editor stays in a static field
        // between calls.
        editor.commit();
    }

    public static boolean getBoolean2(Context context, String key, boolean defaultBoolean) {
        SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        //       第二个值在这里表示，如果不存在key的值，返回一个默认值
        boolean boo = sp.getBoolean(key, defaultBoolean);
        return boo;
    }
}
