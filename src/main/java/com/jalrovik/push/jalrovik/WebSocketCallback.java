/*
 * Declares callbacks for a WebSocket's text and byte messages, its opening, closing and
 * closing-complete events, and failure; closing, closed and failure each take an int code and a
 * reason.
 */
package com.jalrovik.push.jalrovik;

import okio.ByteString;

public interface WebSocketCallback {

    public void onMessageText(String text);
    public void onMessageBytes(ByteString bytes);
    public void onOpenText(String msg);
    public void onClosing(int code, String reason);
    public void onClosed(int code, String reason);
    public void onFailure(int code, String reason);
}
