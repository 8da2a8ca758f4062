// Stand-in for the text-style library's SymbolStyler: the text framed by symbol decorations.
package com.stylist.textstyle.style;

import java.util.ArrayList;

public class SymbolStyler extends TextStyler {
    /** Pairs of what goes before and after the text. */
    private static final String[][] FRAMES = {
            {"★彡 ", " 彡★"},
            {"꧁", "꧂"},
            {"【", "】"},
            {"『", "』"},
            {"〖", "〗"},
            {"•´¯`•. ", " .•´¯`•"},
            {"✿ ", " ✿"},
            {"♥ ", " ♥"},
            {"◦•●◉✿ ", " ✿◉●•◦"},
            {"▀▄▀▄ ", " ▄▀▄▀"},
            {"ıllıllı ", " ıllıllı"},
            {"»»—— ", " ——««"},
            {"~*~ ", " ~*~"},
            {"(っ◔◡◔)っ ♥ ", " ♥"},
    };

    private SymbolStyler() {
        super(null, 4);
    }

    public static ArrayList<String> convert(String text) {
        String source = text(text);
        ArrayList<String> out = new ArrayList<>();
        for (String[] frame : FRAMES) {
            out.add(frame[0] + source + frame[1]);
        }
        out.add(interleave(source, "★"));
        out.add(interleave(source, "♡"));
        return out;
    }
}
