// Stand-in for the text-style library's UnderlineConverter: the variants of the number kind (3), the
// same and in the same order as NumberStyler's, which the art-word tab shows.
package com.stylist.textstyle.converter;

import com.stylist.textstyle.style.NumberStyler;

import java.util.ArrayList;

public class UnderlineConverter {
    public static ArrayList<String> convert(String text) {
        return NumberStyler.convert(text);
    }
}
