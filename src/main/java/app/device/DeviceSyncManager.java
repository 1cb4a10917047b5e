/*
 * Exchanges device records with a remote service: DeviceInfo lists are serialized into JSON,
 * posted through one shared JsonHttpClient, and the replies are turned into callback results. Each
 * call blocks the calling thread for the round trip, and its callback fires on that same thread
 * before the method returns. init must run once before getInstance, because it creates both the
 * singleton and the HTTP client. Each method catches every exception and reports it through its
 * callback as null or -1.
 */
package app.device;

import app.callback.DeviceListCallback;
import app.callback.EchoSwitchCallback;
import app.callback.FreshPinCallback;
import app.model.DeviceInfo;
import app.net.JsonHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSyncManager {
    /**
     * Created by init together with the instance and reused for every request.
     */
    private static JsonHttpClient httpClient;
    private static DeviceSyncManager instance;

    private DeviceSyncManager() {


    }

    public static DeviceSyncManager getInstance() {
        // Does not create the instance lazily, so init must be called first.
        if (instance==null)throw new IllegalStateException("you have to call init first");
        return instance;
    }

    public static void init() {
        // A second init throws, so the instance and client are never replaced.
        if (instance != null) throw new IllegalStateException("you've already init");
        instance = new DeviceSyncManager();
        httpClient = new JsonHttpClient();
    }

    /**
     * The callback receives new DeviceInfo objects built from the reply, not the input objects; an
     * empty input list sends an empty devices array.
     */
    public void checkPin(String userPin, List<DeviceInfo> deviceList, DeviceListCallback deviceListCallback) {

        try {
            JSONArray devicesJSONArray = new JSONArray();
            for (DeviceInfo deviceInfo:deviceList) {
                JSONObject deviceJSONObject = new JSONObject();
                deviceJSONObject.put("mac",deviceInfo.getMac());
                // A device whose connect type was never set throws NullPointerException here, and
                // the callback then gets null.
                deviceJSONObject.put("connect_status",deviceInfo.getConnectType().getCode());
                deviceJSONObject.put("companyName","examplecorp");

                devicesJSONArray.put(deviceJSONObject);
            }

            JSONObject bodyJSONObject = new JSONObject();
            bodyJSONObject.put("user_pin",userPin);
            bodyJSONObject.put("devices",devicesJSONArray);

            JSONObject resultJSONObject = httpClient.postJson("https://echo.vendor.example/node/check_pin", bodyJSONObject.toString());

            List<DeviceInfo> verifiedDeviceInfoList = new ArrayList<>();
            // optJSONArray returns null when "devices" is absent or not an array, which yields a
            // null result; an empty array yields an empty list instead.
            JSONArray returnDevicesJSONArray = resultJSONObject.optJSONArray("devices");
            if (returnDevicesJSONArray!=null) {
                for (int i=0; i<returnDevicesJSONArray.length(); i++) {
                    JSONObject deviceJSONObject = returnDevicesJSONArray.getJSONObject(i);
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setMac(deviceJSONObject.optString("mac"));
                    // Only the value 1 counts as on, and likewise only 1 marks a device valid; 0,
                    // 2 or a missing field give false.
                    deviceInfo.setEchoSwitch(deviceJSONObject.optInt("echo_switch")==1);
                    // Only 0 maps to WLAN and any other value, such as 2, maps to WWAN; a missing
                    // field reads as 0, so WLAN.
                    deviceInfo.setConnectType(deviceJSONObject.optInt("connect_status")==0?ConnectionType.WLANConnectedType:ConnectionType.WWANConnectedType);
                    deviceInfo.setValid(deviceJSONObject.optInt("valid")==1);
                    verifiedDeviceInfoList.add(deviceInfo);
                }
                deviceListCallback.onResult(verifiedDeviceInfoList);
            } else {
                deviceListCallback.onResult(null);
            }

        } catch (Exception e) {
            // Covers network, JSON and null-input errors; the stack trace goes to stderr and the
            // callback gets null.
            e.printStackTrace();
            deviceListCallback.onResult(null);
        }
    }

    public void updateEchoSwitch(String userPin, DeviceInfo deviceInfo, EchoSwitchCallback echoSwitchCallback) {

        try {
            JSONArray devicesJSONArray = new JSONArray();
            JSONObject deviceJSONObject = new JSONObject();
            deviceJSONObject.put("mac",deviceInfo.getMac());
            deviceJSONObject.put("echo_switch",deviceInfo.isEchoSwitch()?1:0);
            deviceJSONObject.put("companyName","examplecorp");
            devicesJSONArray.put(deviceJSONObject);

            JSONObject bodyJSONObject = new JSONObject();
            bodyJSONObject.put("user_pin",userPin);
            bodyJSONObject.put("devices",devicesJSONArray);

            JSONObject resultJSONObject = httpClient.postJson("https://echo.vendor.example/node/echo/setting/update", bodyJSONObject.toString());
            // A missing status_code reads as 0 and a missing description as empty text.
            int resCode = resultJSONObject.optInt("status_code");
            String description = resultJSONObject.optString("description");
            echoSwitchCallback.onResult(resCode,description);

        } catch (Exception e) {
            e.printStackTrace();
            // -1 marks a local failure, and the description is then the exception's class and
            // message rather than server text.
            echoSwitchCallback.onResult(-1,e.toString());
        }
    }

    /**
     * Sends each device's name, mac, sn, p2p and echo switch with the pin; a null list throws and
     * is reported as -1, and the reply is read as in updateEchoSwitch.
     */
    public void refreshPin(String userPin, List<DeviceInfo> deviceInfoList, FreshPinCallback freshPinCallback) {

        try {
            JSONArray devicesJSONArray = new JSONArray();

            for (int i=0; i<deviceInfoList.size(); i++) {
                JSONObject deviceJSONObject = new JSONObject();
                // A null name, sn or p2p removes that key from the entry, since org.json put drops
                // a key whose value is null.
                deviceJSONObject.put("name",deviceInfoList.get(i).getName());
                deviceJSONObject.put("mac",deviceInfoList.get(i).getMac());
                deviceJSONObject.put("sn",deviceInfoList.get(i).getSn());
                deviceJSONObject.put("p2p",deviceInfoList.get(i).getP2p());
                deviceJSONObject.put("echo_switch",deviceInfoList.get(i).isEchoSwitch()?1:0);

                devicesJSONArray.put(deviceJSONObject);
            }

            JSONObject bodyJSONObject = new JSONObject();
            bodyJSONObject.put("user_pin",userPin);
            bodyJSONObject.put("devices",devicesJSONArray);

            JSONObject resultJSONObject = httpClient.postJson("https://echo.vendor.example/node/fresh_pin/examplecorp", bodyJSONObject.toString());
            int resCode = resultJSONObject.optInt("status_code");
            String description = resultJSONObject.optString("description");
            freshPinCallback.onResult(resCode,description);

        } catch (Exception e) {
            e.printStackTrace();
            freshPinCallback.onResult(-1,e.toString());
        }
    }

}
