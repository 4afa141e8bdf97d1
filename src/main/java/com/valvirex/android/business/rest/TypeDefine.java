package com.valvirex.android.business.rest;

import com.google.gson.reflect.TypeToken;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.rest.model.AlbumRestData;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CmrRestData;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.NemoReqInfo;
import com.valvirex.android.rest.model.OperationActivity;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The Gson list types the REST replies are parsed into (as ArrayLists, so they go into a Bundle).
 */
public enum TypeDefine {
    TYPE_CONTACT_LIST(new TypeToken<ArrayList<UserProfile>>() {}.getType()),
    TYPE_FRIENDREQ_LIST(new TypeToken<ArrayList<FriendReqData>>() {}.getType()),
    TYPE_NEMO_LIST(new TypeToken<ArrayList<NemoReqInfo>>() {}.getType()),
    TYPE_DEVICE_LIST(new TypeToken<ArrayList<UserDevice>>() {}.getType()),
    TYPE_CLOUD_MEETING_ROOM_LIST(new TypeToken<ArrayList<CloudMeetingRoom>>() {}.getType()),
    TYPE_CMR_REST_DATA_LIST(new TypeToken<ArrayList<CmrRestData>>() {}.getType()),
    TYPE_SM_LIST(new TypeToken<ArrayList<ScheduledMeeting>>() {}.getType()),
    TYPE_VOD_FILE_LIST(new TypeToken<ArrayList<VodFile>>() {}.getType()),
    TYPE_PROMOTION_LIST(new TypeToken<ArrayList<Promotion>>() {}.getType()),
    TYPE_OPERATION_ACTIVITY_LIST(new TypeToken<ArrayList<OperationActivity>>() {}.getType()),
    TYPE_STRING(new TypeToken<ArrayList<String>>() {}.getType()),
    TYPE_ALBUM_LIST(new TypeToken<ArrayList<AlbumRestData>>() {}.getType()),
    TYPE_DEPARTMENT_MEMBER_LIST(new TypeToken<ArrayList<DepartmentsMumber>>() {}.getType()),
    TYPE_GROUP_MEMBER_LIST(new TypeToken<ArrayList<DepartmentsMumber>>() {}.getType());

    private final Type type;

    TypeDefine(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
