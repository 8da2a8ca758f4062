// Stand-in for the text-style library's StrikeConverter: the variants of the symbol kind (4), the
// same and in the same order as SymbolStyler's, which the art-word tab shows.
package com.stylist.textstyle.converter;

import com.stylist.textstyle.style.SymbolStyler;

import java.util.ArrayList;

public class StrikeConverter {
    public static ArrayList<String> convert(String text) {
        return SymbolStyler.convert(text);
    }
}
