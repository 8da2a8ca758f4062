// Stand-in for the Pangle/bytedance ad SDK's entry point TTAdSdk: init and the shared TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /**
     * Only logs the app id, unlike the SDK, which sets itself up here.
     */
    public static void init(Context context, String appId) {
        Log.d("TTAdSdk", "init appId=" + appId);
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
