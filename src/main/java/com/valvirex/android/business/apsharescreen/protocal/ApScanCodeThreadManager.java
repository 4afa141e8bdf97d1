package com.valvirex.android.business.apsharescreen.protocal;

import android.annotation.SuppressLint;
import android.util.Log;
import android.utils.Base64Util;

import com.valvirex.android.utils.DateUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Arrays;

/**
 * assistant socket send Msg manager
 * usage:ApScanCodeThreadManager manager = new ApScanCodeThreadManager(apSocketCallback);
 * manager.connectToSocket("127.0.0.1",false);
 */
public class ApScanCodeThreadManager {

    private final static String TAG = "ApScanCodeThreadManager";
    private WeakReference<Socket> mSocket;
    private WifiApThread mReadThread;
    private InitSocketThread mInitThread;
    private long sendTime = 0;
    private ApSocketCallback apSocketCallback;


    public ApScanCodeThreadManager(ApSocketCallback apSocketCallback) {
        this.apSocketCallback = apSocketCallback;
    }

    /**
     * get Socket by host
     *
     * @param host           serverHost
     * @param isKeepAlive    flag handed to the connect thread, not used further
     */
    public synchronized void connectToSocket(String host, boolean isKeepAlive) {
        // re initialize
        if (mReadThread != null) {
            // Tear down the previous reader and socket before connecting again, so one manager
            // never has two live readers.
            mReadThread.release();
        }
        releaseLastSocket(mSocket);
        mInitThread = new InitSocketThread(host, isKeepAlive);
        mInitThread.start();
    }

    /**
     * send msg to server,
     *
     * @param type   protocol type :1 no body message; 3 message with body; others are ignored
     * @param body   protocol body
     * @param length body length bytes (the only payload for type 1)
     */
    public void sendMsgToServer(int type, byte[] body, byte[] length) {
        // Failure code 0 means there is no socket yet or it has been collected; code 1, below,
        // means it is closed or its output is shut down.
        if (mSocket == null || mSocket.get() == null) {
            apSocketCallback.sendToServerFailure(0);
            Log.i(TAG, "sendMsgToServer mSocket=" + mSocket);
            return;
        }
        Socket soc = mSocket.get();
        if (!soc.isClosed() && !soc.isOutputShutdown()) {
            // Writes run on ThreadPool, not the caller's thread. Types other than 1 and 3 are
            // dropped without any callback.
            ThreadPool.add(new Runnable() {
                @Override
                public void run() {
                    if (type == 1) {
                        writeSingleBubbleMsg(type, length, soc);
                    } else if (type == 3) {
                        writeBubbleMsg(type, body, length, soc);
                    }
                }
            });
        } else {
            apSocketCallback.sendToServerFailure(1);
        }
    }

    /**
     * protocol case 3 send msg to server
     *
     * @param type   protocol type
     * @param body   protocol body
     * @param length protocol length
     * @param soc    send target socket
     */
    private void writeBubbleMsg(int type, byte[] body, byte[] length, Socket soc) {
        try {
            DataOutputStream out = new DataOutputStream(soc.getOutputStream());
            // write(int) sends only the low 8 bits of type. The frame is 1 type byte, then the
            // length bytes as given, then the body: 4 length bytes and a 10-byte body give 15
            // bytes.
            out.write(type);
            out.write(length);
            out.write(body, 0, body.length);
            out.flush();
            sendTime = System.currentTimeMillis();
            Log.i(TAG, "writeBubbleMsg send success msg time ：" + DateUtils.lognToStringDate(sendTime) + ",type="
                    + type + ",msg=" + body);
        } catch (IOException e) {
            e.printStackTrace();
            apSocketCallback.sendToServerFailure(1);
        }
    }

