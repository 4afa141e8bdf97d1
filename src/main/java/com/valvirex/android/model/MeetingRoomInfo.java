package com.valvirex.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * The enterprise's meeting rooms (getEnterpriseMeetingRoomInfo).
 */
public class MeetingRoomInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private DataBean data;

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<EnterpriseMeetingRoomListBean> enterpriseMeetingRoomList;
    
        public List<EnterpriseMeetingRoomListBean> getEnterpriseMeetingRoomList() {
            return enterpriseMeetingRoomList;
        }
    
        public static class EnterpriseMeetingRoomListBean implements Serializable {
            private static final long serialVersionUID = 1L;
        }
    }

    public DataBean getData() {
        return data;
    }
}
