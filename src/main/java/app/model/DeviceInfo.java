/*
 * Mutable holder for one device's fields, filled either by the caller before a request or by
 * DeviceSyncManager.checkPin from a server reply. checkPin sets only mac, echo switch, connection
 * type and validity, so name, sn and p2p stay null on the objects it returns.
 */
package app.model;

import app.device.ConnectionType;

public class DeviceInfo {
    private boolean echoSwitch;
    private String name;
    private String sn;
    private String p2p;
    private String mac;
    private boolean valid;
    /**
     * Null until set; DeviceSyncManager.checkPin reads its code, so it must be set before an
     * object is passed there.
     */
    private ConnectionType connectType;

    public ConnectionType getConnectType() {
        return connectType;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getP2p() {
        return p2p;
    }

    public String getSn() {
        return sn;
    }

    public boolean isEchoSwitch() {
        return echoSwitch;
    }

    public void setEchoSwitch(boolean echoSwitch) {
        this.echoSwitch = echoSwitch;
    }

    public void setConnectType(ConnectionType connectType) {
        this.connectType = connectType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setP2p(String p2p) {
        this.p2p = p2p;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
