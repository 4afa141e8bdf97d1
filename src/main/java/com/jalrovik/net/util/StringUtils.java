/*
 * Null-tolerant string helpers for the networking code: emptiness checks, a JSON-shape test,
 * punctuation stripping and null-safe equality, plus shared constants.
 */
package com.jalrovik.net.util;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务器相关常用字符串工具
 */
public class StringUtils {

  /**
   * 空字符串
   */
  public static final String EMPTY = "";

  public static final String COMMA = ",";
  public static final String PLUS = "+";
  public static final String MINUS = "-";
  public static final String AT = "@";

  public static final Charset UTF8 = Charset.forName("UTF-8");
  /**
   * 判断字符串为null，或者为空字符串
   */
  public static boolean isEmpty(String str) {
    return str == null || str.length() == 0;
  }

  /**
   * 判断字符串不为null，并且不为空字符串
   */
  public static boolean isNotEmpty(String str) {
    return str != null && str.length() > 0;
  }

  /**
   * 是否为类似Json字符串
   */
  public static boolean isJsonLike(String str){
    // Only the first character is checked and nothing is trimmed, so " {}" gives false and "{oops"
    // gives true.
    if(str != null){
      if(str.startsWith("{") || str.startsWith("[")){
        return true;
      }
    }
    return false;
  }

  /**
   * 替换特殊字符
   */
  public static String removeSpecialChars(String input_str) {
    // The character class matches runs of full-width and ASCII punctuation; every run is deleted
    // and the result trimmed, so "a.b-c " gives "abc". A null input throws NullPointerException
    // from matcher().
    String regEx = "[，。\\？\\！：、@……“；‘～\\.\\-（《〈〔*&\\［【——｀\\#￥\\%ˇ•\\+\\=\\｛ˉ¨．\\｜〃‖々「『〖∶＇＂／\\＊\\＆＼＃\\＄\\％︿＿\\＋－＝＜,.\\?\\!\\:/\\@...\\\";\\'\\~()<>\\*&\\[\\]\\`#\\$\\%\\^\\+\\-=\\{\\}|〗』」\\｝】\\］〕〉》）\\’\\”]+";
    Pattern p = Pattern.compile(regEx);
    Matcher m = p.matcher(input_str);
    return m.replaceAll("").trim();
  }

  public static boolean equalsSafe(String source, String other) {
    // Two nulls count as equal; a null and a non-null never do.
    return source == other || ( source != null && source.equals(other));
  }

}
