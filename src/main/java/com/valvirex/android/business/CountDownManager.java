/*
 * Wraps an Android CountDownTimer that ticks once per second. It either rewrites a TextView with a
 * remaining-time string or forwards each tick and the end to a CallBack. The constructors only
 * build the timer; it runs after timerStart, and timerCancel stops it at any time.
 */
package com.valvirex.android.business;

import android.os.CountDownTimer;
import android.text.Html;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.utils.DateUtils;

public class CountDownManager {

    private CountDownTimer timer;
    private String text;

    /**
     * type picks the string resource: 3 uses answer_left_time, 2 uses sign_time_left and 1 uses
     * evaluation_left_time. With a null view every tick and the finish do nothing.
     */
    public CountDownManager(final TextView timeLeft, final int type, int millisInFuture) {

        // 设置计时器 间隔1秒
        timer = new CountDownTimer(millisInFuture, 1 * 1000) {

            // 计时器结束时 倒计时的时间焦点设置到0
            @Override
            public void onFinish() {
                // Writes 00:00 explicitly because CountDownTimer's last onTick usually arrives
                // with some time still left, so without this the view would stay on a non-zero
                // value.
                if (timeLeft != null) {
                    if (type == 3) {
                        text = MobileApplication.getAppContext().getString(R.string.answer_left_time, "00:00");
                    } else if (type == 2) {
                        text = MobileApplication.getAppContext().getString(R.string.sign_time_left, "00:00");
                    } else if (type == 1) {
                        text = MobileApplication.getAppContext().getString(R.string.evaluation_left_time, "00:00");
                    }

                    timeLeft.setText(Html.fromHtml(text));
                }
            }

            // 计时器进行减时时 倒计时的时间焦点设置到剩下的时间
            @Override
            public void onTick(long millisUntilFinished) {
                if (timeLeft != null) {
                    if (type == 3) {
                        text = MobileApplication.getAppContext()
                                .getString(R.string.answer_left_time, DateUtils.formatTime(millisUntilFinished));
                    } else if (type == 2) {
                        text = MobileApplication.getAppContext().getString(R.string.sign_time_left, DateUtils.formatTime(millisUntilFinished));
                    } else if (type==1){
                        text = MobileApplication.getAppContext().getString(R.string.evaluation_left_time, DateUtils.formatTime(millisUntilFinished));
                    }

                    // The resource strings are parsed as HTML, so markup inside them is rendered
                    // rather than shown as text.
                    timeLeft.setText(Html.fromHtml(text));
                }
            }
        };
    }

    /**
     * Callback form: each tick passes the remaining milliseconds to countDownTime, and
     * countDownFinish follows at the end; a null callBack leaves a timer that runs silently.
     */
    public CountDownManager(int millisInFuture, final CallBack callBack) {
        timer = new CountDownTimer(millisInFuture, 1 * 1000) {

            // 计时器结束时 倒计时的时间焦点设置到0
            @Override
            public void onFinish() {
                // The timer is cancelled before countDownFinish runs, so the callback sees it
                // already stopped.
                timerCancel();
                if (callBack != null) {
                    callBack.countDownFinish();
                }
            }

            // 计时器进行减时时 倒计时的时间焦点设置到剩下的时间
            @Override
            public void onTick(long millisUntilFinished) {
                if (callBack != null) {
                    callBack.countDownTime(millisUntilFinished);
                }
            }
        };
    }

    public void timerCancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void timerStart() {
        if (timer != null) {
            timer.start();
        }
    }

    public interface CallBack {
        void countDownFinish();

        void countDownTime(long millisUntilFinished);
    }
}
