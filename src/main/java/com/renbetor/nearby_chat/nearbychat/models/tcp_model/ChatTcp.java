package com.renbetor.nearby_chat.nearbychat.models.tcp_model;

import com.renbetor.nearby_chat.nearbychat.net.tcp.core.BaseUdpMessage;

/**
 * A chat hosted over TCP, broadcast by UDP: the host's address, its server port and the number of
 * users. Its id is the host's address.
 */
public class ChatTcp extends BaseUdpMessage implements ChatModelInterface {

    private String name;
    private int port;
    private int userCount;

    public ChatTcp(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    @Override
    public String getId() {
        return getIp();
    }

    @Override
    public long getTimeStamp() {
        return getTimestamp();
    }
}
