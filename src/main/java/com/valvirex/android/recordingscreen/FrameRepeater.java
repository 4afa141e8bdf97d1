/*
 * Re-sends the most recently stored frame to the native data source for about one second after
 * start. A countdown timer ticking every 50 ms posts a message to a handler, and the handler calls
 * sendFrame with whatever setFrameData last stored. The isRunning flag keeps start from restarting
 * a timer that is already running.
 */
package com.valvirex.android.recordingscreen;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import vulture.module.call.nativemedia.NativeDataSourceManager;

public class FrameRepeater {

    private static final String TAG = "HandlerTimer";

    private String sourceId;
    private byte[] frameData;
    private int width;
    private int height;
    private int cropX;
    private int cropY;

    private boolean isRunning;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the code posted by onTick triggers a send; any other message is ignored.
            if (msg.what == 3068) {
                sendFrame();
            }
        }
    };

    private CountDownTimer timer = new CountDownTimer(1000,50) {   //new一个定时类
        @Override
        public void  onTick(long millisUntilFinished) {
            if (handler != null) {
                handler.sendEmptyMessage(3068);
            }
        }
        @Override
        public void  onFinish() {
            // Clearing the flag when the second elapses lets a later start run the timer again.
            isRunning = false;
        }
    };

    public FrameRepeater(String sourceId) {
        this.sourceId = sourceId;
    }


    public void sendFrame() {
        // Before the first setFrameData, or with a null source id, ticks send nothing.
        if (sourceId != null && frameData != null) {
            NativeDataSourceManager.putContentData2(sourceId, frameData, frameData.length, width, height, cropX, cropY, 0, true);
        }
    }

    public byte[] getFrameData() {
        return frameData;
    }

    public void setFrameData(final byte[] frameData, final int width, final int height, final int cropX, final int cropY) {
        // Only the reference is stored, so later writes by the caller to the same array change
        // what the next tick sends.
        this.frameData = frameData;
        this.width = width;
        this.height = height;
        this.cropX = cropX;
        this.cropY = cropY;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void stop() {
        // Cancelling stops further ticks, and the flag is cleared here so start can run the timer
        // again.
        if (timer != null) timer.cancel();
        isRunning = false;
    }

    public void start() {
        // 1秒内每50毫秒重发一次当前帧
        if ( timer != null&& !isRunning) {
            isRunning = true;
            timer.start();
        }
    }

}
