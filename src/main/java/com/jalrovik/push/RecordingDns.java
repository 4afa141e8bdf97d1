package com.jalrovik.push;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolves through the system DNS and keeps the first address of the last lookup, so the
 * WebSocket managers can report which node they reached.
 */
public class RecordingDns implements Dns {

    private volatile InetAddress lastAddress;

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
        if (!addresses.isEmpty()) {
            lastAddress = addresses.get(0);
        }
        return addresses;
    }

    public InetAddress getLastAddress() {
        return lastAddress;
    }
}
