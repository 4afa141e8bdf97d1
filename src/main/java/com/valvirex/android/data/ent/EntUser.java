package com.valvirex.android.data.ent;

import java.io.Serializable;

/**
 * A person of an enterprise, as the enterprise contact sync gives it.
 */
public class EntUser implements Serializable {
    private String id;
    private String name;
    private String phone;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
