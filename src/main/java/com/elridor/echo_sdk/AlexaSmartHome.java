/*
 * Singleton client that packs device lists into JSON, posts them to three endpoints under one base
 * URL and passes each reply to a callback. init must run once before getInstance, which throws
 * otherwise, and a second init throws too. Every request method blocks on the shared
 * HttpHelperImpl, catches any exception and reports it through the callback instead of throwing.
 */
package com.elridor.echo_sdk;

import com.elridor.echo_sdk.bean.AlexaDevice;
import com.elridor.echo_sdk.callback.checkAvailableDevicesWithAwsAccountCallback;
import com.elridor.echo_sdk.callback.updateAlexaSettingWithAwsAccountCallback;
import com.elridor.echo_sdk.callback.updateDeviceWithAwsAccountCallback;
import com.elridor.echo_sdk.http.HttpHelperImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlexaSmartHome {

    private static final String BASE_URL = "https://api.vendor.example/node";
    private static final String FRESH_PIN_FURTHUR = "/fresh_pin/further";
    private static final String CHECK_PIN = "/check_pin";
    private static final String UPDATE_ALEXA = "/echo/setting/update";

    private static AlexaSmartHome sInstance;
    private AlexaSmartHome(){}

    /**
     * Set only by init, together with sInstance, so any instance method can rely on it.
     */
    private static HttpHelperImpl httpHelper;

    public static void init(){
        if(sInstance != null) {
            throw new IllegalStateException("you've already init");
        }

        sInstance = new AlexaSmartHome();
        httpHelper = new HttpHelperImpl();
    }

    public static AlexaSmartHome getInstance(){

        if(sInstance == null) {
            throw new IllegalStateException("you have to call init first");
        }

        return sInstance;
    }

    /**
     * Posts each device's name, mac, sn, p2p address and echo_switch (1 on, 0 off) under the
     * account's user_pin; two devices give a devices array of two objects. The reply's status_code
     * and description go to the callback, as 0 and an empty string when absent. Any failure,
     * including a null list, reports -1 with the exception text.
     */
    public void updateDevicesWithAwsAccount(String awsAccount, List<AlexaDevice> devices, updateDeviceWithAwsAccountCallback callback){
        try{

            JSONArray postDevices = new JSONArray();
            for(int i=0; i<devices.size(); i++){
                JSONObject postDevice = new JSONObject();

                postDevice.put("name", devices.get(i).getName());
                postDevice.put("mac", devices.get(i).getMac());
                postDevice.put("sn", devices.get(i).getSn());
                postDevice.put("p2p", devices.get(i).getP2pIp());
                postDevice.put("echo_switch", devices.get(i).isAlexaSwitchOn() ? 1 : 0);

                postDevices.put(postDevice);
            }

            JSONObject postBody = new JSONObject();
            postBody.put("user_pin", awsAccount);
            postBody.put("devices",postDevices);

            JSONObject re = httpHelper.post(BASE_URL + FRESH_PIN_FURTHUR, postBody.toString());

            int statusCode = re.optInt("status_code");
            String description = re.optString("description");

            callback.onResult(statusCode,description);
        }catch (Exception e){
            e.printStackTrace();
            callback.onResult(-1,e.toString());
        }
    }

    /**
     * Sends each device's mac, its connect_status number and the fixed companyName "further", then
     * rebuilds AlexaDevice objects from the reply's devices array. A reply without that array, or
     * any exception, gives null, while an empty array gives an empty list.
     */
    public void checkAvailableDevicesWithAwsAccount(String awsAccount, List<AlexaDevice> currentDevices, checkAvailableDevicesWithAwsAccountCallback callback){
        try{
            JSONArray postDevices = new JSONArray();

            for(AlexaDevice ip : currentDevices){
                JSONObject d = new JSONObject();
                d.put("mac", ip.getMac());
                // A device with no connect status set throws here, so the whole call reports null.
                d.put("connect_status", ip.getConnect_status().getValus());
                d.put("companyName", "further");
                postDevices.put(d);
            }

            JSONObject postBody = new JSONObject();
            postBody.put("user_pin", awsAccount);
            postBody.put("devices",postDevices);

            JSONObject result = httpHelper.post(BASE_URL + CHECK_PIN, postBody.toString());

            List<AlexaDevice> modifyIpList = new ArrayList<>();
            JSONArray resultDevices = result.optJSONArray("devices");

            if(resultDevices != null) {
                for(int i=0; i<resultDevices.length(); i++){
                    JSONObject jo = resultDevices.getJSONObject(i);

                    AlexaDevice device = new AlexaDevice();
                    device.setMac(jo.optString("mac"));
                    // echo_switch here and valid below are true only for exactly 1; a missing key
                    // reads as 0 and so becomes false.
                    device.setAlexaSwitchOn(jo.optInt("echo_switch") == 1);
                    // Only 0 maps to WLANConnectedType; every other number, including 1 or an
                    // unknown code, becomes WWANConnectedType, while a missing key reads as 0 and
                    // becomes WLAN.
                    device.setConnect_status(jo.optInt("connect_status") == ConnectType.ConnectStatus.WLANConnectedType.getValus() ? ConnectType.ConnectStatus.WLANConnectedType : ConnectType.ConnectStatus.WWANConnectedType);
                    device.setValid(jo.optInt("valid") == 1);

                    modifyIpList.add(device);
                }

                callback.onResult(modifyIpList);
            }else{
                callback.onResult(null);
            }

        }catch (Exception e){
            e.printStackTrace();
            callback.onResult(null);
        }
    }

    /**
     * Wraps one device in the same devices array shape, sending its switch state rather than its
     * connect status; reply and failure handling match the bulk update.
     */
    public void updateAlexaSettingWithAwsAccount(String awsAccount, AlexaDevice alexaDevice, updateAlexaSettingWithAwsAccountCallback callback){
        try{
            JSONArray devices = new JSONArray();
            JSONObject d = new JSONObject();
            d.put("mac", alexaDevice.getMac());
            d.put("echo_switch", alexaDevice.isAlexaSwitchOn() ? 1 : 0);
            d.put("companyName", "further");
            devices.put(d);

            JSONObject post = new JSONObject();
            post.put("user_pin", awsAccount);
            post.put("devices", devices);

            JSONObject re = httpHelper.post(BASE_URL + UPDATE_ALEXA, post.toString());
            int statusCode = re.optInt("status_code");
            String description = re.optString("description");

            callback.onResult(statusCode,description);
        }catch (Exception e){
            e.printStackTrace();
            callback.onResult(-1, e.toString());
        }
    }
}
