// Stand-in for a utility library's string helper (obfuscated name com.blankj.utilcode.util.e):
// b(text) is true when the text is not null and not empty.
package com.blankj.utilcode.util;

public final class e {
    private e() {
    }

    public static boolean b(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
