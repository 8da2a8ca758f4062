// Stand-in for the Pangle/bytedance ad SDK's TTAdManager: makes the (always no-fill) ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
