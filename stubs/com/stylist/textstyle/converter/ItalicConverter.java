// Stand-in for the text-style library's ItalicConverter: the variants of the letter kind (2), the
// same and in the same order as LetterStyler's, which the art-word tab shows.
package com.stylist.textstyle.converter;

import com.stylist.textstyle.style.LetterStyler;

import java.util.ArrayList;

public class ItalicConverter {
    public static ArrayList<String> convert(String text) {
        return LetterStyler.convert(text);
    }
}
