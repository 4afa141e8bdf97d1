package com.valvirex.android.rest.model;

/**
 * One network test result reported with PUT networktopology.
 */
public class NetworkCheckData {

    private final int sequence;
    private final String addr;
    private final String result;
    private final String reason;

    public NetworkCheckData(int sequence, String addr, String result, String reason) {
        this.sequence = sequence;
        this.addr = addr;
        this.result = result;
        this.reason = reason;
    }
}
