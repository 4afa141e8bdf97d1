/*
 * Declares a WebSocket manager contract close to IMWsCallBack, but it sends binary data tagged
 * with a message type instead of text, and it takes a PushUri that holds a speed endpoint and a
 * default endpoint, each with a proxy. Its CloseStatus and ConnectStatus are separate enums from
 * those of IMWsCallBack, so a value of one cannot be used where the other is expected.
 */
package com.jalrovik.push;

import okhttp3.WebSocket;

import okio.ByteString;

public interface IWebsocketManager {

    /**
     * 主动关闭连接状态码
     */
    enum CloseStatus {
        /**
         * 成功
         */
        SUCCESS(1000),
        /**
         * 发生错误,失败
         */
        FAILURE(1001);

        private int code;

        CloseStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * As with any enum constant, this changes the code seen by every caller.
         */
        public void setCode(int code) {
            this.code = code;
        }
    }

    /**
     * WebSocket 连接状态
     */
    enum ConnectStatus {
        /**
         * 未连接
         */
        DISCONNECTED,
        /**
         * 连接中
         */
        CONNECTING,
        /**
         * 已连接
         */
        CONNECTED,
    }
    /**
     * 返回{@link WebSocket}对象，返回null，则表示未连接成功
     */
    WebSocket getWebSocket();

    /**
     * 状态
     */
    ConnectStatus getStatus();

    /**
     * 发送二进制信息
     *
     * @param type 消息类型
     * @param data 二进制数据
     */
    void sendBinary(int type, ByteString data);

    /**
     * 更换Ws地址
     */
    void setPushUri(PushUri mPushUri);
    /**
     * 发送信令
     */
    void changeUrl(String data);

    /**
     * 是否已连接
     */
    boolean isConnected();

    /**
     * 建立连接
     */
    void start();

    /**
     * 停止，主动断开连接
     */
    void stop();

    /**
     * 释放资源
     */
    void release();

    /**
     * 重连
     */
    void reconnect();
}
