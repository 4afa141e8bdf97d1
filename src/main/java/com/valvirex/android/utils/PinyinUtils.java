/*
 * Converts Chinese text to lowercase pinyin without tone marks, with ü written as v, and can
 * reduce a string to one initial per character. getPinYin walks the characters and replaces each
 * one in the range U+4E00–U+9FA5 with the first reading that pinyin4j returns, copying every other
 * character through unchanged. getPinyinFirstLetters calls getPinYin on each character separately
 * and keeps the first character of each result.
 */
package com.valvirex.android.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */

public class PinyinUtils {
    public static final String CATEGORY_NEMO = "*";
    public static final String DEFAULT_CHAR = "#";
    /**
     * 汉字转换成拼音，非汉字字符原样保留，转换出错时返回已转换的部分
     * @param hanziStr 要转换的字符串
     * @return 拼音字符串，hanziStr为null时返回空字符串
     */
    public static String getPinYin(String hanziStr) {
        if(hanziStr == null){
            return "";
        }
        char[] hanzi = hanziStr.toCharArray();
        String[] readings = new String[hanzi.length];
        // The format gives lowercase output with no tone digits and writes ü as v, so a character
        // read "nü" comes back as "nv".
        HanyuPinyinOutputFormat outputFormat =
                new HanyuPinyinOutputFormat();
        outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);//设置大小写
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//设置音标
        outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        String pinyin = "";
        try {
            for (int i = 0, len = hanzi.length; i < len; i++) {
                // Each character is tested on its own. For a character with several readings, only
                // readings[0] is kept, so the result is the library's first reading and does not
                // depend on the surrounding words.
                if(Character.toString(hanzi[i]).matches("[\\u4E00-\\u9FA5]+")){
                    readings = PinyinHelper.toHanyuPinyinStringArray(hanzi[i], outputFormat);
                    pinyin += readings[0];
                } else{
                    pinyin += Character.toString(hanzi[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }
        return pinyin;
    }

    /**
     * 获取字符串里每个字符的拼音首字母，非汉字字符取其本身
     * @param str 要处理的字符串
     * @return 首字母组成的字符串，str为null时返回空字符串
     */
    public static String getPinyinFirstLetters(String str){
        if(str==null){
            return "";
        }

        StringBuffer pinyinFirstLetters = new StringBuffer();
        for(int i=0;i<str.length();i++){
            // Example: "张a1" is converted one character at a time into "zhang", "a" and "1", so
            // the result is "za1". An empty result adds nothing.
            String py = getPinYin(String.valueOf(str.charAt(i)));
            if (py != null && !py.isEmpty()) {
                pinyinFirstLetters.append(py.charAt(0));
            }
        }
        return  pinyinFirstLetters.toString();
    }


}
