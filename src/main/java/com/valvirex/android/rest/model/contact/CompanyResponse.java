package com.valvirex.android.rest.model.contact;

import java.io.Serializable;

public class CompanyResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }
}
