/*
 * Delays an intercept toast per activity on the single Timer thread and lets the newest pending
 * tip be cancelled. scheduleTip queues a TipTask and schedules it. When the task fires, it posts
 * to the activity's UI thread, which shows the toast and drops the task from the list only if the
 * task is still visible. dismissLastTip hides and removes the newest task without cancelling its
 * timer.
 */
package com.jalrovik.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.jalrovik.common.R;
import com.jalrovik.common.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the intercept tip on an activity two seconds after it is scheduled, unless it is dismissed first.
 */
public class InterceptTipManager {

    private Context appContext;
    private List<TipTask> pendingTips;
    private Timer timer = null;

    private static class InstanceHolder {
        private static final InterceptTipManager INSTANCE = new InterceptTipManager();
    }

    public static InterceptTipManager getInstance() {
        return InterceptTipManager.InstanceHolder.INSTANCE;
    }

    private InterceptTipManager() {
        pendingTips = new ArrayList<>();
        timer = new Timer();
    }

    /**
     * Keeps the first application context; later calls are ignored.
     */
    public void init(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
    }

    public void scheduleTip(Activity activity) {
        TipTask tipTask = new TipTask(activity);
        pendingTips.add(tipTask);
        timer.schedule(tipTask, 2000);
    }

    /**
     * Acts on the newest entry only. After tips are scheduled for activities A then B, one call
     * hides B's tip, while A's still shows when its delay ends. An empty list does nothing.
     */
    public void dismissLastTip() {
        if (pendingTips.size() > 0) {
            pendingTips.get(pendingTips.size() - 1).setVisible(false);
            pendingTips.remove(pendingTips.size() - 1);
        }
    }

    class TipTask extends TimerTask {

        private boolean visible = true;
        private Activity activity;

        public TipTask(Activity activity) {
            this.activity = activity;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A dismissed task still fires but does nothing here, because dismissLastTip
                    // already took it out of the list.
                    if (visible) {
                        ToastHelper.showBottomBgToast(activity, activity.getString(R.string.ui_intercept_tips), Toast.LENGTH_SHORT);
                        pendingTips.remove(TipTask.this);
                    }
                }
            });
        }
    }
}
