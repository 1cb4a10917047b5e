/*
 * Sends device requests to a remote JSON service and delivers each result to a callback on the UI
 * thread. Each public method builds its JSON body on the caller's thread. It then starts a new
 * thread that builds an OkHttp client with 10-second timeouts, runs the request synchronously,
 * parses the reply and posts the result with runOnUiThread. The reply's numeric "code" field
 * becomes the callback code, and network or parse failures give -1 with an empty object. One
 * lazily created instance is handed out by getInstance.
 */
package app.api;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 디바이스 정보 업데이트 관련 API
 */
public class DeviceUpdateActivity extends Activity {

    /**
     * Set on the first getInstance call and returned by every later call.
     */
    private static DeviceUpdateActivity instance;
    /**
     * Content type used for every request body sent by this class.
     */
    private static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=utf-8");

    String furtherDeviceUrl = "https://api.device-cloud.example/svc/user/further/device/";
    String deviceUrl = "https://api.device-cloud.example/svc/user/device/";
    String deviceNameUrl = "https://api.device-cloud.example/svc/device/name";

    private DeviceUpdateActivity() {}

    /**
     * Creates the instance through the private constructor on first use, then returns that same
     * object.
     */
    public static DeviceUpdateActivity getInstance() {
        if (instance == null) {
            instance = new DeviceUpdateActivity();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        if (instance == null) {
            throw new IllegalStateException("you have to call init first");
        }

        return instance;
    }


    /**
     * 디바이스 정보를 업데이트 공통 함수
     *
     * @param account  계정
     * @param password 비밀번호
     * @param device   업데이트 요청 할 내용
     * @param callback 응답 수신용 콜백
     */
    public void updateDevice(final String account, final String password, final JSONObject device, final ResponseCallback callback) {

        Log.d("Myinfo", "UpdateData url:https://api.device-cloud.example/svc/user/device/");

        // Failures from put are swallowed, so the request still goes out with whatever fields were
        // set.
        final JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("accountNumber", account);
            requestBody.put("password", password);
            requestBody.put("clientId", "amzn1.application-oa2-client.CLIENT_ID_PLACEHOLDER");
            requestBody.put("device", device);
        } catch (JSONException e) {
            // ignore
        }

        try {
            // 비밀번호는 로그에 남기지 않음
            JSONObject loggedBody = new JSONObject(requestBody.toString());
            loggedBody.put("password", "***");
            Log.d("Myinfo", "Request Body:" + loggedBody.toString(4));
        } catch (JSONException e) {
            // ignore
        }
        // Android forbids network calls on the main thread, so the blocking request runs on its
        // own worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // A new client with its own timeouts is built for every call.
                OkHttpClient httpClient = (new OkHttpClient.Builder())
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build();

                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, requestBody.toString());
                Request request = new Request.Builder()
                        .url("https://api.device-cloud.example/svc/user/device/")
                        .post(body)
                        .build();

                try {
                    // execute blocks the worker thread until a reply arrives, an error occurs or a
                    // timeout expires.
                    Response response = httpClient.newCall(request).execute();
                    // The body is parsed as JSON whatever the HTTP status is. A non-JSON body goes
                    // to the JSONException branch.
                    final JSONObject responseJson = new JSONObject(response.body().string());

                    // optInt returns 0 when "code" is missing or not numeric, so such a reply
                    // reports code 0.
                    final int code = responseJson.optInt("code");
                    // Results are posted to the UI thread so the callback can update views
                    // directly.
                    DeviceUpdateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(code, responseJson);
                        }
                    });
                } catch (IOException e) {
                    // Connection failures and timeouts report -1 with an empty object, so the
                    // callback never receives null data.
                    DeviceUpdateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(-1, new JSONObject());
                        }
                    });
                } catch (JSONException e) {
                    DeviceUpdateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(-1, new JSONObject());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Follows the same worker-thread flow as updateDevice, but sends only mac and name and does
     * not log the body.
     */
    public void renameDevice(final String mac, final String name, final ResponseCallback callback) {

        Log.d("Myinfo", "Rename url:https://api.device-cloud.example/svc/device/name");

        final JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("mac", mac);
            requestBody.put("name", name);
        } catch (JSONException e) {
            // ignore
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                OkHttpClient httpClient = (new OkHttpClient.Builder())
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build();

                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, requestBody.toString());
                // Uses PUT instead of the POST that updateDevice sends.
                Request request = new Request.Builder()
                        .url("https://api.device-cloud.example/svc/device/name")
                        .put(body)
                        .build();

                try {
                    Response response = httpClient.newCall(request).execute();
                    final JSONObject responseJson = new JSONObject(response.body().string());

                    final int code = responseJson.optInt("code");
                    DeviceUpdateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(code, responseJson);
                        }
                    });
                } catch (IOException e) {
                    DeviceUpdateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(-1, new JSONObject());
                        }
                    });
                } catch (JSONException e) {
                    DeviceUpdateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(-1, new JSONObject());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Receives either the server's "code" value or -1 on failure, always on the UI thread.
     */
    public interface ResponseCallback {
        public void onResult(int code, JSONObject data);
    }
}
