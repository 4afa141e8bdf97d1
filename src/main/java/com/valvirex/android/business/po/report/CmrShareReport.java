package com.valvirex.android.business.po.report;

/**
 * A cloud meeting room sharing event: the event name and where it was shared to.
 */
public class CmrShareReport extends BaseContent {
    private String eventname;
    private String remote;

    public CmrShareReport(String eventname, String remote, long deviceid, long userid) {
        this.eventname = eventname;
        this.remote = remote;
        setDeviceid(deviceid);
        setUserid(userid);
    }
}
