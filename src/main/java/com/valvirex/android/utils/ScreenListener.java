/*
 * Passes screen-on, screen-off and unlock broadcasts on to one ScreenStateListener. begin stores
 * the listener and registers a receiver for the three actions on the given Context. It then
 * reports the current screen state from PowerManager, so the listener gets an on or off call
 * before any broadcast arrives. unregisterListener undoes the registration on the same Context,
 * and isRegisted records which of the two was called last.
 */
package com.valvirex.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 监听屏幕点亮和关闭广播
 */
public class ScreenListener {

    private Context mContext;
    private ScreenBroadcastReceiver mScreenReceiver;

    private ScreenStateListener mScreenStateListener;
    /**
     * True after registerListener and false after unregisterListener. Callers can check it before
     * unregistering, because Context.unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    private boolean isRegisted;

    public boolean isRegisted() {
        return isRegisted;
    }


    /**
     * 确定Intent场景
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three actions added to the filter arrive here. The listener is called
            // without a null check, so begin must have set one first.
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                mScreenStateListener.onUserPresent();
            }
        }

    }

    /**
     * 创建屏幕监听，传入一个Context
     */
    public ScreenListener(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
    }

    public void begin(ScreenStateListener listener) {
        mScreenStateListener = listener;
        registerListener();
        // Runs after registration, so the listener gets the initial state as well as any later
        // broadcasts.
        getScreenState();
    }

    /**
     * 初始化屏幕状态
     */
    private void getScreenState() {
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (manager.isScreenOn()) {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOn();
            }
        } else {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOff();
            }
        }
    }

    /**
     * 反注册监听
     */
    public void unregisterListener(){
        // Calling this without an earlier begin makes the Context throw IllegalArgumentException,
        // since the receiver was never registered.
        mContext.unregisterReceiver(mScreenReceiver);
        isRegisted = false;
    }

    /**
     * 注册监听
     */
    private void registerListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
        isRegisted = true;
    }


    /**
     * 屏幕状态监听接口
     */
    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

}
