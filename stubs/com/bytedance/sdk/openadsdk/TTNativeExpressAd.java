// Stand-in for the Pangle/bytedance ad SDK's TTNativeExpressAd (a template/banner ad). The stand-in
// SDK never fills a request, so nothing implements this.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.util.List;

public interface TTNativeExpressAd {
    void render();

    void destroy();

    int getInteractionType();

    List<FilterWord> getFilterWords();

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void setDislikeDialog(Dialog dialog);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
