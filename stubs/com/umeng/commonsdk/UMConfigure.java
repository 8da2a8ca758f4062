// Stand-in for the Umeng common SDK's UMConfigure (analytics start-up); it only logs the call.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Umeng's SDK starts its reporting here, but this stub only logs deviceType and ignores
     * pushSecret.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init deviceType=" + deviceType);
    }
}
