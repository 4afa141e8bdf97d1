package com.valvirex.android.business.po;

import com.valvirex.android.rest.model.NotificationRest;

import java.util.List;

/**
 * A batch of server notifications as the push channel delivers it.
 */
public class NotificationResult {
    private List<NotificationRest> events;

    public List<NotificationRest> getEvents() {
        return events;
    }
}
