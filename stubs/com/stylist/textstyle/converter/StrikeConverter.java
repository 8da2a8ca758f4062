// Stand-in for the text-style library's StrikeConverter: the text struck through with combining
// overlays (long stroke U+0336, short stroke, tilde, long solidus, short solidus).
package com.stylist.textstyle.converter;

import com.stylist.textstyle.style.TextStyler;

import java.util.ArrayList;

public class StrikeConverter {
    private static final String[] MARKS = {"\u0336", "\u0335", "\u0334", "\u0338", "\u0337"};

    public static ArrayList<String> convert(String text) {
        String source = TextStyler.text(text);
        ArrayList<String> out = new ArrayList<>();
        for (String mark : MARKS) {
            out.add(TextStyler.combine(source, mark));
        }
        return out;
    }
}
