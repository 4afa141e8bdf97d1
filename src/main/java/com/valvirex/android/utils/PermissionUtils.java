/*
 * Wraps RxPermissions runtime permission requests in two styles. Observable-returning helpers emit
 * the grant result, and the variants that take a tip string show a two-button dialog on denial:
 * one button opens the app settings page, the other kills the process. requestMustPermission
 * chains storage, then phone state, then write-settings requests, each only when not already
 * granted. The static isPermissionWindowsShowing flag gates every step of that chain.
 */
package com.valvirex.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import com.valvirex.android.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;

import io.reactivex.Observable;

public class PermissionUtils {

    /**
     * Shared by the three chain steps. It is set before each chain request and cleared on a grant
     * or when a denial-dialog button is pressed; while it is true, any chain call returns without
     * requesting.
     */
    private static boolean isPermissionWindowsShowing = false;

    /**
     * 申请SD卡权限
     */
    public static Observable<Boolean> requestExternalStoragePermission(FragmentActivity activity) {
        // The Observable from RxPermissions starts the request only when the caller subscribes.
        return requestPermission(activity, R.string.permission_sdcard_tips,
            android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static Observable<Boolean> requestAudioPermission(FragmentActivity activity) {
        return PermissionUtils.requestPermission(activity, R.string.permission_camera_and_audio_tips,
            android.Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 申请摄像头权限，申请失败会弹窗提示去设置页开启权限。
     */
    public static Observable<Boolean> requestCameraPermission(FragmentActivity activity) {
        return requestPermission(activity, R.string.permission_camera_and_audio_tips, android.Manifest.permission.CAMERA);
    }

    /**
     * 申请摄像头权限，申请失败时不弹窗；isShowTipsDialog 参数未使用。
     */
    public static Observable<Boolean> requestCameraPermission(FragmentActivity activity, boolean isShowTipsDialog) {

        return requestPermission(activity, android.Manifest.permission.CAMERA);
    }

    /**
     * The map passes the result through unchanged. RxPermissions emits true only when every listed
     * permission is granted.
     */
    private static Observable<Boolean> requestPermission(FragmentActivity activity, String... permissions){
        RxPermissions rxPermissions = new RxPermissions(activity);
        return rxPermissions.request(permissions).map(granted -> {
            return granted;
        });
    }

    /**
     * 申请权限接口，申请失败会有弹窗来引导用户去设置界面开启。
     * @param tipsRsId 申请失败的弹窗中显示的文字描述。
     * @param permission 申请的权限
     */
    private static Observable<Boolean> requestPermission(FragmentActivity activity, @StringRes int tipsRsId, String... permission) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // On denial the dialog is shown inside map and false is still emitted to the subscriber.
        // The dialog tag is the tip resource id as text, so requests that use the same tip share
        // one tag.
        return rxPermissions.request(permission).map(granted -> {
            if (!granted) {
                DoubleButtonDialog.showDialog(activity.getSupportFragmentManager(),
                        activity.getString(R.string.permission_request), activity.getString(tipsRsId), null, null, new DoubleButtonDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onPrimaryButtonClicked(final Button button) {
                                // The primary button opens the app details page; the second button
                                // ends the process.
                                isPermissionWindowsShowing = false;
                                gotoPermissionSettings(activity);
                            }

                            @Override
                            public void onSecondButtonClicked(final Button button) {
                                isPermissionWindowsShowing = false;
                                killMyself();
                            }
                        }, String.valueOf(tipsRsId));
            }
            return granted;
        });
    }

    @TargetApi(19)
    public static boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    public static void skipToNotificationSetting(FragmentActivity activity) {
        Intent intent = new Intent();
        // The intent is chosen by API level. O and later pass EXTRA_APP_PACKAGE; 21 to 25 pass the
        // "app_package" and "app_uid" extras; older versions open the general app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }

        PackageManager packageManager = activity.getPackageManager();
        // When no activity handles the intent, nothing starts and the method returns silently.
        if (packageManager != null && packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            activity.startActivity(intent);
        }
    }

    public interface PermissionRequestCallback {

        void onResult(boolean granted);
    }

    /**
     * Below M, or while the flag is set, nothing happens and the callback is never called. If
     * storage and phone state are both already granted, the callback is also never called. A
     * storage grant reports true and then continues with phone state, so the callback can receive
     * two results.
     */
    public static void requestMustPermission(FragmentActivity activity, PermissionRequestCallback callBack) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isPermissionWindowsShowing) {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                requestPhoneStatePermission(activity, callBack);
            } else {
                RxPermissions rxPermissions = new RxPermissions(activity);
                isPermissionWindowsShowing = true;
                // The flag is set before subscribing, so a second call made while the system
                // prompt is open returns without requesting.
                rxPermissions.request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) {
                        isPermissionWindowsShowing = false;
                        if (callBack != null) {
                            callBack.onResult(granted);
                        }
                        requestPhoneStatePermission(activity, callBack);
                    } else {
                        if (callBack != null) {
                            callBack.onResult(granted);
                        }
                        // On denial the chain stops here, and the flag stays true until a dialog
                        // button is pressed.
                        DoubleButtonDialog.showDialog(activity.getSupportFragmentManager(),
                                activity.getString(R.string.permission_request), activity.getString(R.string.permission_sdcard_tips), null, null, new DoubleButtonDialog.OnDialogButtonClickListener() {
                                    @Override
                                    public void onPrimaryButtonClicked(final Button button) {
                                        isPermissionWindowsShowing = false;
                                        gotoPermissionSettings(activity);
                                    }

                                    @Override
                                    public void onSecondButtonClicked(final Button button) {
                                        isPermissionWindowsShowing = false;
                                        killMyself();
                                    }
                                }, String.valueOf(R.string.permission_sdcard_tips));
                    }
                });
            }
        }
    }

    /**
     * Skipped when the permission is already held or the flag is set. On a grant, the
     * write-settings step starts before the callback is told.
     */
    private static void requestPhoneStatePermission(FragmentActivity activity, PermissionRequestCallback callBack) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && !isPermissionWindowsShowing) {
            RxPermissions rxPermissions = new RxPermissions(activity);
            isPermissionWindowsShowing = true;
            rxPermissions.request(android.Manifest.permission.READ_PHONE_STATE).subscribe(granted -> {
                if (granted) {
                    isPermissionWindowsShowing = false;
                    // The flag was cleared just above, so this step is not blocked by it.
                    requestWriteSettingPermission(activity);
                    if (callBack != null) {
                        callBack.onResult(granted);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(granted);
                    }
                    DoubleButtonDialog.showDialog(activity.getSupportFragmentManager(),
                            activity.getString(R.string.permission_request), activity.getString(R.string.permission_phone_state_tips), null, null, new DoubleButtonDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onPrimaryButtonClicked(final Button button) {
                                    isPermissionWindowsShowing = false;
                                    gotoPermissionSettings(activity);
                                }

                                @Override
                                public void onSecondButtonClicked(final Button button) {
                                    isPermissionWindowsShowing = false;
                                    killMyself();
                                }
                            }, String.valueOf(R.string.permission_phone_state_tips));
                }

            });
        }
    }

    /**
     * The result is only logged and the flag is cleared either way; no callback hears about it.
     */
    private static void requestWriteSettingPermission(FragmentActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED && !isPermissionWindowsShowing) {
            RxPermissions rxPermissions = new RxPermissions(activity);
            isPermissionWindowsShowing = true;
            rxPermissions.request(android.Manifest.permission.WRITE_SETTINGS).subscribe(granted -> {
                isPermissionWindowsShowing = false;
                L.i("write setting granted");
            });
        }
    }

    /**
     * The callback runs only when a request is actually made. Below M, or when the permission is
     * already granted, it is never called. Both branches report the same granted value.
     */
    public static void requestExternalStoragePermission(FragmentActivity activity, String permission, PermissionRequestCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions rxPermissions = new RxPermissions(activity);
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                rxPermissions.request(permission).subscribe(granted -> {
                    if (granted) {
                        if (callback != null) {
                            callback.onResult(granted);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(granted);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same logic as requestExternalStoragePermission: a request and callback happen only on M or
     * later and only when the permission is missing.
     */
    public static void requestCalendarPermission(FragmentActivity activity, String permission, PermissionRequestCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions rxPermissions = new RxPermissions(activity);
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                rxPermissions.request(permission).subscribe(granted -> {
                    if (granted) {
                        if (callback != null) {
                            callback.onResult(granted);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(granted);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same logic again for any single permission name.
     */
    public static void requestPermission(FragmentActivity activity, String permission, PermissionRequestCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions rxPermissions = new RxPermissions(activity);
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                rxPermissions.request(permission).subscribe(granted -> {
                    if (granted) {
                        if (callback != null) {
                            callback.onResult(granted);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(granted);
                        }
                    }
                });
            }
        }
    }

    public static void killMyself() {
        // Kills the app's own process immediately, without running activity lifecycle callbacks.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK allows starting the settings page from a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
