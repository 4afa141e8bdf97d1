package com.valvirex.android.search.model;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

/**
 * A name cut into the units a T9 search walks: each Chinese character is one unit spelled by its
 * pinyin readings (all of them, for characters with several), and each run of letters or digits is
 * one unit spelled by itself in lower case. Other characters only separate units. After a
 * successful match, getMatchKeyword() holds the part of the name that matched.
 */
public class PinyinSearchUnit {

    /**
     * One unit of the name: where it starts in the name, how many characters it covers and its
     * spellings.
     */
    public static class Unit {
        public final int start;
        public final int length;
        public final boolean chinese;
        public final List<String> spellings;

        Unit(int start, int length, boolean chinese, List<String> spellings) {
            this.start = start;
            this.length = length;
            this.chinese = chinese;
            this.spellings = spellings;
        }
    }

    private final String name;
    private final List<Unit> units = new ArrayList<>();
    private final StringBuffer matchKeyword = new StringBuffer();

    public PinyinSearchUnit(String name) {
        this.name = name == null ? "" : name;
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        int i = 0;
        while (i < this.name.length()) {
            char c = this.name.charAt(i);
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
                List<String> spellings = new ArrayList<>();
                try {
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (readings != null) {
                        for (String reading : readings) {
                            if (!spellings.contains(reading)) {
                                spellings.add(reading);
                            }
                        }
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
                if (!spellings.isEmpty()) {
                    units.add(new Unit(i, 1, true, spellings));
                }
                i++;
            } else if (Character.isLetterOrDigit(c) && c < 128) {
                int start = i;
                while (i < this.name.length() && Character.isLetterOrDigit(this.name.charAt(i)) && this.name.charAt(i) < 128) {
                    i++;
                }
                List<String> spellings = new ArrayList<>();
                spellings.add(this.name.substring(start, i).toLowerCase());
                units.add(new Unit(start, i - start, false, spellings));
            } else {
                i++;
            }
        }
    }

    public String getName() {
        return name;
    }

    public List<Unit> getUnits() {
        return units;
    }

    public StringBuffer getMatchKeyword() {
        return matchKeyword;
    }
}
