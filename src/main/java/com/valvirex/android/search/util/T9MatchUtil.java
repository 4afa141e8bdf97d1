package com.valvirex.android.search.util;

import com.valvirex.android.search.model.PinyinSearchUnit;

import java.util.List;

/**
 * Matches a T9 key sequence (digits 0-9) against a name's pinyin units. The keys must run over
 * consecutive units of the name; each unit is typed either by its first letter or by the start of
 * one of its spellings (a spelling typed in full lets the keys go on to the next unit). For example
 * "张三丰" is found by 9 (z), 97 (zs), 94264 (zhang), 942673 (zhangs), 73 (sf) and 726 (san).
 */
public class T9MatchUtil {

    private static final String T9_KEYS = "22233344455566677778889999";

    /**
     * @return true when the keys match; the matched part of the name is then in
     * unit.getMatchKeyword(), which is cleared first in any case
     */
    public static boolean match(PinyinSearchUnit unit, String keys) {
        if (unit == null) {
            return false;
        }
        unit.getMatchKeyword().setLength(0);
        if (keys == null || keys.length() == 0) {
            return false;
        }
        List<PinyinSearchUnit.Unit> units = unit.getUnits();
        for (int first = 0; first < units.size(); first++) {
            int end = matchFrom(units, first, keys, 0);
            if (end >= 0) {
                unit.getMatchKeyword().append(unit.getName(), units.get(first).start, end);
                return true;
            }
        }
        return false;
    }

    /**
     * @return the end (exclusive) in the name of the matched part, or -1
     */
    private static int matchFrom(List<PinyinSearchUnit.Unit> units, int index, String keys, int keyIndex) {
        if (index >= units.size()) {
            return -1;
        }
        PinyinSearchUnit.Unit current = units.get(index);
        for (String spelling : current.spellings) {
            int typed = 0;
            while (typed < spelling.length() && keyIndex + typed < keys.length()
                    && toT9(spelling.charAt(typed)) == keys.charAt(keyIndex + typed)) {
                typed++;
            }
            if (typed == 0) {
                continue;
            }
            if (keyIndex + typed == keys.length()) {
                // The keys end inside or at the end of this unit. A Chinese character counts whole;
                // a word counts as far as it was typed.
                return current.start + (current.chinese ? current.length : typed);
            }
            // More keys remain: go on with the next unit after this one's initial or its whole
            // spelling.
            if (typed == spelling.length()) {
                int end = matchFrom(units, index + 1, keys, keyIndex + typed);
                if (end >= 0) {
                    return end;
                }
            }
            int end = matchFrom(units, index + 1, keys, keyIndex + 1);
            if (end >= 0) {
                return end;
            }
        }
        return -1;
    }

    private static char toT9(char c) {
        if (c >= 'a' && c <= 'z') {
            return T9_KEYS.charAt(c - 'a');
        }
        return c;
    }
}
