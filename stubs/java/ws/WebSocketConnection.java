/*
 * Stand-in for the vendor websocket library's client (ws.*): a plain RFC 6455 client on a socket it
 * opens (TLS for wss) and hands to the caller's SocketHandler, which writes and closes it. Text,
 * binary, ping/pong and close frames; client frames are masked. Callbacks come from one reader
 * thread.
 */
package ws;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSocketFactory;

public class WebSocketConnection {
    private static final int OP_TEXT = 1;
    private static final int OP_BINARY = 2;
    private static final int OP_CLOSE = 8;
    private static final int OP_PING = 9;
    private static final int OP_PONG = 10;

    private final List<WebSocketListener> listeners = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile SocketHandler socketHandler;
    private volatile Socket socket;
    private volatile boolean open;

    public void addListener(WebSocketListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WebSocketListener listener) {
        listeners.remove(listener);
    }

    public void connect(SocketHandler handler, URI uri, String[] protocols, WebSocketOptions options) {
        disconnect();
        socketHandler = handler;
        int timeout = options == null ? 10000 : options.getSocketConnectTimeout();
        Thread reader = new Thread(() -> run(uri, protocols, timeout), "ws-" + uri.getHost());
        reader.setDaemon(true);
        reader.start();
    }

    public void sendText(String text) {
        sendFrame(OP_TEXT, text.getBytes(StandardCharsets.UTF_8));
    }

    public void sendBinary(byte[] data) {
        sendFrame(OP_BINARY, data);
    }

    public void sendPing() {
        sendFrame(OP_PING, new byte[0]);
    }

    public void disconnect() {
        if (open) {
            sendFrame(OP_CLOSE, new byte[]{0x03, (byte) 0xE8});
        }
        open = false;
        SocketHandler handler = socketHandler;
        if (handler != null && socket != null) {
            handler.closeSocket();
        }
        socket = null;
    }

    private void run(URI uri, String[] protocols, int timeout) {
        Socket s = null;
        try {
            boolean secure = "wss".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
            int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
            s = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            s.connect(new InetSocketAddress(uri.getHost(), port), timeout);
            s.setSoTimeout(0);
            socket = s;
            socketHandler.onSocketCreated(s);
            handshake(s, uri, port, protocols);
            open = true;
            for (WebSocketListener l : listeners) {
                l.onConnected(s.getInetAddress());
            }
            readFrames(new DataInputStream(s.getInputStream()));
        } catch (IOException e) {
            boolean wasOpen = open;
            open = false;
            if (socket == s && s != null) {
                for (WebSocketListener l : listeners) {
                    if (wasOpen) {
                        l.onDisconnect(1006, String.valueOf(e.getMessage()));
                    } else {
                        l.onError(-1, String.valueOf(e.getMessage()));
                    }
                }
            }
        }
    }

    private void handshake(Socket s, URI uri, int port, String[] protocols) throws IOException {
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        StringBuilder request = new StringBuilder();
        request.append("GET ").append(path).append(" HTTP/1.1\r\n")
                .append("Host: ").append(uri.getHost()).append(':').append(port).append("\r\n")
                .append("Upgrade: websocket\r\nConnection: Upgrade\r\n")
                .append("Sec-WebSocket-Key: ").append(Base64.getEncoder().encodeToString(nonce)).append("\r\n")
                .append("Sec-WebSocket-Version: 13\r\n");
        if (protocols != null && protocols.length > 0) {
            request.append("Sec-WebSocket-Protocol: ").append(String.join(", ", protocols)).append("\r\n");
        }
        request.append("\r\n");
        socketHandler.writeData(request.toString().getBytes(StandardCharsets.US_ASCII));
        InputStream in = s.getInputStream();
        String status = readLine(in);
        if (status == null || !status.contains(" 101")) {
            throw new IOException("handshake refused: " + status);
        }
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            // headers are not needed
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.US_ASCII);
    }

    private void readFrames(DataInputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageOp = 0;
        while (true) {
            int b0 = in.readUnsignedByte();
            int b1 = in.readUnsignedByte();
            boolean fin = (b0 & 0x80) != 0;
            int op = b0 & 0x0F;
            long length = b1 & 0x7F;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = null;
            if ((b1 & 0x80) != 0) {
                mask = new byte[4];
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            if (op == OP_PING) {
                sendFrame(OP_PONG, payload);
            } else if (op == OP_PONG) {
                for (WebSocketListener l : listeners) {
                    l.onPong();
                }
            } else if (op == OP_CLOSE) {
                int code = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : 1005;
                String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : "";
                open = false;
                for (WebSocketListener l : listeners) {
                    l.onDisconnect(code, reason);
                }
                return;
            } else {
                if (op != 0) {
                    messageOp = op;
                    message.reset();
                }
                message.write(payload);
                if (fin) {
                    byte[] data = message.toByteArray();
                    for (WebSocketListener l : listeners) {
                        if (messageOp == OP_TEXT) {
                            String text = new String(data, StandardCharsets.UTF_8);
                            l.onTextFrame(OP_TEXT, text);
                            l.onTextMessage(text);
                        } else if (messageOp == OP_BINARY) {
                            l.onBinaryFrame(OP_BINARY, data);
                        }
                    }
                }
            }
        }
    }

    private void sendFrame(int op, byte[] payload) {
        SocketHandler handler = socketHandler;
        if (handler == null || socket == null) {
            return;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | op);
        if (payload.length < 126) {
            frame.write(0x80 | payload.length);
        } else if (payload.length < 65536) {
            frame.write(0x80 | 126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        } else {
            frame.write(0x80 | 127);
            for (int i = 7; i >= 0; i--) {
                frame.write((int) ((long) payload.length >> (8 * i)));
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        frame.write(mask, 0, 4);
        for (int i = 0; i < payload.length; i++) {
            frame.write(payload[i] ^ mask[i % 4]);
        }
        handler.writeData(frame.toByteArray());
    }
}
