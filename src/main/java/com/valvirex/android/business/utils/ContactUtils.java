package com.valvirex.android.business.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.shared.DeviceType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enterprise members' device presence (which numbers to ask for, how a state shows) and the
 * phone's own contacts.
 */
public class ContactUtils {

    /**
     * The phone's contacts, number to name, as last read by readAllContacts.
     */
    public static volatile Map<String, String> userPhoneContact = new HashMap<>();

    /**
     * The numbers of the hard devices (HARD, BRUCE, TVBOX) among the members, comma-separated, for
     * the presence query; "" when there are none.
     */
    public static String getHardDeviceIds(List<DepartmentsMumber> members) {
        StringBuilder ids = new StringBuilder();
        if (members == null) {
            return "";
        }
        for (DepartmentsMumber member : members) {
            if (member == null || TextUtils.isEmpty(member.getNumber())) {
                continue;
            }
            int type = member.getClientType();
            if (type == DeviceType.HARD.getValue() || type == DeviceType.BRUCE.getValue()
                    || type == DeviceType.TVBOX.getValue()) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(member.getNumber());
            }
        }
        return ids.toString();
    }

    /**
     * Shows the member's last known presence: online, busy (in a call, do not disturb, recording),
     * or offline for anything else.
     */
    public static void updateDeviceState(DepartmentsMumber member, ImageView stateIcon, TextView stateText) {
        String state = member.getState();
        if (UserDevice.Presence.ONLINE.equalsIgnoreCase(state)) {
            stateIcon.setImageResource(R.drawable.device_state_online);
            stateText.setText(R.string.device_state_online);
        } else if (UserDevice.Presence.BUSY.equalsIgnoreCase(state) || UserDevice.Presence.DND.equalsIgnoreCase(state)
                || UserDevice.Presence.LOCAL_RECORDING.equalsIgnoreCase(state)) {
            stateIcon.setImageResource(R.drawable.device_state_busy);
            stateText.setText(R.string.device_state_busy);
        } else {
            stateIcon.setImageResource(R.drawable.device_state_offline);
            stateText.setText(R.string.device_state_offline);
        }
    }

    /**
     * Reads the phone's contacts, number (without spaces or dashes) to name. Without the contacts
     * permission the map is empty.
     */
    public static Map<String, String> readAllContacts(Context context) {
        Map<String, String> contacts = new HashMap<>();
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return contacts;
        }
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                null, null, null);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (!TextUtils.isEmpty(number)) {
                    contacts.put(number.replaceAll("[\\s-]", ""), cursor.getString(1));
                }
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }
}
