// Stand-in for the ad-manage library's Logger (com.ly.ad.manage): d and e go to android.util.Log.
package com.ly.ad.manage;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
