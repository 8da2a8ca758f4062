// Stand-in for the text-style library's OnItemButtonClickListener: a WordArtAdapter row's "Use"
// button (onButtonClick) or "Copy" button (onCopyClick, with the row's text) was tapped.
package com.stylist.textstyle.adapter;

public interface OnItemButtonClickListener {
    void onButtonClick(int position);

    void onCopyClick(String text);
}
