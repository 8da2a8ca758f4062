/*
 * Clickable text span that passes clicks to a privacy listener and draws its text in a chosen
 * color without an underline.
 */
package com.garmedor.translate.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class PrivacySpan extends ClickableSpan {
    private PrivacyClickListener listener;
    private int color;

    @Override
    public void onClick(View widget) {
        // If no listener has been set, a click does nothing.
        if(listener != null) {
            listener.onPrivacyClicked(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The color stays 0 until setColor runs, and 0 draws as fully transparent.
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    public void setOnClickSpanListener(PrivacyClickListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public interface PrivacyClickListener {
        void onPrivacyClicked(View view);
    }
}
