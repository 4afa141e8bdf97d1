package com.valvirex.android.rest.model.contact;

import java.io.Serializable;
import java.util.List;

public class ContactOnlineResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ContactOnlineDevice> presenceInfoList;

    public List<ContactOnlineDevice> getPresenceInfoList() {
        return presenceInfoList;
    }
}
