package com.valvirex.android.business.contact;

/**
 * Which contact's online state to ask for (its call uri), and the label the answer comes back
 * under.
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
