// Stand-in for the text-style library's LetterStyler: the text in every letter style, made from
// Unicode's styled alphabets (mathematical bold, italic, script, fraktur, double-struck, sans-serif,
// monospace; circled, squared, fullwidth, small capitals, parenthesized).
package com.stylist.textstyle.style;

import java.util.ArrayList;

public class LetterStyler extends TextStyler {
    private static final String[][] STYLES = {
            {seq(0x1D400, 26), seq(0x1D41A, 26), seq(0x1D7CE, 10)},                 // bold
            {seq(0x1D434, 26), seq(0x1D44E, 26, "h\u210E"), null},                   // italic
            {seq(0x1D468, 26), seq(0x1D482, 26), null},                              // bold italic
            {seq(0x1D49C, 26, "B\u212C E\u2130 F\u2131 H\u210B I\u2110 L\u2112 M\u2133 R\u211B"),
                    seq(0x1D4B6, 26, "e\u212F g\u210A o\u2134"), null},             // script
            {seq(0x1D4D0, 26), seq(0x1D4EA, 26), null},                              // bold script
            {seq(0x1D504, 26, "C\u212D H\u210C I\u2111 R\u211C Z\u2128"), seq(0x1D51E, 26), null}, // fraktur
            {seq(0x1D56C, 26), seq(0x1D586, 26), null},                              // bold fraktur
            {seq(0x1D538, 26, "C\u2102 H\u210D N\u2115 P\u2119 Q\u211A R\u211D Z\u2124"),
                    seq(0x1D552, 26), seq(0x1D7D8, 10)},                             // double-struck
            {seq(0x1D5D4, 26), seq(0x1D5EE, 26), seq(0x1D7EC, 10)},                 // sans-serif bold
            {seq(0x1D608, 26), seq(0x1D622, 26), null},                              // sans-serif italic
            {seq(0x1D670, 26), seq(0x1D68A, 26), seq(0x1D7F6, 10)},                 // monospace
            {seq(0x24B6, 26), seq(0x24D0, 26), "\u24EA" + seq(0x2460, 9)},           // circled
            {seq(0x1F150, 26), seq(0x1F150, 26), "\u24FF" + seq(0x2776, 9)},         // negative circled
            {seq(0x1F130, 26), seq(0x1F130, 26), null},                              // squared
            {seq(0x1F170, 26), seq(0x1F170, 26), null},                              // negative squared
            {seq(0xFF21, 26), seq(0xFF41, 26), seq(0xFF10, 10)},                     // fullwidth
            {null, "\u1D00\u0299\u1D04\u1D05\u1D07\uA730\u0262\u029C\u026A\u1D0A\u1D0B\u029F\u1D0D"
                    + "\u0274\u1D0F\u1D18\u01EB\u0280\uA731\u1D1B\u1D1C\u1D20\u1D21x\u028F\u1D22", null}, // small capitals
            {seq(0x1F110, 26), seq(0x249C, 26), "0" + seq(0x2474, 9)},               // parenthesized
    };

    private LetterStyler() {
        super(null, 2);
    }

    public static ArrayList<String> convert(String text) {
        String source = text(text);
        ArrayList<String> out = new ArrayList<>();
        for (String[] style : STYLES) {
            out.add(map(source, style[0], style[1], style[2]));
        }
        return out;
    }
}
