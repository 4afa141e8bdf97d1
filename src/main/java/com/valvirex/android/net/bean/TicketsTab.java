package com.valvirex.android.net.bean;

import java.io.Serializable;

/**
 * A tab of the tickets page: its key, title and click action, and whether it is selected.
 */
public class TicketsTab implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    private String item;

    private String click;

    private boolean selected;

    public String getKey() {
        return key;
    }

    public String getItem() {
        return item;
    }

    public String getClick() {
        return click;
    }

    public boolean isSelected() {
        return selected;
    }
}
