// Stand-in for the text-style library's NumberStyler: the text with its digits in every number
// style Unicode has (mathematical bold, double-struck, sans-serif, monospace; circled, negative
// circled, fullwidth, superscript, subscript, with full stop or comma, keycap). Other characters stay.
// Empty text shows the styles on 0123456789.
package com.stylist.textstyle.style;

import java.util.ArrayList;

public class NumberStyler extends TextStyler {
    private static final String[] DIGITS = {
            seq(0x1D7CE, 10),                                       // bold
            seq(0x1D7D8, 10),                                       // double-struck
            seq(0x1D7E2, 10),                                       // sans-serif
            seq(0x1D7EC, 10),                                       // sans-serif bold
            seq(0x1D7F6, 10),                                       // monospace
            "\u24EA" + seq(0x2460, 9),                              // circled
            "\u24FF" + seq(0x2776, 9),                              // negative circled
            "\uD83C\uDD0C" + seq(0x278A, 9),                        // negative circled sans-serif
            seq(0xFF10, 10),                                        // fullwidth
            "\u2070\u00B9\u00B2\u00B3" + seq(0x2074, 6),            // superscript
            seq(0x2080, 10),                                        // subscript
            "\uD83C\uDD00" + seq(0x2488, 9),                        // with full stop
            seq(0x1F101, 10),                                       // with comma
    };

    private NumberStyler() {
        super(null, 3);
    }

    public static ArrayList<String> convert(String text) {
        String source = text(text).isEmpty() ? "0123456789" : text;
        ArrayList<String> out = new ArrayList<>();
        for (String digits : DIGITS) {
            out.add(map(source, null, null, digits));
        }
        out.add(keycaps(source));
        return out;
    }

    private static String keycaps(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            out.append(c);
            if (c >= '0' && c <= '9') {
                out.append("\uFE0F\u20E3");
            }
        }
        return out.toString();
    }
}
