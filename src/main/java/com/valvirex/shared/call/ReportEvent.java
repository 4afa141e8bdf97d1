package com.valvirex.shared.call;

/**
 * A call record (CDR) the engine reports; the business module stamps the device on it and sends it to
 * the server.
 */
public class ReportEvent {
    private int id;
    private String device;

    public int getId() {
        return id;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