    /**
     * protocol case 1 send msg to server, no body
     *
     * @param type   protocol type
     * @param body   bytes written after the type
     * @param socket send target socket
     */
    private void writeSingleBubbleMsg(int type, byte[] body, Socket socket) {
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write(type);
            out.write(body);
            out.flush();
            sendTime = System.currentTimeMillis();
            Log.i(TAG, "writeSingleBubbleMsg send success msg time ：" + DateUtils.lognToStringDate(sendTime) +
                    ",type=" + type);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "writeSingleBubbleMsg IOException !");
            apSocketCallback.sendToServerFailure(1);
        }
    }

    /**
     * init socket config
     *
     * @param host serverHost
     */
    private void initSocket(String host) {
        try {

            Socket socket;
            Log.i(TAG, "initSocket host=" + host);
            // Connecting blocks, so this runs on InitSocketThread; the port is always 9010 and
            // only the host varies.
            socket = new Socket(host, 9010);
            synchronized (this) {
                if (Thread.currentThread() != mInitThread) {
                    socket.close();
                    return;
                }
                // The manager keeps only a weak reference. The socket stays reachable while the reader
                // thread's run() holds it in a local, so once that thread ends, sends may report
                // failure 0.
                mSocket = new WeakReference<>(socket);
                mReadThread = new WifiApThread(socket, apSocketCallback);
                mReadThread.start();
            }
            if (apSocketCallback != null) {
                // The connected status is sent only after the reader has started.
                apSocketCallback.socketStatus(true, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (apSocketCallback != null) {
                apSocketCallback.socketStatus(false, false);
            }
        }
    }

    /**
     * close last socket release InputStream
     *
     * @param socket weak reference to the socket
     */
    private void releaseLastSocket(WeakReference<Socket> socket) {
        try {
            Log.i(TAG, "releaseLastSocket!");
            if (socket != null) {
                Socket sk = socket.get();
                if (sk != null && !sk.isClosed()) {
                    sk.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void destroy() {
        mInitThread = null;
        if (mReadThread != null) {
            mReadThread.release();
        }
        releaseLastSocket(mSocket);
    }

    class WifiApThread extends Thread {
        private WeakReference<Socket> mWeakSocket;
        private ApSocketCallback apSocketCallback;
        private volatile boolean isStart = true;

        public WifiApThread(Socket socket, ApSocketCallback apSocketCallback) {
            mWeakSocket = new WeakReference<>(socket);
            this.apSocketCallback = apSocketCallback;
        }

        public void release() {
            // Clearing the flag alone does not wake a blocked read; closing the socket makes
            // read() throw, which ends run().
            isStart = false;
            releaseLastSocket(mWeakSocket);
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            super.run();

            Socket socket = mWeakSocket.get();
            if (socket != null) {
                try {
                    DataInputStream dis = new DataInputStream(socket.getInputStream());
                    byte[] buffer = new byte[4096];
                    int length = 0;
                    Log.i(TAG, "length=" + length + ",socket.isClosed()=" + socket.isClosed() + ",socket.isInputShutdown()="
                            + socket.isInputShutdown() + ",isStart=" + isStart);
                    while (isStart && !socket.isClosed() && !socket.isInputShutdown()) {
                        // One message per turn, however the stream splits or joins them: a 4-byte
                        // header, whose last three bytes give the body's length, then that body.
                        length = dis.read(buffer, 0, 1);
                        // At end of stream the reader closes the socket, reports the disconnect and stops.
                        if (length == -1) {
                            releaseLastSocket(mWeakSocket);
                            if (isStart && apSocketCallback != null) {
                                apSocketCallback.socketStatus(false, false);
                            }
                            return;
                        }
                        if (length > 0) {
                            dis.readFully(buffer, 1, 3);
                            length = 4 + (((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff));
                            if (length > buffer.length) {
                                buffer = Arrays.copyOf(buffer, length);
                            }
                            dis.readFully(buffer, 4, length - 4);
                            // first four bytes are the header, the type is its first byte
                            byte[] type = Arrays.copyOfRange(buffer, 0, 4);
                            String message = "";
                            // A 20-byte message yields a 16-byte body.
                            if (length >= 4) {
                                byte[] newMessage = Arrays.copyOfRange(buffer, 4, length);
                                // A body that does not decode is reported as "message decode
                                // error".
                                message = Base64Util.decodeBase64OrDefault(new String(newMessage).trim(),
                                        "message decode error");
                            }
                            Log.i(TAG, "recv Server message body：" + buffer.length + "," + length + "," + type[0]);
                            // Called on the reader thread.
                            apSocketCallback.recvCallback(type[0], message);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (isStart && apSocketCallback != null) {
                        apSocketCallback.socketStatus(false, false);
                    }
                }
            }
        }
    }

    class InitSocketThread extends Thread {
        String host;
        boolean isCheck;

        public InitSocketThread(String host, boolean isCheck) {
            this.host = host;
            this.isCheck = isCheck;
        }

        @Override
        public void run() {
            super.run();
            initSocket(host);
        }
    }
}
