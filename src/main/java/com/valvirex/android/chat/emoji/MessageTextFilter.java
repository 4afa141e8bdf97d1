package com.valvirex.android.chat.emoji;

/**
 * Cleans received message text before it is shown: control characters other than line breaks
 * and tabs are dropped.
 */
public class MessageTextFilter {

    public static String filter(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[\\p{Cntrl}&&[^\\n\\t]]", "");
    }
}
