/*
 * Persists per-user folder sync state in the "folderstate" preferences file through a lazily built
 * singleton. It holds version numbers, item counts, changed flags for several folder groups, click
 * flags, a first-app flag and a Gson-encoded folder list. Per-user keys are the decimal user id
 * plus a suffix constant, while the folder list key has no user id. Setters commit synchronously,
 * and clearAll applies asynchronously.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.net.bean.FolderCount;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FolderStatePreferences {

    private SharedPreferences preferences;

    public static FolderStatePreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private FolderStatePreferences() {
        // The application context must be ready when getInstance is first called.
        this.preferences = MobileApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static class InstanceHolder {
        private static FolderStatePreferences INSTANCE = new FolderStatePreferences();
    }

    public int getManualVersion(long userId) {
        // User 9 reads "9_manualVersion", which is 0 when never stored.
        return preferences.getInt(userId + KEY_MANUAL_VERSION, 0);
    }

    public void setManualVersion(long userId, int version) {
        // Commits synchronously; the distributor version uses a separate key, so the two versions
        // update independently.
        preferences.edit().putInt(userId + KEY_MANUAL_VERSION, version).commit();
    }

    public int getDistributorVersion(long userId) {
        return preferences.getInt(userId + KEY_DISTRIBUTOR_VERSION, 0);
    }

    public void setDistributorVersion(long userId, int version) {
        preferences.edit().putInt(userId + KEY_DISTRIBUTOR_VERSION, version).commit();
    }

    public int getManualCount(long userId) {
        // Counts default to 0 when no value is stored for the user.
        return preferences.getInt(userId + KEY_MANUAL_COUNT, 0);
    }

    /**
     * Only setManualCount returns the commit result; the other count and version setters discard
     * it.
     */
    public boolean setManualCount(long userId, int manualCount) {
        return preferences.edit().putInt(userId + KEY_MANUAL_COUNT, manualCount).commit();
    }

    public int getDistributorDataCount(long userId) {
        return preferences.getInt(userId + KEY_DISTRIBUTOR_DATA_COUNT, 0);
    }

    public void setDistributorDataCount(long userId, int distributorDataCount) {
        preferences.edit().putInt(userId + KEY_DISTRIBUTOR_DATA_COUNT, distributorDataCount).commit();
    }

    public boolean isManualChanged(long userId) {
        // Changed flags default to false, so a user with nothing stored counts as unchanged.
        return preferences.getBoolean(userId + KEY_MANUAL_CHANGED, false);
    }

    public void setManualChanged(long userId, boolean manualChanged) {
        preferences.edit().putBoolean(userId + KEY_MANUAL_CHANGED, manualChanged).commit();
    }

    public boolean isDistributorChanged(long userId) {
        return preferences.getBoolean(userId + KEY_DISTRIBUTOR_CHANGED, false);
    }

    public void setDistributorChanged(long userId, boolean distributorChanged) {
        preferences.edit().putBoolean(userId + KEY_DISTRIBUTOR_CHANGED, distributorChanged).commit();
    }

    public int getMyFolderCount(long userId) {
        // My-folder and share-folder counts are kept under separate keys per user.
        return preferences.getInt(userId + KEY_MY_FOLDER_COUNT, 0);
    }

    public void setMyFolderCount(long userId, int myFolderCount) {
        preferences.edit().putInt(userId + KEY_MY_FOLDER_COUNT, myFolderCount).commit();
    }

    public int getShareFolderCount(long userId) {
        return preferences.getInt(userId + KEY_SHARE_FOLDER_COUNT, 0);
    }

    public void setShareFolderCount(long userId, int shareFolderCount) {
        preferences.edit().putInt(userId + KEY_SHARE_FOLDER_COUNT, shareFolderCount).commit();
    }

    /**
     * Saves under one fixed key with no user id, so a later call replaces the list for every user.
     * Gson encodes a null list as the text "null".
     */
    public void saveNemoList(List<FolderCount.DataBean.NemosFolderBean> nemoList) {
        Gson gson=new Gson();
        String strList = gson.toJson(nemoList);

        preferences.edit().putString(KEY_NEMO_LIST_COUNT, strList).commit();
    }

    public List<FolderCount.DataBean.NemosFolderBean> getNemoList() {
        Gson gson=new Gson();
        // A null default means nothing has been saved yet; Gson then returns null, so callers get
        // null instead of an empty list.
        String strList = preferences.getString(KEY_NEMO_LIST_COUNT,  null);
        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // NemosFolderBean objects rather than generic maps.
        java.lang.reflect.Type type = new TypeToken<List<FolderCount.DataBean.NemosFolderBean>>() {
        }.getType();

        List<FolderCount.DataBean.NemosFolderBean> list = gson.fromJson(strList, type );
        return  list;
    }

    public int getShareCenterVersion(long userId) {
        // Defaults to -1, not 0 like the other versions, so a stored 0 can be told apart from no
        // version at all.
        return preferences.getInt(userId + KEY_SHARE_CENTER_VERSION, -1);
    }

    public void setShareCenterVersion(long userId, int shareCenterVersion) {
        preferences.edit().putInt(userId + KEY_SHARE_CENTER_VERSION, shareCenterVersion).commit();
    }

    public void setShareFolderChanged(long userId, boolean folderChanged) {
        // The share, my and Jalrovik changed flags each have their own key, so they are set and
        // cleared independently.
        preferences.edit().putBoolean(userId + KEY_SHARE_FOLDER_CHANGED, folderChanged).commit();
    }

    public boolean isShareFolderChanged(long userId) {
        return preferences.getBoolean(userId + KEY_SHARE_FOLDER_CHANGED, false);
    }

    public void setMyFolderChanged(long userId, boolean folderChanged) {
        preferences.edit().putBoolean(userId + KEY_MY_FOLDER_CHANGED, folderChanged).commit();
    }

    public boolean isMyFolderChanged(long userId) {
        return preferences.getBoolean(userId + KEY_MY_FOLDER_CHANGED, false);
    }

    public void setJalrovikFolderChanged(long userId, boolean jalrovikFolderChanged) {
        preferences.edit().putBoolean(userId + KEY_JALROVIK_FOLDER_CHANGED, jalrovikFolderChanged).commit();
    }

    public boolean isJalrovikFolderChanged(long userId) {
        return preferences.getBoolean(userId + KEY_JALROVIK_FOLDER_CHANGED, false);
    }

    public void setClickGuideFolder(long userId, boolean folderClick) {
        // Click flags read false until set, so each starts as not clicked.
        preferences.edit().putBoolean(userId + KEY_IS_CLICK_GUIDE_FOLDER, folderClick).commit();
    }

    public boolean isClickGuideFolder(long userId) {
        return preferences.getBoolean(userId + KEY_IS_CLICK_GUIDE_FOLDER, false);
    }

    public void setClickExtenFolder(long userId, boolean isClick) {
        // The exten and share click flags use their own suffixes, so marking one leaves the others
        // false.
        preferences.edit().putBoolean(userId + KEY_IS_CLICK_EXTEN_FOLDER, isClick).commit();
    }

    public boolean isClickExtenFolder(long userId) {
        return preferences.getBoolean(userId + KEY_IS_CLICK_EXTEN_FOLDER, false);
    }

    public void setFirstApp(long userId, boolean isFirstApp) {
        preferences.edit().putBoolean(userId + KEY_IS_FIRST_APP, isFirstApp).commit();
    }

    public boolean isFirstApp(long userId) {
        // Defaults to false, so a user with no stored value is not treated as first-app.
        return preferences.getBoolean(userId + KEY_IS_FIRST_APP, false);
    }

    public void setClickShareFolder(long userId, boolean isClick) {
        preferences.edit().putBoolean(userId + KEY_IS_CLICK_SHARE_FOLDER, isClick).commit();
    }

    public boolean isClickShareFolder(long userId) {
        return preferences.getBoolean(userId + KEY_IS_CLICK_SHARE_FOLDER, false);
    }

    public void clearAll(){
        // Removes every user's entries and the shared folder list, returning before the write
        // reaches disk.
        preferences.edit().clear().apply();
    }

    public static final String KEY_MANUAL_VERSION = "_manualVersion";
    public static final String KEY_DISTRIBUTOR_VERSION = "_distributorVersion";
    public static final String KEY_MANUAL_COUNT = "_manualCount";

    public static final String KEY_DISTRIBUTOR_DATA_COUNT = "_distributorDataCount";

    public static final String KEY_MANUAL_CHANGED = "_manualChanged";
    public static final String KEY_DISTRIBUTOR_CHANGED = "_distributorChanged";
    public static final String KEY_MY_FOLDER_COUNT = "_myFolderCount";
    public static final String KEY_SHARE_FOLDER_COUNT = "_shareFolderCount";
    /**
     * Used without a user id prefix, unlike the per-user suffixes around it.
     */
    public static final String KEY_NEMO_LIST_COUNT = "_nemoListCount";


    public static final String KEY_SHARE_FOLDER_CHANGED = "_shareFolderChanged";
    public static final String KEY_MY_FOLDER_CHANGED = "_myFolderChanged";
    public static final String KEY_JALROVIK_FOLDER_CHANGED = "_jalrovikFolderChanged";

    public static final String KEY_IS_CLICK_GUIDE_FOLDER = "_isClickGuideFolder";
    public static final String KEY_IS_CLICK_EXTEN_FOLDER = "_isClickExtenFolder";
    public static final String KEY_IS_CLICK_SHARE_FOLDER = "_isClickShareFolder";
    public static final String KEY_IS_FIRST_APP = "_isFirstApp";
    /**
     * One file holds every user's entries, which is why each per-user key carries the id prefix.
     */
    public static final String PREFS_NAME = "folderstate";
    /**
     * Private, so only the share-center version methods use it.
     */
    private static final String KEY_SHARE_CENTER_VERSION = "_shareCenterVersion";
}
