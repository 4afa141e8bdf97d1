/*
 * Stand-in for the vendor websocket library's connection options (ws.*): how long connecting and the
 * opening handshake may take.
 */
package ws;

public class WebSocketOptions {
    private int socketConnectTimeout = 10000;

    public int getSocketConnectTimeout() {
        return socketConnectTimeout;
    }

    public void setSocketConnectTimeout(int socketConnectTimeout) {
        this.socketConnectTimeout = socketConnectTimeout;
    }
}
