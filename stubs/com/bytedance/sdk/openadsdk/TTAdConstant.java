// Stand-in for the Pangle/bytedance ad SDK's TTAdConstant.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
