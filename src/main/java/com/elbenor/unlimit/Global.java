package com.elbenor.unlimit;

import android.app.Application;

import com.elbenor.KabNetManager.KabNetDefine;

import org.json.JSONArray;

/**
 * Application-wide state; screens read and write these public fields directly.
 */
public class Global extends Application {
    // 네트워크 장비 정보
    public KabNetDefine.DeviceConfig netDefine = null;

    public  int       selectedIndex  = 0;
    public String    sessionKey     = null;
    public  String    phoneNumber    = null;

    public String    deviceId ;
    public String    appVersion ;

    public String    serverUrl ;
    public  int       loginStatus    = 0;
    public int       networkState   = 0;

    private String    cachedKey   = "";
    private String    cachedValue = "";
    private int       cachedCount = 0;

    public String   title      = "" ;
    public String   summary    = "" ;
    public JSONArray items     = new JSONArray();
    public boolean   hasItems  = false;

    public boolean   notified  = false;

    public boolean   loaded    = false;

    public boolean   enabled   = true;

    // JSON 배열 설정
    public void setItems(JSONArray internetDevices) {
        // A null argument is ignored, so the previous array and hasItems stay as they were. An
        // empty array still sets hasItems to true.
        if(internetDevices != null) {
            this.items = internetDevices;
            hasItems = true;
        }
    }

    // 제목과 요약 설정
    public void setTitleAndSummary(final String account, final String password) {
        this.title     = account;
        this.summary   = password;
    }
}
