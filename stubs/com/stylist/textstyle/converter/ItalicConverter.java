// Stand-in for the text-style library's ItalicConverter: the text in each slanted Unicode alphabet
// (mathematical italic, bold italic, sans-serif italic, sans-serif bold italic, script, bold script).
package com.stylist.textstyle.converter;

import com.stylist.textstyle.style.TextStyler;

import java.util.ArrayList;

public class ItalicConverter {
    private static final String[][] STYLES = {
            {TextStyler.seq(0x1D434, 26), TextStyler.seq(0x1D44E, 26, "h\u210E")},
            {TextStyler.seq(0x1D468, 26), TextStyler.seq(0x1D482, 26)},
            {TextStyler.seq(0x1D608, 26), TextStyler.seq(0x1D622, 26)},
            {TextStyler.seq(0x1D63C, 26), TextStyler.seq(0x1D656, 26)},
            {TextStyler.seq(0x1D49C, 26, "B\u212C E\u2130 F\u2131 H\u210B I\u2110 L\u2112 M\u2133 R\u211B"),
                    TextStyler.seq(0x1D4B6, 26, "e\u212F g\u210A o\u2134")},
            {TextStyler.seq(0x1D4D0, 26), TextStyler.seq(0x1D4EA, 26)},
    };

    public static ArrayList<String> convert(String text) {
        String source = TextStyler.text(text);
        ArrayList<String> out = new ArrayList<>();
        for (String[] style : STYLES) {
            out.add(TextStyler.map(source, style[0], style[1], null));
        }
        return out;
    }
}
