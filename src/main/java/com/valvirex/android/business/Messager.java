package com.valvirex.android.business;

/**
 * Sends a result to the screens as a Message with the given code, args and object.
 */
public interface Messager {
    void sendMessage(int code, Object data);

    void sendMessage(int code, int arg1, Object data);

    void sendMessage(int code, int arg1, int arg2, Object data);
}
