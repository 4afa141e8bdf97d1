package com.valvirex.android.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.log.L;
import android.os.Build;
import android.os.Bundle;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.chat.emoji.DisplayUtil;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.utils.SdkLogImpl;
import android.utils.VersionUtil;
import com.jalrovik.app.config.AppConfigManager;
import com.jalrovik.net.client.ApiClient;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.push.jalrovik.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's process: keeps the instance and context its users read statically, and sets up what
 * the screens and the service need before the first screen opens.
 */
public class MobileApplication extends Application {
    private static final String TAG = "MobileApplication";

    /**
     * The server the app talks to until the user sets another (SetServerActivity).
     */
    private static final String APP_HOST = "meeting.customer.example";
    private static final String APP_HTTP_PORT = "80";
    private static final String APP_HTTPS_PORT = "443";

    private static MobileApplication instance;

    private final List<Activity> activities = new ArrayList<>();

    public static MobileApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The crash reporter starts first: the business code sets its user id once logged in.
        CrashReport.initCrashReport(this);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        registerActivityLifecycleCallbacks(new ActivityTracker());

        ServerAddress.init(this, APP_HOST, APP_HTTP_PORT, APP_HTTPS_PORT);
        // The REST layer: every request carries the n-ua header, and the services are built
        // against the stored server (SetServerActivity rebuilds them after a change).
        ApiClient.setBaseUrl("PL=ANDROID&AV=" + VersionUtil.getVersionCode(this) + "&MF=" + Build.MANUFACTURER
                + "&MO=" + Build.MODEL + "&OS=" + Build.VERSION.RELEASE + "&API=" + Build.VERSION.SDK_INT);
        UrlManager.setDefaults(APP_HOST, APP_HOST);
        UrlManager.resetDefaults();
        RestManager.getInstance().init2(this);
        // its store keeps the server a join link put in place for the time of the join
        AppConfigManager.getInstance().init(this);
        IntentActions.Service.initActionActivity(this);
        // The database is ready before the first screen, which reads it in its constructor.
        DBManager.init(this);
        PushManager.getInstance().init(this);
        // Screen metrics and the alert helper (network and call prompts) keep the app context.
        DisplayUtil.init(this);
        AlertUtil.init(this);
        // The H5 pages' version and their local folder are kept under the app context.
        H5PageManager.getInstance().init(this);
        // The auto-test driver's commands, and the service's "startup", come by this broadcast.
        registerReceiver(AutoTest.getInstance(), new IntentFilter(IntentActions.Receiver.START_AUTOTEST));
    }

    /**
     * Called once the storage permission is granted: the call engine then logs beside the app's own
     * log files.
     */
    public static void initLogging(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "initLogging", e);
        }
        SdkLogImpl.getInstance().initSdkLog(version);
    }

    public static void onPermissionGranted(Context context) {
        initLogging(context);
    }

    public void finishActivitiesOfClass(Class<? extends Activity> activityClass) {
        synchronized (activities) {
            for (Activity activity : new ArrayList<>(activities)) {
                if (activityClass.isInstance(activity)) {
                    activity.finish();
                }
            }
        }
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (activities) {
                activities.add(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                activities.remove(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
