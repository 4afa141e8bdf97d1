/*
 * Resolves three foreground colours from resources and creates a size span once, so chat text
 * styling can reuse the same span objects. Setters allow any of the four to be swapped.
 */
package com.valvirex.android.chat.session;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.valvirex.android.R;

/**
 * Android's Spannable.setSpan moves a span object that is already attached instead of adding a
 * copy, so each instance here can style only one range per Spannable.
 */
public class ChatSpans {
    private ForegroundColorSpan grayColorSpan;
    private ForegroundColorSpan darkColorSpan;
    private ForegroundColorSpan blueColorSpan;
    private RelativeSizeSpan sizeSpan;

    /**
     * Colours are read from the given context's resources at construction only; later resource
     * changes do not reach existing spans.
     */
    public ChatSpans(Context context) {
        grayColorSpan = new ForegroundColorSpan((context.getResources().getColor(R.color.color_chat_99393946)));
        darkColorSpan = new ForegroundColorSpan((context.getResources().getColor(R.color.color_chat_e6393946)));
        blueColorSpan = new ForegroundColorSpan((context.getResources().getColor(R.color.jalrovik_blue)));
        // A relative size of 1.0 keeps text at its normal size.
        sizeSpan = new RelativeSizeSpan(1.0f);
    }

    public ForegroundColorSpan getGrayColorSpan() {
        return grayColorSpan;
    }

    public void setGrayColorSpan(ForegroundColorSpan grayColorSpan) {
        this.grayColorSpan = grayColorSpan;
    }

    public ForegroundColorSpan getDarkColorSpan() {
        return darkColorSpan;
    }

    public void setDarkColorSpan(ForegroundColorSpan darkColorSpan) {
        this.darkColorSpan = darkColorSpan;
    }

    public RelativeSizeSpan getSizeSpan() {
        return sizeSpan;
    }

    public void setSizeSpan(RelativeSizeSpan sizeSpan) {
        this.sizeSpan = sizeSpan;
    }

    public ForegroundColorSpan getBlueColorSpan() {
        return blueColorSpan;
    }

    public void setBlueColorSpan(ForegroundColorSpan blueColorSpan) {
        this.blueColorSpan = blueColorSpan;
    }
}
