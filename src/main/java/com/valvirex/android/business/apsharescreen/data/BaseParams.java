package com.valvirex.android.business.apsharescreen.data;

/**
 * A request to the meeting box on the control socket. Requests carry even types and the box answers
 * with the next odd type: 0 start share, 2 stop, 5 update-media ack (to the box's 4), 6 set
 * information, 8 heartbeat, 10 protocol version check, 12 client max stream count. The type goes
 * in the frame header and, with the other fields, in the JSON body.
 */
public class BaseParams {
    protected int type;

    public int getType() {
        return type;
    }
}
