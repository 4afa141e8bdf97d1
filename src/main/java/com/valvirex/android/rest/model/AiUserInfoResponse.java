package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * What the AI service knows of a user.
 */
public class AiUserInfoResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;

    private String displayName;

}
