package com.valvirex.android;

/**
 * Hosts a customized build may set in place of the stock pages: the terms of service page
 * (optionalRelayHost) and the privacy policy page (optionalProxyHost). Empty means the stock page.
 */
public class CustomAppConfig {

    public static String optionalRelayHost = "";

    public static String optionalProxyHost = "";
}
