/*
 * Holds the action strings the app uses for intents and broadcasts, grouped into nested holder
 * classes that cannot be instantiated. Service builds the service start action and the Call
 * actions from an app-id entry in the app's own manifest meta-data. It then turns the implicit
 * start intent into an explicit one by resolving exactly one matching service. Call.INCOMING and
 * Call.OUTGOING are mutable and keep their built-in defaults until initActionActivity runs, so
 * code that reads them earlier sees the defaults.
 */
package com.valvirex.android.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

/**
 * support three type action. Activity,Service,BroadCast.
 */
public class IntentActions {

    private  IntentActions() {}

    public static final class Activity {

        public static final String NEW_MSG_ACTIVITY = "intent.nemo.activity.newmsg";
        public static final String MAIN_ACTIVITY = "intent.nemo.main.activity";

        private Activity() {
        }
    }

    public static final class Service {


        /**
         * Rewrites Call.INCOMING and Call.OUTGOING from the app-id meta-data entry; for example,
         * an id of "abc" gives "intent.abc.call.incoming_call" and "intent.abc.call.out_call". If
         * the package lookup throws, both fields keep their current values, and this must run
         * before anything reads them.
         */
        public static void initActionActivity(Context context) {
            ApplicationInfo appInfo = null;
            try {
                appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Call.INCOMING = "intent." + appInfo.metaData.getString
                            ("VALVIREX_APP_ID") + ".call.incoming_call";
                    Call.OUTGOING = "intent." + appInfo.metaData.getString
                            ("VALVIREX_APP_ID") + ".call.out_call";
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        /**
         * Builds the start action from the same meta-data entry and falls back to the fixed
         * default action only when the package lookup throws.
         */
        public static String getNemoService(Context context) {
            ApplicationInfo appInfo = null;
            try {
                appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    return "intent." + appInfo.metaData.getString("VALVIREX_APP_ID") + ".SERVICE_START";
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            return "intent.valvirex.openapi.SERVICE_START";
        }

        /**
         * Resolves the implicit intent against installed services and returns a copy pinned to the
         * single match. It returns null when no service or more than one service matches, so
         * callers must handle null.
         */
        public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
            final List<ResolveInfo> matchingServices =
                    context.getPackageManager().queryIntentServices(implicitIntent, 0);
            if (matchingServices == null || matchingServices.size() != 1) {
                return null;
            }
            ResolveInfo ri = matchingServices.get(0) ;

            String pkg = ri.serviceInfo.packageName ;
            String cls = ri.serviceInfo.name;

            ComponentName component = new ComponentName(pkg, cls);

            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
            return explicitIntent;
        }

        /**
         * Starts the service only when the start action resolves to exactly one component;
         * otherwise it returns without starting anything.
         */
        public static void startService(Context context) {
            Intent intent = new Intent(getNemoService(context));
            Intent explicitIntent = createExplicitFromImplicitIntent(context, intent);
            if (explicitIntent == null) {
                return;
            }
            Intent implicitIntent = new Intent(explicitIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startService(implicitIntent);
            } else {
                context.startService(implicitIntent);
            }
        }

        private Service(){ }
    }


    public static final class Receiver {

        private Receiver(){ }
	    // receive incoming call
        public static String CALL_STATE_CHANGE = "intent.action.call.incoming_call";
        public static String START_AUTOTEST = "nemo.intent.action.StartAutoTest";
        // held only by this app (signature): its screens' receivers take broadcasts from it alone
        public static final String APP_PERMISSION = "com.valvirex.dragoon.permission.APP_BROADCAST";
    }



    public static final class Call{
        /**
         * Not final: initActionActivity overwrites this field and OUTGOING at runtime.
         */
        public static String INCOMING = "intent.action.call.incoming_call";
        public static String OUTGOING = "intent.action.call.out_call";
        public static final String CONNECTED = "intent.action.call.connected";

        private Call(){ }
    }

    public static final class NemoAction {

        /**
         * nemo sdk 绑定成功
         */
        public final static String BIND_NEMO_SUCCESS = "intent.nemo.bind.success";

        private NemoAction(){ }
    }

}
