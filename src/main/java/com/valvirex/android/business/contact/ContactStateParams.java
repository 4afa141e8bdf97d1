package com.valvirex.android.business.contact;

/**
 * A presence query: the number (uri) whose state is asked for, and a label the reply carries back.
 */
public class ContactStateParams {

    private final String uri;
    private final String label;

    public ContactStateParams(String uri, String label) {
        this.uri = uri;
        this.label = label;
    }

    public String getUri() {
        return uri;
    }

    public String getLabel() {
        return label;
    }
}
