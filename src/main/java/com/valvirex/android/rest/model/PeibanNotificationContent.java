package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * Push: a companion (peiban) message; its text.
 */
public class PeibanNotificationContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent() {
        return content;
    }
}
