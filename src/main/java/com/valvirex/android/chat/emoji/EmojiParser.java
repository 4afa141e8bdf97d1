package com.valvirex.android.chat.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoji names like "[OK]" in a text into their pictures (EmojiUtils' map for the mode),
 * sized to the text view's font. The text keeps its length.
 */
public class EmojiParser {

    private static final Pattern EMOJI = Pattern.compile("\\[[^\\[\\]]+\\]");

    public static SpannableString parse(int mode, Context context, TextView textView, String text) {
        SpannableString spannable = new SpannableString(text);
        int size = (int) textView.getTextSize();
        Matcher matcher = EMOJI.matcher(text);
        while (matcher.find()) {
            int resId = EmojiUtils.getEmojiResId(mode, matcher.group());
            if (resId == -1) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
