// Stand-in for the text-style library's OnItemClickListener: a WordArtAdapter row was tapped.
package com.stylist.textstyle.adapter;

public interface OnItemClickListener {
    void onItemClick(int position);
}
