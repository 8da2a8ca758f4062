// Stand-in for the Pangle/bytedance ad SDK's TTAdNative (the ad loader). There is no ad server here:
// every load answers "no fill" through the listener's onError, posted on the main thread like the
// SDK's callbacks, so the app's own fallbacks run.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class TTAdNative {
    public static final int ERROR_NO_FILL = 20001;
    public static final String MESSAGE_NO_FILL = "no fill";

    TTAdNative() {
    }

    /**
     * The timeout is ignored and onTimeout never fires in this stub, unlike the SDK, which calls
     * onTimeout when a splash load runs past it.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        noFill("splash", adSlot, listener::onError);
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        noFill("banner", adSlot, listener::onError);
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        noFill("reward video", adSlot, listener::onError);
    }

    private static void noFill(String kind, AdSlot adSlot, final ErrorCallback callback) {
        Log.d("TTAdNative", kind + " ad for slot " + (adSlot == null ? null : adSlot.getCodeId()) + ": " + MESSAGE_NO_FILL);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ERROR_NO_FILL, MESSAGE_NO_FILL);
            }
        });
    }

    private interface ErrorCallback {
        void onError(int code, String message);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
