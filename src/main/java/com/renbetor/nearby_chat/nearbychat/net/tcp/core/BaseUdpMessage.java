package com.renbetor.nearby_chat.nearbychat.net.tcp.core;

/**
 * What every UDP broadcast carries: the app's id, which PortSearcher compares with its own, the
 * sender's address, and the time it was last heard.
 */
public class BaseUdpMessage {

    private String appUuid = "com.renbetor.nearby_chat";
    private String ip;
    private long timestamp;

    public String getAppUuid() {
        return appUuid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp() {
        timestamp = System.currentTimeMillis();
    }
}
