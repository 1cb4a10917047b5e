/*
 * Posts user credentials, plus an auth code or data array for some calls, as JSON to fixed account
 * endpoints and hands each parsed reply to a ResponseCallback. Each public method packs its
 * arguments into a JSONObject on the caller's thread, then starts a new thread that builds its own
 * OkHttp client, posts the body, reads the reply's integer "status" field and posts the callback
 * to the UI thread through runOnUiThread. A network error or a reply body that is not a JSON
 * object reaches the callback as status -1 with an empty JSONObject. The only shared state is the
 * singleton and the JSON media type.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * runOnUiThread, inherited from Activity, is how results are handed back to callers; the
 * constructor is private, so instances come only from init or getInstance.
 */
public class AccountApi extends Activity {
    /**
     * Shared singleton, set by the first call to init or getInstance and never cleared.
     */
    private static AccountApi instance;
    /**
     * Content type of every request body: JSON encoded as UTF-8.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * status is the reply's integer "status" field (0 when absent or not numeric) or -1 on
     * failure; json is the parsed reply or a new empty object.
     */
    public interface ResponseCallback{
        public void onResponse(int status, JSONObject json);
    }
    private AccountApi(){

    }
    /**
     * Creates the instance only if none exists, so repeated calls are harmless; getInstance
     * performs the same creation itself, so calling this first is not required.
     */
    public static void init()
    {
        if (instance == null) {
            instance = new AccountApi();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {

            }
        }
    }
    /**
     * Returns the singleton, creating it on first use in the same way as init.
     */
    public static AccountApi getInstance()
    {
        if (instance == null) {
            instance = new AccountApi();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {

            }
        }
        if (instance==null)throw new IllegalStateException("you have to call init first");
        return instance;
    }
    /**
     * Returns at once; the callback later receives the server status, or -1 if the request fails
     * or the reply body is not a JSON object.
     */
    public void addUser(String user, String pass, ResponseCallback callback){
        Log.d("Myinfo", "AddUser url:https://account.vendor.example/vendorapp/adduser");
        // Built before the thread starts, so the worker only reads it; a null user or pass removes
        // that key, and the body then omits it.
        final JSONObject params = new JSONObject();
        try{
            params.put("user", user);
            params.put("pass", pass);
        }catch (JSONException e){
        }
        // Each call starts its own thread, so concurrent calls run in parallel and their callbacks
        // can arrive in any order.
        Thread thread = new Thread(new Runnable() {

            public void run() {
                // A fresh client per call, so connections are not shared between requests;
                // connect, write and read may each take up to 10 s before an IOException ends the
                // call.
                OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                    .readTimeout(10, TimeUnit.SECONDS) //设置读取超时时间
                    .build();
                // Serialized on the worker thread, after the calling method has already returned.
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
                Request request = new Request.Builder().url("https://account.vendor.example/vendorapp/adduser").post(body).build();
                try {
                    // Blocks this worker thread; the HTTP status code is not checked, so any reply
                    // whose body parses as a JSON object goes to the callback.
                    final Response response = client.newCall(request).execute();
                    // string() reads the whole body and closes it; a body that is not a JSON
                    // object, such as an HTML error page, throws JSONException and takes the -1
                    // path.
                    final JSONObject json = new JSONObject(response.body().string());
                    // optInt yields 0 when "status" is missing or not a number: {} gives 0, and
                    // {"status":"2"} gives 2.
                    final int status = json.optInt("status");
                    // Delivers the result on the main thread, so the callback may update views
                    // directly.
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            callback.onResponse(status, json);
                        }
                    });

                }catch (IOException | JSONException e){
                    // Failure path: the callback gets -1 and an empty object, so it must not
                    // expect any reply fields.
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            callback.onResponse(-1, new JSONObject());
                        }
                    });
                }
            }
        });
        thread.start();
    }
    /**
     * Same flow and 10 s timeouts as addUser against the login endpoint, but -1 here can mean
     * either a failed request or a reply whose status was 0 or missing; json holds the server's
     * reply in the second case.
     */
    public void login(String user, String pass, ResponseCallback callback){
        Log.d("Myinfo", "Login url:https://account.vendor.example/vendorapp/login");
        final JSONObject params = new JSONObject();
        try{
            params.put("user", user);
            params.put("pass", pass);
        }catch (JSONException e){
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                        .readTimeout(10, TimeUnit.SECONDS) //设置读取超时时间
                        .build();
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
                Request request = new Request.Builder().url("https://account.vendor.example/vendorapp/login").post(body).build();
                try {
                    final Response response = client.newCall(request).execute();
                    final JSONObject json = new JSONObject(response.body().string());
                    final int status = json.optInt("status");
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // a status of 0 is reported to the caller as a failure
                            if(status == 0){
                                callback.onResponse(-1, json);
                            }else{
                                callback.onResponse(status, json);
                            }
                        }
                    });

                }catch (IOException | JSONException e){
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            callback.onResponse(-1, new JSONObject());
                        }
                    });
                }
            }
        });
        thread.start();
    }
    /**
     * Sends authCode as a third key beside the credentials; replies and failures are delivered as
     * in addUser.
     */
    public void changePassword(String user, String pass, String authCode, ResponseCallback callback){
        Log.d("Myinfo", "NewPassword url:https://account.vendor.example/vendorapp/newpassword");
        final JSONObject params = new JSONObject();
        try{
            params.put("user", user);
            params.put("pass", pass);
            params.put("authCode", authCode);
        }catch (JSONException e){
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                        .readTimeout(10, TimeUnit.SECONDS) //设置读取超时时间
                        .build();
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
                Request request = new Request.Builder().url("https://account.vendor.example/vendorapp/newpassword").post(body).build();
                try {
                    final Response response = client.newCall(request).execute();
                    final JSONObject json = new JSONObject(response.body().string());
                    final int status = json.optInt("status");
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            callback.onResponse(status, json);
                        }
                    });

                }catch (IOException | JSONException e){
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            callback.onResponse(-1, new JSONObject());
                        }
                    });
                }
            }
        });
        thread.start();
    }
    /**
     * Sends only the user name; replies and failures are delivered as in addUser.
     */
    public void requestPasswordReset(String user, ResponseCallback callback){
        Log.d("Myinfo", "PasswordReset url:https://account.vendor.example/vendorapp/passwordreset");
        final JSONObject params = new JSONObject();
        try{
            params.put("user", user);
        }catch (JSONException e){
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Twice the limit of the other calls here: 20 s for each of connect, write and
                // read.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)//设置写的超时时间
                        .readTimeout(20, TimeUnit.SECONDS) //设置读取超时时间
                        .build();
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
                Request request = new Request.Builder().url("https://account.vendor.example/vendorapp/passwordreset").post(body).build();
                try {
                    final Response response = client.newCall(request).execute();
                    final JSONObject json = new JSONObject(response.body().string());
                    final int status = json.optInt("status");
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            callback.onResponse(status, json);
                        }
                    });

                }catch (IOException | JSONException e){
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            callback.onResponse(-1, new JSONObject());
                        }
                    });
                }
            }
        });
        thread.start();
    }
    /**
     * Posts user and pass to its own endpoint with the same result handling as addUser.
     */
    public void readyToDelete(String user, String pass, ResponseCallback callback){
        Log.d("Myinfo", "ReadyToDelete url:https://account.vendor.example/vendorapp/ReadyToDelete");
        final JSONObject params = new JSONObject();
        try{
            params.put("user", user);
            params.put("pass", pass);
        }catch (JSONException e){
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                        .readTimeout(10, TimeUnit.SECONDS) //设置读取超时时间
                        .build();
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
                Request request = new Request.Builder().url("https://account.vendor.example/vendorapp/ReadyToDelete").post(body).build();
                try {
                    final Response response = client.newCall(request).execute();
                    final JSONObject json = new JSONObject(response.body().string());
                    final int status = json.optInt("status");
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            callback.onResponse(status, json);
                        }
                    });

                }catch (IOException | JSONException e){
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            callback.onResponse(-1, new JSONObject());
                        }
                    });
                }
            }
        });
        thread.start();
    }
    /**
     * Targets the same endpoint as login, without the log line, and passes status through
     * unchanged, so a reply status of 0 arrives as 0 rather than -1.
     */
    public void loginAsync(String user, String pass, ResponseCallback callback){
        final JSONObject params = new JSONObject();

        try{
            params.put("user", user);
            params.put("pass", pass);
        }catch (JSONException e){
        }
        Thread thread = new Thread(new Runnable() {

            public void run() {
                // 200 s per phase, so a stalled server can hold this thread for minutes before the
                // -1 failure arrives.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(200, TimeUnit.SECONDS)
                        .writeTimeout(200, TimeUnit.SECONDS)//设置写的超时时间
                        .readTimeout(200, TimeUnit.SECONDS) //设置读取超时时间
                        .build();
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
                Request request = new Request.Builder().url("https://account.vendor.example/vendorapp/login").post(body).build();
                try {
                    final Response response = client.newCall(request).execute();
                    final JSONObject json = new JSONObject(response.body().string());
                    final int status = json.optInt("status");

                    // on success the callback runs on this background thread
                    callback.onResponse(status, json);

                }catch (IOException | JSONException e){
                    // Only failures are posted to the UI thread, so the same callback runs on
                    // either thread depending on the outcome and must switch threads itself before
                    // touching views on success.
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            callback.onResponse(-1, new JSONObject());
                        }
                    });
                }
            }
        });
        thread.start();
    }
    /**
     * Sends the caller's JSONArray under "data" together with the credentials; a null array drops
     * the key from the body.
     */
    public void updateData(String user, String pass, JSONArray data, ResponseCallback callback){
        Log.d("Myinfo", "UpdateData url:https://account.vendor.example/vendorapp/update");
        final JSONObject params = new JSONObject();
        try{
            params.put("user", user);
            params.put("pass", pass);
            params.put("data", data);
        }catch (JSONException e){
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                        .readTimeout(10, TimeUnit.SECONDS) //设置读取超时时间
                        .build();
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
                Request request = new Request.Builder().url("https://account.vendor.example/vendorapp/update").post(body).build();
                try {
                    final Response response = client.newCall(request).execute();
                    final JSONObject json = new JSONObject(response.body().string());
                    final int status = json.optInt("status");
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            callback.onResponse(status, json);
                        }
                    });

                }catch (IOException | JSONException e){
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            callback.onResponse(-1, new JSONObject());
                        }
                    });
                }
            }
        });
        thread.start();
    }

}
