// Stand-in for the Pangle/bytedance ad SDK's TTAdDislike (the SDK's own "dislike" menu).
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
