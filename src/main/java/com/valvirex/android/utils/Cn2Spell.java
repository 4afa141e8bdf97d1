/*
 * Converts Chinese text to pinyin with pinyin4j. It can produce the full lowercase spelling
 * without tones, the first letter of each character, or the first letter of the first character
 * only. All three methods clear and reuse the static buffer sb and copy it out with toString
 * before returning.
 */
package com.valvirex.android.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class Cn2Spell {

    public static StringBuffer sb = new StringBuffer();

    /**
     * 获取汉语拼音首字母
     */
    public static String getPinYinHeadChar(String chinese) {
        sb.setLength(0);
        char[] chars = chinese.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < chars.length; i++) {
            // Characters up to 128 pass through unchanged, and others take the first letter of the
            // first reading pinyin4j gives, so "中b" yields "zb". A character with no reading makes
            // the array lookup throw, and the catch leaves it out of the result.
            if (chars[i] > 128) {
                try {
                    sb.append(PinyinHelper.toHanyuPinyinStringArray(chars[i],format)[0].charAt(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sb.append(chars[i]);
            }
        }
        return sb.toString();
    }

    public static String getPinYinFirstLetter(String chinese) {
        sb.setLength(0);
       // Only the first character is used, so an empty string throws. When the lookup returns null
       // the character itself is kept, so "A" stays "A".
       char log = chinese.charAt(0);
       String[] array = PinyinHelper.toHanyuPinyinStringArray(log);
       if (array != null) {
          sb.append(array[0].charAt(0));
       } else {
       sb.append(log);
       }
      return sb.toString();
    }

    /**
     * 获取汉语拼音
     */
    public static String getPinYin(String chinese) {
        sb.setLength(0);
        char[] chars = chinese.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > 128) {
                try {
                    // Appends the whole first reading, so "中b" gives "zhongb". A character with
                    // several readings always takes the first one listed.
                    sb.append(PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sb.append(chars[i]);
            }
        }
        return sb.toString();
    }
}
