// Stand-in for a logging library's Android log adapter (obfuscated name com.b.a.a_2): writes a line
// to android.util.Log.
package com.b.a;

import android.util.Log;

public class a_2 {
    private static final String TAG = "PRETTY_LOGGER";

    public void a(int priority, String message) {
        Log.println(priority, TAG, String.valueOf(message));
    }
}
