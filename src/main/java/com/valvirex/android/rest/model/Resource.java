package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * Something the server keeps under an id; parcelled through Java serialization.
 */
public interface Resource extends Serializable {

    long getId();
}
