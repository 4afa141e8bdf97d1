/*
 * Describes a typed message with a byte payload, plus a factory that builds one from both.
 */
package com.jalrovik.push.message;

import okio.ByteString;

public interface Packet {
    int getType();
    ByteString getPayload();

    interface Factory<T extends Packet> {

        T create(int type, ByteString payload);
    }
}
