package com.valvirex.android.data.ent;

import java.io.Serializable;

/**
 * A device (nemo) of an enterprise, as the enterprise contact sync gives it.
 */
public class EntNemo implements Serializable {
    private String id;
    private String name;
    private String number;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
