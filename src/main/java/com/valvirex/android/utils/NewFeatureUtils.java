/*
 * Keeps a "new feature" flag in the "newfeature" preferences and marks it read on first install or
 * after an upgrade. hasNewFeature is true while the stored value is 0 or absent.
 * checkPostAppUpgrade compares the current version code and a fixed revision constant with the
 * values saved in AppVersionPreference, and records the new values when it marks the flag read.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;
import android.utils.VersionUtil;

import com.valvirex.android.preferences.AppVersionPreference;

public class NewFeatureUtils {

    private static final int HAS_NEW_FEATURE = 0; //有新功能
    private static final int NO_NEW_FEATURE = 1;  //没有新功能。例如，已经查看这功能
    /**
     * Its value 1 equals NO_NEW_FEATURE, so writing it makes hasNewFeature return false.
     */
    private static final int WHETHER_HAS_NEWFEATURE_ON_CURRENT_VERSION = 1; //当前版本未更新功能时候
    private Context mContext;
    private static final String TAG = "NewFeature";

    public NewFeatureUtils(Context context) {
        mContext = context;
    }

    public boolean hasNewFeature() {
        SharedPreferences sp = mContext.getSharedPreferences("newfeature", Context.MODE_PRIVATE);
        // A missing key defaults to HAS_NEW_FEATURE, so this returns true until some value has
        // been written.
        boolean hasNewFeature = sp.getInt("newfeature", HAS_NEW_FEATURE) == HAS_NEW_FEATURE;
        return hasNewFeature;
    }

    public void updateNewfeature2Read() {
        setNewFeature(mContext, WHETHER_HAS_NEWFEATURE_ON_CURRENT_VERSION);
    }

    /**
     * 检查应用更新之后，需要做的处理
     */
    public static void checkPostAppUpgrade(Context context) {
        AppVersionPreference appVersionPreference = new AppVersionPreference(context);
        int newVersion = VersionUtil.getVersionCode(context);
        int oldVersion = appVersionPreference.getVersionCode();
        // This fixed revision is compared with the stored one; when version codes are equal, a
        // larger constant still counts as an upgrade.
        int newRevision = 8645;
        int oldRevision = appVersionPreference.getRevision();
        L.i(TAG,"oldVersion: " + oldVersion +", newVersion: " + newVersion + ", oldRevision: " + oldRevision + ", newRevision:" + newRevision);
        // 首次安装应用时，记录为已读
        SharedPreferences sp = context.getSharedPreferences("count", Context.MODE_PRIVATE);
        // True while the "count" preference is absent or negative, in which case the first-install
        // branch runs on every call.
        boolean count = sp.getInt("count", -1) < 0;
        if (count) {
            setNewFeature(context, WHETHER_HAS_NEWFEATURE_ON_CURRENT_VERSION);
            appVersionPreference.setVersionCode(newVersion);
            appVersionPreference.setRevision(newRevision);
            appVersionPreference.setHasNewVersion(false);
        } else if ((newVersion > oldVersion) || (newVersion == oldVersion && newRevision > oldRevision)) {
            setNewFeature(context, WHETHER_HAS_NEWFEATURE_ON_CURRENT_VERSION);
            appVersionPreference.setVersionCode(newVersion);
            appVersionPreference.setRevision(newRevision);
            appVersionPreference.setHasNewVersion(false);
        }
    }

    private static void setNewFeature(Context context, int hasNewFeature) {
        SharedPreferences sp = context.getSharedPreferences("newfeature", Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but later reads of the same preferences see
        // the new value at once.
        sp.edit().putInt("newfeature", hasNewFeature).apply();
    }
}
