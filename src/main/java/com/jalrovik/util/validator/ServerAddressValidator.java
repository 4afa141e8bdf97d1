package com.jalrovik.util.validator;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * Checks on addresses the user types (server ip or domain, email, account uuid, dial numbers) and on
 * whether the device has a network.
 */
public class ServerAddressValidator {
    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern DOMAIN = Pattern.compile(
            "^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern UUID = Pattern.compile(
            "^[0-9a-fA-F]{8}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{12}$");
    private static final Pattern URL_ESCAPE = Pattern.compile("%[0-9A-Fa-f]{2}");

    public static boolean isValidIp(String address) {
        return address != null && IP.matcher(address).matches();
    }

    public static boolean isValidDomain(String address) {
        return address != null && DOMAIN.matcher(address).matches();
    }

    public static boolean isValidEmail(String address) {
        return address != null && EMAIL.matcher(address).matches();
    }

    public static boolean isUuid(String text) {
        return text != null && UUID.matcher(text).matches();
    }

    /**
     * Whether the text holds url escapes (%xx) that must be decoded.
     */
    public static boolean needsUrlDecode(String text) {
        return text != null && URL_ESCAPE.matcher(text).find();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
