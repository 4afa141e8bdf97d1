package android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Small text helpers: clipboard, empty checks, defaults, number parsing, url parameters, Base64, locale,
 * file MD5.
 */
public class ClipboardHelper {

    public static void copyText(String text, Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * value.toString(), or defaultValue when value is null.
     */
    public static String toStringOrDefault(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /**
     * The number in value's text, or defaultValue when value is null or not a number.
     */
    public static long parseLong(Object value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The text after key (e.g. "number=") up to the next '&', or "" when source lacks key.
     */
    public static String getParamValue(String source, String key) {
        if (source == null || key == null) {
            return "";
        }
        int start = source.indexOf(key);
        // a key inside a longer one ("pwd=" in "userpwd=") is not that key
        while (start > 0 && Character.isLetterOrDigit(key.charAt(0)) && Character.isLetterOrDigit(source.charAt(start - 1))) {
            start = source.indexOf(key, start + 1);
        }
        if (start < 0) {
            return "";
        }
        start += key.length();
        int end = source.indexOf('&', start);
        return end < 0 ? source.substring(start) : source.substring(start, end);
    }

    /**
     * Base64 (no line breaks) of the bytes, as the server reads a number in a url.
     */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * The device locale as language_COUNTRY, e.g. "zh_CN" or "en_US".
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    /**
     * A copy of the list, in natural order when its items are Comparable; an empty list for null.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> sortList(List<T> list) {
        List<T> sorted = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        if (!sorted.isEmpty() && sorted.get(0) instanceof Comparable) {
            Collections.sort((List<Comparable<Object>>) sorted);
        }
        return sorted;
    }

    /**
     * Lower-case hex MD5 of the file's content, or null when it cannot be read.
     */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
