/*
 * Maps a department member to the address, id and call-participant model used when calling it.
 * Each helper makes the same choice: client type 0 on one side, every other type on the other. A
 * caller that mixes the helpers therefore gets matching phone/number and id choices for one
 * member.
 */
package com.valvirex.android.activity.call;

import android.utils.ClipboardHelper;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.AddMoreDataModel;

/**
 * helpers for department members; client type 0 uses phone and numeric id,
 * other types use number and a parsed id
 */

public class CallContactUtils {

    public static String getContactAddress(DepartmentsMumber dataBean) {

        if (dataBean.getClientType() == 0) {
            return dataBean.getPhone();
        }
        return dataBean.getNumber();

    }

    public static Long getContactId(DepartmentsMumber dataBean) {

        if (dataBean.getClientType() == 0) {
            // Long.parseLong throws NumberFormatException for a non-numeric id, so type-0 members
            // need a numeric id. Other types go through the helper below with -1 as the fallback
            // value.
            return Long.parseLong(dataBean.getId());
        }
        return ClipboardHelper.parseLong(dataBean.getId(), -1L);

    }

    public static AddMoreDataModel toAddMoreDataModel(DepartmentsMumber dataBean) {
        if (dataBean == null) {
            return null;
        }
        AddMoreDataModel userData = new AddMoreDataModel();
        userData.setSelected(true);
        userData.setOriginDeviceType(dataBean.getClientType());
        if (dataBean.getClientType() == 0) {
            // Type 0 is reported as device type 1, while other types keep their client type
            // (client type 2 gives device type 2). The original value survives in the origin
            // device type.
            userData.setDeviceType(1);
            userData.setRemoteUrl(dataBean.getCallUri());
            userData.setDialNumber(dataBean.getPhone());
            userData.setDeviceId(Long.parseLong(dataBean.getId()));
            userData.setDisplayName(dataBean.getName());
            userData.setPictureUrl(dataBean.getAvatar());
        } else {
            userData.setRemoteUrl(dataBean.getCallUri());
            userData.setDeviceType(dataBean.getClientType());
            userData.setDialNumber(dataBean.getNumber());
            userData.setDeviceId(ClipboardHelper.parseLong(dataBean.getId(), -1L));
            userData.setDisplayName(dataBean.getName());
            userData.setPictureUrl(dataBean.getAvatar());
        }
        return userData;
    }
}
