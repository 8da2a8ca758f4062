// Stand-in for the text-style library's TextStyler (com.stylist.textstyle): the common base of the
// stylers, made for a kind of style (2 letters, 3 numbers, 4 symbols). Its static helpers do the
// Unicode work the stylers share: swap letters and digits for the same characters of another Unicode
// alphabet, and put a separator between characters.
package com.stylist.textstyle.style;

import android.content.Context;

public class TextStyler {
    protected final Context context;
    protected final int type;

    public TextStyler(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /** count consecutive code points from start; exceptions like "B\u212C H\u210B" replace single places. */
    public static String seq(int start, int count, String exceptions) {
        int[] points = new int[count];
        for (int i = 0; i < count; i++) {
            points[i] = start + i;
        }
        if (exceptions != null) {
            for (String pair : exceptions.split(" ")) {
                char key = pair.charAt(0);
                int base = Character.isUpperCase(key) ? 'A' : Character.isLowerCase(key) ? 'a' : '0';
                points[key - base] = pair.codePointAt(1);
            }
        }
        return new String(points, 0, count);
    }

    public static String seq(int start, int count) {
        return seq(start, count, null);
    }

    /**
     * Maps A-Z, a-z and 0-9 of text through the given alphabets (strings of 26, 26 and 10 code
     * points); a null alphabet leaves those characters as they are.
     */
    public static String map(String text, String upper, String lower, String digits) {
        int[] u = points(upper), l = points(lower), d = points(digits);
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            if (u != null && c >= 'A' && c <= 'Z') {
                out.appendCodePoint(u[c - 'A']);
            } else if (l != null && c >= 'a' && c <= 'z') {
                out.appendCodePoint(l[c - 'a']);
            } else if (d != null && c >= '0' && c <= '9') {
                out.appendCodePoint(d[c - '0']);
            } else {
                out.appendCodePoint(c);
            }
        }
        return out.toString();
    }

    /** Puts separator between every two characters. */
    public static String interleave(String text, String separator) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int c = text.codePointAt(i);
            if (i > 0) {
                out.append(separator);
            }
            out.appendCodePoint(c);
            i += Character.charCount(c);
        }
        return out.toString();
    }

    public static String text(String text) {
        return text == null ? "" : text;
    }

    private static int[] points(String s) {
        return s == null ? null : s.codePoints().toArray();
    }
}
