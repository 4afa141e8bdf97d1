/*
 * Holds two push endpoints, a speed URI and a default URI, each with its own proxy, through plain
 * setters with no validation. ImWebSocketManager compares its current URL with the speed URI and,
 * after repeated retries, switches to the default URI and proxy.
 */
package com.jalrovik.push;

import java.net.Proxy;
import java.net.URI;

public class PushUri {
    private URI tcpSpeedUri;
    private Proxy tcpSpeedProxy;

    private URI defaultUri;
    private Proxy defaultProxy;

    public URI getTcpSpeedUri() {
        return tcpSpeedUri;
    }

    public void setTcpSpeedUri(URI tcpSpeedUri) {
        this.tcpSpeedUri = tcpSpeedUri;
    }

    public Proxy getTcpSpeedProxy() {
        return tcpSpeedProxy;
    }

    public void setTcpSpeedProxy(Proxy tcpSpeedProxy) {
        this.tcpSpeedProxy = tcpSpeedProxy;
    }

    public URI getDefaultUri() {
        return defaultUri;
    }

    public void setDefaultUri(URI defaultUri) {
        this.defaultUri = defaultUri;
    }

    public Proxy getDefaultProxy() {
        return defaultProxy;
    }

    public void setDefaultProxy(Proxy defaultProxy) {
        this.defaultProxy = defaultProxy;
    }

    @Override
    public String toString() {
        return "PushUri{" +
                "tcpSpeedUri=" + tcpSpeedUri +
                ", tcpSpeedProxy=" + tcpSpeedProxy +
                ", defaultUri=" + defaultUri +
                ", defaultProxy=" + defaultProxy +
                '}';
    }
}
