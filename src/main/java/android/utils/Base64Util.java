package android.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.util.regex.Pattern;

public class Base64Util {

    public static final String CHARSET_UTF8 = "UTF-8";

    public static String decodeBase64OrDefault(String base64, String defaultVal) {
        String decodeStr;
        try {
            byte[] decode = null;
            if (base64 == null) {
                decodeStr = defaultVal;
            } else {
                decode = Base64.decode(base64, Base64.DEFAULT);
                decodeStr = new String(decode, CHARSET_UTF8);
            }
        } catch (Exception e) {
            decodeStr = defaultVal;
        }

        return decodeStr;
    }

    public static String encodeBase64(String target) {
        return Base64.encodeToString(target.getBytes(), Base64.NO_WRAP);
    }

    public static String truncateUtf8(String input, int lenMax) throws Exception {
        if (input.getBytes(CHARSET_UTF8).length > lenMax) {
            int end = Math.min(input.length(), lenMax);
            while (end > 0 && input.substring(0, end).getBytes(CHARSET_UTF8).length > lenMax) {
                end--;
            }
            if (end > 0 && Character.isHighSurrogate(input.charAt(end - 1))) {
                end--;
            }
            return input.substring(0, end);
        }
        return input;
    }

    /**
     * judge whether the input string is Base64
     *
     * @param str input string
     * @return whether the input string is Base64
     */
    public static boolean isBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String regEx = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
        return str.matches(regEx);
    }


    public static boolean isBase64Format(String str) {
        if (str.length() % 4 != 0) {
            return false;
        }

        Pattern pattern = Pattern.compile("^[a-zA-Z0-9/+]*={0,2}$");
        return pattern.matcher(str).matches();
    }

    /**
     * check whether the input string is in Base64 format, and whether it can be decoded &
     * encoded back to the same string, in a round trip
     *
     * @param str input string
     * @return whether the input string is in Base64 format & can be decoded & encoded
     * back to the same string, in a round trip
     */
    public static boolean isBase64RoundTrip(String str) {
        if (isBase64(str)) {
            String decodedStr = decodeBase64OrDefault(str, "");
            String encodedStr = encodeBase64(decodedStr);
            return !TextUtils.isEmpty(encodedStr) && encodedStr.equals(str);
        } else {
            return false;
        }
    }
}
