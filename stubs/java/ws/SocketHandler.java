/*
 * Stand-in for the vendor websocket library's socket hook (ws.*): the caller owns the raw socket the
 * connection opens, and writes and closes it for the connection.
 */
package ws;

import java.net.Socket;

public interface SocketHandler {
    void onSocketCreated(Socket socket);

    void writeData(byte[] data);

    void closeSocket();
}
