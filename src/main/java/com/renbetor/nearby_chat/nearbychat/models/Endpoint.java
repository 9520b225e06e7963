/*
 * Mutable holder for three strings that describe a remote peer. Each string is set by the
 * constructor and can be replaced through its setter, and nothing is validated, so any of them may
 * be null.
 */
package com.renbetor.nearby_chat.nearbychat.models;

public class Endpoint {
    private String remoteEndpointId;
    private String remoteDeviceId;
    private String remoteEndpointName;

    /**
     * Arguments are stored as given, in the order endpoint id, device id, name. All three are
     * strings, so swapping them still compiles.
     */
    public Endpoint(String remoteEndpointId, String remoteDeviceId, String remoteEndpointName) {
        this.remoteEndpointId = remoteEndpointId;
        this.remoteDeviceId = remoteDeviceId;
        this.remoteEndpointName = remoteEndpointName;
    }

    public String getRemoteEndpointId() {
        return remoteEndpointId;
    }

    public void setRemoteEndpointId(String remoteEndpointId) {
        this.remoteEndpointId = remoteEndpointId;
    }

    public String getRemoteDeviceId() {
        return remoteDeviceId;
    }

    public void setRemoteDeviceId(String remoteDeviceId) {
        this.remoteDeviceId = remoteDeviceId;
    }

    public String getRemoteEndpointName() {
        return remoteEndpointName;
    }

    public void setRemoteEndpointName(String remoteEndpointName) {
        this.remoteEndpointName = remoteEndpointName;
    }
}
