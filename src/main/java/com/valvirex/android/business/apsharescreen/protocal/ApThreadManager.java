package com.valvirex.android.business.apsharescreen.protocal;

import android.util.Log;
import android.utils.Base64Util;

import com.valvirex.android.business.apsharescreen.data.BaseParams;
import com.valvirex.android.business.apsharescreen.data.socket.ApSocketConst;
import com.valvirex.json.JsonHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Control socket to the meeting box (port ApSocketConst.PORT). A frame each way is a 4-byte header,
 * the type in byte 0 and the body length in bytes 1-3 (big-endian), then the body: the message's
 * JSON in Base64. A body that does not decode is passed on as "decodeError".
 */
public class ApThreadManager {

    private final static String TAG = "ApThreadManager";
    private final ApSocketCallback apSocketCallback;
    private volatile Socket mSocket;
    private ReadThread mReadThread;
    private int mGeneration;

    public ApThreadManager(ApSocketCallback apSocketCallback) {
        this.apSocketCallback = apSocketCallback;
    }

    public void connectToSocket(String host, boolean isCheck) {
        final int generation;
        synchronized (this) {
            destroy();
            generation = mGeneration;
        }
        new Thread(() -> {
            try {
                Socket socket = new Socket(host, ApSocketConst.PORT);
                synchronized (ApThreadManager.this) {
                    if (generation != mGeneration) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                        return;
                    }
                    mSocket = socket;
                    mReadThread = new ReadThread(socket, isCheck);
                    mReadThread.start();
                }
                apSocketCallback.socketStatus(true, isCheck);
            } catch (IOException e) {
                Log.i(TAG, "connectToSocket failed host=" + host + ", " + e);
                apSocketCallback.socketStatus(false, isCheck);
            }
        }).start();
    }

    public void sendMsgToServer(BaseParams params) {
        Socket socket = mSocket;
        if (socket == null || socket.isClosed() || socket.isOutputShutdown()) {
            apSocketCallback.sendToServerFailure(0);
            return;
        }
        String json = JsonHelper.toJson(params);
        ThreadPool.add(() -> {
            try {
                byte[] body = Base64Util.encodeBase64(json).getBytes("UTF-8");
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.write(params.getType());
                out.write(body.length >> 16);
                out.write(body.length >> 8);
                out.write(body.length);
                out.write(body);
                out.flush();
                apSocketCallback.sendToServerSuccess(json);
            } catch (IOException e) {
                Log.i(TAG, "sendMsgToServer failed type=" + params.getType() + ", " + e);
                apSocketCallback.sendToServerFailure(1);
            }
        });
    }

    public void destroy() {
        synchronized (this) {
            mGeneration++;
        }
        if (mReadThread != null) {
            mReadThread.isStart = false;
            mReadThread = null;
        }
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class ReadThread extends Thread {
        private final Socket socket;
        private final boolean isCheck;
        private volatile boolean isStart = true;

        ReadThread(Socket socket, boolean isCheck) {
            this.socket = socket;
            this.isCheck = isCheck;
        }

        @Override
        public void run() {
            try {
                DataInputStream dis = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[4];
                while (isStart) {
                    dis.readFully(header);
                    int length = ((header[1] & 0xff) << 16) | ((header[2] & 0xff) << 8) | (header[3] & 0xff);
                    byte[] body = new byte[length];
                    dis.readFully(body);
                    String message = Base64Util.decodeBase64OrDefault(new String(body, "UTF-8").trim(), "decodeError");
                    apSocketCallback.recvCallback(header[0] & 0xff, message);
                }
            } catch (IOException e) {
                Log.i(TAG, "read ended: " + e);
            }
            // The box closed or dropped the connection while this session was still open.
            if (isStart && mSocket == socket) {
                apSocketCallback.socketStatus(false, isCheck);
            }
        }
    }
}
