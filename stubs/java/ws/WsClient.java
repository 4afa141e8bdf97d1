/*
 * Stand-in for the vendor websocket library's category client (ws.*), on WebSocketConnection.
 * Messages travel as binary frames [category u8][subtype 0][payload]; categories 1 and 225 (call)
 * go without that header, their payload carrying its own first byte. A plain text frame is a
 * signal message. The SOCKS5 settings are not applied: the connection is direct.
 */
package ws;

import android.service.proxy.SocketFiveModel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class WsClient implements WebSocketListener, SocketHandler {
    private final WebSocketConnection connection = new WebSocketConnection();
    private volatile WsClientListener listener;
    private volatile Socket socket;

    public WsClient() {
        connection.addListener(this);
    }

    public void setListener(WsClientListener listener) {
        this.listener = listener;
    }

    public void connect(WebSocketOptions options, URI uri, String[] protocols, SocketFiveModel proxy) {
        connection.connect(this, uri, protocols, options);
    }

    public void sendText(int category, String text) {
        sendBinary(category, text.getBytes(StandardCharsets.UTF_8));
    }

    public void sendBinary(int category, byte[] data) {
        if (isHeaderless(category)) {
            connection.sendBinary(data);
            return;
        }
        byte[] frame = new byte[data.length + 2];
        frame[0] = (byte) category;
        System.arraycopy(data, 0, frame, 2, data.length);
        connection.sendBinary(frame);
    }

    public void sendPing() {
        connection.sendPing();
    }

    public void disconnect() {
        connection.disconnect();
    }

    private static boolean isHeaderless(int category) {
        return category == 1 || category == 225;
    }

    @Override
    public void onSocketCreated(Socket socket) {
        this.socket = socket;
        WsClientListener l = listener;
        if (l != null) {
            l.onLocalAddress(socket.getLocalAddress().getHostAddress());
        }
    }

    @Override
    public synchronized void writeData(byte[] data) {
        try {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
        } catch (IOException | NullPointerException e) {
            closeSocket();
        }
    }

    @Override
    public void closeSocket() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onConnected(InetAddress address) {
        WsClientListener l = listener;
        if (l != null) {
            l.onConnected(socket != null ? socket.getLocalAddress() : address);
        }
    }

    @Override
    public void onDisconnect(int code, String reason) {
        WsClientListener l = listener;
        if (l != null) {
            l.onDisconnected(code, reason);
        }
    }

    @Override
    public void onError(int code, String message) {
        onDisconnect(code, message);
    }

    @Override
    public void onPong() {
        WsClientListener l = listener;
        if (l != null) {
            l.onPong();
        }
    }

    @Override
    public void onTextMessage(String text) {
        WsClientListener l = listener;
        if (l != null) {
            l.onSignalMessage(0, text);
        }
    }

    @Override
    public void onTextFrame(int code, String text) {
    }

    @Override
    public void onBinaryFrame(int code, byte[] data) {
        WsClientListener l = listener;
        if (l == null || data.length == 0) {
            return;
        }
        int category = data[0] & 0xFF;
        if (isHeaderless(category)) {
            l.onBinaryMessage(category, data);
        } else {
            l.onTextMessage(category, new String(Arrays.copyOfRange(data, Math.min(2, data.length), data.length), StandardCharsets.UTF_8));
        }
    }
}
