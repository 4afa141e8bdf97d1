package com.valvirex.android.rest.model;

import com.jalrovik.net.bean.NetServerConfig;
import com.valvirex.android.model.ConnectTest;

import java.util.ArrayList;

import java.util.List;

/**
 * The reply of getUserServerConfig as the service keeps it: NetServerConfig plus the STUN server
 * and the connection tests; saved with id 1.
 */
public class ServerConfigResponse extends NetServerConfig {

    private long id;

    private String stunserver;

    private ArrayList<ConnectTest> connetTest;

    public void setId(long id) {
        this.id = id;
    }

    public String getStunserver() {
        return stunserver;
    }

    public ArrayList<ConnectTest> getConnetTest() {
        return connetTest;
    }
}
