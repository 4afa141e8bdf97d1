/*
 * Holds two fixed port numbers and one host address as compile-time constants.
 */
package com.valvirex.android.business.apsharescreen.data.socket;

public class ApSocketConst {
    public static final int PORT = 9518;

    public static final int SINGAL_PORT = 9010;

    public static final String HOST = "192.168.43.1";
}
