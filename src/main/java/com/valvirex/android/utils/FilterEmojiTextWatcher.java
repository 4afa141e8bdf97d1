package com.valvirex.android.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps emoji out of a text field: whatever is typed or pasted loses its emoji characters.
 */
public class FilterEmojiTextWatcher implements TextWatcher {
    private boolean filtering;

    public FilterEmojiTextWatcher(Context context) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (filtering) {
            return;
        }
        filtering = true;
        for (int i = s.length(); i > 0; ) {
            int codePoint = Character.codePointBefore(s, i);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                s.delete(i - length, i);
            }
            i -= length;
        }
        filtering = false;
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint < 0x20000) || codePoint >= 0xE0000
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0xFE0F || codePoint == 0x200D;
    }
}
