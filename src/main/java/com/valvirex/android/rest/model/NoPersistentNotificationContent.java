package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A push notification whose content carries its payload as JSON text (requestContent).
 */
public class NoPersistentNotificationContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private Content content;

    public Content getContent() {
        return content;
    }

    public static class Content implements Serializable {
        private static final long serialVersionUID = 1L;
        private String requestContent;

        public String getRequestContent() {
            return requestContent;
        }
    }
}
