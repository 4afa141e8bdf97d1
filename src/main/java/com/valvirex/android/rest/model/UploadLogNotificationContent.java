package com.valvirex.android.rest.model;

/**
 * A push notification carrying its payload as JSON text, like NoPersistentNotificationContent.
 */
public class UploadLogNotificationContent extends NoPersistentNotificationContent {

    private static final long serialVersionUID = 1L;
}
