/*
 * Caches ticket and voucher details in the private preferences file "ticketDetail". Type group,
 * money amount, voucher info id, money URL and the last-item list use global keys with no user
 * prefix, so each holds one value for whichever user wrote it last. Show time, validity and
 * voucher group id are prefixed with the user id, so user 42 gives "42_ticketIsValid". The list is
 * stored as Gson JSON text. Most writes use commit(), which writes to disk before returning, while
 * setLastShowTicketsTime and clear use apply().
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.net.bean.TicketsBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class TicketPreferences {

    public static final String prefsFileName = "ticketDetail";
    private SharedPreferences prefs;
    public static final String typeGroupKey = "_typeGroup";
    public static final String moneyAmountKey = "_moneyAmount";
    public static final String voucherInfoIdKey = "_voucherInfoId";
    public static final String moneyUrlKey = "_moneyUrl";
    public static final String receiveLastItemListKey = "_receiveLastItemList";
    private final static String lastShowTicketsTimeKeySuffix = "_lastShowTicketsTime";
    public static final String ticketValidKey = "_ticketIsValid";
    public static final String voucherInfoGroupIdKey = "_voucherInfoGroupId";

    /**
     * Lazy holder: the instance and its preferences file are created on the first getInstance
     * call, and JVM class initialisation keeps this thread-safe.
     */
    private static class InstanceHolder {
        private static TicketPreferences INSTANCE = new TicketPreferences();
    }

    public static TicketPreferences getInstance() {
        return TicketPreferences.InstanceHolder.INSTANCE;
    }

    private TicketPreferences() {
        prefs = MobileApplication.getAppContext().getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
    }

    public int getTypeGroup() {
        // Defaults to 1, not 0, when no type group has been saved.
        return prefs.getInt(typeGroupKey, 1);
    }

    public void setTypeGroup(int typeGroup) {
        prefs.edit().putInt(typeGroupKey, typeGroup).commit();
    }

    public int getMoneyAmount() {
        return prefs.getInt(moneyAmountKey, 0);
    }

    public void setMoneyAmount(int moneyAmount) {
        prefs.edit().putInt(moneyAmountKey, moneyAmount).commit();
    }

    public String getVoucherInfoId() {
        return prefs.getString(voucherInfoIdKey, "");
    }

    public void setVoucherInfoId(String voucherInfoId) {
        prefs.edit().putString(voucherInfoIdKey, voucherInfoId).commit();
    }

    public String getMoneyUrl() {
        return prefs.getString(moneyUrlKey, "");
    }

    public void setMoneyUrl(String moneyUrl) {
        prefs.edit().putString(moneyUrlKey, moneyUrl).commit();
    }

    public void setReceiveLastItemList(List<TicketsBean.ReceiveLastItemListBean> receiveLastItemList) {
        Gson gson = new Gson();
        // A null list serialises to the text "null", which reads back as null.
        String itemList = gson.toJson(receiveLastItemList);
        prefs.edit().putString(receiveLastItemListKey, itemList).commit();
    }

    public List<TicketsBean.ReceiveLastItemListBean> getReceiveLastItemList() {
        Gson gson = new Gson();
        String itemListJsonStr = (prefs.getString(receiveLastItemListKey, null));
        // The anonymous TypeToken subclass keeps the generic element type, which plain List.class
        // would lose to erasure, so Gson builds ReceiveLastItemListBean objects rather than
        // generic maps.
        Type type = new TypeToken<List<TicketsBean.ReceiveLastItemListBean>>() {}.getType();
        // When the key is missing, itemListJsonStr is null and Gson returns null, so callers must
        // handle a null list.
        return gson.fromJson(itemListJsonStr, type);
    }

    public void setLastShowTicketsTime(long userId, long lastShowTicketsTime) {
        prefs.edit().putLong(userId + lastShowTicketsTimeKeySuffix, lastShowTicketsTime).apply();
    }

    public long getLastShowTicketsTime(long userId) {
        return prefs.getLong(userId + lastShowTicketsTimeKeySuffix, 0);
    }

    public void setTicketValid(long userId, boolean isValid) {
        prefs.edit().putBoolean(userId + ticketValidKey, isValid).commit();
    }

    public boolean isTicketValid(long userId) {
        return prefs.getBoolean(userId + ticketValidKey, false);
    }

    public void setVoucherInfoGroupId(long userId, String voucherInfoGroupId) {
        prefs.edit().putString(userId + voucherInfoGroupIdKey, voucherInfoGroupId).commit();
    }

    public String getVoucherInfoGroupId(long userId) {
        return prefs.getString(userId + voucherInfoGroupIdKey, "");
    }

    /**
     * Wipes both the global keys and the per-user keys for every user.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }

}
