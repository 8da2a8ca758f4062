// Stand-in for the text-style library's UnderlineConverter: the text underlined with combining marks
// (low line U+0332, double low line, equals below, dots below, tilde below, overline + low line).
package com.stylist.textstyle.converter;

import com.stylist.textstyle.style.TextStyler;

import java.util.ArrayList;

public class UnderlineConverter {
    private static final String[] MARKS = {"\u0332", "\u0333", "\u0347", "\u0324", "\u0330", "\u0305\u0332"};

    public static ArrayList<String> convert(String text) {
        String source = TextStyler.text(text);
        ArrayList<String> out = new ArrayList<>();
        for (String mark : MARKS) {
            out.add(TextStyler.combine(source, mark));
        }
        return out;
    }
}
