/*
 * Stand-in for the vendor websocket library's callbacks (ws.*), raised by WebSocketConnection on its
 * reader thread.
 */
package ws;

import java.net.InetAddress;

public interface WebSocketListener {
    void onConnected(InetAddress address);

    void onDisconnect(int code, String reason);

    void onError(int code, String message);

    void onPong();

    void onTextMessage(String text);

    void onTextFrame(int code, String text);

    void onBinaryFrame(int code, byte[] data);
}
