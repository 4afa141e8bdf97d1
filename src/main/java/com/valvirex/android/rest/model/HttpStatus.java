package com.valvirex.android.rest.model;

/**
 * The HTTP statuses the screens compare a reply's arg1 with.
 */
public enum HttpStatus {
    SUCCESS_OK(200);

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
