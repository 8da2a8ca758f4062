// Stand-in for the Pangle/bytedance ad SDK's FilterWord (a "dislike" reason of an ad).
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    private final String name;

    public FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
