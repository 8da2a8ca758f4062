// Stand-in for the StatusBarUtil library's entry class (com.jaeger.library.StatusBarUtil); a(...)
// sets the status bar colour the same way as com.jaeger.library.a_2.
package com.jaeger.library;

import android.app.Activity;

public class StatusBarUtil {
    public static void a(Activity activity, int color, int statusBarAlpha) {
        a_2.a(activity, color, statusBarAlpha);
    }
}
