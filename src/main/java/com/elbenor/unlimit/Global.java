package com.elbenor.unlimit;

import android.app.Application;

import com.elbenor.KabNetManager.KabNetDefine;

import org.json.JSONArray;

/**
 * Application-wide state; screens read and write these public fields directly.
 */
public class Global extends Application {
    // 네트워크 장비 정보
    public KabNetDefine.DeviceConfig currentDevice = null;

    public  int       selectedIndex  = 0;
    public String    ecoId          = null;
    public  String    shownAccount   = null;

    public String    deviceName ;
    public String    deviceVersion ;

    public String    firmwareVersion ;
    public  int       loginStatus    = 0;
    public int       networkState   = 0;

    private String    cachedKey   = "";
    private String    cachedValue = "";
    private int       cachedCount = 0;

    public String   account    = "" ;
    public String   password   = "" ;
    public JSONArray internetDevices       = new JSONArray();
    public boolean   internetDevicesLoaded = false;

    public boolean   notified  = false;

    public boolean   loginSkipped = false;

    public boolean   enabled   = true;

    // JSON 배열 설정
    public void setInternetDevices(JSONArray internetDevices) {
        // A null argument is ignored, so the previous array and internetDevicesLoaded stay as they were. An
        // empty array still sets internetDevicesLoaded to true.
        if(internetDevices != null) {
            this.internetDevices = internetDevices;
            internetDevicesLoaded = true;
        }
    }

    // 계정과 비밀번호 설정
    public void setAccountAndPassword(final String account, final String password) {
        this.account   = account;
        this.password  = password;
    }
}
