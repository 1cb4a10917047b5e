/*
 * Mutable data holder for one device, filled by callers before upload and by the check call from a
 * server reply. Every field starts null or false and has a matching getter and setter.
 */
package com.elridor.echo_sdk.bean;

import com.elridor.echo_sdk.ConnectType.ConnectStatus;

public class AlexaDevice {
    private String name;
    private String mac;
    private String sn;
    /**
     * Sent under the JSON key p2p, and only by the bulk device update.
     */
    private String p2pIp;
    private boolean isAlexaSwitchOn;
    private boolean isValid;
    /**
     * Stays null until set; the check request reads its number, so every device sent there needs a
     * status.
     */
    private ConnectStatus connect_status;
    /**
     * Not read by the request builders, which send the fixed value "further" wherever they include
     * a company name.
     */
    private String companyName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getP2pIp() {
        return p2pIp;
    }

    public void setP2pIp(String p2pIp) {
        this.p2pIp = p2pIp;
    }

    public boolean isAlexaSwitchOn() {
        return isAlexaSwitchOn;
    }

    public void setAlexaSwitchOn(boolean alexaSwitchOn) {
        isAlexaSwitchOn = alexaSwitchOn;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public ConnectStatus getConnect_status() {
        return connect_status;
    }

    public void setConnect_status(ConnectStatus connect_status) {
        this.connect_status = connect_status;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
