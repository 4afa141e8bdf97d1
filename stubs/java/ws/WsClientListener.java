/*
 * Stand-in for the vendor websocket library's category client callbacks (ws.*), raised by WsClient
 * on its connection's reader thread.
 */
package ws;

import java.net.InetAddress;

public interface WsClientListener {
    void onLocalAddress(String localAddress);

    void onConnected(InetAddress localAddress);

    void onDisconnected(int code, String reason);

    void onTextMessage(int category, String text);

    void onBinaryMessage(int category, byte[] data);

    void onSignalMessage(int category, String text);

    void onPong();
}
