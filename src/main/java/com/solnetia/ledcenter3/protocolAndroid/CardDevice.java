package com.solnetia.ledcenter3.protocolAndroid;

/**
 * One controller card in the relay server's device list (RemoteConnectProtocol.getDevices).
 */
public class CardDevice {

    private String deviceID;
    private String groupName;
    /**
     * Non-zero while the card is connected to the relay server.
     */
    private byte onlineStatus;

    public CardDevice() {
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public byte getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(byte onlineStatus) {
        this.onlineStatus = onlineStatus;
    }
}
